package com.lorsavia.android.TheDirector.utils;

import android.app.Activity;

import app.tasks.TaskRunnable;

public abstract class BackgroundTask {

    public Activity activity;

    abstract public void onPostExecute();

    abstract public void doInBackground();

    public void execute() {
        Runnable un = new TaskRunnable(this);
        Thread t = new Thread(un);
        t.start();
    }

    public BackgroundTask(Activity act) {
        activity = act;
    }
}
