/*
 * Runs CommandInfos one after another on its own HandlerThread. start posts a COMMAND message
 * carrying the info, optionally delayed. On that thread onCommand adds the info to a PriorityQueue
 * and drains it, executing each info in compareTo order. cancel removes the pending message and
 * the queued entry for a command that had not yet started. release discards pending commands and
 * then stops the looper.
 */
package com.drabeza.wp.command;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.PriorityQueue;

public final class CommandQueue implements Handler.Callback {

    private static final int COMMAND = 1;
    private static final int RELEASE = 2;

    private final Context context;
    private final PriorityQueue<CommandInfo> queue;
    private final Handler handler;

    public CommandQueue(Context context, String threadName) {

        HandlerThread thread = new HandlerThread(threadName);
        thread.start();

        this.context = context;
        this.queue = new PriorityQueue<CommandInfo>();
        this.handler = new Handler(thread.getLooper(), this);
    }

    public void start(CommandInfo commandInfo) {
        // The info is the message object, so removeMessages(COMMAND, info) can find this exact
        // message later.
        Message message = handler.obtainMessage(COMMAND, commandInfo);
        handler.sendMessage(message);
    }

    public void start(CommandInfo commandInfo, long delay) {
        Message message = handler.obtainMessage(COMMAND, commandInfo);
        handler.sendMessageDelayed(message, delay);
    }

    public void cancel(CommandInfo commandInfo) {
        if (commandInfo != null && commandInfo.cancel()) {
            // Reached only when the info ended up CANCELED, so a command that is already running
            // is left to finish as CANCELED.
            handler.removeMessages(COMMAND, commandInfo);
            queue.remove(commandInfo);
        }
    }

    public void release() {
        handler.removeMessages(COMMAND);
        // The quit is posted rather than done here, so it runs on the handler thread after the
        // message it is currently handling.
        handler.sendEmptyMessage(RELEASE);
    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean success = true;

        switch (msg.what) {
            case COMMAND:
                onCommand(msg);
                break;
            case RELEASE:
                onRelease();
                break;
            default:
                // Returning false makes the Handler fall back to its own handleMessage.
                success = false;
                break;
        }

        return success;
    }

    private void onCommand(Message msg) {

        if (msg.obj instanceof CommandInfo) {
            CommandInfo commandInfo = (CommandInfo) msg.obj;
            queue.add(commandInfo);
        }

        for (CommandInfo info = queue.poll(); info != null; info = queue.poll()) {
            info.execute(context);
        }
    }

    private void onRelease() {
        // This drops COMMAND messages posted between release and now.
        handler.removeMessages(COMMAND);
        handler.getLooper().quit();
    }
}
