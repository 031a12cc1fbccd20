package com.drabeza.wp.command;

import android.content.Context;

/**
 * Wraps a Command with an id, a priority and a state, and reports each state it takes to a
 * listener. execute runs the command on the calling thread, moving READY to RUNNING and then to
 * SUCCESS or ERROR. A cancel while READY ends in CANCELED at once. A cancel while RUNNING only
 * marks the info and calls Command.cancel, and the result the command then returns is turned into
 * CANCELED. Ordering by priority and id decides the order in which CommandQueue's PriorityQueue
 * hands the infos out.
 */
public class CommandInfo implements Comparable<CommandInfo> {

    public static final int NO_PRIORITY = 0;

    private final int id;
    private final int priority;
    private final Command command;

    private CommandListener listener;
    private State state = State.READY;
    /**
     * Set by a cancel that arrives during RUNNING and cleared by the next SUCCESS or ERROR, which
     * is recorded as CANCELED instead.
     */
    private boolean canceling;

    public CommandInfo(int id, Command command) {
        this(id, command, NO_PRIORITY);
    }

    public CommandInfo(int id, Command command, int priority) {
        this.id = id;
        this.command = command;
        this.priority = priority;
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    public int getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public State getState() {
        return state;
    }

    /**
     * Synchronized so that a cancel from another thread cannot interleave with execute's
     * transitions; listener callbacks run while this lock is held.
     */
    private synchronized void changeState(State nextState) {
        switch (nextState) {
            case RUNNING:
                // Only a READY info starts, so a canceled or finished one is never run again.
                if (state == State.READY) {
                    setState(nextState);
                }
                break;

            case SUCCESS:
            case ERROR:
                // Example: cancel during RUNNING sets canceling; when execute then passes SUCCESS,
                // the state becomes CANCELED, not SUCCESS.
                if (canceling) {
                    canceling = false;
                    setState(State.CANCELED);
                } else if (state == State.RUNNING) {
                    setState(nextState);
                }
                break;

            case READY:
                if (state == State.SUCCESS || state == State.ERROR || state == State.CANCELED) {
                    setState(nextState);
                }
                break;

            case CANCELED:
                // A running command cannot be stopped from here, so it is only asked to stop.
                if (state == State.RUNNING) {
                    canceling = true;
                    command.cancel();
                } else if (state == State.READY) {
                    setState(nextState);
                }
                break;
        }

    }

    private void setState(State state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(this, this.state);
        }
    }

    public boolean cancel() {
        changeState(State.CANCELED);
        // True when the info was READY, or was already CANCELED. It is false while RUNNING or
        // after it finished, so CommandQueue.cancel leaves a running command alone.
        return state == State.CANCELED;
    }

    public boolean isCanceling() {
        return canceling;
    }

    public void execute(Context context) {

        changeState(State.RUNNING);

        // A command canceled before it was polled stays CANCELED and is skipped.
        if (state == State.RUNNING) {
            boolean success;

            Thread thread = Thread.currentThread();
            String threadName = thread.getName();
            // Example: a thread named "worker" running a command of class Foo is named
            // "worker[Foo]" until the run ends.
            thread.setName(threadName + "[" + command.getClass().getSimpleName() + "]");

            success = command.execute(context);

            changeState(success ? State.SUCCESS : State.ERROR);

            // onPostExecute is skipped when a cancel during the run turned the result into
            // CANCELED.
            if (state != State.CANCELED) {
                command.onPostExecute(success);
            }

            thread.setName(threadName);
        }
    }

    // Lower priority first; within the same priority, the newest (higher id) first
    @Override
    public int compareTo(CommandInfo jobInfo) {
        // Example: priorities 0 and 5 give 0 first; with both at 0, ids 3 and 7 give 7 first.
        if (this.priority < jobInfo.priority) {
            return -1;
        } else if (this.priority > jobInfo.priority) {
            return 1;
        } else if (this.id < jobInfo.id) {
            return 1;
        } else if (this.id > jobInfo.id) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two infos are equal when priority and id match, which agrees with compareTo and with the
        // fields hashCode uses.
        return (o == null || !(o instanceof CommandInfo)) ? super.equals(o)
                : compareTo((CommandInfo) o) == 0;
    }

    @Override
    public int hashCode() {
        String hash = priority + "_" + id;
        return hash.hashCode();
    }

    public enum State {READY, RUNNING, ERROR, SUCCESS, CANCELED}

    public interface CommandListener {
        void onStateChanged(CommandInfo info, State state);
    }
}
