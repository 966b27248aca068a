/*
 * Shows the settings list as a table of eight localized rows rebuilt on each resume. Row 3 is a
 * km/miles segment, row 5 is a switch for the limbAngleEnable preference, and the rest are
 * disclosure rows, with the time-zone row also showing the current offset. Views carry their row
 * index as tags: selectTableRow reads it to open a settings screen, changeSegment reads it to
 * store kmOrMiles, and changeSwitch reads an int array tag holding index and state. onResume must
 * set preferenceEditor before reloadData, because the first changeSegment call already commits
 * through it.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class settingsActivity extends AppCompatActivity {

    Context context;
    /**
     * Row titles by index; reloadData, selectTableRow and the view tags all depend on this order,
     * so inserting a row shifts every special index.
     */
    ArrayList<String> tableDataArray;

    private Localize LC;
    private ManageDateAndTime MDT;

    SharedPreferences preference;
    SharedPreferences.Editor preferenceEditor;

    public boolean showLog = MainActivity.showLog;

    /**
     * Selected segment index, 0 for km and 1 for miles, read from and written to the kmOrMiles
     * preference.
     */
    int kmOrMiles;


    /**
     * The preference fields stay null until onResume fills them.
     */
    public settingsActivity(){

        preference = null;
        preferenceEditor = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        if (showLog)Log.i("0", getLocalClassName() + " onCreate");


        context = getApplicationContext();

        LC = new Localize(context);

        MDT = new ManageDateAndTime(context);



        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowHomeEnabled(false);    // Disable the default and enable the custom
        ab.setDisplayShowTitleEnabled(false);
        View customNav = LayoutInflater.from(this).inflate(R.layout.nav_back, null);
        ab.setCustomView(customNav);
        ab.setDisplayShowCustomEnabled(true);

        Toolbar parent = (Toolbar) customNav.getParent();
        parent.setContentInsetsAbsolute(0,0);  // Disable toolbar default offsets

        TextView titleView = (TextView) customNav.findViewById(R.id.titleView);
        // This title comes from string resources, while the other texts here go through
        // LC.stringById.
        titleView.setText(getString(R.string.settingsTitle));
        ((TextView) customNav.findViewById(R.id.textViewBack)).setText(LC.stringById("back"));

        View buttonBack = customNav.findViewById(R.id.frameBack);
        buttonBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Back fires on ACTION_DOWN through fall-through to the ACTION_UP break; returning
                // false leaves the touch unconsumed.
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

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();  // push back button

        overridePendingTransition(R.drawable.slide_in_left, R.drawable.slide_out_right);

    }


    @Override
    public void onResume(){
        super.onResume();

        if (showLog)Log.i("0", getLocalClassName() + " viewWillAppear");

        // Preferences and rows are rebuilt on every resume, so the stored km/miles choice and the
        // current time-zone offset are read again whenever the screen returns.
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        preferenceEditor = preference.edit();

        kmOrMiles = preference.getInt("kmOrMiles", 0);

        // Rows of the settings table
        tableDataArray = new ArrayList<String>();

        // Indexes 3 and 5 get special row layouts in reloadData and are skipped by selectTableRow,
        // so these entries must keep their positions.
        tableDataArray.add(LC.stringById("moonInfoTitle"));
        tableDataArray.add(LC.stringById("dayInfoTitle"));
        tableDataArray.add(LC.stringById("ZodiacSigns"));
        tableDataArray.add(LC.stringById("Distance"));
        tableDataArray.add(LC.stringById("TimeZone"));
        tableDataArray.add(LC.stringById("AngleOfBrightLimb"));
        tableDataArray.add(LC.stringById("TopMenu"));
        tableDataArray.add(LC.stringById("Language"));

        reloadData();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (showLog)Log.i("0", getLocalClassName() + " viewWillDisappear");
    }

    /**
     * Rebuilds every row from tableDataArray and picks the row layout by index; each rowLayout is
     * tagged with k so selectTableRow can tell rows apart.
     */
    public void reloadData() {
        TableLayout tableLayoutTable = (TableLayout) findViewById(R.id.table);
        LayoutInflater inflater = LayoutInflater.from(this);

        tableLayoutTable.removeAllViews();  // remove all rows

        int count = tableDataArray.size();
        for (int k=0; k<count; k++){

            TableRow tableRowTemplate = null;


            if (k==3){  // segment km/miles
                tableRowTemplate = (TableRow) inflater.inflate(R.layout.table_row_segment, null);
                RelativeLayout rowLayoutView = (RelativeLayout) tableRowTemplate.findViewById(R.id.rowLayout);
                rowLayoutView.setTag(k);

                View segmentLayout = tableRowTemplate.findViewById(R.id.segmentLayout);
                segmentLayout.setTag(k);
                ViewGroup.LayoutParams layoutParams = segmentLayout.getLayoutParams();
                // The segment is set to 120 dp converted to pixels, for example 240 px at density
                // 2.0.
                layoutParams.width = dpToPx(120);
                segmentLayout.setLayoutParams(layoutParams);

                TextView button_0 = (TextView) segmentLayout.findViewById(R.id.segment0);
                TextView button_1 = (TextView) segmentLayout.findViewById(R.id.segment1);
                button_0.setText( LC.stringById("km") );
                button_1.setText( LC.stringById("miles") );
                // The first selection goes through changeSegment, which also writes kmOrMiles back
                // and commits, so preferenceEditor must already exist.
                if (kmOrMiles == 0){
                    changeSegment(button_0);    // for initialisation
                }
                else{
                    changeSegment(button_1);    // for initialisation
                }


                TextView textViewTitle = (TextView) tableRowTemplate.findViewById(R.id.titleTtextView);
                textViewTitle.setText( tableDataArray.get(k).toString() );

                tableLayoutTable.addView(tableRowTemplate, k);  // add

            }
            else{

                ///ANGLE
                if (k==5){   // switch
                    tableRowTemplate = (TableRow) inflater.inflate(R.layout.table_row_switch, null);
                    RelativeLayout rowLayoutView = (RelativeLayout) tableRowTemplate.findViewById(R.id.rowLayout);
                    rowLayoutView.setTag(k);

                    RelativeLayout switchLayout = (RelativeLayout) tableRowTemplate.findViewById(R.id.switchLayout);
                    Button button = (Button) switchLayout.findViewById(R.id.centerButton);


                    // The switch tag is {row index, state}, with state 1 when limbAngleEnable is
                    // true; the tagged layout is passed to switchSetState to show the first
                    // position, and changeSwitch toggles the same tag later.
                    switchLayout.setTag(new int[] {k, (preference.getBoolean("limbAngleEnable", false)==true ? 1 : 0) } );
                    new Animation(context).switchSetState(switchLayout);     // update view

                    TextView textViewTitle = (TextView) tableRowTemplate.findViewById(R.id.titleTtextView);
                    textViewTitle.setText( tableDataArray.get(k).toString() );

                    tableLayoutTable.addView(tableRowTemplate, k);  // add

                }
                else {
                    tableRowTemplate = (TableRow) inflater.inflate(R.layout.table_row_default, null);
                    RelativeLayout rowLayoutView = (RelativeLayout) tableRowTemplate.findViewById(R.id.rowLayout);
                    rowLayoutView.setTag(k);

                    TextView textViewTitle = (TextView) tableRowTemplate.findViewById(R.id.titleTtextView);
                    textViewTitle.setText( tableDataArray.get(k).toString() );

                    TextView textViewValue = (TextView) tableRowTemplate.findViewById(R.id.valueTtextView);

                    ImageView imageViewAccessory = (ImageView) tableRowTemplate.findViewById(R.id.accessoryImage);
                    imageViewAccessory.setImageResource(R.drawable.accessory_disclosure);

                    // Only the last row gets extra bottom padding, sized by
                    // tableRowBorderWidthTop.
                    if (k == (count-1)){
                        tableRowTemplate.setPadding(0,0, 0, (int) context.getResources().getDimension(R.dimen.tableRowBorderWidthTop));
                    }


                    // The time-zone row shows the current offset formatted by MDT; the other
                    // default rows leave their value text as inflated.
                    if (k == 4){
                        float timeZoneOffSet = MDT.timeZoneOffset();
                        textViewValue.setText( MDT.formatTimeZoneOffsetToString(timeZoneOffSet) );
                    }


                    tableLayoutTable.addView(tableRowTemplate, k);  // add
                }
            }


        }

    }   // END reloadData




    /**
     * Opens the settings activity for the tapped row's index tag, highlighting the row first. Rows
     * 3 and 5 are ignored because their segment and switch take input themselves, and an index
     * with no case starts nothing.
     */
    public void selectTableRow(View sender){

        Intent intent = null;
        // The tag must be the Integer set in reloadData; the cast unboxes it.
        int tag = (int) sender.getTag();

        if (showLog)Log.i("0", "selectTableRow" + tag);

        if (tag != 3 && tag != 5) {
            sender.setBackgroundColor( ContextCompat.getColor(context, R.color.tableRowSelectedBackground));

            switch (tag) {
                case 0:
                    intent = new Intent(this, settingsMoonDataActivity.class);
                    break;
                case 1:
                    intent = new Intent(this, settingsDayInfoActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, settingsZodiacSignsActivity.class);
                    break;
                    /// case 3 - Distance - segment

                case 4:
                    intent = new Intent(this, settingsTimeZoneActivity.class);
                    break;
                    /// case 5 - Switch

                case 6:
                    intent = new Intent(this, settingsTopMenuActivity.class);
                    break;
                case 7:
                    intent = new Intent(this, settingsLanguageActivity.class);
                    break;

            }
            if (intent != null) {
                startActivity(intent);
                // New screens slide in from the right, the reverse of the back transition.
                overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
            }
        }


    }   // END selectTableRow


    /**
     * Accepts either a view that contains switchLayout or the center button inside it.
     * findViewById searches the sender and its descendants, and when that finds nothing the
     * sender's parent is taken as the switch.
     */
    public void changeSwitch(View sender) {

        RelativeLayout switchLayout = (RelativeLayout) sender.findViewById(R.id.switchLayout);
        if (switchLayout == null) {   // if click to centralButton
            switchLayout = (RelativeLayout) sender.getParent();
        }

        // The tag array is flipped in place, so {5, 0} becomes {5, 1}, meaning on; setTag stores
        // the same array back.
        int[] param = (int[]) switchLayout.getTag();
        if (param[1] == 0) {
            param[1] = 1;
        } else {
            param[1] = 0;
        }
        switchLayout.setTag(param);

        boolean state = false;
        if (param[1] == 1) {
            state = true;
        }
        if (showLog) Log.i("0", "changeSwitch=" + param[0] + "->" + state);

        // Save settings
        switch (param[0]) {
            case 0:
                break;

            case 1:
                break;

            case 2:
                break;

            case 3:
                break;

            case 4:
                break;

            // Only row 5 stores a value; the other cases add nothing, and the commit below still
            // runs.
            case 5:
                preferenceEditor.putBoolean("limbAngleEnable", state);
                break;

            case 6:
                break;

            case 7:
                break;

        }
        preferenceEditor.commit();      // Confirm

        // Update State
        new Animation(context).switchSlide(switchLayout, state);

    }       // END changeSwitch


    /**
     * Highlights the tapped segment button and clears the others, taking the selected index from
     * the button's position among segmentLayout's children, so sender must be a direct child of
     * the tagged layout. With tag 3 the index is saved as kmOrMiles: tapping segment1 stores 1 for
     * miles.
     */
    public void changeSegment( View sender ){

        LinearLayout segmentLayout = (LinearLayout) sender.getParent();
        int tag = (int) segmentLayout.getTag();

        if (showLog) Log.i("0", "changeSegment tag=" + tag);


        int count = segmentLayout.getChildCount();
        int selectIndex = 0;

        for (int k=0; k<count; k++){

            TextView childButton = (TextView) segmentLayout.getChildAt(k);
            // Buttons are matched by view id, so each segment child needs a distinct id.
            if (sender.getId() == childButton.getId()){

                childButton.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_state_on));
                childButton.setTextColor( ContextCompat.getColor(context, R.color.segmentStateOnTitle));

                selectIndex = k;
            }
            else{
                childButton.setBackground(null);
                childButton.setTextColor( ContextCompat.getColor(context, R.color.segmentLayoutBorder));
            }

        }


        // Save settings
        switch (tag) {
            case 0:
                break;

            case 1:
                break;

            case 2:
                break;

            case 3:         // catch case km/miles
                kmOrMiles = selectIndex;
                preferenceEditor.putInt("kmOrMiles", kmOrMiles);
                preferenceEditor.commit();      // Confirm
                break;

            case 4:
                break;

        }



    }   // END changeSegment



    /**
     * Converts dp to pixels using screen density, rounding to the nearest pixel: 120 dp at density
     * 1.5 gives 180.
     */
    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp*displayMetrics.density);
    }
    /**
     * Inverse of dpToPx: 240 px at density 1.5 gives 160 dp.
     */
    public int pxToDp(int px)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / displayMetrics.density);
    }




}
