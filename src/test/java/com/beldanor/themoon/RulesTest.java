/*
 * Checks the rules the screens rest on by calling the helpers directly with fixed inputs. It
 * compares Calculate against known moon events with tolerances, ManageDateAndTime against stored
 * offsets, and ManageUnits and Localize against exact strings. It also checks GVSlider's clamping
 * and timing, and the centre brightness of drawn moons. Most helpers are built straight on the
 * Robolectric application; the last two tests start the location and time-zone screens through
 * start and tap their rows. Preferences written before a helper is built, such as lat/lon or
 * language, are what that helper reads.
 */
package com.beldanor.themoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The rules the jobs rest on: moon calculations, dates and zones, units, strings, the slider, the new screens. */
public class RulesTest extends AppTest {

    /**
     * Reference moments in UTC, checked within 3 degrees of phase angle or 2 hours of time.
     */
    static final Date NEW_MOON = date("2024-01-11T11:57:00Z");
    static final Date FULL_MOON = date("2024-01-25T17:54:00Z");

    static Date date(String instant) {
        return Date.from(Instant.parse(instant));
    }

    static Calculate calculate() {
        return new Calculate(RuntimeEnvironment.getApplication());
    }

    @Test
    public void phasesAtKnownNewAndFullMoons() {
        Calculate calc = calculate();
        double newAngle = calc.phaseAngle(NEW_MOON);
        // The new-moon angle may fall just below 360 or just above 0. min(a, 360 − a) turns 358.5
        // into 1.5 before the 3-degree check.
        assertTrue(String.valueOf(newAngle), Math.min(newAngle, 360 - newAngle) < 3);
        assertEquals("New moon", calc.moonPhase(newAngle));
        assertEquals(180, calc.phaseAngle(FULL_MOON), 3);
        assertEquals("Full moon", calc.moonPhase(calc.phaseAngle(FULL_MOON)));
        String[] phases = {"New moon", "Waxing crescent", "First quarter", "Waxing gibbous", "Full moon", "Waning gibbous", "Last quarter", "Waning crescent"};
        for (int i = 0; i < 8; i++) {
            // Each name covers 45 degrees, ending at i × 45 + 22.5. For i = 7, 337 is still Waning
            // crescent, while 337.5 wraps through (i + 1) % 8 to New moon.
            assertEquals(phases[i], calc.moonPhase(i * 45 + 22));
            assertEquals(phases[(i + 1) % 8], calc.moonPhase(i * 45 + 22.5));
        }
    }

    @Test
    public void nextNewAndFullMoons() {
        Calculate calc = calculate();
        long hour = 3600 * 1000;
        assertEquals(NEW_MOON.getTime(), calc.nextNewMoon(date("2024-01-05T00:00:00Z")).getTime(), 2 * hour);
        assertEquals(FULL_MOON.getTime(), calc.nextFullMoon(date("2024-01-15T00:00:00Z")).getTime(), 2 * hour);
        // Asked a few hours before a full moon, nextFullMoon still returns that same full moon.
        assertEquals(FULL_MOON.getTime(), calc.nextFullMoon(date("2024-01-25T00:00:00Z")).getTime(), 2 * hour);
        // newMoonByDate gives null for a day in which no new moon falls.
        assertNull(calc.newMoonByDate(date("2024-01-20T00:00:00Z")));
        assertEquals(date("2004-03-20T22:41:00Z").getTime(), calc.nextNewMoon(date("2004-03-15T00:00:00Z")).getTime(), 2 * hour);
    }

    @Test
    public void lunarDayNumber() {
        Calculate calc = calculate();
        // The "day" value is a decimal string cut to its whole part. A few hours after the new
        // moon is day 1, and the next day is day 2.
        assertEquals(1, (int) Float.parseFloat(calc.currentDay(date("2024-01-11T14:00:00Z")).get("day")));
        assertEquals(2, (int) Float.parseFloat(calc.currentDay(date("2024-01-12T12:00:00Z")).get("day")));
        assertEquals(15, (int) Float.parseFloat(calc.currentDay(date("2024-01-25T20:00:00Z")).get("day")));
        assertEquals(28, (int) Float.parseFloat(calc.currentDay(date("2024-02-08T12:00:00Z")).get("day")));
    }

