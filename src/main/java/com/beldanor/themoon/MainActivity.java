/*
 * Shows lunar data for one selected moment: the moon day, age, lit fraction, phase name, rise and
 * set times, coordinates and a drawn moon image, all recomputed by showCalculations from the
 * static currentDay and the lat/lon fields. onCreate binds views and helpers and seeds default
 * preferences once. onResume then sizes the layout from display metrics, rebuilds the top menu,
 * starts location updates or asks for permission, schedules one refresh after ten minutes and ends
 * by calling showCalculations. The user moves the date by a day with the buttons or by swiping
 * across the moon area. onPause cancels the pending refresh and the location updates. Banner,
 * interstitial and rewarded-video ads run beside this, and a rewarded video unlocks the phases
 * screen for the life of the activity.
 */
package com.beldanor.themoon;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
 * The activity registers itself as the drawer's item listener in onResume and as the
 * rewarded-video listener in initRvAd, so both sets of callbacks arrive on this instance.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
                   RewardedVideoAdListener //for admob ad-video
{

    /**
     * Order matters here: context, the helpers and both preference objects must exist before
     * defaultSettings, which reads preference and writes through preferenceEditor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //custom
        context = getApplicationContext();
        V = new Views(context);
        LC = new Localize(context);
        CALC = new Calculate(context);
        MDT = new ManageDateAndTime(context);
        // currentDay is static, so a selected date outlives this activity instance for as long as
        // the process runs.
        currentDay = MDT.now();
        preference  = PreferenceManager.getDefaultSharedPreferences(context);
        preferenceEditor = preference.edit();
        defaultSettings();

        buttonPrev = (ImageButton)findViewById(R.id.imageButtonPrev);
        buttonNext = (ImageButton)findViewById(R.id.imageButtonNext);
        buttonToday = (Button)findViewById(R.id.buttonToday);
        textViewSelectedDate = (TextView)findViewById(R.id.textViewSelectedDate);
        textViewGPSdata = (TextView)findViewById(R.id.textViewGPSdata);
        textViewMoonDay = (TextView)findViewById(R.id.textViewMoonDay);
        textViewMoonDayNumber = (TextView)findViewById(R.id.textViewMoonDayNumber);
        textViewMoonAge = (TextView)findViewById(R.id.textViewMoonAge);
        textViewMoonAgeNumber = (TextView)findViewById(R.id.textViewMoonAgeNumber);
        textViewMoonPhase = (TextView)findViewById(R.id.textViewMoonPhase);
        textViewMoonSize = (TextView)findViewById(R.id.textViewMoonSize);
        textViewMoonrise = (TextView)findViewById(R.id.textViewMoonrise);
        textViewMoonriseTime = (TextView)findViewById(R.id.textViewMoonriseTime);
        textViewMoonset = (TextView)findViewById(R.id.textViewMoonset);
        textViewMoonsetTime = (TextView)findViewById(R.id.textViewMoosetTime);

        scrollTopMenu = (HorizontalScrollView)findViewById(R.id.scrollTopMenu);
        moonImageView = (ImageView)findViewById(R.id.moonImageView);
        layoutMoonView = (LinearLayout)findViewById(R.id.layoutMoonView);

        backgroundImageView = (ImageView)findViewById(R.id.backgroundImageView);
        // The background starts fully transparent; showBackgroundImageAnimated hands it to
        // GVAlphaAnimation, and if that method returns early the view stays invisible.
        backgroundImageView.setAlpha(0f);
        ViewTreeObserver viewTreeObserver = backgroundImageView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so the bitmap is decoded and
                // animated once per creation rather than on every layout pass.
                backgroundImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                showBackgroundImageAnimated(true);
            }
        });

        // Starting the rewarded-video load here gives it time to finish before the user can tap
        // the locked phases item.
        initRvAd();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar actions reuse the button handlers and pass null, since neither handler reads
        // its view argument.
        if (id == R.id.actionOpenCalendar) {
            openCalendar(null);
            return true;
        }
        else if (id == R.id.actionOpenLocation) {
            openLocation(null);
            return true;
	}

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Ids not matched here still close the drawer below, and true is returned for every item.
        if (id == R.id.nav_notifications) {
            Intent intent = new Intent(this, notificationsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, settingsActivity.class));
        } else if (id == R.id.nav_app) {
            startActivity(new Intent(this, appActivity.class));
	}

	DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
	drawer.closeDrawer(GravityCompat.START);

	//animation
	overridePendingTransition(0, R.drawable.slide_out_left);

	return true;
    }

    /**
     * Stays null until initLocation runs; startUpdateLocation and stopUpdateLocation both check
     * for null, so calling them before then does nothing.
     */
    public LocationManager locationManager;
    public LocationListener locationListener;

    public Localize LC;
    public Calculate CALC;
    public ShareAndSupport SAS;
    public ManageDateAndTime MDT;

    public TextView textViewSelectedDate;
    public TextView textViewGPSdata;
    public TextView textViewMoonPhase;
    public TextView textViewMoonDay;
    public TextView textViewMoonDayNumber;
    public TextView textViewMoonAge;
    public TextView textViewMoonAgeNumber;
    public TextView textViewMoonSize;
    public TextView textViewMoonrise;
    public TextView textViewMoonriseTime;
    public TextView textViewMoonset;
    public TextView textViewMoonsetTime;
    public ImageView moonImageView;
    /**
     * Pixel width of the moon image, set in onResume to 75% of the screen width and passed to
     * V.moon as the "width" parameter.
     */
    public int moonWidth;
    public LinearLayout layoutMoonView;
    public ImageButton buttonPrev;
    public ImageButton buttonNext;
    public Button buttonToday;
    public HorizontalScrollView scrollTopMenu;

    public static Context context;
    public SharedPreferences preference=null;
    public SharedPreferences.Editor preferenceEditor=null;

    /**
     * The selected moment shown on screen; nextDay and prevDay shift it by one day, and
     * currentDay(View) and updateAfterBackground reset it when needed.
     */
    public static Date currentDay;
    /**
     * Set in onResume from the display metrics; the Dp values are the pixel values divided by
     * density, e.g. 1080 px at density 3 gives 360 dp.
     */
    public static float density;
    public static float screenWidth;
    public static float screenHeight;
    public static float screenWidthDp;
    public static float screenHeightDp;
    /**
     * String map from CALC.currentDay. showCalculations reads "day", "ageDays", "moonRise",
     * "moonSet" (epoch milliseconds as text) and "LBAS", and openDayInfo serializes the whole map.
     */
    public Map<String, String> currentMoonDay;

    /**
     * Each entry holds "image", "title" and "method" keys; onResume rebuilds the list and
     * configureFlowLayout turns it into cells.
     */
    public ArrayList<Map<String, String>> topMenuArray;

    static final private String[] INITIAL_PERMS={
        Manifest.permission.ACCESS_FINE_LOCATION
    };
    static final private String[] LOCATION_PERMS={
        Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * onRequestPermissionsResult acts only on LOCATION_REQUEST, which evaluates to 1337 + 3 =
     * 1340.
     */
    private static final int INITIAL_REQUEST=1337;
    private static final int LOCATION_REQUEST=INITIAL_REQUEST+3;

    /**
     * Degrees, loaded in onResume from the float preferences "lat" and "lon" (0 when never stored)
     * and replaced by newLocation on each fix.
     */
    public double lat, lon;
    /**
     * Static and false unless set elsewhere; it gates most of the method-name logging in this
     * class.
     */
    public static boolean showLog;
    public long freeIntervalAd = 10;
    /**
     * Minimum gap in seconds between two interstitials, compared in adInterstitialLoaded.
     */
    public long interstitialFrequencySeconds = 60;
    /**
     * Static, so the gap holds across activity instances; null means no interstitial has been
     * shown in this process yet.
     */
    public static Date dateLastShowInterstitialAd;
    public Views V;
    public ImageView backgroundImageView;
    /**
     * Built on the main thread, so posted runnables run on the UI thread; onPause removes
     * everything posted to it.
     */
    private Handler handler = new Handler();

    public void updateAfterBackground() {
        if (showLog) { Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}
        // Falls back to the device clock when no date is selected yet, because showCalculations
        // dereferences currentDay right away.
        if (currentDay == null) currentDay = new Date();
        showCalculations();
    }

    /**
     * Needs lat, lon, moonWidth and preference to be set first, which onResume does before it
     * calls here. A key missing from currentMoonDay makes the parsing below throw.
     */
    public void showCalculations() { //riempimento dati widget
        if (showLog) {
            Log.i("0", new Object() {
            }.getClass().getEnclosingMethod().getName());
            Log.i("0", "currentDay=" + currentDay.toString());
	}

	//Moon age, distance, angle etc
	double phaseAngle = CALC.phaseAngle(currentDay);
	// Lit fraction = (1 − cos phase) / 2, with the phase in degrees: 0° gives 0, 180° gives 1, and
	// 60° gives 0.5 − 0.25 = 0.25, shown as "25.0%".
	double fractionMoon = 0.5 - CALC.cos(CALC.deg2rad(phaseAngle)) * 0.5;
	textViewMoonSize.setText(String.format("%.1f%%", fractionMoon*100));

	//Moon day and phase
        currentMoonDay = CALC.currentDay(currentDay);
        // The day is stored as text and printed with no decimals, so "12.6" shows as "13".
        textViewMoonDayNumber.setText(String.format("%.0f", Float.parseFloat(currentMoonDay.get("day"))));
        textViewMoonAgeNumber.setText(String.format("%.1f %s", Float.parseFloat(currentMoonDay.get("ageDays")), LC.stringById("days")));
        textViewMoonPhase.setText(CALC.moonPhase(phaseAngle));

        //Moonrise Moonset
        Date moonRiseDate = new Date(Long.parseLong(currentMoonDay.get("moonRise")));
        Date moonSetDate = new Date(Long.parseLong(currentMoonDay.get("moonSet")));
        String riseTime = MDT.time(moonRiseDate);
        String setTime = MDT.time(moonSetDate);

	// When an event falls on a different day number than the selected date, its full date and time
	// are shown instead of the time alone.
	if (MDT.dayNumber(currentDay) != MDT.dayNumber(moonRiseDate))
	    riseTime = MDT.dateAndTime(moonRiseDate);
	if (MDT.dayNumber(currentDay) != MDT.dayNumber(moonSetDate))
	    setTime = MDT.dateAndTime(moonSetDate);

	// The rows are kept in time order: if the set comes before the rise, labels and times swap, so
	// a rise at 22:10 and a set at 09:30 put "Moonset 09:30" in the top row.
	if (moonSetDate.getTime() > moonRiseDate.getTime()) {
	    textViewMoonrise.setText(LC.stringById("Moonrise"));
	    textViewMoonset.setText(LC.stringById("Moonset"));
	    textViewMoonriseTime.setText(riseTime);
	    textViewMoonsetTime.setText(setTime);
	}
	else {
	    textViewMoonrise.setText(LC.stringById("Moonset"));
	    textViewMoonset.setText(LC.stringById("Moonrise"));
	    textViewMoonriseTime.setText(setTime);
	    textViewMoonsetTime.setText(riseTime);
	}

	//coords
	if (preference.getInt("location", 0)==1){
	    textViewGPSdata.setText( String.format("Lat: %.2f°\r\nLon: %.2f°\r\n%s",
						   lat, lon, LC.stringById("CustomLocation")) );
	}
	else
	    textViewGPSdata.setText( String.format("Lat: %.2f°\r\nLon: %.2f°", lat, lon));

	//currentDay button
	if (Math.abs(currentDay.getTime() - MDT.now().getTime()) < 43200000) {//error time interval
	    buttonToday.setAlpha(0f);
	}
	else {
	    buttonToday.setAlpha(1f);
	}

	//selected date
	String monthName = String.format("month_%d", MDT.monthNumber(currentDay));
	// Renders "<localized month name> <day>, <year>" through the month_N string key built just
	// above.
	textViewSelectedDate.setText( String.format("%s %d, %d", LC.stringById(monthName), MDT.dayNumber(currentDay), MDT.yearNumber(currentDay))  );

	//LB z limb angle
	String dataLBAS = currentMoonDay.get("LBAS");
	//convert in array of float
	Properties props = new Properties();
	StringReader reader = null;
	String withoutBrackets = dataLBAS.substring(1, dataLBAS.length()-1);
	withoutBrackets = withoutBrackets.replace(", ", "\n");
	reader = new StringReader(withoutBrackets);

	// A read failure is only printed, and props may then hold fewer pairs than the string had.
	try {
	    props.load(reader);
	} catch (IOException e) {
	    e.printStackTrace();
	}
	Map<String, Double> LBAS = new HashMap<String, Double>();

	for (Map.Entry<Object,Object> entry: props.entrySet()) {
	    String key, value;
	    key = (String)entry.getKey();
	    value = (String)entry.getValue();
	    // Double.valueOf throws NumberFormatException for any value that is not numeric text.
	    LBAS.put( key, Double.valueOf(value) );
	}
	// Unboxing here throws NullPointerException when the parsed list has no chiZ key.
	double chiZ = LBAS.get("chiZ");

	//Moon photo
	boolean limbAngleEnable = preference.getBoolean("limbAngleEnable", false);
	// Every parameter travels as text in a string map; redMoon is fixed to false in this path.
	Map<String, String> param = new HashMap<String, String>();
	param.put("width", Integer.toString(moonWidth)); //width
	param.put("phaseAngle", Double.toString(phaseAngle)); //phase angle
	param.put("limbAngle", Double.toString(chiZ)); //limb angle
	param.put("redMoon",  Boolean.toString(false)); //bool
	param.put("limbAngleEnable", Boolean.toString(limbAngleEnable)); //limb angle enable
        V.moon(param, moonImageView);
    }

    /**
     * Seeds settings once per install. The "defaultSetting" flag is committed together with the
     * switches, so later launches never overwrite user choices. A key added to this list later
     * will not be written for installs that already have the flag.
     */
    public void defaultSettings(){
        if (!preference.getBoolean("defaultSetting", false)) {
            //calculations default
            preferenceEditor.putBoolean("limbAngleEnable", true);
            preferenceEditor.putBoolean("AzimuthSwitch", true);
            preferenceEditor.putBoolean("AltitudeSwitch", true);
            preferenceEditor.putBoolean("DistanceSwitch", true);
            preferenceEditor.putBoolean("AngularDiameterSwitch", true);
            preferenceEditor.putBoolean("EclipticLongitudeSwitch", true);
            preferenceEditor.putBoolean("EclipticLatitudeSwitch", true);
            preferenceEditor.putBoolean("ObliquityOfTheEclipticSwitch", true);
            preferenceEditor.putBoolean("LSTSwitch", true);
            preferenceEditor.putBoolean("RightAscensionSwitch", true);
            preferenceEditor.putBoolean("DeclinationSwitch", true);
            preferenceEditor.putBoolean("SunriseSwitch", true);
            preferenceEditor.putBoolean("SunsetSwitch", true);
            preferenceEditor.putBoolean("DaylengthSwitch", true);
            preferenceEditor.putBoolean("SunAzimuthSwitch", true);
            preferenceEditor.putBoolean("SunAltitudeSwitch", true);
            preferenceEditor.putBoolean("SunDistanceSwitch", true);
            preferenceEditor.putBoolean("SunAngularDiameterSwitch", true);
            preferenceEditor.putBoolean("SymbolsSwitch", true);
            preferenceEditor.putBoolean("StonesSwitch", true);
            preferenceEditor.putBoolean("CharacteristicsSwitch", true);
            preferenceEditor.putBoolean("HealthSwitch", true);
            preferenceEditor.putBoolean("BusinessSwitch", true);
            preferenceEditor.putBoolean("MeditationSwitch", true);
            preferenceEditor.putBoolean("RecommendedSwitch", true);
            preferenceEditor.putBoolean("PrecautionsSwitch", true);
            preferenceEditor.putBoolean("PlantingSwitch", true);

            //top menu default
            preferenceEditor.putBoolean("topMenuMoonData", true);
            preferenceEditor.putBoolean("topMenuMoonDays", true);
            preferenceEditor.putBoolean("topMenuMoonPhases", true);

            preferenceEditor.putBoolean("defaultSetting", true);
            preferenceEditor.commit();
	}
    }

/**
 * Needs topMenuArray and screenWidth, both set in onResume, and at least one item, since count
 * divides the width. With 1080 px, four items get max(270, 196) = 270 px each; three items get
 * 216, 648, 216; two items get 216 each, the second pushed right by a 648 px margin.
 */
public void configureFlowLayout(){
    if (showLog) Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());
    //set text
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout scrollContent =
            (LinearLayout)scrollTopMenu.findViewById(R.id.scrollContent);
    scrollContent.removeAllViews();
    int count = topMenuArray.size();
    int cellMaxWidth = (int)screenWidth/5;
    int cellMinWidth = Math.max((int)screenWidth / count, (int)(screenWidth / 5.5));
    // Taken straight from the scroll view's layout params, so it is a pixel value only when the
    // layout gives a fixed height.
    int cellHeight = scrollTopMenu.getLayoutParams().height;

    ArrayList<View> labelsList = new ArrayList<View>();

    for (int i=0; i<count; i++) {
        LinearLayout linearLayout =
                (LinearLayout)inflater.inflate(R.layout.top_menu_cell, null);
        ImageView imageViewIcon =
                (ImageView)linearLayout.findViewById(R.id.imageViewIcon);
        TextView textViewTitle = (TextView)linearLayout.findViewById(R.id.textViewTitle);
        labelsList.add(textViewTitle);

        Map<String, String> dict = topMenuArray.get(i);
        // The tag carries the method name that selectTopMenuItem later reads from the tapped cell
        // to choose its action.
        linearLayout.setTag(dict.get("method"));

        // This is a reference comparison. It matches because onResume stores the same interned
        // "MoonSign" literal, so a title built at runtime would not match.
        if (dict.get("title") == "MoonSign") { //title
            // The sign is computed for MDT.now(), not for currentDay, so this icon does not change
            // when the user steps through days.
            Map<String, Double> lambdaBetaAlphaSigma = CALC.lambdaBetaAlphaSigma(MDT.now());
            int moonSignNumber = lambdaBetaAlphaSigma.get("moonSignNumber").intValue();
            V.moonSign(moonSignNumber, imageViewIcon);

            String moonSignString = String.format("sign%d", moonSignNumber);
            textViewTitle.setText( LC.stringById(moonSignString) );
        }
	else {
            // getIdentifier returns 0 when no drawable has that name, and the icon is then
            // cleared.
            int imageId = getResources().getIdentifier(dict.get("image"), "drawable", context.getPackageName());
            if (imageId > 0) {
                V.setImageAndResize(imageViewIcon, imageId);
	    }
	    else {
                imageViewIcon.setImageResource(0);
	    }
            textViewTitle.setText(LC.stringById(dict.get("title")));
	}

        // More than three items use the wider of width/count and width/5.5, so six or more cells
        // overflow and the row scrolls.
        if (count > 3) {
            scrollContent.addView(linearLayout, cellMinWidth, cellHeight);
	}
	else if (count == 3) {
            if (i == 0 || i == 2) {
                scrollContent.addView(linearLayout, cellMaxWidth, cellHeight);
	    }
	    else {
                scrollContent.addView(linearLayout, (int)(screenWidth - 2 * cellMaxWidth), cellHeight); //fascia del centro
	    }
        }
        else if (count == 2) {
            if (i == 0) {
                scrollContent.addView(linearLayout, cellMaxWidth, cellHeight);
	    }
	    else {
                // The left margin equals the width left over after two cells, which places the
                // second cell flush with the right edge.
                LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = cellMaxWidth;
		lp.height = cellHeight;
                lp.setMargins(((int)screenWidth - 2 * cellMaxWidth), 0, 0, 0);
		scrollContent.addView(linearLayout, lp); //fascia di destra
	    }
        }
    }

    // The title views gathered in labelsList are passed to GVAlphaAnimation with these alpha and
    // timing values.
    new GVAlphaAnimation(labelsList, 0.7f, 0.0f, 2500, 4500);
}

    @Override
    public void onResume() {
        super.onResume();
        if (showLog) { Log.i("0", "Home viewWillAppear");}
        // Clears any pending reward target, so an earlier watch-video choice does not open phases
        // later.
        rewardSwitch = 0;

        //menu configurato
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
	//main label
        View hView =  navigationView.getHeaderView(0);
        TextView info = (TextView) hView.findViewById(R.id.textViewInfo);
        info.setText(LC.stringById("lunarCalendarInfo"));
	//menu item label
        Menu nav_Menu = navigationView.getMenu();
        MenuItem nav_notification = nav_Menu.findItem(R.id.nav_notifications);
        nav_notification.setTitle( LC.stringById("Notifications") );
	String versionApp = "3.1";
        nav_notification.setTitle("");
        MenuItem nav_settings = nav_Menu.findItem(R.id.nav_settings);
        nav_settings.setTitle( LC.stringById("settingsTitle") );
	MenuItem nav_app = nav_Menu.findItem(R.id.nav_app);
        String appName = getResources().getString(R.string.app_name);
        // Produces "<app name> App v3.1" from the string resource and the local version text.
        nav_app.setTitle( String.format("%s App v%s", appName, versionApp) );

        // A horizontal drag is measured in percent of screen width from an anchor. Each 5% step
        // moves one day (right gives prevDay, left gives nextDay) and resets the anchor, so one
        // long drag can step several days. On a 1080 px screen, a 60 px move gives 5.6% and steps
        // once.
        layoutMoonView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTouchedValue = event.getRawX();
                    startTouchToMoon();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // endTouchToMoon clears monthSwipeChanged before the check, so whether a tap
                    // opens moon info depends on the last delta staying under 0.2%.
                    endTouchToMoon();
                    if (Math.abs(delta) < 0.2 && !monthSwipeChanged) {
                        openMoonInfo(null);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE && touched) {
                    float currentTouch = event.getRawX();
                    delta = (currentTouch - startTouchedValue) * 100 / screenWidth;
                    if (delta > 5) {
                        startTouchedValue = currentTouch;
                        prevDay(null);
                        monthSwipeChanged = true;
                    }
                    if (delta < -5) {
                        startTouchedValue = currentTouch;
                        nextDay(null);
                        monthSwipeChanged = true;
                    }
                }
                // Returning false leaves the event to the view's own touch handling.
                return false;
            }
        });

        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        density = getResources().getDisplayMetrics().density;
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        screenHeightDp = screenHeight / density;
        screenWidthDp = screenWidth / density;


        ViewGroup.LayoutParams layoutParams = moonImageView.getLayoutParams();
        // For example, 1080 px gives an 810 px moon image; showCalculations passes this value on
        // as "width".
        moonWidth = (int)(screenWidth * 0.75);
        layoutParams.width = moonWidth;
        moonImageView.setLayoutParams(layoutParams);

        //labels
        textViewMoonDay.setText( LC.stringById("Day") );
        textViewMoonAge.setText( LC.stringById("Age") );
        buttonToday.setText( LC.stringById("today") );
        ((TextView) findViewById(R.id.textViewPrev)).setText( LC.stringById("previous") );
        ((TextView) findViewById(R.id.textViewNext)).setText( LC.stringById("next") );

        //refresh calculations after ten minutes
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCalculations();
            }
        }, 10*60*1000);

        //banner and moon view size
        View adLayout = findViewById(R.id.layoutBanner);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        int paddingTopHeight = 285;
        // Height = (height in dp − 285) × density − banner height in px. At density 3 and 1920 px
        // that is (640 − 285) × 3 − 150 = 915. The banner height must be a fixed pixel value for
        // this to hold.
        int moonViewHeight = (int)((screenHeightDp - paddingTopHeight) * density - adLayout.getLayoutParams().height); //fill all height

        // If that exceeds the moon width plus 30 dp (810 + 90 = 900), the height becomes the
        // midpoint of the two: (915 + 900) / 2 = 907.
        if (moonViewHeight > (int)(moonWidth + 30 * density)) {
            moonViewHeight = (int)(moonViewHeight + (moonWidth + 30 * density)) / 2; //moon width + textViewMoonPhase height + padding around moon
	}

        ViewGroup.LayoutParams layoutParamsMoon = layoutMoonView.getLayoutParams();
        layoutParamsMoon.height = moonViewHeight;
        layoutMoonView.setLayoutParams(layoutParamsMoon);

        // A stored selectedDayMonth longer than two characters is removed; shorter values are
        // kept.
        if (preference.getString("selectedDayMonth", "").length() > 2){
            preferenceEditor.remove("selectedDayMonth");
            preferenceEditor.commit();
	}

	//location and GPS
        lat = preference.getFloat("lat", 0);
        lon = preference.getFloat("lon", 0);
        // Location mode 0 uses the device location when the permission is granted and otherwise
        // asks for it. Any other mode stops updates and keeps the stored coordinates.
        if (preference.getInt("location", 0) == 0) { //GPS
            if (canAccessLocation()) {
                if (showLog) {Log.i("0", "canAccessLocation true");}
                initLocation();
            }
            else {
                if (showLog) {Log.i("0", "canAccessLocation false");}
                requestPermissions(INITIAL_PERMS, INITIAL_REQUEST);
                String text = "-message-";
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(this, text, duration);
                toast.show();
            }
        }
	else { //manual location set
            stopUpdateLocation();
        }

        // MoonSign always comes first and compass always last, and the three middle items follow
        // the preferences, so the list holds two to five entries.
        topMenuArray = new ArrayList<>();
        Map <String, String> item = new HashMap<>();

        item.put("image", "MoonSign");
        item.put("title", "MoonSign");
        item.put("method", "openCalendarZodiac");
        topMenuArray.add(item);

        if (preference.getBoolean("topMenuMoonData", false)) {
            item = new HashMap<>();
            item.put("image", "telescope");
            item.put("title", LC.stringById("Data"));
            item.put("method", "openMoonInfo");
            topMenuArray.add(item);
        }

        if (preference.getBoolean("topMenuMoonDays", false)) {
            item = new HashMap<>();
            item.put("image", "moondays");
            item.put("title", LC.stringById("MoonDays"));
            item.put("method", "openMoonDays");
            topMenuArray.add(item);
        }

        if (preference.getBoolean("topMenuMoonPhases", false)) {
            item = new HashMap<>();
            item.put("image", "phases");
            item.put("title", LC.stringById("Phases"));
            item.put("method", "openPhases");
            topMenuArray.add(item);
        }

        item = new HashMap<>();
        item.put("image", "compass");
        item.put("title", LC.stringById("MoonCompass"));
        item.put("method", "openCompass");
        topMenuArray.add(item);

        //flow layout menu
        configureFlowLayout();
        updateAfterBackground();
    }

    /**
     * Clears touched, so move events stop stepping days until the next ACTION_DOWN calls
     * startTouchToMoon.
     */
    public void locked() {
	if (showLog) { Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}
	touched = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showLog) { Log.i("0", "Home viewWillDisappear");}
        // Passing null removes every pending runnable on this handler, including the ten-minute
        // refresh.
        handler.removeCallbacksAndMessages(null);
        stopUpdateLocation();
    }

    @Override
    protected void onDestroy() {
        // The banner is created in onResume, so it can still be null if the activity is destroyed
        // before resuming.
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Resets the gesture state at each ACTION_DOWN so that delta and the day-change flag from an
     * earlier drag do not leak into this one.
     */
    public void startTouchToMoon() {
        if (showLog) {Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}
        monthSwipeChanged = false;
        touched = true;
        delta = 0f;
    }

    public void endTouchToMoon() {
        if (showLog) {Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}
        monthSwipeChanged = false;
        touched = false;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 16 dp at density 2.75 gives 44 px; pxToDp reverses
        // this with the same rounding.
        return Math.round(dp*(context.getResources().getDisplayMetrics().density));
    }

    public int pxToDp(int px) {
        return Math.round(px/(context.getResources().getDisplayMetrics().density));
    }

    //moon touch gesture
    public boolean touched = false;
    public float startTouchedValue;
    public float delta = 0f;       //swipe offset in percent of screen width
    /**
     * Per instance and never stored, so a new activity instance starts with phases locked again.
     */
    private boolean unlockOnce = false;
    public boolean monthSwipeChanged = false;

    public void currentDay(View theButton) {
        if (showLog) { Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}
        // Only acts for a real view that is visible, which lets the hidden Today button ignore
        // taps.
        if (theButton != null && theButton.getAlpha() != 0) {
            currentDay = MDT.now();
            updateAfterBackground();
	}
    }




    //location
    public boolean canAccessLocation() {
	return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }
    public boolean hasPermission(String perm) {
        return(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm));
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Location starts only if the permission is actually granted at this point; a denial
        // leaves the stored coordinates in use.
        if(requestCode == LOCATION_REQUEST) {
	    if (canAccessLocation()) {
                initLocation();
	    }
	    else {
		if (showLog) {Log.i("0", "location disable");}
	    }
	}
    }
    /**
     * Builds a new listener that forwards each fix to newLocation; the status and provider
     * callbacks do nothing.
     */
    public void initLocation() {
	if (showLog) {Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}

	locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

	locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                newLocation(location);
            }
            @Override
		public void onStatusChanged(String s, int i, Bundle bundle) {
		}

	    @Override
		public void onProviderEnabled(String s) {
	    }

	    @Override
		public void onProviderDisabled(String s) {
	    }
        };

	startUpdateLocation();
    }
    /**
     * A null fix is ignored. Coordinates are stored as floats, so values reloaded in onResume
     * carry float precision.
     */
    public void newLocation(Location location) {
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            if (showLog) { Log.i("0", "newLocation lon=" +lon+", lat="+lat);}
            preferenceEditor.putFloat("lon", (float)lon);
            preferenceEditor.putFloat("lat", (float)lat);
            preferenceEditor.commit();
	    showCalculations();
	}
    }
    /**
     * Registers for updates from both providers, at least 60 s or 50 m apart. A non-null
     * last-known GPS fix replaces the network one and is applied at once, so the screen updates
     * before the first callback.
     */
    public void startUpdateLocation() {
	if (showLog) {Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}

	Location location = null;

        if (locationManager != null) {
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 50, locationListener);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 50, locationListener);
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null) location = gpsLocation;
            }
            if (location != null) newLocation(location);
        }
    }
    public void stopUpdateLocation() {
	if (showLog) {Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}
	// Removes only the listener currently held in locationListener.
	if (locationManager != null) locationManager.removeUpdates(locationListener);
    }


    //button actions
    public void openDatePicker(View theButton) {

    }

    public void nextDay(View theButton) {
        if (showLog) {Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}
        if (currentDay == null) currentDay = MDT.now();
        // Shifts by 60 × 60 × 24 = 86,400, one day counted in seconds, and then redraws; prevDay
        // passes the negative value.
        currentDay = MDT.dateAddTimeInterval(currentDay, 60*60*24);
        showCalculations();
    }

    public void prevDay(View theButton) {
        if (showLog) {Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}
        if (currentDay == null) currentDay = MDT.now();
        currentDay = MDT.dateAddTimeInterval(currentDay, -60*60*24);
        showCalculations();
    }

    public void prevMonth(View theButton) {

    }

    public void nextMonth(View theButton) {

    }

    public void openCalendar(View theButton) {
        Intent intent = new Intent(this, calendarActivity.class);
        intent.putExtra("selectedSegment", 0);
        // REORDER_TO_FRONT brings a running calendar instance forward instead of starting another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
    }

    public void openLocation(View theButton) {
        Intent intent = new Intent(this, locationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
    }

    /**
     * Dispatches on the tag string set in configureFlowLayout. Phases opens directly only after a
     * reward; otherwise a dialog offers to cancel, watch a video (reward target 1) or open the pro
     * version. An IllegalArgumentException during dispatch is silently dropped.
     */
    public void selectTopMenuItem(View theButton) {
        if (showLog) { Log.i("0", new Object() { }.getClass().getEnclosingMethod().getName()); }
        try {
            String method = theButton.getTag().toString();
            if (method != null) {
                Log.i("0", "tag=" + method);
                if (method.equals("openCalendarZodiac")) openCalendarZodiac();
                else if (method.equals("openMoonInfo")) openMoonInfo(null);
                else if (method.equals("openMoonDays")) openMoonDays();
                else if (method.equals("openPhases")) {
                    if (unlockOnce) {
                        openPhases();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertMessage);
                        builder.setTitle(R.string.alertCalendarLockedTitle);
                        builder.setMessage(R.string.alertCalendarLockedMessage);
                        builder.setNeutralButton(R.string.alertCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.setNegativeButton(R.string.alertWatchVideo, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                showRewardAd(1); //1 = moon phases
                            }
                        });
                        builder.setPositiveButton(R.string.alertProVersion, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ProVersion.openUrlGooglePlay(context);
                            }
                        });
                        builder.create().show();
                    }
                } else if (method.equals("openCompass")) openCompass();
            }
        }
        catch (java.lang.IllegalArgumentException ex) {
        }
    }

    public void openCalendarZodiac() {
        Intent intent = new Intent(this, calendarActivity.class);
        // Segment 1 of the calendar screen; openCalendar uses 0 and openMoonDays uses 2.
        intent.putExtra("selectedSegment", 1);
        startActivity(intent);
        overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
    }

    public void openMoonDays() {
        Intent intent = new Intent(this, calendarActivity.class);
        intent.putExtra("selectedSegment", 2);
        startActivity(intent);
        overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
    }

    public void openPhases() {
        Intent intent = new Intent(this, moonPhasesActivity.class);
        startActivity(intent);
        overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
    }

    public void openMoonInfo(View theButton) {
        if (showLog) {Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}

        Intent intent = new Intent(this, MoonInfoActivity.class);
        // The date is sent as epoch milliseconds in text form. showCurrentDay is true only within
        // 60 s of now, much tighter than the 12-hour rule for the Today button, so one nextDay
        // step makes it false.
        intent.putExtra("currentDay", String.valueOf(currentDay.getTime()));
        if (Math.abs(currentDay.getTime() - MDT.now().getTime()) < 60*1000) {//1 min
            intent.putExtra("showCurrentDay", true);
	}
	else {
            intent.putExtra("showCurrentDay", false);
	}
        startActivity(intent);
        overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
    }

    public void openCompass() {
        Intent intent = new Intent(this, compassActivity.class);
        startActivity(intent);
        overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
    }

    public void openDayInfo(View theButton) {
        if (showLog) {Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());}
        Intent intent = new Intent(this, DayInfoActivity.class);
        // Math.round on the parsed float turns "14.5" into 15. This needs currentMoonDay, which
        // showCalculations sets.
        intent.putExtra("dayNumber", Math.round(Float.parseFloat(currentMoonDay.get("day"))));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        // The map goes through Java serialization as a byte extra, so the receiver must read it
        // back with ObjectInputStream; on IOException the activity still starts without "data".
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(currentMoonDay);
            out.flush();
            byte[] serializedCurrentMoonDay = bos.toByteArray();
            intent.putExtra("data", serializedCurrentMoonDay);
	} catch (IOException e) {
            e.printStackTrace();
	} finally {
            try {
                bos.close();
	    } catch (IOException ex) {
                // ignore close exception
	    }
	}

        startActivity(intent);
        overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);

    }

    public void openInAppPurchases() {
        Intent intent = new Intent(this, inAppPurchasesActivity.class);
        startActivity(intent);
        overridePendingTransition(R.drawable.slide_in_right, R.drawable.slide_out_left);
    }


    public boolean getFreeUpTo() {
        Date currentDate = new Date();
        // The cast to long comes before multiplying by 1000, since the product exceeds the int
        // range. The method returns true only while the clock is before that cutoff.
        Date dateFreeUpTo = new Date((long) 1496310506 * 1000);
        if (currentDate.getTime() < dateFreeUpTo.getTime()){
            return true;
        }
        else
            return false;
    }

