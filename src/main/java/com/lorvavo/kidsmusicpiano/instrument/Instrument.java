package com.lorvavo.kidsmusicpiano.instrument;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An instrument has an icon in the top bar, enabled while it is selected, and a sound for each key.
 */
public class Instrument {

    public String name;
    public Rect bounds = new Rect();
    public boolean isEnabled = false;
    /**
     * SoundPool ids in the order of the synthesizer's keys, filled by SoundLoaderTask.
     */
    public int[] sounds;
    /**
     * The raw resources the sounds are loaded from, in the same order.
     */
    int[] resources;
    
    private int position;
    private Drawable enabled;
    private Drawable disabled;
    
    /**
     * position is the place of the icon in the top bar, counted from the left.
     */
    public Instrument(Resources res, String name, int position, int enabledId, int disabledId, int[] resources) {
        this.name = name;
        this.position = position;
        this.resources = resources;
        this.sounds = new int[resources.length];
        
        enabled = res.getDrawable(enabledId);
        disabled = res.getDrawable(disabledId);
    }
    
    /**
     * The icon fills the height of top less the padding above and below, keeping its aspect ratio.
     * Icons stand side by side in position order with the padding between and around them.
     */
    public void layout(Rect top, int padding) {
        int height = top.height() - padding * 2;
        int width = height * enabled.getIntrinsicWidth() / enabled.getIntrinsicHeight();
        int left = top.left + padding + position * (width + padding);
        
        bounds.set(left, top.top + padding, left + width, top.top + padding + height);
        enabled.setBounds(bounds);
        disabled.setBounds(bounds);
    }
    
    public void draw(Canvas canvas) {
        if (isEnabled) {
            enabled.draw(canvas);
        } else {
            disabled.draw(canvas);
        }
    }
}
