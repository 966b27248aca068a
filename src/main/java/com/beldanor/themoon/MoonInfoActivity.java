/*
 * Shows moon and sun details for one moment of a chosen day, which arrives in the launching intent
 * as epoch milliseconds. Each onResume computes the day's bounds and the month's rise/set data,
 * splits the day strip into one to three segments at the points found in that data, and sizes the
 * segment labels and colour bars. showCalculations then rebuilds the phase texts, the moon image
 * parameters and a list of title/value row maps, which reloadData turns into table rows. A
 * one-second Handler timer repeats showCalculations while the activity is resumed, following the
 * clock while showCurrentDay is set and the slider is untouched. Moving the slider pins currentDay
 * inside the day and reruns onResume, and tapping a segment opens DayInfoActivity with that
 * segment's data serialized into the intent.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Registered as the slider's delegate in onCreate, so sliderValueChanged receives each slider move
 * and can set currentDay to a time between startOfDay and endOfDay.
 */
public class MoonInfoActivity extends AppCompatActivity implements GVSlider.Delegate {

    /**
     * Copied from MainActivity when the activity is constructed; it gates every Log.i call here.
     */
    public boolean showLog = MainActivity.showLog;
    /**
     * True between startTimer and stopTimer; the runnable re-arms itself only while this is set.
     */
    public boolean started = false ;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and the
     * runnable it posts may update views directly.
     */
    private Handler handler = new Handler ();

    /**
     * The moment being shown: set from the intent, replaced by the current time on each tick while
     * following the clock, or set by the slider.
     */
    public Date currentDay;
    public Date dateCalendar;
    public Date startOfDay;
    public Date endOfDay;
    /**
     * Result for dateCalendar; the keys read here are moonRise, moonSet, sunRise and sunSet
     * (millisecond strings), LBAS and pointsArray.
     */
    Map<String, String> dataThisDay;
    public Date lastUpdate = new Date();
    public boolean touchToTableScroll = false;
    /**
     * Month data computed in onResume and reused by every currentDayWithArrayRiseSet call until
     * the next onResume.
     */
    ArrayList<Map<String, String>> arrayRiseSet;
    /**
     * Rebuilt by every showCalculations; each map has "title" and "value", and may have "redColor"
     * or "Sun", which reloadData reads to colour the row.
     */
    ArrayList<Map<String, String>> tableDataArray;
    /**
     * Once true it stays true for this activity instance, so ticks no longer reset currentDay to
     * the current time.
     */
    public boolean sliderChanged;
    public boolean showCurrentDay;

    public TextView textViewDatePhase1, textViewDatePhase2, textViewMoonSize, textViewNextPhase1, textViewNextPhase2, textViewMoonPhase;
    public TextView textViewFirstDay, textViewNextDay, textViewThirdDay, textViewFirstDayColor, textViewNextDayColor, textViewThirdDayColor;
    public ImageView imageViewMoon;
    Views V;
    public LinearLayout linearLayoutMoon;
    public GVSlider sliderTime;

    public AdView mAdView;

    public Localize LC;
    public ManageDateAndTime MDT;
    public Calculate CALC;
    Context context;
    SharedPreferences preference;
    SharedPreferences.Editor preferenceEditor;

    /**
     * Millisecond timestamp strings parsed in onResume; its size of 0, 1 or 2 chooses how many
     * segments the day strip has.
     */
    ArrayList <String> pointsArray;
    /**
     * Data for the first segment; this and the next two maps are set in onResume only for segments
     * that exist, and each openXDayInfo handler does nothing while its map is null.
     */
    Map<String, String> firstCalculation;
    Map<String, String> nextCalculation;
    Map<String, String> thirdCalculation;

    public TableLayout table;

