/*
 * Drives phone-number sign-in for riders: the user enters a mobile number, receives an SMS code
 * through Firebase phone authentication, and the signed-in UID is looked up under the RIDER node
 * of the Realtime Database. Three layouts act as the steps (mobile, OTP, registration) and are
 * switched by visibility as callbacks arrive. A known rider with permission 1 is saved to
 * preferences, marked logged in and sent to Home_Runner. Otherwise the user registers or sees a
 * dialog saying an admin must confirm the account. The shared fields carry number, verificationId
 * and UID between these asynchronous steps, so they must run in that order.
 */
package com.zenreria.codecompiler.trendyexpressrunner.LogIn;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenreria.codecompiler.trendyexpressrunner.Global_Methods.HideKeyBoard;
import com.zenreria.codecompiler.trendyexpressrunner.Global_Methods.Network;
import com.zenreria.codecompiler.trendyexpressrunner.Global_Methods.Progress;
import com.zenreria.codecompiler.trendyexpressrunner.Global_Methods.SharedPreferenceConfig;
import com.zenreria.codecompiler.trendyexpressrunner.Model_Class.RIDER;
import com.zenreria.codecompiler.trendyexpressrunner.R;
import com.zenreria.codecompiler.trendyexpressrunner.Runner.Home_Runner;

import java.util.concurrent.TimeUnit;

public class LogIn_Activity extends AppCompatActivity {

