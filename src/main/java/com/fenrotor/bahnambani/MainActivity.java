/*
 * Main screen of an audio catalogue app. onCreate wires the views, builds a one-column list over
 * the static audios list, starts the audio request and starts ServiceManager. getActivityResult
 * then fills that same list, either from the parsed response or, when the request failed and a
 * cached .mp3 exists, from the database. After that, refreshList redraws the list and hides the
 * loading spinner. Buttons in the lower menu act on the adapter's expanded row. Dialog methods
 * build custom dialogs for setting a sound as a ringtone, alarm or notification, and for deleting
 * a downloaded file.
 */
package com.fenrotor.bahnambani;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pandora.Pandora;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    static String TAG = MainActivity.class.getSimpleName();
    /**
     * Static so that the static setDownloadedUI can notify it; it is replaced on each
     * setupRecycler call.
     */
    static MyRecyclerAdapter mRecyclerAdapter;
    public static LinearLayout lay_lower_menu;
    public static RelativeLayout lay_retry;
    /**
     * The same list object is handed to the adapter in setupRecycler, so the addAll calls in
     * getActivityResult show up after notifyDataSetChanged without rebinding the adapter.
     */
    public static ArrayList<Audio> audios;
    public static ArrayList<Audio> downloadedAudios;
    RecyclerView mRecycler;
    private ImageView mPopup;
    private ImageView mSetup;
    public static ImageView mDownloadMenu;
    private ImageView mShare;
    private ImageView mDelete;
    private Button mRetry;
    private Toolbar mToolbar;
    /**
     * Static database handle reused by refreshList and dialogDelete; getActivityResult opens its
     * own local instance instead.
     */
    public static DatabaseAdapter db;
    private Audio mAudio;
    private TextView mTitle;
    private TextView mText_retry;
    private TextView mText_ringtone;
    private TextView mText_alarm;
    private TextView mText_notification;
    private TextView mText_quit;
    private TextView mText_cancel;
    private TextView mText_ok;
    private TextView mText_deleteDialog;
    /**
     * Every typeface below is loaded from the same font/font.otf asset; each is kept only as the
     * last one applied to its view.
     */
    private Typeface mTypeface_title;
    private Typeface mTypeface_appList;
    private Typeface mTypeface_exit;
    private Typeface mTypeface_retry;
    private Typeface mTypeface_btn_retry;
    private Typeface mTypeface_ringtone;
    private Typeface mTypeface_alarm;
    private Typeface mTypeface_notification;
    private Typeface mTypeface_quit;
    private Typeface mTypeface_ok;
    private Typeface mTypeface_cancel;
    private Typeface mTypeface_deleteDesc;
    /**
     * Reassigned in each onCreate, so static callers reach the newest instance and its views.
     */
    public static MainActivity mainActivity;
    public static String PREFS_NAME = "UpdateCheck";
    public static String PREFS_UPDATE = "ChangeFlag";
    /**
     * Holds the count of audios from the last successful response under PREFS_UPDATE.
     */
    public static SharedPreferences mPrefs;
    private AVLoadingIndicatorView avi;
    private Typeface mTypeface_videoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before the DatabaseAdapter, adapter and request below, which all receive
        // mainActivity as their context.
        MainActivity.mainActivity = this;
        // Fresh lists on every creation, so a recreated activity does not append to an earlier
        // instance's data.
        audios = new ArrayList<>();
        downloadedAudios = new ArrayList<>();
        db = new DatabaseAdapter(mainActivity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Needed before any response arrives, since the success path of getActivityResult writes
        // to it.
        mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        //region findById
        mPopup = (ImageView) findViewById(R.id.img_popup);
        mSetup = (ImageView) findViewById(R.id.mSetup);
        mDownloadMenu = (ImageView) findViewById(R.id.mDownloadMenu);
        mShare = (ImageView) findViewById(R.id.mShare);
        mDelete = (ImageView) findViewById(R.id.mDelete);
        lay_lower_menu = (LinearLayout) findViewById(R.id.lay_lower_menu);
        lay_retry = (RelativeLayout) findViewById(R.id.lay_retry);
        mRetry = (Button) findViewById(R.id.mRetry);
        mText_retry = (TextView) findViewById(R.id.mText_retry);
        // Optional extra chosen by the launching intent; it selects the spinner's animation.
        final String indicator = getIntent().getStringExtra("indicator");
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        //endregion
        avi.setIndicator(indicator);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAudios();
            }
        });
        mPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pandora.get().displayAppList();
            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lower-menu actions all index audios by the adapter's currently expanded
                // position.
                AudioManager.deleteAudio(audios.get(mRecyclerAdapter.mExpandedPosition));
            }
        });
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager.shareAudio(audios.get(mRecyclerAdapter.mExpandedPosition));
            }
        });
        mDownloadMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager.downloadMenuAudio(audios.get(mRecyclerAdapter.mExpandedPosition));
            }
        });
        mSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager.setupAudio(audios.get(mRecyclerAdapter.mExpandedPosition));
            }
        });
        // Order matters: the adapter must exist before getAudios, because the result handler ends
        // in refreshList, which notifies mRecyclerAdapter.
        onCreateView();
        getAudios();
        // setFont needs mToolbar, mText_retry and mRetry, which are assigned above.
        setFont();

        Intent serviceIntent = new Intent(mainActivity, ServiceManager.class);
        startService(serviceIntent);
    }


    private void onCreateView() {
        mRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        setupRecycler();
    }

    private void setupRecycler() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mainActivity, 1);
        mRecycler.setLayoutManager(gridLayoutManager);
        mRecyclerAdapter = new MyRecyclerAdapter(mainActivity, audios);
        mRecycler.setAdapter(mRecyclerAdapter);
    }

    /**
     * Syncs download flags from the database, redraws every row and hides the spinner; both result
     * paths in getActivityResult finish here.
     */
    public void refreshList() {
        MainActivity.db.updateAudiosDownloadState();
        mRecyclerAdapter.notifyDataSetChanged();
        stopAnim();
    }

    /**
     * Called once at startup and again from the retry button; the response comes back through
     * getActivityResult.
     */
    private void getAudios() {
        WebServiceManager ws = new WebServiceManager(mainActivity);
        ws.execute(Statistics.URL_GET_AUDIOS);
    }

    /**
     * Builds a wrap-content popup with two entries. The app-list entry only dismisses the popup,
     * while the exit entry dismisses it and finishes the activity.
     */
    private PopupWindow popupDisplay() {
        final PopupWindow popupWindow = new PopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mPopupView = inflater.inflate(R.layout.popup_layout, null);
        TextView mText_appList = (TextView) mPopupView.findViewById(R.id.mText_appList);
        TextView mText_exit = (TextView) mPopupView.findViewById(R.id.mText_exit);

        mTypeface_appList = Typeface.createFromAsset(mText_appList.getContext().getAssets(), "font/font.otf");
        mText_appList.setTypeface(mTypeface_appList);
        mTypeface_exit = Typeface.createFromAsset(mText_exit.getContext().getAssets(), "font/font.otf");
        mText_exit.setTypeface(mTypeface_exit);

        // set the listener on each button to handle the onclick callback
        mText_appList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        mText_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                finish();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(mPopupView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A background drawable is set together with outside-touchable so that touching outside
        // the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        return popupWindow;
    }

    private void setFont() {
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTypeface_title = Typeface.createFromAsset(mTitle.getContext().getAssets(), "font/font.otf");
        mTitle.setTypeface(mTypeface_title);
        mTypeface_retry = Typeface.createFromAsset(mText_retry.getContext().getAssets(), "font/font.otf");
        mText_retry.setTypeface(mTypeface_retry);
        mTypeface_btn_retry = Typeface.createFromAsset(mRetry.getContext().getAssets(), "font/font.otf");
        mRetry.setTypeface(mTypeface_btn_retry);
    }

    /**
     * Requires dialogAudio to have assigned the four dialog TextViews first; before that they are
     * null.
     */
    private void setDialogFont() {
        mTypeface_ringtone = Typeface.createFromAsset(mText_ringtone.getContext().getAssets(), "font/font.otf");
        mText_ringtone.setTypeface(mTypeface_ringtone);
        mTypeface_alarm = Typeface.createFromAsset(mText_alarm.getContext().getAssets(), "font/font.otf");
        mText_alarm.setTypeface(mTypeface_alarm);
        mTypeface_notification = Typeface.createFromAsset(mText_notification.getContext().getAssets(), "font/font.otf");
        mText_notification.setTypeface(mTypeface_notification);
        mTypeface_quit = Typeface.createFromAsset(mText_quit.getContext().getAssets(), "font/font.otf");
        mText_quit.setTypeface(mTypeface_quit);
    }

    /**
     * Requires dialogDelete to have assigned its three TextViews first.
     */
    private void setDeleteDialogFont() {
        mTypeface_deleteDesc = Typeface.createFromAsset(mText_deleteDialog.getContext().getAssets(), "font/font.otf");
        mText_deleteDialog.setTypeface(mTypeface_deleteDesc);
        mTypeface_ok = Typeface.createFromAsset(mText_ok.getContext().getAssets(), "font/font.otf");
        mText_ok.setTypeface(mTypeface_ok);
        mTypeface_cancel = Typeface.createFromAsset(mText_cancel.getContext().getAssets(), "font/font.otf");
        mText_cancel.setTypeface(mTypeface_cancel);
    }

    /**
     * Handles the audio list request. A false state means it failed. Then an .mp3 in the app
     * folder counts as a usable cache and the list comes from the database; otherwise the retry
     * layout is shown, and its button sends the request again. A true state parses the response.
     */
    public void getActivityResult(boolean state, String response) {
        // This local instance shadows the static db for the rest of the method.
        DatabaseAdapter db = new DatabaseAdapter(mainActivity);
        // Folder named after the app's name string on external storage, where downloaded files are
        // looked for.
        String mPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name);
        File mFile = new File(mPath);
        try {
            if (state == false) {
                boolean isMp3 = false;
                // listFiles returns null when the folder is missing or cannot be read.
                File[] filenames = mFile.listFiles();
                // a missing folder counts as having no cached files
                if (filenames != null) {
                    // Stops at the first .mp3. For example, entries "a.txt" and then "b.mp3" leave
                    // isMp3 true, while a folder holding only "a.txt" leaves it false.
                    for (File f : filenames) {
                        if (f.getName().endsWith(".mp3")) {
                            isMp3 = true;
                            break;
                        } else {
                            isMp3 = false;
                        }
                    }
                }
                if (isMp3 == true) {
                    // Offline path: rows are appended to the shared list from the database rather
                    // than from the network.
                    audios.addAll(db.getAllAudios());
                    AudioManager.cacheAudios(mainActivity, audios);
                } else {
                    lay_retry.setVisibility(View.VISIBLE);
                }
            } else {
                // Appends rather than replaces, so items already in audios stay in front of the
                // parsed ones.
                audios.addAll(JsonParser.jsonToAudios(response));
                lay_retry.setVisibility(View.GONE);
                Log.e(TAG, "audios size > " + audios.size());
                // For example, 25 parsed audios store 25; commit writes synchronously before the
                // list is cached.
                mPrefs.edit().putInt(PREFS_UPDATE, audios.size()).commit();
                AudioManager.cacheAudios(mainActivity, audios);
            }
            // The toast appears only for a failed request combined with an empty database,
            // whichever offline branch ran above.
            if (db.getAllAudios().size() == 0 && state == false) {
                Toast.makeText(mainActivity, R.string.connection, Toast.LENGTH_LONG).show();
            }
            // An exception anywhere above skips this call, so the list is not redrawn and the
            // spinner keeps showing.
            refreshList();
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
        }
    }

    /**
     * Builds a dialog with three choices that each pass the audio to Utils.typeSaveAs with a
     * RingtoneManager type and then confirm with a toast; the dialog stays open until quit is
     * tapped.
     */
    public void dialogAudio(final Audio mAudio) {
        AlertDialog.Builder mAudioDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_audio_dialog, (ViewGroup) findViewById(R.id.layout_root));
        int width = getResources().getDimensionPixelSize(R.dimen.layout_root_width);
        int height = getResources().getDimensionPixelSize(R.dimen.layout_root_height);
        mText_ringtone = (TextView) layout.findViewById(R.id.mText_ringtone);
        mText_alarm = (TextView) layout.findViewById(R.id.mText_alarm);
        mText_notification = (TextView) layout.findViewById(R.id.mText_notification);
        mText_quit = (TextView) layout.findViewById(R.id.mText_quit);
        mAudioDialog.setView(layout);
        final AlertDialog alertDialog = mAudioDialog.create();
        // Transparent window background, so only the custom layout's own drawing shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // The size is set after show(), so the dimension values sized here are the ones applied to
        // the visible window.
        alertDialog.getWindow().setLayout(width, height);
        // Fonts are applied only after the TextView fields above point at this dialog's views.
        setDialogFont();
        mText_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.typeSaveAs(RingtoneManager.TYPE_RINGTONE, mAudio);
                Toast.makeText(mainActivity, R.string.set_ringtone, Toast.LENGTH_SHORT).show();
            }
        });
        mText_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.typeSaveAs(RingtoneManager.TYPE_ALARM, mAudio);
                Toast.makeText(mainActivity, R.string.set_alarm, Toast.LENGTH_SHORT).show();
            }
        });
        mText_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.typeSaveAs(RingtoneManager.TYPE_NOTIFICATION, mAudio);
                Toast.makeText(mainActivity, R.string.set_notification, Toast.LENGTH_SHORT).show();
            }
        });
        mText_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The two image views passed in are the row's and the lower menu's download icons, and both
     * are reset when the deletion is confirmed.
     */
    public void dialogDelete(final Audio mAudio, final ImageView mImageView, final ImageView mImageViewMenu) {
        AlertDialog.Builder mDialogDelete = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutDelete = inflater.inflate(R.layout.custom_delete_dialog, (ViewGroup) findViewById(R.id.layoutDelete_root));
        int mWidth = getResources().getDimensionPixelSize(R.dimen.layout_delete_width);
        int mHeight = getResources().getDimensionPixelSize(R.dimen.layout_delete_height);
        mText_cancel = (TextView) layoutDelete.findViewById(R.id.mText_cancel);
        mText_ok = (TextView) layoutDelete.findViewById(R.id.mText_ok);
        mText_deleteDialog = (TextView) layoutDelete.findViewById(R.id.mText_deleteDialog);
        mDialogDelete.setView(layoutDelete);
        final AlertDialog alertDialog = mDialogDelete.create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(mWidth, mHeight);
        setDeleteDialogFont();
        mText_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        mText_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the file, restores both download icons, clears the in-memory flag and
                // the database row, then redraws the list so every view agrees that the audio is
                // no longer downloaded.
                Utils.deleteAudioFile(mAudio);
                mImageView.setImageResource(R.drawable.btn_download);
                mImageViewMenu.setImageResource(R.drawable.btn_download_big);
                mAudio.setDownload(false);
                db.update(false, mAudio.getId());
                mRecyclerAdapter.notifyDataSetChanged();
                alertDialog.dismiss();
            }
        });
    }

    public void stopAnim() {
        avi.hide();
    }

    /**
     * Marks the current audio as downloaded: it updates the big menu icon, the holder that
     * MyRecyclerAdapter.mHolder currently refers to, and then every row.
     */
    public static void setDownloadedUI() {
        mDownloadMenu.setImageResource(R.drawable.btn_downloaded_big);
        MyRecyclerAdapter.mHolder.mDownload.setImageResource(R.drawable.btn_downloaded);
        mRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The end splash is requested before the activity finishes; the media player is released
        // after super returns.
        Pandora.get().displayEndSplash();
        super.onBackPressed();
        MyRecyclerAdapter.releaseMediaPlayer();
    }
}
