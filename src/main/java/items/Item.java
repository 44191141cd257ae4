/*
 * Base for inventory items, each with an id, a type key and parameters parsed from a
 * key=value&key=value string into a map. The static get factory maps a key to its subclass,
 * subclasses read values through getParameter, and save and delete hand the item to
 * GameActivity.dcm.
 */
package items;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class Item
{
	private Integer id;
	private String key;
	private HashMap<String, String> parameters;
	
	protected Item(Integer id, String key, String parameters)
	{
		this.id = id;
		this.key = key;
		this.parameters = new HashMap<String, String>();
		// Pairs without a value are dropped, a value is cut at a second =, and a repeated key
		// keeps its last value; "TYPE=GOLD&AMOUNT=50" gives TYPE GOLD and AMOUNT 50.
		if(parameters != null)
			for(String s : parameters.split("&"))
			{
				String[] pair = s.split("=");
				if(pair.length > 1)
					this.parameters.put(pair[0], pair[1]);
			}
	}
	
	public Integer getId()
	{
		return id;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public HashMap<String, String> getParameters()
	{
		return parameters;
	}
	
	public String getParametersAsString()
	{
		if (parameters != null && !parameters.isEmpty())
		{
			ArrayList<String> pairs = new ArrayList<String>();
			for(String key : parameters.keySet())
				pairs.add(key + "=" + getParameter(key));
			// Sorting makes the string independent of map order, so equals compares parameter sets
			// however they were written.
			Collections.sort(pairs);
			return F.toString(pairs, "&");
		}
		else
			return "";		
	}
	
	protected String getParameter(String key)
	{
		return (parameters != null && parameters.get(key) != null) ? parameters.get(key) : "";
	}
	
	/*
	 * Get
	 */
	public static Item get(Integer id, String key, String parameters)
	{
		Item item = null;
		
		// Keys match subclass simple names ignoring case; an unknown key is logged and null is
		// returned.
		if (key.equalsIgnoreCase(Blueprint.class.getSimpleName()))				item = new Blueprint(id, parameters);
		else if (key.equalsIgnoreCase(Shovel.class.getSimpleName()))			item = new Shovel(id, parameters);
		else if (key.equalsIgnoreCase(TimeWarp.class.getSimpleName()))			item = new TimeWarp(id, parameters);
		else if (key.equalsIgnoreCase(Currency.class.getSimpleName()))			item = new Currency(id, parameters);
		else if (key.equalsIgnoreCase(Airplane.class.getSimpleName()))			item = new Airplane(id, parameters);		
		else																	F.debug("UNKNOWN ITEM: " + key);
		
		return item;		
	}
	
	/*
	 * Equals
	 */
	public boolean equals(Item item)
	{
		// Parameter strings and keys compare ignoring case, two null keys count as equal, and item
		// must not be null.
		return (this.getParametersAsString().equalsIgnoreCase(item.getParametersAsString()) && 
				!(key == null && item.key != null) && !(key != null && item.key == null) &&
				!(key != null && item.key != null && !key.equalsIgnoreCase(item.key)));
	}
	
	public static boolean equals(Item item1, Item item2)
	{
		return item1.equals(item2);
	}
	
	public void storeInInventory()
	{
		save();
	}
	
	protected void save()
	{
		// The id is replaced by the one saveItem returns.
		id = GameActivity.dcm.saveItem(this);
	}
	
	
	protected void delete()
	{
		GameActivity.dcm.removeItem(this);		
	}
}
