/*
 * Shows a moon compass screen: a square bitmap with degree ticks, cardinal letters, sun and moon
 * bearing lines, rise-to-set arcs and a compass rose, which drawCompass redraws every five
 * seconds. onCreate only sets up a custom action bar with a back control. onResume binds the
 * views, builds the Calculate and V instances, handles the banner, reads the screen metrics and
 * starts drawing. drawCompass posts the shared runnable to the handler on each call and onPause
 * removes it, so the redraw chain runs only while the activity is in the foreground. Astronomical
 * values arrive as strings from Calculate.currentDay, and stringToMapStringDouble parses the LBAS
 * entry into doubles.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the latest bitmap, the moon and sun azimuths and the screen metrics in fields, so onResume
 * must run before drawCompass can draw anything; while screenWidth is still 0 the repeating draw
 * only reschedules itself.
 */
public class compassActivity extends AppCompatActivity {

    // variables
    public boolean showLog = MainActivity.showLog;
    /**
     * Gets a fresh bitmap on every draw, then is replaced by the result of V.rotateBitmap, which
     * is what imageViewCompass shows.
     */
    Bitmap compassView;
    Context context;
    private Calculate CALC;
    private Views V;
    SharedPreferences preference;
    SharedPreferences.Editor preferenceEditor;
    /**
     * Bearings in degrees read from LBAS data; the two moon rise and set values fall back to 0
     * when either event time is not positive.
     */
    double azimuth, sunAzimuth, azimuthSunRise, azimuthSunSet, azimuthMoonRise, azimuthMoonSet;

    // display
    public float screenWidth, screenHeight, density;

    // views
    TextView textViewDirectionTitle, textViewAltitudeTitle, textViewDirectionValue, textViewAltitudeValue;
    ImageView imageViewMoon, imageViewCompass;

