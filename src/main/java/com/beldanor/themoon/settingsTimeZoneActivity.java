package com.beldanor.themoon;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Select the Time Zone (Activity): the local one, or a whole-hour offset from -12 to +14.
 */
public class settingsTimeZoneActivity extends settingsLanguageActivity {

    private ManageDateAndTime MDT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MDT = new ManageDateAndTime(context);

        // Set Title
        TextView textViewTitle = (TextView) findViewById(R.id.titleView);
        textViewTitle.setText(LC.stringById("TimeZone"));
    }

    /* The rows: the local time zone, then the offsets -12 ... +14 */
    @Override
    ArrayList<String> tableRows() {
        ArrayList<String> rows = new ArrayList<>();
        rows.add(LC.stringById("LocalTimeZone"));
        for (int offset = -12; offset <= 14; offset++)
            rows.add(MDT.formatTimeZoneOffsetToString(offset));
        return rows;
    }

    /* Action for pushing a table row */
    @Override
    public void selectTableRow(View view) {
        int tablePosition = (Integer) view.getTag();
        if (showLog) Log.i("0", "selectTableRow" + tablePosition);

        // save new value in preferences
        if (tablePosition == 0)
            MDT.removeTimeZoneOffset();
        else
            MDT.setTimeZoneOffset(tablePosition - 13);
        // reload the whole table
        reloadData();
    }

    /* The row of the stored time zone (no stored time zone: the local one) */
    @Override
    public int selectedRow() {
        float offset = preference.getFloat("timeZone", 50.0f);
        if (offset == 50.0f)
            return 0;
        return Math.round(offset) + 13;
    }

}
