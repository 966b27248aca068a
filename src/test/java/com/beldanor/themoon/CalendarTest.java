/*
 * Drives the calendar screen as a user would and checks the month table it shows. It opens the
 * calendar from the options menu or from a top-menu cell, pages months behind the locked dialog,
 * picks a month in the calendar's date picker and taps day cells. Each helper that changes the
 * month ends by waiting for the loading circle to stop, so the assertions after it read a finished
 * table. Every test starts a new app through startApp and reaches the calendar through next.
 */
package com.beldanor.themoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs of the calendar: phases, zodiac and moon days. */
public class CalendarTest extends AppTest {

    /**
     * A negative cell opens the calendar from the options menu, and any other value taps that
     * child of the main screen's top menu. Either way the calendar is only returned after it has
     * finished loading.
     */
    static calendarActivity open(MainActivity main, int topMenuCell) throws InterruptedException {
        if (topMenuCell < 0)
            shadowOf(main).clickMenuItem(R.id.actionOpenCalendar);
        else
            ((ViewGroup) main.findViewById(R.id.scrollContent)).getChildAt(topMenuCell).performClick();
        // next asserts that a screen was started, then builds it with its own controller from the
        // recorded intent.
        calendarActivity calendar = (calendarActivity) next(main);
        loaded(calendar);
        return calendar;
    }

    /**
     * waitFor runs at most 300 rounds of 50 ms sleep plus 50 ms of looper time, about 15 s in all.
     * It does not fail on its own, so a circle that keeps turning only shows up in a later
     * assertion.
     */
    static void loaded(calendarActivity calendar) throws InterruptedException {
        waitFor(() -> !calendar.loadingCircle.animated);
    }

