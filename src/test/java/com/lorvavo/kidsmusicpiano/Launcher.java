package com.lorvavo.kidsmusicpiano;

import static com.lorvavo.kidsmusicpiano.PianoActivityTest.pianoShown;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorvavo.kidsmusicpiano.view.PianoActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start. Robolectric hosts the app here as Android would: it starts PianoActivity through the
 * manifest's application on a landscape phone screen, and this saves what the screen shows while
 * the sounds load and once the piano is up. Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PianoActivityTest.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        PianoActivityTest.holdLoader();
        Activity activity = Robolectric.buildActivity(PianoActivity.class).setup().get();
        save(activity, "target/loading.png");
        pianoShown(activity);
        save(activity, "target/piano.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
