/*
 * Shows the runner's home screen. On create it runs Update.openCount when the network is up, loads
 * the stored UID from the "Login" preferences, and shows OrderFragment in a container driven by
 * bottom navigation. Menu items swap OrderFragment or HistoryFragment in through fragmentChange,
 * or open a logout confirmation. The fragment tags passed to fragmentChange are the ones
 * onBackPressed looks up to decide whether to go back to the order screen or start the two-press
 * exit.
 */
package com.zenreria.codecompiler.trendyexpressrunner.Runner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenreria.codecompiler.trendyexpressrunner.Global_Methods.Network;
import com.zenreria.codecompiler.trendyexpressrunner.Global_Methods.Progress;
import com.zenreria.codecompiler.trendyexpressrunner.Global_Methods.SharedPreferenceConfig;
import com.zenreria.codecompiler.trendyexpressrunner.Global_Methods.Update;
import com.zenreria.codecompiler.trendyexpressrunner.R;

public class Home_Runner extends AppCompatActivity {
    BottomNavigationView bottomNavigationView;
    SharedPreferenceConfig sharedPreferenceConfig;
    SharedPreferences.Editor Ed;
    /**
     * Set by the first back press on the order screen and cleared by a Handler 2000 ms later, so a
     * second press exits only inside that window.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Static, so every instance shares it; it is null when no UID has been saved.
     */
    static String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home__runner);
        Progress progressDialog=new Progress(Home_Runner.this);
        if(Network.isNetworkAvailable(this)){
            Update.openCount(this,progressDialog);
        }
        SharedPreferences Sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        uid = Sp.getString("UID", null);
        Ed = Sp.edit();
        sharedPreferenceConfig = new SharedPreferenceConfig(Home_Runner.this);
        bottomNavigationView = findViewById(R.id.nav_admin);
        // Only on a fresh start; after recreation the fragment manager restores the previous
        // fragment, and replacing here would discard it.
        if (savedInstanceState == null) {
            fragmentChange(new OrderFragment(), "home_main_admin");
            // The listener is attached only below, so this selection does not fire it and no
            // second replace transaction is made.
            bottomNavigationView.setSelectedItemId(R.id.menu_order);
        }
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.menu_order:
                        fragmentChange(new OrderFragment(), "home_main_admin");
                        return true;

                    case R.id.menu_history:
                        fragmentChange(new HistoryFragment(), "home_admin");
                        return true;
                    // Returning true marks the logout item as selected even though the shown
                    // fragment does not change.
                    case R.id.menu_logout:
                        logOut();
                        return true;
                    default:
                        return false;
                }

            }
        });

    }

    private void logOut() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog cannot be dismissed by tapping outside, so the user must press one of its two
        // buttons.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("আপনি কি নিশ্চিত?");
        alertDialog.setMessage("লগ আউট করলে পুনরায় লগইন করার প্রয়োজন হবে|");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "লগ আউট", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This clears the login flag and resets "Count" in the same "Login" preferences;
                // apply writes them asynchronously before this activity finishes.
                new SharedPreferenceConfig(Home_Runner.this).writeLoginStatus(false);
                Ed.putInt("Count",0);
                Ed.apply();
                finish();

            }
        });
        // This button only closes the dialog and leaves the login state unchanged.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "এখন নয়", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        alertDialog.show();
    }


    // method to change or switch fragment
    private void fragmentChange(Fragment fragment, String tag) {
        // Each switch is added to the back stack. For the order, history and "detail" fragments,
        // onBackPressed handles back itself, so these entries are popped only in its else branch.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.admin_container, fragment, tag)
                .commit();
    }

    // overriding on back press: return to the order page, or exit on a second press
    @Override
    public void onBackPressed() {
        Fragment order = getSupportFragmentManager().findFragmentByTag("home_main_admin");
        Fragment history = getSupportFragmentManager().findFragmentByTag("home_admin");
        Fragment detail = getSupportFragmentManager().findFragmentByTag("detail");

        // The tags must match the ones given to fragmentChange. Visibility is checked because a
        // fragment found by its tag may exist without being shown.
        if ((history != null && history.isVisible()) || (detail != null && detail.isVisible())) {
            // load the order fragment by replacing any existing fragment
            fragmentChange(new OrderFragment(), "home_main_admin");
            bottomNavigationView.setSelectedItemId(R.id.menu_order);
        } else if (order != null && order.isVisible()) {
            if (doubleBackToExitPressedOnce) {
                finish();

                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "এপ থেকে বের হতে পুনরায় ব্যাক বাটন চাপুন", Toast.LENGTH_SHORT).show();
            // The Handler posts to this thread's looper, here the main thread, so the flag reset
            // runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        } else {
            super.onBackPressed();
        }

    }//end of onBackPressed method

}//end of Home_Runner class
