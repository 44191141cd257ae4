/*
 * Creates a road-bound moving unit under "vehicles/", passing a random value from 900 to 1500.
 */
package vehicles;

import common.F;

import objects.MovingUnit;
import objects.Road;

public class Vehicle extends MovingUnit
{
    public Vehicle(String name)
    {
        super("vehicles/" + name, F.getRandom(900, 1500), Road.class);
    }
}
