/*
 * Plays two short sounds on a two-stream SoundPool, both loaded at construction. playSound checks
 * the current profile's SoundsOn on each call and ignores codes other than 3 and 4.
 */
package com.daldarel.multiwii.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;

/**
 * Short sounds: 3 armed, 4 disarmed.
 */
public class SoundManager {
    private final SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private final int armed;
    private final int disarmed;

    public SoundManager(Context context) {
        // SoundPool loads asynchronously, so a play right after construction may be silent.
        armed = soundPool.load(context, R.raw.blip, 1);
        disarmed = soundPool.load(context, R.raw.b757_767_master_caution_single, 1);
    }

    public void playSound(int sound) {
        if (!App.getInstance().settings.profiles.getCurrentProfile().SoundsOn) return;
        if (sound == 3) soundPool.play(armed, 1, 1, 0, 0, 1);
        if (sound == 4) soundPool.play(disarmed, 1, 1, 0, 0, 1);
    }
}
