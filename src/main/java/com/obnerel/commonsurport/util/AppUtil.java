package com.obnerel.commonsurport.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/** Install state of a package: 1 installed, 0 not installed. */
	public static int getAppState(String pkgName, Context context) {
		try {
			// Flags 0 asks for no extra details; only whether the package is known matters.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
