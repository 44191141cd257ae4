package objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.e3roid.drawable.texture.AssetTexture;

import common.F;
import common.Rectangle;

import drawables.BitmapSprite;
import drawables.Image;
import drawables.ProfitLabel;
import drawables.Sprite;

import engine.GameActivity;
import engine.Layer;
import engine.Scene;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Temporary holder of sprites with all related variables to make it possible to
 * picture GameObjects/Units that only have a position and not yet a sprite
 */
public class SpriteHolder
{	
	/* Variables */
	protected Image imageRed, imageGray, imageGreen, imageBlue, imageSemiTrans, imageOriginal; // preserve all alternative Images for caching
	public Sprite sprite;
	public MoveModifier moveModifier;
	public boolean visible = true; // only used for visibility in the holder
	public boolean mirror = false;
	public float scaleX = 1f, scaleY = 1f;

	// Various
	private Layer layer; // scene layer
	private ProfitLabels profitLabels; // profit labels, should always be added for 1 SpriteHolder
	private boolean isPreloadingRequired = false; // whether to preload assets when object is created (off-screen) or not
	private boolean paintWhenOutsideViewport = false; // overwrites onScreen to always return true (needed for thumbnail-drawings)
	private boolean isWithinViewport = true;
	private boolean locationChanged = true;
	private boolean hasMoved = false;
	private boolean enableGlTextureDelete = true;	
	private int currentFrame = 0; // in case we use an animated sprite it's the frame number, default is 0

	// Location stuff
	private int x = -1000, y = -1000;
	private int width = 0, height = 0;

	// Whether to paint object on given level and priority
	private int zIndex = 0; // the level with values 0-9
	private int zPriority = 0; // the priority for painting with values 0-nnn
	
	
	/* Various */
	
	public void clearCache()
	{
		imageRed = null;
		imageGray = null;
		imageGreen = null;
		imageBlue = null;
		imageSemiTrans = null;
		imageOriginal = null;
	}
	
	/* Destructor */
	public void finalize()
	{
		try
		{
			Scene.remove(this);
			
			if ( profitLabels != null )
				profitLabels.clear();
			profitLabels = null;
			
			moveModifier = null;
			imageRed = null;
			imageGray = null;
			imageGreen = null;
			imageBlue = null;
			imageSemiTrans = null;
			imageOriginal = null;
			sprite = null;

			super.finalize();
		}
		catch (Throwable e) {}
	}

	/* Get/set Preload */
	public boolean isPreloadingRequired()
	{
		return isPreloadingRequired;
	}

	public void setPreloadingRequired(boolean isPreloadingRequired)
	{
		this.isPreloadingRequired = isPreloadingRequired;
	}

	/* Get/Set Paint whether on or off the screen */
	public void setPaintWhenOutsideViewport(boolean paintWhenOutsideViewport)
	{
		this.paintWhenOutsideViewport = paintWhenOutsideViewport;
	}

