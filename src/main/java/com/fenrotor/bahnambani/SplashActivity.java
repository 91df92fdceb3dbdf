/*
 * Shows a full-screen splash for three seconds, then opens MainActivity and finishes itself.
 * Before setting the layout it configures the advertisement library. It fills the static settings
 * in Statistics and DatabaseAdapter (storage root, service URL, database name) from resources and
 * creates the storage folder, so later screens find them set.
 */
package com.fenrotor.bahnambani;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.pandora.Pandora;

import java.io.File;

public class SplashActivity extends AppCompatActivity {
    Handler handler;
    Activity activity;
    String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setAdvertisement();
        setContentView(R.layout.activity_splash);
        activity = this;
        launchApp();
        handler = new Handler();
        startMainActivity();
    }

    /**
     * Any failure here is only logged, and the statics keep whatever values they had.
     */
    private void launchApp() {
        try {
            Statistics.ROOT = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name);
            File root = new File(Statistics.ROOT);
            if (!root.exists())
                root.mkdir();
            Statistics.URL_GET_AUDIOS = getString(R.string.WS_URL);
            DatabaseAdapter.DATABASE_NAME = getString(R.string.db_name);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage() + "");
        }

    }

    private void startMainActivity() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                // finish takes the splash off the back stack, so Back from MainActivity does not
                // return here.
                activity.finish();
            }
        }, 3000);
    }

    private void setAdvertisement() {
        Pandora.create(this, "identity")
                .active_end_splash()// if you want to show advertisement in end of splash screen
                .active_middle_splash()// if you want to show advertisement in middle of splash screen
                .active_app_list()// show list download
                .active_banner();// show banner
    }
}
