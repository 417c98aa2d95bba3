/*
 * Lays out and draws a 17-key keyboard with a strip of instrument buttons above it, and turns
 * touch events into sounds. The owning view passes size changes to layout and each down, up or
 * move event to the matching method. A touch in the top strip switches
 * processor.selectedInstrument. A touch on a key marks it pressed, plays the selected instrument's
 * sound for it through processor.pool and invalidates only the changed region. keyMap ties each
 * pointer id to the key it holds, so several fingers can play at once and a slide can move from
 * key to key.
 */
package com.lorvavo.kidsmusicpiano.object;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;
import com.lorvavo.kidsmusicpiano.R;
import com.lorvavo.kidsmusicpiano.instrument.Instrument;
import com.lorvavo.kidsmusicpiano.instrument.SoundProcessor;
import com.lorvavo.kidsmusicpiano.view.PianoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays sounds for touched keys and handles instrument selection.
 * In the synth lives the notes and the instruments which should be selectable.
 */
public class Synthesizer {
    /**
     * Maps a pointer id to the key that pointer is pressing; an entry exists only while that key
     * is down.
     */
    private SparseArray<PianoKey> keyMap = new SparseArray<PianoKey>();
    /**
     * top, whiteKey and blackKey supply bitmap sizes for layout. Of the three, only top is drawn
     * itself; the keys draw their own drawables, loaded in the constructor.
     */
    private BitmapDrawable top;
    private BitmapDrawable whiteKey;
    private BitmapDrawable blackKey;
    public Rect bounds = new Rect();
    
    private PianoView view;
    private SoundProcessor processor;
    
    /**
     * Ordered left to right as on a keyboard. A key's index here also selects its sound in the
     * instrument's sounds array, so that array must follow the same order.
     */
    private PianoKey[] keys = new PianoKey[] {
            new PianoKey(MusicalNote.C, false, 0),
            new PianoKey(MusicalNote.C, true, 0),
            new PianoKey(MusicalNote.D, false, 0),
            new PianoKey(MusicalNote.D, true, 0),
            new PianoKey(MusicalNote.E, false, 0),
            new PianoKey(MusicalNote.F, false, 0),
            new PianoKey(MusicalNote.F, true, 0),
            new PianoKey(MusicalNote.G, false, 0),
            new PianoKey(MusicalNote.G, true, 0),
            new PianoKey(MusicalNote.A, false, 0),
            new PianoKey(MusicalNote.A, true, 0),
            new PianoKey(MusicalNote.B, false, 0),
            new PianoKey(MusicalNote.C, false, 1),
            new PianoKey(MusicalNote.C, true, 1),
            new PianoKey(MusicalNote.D, false, 1),
            new PianoKey(MusicalNote.D, true, 1),
            new PianoKey(MusicalNote.E, false, 1)
    };
    
    public Synthesizer(PianoView view, SoundProcessor processor) {
        this.view = view;
        this.processor = processor;
        
        Resources res = view.getContext().getResources();
        // The casts need these resources to be bitmap drawables, because layout reads their pixel
        // sizes.
        top = (BitmapDrawable) res.getDrawable(R.drawable.top_background);
        whiteKey = (BitmapDrawable) res.getDrawable(R.drawable.white_key);
        blackKey = (BitmapDrawable) res.getDrawable(R.drawable.black_key);
        
        // load drawables for each key
        for (PianoKey key: keys) {
            if (key.isSharp) {
                key.up = res.getDrawable(R.drawable.black_key);
                key.down = res.getDrawable(R.drawable.black_key_down);
            } else {
                key.up = res.getDrawable(R.drawable.white_key);
                key.down = res.getDrawable(R.drawable.white_key_down);
            }
        }
    }
    
    /**
     * Only the pointer that caused this event is handled, found through the action index, so a
     * second finger touching down does not re-trigger keys held by the first.
     */
    public void down(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        int x = (int) event.getX(actionIndex);
        int y = (int) event.getY(actionIndex);
        
        add(pointerId, x, y);
    }
    