    /** The month and year chosen with the calendar's own picker, whose day field is hidden. */
    static void pickMonth(calendarActivity calendar, int year, int month) throws InterruptedException {
        calendar.findViewById(R.id.textViewThisMonthYear).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as DatePicker counts it. The day is always 1 because the
        // picker's day field is hidden.
        picker.getDatePicker().updateDate(year, month, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the reload posted by the positive button start before the test waits for the
        // circle.
        idle(100);
        loaded(calendar);
    }

    static ViewGroup cell(calendarActivity calendar, int index) {
        // Day cells sit seven to a row, inside the first child of each table row. Index 10 is
        // table row 10 / 7 = 1, column 10 % 7 = 3.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) calendar.table.getChildAt(index / 7)).getChildAt(0)).getChildAt(index % 7);
    }

    @Test
    public void phasesCalendar() throws InterruptedException {
        calendarActivity calendar = open(startApp(), -1);
        String month = text(calendar, R.id.textViewThisMonthYear);
        // The title is the localized month name, a space, then the year of the calendar's nowDay.
        assertEquals(string("month_" + calendar.MDT.monthNumber(calendar.nowDay)) + " " + calendar.MDT.yearNumber(calendar.nowDay), month);
        TableLayout table = calendar.table;
        assertTrue(table.getChildCount() >= 4);
        String days = texts(table);
        // The (?s) flag lets .* cross the newlines that texts appends. A phase name must therefore
        // be followed directly by a time line such as 7:05.
        assertTrue(days, days.matches("(?s).*New moon\n\\d{1,2}:\\d\\d.*"));
        assertTrue(days, days.matches("(?s).*Full moon\n\\d{1,2}:\\d\\d.*"));
        assertNotNull(((ImageView) cell(calendar, 10).findViewById(R.id.imageViewMoon)).getDrawable());

        calendar.findViewById(R.id.imageButtonNextMonth).performClick();
        // Each month button first shows the locked dialog. Cancel leaves the month as it is, and
        // Watch video changes it.
        answerLocked(DialogInterface.BUTTON_NEUTRAL);   // Cancel
        assertEquals(month, text(calendar, R.id.textViewThisMonthYear));
        calendar.findViewById(R.id.imageButtonNextMonth).performClick();
        answerLocked(DialogInterface.BUTTON_NEGATIVE);   // Watch video
        loaded(calendar);
        String nextMonth = text(calendar, R.id.textViewThisMonthYear);
        assertTrue(nextMonth, !nextMonth.equals(month));
        calendar.findViewById(R.id.imageButtonPrevMonth).performClick();
        answerLocked(DialogInterface.BUTTON_NEGATIVE);
        loaded(calendar);
        assertEquals(month, text(calendar, R.id.textViewThisMonthYear));

        // Month 6 is zero-based, hence July.
        pickMonth(calendar, 2030, 6);
        assertEquals("July 2030", text(calendar, R.id.textViewThisMonthYear));

        View day = cell(calendar, 10);
        day.performClick();
        answerLocked(DialogInterface.BUTTON_NEGATIVE);
        Activity info = next(calendar);
        assertTrue(info instanceof MoonInfoActivity);
        // A tapped day opens moon info at noon: the cell's date plus 12 × 3600 × 1000 = 43 200 000
        // ms.
        assertEquals(calendar.arrayDaysCalendar.get(10).getTime() + 12 * 3600 * 1000, ((MoonInfoActivity) info).currentDay.getTime());
    }

    @Test
    public void zodiacCalendar() throws InterruptedException {
        // Top-menu cell 0 is the moon sign cell, and it opens the zodiac segment, number 1.
        calendarActivity calendar = open(startApp(), 0);
        assertEquals(1, calendar.selectedSegment);
        String signs = texts(calendar.table);
        assertTrue(signs, signs.matches("(?s).*(Aries|Taurus|Gemini|Cancer|Leo|Virgo|Libra|Scorpio|Sagittarius|Capricorn|Aquarius|Pisces).*"));
        assertNotNull(((ImageView) cell(calendar, 3).findViewById(R.id.imageViewMoon)).getDrawable());
        // This button switches to the phases segment, 0, and the next one switches back to zodiac.
        calendar.findViewById(R.id.imageButtonNext1).performClick();   // phases
        loaded(calendar);
        assertEquals(0, calendar.selectedSegment);
        calendar.findViewById(R.id.imageButtonNext0).performClick();   // zodiac again
        loaded(calendar);
        assertEquals(1, calendar.selectedSegment);
        assertTrue(texts(cell(calendar, 3)).matches("(?s).*[A-Z][a-z]+.*"));
    }

    @Test
    public void moonDaysCalendar() throws InterruptedException {
        // Cell 2 of the top menu, Moon days, opens segment 2.
        calendarActivity calendar = open(startApp(), 2);
        assertEquals(2, calendar.selectedSegment);
        assertEquals("Moon days", text(calendar, R.id.titleView));
        for (int i = 0; i < 28; i++) {
            String day = text(cell(calendar, i).findViewById(R.id.textViewFirstDay));
            assertTrue(i + ": " + day, day.matches("\\d{1,2}"));
        }
        // Month 11 is December, zero-based.
        pickMonth(calendar, 2026, 11);
        // Within this month the first lunar day shown on the 28th must be greater than the one on
        // the 14th.
        assertTrue(texts(calendar.table), firstLunarDay(calendar, "28") > firstLunarDay(calendar, "14"));

        String december = texts(calendar.table);
        // The second month change is asked for while the first one is still loading. Only one
        // final load is awaited, and the table must match the December one.
        calendar.findViewById(R.id.imageButtonPrevMonth).performClick();   // November, and back before it is shown
        answerLocked(DialogInterface.BUTTON_NEGATIVE);
        calendar.findViewById(R.id.imageButtonNextMonth).performClick();
        answerLocked(DialogInterface.BUTTON_NEGATIVE);
        loaded(calendar);
        assertEquals(december, texts(calendar.table));
    }

    /** The first lunar day in the cell of that day of the month. */
    static int firstLunarDay(calendarActivity calendar, String dayOfMonth) {
        int i = 0;
        // The scan stops only at a cell whose day text matches, so the day must be in the table.
        while (!text(cell(calendar, i).findViewById(R.id.textViewDay)).equals(dayOfMonth))
            i++;
        return Integer.parseInt(text(cell(calendar, i).findViewById(R.id.textViewFirstDay)));
    }

    static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }
}
