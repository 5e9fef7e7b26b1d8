package app.notification;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;

import ai.dradavio.alap.workers.SendFCMNotificationWorker;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Ends a SendFCMNotificationWorker run with the FCM send endpoint's answer and releases its latch.
 */
public class FcmNotificationCallback extends AsyncHttpResponseHandler {

    public final SendFCMNotificationWorker worker;

    public FcmNotificationCallback(SendFCMNotificationWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        worker.result = Result.success(new Data.Builder().putString("response", new String(responseBody)).build());
        worker.latch.countDown();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A refused request (4xx) fails for good; no answer or a server error is tried again.
        worker.result = statusCode >= 400 && statusCode < 500 ? Result.failure() : Result.retry();
        worker.latch.countDown();
    }
}
