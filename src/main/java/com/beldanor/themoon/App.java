/*
 * Application subclass built on MultiDexApplication, holding a static Context field.
 */
package com.beldanor.themoon;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

public class App extends MultiDexApplication
{
	private static Context context = null;
}
