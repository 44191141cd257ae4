// Stand-in for the e3roid GL engine's life-cycle interface (outside library, not rebuilt).
package com.e3roid.lifecycle;

public interface E3LifeCycle {
	public void onResume();

	public void onPause();

	public void onDispose();
}
