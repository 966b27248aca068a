/*
 * Renders a moon image into an ImageView: it picks a drawable sized for the requested width,
 * scales it square, and draws it with padding onto a larger bitmap, optionally with a glow. It
 * then overlays a blurred, semi-transparent dark shape built from a half-disc and a terminator
 * ellipse, and rotates the result by the limb angle or by the sign of the stored latitude.
 * moonSign and setImageAndResize load other drawables scaled to a view's layout width. The Context
 * is held in a static field shared by all instances, so drawing depends on a constructor having
 * received a non-null context first.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import java.util.Map;

public class Views {

    /**
     * Shared by every instance; a later constructor call with null keeps the previously stored
     * context.
     */
    private static Context context;
    /**
     * Set while moon is rendering, so a call arriving before the render finishes returns the view
     * without drawing again.
     */
    private boolean moonMethodRun = false;
    Bitmap bitmap;
    Bitmap rotateBitmapRotated;
    Bitmap rotateBitmapResult;
    Bitmap bitmapBackground;
    Bitmap bitmapDarkSide;

    public Views(Context cntx) {
        if (cntx != null)
            context = cntx;
    }

    public static double pow(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    public static double fabs(double value) {
        return Math.abs(value);
    }

    /**
     * Reads the string keys width, phaseAngle, limbAngle, limbAngleEnable and redMoon; width and
     * phaseAngle must be present and numeric or parsing throws, while a missing boolean key reads
     * as false. Returns the same view, which may be null.
     */
    public ImageView moon(Map<String, String> moonMap, ImageView _imageView) {

        if (!moonMethodRun) {

            moonMethodRun = true;

            if (_imageView != null) {
                _imageView.setImageDrawable(null);
            }

            // get params from map
            int bitmapWidth = Integer.parseInt(moonMap.get("width"));
            float phaseAngle = Float.parseFloat(moonMap.get("phaseAngle"));
            float bitmapRotationDegree = Float.parseFloat(moonMap.get("limbAngle"));
            boolean redMoonEclipse = Boolean.parseBoolean(moonMap.get("redMoon"));
            boolean useLimbAngle = Boolean.parseBoolean(moonMap.get("limbAngleEnable"));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Latitude defaults to 0 when never stored, which counts as northern and so adds no
            // 180-degree turn.
            double GPSLat = prefs.getFloat("lat", 0.0f);

            int moonBitmapid;

            // Each bound is three times the number in the next drawable's name (45, 150, 200,
            // 232), so a width of 500 takes moon200 and anything above 696 takes moon256.
            if (bitmapWidth <= 135)
                moonBitmapid = R.drawable.moon45;
            else if (bitmapWidth > 135 && bitmapWidth <= 450)
                moonBitmapid = R.drawable.moon150;
            else if (bitmapWidth > 450 && bitmapWidth <= 600)
                moonBitmapid = R.drawable.moon200;
            else if (bitmapWidth > 600 && bitmapWidth <= 696)
                moonBitmapid = R.drawable.moon232;
            else
                moonBitmapid = R.drawable.moon256;

            int tintColorId = ContextCompat.getColor(context, R.color.tintColor);
            int backgroundColorId = ContextCompat.getColor(context, R.color.backgroundColor);

            // set moon bitmap
            bitmap = BitmapFactory.decodeResource(context.getResources(), moonBitmapid).copy(Bitmap.Config.ARGB_8888, true);

            // A width of zero or less keeps the decoded bitmap's own width, so scaling becomes a
            // no-op size.
            if (bitmapWidth <= 0)
                bitmapWidth = bitmap.getWidth();

            bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapWidth, false);

            // Padding is one eighth of the radius with integer truncation: a width of 400 gives
            // radius 200, padding 25, and a 450 by 450 canvas, leaving room for the glow and the
            // blur.
            float radius = bitmap.getWidth() * 0.5f;
            int bitmapAdditionalSize = (int) radius / 8;

            bitmapBackground = Bitmap.createBitmap(
                    bitmap.getWidth() + bitmapAdditionalSize * 2,
                    bitmap.getHeight() + bitmapAdditionalSize * 2,
                    Bitmap.Config.ARGB_8888);

            // backcanvas
            Canvas backcanvas = new Canvas(bitmapBackground);

            // The glow is drawn only when the width exceeds 300. It is a 60 percent opaque tinted
            // circle of 0.92 radius, with a solid blur of 0.2 radius.
            Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // draw glow behind the moon when it is large enough
            if (radius > 150) {
                backgroundPaint.setColor(tintColorId);
                backgroundPaint.setAlpha(153);
                BlurMaskFilter bmf = new BlurMaskFilter(0.2f * radius, BlurMaskFilter.Blur.SOLID);
                backgroundPaint.setMaskFilter(bmf);
                backcanvas.drawCircle(radius + bitmapAdditionalSize, radius + bitmapAdditionalSize, 0.92f * radius, backgroundPaint);
            }

            // With the limb angle in use, the southern-hemisphere flip applies only to the lit
            // image. The dark overlay is then placed by the final rotation below.
            if (GPSLat < 0 && useLimbAngle)
                bitmap = rotateBitmap(bitmap, 180);

            backcanvas.drawBitmap(bitmap, bitmapAdditionalSize, bitmapAdditionalSize, null);

            // bitmapDarkSide
            bitmapDarkSide = Bitmap.createBitmap(
                    bitmap.getWidth() + bitmapAdditionalSize * 2,
                    bitmap.getHeight() + bitmapAdditionalSize * 2,
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmapDarkSide);

            Paint paint_fill_dark = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint_fill_dark.setColor(backgroundColorId);

            // Blur is 0.4 times the padding scaled by the absolute cosine of the phase. For
            // padding 25 it is 10 at phases 0 and 180 and falls to 0 at 90 and 270.
            float tmpMaskBlur = bitmapAdditionalSize * 2 * 0.2f;
            tmpMaskBlur *= (float) (fabs(Math.cos(deg2rad(phaseAngle))));

            BlurMaskFilter bmf = new BlurMaskFilter(tmpMaskBlur, BlurMaskFilter.Blur.SOLID);
            paint_fill_dark.setMaskFilter(bmf);

            RectF mainRect = new RectF(bitmapAdditionalSize, bitmapAdditionalSize,
                    (bitmapAdditionalSize + radius * 2), (bitmapAdditionalSize + radius * 2));

            // Spans from the centre minus radius times cos(phase) to the centre plus it, at full
            // disc height; min and max keep left below right when the cosine is negative. For
            // radius 200, padding 25 and phase 60 it runs from x 125 to 325.
            RectF terminatorRect = new RectF(Math.min((bitmapAdditionalSize + radius * (1 - (float) Math.cos(deg2rad(phaseAngle)))),
                    (bitmapAdditionalSize + radius + radius * (float) Math.cos(deg2rad(phaseAngle)))),
                    bitmapAdditionalSize,
                    Math.max((bitmapAdditionalSize + radius * (1 - (float) Math.cos(deg2rad(phaseAngle)))),
                            (bitmapAdditionalSize + radius + radius * (float) Math.cos(deg2rad(phaseAngle)))),
                    (bitmapAdditionalSize + radius * 2));

            // CLEAR erases pixels wherever the ellipse is drawn, cutting it out of the dark
            // half-disc instead of adding to it.
            Paint paint_fill_dark_ring = new Paint(paint_fill_dark);
            paint_fill_dark_ring.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // drawArc starts at 90 or 270 with a 180 sweep to fill the left or right half of the
            // disc, and a 360 sweep draws the whole ellipse. At phase 0 the dark ellipse fills the
            // whole disc; at 180 the cleared ellipse removes all darkness.
            if (phaseAngle <= 180) {

                if (phaseAngle <= 90) {

                    canvas.drawArc(mainRect, 90, 180, true, paint_fill_dark);
                    canvas.drawArc(terminatorRect, 270, 360, true, paint_fill_dark);

                } else {
                    canvas.drawArc(mainRect, 90, 180, true, paint_fill_dark);
                    canvas.drawArc(terminatorRect, 270, 360, true, paint_fill_dark_ring);
                }

            } else {

                if (phaseAngle <= 270) {
                    canvas.drawArc(mainRect, 270, 180, true, paint_fill_dark);
                    canvas.drawArc(terminatorRect, 270, 360, true, paint_fill_dark_ring);
                } else {
                    canvas.drawArc(mainRect, 270, 180, true, paint_fill_dark);
                    canvas.drawArc(terminatorRect, 90, 360, true, paint_fill_dark);
                }
            }

            Paint paint_dark = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 0xe5 is about 90 percent opacity, so the surface stays faintly visible through the
            // dark side.
            paint_dark.setAlpha(0xe5);
            backcanvas.drawBitmap(bitmapDarkSide, 0f, 0f, paint_dark);

            if (useLimbAngle) {

                // The turn is 270 minus the limb angle, plus 180 once the dark half moved to the
                // right side; limb angle 100 at phase 200 gives 350 degrees.
                float rotationAngle = 270 - bitmapRotationDegree;

                if (phaseAngle > 180)
                    rotationAngle += 180;

                bitmapBackground = rotateBitmap(bitmapBackground, rotationAngle);

            } else {

                if (GPSLat < 0)
                    bitmapBackground = rotateBitmap(bitmapBackground, 180);

            }

            if (_imageView != null)
                _imageView.setImageBitmap(bitmapBackground);

            // Cleared only when the render completes, re-enabling later calls.
            moonMethodRun = false;
        }

        return _imageView;
    }

    /**
     * Resolves a drawable named from the id, using the pro variant when the ZodiacSign preference
     * is 1. getIdentifier returns 0 for an unknown name, which leaves the view empty.
     */
    public ImageView moonSign(int _id, ImageView _imageView) {

        if (_imageView != null) {
            _imageView.setImageDrawable(null);

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Views.context);

            int displayPro = defaultSharedPreferences.getInt("ZodiacSign", 0);

            String name = String.format("zodiak%d", _id);

            if (displayPro == 1)
                name = String.format("zodiakpro%d", _id);

            Context context = _imageView.getContext();
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

            if (resId > 0) {

                int tintColorId = ContextCompat.getColor(Views.context, R.color.tintColor);

                _imageView.setColorFilter(tintColorId);

                int widthParam = _imageView.getLayoutParams().width;

                bitmap = BitmapFactory.decodeResource(Views.context.getResources(), resId).copy(Bitmap.Config.ARGB_8888, true);

                // Only enlarges. Layout constants such as MATCH_PARENT are negative and so keep
                // the bitmap's own size.
                if (widthParam > bitmap.getWidth() && widthParam > 0)
                    bitmap = Bitmap.createScaledBitmap(bitmap, widthParam, widthParam, false);

                _imageView.setImageBitmap(bitmap);
            }
        }

        return _imageView;
    }

    /**
     * Rotation with a matrix grows the bitmap to its rotated bounding box. Redrawing it centred on
     * a canvas of the source size keeps the output size fixed and clips the corners at non-right
     * angles.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        rotateBitmapRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        rotateBitmapResult = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotateBitmapResult);

        // The subtraction and halving happen in int before widening, so odd size differences
        // truncate toward zero; at 180 degrees both offsets are 0.
        float left = (source.getWidth() - rotateBitmapRotated.getWidth()) / 2;
        float top = (source.getHeight() - rotateBitmapRotated.getHeight()) / 2;
        canvas.drawBitmap(rotateBitmapRotated, left, top, null);

        return rotateBitmapResult;
    }

    /**
     * Ids of zero or less are ignored. The view needs a positive fixed layout width, since it is
     * used directly as the square target size.
     */
    public void setImageAndResize(ImageView _imageView, int _imageId) {

        if (_imageView != null) {

            if (_imageId > 0) {

                _imageView.setImageDrawable(null);

                Context context = _imageView.getContext();
                int widthParam = _imageView.getLayoutParams().width;

                bitmap = BitmapFactory.decodeResource(context.getResources(), _imageId).copy(Bitmap.Config.ARGB_8888, true);
                bitmap = Bitmap.createScaledBitmap(bitmap, widthParam, widthParam, false);

                _imageView.setImageBitmap(bitmap);
            }

        }
    }

    public static double deg2rad(double x) {

        return x * Math.PI / 180.0;

    }

    /**
     * NaN is the only double value that is not equal to itself.
     */
    public static boolean isnan(double d) {

        return d != d;

    }

    public static double rad2deg(double x) {

        return x * 180.0 / Math.PI;
    }
}
