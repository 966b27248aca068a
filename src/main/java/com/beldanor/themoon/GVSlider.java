/*
 * Drives a horizontal slider made of a button and a tip label inside a RelativeLayout, mapping a
 * clamped double value to the button's left margin. Dragging the button turns the raw finger
 * offset into a value change. setValue clamps that value, notifies the delegate and repositions
 * the button. Positioning reads the current view widths, so the constructor defers the first
 * positioning until the first layout pass. The tip follows the button and gets a GVAlphaAnimation
 * on touch and on release.
 */
package com.beldanor.themoon;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GVSlider {

	public RelativeLayout layout;
	public Button centerButton;
	public TextView tipTextView;

	// Public variables
	public double value = 0.4;
	public double minValue = 0.0;
	public double maxValue = 1.0;
	public int layoutWidth;
	public boolean tipShowOnTouch = true;

	public ViewGroup.MarginLayoutParams centerButtonParams;
	public ViewGroup.MarginLayoutParams tipParams;
	int centerButtonWidth;
	int tipWidth;
	
	/**
	 * The initial 1.0 gives the drag formula a nonzero divisor before the first positioning.
	 */
	double maxLeftMargin = 1.0; // Recounted from the layout width on every slider positioning
	
	private float maxTipAlpha = 0.9f;

	int centerButtonHeight;

	/* If we touch Center button */
	int startTouchedX;
	int endTouchedX;
	double startTouchedValue;
	boolean touched = false;
	GVAlphaAnimation tipAnimation;

    public GVSlider(RelativeLayout layout) {
        
        if (layout != null) {
            this.layout = layout;
            centerButton = (Button)this.layout.findViewById(R.id.centerButton);
            centerButtonParams = (ViewGroup.MarginLayoutParams)centerButton.getLayoutParams();
            tipTextView = (TextView)this.layout.findViewById(R.id.tip);
            tipParams = (ViewGroup.MarginLayoutParams)tipTextView.getLayoutParams();
            
            tipTextView.setAlpha(0.0f);
            
            	centerButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Raw screen coordinates keep the offset valid while the button moves
                        // under the finger.
                        startTouchedX = (int)event.getRawX();
                        startTouchedValue = value;
                        sliderStartTouch(); }
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    	sliderEndTouch();
                    if (event.getAction() == MotionEvent.ACTION_MOVE && touched) {
                        endTouchedX =  (int)event.getRawX();
                        // With maxLeftMargin 250 and range 0..1, dragging 125 px right from a
                        // start value of 0.2 gives 0.7.
                        double changeXValue = startTouchedValue + (endTouchedX - startTouchedX) / maxLeftMargin * (maxValue - minValue);
                        setValue(changeXValue, false);
                    }
                    // Returning false lets the Button's own touch handling still run.
                    return false;
                }
            });
            
            ViewTreeObserver viewTreeObserver = centerButton.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    centerButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    
                    // Deferred to the first layout so the widths read in setSliderPosition are not
                    // zero; the listener runs once.
                    setSliderPosition(false);
                }
            });
            
        } else
            Log.e("GVSlider", "ERROR init with null object");
        
    }

    public void setSliderPosition(boolean animated) {
        
        if (maxValue != minValue) { // To not divide into zero case
            
		layoutWidth = layout.getWidth();
		centerButtonWidth = centerButton.getWidth();
		centerButtonHeight = centerButton.getHeight();
		tipWidth = tipTextView.getWidth();
        
            // A 300 px layout and a 50 px button give 250 px of travel, and value 0.4 in 0..1 then
            // maps to margin 100.
            maxLeftMargin = layoutWidth - centerButtonWidth;
            
            final int startMargin = centerButtonParams.leftMargin;
            final int endMargin = (int)(maxLeftMargin * ((value - minValue) / (maxValue - minValue)));
            // Tip is centered over the button and kept inside the layout
            int tipMargin = (int)(endMargin - (tipWidth - centerButtonWidth) * 0.5);
            // An 80 px tip over that button starts at 85 and is kept within 0..220.
            if (tipMargin < 0)
                tipMargin = 0;
            else if (tipMargin > layoutWidth - tipWidth)
                tipMargin = layoutWidth - tipWidth;
            if (animated) {
                
                // Moves from the margin held at call time to endMargin over 200 ms, updating the
                // layout params each frame.
                Animation animation = new Animation() {
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        centerButtonParams.leftMargin = startMargin + (int)((endMargin - startMargin) * interpolatedTime);
                        centerButton.setLayoutParams(centerButtonParams);
                    }
                };
                animation.setDuration(200);
                centerButton.startAnimation(animation);
            }
            else {
                centerButtonParams.leftMargin = endMargin;
                centerButton.setLayoutParams(centerButtonParams);
            }
            
            // Otherwise the tip keeps its last margin.
            if (tipShowOnTouch) {
                
                tipParams.leftMargin = tipMargin;
                tipTextView.setLayoutParams(tipParams);
            }
        }
        
    }

	// Clamps the value to the range, notifies the delegate and moves the slider
	public void setValue(double newValue, boolean animated) {

		// The delegate is told on every call, even when clamping leaves the value unchanged, as
		// during a drag past either end.
		if (newValue < minValue)
			newValue = minValue;
		else if (newValue > maxValue)
			newValue = maxValue;
		value = newValue;
		sliderValueChanged(value);
		setSliderPosition(animated);
	}

	public void setButtonBackground(int resBg) {

		// Zero means no resource and leaves the background as it is.
		if (resBg != 0) {
			centerButton.setBackgroundResource(resBg);
		}

	}

	public void tipSetText(String text) {

		// Need to check for null because tipTextView may be empty
		if (tipTextView != null)
			tipTextView.setText(text);
	}

	public void tipSetTextColor(int color) {

		// Need to check for null because tipTextView may be empty
		if (tipTextView != null) {
			tipTextView.setTextColor(color);
		}

	}

	public void sliderStartTouch() {

		// Set before the tip check, so drags work even with the tip disabled.
		touched = true;

		if (touched && tipShowOnTouch) {

			if (tipTextView != null) {
				// Dropping the old tip animation's pending messages keeps it from changing the
				// tip's alpha alongside the new one.
				if (tipAnimation != null) tipAnimation.handler.removeCallbacksAndMessages(null);
				tipAnimation = new GVAlphaAnimation(tipTextView, 0.2f, 1.0f, 0, 140);
			}

		}

	}

	public void sliderEndTouch() {

		touched = false;
		// A closing tip animation starts only if one was started on touch.
		if (tipAnimation != null) {
			tipAnimation.handler.removeCallbacksAndMessages(null);
			tipAnimation = new GVAlphaAnimation(tipTextView, 1.0f, 0.0f, 0, 100);
		}
	}

	/**
	 * Receives every value set through setValue, already clamped to the range.
	 */
	public interface Delegate {
		void sliderValueChanged(GVSlider slider, double value);
	}

	public Delegate delegate;

	void sliderValueChanged(double newValue) {

		if (delegate != null)
			delegate.sliderValueChanged(this, newValue);

	}

	public void addShadow() {
	}

	public void removeShadow() {
	}

}
