// Stand-in for com.google.firebase:firebase-auth (not served here): PhoneAuthProvider. No SMS is sent: the code
// of a verification is the one set with FirebaseAuthSettings.setAutoRetrievedSmsCodeForPhoneNumber for that exact
// number (then onVerificationCompleted follows onCodeSent in a later main-looper message, as the SMS that a
// device reads the code from arrives after the code was sent), else a generated six-digit code written to
// the log (tag PhoneAuthProvider, "SMS code for <number>: <code>") and kept under phone.<verificationId>
// in FirebaseAuth's preferences.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Sign-in with a phone number and the code "sent" to it. */
public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private final FirebaseAuth auth;

    private PhoneAuthProvider(FirebaseAuth auth) {
        this.auth = auth;
    }

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider(FirebaseAuth.getInstance());
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** Starts a verification; callbacks run on the main looper, the auto-retrieval time-out after timeout. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken forceResendingToken) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect. Please enter the phone number in a format that can be parsed into E.164 format.")));
            return;
        }
        String autoCode = auth.getFirebaseAuthSettings().autoRetrievedCodes.get(phoneNumber);
        String code = autoCode != null ? autoCode : String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
        String verificationId = FirebaseAuth.random(40);
        auth.prefs().edit().putString("phone." + verificationId, phoneNumber + " " + code).apply();
        if (autoCode == null) {
            Log.i("PhoneAuthProvider", "SMS code for " + phoneNumber + ": " + code);
        }
        main.post(() -> {
            callbacks.onCodeSent(verificationId, new ForceResendingToken());
            if (autoCode != null) {
                main.post(() -> callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, autoCode)));
            }
        });
        if (autoCode == null) {
            main.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId), unit.toMillis(timeout));
        }
    }

    /** Receives the outcome of verifyPhoneNumber. */
    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }

    /** Handed to onCodeSent; passing it back to verifyPhoneNumber asks for the code again. */
    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
