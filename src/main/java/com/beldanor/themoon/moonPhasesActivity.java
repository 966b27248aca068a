/*
 * Shows a table of upcoming moon phases. getMoonPhases runs on every resume. It asks CALC for up
 * to twelve successive dates each of new moon, first quarter, full moon and last quarter, starting
 * from now. It stores them in tableData as string maps, sorts them by time, draws a four-column
 * header and then builds one table row per event. onCreate installs a custom action bar with a
 * back control, onResume loads or hides the banner ad from the removeAds preference before
 * reloading, and onDestroy releases the banner.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class moonPhasesActivity extends AppCompatActivity {

    /**
     * Banner view, looked up only on a resume that loads an ad, so it stays null until then;
     * onResume and onDestroy both check for null before destroying it.
     */
    private AdView mAdView;

    /**
     * Application context, set in onCreate; the two preference fields are filled on each onResume.
     */
    Context context;
    SharedPreferences preference;
    SharedPreferences.Editor preferenceEditor;

    /**
     * One map per phase event: "phase" holds the code 0, 2, 4 or 6 and "date" holds epoch
     * milliseconds as a decimal string; getMoonPhases rebuilds it and reloadData reads it.
     */
    private ArrayList<Map<String, String>> tableData;

    /**
     * LC and MDT are created in onCreate, while CALC and V are created in getMoonPhases, so
     * setHeader only works after getMoonPhases has set V.
     */
    private Localize LC;
    private ManageDateAndTime MDT;
    private Calculate CALC;
    private Views V;

    /**
     * Copied from MainActivity.showLog when the activity is constructed; it gates every Log call
     * in this class.
     */
    public boolean showLog = MainActivity.showLog;

    /**
     * The fields start null because no context exists during construction; onCreate and onResume
     * assign them.
     */
    public moonPhasesActivity()   // init
    {
        context = null;
        preference = null;
        preferenceEditor = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moon_phases);

        context = getApplicationContext();

        LC = new Localize(context);
        MDT = new ManageDateAndTime(context);

        // The nav_back layout replaces the default home icon and title; the lookups below expect
        // it to contain titleView, textViewBack and frameBack.
        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowHomeEnabled(false);    // Disable the default and enable the custom
        ab.setDisplayShowTitleEnabled(false);
        View customNav = LayoutInflater.from(this).inflate(R.layout.nav_back, null);
        ab.setCustomView(customNav);
        ab.setDisplayShowCustomEnabled(true);

        // After setCustomView the layout's parent is the action bar Toolbar; zeroing its content
        // insets lets the custom view reach both screen edges.
        Toolbar parent = (Toolbar) customNav.getParent();
        parent.setContentInsetsAbsolute(0,0);  // Disable toolbar default offsets

        TextView titleView = (TextView) customNav.findViewById(R.id.titleView);
        titleView.setText(LC.stringById("Phases"));
        ((TextView) customNav.findViewById(R.id.textViewBack)).setText(LC.stringById("back"));

        View buttonBack = customNav.findViewById(R.id.frameBack);
        buttonBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Back fires on ACTION_DOWN: pushBack plays and onBackPressed runs at once, then
                // control falls through to the ACTION_UP break; returning false leaves the touch
                // unconsumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        new Animation(context).pushBack(view);   // Animation
                        onBackPressed();        // push back button
                    case MotionEvent.ACTION_UP:
                        break;
                }

                return false;   // true: Touch event is consumed and no longer propagate
            }
        });


    }   // END onCreate

    /**
     * Reached both from the system back key and from the custom back control; the transition set
     * after super makes this screen slide out to the right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();  // push back button

        overridePendingTransition(R.drawable.slide_in_left, R.drawable.slide_out_right);

    }

    @Override
    public void onResume(){
        super.onResume();

        if (showLog)Log.i("0", getLocalClassName() + " viewWillAppear");

        // Preferences are re-read on every resume, so a removeAds value changed elsewhere applies
        // when this screen returns.
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        preferenceEditor = preference.edit();

        //  Banner Google AdMob
        boolean removeAds = preference.getBoolean("removeAds", false);
        // With ads removed, the banner container's height param is set to 0 and any banner loaded
        // earlier is destroyed; otherwise a new AdRequest is loaded into adView on every resume.
        if (removeAds == true){
            View linearLayout = findViewById(R.id.layoutBanner);
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            params.height = 0;
            if (mAdView != null)mAdView.destroy();
        }
        else{
            mAdView = (AdView) findViewById(R.id.adView);   // mAdView
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);  // Start loading the ad
        }


        // Phases are recomputed from the current time on each resume, so the table starts at the
        // next upcoming events.
        getMoonPhases();    // load data

    }

    @Override
    public void onPause() {
        super.onPause();
        if (showLog)Log.i("0", getLocalClassName() + " viewWillDisappear");
    }

    @Override
    protected void onDestroy() {
        // mAdView is null if no banner was ever loaded, hence the check before destroy.
        if (mAdView != null)mAdView.destroy();
        super.onDestroy();
    }


    /**
     * Runs four searches of the same shape, one per phase kind, each starting from now and
     * stepping forward 12 times, so tableData holds at most 48 entries before sorting.
     */
    public void getMoonPhases() {

        // New helpers are built on every call; V must exist before setHeader runs at the end of
        // this method.
        CALC = new Calculate(context);
        V = new Views(context);


        tableData = new ArrayList<Map<String, String>>();   // tableData

        Date searchDate;
        Date phaseDate;

        searchDate = new Date();    // now

        for (int k=0; k<12; k++){    // go months

            // Finds the first new moon after searchDate; a null result adds no entry.
            phaseDate = CALC.nextNewMoon(searchDate);
            if (phaseDate != null){
                Map<String, String> map = new HashMap<String, String>();                    // create
                // Codes 0, 2, 4 and 6 select the table column in reloadData and correspond to the
                // header angles 0, 90, 180 and 270 (code times 45).
                map.put("phase", "0");               // new moon
                map.put("date", String.valueOf(phaseDate.getTime()));
                tableData.add(map);                                                         // add
            }

            // The next search starts 60*60*24*24 = 2,073,600 seconds (24 days) after the phase
            // just found. That is past this event but short of the roughly 29.5-day lunar cycle,
            // so the next call returns the following occurrence, not the same one.
            searchDate = MDT.dateAddTimeInterval(phaseDate, 60*60*24*24);     // +24 days go new date search

        }

        searchDate = new Date();    // now

        for (int k=0; k<12; k++){    // go months

            // Same stepping as the new-moon loop, for first quarters coded 2.
            phaseDate = CALC.nextFirstQuarter(searchDate);
            if (phaseDate != null){
                Map<String, String> map = new HashMap<String, String>();                    // create
                map.put("phase", "2");               // first quarter
                map.put("date", String.valueOf(phaseDate.getTime()));
                tableData.add(map);                                                         // add
            }

            searchDate = MDT.dateAddTimeInterval(phaseDate, 60*60*24*24);     // +24 days go new date search


        }

        searchDate = new Date();    // now

        for (int k=0; k<12; k++){    // go months

            // Same stepping, for full moons coded 4.
            phaseDate = CALC.nextFullMoon(searchDate);
            if (phaseDate != null){
                Map<String, String> map = new HashMap<String, String>();                    // create
                map.put("phase", "4");               // full moon
                map.put("date", String.valueOf(phaseDate.getTime()));
                tableData.add(map);                                                         // add
            }

            searchDate = MDT.dateAddTimeInterval(phaseDate, 60*60*24*24);     // +24 days go new date search

        }

        searchDate = new Date();    // now

        for (int k=0; k<12; k++){    // go months

            // Same stepping, for last quarters coded 6.
            phaseDate = CALC.nextLastQuarter(searchDate);
            if (phaseDate != null){
                Map<String, String> map = new HashMap<String, String>();                    // create
                map.put("phase", "6");               // last quarter
                map.put("date", String.valueOf(phaseDate.getTime()));
                tableData.add(map);                                                         // add
            }

            searchDate = MDT.dateAddTimeInterval(phaseDate, 60*60*24*24);     // +24 days go new date search

        }




        // sort Array of dictionary
        Collections.sort( tableData, new Comparator<Map<String, String>>(){
            // Dates are compared as decimal strings, which matches chronological order while all
            // values have the same number of digits (13 for current epoch milliseconds), so the
            // four lists merge into one timeline.
            public int compare( Map<String, String> s1, Map<String, String> s2 ) {
                return s1.get("date").compareToIgnoreCase( s2.get("date") );
            }
        });




        // The header is drawn only after V has been created above; reloadData then replaces every
        // table row.
        setHeader();    // set default symbols of moon
        reloadData();   // load table
    }   // END getMoonPhases



    /**
     * Fills the first four header columns in order with a localized phase name and a moon image at
     * angle 0, 90, 180 or 270; any column past the fourth is left unchanged. Each column must
     * contain textViewDay and imageViewMoon.
     */
    public void setHeader(){

        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutHeader);
        int count = layout.getChildCount();

        for (int k=0; k<count; k++) {

            LinearLayout columnLayout = (LinearLayout) layout.getChildAt(k);

            TextView textViewDay = (TextView) columnLayout.findViewById(R.id.textViewDay);
            ImageView imageViewMoon = (ImageView) columnLayout.findViewById(R.id.imageViewMoon);

            if (k==0){
                textViewDay.setText( LC.stringById("Phase0") );

                // V.moon takes every value as a string; width is read from the image's layout
                // params, and the bright-limb angle is turned off for these fixed symbols.
                int width = imageViewMoon.getLayoutParams().width;
                Map<String, String> map = new HashMap<String, String>();                // create
                map.put("width", Integer.toString(width));
                map.put("phaseAngle", Double.toString(0));
                map.put("limbAngle", Double.toString(0));
                map.put("redMoon", Boolean.toString(false));
                map.put("limbAngleEnable", Boolean.toString(false));
                V.moon(map, imageViewMoon);     // update View
            }
            if (k==1){
                textViewDay.setText( LC.stringById("Phase2") );

                int width = imageViewMoon.getLayoutParams().width;
                Map<String, String> map = new HashMap<String, String>();                // create
                map.put("width", Integer.toString(width));
                map.put("phaseAngle", Double.toString(90));
                map.put("limbAngle", Double.toString(0));
                map.put("redMoon", Boolean.toString(false));
                map.put("limbAngleEnable", Boolean.toString(false));
                V.moon(map, imageViewMoon);     // update View

            }
            if (k==2){
                textViewDay.setText( LC.stringById("Phase4") );

                int width = imageViewMoon.getLayoutParams().width;
                Map<String, String> map = new HashMap<String, String>();                // create
                map.put("width", Integer.toString(width));
                map.put("phaseAngle", Double.toString(180));
                map.put("limbAngle", Double.toString(0));
                map.put("redMoon", Boolean.toString(false));
                map.put("limbAngleEnable", Boolean.toString(false));
                V.moon(map, imageViewMoon);     // update View

            }
            if (k==3){
                textViewDay.setText( LC.stringById("Phase6") );

                int width = imageViewMoon.getLayoutParams().width;
                Map<String, String> map = new HashMap<String, String>();                // create
                map.put("width", Integer.toString(width));
                map.put("phaseAngle", Double.toString(270));
                map.put("limbAngle", Double.toString(0));
                map.put("redMoon", Boolean.toString(false));
                map.put("limbAngleEnable", Boolean.toString(false));
                V.moon(map, imageViewMoon);     // update View
            }

        }

    }


    /**
     * Clears the table and adds one row per tableData entry in sorted order. Each row fills only
     * the column matching its phase code (0 first, 2 second, 4 third, 6 fourth) with the
     * medium-style date and the time, leaving the other three as inflated. Any other code fills no
     * column.
     */
    public void reloadData() {

        LayoutInflater inflater = LayoutInflater.from(this);
        TableLayout tableLayoutTable = (TableLayout) findViewById(R.id.table);

        tableLayoutTable.removeAllViews();  // remove all rows

        int dayCount = tableData.size();

        for (int k=0; k<dayCount; k++) {

            TableRow tableRowTemplate = (TableRow) inflater.inflate(R.layout.table_row_moon_phase, null);    // new Row
            LinearLayout rowLayout = (LinearLayout) tableRowTemplate.findViewById(R.id.contentLayout);

            Map<String, String> dictionary = tableData.get(k);

            int phase = Integer.parseInt(dictionary.get("phase"));
            // Parses the stored string back into epoch milliseconds.
            Date date = new Date(Long.parseLong(dictionary.get("date")));

            LinearLayout rowLayoutView = (LinearLayout) rowLayout.getChildAt(0);

            if (phase==0){
                rowLayoutView = (LinearLayout) rowLayout.getChildAt(0);
                TextView textViewDate = (TextView) rowLayoutView.findViewById(R.id.textViewDate);
                TextView textViewTime = (TextView) rowLayoutView.findViewById(R.id.textViewTime);
                textViewDate.setText( MDT.dateMediumStyle(date) );
                textViewTime.setText( MDT.time(date) );


            }
            if (phase==2){
                rowLayoutView = (LinearLayout) rowLayout.getChildAt(1);
                TextView textViewDate = (TextView) rowLayoutView.findViewById(R.id.textViewDate);
                TextView textViewTime = (TextView) rowLayoutView.findViewById(R.id.textViewTime);
                textViewDate.setText( MDT.dateMediumStyle(date) );
                textViewTime.setText( MDT.time(date) );

            }
            if (phase==4){
                rowLayoutView = (LinearLayout) rowLayout.getChildAt(2);
                TextView textViewDate = (TextView) rowLayoutView.findViewById(R.id.textViewDate);
                TextView textViewTime = (TextView) rowLayoutView.findViewById(R.id.textViewTime);
                textViewDate.setText( MDT.dateMediumStyle(date) );
                textViewTime.setText( MDT.time(date) );

            }
            if (phase==6){
                rowLayoutView = (LinearLayout) rowLayout.getChildAt(3);
                TextView textViewDate = (TextView) rowLayoutView.findViewById(R.id.textViewDate);
                TextView textViewTime = (TextView) rowLayoutView.findViewById(R.id.textViewTime);
                textViewDate.setText( MDT.dateMediumStyle(date) );
                textViewTime.setText( MDT.time(date) );

            }


            // Alternates row colors. For even k, k/2f has no fraction: k=2 gives 1.0-1.0=0 and the
            // contrast color, while k=3 gives 2.0-1.5=0.5 and the normal background.
            if (Math.ceil(k/2f) - k/2f == 0)
            {
                tableRowTemplate.setBackgroundColor(ContextCompat.getColor(context, R.color.navBackgroundColor));  // row contrast color
            }
            else
            {
                tableRowTemplate.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
            }


            // Index k keeps rows in tableData order because the table was emptied above.
            tableLayoutTable.addView(tableRowTemplate, k);  // add
        }



    }

    /**
     * Builds a new interstitial with the banner_full_screen unit ID and requests an ad; onAdLoaded
     * shows it once isLoaded confirms it. mInterstitialAd is final so the anonymous listener can
     * reach it.
     */
    public void showFullScreenAd(){

        final InterstitialAd mInterstitialAd = new InterstitialAd(this);

        // set the ad unit ID
        mInterstitialAd.setAdUnitId( getString(R.string.banner_full_screen) );

        AdRequest adRequest = new AdRequest.Builder().build();


        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd( adRequest );
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
    }





}
