/*
 * Holds every user, folder, note and uploaded audio file in memory behind one lock, because handle
 * is synchronized, so nothing outlives the process. The media and /batch paths are answered
 * without a token; every other path needs one. The route is chosen from the method and the path,
 * with each number in the path replaced by #, and the first number in the path picks a note only
 * if the caller owns it or has it shared with them. Users, folders, notes and words all take their
 * ids from the single lastId counter.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server (replacement) at the setting {@code server_url}: every path of the app's NoteService, per
 * user as the Firebase Auth stand-in's ID token names them, kept in memory. It serves uploaded audio under
 * {@code /media/}, takes FCM sends at {@code /fcm/send} (FcmServer) and accepts and drops PostHog batches.
 * Transcription of an uploaded note is a plain stand-in (no recogniser can be had): the WAV audio is split
 * into voiced stretches by energy (SpeechServer.Segmenter), each a placeholder word ("word1", "word2", ...)
 * with its real start and duration; the live-transcript words the app sends along are not used.
 */
public class NoteServer implements HttpHandler {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");
    /** The date the app writes into an offline note. */
    static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("MMM,dd/yy hh:mm a", Locale.US);

    public final FcmServer fcm = new FcmServer();
    private final int port;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private int lastId;
    private HttpServer http;

    public NoteServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.createContext("/fcm/send", fcm);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/media/")) {
            byte[] audio = media.get(path);
            send(exchange, audio == null ? 404 : 200, "audio/wav", audio == null ? new byte[0] : audio);
            return;
        }
        if (path.equals("/batch")) {
            answer(exchange, 200, new HashMap<>());
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        User user = token == null ? null : user(token.replaceFirst("^Bearer ", ""));
        if (user == null) {
            answer(exchange, 401, new Answer("error", "no valid ID token", null));
            return;
        }
        Matcher numbers = Pattern.compile("/(\\d+)").matcher(path);
        Note note = numbers.find() ? visible(user, Integer.parseInt(numbers.group(1))) : null;
        String route = exchange.getRequestMethod() + " " + path.replaceAll("/\\d+", "/#").replaceAll("/$", "");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = form(type != null && type.startsWith("application/x-www-form-urlencoded")
                ? new String(body, StandardCharsets.UTF_8) : "");
        if (route.equals("POST /api/register")) {
            answer(exchange, 200, new Answer("success", "registered", user.fcmToken));
        } else if (route.equals("POST /api/fcm-token")) {
            user.fcmToken = form.get("fcmToken");
            answer(exchange, 200, new Answer("success", "FCM token saved", null));
        } else if (route.equals("GET /api/folders")) {
            answer(exchange, 200, new FolderList(user.folders));
        } else if (route.equals("POST /api/folders")) {
            user.folders.add(new Folder(++lastId, form.get("name"), now()));
            answer(exchange, 200, new FolderList(user.folders));
        } else if (route.equals("GET /api/notes")) {
            List<Note> list = new ArrayList<>();
            for (Note n : notes) {
                if (n.owner == user || n.sharedWith(user)) {
                    list.add(n);
                }
            }
            Map<String, List<Note>> answer = new HashMap<>();
            answer.put("noteList", list);
            answer(exchange, 200, answer);
        } else if (route.equals("POST /api/notes")) {
            answer(exchange, 200, upload(user, type, body));
        } else if (note == null) {
            answer(exchange, 404, new Answer("error", "no such note", null));
        } else if (route.equals("DELETE /api/notes/#")) {
            if (note.owner == user) {
                notes.remove(note);
                media.remove(note.audioFilePath);
            } else {
                note.share.sharedTo.removeIf(person -> person.id == user.id);
            }
            answer(exchange, 200, new Answer("success", "note deleted", null));
        } else if (route.equals("PUT /api/notes/#/title")) {
            note.title = form.get("title");
            note.updatedAt = now();
            answer(exchange, 200, new Answer("success", "title changed", null));
        } else if (route.equals("PUT /api/notes/#/folder")) {
            Folder folder = null;
            for (Folder f : user.folders) {
                if (f.id == Integer.parseInt(form.get("folderId"))) {
                    folder = f;
                }
            }
            if (folder == null) {
                answer(exchange, 404, new Answer("error", "no such folder", null));
                return;
            }
            note.folder = folder;
            note.updatedAt = now();
            answer(exchange, 200, new Answer("success", "note moved", null));
        } else if (route.equals("POST /api/notes/#/share")) {
            User to = null;
            for (User u : users.values()) {
                if (u != user && (form.get("email").equalsIgnoreCase(u.email) || form.get("email").equals(u.phone))) {
                    to = u;
                }
            }
            if (to == null) {
                answer(exchange, 404, new Answer("error", "no user with this email or phone", null));
                return;
            }
            if (!note.sharedWith(to)) {
                note.share.sharedTo.add(new Person(to));
            }
            answer(exchange, 200, new Answer("success", "note shared", to.fcmToken));
        } else if (route.equals("POST /api/notes/#/words")) {
            Word word = null;
            for (Word w : note.words) {
                if (w.id == Integer.parseInt(form.get("prevWordId"))) {
                    word = w;
                }
            }
            if (word == null) {
                answer(exchange, 404, new Answer("error", "no such word", null));
                return;
            }
            if (form.get("word").isEmpty()) {
                note.words.remove(word);
            } else {
                word.word = form.get("word");
                word.startSecond = form.getOrDefault("startSecond", word.startSecond);
                word.durationSecond = form.getOrDefault("durationSecond", word.durationSecond);
            }
            note.updatedAt = now();
            answer(exchange, 200, new Answer("success", "word changed", null));
        } else {
            answer(exchange, 404, new Answer("error", "no such path", null));
        }
    }

    /**
     * The user the ID token names (the Firebase Auth stand-in's unsigned JWT: claims sub, name, email,
     * phone_number), kept by uid from the first request that carries it; null for a token that is no JWT.
     */
    private User user(String token) {
        String[] jwt = token.split("\\.");
        if (jwt.length < 2) {
            return null;
        }
        // The claims are read straight from the token's payload, and the signature, issuer and
        // expiry are never checked. Verifying a Firebase ID token, as the Firebase Admin SDK's
        // verifyIdToken does, checks all three and rejects a token that fails them.
        JsonObject claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(jwt[1]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        User user = users.computeIfAbsent(claims.get("sub").getAsString(), uid -> new User());
        if (user.uid == null) {
            user.id = ++lastId;
            user.uid = claims.get("sub").getAsString();
        }
        user.name = claims.has("name") ? claims.get("name").getAsString() : null;
        user.email = claims.has("email") ? claims.get("email").getAsString() : null;
        user.phone = claims.has("phone_number") ? claims.get("phone_number").getAsString() : null;
        return user;
    }

    private Note visible(User user, int id) {
        for (Note note : notes) {
            if (note.id == id && (note.owner == user || note.sharedWith(user))) {
                return note;
            }
        }
        return null;
    }

    /** Stores an uploaded note (multipart: audio, title, createdAt, updatedAt, words) with its transcription. */
    private Note upload(User user, String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (head >= 0 && name.find()) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        Note note = new Note();
        note.id = ++lastId;
        note.owner = user;
        note.title = new String(parts.get("title"), StandardCharsets.UTF_8);
        note.createdAt = date(new String(parts.get("createdAt"), StandardCharsets.UTF_8));
        note.updatedAt = date(new String(parts.get("updatedAt"), StandardCharsets.UTF_8));
        note.audioFilePath = "/media/note_audios/note_" + note.id + ".wav";
        note.share.sharedBy = new Person(user);
        note.share.sharedBy.id = null;
        note.share.sharedBy.email = user.email != null ? user.email : user.phone;
        note.share.sharedBy.phone = null;
        byte[] audio = parts.get("audio");
        media.put(note.audioFilePath, audio);
        for (double[] stretch : SpeechServer.Segmenter.stretches(pcm(audio))) {
            note.words.add(new Word(++lastId, "word" + (note.words.size() + 1), stretch[0], stretch[1] - stretch[0]));
        }
        notes.add(note);
        return note;
    }

    /** The samples of a WAV file: the bytes of its "data" chunk. */
    static byte[] pcm(byte[] wav) {
        ByteBuffer buf = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int p = 12;
        while (!new String(wav, p, 4, StandardCharsets.US_ASCII).equals("data")) {
            p += 8 + buf.getInt(p + 4);
        }
        return Arrays.copyOfRange(wav, p + 8, p + 8 + Math.min(buf.getInt(p + 4), wav.length - p - 8));
    }

    /** A date the app sent, in the server's format; the time now when it is in no format the app writes. */
    static String date(String text) {
        try {
            return DATE.format(ZonedDateTime.parse(text, DATE));
        } catch (RuntimeException e) {
            try {
                return DATE.format(java.time.LocalDateTime.parse(text, APP_DATE).atZone(ZoneId.systemDefault()));
            } catch (RuntimeException e2) {
                return now();
            }
        }
    }

    static String now() {
        return DATE.format(ZonedDateTime.now());
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void answer(HttpExchange exchange, int code, Object answer) throws IOException {
        send(exchange, code, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static class User {
        int id;
        String uid;
        String name;
        String email;
        String phone;
        String fcmToken;
        List<Folder> folders = new ArrayList<>();
    }

    static class Answer {
        String status;
        String message;
        String firebaseToken;

        Answer(String status, String message, String firebaseToken) {
            this.status = status;
            this.message = message;
            this.firebaseToken = firebaseToken;
        }
    }

    static class FolderList {
        String status = "success";
        String message = "folders";
        List<Folder> folders;

        FolderList(List<Folder> folders) {
            this.folders = folders;
        }
    }

    static class Folder {
        Boolean isDraft;
        Integer id;
        String name;
        @SerializedName("created_at")
        String createdAt;
        @SerializedName("updated_at")
        String updatedAt;

        Folder() {
        }

        Folder(int id, String name, String date) {
            this.isDraft = false;
            this.id = id;
            this.name = name;
            this.createdAt = date;
            this.updatedAt = date;
        }
    }

    static class Note {
        int id;
        boolean isDraft;
        String status = "STATE_UNSEEN";
        String title;
        String createdAt;
        String updatedAt;
        String audioFilePath;
        List<Word> words = new ArrayList<>();
        Folder folder = new Folder();
        Share share = new Share();
        transient User owner;

        boolean sharedWith(User user) {
            for (Person person : share.sharedTo) {
                if (person.id == user.id) {
                    return true;
                }
            }
            return false;
        }
    }

    static class Word {
        int id;
        String word;
        String startSecond;
        String durationSecond;

        Word(int id, String word, double start, double duration) {
            this.id = id;
            this.word = word;
            this.startSecond = String.valueOf(start);
            this.durationSecond = String.valueOf(Math.round(duration * 100) / 100.0);
        }
    }

    static class Share {
        List<Person> sharedTo = new ArrayList<>();
        Person sharedBy;
    }

    static class Person {
        Integer id;
        String name;
        String email;
        String phone;

        Person(User user) {
            this.id = user.id;
            this.name = user.name;
            this.email = user.email;
            this.phone = user.phone;
        }
    }
}