    /**
     * A touch inside the top area only switches instruments and never plays
     * a note. Touching the instrument that is already selected does nothing.
     */
    private void add(int pointerId, int x, int y) {
    	// check to see if user wants to change instrument
    	if (top.getBounds().contains(x, y)) {
    		for (Instrument instrument: processor.instruments) {
    			// also check if not already selected
    			if (instrument.bounds.contains(x, y) && instrument != processor.selectedInstrument) {
    			    // Disable the current (old) instrument and invalidate region
    			    processor.selectedInstrument.isEnabled = false;
    			    // The old instrument's area is invalidated so that it redraws as disabled.
    			    view.invalidate(processor.selectedInstrument.bounds);
    			    
    			    instrument.isEnabled = true;
    			    processor.selectedInstrument = instrument;
    			    
    			    log("kmp.instrument.selected", "instrument", instrument.name);
    			    view.invalidate(instrument.bounds);
    				break;
    			}
			}
    		
    		// Returns here whether or not an instrument was hit, so a touch in the top strip never
    		// reaches the keys.
    		return;
    	}
    	
        if (bounds.contains(x, y)) {
        	// Sharps are checked in the first pass, since they lie over their white neighbours.
        	for (int pass = 0; pass < 2; pass++)
        	for (int i = 0; i < keys.length; i++) {
        		PianoKey key = keys[i];
        		// Pass 0 accepts only sharps and pass 1 only white keys. The first match returns,
        		// so one pointer presses at most one key.
        		if (key.isSharp == (pass == 0) && key.bounds.contains(x, y)) {
        			keyMap.put(pointerId, key);
        			key.isDown = true;
        			key.pointerId = pointerId;
        			// The sound is picked by i, the key's index in keys, from whichever instrument
        			// is selected at this moment.
        			processor.pool.play(processor.selectedInstrument.sounds[i], 1f, 1f, 0, 0, 1f);
        			view.invalidate(key.bounds);
        			return;
        		}
        	}
        }
    }
    
    private void log(String event, String key, String value) {
    	Map<String, String> map = new HashMap<String, String>();
    	map.put(key, value);
    	FlurryAgent.logEvent(event, map);
    }
    
    public void up(MotionEvent event) {
        // Releases only the key of the pointer that went up.
        int pointerId = event.getPointerId(event.getActionIndex());
        
        remove(pointerId);
    }
    
    private void remove(int pointerId) {
        PianoKey key = keyMap.get(pointerId);
        
        // Null when the pointer holds no key, for example when it started in the top strip or slid
        // off the keyboard.
        if (key != null) {
            key.isDown = false;
            key.pointerId = -1;
            keyMap.remove(pointerId);
            
            view.invalidate(key.bounds);
        }
    }
    
    public void move(MotionEvent event) {
        int len = event.getPointerCount();
        // Move events carry every active pointer, so each one is checked. Pointers holding no key
        // are skipped, so a finger that slid off the keyboard stays silent until it is lifted and
        // put down again.
        for (int i = 0; i < len; i++) {
            int pointerId = event.getPointerId(i);
            PianoKey key = keyMap.get(pointerId);
            
            if (key != null) {
            	int x = (int) event.getX(i);
            	int y = (int) event.getY(i);
            	
            	// if not containing new position, or a sharp lying over the held key does, remove and add
            	boolean onSharp = false;
            	for (PianoKey other: keys) {
            		// A held white key's bounds also cover the area under its neighbouring sharps,
            		// so this check catches a slide onto a sharp that the key's own bounds would
            		// miss.
            		onSharp |= other.isSharp && other != key && other.bounds.contains(x, y);
            	}
            	if (!key.bounds.contains(x, y) || onSharp) {
            		remove(pointerId);
            		// Re-running the hit test releases the old key and presses whatever lies under
            		// the new position, which may be nothing or an instrument button.
            		add(pointerId, x, y);
            	}
            }
        }
    }
    