    // the timer to run the routine every five seconds
    private Handler handler = new Handler();
    /**
     * The handler is built with the no-argument constructor during field initialization, so it
     * uses the looper of the thread that creates the activity (the main thread), and the runnable
     * may touch views. Each run calls drawCompass, which posts this same runnable again, forming a
     * chain with a five-second step.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // call routine
            drawCompass();
        }
    };

    // ----------
    // initialization, executed only during viewDidLoad
    // ----------

    private AdView mAdView;
    private Localize LC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the action bar is prepared here; views, helpers, ads and screen size are read in
        // onResume, which then starts the drawing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);

        // background application context
        context = getApplicationContext();

        // localization class instance
        LC = new Localize(context);

        // toolbar
        ActionBar customActionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, so this screen
        // requires a theme that has one.
        customActionBar.setDisplayShowHomeEnabled(false);
        customActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.nav_back, null);
        customActionBar.setCustomView(mCustomView);
        customActionBar.setDisplayShowCustomEnabled(true);

        // remove margins
        Toolbar parent =(Toolbar) mCustomView.getParent();
        // Once setCustomView has attached it, the custom view's parent is the support Toolbar;
        // zero content insets let the back frame start right at the screen edge.
        parent.setContentInsetsAbsolute(0, 0);

        TextView tv = (TextView) mCustomView.findViewById(R.id.titleView);
        tv.setText(LC.stringById("MoonCompass"));
        ((TextView) mCustomView.findViewById(R.id.textViewBack)).setText(LC.stringById("back"));

        // view back
        mCustomView.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts on ACTION_DOWN, so going back happens as soon as the finger touches, not
                // on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // animated image button
                    new Animation(context).pushBack(v);
                    // close view back press
                    onBackPressed();
                }
                // Returning false leaves the gesture unconsumed, so the frame receives no further
                // events of this touch; only the down event is needed.
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so this slide-in-left /
        // slide-out-right pair replaces the default exit transition.
        overridePendingTransition(R.drawable.slide_in_left, R.drawable.slide_out_right);
    }

    // ----------
    // resume, executed every time the app returns to the foreground
    // ----------

    @Override
    public void onResume() {
        super.onResume();

        if (showLog) Log.i("0", getLocalClassName() + " viewWillAppear");

        // views
        textViewDirectionTitle = (TextView) findViewById(R.id.textViewDirectionTitle);
        // Views are looked up again and the Calculate and V instances recreated on every resume,
        // so drawCompass always works with fresh references.
        textViewAltitudeTitle = (TextView) findViewById(R.id.textViewAltitudeTitle);
        textViewDirectionValue = (TextView) findViewById(R.id.textViewDirectionValue);
        textViewAltitudeValue = (TextView) findViewById(R.id.textViewAltitudeValue);

        imageViewMoon = (ImageView) findViewById(R.id.imageViewMoon);
        imageViewCompass = (ImageView) findViewById(R.id.imageViewCompass);

        // calculate class instance
        CALC = new Calculate(context);

        // views class instance
        V = new Views(context);

        // default sharedPreferences
        preference = PreferenceManager.getDefaultSharedPreferences(context);

        // preferences editor
        preferenceEditor = preference.edit();

        // if ads are disabled, remove ads and relative layout
        if (preference.getBoolean("removeAds", false)) {
            // remove ads
            findViewById(R.id.layoutBanner).getLayoutParams().height = 0;
            // mAdView is assigned only in the else branch, so it is non-null here only when an
            // earlier resume loaded a banner before removeAds was turned on.
            if (mAdView != null) {
                mAdView.destroy();
            }
        } else {
            // banner ad
            mAdView = (AdView) findViewById(R.id.adView);
            // A new banner request is built and loaded on each resume while removeAds is false.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // localize interface
        textViewDirectionTitle.setText(String.format("%s:", LC.stringById("Azimuth")));
        textViewAltitudeTitle.setText(String.format("%s:", LC.stringById("Altitude")));

        // screen dimensions to adjust layout bitmaps
        Display screenInformation = getWindowManager().getDefaultDisplay();
        DisplayMetrics screenResolution  = new DisplayMetrics();
        screenInformation.getMetrics(screenResolution);
        // Only widthPixels drives the drawing, because drawCompass makes a square bitmap of that
        // width; density scales stroke widths and text sizes so they keep their physical size.
        density = getResources().getDisplayMetrics().density;
        screenHeight = screenResolution.heightPixels;
        screenWidth = screenResolution.widthPixels;

        // draw compass
        drawCompass();

    }

    // ----------
    // pause, executed every time the app goes in background
    // ----------

    @Override
    public void onPause() {
        // After super.onPause, removeCallbacks drops every pending post of the runnable, which
        // ends the five-second chain until onResume calls drawCompass again.
        super.onPause();

        if (showLog) Log.i("0", getLocalClassName() + " viewWillDisappear");

        // stop updating the compass when the app is in the background
        handler.removeCallbacks(runnable);

    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy; mAdView stays null if ads were never
        // loaded.
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    // ----------
    // draw the compass, executed every five seconds
    // ----------

    public void drawCompass() {
        // Reschedules itself before anything else, so the chain keeps running even when
        // screenWidth is 0 and nothing is drawn; each call adds one more pending post.
        if (showLog) Log.i("0", getLocalClassName() + " viewWillDisappear");

        // timer to run the routine every five seconds
        handler.postDelayed(runnable, 5000);

        // draw only once the screen width is known
        if (screenWidth > 0) {

            // create a square ARGB bitmap and its canvas
            int imageWidth = (int) screenWidth;
            // Height equals width; a 1080 px wide screen gives a 1080×1080 ARGB_8888 bitmap, and a
            // new one is allocated on every tick.
            int imageHeight = imageWidth;
            compassView = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Canvas compass = new Canvas(compassView);

            // draw the compass

            Paint moonColorLight = new Paint(Paint.ANTI_ALIAS_FLAG);
            moonColorLight.setColor(ContextCompat.getColor(context, R.color.moonColorLight));
            // Strokes are given in dp times density, so at density 3 a 1 dp stroke is 3 px.
            moonColorLight.setStrokeWidth(density * 1);
            moonColorLight.setStyle(Paint.Style.STROKE);

            Paint moonColorDark = new Paint(Paint.ANTI_ALIAS_FLAG);
            moonColorDark.setColor(ContextCompat.getColor(context, R.color.moonColorDark));

            Paint redColor = new Paint(Paint.ANTI_ALIAS_FLAG);
            redColor.setColor(ContextCompat.getColor(context, R.color.redColor));

            // currentDay returns only strings; the LBAS entry is text in the brace-and-comma
            // key=value form that stringToMapStringDouble expects.
            Map<String, String> currentDay = CALC.currentDay(new Date());

            String dataLBAS = currentDay.get("LBAS");
            Map<String, Double> lbas = stringToMapStringDouble(dataLBAS);

            // Unboxing a missing key throws a NullPointerException, so LBAS must hold azimuth,
            // sunAzimuth and chiZ here, and altitude for the last text view.
            azimuth = lbas.get("azimuth");
            sunAzimuth = lbas.get("sunAzimuth");
            double chiZ = lbas.get("chiZ");

            // Taken from the layout params, so this is a pixel size only when the layout fixes the
            // width; MATCH_PARENT and WRAP_CONTENT read as -1 and -2.
            int moonDimensions = imageViewMoon.getLayoutParams().width;
            double phaseAngle = CALC.phaseAngle(new Date());

            boolean enableLimbAngle = preference.getBoolean("limbAngleEnable", false);

            // Every value is passed as a string; chiZ goes in as limbAngle, and redMoon is always
            // false here.
            Map<String, String> currentMoon = new HashMap<String, String>();
            currentMoon.put("width", Integer.toString(moonDimensions));
            currentMoon.put("phaseAngle", Double.toString(phaseAngle));
            currentMoon.put("limbAngle", Double.toString(chiZ));
            currentMoon.put("redMoon", Boolean.toString(false));
            currentMoon.put("limbAngleEnable", Boolean.toString(enableLimbAngle));

            V.moon(currentMoon, imageViewMoon);

            // Event times are epoch milliseconds stored as strings; Long.parseLong throws on text
            // that is not a whole number.
            Date moonRise = new Date(Long.parseLong(currentDay.get("moonRise")));
            Date moonSet = new Date(Long.parseLong(currentDay.get("moonSet")));

            // A time of 0 or less counts as no event: both moon azimuths become 0, which later
            // makes the visibility test false (nothing is both above 0 and below 0) and the moon
            // arc sweep 0 degrees.
            if (moonRise.getTime() > 0 && moonSet.getTime() > 0) {

                // Each event time is fed back through currentDay to read the moon's azimuth at
                // that moment.
                String moonRiseLBAS = CALC.currentDay(moonRise).get("LBAS");
                Map<String, Double> moonRiseLBASMap = stringToMapStringDouble(moonRiseLBAS);
                azimuthMoonRise = moonRiseLBASMap.get("azimuth");

                String moonSetLBAS = CALC.currentDay(moonSet).get("LBAS");
                Map<String, Double> moonSetLBASMap = stringToMapStringDouble(moonSetLBAS);
                azimuthMoonSet = moonSetLBASMap.get("azimuth");

            } else {
                azimuthMoonRise = 0;
                azimuthMoonSet = 0;
            }

            Date sunRise = new Date(Long.parseLong(currentDay.get("sunRise")));
            Date sunSet = new Date(Long.parseLong(currentDay.get("sunSet")));

            // The sun rise and set azimuths are read the same way, taking sunAzimuth from the LBAS
            // at each event time, with no positive-time check.
            String sunRiseLBAS = CALC.currentDay(sunRise).get("LBAS");
            Map<String, Double> sunRiseLBASMap = stringToMapStringDouble(sunRiseLBAS);
            azimuthSunRise = sunRiseLBASMap.get("sunAzimuth");

            String sunSetLBAS = CALC.currentDay(sunSet).get("LBAS");
            Map<String, Double> sunSetLBASMap = stringToMapStringDouble(sunSetLBAS);
            azimuthSunSet = sunSetLBASMap.get("sunAzimuth");

            float center = screenWidth * 0.5f;
            float radius = center * 0.65f;

            // sun line
            Paint sunColorDark = new Paint();
            sunColorDark.setColor(ContextCompat.getColor(context, R.color.sunColorDark));
            sunColorDark.setStrokeWidth(density * 0.7f);
            sunColorDark.setStyle(Paint.Style.STROKE);
            // Alpha 153 of 255 is 60% opacity; 229 is about 90% and 102 is 40%.
            sunColorDark.setAlpha(153);

            // Copies the colour and stroke; the sun symbol is brighter only while the sun azimuth
            // lies strictly between its rise and set azimuths.
            Paint sunColorDarkText = new Paint(sunColorDark);

            if (sunAzimuth > azimuthSunRise && sunAzimuth < azimuthSunSet) {
                sunColorDarkText.setAlpha(229);
            } else {
                sunColorDarkText.setAlpha(153);
            }

            // line length
            float sunFullMax = screenWidth * 0.4f;

            // text ☀
            sunColorDarkText.setStyle(Paint.Style.FILL);
            sunColorDarkText.setTextAlign(Paint.Align.CENTER);
            sunColorDarkText.setTextSize(density * 45);
            sunColorDarkText.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));

            // draw
            compass.save();
            // Canvas.rotate turns clockwise about the center, so the vertical line becomes a
            // diameter along the sun's bearing, with the symbol 0.43 of the width out on the sun's
            // side; save and restore undo the rotation for later drawing.
            compass.rotate((float) sunAzimuth, center, center);
            compass.drawText("☀︎", center, center - screenWidth * 0.43f, sunColorDarkText);
            compass.drawLine(center, center - sunFullMax, center, center + sunFullMax, sunColorDark);
            compass.restore();

            // azimuth line
            Paint azimuthColorDark = new Paint();
            azimuthColorDark.setColor(ContextCompat.getColor(context, R.color.tintColor));
            azimuthColorDark.setStrokeWidth(density * 0.7f);
            azimuthColorDark.setStyle(Paint.Style.STROKE);
            azimuthColorDark.setAlpha(153);

            // draw
            float fullMax = screenWidth * 0.46f;

            compass.save();
            // The moon bearing is drawn the same way, but as a longer diameter (0.46 instead of
            // 0.4 of the width) in the tint colour.
            compass.rotate((float) azimuth, center, center);
            compass.drawLine(center, center - fullMax, center, center + fullMax, azimuthColorDark);
            compass.restore();

            // center points and grading
            float degreeTextDegrees = 0.2f * radius;
            float degreeTextSmall = degreeTextDegrees * 0.43f;
            float degreeTextTiny = degreeTextDegrees * 0.3f;

            // whole circle with a two degree granularity
            for (float x = 0f; x < 360f; x = x + 2f) {

                // x takes the values 0, 2, … 358; each is a small whole number held exactly in a
                // float, so the == tests below match. The tick starts tiny, multiples of 20 switch
                // it to the small length, and odd multiples of 10 to the full degreeTextDegrees.
                float tickLength = degreeTextTiny;
                // Adding 90 turns a bearing into a math angle, and y below subtracts sin because
                // screen y grows downward; x = 0 gives angle 90 and the point (center, center −
                // radius), the top.
                float angle = (90f + x);

                // Every 20 degrees a number is drawn after rotating the canvas clockwise by x, so
                // 0 sits at the top; the text sits 0.6 × degreeTextDegrees outside the tick ring.
                if (x == 0f || x == 20f || x == 40f || x == 60f || x == 80f || x == 100f || x == 120f || x == 140f || x == 160f || x == 180f || x == 200f || x == 220f || x == 240f || x == 260f || x == 280f || x == 300f || x == 320f || x == 340f) {

                    // %1.0f prints the whole number, so 20f becomes "20".
                    String degrees = String.format("%1.0f", x);

                    Paint moonColorDarkText = new Paint(moonColorDark);
                    moonColorDarkText.setStyle(Paint.Style.FILL);
                    moonColorDarkText.setTextAlign(Paint.Align.CENTER);
                    moonColorDarkText.setTextSize(degreeTextDegrees * 0.6f);
                    moonColorDarkText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

                    compass.save();
                    compass.rotate(x, center, center);
                    compass.drawText(degrees, center,  center - (radius + 0.6f * degreeTextDegrees), moonColorDarkText);
                    compass.restore();

                    tickLength = degreeTextSmall;

                }

                if (x == 10f || x == 30f || x == 50f || x == 70f || x == 90f || x == 110f || x == 130f || x == 150f || x == 170f || x == 190f || x == 210f || x == 230f || x == 250f || x == 270f || x == 290f || x == 310f || x == 330f || x == 350f) {

                    tickLength = degreeTextDegrees;

                }

                // Cardinal letters go inside the ring, 1.15 × degreeTextDegrees toward the center;
                // the tint paint keeps moonColorLight's 1 dp stroke with a new colour, and north
                // switches to the red paint with its own 1 dp stroke.
                if (x == 0f || x == 90f || x == 180f || x == 270f) {

                    Paint tintColor = new Paint(moonColorLight);
                    tintColor.setColor(ContextCompat.getColor(context, R.color.tintColor));

                    String letter = "";

                    if (x == 0f) {
                        tintColor = new Paint(redColor);
                        tintColor.setStrokeWidth(density * 1);
                        letter = "N";
                    }

                    if (x ==90f) {
                        letter = "E";
                    }

                    if (x == 180f) {
                        letter = "S";
                    }

                    if (x == 270f) {
                        letter = "W";
                    }

                    // FILL_AND_STROKE adds the stroke around each glyph, so these letters come out
                    // bolder than plain filled text.
                    tintColor.setStyle(Paint.Style.FILL_AND_STROKE);
                    tintColor.setTextAlign(Paint.Align.CENTER);
                    tintColor.setTextSize(degreeTextDegrees * 0.8f);

                    compass.save();
                    compass.rotate(x, center, center);
                    compass.drawText(letter, center,  center - (radius - degreeTextDegrees * 1.15f), tintColor);
                    compass.restore();

                }

                // start of track
                float startX = (float) (center + radius * CALC.cos(CALC.deg2rad(angle)));
                float startY = (float) (center - radius * CALC.sin(CALC.deg2rad(angle)));

                // end of track
                float endX = (float) ((center + (radius + tickLength) * CALC.cos(CALC.deg2rad(angle))));
                float endY = (float) ((center - (radius + tickLength) * CALC.sin(CALC.deg2rad(angle))));

                // Each tick runs outward from the radius to radius + tickLength along the same
                // angle; a tiny tick on radius 351 ends 372.06 px from the center.
                compass.drawLine(startX, startY, endX, endY, moonColorLight);

            }

            // concentric arcs of rise and set
            float arcs = density * 3.5f;

            // arcs is a 3.5 dp spacing: the sun track lies one spacing inside the tick ring and
            // the moon track 2.1 spacings inside; at density 3 with radius 351 their radii are
            // 340.5 and 328.95.
            Paint moonColorDarkArc = new Paint(moonColorDark);
            moonColorDarkArc.setStyle(Paint.Style.STROKE);
            moonColorDarkArc.setStrokeWidth(density * 1.5f);

            RectF moonBorder = new RectF(center - (radius - 2.1f * arcs), center - (radius - 2.1f * arcs), center + (radius - 2.1f * arcs), center + (radius - 2.1f * arcs));

            Paint moonColorDarkDot = new Paint(moonColorDark);
            moonColorDarkDot.setStyle(Paint.Style.FILL);

            // The moon counts as up only when its azimuth is strictly between the rise and set
            // azimuths; then its image is fully opaque and a 2.5 dp dot marks its bearing on the
            // track. Otherwise the image drops to 60% and the arc to alpha 153.
            if (azimuth > azimuthMoonRise && azimuth < azimuthMoonSet) {
                imageViewMoon.setAlpha(1.0f);

                // Subtracting 90 puts bearing 0 at the top, and y is added since screen y grows
                // downward; bearing 90 gives (+r, 0), the right side.
                double moonDeltaX = (radius - 2.1f * arcs) * CALC.cos(CALC.deg2rad(azimuth - 90));
                double moonDeltaY = (radius - 2.1f * arcs) * CALC.sin(CALC.deg2rad(azimuth - 90));

                compass.drawCircle(center + (float) moonDeltaX, center + (float) moonDeltaY, density * 2.5f, moonColorDarkDot);
            } else {
                imageViewMoon.setAlpha(0.6f);
                moonColorDarkArc.setAlpha(153);
            }

            // drawArc measures angles clockwise from 3 o'clock, so rise − 90 converts the bearing;
            // a rise at 100 and set at 260 give a 160° open arc starting 10° past 3 o'clock.
            compass.drawArc(moonBorder, (float) (azimuthMoonRise - 90), (float) (azimuthMoonSet - azimuthMoonRise), false, moonColorDarkArc);

            Paint sunColorDarkArc = new Paint();
            sunColorDarkArc.setColor(ContextCompat.getColor(context, R.color.sunColorDark));
            sunColorDarkArc.setStyle(Paint.Style.STROKE);
            sunColorDarkArc.setStrokeWidth(density * 1.5f);
            sunColorDarkArc.setAlpha(229);

            // The sun track follows the same scheme one spacing inside the ring, with a dot and
            // the brighter arc only while sunAzimuth is strictly between its rise and set
            // azimuths.
            RectF sunBorder = new RectF(center - (radius - arcs), center - (radius - arcs), center + (radius - arcs), center + (radius - arcs));

            Paint sunColorDarkDot = new Paint(sunColorDarkArc);
            sunColorDarkDot.setStyle(Paint.Style.FILL);

            if (sunAzimuth > azimuthSunRise && sunAzimuth < azimuthSunSet) {
                sunColorDarkDot.setAlpha(229);

                double sunDeltaX = (radius - arcs) * CALC.cos(CALC.deg2rad(sunAzimuth - 90));
                double sunDeltaY = (radius - arcs) * CALC.sin(CALC.deg2rad(sunAzimuth - 90));

                compass.drawCircle(center + (float) sunDeltaX, center + (float) sunDeltaY, density * 2.5f, sunColorDarkDot);
            } else {
                sunColorDarkArc.setAlpha(153);
            }

            compass.drawArc(sunBorder, (float) (azimuthSunRise - 90), (float) (azimuthSunSet - azimuthSunRise), false, sunColorDarkArc);

            // compass rose
            float RD = radius * 0.7f;
            // Outer and inner point radii of the rose; with radius 351, RD is 245.7 and RI is
            // 61.425.
            float RI = RD * 0.25f;

            // The rose uses the activity's own float sin, cos and deg2rad, with angle 0 pointing
            // right and 90 up, since y is center minus r·sin.
            Paint sectionBorder = new Paint();
            sectionBorder.setColor(ContextCompat.getColor(context, R.color.sectionBorder));
            sectionBorder.setStrokeWidth(density * 1f);
            sectionBorder.setStyle(Paint.Style.STROKE);
            sectionBorder.setAlpha(102);

            // draw radial lines in the grid
            compass.drawLine(center + RD * cos(deg2rad(0)), center - RD * sin(deg2rad(0)), center + RI * cos(deg2rad(45)), center - RI * sin(deg2rad(45)), sectionBorder);
            // The eight segments zigzag between outer points at multiples of 90° and inner points
            // on the 45° diagonals, outlining an eight-pointed star.
            compass.drawLine(center + RI * cos(deg2rad(45)), center - RI * sin(deg2rad(45)), center + RD * cos(deg2rad(90)), center - RD * sin(deg2rad(90)), sectionBorder);
            compass.drawLine(center + RD * cos(deg2rad(90)), center - RD * sin(deg2rad(90)), center + RI * cos(deg2rad(135)), center - RI * sin(deg2rad(135)), sectionBorder);
            compass.drawLine(center + RI * cos(deg2rad(135)), center - RI * sin(deg2rad(135)), center + RD * cos(deg2rad(180)), center - RD * sin(deg2rad(180)), sectionBorder);
            compass.drawLine(center + RD * cos(deg2rad(180)), center - RD * sin(deg2rad(180)), center + RI * cos(deg2rad(225)), center - RI * sin(deg2rad(225)), sectionBorder);
            compass.drawLine(center + RI * cos(deg2rad(225)), center - RI * sin(deg2rad(225)), center + RD * cos(deg2rad(270)), center - RD * sin(deg2rad(270)), sectionBorder);
            compass.drawLine(center + RD * cos(deg2rad(270)), center - RD * sin(deg2rad(270)), center + RI * cos(deg2rad(315)), center - RI * sin(deg2rad(315)), sectionBorder);
            compass.drawLine(center + RI * cos(deg2rad(315)), center - RI * sin(deg2rad(315)), center + RD * cos(deg2rad(360)), center - RD * sin(deg2rad(360)), sectionBorder);

            // draw perpendicular lines in the grid
            compass.drawLine(center + RD * cos(deg2rad(0)), center - RD * sin(deg2rad(0)), center + RD * cos(deg2rad(180)), center - RD * sin(deg2rad(180)), sectionBorder);
            // The two long lines join opposite outer points and the two short ones opposite inner
            // points, splitting every star point along its axis.
            compass.drawLine(center + RD * cos(deg2rad(90)), center - RD * sin(deg2rad(90)), center + RD * cos(deg2rad(270)), center - RD * sin(deg2rad(270)), sectionBorder);
            compass.drawLine(center + RI * cos(deg2rad(45)), center - RI * sin(deg2rad(45)), center + RI * cos(deg2rad(225)), center - RI * sin(deg2rad(225)), sectionBorder);
            compass.drawLine(center + RI * cos(deg2rad(135)), center - RI * sin(deg2rad(135)), center + RI * cos(deg2rad(315)), center - RI * sin(deg2rad(315)), sectionBorder);

            Paint starColor = new Paint();
            starColor.setColor(ContextCompat.getColor(context, R.color.sectionBorder));
            starColor.setStrokeWidth(density * 1f);
            starColor.setStyle(Paint.Style.FILL_AND_STROKE);
            starColor.setAlpha(102);

            // star north
            Path starNorth = new Path();
            // Each filled triangle joins the center, one outer point and the inner point 45°
            // counterclockwise from it, so one half of each main point is shaded.
            starNorth.moveTo(center, center);
            starNorth.lineTo(center + RD * cos(deg2rad(0)), (center - RD * sin(deg2rad(0))));
            starNorth.lineTo(center + RI * cos(deg2rad(45)), (center - RI * sin(deg2rad(45))));
            starNorth.lineTo(center, center);
            starNorth.close();
            compass.drawPath(starNorth, starColor);

            // star east
            Path starEast = new Path();
            starEast.moveTo(center, center);
            starEast.lineTo(center + RD * cos(deg2rad(90)), (center - RD * sin(deg2rad(90))));
            starEast.lineTo(center + RI * cos(deg2rad(135)), (center - RI * sin(deg2rad(135))));
            starEast.lineTo(center, center);
            starEast.close();
            compass.drawPath(starEast, starColor);

            // star south
            Path starSouth = new Path();
            starSouth.moveTo(center, center);
            starSouth.lineTo(center + RD * cos(deg2rad(180)), (center - RD * sin(deg2rad(180))));
            starSouth.lineTo(center + RI * cos(deg2rad(225)), (center - RI * sin(deg2rad(225))));
            starSouth.lineTo(center, center);
            starSouth.close();
            compass.drawPath(starSouth, starColor);

            // star west
            Path starWest = new Path();
            starWest.moveTo(center, center);
            starWest.lineTo(center + RD * cos(deg2rad(270)), (center - RD * sin(deg2rad(270))));
            starWest.lineTo(center + RI * cos(deg2rad(315)), (center - RI * sin(deg2rad(315))));
            starWest.lineTo(center, center);
            starWest.close();
            compass.drawPath(starWest, starColor);

            // Passes the finished bitmap and the negated moon azimuth to V.rotateBitmap; its
            // result, not the drawn bitmap, is what gets displayed.
            compassView = V.rotateBitmap(compassView, -(float) azimuth);

            // compass
            imageViewCompass.setImageBitmap(compassView);

            // textViews update
            textViewDirectionValue.setText(String.format("%1.1f°", azimuth));
            // Both values show one decimal and a degree sign, so 123.45 becomes 123.5°;
            // String.format uses the default locale, so the separator may be a comma.
            textViewAltitudeValue.setText(String.format("%1.1f°", lbas.get("altitude")));

        }

    }

    // ----------
    // define utilities
    // ----------

    public Map<String, Double> stringToMapStringDouble(String stringText) {

        // Parses text such as "{azimuth=120.5, chiZ=3.0}": the first and last characters are
        // dropped, each ", " becomes a line break, and Properties reads the lines as key=value
        // pairs, giving azimuth 120.5 and chiZ 3.0.
        Properties props = new Properties();

        try {
            // Needs at least two characters: null throws a NullPointerException and shorter text
            // makes substring throw; Properties also treats backslashes as escapes and lines
            // starting with # or ! as comments.
            props.load(new StringReader(stringText.substring(1, stringText.length() - 1).replace(", ", "\n")));
        } catch (IOException e) {
            // Reading a StringReader does not fail, so this catch only prints; any pairs loaded so
            // far stay in props.
            e.printStackTrace();
        }

        Map<String, Double> map = new HashMap<String, Double>();

        for(Map.Entry<Object, Object> e : props.entrySet()){
            // Every value must parse as a double, or Double.valueOf throws NumberFormatException;
            // a repeated key keeps the last value that Properties loaded.
            map.put((String) e.getKey(), Double.valueOf((String) e.getValue()));
        }

        return map;

    }

    /**
     * Float results let these go straight into Canvas calls without casts.
     */
    public float sin(double angle) {
        return (float) Math.sin(angle);
    }

    public float cos(double angle) {
        return (float) Math.cos(angle);
    }

    /**
     * Degrees to radians: 180 gives π and 45 gives about 0.785.
     */
    public double deg2rad(double angle) {
        return (angle * Math.PI / 180);
    }

    /**
     * Inverse of deg2rad: π gives 180.
     */
    public double rad2deg(double angle) {
        return (angle * 180d / Math.PI);
    }

}
