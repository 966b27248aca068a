/*
 * Hands a Play Store details URL to whichever app handles ACTION_VIEW, started in a new task.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the pro version.
 */
public class ProVersion {

    public static void openUrlGooglePlay(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.beldanor.themoonpro"));
        // Lets a non-Activity context, such as the application context, start the activity without
        // throwing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
