/*
 * Stand-in for the KSY media player (a renderer that no registry serves): only the decode mode
 * that PlayerView names.
 */
package com.ksyun.media.player;

public class KSYMediaPlayer {
    public enum KSYDecodeMode {
        KSY_DECODE_MODE_AUTO
    }
}
