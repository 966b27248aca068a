package com.beldanor.themoon;

import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Select the style of the Zodiac Signs (Activity): a table of choices as the language one.
 */
public class settingsZodiacSignsActivity extends settingsLanguageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0 = zodiak icons, 1 = zodiakpro icons
        preferenceKey = "ZodiacSign";

        // Set Title
        TextView textViewTitle = (TextView) findViewById(R.id.titleView);
        textViewTitle.setText(LC.stringById("ZodiacSigns"));
    }

    @Override
    ArrayList<String> tableRows() {
        ArrayList<String> rows = new ArrayList<>();
        rows.add(LC.stringById("ZodiacSign0"));
        rows.add(LC.stringById("ZodiacSign1"));
        return rows;
    }

}