    /**
     * Each layout is one step of the flow; the callbacks below hide the other two when they show
     * one.
     */
    LinearLayout  layMobile, layOTP, layRegistration;
    EditText etMobile;
    PinView pinView;
    /**
     * number is set in getOTP, verificationId in onCodeSent and UID after sign-in; register and
     * createUser read them later, so they depend on those steps having run first.
     */
    String number, otp, verificationId, UID, name, address, password;
    TextView tvUserNumber;
    /**
     * loginReference is bound to the RIDER node in onCreate; children are keyed by the Firebase
     * Auth UID.
     */
    DatabaseReference userRef,loginReference,dealerReference;
    EditText etName, etAddress;
    Progress progress;
    /**
     * Becomes true 60 seconds after a code is sent; otpBack only allows a resend while it is true.
     */
    boolean timer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored login status skips the whole screen; the return stops the layout and listeners
        // below from being set up after finish.
        if (new SharedPreferenceConfig(this).readLoginStatus()) {
            startActivity(new Intent(this, Home_Runner.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_log_in);
        setTitle("রেজিস্ট্রেসন/লগ ইন");
        layMobile = findViewById(R.id.layMobile_logIn);
        layOTP = findViewById(R.id.layOTP_logIn);
        layRegistration = findViewById(R.id.layRegistration_logIn);
        pinView = findViewById(R.id.pinview);
        etMobile = findViewById(R.id.et_logIn_userId);
        tvUserNumber = findViewById(R.id.tvUserNumber);
        etName = findViewById(R.id.et_logIn_orgName);
        progress = new Progress(LogIn_Activity.this);
        etAddress = findViewById(R.id.et_logIn_ward);
        loginReference = FirebaseDatabase.getInstance().getReference().child("RIDER");
        // There is no verify button: typing the sixth digit starts verification on its own, and
        // trimming back to five then adding a digit starts it again.
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 6) {
                    otp = editable.toString();
                    HideKeyBoard.hideKeyboard(LogIn_Activity.this);
                    verifyUser(otp);
                }
            }
        });
    }

    /**
     * The user enters the local number without the country code; "+88" is prepended, so a valid
     * entry has 11 digits. For example "01712345678" becomes "+8801712345678", length 14.
     */
    public void getOTP(View v) {
        progress.show();
        HideKeyBoard.hideKeyboard(LogIn_Activity.this);
        etMobile.setError(null);
        number = "+88" + etMobile.getText().toString();
        if (number.length() == 14) {
            // The last four digits of the full number are kept as the password stored with a new
            // rider; for the example above it is "5678".
            password = number.substring(number.length() - 4);
            if(Network.isNetworkAvailable(this))
            sendOTP(number);
            else {
                Network.networkNotPresent(this);
                progress.dismiss();
            }
        } else {
            etMobile.setError("অনুগ্রহ করে সঠিক নম্বর দিন");
            progress.dismiss();
        }
    }

    private void sendOTP(String number) {

        // The 60-second timeout matches the 60000 ms delay in onCodeSent that gates resending.
        // Passing the activity ties the callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                number,
                60,
                TimeUnit.SECONDS,
                LogIn_Activity.this,
                mCallbacks);

    }

    /**
     * Created with the activity and reused for both the first send and resends from otpBack.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            signInWithPhoneAuthCredential(phoneAuthCredential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Only these two failure types show a message; any other exception just closes the
            // progress dialog.
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                Toast.makeText(LogIn_Activity.this, "সাময়িক সমস্যার জন্য দুঃখিত, একটু পরে আবার চেষ্টা করুন|", Toast.LENGTH_SHORT).show();
            } else if (e instanceof FirebaseTooManyRequestsException) {
                Toast.makeText(LogIn_Activity.this, "অনেকবার চেষ্টা করা হয়েছে, একটু পরে আবার চেষ্টা করুন|", Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();
        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            // The verification ID is needed by verifyUser to build a credential from the typed
            // code.
            verificationId = s;
            layMobile.setVisibility(View.GONE);
            layOTP.setVisibility(View.VISIBLE);
            progress.dismiss();
            tvUserNumber.setText("আপনার প্রদত্ত "+number + " নম্বরে একটি কোড পাঠানো হয়েছে, সেটি নিম্নোক্ত ঘরে প্রবেশ করুন|");
            layRegistration.setVisibility(View.GONE);
            // The flag is reset on every send, so each resend restarts the 60-second wait.
            timer = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timer = true;
                }
            }, 60000);
        }
    };



    private void verifyUser(String code) {
        // Sign-in completes asynchronously on the main thread, so showing progress after the call
        // still happens before onComplete dismisses it.
        signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(verificationId, code));
        progress.show();
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        FirebaseAuth mAuth= FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(LogIn_Activity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // On success the UID decides the next step via the database lookup;
                        // progress stays visible until that lookup finishes.
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            UID = user.getUid();
                            checkIfUserExists(UID);

                        } else {

                            // A wrong code gets a message; other failures only dismiss the
                            // progress dialog.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                                Toast.makeText(LogIn_Activity.this,"কোডটি সঠিক নয়",Toast.LENGTH_SHORT).show();
                            }

                            progress.dismiss();
                        }
                    }
                });
    }

    private void checkIfUserExists(String uid) {

        // Reads the rider record once rather than listening for changes, so later edits to the
        // node do not re-run this.
        loginReference.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // An existing record goes straight to signInUser; a missing one opens the
                // registration form with the verified number and UID still held in fields.
                if (snapshot.exists()) {
                    RIDER rider = snapshot.getValue(RIDER.class);
                    signInUser(rider);
                } else {
                    layRegistration.setVisibility(View.VISIBLE);
                    layOTP.setVisibility(View.GONE);
                    layMobile.setVisibility(View.GONE);
                    progress.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

                Toast.makeText(LogIn_Activity.this, "" + error, Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Saves the profile under the "Login" preferences before checking permission, so it is written
     * even for riders who are not yet allowed in.
     */
    private void signInUser(RIDER rider) {
        {
            SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
            editor.putString("Mobile",rider.getNumber());
            editor.putString("Name",rider.getName());
            editor.putString("UID",rider.getUid());
            editor.putString("Address",rider.getAddress());
            editor.apply();

                // Only permission 1 marks the login as persistent, which lets onCreate skip this
                // screen next time. Any other value shows the pending-approval dialog.
                if (rider.getPermission()==1) {
                    new SharedPreferenceConfig(this).writeLoginStatus(true);
                    startActivity(new Intent(this, Home_Runner.class));
                    Toast.makeText(this, "আপনার লগ ইন সফল হয়েছে", Toast.LENGTH_SHORT).show();
                    finish();

                } else {
                    returnMessage();
                }


        }
    }

    private void createUser(RIDER rider) {
        // The write is not awaited; signInUser runs straight away with the same in-memory rider.
        loginReference.child(UID).setValue(rider);
        signInUser(rider);
    }

    public void otpBack(View view) {

        // Resending reuses the number stored by getOTP and does not pass a resend token.
        if (timer)
            sendOTP(number);
        else
            Toast.makeText(this, "অনুগ্রহ করে কিছুক্ষণ অপেক্ষা করুন", Toast.LENGTH_SHORT).show();

    }

    public void register(View view) {
        progress.show();
        etAddress.setError(null);
        etName.setError(null);
        name = etName.getText().toString();
        address = etAddress.getText().toString();
        // Name is checked before address, so only the first empty field gets an error at a time.
        if (name.isEmpty()) {
            etName.setError("নাম লিখুন");
            progress.dismiss();
        } else if (address.isEmpty()) {
            etAddress.setError("ঠিকানা লিখুন");
            progress.dismiss();
        } else {
            if(Network.isNetworkAvailable(this))
                createUser(new RIDER(name, number, UID, address, password,0));
            else {
                Network.networkNotPresent(this);
                progress.dismiss();
            }
        }

        // Runs on every branch, including the validation errors.
        HideKeyBoard.hideKeyboard(LogIn_Activity.this);
    }


    @Override
    public void onBackPressed() {
        // A hidden mobile layout means the user is at the OTP or registration step; leaving then
        // needs confirmation because the flow restarts.
        if (layMobile.getVisibility()==View.GONE){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("আপনি কি নিশ্চিত?");
            alertDialog.setMessage("এখন ফিরে গেলে রেজিস্ট্রেশন পুনরায় প্রথম থেকে শুরু করতে হবে|");
            // The positive button only closes the dialog and keeps the user on the current step.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "রেজিস্ট্রেশন শেষ করুন",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "ফিরে চলুন",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Calls the activity's default back handling directly, since calling
                            // this override would show the dialog again.
                            LogIn_Activity.super.onBackPressed();
                        }
                    });
            alertDialog.show();
        }else
        super.onBackPressed();

    }
    /**
     * Shown when a rider exists but lacks permission 1, including right after registering.
     */
    private void returnMessage() {
        layRegistration.setVisibility(View.GONE);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle("ধন্যবাদ");
        alertDialog.setMessage("আপনার রেজিস্ট্রেশন সম্পন্ন হয়েছে। একজন এডমিন আপনার তথ্য নিশ্চিত করবেন। অনুগ্রহ করে একটু পর লগইন করুন অথবা হেল্পলাইনে কল করুন।");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "এপ বন্ধ করুন",
                new DialogInterface.OnClickListener() {
                    // Closing finishes the activity without saving a login status, so the next
                    // launch starts at this screen again.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "কল করুন",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call or need the call permission.
                        startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:+8801700000000")));
                    }
                });
        alertDialog.show();
    }

}
