/*
 * Thread that runs its own Android message loop and starts itself in the constructor. run prepares
 * the Looper, creates the handler and then counts down readyLatch. postTask and clearMessages
 * first await that latch, so they never use the handler before it exists on this thread.
 */
package app.recorder.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class LooperThread extends Thread {

    public volatile Handler handler = null;
    /**
     * Counted down once, after handler is set; every waiting caller is then released for good.
     */
    public CountDownLatch readyLatch = new CountDownLatch(1);

    public LooperThread(String name) {
        setName(name);
        start();
    }

    @Override
    public void run() {
        Looper.prepare();

        // Created after Looper.prepare on this thread, so it is bound to this thread's queue.
        // Every message is routed to onMessage, which does nothing unless a subclass overrides it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onMessage();
            }
        };

        readyLatch.countDown();
        Looper.loop();
    }

    public void quitLooper() {
        // Looper.quit drops pending messages without running them, and run then returns.
        handler.getLooper().quit();
    }

    public void clearMessages() {
        try {
            readyLatch.await();
            // Passing null removes every pending callback and message from this handler.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void onMessage() {

    }

    public void postTask(Runnable task) {

        Timber.d("postRunnable1");

        try {
            // Blocks the caller until the loop is ready. If interrupted, the error is logged and
            // the task is not posted.
            readyLatch.await();
            handler.post(task);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

}
