/*
 * Runs a video conversion off the main thread and reports its lifecycle to an optional
 * VideoSlimmer.ProgressListener: onStart before work begins, progress floats relayed from the
 * encoder's callback, then onFinish with the encoder's boolean result.
 */
package com.prilavia.videoslimmer;

import android.os.AsyncTask;

import com.prilavia.videoslimmer.listner.SlimProgressListener;

/**
 * Convert video asynchronously in AsyncTask.
 */
public class VideoSlimTask extends AsyncTask<Object, Float, Boolean> {
    private VideoSlimmer.ProgressListener mListener;

    public VideoSlimTask(VideoSlimmer.ProgressListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onStart();
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // Parameters are positional: two Strings, then three Integers; a call with fewer than five
        // values or other types fails here with a cast or index exception.
        return new VideoSlimEncoder().convertVideo((String) params[0],
                (String) params[1],
                (Integer) params[2],
                (Integer) params[3],
                (Integer) params[4],
                new SlimProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        // Called on the worker thread; publishProgress hands each value to
                        // onProgressUpdate on the main thread.
                        publishProgress(progress);
                    }
                });
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        super.onProgressUpdate(values);
        if (mListener != null) {
            mListener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (mListener != null) {
            if (aBoolean) {
                mListener.onFinish(true);
            } else {
                mListener.onFinish(false);
            }
        }
    }
}
