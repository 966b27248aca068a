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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Select Language (Activity).
 */
public class settingsLanguageActivity extends AppCompatActivity {

    Context context;
    Localize LC;

    public boolean showLog = MainActivity.showLog;

    SharedPreferences.Editor preferenceEditor;
    SharedPreferences preference;

    ArrayList<String> tableDataArray;

    // The preference that the rows choose (the screens that extend this one choose their own)
    String preferenceKey = "language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_language);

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
        Toolbar parent =(Toolbar)v.getParent();
        // The custom view only has a Toolbar parent after setCustomView; zero insets let it reach
        // both edges of the bar.
        parent.setContentInsetsAbsolute(0,0);

        // Set Title
        TextView textViewTitle = (TextView)v.findViewById(R.id.titleView);
        textViewTitle.setText(LC.stringById("Language"));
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
        // Preferences are read again on each resume, so a value changed elsewhere shows up when
        // the screen returns.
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

    /* The rows of the table (the screens that extend this one have their own) */
    ArrayList<String> tableRows() {
        ArrayList<String> rows = new ArrayList<>();
        // The row position is the stored language value: row 0 saves 0 and row 1 saves 1, so
        // reordering rows changes what stored values mean.
        rows.add(LC.stringById("Language0"));
        rows.add(LC.stringById("Language1"));
        return rows;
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
            TableRow tRow = (TableRow) inflater.inflate(R.layout.table_row_default, null);

            // Get its layout and set the tag
            RelativeLayout row = (RelativeLayout) tRow.findViewById(R.id.rowLayout);
            // selectTableRow stores this Integer index directly as the preference value.
            row.setTag(Integer.valueOf(index));

            // Set the cell's data using data from Array
            TextView label = (TextView) tRow.findViewById(R.id.titleTtextView);
            label.setText(tableDataArray.get(index).toString());

            // Add checkmark to actual language row
            if (selectedRow() == index) {
                // selectedRow() is read once per row; only the row whose index equals the stored
                // value gets the checkmark.
                ImageView checkmark = (ImageView) tRow.findViewById(R.id.accessoryImage);
                checkmark.setImageResource(R.drawable.accessory_checkmark);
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

        // save new value in preferences
        preferenceEditor.putInt(preferenceKey, tablePosition);
        // Committed synchronously, then the whole table is rebuilt so the checkmark moves to the
        // chosen row.
        preferenceEditor.commit();
        // reload the whole table
        reloadData();
    }

    /* The row of the stored value */
    public int selectedRow() {
        // Returns 0 when nothing has been stored, so the first row is checked by default; a stored
        // value with no matching row leaves every row unchecked.
        return preference.getInt(preferenceKey, 0);
    }

}
