/*
 * Base for background tasks over a shared JsonSource: a subclass produces a String in
 * doInBackground, and onPostExecute hands it to notifyFinished on the main thread, which tells the
 * listener. The listener receives only the task, not the string.
 */
package com.a.a.a.a.task;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class BaseTask extends AsyncTask {

    protected final JsonSource source;
    private TaskListener listener;

    public BaseTask(JsonSource jsonSource) {
        source = jsonSource;
    }

    public void setListener(TaskListener taskListener) {
        listener = taskListener;
    }

    protected void notifyFinished(String result) {
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    public void executeOn(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    @Override
    protected void onPostExecute(Object o) {
        // doInBackground must return a String or null, or this cast fails.
        notifyFinished((String) o);
    }

    public interface JsonSource {
        JSONObject getJson();

        void setJson(JSONObject json);
    }

    public interface TaskListener {
        void onTaskFinished(BaseTask baseTask);
    }
}
