/*
 * Stores one login flag under LoginStatus in the private Login preferences file, the same file
 * Update uses for its Count key.
 */
package com.zenreria.codecompiler.trendyexpressrunner.Global_Methods;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceConfig {
    private final SharedPreferences sharedPreferences;

    public SharedPreferenceConfig(Context context) {
        sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    public void writeLoginStatus(boolean status) {
        sharedPreferences.edit().putBoolean("LoginStatus", status).apply();
    }

    public boolean readLoginStatus() {
        // Reads false until writeLoginStatus has stored a value.
        return sharedPreferences.getBoolean("LoginStatus", false);
    }
}
