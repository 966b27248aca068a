/*
 * Shows a screen whose custom action bar carries the app name with a version string and a
 * localized back control. Touching that control plays a push animation and then goes back with a
 * slide transition. Preferences and an editor are fetched again on every resume, and resume and
 * pause are logged when MainActivity.showLog was true as the activity was created.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class appActivity extends AppCompatActivity {

    SharedPreferences preference;
    SharedPreferences.Editor preferenceEditor;
    private Context context;
    private Localize LC;
    /**
     * Copied once at construction, so later changes to MainActivity.showLog do not affect this
     * instance.
     */
    public boolean showLog = MainActivity.showLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app);

        String versionName = "3.1";
        String appVersionDescription = String.format("%s App v%s", getResources().getString(R.string.app_name), versionName);

        context = getApplicationContext();

        // Requires a theme that supplies an action bar, as the result is used without a null
        // check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.nav_back, null);
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);

        ((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);

        TextView titleView = v.findViewById(R.id.titleView);
        titleView.setText(appVersionDescription);
        LC = new Localize(context);
        ((TextView) v.findViewById(R.id.textViewBack)).setText(LC.stringById("back"));

        // backButton
        v.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acts on touch down rather than release; returning false means this view receives
                // no further events of the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Animation anim = new Animation(context);
                    anim.pushBack(v);

                    onBackPressed();
                }

                return false;
            }
        });

    }

    /**
     * Replaces the default exit animation with a slide back toward the left.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.drawable.slide_in_left, R.drawable.slide_out_right);

    }

    @Override
    public void onResume() {

        super.onResume();

        if (showLog)
            Log.i("0", getLocalClassName() + " viewWillAppear");

        // Uses the application context stored in onCreate, which runs before onResume.
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        preferenceEditor = preference.edit();

    }

    @Override
    public void onPause() {

        super.onPause();

        if (showLog)
            Log.i("0", getLocalClassName() + " viewWillDisappear");
    }
}
