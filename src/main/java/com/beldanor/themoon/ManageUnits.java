/*
 * Formats angles and distances for display: sexagesimal degrees, hour angles at 15 degrees per
 * hour, and space-grouped whole numbers. It also holds a kilometre to mile factor.
 */
package com.beldanor.themoon;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class ManageUnits {


    public static String angleToMinSec(double angle) {

        int degrees = (angle > 0) ? (int)Math.floor(angle) : (int)Math.ceil(angle);
        double tempRemainder = Math.abs(angle) - Math.abs(degrees);
        float minutesTemp = (float)(tempRemainder * 60.0);
        int minutes = (int)Math.floor(minutesTemp);
        int seconds = (int)Math.floor((Math.abs(minutesTemp) - Math.abs(minutes)) * 60.0f);
        // Degrees are truncated toward zero, so the sign is written separately only when degrees
        // is 0: -0.5 gives -0° 30' 00".
        return String.format("%s%d° %s%d' %s%d\"", (angle < 0 && degrees == 0) ? "-" : "", degrees, (minutes > 9) ? "" : "0", minutes, (seconds > 9) ? "" : "0", seconds);
    }

    public static String formatDistanceValue(double distance) {

        DecimalFormat f = (DecimalFormat)NumberFormat.getInstance();
        final DecimalFormatSymbols decimalFormatSymbols = f.getDecimalFormatSymbols();
        // 384400.6 prints as 384 401, with spaces grouping thousands and no fraction digits.
        decimalFormatSymbols.setGroupingSeparator(' ');
        f.setDecimalFormatSymbols(decimalFormatSymbols);
        f.setGroupingSize(3);
        f.setMaximumFractionDigits(0);
        return String.format("%s", f.format(distance));

    }

    public static double km2miles(double kilometers) {

        return kilometers * 0.62137119224;
    }

    public static String angleToHourMinSec(double angle) {
        // 37.5 degrees is 2.5 hours, which gives 2h 30m 00s.
        int hours = (int)Math.floor(angle / 15.0);
        double minutesTemp = angle / 15.0  - hours;
        int minutes = (int)Math.floor(minutesTemp  * 60.0);
        int seconds  = (int)((minutesTemp - minutes / 60.0f) * 60.0 * 60.0);

        return String.format("%dh %s%dm %s%ds", hours, (minutes > 9) ? "" : "0", minutes, (seconds > 9) ? "" : "0", seconds);
    }

}