/**
 * Uses the modification time of the package file at sourceDir in epoch milliseconds, and throws
 * NameNotFoundException when the given package name is not installed.
 */
public long installedTime() throws PackageManager.NameNotFoundException {
    String apkPath = context.getPackageManager().getApplicationInfo("app.package.name", 0).sourceDir;
    long modifiedDate = new File(apkPath).lastModified();
    return modifiedDate;

}

    //add ad
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Creates the interstitial once; its load callback hands off to adInterstitialLoaded, which
     * decides whether to show it.
     */
    public void initInterstitial(){
        if(mInterstitialAd==null)
        {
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
    }
    public void showFullScreenAd() {
    }
    /**
     * The first interstitial in a process shows at once; later ones show only when more than
     * interstitialFrequencySeconds have passed, and the absolute value makes the sign of the
     * interval irrelevant.
     */
    public void adInterstitialLoaded(){
        Date now = MDT.now();
        if (dateLastShowInterstitialAd==null)
        {
            dateLastShowInterstitialAd=now;
            mInterstitialAd.show();
        }
        else if (Math.abs(MDT.timeIntervalSinceNow(dateLastShowInterstitialAd))>interstitialFrequencySeconds)
        {
            dateLastShowInterstitialAd=now;
            mInterstitialAd.show();
        }
    }
    /**
     * Scales the star image to 1.2 × screen width with double that height, e.g. 1080 px gives 1296
     * × 2592. It gives up, leaving the view transparent, when the bitmap is mutable, either side
     * reaches the canvas limit, or its byte count reaches the available memory.
     */
    public void showBackgroundImageAnimated(boolean animated) {
        // Get maximum bitmap size for canvas
        Canvas c = new Canvas();
        int maxCanvasSize = c.getMaximumBitmapWidth();

        // Load image
        Bitmap backgroundImage = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.stars);
        int imageByteCount = backgroundImage.getByteCount();

        // Image dimensions (scaled)
        double scalingFactor = 1.2;
        int imageWidth = (int) (screenWidth * scalingFactor);
        int imageHeight = imageWidth * 2;

        // Maximum memory allowable
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        long memoryAvailable = memInfo.availMem;

        // Check that bitmap is not mutable, is smaller than maximum canvas
        // size and size in bytes is smaller than the maximum available memory
        if (backgroundImage.isMutable() || imageWidth >= maxCanvasSize ||
                imageHeight >= maxCanvasSize || imageByteCount >= memoryAvailable)
            return;

        // Change width constraint
        ViewGroup.LayoutParams layoutParams = backgroundImageView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;

        // Set image
        backgroundImageView.setImageBitmap(backgroundImage);

        // Animate image
        int animStep =  2000;
        // The alpha animation fades in the view that onCreate left at alpha 0, using a 2000 step.
        new GVAlphaAnimation(backgroundImageView, animated, animStep);
    }





    //AdMob ad-video reward
    private RewardedVideoAd rvAd;
    /**
     * Which screen to open after a reward: 0 means none, 1 means moon phases.
     */
    public int rewardSwitch;

    /**
     * Creates the rewarded-video instance only once but starts a new load on every call.
     */
    public void initRvAd() {
        rewardSwitch=0;
        if (rvAd == null) {
            rvAd = MobileAds.getRewardedVideoAdInstance(this);
            rvAd.setRewardedVideoAdListener(this);
        }
        loadRewardedVideoAd();
    }

    public void loadRewardedVideoAd() {
        rvAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }

    public void showRewardAd(int reward)
    {
        rewardSwitch=reward;

        // When no video is loaded the reward is granted directly, so the user still reaches
        // phases.
        if (rvAd.isLoaded())
            rvAd.show();
        else
            rewardToUser();
    }

    public void rewardToUser()
    {
        // Unlocks phases for the rest of this activity's life, then opens the screen only when the
        // target is 1.
        unlockOnce = true;
        if (rewardSwitch == 1) {
            openPhases(); //watch moon phases
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        rewardToUser();
    }

    /**
     * Leaving the app from the video also grants the reward.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
        rewardToUser();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Clears the target so a later reward callback opens nothing, and preloads the next video.
        rewardSwitch=0;
        loadRewardedVideoAd();
    }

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
