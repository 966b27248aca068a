/*
 * Starts the app from its launcher intent and checks the main screen's jobs. These are the moon
 * readout of today, moving between days, GPS and typed locations, the options menu and drawer, the
 * locked Phases screen, and the screens opened from the moon, the lunar day and the compass. Every
 * test builds a new main screen with startApp, after AppTest's @Before has set free memory and
 * granted fine location. Screens opened from it are reached with next, or only inspected through
 * getNextStartedActivity. Values one screen stores are read back through prefs().
 */
package com.beldanor.themoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Jobs of the main screen: today's moon, days, location, menus, drawer, moon and lunar-day info. */
public class MainScreenTest extends AppTest {

    @Test
    public void todaysMoon() {
        MainActivity main = startApp();
        String date = text(main, R.id.textViewSelectedDate);
        // The date line begins with the localized name of the current month, taken from MDT.now().
        assertTrue(date, date.startsWith(string("month_" + main.MDT.monthNumber(main.MDT.now()))));
        assertTrue(text(main, R.id.textViewMoonPhase).matches("(New|Full) moon|Waxing.*|Waning.*|(First|Last) quarter"));
        // The size is one decimal digit and a percent sign, such as 87.5% or 87,5%, accepting
        // either decimal separator.
        assertTrue(text(main, R.id.textViewMoonSize).matches("\\d+[.,]\\d%"));
        assertTrue(text(main, R.id.textViewMoonDayNumber).matches("\\d+"));
        assertTrue(text(main, R.id.textViewMoonAgeNumber).endsWith("days"));
        assertFalse(text(main, R.id.textViewMoonriseTime).isEmpty());
        assertFalse(text(main, R.id.textViewMoosetTime).isEmpty());
        // With no fix and no stored location yet, the readout shows a latitude of 0.
        assertTrue(text(main, R.id.textViewGPSdata).contains("Lat: 0"));
        assertTrue(((ImageView) main.findViewById(R.id.moonImageView)).getDrawable() instanceof BitmapDrawable);
        assertNotNull(((ImageView) main.findViewById(R.id.backgroundImageView)).getDrawable());
        String menu = texts(main.findViewById(R.id.scrollContent));
        // The whole menu text must match. That means exactly five cells in this order: the moon
        // sign, Data, Moon days, Phases, Moon compass.
        assertTrue(menu, menu.matches("(?s)(Aries|Taurus|Gemini|Cancer|Leo|Virgo|Libra|Scorpio|Sagittarius|Capricorn|Aquarius|Pisces)\nData\nMoon days\nPhases\nMoon compass\n"));
    }

    @Test
    public void moveThroughDays() {
        MainActivity main = startApp();
        String today = text(main, R.id.textViewSelectedDate);
        // The Today button is invisible (alpha 0) while today is shown, and fully visible once
        // another day is selected.
        assertEquals(0f, main.findViewById(R.id.buttonToday).getAlpha(), 0);
        main.findViewById(R.id.imageButtonNext).performClick();
        String tomorrow = text(main, R.id.textViewSelectedDate);
        assertNotEquals(today, tomorrow);
        assertEquals(1f, main.findViewById(R.id.buttonToday).getAlpha(), 0);
        // Dragging right by a tenth of the screen width steps back one day, undoing the Next
        // click.
        touch(main.findViewById(R.id.layoutMoonView), main.screenWidth * 0.1f);   // swipe right: the day before
        assertEquals(today, text(main, R.id.textViewSelectedDate));
        main.findViewById(R.id.imageButtonPrev).performClick();
        main.findViewById(R.id.buttonToday).performClick();
        // Prev leaves today, and Today comes back to it and hides the button again.
        assertEquals(today, text(main, R.id.textViewSelectedDate));
        assertEquals(0f, main.findViewById(R.id.buttonToday).getAlpha(), 0);
    }

    @Test
    public void gpsLocation() {
        MainActivity main = startApp();
        String rise = text(main, R.id.textViewMoonriseTime);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.75);
        location.setLongitude(37.62);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // A simulated GPS fix is stored as lat/lon, shown with two decimals on separate \r\n
        // lines, and changes the moonrise time.
        shadowOf(manager).simulateLocation(location);
        idle(100);
        assertEquals(55.75f, prefs().getFloat("lat", 0), 1e-4);
        assertEquals(37.62f, prefs().getFloat("lon", 0), 1e-4);
        assertEquals("Lat: 55.75°\r\nLon: 37.62°", text(main, R.id.textViewGPSdata));
        assertNotEquals(rise, text(main, R.id.textViewMoonriseTime));

