package com.games.fiveinarow.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import com.games.fiveinarow.R;

/**
 * Shown while the computer searches for its move.
 */
public class ThinkingDialog extends ProgressDialog {

    public ThinkingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.thinking));
    }
}
