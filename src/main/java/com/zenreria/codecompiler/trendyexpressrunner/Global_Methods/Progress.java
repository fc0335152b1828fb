/*
 * A progress dialog preset with a fixed wait message that back presses and outside touches cannot
 * close.
 */
package com.zenreria.codecompiler.trendyexpressrunner.Global_Methods;

import android.app.ProgressDialog;
import android.content.Context;

public class Progress extends ProgressDialog {

    public Progress(Context context) {
        super(context);
        setMessage("অনুগ্রহ করে অপেক্ষা করুন...");
        setCancelable(false);
    }
}
