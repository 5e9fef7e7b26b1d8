/*
 * Sends a push message to one device through an HTTP POST to the URL in the fcm_url string
 * resource. The JSON body puts the target token under "to", with title and body inside a "data"
 * object, all taken from the input data. The synchronous client runs the request on this worker
 * thread and hands the outcome to an FcmNotificationCallback built with this worker. doWork never
 * counts the latch down itself. It returns whatever the result field holds once the latch opens,
 * starting from failure.
 */
package ai.dradavio.alap.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ai.dradavio.alap.R;

import app.notification.FcmNotificationCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFCMNotificationWorker extends Worker {
    /**
     * Public, like the latch, so code outside this class can set the outcome and release the wait.
     */
    public Result result = new Result.Retry();
    public CountDownLatch latch;

    public SendFCMNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context,workerParams);
        Log.d("SendFCMNotificationWorker","SendFCMNotificationWorker Initiated");
    }


    @NonNull
    @Override
    public Result doWork() {
        latch = new CountDownLatch(1);
        // Starts as failure, unlike the other workers, which start as retry.
        result = Result.failure();
        Log.d("SendFCMNotificationWorker","SendFCMNotificationWorker doWork Called");
        String token = getInputData().getString("TOKEN");//get token
        String title = getInputData().getString("title");
        String body = getInputData().getString("body");

        // The synchronous client runs the post on the calling thread, with HTTP port 80 and HTTPS
        // port 443.
        AsyncHttpClient client = new SyncHttpClient(false, 80, 443);
        String serverKey = "key=FCM_SERVER_KEY_PLACEHOLDER"; // You FCM server key

        // Every post from this client carries this value as its authorization header.
        client.addHeader("authorization", serverKey);
        StringEntity entity = null;

        try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("to", token);

                // Data object
                JSONObject dataObject = new JSONObject();
                dataObject.put("title", title);
                dataObject.put("body", body);

                jsonObject.put("data", dataObject );

            // If building the JSON or the entity throws, entity stays null and the post below
            // still runs with it.
            entity = new StringEntity(jsonObject.toString(), "application/json", "UTF-8");
            } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
                e.printStackTrace();
                }


            // Posted with the application context and a JSON content type; the callback receives
            // this worker.
            client.post(getApplicationContext(), getApplicationContext().getString(R.string.fcm_url), entity, "application/json", new FcmNotificationCallback(this));

        try {
            // Released only by something outside doWork that counts this worker's latch down.
            latch.await();
            } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void onStopped() {
        Log.d("SendFCMNotificationWorker", "onStopped Called!");
    }


}