	/* Get/Set Within viewport */
	public boolean isWithinViewport(boolean recalculate, int viewport_x, int viewport_y, int viewport_width, int viewport_height)
	{
		// Without a known size nothing can be tested against the viewport, so zero width or height
		// always reads as off-screen, even with paintWhenOutsideViewport set.
		if ( width == 0 || height == 0 )
			return false; // whenever width/height is unknown, do not paint
		else if ( paintWhenOutsideViewport )
			return true; // general overwrite
		else if ( !recalculate && !locationChanged )
			return isWithinViewport;
		else
		{
			/* Calculate */

			// Location x0/y0 and x1/y1 are where our drawable lies in the world
			int this_x = (moveModifier != null ? moveModifier.getX() : getX());
			int this_y = (moveModifier != null ? moveModifier.getY() : getY());

			// Quarter repaint margins for this object
			int h_x1 = this_x - width / 4;
			// The margin box spans from a quarter before to a quarter after the object; for width
			// 40 at x 100 that is 90 to 150, so objects near the edge count as visible a little
			// early.
			int h_x2 = h_x1 + width * 3 / 2;
			int h_y1 = this_y - height / 4;
			int h_y2 = h_y1 + height * 3 / 2;
			
			// Viewport coordinates given by parameter input
			int v_x1 = (viewport_x > 0 ? viewport_x : 0 - viewport_x);
			// Viewport coordinates are folded to their absolute value, so a viewport offset of
			// -300 is treated the same as +300.
			int v_x2 = (v_x1 + viewport_width > 0 ? v_x1 + viewport_width : 0 - (v_x1 + viewport_width));
			int v_y1 = (viewport_y > 0 ? viewport_y : 0 - viewport_y);
			int v_y2 = (v_y1 + viewport_height > 0 ? v_y1 + viewport_height : 0 - (v_y1 + viewport_height));

			// Check whether this object is within the viewport
			isWithinViewport = (

					// Horizontally: its left or right edge is within the viewport, or it is wider
					( ( h_x1 >= v_x1 && h_x1 <= v_x2 ) || ( h_x2 >= v_x1 && h_x2 <= v_x2 ) || ( h_x1 <= v_x1 && h_x2 >= v_x2 ) )

					// and vertically: its top or bottom edge is within the viewport, or it is higher
					&& ( ( h_y1 >= v_y1 && h_y1 <= v_y2 ) || ( h_y2 >= v_y1 && h_y2 <= v_y2 ) || ( h_y1 <= v_y1 && h_y2 >= v_y2 ) )
			);
			
			// The cached result is reused on later calls until setLocation changes the position or
			// the caller asks to recalculate.
			locationChanged = false;
			
			/* Return value */
			return isWithinViewport;
		}
	}

	/* Get/set Move modifier */
	public MoveModifier getMoveModifier()
	{
		return moveModifier;
	}

