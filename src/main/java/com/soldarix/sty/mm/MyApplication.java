/*
 * Attaches the base context first, then passes this application to Helper.install during startup.
 */
package com.soldarix.sty.mm;

import android.app.Application;
import android.content.Context;

import com.secneo.mmb.Helper;

public class MyApplication extends Application {
	@Override
	protected void attachBaseContext(Context ctx) {
		super.attachBaseContext(ctx);
		Helper.install(this);
	}
}
