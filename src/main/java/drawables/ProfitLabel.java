/*
 * Renders a reward badge into one Bitmap: the reward icon scaled to 80 %, and when the value is
 * not zero, the formatted value to its right in outlined gradient text. A multiplier suffix is
 * added when the hit factor is above 1. Text and outline paints are static and built on first use,
 * so every instance shares them. getBitmap hands the result out, and clear or finalize recycle it.
 */
package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import common.F;

import engine.GameActivity;

import managers.ResourceManager;

public class ProfitLabel {
	
	/**
	 * Shared by all instances; the gradient shader is replaced on each build to match the current
	 * text height.
	 */
	private static Paint textPaint;
	private static Paint outlinePaint;

	private static final int padding = 3;
	/**
	 * Width reserved for the icon column, so text lines up across badges whose icons are narrower.
	 */
	private static final int imageSpace = 60;
	
	private String identifier = "";
	private Bitmap bitmap;
	
	public ProfitLabel(Image icon, long value, float hit) {
		
		// A null icon, or the XP icon once the player is maxed out, leaves the bitmap null and the
		// identifier at its initial value.
		if (icon == null)
			return;
		
		if (icon.getAssetPath() != null && icon.getAssetPath().equalsIgnoreCase("images/icon_xp.png") && GameActivity.game_2.isPlayerMaxedOut()) {
			return;
		}
		
		// The identifier combines the icon path without "/icon" and the value, for example
		// "images_xp.png_(250)" for images/icon_xp.png and 250.
		identifier = icon.getAssetPath().replace("/icon", "") + "_(" + value + ")";
		
		if (value == 0) {
			bitmap = ResourceManager.getBitmap(icon.getAssetPath(), icon.getWidth() * 8 / 10, icon.getHeight() * 8 / 10);
		}
		else {
			
			Bitmap iconBitmap = ResourceManager.getBitmap(icon.getAssetPath(), icon.getWidth() * 8 / 10, icon.getHeight() * 8 / 10);
			
			if (textPaint == null) {
				textPaint = new Paint();
				textPaint.setColor(Color.YELLOW);
				textPaint.setTypeface(ResourceManager.getLabelFont());
				textPaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE") * 8 / 10);
				textPaint.setAntiAlias(true);
			}
			
			if (outlinePaint == null) {
				outlinePaint = new Paint();
				outlinePaint.setTypeface(ResourceManager.getLabelFont());
				outlinePaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE") * 8 / 10);
				outlinePaint.setAntiAlias(true);
				outlinePaint.setColor(Color.BLACK);
				outlinePaint.setStrokeJoin(Paint.Join.ROUND);
				outlinePaint.setStrokeCap(Paint.Cap.ROUND);
				outlinePaint.setStrokeWidth(4);
				outlinePaint.setStyle(Paint.Style.STROKE); 
			}
			
			String text = F.numberFormat(value, false);
			// A hit of 1.5 gives 150, so the text becomes the value followed by " x 150%"; a hit
			// of 1.0 or less adds nothing.
			int mHit = (int) (100.0f * hit);
			if (mHit > 100)
				text += " x " + mHit + "%";

			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			
			int text_width = (int) Math.ceil(textPaint.measureText(text));
			int text_height = (int) Math.ceil(Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.leading));		
			textPaint.setShader(new LinearGradient(0, 0, 0, text_height, Color.argb(255, 255, 250, 45), Color.argb(255, 255, 170, 40), Shader.TileMode.CLAMP)); 
			
			int iW = iconBitmap.getWidth();
			int iH = iconBitmap.getHeight();
			// With a 48 px icon and 80 px of text: max(60, 48) + 3 + 3 + 80 + 3 = 149 px wide.
			int width = Math.max(imageSpace, iW) + padding + padding + text_width + padding;
			int height = Math.max(iH, text_height) + padding + padding;
			int plusY = (int) Math.abs(fontMetrics.ascent);

			bitmap = F.createTransparentImage(width, height);
			Canvas canvas = new Canvas(bitmap);
		
			int plusX = padding;
			// The icon is centred within the 60 px column, here (60 - 48) / 2 = 6, then shifted by
			// padding to 9; a wider icon gives a negative offset.
			int iPlusX = ((imageSpace - iW == 0) ? 0 : (imageSpace - iW) / 2);
			int iPlusY = ((height - iH == 0) ? 0 : (height - iH) / 2);
			int tPlusY = ((height - text_height == 0) ? 0 : (height - text_height) / 2);
			
			plusX += padding; 
			iPlusX += padding;
			iPlusY += padding;
			tPlusY += padding;
			
			canvas.drawBitmap(iconBitmap, iPlusX, iPlusY, null);	
			
			System.out.println("!!!!!!!!!!!!!!!!!!!!!text = " + text);

			// The outline is drawn before the fill so the fill stays on top, and the text starts
			// at imageSpace plus two paddings.
			canvas.drawText(text, imageSpace + plusX, tPlusY + plusY, outlinePaint);		
			canvas.drawText(text, imageSpace + plusX, tPlusY + plusY, textPaint);		
		}
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Recycles the bitmap even if the owner never called clear.
	 */
	@Override
	public void finalize() {
		clear();
		try {
			super.finalize();
		} catch (Throwable e) {

		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void clear() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}
}