    /**
     * Builds the custom action bar, creates the helper objects, reads the intent extras and binds
     * the views. It must run before onResume, which relies on currentDay, MDT, CALC and sliderTime
     * being set here. The "currentDay" extra must be a decimal string of epoch milliseconds, or
     * Long.parseLong throws and the activity fails to start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moon_info);
        context = getApplicationContext();

        ActionBar bar = getSupportActionBar ();

        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled (false);

        LayoutInflater mInflater = LayoutInflater.from(this);

        View navBack = mInflater.inflate(R.layout.nav_back, null);

        bar.setCustomView(navBack);
        bar.setDisplayShowCustomEnabled(true);
        // Once setCustomView has attached navBack its parent is the Toolbar; zero insets let the
        // back view start at the very left edge.
        Toolbar parent =(Toolbar) navBack.getParent();
        parent.setContentInsetsAbsolute(0,0);

        TextView titleView = (TextView) navBack.findViewById(R.id.titleView);

        LC = new Localize (context);
        V = new Views (context);
        CALC = new Calculate (context);
        MDT = new ManageDateAndTime (context);

        // showCurrentDay, read next, decides whether showCalculations replaces this value with the
        // current time on every tick.
        currentDay = new Date(Long.parseLong(getIntent().getExtras().getString("currentDay")));
        showCurrentDay = getIntent().getExtras().getBoolean("showCurrentDay");
        // Builds a string key from the month number, e.g. month 3 gives "month_3", which is looked
        // up for the title.
        String monthTitle = String.format("month_%d", MDT.monthNumber(currentDay));

        titleView.setText(String.format("%s %d, %d", LC.stringById(monthTitle), MDT.dayNumber(currentDay), MDT.yearNumber(currentDay)));
        // Within 600000 ms (ten minutes) of the current time, the generic title replaces the dated
        // one; a day opened five minutes ago shows the generic title.
        if (Math.abs(currentDay.getTime() - new Date().getTime()) < 600000){
            titleView.setText(LC.stringById("moonInfoTitle"));
        }
        ((TextView) navBack.findViewById(R.id.textViewBack)).setText(LC.stringById("back"));


        // Acts on ACTION_DOWN, so going back starts at first touch; returning false leaves the
        // event unconsumed.
        navBack.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    new Animation (context).pushBack(view);
                    onBackPressed();
                }
                return false;
            }
        });

        textViewMoonPhase = (TextView) findViewById (R.id.textViewMoonPhase);
        textViewMoonSize = (TextView) findViewById (R.id.textViewMoonSize);
        textViewNextPhase1 = (TextView) findViewById (R.id.textViewNextPhase1);
        textViewDatePhase1 = (TextView) findViewById (R.id.textViewDatePhase1);
        textViewNextPhase2 = (TextView) findViewById (R.id.textViewNextPhase2);
        textViewDatePhase2 = (TextView) findViewById (R.id.textViewDatePhase2);
        imageViewMoon = (ImageView) findViewById(R.id.imageViewMoon);

        textViewFirstDay = (TextView) findViewById (R.id.textViewFirstDay);
        textViewNextDay = (TextView) findViewById (R.id.textViewNextDay);
        textViewThirdDay = (TextView) findViewById (R.id.textViewThirdDay);

        textViewFirstDayColor = (TextView) findViewById (R.id.textViewFirstDayColor);
        textViewNextDayColor = (TextView) findViewById (R.id.textViewNextDayColor);
        textViewThirdDayColor = (TextView) findViewById (R.id.textViewThirdDayColor);

        // Wraps the slider around sliderLayout; the delegate assignment below routes its moves to
        // sliderValueChanged.
        sliderTime = new GVSlider((RelativeLayout)findViewById(R.id.sliderLayout));
        if (context != null) {
            sliderTime.tipSetTextColor(ContextCompat.getColor(context, R.color.redColor));
        }
        sliderTime.delegate = this;

    }


    /**
     * Plays the slide animations mirroring those used when DayInfoActivity is opened.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.drawable.slide_in_left, R.drawable.slide_out_right);
    }

    /**
     * Recomputes everything that depends on the chosen day. updateData calls it again after every
     * slider move, so each step here runs many times per visit and must tolerate repeats.
     */
    @Override
    public void onResume (){
        super.onResume ();

        if (showLog) {
            Log.i ("0", getLocalClassName () + " viewWillAppear");
        }

        // Preferences are fetched on every resume, so switches changed elsewhere take effect as
        // soon as the screen returns.
        preference = PreferenceManager.getDefaultSharedPreferences (context);
        preferenceEditor = preference.edit ();

        // With removeAds set, the banner layout's height is set to 0 and any existing ad view is
        // destroyed; otherwise a new ad request is loaded each time this runs.
        if (preference.getBoolean ("removeAds", false)){
            View layout = findViewById (R.id.layoutBanner);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = 0;

            if (mAdView != null) {
                mAdView.destroy ();
            }
        } else {
            mAdView = (AdView) findViewById (R.id.adView);
            AdRequest adRequest = new AdRequest.Builder ().build ();
            mAdView.loadAd (adRequest);
        }

        // endOfDay is startOfDay plus 24 * 3600 - 1, one unit short of a full day at the scale
        // dateAddTimeInterval uses.
        startOfDay = MDT.startOfDay(currentDay);
        endOfDay = MDT.dateAddTimeInterval(startOfDay, 24 * 3600 - 1);
        // Slider position as a fraction of the day; e.g. currentDay at 18:00 gives 64800000 ms /
        // 86400 / 1000 = 0.75.
        sliderTime.value =  (currentDay.getTime() - startOfDay.getTime()) / (24.0 * 3600.0) / 1000.0;
        sliderTime.setButtonBackground (R.drawable.moon_slider24);

        // The month data is computed once per onResume; every timer tick after this reuses
        // arrayRiseSet.
        arrayRiseSet = CALC.realMoonRiseSetThisMonth (currentDay);
        dataThisDay = CALC.currentDayWithArrayRiseSet (currentDay, arrayRiseSet);

        // The points string is expected as a bracketed, comma-separated list such as "[A, B]": the
        // first and last characters are dropped, the rest is split on commas, and each piece is
        // trimmed, with blanks skipped, so "[]" gives an empty list.
        pointsArray = new ArrayList <> ();
        if (dataThisDay.get ("pointsArray") != null){
            String pointsString = dataThisDay.get ("pointsArray");
            pointsString = pointsString.substring(1, pointsString.length() - 1);
            String[] pointsStringArray = pointsString.split (",");
            for (String iPoint : pointsStringArray) {
                if (iPoint.trim ().length () > 0) {
                    pointsArray.add (iPoint.trim ());
                }
            }
        }
        int cp1 = 0;
        int cp2 = 0;
        int cp3 = 0;
        // The usable strip width is the screen width minus 40 dp, shared between the segments.
        Display display = getWindowManager ().getDefaultDisplay ();
        Point size = new Point ();
        display.getSize (size);
        int width = size.x - dpToPx(40);

        // With no points, a single segment fills the whole width and the other two labels are
        // blank.
        if (pointsArray.size () == 0){
            firstCalculation = CALC.currentDayWithArrayRiseSet (startOfDay, arrayRiseSet);
            textViewFirstDay.setText(String.format("%s %d", LC.stringById ("Day"),(int)Float.parseFloat(firstCalculation.get("day"))));
            textViewNextDay.setText("");
            textViewThirdDay.setText("");

            cp1 = width;
        }
        // One point: cp1 is proportional to the time from start of day to the point, e.g. width
        // 1000 px and a point at 06:00 gives 1000 * 21600000 / 86400 / 1000 = 250, leaving cp2 =
        // 750.
        if (pointsArray.size () == 1){
            firstCalculation = CALC.currentDayWithArrayRiseSet (startOfDay, arrayRiseSet);
            // Evaluated 5000 ms after the boundary, so the lookup lands inside the new segment
            // rather than on the boundary instant.
            nextCalculation = CALC.currentDayWithArrayRiseSet (new Date(Long.parseLong(pointsArray.get(0)) + 5000), arrayRiseSet);

            textViewFirstDay.setText(String.format("%s %d", LC.stringById ("Day"),(int)Float.parseFloat(firstCalculation.get("day"))));
            textViewNextDay.setText(String.format("%s %d", LC.stringById ("Day"),(int)Float.parseFloat(nextCalculation.get("day"))));
            textViewThirdDay.setText("");

            cp1 = (int)(1.0 * width * (new Date(Long.parseLong(pointsArray.get(0))).getTime() - startOfDay.getTime()) / (24.0 * 3600.0) / 1000.0);
            cp2 = width - cp1;
        }
        // Two points: cp1 runs from start of day to the first point, cp3 from the second point to
        // endOfDay, and the middle gets the rest; points at 06:00 and 18:00 with width 1000 give
        // 250, about 250 (endOfDay is one second short) and 500.
        if (pointsArray.size () == 2){
            firstCalculation = CALC.currentDayWithArrayRiseSet (startOfDay, arrayRiseSet);
            nextCalculation = CALC.currentDayWithArrayRiseSet (new Date(Long.parseLong(pointsArray.get(0)) + 5000), arrayRiseSet);
            thirdCalculation = CALC.currentDayWithArrayRiseSet (new Date(Long.parseLong(pointsArray.get(1)) + 5000), arrayRiseSet);

            textViewFirstDay.setText(String.format("%s %d", LC.stringById ("Day"),(int)Float.parseFloat(firstCalculation.get("day"))));
            textViewNextDay.setText(String.format("%s %d", LC.stringById ("Day"),(int)Float.parseFloat(nextCalculation.get("day"))));
            textViewThirdDay.setText(String.format("%s %d", LC.stringById ("Day"),(int)Float.parseFloat(thirdCalculation.get("day"))));

            cp1 = (int)(1.0 * width * (new Date(Long.parseLong(pointsArray.get(0))).getTime() - startOfDay.getTime()) / (24 * 3600) / 1000.0);
            cp3 = (int)(1.0 * width * (endOfDay.getTime() - new Date(Long.parseLong(pointsArray.get(1))).getTime()) / (24 * 3600) / 1000.0);
            cp2 = width - cp1 - cp3;
        }

        // The colour bars get the exact proportional widths, before the minimum clamp below is
        // applied.
        ViewGroup.LayoutParams lp0 = textViewFirstDayColor.getLayoutParams ();
        lp0.width = cp1;
        textViewFirstDayColor.setLayoutParams (lp0);
        lp0 = textViewNextDayColor.getLayoutParams ();
        lp0.width = cp2;
        textViewNextDayColor.setLayoutParams (lp0);
        lp0 = textViewThirdDayColor.getLayoutParams ();
        lp0.width = cp3;
        textViewThirdDayColor.setLayoutParams (lp0);

        // Labels need at least 80 dp, e.g. 160 px at density 2. cp1 is raised to that minimum, cp3
        // only when its segment exists (non-zero), the middle takes what is left, and if that is
        // under the minimum it is raised and cp1 gives way. Example: width 1000, cp1 100, cp3 0
        // gives cp1 160 and cp2 840.
        int minColorWidth = dpToPx(80);
        if (cp1 <= minColorWidth){
            cp1 = minColorWidth;
        }
        if (cp3 <= minColorWidth && cp3 != 0  ){
            cp3 = minColorWidth;
        }
        cp2 = width - cp1 - cp3;
        if (cp2 < minColorWidth){
            cp2 = minColorWidth;
            cp1 = width - cp2 - cp3;
        }

        // Labels take the clamped widths so short segments still fit their text, while the colour
        // bars keep the true proportions.
        lp0 = textViewFirstDay.getLayoutParams ();
        lp0.width = cp1;
        textViewFirstDay.setLayoutParams (lp0);
        lp0 = textViewNextDay.getLayoutParams ();
        lp0.width = cp2;
        textViewNextDay.setLayoutParams (lp0);
        lp0 = textViewThirdDay.getLayoutParams ();
        lp0.width = cp3;
        textViewThirdDay.setLayoutParams (lp0);

        linearLayoutMoon = (LinearLayout) findViewById (R.id.linearLayoutMoon);

        // The touch listener returns false, so the scroll view still scrolls on its own, and
        // requestDisallowInterceptTouchEvent(true) asks its parents not to take its touches.
        final ScrollView tableScroll = (ScrollView) findViewById(R.id.tableScroll);
        tableScroll.requestDisallowInterceptTouchEvent (true);
        tableScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // showCalculations fills the screen at once; startTimer schedules the next refresh one
        // second later.
        showCalculations ();
        startTimer ();

    }