	/* Get/Set Scale */
	public boolean isScaled()
	{
		return ( scaleX != 1 || scaleY != 1 );
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public float getIconScale()
	{
		return 1f;
	}

	/* Get Icon location x/y */
	public int getIconLocationX(int iconWidth)
	{
		// Centres the icon horizontally on the scaled width; for a width of 100 and an icon of 40
		// the offset is 30.
		return getX() + (getWidth() - iconWidth) / 2;
	}

	/* Get Icon location x/y */
	public int getIconLocationY(int iconHeight)
	{
		return ( getY() + getHeight() / 2 );
	}

	/* Get/set Gl Texture remove */
	public void setEnableGlTextureDelete(boolean enableGlTextureDelete)
	{
		this.enableGlTextureDelete = enableGlTextureDelete;
	}

	public boolean enableGlTextureDelete()
	{
		return enableGlTextureDelete;
	}

	/* Get Bounds */
	public Rectangle getNonScaledBounds()
	{
		return new Rectangle(getX(), getY(), getWidth(), getHeight());
	}

	/* Get/Set Layer */
	public Layer getLayer()
	{
		return layer;
	}

	/* Get x, y */
	public int getX()
	{
		return ( moveModifier != null ? moveModifier.getX() : x );
	}

	public int getY()
	{
		return ( moveModifier != null ? moveModifier.getY() : y );
	}


	/* Get current frame */
	public int getCurrentFrame()
	{
		return currentFrame;
	}


	/* Get width/height */
	public int getWidth()
	{
		// Unscaled width 0 means no sprite is set, so the size stays 0 whatever the scale is.
		return ( width == 0 ? 0 : (int) (width*scaleX) );
	}

	public int getHeight()
	{
		// Height is gated on width, not height, so it reads 0 whenever width is 0.
		return ( width == 0 ? 0 : (int) (height*scaleY) );
	}

	/* Get/set Is/Mirrored */
	public boolean isMirrored()
	{
		return mirror;
	}

	/* Get/set Visible */
	public boolean isVisible()
	{
		return visible;
	}

	public void setMirrored(boolean mirror)
	{
		this.mirror = mirror;
	}

	public void mirror()
	{
		this.mirror = !this.mirror;
	}

	/* Get/set Sprite */
	public Sprite getSprite()
	{
		return sprite;
	}

	/* Get Z index */
	public int getZindex()
	{
		return zIndex;
	}

	/* Get Z Priority */
	public int getZpriority()
	{
		return zPriority;
	}

	/* Set Z move modifier */
	public void setMoveModifier(MoveModifier moveModifier)
	{
		// A non-null modifier is started at once; passing null just clears the current one.
		setMoveModifier(moveModifier, (moveModifier != null));
	}

	public void setMoveModifier(MoveModifier moveModifier, boolean startDirectly)
	{
		this.moveModifier = moveModifier;
		
		// Starting is done on the new field, so calling this with null and startDirectly true
		// throws.
		if ( startDirectly )
			this.moveModifier.start();
	}

	/* Set scale */
	public void scale(float scaleX, float scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/* Set current frame */
	public void setFrame(int frame)
	{
		currentFrame = frame;
	}


	/* Set Z level */
	public void setZindex(int z)
	{
		setZindex(z, true);
	}

	public void setZindex(int z, boolean sort)
	{
		int oldZ = zIndex;
		zIndex = z;

		// A re-sort is only requested once the holder sits in a layer, because only then is it
		// part of the scene's draw order.
		if ( sort && zIndex != oldZ && getLayer() != null )
			Scene.forceSortOnNextDraw();
	}

	/* Set Z priority */
	public void setZpriority(int z)
	{
		int oldZ = zPriority;
		zPriority = z;

		if ( zPriority != oldZ && getLayer() != null )
			Scene.forceSortOnNextDraw();
	}


	/* Set location x/y */
	public void setLocation (int x, int y)
	{
		// Only a real change of position marks the viewport result stale; setting the same spot
		// keeps the cached value, or a change not yet checked.
		this.locationChanged = this.locationChanged || this.x != x || this.y != y;
		this.x = x;
		this.y = y;
	}


	/* Set visibility */
	public void setVisible (boolean toggle)
	{
		this.visible = toggle;
	}

	/* Set sprite */
	public void setSprite(Sprite newSprite)
	{
		// A null sprite only zeroes the size; the old sprite reference and layer stay in place.
		if ( newSprite == null )
		{
			width = 0;
			height = 0;
		}
		else
		{
			// When switching sprites only set new width/height is filename differs
			if ( sprite == null || !newSprite.getIdentifier().equals(sprite.getIdentifier()) ) {
				width = newSprite.getWidth();
				height = newSprite.getHeight();
			}

			// Add to the correct layer of the scene
			if ( newSprite != null && newSprite.getIdentifier() != null && layer == null )
			{
				layer = Scene.getLayer(newSprite);
				Scene.add(this);
			}

			this.sprite = newSprite;
		}
	}

	/* Create wrapper method to only set the sprite once per objectHolder */
	public void createSprite(String filename)
	{
		setSprite(Image.fromCache(filename));
	}
	 
	public void createSprite(String filename, int cols)
	{
		setSprite(Image.fromCache(filename, cols));
	}
	
	/* Restores the sprite to the original, non-altered image. */
	public void restoreOriginal()
	{
		// Only restores when a filter was applied earlier, since imageOriginal is set by the make*
		// methods.
		if ( sprite instanceof Image && imageOriginal != null && getSprite() != imageOriginal )
			setSprite(imageOriginal); // restore original
	}


	/* Make the image red */
	public void makeRed()
	{
		if ( sprite instanceof Image )
		{
			// The first filter call records the current sprite as the original, and each colour
			// variant is built once and then reused from its cache field.
			Image original = (Image) sprite;
			if ( imageOriginal == null )
				imageOriginal = original;
			if ( imageRed == null )
				imageRed = original.applyFilter(AssetTexture.Filter.RED);
			
			// Set sprite to red
			if ( getSprite() != imageRed )
				setSprite(imageRed);			
		}
	}

	/* Make the image gray */
	public void makeGray()
	{
		if ( sprite instanceof Image )
		{
			Image original = (Image) sprite;
			if ( imageOriginal == null )
				imageOriginal = original;
			if ( imageGray == null )
				imageGray = original.applyFilter(AssetTexture.Filter.GRAY);
			
			// Set sprite to gray
			if ( getSprite() != imageGray )
				setSprite(imageGray);			
		}
	}

	/* Make the image green */
	public void makeGreen()
	{
		if ( sprite instanceof Image )
		{
			Image original = (Image) sprite;
			if ( imageOriginal == null )
				imageOriginal = original;
			if ( imageGreen == null )
				imageGreen = original.applyFilter(AssetTexture.Filter.GREEN);
				
			// Set sprite to green
			if ( getSprite() != imageGreen )
				setSprite(imageGreen);				
		}
	}

	/* Make the image semi-transparent */
	public void makeSemiTransparent()
	{
		if ( sprite instanceof Image )
		{
			Image original = (Image) sprite;
			if ( imageOriginal == null )
				imageOriginal = original;
			if ( imageSemiTrans == null )
				imageSemiTrans = original.applyFilter(AssetTexture.Filter.SEMI_TRANSPARENT);
			
			// Set sprite to semi-transparent
			if ( getSprite() != imageSemiTrans )
				setSprite(imageSemiTrans);			
		}
	}
	
	/* Make the image blue */
	public void makeBlue()
	{
		if ( sprite instanceof Image )
		{
			Image original = (Image) sprite;
			if ( imageOriginal == null )
				imageOriginal = original;
			if ( imageBlue == null )
				imageBlue = original.applyFilter(AssetTexture.Filter.BLUE);
			
			// Set sprite to blue
			if ( getSprite() != imageBlue )
				setSprite(imageBlue);			
		}
	}

	/* Get/set Has move */
	public boolean hasMoved()
	{
		return hasMoved;
	}
	
	/* Event: On Scene update */
	
	public void onSceneUpdate()
	{
		// Once a move modifier has been seen, hasMoved stays true for good; the label holder uses
		// this to tell a finished move from one that has not started.
		if ( !hasMoved && moveModifier != null )
			hasMoved = true; // check for move

		// A finished modifier with a follow-up is swapped out and the follow-up starts right away.
		if ( moveModifier != null && moveModifier.isFinished() && moveModifier.afterMoveModifier != null )
			setMoveModifier(moveModifier.afterMoveModifier); // replace with after move move-modifier
	}


	/* Event: Remove from scene */
	 
	public void onRemoveFromScene()
	{
		// Unset units when removed from scene
		clearProfitLabels();
	}


	/* Profit labels-related methods */

	public void createLabels(ArrayList<ProfitLabel> labels)
	{
		// Earlier labels are cleared first so that only one label set exists per holder.
		if ( profitLabels != null )
			profitLabels.clear();
		
		profitLabels = new ProfitLabels(labels, this);
	}

	public void clearProfitLabels()
	{
		if ( profitLabels != null )
			profitLabels.clear();

		profitLabels = null;
	}

	public void animateProfitLabels()
	{
		if ( profitLabels != null )
			profitLabels.animate();
	}

	/**
	 * Joins the bitmaps of several profit labels into one sprite that floats 50 px up over 2
	 * seconds above the owning unit and then clears itself.
	 */
	public class ProfitLabels
	{
		private ArrayList<ProfitLabel> labels;
		private BitmapSprite sprite;
		private SpriteHolder holder, unit;

		public ProfitLabels(ArrayList<ProfitLabel> labels, SpriteHolder unit)
		{
			this.unit = unit;
			this.labels = labels;
			createSprites();
		}

		/* Destructor */
		public void finalize()
		{
			clear();
			
			try
			{
				super.finalize();
			}
			catch (Throwable e) {}
		}
		
		/* Create one sprite holding all label bitmaps stacked vertically */
		public void createSprites()
		{
			if ( labels.size() > 0 )
			{
				// Create View of labels
				LinearLayout layout = new LinearLayout(GameActivity.instance);
				layout.setOrientation(LinearLayout.VERTICAL);
				int labelsUsed = 0;
				String identifier = "";
				Iterator<ProfitLabel> iterator = labels.iterator();
				while(iterator.hasNext())
				{
					ProfitLabel label = iterator.next();
					// Labels without a bitmap are skipped and left out of the sprite identifier as
					// well.
					if ( label.getBitmap() != null ) // only add labels with a bitmap
					{
						identifier += "#"+label.getIdentifier();
						ImageView image = new ImageView(GameActivity.instance);
						image.setImageBitmap(label.getBitmap());
						layout.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						labelsUsed++;
					}
				}

				if ( labelsUsed > 0 )
				{
					// Calculate bitmap size
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(layoutParams);
					// Measuring with UNSPECIFIED lets the layout take the natural size of its
					// images, which becomes the bitmap size.
					layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

					// Return when there is no measured width/height
					if ( layout.getMeasuredWidth() <= 0 || layout.getMeasuredHeight() <= 0 )
						return;

					// Render the label bitmap
					Bitmap bitmap = F.createTransparentImage(layout.getMeasuredWidth(), layout.getMeasuredHeight());
					// The view is drawn only after layout, which gives the child views their
					// positions.
					layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
					if ( bitmap != null && !bitmap.isRecycled() )
					{
						try
						{
							layout.draw(new Canvas(bitmap));

							// Add holder and prepare animation
							sprite = new BitmapSprite(bitmap, "/label_"+ identifier, false);
							holder = new SpriteHolder()
							{
								public void onSceneUpdate()
								{
									super.onSceneUpdate();
									
									// Clears itself once the float-up move has run; hasMoved stops
									// this from firing before animate starts the modifier.
									if ( ProfitLabels.this.holder != null && ProfitLabels.this.holder.hasMoved() && ProfitLabels.this.holder.getMoveModifier() != null && ProfitLabels.this.holder.getMoveModifier().isFinished() )
										ProfitLabels.this.clear();
								}
							};						
							// Stays hidden until animate is called.
							holder.setVisible(false);
							holder.setSprite(sprite);
							int m_x = unit.getX() + (unit.getWidth() - holder.getWidth()) / 2;
							// Sits at one fifth of the unit's height, centred on the label's own
							// height.
							int m_y = unit.getY() + (unit.getHeight() / 5) - holder.getHeight() / 2;
							holder.setLocation(m_x, m_y);
							// The move modifier is not started here; animate starts it.
							holder.setMoveModifier(new MoveModifier(m_x, m_y, m_x, m_y-50, 2000), false);
						}
						catch (Exception e)
						{
							F.debug(e);
						}
					}

				}
			}
		}

		/* Animate labels */
		public void animate()
		{
			if ( holder != null && holder.moveModifier != null )
			{
				holder.setVisible(true); // show by setting visible to true
				holder.moveModifier.start();
			}
		} 

		/* Clear labels */
		public void clear()
		{
			if ( labels != null )
			{
				Iterator<ProfitLabel> iterator = labels.iterator();
				while(iterator.hasNext())
					iterator.next().clear();
				labels.clear();
			}

			// Setting a null sprite zeroes the size, so the holder reports itself off-screen until
			// it leaves the scene.
			if ( holder != null )
			{
				holder.setSprite(null);
				Scene.remove(holder);
			}

			labels = null;
			holder = null;
		}

	}

}
