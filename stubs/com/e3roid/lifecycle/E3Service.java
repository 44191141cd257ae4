// Stand-in for the e3roid GL engine's background service base (outside library, not rebuilt): a Runnable life-cycle object with an id.
package com.e3roid.lifecycle;

public abstract class E3Service implements E3LifeCycle, Runnable {

	private long id = -1;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