    /**
     * Stopping the timer here means no ticks run while the screen is hidden; onResume starts it
     * again.
     */
    @Override
    public void onPause (){
        super.onPause ();

        if (showLog) {
            Log.i ("0", getLocalClassName () + " viewWillDisappear");
        }

        stopTimer ();
    }

    /**
     * The ad view is destroyed before the activity's own teardown.
     */
    @Override
    protected void onDestroy (){
        if (mAdView != null) {
            mAdView.destroy ();
        }
        super.onDestroy ();
    }

    /**
     * Clearing started first means a tick already running will not re-arm itself after the pending
     * callback is removed.
     */
    public void stopTimer (){
        started = false;
        handler.removeCallbacks (runnable);

    }

    /**
     * Removing callbacks before posting keeps at most one pending tick, even when onResume calls
     * this while a tick is already queued.
     */
    public void startTimer (){
        started = true;
        handler.removeCallbacks (runnable);
        handler.postDelayed (runnable, 1000);
    }

    /**
     * Each tick redraws and then re-arms only while started, giving one refresh per second.
     */
    private Runnable runnable = new Runnable () {
        @Override
        public void run () {
            showCalculations();

            if (started) {
                startTimer ();
            }
        }
    };

    /**
     * Rebuilds every time-dependent view for currentDay and ends with reloadData. It reads
     * startOfDay, endOfDay, arrayRiseSet, pointsArray and preference, so onResume must have run
     * first.
     */
    public void showCalculations () {

        // The displayed time follows the clock only until the slider is first moved.
        if ( ! sliderChanged && showCurrentDay){
            currentDay = new Date();
        }
        dateCalendar = currentDay;
        dataThisDay = CALC.currentDayWithArrayRiseSet (dateCalendar, arrayRiseSet);

        setSliderTime (sliderTime);

        double angle = CALC.phaseAngle (dateCalendar);
        // Illumination is 0.5 minus half the cosine term: a cosine of 1 shows "0.0%", 0 shows
        // "50.0%", and -1 shows "100.0%".
        double illumination = (0.5 - CALC.cos (CALC.deg2rad (angle)) * 0.5);
        textViewMoonSize.setText(String.format("%1.1f%%",illumination * 100));
        textViewMoonPhase.setText(CALC.moonPhase (angle));

        Date newMoonDate = CALC.nextNewMoon (dateCalendar);
        Date fullMoonDate = CALC.nextFullMoon (dateCalendar);
        // Whichever of the next new and full moon comes first fills the first slot; e.g. full moon
        // in 3 days and new moon in 17 puts the full moon first.
        if (newMoonDate.getTime() < fullMoonDate.getTime()) {
            textViewNextPhase1.setText (LC.stringById ("Phase0"));
            textViewDatePhase1.setText (String.format("%s  %d", LC.stringById (String.format ("month_%d", MDT.monthNumber (newMoonDate))), MDT.dayNumber (newMoonDate)));
            textViewNextPhase2.setText (LC.stringById ("Phase4"));
            textViewDatePhase2.setText (String.format("%s  %d", LC.stringById (String.format ("month_%d", MDT.monthNumber (fullMoonDate))), MDT.dayNumber (fullMoonDate)));
        } else {
            textViewNextPhase2.setText (LC.stringById ("Phase0"));
            textViewDatePhase2.setText (String.format("%s  %d", LC.stringById (String.format ("month_%d", MDT.monthNumber (newMoonDate))), MDT.dayNumber (newMoonDate)));
            textViewNextPhase1.setText (LC.stringById ("Phase4"));
            textViewDatePhase1.setText (String.format("%s  %d", LC.stringById (String.format ("month_%d", MDT.monthNumber (fullMoonDate))), MDT.dayNumber (fullMoonDate)));
        }

        // Both values must be millisecond strings; Long.parseLong throws if either is missing.
        Date moonrise  = new Date(Long.parseLong(dataThisDay.get("moonRise")));
        Date moonset  = new Date(Long.parseLong(dataThisDay.get("moonSet")));


        String moonriseString = MDT.time (moonrise);
        String moonsetString = MDT.time (moonset);
        // Shows time alone when the event is on the displayed day, otherwise date and time; only
        // day-of-month numbers are compared.
        if (MDT.dayNumber (currentDay) != MDT.dayNumber (moonrise)) {
            moonriseString = MDT.dateAndTime (moonrise);
        }
        if (MDT.dayNumber (currentDay) != MDT.dayNumber (moonset)) {
            moonsetString = MDT.dateAndTime (moonset);
        }

        tableDataArray = new ArrayList <> ();

        // Rows stay in chronological order: when the set comes before the rise, the set row is
        // added first.
        if (moonset.getTime () > moonrise.getTime ()){
            Map<String, String> moonRiseRowSet = new HashMap<String, String> ();
            moonRiseRowSet.put ("title", LC.stringById ("Moonrise"));
            moonRiseRowSet.put ("value", moonriseString);
            tableDataArray.add (moonRiseRowSet);

            Map<String, String> moonSetRowSet = new HashMap<String, String> ();
            moonSetRowSet.put ("title", LC.stringById ("Moonset"));
            moonSetRowSet.put ("value", moonsetString);
            tableDataArray.add (moonSetRowSet);
        } else {
            Map<String, String> moonSetRowSet = new HashMap<String, String> ();
            moonSetRowSet.put ("title", LC.stringById ("Moonset"));
            moonSetRowSet.put ("value", moonsetString);
            tableDataArray.add (moonSetRowSet);

            Map<String, String> moonRiseRowSet = new HashMap<String, String> ();
            moonRiseRowSet.put ("title", LC.stringById ("Moonrise"));
            moonRiseRowSet.put ("value", moonriseString);
            tableDataArray.add (moonRiseRowSet);
        }

        Map<String, String> RowSet;

        // New and full moon rows are red and appear only when the event falls on this day; the
        // lookup uses startOfDay, so the result is the same at every time of the day.
        if (CALC.newMoonByDate (startOfDay) != null){
            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Phase0"));
            RowSet.put ("value", MDT.time (CALC.newMoonByDate (startOfDay)));
            RowSet.put ("redColor", "1");
            tableDataArray.add (RowSet);
        }

        if (CALC.fullMoonByDate (startOfDay) != null){
            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Phase4"));
            RowSet.put ("value", MDT.time (CALC.fullMoonByDate (startOfDay)));
            RowSet.put ("redColor", "1");
            tableDataArray.add (RowSet);
        }

        // LBAS is expected in map text form, "{key=value, key=value}": braces are stripped and ",
        // " becomes a line break so Properties.load reads one key=value per line, then each value
        // becomes a Double. E.g. "{azimuth=120.5, altitude=30.1}" yields azimuth 120.5 and
        // altitude 30.1; a non-numeric value throws NumberFormatException.
        String dataLBAS = dataThisDay.get ("LBAS");

        Properties props = new Properties ();
        try {
            props.load (new StringReader (dataLBAS.substring (1, dataLBAS.length () - 1).replace(", ", "\n")));
        } catch (IOException e) {
            e.printStackTrace ();
        }
        Map<String, Double> LBAS = new HashMap<> ();
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            LBAS.put((String) e.getKey(), Double.valueOf((String) e.getValue()));
        }

