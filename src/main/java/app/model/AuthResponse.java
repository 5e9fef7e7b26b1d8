package app.model;

import java.io.Serializable;

/** The server's answer to a request that changes something: a status, a message and, for a share, the receiver's FCM token. */
public class AuthResponse implements Serializable {

    public String status;
    public String message;
    public String firebaseToken;

    @Override
    public String toString() {
        return "AuthResponse{status=" + status + ", message=" + message + ", firebaseToken=" + firebaseToken + "}";
    }
}
