// Stand-in for Firebase Auth: a phone-signed-in user. Its ID token is an unsigned JWT (alg "none")
// carrying user_id, sub and phone_number, so the chat-server replacement can read who signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        uid = UUID.nameUUIDFromBytes(phoneNumber.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String claims = "{\"user_id\":\"" + uid + "\",\"sub\":\"" + uid + "\",\"phone_number\":\"" + phoneNumber
                + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}";
        TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        // Unsigned and made locally, unlike Firebase's ID tokens, which Google signs.
        source.setResult(new GetTokenResult(part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims) + "."));
        return source.getTask();
    }

    private static String part(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
