/*
 * Draws one frame at a time from a strip of equal frames packed in a single image, and steps
 * through those frames over time using pattern and timing rows. A caller places the sprite with
 * setX and setY, which turn a centre-bottom point into a top-left draw position and work out how
 * much of the frame lies inside the origin and bounds box. update moves the animation forward only
 * while state is 2. draw paints only when the sprite is both dirty and visible, and clears dirty
 * afterwards. The constructor and setImage derive the frame size from the image, then call reset
 * to restore position, speed and visibility.
 */
package peltaro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite
{
    /**
     * Only state 2 lets update run the animation; when a non-looping animation passes its last end
     * time, update sets this to 1.
     */
    protected byte state;
    protected int stateCounter;
    protected boolean horizontalStrip;
    protected boolean visible;
    /**
     * draw paints only while this is true and clears it afterwards, so setters that change
     * position, frame, animation, state or visibility set it again.
     */
    protected boolean dirty;
    protected byte status;
    protected byte animationCount;
    protected int frameCount;
    // Each pattern row starts with its step count, followed by the frame of each step
    protected byte[][] framePatterns;
    // Each timing row starts with its step count, followed by the end time of each step
    protected long[][] frameTimings;
    /**
     * originX and originY are the top-left corner of the box that setX and setY measure visibility
     * against; boundsRight and boundsBottom are its far edges.
     */
    protected int originX;
    protected int originY;
    protected int boundsRight;
    protected int boundsBottom;
    protected int offsetX;
    protected int offsetY;
    protected int offsetRight;
    protected int offsetBottom;
    protected int x;
    protected int y;
    protected int speedX;
    protected int speedY;
    protected int accelX;
    protected int accelY;
    protected int fullWidth;
    protected int fullHeight;
    protected int frameWidth;
    protected int frameHeight;
    protected int halfWidth;
    protected int halfHeight;
    protected int drawX;
    protected int drawY;
    /**
     * Pixels of the frame that lie inside the box on each axis, as worked out by setX and setY;
     * zero when the frame is fully outside.
     */
    protected int visibleWidth;
    protected int visibleHeight;
    /**
     * Index into the current pattern and timing rows; it starts at 1 because index 0 of each row
     * holds the step count.
     */
    protected byte frameStep;
    protected byte frame;
    protected byte animation;
    protected long animationTime;
    private Image image;

    /**
     * Picks the strip direction from the image shape. For example, a 200 by 50 image with 4 frames
     * is read as a horizontal strip of 50 by 50 frames, and a square image also counts as
     * horizontal.
     */
    public AnimatedSprite(final Image image, final int frameCount, final byte animationCount, final byte[][] patterns, final long[][] timings, final int originX, final int originY, final int width, final int height) {
        this(image, frameCount, animationCount, patterns, timings, originX, originY, width, height, image.getWidth() >= image.getHeight());
    }

    public AnimatedSprite(final Image image, final int frameCount, final byte animationCount, final byte[][] patterns, final long[][] timings, final int originX, final int originY, final int width, final int height, final boolean horizontal) {
        this.image = image;
        this.originX = originX;
        this.originY = originY;
        this.animationCount = animationCount;
        this.frameCount = frameCount;
        this.framePatterns = patterns;
        this.frameTimings = timings;
        this.boundsRight = this.originX + width;
        this.boundsBottom = this.originY + height;
        this.horizontalStrip = horizontal;
        if (this.horizontalStrip) {
            this.frameWidth = this.image.getWidth() / frameCount;
            this.frameHeight = this.image.getHeight();
        }
        else {
            this.frameWidth = this.image.getWidth();
            this.frameHeight = this.image.getHeight() / frameCount;
        }
        this.halfWidth = this.frameWidth / 2;
        this.halfHeight = this.frameHeight / 2;
        this.frameStep = 1;
        // reset fills in the position, draw position, visible size and flags from the frame size
        // just computed, so it must run after that size is set.
        reset();
    }

    public void reset() {
        this.status = 0;
        this.frameStep = 1;
        this.animation = 0;
        this.x = 0;
        this.y = 0;
        // The draw position matches x and y of 0, as setX and setY would place it.
        this.drawX = this.originX - this.halfWidth;
        // y marks the bottom edge while x marks the centre, so the vertical shift uses the whole
        // frameHeight; originX 10, originY 20 and a 16 by 24 frame give a draw position of 2, -4.
        this.drawY = this.originY - this.frameHeight;
        this.accelX = 0;
        this.accelY = 0;
        this.speedX = 0;
        this.speedY = 0;
        this.fullWidth = this.frameWidth;
        this.fullHeight = this.frameHeight;
        this.visibleWidth = this.frameWidth;
        this.visibleHeight = this.frameHeight;
        this.visible = true;
        this.dirty = true;
    }

    public void draw(final Graphics graphics) {
        if (this.dirty && this.visible) {
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            // The clip is cut to one frame and the whole image is drawn shifted back, so only the
            // chosen frame shows; frame 2 of 16-wide frames draws the image 32 pixels left of
            // drawX plus offsetX.
            graphics.setClip(this.drawX + this.offsetX, this.drawY + this.offsetY, this.frameWidth, this.frameHeight);
            if (this.horizontalStrip) {
                graphics.drawImage(this.image, this.drawX - this.frameWidth * this.frame + this.offsetX, this.drawY + this.offsetY, Graphics.TOP|Graphics.LEFT);
            }
            else {
                graphics.drawImage(this.image, this.drawX + this.offsetX, this.drawY - this.frameHeight * this.frame + this.offsetY, Graphics.TOP|Graphics.LEFT);
            }
            this.dirty = false;
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public void update(final long elapsed, final boolean loop) {
        if (this.animationCount <= 0 || this.frameCount <= 0) {
            return;
        }
        switch (this.state) {
            case 2: {
                final int lastStep = (int)this.frameTimings[this.animation][0];
                // The check comes before time is added, so a pass ends on the first update that
                // runs after animationTime has gone past the last end time.
                if (this.animationTime <= this.frameTimings[this.animation][lastStep]) {
                    this.animationTime += elapsed;
                    // The scan starts at the current step and stops at the first step whose end
                    // time is still ahead, or at the last step. With frames 0, 1, 0, 2 ending at
                    // 250, 500, 750 and 1000, a time of 600 lands on step 3 and shows frame 0.
                    for (byte step = this.frameStep; step <= this.frameTimings[this.animation][0]; ++step) {
                        if (this.animationTime < this.frameTimings[this.animation][step] || step == this.frameTimings[this.animation][0]) {
                            this.frame = this.framePatterns[this.animation][step];
                            this.frameStep = step;
                            break;
                        }
                    }
                    break;
                }
                if (loop) {
                    // Passing the current animation with restart set rewinds to step 1 and time 0
                    // instead of switching.
                    setAnimation(this.animation, loop);
                    break;
                }
                // A finished non-looping animation keeps its last frame and leaves state 2, so
                // later updates do nothing until the state is set back to 2.
                this.state = 1;
                break;
            }
            default: {}
        }
    }

    public void setState(final byte state) {
        if (this.state != state) {
            // The counter and dirty flag change only on a real state change, so repeated calls
            // with the same state keep the counter running.
            this.stateCounter = 0;
            this.state = state;
            this.dirty = true;
        }
    }

    public short getState() {
        return this.state;
    }

    /**
     * x is measured from originX to the frame's centre; with originX 0 and a 20-wide frame, x of 5
     * gives drawX -5, leaving 15 pixels visible.
     */
    public void setX(final int x) {
        if (this.x != x) {
            this.x = x;
            this.drawX = this.x + this.originX - this.halfWidth;
            this.dirty = true;
            if (this.drawX < this.originX) {
                this.visibleWidth = this.fullWidth + this.drawX - this.originX;
                if (this.visibleWidth <= 0) {
                    this.visibleWidth = 0;
                    // When nothing of the frame is inside the box, dirty is cleared so draw skips
                    // it.
                    this.dirty = false;
                }
            }
            else if (this.drawX + this.fullWidth > this.boundsRight) {
                this.visibleWidth = this.boundsRight - this.drawX;
                if (this.visibleWidth <= 0) {
                    this.visibleWidth = 0;
                    this.dirty = false;
                }
            }
        }
    }

    public void setY(final int y) {
        if (this.y != y) {
            this.y = y;
            this.drawY = this.y + this.originY - this.frameHeight;
            this.dirty = true;
            if (this.drawY < this.originY) {
                this.visibleHeight = this.fullHeight + this.drawY - this.originY;
                if (this.visibleHeight <= 0) {
                    this.visibleHeight = 0;
                    this.dirty = false;
                }
            }
            else if (this.drawY + this.fullHeight > this.boundsBottom) {
                this.visibleHeight = this.boundsBottom - this.drawY;
                if (this.visibleHeight <= 0) {
                    this.visibleHeight = 0;
                    this.dirty = false;
                }
            }
        }
    }

    /**
     * The strip direction and frameTimings are kept, so new patterns must match the step counts of
     * the existing timing rows; reset then moves the sprite back to x and y of 0.
     */
    public void setImage(final Image image, final int frameCount, final byte animationCount, final byte[][] patterns) {
        this.image = image;
        this.animationCount = animationCount;
        this.frameCount = frameCount;
        this.framePatterns = patterns;
        if (this.horizontalStrip) {
            this.frameWidth = this.image.getWidth() / frameCount;
            this.frameHeight = this.image.getHeight();
        }
        else {
            this.frameWidth = this.image.getWidth();
            this.frameHeight = this.image.getHeight() / frameCount;
        }
        this.halfWidth = this.frameWidth / 2;
        this.halfHeight = this.frameHeight / 2;
        reset();
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    public void setVisible(final boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            this.dirty = true;
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setFrame(final byte frame) {
        if (this.frame != frame && frame >= 0 && frame < this.frameCount) {
            this.frame = frame;
            this.dirty = true;
        }
    }

    public void setAnimation(final byte animation, final boolean restart) {
        // Only a different, in-range animation marks the sprite dirty. With restart set, the same
        // index or an out-of-range one instead rewinds the current animation to step 1 and time 0
        // without marking it dirty.
        if (this.animation != animation && animation >= 0 && animation < this.animationCount) {
            this.dirty = true;
            this.animation = animation;
            this.frame = this.framePatterns[this.animation][1];
            this.animationTime = 0L;
            this.frameStep = 1;
        }
        else if (restart) {
            this.frame = this.framePatterns[this.animation][1];
            this.animationTime = 0L;
            this.frameStep = 1;
        }
    }

    public void setOffset(final int offsetX, final int offsetY, final int width, final int height) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetRight = offsetX + width;
        this.offsetBottom = offsetY + height;
    }
}
