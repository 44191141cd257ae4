// Stand-in for the app-protection shell's installer (outside library, not rebuilt): does nothing.
package com.secneo.mmb;

import android.content.Context;

public class Helper {

	public static void install(Context context) {
	}
}
