package com.drabeza.wp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Like {@link android.app.IntentService}, hands each start intent to {@link #onHandleIntent(Intent)}
 * on a worker thread, but does not stop itself after each intent: the subclass calls
 * {@link #stopSelf()} when its own work is done.
 */
public abstract class AbstractIntentService extends Service {

    private final String name;
    private HandlerThread thread;
    private Handler handler;

    public AbstractIntentService(String name) {
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("AbstractIntentService[" + name + "]");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onHandleIntent((Intent) msg.obj);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.sendMessage(handler.obtainMessage(startId, intent));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Looper looper = thread.getLooper();
        if (looper != null) {
            looper.quit();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent intent);
}
