package com.beldanor.themoon;

import android.os.Bundle;
import android.widget.TextView;

/**
 * In-app purchases (Activity): a titled screen with a back button, as the notifications screen.
 */
public class inAppPurchasesActivity extends notificationsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText(new Localize(getApplicationContext()).stringById("InAppPurchases"));
    }

}
