/*
 * Builds a Vehicle named "bus" followed by F.getRandom(1, 3).
 */
package vehicles;

import common.F;

public class Bus extends Vehicle {

	public Bus() {
		super("bus" + F.getRandom(1, 3));
	}
	
}
