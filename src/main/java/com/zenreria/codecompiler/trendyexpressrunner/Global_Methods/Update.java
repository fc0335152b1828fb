/*
 * Counts each call of openCount in the Login preferences, then shows the given progress dialog
 * while Update/version is read once from the Realtime Database. Both callbacks close that dialog.
 * Only a published number above the installed versionCode opens an alert, whose positive button
 * sends the user to this package's store page. A missing node or a failed read shows nothing more.
 */
package com.zenreria.codecompiler.trendyexpressrunner.Global_Methods;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Update {

    // Counts this opening, then offers the store page when a newer version code is published.
    public static void openCount(final Context context, final Progress progress) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        // A missing Count starts at 0, so the first call stores 1; apply lets later reads in this
        // process see the new value at once.
        sharedPreferences.edit().putInt("Count", sharedPreferences.getInt("Count", 0) + 1).apply();
        progress.show();
        FirebaseDatabase.getInstance().getReference().child("Update").child("version").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                progress.dismiss();
                Integer version = snapshot.getValue(Integer.class);
                // getValue gives null for a missing node, which the null check skips; e.g.
                // published 2 against installed 1 opens the alert, while 1 against 1 does not.
                if (version != null && version > versionCode(context)) {
                    new AlertDialog.Builder(context)
                            .setTitle("নতুন ভার্সন")
                            .setMessage("এপটির নতুন ভার্সন এসেছে, অনুগ্রহ করে আপডেট করুন|")
                            .setPositiveButton("আপডেট করুন", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                }
                            })
                            .setNeutralButton("বন্ধ করুন", null)
                            .show();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                progress.dismiss();
            }
        });
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The fallback 0 makes any positive published version count as newer.
            return 0;
        }
    }
}
