/*
 * Hosts the piano screen, showing a loading screen first if the shared sound processor has not
 * loaded its sounds yet. onCreate always builds and wraps the piano view. It then either shows it
 * at once or starts a SoundLoaderTask on the processor, whose completion swaps the content view to
 * the piano. Back on the task root asks for confirmation before disposing the application's sounds
 * and finishing. onStart and onStop open and close an analytics session.
 */
package com.lorvavo.kidsmusicpiano.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.lorvavo.kidsmusicpiano.application.PianoApplication;
import com.lorvavo.kidsmusicpiano.instrument.SoundLoaderTask;

public class PianoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        // volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // create piano view
        final PianoApplication app = (PianoApplication) getApplication(); 
        // The processor lives in the application object, so it outlasts this activity, and a
        // recreated activity skips loading once its isLoaded flag is true.
        PianoView pianoView = new PianoView(this, app.processor);
        final AdViewWrapper pianoWrapper = new AdViewWrapper(this, pianoView, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        
        if (!app.processor.isLoaded) {
            // sounds not loaded yet: show the loading view
            final LoadingView loadingView = new LoadingView(this);
            AdViewWrapper loaderWrapper = new AdViewWrapper(this, loadingView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            
            setContentView(loaderWrapper);
            loaderWrapper.loadAd();
            
            // also launch task using the created loadingView
            SoundLoaderTask task = new SoundLoaderTask(loadingView) {
                @Override
                protected void onPostExecute(Boolean result) {
                    // has been loaded, switch view so we can listen to sounds
                    setContentView(pianoWrapper);
                    pianoWrapper.loadAd();
                }
            };
            
            // execute the loading
            task.execute(app.processor);
            setContentView(loaderWrapper);
        } else {
            setContentView(pianoWrapper);
            pianoWrapper.loadAd();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        
        // Applies only when this activity is the task root, where leaving would exit the app;
        // otherwise back behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // tell the application to stop all sounds
                    PianoApplication app = (PianoApplication) getApplication();
                    // Sounds are disposed only after the user confirms with Yes; No just closes
                    // the dialog.
                    app.dispose();

                    // finish and quit
                    PianoActivity.this.finish();
                }
            };
            
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Quit")
                    .setMessage("Are you sure you want to quit?").setPositiveButton("Yes", listener)
                    .setNegativeButton("No", null).show();
            // Consuming the event stops the default back handling from finishing the activity
            // while the dialog is open.
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        
        return consumed;
    }    
    
    @Override
	protected void onStart() {
		super.onStart();
		// Each session started here is ended by the onEndSession call in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