        // While paused, the screen takes no location updates, so a new fix must not overwrite the
        // stored latitude.
        controllers.get(main).pause();   // another screen in front: no location updates
        idle(2 * 60 * 1000);
        location.setLatitude(48.85);
        // Two minutes of looper time pass and the fix gets a new elapsed time, so it counts as a
        // later fix than the first.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());   // a fix two minutes on
        shadowOf(manager).simulateLocation(location);
        idle(100);
        assertEquals(55.75f, prefs().getFloat("lat", 0), 1e-4);
        // After resume the same fix is delivered again, and this time it is stored.
        controllers.get(main).resume();
        shadowOf(manager).simulateLocation(location);
        idle(100);
        assertEquals(48.85f, prefs().getFloat("lat", 0), 1e-4);
    }

    @Test
    public void customLocation() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.actionOpenLocation);
        Activity location = next(main);
        assertTrue(location instanceof locationActivity);
        ((locationActivity) location).editTextLatitude.setText("-33.87");
        ((locationActivity) location).editTextLongitude.setText("151.21");
        // Row 1 is the custom location. With both fields valid, selectTableRow puts lat and lon in
        // the editor before the parent stores location = 1 and marks the row with the accessory
        // image.
        row(location, 1).performClick();
        assertNotNull(((ImageView) row(location, 1).findViewById(R.id.accessoryImage)).getDrawable());
        assertEquals(1, prefs().getInt("location", 0));
        // Coming back to the main screen pauses and resumes it, so it reads the stored custom
        // location and adds the Custom location line.
        comeBack(main);
        assertEquals("Lat: -33.87°\r\nLon: 151.21°\r\nCustom location", text(main, R.id.textViewGPSdata));
        // Row 0, GPS, needs no coordinates and sets location back to 0.
        row(location, 0).performClick();
        assertEquals(0, prefs().getInt("location", 1));
    }

    @Test
    public void optionsMenuOpensCalendar() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.actionOpenCalendar);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(calendarActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 would show a missing extra. The options menu asks for segment 0, the
        // phases.
        assertEquals(0, intent.getIntExtra("selectedSegment", -1));
    }

    @Test
    public void navigationDrawer() {
        MainActivity main = startApp();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        ArrayList<View> toggle = new ArrayList<>();
        // The drawer toggle has no id here, so it is found by its content description, the
        // navigation_drawer_open string.
        toolbar.findViewsWithText(toggle, main.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(string("lunarCalendarInfo"), text(main, R.id.textViewInfo));
        assertTrue(texts(drawer).contains("The Moon App v3.1"));
        // The menu items sit in the second child of the drawer's first child. The first three open
        // notifications, settings and app screens, in that order.
        ViewGroup items = (ViewGroup) ((ViewGroup) drawer.getChildAt(0)).getChildAt(1);
        Class<?>[] screens = {notificationsActivity.class, settingsActivity.class, appActivity.class};
        for (int i = 0; i < screens.length; i++) {
            items.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void moonInfo() {
        MainActivity main = startApp();
        // A dx of 0 sends only down and up, a tap, which opens moon info for the selected day.
        touch(main.findViewById(R.id.layoutMoonView), 0);   // a tap on the moon
        Activity info = next(main);
        assertTrue(info instanceof MoonInfoActivity);
        assertEquals(text(main, R.id.textViewMoonPhase), text(info, R.id.textViewMoonPhase));
        assertTrue(text(info, R.id.textViewNextPhase1).matches("New moon|Full moon"));
        String table = texts(info.findViewById(R.id.table));
        for (String title : new String[] {"Moonrise", "Azimuth", "Distance", "Local sidereal time", "Sunrise", "Sun angular diameter"})
            assertTrue(title, table.contains(title));
        assertTrue(table.contains(" km"));
        assertTrue(texts(info.findViewById(R.id.linearLayoutMoon)).contains("Day "));
        MoonInfoActivity moonInfo = (MoonInfoActivity) info;
        // Slider value 0.5 is the middle of the day, so currentDay moves to hour 12 and the tip
        // shows that time.
        moonInfo.sliderTime.setValue(0.5, false);   // the middle of the day
        assertEquals(12, hour(moonInfo));
        assertEquals(moonInfo.MDT.time(moonInfo.currentDay), text(info, R.id.tip));
        moonInfo.sliderTime.setValue(0.6, false);
        moonInfo.sliderTime.setValue(0.7, false);
        int[] refreshes = {0};
        moonInfo.sliderTime.tipTextView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { refreshes[0]++; }
        });
        idle(1500);
        // Two slider moves come before the watcher is attached. In 1.5 s of looper time the tip
        // text changes exactly once, so moves are gathered into at most one refresh a second.
        assertEquals(1, refreshes[0]);   // one refresh a second, however often the slider moved
        info.findViewById(R.id.textViewFirstDay).performClick();
        assertTrue(next(info) instanceof DayInfoActivity);
    }

    static int hour(MoonInfoActivity info) {
        // The hour is read with MDT's calendar, so any stored time-zone offset applies as it does
        // on the screen.
        java.util.Calendar calendar = info.MDT.calendar();
        calendar.setTime(info.currentDay);
        return calendar.get(java.util.Calendar.HOUR_OF_DAY);
    }

    @Test
    public void lunarDayInfo() {
        MainActivity main = startApp();
        ((View) main.findViewById(R.id.textViewMoonDay).getParent()).performClick();
        Activity day = next(main);
        // The lunar day string is rounded and clamped to 1…30. For example "30.6" becomes 31 and
        // then 30, and "0.4" becomes 0 and then 1.
        int number = Math.round(Float.parseFloat(main.currentMoonDay.get("day")));
        number = Math.max(1, Math.min(30, number));
        assertTrue(text(day, R.id.tableTopTextView).contains("⇄"));
        String table = texts(day.findViewById(R.id.table));
        for (String section : new String[] {"Symbols", "Stones", "Characteristics", "Health", "Business", "Meditation", "Recommended", "Precautions"})
            assertTrue(section, table.contains(string("Day" + number + section)));
        // Planting is the last text of the table and must run to at least 20 characters before its
        // final newline.
        assertTrue(table.matches("(?s).*Planting\n[^\n]{20,}\n"));
        assertEquals(9, ((TableLayout) day.findViewById(R.id.table)).getChildCount());
    }

    @Test
    public void lockedPhasesOpenAfterTheVideo() {
        MainActivity main = startApp();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.scrollContent);
        // Child 3 of the top menu is Phases, which is locked behind the dialog.
        menu.getChildAt(3).performClick();   // Phases
        answerLocked(DialogInterface.BUTTON_NEUTRAL);
        // Cancel starts no screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        menu.getChildAt(3).performClick();
        answerLocked(DialogInterface.BUTTON_POSITIVE);   // Pro version: the store page
        // The store page is started from the application context, so it is recorded on the
        // application's shadow, not the activity's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("com.beldanor.themoon"));
        menu.getChildAt(3).performClick();
        // The test calls next right after Watch video: no ad loads, and the reward is granted at
        // once.
        answerLocked(DialogInterface.BUTTON_NEGATIVE);   // Watch video: no ad loads, the reward is granted
        Activity phases = next(main);
        assertTrue(phases instanceof moonPhasesActivity);
        TableLayout table = (TableLayout) phases.findViewById(R.id.table);
        // The phases screen lists 48 rows, under a header of the four main phases with a moon
        // image.
        assertEquals(48, table.getChildCount());
        String header = texts(phases.findViewById(R.id.linearLayoutHeader));
        assertEquals("New moon\nFirst quarter\nFull moon\nLast quarter\n", header);
        assertNotNull(((ImageView) phases.findViewById(R.id.linearLayoutHeader).findViewById(R.id.imageViewMoon)).getDrawable());
    }

    @Test
    public void moonCompass() {
        MainActivity main = startApp();
        ((ViewGroup) main.findViewById(R.id.scrollContent)).getChildAt(4).performClick();
        Activity compass = next(main);
        assertTrue(compass instanceof compassActivity);
        ImageView picture = (ImageView) compass.findViewById(R.id.imageViewCompass);
        Object first = picture.getDrawable();
        assertNotNull(first);
        // The direction has one decimal and is never negative, while the altitude may be below the
        // horizon.
        assertTrue(text(compass, R.id.textViewDirectionValue).matches("\\d+[.,]\\d°"));
        assertTrue(text(compass, R.id.textViewAltitudeValue).matches("-?\\d+[.,]\\d°"));
        assertEquals("Altitude:", text(compass, R.id.textViewAltitudeTitle));
        idle(5000);
        // After 5 s of looper time the compass picture has been replaced by a new drawable.
        assertNotEquals(first, picture.getDrawable());
    }
}
