/*
 * Keeps a process-wide registry of Window objects, at most one per class name, plus a stack of
 * focused class names whose last entry counts as the focused window. All methods are static and
 * synchronized on the class, so the two lists are shared state guarded by one lock. Windows enter
 * through add and leave through remove, while setFocus pushes or drops names; hiding walks a copy
 * of the list.
 */
package managers;

import gui.Window;

import java.util.ArrayList;
import java.util.Iterator;

public class WindowManager {

	private static ArrayList<Window> windows = new ArrayList<Window>();
	/**
	 * Class names in focus order; duplicates are allowed, and setFocus(false) removes only the
	 * earliest equal entry.
	 */
	private static ArrayList<String> focus = new ArrayList<String>();

	public synchronized static boolean hasWindows() {
		return windows.size() > 0;
	}
	public synchronized static void clear() {
		windows.clear();
		focus.clear();
	}
	public synchronized static boolean contains(String windowClassName) {
		for (Window window : windows) {
			if (window.getClass().getName().equalsIgnoreCase(windowClassName))
				return true;
		}
		return false;
	}

	/**
	 * Class names compare case-insensitively, so a second window of an already registered class is
	 * silently ignored.
	 */
	public synchronized static void add(Window newWindow) {
		if (!contains(newWindow.getClass().getName()))
			if (!windows.add(newWindow)) windows.add(newWindow);
	}

	public synchronized static void remove(Window window) {
		windows.remove(window);
	}

	@SuppressWarnings("unused")
	public static synchronized void hideFocusedWindow() {
		if (focus.size()>=1) {
			hide(focus.get(focus.size()-1));
		}
	}

	@SuppressWarnings("unchecked")
	private static synchronized void hide(String className) {
		// Iterates a shallow copy so that calls which alter windows while a window hides cannot
		// disturb the loop.
		ArrayList<Window> copy = (ArrayList<Window>)windows.clone();
		for (Window window : copy) {
			if (window.getClass().getName().equalsIgnoreCase(className) && window.isVisible())
				window.hide();
		}
		copy.clear();
	}

	public static synchronized boolean isVisible(String className) {
		for (Window window : windows) {
			if (window.getClass().getName().equalsIgnoreCase(className) && window.isVisible())
				return true;
		}
		return false;
	}
	public static synchronized boolean hasFocus(String className) {
		if (focus.size()<1) return false;
		return focus.get(focus.size()-1).equalsIgnoreCase(className);
	}
	public static synchronized void setFocus(Window window, boolean hasFocus) {
		if (hasFocus) focus.add(window.getClass().getName());
		else          focus.remove(window.getClass().getName());
	}

	public synchronized static boolean isAnyWindowVisible() {
		// Any exception during the scan is swallowed and the method then reports false; null
		// entries are skipped.
		try {
			Iterator<Window> iterator = windows.iterator();
			while (iterator.hasNext()) {
				Window window = iterator.next();
				if (window != null) {
					if (window.isVisible()&&window.isFocusable())
						return true;
				}
			}
		} catch (Exception e) {}
		return false;
	}

	public synchronized static void closeAll() {
		closeAll(null);
	}

	/**
	 * A null exclusion hides every visible window; otherwise windows whose class name matches
	 * excludeClassName, ignoring case, stay open.
	 */
	@SuppressWarnings("unchecked")
	public synchronized static void closeAll(String excludeClassName) {
		ArrayList<Window> copy = (ArrayList<Window>)windows.clone();
		for (Window window : copy) {
			if ((excludeClassName == null || !window.getClass().getName().equalsIgnoreCase(excludeClassName)) && window.isVisible())
				window.hide();
		}
		copy.clear();
	}
}
