package com.drabeza.wp.ui.common;

import android.content.Context;
import android.database.ContentObserver;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that keeps its last data, loads new data with {@link #loadData()} in the background and
 * reloads when the content observer registered by the subclass sees a change.
 */
public abstract class CommonLoader<D> extends AsyncTaskLoader<D> {

    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private D data;
    private boolean observing;

    public CommonLoader(Context context) {
        super(context);
    }

    protected abstract D loadData();

    public abstract void release(D data);

    protected abstract void registerContentObserver(D data, ContentObserver observer);

    @Override
    public D loadInBackground() {
        D loaded = loadData();
        // Once, whatever the first data: a loader whose first load is empty (MapPinLoader before its
        // corners) is started again by the change it observes.
        if (!observing) {
            observing = true;
            registerContentObserver(loaded, observer);
        }
        return loaded;
    }

    @Override
    public void deliverResult(D newData) {
        if (isReset()) {
            if (newData != null) {
                release(newData);
            }
            return;
        }
        D oldData = data;
        data = newData;
        if (isStarted()) {
            super.deliverResult(newData);
        }
        if (oldData != null && oldData != newData) {
            release(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D canceled) {
        if (canceled != null) {
            release(canceled);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(observer);
        observing = false;
        if (data != null) {
            release(data);
            data = null;
        }
    }
}