    public void layout(int width, int height) {
        // The order is keys, then top, then instruments, because instrument layout reads the top
        // bounds that layoutTop sets.
        layoutKeys(width, height);
        layoutTop(width, height);
        
        for (Instrument instrument: processor.instruments) {
        	instrument.layout(top.getBounds(), 10);
        }
    }
    
    public void layoutKeys(int width, int height) {
        // white key width is a tenth of the view width
        float ww = width/10f;
        // Both key bitmaps get the same scale, so a 1000 px wide view gives white keys 100 px wide
        // and black keys keep their size relative to white ones.
        float scale = ww / whiteKey.getBitmap().getWidth();
        float wh = scale * whiteKey.getBitmap().getHeight();
        
        // scale same keys for black key
        float bw = scale * blackKey.getBitmap().getWidth();
        float bh = scale * blackKey.getBitmap().getHeight();
        float bhalf = bw / 2f;
        
        // bounds of whole synthesizer
        bounds.set(0, height - (int) wh, width, height);
        for (PianoKey key: keys) {
            if (!key.isSharp) {
                key.bounds.bottom = height;
                // White keys sit side by side by position; with ww at 100, position 7 spans 700 to
                // 800.
                key.bounds.left = Math.round(key.position * ww);
                key.bounds.right = Math.round((key.position + 1) * ww);
                key.bounds.top = height - Math.round(wh);
            } else {
                // Sharps share the white keys' top and end bh below it, with each height rounded
                // down to whole pixels.
                key.bounds.bottom = height - ((int) wh - (int) bh);
                key.bounds.top = height - Math.round(wh);
                // A sharp is centred on the right edge of the white key at its position. With ww
                // 100 and bw 60, C sharp in octave 0 spans 70 to 130.
                key.bounds.left = Math.round(((key.position + 1) * ww) - bhalf);
                key.bounds.right = key.bounds.left + Math.round(bw);
            }
            
            // layout key itself (do measurements etc)
            key.layout();
        }
    }
    
    private void layoutTop(int width, int height) {
        int bw = top.getBitmap().getWidth();
        int bh = top.getBitmap().getHeight();
        // The top strip fills the width and keeps the bitmap's aspect ratio. An 800 x 100 bitmap
        // on a 1000 px view gives a scale of 1.25 and a strip 125 px tall.
        float scale = (float) width / bw;
        
        Log.d("com.lorvavo.kidsmusicpiano", "bitmap.width = " + bw + ", bitmap.height = " + bh); 
        Log.d("com.lorvavo.kidsmusicpiano", "bottom = " + scale);
        
        Rect bounds = new Rect();
        bounds.left = 0;
        bounds.right = width; 
        bounds.top = 0;
        bounds.bottom = Math.round(bh * scale);
        Log.d("com.lorvavo.kidsmusicpiano", "bottom = " + bounds.bottom);
        
        top.setBounds(bounds);
    }
    
    public void draw(Canvas canvas) {
        // draw normal keys first (white)
        for (int i = 0; i < keys.length; i++) {
            PianoKey key = keys[i];
            
            if (!key.isSharp) {
                key.draw(canvas);
            }
        }
        
        // Sharps are drawn after all white keys so they paint over their neighbours, matching the
        // sharps-first hit test in add.
        for (int i = 0; i < keys.length; i++) {
            PianoKey key = keys[i];
            
            if (key.isSharp) {
                key.draw(canvas);
            }
        }
        
        // draw the top of the synthesizer
        top.draw(canvas);
        
        // also draw instruments
        for (Instrument instrument: processor.instruments) {
            // Instruments are drawn last, over the top strip they are laid out in.
            instrument.draw(canvas);
        }
    }
}
