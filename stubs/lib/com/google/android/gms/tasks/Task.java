// Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks API, not served): the result
// of an asynchronous operation; listeners added after it completed are called at once, all on the main
// thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {

    private boolean complete;
    private boolean successful;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<OnCompleteListener<TResult>>();

    public synchronized boolean isSuccessful() {
        return successful;
    }

    /**
     * The activity is ignored; the real Task drops this listener when that activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        boolean callNow;
        synchronized (this) {
            callNow = complete;
            if (!complete) {
                listeners.add(listener);
            }
        }
        if (callNow) {
            dispatch(listener);
        }
        return this;
    }

    /** Marks the task done and calls its listeners (the library's side; not part of the app's API). */
    protected void complete(boolean successful) {
        List<OnCompleteListener<TResult>> toCall;
        synchronized (this) {
            this.complete = true;
            this.successful = successful;
            toCall = new ArrayList<OnCompleteListener<TResult>>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> l : toCall) {
            dispatch(l);
        }
    }

    private void dispatch(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
