/*
 * Holds a map layer's scroll speed and asset pattern; a null or empty pattern marks the default
 * layer.
 */
package engine;

public class Layer {

	protected String assetRegExp;
	
	/**
	 * Stays 1 when the layer is built with the single-argument constructor.
	 */
	protected float moveSpeed = 1f;
	
	protected int index;
	
	protected boolean visible = true;
	
	public Layer(float moveSpeed, String assetRegExp) {
		this.assetRegExp = assetRegExp;
		this.moveSpeed = moveSpeed;
		
	}
	
	
	
	public Layer(String assetRegExp) {
		this(1f, assetRegExp);
	}
	
	public String getAssetRegExp() {
		return assetRegExp;
	}
	
	public float getMoveSpeed() {
		return moveSpeed;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public boolean isDefault() {
		return assetRegExp == null || assetRegExp.equals("");
	}
	
	
}
