package com.lorvavo.kidsmusicpiano.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps a view so that it fills a frame layout. Loading an ad does nothing.
 */
public class AdViewWrapper extends FrameLayout {

    public AdViewWrapper(Context context) {
        super(context);
    }
    
    /**
     * The wrapped view fills the frame in both directions.
     */
    public AdViewWrapper(Context context, View v, int adGravity) {
        super(context);
        FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        
        addView(v, vParams);
    }
    
    /**
     * Callers invoke this after each setContentView, and it has no effect.
     */
    public void loadAd() {
    }
}
