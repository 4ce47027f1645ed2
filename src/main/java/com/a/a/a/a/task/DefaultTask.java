/*
 * Task that clears the source's JSON on the background thread and finishes with a null result,
 * still notifying any listener.
 */
package com.a.a.a.a.task;

public class DefaultTask extends BaseTask {
    public DefaultTask(JsonSource jsonSource) {
        super(jsonSource);
    }

    protected String buildResult(Object... params) {
        source.setJson(null);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildResult(params);
    }
}
