/*
 * Stand-in for the Pandora ad SDK, which no registry here serves. It keeps the calls that the app
 * makes and shows no ads: each display call only logs that it was asked for.
 */
package com.pandora;

import android.app.Activity;
import android.util.Log;

public class Pandora {
    static final String TAG = "Pandora";
    private static Pandora instance;

    private Pandora() {
    }

    public static Pandora create(Activity activity, String identity) {
        instance = new Pandora();
        Log.i(TAG, "created for " + identity);
        return instance;
    }

    public static Pandora get() {
        return instance;
    }

    public Pandora active_end_splash() {
        return this;
    }

    public Pandora active_middle_splash() {
        return this;
    }

    public Pandora active_app_list() {
        return this;
    }

    public Pandora active_banner() {
        return this;
    }

    public void displayAppList() {
        Log.i(TAG, "displayAppList asked for; the stand-in shows no ads");
    }

    public void displayEndSplash() {
        Log.i(TAG, "displayEndSplash asked for; the stand-in shows no ads");
    }
}