    /** Tromsø, where the moon stays up or down for days and the sun for weeks. */
    @Test
    public void moonAndSunAboveTheArcticCircle() {
        // commit writes synchronously before Calculate is created, so all its results are for
        // latitude 70, longitude 19.
        prefs().edit().putFloat("lat", 70).putFloat("lon", 19).commit();
        Calculate calc = calculate();
        long hour = 3600 * 1000;
        Map<String, String> noMoonrise = calc.moonRiseSet(date("2025-03-20T12:00:00Z"));
        // On this day the moon does not rise. The rise field then holds the day's UTC midnight,
        // within a minute.
        assertEquals(date("2025-03-20T00:00:00Z").getTime(), Long.parseLong(noMoonrise.get("rise")), 60 * 1000);
        // The sun is up for about 12 hours, give or take one.
        assertEquals(12 * hour, Long.parseLong(noMoonrise.get("sunSet")) - Long.parseLong(noMoonrise.get("sunRise")), hour);
        Map<String, String> polarNight = calc.moonRiseSet(date("2024-12-10T12:00:00Z"));
        // In polar night, sunrise and sunset come back as the same value.
        assertEquals(polarNight.get("sunRise"), polarNight.get("sunSet"));
        assertEquals(1, (int) Float.parseFloat(calc.currentDay(date("2024-12-31T12:00:00Z")).get("day")));   // new moon on the 30th
    }

    @Test
    public void moonSign() {
        Calculate calc = calculate();
        // Each sign spans 30 degrees, numbered floor(λ / 30) + 1. So 29.99 gives 1, 30 gives 2,
        // 359.9 gives 12, and 360 itself gives 0, not 1.
        assertEquals(1, calc.moonSignNumber(0));
        assertEquals(1, calc.moonSignNumber(29.99));
        assertEquals(2, calc.moonSignNumber(30));
        assertEquals(12, calc.moonSignNumber(359.9));
        assertEquals(0, calc.moonSignNumber(360));
        assertEquals(10, calc.lambdaBetaAlphaSigma(NEW_MOON).get("moonSignNumber"), 0);   // with the Sun in Capricorn
    }

    @Test
    public void storedTimeZoneOffset() {
        ManageDateAndTime mdt = new ManageDateAndTime(RuntimeEnvironment.getApplication());
        Date lateInUtc = date("2024-12-31T22:30:00Z");
        // At +3 hours, 22:30 UTC becomes 01:30 of the next day, which is the first day of the
        // first month of the next year.
        mdt.setTimeZoneOffset(3);
        assertEquals(3f, mdt.timeZoneOffset(), 0);
        assertEquals(1, mdt.dayNumber(lateInUtc));
        assertEquals(1, mdt.monthNumber(lateInUtc));
        assertEquals(2025, mdt.yearNumber(lateInUtc));
        mdt.setTimeZoneOffset(-5);
        // At −5 hours the same moment is 17:30 on the 31st, shown in 12-hour form.
        assertEquals(31, mdt.dayNumber(lateInUtc));
        assertEquals("5:30 PM", mdt.time(lateInUtc));
        mdt.setTimeZoneOffset(-5.5f);
        // A half-hour offset is kept: −5.5 hours gives 17:00.
        assertEquals("5:00 PM", mdt.time(lateInUtc));
        mdt.removeTimeZoneOffset();
        // Without a stored offset the local one is used.
        assertEquals(mdt.localTimeZoneOffset(), mdt.timeZoneOffset(), 0);
        assertEquals("UTC/GMT", mdt.formatTimeZoneOffsetToString(0));
        // Offsets other than 0 get two spaces, a sign, and minutes only for a half hour, as in
        // +5:30.
        assertEquals("UTC/GMT  +5:30 hours", mdt.formatTimeZoneOffsetToString(5.5f));
        assertEquals("UTC/GMT  -3 hours", mdt.formatTimeZoneOffsetToString(-3));
        // 3725 s is 1 h, 2 min and 5 s, with minutes and seconds padded to two digits.
        assertEquals("1:02:05", mdt.intervalSecondsToHourMinutesSeconds(3725));
        assertEquals("0:00:09", mdt.intervalSecondsToHourMinutesSeconds(9));
    }

    @Test
    public void units() {
        assertEquals("12° 30' 00\"", ManageUnits.angleToMinSec(12.5));
        // 0.99° × 60 = 59.4′, and 0.4′ × 60 = 24″. A negative angle keeps its sign even with 0
        // whole degrees.
        assertEquals("359° 59' 24\"", ManageUnits.angleToMinSec(359.99));
        assertEquals("-0° 30' 00\"", ManageUnits.angleToMinSec(-0.5));
        // Hours are degrees / 15, so 22.5° is 1.5 h, 1h 30m.
        assertEquals("1h 30m 00s", ManageUnits.angleToHourMinSec(22.5));
        // The distance is rounded to whole kilometres and grouped in thousands with a space.
        assertEquals("384 400", ManageUnits.formatDistanceValue(384400.4));
        assertEquals(62.137119224, ManageUnits.km2miles(100), 1e-9);
    }

    @Test
    public void russianStringsFallBackToEnglish() {
        Localize localize = new Localize(RuntimeEnvironment.getApplication());
        assertEquals("Day", localize.stringById("Day"));
        // Language 1 selects Russian. The Day1Symbols text must match the app's own string
        // resource, and an unknown id comes back unchanged.
        prefs().edit().putInt("language", 1).commit();
        assertEquals("День", localize.stringById("Day"));
        assertEquals("Декабрь", localize.stringById("month_12"));
        assertEquals(localize.stringById("Day1Symbols"), RuntimeEnvironment.getApplication().getString(R.string.Day1Symbols));
        assertEquals("NoSuchText", localize.stringById("NoSuchText"));
    }

