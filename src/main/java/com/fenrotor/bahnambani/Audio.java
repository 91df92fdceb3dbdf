package com.fenrotor.bahnambani;

/**
 * One audio of the web service's list. The thumbnail is the audio's stream URL.
 */
public class Audio {
    private int id;
    private String title;
    private String thumbnail;
    private boolean download;
    private boolean playing;
    private boolean bigger;

    public Audio(int id, String title, String thumbnail) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setBigger(boolean bigger) {
        this.bigger = bigger;
    }
}
