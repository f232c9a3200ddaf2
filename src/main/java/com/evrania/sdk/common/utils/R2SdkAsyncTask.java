/*
 * Provides a small background-task base: execute starts a new thread that runs doInBackground,
 * then posts either onCancelled or onPostExecute to the owner activity's UI thread. Cancelling
 * only sets a flag that is checked after the work finishes; it does not interrupt doInBackground.
 */
package com.evrania.sdk.common.utils;

import android.app.Activity;

public abstract class R2SdkAsyncTask<T> {
    protected abstract T doInBackground();

    protected abstract void onPostExecute(T result);

    protected abstract void onCancelled();
    
    public abstract Activity getOwnerActivity();

    /**
     * volatile so that a cancel call made on another thread is seen by the worker thread.
     */
    private volatile boolean isCancelled = false;
    private Thread thread = null;

    
    public void cancel(boolean value) {
        isCancelled = value;
    }

    private Runnable runnable = new Runnable() {
         @Override
        public void run() {
            final T obj = doInBackground();
            // If no owner activity is available when the work ends, neither callback runs and the
            // result is dropped.
            if(getOwnerActivity() == null) {
                return;
            }
             
            if(isCancelled) {
                getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCancelled();
                    }
                });
            }else {
                 getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(obj);
                    }
                });
            }
        }
    };

    /**
     * Each call creates a new thread, so calling execute twice runs doInBackground twice.
     */
    public void execute() {
        thread = new Thread(runnable);
        thread.start();
    }
}
