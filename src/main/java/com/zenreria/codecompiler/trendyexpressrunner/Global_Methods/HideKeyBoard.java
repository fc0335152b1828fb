/*
 * Hides the soft keyboard of the given activity by asking the input method service to close it for
 * the window that holds the activity's decor view.
 */
package com.zenreria.codecompiler.trendyexpressrunner.Global_Methods;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class HideKeyBoard {

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
