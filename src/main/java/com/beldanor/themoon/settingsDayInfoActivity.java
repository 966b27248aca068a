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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Select for Day Informations (Activity).
 */
public class settingsDayInfoActivity extends AppCompatActivity {

    Context context;
    Localize LC;

    public boolean showLog = MainActivity.showLog;

    SharedPreferences.Editor preferenceEditor;
    SharedPreferences preference;

    /**
     * Row i of this list is loaded and saved under switchKeys[i], so both must keep the same
     * order; a list longer than switchKeys throws when reloadData reads switchKeys[index].
     */
    ArrayList<String> tableDataArray;

    // The preference of each switch row (the top menu screen has its own)
    String[] switchKeys = {"SymbolsSwitch", "StonesSwitch", "CharacteristicsSwitch", "HealthSwitch", "BusinessSwitch",
            "MeditationSwitch", "RecommendedSwitch", "PrecautionsSwitch", "PlantingSwitch"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_day_info);

        // Set up Context
        context = getApplicationContext();
        LC = new Localize(context);

        // Get a support ActionBar corresponding to this Toolbar
        ActionBar ab = getSupportActionBar();

        // Remove default Title
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        // Inflate custom Layout
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.nav_back, null);
        ab.setCustomView(v);
        ab.setDisplayShowCustomEnabled(true);
        // The custom view only has a Toolbar parent after setCustomView; zero insets let it reach
        // both edges of the bar.
        Toolbar parent =(Toolbar)v.getParent();
        parent.setContentInsetsAbsolute(0,0);

        // Set Title
        TextView textViewTitle = (TextView)v.findViewById(R.id.titleView);
        textViewTitle.setText(LC.stringById("dayInfoTitle"));
        ((TextView) v.findViewById(R.id.textViewBack)).setText(LC.stringById("back"));

        // Back action
        View frameBack = v.findViewById(R.id.frameBack);
        frameBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    new Animation(context).pushBack(v);
                    onBackPressed();
                }
                // Returning false leaves the touch unconsumed; back is triggered on the press
                // itself, not on release.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after the back handling so the slide replaces the default transition.
        overridePendingTransition(R.drawable.slide_in_left, R.drawable.slide_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the activity becomes visible...
        if (showLog) Log.i("0", this.getLocalClassName() + " viewWillAppear");

        // Get Preferences
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Preferences and rows are reloaded on every resume, so the switches show the stored state
        // each time the screen appears.
        preferenceEditor = preference.edit();

        // Set up Table Data Array
        tableDataArray = tableRows();

        // Reload Data
        reloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is no longer visible...
        if (showLog) Log.i("0", this.getLocalClassName() + " viewWillDisappear");
    }

    /* The rows of the table (the top menu screen has its own) */
    ArrayList<String> tableRows() {
        ArrayList<String> rows = new ArrayList<>();
        rows.add(LC.stringById("Symbols"));
        rows.add(LC.stringById("Stones"));
        rows.add(LC.stringById("Characteristics"));
        rows.add(LC.stringById("Health"));
        rows.add(LC.stringById("Business"));
        rows.add(LC.stringById("Meditation"));
        rows.add(LC.stringById("Recommended"));
        rows.add(LC.stringById("Precautions"));
        rows.add(LC.stringById("Planting"));
        return rows;
    }

    /* Table */
    public void reloadData() {

        // The number of rows is returned by the number of items in the Array
        int counter = tableDataArray.size();

        // The view that needs to be extended
        TableLayout tableLayout = (TableLayout) findViewById(R.id.table);
        // Removing all views first also drops rows from an earlier resume, so reloading never
        // duplicates them.
        LayoutInflater inflater = LayoutInflater.from(this);

        // Clear any existing rows from .xml
        tableLayout.removeAllViews();

        // Build one row per item
        for (int index = 0; index < counter; index++) {

            // Get the row from its .xml definition
            TableRow tRow = (TableRow) inflater.inflate(R.layout.table_row_switch, null);

            // Get its layout and set the tag
            RelativeLayout row = (RelativeLayout) tRow.findViewById(R.id.rowLayout);
            row.setTag(Integer.valueOf(index));

            // Get switch Layout
            RelativeLayout switchLayout = (RelativeLayout) tRow.findViewById(R.id.switchLayout);

            // Get Center Button
            Button button = (Button)switchLayout.findViewById(R.id.centerButton);

            // Set local value
            int[] tag = {index, 0};

            // Set (Default) Preferences Data
            boolean switchState = preference.getBoolean(switchKeys[index], false);

            // tag[0] is the row index into switchKeys and tag[1] is 1 for on, 0 for off; a key
            // that was never saved loads as off.
            tag[1] = switchState ? 1 : 0;

            // Set Tag
            switchLayout.setTag(tag);

            // Set default Position
            new Animation(context).switchSetState(switchLayout);

            // Set the cell's data using data from Array
            TextView label = (TextView) tRow.findViewById(R.id.titleTtextView);
            label.setText(tableDataArray.get(index).toString());

            // Bottom padding for the last row
            if (index == counter - 1)
                tRow.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.tableRowBorderWidthTop));

            // Add the tRow to the tableLayout
            tableLayout.addView(tRow, index);
        }
    }

    /* Action for pushing a table row */
    public void selectTableRow(View view) {
        // The tag is the Integer set in reloadData; here the tap is only logged.
        int tablePosition = (Integer) view.getTag();
        if (showLog) Log.i("0", "selectTableRow" + tablePosition);

    }

    /* Action for changing the switch */
    public void changeSwitch(View view) {

        // Get Layout view
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.switchLayout);
        // findViewById also matches the view itself, so a tap on the switch layout finds it
        // directly; a tap on one of its children finds nothing below it and falls back to that
        // child's direct parent.
        if (layout == null) {
            layout = (RelativeLayout) view.getParent();
        }

        // Get tag and set new tag for the layout
        int[] tag = (int[]) layout.getTag();
        // The array is the same object the layout holds as its tag, so flipping it in place
        // already updates the tag.
        tag[1] = tag[1] == 0 ? 1 : 0;
        layout.setTag(tag);

        // Get, if switch is On or Off
        boolean onState = tag[1] == 1;
        if (showLog) Log.i("0", "changeSwitch=" + tag[0] + "->" + onState);

        // Save state in Preferences
        preferenceEditor.putBoolean(switchKeys[tag[0]], onState);
        // commit writes synchronously, so the new state is stored before the slide starts.
        preferenceEditor.commit();

        new Animation(context).switchSlide(layout, onState);
    }
}
