package com.ralreno.oncon.app.im.util;

import android.media.MediaPlayer;

/** Plays the IM's sound clips; onCompletionListener is told when a clip has played. */
public class SoundPlayer {

    public MediaPlayer.OnCompletionListener onCompletionListener;
}
