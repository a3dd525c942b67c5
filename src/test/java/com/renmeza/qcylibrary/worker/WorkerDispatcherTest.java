/*
 * Checks that the WorkerDispatcher from getInstance starts one BaseWorker at a time: the next one
 * starts only after the running one ends through onComplete or cancel. addWorkerToNext places a
 * worker right after the running one, addWorkerToLastCheck skips a worker equal to one already
 * queued, and removeWorker drops a waiting worker. Step records each start and compares by name,
 * so two Steps named b count as the same.
 */
package com.renmeza.qcylibrary.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkerDispatcherTest {

    /**
     * Names of the Steps in the order their process ran.
     */
    private final List<String> started = new ArrayList<>();

    /** A worker that records its start and ends only when told. */
    private class Step extends BaseWorker {
        final String name;

        Step(String name) {
            this.name = name;
        }

        @Override
        public void process(IWorkerListener listener) {
            super.process(listener);
            started.add(name);
        }

        @Override
        public boolean equals(Object o) {
            // addWorkerToLastCheck and isHasWorker rely on this equality by name to find a
            // duplicate.
            return o instanceof Step && ((Step) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    @Test
    public void runsOneAtATimeInQueueOrder() {
        WorkerDispatcher queue = WorkerDispatcher.getInstance();
        Step a = new Step("a");
        Step b = new Step("b");
        Step c = new Step("c");
        queue.addWorkerToLast(a);
        queue.addWorkerToLastCheck(b);
        queue.addWorkerToLastCheck(new Step("b")); // an equal one waits already
        queue.addWorkerToNext(c); // ahead of b, after the running a
        // a started at once; the others wait until it ends.
        assertEquals(Arrays.asList("a"), started);
        a.onComplete();
        // Idling the main looper lets any start scheduled there run before the check.
        idle();
        c.onComplete();
        idle();
        assertEquals(Arrays.asList("a", "c", "b"), started);
        // b still counts as held while it runs; only its onComplete makes isHasWorker false.
        assertTrue(queue.isHasWorker(new Step("b")));
        b.onComplete();
        idle();
        assertFalse(queue.isHasWorker(new Step("b")));
    }

    @Test
    public void cancelEndsTheRunningWorkerOnce() {
        WorkerDispatcher queue = WorkerDispatcher.getInstance();
        Step a = new Step("a");
        Step b = new Step("b");
        Step c = new Step("c");
        queue.addWorkerToLast(a);
        queue.addWorkerToLast(b);
        queue.addWorkerToLast(c);
        a.cancel();
        idle();
        a.onComplete(); // a late answer of the cancelled request starts nothing more
        idle();
        // cancel ended a and started b, and the late onComplete did not start c.
        assertEquals(Arrays.asList("a", "b"), started);
        queue.removeWorker(c); // c is taken out before it starts
        b.onComplete();
        idle();
        // Nothing started after b, because c was removed.
        assertEquals(Arrays.asList("a", "b"), started);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
