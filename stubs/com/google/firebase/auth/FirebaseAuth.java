// Stand-in for Firebase Auth: phone sign-in that signs nobody in by itself; see PhoneAuthProvider.setTestCode.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String phone = credential instanceof PhoneAuthCredential ? PhoneAuthProvider.check((PhoneAuthCredential) credential) : null;
        if (phone == null) {
            // A credential that is not a PhoneAuthCredential also gets this invalid-code error
            // here, while Firebase Auth signs in with other providers' credentials.
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        } else {
            FirebaseUser user = new FirebaseUser(phone);
            currentUser = user;
            source.setResult(() -> user);
        }
        return source.getTask();
    }
}
