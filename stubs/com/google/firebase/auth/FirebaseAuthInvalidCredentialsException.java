// Stand-in for Firebase Auth's exception for a wrong number or code: Firebase is not served here.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
}
