/*
 * Runs the press feedback of the back control and the animations of the custom on/off switches,
 * loading every drawable and dimension through the Context given at construction. switchSlide
 * cross-fades a switch's background and slides its center button between two margin dimensions,
 * and switchSetState snaps the button to one of those same margins, so the animated and static end
 * positions always match.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;

public class Animation
{
	private Context context = null;

	/**
	 * A null argument leaves the field null, and every method's resource lookups go through it.
	 */
	public Animation(Context context)
	{
		if (context != null)
		{
			this.context = context;
		}
	}

	public void pushBack(View view)
	{
		if (MainActivity.showLog) Log.i("0", "Animation -> pushBack");

		if (view != null)
		{
			view.findViewById(R.id.imageBack).setAlpha(1.f);
		    
			final View frame = view.findViewById(R.id.frameBack);
			
			// The frame's background starts at the tint colour and fades to the navigation
			// background colour over 140 ms.
			final Drawable[] drawables = new Drawable[] { ContextCompat.getDrawable(context, R.color.tintColor), ContextCompat.getDrawable(context, R.color.navBackgroundColor) };
			final TransitionDrawable transition = new TransitionDrawable(drawables);
			frame.setBackgroundDrawable(transition);
			transition.startTransition(140);
		}
	}

	public void switchSlide(final RelativeLayout switchLayout, final boolean switchOn)
	{
		if (MainActivity.showLog) Log.i("0", "Animation -> switchSlide");

		if (switchLayout != null)
		{
			// getDimension returns pixels as a float, truncated here to int; these are the center
			// button's left margins in the on and off positions.
			final int marginLeftOn  = (int)  context.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOn);
			final int marginLeftOff = (int)  context.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOff);

			final Drawable[] colorOn  = new Drawable[] { ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_off), ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_on) };
			final Drawable[] colorOff = new Drawable[] { ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_on), ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_off) };

			final Button centerButton = (Button) switchLayout.findViewById(R.id.centerButton);
			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) centerButton.getLayoutParams();

			// Animates when turning on, or when turning off from any margin other than the off
			// one; turning off a switch already at the off margin does nothing.
			if (switchOn || params.leftMargin != marginLeftOff)
			{
				// The background fade starts 50 ms late when switching on and at once when
				// switching off. The Handler binds to the calling thread's Looper, so this must
				// run on the UI thread.
				int delay = switchOn ? 50 : 0;

				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Drawable[] drawables = switchOn ? colorOn : colorOff;

						TransitionDrawable transition = new TransitionDrawable(drawables);

						switchLayout.setBackgroundDrawable(transition);
						transition.startTransition(switchLayout.getResources().getInteger(R.integer.switchAnimationTime));
					}
				}, delay);

				// slides the center button between the off and on margins
				final android.view.animation.Animation anim = new android.view.animation.Animation()
				{
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t)
					{
						if (switchOn)
						{
							// With off 4, on 44 and interpolatedTime 0.5 the margin is 4 + 40 *
							// 0.5 = 24; the slide always starts from the off margin, not from the
							// button's current position.
							params.leftMargin = (int) (marginLeftOff + (marginLeftOn  - marginLeftOff) *       interpolatedTime);
						} else {
							// The same line in reverse, from the on margin at time 0 to the off
							// margin at time 1.
							params.leftMargin = (int) (marginLeftOff + (marginLeftOn  - marginLeftOff) * (1 - interpolatedTime));
						}

						centerButton.setLayoutParams(params);
					}
					
				};
				
				int time = switchLayout.getResources().getInteger(R.integer.switchAnimationTime);
				anim.setDuration(time);
				centerButton.startAnimation(anim);
			}
		}
	}

	/**
	 * Applies the stored state at once, with no animation; the tag must be an int array of at
	 * least two elements, where 1 means on.
	 */
	public void switchSetState(RelativeLayout switchLayout)
	{
		if (MainActivity.showLog) Log.i("0", "Animation -> switchSetState");

		if (switchLayout != null)
		{
			// the tag holds the switch state at index 1
			boolean switchOn = ((int[])switchLayout.getTag())[1] == 1;

			int marginLeftOn  = (int) context.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOn);
			int marginLeftOff = (int) context.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOff);

			Button button = (Button) switchLayout.findViewById(R.id.centerButton);

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();

			if (switchOn)
			{
				params.leftMargin = marginLeftOn;
				switchLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_on));
			} else {
				params.leftMargin = marginLeftOff;
				switchLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_off));
			}

			button.setLayoutParams(params);
		}
	}
}
