// Stand-in for com.google.firebase:firebase-auth (not served here): PhoneAuthCredential.
package com.google.firebase.auth;

import org.json.JSONException;
import org.json.JSONObject;

/** A verification id with the code the user entered (or that was retrieved). */
public class PhoneAuthCredential extends AuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        super(PhoneAuthProvider.PROVIDER_ID);
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    /** The phone number of the pending verification, when the code is its code; the verification is then used up. */
    @Override
    JSONObject identity(FirebaseAuth auth) throws JSONException, FirebaseAuthInvalidCredentialsException {
        String pending = auth.prefs().getString("phone." + verificationId, null);
        if (pending == null) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid.");
        }
        String[] numberAndCode = pending.split(" ");
        if (!numberAndCode[1].equals(smsCode)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid. Please resend the verification code sms and be sure use the verification code provided by the user.");
        }
        auth.prefs().edit().remove("phone." + verificationId).apply();
        return new JSONObject().put("uid", numberAndCode[0]).put("phoneNumber", numberAndCode[0]);
    }
}
