/*
 * Computes Sun and Moon positions for an instant and builds lunar-calendar data from them.
 * lambdaBetaAlphaSigma is the core: it works from a day count since the start of 2010, the stored
 * "lat"/"lon" preferences and the local time zone, and returns a map of ecliptic, equatorial and
 * horizon coordinates. phaseAngle reads that map. newMoonByDate and the three quarter methods
 * interpolate phaseAngle over one day, and the next* methods step day by day until one of them
 * succeeds. moonRiseSet combines several coordinate maps into rise and set instants, and
 * realMoonRiseSetThisMonth chains those per day with new-moon instants into an ordered list of
 * points. currentDayWithArrayRiseSet and moonDayNumber count along that list, and instants travel
 * between these methods as epoch milliseconds inside String-valued maps.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Calculate {
    
    /**
     * Source of the default SharedPreferences that hold "lat" and "lon"; the constructor sets it
     * together with LC and MDT, and nothing else reassigns any of the three.
     */
    private Context context = null;
    private Localize LC = null;
    private ManageDateAndTime MDT = null;

    /**
     * A null context leaves all three fields null, so every method that dereferences MDT or LC
     * then fails with NullPointerException. Only trunc, the trig wrappers, deg2rad, rad2deg, isnan
     * and moonSignNumber work without a context.
     */
    public Calculate(Context context) {
        
        if (context != null) {
            this.context = context;
            this.LC = new Localize(this.context);
            this.MDT = new ManageDateAndTime(this.context);
        }        
        
    }
    
    /**
     * Rounds toward zero rather than down: 2.7 gives 2.0 and -2.7 gives -2.0, so JD truncates
     * negative years the same way as positive ones.
     */
    public double trunc(double value) {
        
        return (value >= 0.0D) ? Math.floor(value) : Math.ceil(value);
        
    }
    
    /**
     * Like the other wrappers here, it takes and returns radians, so callers convert degrees with
     * deg2rad first and convert results back with rad2deg.
     */
    public double sin(double value) {
        
        return Math.sin(value);
        
    }
    
    public double cos(double value) {
        
        return Math.cos(value);
        
    }
    
    public double tan(double value) {
        
        return Math.tan(value);
        
    }
    
    public double asin(double value) {
        
        return Math.asin(value);
        
    }
    
    public double acos(double value) {
        
        return Math.acos(value);
        
    }
    
    public double atan(double value) {
        
        return Math.atan(value);
        
    }
    
    public double pow(double value, double power) {
        
        return Math.pow(value, power);
        
    }
    
    public double fabs(double value) {
        
        return Math.abs(value);
        
    }
    
    /**
     * Subtracting the Sun's longitude from the Moon's gives the elongation, and the two loops fold
     * it into [0, 360). For example, Moon 10 and Sun 350 give -340, which is raised to 20. Values
     * near 0 mean new moon and values near 180 mean full moon, which moonPhase and the *ByDate
     * searches rely on.
     */
    public double phaseAngle(Date givenDate) {
        // фаза Луны
        
        Map <String, Double> LBAS = this.lambdaBetaAlphaSigma(givenDate);
        
        double lambdaSun = LBAS.get("lambdaSun");
        // Reads l2, the longitude taken before the reduction with Nm and the angle i that produces
        // lambdaMoon.
        double lambdaMoon = LBAS.get("l2");
        
        double phaseAngle = lambdaMoon - lambdaSun;
        
        while (phaseAngle < 0.0) phaseAngle += 360.0;
        while (phaseAngle >= 360.0) phaseAngle -= 360.0;
        
        return phaseAngle;
        
    }
    
    /**
     * Passing null makes the callee rebuild the whole month list, which runs moonRiseSet for 38 or
     * more days; callers that already hold the list can pass it to currentDayWithArrayRiseSet
     * instead.
     */
    public Map<String, String> currentDay(Date currentDate) {
        // функция для определения вспомогательных данных для пересчита текущей дата в лунные сутки
        
        return currentDayWithArrayRiseSet(currentDate, null);
        
    }
    
    /**
     * Walks the ordered point list once. day counts entries from the latest new-moon entry before
     * currentDate up to the last point not after it. When the first later point appears, ageDays
     * becomes day - 1 plus the elapsed fraction of that interval. Example: a new moon, two rises,
     * then a rise after currentDate, with currentDate 6 h into a 24 h interval, give day 3 and
     * ageDays 2.25. A point at or before currentDate must precede the first later one, since
     * previousPoint is parsed as the interval start.
     */
    public Map<String, String> currentDayWithArrayRiseSet(Date currentDate, ArrayList <Map<String, String>> realMoonRSThisMonth) {
        // функция для определения вспомогательных данных для пересчита текущей дата в лунные сутки
        // если массив лунных суток realMoonRSThisMonth не определен, то он вычисляется
        
        ArrayList <Map<String, String>> arrayMoonRS = null;
        
        if (realMoonRSThisMonth == null) {
            arrayMoonRS = this.realMoonRiseSetThisMonth(currentDate);
        }
        else {
            arrayMoonRS = realMoonRSThisMonth;
        }
        
        // Placeholders that are returned unchanged, with ageDays 0, when no point in the list lies
        // after currentDate.
        Date dateStartMoonDay = MDT.now();
        Date dateEndMoonDay = MDT.now();
        
        ArrayList <String> pointsArray = new ArrayList();
        
        // Bounds of currentDate's calendar day, from midnight to the last whole second 86399 s
        // later; endday holds the same instant as a Date for the break test below.
        long midnightTime = MDT.startOfDay(currentDate).getTime();
        long endlastdaytime = MDT.dateAddTimeInterval(MDT.startOfDay(currentDate), 86399.0D).getTime();
        
        Date endday = MDT.dateAddTimeInterval(MDT.startOfDay(currentDate), 86399.0D);
        
        double day = 0.0;
        double ageDays = 0.0;
        
        boolean calculateAgeDays = false;
        String previousPoint = null;
        
        for (Map <String, String> mapRS : arrayMoonRS) {
            
            if (mapRS.get("point") != null) {
                
                // A missing "newMoon" key parses as false, so only the entries inserted for a new
                // moon restart the count, and only when they precede currentDate.
                if (Boolean.parseBoolean(mapRS.get("newMoon"))) {
                    
                    if (Long.parseLong(mapRS.get("point")) < currentDate.getTime()) {
                        day = 0.0;
                    }
                    
                }

                // Collects the points that fall inside currentDate's day; their count picks which
                // branch below fills daysArray.
                if ((Long.parseLong(mapRS.get("point")) >= midnightTime) && (Long.parseLong(mapRS.get("point")) <= endlastdaytime)) {
                    
                    pointsArray.add(mapRS.get("point"));
                    
                }
                
                // The first point strictly after currentDate closes the current interval; the flag
                // stops later points from recomputing it and freezes day.
                if (Long.parseLong(mapRS.get("point")) > currentDate.getTime()) {
                    
                    if (calculateAgeDays == false) {
                        
                        dateStartMoonDay = new Date(Long.parseLong(previousPoint));
                        
                        dateEndMoonDay = new Date(Long.parseLong(mapRS.get("point")));
                        
                        ageDays = (day - 1) + ((double)(currentDate.getTime() - dateStartMoonDay.getTime()) / (dateEndMoonDay.getTime() - dateStartMoonDay.getTime()));
                        
                        calculateAgeDays = true;
                        
                    }
                    
                }
                
                if (calculateAgeDays == false) {
                    day++;
                }
                
                // A point past the day's end is still used for the interval above before the loop
                // stops, so an interval that ends after midnight is still found.
                if (Long.parseLong(mapRS.get("point")) > endday.getTime()) {
                    break;
                }
                
                // Only points that did not trigger the break become previousPoint, so it always
                // holds the nearest point before the one being examined.
                previousPoint = mapRS.get("point");
                
            }
            
        }
        
        ArrayList <Integer> daysArray = new ArrayList();
        
        // Produces one day number for midnight plus one for each point inside the day. Each point
        // is probed 5000 ms after it, so moonDayNumber, which stops only at points strictly later
        // than its date, already counts that point. With three or more points in the day,
        // daysArray stays empty.
        if (pointsArray.size() == 0) {
            
            daysArray.add(this.moonDayNumber(MDT.startOfDay(currentDate), arrayMoonRS));
            
        }
        else if (pointsArray.size() == 1) {
            
            daysArray.add(this.moonDayNumber(MDT.startOfDay(currentDate), arrayMoonRS));
            daysArray.add(this.moonDayNumber(new Date(Long.parseLong(pointsArray.get(0)) + 5000), arrayMoonRS));
            
        }
        else if (pointsArray.size() == 2) {

            daysArray.add(this.moonDayNumber(MDT.startOfDay(currentDate), arrayMoonRS));
            daysArray.add(this.moonDayNumber(new Date(Long.parseLong(pointsArray.get(0)) + 5000), arrayMoonRS));
            daysArray.add(this.moonDayNumber(new Date(Long.parseLong(pointsArray.get(1)) + 5000), arrayMoonRS));
            
        }
        
        // A separate moonRiseSet call, independent of arrayMoonRS, supplies the rise, set and LBAS
        // strings; in its whole-day branch, rise and set are the day's first and last seconds.
        Map <String, String> riseSet = this.moonRiseSet(currentDate);
        
        Map <String, String> res = new HashMap();
        
        // Every value is a string: daysArray uses List.toString, as in "[12, 13]", and day prints
        // as a double such as "3.0", so readers must parse these forms.
        res.put("daysArray", String.valueOf(daysArray));
        res.put("day", String.valueOf(day));
        res.put("ageDays", String.valueOf(ageDays));
        res.put("dateStartMoonDay", String.valueOf(dateStartMoonDay.getTime()));
        res.put("dateEndMoonDay", String.valueOf(dateEndMoonDay.getTime()));
        res.put("moonRise", riseSet.get("rise"));
        res.put("moonSet", riseSet.get("set"));
        res.put("sunRise", riseSet.get("sunRise"));
        res.put("sunSet", riseSet.get("sunSet"));
        res.put("LBAS", riseSet.get("LBAS"));
        
        res.put("pointsArray", pointsArray.toString());
        
        return res;
        
    }
    
    /**
     * Counts the list entries whose point is at or before currentDate, restarting at each new-moon
     * entry earlier than currentDate. The reset comes before the increment, so the new-moon entry
     * itself is day 1. Example: a new moon at 02:00, a moonrise at 20:00 and a date of 21:00 give
     * 2. Entries without a point are skipped, and the loop stops at the first later point, so the
     * list must be in time order.
     */
    public int moonDayNumber(Date currentDate, ArrayList <Map<String, String>> realMoonRSThisMonth) {

        ArrayList <Map<String, String>> arrayMoonRS = null;
        
        if (realMoonRSThisMonth == null) {
            arrayMoonRS = this.realMoonRiseSetThisMonth(currentDate);
        }
        else {
            arrayMoonRS = realMoonRSThisMonth;
        }

        int i = 0;
        
        for (Map <String, String> mapRS : arrayMoonRS) {
            
            if (mapRS.get("point") == null) {
                
                continue;
                
            }
            
            if (Boolean.parseBoolean(mapRS.get("newMoon"))) {
                
                if (Long.parseLong(mapRS.get("point")) < currentDate.getTime()) {
                
                    i = 0;
                
                }
                
            }
            
            if (Long.parseLong(mapRS.get("point")) > currentDate.getTime()) {
                break;
            }
            
            i++;
            
        }

        return i;
        
    }
    
    /**
     * Eight 45° sectors centred on 0, 45, ..., 315. The first test wraps through 0 and also
     * catches negatives and values of 360 or more, so only NaN falls through to "*". Example: 100
     * lies in [67.5, 112.5) and yields the Phase2 string.
     */
    public String moonPhase(double phaseAngle) {

        String phase = "*"; 
        
        if (phaseAngle < 22.5 || phaseAngle >= 337.5) {
            phase = LC.stringById("Phase0");
        }
        else if ((phaseAngle >= 22.5) && (phaseAngle < 67.5)) {
            phase = LC.stringById("Phase1");
        }
        else if ((phaseAngle >= 67.5) && (phaseAngle < 112.5)) {
            phase = LC.stringById("Phase2");
        }
        else if ((phaseAngle >= 112.5) && (phaseAngle < 157.5)) {
            phase = LC.stringById("Phase3");
        }
        else if ((phaseAngle >= 157.5) && (phaseAngle < 202.5)) {
            phase = LC.stringById("Phase4");
        }
        else if ((phaseAngle >= 202.5) && (phaseAngle < 247.5)) {
            phase = LC.stringById("Phase5");
        }
        else if ((phaseAngle >= 247.5) && (phaseAngle < 292.5)) {
            phase = LC.stringById("Phase6");
        }
        else if ((phaseAngle >= 292.5) && (phaseAngle < 337.5)) {
            phase = LC.stringById("Phase7");
        }
            
        return phase;
        
    }
    
    /**
     * January and February count as months 13 and 14 of the previous year, and B adds the calendar
     * correction from 1582 on. Example for 2000-01-01: y 1999, m 13, B = 2 - 19 + 4 = -13,
     * trunc(1999 * 365.25) = 730134, trunc(14 * 30.6001) = 428 and day 1, for a total of
     * 2451544.5. The fields come from MDT.calendar(), so its time zone decides which date is read.
     */
    public double JD(Date date) {
        // расчет юлианской даты для определенного значения даты
        
        Calendar calendarObj = MDT.calendar();
        calendarObj.setTime(date);
        
        double year = calendarObj.get(Calendar.YEAR);
        double month = calendarObj.get(Calendar.MONTH) + 1;
        double day = calendarObj.get(Calendar.DAY_OF_MONTH) + calendarObj.get(Calendar.HOUR) / 24 + calendarObj.get(Calendar.MINUTE) / 24 / 60;
        
        double y = 0.0;
        double m = 0.0;
        
        if ((month == 1) || (month == 2)) {
            y = year - 1;
            m = month + 12;
        }
        else {
            y = year;
            m = month;
        }

        double B = 2;
        
        if (year < 1582) {
            B = 0;
        }
        else {
            B = 2 - trunc(y / 100) + trunc(trunc(y / 100) / 4);
        }
        
        return (1720994.50000 + B + ((y < 0.0) ? trunc(y * 365.25 - 0.75) : trunc(y * 365.25)) + trunc((m + 1) * 30.6001) + day);

    }

    /**
     * Handles the Sun first: a daily-rate angle and one sine correction give l1, which epsilon
     * turns into alphaSun and sigmaSun. The Moon comes next: three wrapped linear angles in d and
     * a chain of sine terms give l2, which Nm and i reduce to lambdaMoon and betaMoon and then to
     * equatorial coordinates. The stored lat and lon, together with local sidereal time, then give
     * altitude and azimuth for both bodies. All angles are in degrees, and every value in the
     * returned map is a Double.
     */
    public Map <String, Double> lambdaBetaAlphaSigma(Date date) {
        // расчет данных на определенную дату и время:
        // lambdaMoon   - точное значение эклиптики Луны
        // betaMoon     - точное значение ширины Луны
        // alphaMoon    - точное значение прямого восхождения Луны
        // sigmaMoon    - точное значение склонения Луны
        
        long secondsFor2010 = 1262304000L;
        // The time is converted to seconds, offset from 1262304000 s (2010-01-01 00:00 UTC) and
        // divided by a day, so that midnight gives d = 1.0 and noon the same day gives 1.5.
        long dateMillis = date.getTime();
        
        // номер дня относительно эпохи 2010.0
        double d = (dateMillis / 1000.0 - secondsFor2010) / 86400.0 + 1.0;
        
        // jd feeds only T and the "JD" key; the d-based terms use the exact millisecond time
        // instead.
        double jd = JD(date);
        
        double Nsun = 0.9856473563866011 * d;
        
        while (Nsun < 0.0) Nsun += 360.0;
        while (Nsun > 360.0) Nsun -= 360.0;
        
        // Wrapped only from below, so MSun can exceed 360; it appears only inside sine terms and
        // in v, and l1 is folded back into range next.
        double MSun = 279.557208 + Nsun - 283.112438;
        
        while (MSun < 0.0) MSun += 360.0;
        
        double v = MSun + 1.9142519652531662 * sin(deg2rad(MSun));
        
        double l1 = 283.112438 + v;
        
        while (l1 > 360.0) l1 -= 360.0;
        while (l1 < 0.0) l1 += 360.0;
        
        // юлианские столетия от эпохи J2000
        double T = (jd - 2451545.0) / 36525.0;
        
        // The polynomial is in arcseconds, hence the division by 3600 to get degrees.
        double epsilon = 23.439292 - (46.815 * T + 0.0006 * T * T - 0.00181 * T * T * T) / 3600.0;
        
        // tan of 0 is zero, so this is the general ecliptic-to-equatorial formula with the Sun's
        // latitude fixed at 0, matching the "betaSun" entry.
        double s1 = sin(deg2rad(l1)) * cos(deg2rad(epsilon))
                        - tan(deg2rad(0.0))
                        * sin(deg2rad(epsilon));
        
        double c1 = cos(deg2rad(l1));
        
        // atan only spans -90..90, so the four sign tests below move alphaSun into the quadrant
        // given by the signs of s1 and c1. Example: s1 0.5 and c1 -0.5 give atan(-1) = -45, which
        // the first block lifts to 135. When s1 or c1 is exactly zero, no block runs and the raw
        // atan value stays.
        double alphaSun = rad2deg(atan(s1 / c1));
        
        if (s1 > 0.0 && c1 < 0.0) {
        
            while (alphaSun < 90.0) alphaSun += 180.0;
            while (alphaSun > 180.0) alphaSun -= 180.0;
        
        }
        
        if (s1 > 0.0 && c1 > 0.0) {
        
            while (alphaSun < 0.0) alphaSun += 180.0;
            while (alphaSun > 90.0) alphaSun -= 180.0;
            
        }
        
        if (s1 < 0.0 && c1 > 0.0) {
        
            while (alphaSun < 270.0) alphaSun += 180.0;
            while (alphaSun > 360.0) alphaSun -= 180.0;
            
        }
        
        if (s1 < 0.0 && c1 < 0.0) {
        
            while (alphaSun < 180.0) alphaSun += 180.0;
            while (alphaSun > 270.0) alphaSun -= 180.0;
            
        }
        
        double sigmaSun = rad2deg(asin(sin(deg2rad(0.0)) * cos(deg2rad(epsilon))
                        + cos(deg2rad(0.0)) * sin(deg2rad(epsilon))
                        * sin(deg2rad(l1))));
        
        // R divides by the factor 1 + 0.016705 cos v and Ddiam multiplies by it, so the smallest
        // distance and the largest angular size fall at the same point, where cos v is 1.
        double R = (1.0 - pow(0.016705, 2.0)) * 1.495985E08
                        / (cos(deg2rad(v)) * 0.016705 + 1.0);
        
        double Ddiam = (cos(deg2rad(v)) * 0.016705 + 1.0) * 0.533128
                        / (1.0 - pow(0.016705, 2.0));
        
        // LA, M1m and N1m are each linear in d and folded into [0, 360]; N1m decreases as d grows,
        // which is why its lower loop matters.
        double LA = 13.1763966 * d;
        LA += 91.929336;
        
        while (LA < 0.0) LA += 360.0;
        while (LA > 360.0) LA -= 360.0;
        
        double M1m = LA - 0.1114041 * d - 130.143076;
        
        while (M1m < 0.0) M1m += 360.0;
        while (M1m > 360.0) M1m -= 360.0;

        double N1m = 291.682547;
        N1m -= 0.0529539 * d;
        
        while (N1m < 0.0) N1m += 360.0;
        while (N1m > 360.0) N1m -= 360.0;
        
        // AE, Ea, f1, EC1, b2 and Vm build on each other in order: E needs AE, Ea and f1, l needs
        // EC1 and b2 from E, and Vm needs l.
        double AE = sin(deg2rad((LA - l1) * 2.0 - M1m)) * 1.2739;
        
        double Ea = sin(deg2rad(MSun)) * 0.1858;
        
        double f1 = sin(deg2rad(MSun)) * 0.37;
        
        // E is what the map later stores under "M1m", and moonRiseSet reads that key with "EcMoon"
        // to rebuild the same E + EC1 sum that r uses below.
        double E = M1m + AE - Ea - f1;
        
        double EC1 = sin(deg2rad(E)) * 6.2886;
        
        double b2 = sin(deg2rad(E * 2.0)) * 0.214;

        double l = LA + AE + EC1 - Ea + b2;
        
        double Vm = sin(deg2rad((l - l1) * 2.0)) * 0.6583;
        
        double l2 = l + Vm;
        
        double Nm = N1m - sin(deg2rad(MSun)) * 0.16;
        
        double i = 5.145396;

        // y1N and x1N project the longitude measured from Nm through the fixed angle i. The same
        // quadrant blocks as for the Sun then place the angle in 0..360 before Nm is added back.
        double y1N = sin(deg2rad(l2 - Nm)) * cos(deg2rad(i));
        double x1N = cos(deg2rad(l2 - Nm));
        
        double atanY1X1 = rad2deg(atan(y1N / x1N));
        
        double lambdaMoon = atanY1X1;
        
        if (y1N > 0.0 && x1N < 0.0) {
            while (lambdaMoon < 90.0) lambdaMoon += 180.0;
            while (lambdaMoon > 180.0) lambdaMoon -= 180.0;
        }
        if (y1N > 0.0 && x1N > 0.0) {
            while (lambdaMoon < 0.0) lambdaMoon += 180.0;
            while (lambdaMoon > 90.0) lambdaMoon -= 180.0;
        }
        if (y1N < 0.0 && x1N > 0.0) {
            while (lambdaMoon < 270.0) lambdaMoon += 180.0;
            while (lambdaMoon > 360.0) lambdaMoon -= 180.0;
        }
        if (y1N < 0.0 && x1N < 0.0) {
            while (lambdaMoon < 180.0) lambdaMoon += 180.0;
            while (lambdaMoon > 270.0) lambdaMoon -= 180.0;
        }
        
        // Adding Nm can push the sum past 360, hence the downward fold; moonSignNumber expects its
        // input in [0, 360).
        lambdaMoon += Nm;
        
        while (lambdaMoon > 360.0) lambdaMoon -= 360.0;
        
        double betaMoon = rad2deg(asin(sin(deg2rad(l2 - Nm)) * sin(deg2rad(i))));

        // Same conversion as for the Sun but with the Moon's latitude, followed by the same
        // quadrant correction on sAlpha and cAlpha.
        double sAlpha = sin(deg2rad(lambdaMoon)) * cos(deg2rad(epsilon)) - tan(deg2rad(betaMoon)) * sin(deg2rad(epsilon));
        double cAlpha = cos(deg2rad(lambdaMoon));

        double alphaMoon = rad2deg(atan(sAlpha / cAlpha));

        if (sAlpha > 0.0 && cAlpha < 0.0) {
            while (alphaMoon < 90.0) alphaMoon += 180.0;
            while (alphaMoon > 180.0) alphaMoon -= 180.0;
        }
        
        if (sAlpha > 0.0 && cAlpha > 0.0) {
            
            while (alphaMoon < 0.0) alphaMoon += 180.0;
            while (alphaMoon > 90.0) alphaMoon -= 180.0;
            
        }
        
        if (sAlpha < 0.0 && cAlpha > 0.0) {
        
            while (alphaMoon < 270.0) alphaMoon += 180.0;
            while (alphaMoon > 360.0) alphaMoon -= 180.0;
            
        }
        
        if (sAlpha < 0.0 && cAlpha < 0.0) {
        
            while (alphaMoon < 180.0) alphaMoon += 180.0;
            while (alphaMoon > 270.0) alphaMoon -= 180.0;
        
        }
        
        double sigmaMoon = rad2deg(asin(sin(deg2rad(betaMoon)) * cos(deg2rad(epsilon))
                            + cos(deg2rad(betaMoon)) * sin(deg2rad(epsilon))
                            * sin(deg2rad(lambdaMoon))));
        
        // r uses the same ellipse-style form as R, with E + EC1 as the angle. Dp and pi scale
        // inversely with r / 384401, so at r = 384401 they are exactly 0.5181 and 0.9507, and at
        // half that distance they double.
        double r = (1.0 - pow(0.0549, 2.0)) * 384401.0 / (cos(deg2rad(E + EC1)) * 0.0549 + 1.0);
        
        double rRelative = r / 384401.0;
        
        double Dp = 0.5181 / rRelative;
        
        double pi = 0.9507 / rRelative;

        // Location is read as floats with a default of 0, so until one is saved, every horizon
        // value below is computed for latitude 0, longitude 0.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        double lat = prefs.getFloat("lat", 0);
        double lon = prefs.getFloat("lon", 0);
        
        // A polynomial in T, in hours, folded into [0, 24]; moonRiseSet reads it back under "T0".
        double T0ByGreenwich = 2400.051336 * T + 6.697374558 + 0.000025862 * T * T;
        
        while (T0ByGreenwich < 0.0) T0ByGreenwich += 24.0;
        while (T0ByGreenwich > 24.0) T0ByGreenwich -= 24.0;

        double TSid = 1.002737909;
        
        // It is subtracted from clock hours below, so it must be in hours for the clock time to
        // become Greenwich time.
        double timezoneOffset = MDT.timeZoneOffset();
        
        Calendar calendarObj = MDT.calendar();
        calendarObj.setTime(date);
        
        // HOUR_OF_DAY gives 0..23, so afternoon hours are kept in full.
        double hour = calendarObj.get(Calendar.HOUR_OF_DAY);
        double minute = calendarObj.get(Calendar.MINUTE);
        double second = calendarObj.get(Calendar.SECOND);
        
        // Local clock time is shifted to Greenwich, stretched by TSid to sidereal rate, added to
        // T0 and folded into [0, 24]. Longitude then adds lon / 15 hours, for example 2.5 h at
        // longitude 37.5.
        double LSTByGreenwich = hour + minute / 60.0 + second / 60.0 / 60.0;
        LSTByGreenwich -= timezoneOffset;
        LSTByGreenwich *= TSid;
        
        LSTByGreenwich += T0ByGreenwich;
        
        while (LSTByGreenwich < 0.0) LSTByGreenwich += 24.0;
        while (LSTByGreenwich > 24.0) LSTByGreenwich -= 24.0;
        
        double LST = LSTByGreenwich + lon / 15.0;

        while (LST < 0.0) LST += 24.0;
        while (LST > 24.0) LST -= 24.0;
        
        // местное звездное время в градусах
        double LSTDegrees = 15.0 * LST;

        // H is LSTDegrees minus alphaMoon without folding; it is used only inside sine and cosine,
        // so an extra multiple of 360 has no effect.
        double H = LSTDegrees - alphaMoon;
        
        // Altitude comes from declination, latitude and H; acos then gives an azimuth from 0 to
        // 180 that cannot tell the two sides of the meridian apart.
        double moonAltitude = rad2deg(asin(sin(deg2rad(sigmaMoon)) * sin(deg2rad(lat))
                + cos(deg2rad(sigmaMoon)) * cos(deg2rad(lat)) * cos(deg2rad(H))));
        
        double Ai = rad2deg(acos((sin(deg2rad(sigmaMoon))
                        - sin(deg2rad(lat)) * sin(deg2rad(moonAltitude)))
                        / (cos(deg2rad(lat)) * cos(deg2rad(moonAltitude)))));
        
        // When sin H is positive, the angle is mirrored, so Ai 120 becomes 240; the Sun uses the
        // same rule with Hsun.
        double moonAzimuth = sin(deg2rad(H)) > 0.0 ? 360.0 - Ai : Ai;
        
        // Uses the reduced lambdaMoon, not l2, and the int result is stored as a double.
        double moonSign = this.moonSignNumber(lambdaMoon);
        
        double Hsun = LSTDegrees - alphaSun;

        double sunAltitude = rad2deg(asin(sin(deg2rad(sigmaSun)) * sin(deg2rad(lat))
                + cos(deg2rad(sigmaSun)) * cos(deg2rad(lat)) * cos(deg2rad(Hsun))));
        
        double AiSun = rad2deg(acos((sin(deg2rad(sigmaSun)) - sin(deg2rad(lat)) * sin(deg2rad(sunAltitude)))
                 / (cos(deg2rad(lat)) * cos(deg2rad(sunAltitude)))));
            
        double sunAzimuth = sin(deg2rad(Hsun)) > 0.0 ? 360.0 - AiSun : AiSun;
        
        // chi is derived from both bodies' equatorial coordinates through the same quadrant
        // correction as alphaSun; chiZ then subtracts a term from moonAzimuth scaled by 90 - lat.
        double deltaAlpha = alphaSun - alphaMoon;
        
        double chiY = cos(deg2rad(sigmaSun)) * sin(deg2rad(deltaAlpha));
                    
        double chiX = cos(deg2rad(sigmaMoon)) * sin(deg2rad(sigmaSun))
                        - sin(deg2rad(sigmaMoon)) * cos(deg2rad(sigmaSun))
                        * cos(deg2rad(deltaAlpha));

        double chi = rad2deg(atan(chiY / chiX));

        if (chiY > 0.0 && chiX < 0.0) {
            while (chi < 90.0) chi += 180.0;
            while (chi > 180.0) chi -= 180.0;
        }
        
        if (chiY > 0.0 && chiX > 0.0) {
            while (chi < 0.0) chi += 180.0;
            while (chi > 90.0) chi -= 180.0;
        }
        
        if (chiY < 0.0 && chiX > 0.0) {
            while (chi < 270.0) chi += 180.0;
            while (chi > 360.0) chi -= 180.0;
        }
        
        if (chiY < 0.0 && chiX < 0.0) {
            while (chi < 180.0) chi += 180.0;
            while (chi > 270.0) chi -= 180.0;
        }
        
        double chiZ = chi - sin(deg2rad(moonAzimuth - 180.0)) * (90.0 - lat);

        // Other methods read keys from this map: phaseAngle reads "lambdaSun" and "l2", and
        // moonRiseSet reads "alphaMoon", "sigmaMoon", "M1m", "EcMoon", "H", "T0", "alphaSun",
        // "sigmaSun", "altitude" and "sunAltitude". Renaming a key therefore means renaming its
        // readers. Some keys differ from the variables they hold: "M1m" stores E, "N1" stores Nm,
        // and "azimuth" and "altitude" belong to the Moon.
        Map<String, Double> response = new HashMap();

        response.put("lambdaMoon", lambdaMoon);
        response.put("betaMoon", betaMoon);
        response.put("alphaMoon", alphaMoon);
        response.put("sigmaMoon", sigmaMoon);
        
        response.put("M1m", E);
        response.put("EcMoon", EC1);
        
        response.put("lambdaSun", l1);
        response.put("D", d);
        response.put("JD", jd);
        response.put("l2", l2);
        response.put("v", v);
        response.put("Nsun", Nsun);
        response.put("MSun", MSun);
        response.put("H", H);
        response.put("Hsun", Hsun);
        response.put("betaSun", 0.0D);
        response.put("alphaSun", alphaSun);
        response.put("sigmaSun", sigmaSun);
        response.put("distanceToSun", R);
        response.put("sunSizeAngle", Ddiam);
        response.put("sunAzimuth", sunAzimuth);
        response.put("sunAltitude", sunAltitude);
        response.put("distanceToMoon", r);
        response.put("moonSizeAngle", Dp);
        response.put("moonHorizontalParallax", pi);
        response.put("azimuth", moonAzimuth);
        response.put("altitude", moonAltitude);
        response.put("epsilon", epsilon);
        response.put("y1", y1N);
        response.put("x1", x1N);
        response.put("atanY1X1", atanY1X1);
        response.put("N1", Nm);
        response.put("LST", LST);
        response.put("T0", T0ByGreenwich);
        response.put("moonSignNumber", moonSign);
        response.put("chi", chi);
        response.put("chiZ", chiZ);

        return response;

    }
    
    /**
     * Takes coordinates at midnight, at noon and at date itself. For the Sun, rise and set come
     * from the noon values and are refined with an altitude slope. For the Moon, a
     * parallax-corrected rise and set are averaged from the midnight and noon values, or the whole
     * day is reported when the horizon formula has no solution. Every instant is stored as epoch
     * milliseconds in String form.
     */
    public Map<String, String> moonRiseSet(Date date) {
        // расчет восхода и захода Луны и Солнца на определенную дату:
        // rise     - восход Луны
        // set      - заход Луны
        // sunRise  - восход Солнца
        // sunSet   - заход Солнца
        // LBAS     - строка с данными lambdaBetaAlphaSigma на заданную дату

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
        double lon = prefs.getFloat("lon", 0);
        double lat = prefs.getFloat("lat", 0);

        Date DATEBD = MDT.startOfDay(date);
        // Start of the day in whole seconds; the long division drops milliseconds before the value
        // becomes a double.
        double DATETBD = DATEBD.getTime() / 1000;

        Date D1DATE = DATEBD;
        // 43200 s after midnight is noon, the second sample for the Moon and the only sample used
        // for the Sun.
        Date D2DATE = MDT.dateAddTimeInterval(D1DATE, 43200.0D);
        Date D3DATE = date;

        Map <String, Double> D1DATEV = this.lambdaBetaAlphaSigma(D1DATE);
        Map <String, Double> D2DATEV = this.lambdaBetaAlphaSigma(D2DATE);
        Map <String, Double> D3DATEV = this.lambdaBetaAlphaSigma(D3DATE);

        double alphaMoon0 = D1DATEV.get("alphaMoon");
        double alphaMoon12 = D2DATEV.get("alphaMoon");

        double sigmaMoon0 = D1DATEV.get("sigmaMoon");
        double sigmaMoon12 = D2DATEV.get("sigmaMoon");

        double M1m = D3DATEV.get("M1m");
        double moonE = D3DATEV.get("EcMoon");

        // ro1 and ro2 depend only on latitude, and Rk only on the M1m plus EcMoon sum from
        // D3DATEV; together they turn the coordinates below into observer-centred ones.
        double u = rad2deg(atan(tan(deg2rad(lat)) * 0.996647));
        double ro1 = sin(deg2rad(u)) * 0.996647 + sin(deg2rad(lat)) * 9.407131232616406e-06;
        double ro2 = cos(deg2rad(u)) + 9.407131232616406e-06 * cos(deg2rad(lat));
        double Rk = (1.0 - pow(0.0549, 2.0)) / (cos(deg2rad(M1m + moonE)) * 0.0549 + 1.0) * 60.268322;
        double sigmaMoonMid = (sigmaMoon0 + sigmaMoon12) / 2.0;
        double H0 = D1DATEV.get("H");

        // поправка за параллакс
        double parallaxAlpha = rad2deg(atan(sin(deg2rad(H0)) * ro2
                / (cos(deg2rad(sigmaMoonMid)) * Rk - cos(deg2rad(H0)) * ro2)));
        // Htopo and the right-ascension shift come from one parallax angle computed from H0 and
        // the mean declination, and the same shift is applied to both the midnight and noon
        // values.
        double Htopo = H0 + parallaxAlpha;
        double parallaxAlphaHours = parallaxAlpha / 15.0;

        double alphaMoon0Topo = alphaMoon0 - parallaxAlphaHours;
        double alphaMoon12Topo = alphaMoon12 - parallaxAlphaHours;

        double sigmaMoon0Topo = rad2deg(atan(cos(deg2rad(Htopo)) * (sin(deg2rad(sigmaMoon0)) * Rk - ro1)
                / (cos(deg2rad(sigmaMoon0)) * Rk * cos(deg2rad(H0)) - ro2)));
        double sigmaMoon12Topo = rad2deg(atan(cos(deg2rad(Htopo)) * (sin(deg2rad(sigmaMoon12)) * Rk - ro1)
                / (Rk * cos(deg2rad(sigmaMoon12)) * cos(deg2rad(H0)) - ro2)));

        // ay0d through ay1r are written to the response only in the branch where the horizon
        // formula has no solution.
        double ay0d = rad2deg(acos(sin(deg2rad(sigmaMoon0)) / cos(deg2rad(lat))));
        double ay0r = rad2deg(acos(sin(deg2rad(sigmaMoon12)) / cos(deg2rad(lat))));
        double ay1d = 360.0 - ay0d;
        double ay1r = 360.0 - ay0r;
        Map<String, String> response = new HashMap();

        // k is longitude in hours at 15° per hour, and hours is the zone offset that is added back
        // to reach clock time.
        double k = lon / 15.0;
        double hours = MDT.timeZoneOffset();

        double alphaSun = D2DATEV.get("alphaSun");
        double sigmaSun = D2DATEV.get("sigmaSun");
        double alphaSunHours = alphaSun / 15.0;

        // The hour angle at the horizon comes from acos(-tan lat tan dec); it is subtracted for
        // rising and added for setting, with 24 added to the rising value to keep it positive. At
        // latitude 0 the arc is 90°, so rise is alpha + 18 h and set is alpha + 6 h.
        double sunRiseLST = alphaSunHours + 24.0 - rad2deg(acos(-tan(deg2rad(lat)) * tan(deg2rad(sigmaSun)))) / 15.0;
        double sunSetLST = alphaSunHours + rad2deg(acos(tan(deg2rad(lat)) * -1.0 * tan(deg2rad(sigmaSun)))) / 15.0;

        // LST becomes clock time by removing longitude and T0, dividing by the sidereal ratio and
        // adding the zone offset.
        double sunTr = (sunRiseLST - k - D2DATEV.get("T0")) / 1.002737909 + hours;
        double sunTz = (sunSetLST - k - D2DATEV.get("T0")) / 1.002737909 + hours;

        // The loops fold the hours into [0, 24]; a NaN from acos passes through unchanged, since
        // every comparison with NaN is false.
        while (sunTr < 0.0) { sunTr += 24.0; }
        while (sunTz < 0.0) { sunTz += 24.0; }

        while (sunTr > 24.0) { sunTr -= 24.0; }
        while (sunTz > 24.0) { sunTz -= 24.0; }

        Date sunRise = MDT.dateAddTimeInterval(DATEBD, (sunTr * 3600.0));
        Date sunSet = MDT.dateAddTimeInterval(DATEBD, (sunTz * 3600.0));

        // One hour after the first sunrise estimate, used to measure how fast the Sun's altitude
        // changes.
        Date SRDATE = MDT.dateAddTimeInterval(DATEBD, (sunTr + 1.0) * 3600.0);

        // When the Sun cannot rise or set, acos returns NaN, and this refinement is skipped.
        if (!isnan(sunTz - sunTr)) {

            Map <String, Double> sunRiseV = this.lambdaBetaAlphaSigma(sunRise);
            Map <String, Double> sunSetV = this.lambdaBetaAlphaSigma(sunSet);

            // изменение высоты Солнца в секунду
            double sunAl = Math.abs(this.lambdaBetaAlphaSigma(SRDATE).get("sunAltitude") - sunRiseV.get("sunAltitude")) / 1.0 / 3600.0;

            // Each estimate moves to where the altitude, changing at sunAl degrees per second,
            // reaches zero, and then by 330 s more: sunrise earlier, sunset later. Example: +1° at
            // the rough sunrise, with 12° per hour, gives 300 s, so sunrise moves 630 s earlier.
            sunRise = MDT.dateAddTimeInterval(sunRise, -330.0 - sunRiseV.get("sunAltitude") / sunAl);
            sunSet = MDT.dateAddTimeInterval(sunSet, sunSetV.get("sunAltitude") / sunAl + 330.0);

        }

        // Only instants before JD 2299160.5 are shifted; later ones pass through unchanged.
        Date SRTime = convertToJDIfNeeded(sunRise);
        Date SZTime = convertToJDIfNeeded(sunSet);

        response.put("sunRise", String.valueOf(SRTime.getTime()));
        response.put("sunSet", String.valueOf(SZTime.getTime()));

        // When |tan lat tan dec| exceeds 1, the horizon arc has no solution. Rise is then the
        // day's first second and set its last, with no "point" key, whether the Moon stays up or
        // stays down.
        if (fabs(tan(deg2rad(lat)) * tan(deg2rad(sigmaMoonMid))) > 1.0) {

            response.put("rise", String.valueOf((long)(DATETBD + 1.0) * 1000));
            response.put("set", String.valueOf((long)(DATETBD + 86399.0) * 1000));
            response.put("Ar1", String.valueOf(ay0d));
            response.put("Ar2", String.valueOf(ay0r));
            response.put("As1", String.valueOf(ay1d));
            response.put("As2", String.valueOf(ay1r));
            response.put("LBAS", String.valueOf(D3DATEV));

        }
        else {

            // Rise and set LST are computed separately from the midnight and noon values and then
            // averaged; only riseLST is folded afterwards.
            double alpha0Hours = alphaMoon0Topo / 15.0;
            double rise0 = alpha0Hours + 24.0 - rad2deg(acos(-tan(deg2rad(lat)) * tan(deg2rad(sigmaMoon0Topo)))) / 15.0;
            double alpha12Hours = alphaMoon12Topo / 15.0;
            double rise12 = alpha12Hours + 24.0 - rad2deg(acos(-tan(deg2rad(lat)) * tan(deg2rad(sigmaMoon12Topo)))) / 15.0;
            double set0 = alpha0Hours + rad2deg(acos(tan(deg2rad(lat)) * -1.0 * tan(deg2rad(sigmaMoon0Topo)))) / 15.0;
            double set12 = alpha12Hours + rad2deg(acos(tan(deg2rad(lat)) * -1.0 * tan(deg2rad(sigmaMoon12Topo)))) / 15.0;

            double riseLST = (rise0 + rise12) / 2.0;
            double setLST = (set0 + set12) / 2.0;

            while (riseLST < 0.0) riseLST += 24.0;
            while (riseLST < 0.0) riseLST += 24.0;

            // Uses the midnight T0, whereas the Sun above uses the noon T0.
            double Lo = D1DATEV.get("T0");
            double Tr = (riseLST - k - Lo) / 1.002737909 + hours;
            double Tz = (setLST - k - Lo) / 1.002737909 + hours;

            while (Tr < 0.0) Tr += 24.0;
            while (Tz < 0.0) Tz += 24.0;

            while (Tr > 24.0) Tr -= 24.0;
            while (Tz > 24.0) Tz -= 24.0;

            Date TRDATE = MDT.dateAddTimeInterval(DATEBD, (Tr * 3600.0));
            Date TZDATE = MDT.dateAddTimeInterval(DATEBD, (Tz * 3600.0));

            // Probe two hours after the first rise estimate; its altitude both decides the swap
            // below and supplies the second sample for the slope.
            Date SR = MDT.dateAddTimeInterval(DATEBD, (Tr + 2.0) * 3600.0);
            Map <String, Double> SRV = lambdaBetaAlphaSigma(SR);

            boolean reverseRiseSet;

            if (SRV.get("altitude") < 0.0) {

                // через два часа после восхода Луна под горизонтом - восход и заход меняются местами
                TZDATE = MDT.dateAddTimeInterval(DATEBD, (Tr * 3600.0));
                TRDATE = MDT.dateAddTimeInterval(DATEBD, (Tz * 3600.0));
                reverseRiseSet = true;

            }
            else {
                reverseRiseSet = false;
            }

            Map <String, Double> TRDATEV = lambdaBetaAlphaSigma(TRDATE);
            Map <String, Double> TZDATEV = lambdaBetaAlphaSigma(TZDATE);

            // Altitude change per second over those two hours; each instant then moves to where
            // the altitude reaches zero. Example: -0.5° at TRDATE and 21.5° at SR give 22 / 7200
            // degrees per second, so the rise moves about 164 s later.
            double al = (SRV.get("altitude") - TRDATEV.get("altitude")) / 2.0 / 3600.0;
            Date moonRise = MDT.dateAddTimeInterval(TRDATE, -TRDATEV.get("altitude") / al);
            Date moonSet = MDT.dateAddTimeInterval(TZDATE, TZDATEV.get("altitude") / al);

            Date TRTime = convertToJDIfNeeded(moonRise);
            Date TZTime = convertToJDIfNeeded(moonSet);

            // "point" repeats the rise instant, and it is the key that the month list orders and
            // counts by; "mid" keeps the probe instant.
            response.put("point", String.valueOf(TRTime.getTime()));
            response.put("rise", String.valueOf(TRTime.getTime()));
            response.put("set", String.valueOf(TZTime.getTime()));
            response.put("mid", String.valueOf(SR.getTime()));
            response.put("reverseRiseSet", String.valueOf(reverseRiseSet));
            response.put("LBAS", String.valueOf(D3DATEV));

        }

        return response;

    }
    
    /**
     * Compares the phase at date with the phase 24 h later; deltaDegInDay adds 360 when the second
     * value has wrapped past 0. Without a wrap, the last test would need phaseAngle ≤ 0, so the
     * whole condition holds exactly when the phase is above 345 and wraps within the day. Example:
     * 350 and then 2 give a 12° step with 10° to go, which is 72000 s, so the new moon falls 20 h
     * after date. Any other case returns null.
     */
    public Date newMoonByDate(Date date) {
        // функция для расчета дат новолуния 
        
        Date newMoonDate = null;
        
        double phaseAngle = this.phaseAngle(date);
        
        Date nextDay = MDT.dateAddTimeInterval(date, 86400.0D);
        
        double nextDayPhaseAngle = this.phaseAngle(nextDay);
        
        double deltaDegInDay = 0.0;
        
        if (nextDayPhaseAngle > phaseAngle) {
            deltaDegInDay = nextDayPhaseAngle - phaseAngle;
        }
        else {
            deltaDegInDay = (nextDayPhaseAngle + 360) - phaseAngle;
        }
        
        if ((phaseAngle <= 360) && (phaseAngle > 345) && (nextDayPhaseAngle >= 0) && (nextDayPhaseAngle <= deltaDegInDay)) {
            
            double degrees = 360.0 - phaseAngle;
            
            double realDays = degrees * 86400.0 / deltaDegInDay;
            
            // date.getTime() / 1000 is long division, so the result keeps only whole seconds.
            double seconds = date.getTime() / 1000 + realDays;
            
            newMoonDate = new Date((long)seconds * 1000);
            
        }
        
        return newMoonDate;
        
    }
    
    /**
     * nextDayPhaseAngle equals phaseAngle + deltaDegInDay, so the second test reduces to
     * phaseAngle ≤ 90, and both tests hold exactly when 90 is reached within the next 24 h.
     * Example: 80 then 92 give 12° per day with 10° to go, so the quarter falls 72000 s after
     * date.
     */
    public Date firstQuarterByDate(Date date) {
        // функция для расчета дат первой четверти    
        
        Date firstQuarterDate = null;
        
        double phaseAngle = this.phaseAngle(date);
        
        Date nextDay = MDT.dateAddTimeInterval(date, 86400.0D);
        
        double nextDayPhaseAngle = this.phaseAngle(nextDay);
        
        double deltaDegInDay = nextDayPhaseAngle - phaseAngle;
        
        if ((phaseAngle >= (90 - deltaDegInDay)) && (nextDayPhaseAngle <= (90 + deltaDegInDay))) {
            
             double degrees = 90.0 - phaseAngle;
            
             double realDays = degrees * 86400.0 / deltaDegInDay;
            
             double seconds = date.getTime() / 1000 + realDays;
                        
             firstQuarterDate = new Date((long)seconds * 1000);
             
        }
        
        return firstQuarterDate;
        
    }
    
    /**
     * Same test as the first quarter but with 180: for 175 then 187, 5° of a 12° day gives 36000
     * s.
     */
    public Date fullMoonByDate(Date date) {
        // функция для расчета дат полнолуния   
        
        Date fullMoonDate = null;
        
        double phaseAngle = this.phaseAngle(date);
        
        Date nextDay = MDT.dateAddTimeInterval(date, 86400.0D);
        
        double nextDayPhaseAngle = this.phaseAngle(nextDay);
        
        double deltaDegInDay = nextDayPhaseAngle - phaseAngle;
        
        if ((phaseAngle >= (180 - deltaDegInDay)) && (nextDayPhaseAngle <= (180 + deltaDegInDay))) {
            
             double degrees = 180.0 - phaseAngle;
            
             double realDays = degrees * 86400.0 / deltaDegInDay;
            
             double seconds = date.getTime() / 1000 + realDays;
                        
             fullMoonDate = new Date((long)seconds * 1000);
             
        }
        
        return fullMoonDate;
        
    }
    
    /**
     * Same test but with 270: for 268 then 280, 2° of a 12° day gives 14400 s after date.
     */
    public Date lastQuarterByDate(Date date) {
        // функция для расчета дат последней четверти 
        
        Date lastQuarterDate = null;
        
        double phaseAngle = this.phaseAngle(date);
        
        Date nextDay = MDT.dateAddTimeInterval(date, 86400.0D);
        
        double nextDayPhaseAngle = this.phaseAngle(nextDay);
        
        double deltaDegInDay = nextDayPhaseAngle - phaseAngle;
        
        if ((phaseAngle >= (270 - deltaDegInDay)) && (nextDayPhaseAngle <= (270 + deltaDegInDay))) {
            
             double degrees = 270.0 - phaseAngle;
            
             double realDays = degrees * 86400.0 / deltaDegInDay;
            
             double seconds = date.getTime() / 1000 + realDays;
            
             lastQuarterDate = new Date((long)seconds * 1000);
             
        }
        
        return lastQuarterDate;
        
    }
    
    /**
     * Steps back one day at a time from date's midnight until the 24 h after a day contain a new
     * moon. The windows starting at midnight and the day before are ignored, and the search gives
     * up after 61 days with an empty list. From the day found, it records moonRiseSet and any new
     * moons for that day and each following day through 35 days after date's midnight. A second
     * pass turns those records into one ordered list of points with new-moon entries inserted.
     */
    public ArrayList <Map<String, String>> realMoonRiseSetThisMonth(Date date) {
        // главная функция для построения массива данных по лунным суткам
        
        if (date == null) {
            return null;
        }
        
        Date startDay = MDT.startOfDay(date);
        
        int amountDayBefore = 0;
        boolean foundMoonDay = false;
        
        Date currentDay = null;
        Date newMoonDate = null;
        
        Map <String, String> RS = null;
        
        ArrayList <Map<String, String>> realMoonRSThisMonth = new ArrayList();
        ArrayList <Date> newMoonDates = new ArrayList();
      
        do {
            
            // The offset is multiplied as an int before the call; amountDayBefore is at most 61
            // here, so the product stays well inside int range.
            currentDay = MDT.dateAddTimeInterval(startDay, -amountDayBefore * 86400);
            amountDayBefore++;
            
            newMoonDate = this.newMoonByDate(currentDay);
            
            if (newMoonDate != null) {
                
                // amountDayBefore has already been incremented, so > 2 means currentDay is at
                // least two days before date's midnight.
                if (amountDayBefore > 2) {
                    
                   newMoonDates.add(newMoonDate);
                   
                   RS = this.moonRiseSet(currentDay);

                   if (RS != null) {

                       realMoonRSThisMonth.add(RS);

                   }
                    
                   int i = 0;
                    
                   // The inner loop runs 34 + amountDayBefore times, so starting k days back, the
                   // last day reached is -k + 34 + k + 1, always 35 days after date's midnight.
                   // Example: a new moon found 5 days back yields 41 daily records.
                   do {
                        
                       currentDay = MDT.dateAddTimeInterval(currentDay, 86400.0D);
                        
                       RS = this.moonRiseSet(currentDay);
                       newMoonDate = this.newMoonByDate(currentDay);
                        
                       if (newMoonDate != null) {
                            newMoonDates.add(newMoonDate);
                       }
                        
                       if (RS != null) {
                            realMoonRSThisMonth.add(RS);
                       }
                        
                        i++;
                        
                    }
                    while (i < 34 + amountDayBefore);
                    
                    foundMoonDay = true;
                    
                }
                
            }
            
        }
        while (foundMoonDay == false & amountDayBefore <= 60);
        
        ArrayList <Map<String, String>> newRealMoonRSThisMonth = new ArrayList();
        
        Date lastPoint = null;
        
        for (Map <String, String> mapRealMoonRS : realMoonRSThisMonth) {
            
            // Stops at the record whose index, found by equals, matches that of the final record,
            // so the final record is not copied.
            if (realMoonRSThisMonth.indexOf(mapRealMoonRS) == realMoonRSThisMonth.indexOf(realMoonRSThisMonth.get(realMoonRSThisMonth.size() - 1))) {
                break;
            }
            
            // Records from the whole-day branch have no "point", so their rise, the day's first
            // second, positions them; the entries copied from them carry a null point, which the
            // counting methods skip.
            Date point = new Date(Long.parseLong(mapRealMoonRS.get(mapRealMoonRS.containsKey("point") ? "point" : "rise")));
            
            Date nmDate = null;
            boolean isNewMoondateInDay = false;
            
            // Accepts new moons strictly inside the point's calendar day; if several match, the
            // last one in newMoonDates wins.
            for (Date anmd : newMoonDates) {
                
                if (anmd.getTime() > MDT.startOfDay(point).getTime() && anmd.getTime() < MDT.dateAddTimeInterval(MDT.startOfDay(point), 86400.0D).getTime()) {
                    
                    nmDate = anmd;
                    isNewMoondateInDay = true;
                    
                }
                
            }

            // A day holding a new moon produces two entries in time order: the new-moon entry,
            // which carries "newMoon" as "true", and a copy of the rise entry.
            if (isNewMoondateInDay) {
                
                if (lastPoint != null) {
                    
                    // Here the point only has to be 6000 ms after the previous one, whereas days
                    // without a new moon below require one hour.
                    if ((point.getTime() - lastPoint.getTime()) >= 6000) {

                        if (nmDate.getTime() < point.getTime()) {

                            Map<String, String> res = new HashMap();

                            res.put("point", String.valueOf(nmDate.getTime()));
                            res.put("rise", mapRealMoonRS.get("rise"));
                            res.put("set", mapRealMoonRS.get("set"));
                            res.put("newMoon", String.valueOf(isNewMoondateInDay));

                            newRealMoonRSThisMonth.add(res);

                            Map<String, String> res2 = new HashMap();

                            res2.put("point", mapRealMoonRS.get("point"));
                            res2.put("rise", mapRealMoonRS.get("rise"));
                            res2.put("set", mapRealMoonRS.get("set"));

                            newRealMoonRSThisMonth.add(res2);

                         }
                         else {

                            Map<String, String> res = new HashMap();

                            res.put("point", mapRealMoonRS.get("point"));
                            res.put("rise", mapRealMoonRS.get("rise"));
                            res.put("set", mapRealMoonRS.get("set"));

                            newRealMoonRSThisMonth.add(res);

                            Map<String, String> res2 = new HashMap();

                            res2.put("point", String.valueOf(nmDate.getTime()));
                            res2.put("rise", mapRealMoonRS.get("rise"));
                            res2.put("set", mapRealMoonRS.get("set"));
                            res2.put("newMoon", String.valueOf(isNewMoondateInDay));

                            newRealMoonRSThisMonth.add(res2);

                         }
                        
                     }
                    
                }
                else {

                    if (nmDate.getTime() < point.getTime()) {

                        Map<String, String> res = new HashMap();

                        res.put("point", String.valueOf(nmDate.getTime()));
                        res.put("rise", mapRealMoonRS.get("rise"));
                        res.put("set", mapRealMoonRS.get("set"));
                        res.put("newMoon", String.valueOf(isNewMoondateInDay));

                        newRealMoonRSThisMonth.add(res);

                        Map<String, String> res2 = new HashMap();

                        res2.put("point", mapRealMoonRS.get("point"));
                        res2.put("rise", mapRealMoonRS.get("rise"));
                        res2.put("set", mapRealMoonRS.get("set"));

                        newRealMoonRSThisMonth.add(res2);
                        
                    }
                    else {
                        
                        Map<String, String> res = new HashMap();

                        res.put("point", mapRealMoonRS.get("point"));
                        res.put("rise", mapRealMoonRS.get("rise"));
                        res.put("set", mapRealMoonRS.get("set"));

                        newRealMoonRSThisMonth.add(res);

                        Map<String, String> res2 = new HashMap();

                        res2.put("point", String.valueOf(nmDate.getTime()));
                        res2.put("rise", mapRealMoonRS.get("rise"));
                        res2.put("set", mapRealMoonRS.get("set"));
                        res2.put("newMoon", String.valueOf(isNewMoondateInDay));

                        newRealMoonRSThisMonth.add(res2);
                        
                    }
                    
                }
                
            }
            else {

                if (lastPoint != null) {
                    
                    // Drops a point that comes less than an hour after the previous record's
                    // point.
                    if ((point.getTime() - lastPoint.getTime()) >= 3600000) {

                        Map<String, String> res2 = new HashMap();

                        res2.put("point", mapRealMoonRS.get("point"));
                        res2.put("rise", mapRealMoonRS.get("rise"));
                        res2.put("set", mapRealMoonRS.get("set"));

                        newRealMoonRSThisMonth.add(res2);
                        
                     }
                    
                }
                else 
                {

                    Map<String, String> res2 = new HashMap();

                    res2.put("point", mapRealMoonRS.get("point"));
                    res2.put("rise", mapRealMoonRS.get("rise"));
                    res2.put("set", mapRealMoonRS.get("set"));

                    newRealMoonRSThisMonth.add(res2);
                    
                }
                
            }
            
            // lastPoint advances even when the record was dropped, so the gap is always measured
            // to the previous record rather than the previous kept entry.
            lastPoint = point;
        
        }

        return newRealMoonRSThisMonth;
        
    }
    
    /**
     * Starts at date's midnight and steps one day at a time until newMoonByDate succeeds, so a new
     * moon earlier on date's own day can be returned. The loop has no upper bound, and the three
     * methods after it repeat the pattern with the quarter and full-moon tests.
     */
    public Date nextNewMoon(Date date) {
        // функция для расчета ближайшего новолуния      
        
        if (date == null) {
            return null;
        }
        
        Date startDay = MDT.startOfDay(date);
        Date nextMoonDay = null;
        
        do {
            
            nextMoonDay = this.newMoonByDate(startDay);
            
            startDay = MDT.dateAddTimeInterval(startDay, 86400.0D);
            
        }
        while (nextMoonDay == null);
        
        return nextMoonDay;
        
    }
    
    public Date nextFirstQuarter(Date date) {
        // функция для расчета ближайшей первой четверти    
        
        if (date == null) {
            return null;
        }
        
        Date startDay = MDT.startOfDay(date);
        Date nextMoonDay = null;
        
        do {
            
            nextMoonDay = this.firstQuarterByDate(startDay);
            
            startDay = MDT.dateAddTimeInterval(startDay, 86400.0D);
            
        }
        while (nextMoonDay == null);
        
        return nextMoonDay;
        
    }
    
    public Date nextFullMoon(Date date) {
        // функция для расчета ближайшего полнолуния      
        
        if (date == null) {
            return null;
        }
        
        Date startDay = MDT.startOfDay(date);
        Date nextMoonDay = null;
        
        do {
            
            nextMoonDay = this.fullMoonByDate(startDay);
            
            startDay = MDT.dateAddTimeInterval(startDay, 86400.0D);
            
        }
        while (nextMoonDay == null);
        
        return nextMoonDay;
        
    }
    
    public Date nextLastQuarter(Date date) {
        // функция для расчета ближайшей последней четверти     
        
        if (date == null) {
            return null;
        }
        
        Date startDay = MDT.startOfDay(date);
        Date nextMoonDay = null;
        
        do {
            
            nextMoonDay = this.lastQuarterByDate(startDay);
            
            startDay = MDT.dateAddTimeInterval(startDay, 86400.0D);
            
        }
        while (nextMoonDay == null);
        
        return nextMoonDay;
        
    }
    
    /**
     * Before JD 2299160.5, the start of the Gregorian calendar, the instant moves forward 10 days
     * plus 0.0078 days per year after 1582, which is a negative amount for earlier years. Example
     * for 1500: years -82 gives 10 - 0.6396 = 9.3604 days.
     */
    public Date convertToJDIfNeeded(Date date) {

        double jd = this.JD(date);
        
        if (jd < 2299160.5) {
            
            Calendar calendarObj = MDT.calendar();
            calendarObj.setTime(date);
            
            double years = calendarObj.get(Calendar.YEAR) - 1582;
            
            return MDT.dateAddTimeInterval(date, (10D + years * 0.0078) * 86400);
            
        }        
        else {
            
            return date;
        
        }
            
    }
    
    public double deg2rad(double degree) {
        
        return degree * Math.PI / 180.0;
        
    }
    
    /**
     * NaN is the only double value that is not equal to itself, so this gives the same answer as
     * Double.isNaN.
     */
    public boolean isnan(double value) {
     
        return value != value;
        
    }

    /**
     * Uses 30° bins numbered 1 to 12, so 45 gives 2; negatives, values of 360 and above, and NaN
     * give 0.
     */
    public int moonSignNumber(double value) {
        
        if (value >= 0.0 & value < 30.0) {
            return 1;
        }
        else if (value >= 30.0 & value < 60.0) {
            return 2;
        }
        else if (value >= 60.0 & value < 90.0) {
            return 3;
        }
        else if (value >= 90.0 & value < 120.0) {
            return 4;
        }
        else if (value >= 120.0 & value < 150.0) {
            return 5;
        }
        else if (value >= 150.0 & value < 180.0) {
            return 6;
        }
        else if (value >= 180.0 & value < 210.0) {
            return 7;
        }
        else if (value >= 210.0 & value < 240.0) {
            return 8;
        }
        else if (value >= 240.0 & value < 270.0) {
            return 9;
        }
        else if (value >= 270.0 & value < 300.0) {
            return 10;
        }
        else if (value >= 300.0 & value < 330.0) {
            return 11;
        }
        else if (value >= 330.0 & value < 360.0) {
            return 12;
        }
        else {
            return 0;
        }
        
    }
    
    public double rad2deg(double radian) {

        return radian * 180.0 / Math.PI;
        
    }

}
