/*
 * A unit of work: execute reports success or failure, and cancel only raises a flag that
 * subclasses can poll through isCanceled.
 */
package com.drabeza.wp.command;

import android.content.Context;

public class Command {

    private boolean canceled;

    public boolean execute(Context context) {
        return true;
    }

    protected void onPostExecute(boolean result) {
    }

    protected boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        this.canceled = true;
    }
}
