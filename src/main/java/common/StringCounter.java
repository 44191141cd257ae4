/*
 * Tallies how often each string occurs, ignoring case, in a list searched linearly. It then logs
 * every string with its count, highest count first.
 */
package common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StringCounter {

	private ArrayList<Element> elements = new ArrayList<Element>();
	
	public void count(String string) {
		for(Element element : elements) {
			if (element.key.equalsIgnoreCase(string)) {
				element.count();
				return;
			}
		}
		
		// A new entry starts at amount 1, so its first sighting is already counted; the first
		// spelling seen is the one kept.
		elements.add(new Element(string));
	}

	public void printResult() {
		Collections.sort(elements, new Comparator<Element>() {
		    public int compare(Element e1, Element e2) {
		    	return e1.amount>e2.amount ? -1 : (e1.amount<e2.amount ? 1 : 0);
		    }
		});

		for(Element element : elements) {
			F.debug(element.amount + "x " + element.key);
		}
	}
	
	private static class Element {
		public String key;
		public int amount = 1;
		
		public Element(String key) {
			this.key = key; 
		}
		
		public void count() {
			amount++;
		}
	}
	
}
