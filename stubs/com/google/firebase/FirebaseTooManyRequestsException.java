// Stand-in for Firebase's exception for too many requests: Firebase is not served here.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
}
