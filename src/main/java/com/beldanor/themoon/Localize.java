package com.beldanor.themoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The Class Localize.
 * 
 * This class help to chose between russian and english strings
 */
public class Localize {

	/** The context. */
	private static Context context;


	/** The preference. */
	private static SharedPreferences preference;



	/**
	 * Read once from the first non-null context; static like context, so shared by all instances.
	 */
	private static String packageName;

	/**
	 * Instantiates a new localize.
	 * 
	 * @param _context
	 *            the context
	 */
	public Localize(Context _context) {
		if (_context != null)
			context = _context;
	}

	/**
	 * Gets the string by id. Must return value from strings. If _IdName is
	 * case_1 then set case_1_ru to russian and case_1 value to english
	 * 
	 * @param _IdName
	 *            the _id name
	 * @return the string by id
	 */
	public String stringById(String _IdName) {
		
		
		if (packageName == null && context != null)
			packageName = context.getPackageName();

		
		
		if (context != null && packageName != null) {
			preference = PreferenceManager.getDefaultSharedPreferences(context);

			String localizedIdName;
			// Language 1 selects the "_ru" resource, e.g. case_1_ru; any other value uses the base
			// name.
			if (preference.getInt("language", 0) == 1)
				localizedIdName = _IdName + "_ru";
			else
				localizedIdName = _IdName;

			final int valueID = context.getResources().getIdentifier(localizedIdName, "string", packageName);
			
			// A missing localized resource falls back to the base name; if that is missing too,
			// the id name itself is returned.
			if (valueID == 0) {
				int valueID2 = context.getResources().getIdentifier(_IdName, "string", packageName);
				if (valueID2 != 0)
					return context.getString(valueID2);
			} else 
				return context.getString(valueID);
		}
		return _IdName;
	}
	
}
