package com.lantelio.jintegra;

class Messages {
    static Class cachedClass;
    public static String _0X80040151L = resolveString("");
    public static String _0X80040152L = resolveString("");
    public static String _0X80040153L = resolveString("");
    public static String _0X80040154L = resolveString("");
    public static String _0X80040155L = resolveString("");
    public static String _0X80040170L = resolveString("");
    public static String _0X80040180L = resolveString("");
    public static String _0X80040181L = resolveString("");
    public static String _0X800401A0L = resolveString("");
    public static String _0X800401A1L = resolveString("");
    public static String _0X800401C0L = resolveString("");
    public static String _0X800401C1L = resolveString("");
    public static String _0X800401C2L = resolveString("");
    public static String _0X800401C3L = resolveString("");
    public static String _0X800401C4L = resolveString("");
    public static String _0X800401C5L = resolveString("");
    public static String _0X800401D0L = resolveString("");
    public static String _0X800401D1L = resolveString("");
    public static String _0X800401D2L = resolveString("");
    public static String _0X800401D3L = resolveString("");
    public static String _0X800401D4L = resolveString("");
    public static String _0X800401E0L = resolveString("");
    public static String _0X800401E1L = resolveString("");
    public static String _0X800401E2L = resolveString("");
    public static String _0X800401E3L = resolveString("");
    public static String _0X800401E4L = resolveString("");
    public static String _0X800401E5L = resolveString("");
    public static String _0X800401E6L = resolveString("");
    public static String _0X800401E7L = resolveString("");
    public static String _0X800401E8L = resolveString("");
    public static String _0X800401E9L = resolveString("");
    public static String _0X800401EAL = resolveString("");
    public static String _0X800401EBL = resolveString("");
    public static String _0X800401ECL = resolveString("");
    public static String _0X800401EDL = resolveString("");
    public static String _0X800401EEL = resolveString("");
    public static String _0X800401EFL = resolveString("");
    public static String _0X800401F0L = resolveString("");
    public static String _0X800401F1L = resolveString("");
    public static String _0X800401F2L = resolveString("");
    public static String _0X800401F3L = resolveString("");
    public static String _0X800401F4L = resolveString("");
    public static String _0X800401F5L = resolveString("");
    public static String _0X800401F6L = resolveString("");
    public static String _0X800401F7L = resolveString("");
    public static String _0X800401F8L = resolveString("");
    public static String _0X800401F9L = resolveString("");
    public static String _0X800401FAL = resolveString("");
    public static String _0X800401FBL = resolveString("");
    public static String _0X800401FCL = resolveString("");
    public static String _0X800401FDL = resolveString("");
    public static String _0X800401FEL = resolveString("");
    public static String _0X800401FFL = resolveString("");

    public static String _0X00040000L = resolveString("");
    public static String _0X00040001L = resolveString("");
    public static String _0X00040002L = resolveString("");

    public static String _0X00040100L = resolveString("");
    public static String _0X00040101L = resolveString("");
    public static String _0X00040102L = resolveString("");

    public static String _0X00040130L = resolveString("");

    public static String _0X00040140L = resolveString("");

    public static String _0X00040170L = resolveString("");
    public static String _0X00040171L = resolveString("");
    public static String _0X00040172L = resolveString("");

    public static String _0X00040180L = resolveString("");
    public static String _0X00040181L = resolveString("");
    public static String _0X00040182L = resolveString("");

    public static String _0X000401A0L = resolveString("");

    public static String _0X000401C0L = resolveString("");

    public static String _0X000401E2L = resolveString("");

    public static String _0X000401E4L = resolveString("");

    public static String _0X000401E5L = resolveString("");

    public static String _0X000401E6L = resolveString("");

    public static String _0X000401E7L = resolveString("");

    public static String _0X80080001L = resolveString("");
    public static String _0X80080002L = resolveString("");
    public static String _0X80080003L = resolveString("");
    public static String _0X80080004L = resolveString("");
    public static String _0X80080005L = resolveString("");
    public static String _0X80080006L = resolveString("");
    public static String _0X80080007L = resolveString("");
    public static String _0X80080008L = resolveString("");
    public static String _0X80080009L = resolveString("");
    public static String _0X80080010L = resolveString("");
    public static String _0X80080011L = resolveString("");
    public static String _0X00080012L = resolveString("");

    public static String _0X80020001L = resolveString("");
    public static String _0X80020003L = resolveString("");
    public static String _0X80020004L = resolveString("");
    public static String _0X80020005L = resolveString("");
    public static String _0X80020006L = resolveString("");
    public static String _0X80020007L = resolveString("");
    public static String _0X80020008L = resolveString("");
    public static String _0X80020009L = resolveString("");
    public static String _0X8002000AL = resolveString("");
    public static String _0X8002000BL = resolveString("");
    public static String _0X8002000CL = resolveString("");
    public static String _0X8002000DL = resolveString("");
    public static String _0X8002000EL = resolveString("");
    public static String _0X8002000FL = resolveString("");
    public static String _0X80020010L = resolveString("");
    public static String _0X80020011L = resolveString("");

    public static String _0X80028016L = resolveString("");
    public static String _0X80028018L = resolveString("");
    public static String _0X80028019L = resolveString("");
    public static String _0X8002801CL = resolveString("");
    public static String _0X8002801DL = resolveString("");
    public static String _0X80028027L = resolveString("");
    public static String _0X80028028L = resolveString("");
    public static String _0X80028029L = resolveString("");
    public static String _0X8002802AL = resolveString("");
    public static String _0X8002802BL = resolveString("");
    public static String _0X8002802CL = resolveString("");
    public static String _0X8002802DL = resolveString("");
    public static String _0X8002802EL = resolveString("");
    public static String _0X8002802FL = resolveString("");
    public static String _0X800288BDL = resolveString("");
    public static String _0X800288C5L = resolveString("");


}
