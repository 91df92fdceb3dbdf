package com.fenrotor.bahnambani;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    TestApp.Server server = new TestApp.Server(2);
    MainActivity main;

    @Before
    public void startApp() {
        main = TestApp.start(server.url());
    }

    void expand(int position) {
        TestApp.row(main, position).lay_adapter_container.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    void click(int id) {
        main.findViewById(id).performClick();
    }

    int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    File file(int id) {
        return new File(Statistics.ROOT, id + ".mp3");
    }

    void goOffline() {
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void tapExpandsOneRowAtATimeAndShowsTheLowerMenu() {
        View menu = main.findViewById(R.id.lay_lower_menu);
        assertEquals(View.GONE, menu.getVisibility());
        expand(0);
        assertEquals(View.VISIBLE, TestApp.row(main, 0).lay_setup_container.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(R.drawable.btn_download_big, icon(MainActivity.mDownloadMenu));
        expand(1);
        assertEquals(View.VISIBLE, TestApp.row(main, 0).lay_adapter_container.getVisibility());
        assertEquals(View.VISIBLE, TestApp.row(main, 1).lay_setup_container.getVisibility());
        TestApp.row(main, 1).lay_setup_container.performClick();
        assertEquals(View.GONE, TestApp.row(main, 1).lay_setup_container.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void playStreamsPausesSwitchesAndStopsOnBack() {
        expand(0);
        MyRecyclerAdapter.AudioViewHolder row = TestApp.row(main, 0);
        row.mPlayPause.performClick();
        assertEquals(DataSource.toDataSource(MainActivity.audios.get(0).getThumbnail()), shadowOf(MyRecyclerAdapter.mPlayer).getDataSource());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(MyRecyclerAdapter.mPlayer.isPlaying());
        assertEquals(R.drawable.btn_pause, icon(row.mPlayPause));
        assertEquals("03:04", row.mText_CurrentDuration.getText().toString());

        row.mPlayPause.performClick();
        assertFalse(MyRecyclerAdapter.mPlayer.isPlaying());
        assertEquals(R.drawable.btn_play, icon(row.mPlayPause));

        MediaPlayer first = MyRecyclerAdapter.mPlayer;
        row.mPlayPause.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        expand(1);
        TestApp.row(main, 1).mPlayPause.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(DataSource.toDataSource(MainActivity.audios.get(1).getThumbnail()), shadowOf(MyRecyclerAdapter.mPlayer).getDataSource());
        assertTrue(MyRecyclerAdapter.mPlayer.isPlaying());

        MediaPlayer last = MyRecyclerAdapter.mPlayer;
        main.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void playPauseKeepsWorkingPastAThousandTaps() {
        for (int tap = 0; tap < 1001; tap++)
            TestApp.row(main, 0).mPlayPause.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(MyRecyclerAdapter.mPlayer.isPlaying());
    }

    int pendingTimeRefreshes() {
        StringBuilder queue = new StringBuilder();
        getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        return queue.toString().split("callback=" + MyRecyclerAdapter.class.getName(), -1).length - 1;
    }

    @Test
    public void rebindingKeepsOneTimeRefreshPerRow() {
        int rows = pendingTimeRefreshes();
        for (int redraw = 0; redraw < 3; redraw++) {
            MainActivity.mRecyclerAdapter.notifyDataSetChanged();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(2, rows);
        assertEquals(rows, pendingTimeRefreshes());
    }

    @Test
    public void offlinePlayWithoutAFileWarns() {
        goOffline();
        expand(0);
        TestApp.row(main, 0).mPlayPause.performClick();
        assertEquals(main.getString(R.string.stream_connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheFileMarksItAndSwapsBothIcons() throws IOException {
        expand(0);
        click(R.id.mDownloadMenu);
        TestApp.waitUntil(() -> main.getString(R.string.dl_finished).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(TestApp.AUDIO_BYTES, Files.readAllBytes(file(1).toPath()));
        assertTrue(new DatabaseAdapter(main).getAllAudios().get(0).isDownload());
        assertEquals(R.drawable.btn_downloaded_big, icon(MainActivity.mDownloadMenu));
        assertEquals(R.drawable.btn_downloaded, icon(TestApp.row(main, 0).mDownload));
        assertEquals(R.drawable.btn_download, icon(TestApp.row(main, 1).mDownload));

        click(R.id.mDownloadMenu);
        assertEquals(main.getString(R.string.dl_warning), ShadowToast.getTextOfLatestToast());
        goOffline();
        expand(1);
        click(R.id.mDownloadMenu);
        assertEquals(main.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareDownloadsThenOffersTheFile() {
        expand(0);
        click(R.id.mShare);
        TestApp.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(file(1), new File(stream.getPath()));
        assertTrue(file(1).length() > 0);
    }

    /**
     * The host's media provider, which registers audio files.
     */
    public static class MediaProvider extends ContentProvider {
        static ContentValues inserted;
        static Uri registered;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            return registered = ContentUris.withAppendedId(uri, 7);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mp3";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void setAsRingtoneRegistersTheFileAndMakesItTheDefault() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        expand(0);
        click(R.id.mSetup);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mText_ringtone).performClick();
        assertEquals(file(1).getAbsolutePath(), MediaProvider.inserted.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(MediaProvider.inserted.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(MediaProvider.registered, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        assertEquals(main.getString(R.string.set_ringtone), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.mText_quit).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteAsksThenRemovesTheFileOnOk() throws IOException {
        AudioListTest.write(file(1), TestApp.AUDIO_BYTES);
        expand(0);
        click(R.id.mDelete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mText_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(file(1).exists());

        click(R.id.mDelete);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mText_ok).performClick();
        assertFalse(file(1).exists());
        assertFalse(new DatabaseAdapter(main).getAllAudios().get(0).isDownload());
        assertEquals(main.getString(R.string.delete_file), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_download_big, icon(MainActivity.mDownloadMenu));
    }
}
