package com.fenrotor.bahnambani;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, from SplashActivity, and a web service with audios "Audio 1" to
 * "Audio <count>", each file served at /files/<id>.mp3.
 */
class TestApp {
    static final byte[] AUDIO_BYTES = "ID3 placeholder audio".getBytes();

    static class Server extends Dispatcher {
        final MockWebServer web = new MockWebServer();
        int count;
        boolean up = true;
        boolean stalls;

        Server(int count) {
            this.count = count;
            web.setDispatcher(this);
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if (!up)
                return new MockResponse().setResponseCode(503);
            if (stalls)
                return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
            if (request.getPath().startsWith("/files/"))
                return new MockResponse().setBody(new Buffer().write(AUDIO_BYTES));
            StringBuilder json = new StringBuilder("[");
            for (int id = 1; id <= count; id++)
                json.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"title\":\"Audio ").append(id)
                        .append("\",\"thumbnail\":\"").append(web.url("/files/" + id + ".mp3")).append("\"}");
            return new MockResponse().setBody(json.append("]").toString());
        }

        String url() {
            return web.url("/audios").toString();
        }
    }

    /**
     * Runs SplashActivity as a new process would, points the list's URL at the given one (none keeps R.string.WS_URL),
     * and opens the MainActivity that the splash starts after 3 s, once its list has loaded.
     */
    static MainActivity start(String url) {
        // A new process has no player yet; the host's media framework knows each source's length.
        MyRecyclerAdapter.mPlayer = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (url != null)
            Statistics.URL_GET_AUDIOS = url;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> main.findViewById(R.id.avi).getVisibility() == View.GONE);
        return main;
    }

    static MyRecyclerAdapter.AudioViewHolder row(MainActivity main, int position) {
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recyclerView);
        return (MyRecyclerAdapter.AudioViewHolder) recycler.findViewHolderForAdapterPosition(position);
    }

    /**
     * Lets background tasks finish and the main looper run what they post, for at most 15 s.
     */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}
