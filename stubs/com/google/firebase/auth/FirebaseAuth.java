// Stand-in for Firebase Auth, a sign-in service not served here. A credential signs in only with the
// code sent for its verification id; the uid is the name-based UUID of the number.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = PhoneAuthProvider.sent.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.code)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException());
        }
        String uid = UUID.nameUUIDFromBytes(sent[0].getBytes()).toString();
        return Tasks.forResult(new AuthResult(new FirebaseUser(uid)));
    }
}
