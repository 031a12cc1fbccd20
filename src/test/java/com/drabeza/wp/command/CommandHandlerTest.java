package com.drabeza.wp.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandHandlerTest {

    private final List<String> done = new CopyOnWriteArrayList<String>();

    private class Step extends Command {
        final String name;
        final boolean result;
        final CountDownLatch gate;

        Step(String name, boolean result, CountDownLatch gate) {
            this.name = name;
            this.result = result;
            this.gate = gate;
        }

        @Override
        public boolean execute(Context context) {
            try {
                if (gate != null) {
                    gate.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                return false;
            }
            done.add(name);
            return result;
        }

        @Override
        protected void onPostExecute(boolean result) {
            done.add(name + (result ? ":ok" : ":failed"));
        }
    }

    @Test
    public void commandsRunOneAtATimeInOrderAndCanceledOnesNever() throws Exception {
        CommandHandler handler = new CommandHandler(RuntimeEnvironment.getApplication(), "test");
        CountDownLatch gate = new CountDownLatch(1);
        int blocker = handler.start(new Step("blocker", true, gate), 0);
        Thread.sleep(200);
        handler.start(new Step("late", true, null), 5);
        int canceled = handler.start(new Step("canceled", true, null), 1);
        int last = handler.start(new Step("urgent", false, null), 1);
        Thread.sleep(200);
        handler.cancel(canceled);
        assertFalse(handler.isRunning(canceled));
        assertTrue(handler.isRunning(blocker));
        gate.countDown();

        for (int i = 0; i < 50 && handler.isRunning(last); i++) {
            Thread.sleep(100);
        }
        for (int i = 0; i < 50 && done.size() < 6; i++) {
            Thread.sleep(100);
        }
        assertEquals("[blocker, blocker:ok, late, late:ok, urgent, urgent:failed]", done.toString());
        handler.release();
    }
}
