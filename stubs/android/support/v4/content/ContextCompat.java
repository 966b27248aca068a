// Stand-in for the Android support library's ContextCompat: forwards to the Context methods of the same names.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * This stub has no API-level fallbacks, unlike the library.
 */
public final class ContextCompat {
    private ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
