/*
 * Shows a spinning loading indicator in an ImageView. A ring of dots with rising opacity is drawn
 * once into a cached bitmap after layout, and a Handler loop rotates it one dot-step per tick.
 * startAnimation fades the view in and starts the loop. stopAnimation ends the loop, fades the
 * view out and shows the unrotated ring again. The posted Runnable and both methods share
 * animated, rotateAngle and timeUpdate.
 */
package com.beldanor.themoon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;



public class GVLoadingCircle {
    
    int typeOfAnimation = 0;
    /**
     * Number of dots in the ring. With 12 it gives a 30 degree rotation step and, once the ring is
     * drawn, an 83 ms tick.
     */
    int circleSteps = 12;
    /**
     * Read only when the ring is drawn, so set it before the first startAnimation.
     */
    public int color = Color.WHITE;
    ImageView image;
    Bitmap bitmapAnimation;
    float rotateAngle = 0.0f;
    boolean animated;
    /**
     * Stays at 10 ms until the ring bitmap exists.
     */
    private int timeUpdate = 10;
    
    // Rotates the loading bitmap one step on every tick while animated
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            if(animated) {
                if (bitmapAnimation != null) {
                    
                    // Integer division; each tick moves every dot onto its neighbour's place.
                    rotateAngle += 360/ circleSteps;
                    Bitmap rotatedBitmap = rotateBitmap(bitmapAnimation, rotateAngle);
                    image.setImageBitmap(rotatedBitmap);
                    
                }
                // While bitmapAnimation is still null, the loop keeps ticking without drawing.
                handler.postDelayed(this, timeUpdate);
            }
            else
                handler.removeCallbacks(runnable);
        }
    };
    
    /**
     * A null view leaves image null, and then startAnimation and stopAnimation do nothing.
     */
    public GVLoadingCircle(ImageView image) {
        
        if (image != null) {
            
            this.image = image;
            this.image.setAlpha(0.0f);
            
        }
        else
            Log.e("GVLoadingCircle", "ERROR init with null object");
        
    }
    
    /**
     * Only registers a one-shot layout listener, so the bitmap exists after the next layout pass,
     * not when this method returns.
     */
    private void initializeAnimationBitmap() {
        
        if (image != null) {
            ViewTreeObserver observer = image.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    
                    if (image.getWidth() != 0 && image.getHeight() != 0) {
                        
                        bitmapAnimation = Bitmap.createBitmap(image.getWidth(),
                                                              image.getHeight(),
                                                              Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmapAnimation);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setColor(color);
                        float w = image.getWidth();
                        float h = image.getHeight();
                        // Ring radius is 35% of the smaller side. A 100x100 view gives 35 px and a
                        // dot radius of about 2.513*35/12 ≈ 7.3 px.
                        double radius = Math.min(w, h) * 0.7f * 0.5f;
                        float diam = (float)(2.5132741228718345 * radius / circleSteps);
                        float x = 0;
                        float y = 0;
                        // Dots on a circle, each one more opaque than the previous
                        for (int i = 0; i < circleSteps; i++) {
                            
                            // Dot i = 0 sits right of centre (sin 90 = 1, cos 90 = 0) and i = 3
                            // sits directly below, since screen y grows downward.
                            x = 0.5f * w + (float)(Math.sin(deg2rad(90 - i * 360 / circleSteps)) * radius);
                            y = 0.5f * h + (float)(Math.cos(deg2rad(90 - i * 360 / circleSteps)) * radius);
                            // Opacity rises from 0 for i = 0 to 255*11/12 = 233 for the last dot.
                            paint.setAlpha(255 * i / circleSteps);
                            canvas.drawCircle(x, y, diam, paint);
                        }
                        image.setImageBitmap(bitmapAnimation);
                        // One full turn takes about a second: 12 ticks of 83 ms.
                        timeUpdate = 1000 / circleSteps;
                        
                    } else
                        Log.e("GVLoadingCircle", "ERROR image width and height must be less than zero: width=" + image.getWidth() + ", height=" + image.getHeight() );
                }
            });
            
            
        }
        
    }
    
    
    public void startAnimation() {
        
        if (image != null && animated == false) {
            rotateAngle = 0.0f;
            if (bitmapAnimation == null)
                initializeAnimationBitmap();
            
            animated = true;
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(timeUpdate);
            image.setAlpha(1.0f);
            image.startAnimation(anim);
            handler.postDelayed(runnable, timeUpdate);
            
        }
    }
    
    
    public void stopAnimation() {
        
        if (image != null) {
            
            // Dropping pending ticks stops the loop at once, and clearing animated lets
            // startAnimation run again.
            handler.removeCallbacks(runnable);
            animated = false;
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(timeUpdate);
            image.setAlpha(0.0f);
            image.startAnimation(anim);
            if (bitmapAnimation != null)
                image.setImageBitmap(rotateBitmap(bitmapAnimation, 0));
            
        }
        
    }

    /**
     * Rotating through createBitmap gives a bitmap sized to the rotated bounds, and drawing it
     * centred on a canvas of the source size crops it back. A 100x100 source at 45 degrees yields
     * about 141x141, drawn at offset (-20, -20). The caller owns the returned bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bmp, float angle) {
        Matrix matrix = new Matrix();

        matrix.postRotate(angle);
        Bitmap bmpRotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        Bitmap bmpResult = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpResult);

        // Center the rotated bitmap on a canvas of the original size
        canvas.drawBitmap(bmpRotated, (bmp.getWidth() - bmpRotated.getWidth()) / 2, (bmp.getHeight() - bmpRotated.getHeight()) / 2, null);
        bmpRotated.recycle();
        return bmpResult;
    }

    
    public double deg2rad(double deg) {
        
        return (deg * Math.PI / 180.0);
    }
    
    public double rad2deg(double rad) {
        
        return (rad * 180.0 / Math.PI);
    }
    
}
