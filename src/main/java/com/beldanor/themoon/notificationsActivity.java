/*
 * Shows the notifications screen. onCreate loads the activity_notifications layout and replaces
 * the action bar with the nav_back custom view, titled with the localized "Notifications" string.
 * Its back control closes the screen through onBackPressed with a slide-out transition.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class notificationsActivity extends AppCompatActivity {

    /**
     * Application context, kept so the touch listener can build an Animation after onCreate
     * returns.
     */
    private Context context;
    private Localize LC;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        context = getApplicationContext();

        LC = new Localize(context);


        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowHomeEnabled(false);    // Disable the default and enable the custom
        ab.setDisplayShowTitleEnabled(false);
        View customNav = LayoutInflater.from(this).inflate(R.layout.nav_back, null);
        ab.setCustomView(customNav);
        ab.setDisplayShowCustomEnabled(true);

        // After setCustomView the layout sits inside the action bar Toolbar, whose zeroed insets
        // let it span the full width.
        Toolbar parent = (Toolbar) customNav.getParent();
        parent.setContentInsetsAbsolute(0,0);  // Disable toolbar default offsets

        TextView titleView = (TextView) customNav.findViewById(R.id.titleView);
        titleView.setText(LC.stringById("Notifications"));
        ((TextView) customNav.findViewById(R.id.textViewBack)).setText(LC.stringById("back"));

        View buttonBack = customNav.findViewById(R.id.frameBack);
        buttonBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Back fires on ACTION_DOWN and then falls through to the ACTION_UP break; false
                // is returned, so the touch is not consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        new Animation(context).pushBack(v);   // Animation
                        onBackPressed();        // push back button
                    case MotionEvent.ACTION_UP:
                        break;
                }

                return false;   // true: Touch event is consumed and no longer propagate
            }
        });

    }   // END onCreate

    /**
     * The slide transition is set right after super, so the screen leaves toward the right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();  // push back button

        overridePendingTransition(R.drawable.slide_in_left, R.drawable.slide_out_right);

    }



}
