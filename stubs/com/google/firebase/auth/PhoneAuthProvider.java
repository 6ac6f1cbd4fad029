// Stand-in for Firebase Auth: phone verification. verifyPhoneNumber reports a code sent (or a badly
// formed number) on the main looper, but no SMS exists: sign-in with a credential succeeds only when
// a test has called setTestCode(phoneNumber, code) for that number and the credential carries that code.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.FirebaseException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneAuthProvider {
    private static final Map<String, String> testCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> sentTo = new ConcurrentHashMap<>();

    private PhoneAuthProvider() {
    }

    /** Test hook: the code that signs in phoneNumber (E.164, e.g. "+821012345678"); null removes it. */
    public static void setTestCode(String phoneNumber, String code) {
        if (code == null) testCodes.remove(phoneNumber); else testCodes.put(phoneNumber, code);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        String phone = options.phoneNumber;
        OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!phone.matches("\\+[1-9][0-9]{6,14}")) {
                callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                        "The format of the phone number provided is incorrect."));
                return;
            }
            // Never calls onVerificationCompleted, unlike Firebase, which may on instant
            // verification or SMS auto-retrieval.
            String verificationId = UUID.randomUUID().toString();
            sentTo.put(verificationId, phone);
            callbacks.onCodeSent(verificationId, new ForceResendingToken());
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone number the credential proves, or null. */
    static String check(PhoneAuthCredential credential) {
        String phone = credential.verificationId == null ? null : sentTo.get(credential.verificationId);
        String code = phone == null ? null : testCodes.get(phone);
        return code != null && code.equals(credential.getSmsCode()) ? phone : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
