package com.beldanor.themoon;

import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Select the cells of the main screen's Top Menu (Activity): switch rows as the day info ones.
 */
public class settingsTopMenuActivity extends settingsDayInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switchKeys = new String[] {"topMenuMoonData", "topMenuMoonDays", "topMenuMoonPhases"};

        // Set Title
        TextView textViewTitle = (TextView) findViewById(R.id.titleView);
        textViewTitle.setText(LC.stringById("TopMenu"));
    }

    @Override
    ArrayList<String> tableRows() {
        ArrayList<String> rows = new ArrayList<>();
        rows.add(LC.stringById("Data"));
        rows.add(LC.stringById("MoonDays"));
        rows.add(LC.stringById("Phases"));
        return rows;
    }

}
