package com.lorvavo.kidsmusicpiano.application;

import android.app.Application;

import com.lorvavo.kidsmusicpiano.instrument.SoundProcessor;

/**
 * Holds the sound processor, so that the loaded sounds outlive a recreated activity.
 */
public class PianoApplication extends Application {

    public SoundProcessor processor;

    @Override
    public void onCreate() {
        super.onCreate();
        processor = new SoundProcessor(getResources());
    }

    /**
     * Releasing the pool stops every sound. A new processor, not loaded yet, takes its place, so
     * the next activity loads the sounds again.
     */
    public void dispose() {
        processor.pool.release();
        processor = new SoundProcessor(getResources());
    }
}
