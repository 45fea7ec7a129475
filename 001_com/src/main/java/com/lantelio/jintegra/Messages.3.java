package com.lantelio.jintegra;

class Messages
{
  static Class ownerClass;

  // Each entry is decoded once, when the class is initialised
  public static String stringKey1322 = decodeString("");
  public static String stringKey1323 = decodeString("");
  public static String stringKey1324 = decodeString("");
  public static String stringKey1325 = decodeString("");
  public static String stringKey1326 = decodeString("");
  public static String stringKey1327 = decodeString("");
  public static String stringKey1328 = decodeString("");
  public static String stringKey1329 = decodeString("");
  public static String stringKey1330 = decodeString("");
  public static String stringKey1331 = decodeString("");
  public static String stringKey1332 = decodeString("");
  public static String stringKey1333 = decodeString("");
  public static String stringKey1334 = decodeString("");
  public static String stringKey1335 = decodeString("");
  public static String stringKey1336 = decodeString("");
  public static String stringKey1337 = decodeString("");
  public static String stringKey1338 = decodeString("");
  public static String stringKey1340 = decodeString("");
  public static String stringKey1341 = decodeString("");
  public static String stringKey1342 = decodeString("");
  public static String stringKey1343 = decodeString("");
  public static String stringKey1344 = decodeString("");
  public static String stringKey1345 = decodeString("");
  public static String stringKey1346 = decodeString("");
  public static String stringKey1347 = decodeString("");
  public static String stringKey1348 = decodeString("");
  public static String stringKey1349 = decodeString("");
  public static String stringKey1350 = decodeString("");
  public static String stringKey1351 = decodeString("");
  public static String stringKey1352 = decodeString("");
  public static String stringKey1353 = decodeString("");
  public static String stringKey1354 = decodeString("");
  public static String stringKey1355 = decodeString("");
  public static String stringKey1356 = decodeString("");
  public static String stringKey1357 = decodeString("");
  public static String stringKey1358 = decodeString("");
  public static String stringKey1359 = decodeString("");
  public static String stringKey1360 = decodeString("");
  public static String stringKey1361 = decodeString("");
  public static String stringKey1362 = decodeString("");
  public static String stringKey1363 = decodeString("");
  public static String stringKey1364 = decodeString("");
  public static String stringKey1365 = decodeString("");
  public static String stringKey1366 = decodeString("");
  public static String stringKey1367 = decodeString("");
  public static String stringKey1368 = decodeString("");
  public static String stringKey1369 = decodeString("");
  public static String stringKey1370 = decodeString("");
  public static String stringKey1371 = decodeString("");
  public static String stringKey1372 = decodeString("");
  public static String stringKey1373 = decodeString("");
  public static String stringKey1374 = decodeString("");
  public static String stringKey1375 = decodeString("");
  public static String stringKey1376 = decodeString("");
  public static String stringKey1377 = decodeString("");
  public static String stringKey1378 = decodeString("");
  public static String stringKey1379 = decodeString("");
  public static String stringKey1380 = decodeString("");
}
