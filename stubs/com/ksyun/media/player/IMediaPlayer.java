/*
 * Stand-in for the KSY media player's player interface (a renderer that no registry serves): its
 * four listener types, as PlayerView uses them.
 */
package com.ksyun.media.player;

public interface IMediaPlayer {
    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
