/*
 * Shows the audio items in a RecyclerView, lets one row at a time expand into a setup layout that
 * also shows the shared lower menu, and plays a tapped item through the static MediaPlayer field.
 * onBindViewHolder wires each holder's click listeners and records the holder in viewMap by
 * position, and the expand and collapse handlers later use that map to reach the previously
 * expanded row. Play state lives in isPlaying, playingPosition, currentIndex and each Audio's
 * playing flag. startPlaying prepares the player asynchronously, and switchToStopMode runs once it
 * is prepared and installs the completion listener that resets that state. A per-holder runnable,
 * reposted every second, refreshes the remaining time of the playing row.
 */
package com.fenrotor.bahnambani;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.AudioViewHolder> {
    static String TAG = "MyRecyclerAdapter";
    public static AudioViewHolder mHolder;
    /**
     * Static so releaseMediaPlayer can reach it without an adapter instance; each play start
     * replaces it with a fresh player.
     */
    static MediaPlayer mPlayer;
    private MainActivity context;
    /**
     * The caller's list itself; setBigger and setPlaying write their flags straight into its
     * items.
     */
    List<Audio> audioList;
    /**
     * Maps each bound position to the holder last bound at it, so a click on one row can collapse
     * the previously expanded one.
     */
    HashMap<Integer, AudioViewHolder> viewMap;
    DatabaseAdapter db;
    /**
     * Toggled by each play/pause tap that gets past the offline check, and by setPosition when a
     * different row is tapped during playback.
     */
    boolean isPlaying = false;
    /**
     * Holds the positions of the last 1000 play/pause taps, in order, as a ring. i counts the taps,
     * so i % 1000 is the next slot.
     */
    int[] oldPosition = new int[1000];
    /**
     * Drives the one-second time refresh, on the thread that created the adapter.
     */
    Handler handler = new Handler();
    int i = 0;
    /**
     * -1 when no row should show the pause icon; onBindViewHolder reads it to pick the icon.
     */
    int playingPosition = -1;
    /**
     * Position of the row whose tap last started playback; the time refresh writes only to the
     * holder now at this position.
     */
    int currentIndex = -1;

    /**
     * -1 when no row is expanded, otherwise the single row shown in its setup layout.
     */
    int mExpandedPosition = -1;

    /**
     * Opens a DatabaseAdapter on the activity, used when a row expands to refresh the download
     * state.
     */
    public MyRecyclerAdapter(MainActivity context, List<Audio> audioList) {

        this.context = context;
        this.audioList = audioList;
        this.db = new DatabaseAdapter(context);
        this.viewMap = new HashMap<>();
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_audio, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, final int position) {

        // After binding, this refers to the holder bound most recently, until a row is expanded.
        mHolder = holder;
        if (position == mExpandedPosition) {// Its expanded
            switchToExpandMode(holder);
        } else {// Its in the normal state
            switchToCollapsedMode(holder, position);
        }

        // Recycled holders get their icon reset here, so only the row at playingPosition shows
        // pause.
        if (position == playingPosition)
            holder.mPlayPause.setImageResource(R.drawable.btn_pause);
        else
            holder.mPlayPause.setImageResource(R.drawable.btn_play);

        // Starts a refresh of this holder's remaining-time text that repeats every second, in place
        // of the one that its previous bind started.
        playingProcessUpdate(holder.mText_CurrentDuration, audioList.get(position), holder);
        holder.lay_adapter_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the row expanded before, found through viewMap, so only one row stays
                // expanded.
                if (mExpandedPosition != -1) {
                    switchToCollapsedMode(viewMap.get(mExpandedPosition), position);
                    audioList.get(mExpandedPosition).setBigger(false);
                }
                mExpandedPosition = position;
                // The expanded row's download icon is the one that setDownloadedUI swaps.
                mHolder = holder;
                switchToExpandMode(holder);
                audioList.get(position).setBigger(true);
            }
        });

        holder.lay_setup_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mExpandedPosition is still this row's index during the call, so
                // switchToCollapsedMode hides the lower menu; it is reset to -1 only afterwards.
                switchToCollapsedMode(viewMap.get(mExpandedPosition), position);
                audioList.get(mExpandedPosition).setBigger(false);
                mExpandedPosition = -1;
            }
        });
        holder.mText_desc_adapter.setText(audioList.get(position).getTitle());
        holder.mText_desc_setup.setText(audioList.get(position).getTitle());
        // Shows a 1-based number: position 0 displays "1".
        holder.mText_number.setText(position + 1 + "");
        holder.mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File mFile = new File(Statistics.ROOT + "/" + audioList.get(position).getId() + ".mp3");
                // Runs before the branch, so a tap on another row during playback first stops the
                // player and flips isPlaying to false, sending this tap into the start branch.
                setPosition(position);
                if (!isPlaying) {
                    currentIndex = position;
                    // A new player is created on each start, and the static field then refers to
                    // the newest one. The previous one is released first.
                    releaseMediaPlayer();
                    mPlayer = new MediaPlayer();
                    // Clears every item's playing flag, so the time refresh of other rows stops
                    // writing.
                    Utils.disablePlaying(audioList);
                    // Playback needs a network or a local file; startPlaying picks between them.
                    if (!Utils.isNetworkAvailable(MainActivity.mainActivity) && !mFile.exists()) {
                        Toast.makeText(MainActivity.mainActivity, R.string.stream_connection_error, Toast.LENGTH_SHORT).show();
                        // Nothing plays, so isPlaying stays false and no row is marked as playing.
                        playingPosition = -1;
                        return;
                    } else {
                        playingPosition = position;
                        startPlaying(audioList.get(position), mPlayer, holder);
                    }
                } else {
                    // Stop branch: the row goes back to the play icon and its item is marked not
                    // playing.
                    playingPosition = -1;
                    stopPlaying(mPlayer);
                    switchToPlayMode(holder, audioList.get(position));
                }
                // With setPosition's own flip, a tap on a new row during playback toggles twice,
                // true to false to true, and ends with the new row playing.
                isPlaying = !isPlaying;
            }
        });

        // Runs on every bind, so a position maps to the holder most recently bound there.
        viewMap.put(position, holder);
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    /**
     * Looks up each view of list_row_audio once and applies the asset fonts: font.otf to both
     * titles and number.ttf to the number and the time.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView mText_desc_adapter;
        TextView mText_desc_setup;
        TextView mText_number;
        TextView mText_CurrentDuration;
        ImageView mPlayPause;
        RelativeLayout lay_setup_container;
        RelativeLayout lay_adapter_container;
        ProgressBar mProgressbar;
        ImageView mDownload;
        /**
         * The remaining-time refresh that this holder's latest bind started.
         */
        Runnable timeUpdate;

        public AudioViewHolder(View itemView) {
            super(itemView);

            mPlayPause = (ImageView) itemView.findViewById(R.id.mPlayPause);
            lay_setup_container = (RelativeLayout) itemView.findViewById(R.id.lay_setup_container);
            lay_adapter_container = (RelativeLayout) itemView.findViewById(R.id.lay_adapter_container);
            mText_desc_adapter = (TextView) itemView.findViewById(R.id.mText_desc_adapter);
            mText_CurrentDuration = (TextView) itemView.findViewById(R.id.mText_CurrentDuration);
            mText_desc_setup = (TextView) itemView.findViewById(R.id.mText_desc_setup);
            mText_number = (TextView) itemView.findViewById(R.id.mText_number);
            mProgressbar = (ProgressBar) itemView.findViewById(R.id.mProgressbar);
            mDownload = (ImageView) itemView.findViewById(R.id.mDownload);

            Typeface typeface_desc_adapter = Typeface.createFromAsset(mText_desc_adapter.getContext().getAssets(), "font/font.otf");
            mText_desc_adapter.setTypeface(typeface_desc_adapter);
            Typeface typeface_desc_setup = Typeface.createFromAsset(mText_desc_setup.getContext().getAssets(), "font/font.otf");
            mText_desc_setup.setTypeface(typeface_desc_setup);
            Typeface typeface_CurrentDuration = Typeface.createFromAsset(mText_CurrentDuration.getContext().getAssets(), "font/number.ttf");
            mText_CurrentDuration.setTypeface(typeface_CurrentDuration);
            Typeface typeface_number = Typeface.createFromAsset(mText_number.getContext().getAssets(), "font/number.ttf");
            mText_number.setTypeface(typeface_number);


        }
    }

    /**
     * Records the tap. If it is on a different row than the previous tap while the player is
     * playing, it stops the player, flips isPlaying, marks the new position and rebinds every row
     * so the icons follow playingPosition.
     */
    private void setPosition(int mPosition) {
        // For example, with i = 1003 the tap goes to slot 3 and overwrites the one stored at i =
        // 3.
        oldPosition[i % oldPosition.length] = mPosition;
        // The i > 0 check keeps the first tap from reading a slot that no tap has filled.
        if (i > 0 && oldPosition[(i - 1) % oldPosition.length] != mPosition && mPlayer.isPlaying()) {
            mPlayer.stop();
            isPlaying = !isPlaying;
            playingPosition = mPosition;
            notifyDataSetChanged();
        }
        i++;
    }

    /**
     * Static, so it can be called without an adapter instance. It does nothing if no player was
     * ever created, and leaves none behind.
     */
    public static void releaseMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void playingProcessUpdate(final TextView mCurrentDuration, final Audio mAudio, final AudioViewHolder holder) {
        // Removing the holder's earlier runnable keeps one refresh loop per holder across rebinds.
        handler.removeCallbacks(holder.timeUpdate);
        // The first run happens at once on the UI thread; later runs come from the adapter's
        // handler.
        MainActivity.mainActivity.runOnUiThread(holder.timeUpdate = new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null)
                    if (mPlayer.isPlaying()) {
                        // Only the playing item at currentIndex is updated, with duration minus
                        // position; for example 185000 − 60000 = 125000 ms shows as 02:05.
                        if (mAudio.isPlaying() && currentIndex == holder.getAdapterPosition())
                            mCurrentDuration.setText(Utils.getTimeString(Utils.getDuration(mPlayer) - Utils.getCurrentDuration(mPlayer)));
                    }
                // Reposts itself every 1000 ms with no end condition; only the removeCallbacks on
                // the next bind of this holder stops it.
                handler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * mExpandedPosition must already be set, since the lower menu's download icon is refreshed
     * from that item; the time text shows the player's full length, or 00:00 when there is no
     * player.
     */
    private void switchToExpandMode(AudioViewHolder holder) {
        holder.lay_setup_container.setVisibility(View.VISIBLE);
        holder.lay_adapter_container.setVisibility(View.GONE);
        holder.mText_CurrentDuration.setText(Utils.getTimeString(Utils.getDuration(mPlayer)));
        Utils.checkDownloadStateLowerMenu(audioList.get(mExpandedPosition), db);
        MainActivity.lay_lower_menu.setVisibility(View.VISIBLE);
    }

    private void switchToCollapsedMode(AudioViewHolder holder, int index) {
        holder.lay_setup_container.setVisibility(View.GONE);
        holder.lay_adapter_container.setVisibility(View.VISIBLE);
        // Collapsing some other row while one is expanded leaves the lower menu showing.
        if (mExpandedPosition == -1 || mExpandedPosition == index)
            MainActivity.lay_lower_menu.setVisibility(View.GONE);
    }

    private void switchToPlayMode(AudioViewHolder holder, Audio mAudio) {
        mAudio.setPlaying(false);
        holder.mPlayPause.setVisibility(View.VISIBLE);
        holder.mPlayPause.setImageResource(R.drawable.btn_play);
        holder.mProgressbar.setVisibility(View.GONE);
    }

    /**
     * The progress bar stands in for the button while the player prepares.
     */
    private void switchToPrepareMode(AudioViewHolder holder) {
        holder.mPlayPause.setVisibility(View.GONE);
        holder.mProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after the player starts, marks the item as playing, and registers what happens when the
     * track ends.
     */
    private void switchToStopMode(final AudioViewHolder holder, final Audio mAudio) {
        mAudio.setPlaying(true);
        holder.mPlayPause.setVisibility(View.VISIBLE);
        holder.mPlayPause.setImageResource(R.drawable.btn_pause);
        holder.mProgressbar.setVisibility(View.GONE);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On natural end, the row and the adapter state are reset, so the next tap on any
                // row starts a fresh play.
                mPlayer.stop();
                switchToPlayMode(holder, mAudio);
                isPlaying = false;
                playingPosition = -1;

            }
        });
    }

    private void stopPlaying(MediaPlayer mPlayer) {
        mPlayer.reset();
        mPlayer.pause();
    }

    /**
     * Source choice: online with no file uses the thumbnail URL, a file with bytes uses the local
     * path, and an empty file falls back to the URL.
     */
    private void startPlaying(final Audio mAudio, final MediaPlayer mPlayer, final AudioViewHolder holder) {
        File mFile = new File(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");
        try {
            if (Utils.isNetworkAvailable(MainActivity.mainActivity) && !mFile.exists())
                mPlayer.setDataSource(mAudio.getThumbnail());
            if (mFile.exists() && mFile.length() != 0)
                mPlayer.setDataSource(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");
            if (mFile.exists() && mFile.length() == 0)
                mPlayer.setDataSource(mAudio.getThumbnail());
            // Starting and the switch to the pause icon wait for onPrepared, because prepareAsync
            // returns before the player is ready.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mPlayer.start();
                    switchToStopMode(holder, mAudio);
                }
            });
            switchToPrepareMode(holder);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }
}
