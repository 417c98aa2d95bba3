/*
 * Passes the view's lifecycle to a Synthesizer built with this view and the shared processor: size
 * changes lay it out, draws paint it, and touches are sorted into down, up and move.
 */
package com.lorvavo.kidsmusicpiano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.lorvavo.kidsmusicpiano.instrument.SoundProcessor;
import com.lorvavo.kidsmusicpiano.object.Synthesizer;

/**
 * Shows the synthesizer and hands every finger's touches to it.
 */
public class PianoView extends View {

    private Synthesizer synthesizer;
    
    public PianoView(Context context, SoundProcessor processor) {
        super(context);
        synthesizer = new Synthesizer(this, processor);
    }
    
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        synthesizer.layout(width, height);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        synthesizer.draw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index, so a second finger's ACTION_POINTER_DOWN still matches
        // its case; cancel is handled like a lift.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                synthesizer.down(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                synthesizer.up(event);
                break;
            case MotionEvent.ACTION_MOVE:
                synthesizer.move(event);
                break;
        }
        // Returning true for every action, including ones not listed, keeps the gesture's later
        // events coming to this view.
        return true;
    }
}
