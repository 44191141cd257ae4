// Stand-in for the e3roid GL engine's float buffer (outside library, not rebuilt): a direct NIO FloatBuffer with a GL buffer id.
package com.e3roid.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FastFloatBuffer {

	final FloatBuffer buffer;
	private int bufferID = 0;
	private boolean loaded = false;

	private FastFloatBuffer(float[] data) {
		buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(data);
		buffer.position(0);
	}

	public static FastFloatBuffer createBuffer(float[] data) {
		return new FastFloatBuffer(data);
	}

	public int capacity() {
		return buffer.capacity();
	}

	public void clear() {
		buffer.clear();
	}

	public int getBufferID() {
		return bufferID;
	}

	public void setBufferID(int bufferID) {
		this.bufferID = bufferID;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
