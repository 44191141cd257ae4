/*
 * Builds a Vehicle named "car" followed by F.getRandom(1, 5).
 */
package vehicles;

import common.F;

public class Car extends Vehicle {

	public Car() {
		super("car" + F.getRandom(1, 5));
	}
	
}
