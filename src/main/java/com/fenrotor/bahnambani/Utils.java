/*
 * Static helpers shared by the adapter and the activity: media time formatting, a network check,
 * and actions on an item's local file ROOT/<id>.mp3 such as sharing, deleting, registering it as a
 * ringtone, alarm or notification sound, and downloading it. checkFileExist and setFlag map one
 * flag to an action: 1 shares, 2 shows a toast, 3 opens MainActivity's audio dialog. Several
 * helpers reach the UI through the static MainActivity.mainActivity, so that activity must exist
 * when they run.
 */
package com.fenrotor.bahnambani;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    static String TAG = "Utils";

    public static String generateFileName(String filename) {
        return filename + ".mp3";

    }

    public static long getDuration(MediaPlayer mPlayer) {

        // A null player gives 0, so the time text reads 00:00.
        return (mPlayer != null) ? mPlayer.getDuration() : 0;
    }

    public static long getCurrentDuration(MediaPlayer mPlayer) {
        return (mPlayer != null) ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * Hours are dropped: 3,725,000 ms is 1 h 2 min 5 s and formats as 02:05.
     */
    public static String getTimeString(long millis) {
        StringBuffer buf = new StringBuffer();
        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        buf
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));
        return buf.toString();
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void shareAudio(final String mPath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/mp3");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + mPath));
        MainActivity.mainActivity.startActivity(Intent.createChooser(share, "Share Sound File"));
    }

    public static void deleteAudioFile(Audio mAudio) {
        File mFile = new File(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");
        mFile.delete();
        Toast.makeText(MainActivity.mainActivity, R.string.delete_file, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes any MediaStore row for the file's path, inserts a new one flagged for the given
     * RingtoneManager type, and makes it that type's default. Any other type inserts the row with
     * no flag. It returns true whenever it completes.
     */
    public static boolean typeSaveAs(int type, Audio mAudio) {
        File mFile = new File(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        if (RingtoneManager.TYPE_RINGTONE == type) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_ALARM == type) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        } else if (RingtoneManager.TYPE_NOTIFICATION == type) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(mFile.getAbsolutePath());
        // Deleting first keeps the path from having two rows after the insert.
        MainActivity.mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{mFile.getAbsolutePath()});
        Uri newUri = MainActivity.mainActivity.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(MainActivity.mainActivity, type, newUri);
        return true;
    }

    /**
     * A file with bytes is used right away; a missing or empty file is downloaded first when
     * online, with mFlag handed to DownloadAudioTask.
     */
    public static void checkFileExist(Audio mAudio, int mFlag) {
        File mFile = new File(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");
        if (mFile.exists() && mFile.length() != 0) {
            if (mFlag == 1)
                Utils.shareAudio(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");
            else if (mFlag == 2) {
                Toast.makeText(MainActivity.mainActivity, R.string.dl_warning, Toast.LENGTH_SHORT).show();
            } else if (mFlag == 3) {
                MainActivity.mainActivity.dialogAudio(mAudio);
            }
        } else {
            if (Utils.isNetworkAvailable(MainActivity.mainActivity)) {
                Utils.downloadProcess(mAudio, mFlag);
            } else
                Toast.makeText(MainActivity.mainActivity, R.string.check_connection, Toast.LENGTH_SHORT).show();
        }
    }

    public static void downloadProcess(Audio mAudio, int mFlag) {
        List<String> mPassing = new ArrayList<>();
        // The task receives the thumbnail URL and then the id as text, in that order.
        mPassing.add(mAudio.getThumbnail());
        mPassing.add(mAudio.getId() + "");
        new DownloadAudioTask(mAudio, mFlag).execute(mPassing);
    }

    /**
     * Flag 2 shows dl_finished here, where checkFileExist shows dl_warning for a file already
     * present.
     */
    public static void setFlag(Audio mAudio, int mFlag) {
        if (mFlag == 1)
            Utils.shareAudio(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");
        if (mFlag == 2)
            Toast.makeText(MainActivity.mainActivity, R.string.dl_finished, Toast.LENGTH_SHORT).show();
        if (mFlag == 3)
            MainActivity.mainActivity.dialogAudio(mAudio);
    }

    /**
     * Reads the item's download flag before and after db.updateAudiosDownloadState; the lower-menu
     * icon follows the earlier value.
     */
    public static void checkDownloadStateLowerMenu(Audio mAudio, DatabaseAdapter db) {
        boolean state = mAudio.isDownload();
        db.updateAudiosDownloadState();
        boolean download = mAudio.isDownload();
        if (!state)
            MainActivity.mDownloadMenu.setImageResource(R.drawable.btn_download_big);
        else
            MainActivity.mDownloadMenu.setImageResource(R.drawable.btn_downloaded_big);
        mAudio.setDownload(download);
    }

    /**
     * After this, no row's time refresh passes its playing check until an item is marked playing
     * again.
     */
    public static void disablePlaying(List<Audio> mAudio) {
        for (Audio audio : mAudio) {
            audio.setPlaying(false);
        }
    }
}
