/*
 * Formats dates and splits them into fields in a time zone chosen by the user. The zone is stored
 * as a float hour offset in the default shared preferences under "timeZone". timeZoneOffset reads
 * the stored offset or falls back to the device's current offset, and timeZone turns it into a
 * TimeZone. calendar then gives every helper a Calendar in that zone, so formatting and field
 * extraction follow the same choice. Context and preferences are static, so the last non-null
 * context passed to any instance serves them all; the short formatters need one to be set.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ManageDateAndTime {
    
    private static Context context;
    private static SharedPreferences preference;
    
    public ManageDateAndTime(Context _context) {
        
        if (_context != null)
            context = _context;
        
    }
    
    /**
     * Returns the time zone for the stored offset, or the default one if it equals the local offset
     */
    public TimeZone timeZone() {
        
        float offset = timeZoneOffset();
        
        // An offset equal to the device's current one returns the default zone, which keeps its
        // daylight-saving rules instead of a fixed offset.
        if (offset == localTimeZoneOffset())
            return TimeZone.getDefault();
        
        
        int offsetH = (int)offset;
        // The fraction of the hour becomes minutes. 5.5 gives 5 and 30; for -3.5 the cast
        // truncates toward zero, giving -3 and abs(-0.5*60) = 30.
        int offsetM = (int)Math.abs((offset - offsetH) * 60.0f);
        
        
        // Produces IDs such as GMT+05:30 for 5.5 and GMT-3:30 for -3.5; positive hours under 10
        // get a plus sign and a leading zero.
        String zoneOffset = String.format("GMT%s%s%d:%s%d", (offsetH > 0) ? "+" : "",
                                          (offsetH < 10 && offsetH >= 0) ? "0" : "",
                                          offsetH,
                                          (offsetM < 10) ? "0" : "",
                                          offsetM);
        
        return TimeZone.getTimeZone(zoneOffset);
        
    }
    
    
    /**
     * All helpers below use this, so their fields are computed in the selected zone.
     */
    public Calendar calendar() {
        
        return Calendar.getInstance(timeZone());
    }
    
    /**
     * Gets the time like 14:50 in the current time zone.
     * 
     * @param date
     *            the date
     * @return the string
     */
    public String time(Date date) {
        
        if (date != null) {
            // Follows the device's 12/24-hour setting and needs context to be set.
            final DateFormat shortFormat = android.text.format.DateFormat.getTimeFormat(context);
            shortFormat.setTimeZone(timeZone());
            return shortFormat.format(date);
        
        } else {
            return "";
        }
    }
    
    /**
     * Gets the date in the short format of the current time zone.
     * 
     * @param date
     *            the date
     * @return the string
     */
    public String date(Date date) {
        
        if (date != null) {
            final DateFormat shortFormat = android.text.format.DateFormat.getDateFormat(context);
            shortFormat.setTimeZone(timeZone());
            return shortFormat.format(date);
            
        } else {
            
            return "";
        }
    }
    
    public String dateMediumStyle(Date date) {
        
        if (date != null) {
            // Uses the default locale's medium style rather than device settings, and needs no
            // context.
            final DateFormat mediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            mediumFormat.setTimeZone(timeZone());
        
            return mediumFormat.format(date);
            
        } else {
            
            return "";
        }
    }
    
    
    public String dateAndTime(Date date) {
        
        if (date != null)
            return String.format("%s, %s", date(date), time(date));
        else
            return "";
        
    }
    
    public int dayNumber(Date date) {
        
        // Null input returns 0, here and in the field helpers below.
        if (date == null)
            return 0;
        
        Calendar calendar = calendar();
        
        calendar.setTime(date);
        return calendar.get(Calendar.DATE);
    }
    
    public int monthNumber(Date date) {
        
        if (date == null)
            return 0;
        
        Calendar calendar = calendar();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so January becomes 1.
        return calendar.get(Calendar.MONTH) + 1;
        
    }
    
    public int yearNumber(Date date) {
        
        if (date == null)
            return 0;
        
        Calendar calendar = calendar();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
        
    }
    
    public int dayWeekNumber(Date date) {
        
        if (date == null)
            return 0;
        
        Calendar calendar = calendar();
        calendar.setTime(date);
        // Calendar constants run from Sunday = 1 to Saturday = 7.
        return calendar.get(Calendar.DAY_OF_WEEK);
        
    }
    
    // Returns the first day of the week as a Calendar day-of-week constant
    public int firstDayOfWeek() {
        
        Calendar calendar = calendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        
        // Depends on the calendar's locale, for example Calendar.SUNDAY (1) or Calendar.MONDAY
        // (2).
        return calendar.getFirstDayOfWeek();
    }
    
    
    public int daysInMonth(Date date) {
        
        if (date == null)
            return 0;
        
        Calendar calendar = calendar();
        calendar.setTime(date);
        // Gives the actual length of the month containing date, for example 29 for February in a
        // leap year.
        return calendar.getActualMaximum(Calendar.DATE);
        
    }
    
    
    public long timeIntervalSinceNow(Date date) {
        
        if (date == null)
            return  0;
        
        // Whole seconds from now until date, positive in the future and negative in the past;
        // integer division drops the remainder.
        return (date.getTime() - new Date().getTime()) / 1000;
        
    }
    
    public String intervalSecondsToHourMinutesSeconds(long interval) {
        
        // 3725 s gives 1 h, 2 min and 5 s, and the string 1:02:05. Hours are not padded or capped
        // at 24.
        final int hours   = (int)Math.floor(interval / 3600);
        final int minutes = (int)Math.floor((interval - hours * 3600) / 60);
        final int seconds = (int)(interval - (hours * 3600 + minutes * 60));
        return String.format("%d:%s%d:%s%d", hours, (minutes < 10) ? "0" : "", minutes, (seconds >= 10) ? "" : "0", seconds);
        
    }
    
    
    public Date startOfDay(Date date) {
        
        if (date == null)
            return null;
        
        Calendar newDate = calendar();
        newDate.setTimeInMillis(date.getTime());
        
        // The result is 00:00:10 of that day in the selected zone, with milliseconds kept from the
        // input.
        newDate.set(Calendar.HOUR_OF_DAY, 0);
        newDate.set(Calendar.MINUTE, 0);
        newDate.set(Calendar.SECOND, 10);
        
        return newDate.getTime();
    }
    
    public Date startOfMonth(Date date) {
        
        if (date == null)
            return null;
        
        Calendar newDate = calendar();
        newDate.setTimeInMillis(date.getTime());
        // Only the day changes; the time of day is kept.
        newDate.set(Calendar.DAY_OF_MONTH, 1);
        
        return newDate.getTime();
    }
    
    
    public float timeZoneOffset() {
        
        if (context != null) {
            
            preference = PreferenceManager.getDefaultSharedPreferences(context);
            // 50 lies outside any real offset, so it marks a missing value. A stored 3.0 returns
            // 3.0.
            if (preference.getFloat("timeZone", 50.0f) != 50.0f)
                return preference.getFloat("timeZone", 50.0f);
            else
                return localTimeZoneOffset(); // if time zone doesn't exists, return local time zone
            
        } else
            
            return localTimeZoneOffset(); // if time zone doesn't exists, return local time zone
    }
    
    public int timeZoneOffsetMilliseconds() {
        
        // 5.5 hours gives 19,800,000 ms, well within int range.
        return (int)(timeZoneOffset() * 3600.0f * 1000.0f);
    }
    
    
    public float localTimeZoneOffset() {
        
        TimeZone timeZone = TimeZone.getDefault();
        // Includes daylight saving at the current moment, so a 3,600,000 ms offset gives 1.0.
        return timeZone.getOffset(new Date().getTime()) / 1000.0f / 3600.0f;
        
    }
    
    public String formatTimeZoneOffsetToString(float offset) {
        
        if (offset == 0.0f)
            return "UTC/GMT";
        
        int offsetHour = (int)offset;
        int offsetMin = (int)Math.abs((offset - offsetHour) * 60.0f);
        
        // 5.5 gives UTC/GMT  +5:30 hours and 5.0 gives UTC/GMT  +5 hours; minutes are not
        // zero-padded.
        return String.format("UTC/GMT  %s%d%s%s hours", (offsetHour > 0) ? "+" : "", offsetHour, (offsetMin != 0) ? ":" : "", (offsetMin != 0) ? String.format("%d", (offsetMin)) : "");
    }
    
    public void setTimeZoneOffset(float offset) {
        
        if (context != null) {
            
            preference = PreferenceManager.getDefaultSharedPreferences(context);
            
            final SharedPreferences.Editor editor = preference.edit();
            editor.putFloat("timeZone", offset);
            // commit writes synchronously, so the next timeZone call sees the new offset.
            editor.commit();
        }
        
    }
    
    
    public void removeTimeZoneOffset() {
        
        if (context != null) {
            
            preference = PreferenceManager.getDefaultSharedPreferences(context);
            
            final SharedPreferences.Editor editor = preference.edit();
            // After removal, timeZoneOffset falls back to the local offset.
            editor.remove("timeZone");
            editor.commit();
        }
        
    }
    
    
    /**
     * Takes date and returns date with added timeInterval. TimeInterval must be in seconds.
     */
    public Date dateAddTimeInterval(Date date, double timeInterval) {
        
        Calendar calendar = calendar();
        // The cast applies before the multiplication, so fractional seconds are dropped: 1.9 adds
        // 1000 ms. date must not be null.
        calendar.setTimeInMillis(date.getTime()+ (long)timeInterval * 1000);
        
        return calendar.getTime();
    }
    
    
    /**
     * Takes date and returns date with added month.
     */
    public Date dateAddMonth(Date date, int month) {
        if (date == null)
            return null;

        Calendar calendar = calendar();
        calendar.setTimeInMillis(date.getTime());

        // Calendar.add keeps the day when it exists in the target month and otherwise moves to its
        // last day, so the 31st plus one month in a 30-day month gives the 30th.
        calendar.add(Calendar.MONTH, month);

        return calendar.getTime();
    }
    
    
    
    public Date startOfAD() {
        Calendar calendar = calendar();

        calendar.setTimeInMillis(new Date().getTime());
        // Year 1, January 1, 00:00:00.000 in the selected zone.
        calendar.set(1, Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();

    }

    
    public Date now() {
        return new Date();
    }

}
