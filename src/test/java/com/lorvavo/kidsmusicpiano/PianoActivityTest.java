/*
 * Drives PianoActivity under Robolectric with native graphics on the landscape screen. Each test
 * first holds back the sound loader, so the loading view can be checked; start then runs the
 * loader and derives the key geometry from the piano view's size. Touches are dispatched to the
 * view as built MotionEvents. Results are read from the shadow SoundPool, from the view drawn into
 * a bitmap, and from the FlurryAgent stub's log lines.
 */
package com.lorvavo.kidsmusicpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvavo.kidsmusicpiano.application.PianoApplication;
import com.lorvavo.kidsmusicpiano.instrument.Instrument;
import com.lorvavo.kidsmusicpiano.instrument.SoundProcessor;
import com.lorvavo.kidsmusicpiano.object.MusicalNote;
import com.lorvavo.kidsmusicpiano.view.LoadingView;
import com.lorvavo.kidsmusicpiano.view.PianoActivity;
import com.lorvavo.kidsmusicpiano.view.PianoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PianoActivityTest.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PianoActivityTest {
    /** A landscape phone: 780 x 360 px, so a white key is 78 px wide and the top bar 78 px tall. */
    static final String SCREEN = "w780dp-h360dp-land";
    /**
     * Expected ARGB values as Bitmap.getPixel returns them; pixels are compared exactly, so a
     * drawing colour change has to be made here too.
     */
    private static final int SHARP_UP = 0xff111111;
    private static final int SHARP_DOWN = 0xff7986cb;
    private static final int WHITE = 0xffffffff;

    private PianoView view;
    private float keyWidth;
    private int height;
    private int keyTop;

    /**
     * Assumes the content frame holds one wrapper group whose first child is the view shown, the
     * loading view or the piano view.
     */
    static View content(Activity activity) {
        ViewGroup wrapper = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return wrapper.getChildAt(0);
    }

    /**
     * Static and shared with Launcher through holdLoader; it collects the loader tasks the
     * executor was handed, instead of running them.
     */
    private static final List<Runnable> loaders = new ArrayList<>();

    @Before
    public void setUp() {
        holdLoader();
    }

    /** Holds the sound loader back, so that the loading screen shows until pianoShown. */
    static void holdLoader() {
        // Dropping tasks left from an earlier test limits pianoShown to the loaders of the current
        // activity.
        loaders.clear();
        ShadowPausedAsyncTask.overrideExecutor(loaders::add);
    }

    /** Runs the held loader on a background thread, then what it posted to the main looper. */
    static PianoView pianoShown(Activity activity) throws InterruptedException {
        // Each task runs on its own thread and is joined, so the background work ends off the main
        // thread; its progress and completion are only posted to the main looper, and idle
        // delivers them before the content is read and cast to PianoView.
        for (Runnable loader : loaders) {
            Thread thread = new Thread(loader);
            thread.start();
            thread.join();
        }
        loaders.clear();
        shadowOf(Looper.getMainLooper()).idle();
        return (PianoView) content(activity);
    }

    private PianoActivity start(PianoActivity activity) throws InterruptedException {
        view = pianoShown(activity);
        // Ten white keys span the width; for a view 780 by 360, keyWidth is 78 and keyTop is 360 -
        // round(253.5) = 106, keys taken as 260/80 times as tall as wide.
        keyWidth = view.getWidth() / 10f;
        height = view.getHeight();
        keyTop = height - Math.round(keyWidth * 260 / 80);
        return activity;
    }

    private PianoActivity start() throws InterruptedException {
        return start(Robolectric.buildActivity(PianoActivity.class).setup().get());
    }

    private static SoundProcessor processor() {
        return ((PianoApplication) RuntimeEnvironment.getApplication()).processor;
    }

    private static boolean played(int sound) {
        return shadowOf(processor().pool).wasResourcePlayed(sound);
    }

    private static boolean playedNothing() throws IllegalAccessException {
        // Every field of R.raw is a raw resource id, so a sound added later is covered without
        // changing this check.
        for (Field sound : R.raw.class.getFields()) {
            if (played(sound.getInt(null))) {
                return false;
            }
        }
        return true;
    }

    private static long selections() {
        // Counts the log lines the FlurryAgent stub writes for the selection event, so it depends
        // on the stub's tag and message.
        return ShadowLog.getLogsForTag("FlurryAgent").stream()
                .filter(log -> log.msg.contains("kmp.instrument.selected")).count();
    }

    /** xy holds each finger's x and y; finger i has pointer id i. */
    private void touch(int action, float... xy) {
        // A trailing odd value is dropped; touch(ACTION_MOVE, 10, 20, 30, 40) moves finger 0 to
        // (10, 20) and finger 1 to (30, 40).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private int pixel(float x, float y) {
        // Draws the whole view into a new bitmap on every call, so the pixel shows the state right
        // after the last touch; coordinates are truncated.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    /** The middle of the white key at position, counted from the left. */
    private float white(int position) {
        return (position + 0.5f) * keyWidth;
    }

    /** Where a white key's highlight shows when it is down, above the note oval. */
    private int whiteMiddle() {
        // Halfway between the key tops and the bottom: (106 + 360) / 2 = 233 for the 360-tall
        // view.
        return (keyTop + height) / 2;
    }

    /** The sharp after the white key at position is centred on their shared edge. */
    private float sharp(int position) {
        return (position + 1) * keyWidth;
    }

    private AlertDialog back(Activity activity) {
        // A back press is expected to raise the quit dialog; the latest dialog is checked by its
        // message before it is returned.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to quit?", shadowOf(dialog).getMessage());
        return dialog;
    }

    // Start, loading, instruments and quit

    @Test
    public void startShowsLoadingUntilEverySoundIsLoadedThenThePiano() throws Exception {
        Activity activity = Robolectric.buildActivity(PianoActivity.class).setup().get();
        LoadingView loading = (LoadingView) content(activity);
        assertEquals(0, loading.progress);

        pianoShown(activity);
        // The same loading view was kept and received the final 34 * 100 / 34 = 100.
        assertEquals(100, loading.progress);
        assertTrue(processor().isLoaded);
    }

    @Test
    public void recreatedActivityWithLoadedSoundsSkipsTheLoader() throws Exception {
        ActivityController<PianoActivity> controller = Robolectric.buildActivity(PianoActivity.class).setup();
        pianoShown(controller.get());

        // The recreated activity finds the application's processor loaded and shows the piano at
        // once, while any new loader would still be held.
        controller.recreate();
        assertTrue(content(controller.get()) instanceof PianoView);
    }

    @Test
    public void instrumentsStandSideBySideInTheTopBarWithPianoSelected() throws Exception {
        start();
        Instrument piano = processor().instruments.get(0);
        Instrument xylophone = processor().instruments.get(1);

        assertEquals("Piano", piano.name);
        assertSame(piano, processor().selectedInstrument);
        assertTrue(piano.isEnabled);
        assertFalse(xylophone.isEnabled);
        // the top bar is 78 px tall: icons 58 px tall, 2:1, with 10 px of padding
        assertEquals(new Rect(10, 10, 126, 68), piano.bounds);
        // The xylophone starts one icon width plus padding further: 10 + 1 * (116 + 10) = 136, and
        // ends at 136 + 116 = 252.
        assertEquals(new Rect(136, 10, 252, 68), xylophone.bounds);
    }

    @Test
    public void yesQuitsAndTheNextStartLoadsTheSoundsAgain() throws Exception {
        PianoActivity activity = start();
        SoundProcessor loaded = processor();

        back(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNotSame(loaded, processor());
        assertFalse(processor().isLoaded);

        PianoActivity again = Robolectric.buildActivity(PianoActivity.class).setup().get();
        assertTrue(content(again) instanceof LoadingView);
        start(again);
        touch(MotionEvent.ACTION_DOWN, white(0), height - 10);
        assertTrue(played(R.raw.piano_c4));
    }

    @Test
    public void noLeavesThePianoAsItWas() throws Exception {
        PianoActivity activity = start();
        SoundProcessor loaded = processor();

        AlertDialog dialog = back(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertSame(loaded, processor());
        assertTrue(loaded.isLoaded);
        assertSame(view, content(activity));
    }

    // Playing keys and choosing instruments

    @Test
    public void touchPlaysTheKeyAndDrawsItDownUntilLifted() throws Exception {
        start();
        // Ten px above the bottom lies on the white key's lower part, below any black key.
        touch(MotionEvent.ACTION_DOWN, white(0), height - 10);
        assertTrue(played(R.raw.piano_c4));
        assertEquals(MusicalNote.getNoteColor(MusicalNote.C), pixel(white(0), whiteMiddle()));
        touch(MotionEvent.ACTION_UP, white(0), height - 10);
        assertEquals(WHITE, pixel(white(0), whiteMiddle()));

        // White key 3 is F, so the sharp after it plays F-sharp 4; keyTop + 20 lies on the black
        // key.
        touch(MotionEvent.ACTION_DOWN, sharp(3), keyTop + 20);
        assertTrue(played(R.raw.piano_fs4));
        assertEquals(SHARP_DOWN, pixel(sharp(3), keyTop + 20));
        touch(MotionEvent.ACTION_UP, sharp(3), keyTop + 20);
        assertEquals(SHARP_UP, pixel(sharp(3), keyTop + 20));

        // Earlier plays are cleared, so the touch just above the keys is seen to play nothing at
        // all.
        shadowOf(processor().pool).clearPlayed();
        touch(MotionEvent.ACTION_DOWN, white(4), keyTop - 10);
        assertTrue(playedNothing());
    }

    @Test
    public void bothHalvesOfABlackKeyPlayTheSharp() throws Exception {
        start();
        // A black key is 48/80 of a white key wide: 78 * 48 / 80 = 46.8, so the quarter is 11.7
        // and x is 66.3 and 89.7, one over each white key below.
        float quarter = keyWidth * 48 / 80 / 4;
        for (float x : new float[] { sharp(0) - quarter, sharp(0) + quarter }) {
            shadowOf(processor().pool).clearPlayed();
            touch(MotionEvent.ACTION_DOWN, x, keyTop + 20);
            touch(MotionEvent.ACTION_UP, x, keyTop + 20);
            assertTrue(played(R.raw.piano_cs4));
            assertFalse(played(R.raw.piano_c4));
            assertFalse(played(R.raw.piano_d4));
        }
    }

    @Test
    public void eachFingerHoldsAndLiftsOnlyItsOwnKey() throws Exception {
        start();
        touch(MotionEvent.ACTION_DOWN, white(0), height - 10);
        // Pointer index 1, the second finger, goes down in the action's index bits while finger 0
        // stays listed.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), white(0), height - 10, white(2), height - 10);
        assertTrue(played(R.raw.piano_c4));
        assertTrue(played(R.raw.piano_e4));

        // Index bits of zero lift pointer index 0, finger 0, while finger 1 keeps holding E.
        touch(MotionEvent.ACTION_POINTER_UP, white(0), height - 10, white(2), height - 10);
        assertEquals(WHITE, pixel(white(0), whiteMiddle()));
        assertEquals(MusicalNote.getNoteColor(MusicalNote.E), pixel(white(2), whiteMiddle()));
    }

    @Test
    public void slidingOntoAnotherKeyReleasesTheFirstAndPlaysTheSecond() throws Exception {
        start();
        touch(MotionEvent.ACTION_DOWN, white(0), height - 10);
        touch(MotionEvent.ACTION_MOVE, white(1), height - 10);
        assertTrue(played(R.raw.piano_d4));
        assertEquals(WHITE, pixel(white(0), whiteMiddle()));
        assertEquals(MusicalNote.getNoteColor(MusicalNote.D), pixel(white(1), whiteMiddle()));

        // The finger then slides onto the black key just right of the first white edge, which
        // plays C-sharp 4.
        touch(MotionEvent.ACTION_MOVE, sharp(0) + 5, keyTop + 20);
        assertTrue(played(R.raw.piano_cs4));
    }

    @Test
    public void touchingAnInstrumentSelectsItOnceAndKeysPlayIt() throws Exception {
        start();
        Instrument piano = processor().instruments.get(0);
        Instrument xylophone = processor().instruments.get(1);
        Rect icon = xylophone.bounds;

        // Down and up on the icon centre select the xylophone, log one selection and play no key.
        touch(MotionEvent.ACTION_DOWN, icon.centerX(), icon.centerY());
        touch(MotionEvent.ACTION_UP, icon.centerX(), icon.centerY());
        assertSame(xylophone, processor().selectedInstrument);
        assertTrue(xylophone.isEnabled);
        assertFalse(piano.isEnabled);
        assertEquals(1, selections());
        assertTrue(playedNothing());

        touch(MotionEvent.ACTION_DOWN, icon.centerX(), icon.centerY());
        assertSame(xylophone, processor().selectedInstrument);
        assertEquals(1, selections());

        touch(MotionEvent.ACTION_DOWN, white(0), height - 10);
        assertTrue(played(R.raw.xylophone_c4));
        assertFalse(played(R.raw.piano_c4));
    }

    @Test
    public void pianoDrawsNoteOvalsBlackKeysAndTheInstruments() throws Exception {
        start();
        // 6 px inside the top of each white key's oval, above its letter
        for (int position = 0; position < 10; position++) {
            assertEquals(MusicalNote.getNoteColor(position % 7), pixel(white(position), height - 66));
        }
        // Positions 2 and 6 have no sharp after them: the gaps after E and B when key 0 is C.
        for (int position : new int[] { 0, 1, 3, 4, 5, 7, 8 }) {
            assertEquals(SHARP_UP, pixel(sharp(position), keyTop + 20));
        }
        // Points 2 px inside the top-left of each icon, the selected piano and the unselected
        // xylophone, so the two drawables are told apart.
        assertEquals(0xff43a047, pixel(12, 12));
        assertEquals(0xff9e9e9e, pixel(138, 12));
    }
}
