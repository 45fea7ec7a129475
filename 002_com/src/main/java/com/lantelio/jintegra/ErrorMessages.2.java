package com.lantelio.jintegra;

class ErrorMessages {
	public static String _2402L = unscramble("");

	public static String _2404L = unscramble("");

	public static String _1200L = unscramble("");

	public static String _1201L = unscramble("");

	public static String _1203L = unscramble("");

	public static String _1204L = unscramble("");

	public static String _1205L = unscramble("");

	public static String _1206L = unscramble("");

	public static String _1209L = unscramble("");

	public static String _1210L = unscramble("");

	public static String _1211L = unscramble("");

	public static String _1212L = unscramble("");

	public static String _1213L = unscramble("");

	public static String _1214L = unscramble("");

	public static String _1216L = unscramble("");

	public static String _1217L = unscramble("");

	public static String _1218L = unscramble("");

	public static String _1219L = unscramble("");

	public static String _1220L = unscramble("");

	public static String _1221L = unscramble("");

	public static String _1222L = unscramble("");

	public static String _1223L = unscramble("");

	public static String _1225L = unscramble("");

	public static String _1226L = unscramble("");

	public static String _1228L = unscramble("");

	public static String _1229L = unscramble("");

	public static String _1230L = unscramble("");

	public static String _1231L = unscramble("");

	public static String _1232L = unscramble("");

	public static String _1233L = unscramble("");

	public static String _1234L = unscramble("");

	public static String _1235L = unscramble("");

	public static String _1236L = unscramble("");

	public static String _1237L = unscramble("");

	public static String _1238L = unscramble("");

	public static String _1239L = unscramble("");

	public static String _1240L = unscramble("");

	public static String _1241L = unscramble("");

	public static String _1242L = unscramble("");

	public static String _1243L = unscramble("");

	public static String _1244L = unscramble("");

	public static String _1245L = unscramble("");

	public static String _1300L = unscramble("");

	public static String _1301L = unscramble("");

	public static String _1302L = unscramble("");

	public static String _1303L = unscramble("");

	public static String _1304L = unscramble("");

	public static String _1305L = unscramble("");

	public static String _1306L = unscramble("");

	public static String _1307L = unscramble("");

	public static String _1308L = unscramble("");

	public static String _1309L = unscramble("");

	public static String _1310L = unscramble("");

	public static String _1311L = unscramble("");

	public static String _1312L = unscramble("");

	public static String _1313L = unscramble("");

	public static String _1314L = unscramble("");

	public static String _1315L = unscramble("");

	public static String _1316L = unscramble("");

	public static String _1317L = unscramble("");

	public static String _1318L = unscramble("");

	public static String _1319L = unscramble("");

	public static String _1320L = unscramble("");

	public static String _1321L = unscramble("");

	public static String _1322L = unscramble("");

	static Class resourceClass;
}
