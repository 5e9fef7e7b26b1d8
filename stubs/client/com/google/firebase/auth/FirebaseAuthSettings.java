// Stand-in for com.google.firebase:firebase-auth (not served here): FirebaseAuthSettings.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

/** Test settings of the sign-in service. */
public class FirebaseAuthSettings {

    final Map<String, String> autoRetrievedCodes = new HashMap<>();

    FirebaseAuthSettings() {
    }

    /** verifyPhoneNumber for exactly this number then completes at once with this code, as if read from the SMS. */
    public void setAutoRetrievedSmsCodeForPhoneNumber(String phoneNumber, String smsCode) {
        autoRetrievedCodes.put(phoneNumber, smsCode);
    }
}
