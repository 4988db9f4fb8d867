/*
 * Callbacks that VideoFeedsPlayer and its runnables post on the main looper for restart, start,
 * pause, progress, buffering, errors, completion, close and sound state; progress is in seconds,
 * while onPlayStarted gets milliseconds.
 */
package com.torvanix.network.applovin.view;

public interface VideoFeedsPlayerListener {
    void onInitCallBack(boolean flag);
    void onPalyRestart(int restarttime, int duration);
    void onPlayStarted(int duration);
    void onPalyPause(int restarttime);
    void onPlayProgress(int progress, int totaltime);
    void OnBufferingStart(String errro);
    void OnBufferingEnd();
    void onPlaySetDataSourceError(String msg);
    void onPlayError(String errormsg);
    void onPlayCompleted();
    void onPlayClose();
    void onSoundStat(boolean flag);
}
