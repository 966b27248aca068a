/*
 * Tests here reach each setting through the taps a user makes, starting from the main activity,
 * then check both the stored preference and its effect on the screen it changes. settings() walks
 * the drawer's view tree to open the settings activity and keeps main and settings in fields that
 * the helpers and later steps reuse, and settingsRow builds on it to open one sub-screen by row
 * index. Each settings test changes one value, reads it back from prefs(), then reopens or returns
 * to the affected screen. The last test opens every screen from main in turn and checks its title
 * prefix and its back button, then does the same for the settings sub-screens.
 */
package com.beldanor.themoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** Jobs of the settings, reached from the drawer as a user reaches them, and every screen's back button. */
public class SettingsTest extends AppTest {

    MainActivity main;
    /**
     * Set by settings(), or in everyScreenHasItsTitleAndGoesBack by its first loop when the
     * Settings screen comes up; the row loop that follows needs it to be set.
     */
    Activity settings;

    /** The settings screen, opened from the drawer's Settings item. */
    Activity settings() {
        main = startApp();
        ViewGroup drawer = (ViewGroup) main.findViewById(R.id.nav_view);
        ((ViewGroup) ((ViewGroup) drawer.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        // Kept in the field so that settingsRow, toggle calls and comeBack(settings) all act on
        // this same screen.
        settings = next(main);
        return settings;
    }

    /** A row of the settings screen and the screen that it opens. */
    Activity settingsRow(int index) {
        settings();
        row(settings, index).performClick();
        return next(settings);
    }

    /**
     * Clicks the switch area inside the row rather than the row itself, so the switch flips
     * without the row's own click action running.
     */
    static void toggle(Activity screen, int index) {
        row(screen, index).findViewById(R.id.switchLayout).performClick();
    }

    static String moonInfoTable(MainActivity main) {
        // Opens the screen anew on each call, so the text it returns reflects the preferences as
        // they stand at that moment.
        main.openMoonInfo(null);
        return texts(next(main).findViewById(R.id.table));
    }

    @Test
    public void settingsRows() {
        settings();
        assertTrue(settings instanceof settingsActivity);
        String rows = texts(settings.findViewById(R.id.table));
        // The rows must appear in exactly this order; the ".*" lets the time zone row show any
        // offset after "UTC/GMT".
        assertTrue(rows, rows.matches("Moon data\nDay info\nZodiac signs\nDistance\nkm\nmiles\nTime zone\nUTC/GMT.*\nAngle of the bright limb\nTop menu\nLanguage\n"));
        assertEquals("Settings", text(settings, R.id.titleView));
    }

    @Test
    public void moonDataSwitches() {
        Activity moonData = settingsRow(0);
        assertEquals(17, ((TableLayout) moonData.findViewById(R.id.table)).getChildCount());
        // The default passed is the opposite of the expected value, so this passes only if true
        // was actually stored; the same holds for the read after the toggle.
        assertTrue(prefs().getBoolean("LSTSwitch", false));
        assertTrue(moonInfoTable(main).contains("Local sidereal time"));
        toggle(moonData, 7);
        assertFalse(prefs().getBoolean("LSTSwitch", true));
        assertFalse(moonInfoTable(main).contains("Local sidereal time"));
    }

    @Test
    public void dayInfoSwitches() {
        Activity dayInfo = settingsRow(1);
        assertEquals(9, ((TableLayout) dayInfo.findViewById(R.id.table)).getChildCount());
        toggle(dayInfo, 0);
        assertFalse(prefs().getBoolean("SymbolsSwitch", true));
        main.openDayInfo(null);
        String texts = texts(next(main).findViewById(R.id.table));
        assertFalse(texts.contains("Symbols"));
        assertTrue(texts.contains("Stones"));
    }

    @Test
    public void zodiacSignStyle() {
        Activity signs = settingsRow(2);
        assertNotNull(((ImageView) row(signs, 0).findViewById(R.id.accessoryImage)).getDrawable());
        row(signs, 1).performClick();
        assertEquals(1, prefs().getInt("ZodiacSign", 0));
        // The check image moves: only the chosen row keeps a drawable, and the row chosen before
        // loses its own.
        assertNull(((ImageView) row(signs, 0).findViewById(R.id.accessoryImage)).getDrawable());
        assertNotNull(((ImageView) row(signs, 1).findViewById(R.id.accessoryImage)).getDrawable());
    }

    @Test
    public void distanceInMiles() {
        settings();
        // segment1 is the second segment of the distance row; it stores 1, which the table then
        // shows as miles.
        row(settings, 3).findViewById(R.id.segment1).performClick();
        assertEquals(1, prefs().getInt("kmOrMiles", 0));
        String table = moonInfoTable(main);
        assertTrue(table.contains(" miles"));
        assertFalse(table.contains(" km"));
    }

    @Test
    public void timeZone() {
        settings();
        row(settings, 4).performClick();
        Activity zones = next(settings);
        assertEquals(28, ((TableLayout) zones.findViewById(R.id.table)).getChildCount());
        assertNotNull(((ImageView) row(zones, 0).findViewById(R.id.accessoryImage)).getDrawable());
        // Row 0 starts checked, as shown above; row 18 holds +5 hours.
        row(zones, 18).performClick();   // +5 hours
        assertEquals(5f, prefs().getFloat("timeZone", 0), 0);
        assertNotNull(((ImageView) row(zones, 18).findViewById(R.id.accessoryImage)).getDrawable());
        comeBack(settings);
        assertTrue(texts(settings.findViewById(R.id.table)).contains("UTC/GMT  +5 hours"));
        // ZONE_OFFSET is in milliseconds, so 18,000,000 / 3,600,000 gives 5.
        assertEquals(5, main.MDT.calendar().get(Calendar.ZONE_OFFSET) / 3600000);
        // Date(0) is midnight UTC, and five hours later it is 5:00 AM.
        assertEquals("5:00 AM", main.MDT.time(new Date(0)));
        row(zones, 0).performClick();
        // With 50 also given as the default, this passes whether row 0 stores 50 or leaves no
        // value at all.
        assertEquals(50f, prefs().getFloat("timeZone", 50f), 0);
    }

    @Test
    public void limbAngle() {
        settings();
        // Captured while the limb angle is still on, for comparison once it has been turned off.
        Bitmap turned = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.moonImageView)).getDrawable()).getBitmap();
        assertTrue(prefs().getBoolean("limbAngleEnable", false));
        row(settings, 5).findViewById(R.id.centerButton).performClick();
        assertFalse(prefs().getBoolean("limbAngleEnable", true));
        new Animation(settings).switchSetState(null);   // no switch to set: nothing happens
        comeBack(main);
        Bitmap upright = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.moonImageView)).getDrawable()).getBitmap();
        // sameAs compares pixels, so the main screen must have redrawn the moon with a different
        // image.
        assertFalse(turned.sameAs(upright));
    }

    @Test
    public void topMenuCells() {
        Activity topMenu = settingsRow(6);
        assertEquals("Data\nMoon days\nPhases\n", texts(topMenu.findViewById(R.id.table)));
        toggle(topMenu, 2);
        assertFalse(prefs().getBoolean("topMenuMoonPhases", true));
        comeBack(main);
        // Hiding Phases leaves four children in the scroll content.
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.scrollContent)).getChildCount());
        assertFalse(texts(main.findViewById(R.id.scrollContent)).contains("Phases"));
    }

    @Test
    public void russian() throws InterruptedException {
        Activity language = settingsRow(7);
        assertEquals("English\nRussian\n", texts(language.findViewById(R.id.table)));
        row(language, 1).performClick();
        assertEquals(1, prefs().getInt("language", 0));
        comeBack(main);
        String screen = screenTexts(main);
        assertTrue(screen, screen.contains("Возраст") && screen.contains("Восход Луны") && screen.contains("Данные"));
        // The selected date must read as a capitalised Cyrillic word, then a day number, a comma
        // and a year.
        assertTrue(text(main, R.id.textViewSelectedDate).matches("[А-Я][а-я]+ \\d+, \\d+"));
        comeBack(settings);
        assertTrue(texts(settings.findViewById(R.id.table)).contains("Язык"));
        main.openCalendar(null);
        calendarActivity calendar = (calendarActivity) next(main);
        CalendarTest.loaded(calendar);
        // Either week order is accepted: one starting on Monday or one starting on Sunday.
        assertTrue(screenTexts(calendar).contains("Пн\nВт\nСр\nЧт\nПт\nСб\nВс") || screenTexts(calendar).contains("Вс\nПн\nВт"));
    }

    @Test
    public void everyScreenHasItsTitleAndGoesBack() {
        main = startApp();
        Runnable[] opens = {
            () -> main.openCalendar(null), () -> main.openLocation(null), () -> main.openMoonInfo(null),
            () -> main.openDayInfo(null), () -> main.openPhases(), () -> main.openCompass(), () -> main.openInAppPurchases(),
            () -> main.onNavigationItemSelected(menuItem(R.id.nav_notifications)),
            () -> main.onNavigationItemSelected(menuItem(R.id.nav_app)),
            () -> main.onNavigationItemSelected(menuItem(R.id.nav_settings)),
        };
        // Kept in the same order as opens, since index i pairs each action with its title;
        // startsWith lets a title run on past these prefixes, as "Day " shows.
        String[] titles = {"Calendar", "Location", "Moon data", "Day ", "Phases", "Moon compass", "In-app purchases",
            "Notifications", "The Moon App v3.1", "Settings"};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            Activity screen = next(main);
            // Kept for the second loop, which walks the settings sub-screens.
            if (screen instanceof settingsActivity)
                settings = screen;
            assertTrue(screen + " " + text(screen, R.id.titleView), text(screen, R.id.titleView).startsWith(titles[i]));
            goBack(screen);
        }
        // Rows 3 and 5 are left out because their controls act within the row, as the distance and
        // limb angle tests show, and open no screen.
        for (int row : new int[] {0, 1, 2, 4, 6, 7}) {
            row(settings, row).performClick();
            goBack(next(settings));
        }
    }

    android.view.MenuItem menuItem(int id) {
        // Takes the real item from the drawer's menu, so onNavigationItemSelected gets the same
        // MenuItem that a tap would give it.
        return ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    static void goBack(Activity screen) {
        View back = screen.findViewById(R.id.frameBack);
        touch(back, 0);
        // The back button must finish the screen, leave its arrow at full opacity and have a
        // TransitionDrawable as its background.
        assertTrue(screen + " stays", screen.isFinishing());
        assertEquals(1f, back.findViewById(R.id.imageBack).getAlpha(), 0);
        assertTrue(back.getBackground() instanceof TransitionDrawable);
    }
}
