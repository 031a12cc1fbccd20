/*
 * Starts commands on a CommandQueue and tracks which ones are still live. Each start gives the
 * command a new id, stores its CommandInfo in a map and passes it to the queue. The handler
 * listens to every CommandInfo and drops the map entry once the command reaches SUCCESS, ERROR or
 * CANCELED. The map is locked on each access because state callbacks can arrive from the queue
 * thread while callers use start, cancel or isRunning.
 */
package com.drabeza.wp.command;

import android.content.Context;
import android.util.SparseArray;

public final class CommandHandler implements CommandInfo.CommandListener {

    private final CommandQueue commandQueue;
    private final SparseArray<CommandInfo> commandMap;
    /**
     * Ids rise with each start, so among commands of equal priority a later start compares as
     * newer and is ordered first.
     */
    private int mId = 1;

    public CommandHandler(Context context, String name) {
        commandQueue = new CommandQueue(context, name);
        commandMap = new SparseArray<CommandInfo>();
    }

    public int start(Command command, int priority) {
        CommandInfo info = createCommandInfo(command, priority);
        synchronized (commandMap) {
            // The entry is stored before the queue sees the command, so a command that finishes at
            // once still finds an entry to remove instead of leaving a stale one.
            commandMap.put(info.getId(), info);
        }
        commandQueue.start(info);
        return info.getId();
    }

    public int start(Command command, int priority, final long delayMillis) {
        CommandInfo info = createCommandInfo(command, priority);
        synchronized (commandMap) {
            commandMap.put(info.getId(), info);
        }
        commandQueue.start(info, delayMillis);
        return info.getId();
    }

    public void cancel(int id) {
        CommandInfo commandInfo;
        synchronized (commandMap) {
            commandInfo = commandMap.get(id);
        }
        // An unknown id, whether finished or never issued, is ignored.
        if (commandInfo != null) {
            commandQueue.cancel(commandInfo);
        }
    }

    public boolean isRunning(int id) {
        synchronized (commandMap) {
            // True while the command is queued, delayed or executing, because the entry is removed
            // only on a terminal state.
            return commandMap.get(id) != null;
        }
    }

    public void release() {
        commandQueue.release();
    }

    private CommandInfo createCommandInfo(Command command, int priority) {
        CommandInfo commandInfo = new CommandInfo(mId++, command, priority);
        commandInfo.setListener(this);
        return commandInfo;
    }

    @Override
    public void onStateChanged(CommandInfo info, CommandInfo.State state) {
        // READY and RUNNING keep the entry.
        switch (state) {
            case SUCCESS:
            case ERROR:
            case CANCELED:
                synchronized (commandMap) {
                    commandMap.remove(info.getId());
                }
                break;
        }
    }
}
