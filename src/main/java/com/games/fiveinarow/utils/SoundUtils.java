/*
 * Loads the move sound once into a one-stream sound pool, held by a singleton that is made on
 * first use, and plays it on request.
 */
package com.games.fiveinarow.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.games.fiveinarow.R;

/**
 * Plays the move sound.
 */
public class SoundUtils {

    private static SoundUtils sInstance;

    /**
     * With at most one stream, a new play can stop a move sound that is still playing.
     */
    private final SoundPool mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    private final int mMoveSound;

    private SoundUtils(Context context) {
        mMoveSound = mSoundPool.load(context, R.raw.move, 1);
    }

    public static SoundUtils getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used so that the singleton never holds on to an activity.
            sInstance = new SoundUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    public void play() {
        // Plays at full volume on both channels with priority 1, no loop and normal rate.
        mSoundPool.play(mMoveSound, 1f, 1f, 1, 0, 1f);
    }
}
