/*
 * Abstract unit of work whose subclasses supply doInBackground and onPostExecute; execute hands
 * this instance to a TaskRunnable on a fresh thread.
 */
package com.lorsavia.android.TheDirector.utils;

import android.app.Activity;

import app.tasks.TaskRunnable;

public abstract class BackgroundTask {

    public Activity activity;

    abstract public void onPostExecute();

    abstract public void doInBackground();

    public void execute() {
        new Thread(new TaskRunnable(this)).start();
    }

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }
}
