package com.fenrotor.bahnambani;

import java.io.File;
import java.util.List;

/**
 * The lower menu's actions on the expanded audio, and the list's cache.
 */
public class AudioManager {

    public static void cacheAudios(MainActivity mainActivity, List<Audio> audios) {
        new DatabaseAdapter(mainActivity).insertAudios(audios);
    }

    public static void shareAudio(Audio mAudio) {
        Utils.checkFileExist(mAudio, 1);
    }

    public static void downloadMenuAudio(Audio mAudio) {
        Utils.checkFileExist(mAudio, 2);
    }

    public static void setupAudio(Audio mAudio) {
        Utils.checkFileExist(mAudio, 3);
    }

    /**
     * Only a downloaded audio can be deleted; the dialog resets the expanded row's icon and the
     * menu's.
     */
    public static void deleteAudio(Audio mAudio) {
        File mFile = new File(Statistics.ROOT + "/" + Utils.generateFileName(mAudio.getId() + ""));
        if (mFile.exists()) {
            MyRecyclerAdapter adapter = MainActivity.mRecyclerAdapter;
            MainActivity.mainActivity.dialogDelete(mAudio, adapter.viewMap.get(adapter.mExpandedPosition).mDownload, MainActivity.mDownloadMenu);
        }
    }
}
