/*
 * Shows a month grid of moon data in one of three modes chosen by selectedSegment: 0 draws a moon
 * phase image per day with new and full moon times, 1 shows the moon's zodiac sign, and 2 lists
 * moon-day numbers. onCreate builds the action bar and restores the last viewed month from
 * preferences. onResume triggers the first load, and every later month or mode change goes through
 * reloadDataWithLoadingAnimation. That call debounces, computes the day list and per-day data on a
 * serial background executor, then rebuilds the table on the UI thread in reloadData.
 * openMoonInfo, rewardPrevMonth and rewardNextMonth only act once unlockOnce is set, which a
 * rewarded video does; banner, interstitial and rewarded ads come from the Google Mobile Ads
 * library.
 */
package com.beldanor.themoon;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own listener for the month picker (onDateSet) and for rewarded video events
 * (onRewarded and the other RewardedVideoAdListener callbacks).
 */
public class calendarActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
    RewardedVideoAdListener {

    /**
     * Copied once from MainActivity.showLog when the activity is constructed; it gates most Log.i
     * calls, but prevMonth and onDateSet also log without checking it.
     */
    public boolean showLog = MainActivity.showLog;
    public Context context;
    /**
     * Holds "selectedDayMonth" as epoch milliseconds in text form, and supplies the
     * "limbAngleEnable" and "ZodiacSign" settings read while drawing.
     */
    public SharedPreferences preference = null;
    public SharedPreferences.Editor preferenceEditor = null;
    public Localize LC;
    public Calculate CALC;
    public Views V;
    public ManageDateAndTime MDT;

    /**
     * Copied from MainActivity statics in onResume; cellWidth and cellHeight are derived there, so
     * they stay 0 until the first resume.
     */
    float screenWidth;
    float screenHeight;
    float density;
    float padding;
    float cellWidth;
    float cellHeight;

    public TableLayout table;
    /**
     * Grid index of the last tapped cell, set in openMoonInfo and read by selectMoonCell, which
     * may run later, after a rewarded video.
     */
    public int cellTag;

    public TextView textViewThisMonthYear;
    public TextView textViewDW1;
    public TextView textViewDW2;
    public TextView textViewDW3;
    public TextView textViewDW4;
    public TextView textViewDW5;
    public TextView textViewDW6;
    public TextView textViewDW7;

    public ImageButton imageButtonPrevMonth;
    public ImageButton imageButtonNextMonth;

    /**
     * Contains only fadeIn, from 0.2 to full opacity over 300 ms; it is attached to the table
     * after each load and to the two mode buttons.
     */
    public AnimationSet animation;
    public AlphaAnimation fadeOut;
    public AlphaAnimation fadeIn;
    public ImageView imageViewAnimation;
    public GVLoadingCircle loadingCircle;

    /**
     * nowDay is today's start of day plus two hours and marks today's cell; selectedDayMonth is
     * the date whose month is shown and is persisted on every change.
     */
    public Date nowDay;
    public Date selectedDayMonth;

    /**
     * Parallel lists indexed by grid position, in the same order as arrayDaysCalendar; loadMonth
     * fills them in the background and reloadData reads them.
     */
    public ArrayList<Date> arrayDaysCalendar;
    public ArrayList<ImageView> arrayMoonPhasesImage;
    public ArrayList<Integer> arraySignNumber;
    public ArrayList<ImageView> arraySignImage;
    public ArrayList<ArrayList<Integer>> arrayMoonDays;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Static, so the interstitial spacing is kept across instances of this activity within one
     * process.
     */
    public static Date dateLastShowInterstitialAd;
    private RewardedVideoAd rvAd;
    /**
     * Once true, showRewardAd performs the pending action directly instead of showing the video
     * again.
     */
    public boolean rewardAccepted;
    /**
     * Action to run after a reward: 1 previous month, 2 next month, 3 open the tapped day; any
     * other value does nothing.
     */
    public int rewardSwitch;

    /**
     * Kept only in this activity instance; it is not written to preferences, so a new instance
     * starts locked again.
     */
    private boolean unlockOnce = false;
    public long interstitialFrequencySeconds = 30;

    /**
     * Handler on the main thread that delays loadMonth; reloadCount is a generation number used to
     * discard stale background results.
     */
    private Handler handler = new Handler();
    private int reloadCount = 0;

    public DatePickerDialog datePickerDialog;
    /**
     * Lowest year prevMonth will save and display.
     */
    public int startYear = 1;

    public int selectedSegment;
    public ImageButton phaseButton;
    public ImageButton zodiacButton;

    /**
     * Makes onResume load the grid only on the first resume; returning from another screen keeps
     * the grid already built.
     */
    public boolean viewLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar);
        // The application context is used for the helpers and for ImageViews created on the
        // background thread in loadMonth.
        context       = getApplicationContext();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);
        // The inflated nav_back layout becomes the custom action bar view; its Toolbar parent
        // exists only after setCustomView, and zeroing its insets lets the view reach both edges.
        View view = mInflater.inflate(R.layout.nav_back, null);

        actionBar.setCustomView(view);
        actionBar.setDisplayShowCustomEnabled(true);
        Toolbar parent =(Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0,0);

        TextView titleView = (TextView) view.findViewById(R.id.titleView);

        preference       = PreferenceManager.getDefaultSharedPreferences(context);
        preferenceEditor = preference.edit();

        LC   = new Localize(context);
        CALC = new Calculate(context);
        V    = new Views(context);
        MDT  = new ManageDateAndTime(context);

        // getExtras returns null when the starting Intent has no extras, so callers must always
        // put extras, at least "selectedSegment", on it.
        Bundle bundle=getIntent().getExtras();
        selectedSegment = bundle.getInt("selectedSegment", 0);

        // segment 2 is the moon days calendar, which has no phase/zodiac switch
        if(selectedSegment!=2) {
            phaseButton = (ImageButton) view.findViewById(R.id.imageButtonNext1);
            phaseButton.setImageResource(R.drawable.phase3x);
            ((TextView) view.findViewById(R.id.textViewNext1)).setText(LC.stringById("Phases"));

            phaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarActivity.this.showPhases();
                }
            });

            zodiacButton = (ImageButton) view.findViewById(R.id.imageButtonNext0);
            zodiacButton.setImageResource(R.drawable.zodiac3x);
            ((TextView) view.findViewById(R.id.textViewNext0)).setText(LC.stringById("Zodiac"));
            zodiacButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarActivity.this.showZodiac();
                }
            });
            // Dims whichever mode button is inactive; phaseButton and zodiacButton are set only in
            // this branch, so they stay null in segment 2.
            setNavItems();
        }
        titleView.setText(LC.stringById("calendarTitle"));
        ((TextView) view.findViewById(R.id.textViewBack)).setText(LC.stringById("back"));
        // Segment 2 replaces the calendar title set just above.
        if(selectedSegment==2)
            titleView.setText(LC.stringById("MoonDays"));


        imageViewAnimation = (ImageView) findViewById(R.id.imageViewAnimation);
        loadingCircle = new GVLoadingCircle(imageViewAnimation);
        // The loading circle is drawn in 20 steps inside imageViewAnimation and spins while a
        // month is computed.
        loadingCircle.circleSteps = 20;

        fadeIn = new AlphaAnimation(0.2f, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(300);

        fadeOut = new AlphaAnimation(1, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(100);
        fadeOut.setDuration(300);

        animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);

        // On ACTION_DOWN the spinner is stopped, the button plays its press effect and the
        // activity goes back; returning false leaves the event unconsumed.
        view.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    if(loadingCircle!=null)
                        loadingCircle.stopAnimation();

                    Animation animation = new Animation(context);
                    animation.pushBack(v);

                    onBackPressed();
                }
                return false;
            }
        });

        imageButtonPrevMonth  = (ImageButton) findViewById(R.id.imageButtonPrevMonth);
        imageButtonNextMonth  = (ImageButton) findViewById(R.id.imageButtonNextMonth);
        textViewThisMonthYear = (TextView) findViewById(R.id.textViewThisMonthYear);
        ((TextView) findViewById(R.id.textViewPrevMonth)).setText(LC.stringById("previous"));
        ((TextView) findViewById(R.id.textViewNextMonth)).setText(LC.stringById("next"));
        textViewDW1       = (TextView) findViewById(R.id.textViewDW1);
        textViewDW2       = (TextView) findViewById(R.id.textViewDW2);
        textViewDW3       = (TextView) findViewById(R.id.textViewDW3);
        textViewDW4       = (TextView) findViewById(R.id.textViewDW4);
        textViewDW5       = (TextView) findViewById(R.id.textViewDW5);
        textViewDW6       = (TextView) findViewById(R.id.textViewDW6);
        textViewDW7       = (TextView) findViewById(R.id.textViewDW7);
        table             = (TableLayout) findViewById(R.id.table);

        // Today is start of day plus 7200 seconds; e.g. 00:00 becomes 02:00 of the same date, used
        // only for the day, month and year comparison in reloadData.
        nowDay           = MDT.dateAddTimeInterval(MDT.startOfDay(new Date()),2*3600.);
        selectedDayMonth  = MDT.startOfMonth(nowDay);

        // A stored value replaces the current month, so the calendar reopens on the month last
        // viewed; the value must parse as a long.
        if(preference.getString("selectedDayMonth",null)!=null)
            selectedDayMonth = new Date(Long.parseLong(preference.getString("selectedDayMonth","")));

        initRvAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the slide direction opposite to the one used when this screen or MoonInfoActivity
        // is opened.
        overridePendingTransition(R.drawable.slide_in_left, R.drawable.slide_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(showLog)
            Log.i("0", getLocalClassName()+" viewWillAppear");

        // A new banner request is sent on every resume, not only the first.
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        screenWidth = MainActivity.screenWidth;
        screenHeight = MainActivity.screenHeight;
        density = MainActivity.density;

        // Seven cells share the width; with padding at 0 and a 1080 px screen each cell is about
        // 154 px wide. cellHeight is at least 81 dp: with density 3 and height 1920, max(243, 240)
        // gives 243 px.
        cellWidth  = ( screenWidth - padding * 8.0f ) / 7.0f;
        cellHeight = Math.max(81*density, screenHeight/8);

        if(!viewLoaded){
            viewLoaded = true;

            reloadDataWithLoadingAnimation();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        if(showLog)
            Log.i("0", getLocalClassName()+" viewWillDisappear");
    }

    @Override
    protected void onDestroy() {
        if(mAdView!=null)
            mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Debounces requests: three calls within 20 ms cancel the earlier posts and run loadMonth
     * once. reloadCount rises on each call, so a result still computing for an earlier call is
     * ignored when it returns.
     */
    void reloadDataWithLoadingAnimation() {
        loadingCircle.startAnimation();
        reloadCount++;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,20);
    }

    /**
     * Runs on the main thread, so header texts and the title can be set directly in loadMonth.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadMonth();
        }
    };

    /**
     * Sets the title and weekday headers, builds the list of grid days (always 28, 35 or 42 of
     * them when dayWeekNumber returns 1 to 7), then computes per-day mode data on a background
     * executor and rebuilds the table on the UI thread.
     */
    public void loadMonth() {

        int indexDaysWeek;

        setNavigationTitle();

        indexDaysWeek = MDT.firstDayOfWeek();

        // When firstDayOfWeek returns 1 the headers start with DayWeek7 and the first column uses
        // offset 1; otherwise the headers start with DayWeek1 and indexDaysWeek is forced to 2.
        if (indexDaysWeek == 1) {
            textViewDW1.setText(LC.stringById("DayWeek7"));
            textViewDW2.setText(LC.stringById("DayWeek1"));
            textViewDW3.setText(LC.stringById("DayWeek2"));
            textViewDW4.setText(LC.stringById("DayWeek3"));
            textViewDW5.setText(LC.stringById("DayWeek4"));
            textViewDW6.setText(LC.stringById("DayWeek5"));
            textViewDW7.setText(LC.stringById("DayWeek6"));
        } else {
            textViewDW1.setText(LC.stringById("DayWeek1"));
            textViewDW2.setText(LC.stringById("DayWeek2"));
            textViewDW3.setText(LC.stringById("DayWeek3"));
            textViewDW4.setText(LC.stringById("DayWeek4"));
            textViewDW5.setText(LC.stringById("DayWeek5"));
            textViewDW6.setText(LC.stringById("DayWeek6"));
            textViewDW7.setText(LC.stringById("DayWeek7"));
            indexDaysWeek = 2;
        }

        // day offsets relative to the first of the month, padded to whole weeks
        int daysMonth            = MDT.daysInMonth(selectedDayMonth);
        // Example: indexDaysWeek 2 and the first of the month on weekday 4 give a start of -2, so
        // the grid opens two days before the first.
        int intStartWeek         = indexDaysWeek - MDT.dayWeekNumber(selectedDayMonth);
        int intFinishWeek        = daysMonth + intStartWeek;

        // With indexDaysWeek 2 and weekday 1 the start would be +1, skipping the first; moving
        // back a week gives -6 so the first falls in the last column.
        if ((indexDaysWeek == 2) && ( MDT.dayWeekNumber(selectedDayMonth) == 1 ) )
            intStartWeek = intStartWeek - 7;

        // A 28-day month whose first is not in column one needs five rows: start -3 gives finish
        // 32, i.e. offsets -3 to 31, 35 days.
        if ((daysMonth == 28) && (daysMonth - intStartWeek > 28))
            intFinishWeek = intStartWeek + 35;

        // Example: 31 days with start -2 gives 33 ≤ 35, so finish is 33 and offsets -2 to 32 fill
        // five rows.
        if ((daysMonth > 28) && (daysMonth - intStartWeek <= 35))
            intFinishWeek = intStartWeek + 35;

        // Example: 31 days with start -6 gives 37, so finish is 36 and offsets -6 to 35 fill six
        // rows.
        if ((daysMonth - intStartWeek > 35) && (daysMonth - intStartWeek < 42))
            intFinishWeek = intStartWeek + 42;


        final ArrayList<Date> daysCalendar = new ArrayList<>();
        // Records this run's generation; the UI callback compares it with reloadCount before
        // touching the table.
        final int reload = reloadCount;


        // Each entry is selectedDayMonth plus i whole days expressed in seconds; negative i gives
        // days of the previous month.
        for (int i = intStartWeek; i < intFinishWeek; i++)
           daysCalendar.add(MDT.dateAddTimeInterval(selectedDayMonth, i * 24.0*3600.0));

        // Runs on AsyncTask.SERIAL_EXECUTOR and only computes: ImageViews built here act as
        // drawable holders, and reloadData copies their drawables into the table's own views.
        final Runnable r = new Runnable() {
            public void run() {
                arrayDaysCalendar = daysCalendar;

                if(selectedSegment==0) {

                    arrayMoonPhasesImage = new ArrayList<ImageView>();
                    // Read once per load instead of once per day.
                    boolean limbAngleEnable = preference.getBoolean("limbAngleEnable", false);

                    for (int i = 0; i < arrayDaysCalendar.size(); i++) {

                        if (arrayDaysCalendar.size()>i) {

                            Date date = arrayDaysCalendar.get(i);

                            // The phase angle is taken 12 hours after the day's stored time, the
                            // same offset reloadData uses.
                            Date jd = CALC.convertToJDIfNeeded( MDT.dateAddTimeInterval(date, 12.0 * 3600));
                            double phaseAngle = CALC.phaseAngle(jd);

                            double chiZ = CALC.lambdaBetaAlphaSigma(date).get("chiZ");

                            Map<String, String> moonParam = new HashMap<String, String>();

                            // Drawn 45 dp wide; with density 3 that is "135".
                            moonParam.put("width", Integer.toString((int) (45.0f * density)));
                            moonParam.put("phaseAngle", Double.toString(phaseAngle));
                            moonParam.put("limbAngle", Double.toString(chiZ));
                            moonParam.put("redMoon", Boolean.toString(false));
                            moonParam.put("limbAngleEnable", Boolean.toString(limbAngleEnable));

                            ImageView imageView = V.moon(moonParam, new ImageView(context));

                            // If any image cannot be built the whole list is emptied and the loop
                            // stops, so reloadData draws every moon itself, because size 0 is
                            // never greater than an index.
                            if(arrayMoonPhasesImage!=null) {
                                if(imageView!=null) {
                                    arrayMoonPhasesImage.add(imageView);
                                }
                                else {
                                    arrayMoonPhasesImage.clear();
                                    break;
                                }
                            }
                       }

                    }
                }



                if(selectedSegment==1) {


                    arraySignImage = new ArrayList<ImageView>();
                    arraySignNumber = new ArrayList<>();
                    for(int i=0;i< arrayDaysCalendar.size();i++){

                            Date date = arrayDaysCalendar.get(i);
                            // The sign number is stored separately because reloadData uses it to
                            // look up the sign's name text.
                            int sign = CALC.lambdaBetaAlphaSigma(date).get("moonSignNumber").intValue();
                            arraySignNumber.add(sign);

                            ImageView image = new ImageView(context);
                            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            // 45 dp square holders; reloadData resizes the visible view to 30 or
                            // 38 dp anyway.
                            layoutParam.width = (int) (45.0f * density);
                            layoutParam.height = (int) (45.0f * density);
                            image.setLayoutParams(layoutParam);
                            image = V.moonSign(sign, image);
                            arraySignImage.add(image);

                    }
                }

                if(selectedSegment==2) {
                    arrayMoonDays = new ArrayList<>();

                    ArrayList<Map<String, String>> daysArray = null;

                    int monthNumberLast = 0;
                    for (int i = 0; i < arrayDaysCalendar.size(); i++) {

                        Date date = arrayDaysCalendar.get(i);
                        // Rise and set data are fetched once per month the grid crosses; a 35-day
                        // grid starting in the previous month and ending in the next one makes
                        // three calls.
                        if(daysArray==null || monthNumberLast!=MDT.monthNumber(date)){
                            monthNumberLast = MDT.monthNumber(date);
                            daysArray = CALC.realMoonRiseSetThisMonth(date);
                        }

                        Map<String, String> dayArrayThisDay = CALC.currentDayWithArrayRiseSet(date,daysArray);

                        ArrayList<Integer> dayArrayListThisDay = new ArrayList<Integer>();
                        if(dayArrayThisDay.get("daysArray")!=null) {
                            String s = dayArrayThisDay.get("daysArray");
                            // The value is a bracketed list: "[12, 13]" loses its brackets, splits
                            // on commas and trims to 12 and 13; "[]" leaves one empty piece, which
                            // is skipped, giving an empty list.
                            String[] temp = s.substring(1,s.length()-1).split(",");

                            for(String stringDay: temp){
                                if(stringDay.trim().length()>0) {
                                    dayArrayListThisDay.add(Integer.valueOf(stringDay.trim()));
                                }
                            }

                        }

                        arrayMoonDays.add(dayArrayListThisDay);
                    }
                }


                // Views may only be changed on the UI thread, so the table rebuild is posted
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (reload != reloadCount) return;   // a later month is asked for
                        // Only the newest request gets this far, so the spinner stops only when
                        // the month currently asked for is ready.
                        loadingCircle.stopAnimation();
                        table.setAnimation(animation);
                        reloadData();
                    }
                });

            }
        };

        // one month is computed at a time, in the order asked
        AsyncTask.SERIAL_EXECUTOR.execute(r);

    }

    /**
     * Builds the key from the month number, e.g. month 3 gives "month_3", followed by the year.
     */
    public void setNavigationTitle() {
        String monthString = String.format("month_%d", MDT.monthNumber(selectedDayMonth));
        textViewThisMonthYear.setText(String.format("%s %d", LC.stringById(monthString), MDT.yearNumber(selectedDayMonth)));
    }

    /**
     * Rebuilds the table from arrayDaysCalendar: one inflated row per seven days, each cell filled
     * for the current mode, using precomputed data when present and computing inline otherwise.
     */
    public void reloadData() {

        LayoutInflater mInflater = LayoutInflater.from(this);
        TableRow row = null;
        LinearLayout vertical = null;
        TextView textViewDay = null;
        ImageView imageViewMoon = null;
        TextView textViewSignName = null;
        TextView textViewMoonInfo = null;
        TextView textViewBottomLine = null;
        TextView textViewFirstDay = null;
        TextView textViewNextDay = null;
        TextView textViewThirdDay = null;

        table.removeAllViews();

        // arrayDaysCalendar holds 28, 35 or 42 days, giving 4, 5 or 6 rows.
        int countRows = arrayDaysCalendar.size() / 7;


        for (int numRow = 0; numRow < countRows; numRow++) {
            row = (TableRow) mInflater.inflate(R.layout.table_row_calendar, null);
            vertical = (LinearLayout) row.findViewById(R.id.contentLayout);

            vertical.setTag(numRow);

            if (vertical != null) {


                // Row height comes from cellHeight, so onResume must have run first.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vertical.getLayoutParams();
                layoutParams.height = (int) cellHeight;

                vertical.setLayoutParams(layoutParams);

            }

            LinearLayout cell = (LinearLayout) vertical.getChildAt(0);


            // Columns follow the children of contentLayout; the index math below assumes seven of
            // them.
            for (int numColumn = 0; numColumn < vertical.getChildCount(); numColumn++) {

                cell = (LinearLayout) vertical.getChildAt(numColumn);
                textViewDay = (TextView) cell.findViewById(R.id.textViewDay);
                imageViewMoon = (ImageView) cell.findViewById(R.id.imageViewMoon);
                textViewMoonInfo = (TextView) cell.findViewById(R.id.textViewMoonInfo);
                textViewSignName = (TextView) cell.findViewById(R.id.textViewSignName);

                textViewBottomLine = (TextView) cell.findViewById(R.id.textViewBottomLine);
                textViewFirstDay = (TextView) cell.findViewById(R.id.textViewFirstDay);
                textViewNextDay = (TextView) cell.findViewById(R.id.textViewNextDay);
                textViewThirdDay = (TextView) cell.findViewById(R.id.textViewThirdDay);

                // Fields are blanked before filling, since each mode writes only some of them.
                textViewMoonInfo.setText("");
                textViewSignName.setText("");
                imageViewMoon.setImageResource(0);
                textViewFirstDay.setText("");
                textViewNextDay.setText("");
                textViewThirdDay.setText("");


                // Row-major grid index, e.g. row 2 column 3 gives 17; it is also stored as the
                // cell tag that openMoonInfo reads.
                int dayNumberFromArray = numRow * 7 + numColumn;
                cell.setTag(dayNumberFromArray);

                Date dateTmp = arrayDaysCalendar.get(dayNumberFromArray);

                Date jd = CALC.convertToJDIfNeeded( MDT.dateAddTimeInterval(dateTmp, 12.0 * 3600));
                double phaseAngle = CALC.phaseAngle(jd);

                // The day number is read one hour after the stored time.
                textViewDay.setText(String.format("%d", MDT.dayNumber(MDT.dateAddTimeInterval(dateTmp, 3600.0))));
                textViewDay.setTextColor(ContextCompat.getColor(context,R.color.titleColor));
                textViewMoonInfo.setTextColor(ContextCompat.getColor(context,R.color.redColor));
                textViewMoonInfo.setShadowLayer(0,0,0,0);
                textViewSignName.setTextColor(ContextCompat.getColor(context, R.color.moonColorDark));

                // Today is matched by day, month and year, not by time, so the hours added to
                // nowDay do not matter.
                if ((MDT.dayNumber(dateTmp) == MDT.dayNumber(nowDay)) && (MDT.monthNumber(dateTmp) == MDT.monthNumber(nowDay)) && (MDT.yearNumber(dateTmp) == MDT.yearNumber(nowDay))) {

                    textViewBottomLine.setBackgroundColor(ContextCompat.getColor(context,R.color.redColor));

                } else {

                    textViewBottomLine.setBackgroundColor(ContextCompat.getColor(context,R.color.tintColor));
                    textViewDay.setTextColor(ContextCompat.getColor(context,R.color.whiteAlpha65));
                    textViewDay.setAlpha(0.65f);

                }

                // Days outside the shown month are drawn at 40 percent opacity.
                if (MDT.monthNumber(dateTmp) != MDT.monthNumber(selectedDayMonth))
                    cell.setAlpha(0.4f);

                // Both checks run in turn, so a day with both a new and a full moon shows the full
                // moon text.
                if(selectedSegment==0) {
                    Date newMoonDate = CALC.newMoonByDate(CALC.convertToJDIfNeeded(dateTmp));
                    if (newMoonDate != null) {
                        textViewMoonInfo.setText(String.format("%s\n%s", LC.stringById("Phase0"), MDT.time(newMoonDate)));
                    }

                    Date fullMoonDate = CALC.fullMoonByDate(CALC.convertToJDIfNeeded(dateTmp));
                    if (fullMoonDate != null) {
                        textViewMoonInfo.setText(String.format("%s\n%s", LC.stringById("Phase4"), MDT.time(fullMoonDate)));
                        textViewMoonInfo.setShadowLayer(2.5f, 1.0f, 1.0f, ContextCompat.getColor(context,R.color.titleColor));
                    }
                }

                if(selectedSegment==0) {
                    // Uses the precomputed image when the list covers this index; otherwise it
                    // draws the moon into the cell at the view's layout width.
                    if ((arrayMoonPhasesImage != null ? arrayMoonPhasesImage.size() : 0) > dayNumberFromArray) {
                        if (arrayMoonPhasesImage.get(dayNumberFromArray) != null) {
                            imageViewMoon.setImageDrawable(arrayMoonPhasesImage.get(dayNumberFromArray).getDrawable());
                        }
                    } else {
                        double chiZ = CALC.lambdaBetaAlphaSigma(dateTmp).get("chiZ");

                        boolean limbAngleEnable = preference.getBoolean("limbAngleEnable", false);

                        int widthMoonInCell = imageViewMoon.getLayoutParams().width;

                        Map<String, String> moonParam = new HashMap<String, String>();

                        moonParam.put("width", Integer.toString(widthMoonInCell));
                        moonParam.put("phaseAngle", Double.toString(phaseAngle));
                        moonParam.put("limbAngle", Double.toString(chiZ));
                        moonParam.put("redMoon", Boolean.toString(false));
                        moonParam.put("limbAngleEnable", Boolean.toString(limbAngleEnable));

                        V.moon(moonParam, imageViewMoon);

                    }
                }

                if(selectedSegment==1) {

                    int numberOfImagesFromArray = arraySignImage != null ? arraySignImage.size() : 0;

                    if (numberOfImagesFromArray > dayNumberFromArray) {

                        ViewGroup.LayoutParams layoutParam = imageViewMoon.getLayoutParams();
                        int zodiacSign = preference.getInt("ZodiacSign",0);
                        // The sign is 38 dp when "ZodiacSign" is 1, otherwise 30 dp; the left
                        // margin centers it in 45 dp with integer division: (45-38)/2 = 3 dp,
                        // (45-30)/2 = 7 dp.
                        int sizeSign = (zodiacSign==1)?38:30;
                        layoutParam.width = (int) (sizeSign * density);
                        layoutParam.height = (int) (sizeSign * density);
                        ((ViewGroup.MarginLayoutParams) layoutParam).leftMargin = (int) ((45 - sizeSign) / 2 * density);
                        imageViewMoon.setLayoutParams(layoutParam);

                        if(arraySignImage.get(dayNumberFromArray)!=null) {
                            imageViewMoon.setImageDrawable(arraySignImage.get(dayNumberFromArray).getDrawable());
                        }

                        // Sign 0 leaves the name blank here, while the inline path below always
                        // sets a name.
                        if(arraySignNumber.get(dayNumberFromArray)!=0) {
                            textViewSignName.setText(LC.stringById(String.format("sign%d",arraySignNumber.get(dayNumberFromArray))));
                        }
                    }
                    else {
                        int sign = CALC.lambdaBetaAlphaSigma(dateTmp).get("moonSignNumber").intValue();
                        textViewSignName.setText(LC.stringById(String.format("sign%d",sign)));
                        V.moonSign(sign, imageViewMoon);
                    }
                }

                if(selectedSegment==2) {

                    int numberOfDaysFromArray = arrayMoonDays != null ? arrayMoonDays.size() : 0;

                    if (numberOfDaysFromArray > dayNumberFromArray) {

                        cell.setBackgroundColor(ContextCompat.getColor(context,R.color.moonDaysCellBackground));
                        ArrayList moonDays = arrayMoonDays.get(dayNumberFromArray);
                        // One, two or three moon days split the cell width into a whole, halves or
                        // thirds; e.g. with 154 px, 0.33 gives 50 px each.
                        if(moonDays.size()==1) {
                            textViewFirstDay.setText(String.format("%d", moonDays.get(0)));
                            textViewFirstDay.setTextColor(ContextCompat.getColor(context,R.color.moonColorLight));

                            ViewGroup.LayoutParams layoutParam = textViewFirstDay.getLayoutParams();
                            layoutParam.width = (int) (cellWidth);
                            textViewFirstDay.setLayoutParams(layoutParam);

                        }

                        if(moonDays.size()==2) {
                            textViewFirstDay.setText(String.format("%d", moonDays.get(0)));
                            textViewNextDay.setText(String.format("%d", moonDays.get(1)));
                            textViewFirstDay.setTextColor(ContextCompat.getColor(context,R.color.moonColorLight));
                            textViewNextDay.setTextColor(ContextCompat.getColor(context,R.color.moonColorDark));

                            ViewGroup.LayoutParams layoutParam1 = textViewFirstDay.getLayoutParams();
                            layoutParam1.width = (int) (cellWidth*0.5);
                            textViewFirstDay.setLayoutParams(layoutParam1);

                            ViewGroup.LayoutParams layoutParam2 = textViewNextDay.getLayoutParams();
                            layoutParam2.width = (int) (cellWidth*0.5);
                            textViewNextDay.setLayoutParams(layoutParam2);

                        }

                        if(moonDays.size()==3) {
                            textViewFirstDay.setText(String.format("%d", moonDays.get(0)));
                            textViewNextDay.setText(String.format("%d", moonDays.get(1)));
                            textViewThirdDay.setText(String.format("%d", moonDays.get(2)));
                            textViewFirstDay.setTextColor(ContextCompat.getColor(context,R.color.moonColorLight));
                            textViewNextDay.setTextColor(ContextCompat.getColor(context,R.color.moonColorDark));
                            textViewThirdDay.setTextColor(ContextCompat.getColor(context,R.color.moonColorLight));

                            ViewGroup.LayoutParams layoutParam1 = textViewFirstDay.getLayoutParams();
                            layoutParam1.width = (int) (cellWidth*0.33);
                            textViewFirstDay.setLayoutParams(layoutParam1);

                            ViewGroup.LayoutParams layoutParam2 = textViewNextDay.getLayoutParams();
                            layoutParam2.width = (int) (cellWidth*0.33);
                            textViewNextDay.setLayoutParams(layoutParam2);

                            ViewGroup.LayoutParams layoutParam3 = textViewThirdDay.getLayoutParams();
                            layoutParam3.width = (int) (cellWidth*0.33);
                            textViewThirdDay.setLayoutParams(layoutParam3);

                        }
                    }
                }

            }



            // Inserting at numRow keeps rows in grid order since the table was emptied first.
            table.addView(row, numRow);


        }
        table.setAlpha(1.0f);

        // Sign and phase lists are dropped after use; arrayDaysCalendar and arrayMoonDays are
        // kept, and selectMoonCell relies on arrayDaysCalendar for taps.
        arrayMoonPhasesImage = null;
        arraySignImage       = null;
        arraySignNumber      = null;

    }

    /**
     * The tapped view's tag must be the Integer index set in reloadData. When locked, the dialog
     * offers cancel, a rewarded video with action 3, or the pro version page.
     */
    public void openMoonInfo(final View view) {
        cellTag = (Integer) view.getTag();
        if (unlockOnce) {
            selectMoonCell();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertMessage);
            builder.setTitle(R.string.alertCalendarLockedTitle);
            builder.setMessage(R.string.alertCalendarLockedMessage);
            builder.setNeutralButton(R.string.alertCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(R.string.alertWatchVideo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    showRewardAd(3);
                }
            });

            builder.setPositiveButton(R.string.alertProVersion, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ProVersion.openUrlGooglePlay(context);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

        /**
         * Opens MoonInfoActivity for the tapped day, ignoring an index beyond the list; the day is
         * shifted 12 hours and sent as epoch milliseconds in text form under "currentDay".
         */
        public void  selectMoonCell(){
        if(showLog)
            Log.i("0", "selectMoonCell" + cellTag);

        if (arrayDaysCalendar.size()>cellTag) {
            Date selectedDate = arrayDaysCalendar.get(cellTag);

            selectedDate = MDT.dateAddTimeInterval(selectedDate, 12.0 * 3600.);

            Intent intent = new Intent(this, MoonInfoActivity.class);
            intent.putExtra("currentDay", String.valueOf(selectedDate.getTime()));
            startActivity(intent);

            overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);

        }
    }


    /**
     * Goes straight to prevMonth when unlocked; otherwise the same locked dialog, whose video
     * button queues action 1.
     */
    public void rewardPrevMonth(View view) {
        if(unlockOnce)
            prevMonth();
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertMessage);
            builder.setTitle(R.string.alertCalendarLockedTitle);
            builder.setMessage(R.string.alertCalendarLockedMessage);
            builder.setNeutralButton(R.string.alertCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(R.string.alertWatchVideo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    showRewardAd(1);
                }
            });

            builder.setPositiveButton(R.string.alertProVersion, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ProVersion.openUrlGooglePlay(context);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }
    /**
     * Goes straight to nextMonth when unlocked; otherwise the locked dialog, with action 2 for the
     * video.
     */
    public void rewardNextMonth(View view) {

        if(unlockOnce)
            nextMonth();
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertMessage);
            builder.setTitle(R.string.alertCalendarLockedTitle);
            builder.setMessage(R.string.alertCalendarLockedMessage);
            builder.setNeutralButton(R.string.alertCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(R.string.alertWatchVideo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    showRewardAd(2);
                }
            });

            builder.setPositiveButton(R.string.alertProVersion, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ProVersion.openUrlGooglePlay(context);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }


    }
    public void prevMonth() {

        if(showLog)
            Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());

        // Steps back one month first; the change is saved and reloaded only while the year is
        // still at least startYear.
        selectedDayMonth = MDT.dateAddMonth(selectedDayMonth,-1);

        if(MDT.yearNumber(selectedDayMonth)>=startYear){
            saveSelectedDayMonth();
            Log.i("0", "prevMonth() selectedDayMonth = "+selectedDayMonth);
            reloadDataWithLoadingAnimation();

        }
    }


    public void nextMonth() {

        if(showLog)
            Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());

        // Unlike prevMonth there is no upper year bound.
        selectedDayMonth = MDT.dateAddMonth(selectedDayMonth,+1);

        saveSelectedDayMonth();
        reloadDataWithLoadingAnimation();

    }

    /**
     * Only logs its own name.
     */
    public void locked(){
        if(showLog)
            Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());
    }

    public void openInAppPurchases(){
        Intent intent = new Intent(this, inAppPurchasesActivity.class);

        startActivity(intent);

        overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);

    }

    /**
     * commit writes synchronously, so the month is on disk before the reload begins.
     */
    public void saveSelectedDayMonth()
    {
        preferenceEditor.putString("selectedDayMonth", String.valueOf(selectedDayMonth.getTime()));
        preferenceEditor.commit();
    }

    /**
     * Highlights the active mode: segment 1 lights the zodiac button, anything else lights phases;
     * callers must be in segment 0 or 1, where the buttons exist.
     */
    public void setNavItems() {
        phaseButton.setAnimation(animation);
        zodiacButton.setAnimation(animation);


        if(selectedSegment==1){
            phaseButton.setAlpha(0.4f);
            zodiacButton.setAlpha(1.0f);
        }
        else{
            phaseButton.setAlpha(1.0f);
            zodiacButton.setAlpha(0.4f);
        }
    }

    /**
     * Switching to the mode already shown does nothing; otherwise the buttons update and the grid
     * reloads.
     */
    public void showPhases() {
        if(showLog)
            Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());

        if(selectedSegment!=0){
            selectedSegment = 0;
            setNavItems();
            reloadDataWithLoadingAnimation();
        }

    }
    public void showZodiac() {
        if(showLog)
            Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());

        if(selectedSegment!=1){
            selectedSegment = 1;
            setNavItems();
            reloadDataWithLoadingAnimation();
        }
    }

    /**
     * The picker starts on selectedDayMonth; Calendar.MONTH is 0-based, as the dialog expects.
     */
    public void openDatePicker(View view) {
        if(showLog)
            Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(selectedDayMonth.getTime());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, this, year,
                month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // hide the day spinner so only month and year can be picked
        View daySpinner = datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));

        // If the platform day spinner is not found, the dialog is never shown.
        if(daySpinner!=null){
            daySpinner.setVisibility(View.GONE);
            // Dates before the value from MDT.startOfAD cannot be picked.
            datePicker.setMinDate(MDT.startOfAD().getTime());
            datePickerDialog.show();
        }

    }


    /**
     * The month arrives 0-based and is written straight into Calendar.MONTH; the time of day of
     * selectedDayMonth is kept.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        Log.i("0", "onDateSet month="+month+" year="+year);

        datePickerDialog.hide();


        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selectedDayMonth.getTime());
        c.set(Calendar.DAY_OF_MONTH,  dayOfMonth);
        c.set(Calendar.MONTH,         month);
        c.set(Calendar.YEAR,          year);

        selectedDayMonth = c.getTime();
        saveSelectedDayMonth();
        reloadDataWithLoadingAnimation();
    }

    /**
     * True only while the current time is below a fixed epoch-millisecond cutoff.
     */
    public boolean getFreeUpTo() {

        long currentDate = new Date().getTime();
        long finishDate = 1496310506000l;

        return (currentDate < finishDate);
    }

    /**
     * Must run before showFullScreenAd, which uses mInterstitialAd; when a load finishes the
     * listener tries to show it under the spacing rule.
     */
    public void initInterstitial(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_full_screen));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {

                    adInterstitialLoaded();

                }
            }
        });

    }

    /**
     * If no ad is ready a load starts and the listener shows it later; if one is ready it is shown
     * now.
     */
    public void showFullScreenAd(){

        if(!mInterstitialAd.isLoaded()){

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }
        else
            adInterstitialLoaded();

    }

    /**
     * The first show in the process always happens; later shows need more than 30 seconds since
     * the last, e.g. 20 seconds is skipped and 31 is shown. Math.abs makes the sign of the
     * interval irrelevant.
     */
    public void adInterstitialLoaded(){
        if(dateLastShowInterstitialAd==null){
            dateLastShowInterstitialAd = MDT.now();
            // Show the ad
            mInterstitialAd.show();
        }
        else {
            double sec = MDT.timeIntervalSinceNow(dateLastShowInterstitialAd);
            if (Math.abs(sec) > interstitialFrequencySeconds) {

                dateLastShowInterstitialAd = MDT.now();
                // Show the ad
                mInterstitialAd.show();
            }
        }

    }

    /**
     * Resets reward state, creates the rewarded video instance once per activity, and starts
     * loading.
     */
    public void initRvAd() {
        rewardSwitch = 0;
        rewardAccepted = false;
        if (rvAd == null) {
            rvAd = MobileAds.getRewardedVideoAdInstance(this);

            rvAd.setRewardedVideoAdListener(this);
        }
        loadRewardedVideoAd();
    }

    public void loadRewardedVideoAd() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Requests a rewarded video for this fixed ad unit.
        rvAd.loadAd("ca-app-pub-0000000000000000/0000000000", adRequest);

    }

    public void showRewardAd(int switchTo){
        rewardSwitch = switchTo;
        // If no video is loaded, or a reward was already granted, the action runs at once, so a
        // failed load still lets the user proceed.
        if(!rvAd.isLoaded()||rewardAccepted) {
            rewardToUser();
        }
        else {
            rvAd.show();
        }

    }
    /**
     * Runs the action queued in rewardSwitch; 0, set when the video closes, does nothing.
     */
    public void rewardToUser(){
        switch (rewardSwitch)
        {
            case 1:
                prevMonth();
                break;
            case 2:
                nextMonth();
                break;
            case 3:
            selectMoonCell();
                break;

        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Unlocks this instance so later taps and month moves skip the dialog, then runs the
        // queued action.
        rewardAccepted = true;
        unlockOnce = true;
        rewardToUser();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Leaving the app from the video is handled the same way as a completed reward.
        rewardAccepted = true;
        unlockOnce = true;
        rewardToUser();
}

    @Override
    public void onRewardedVideoAdClosed() {

        // Clears the queued action so it cannot run twice; a new video is loaded only if no reward
        // was granted.
        rewardSwitch = 0;
        if(!rewardAccepted)
            loadRewardedVideoAd();
    }

    /**
     * No handling: isLoaded stays false, so showRewardAd runs actions directly.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }
}
