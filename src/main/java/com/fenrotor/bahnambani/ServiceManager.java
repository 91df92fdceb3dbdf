/*
 * Runs as a started, unbound service that fetches the audio list through WebServiceManager at once
 * and then every 86400 seconds. When a fetched list holds more items than the count stored under
 * ChangeFlag in the UpdateCheck preferences, it posts a notification. onStartCommand loads the
 * preferences before it schedules anything, so refreshView can read them. START_STICKY asks the
 * system to restart the service if it is killed.
 */
package com.fenrotor.bahnambani;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceManager extends Service {
    String TAG = "ServiceManager";
    Timer timer;
    public String PREFS_NAME = "UpdateCheck";
    public String PREFS_UPDATE = "ChangeFlag";
    public SharedPreferences mPrefs;
    /**
     * Seconds; multiplied by 1000 when scheduling, giving 86,400,000 ms.
     */
    long intervalTime = 86400L;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mPrefs = getBaseContext().getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        startService();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further scheduled fetches once the service ends.
        if (timer != null)
            timer.cancel();
    }

    private void startService() {
        // A new start replaces the running timer, so only one daily fetch stays scheduled.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new mainTask(), 0, intervalTime * 1000);
    }

    private class mainTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer's thread; the task passes the response on to refreshView.
            new WebServiceManager(ServiceManager.this).execute(Statistics.URL_GET_AUDIOS);
        }
    }

    /**
     * Compares counts only: with ChangeFlag at 20, 21 parsed audios give a notification and 20 or
     * fewer give none.
     */
    public void refreshView(String response) {
        int mPrefsItems = mPrefs.getInt(PREFS_UPDATE, 0);
        ArrayList<Audio> audios = JsonParser.jsonToAudios(response);
        if (audios.size() > mPrefsItems) {
            generateNotification();
        }
    }

    /**
     * Builds a notification from a custom layout with fixed text and the default light, vibration
     * and sound. Tapping it opens MainActivity and dismisses it. With id 1, each new one replaces
     * the last.
     */
    private void generateNotification() {
        int icon = R.mipmap.ic_launcher;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, "new audios!",
                when);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.activity_notification);
        contentView.setImageViewResource(R.id.image,R.mipmap.ic_launcher);
        contentView.setTextViewText(R.id.title, "فایل های صوتی جدید!");
        contentView.setTextViewText(R.id.text, "برای شنیدن فایل های صوتی جدید کلیک کنید!");
        notification.contentView=contentView;
        Intent notificationIntent = new Intent(this,MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent,0);
        notification.contentIntent=contentIntent;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }
}
