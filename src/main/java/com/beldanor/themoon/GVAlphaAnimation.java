/*
 * Fades one or more views between two alpha values by adding a fixed step on each Handler tick.
 * Every constructor funnels into the five-argument list form, which checks its input, derives the
 * tick and step from the duration and starts after offset milliseconds. In the boolean forms, true
 * fades in from 0 to 1 and false fades out from 1 to 0.
 */
package com.beldanor.themoon;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
public class GVAlphaAnimation
{
	public float   startAlpha = 0.f;
	public float   endAlpha   = 0.f;
	public float   alpha      = 0.f;
	public int     timeUpdate = 10;
	public int     offset     = 0;
	public float   alphaStep  = 0.1f;

	/**
	 * Bound to the constructing thread's Looper, so instances must be built on a thread that has
	 * one.
	 */
	public Handler handler    = new Handler();

	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			alpha += alphaStep;
			// stop once alpha has passed both bounds, clamping it to the reached bound
			//noinspection ConstantConditions
			if ((alpha < startAlpha && alpha < endAlpha) || (alpha > startAlpha && alpha > endAlpha))
			{
				//noinspection ConstantConditions
				if (alpha < startAlpha)
				{
					alpha = Math.min(startAlpha, endAlpha);
				} else {
					alpha = Math.max(startAlpha, endAlpha);
				}

				handler.removeCallbacks(runnable);
			} else {
				handler.postDelayed(runnable, timeUpdate);
			}

			if (views != null)
			{
				for (View view : views)
				{
					view.setAlpha(alpha);
				}
			} else {
				handler.removeCallbacks(runnable);
			}
		}
	};

	public ArrayList<View> views;

	public GVAlphaAnimation(View view, boolean startAlpha, int duration)
	{
		this((view == null) ? null : new ArrayList<>(Arrays.asList(view)), startAlpha, duration);
	}

	public GVAlphaAnimation(ArrayList<View> views, boolean startAlpha, int duration)
	{
		this(views, (startAlpha) ? 0.f : 1.f, (startAlpha) ? 1.f : 0.f, 0, duration);
	}

	public GVAlphaAnimation(View view, boolean startAlpha, int offset, int duration)
	{
		this((view != null) ? new ArrayList<>(Arrays.asList(view)) : null, (startAlpha) ? 0.f : 1.f, (startAlpha) ? 1.f : 0.f, offset, duration);
	}

	@SuppressWarnings("SameParameterValue")
	public GVAlphaAnimation(View view, float startAlpha, float endAlpha, int offset, int duration)
	{
		this((view != null) ? new ArrayList<>(Arrays.asList(view)) : null, startAlpha, endAlpha, offset, duration);
	}

	public GVAlphaAnimation(ArrayList<View> views, float startAlpha, float endAlpha, int offset, int duration)
	{
		handler.removeCallbacks(runnable);

		// Invalid input is only logged: views stays null and nothing is posted.
		if (views == null)
		{
			Log.e("GVAlphaAnimation", "ERROR init with null view");
		} else if (startAlpha < 0.f || endAlpha < 0.f || startAlpha > 1.f || endAlpha > 1.f)
		{
			Log.e("GVAlphaAnimation", "startAlpha (" + startAlpha + ") and endAlpha (" + endAlpha + ") must be in range 0.0-1.0");
		} else if (duration <= 0)
		{
			Log.e("GVAlphaAnimation", "duration (" + duration + ") must be greather 0");
		} else {
			this.views = views;
			// The list must hold at least one view, since the first one is read.
			alpha = views.get(0).getAlpha();

			this.startAlpha = startAlpha;
			this.endAlpha   = endAlpha;

			this.offset = offset;
			// tick interval and per-tick alpha change for the requested duration
			this.timeUpdate = Math.max(35, (int)(duration * Math.abs(this.startAlpha - this.endAlpha) / 25.f));
			// duration / timeUpdate is integer division: for 500 ms from 0 to 1, timeUpdate is
			// max(35, 20) = 35, giving 14 ticks and a step of 1/14, about 0.071. For a non-zero
			// change, a duration under timeUpdate gives an infinite step, so the first tick clamps
			// straight to the end value.
			this.alphaStep  = (this.endAlpha - this.startAlpha) / (duration / this.timeUpdate);

			startAnimation();
		}
	}

	private void startAnimation()
	{
		if (views != null)
		{
			// The views keep their current alpha until the first tick, which already applies one
			// step past startAlpha.
			alpha = this.startAlpha;
			handler.postDelayed(runnable, offset);
		}
	}
}
