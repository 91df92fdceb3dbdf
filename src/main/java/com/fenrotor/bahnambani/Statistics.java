/*
 * App-wide static settings; SplashActivity sets URL_GET_AUDIOS and ROOT at launch.
 */
package com.fenrotor.bahnambani;

public class Statistics {
    public static final String KEY_URL = "url";
    public static String URL_GET_AUDIOS;
    public static String ROOT;

}
