/*
 * An Icon is a small sprite that rides on an owner SpriteHolder, taking its position from the
 * owner's icon-location callbacks and drawing just above the owner. It shows either one image or a
 * series of frame images, and onSceneUpdate cycles through the frames. It is hidden in the
 * SURFACES view.
 */
package objects;

import common.Timer;

import drawables.Image;
import drawables.Sprite;

import engine.IsometricGame;

import java.util.ArrayList;

public class Icon extends SpriteHolder {

    private ArrayList<Image> frameImages;
    private String imagePath;
    private int frames = 1;
    private int currentFrame = 0;

    private SpriteHolder object;
    private Timer timer;

    /**
     * Scaling is applied only when the owner's icon scale differs from 1.0.
     */
    public Icon(SpriteHolder object) {
        this.object = object;
        if (object.getIconScale() != 1.0f)
            this.scale(object.getIconScale(), object.getIconScale());
        this.timer = new Timer();
    }

    @Override
    public boolean isVisible() {
        return IsometricGame.viewType == IsometricGame.ViewType.SURFACES ? false : super.isVisible();
    }

    public void setImagePath(String imagePath) {
        setImagePath(imagePath, 1);
    }

    /**
     * There are three cases: clearing the path (switching to the transparent image), changing the
     * path or frame count (loading new sprites), or keeping the same path and count (no sprite
     * reload). With frames > 1, "images/a.png" and 3 frames load "images/a_f1.png" through
     * "images/a_f3.png", starting at the first frame.
     */
    public void setImagePath(String imagePath, int frames) {
        if (this.imagePath != null && imagePath == null) {
            this.setVisible(false);
            this.setSprite(Image.fromCache("images/icon_transparent.png"));
            if (frameImages != null) {
                frameImages.clear();
            }
        }
        else if (this.imagePath == null || this.imagePath.equalsIgnoreCase(imagePath) == false
                || frames != this.frames) {
            this.setVisible(false);
            if (frames > 1) {
                frameImages = new ArrayList<Image>();
                for (int frame = 1; frame <= frames; frame++) {
                    frameImages.add(Image.fromCache(imagePath.replace(".png", "_f" + frame
                            + ".png")));
                }
                this.setSprite(frameImages.get(0));
                currentFrame = 0;
            }
            else {
                this.setSprite(Image.fromCache(imagePath));
                if (frameImages != null) {
                    frameImages.clear();
                }
            }
        }

        this.imagePath = imagePath;
        this.frames = frames;
        this.setVisible(true);
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public int getX() {
        return object.getIconLocationX(getWidth());
    }

    @Override
    public int getY() {
        return object.getIconLocationY(getHeight());
    }

    @Override
    public int getZindex() {
        return object.getZindex();
    }

    @Override
    public int getZpriority() {
        // Adding 10 keeps the icon drawn above its owner within the same z-index.
        return object.getZpriority() + 10;
    }

    @Override
    public void setSprite(Sprite sprite) {
        if (sprite == null) {
            super.setSprite(Image.fromCache("images/icon_transparent.png"));
        }
        else if (this.sprite == null || sprite.getIdentifier()
                .equals(this.sprite.getIdentifier()) == false)
            super.setSprite(sprite);
    }

    /**
     * After remove, onSceneUpdate skips animation because frameImages is null.
     */
    public void remove() {
        if (frameImages != null) {
            frameImages.clear();
        }
        frameImages = null;
        timer = null;
        setSprite(null);
    }

    @Override
    public void onSceneUpdate() {
        super.onSceneUpdate();
        if (frameImages != null) {
            int frames = frameImages.size();
            if (timer == null)
                timer = new Timer();
            // One animation cycle spans about 800 ms split across the frames. For example, 4
            // frames advance once more than 200 ms have passed; the timer restarts after each
            // step.
            if (frames > 0 && timer.getProgressMillis() > 800 / frames) {
                currentFrame = ((currentFrame + 1) % frames);
                this.setSprite(frameImages.get(currentFrame));
                timer.start();
            }
        }
    }

}