        // Each optional row is added only when its switch preference is true (default false), and
        // the order of these blocks sets the table order.
        if (preference.getBoolean ("AzimuthSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Azimuth"));
            RowSet.put ("value", ManageUnits.angleToMinSec (LBAS.get ("azimuth")));
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("AltitudeSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Altitude"));
            RowSet.put ("value", ManageUnits.angleToMinSec (LBAS.get ("altitude")));
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("DistanceSwitch", false)) {

            // kmOrMiles 0 shows kilometres; any other value converts with km2miles and labels the
            // result in miles.
            int kmOrMiles = preference.getInt ("kmOrMiles", 0);
            double distance = LBAS.get ("distanceToMoon");
            String distanceString;
            if (kmOrMiles == 0) {
                distanceString = String.format ("%s %s", ManageUnits.formatDistanceValue(distance), LC.stringById ("km"));
            } else {
                distanceString = String.format("%s %s", ManageUnits.formatDistanceValue(ManageUnits.km2miles (distance)), LC.stringById ("miles"));
            }

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Distance"));
            RowSet.put ("value", distanceString);
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("AngularDiameterSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("AngularDiameter"));
            RowSet.put ("value", ManageUnits.angleToMinSec(LBAS.get("moonSizeAngle")));
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("EclipticLongitudeSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("EclipticLongitude"));
            RowSet.put ("value", ManageUnits.angleToMinSec(LBAS.get("lambdaMoon")));
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("EclipticLatitudeSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("EclipticLatitude"));
            RowSet.put ("value", ManageUnits.angleToMinSec(LBAS.get("betaMoon")));
            tableDataArray.add (RowSet);

        }
        if (preference.getBoolean ("ObliquityOfTheEclipticSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("ObliquityOfTheEcliptic"));
            RowSet.put ("value", ManageUnits.angleToMinSec(LBAS.get("epsilon")));
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("LSTSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("LST"));
            // LST is scaled by 15 before angleToHourMinSec, the same hours-to-angle step used for
            // the day length below; e.g. 2.5 becomes 37.5.
            RowSet.put ("value", ManageUnits.angleToHourMinSec(LBAS.get("LST") * 15.0));
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("RightAscensionSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("RightAscension"));
            // Unlike LST, right ascension is passed without scaling.
            RowSet.put ("value", ManageUnits.angleToHourMinSec(LBAS.get("alphaMoon")));
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("DeclinationSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Declination"));
            RowSet.put ("value", ManageUnits.angleToMinSec(LBAS.get("sigmaMoon")));
            tableDataArray.add (RowSet);

        }

        // Day length in seconds: the millisecond difference is divided by 1000 in long arithmetic
        // before it becomes a double.
        Date sunRise   = new Date(Long.parseLong(dataThisDay.get("sunRise")));
        Date sunSet   = new Date(Long.parseLong(dataThisDay.get("sunSet")));
        double dayLength = (sunSet.getTime() - sunRise.getTime()) / 1000;
        // Zero, NaN, or more than 86400 seconds either way is treated as a full day with no rise
        // or set time; a negative length becomes 0, which blanks the Daylength value.
        if (dayLength == 0 || CALC.isnan (dayLength) || Math.abs(dayLength) > 86400){
            dayLength = 86400;
            sunRise = null;
            sunSet = null;
        } else if (dayLength < 0) {
            dayLength = 0;
        }

        String sunriseString = MDT.time (sunRise);
        String sunsetString = MDT.time (sunSet);
        // Same day-number test as for moonrise: off-day times get the date added.
        if (MDT.dayNumber (currentDay) != MDT.dayNumber (sunRise)) {
            sunriseString = MDT.dateAndTime (sunRise);
        }
        if (MDT.dayNumber (currentDay) != MDT.dayNumber (sunSet)) {
            sunsetString = MDT.dateAndTime (sunSet);
        }

        if (preference.getBoolean ("SunriseSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Sunrise"));
            RowSet.put ("value", sunriseString);
            RowSet.put ("Sun", "1");
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("SunsetSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Sunset"));
            RowSet.put ("value", sunsetString);
            RowSet.put ("Sun", "1");
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("DaylengthSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Daylength"));
            // Seconds become hours and then an angle at 15 per hour, e.g. 43200 s gives 12 h and
            // 180; a zero length shows an empty value.
            RowSet.put ("value", dayLength == 0 ? "" : ManageUnits.angleToHourMinSec (dayLength / 3600.0 * 15.0));
            RowSet.put ("Sun", "1");
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("SunAzimuthSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Azimuth"));
            RowSet.put ("value", ManageUnits.angleToMinSec (LBAS.get ("sunAzimuth")));
            RowSet.put ("Sun", "1");
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("SunAltitudeSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("Altitude"));
            RowSet.put ("value", ManageUnits.angleToMinSec (LBAS.get ("sunAltitude")));
            RowSet.put ("Sun", "1");
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("SunDistanceSwitch", false)) {

            int kmOrMiles = preference.getInt ("kmOrMiles", 0);
            double distance = LBAS.get ("distanceToSun");
            String distanceString;
            if (kmOrMiles == 0) {
                distanceString = String.format ("%s %s", ManageUnits.formatDistanceValue(distance), LC.stringById ("km"));
            } else {
                distanceString = String.format("%s %s", ManageUnits.formatDistanceValue(ManageUnits.km2miles (distance)), LC.stringById ("miles"));
            }

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("SunDistance"));
            RowSet.put ("value", distanceString);
            RowSet.put ("Sun", "1");
            tableDataArray.add (RowSet);

        }

        if (preference.getBoolean ("SunAngularDiameterSwitch", false)) {

            RowSet = new HashMap<String, String> ();
            RowSet.put ("title", LC.stringById ("SunAngularDiameter"));
            RowSet.put ("value", ManageUnits.angleToMinSec(LBAS.get("sunSizeAngle")));
            RowSet.put ("Sun", "1");
            tableDataArray.add (RowSet);

        }

        // The segment holding dateCalendar is shown at full opacity, and the others at 0.38
        // (labels) and 0.2 (bars). With two points all comparisons at startOfDay and at each point
        // are strict, so at exactly those instants no branch runs and the previous alphas remain.
        if (pointsArray.size () == 2) {
            if (dateCalendar.getTime () > startOfDay.getTime () && dateCalendar.getTime () < new Date(Long.parseLong(pointsArray.get(0))).getTime()){
                textViewFirstDay.setAlpha (1);
                textViewNextDay.setAlpha (0.38f);
                textViewThirdDay.setAlpha (0.38f);
                textViewFirstDayColor.setAlpha (1);
                textViewNextDayColor.setAlpha (0.2f);
                textViewThirdDayColor.setAlpha (0.2f);
            }
            if (dateCalendar.getTime () > new Date(Long.parseLong(pointsArray.get(0))).getTime() && dateCalendar.getTime () < new Date(Long.parseLong(pointsArray.get(1))).getTime()){
                textViewFirstDay.setAlpha (0.38f);
                textViewNextDay.setAlpha (1);
                textViewThirdDay.setAlpha (0.38f);
                textViewFirstDayColor.setAlpha (0.2f);
                textViewNextDayColor.setAlpha (1);
                textViewThirdDayColor.setAlpha (0.2f);
            }
            if (dateCalendar.getTime () > new Date(Long.parseLong(pointsArray.get(1))).getTime() && dateCalendar.getTime() <= endOfDay.getTime()){
                textViewFirstDay.setAlpha (0.38f);
                textViewNextDay.setAlpha (0.38f);
                textViewThirdDay.setAlpha (1);
                textViewFirstDayColor.setAlpha (0.2f);
                textViewNextDayColor.setAlpha (0.2f);
                textViewThirdDayColor.setAlpha (1);
            }
        } else if (pointsArray.size () == 1){
            if (dateCalendar.getTime () < new Date(Long.parseLong(pointsArray.get(0))).getTime()){
                textViewFirstDay.setAlpha (1);
                textViewNextDay.setAlpha (0.38f);
                textViewThirdDay.setAlpha (0.38f);
                textViewFirstDayColor.setAlpha (1);
                textViewNextDayColor.setAlpha (0.2f);
                textViewThirdDayColor.setAlpha (0.2f);
            } else {
                textViewFirstDay.setAlpha (0.38f);
                textViewNextDay.setAlpha (1);
                textViewThirdDay.setAlpha (0.38f);
                textViewFirstDayColor.setAlpha (0.2f);
                textViewNextDayColor.setAlpha (1);
                textViewThirdDayColor.setAlpha (0.2f);
            }
        } else {
            textViewFirstDay.setAlpha (1);
            textViewNextDay.setAlpha (0.38f);
            textViewThirdDay.setAlpha (0.38f);
            textViewFirstDayColor.setAlpha (1);
            textViewNextDayColor.setAlpha (0.2f);
            textViewThirdDayColor.setAlpha (0.2f);
        }

            // Moon image parameters are passed as strings: width from imageViewMoon's current
            // layout params, the phase angle, the limb angle from LBAS "chiZ", the limbAngleEnable
            // preference, and "redMoon" always false here.
            int size = imageViewMoon.getLayoutParams ().width;
            double moonLimb =  LBAS.get ("chiZ");
            boolean limbAngleEnable = preference.getBoolean ("limbAngleEnable", false);
            Map<String, String> viewsParameters = new HashMap<> ();
            viewsParameters.put ("width", Integer.toString (size));
            viewsParameters.put ("phaseAngle", Double.toString (angle));
            viewsParameters.put ("limbAngle", Double.toString (moonLimb));
            viewsParameters.put ("redMoon", Boolean.toString (false));
            viewsParameters.put ("limbAngleEnable", Boolean.toString (limbAngleEnable));

            V.moon (viewsParameters, imageViewMoon);

        reloadData ();
    }

    /**
     * Rebuilds the whole table from tableDataArray; removeAllViews runs first so rows do not pile
     * up across one-second ticks.
     */
    public void reloadData (){

            table =(TableLayout) findViewById(R.id.table);

            LayoutInflater inflater = LayoutInflater.from(this);
            table.removeAllViews();

            int tableSize = tableDataArray.size ();
            TableRow tableRow;
            Map <String,String> tableRowSet;
            RelativeLayout rowLayout;
            for (int r = 0; r < tableSize; r++){

                tableRow = (TableRow) inflater.inflate(R.layout.table_row_default, null);
                rowLayout = (RelativeLayout) tableRow.findViewById (R.id.rowLayout);
                // The tag holds the row index that selectTableRow reads back.
                rowLayout.setTag (r);

                TextView titleTextView = (TextView) tableRow.findViewById (R.id.titleTtextView);
                TextView valueTextView = (TextView) tableRow.findViewById (R.id.valueTtextView);

                titleTextView.setTextColor (ContextCompat.getColor(context, R.color.moonColorLight));
                valueTextView.setTextColor (ContextCompat.getColor(context, R.color.moonColorDark));

                tableRowSet = tableDataArray.get (r);

                titleTextView.setText (tableRowSet.get ("title"));
                valueTextView.setText(tableRowSet.get ("value"));

                // Zebra striping: ceil(r / 2) equals r / 2 only for even r, so rows 0, 2, 4 get
                // navBackgroundColor and rows 1, 3, 5 get backgroundColor.
                double half_r = r/2f;
                double half_rounded = Math.ceil (half_r);

                if ((half_rounded - half_r) == 0){
                    rowLayout.setBackgroundColor (ContextCompat.getColor(context, R.color.navBackgroundColor));
                } else {
                    rowLayout.setBackgroundColor (ContextCompat.getColor(context, R.color.backgroundColor));
                }

                // Sun colours are applied after red ones, so a row carrying both keys would show
                // sun colours.
                if (tableRowSet.get ("redColor") != null){
                    titleTextView.setTextColor (ContextCompat.getColor(context, R.color.redColor));
                    valueTextView.setTextColor (ContextCompat.getColor(context, R.color.redColor));
                }
                if (tableRowSet.get ("Sun") != null){
                    titleTextView.setTextColor (ContextCompat.getColor(context, R.color.sunColorLight));
                    valueTextView.setTextColor (ContextCompat.getColor(context, R.color.sunColorDark));
                }

                // The last row gets a bottom margin equal to linearLayoutMoon's height; getHeight
                // returns 0 before that layout has been measured.
                ViewGroup.MarginLayoutParams relParams = (ViewGroup.MarginLayoutParams) rowLayout.getLayoutParams ();
                relParams.topMargin = 0;
                if (r == (tableSize - 1)){
                    relParams.bottomMargin = linearLayoutMoon.getHeight ();

                    tableRow.setBackgroundColor (ContextCompat.getColor(context, R.color.backgroundColor));
                }

                // Inserting at index r appends, since the table was emptied above.
                table.addView(tableRow,r);
            }

    }

    /**
     * Reads the index stored by reloadData and only logs it; the tag must be an Integer for the
     * cast to succeed.
     */
    public void selectTableRow (View view){

        int index = (int) view.getTag ();

        if (showLog) {
            Log.i ("0", "selectTableRow" + index);
        }
    }

    /**
     * Reruns all of onResume: preferences, ad, day bounds, slider value, segment widths, then
     * showCalculations and startTimer.
     */
    public void updateData (){
        onResume ();
    }

    /**
     * The slider value 0..1 is scaled by 86390 rather than 86400, so 1.0 lands ten units before
     * the 86400 mark and 0.5 gives 43195. sliderChanged is set first so the showCalculations run
     * inside onResume keeps this currentDay instead of taking the current time.
     */
    @Override
    public void sliderValueChanged (GVSlider sliderView, double value) {
        sliderChanged = true;
        currentDay = MDT.dateAddTimeInterval(startOfDay, value * 86390.0);
        updateData ();

        lastUpdate = new Date();

        // show infoTimeSlider
        setSliderTime (sliderView);
    }

    /**
     * The tip shows the time of currentDay.
     */
    public void setSliderTime (GVSlider sliderView) {

        sliderView.tipSetText (MDT.time (currentDay));

    }

    /**
     * Opens DayInfoActivity for the first segment. "dayNumber" is the rounded "day" value, e.g.
     * "12.6" gives 13, and "data" holds the map serialized with ObjectOutputStream. If
     * serialization throws, the stack trace is printed and the activity still opens without
     * "data".
     */
    public void openFirstDayInfo (View view){
        if (firstCalculation != null) {
            Intent intent = new Intent (this, DayInfoActivity.class);
            intent.putExtra ("dayNumber", Math.round (Float.valueOf (firstCalculation.get ("day"))));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream (bos);
                out.writeObject(firstCalculation);
                out.flush();
                intent.putExtra ("data", bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }

            startActivity (intent);
            overridePendingTransition (R.drawable.slide_in_right, R.drawable.slide_out_left);
        }
    }

    /**
     * Same as openFirstDayInfo, for the segment after the first point.
     */
    public void openNextDayInfo (View view){
        if (nextCalculation != null) {
            Intent intent = new Intent (this, DayInfoActivity.class);
            intent.putExtra ("dayNumber", Math.round (Float.valueOf (nextCalculation.get ("day"))));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream (bos);
                out.writeObject(nextCalculation);
                out.flush();
                intent.putExtra ("data", bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }

            startActivity (intent);
            overridePendingTransition (R.drawable.slide_in_right, R.drawable.slide_out_left);
        }
    }

    /**
     * Same as openFirstDayInfo, for the segment after the second point.
     */
    public void openThirdDayInfo (View view){
        if (thirdCalculation != null) {
            Intent intent = new Intent (this, DayInfoActivity.class);
            intent.putExtra ("dayNumber", Math.round (Float.valueOf (thirdCalculation.get ("day"))));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream (bos);
                out.writeObject(thirdCalculation);
                out.flush();
                intent.putExtra ("data", bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }

            startActivity (intent);
            overridePendingTransition (R.drawable.slide_in_right, R.drawable.slide_out_left);
        }
    }

    /**
     * Divides by the screen density and rounds; at density 2, 81 px gives 40.5 and rounds to 41
     * dp.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / displayMetrics.density);
    }

    /**
     * Multiplies by the screen density and rounds; at density 2.75, 40 dp gives 110 px, the margin
     * onResume subtracts from the screen width.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

}
