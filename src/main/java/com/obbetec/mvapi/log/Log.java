/*
 * Static methods that hide the superclass's static ones and pass each message unchanged to the
 * same-named base method.
 */
package com.obbetec.mvapi.log;

public class Log extends com.bramemex.mvapi.log.Log {
    public static void log(String s) {
        com.bramemex.mvapi.log.Log.log(s);
    }

    public static void info(String s) {
        com.bramemex.mvapi.log.Log.info(s);
    }

    public static void error(String s) {
        com.bramemex.mvapi.log.Log.error(s);
    }
}
