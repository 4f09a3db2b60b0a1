/*
 * Helpers for getting a value out of work run elsewhere. A ValueRunnable stores its result in a
 * field, a NotifyingRunnable wraps a task and marks when it completes, and RunnableFuture.get
 * blocks on that wrapper until completion before reading the stored value.
 */
package com.helpshift.util.concurrent;

public class RunnableUtil {
    public static class NotifyingRunnable implements Runnable {
        private final Runnable runnable;
        private boolean finished = false;

        NotifyingRunnable(Runnable runnable){
            this.runnable = runnable;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            // The task runs while holding this monitor, then finished is set and notifyAll is
            // called. Because get() waits on the same object, it cannot miss the completion.
            synchronized(this){
                runnable.run();
                this.finished = true;
                this.notifyAll();
            }
        }
    }

    public static abstract class ValueRunnable<T> implements Runnable{
        public T runnableValue;
    }
    public static class RunnableFuture<T> {
        private final NotifyingRunnable notifyingRunnable;
        private final ValueRunnable<T> runnable;

        RunnableFuture(ValueRunnable<T> runnable,NotifyingRunnable notifyingRunnable){
            this.runnable = runnable;
            this.notifyingRunnable = notifyingRunnable;
        }

        public T get(){
            synchronized (notifyingRunnable) {
                // The loop checks finished again after every wake-up. Interrupts are swallowed, so
                // get() keeps waiting until the task has run.
                while (!notifyingRunnable.isFinished()) {
                    try {
                        notifyingRunnable.wait();
                    } catch (InterruptedException e) {
                        //no op
                    }
                }
            }
            // Read only after the wait has seen finished. It is null if the ValueRunnable never
            // assigned runnableValue.
            return runnable.runnableValue;
        }

    }
}
