/*
 * Shows a background, a centred logo and a progress bar that fills from left to right as the
 * public progress value grows. onSizeChanged computes every rectangle once per size. onDraw then
 * only stretches the foreground bar to progress percent of the background bar. Callers change
 * progress and call update, which invalidates just the bar region.
 */
package com.lorvavo.kidsmusicpiano.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import com.lorvavo.kidsmusicpiano.R;

/**
 * The loading screen is separated from the activity
 * as it is set in the ad view wrapper.
 */
public class LoadingView extends View {

    /**
     * Read as a percent, so 50 fills half the bar.
     */
    public int progress = 0;
    
    private Drawable background;
    private BitmapDrawable logo;
    private ShapeDrawable progressBackground;
    private ShapeDrawable progressForeground;
    
    public LoadingView(Context context) {
        super(context);
        
        Resources res = context.getResources();
        background = res.getDrawable(R.drawable.loading_background);
        logo = (BitmapDrawable) res.getDrawable(R.drawable.logo);
        
        progressBackground = new ShapeDrawable(new RectShape());
        progressBackground.getPaint().setColor(Color.BLACK);
        progressBackground.getPaint().setStyle(Style.FILL);
        
        progressForeground = new ShapeDrawable(new RectShape());
        progressForeground.getPaint().setColor(Color.YELLOW);
        progressForeground.getPaint().setStyle(Style.FILL);
    }
    
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        
        background.setBounds(0, 0, width, height);
        
        // measure logo
        float maxHeight = height * 0.75f;
        // y is one third of the quarter of the height left over, which is height / 12. A 1200 px
        // tall view gives y 100 and a logo 600 px tall, from 100 to 700.
        float y = (height - maxHeight) / 3f;
        float maxLogoHeight = height * 0.5f; 
        float scale = maxLogoHeight / logo.getBitmap().getHeight();
        
        // The logo width keeps the bitmap's aspect ratio at that height, and the logo is centred
        // horizontally.
        int maxLogoWidth = (int) (logo.getBitmap().getWidth() * scale);
        int maxLogoHeightInt =  (int) maxLogoHeight; 
        Rect lb = new Rect(width / 2 - maxLogoWidth / 2, (int) y, width / 2 + maxLogoWidth / 2, (int) y + maxLogoHeightInt);
        logo.setBounds(lb);
        
        // measure progressbar
        int top = lb.bottom + ((int) y);
		float density = getContext().getResources().getDisplayMetrics().density;
		int h = (int) (30 * density);
		progressBackground.setBounds(lb.left, top, lb.right, top + h);
		
		// set overall bounds of foreground
		Rect fr = progressBackground.copyBounds();
		// The foreground starts empty, with zero width; onDraw widens it.
		fr.right = fr.left;
		progressForeground.setBounds(fr);
    }
    
    public void update() {    
        invalidate(progressBackground.getBounds());
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        background.draw(canvas);
        logo.draw(canvas);
        progressBackground.draw(canvas);
        
        float percent = progress / 100f;
        int bwidth = progressBackground.getBounds().width();
        // For a bar 400 px wide, progress 25 gives a foreground 100 px wide.
        float width = bwidth * percent;
        
        Rect fbounds = progressForeground.getBounds();
        // Only the right edge is recomputed; left, top and bottom stay as set in onSizeChanged.
        progressForeground.setBounds(fbounds.left, fbounds.top, fbounds.left + (int) width, fbounds.bottom);
        progressForeground.draw(canvas);
    }
}
