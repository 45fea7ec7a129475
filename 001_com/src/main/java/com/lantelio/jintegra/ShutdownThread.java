/*
 * A thread whose run logs a message, calls Cleaner.releaseAll and logs again, so the second
 * message appears only if releasing returns without throwing.
 */
package com.lantelio.jintegra;

class ShutdownThread extends Thread {

    public void run() {
        Log.info(decodeString(""));
        Cleaner.releaseAll();
        Log.info(decodeString(""));
    }

    private static String decodeString(String line) {
        // Each character is XORed with one of five constants chosen by its index modulo 5.
        char[] characters = line.toCharArray();
        int endIndex = characters.length;
        for (int index = 0; index < endIndex; index = index + 1) {
            char value = characters[index];
            characters[index] = (char) (value ^ ((index % 5) != 0 ? ((index % 5) != 1 ? ((index % 5) != 2 ? ((index % 5) != 3 ? 62 : 109) : (int) 6) : (int) 103) : 40));
        }

        return new String(characters);
    }
}
