/*
 * Runs a BackgroundTask's doInBackground on whatever thread calls run(), then posts onPostExecute
 * to task.activity's UI thread, so the UI step always follows the finished work.
 */
package app.tasks;

import com.lorsavia.android.TheDirector.utils.BackgroundTask;

public class TaskRunnable implements Runnable {

    public final BackgroundTask task;

    @Override
    public void run() {
        // do background stuff
        task.doInBackground();
        // do post execute stuff
        task.activity.runOnUiThread(new Runnable() {
            public void run()
            {
                task.onPostExecute();
            }
        });
    }

    public TaskRunnable(BackgroundTask task) {
        this.task = task;
    }
}
