/*
 * Ends the app through a throwaway activity. closeApp starts this activity with the "close_app"
 * action and flags that clear the task it joins, then finishes the caller if it is an activity.
 * onCreate finishes this activity as soon as it sees that action, so no screen of the task is left
 * showing.
 */
package com.games.fiveinarow.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class CloseAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        // The action is null when the activity is launched without one, so that case is checked
        // first and the activity then stays open.
        if (action != null && action.equals("close_app")) {
            finish();
        }
    }

    public static void closeApp(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, CloseAppActivity.class);

        /* bring CloseAppActivity to foreground */
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        /* clear the existing task */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on, so older devices get only
            // the CLEAR_TOP and SINGLE_TOP flags set above.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.setAction("close_app");
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity)context).finish();
        }
    }
}
