/*
 * Counts every instrument's sounds first, so that each load can be reported as a share of the
 * whole run. It then fills each instrument's sounds array, index for index, with the ids the pool
 * returns. Progress crosses to the main thread through publishProgress and onProgressUpdate.
 */
package com.lorvavo.kidsmusicpiano.instrument;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvavo.kidsmusicpiano.view.LoadingView;

/**
 * Loads every instrument's sounds into the processor's pool in the background and shows the
 * progress, from 0 to 100, on the loading view.
 */
public class SoundLoaderTask extends AsyncTask<SoundProcessor, Integer, Boolean> {

    private LoadingView loadingView;
    
    public SoundLoaderTask(LoadingView loadingView) {
        this.loadingView = loadingView;
    }
    
    @Override
    protected Boolean doInBackground(SoundProcessor... processors) {
        SoundProcessor processor = processors[0];
        Context context = loadingView.getContext();
        
        int total = 0;
        for (Instrument instrument: processor.instruments) {
            total += instrument.resources.length;
        }
        
        int loaded = 0;
        for (Instrument instrument: processor.instruments) {
            for (int i = 0; i < instrument.resources.length; i++) {
                instrument.sounds[i] = processor.pool.load(context, instrument.resources[i], 1);
                loaded++;
                // Integer division: with 34 sounds the first load reports 1 * 100 / 34 = 2 and
                // only the last reaches 100. With no sounds this line never runs, so total is
                // never zero here.
                publishProgress(loaded * 100 / total);
            }
        }
        
        // Marked here, since callers override onPostExecute.
        processor.isLoaded = true;
        return true;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        loadingView.progress = values[0];
        loadingView.update();
    }
}