    @Test
    public void sliderKeepsToItsRange() {
        // The slider is built on the sliderLayout inflated from the moon info layout, not attached
        // to any screen.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.activity_moon_info, null).findViewById(R.id.sliderLayout);
        GVSlider slider = new GVSlider(layout);
        double[] told = new double[1];
        slider.delegate = (s, value) -> told[0] = value;
        // Values are clamped to 0…1, and the delegate is told the clamped value.
        slider.setValue(-0.5, false);
        assertEquals(0, slider.value, 0);
        assertEquals(0, told[0], 0);
        slider.setValue(1.5, false);
        assertEquals(1, slider.value, 0);
        slider.setValue(0.25, false);
        assertEquals(0.25, told[0], 0);
        slider.sliderStartTouch();
        idle(40);
        // A 40 ms touch followed by a second of looper time must leave the tip fully transparent.
        slider.sliderEndTouch();   // a quick tap leaves no tip behind
        idle(1000);
        assertEquals(0, slider.tipTextView.getAlpha(), 0);
    }

    @Test
    public void moonShadowFollowsThePhase() {
        Views views = new Views(RuntimeEnvironment.getApplication());
        // With a null ImageView, moon returns null.
        assertNull(views.moon(moon(0), null));   // no view to draw in: nothing drawn, the next moon still is
        // The red channel of the centre pixel is dark at phase angle 0 (below 100) and bright at
        // 180 (above 180).
        assertTrue(brightness(views, 0) < 100);
        assertTrue(brightness(views, 180) > 180);
    }

    static Map<String, String> moon(double phaseAngle) {
        Map<String, String> moon = new HashMap<>();
        // Every value is a string, and the bitmap is 200 pixels wide.
        moon.put("width", "200");
        moon.put("phaseAngle", String.valueOf(phaseAngle));
        moon.put("limbAngle", "0");
        moon.put("redMoon", "false");
        moon.put("limbAngleEnable", "false");
        return moon;
    }

    static int brightness(Views views, double phaseAngle) {
        ImageView image = views.moon(moon(phaseAngle), new ImageView(RuntimeEnvironment.getApplication()));
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void customLocationNeedsValidCoordinates() {
        locationActivity location = (locationActivity) start(new Intent(RuntimeEnvironment.getApplication(), locationActivity.class));
        EditText lat = location.editTextLatitude;
        EditText lon = location.editTextLongitude;
        // Each pair is refused by coordinate: an empty or non-numeric text throws on parsing, 90.5
        // exceeds 90, and −181 exceeds 180. NaN fails Math.abs(value) <= limit. Location stays 0
        // and no latitude is written.
        String[][] refused = {{"", "10"}, {"north", "10"}, {"90.5", "10"}, {"10", "-181"}, {"NaN", "10"}};
        for (String[] pair : refused) {
            lat.setText(pair[0]);
            lon.setText(pair[1]);
            row(location, 1).performClick();
            assertEquals(pair[0] + "," + pair[1], 0, prefs().getInt("location", 0));
            assertEquals(0f, prefs().getFloat("lat", 0), 0);
        }
        // The text is trimmed before parsing, and the limits are inclusive, so −90 and 180 are
        // accepted.
        lat.setText(" -90 ");
        lon.setText("180");
        row(location, 1).performClick();
        assertEquals(1, prefs().getInt("location", 0));
        assertEquals(-90f, prefs().getFloat("lat", 0), 0);
        assertEquals(180f, prefs().getFloat("lon", 0), 0);
    }

    @Test
    public void timeZoneRows() {
        Activity zones = start(new Intent(RuntimeEnvironment.getApplication(), settingsTimeZoneActivity.class));
        // Row r is the offset r − 13, so row 1 is −12.
        assertEquals("UTC/GMT  -12 hours", texts(row(zones, 1).findViewById(R.id.titleTtextView)).trim());
        row(zones, 1).performClick();
        assertEquals(-12f, prefs().getFloat("timeZone", 0), 0);
        // Row 27 stores 27 − 13 = 14. selectedRow rounds 14 and adds 13, giving 27 again.
        row(zones, 27).performClick();
        assertEquals(14f, prefs().getFloat("timeZone", 0), 0);
        assertEquals(27, ((settingsTimeZoneActivity) zones).selectedRow());
        // Row 0 removes the key. selectedRow then reads its default of 50 and answers row 0.
        row(zones, 0).performClick();
        assertTrue(!prefs().contains("timeZone"));
        assertEquals(0, ((settingsTimeZoneActivity) zones).selectedRow());
    }
}
