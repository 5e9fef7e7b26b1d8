/*
 * Returns from startWork a future that reports itself neither done nor cancelled and refuses
 * cancellation. It ignores added listeners, and both get methods return null at once.
 */
package ai.dradavio.alap.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class HandlerWorker extends ListenableWorker {


    public HandlerWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

    }


    @Override
    public ListenableFuture<Result> startWork() {

        return new ListenableFuture<Result>() {
            @Override
            public void addListener(Runnable runnable, Executor executor) {

            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public Result get() {
                return null;
            }

            @Override
            public Result get(long timeout, TimeUnit unit) {
                return null;
            }
        };
    }
}
