package com.lantelio.jintegra;

// Message and version texts, stored encoded and decoded by unscramble when the class loads.
class ErrorMessages
{
    static Class resourceClass;

    public static String ROOT_VERSION = unscramble("");

    public static String SB_VERSION = "";

    public static String CONFIG_VERSION = ROOT_VERSION + " " + SB_VERSION;

    public static String EXCEPTION_REJECTING_CALL = unscramble("");

    public static String OBJECT_EXPORT_BANNED = unscramble("");

    public static String OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED = unscramble("");

    public static String NO_SPI_SOCKET_MANAGER = unscramble("");

    public static String NO_SPI_DES = unscramble("");

    public static String NO_SPI_LICENSE = unscramble("");

    public static String NO_SPI_THREAD_MANAGER = unscramble("");

    public static String NO_LICENSE = unscramble("");

    public static String BAD_LICENSE = unscramble("");

    public static String EXPIRED_LICENSE = unscramble("");

    public static String INTERNAL_ERROR_TRANSLATING = unscramble("");

    public static String RPC_LISTENER_STARTED = unscramble("");

    public static String REM_OR_TS = unscramble("");

    public static String LOGGER_THREAD_DESC = unscramble("");

    public static String NATIVE_INIT_THREAD_DESC = unscramble("");

    public static String PONG_THREAD_DESC = unscramble("");

    public static String CID_RH_THREAD_DESC = unscramble("");

    public static String RH_THREAD_DESC = unscramble("");

    public static String _5L = unscramble("");

    public static String _12L = unscramble("");

    public static String _14L = unscramble("");

    public static String _32L = unscramble("");

    public static String _33L = unscramble("");

    public static String _58L = unscramble("");

    public static String _59L = unscramble("");

    public static String _64L = unscramble("");

    public static String _65L = unscramble("");

    public static String _67L = unscramble("");

    public static String _68L = unscramble("");

    public static String _69L = unscramble("");

    public static String _70L = unscramble("");

    public static String _71L = unscramble("");

    public static String _86L = unscramble("");

    public static String _89L = unscramble("");

    public static String _100L = unscramble("");

    public static String _101L = unscramble("");

    public static String _102L = unscramble("");

    public static String _103L = unscramble("");

    public static String _109L = unscramble("");

    public static String _111L = unscramble("");

    public static String _230L = unscramble("");

    public static String _231L = unscramble("");

    public static String _232L = unscramble("");

    public static String _233L = unscramble("");

    public static String _234L = unscramble("");

    public static String _240L = unscramble("");

    public static String _995L = unscramble("");

    public static String _996L = unscramble("");

    public static String _997L = unscramble("");

    public static String _998L = unscramble("");

    public static String _1001L = unscramble("");

    public static String _1056L = unscramble("");

    public static String _1057L = unscramble("");

    public static String _1058L = unscramble("");

    public static String _1059L = unscramble("");

    public static String _1060L = unscramble("");

    public static String _1061L = unscramble("");

    public static String _1062L = unscramble("");

    public static String _1064L = unscramble("");

    public static String _1067L = unscramble("");

    public static String _1069L = unscramble("");

    public static String _1070L = unscramble("");

    public static String _1114L = unscramble("");

    public static String _1115L = unscramble("");

    public static String _1150L = unscramble("");

    public static String _1151L = unscramble("");

    public static String _1152L = unscramble("");

    public static String _1153L = unscramble("");

    public static String _1154L = unscramble("");

    public static String _2202L = unscramble("");

    public static String _2250L = unscramble("");

    public static String _2401L = unscramble("");
}
