package com.lorvavo.kidsmusicpiano.instrument;

import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lorvavo.kidsmusicpiano.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the instruments, the selected one and the pool their sounds are loaded into.
 */
public class SoundProcessor {

    public List<Instrument> instruments = new ArrayList<Instrument>();
    public Instrument selectedInstrument;
    /**
     * One stream for each finger.
     */
    public SoundPool pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    public boolean isLoaded = false;
    
    /**
     * The sounds of each instrument follow the synthesizer's keys, from C4 to E5.
     */
    public SoundProcessor(Resources res) {
        instruments.add(new Instrument(res, "Piano", 0, R.drawable.piano_enabled, R.drawable.piano_disabled, new int[] {
                R.raw.piano_c4, R.raw.piano_cs4, R.raw.piano_d4, R.raw.piano_ds4, R.raw.piano_e4,
                R.raw.piano_f4, R.raw.piano_fs4, R.raw.piano_g4, R.raw.piano_gs4, R.raw.piano_a4,
                R.raw.piano_as4, R.raw.piano_b4, R.raw.piano_c5, R.raw.piano_cs5, R.raw.piano_d5,
                R.raw.piano_ds5, R.raw.piano_e5
        }));
        instruments.add(new Instrument(res, "Xylophone", 1, R.drawable.xylophone_enabled, R.drawable.xylophone_disabled, new int[] {
                R.raw.xylophone_c4, R.raw.xylophone_cs4, R.raw.xylophone_d4, R.raw.xylophone_ds4, R.raw.xylophone_e4,
                R.raw.xylophone_f4, R.raw.xylophone_fs4, R.raw.xylophone_g4, R.raw.xylophone_gs4, R.raw.xylophone_a4,
                R.raw.xylophone_as4, R.raw.xylophone_b4, R.raw.xylophone_c5, R.raw.xylophone_cs5, R.raw.xylophone_d5,
                R.raw.xylophone_ds5, R.raw.xylophone_e5
        }));
        
        // the piano is selected at the start
        selectedInstrument = instruments.get(0);
        selectedInstrument.isEnabled = true;
    }
}
