/*
 * Holds one key's note, its layout rectangle and its pressed state, and paints the key on a
 * canvas. The owner sets bounds and the up and down drawables, then calls layout to place the
 * drawables, the coloured highlight and the letter oval, and to set the text size. draw then picks
 * what to paint from isDown and isSharp. White keys show a coloured oval with their letter while
 * up, and a coloured rounded highlight while down; sharps show only their bitmap. isDown and
 * pointerId are written by the touch handling that owns the key.
 */
package com.lorvavo.kidsmusicpiano.object;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A piano key with an up and a down drawable. Also has a position
 * so that it becomes clear where it is placed on the board.
 */
public class PianoKey {
    
    public int note;
    public boolean isSharp;
    public int octave;
    public Rect bounds = new Rect();
    public int position;
    public Drawable up;
    public Drawable down;
    public boolean isDown = false;
    /**
     * -1 means no pointer holds the key.
     */
    public int pointerId = -1;
    
    private ShapeDrawable highlight;
    private ShapeDrawable oval;
    private Paint textPaint;
    private Point textPosition;
    
    public PianoKey(int note, boolean isSharp, int octave) {
        this.note = note;
        this.isSharp = isSharp;
        this.octave = octave;
        // This is the white-key slot counted from the first C: for example, E in octave 1 gives
        // 1*7+2 = 9. A sharp gets the slot of the white key it follows.
        this.position = octave * 7 + note;
        
        highlight = new ShapeDrawable(new RoundRectShape(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null));
        oval = new ShapeDrawable(new OvalShape());
        textPaint = new Paint();
        textPosition = new Point();
        
        highlight.getPaint().setColor(MusicalNote.getNoteColor(this.note));
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }
    
    public void layout() {
        down.setBounds(bounds);
        up.setBounds(bounds);
        // Insets scale with key width, so a key 100 px wide gets a padding of 8.
        int padding = Math.round(bounds.width() * 0.08f);
        highlight.setBounds(bounds.left + padding, bounds.top + padding, bounds.right - padding * 2, bounds.bottom - padding * 3);
        
        Rect or = new Rect();
        or.left = bounds.left + padding;
        or.right = bounds.right - padding * 2;
        or.bottom = bounds.bottom - padding * 2;
        // The oval is a square that sits above the bottom edge. For a key from x 0 to 100 with
        // bottom 400 and padding 8, it spans x 8 to 84 and y 308 to 384.
        or.top = or.bottom - or.width();
        
        oval.setBounds(or);
        
        // measure text
        int fontSize = Math.round(or.width() * 0.75f);
        int tx = or.left + or.width() / 2;
        // The baseline is placed (oval height - fontSize) above the oval bottom. With width 76 the
        // font is 57, so the baseline is 384 - 19 = 365.
        int ty = or.bottom - (or.height() - fontSize);
        textPosition.set(tx, ty);
        textPaint.setTextSize(fontSize);
        textPaint.setFakeBoldText(true);
    }
    
    public void draw(Canvas canvas) {
        if (isDown) {
            down.draw(canvas);
            
            if (!isSharp) {
                highlight.draw(canvas);
            }
        } else {
            up.draw(canvas);
            
            if (!isSharp) {
                // draw oval using note color
                Paint p = oval.getPaint();
                p.setColor(MusicalNote.getNoteColor(this.note));
                p.setStyle(Style.FILL);
                oval.draw(canvas);
                // draw oval with black border
                p.setColor(Color.BLACK);
                p.setStyle(Style.STROKE);
                p.setStrokeWidth(3);
                oval.draw(canvas);
                
                // draw note letter filled white
                textPaint.setColor(Color.WHITE);
                textPaint.setStyle(Style.FILL);
                canvas.drawText(MusicalNote.getNoteString(note), textPosition.x, textPosition.y, textPaint);
                
                // draw stroke
                textPaint.setStyle(Style.STROKE);
                textPaint.setColor(Color.BLACK);
                canvas.drawText(MusicalNote.getNoteString(note), textPosition.x, textPosition.y, textPaint);
            }
        }
    }
}
