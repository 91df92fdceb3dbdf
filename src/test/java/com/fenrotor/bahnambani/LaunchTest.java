package com.fenrotor.bahnambani;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashSetsUpTheAppAndOpensTheMainScreenAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String root = Environment.getExternalStorageDirectory() + "/" + splash.getString(R.string.app_name);
        assertEquals(root, Statistics.ROOT);
        assertTrue(new File(root).isDirectory());
        assertEquals(splash.getString(R.string.WS_URL), Statistics.URL_GET_AUDIOS);
        assertEquals(splash.getString(R.string.db_name), DatabaseAdapter.DATABASE_NAME);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appListButtonAndBackAskForTheAds() {
        TestApp.Server server = new TestApp.Server(1);
        MainActivity main = TestApp.start(server.url());
        main.findViewById(R.id.img_popup).performClick();
        assertTrue(ShadowLog.getLogsForTag("Pandora").get(1).msg.startsWith("displayAppList"));
        main.onBackPressed();
        assertTrue(ShadowLog.getLogsForTag("Pandora").get(2).msg.startsWith("displayEndSplash"));
        assertTrue(main.isFinishing());
    }
}
