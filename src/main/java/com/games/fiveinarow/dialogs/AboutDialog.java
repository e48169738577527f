/*
 * Builds the about box with the app's name as title, the about text as message, and an OK button
 * that only dismisses it.
 */
package com.games.fiveinarow.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.games.fiveinarow.R;

public class AboutDialog extends AlertDialog {

    public AboutDialog(Context context) {
        super(context);
        setTitle(R.string.app_name);
        setMessage(context.getString(R.string.about_text));
        setButton(BUTTON_POSITIVE, "OK", (OnClickListener) null);
    }
}
