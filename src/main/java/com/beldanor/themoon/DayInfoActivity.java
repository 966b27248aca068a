/*
 * Shows one lunar day: a header with the day's start and end times plus a live countdown, and a
 * table of text sections chosen by preference switches. onCreate builds the custom back bar,
 * clamps the day number from the intent and deserialises the day's data map from a byte array
 * extra. Each onResume rebuilds the section list, reads the start and end times from that map,
 * fills the table and starts a one-second timer, which onPause stops. The timer runnable refreshes
 * the header and reschedules itself only while started stays true, and updateStartEndDay clears
 * that flag once the countdown no longer applies.
 */
package com.beldanor.themoon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@SuppressWarnings("Convert2streamapi")
public class DayInfoActivity extends AppCompatActivity
{
	@SuppressWarnings({"CanBeFinal"})
	public boolean showLog = MainActivity.showLog;
	@SuppressWarnings("SpellCheckingInspection")
	Context context;

	Map<String, String> data;

	SharedPreferences preference;
	SharedPreferences.Editor preferenceEditor;

	public Localize LC;
	public ManageDateAndTime MDT;

	public int dayNumber;
	Date dateStartMoonDay;
	Date dateEndMoonDay;

	public boolean started = false;
	@SuppressWarnings("FieldCanBeLocal")
	private Handler handler = new Handler();
	/**
	 * Each tick refreshes the header, then reposts itself a second later unless updateStartEndDay
	 * has called stopTimer during this tick, which sets started to false.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateStartEndDay();
			if (started)
			{
				startTimer();
			}
		}
	};

	public AdView mAdView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_info);

		context = getApplicationContext();

		LC = new Localize(context);
		MDT = new ManageDateAndTime(context);

		tableTopTextView = (TextView)findViewById(R.id.tableTopTextView);
		tableTopTextView.setAlpha(65.f / 100);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = LayoutInflater.from(this);
		@SuppressLint("InflateParams") View view = inflater.inflate(R.layout.nav_back, null);

		actionBar.setCustomView(view);
		actionBar.setDisplayShowCustomEnabled(true);

		((Toolbar)(view.getParent())).setContentInsetsAbsolute(0, 0);

		TextView titleView = (TextView) view.findViewById(R.id.titleView);
		titleView.setText(LC.stringById("calendarTitle"));
		((TextView) view.findViewById(R.id.textViewBack)).setText(LC.stringById("back"));

		// The intent must carry extras; a missing dayNumber reads as 0, and the clamping below
		// turns 0 into 1 and 31 into 30. The number also picks the DayN text keys.
		dayNumber = getIntent().getExtras().getInt("dayNumber");

		if (dayNumber > 30)
		{
			dayNumber = 30;
		}

		if (dayNumber < 1)
		{
			dayNumber = 1;
		}

		byte[] receivedData = getIntent().getExtras().getByteArray("data");
		ByteArrayInputStream in;
		ObjectInput is = null;

		in = new ByteArrayInputStream(receivedData);

		try
		{
			is = new ObjectInputStream(in)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					Class<?> cls = super.resolveClass(desc);

					// Only String and java.util Map classes may be resolved; any other class in
					// the stream aborts the read with InvalidClassException.
					if (cls != String.class && !(Map.class.isAssignableFrom(cls) && cls.getName().startsWith("java.util.")))
					{
						throw new InvalidClassException(desc.getName(), "unexpected class in day data");
					}

					return cls;
				}
			};
			this.data = (Map<String, String>) is.readObject();
		} catch (IOException | ClassNotFoundException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			} catch (IOException ignored) { }
		}

		// Replaces the calendar title set above with the localized Day label and number, for
		// example Day 7.
		titleView.setText(String.format("%s %d", LC.stringById("Day"), dayNumber));

		View nav = view.findViewById(R.id.frameBack);

		nav.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// On finger-down the back frame plays its press animation and the activity closes
				// right away; returning false leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Animation animation = new Animation(context);

					animation.pushBack(v);

					onBackPressed();
				}
				return false;
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The slide resources are used as the enter and exit transitions when going back.
		overridePendingTransition(R.drawable.slide_in_left, R.drawable.slide_out_right );
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (showLog) Log.i("0", getLocalClassName() + " viewWillAppear");

		View layoutAdView = findViewById(R.id.layoutBanner);

		preference = PreferenceManager.getDefaultSharedPreferences(context);
		preferenceEditor = preference.edit();

		// Ads load on every resume unless removeAds is set; then the banner container collapses to
		// zero height and an existing ad view is destroyed.
		boolean removeAds = preference.getBoolean("removeAds", false);

		if (!removeAds)
		{
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			layoutAdView.getLayoutParams().height = 0;

			if (mAdView != null)
			{
				mAdView.destroy();
			}
		}

		// The list is rebuilt on each resume so changed switches take effect; each enabled switch
		// adds a title and desc map in this fixed order, with text keyed as Day plus number plus
		// section, for example Day7Stones.
		tableData = new ArrayList<>();
		String day = String.format("Day%d", dayNumber);

		if (preference.getBoolean("SymbolsSwitch", false))
		{
			Map<String, String> infoMap = new HashMap<>();

			infoMap.put("title", LC.stringById("Symbols"));
			infoMap.put("desc",  LC.stringById(day + "Symbols"));

			tableData.add(infoMap);
		}

		if (preference.getBoolean("StonesSwitch", false))
		{
			Map<String, String> infoMap = new HashMap<>();

			infoMap.put("title", LC.stringById("Stones"));
			infoMap.put("desc",  LC.stringById(day + "Stones"));

			tableData.add(infoMap);
		}

		if (preference.getBoolean("CharacteristicsSwitch", false))
		{
			Map<String, String> infoMap = new HashMap<>();

			infoMap.put("title", LC.stringById("Characteristics"));
			infoMap.put("desc",  LC.stringById(day + "Characteristics"));

			tableData.add(infoMap);
		}

		if (preference.getBoolean("HealthSwitch", false))
		{
			Map<String, String> infoMap = new HashMap<>();

			infoMap.put("title", LC.stringById("Health"));
			infoMap.put("desc",  LC.stringById(day + "Health"));

			tableData.add(infoMap);
		}

		if (preference.getBoolean("BusinessSwitch", false))
		{
			Map<String, String> infoMap = new HashMap<>();

			infoMap.put("title", LC.stringById("Business"));
			infoMap.put("desc",  LC.stringById(day + "Business"));

			tableData.add(infoMap);
		}

		if (preference.getBoolean("MeditationSwitch", false))
		{
			Map<String, String> infoMap = new HashMap<>();

			infoMap.put("title", LC.stringById("Meditation"));
			infoMap.put("desc",  LC.stringById(day + "Meditation"));

			tableData.add(infoMap);
		}

		if (preference.getBoolean("RecommendedSwitch", false))
		{
			Map<String, String> infoMap = new HashMap<>();

			infoMap.put("title", LC.stringById("Recommended"));
			infoMap.put("desc",  LC.stringById(day + "Recommended"));

			tableData.add(infoMap);
		}

		if (preference.getBoolean("PrecautionsSwitch", false))
		{
			Map<String, String> infoMap = new HashMap<>();

			infoMap.put("title", LC.stringById("Precautions"));
			infoMap.put("desc",  LC.stringById(day + "Precautions"));

			tableData.add(infoMap);
		}

		if (preference.getBoolean("PlantingSwitch", false))
		{
			// The LBAS value is a map's string form: its first and last characters are dropped and
			// entries split on comma-space, so {moonSignNumber=3.0, x=1.5} becomes the properties
			// moonSignNumber=3.0 and x=1.5.
			String dataLBAS = data.get("LBAS");

			Properties lbas = new Properties();

			try
			{
				// "{key=value, key=value}" -> one property per line
				lbas.load(new StringReader(dataLBAS.substring(1, dataLBAS.length() - 1).replace(", ", "\n")));
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			Map<String, Double> map = new HashMap<>();

			for (Map.Entry<Object, Object> entry : lbas.entrySet())
			{
				// Every value must parse as a double; a non-numeric one throws
				// NumberFormatException.
				map.put((String) entry.getKey(), Double.parseDouble((String)entry.getValue()));
			}

			// moonSignNumber must be present; it is truncated to int, so 3.0 selects Planting3,
			// and zero or a negative value adds no Planting row.
			int moonSignNumber = map.get("moonSignNumber").intValue();

			if (moonSignNumber > 0)
			{
				String plantingKey = String.format("Planting%d", moonSignNumber);
				Map<String, String> infoMap = new HashMap<>();

				infoMap.put("title", LC.stringById("Planting"));
				infoMap.put("desc",  LC.stringById(plantingKey));

				tableData.add(infoMap);
			}
		}

		// Start and end of the moon day are stored in the map as epoch-millisecond strings.
		dateStartMoonDay = new Date (Long.parseLong(data.get("dateStartMoonDay")));
		dateEndMoonDay   = new Date (Long.parseLong(data.get("dateEndMoonDay")));

		updateStartEndDay();
		reloadData();

		// Started even when the countdown does not apply; the first tick then calls stopTimer
		// inside updateStartEndDay, so the runnable does not repost.
		startTimer();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (showLog) Log.i("0", getLocalClassName() + " viewWillDisappear");

		// Stops the header refresh while the activity is not in the foreground.
		stopTimer();
	}

	@Override
	protected void onDestroy()
	{
		if (mAdView != null) mAdView.destroy();

		super.onDestroy();
	}

	ArrayList<Map<String, String>> tableData;
	TextView tableTopTextView;

	public void updateStartEndDay()
	{
		if (showLog) Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());

		String timeStart  = MDT.dateAndTime(dateStartMoonDay);
		String timeEnd    = MDT.dateAndTime(dateEndMoonDay);

		// When a boundary falls on today's day number, its full date and time is replaced by just
		// the time followed by the localized today word.
		if (MDT.dayNumber(new Date()) == MDT.dayNumber(dateStartMoonDay))
		{
			String time = MDT.time(dateStartMoonDay);

			timeStart = String.format("%s %s", time, LC.stringById("today"));
		}

		if (MDT.dayNumber(new Date()) == MDT.dayNumber(dateEndMoonDay))
		{
			String time = MDT.time(dateEndMoonDay);

			timeEnd = String.format("%s %s", time, LC.stringById("today"));
		}

		long timeIntervalSinceNow = MDT.timeIntervalSinceNow(dateEndMoonDay);
		String time = MDT.intervalSecondsToHourMinutesSeconds(timeIntervalSinceNow);

		long timeInterval = MDT.timeIntervalSinceNow(dateStartMoonDay);

		// The countdown line shows only while the start interval is below zero and the end
		// interval above zero; otherwise only the range is shown and the timer stops.
		if (timeInterval < 0 && timeIntervalSinceNow > 0)
		{
			tableTopTextView.setText(String.format(" %s  ⇄  %s \n %s %s %d", timeStart, timeEnd, time, LC.stringById("ToEndOfDay"), dayNumber));
		} else {
			tableTopTextView.setText(String.format(" %s  ⇄  %s ", timeStart, timeEnd));
			stopTimer();
		}
	}

	public void reloadData()
	{
		TableLayout table = (TableLayout) findViewById(R.id.table);
		LayoutInflater inflater = LayoutInflater.from(this);

		// Clearing first lets reloadData be called again without duplicating rows.
		table.removeAllViews();

		int n = tableData.size();

		for (int i = 0; i < n; i++)
		{
			@SuppressLint("InflateParams") TableRow row = (TableRow) inflater.inflate(R.layout.table_row_text_view, null);
			RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.rowLayout);
			// The row index is stored as the tag, which selectTableRow reads back.
			layout.setTag(i);

			TextView titleTextView  = (TextView) row.findViewById(R.id.headerTtextView);
			TextView detailTextView = (TextView) row.findViewById(R.id.titleTtextView);

			final Map<String, String> infoMap = tableData.get(i);

			titleTextView.setText(infoMap.get("title"));
			detailTextView.setText(infoMap.get("desc"));

			titleTextView.setVisibility(View.VISIBLE);
			// Only the last row gets bottom padding, sized by the tableRowBorderWidthTop
			// dimension.
			if (i ==  n - 1)
			{
				row.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.tableRowBorderWidthTop));
			}

			table.addView(row, i);
		}
	}

	public void selectTableRow(View view)
	{
		// The tag must be the Integer index set in reloadData.
		final int rowNumber = (int)view.getTag();

		if (showLog) Log.i("0", "selectTableRow" + rowNumber);
	}

	public void stopTimer()
	{
		started = false;
		handler.removeCallbacks(runnable);
	}

	public void startTimer()
	{
		started = true;
		// Posts one tick a second from now; it does not remove a pending post.
		handler.postDelayed(runnable, 1000);
	}
}
