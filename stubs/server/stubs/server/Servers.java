package stubs.server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Starts the servers the app talks to, on 127.0.0.1: the app's server (with the FCM send endpoint and the
 * PostHog batch path) and the speech server. One start and one stop per instance.
 * {@code main [serverPort [speechPort]]} runs them until the process is stopped.
 */
public class Servers {

    public final NoteServer notes;
    public final SpeechServer speech;

    /** The ports of the settings: server_url and fcm_url 5000, speech_url 2700. */
    public Servers() {
        this(5000, 2700);
    }

    public Servers(int serverPort, int speechPort) {
        notes = new NoteServer(serverPort);
        speech = new SpeechServer(speechPort);
    }

    /** Returns once both servers listen. */
    public void start() throws Exception {
        notes.start();
        speech.start();
        speech.started.await();
        if (speech.failure != null) {
            notes.stop();
            throw speech.failure;
        }
    }

    /** Stops both servers and frees their ports. */
    public void stop() throws Exception {
        notes.stop();
        speech.stop(1000);
    }

    /** The FCM messages sent to this device token, oldest first. */
    public List<JsonObject> messagesFor(String token) {
        return notes.fcm.messagesFor(token);
    }

    public static void main(String[] args) throws Exception {
        int serverPort = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        int speechPort = args.length > 1 ? Integer.parseInt(args[1]) : 2700;
        Servers servers = new Servers(serverPort, speechPort);
        servers.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                servers.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("App server (FCM send, PostHog): http://127.0.0.1:" + serverPort
                + "  speech server: ws://127.0.0.1:" + speechPort + "/  (Ctrl-C stops them)");
        new CountDownLatch(1).await();
    }
}
