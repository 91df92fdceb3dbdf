package com.fenrotor.bahnambani;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioListTest {

    @Test
    public void listShowsNumberedRowsStoresTheCountAndCachesThem() {
        MainActivity main = TestApp.start(new TestApp.Server(3).url());
        for (int position = 0; position < 3; position++) {
            MyRecyclerAdapter.AudioViewHolder row = TestApp.row(main, position);
            assertEquals(position + 1 + "", row.mText_number.getText().toString());
            assertEquals("Audio " + (position + 1), row.mText_desc_adapter.getText().toString());
        }
        assertEquals(3, main.getSharedPreferences("UpdateCheck", 0).getInt("ChangeFlag", 0));
        assertEquals(3, new DatabaseAdapter(main).getAllAudios().size());
        assertEquals(View.GONE, main.findViewById(R.id.lay_retry).getVisibility());
    }

    @Test
    public void offlineStartWithAnMp3ShowsTheDatabaseCache() throws IOException {
        TestApp.Server server = new TestApp.Server(2);
        TestApp.start(server.url());
        write(new File(Statistics.ROOT, "1.mp3"), TestApp.AUDIO_BYTES);
        server.up = false;
        MainActivity main = TestApp.start(server.url());
        assertEquals(2, MainActivity.audios.size());
        assertEquals("Audio 2", TestApp.row(main, 1).mText_desc_adapter.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.lay_retry).getVisibility());
    }

    @Test
    public void stalledStartWithoutAnMp3TimesOutShowsRetryAndAsksAgainOnRetry() {
        TestApp.Server server = new TestApp.Server(2);
        server.stalls = true;
        final MainActivity main = TestApp.start(server.url());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_retry).getVisibility());
        assertEquals(main.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
        long settled = System.currentTimeMillis() + 500;
        TestApp.waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(1, server.web.getRequestCount());

        server.stalls = false;
        main.findViewById(R.id.mRetry).performClick();
        TestApp.waitUntil(() -> MainActivity.audios.size() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.lay_retry).getVisibility());
        assertEquals("Audio 2", TestApp.row(main, 1).mText_desc_adapter.getText().toString());
    }

    @Test
    public void downloadFlagFollowsTheFileOnDisk() throws IOException {
        MainActivity main = TestApp.start(new TestApp.Server(3).url());
        write(new File(Statistics.ROOT, "1.mp3"), TestApp.AUDIO_BYTES);
        write(new File(Statistics.ROOT, "2.mp3"), new byte[0]);
        main.refreshList();
        List<Audio> cached = new DatabaseAdapter(main).getAllAudios();
        boolean[] expected = {true, false, false};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], MainActivity.audios.get(i).isDownload());
            assertEquals(expected[i], cached.get(i).isDownload());
        }
    }

    @Test
    public void brokenBodyGivesAnEmptyList() {
        assertTrue(JsonParser.jsonToAudios("").isEmpty());
        assertTrue(JsonParser.jsonToAudios("[{\"id\":1,\"title\":\"a\",\"thumbnail\":\"u\"},{\"id\":").isEmpty());
    }

    @Test
    public void dailyCheckNotifiesOnlyWhenThereAreMoreAudios() {
        TestApp.Server server = new TestApp.Server(2);
        MainActivity main = TestApp.start(server.url());
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(ServiceManager.class.getName(), started.getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        ServiceController<ServiceManager> service = Robolectric.buildService(ServiceManager.class, started).create().startCommand(0, 1);
        Timer first = service.get().timer;
        TestApp.waitUntil(() -> server.web.getRequestCount() == 2);
        long settled = System.currentTimeMillis() + 500;
        TestApp.waitUntil(() -> System.currentTimeMillis() > settled);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        server.count = 3;
        service.startCommand(0, 2);
        TestApp.waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // A second start replaces the daily timer rather than adding one.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
