/*
 * Builds a settings screen whose toolbar carries a custom back button and whose table holds 17
 * switch rows, each tied to a boolean key in the default shared preferences. onResume loads the
 * preferences and the localized labels, then reloadData rebuilds the table and reads each switch's
 * stored state. Each switch layout is tagged with an int array of row index and on/off flag;
 * changeSwitch flips that flag, saves it under the key for that index and animates the switch. The
 * order of labels, the keys read in reloadData and the keys written in changeSwitch all share the
 * same index numbering, so the three must be changed together.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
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
 * Select for Moon Data (Activity).
 */
public class settingsMoonDataActivity extends AppCompatActivity {

    /**
     * Application context, used for localization, animations, colors and dimensions; it is set in
     * onCreate and used in onResume and afterwards.
     */
    Context context;
    private Localize LC;

    /**
     * Copied from MainActivity when this activity is constructed, so a later change to the flag
     * does not reach an activity that already exists.
     */
    public boolean showLog = MainActivity.showLog;

    /**
     * Both are null until the first onResume; changeSwitch writes through this shared editor.
     */
    SharedPreferences.Editor preferenceEditor;
    SharedPreferences preference;

    /**
     * Row labels; a label's position in the list is the row index stored in the view tags and
     * mapped to a preference key.
     */
    ArrayList<String> tableDataArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_moon_data);

        // Set up Context
        context = getApplicationContext();
        // Supplies every visible string in this screen, looked up by its id.
        LC = new Localize(context);

        // Get a support ActionBar corresponding to this Toolbar
        ActionBar ab = getSupportActionBar();

        // Remove default Title
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        // Inflate custom Layout
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; setCustomView below places it into the action bar.
        View v = inflater.inflate(R.layout.nav_back, null);
        ab.setCustomView(v);
        ab.setDisplayShowCustomEnabled(true);
        // Casting the parent to Toolbar works only after setCustomView has attached the view, so
        // these lines must keep this order.
        Toolbar parent =(Toolbar)v.getParent();
        // Removes the toolbar's default start and end insets so the custom bar spans the full
        // width.
        parent.setContentInsetsAbsolute(0,0);

        // Set Title
        TextView textViewTitle = (TextView)v.findViewById(R.id.titleView);
        textViewTitle.setText(LC.stringById("moonInfoTitle"));
        ((TextView) v.findViewById(R.id.textViewBack)).setText(LC.stringById("back"));

        // Back action
        View frameBack = v.findViewById(R.id.frameBack);
        frameBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts on the first touch rather than on release, so the back action fires as
                // soon as the finger lands.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    new Animation(context).pushBack(v);
                    onBackPressed();
                }
                // Returning false leaves the event unconsumed, so other handlers still receive the
                // later touch events.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a left-to-right slide; it must run right after
        // the finish that super.onBackPressed starts.
        overridePendingTransition(R.drawable.slide_in_left, R.drawable.slide_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the activity becomes visible...
        if (showLog) Log.i("0", this.getLocalClassName() + " viewWillAppear");

        // Get Preferences
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        // The preferences are read again on every resume, so values changed elsewhere show up when
        // the user returns to this screen.
        preferenceEditor = preference.edit();

        // Set up Table Data Array
        tableDataArray = new ArrayList<>();
        // Local Moon Data at specified location
        tableDataArray.add(LC.stringById("Azimuth"));              // 0
        tableDataArray.add(LC.stringById("Altitude"));             // 1
        tableDataArray.add(LC.stringById("Distance"));             // 2
        tableDataArray.add(LC.stringById("AngularDiameter"));      // 3
        // Celestial Moon Data
        tableDataArray.add(LC.stringById("EclipticLongitude"));    // 4
        tableDataArray.add(LC.stringById("EclipticLatitude"));     // 5
        tableDataArray.add(LC.stringById("ObliquityOfTheEcliptic"));// 6
        tableDataArray.add(LC.stringById("LST"));                  // 7
        tableDataArray.add(LC.stringById("RightAscension"));       // 8
        tableDataArray.add(LC.stringById("Declination"));          // 9
        // Local Sun Data at specified location
        tableDataArray.add(LC.stringById("Sunrise"));              // 10
        tableDataArray.add(LC.stringById("Sunset"));               // 11
        tableDataArray.add(LC.stringById("Daylength"));            // 12
        // Rows 13 and 14 reuse the moon rows' labels, but they are kept apart by their keys,
        // SunAzimuthSwitch and SunAltitudeSwitch.
        tableDataArray.add(LC.stringById("Azimuth"));              // 13
        tableDataArray.add(LC.stringById("Altitude"));             // 14
        tableDataArray.add(LC.stringById("SunDistance"));          // 15
        tableDataArray.add(LC.stringById("SunAngularDiameter"));   // 16

        // Reload Data
        reloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is no longer visible...
        if (showLog) Log.i("0", this.getLocalClassName() + " viewWillDisappear");
    }

    /* Table */
    public void reloadData() {

        // The number of rows is returned by the number of items in the Array
        int counter = tableDataArray.size();

        // The view that needs to be extended
        TableLayout tableLayout = (TableLayout) findViewById(R.id.table);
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
            boolean switchState = false;
            // Maps a row index to its preference key; an index with no case keeps false. The
            // mapping must match the one in changeSwitch, or a switch would show one key's value
            // and save to a different key.
            switch (index) {
                case 0: switchState = preference.getBoolean("AzimuthSwitch", false); break;
                case 1: switchState = preference.getBoolean("AltitudeSwitch", false); break;
                case 2: switchState = preference.getBoolean("DistanceSwitch", false); break;
                case 3: switchState = preference.getBoolean("AngularDiameterSwitch", false); break;
                case 4: switchState = preference.getBoolean("EclipticLongitudeSwitch", false); break;
                case 5: switchState = preference.getBoolean("EclipticLatitudeSwitch", false); break;
                case 6: switchState = preference.getBoolean("ObliquityOfTheEclipticSwitch", false); break;
                case 7: switchState = preference.getBoolean("LSTSwitch", false); break;
                case 8: switchState = preference.getBoolean("RightAscensionSwitch", false); break;
                case 9: switchState = preference.getBoolean("DeclinationSwitch", false); break;
                case 10: switchState = preference.getBoolean("SunriseSwitch", false); break;
                case 11: switchState = preference.getBoolean("SunsetSwitch", false); break;
                case 12: switchState = preference.getBoolean("DaylengthSwitch", false); break;
                case 13: switchState = preference.getBoolean("SunAzimuthSwitch", false); break;
                case 14: switchState = preference.getBoolean("SunAltitudeSwitch", false); break;
                case 15: switchState = preference.getBoolean("SunDistanceSwitch", false); break;
                case 16: switchState = preference.getBoolean("SunAngularDiameterSwitch", false); break;
            }

            // The tag encodes the stored state as 1 or 0; for example, row 7 with LSTSwitch true
            // gets the tag {7, 1}, from which switchSetState draws the initial position.
            tag[1] = switchState ? 1 : 0;

            // Set Tag
            switchLayout.setTag(tag);

            // Set default Position
            new Animation(context).switchSetState(switchLayout);

            // Set the cell's data using data from Array
            TextView label = (TextView) tRow.findViewById(R.id.titleTtextView);
            label.setText(tableDataArray.get(index).toString());
            // Rows 10 to 16 are the sun entries and get the sun color; rows 0 to 9 keep the
            // layout's default color.
            if (index > 9) {
                label.setTextColor(ContextCompat.getColor(context, R.color.sunColorLight));
            }

            // Bottom padding for the last row
            if (index == counter - 1)
                tRow.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.tableRowBorderWidthTop));

            // Add the tRow to the tableLayout
            tableLayout.addView(tRow, index);
        }
    }

    /* Action for pushing a table row */
    public void selectTableRow(View view) {
        int tablePosition = (Integer) view.getTag();
        if (showLog) Log.i("0", "selectTableRow" + tablePosition);

    }

    /* Action for changing the switch */
    public void changeSwitch(View view) {

        // Get Layout view
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.switchLayout);
        // When the view passed in neither is nor contains the switch layout, for example a child
        // inside it, its parent is taken as the switch layout instead.
        if (layout == null) {
            layout = (RelativeLayout) view.getParent();
        }

        // Get tag and set new tag for the layout
        int[] tag = (int[]) layout.getTag();
        // Flips 0 to 1 and 1 to 0 in the same array stored in the tag, so the row's state stays
        // current for the next tap.
        tag[1] = tag[1] == 0 ? 1 : 0;
        layout.setTag(tag);

        // Get, if switch is On or Off
        boolean onState = tag[1] == 1;
        if (showLog) Log.i("0", "changeSwitch=" + tag[0] + "->" + onState);

        // Save state in Preferences
        switch (tag[0]) {
            case 0: preferenceEditor.putBoolean("AzimuthSwitch", onState); break;
            case 1: preferenceEditor.putBoolean("AltitudeSwitch", onState); break;
            case 2: preferenceEditor.putBoolean("DistanceSwitch", onState); break;
            case 3: preferenceEditor.putBoolean("AngularDiameterSwitch", onState); break;
            case 4: preferenceEditor.putBoolean("EclipticLongitudeSwitch", onState); break;
            case 5: preferenceEditor.putBoolean("EclipticLatitudeSwitch", onState); break;
            case 6: preferenceEditor.putBoolean("ObliquityOfTheEclipticSwitch", onState); break;
            case 7: preferenceEditor.putBoolean("LSTSwitch", onState); break;
            case 8: preferenceEditor.putBoolean("RightAscensionSwitch", onState); break;
            case 9: preferenceEditor.putBoolean("DeclinationSwitch", onState); break;
            case 10: preferenceEditor.putBoolean("SunriseSwitch", onState); break;
            case 11: preferenceEditor.putBoolean("SunsetSwitch", onState); break;
            case 12: preferenceEditor.putBoolean("DaylengthSwitch", onState); break;
            case 13: preferenceEditor.putBoolean("SunAzimuthSwitch", onState); break;
            case 14: preferenceEditor.putBoolean("SunAltitudeSwitch", onState); break;
            case 15: preferenceEditor.putBoolean("SunDistanceSwitch", onState); break;
            case 16: preferenceEditor.putBoolean("SunAngularDiameterSwitch", onState); break;
        }
        // commit writes the preferences synchronously, so the value is saved before the animation
        // starts.
        preferenceEditor.commit();

        // Slides the switch to the new on or off position.
        new Animation(context).switchSlide(layout, onState);
    }
}
