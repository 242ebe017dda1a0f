/*
 * Draws and animates a scrolling ballpark scene on a full-screen canvas: two background banners,
 * item and jersey sprites, a train, a UFO and a balloon that fly along set paths, the batter, a
 * pointer, the ball with its trail, an explosion, a message box and a status bar. The screen is
 * built, then loadSprites and then startGame must run before it is updated or painted. After that,
 * update is fed the elapsed time and the game state each frame. It copies the state arrays, runs
 * the timers and each sub-updater, and detects phase changes. The ball updater also moves the view
 * through scrollTo, which applies one shared offset to every sprite. paint redraws the whole scene
 * from back to front on every call, and keys go to an InputListener.
 */
package peltaro;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mlib.InputListener;

/**
 * Extends FullCanvas, so the whole display is drawn here. The bottom 20 pixels are kept for the
 * status bar, so each sprite is given a view height of getHeight() - 20.
 */
public class GameScreen extends FullCanvas {
    private ScoreHud scoreboard;
    /**
     * Selects the pitchPaths slot for the current ball: 1 for a pitch, or the oppX value passed in
     * for phases 4, 5 and 6.
     */
    private int swingState;
    /**
     * Index of the balloon's current path point in GameData.flyerPaths[1]. It wraps around to 0.
     */
    private int runnerIndex;
    /**
     * Index of the UFO's current point in GameData.flyerPaths[0]. ballPatternDir (+1 or -1) is the
     * step, so the walk goes back and forth.
     */
    private int ballPatternIndex;
    private byte ballPatternDir;
    private AnimatedSprite ufoSprite;
    private AnimatedSprite trainFrontSprite;
    private AnimatedSprite trainBackSprite;
    private AnimatedSprite balloonSprite;
    private AnimatedSprite ballSprite;
    private AnimatedSprite fireballSprite;
    private AnimatedSprite batSprite;
    private AnimatedSprite[] fielderSprites;
    private AnimatedSprite[] bgSprites;
    private AnimatedSprite[] billboardSprites;
    private AnimatedSprite explosionSprite;
    private Image[] batterImages;
    /**
     * 1 while the UFO plays its hit animation. Any other value, 2 by default, keeps it on its idle
     * animation.
     */
    private byte ufoState;
    private int ufoX;
    private int ufoY;
    private int ufoTargetX;
    private int ufoTargetY;
    private int ufoDepth;
    private int trainCarCount;
    /**
     * 5 while a train is crossing and 6 while none is. drawTrain draws nothing in mode 6.
     */
    private byte trainMode;
    private int trainFrontX;
    private int trainFrontY;
    private int trainBackX;
    private int trainBackY;
    /**
     * 1 moves the train rightwards from the left edge and 0 moves it leftwards from the right
     * edge.
     */
    private byte trainDir;
    /**
     * Shared by two uses: update adds time to it for the ten-second spawn check, and updateTrain
     * adds time to it for pixel movement while trainMode is 5.
     */
    private long trainTimer;
    private long panTimer;
    private Image trainLeftImage;
    private Image trainRightImage;
    /**
     * 1 sends the balloon up to y = -100 after a hit. The other values, 3 at start and 2 after a
     * miss or a finished exit, leave it on frame 0.
     */
    private byte balloonState;
    private int balloonX;
    private int balloonY;
    private int balloonTargetX;
    private int balloonTargetY;
    private int balloonDepth;
    private byte scoreState;
    private int pitchResult;
    /**
     * Copies of the state arrays passed to update. They hold 8 and 5 entries, so the caller's
     * arrays must be at least that long.
     */
    private byte[] fielderStates;
    private byte[] runnerStates;
    /**
     * True while a thrown ball can still hit a flyer. It freezes the UFO and the balloon in place
     * and lets checkHit run once.
     */
    private boolean pitchPending;
    /**
     * Set when phase 6 begins. When phase 4 follows, the explosion is shown at the ball's last
     * spot.
     */
    private boolean bunted;
    private MessageBox messageBox;
    /**
     * Set by showResult and cleared by clearMessage.
     */
    String[] resultLines;
    boolean showingMessage;
    /**
     * True for pause and result messages, which stay on screen across paints. A false message is
     * drawn for one paint only.
     */
    boolean messageIsEnd;
    private Image[] bannerImages;
    /**
     * Current view scroll. It is limited by scrollTo to 0..maxScrollX horizontally, with a
     * vertical range that depends on whether the background is taller than the view.
     */
    private int scrollX;
    private int scrollY;
    private int maxScrollX;
    private int maxScrollY;
    private int centerX;
    private int centerY;
    /**
     * The last phase that update saw. updateBall compares the incoming phase with it to detect a
     * change, so callers that set it directly (setViewMode, enterPhaseOne, onTickRetry) control
     * whether the next update counts as a change.
     */
    private int phase;
    private int lastBallType;
    private int frameCounter;
    private int bgWidth;
    private int bgHeight;
    private byte viewMode;
    /**
     * Ball frame from 0 to 3, derived from the ball's screen Y. It is also stored in the trail
     * entries.
     */
    private byte ballHeightLevel;
    /**
     * Only read in this class, so it keeps its default 0, which indexes the single entry of
     * fielderSprites.
     */
    private byte fielderIndex;
    private byte lastBallHeight;
    private boolean firstFrame;
    private boolean needRepaint;
    private boolean hasPendingHit;
    /**
     * Set when phase 4 starts. While it is true, ballHeightLevel is no longer recomputed, until
     * the next phase change clears it.
     */
    private boolean ballAnimating;
    /**
     * Straight-line flight state: the start point, the total offset, and the time spent and
     * needed. updateBall places the ball at start + delta * elapsedTravel / travelDuration.
     */
    private int startX;
    private int startY;
    private int deltaX;
    private int deltaY;
    private long elapsedTravel;
    private long travelDuration;
    /**
     * The ball's last position and frame, used to set the dirty flags only when something changes.
     */
    private int lastBallX;
    private int lastBallY;
    private int ballScreenX;
    private int ballScreenY;
    private long idleTime;
    private long idleTimer;
    /**
     * Time spent on the UFO's current leg and the balloon's current leg. Each is capped at the
     * leg's travel time and reset on reaching a point.
     */
    private long ballCycleTime;
    private long runnerCycleTime;
    private long ballTimeout;
    private long[] sceneDurations;
    /**
     * Ring buffer of up to ten (x, y, frame) ball positions, filled by recordBall during phase 6
     * and drawn by drawBallTrail.
     */
    private int ballTrailHead;
    private int ballTrailCount;
    private int[][] ballTrail;
    private String pauseLabel;
    private String exitLabel;
    private InputListener inputListener;
    private GameController stateListener;

    /**
     * Creates the message box and the scoreboard before calling setViewMode, because setViewMode
     * calls scoreboard.setValues and indexes batterImages by mode. Because of that indexing, mode
     * must be in 0..3.
     */
    public GameScreen(byte mode) {
        scoreboard = null;
        runnerIndex = 0;
        ballPatternIndex = 0;
        ballPatternDir = 1;
        ufoSprite = null;
        trainFrontSprite = null;
        trainBackSprite = null;
        balloonSprite = null;
        ballSprite = null;
        fireballSprite = null;
        batSprite = null;
        fielderSprites = null;
        bgSprites = null;
        billboardSprites = null;
        explosionSprite = null;
        ufoState = 2;
        trainMode = 6;
        trainDir = 1;
        trainTimer = 0;
        panTimer = 0;
        balloonState = 3;
        scoreState = 4;
        fielderStates = null;
        runnerStates = null;
        showingMessage = false;
        messageIsEnd = false;
        bannerImages = null;
        scrollX = 0;
        scrollY = 0;
        maxScrollX = 0;
        maxScrollY = 0;
        centerX = 0;
        centerY = 0;
        phase = 0;
        lastBallType = 0;
        frameCounter = 0;
        bgWidth = 0;
        bgHeight = 0;
        firstFrame = true;
        needRepaint = false;
        hasPendingHit = false;
        ballAnimating = false;
        elapsedTravel = 0;
        travelDuration = 2000;
        idleTime = 0;
        idleTimer = 0;
        ballCycleTime = 0;
        runnerCycleTime = 0;
        ballTimeout = 6000;
        // Size-8 array for scene durations.
        sceneDurations = new long[8];
        messageBox = new MessageBox(this);
        scoreboard = new ScoreHud(this);
        scoreboard.setValues(0, 0, 0, 0);
        fielderStates = new byte[8];
        runnerStates = new byte[5];
        viewMode = mode;
        // Ten trail slots, each holding x, y and a ball frame.
        ballTrail = new int[10][3];
        // Default status-bar labels, which can be replaced through setLabels.
        pauseLabel = "游戏暂停";
        exitLabel = "退出游戏";
        batterImages = new Image[4];
        System.out.println("Creating batter images");
        // One batter image per view mode. A failed load is only logged, which leaves that entry
        // null.
        for (int i = 0; i < 4; i++) {
            try {
                this.batterImages[i] = Image.createImage(GameData.buttonImages[i]);
            } catch (Exception e) {
                System.out.println("error creating batter images");
            }
        }
        setViewMode(mode);
    }

    /**
     * Resets phase, pitchResult and lastBallType to 0. As a result, the next update with phase 0
     * is not treated as a phase change. The batter sprite is then rebuilt for the mode.
     */
    public void setViewMode(byte mode) {
        phase = 0;
        pitchResult = 0;
        lastBallType = 0;
        viewMode = mode;
        scoreboard.setValues(0, 0, 0, 0);
        byte[][] patterns = GameData.batterPatterns;
        long[][] times = GameData.batterTimings;

        // Mode 2 uses its own animation patterns and timings. Every other mode shares the batter
        // tables.
        if (viewMode == 2) {
            patterns = GameData.girlPatterns;
            times = GameData.girlTimings;
        }

        try {
            batSprite = new AnimatedSprite(batterImages[viewMode], 5, (byte) 3, patterns, times, 0, 0,
                    getWidth(), getHeight() - 20);
        } catch (Exception e) {
        }

        // GameData.batterX and GameData.batterY are indexed by mode, like batterImages.
        batSprite.setX(GameData.batterX[viewMode]);
        batSprite.setY(GameData.batterY[viewMode]);
    }

    /**
     * Everything is loaded inside one try block. An exception stops the remaining loads and is
     * only printed, so the sprites after the failure stay null. It must run before startGame,
     * which reads bgWidth and the sprites.
     */
    public void loadSprites() {

        // Meter layout flag taken from the first entry of the stadium layout for the current mode.
        scoreboard.loadMeter(GameData.stadiumLayouts[viewMode][0] == 1, getWidth(), getHeight() - 20);

        int index;

        fielderSprites = new AnimatedSprite[1];
        bgSprites = new AnimatedSprite[8];
        billboardSprites = new AnimatedSprite[5];

        bannerImages = new Image[2];

        try {

            for (int i = 0; i < 2; i++) {
                bannerImages[i] = Image.createImage(GameData.backdropImages[i]);
                // The background height is fixed at 208 and not read from the banner images. The
                // width comes from the first banner.
                bgHeight = 208;
            }

            bgWidth = bannerImages[0].getWidth();

            explosionSprite = new AnimatedSprite(Image.createImage("/explosion.png"), 3, (byte) 1, GameData.explosionPattern,
                    GameData.explosionTiming, 0, 0, getWidth(), getHeight() - 20);

            // The explosion stays hidden until phase 4 follows a phase-6 hit.
            explosionSprite.setVisible(false);

            ballSprite = new AnimatedSprite(Image.createImage("/ball.png"), 5, (byte) 0, null, null, 0, 0,
                    getWidth(), getHeight() - 20);

            fireballSprite = new AnimatedSprite(Image.createImage("/fireball.png"), 5, (byte) 0, null, null, 0, 0,
                    getWidth(), getHeight() - 20);

            // Only one pointer sprite exists, matching the length-1 fielderSprites array and the
            // fielderIndex of 0.
            for (int i = 0; i < 1; i++) {
                fielderSprites[i] = new AnimatedSprite(Image.createImage(GameData.pointerImages[i]), 11, (byte) 3,
                        GameData.pointerPatterns, GameData.pointerTimings, 0, 0, getWidth(), getHeight() - 20);
                fielderSprites[i].setX(GameData.pointerX[i]);
                fielderSprites[i].setY(GameData.pointerY[i]);
                fielderSprites[i].setAnimation((byte) 0, true);
            }

            for (int i = 0; i < 8; i++) {

                // An empty image path marks an unused item slot. The slot is set to null, and
                // every later loop over bgSprites checks for null.
                if (!GameData.itemImages[i].equals("")) {

                    bgSprites[i] = new AnimatedSprite(Image.createImage(GameData.itemImages[i]), GameData.itemFrameCounts[i],
                            GameData.itemAnimationCounts[i], GameData.itemPatterns[i], GameData.itemTimings[i], 0, 0,
                            getWidth(), getHeight() - 20);

                    bgSprites[i].setX(GameData.itemPositions[i][0]);
                    bgSprites[i].setY(GameData.itemPositions[i][1]);

                    // itemStartStates decides whether the item starts visible; values other than 0
                    // and 1 keep the sprite's default.
                    switch (GameData.itemStartStates[i]) {
                        case 0:
                            bgSprites[i].setVisible(false);
                            break;
                        case 1:
                            bgSprites[i].setVisible(true);
                            break;
                        default:
                            break;
                    }

                } else {
                    bgSprites[i] = null;
                }
            }

            // Same setup as the items, for the five jersey slots. A start state of 0 hides the
            // sprite, 1 shows it, and any other value keeps the sprite's default.
            for (int i = 0; i < 5; i++) {
                if (!GameData.jerseyImages[i].equals("")) {
                    billboardSprites[i] = new AnimatedSprite(Image.createImage(GameData.jerseyImages[i]),
                            GameData.jerseyFrameCounts[i], GameData.jerseyAnimationCounts[i], GameData.jerseyPatterns[i],
                            GameData.jerseyTimings[i], 0, 0, getWidth(), getHeight() - 20);

                    billboardSprites[i].setX(GameData.jerseyPositions[i][0]);
                    billboardSprites[i].setY(GameData.jerseyPositions[i][1]);

                    switch (GameData.jerseyStartStates[i]) {
                        case 0:
                            billboardSprites[i].setVisible(false);
                            break;
                        case 1:
                            billboardSprites[i].setVisible(true);
                            break;
                        default:
                            break;
                    }
                } else {
                    billboardSprites[i] = null;
                }
            }

            trainLeftImage = Image.createImage("/train_1l.png");
            trainRightImage = Image.createImage("/train_1r.png");

            trainFrontSprite = new AnimatedSprite(trainRightImage, 1, (byte) 1,
                    GameData.trainPattern, GameData.trainTiming,
                    0, 0, getWidth(), getHeight() - 20);

            // The train starts parked just past the left edge at y = 106, with the back car behind
            // it by the front width plus a 10-pixel gap. With a 40-pixel front, the back car is at
            // -20 - 40 - 10 = -70.
            trainFrontX = -20;
            trainFrontY = 106;
            trainFrontSprite.setX(trainFrontX);
            trainFrontSprite.setY(trainFrontY);

            trainBackSprite = new AnimatedSprite(Image.createImage("/train_2.png"), 1, (byte) 1,
                    GameData.trainPattern, GameData.trainTiming,
                    0, 0, getWidth(), getHeight() - 20);

            trainBackX = -20 - trainFrontSprite.getFrameWidth() - 10;
            trainBackY = 106;
            trainBackSprite.setX(trainBackX);
            trainBackSprite.setY(trainBackY);

            ufoSprite = new AnimatedSprite(Image.createImage("/ufo.png"), 4, (byte) 2, GameData.ufoPatterns,
                    GameData.ufoTimings, 0, 0, getWidth(), getHeight() - 20);

            // The UFO starts on its current path point with its target set to the same point. Its
            // first leg therefore only waits out pathWaitTimes before moving on. The third value
            // of the point is its depth slot, read by ballSlotFor.
            index = ballPatternIndex;
            ufoX = GameData.flyerPaths[0][index][0];
            ufoY = GameData.flyerPaths[0][index][1];
            ufoTargetX = GameData.flyerPaths[0][index][0];
            ufoTargetY = GameData.flyerPaths[0][index][1];
            ufoDepth = GameData.flyerPaths[0][index][2];

            ufoSprite.setX(ufoX);
            ufoSprite.setY(ufoY);

            balloonSprite = new AnimatedSprite(Image.createImage("/balloon.png"), 3, (byte) 1, GameData.balloonPattern,
                    GameData.balloonTiming, 0, 0, getWidth(), getHeight() - 20);

            // The balloon is placed the same way from path 1 at runnerIndex.
            index = runnerIndex;
            balloonX = GameData.flyerPaths[1][index][0];
            balloonY = GameData.flyerPaths[1][index][1];
            balloonTargetX = balloonX;
            balloonTargetY = balloonY;
            balloonDepth = GameData.flyerPaths[1][index][2];

            balloonSprite.setX(balloonX);
            balloonSprite.setY(balloonY);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the scroll range from the loaded background minus the view, which excludes the
     * 20-pixel status bar. With a 352×208 background on a 176×208 screen, the view height is 188,
     * maxScrollX is 176, maxScrollY is 20, centerX is 88 and centerY is 10. A background smaller
     * than the view makes these values negative.
     */
    public void startGame() {

        maxScrollX = bgWidth - getWidth();
        maxScrollY = bgHeight - (getHeight() - 20);

        centerX = maxScrollX / 2;
        centerY = maxScrollY / 2;

        // Moves the view to just right of the horizontal centre. Calling scrollTo also pushes the
        // first offset to every sprite.
        scrollTo(centerX + 1, centerY);

        needRepaint = true;

        ballSprite.setDirty(true);
        fireballSprite.setDirty(true);
        scoreboard.markDirty();
        batSprite.setDirty(true);
        fielderSprites[fielderIndex].setDirty(true);

    }

    public void onIdle() {

    }

    /**
     * Drops the background, explosion, pointer, item and jersey references, while the train, UFO,
     * balloon, ball and batter sprites are kept. paint and scrollTo dereference the dropped ones,
     * so loadSprites must run again before drawing or scrolling.
     */
    public void releaseSprites() {

        bannerImages = null;
        scoreboard.release();
        explosionSprite = null;

        for (int i = 0; i < 1; i++) {
            fielderSprites[i] = null;
        }

        for (int i = 0; i < 8; i++) {
            bgSprites[i] = null;
        }

        for (int i = 0; i < 5; i++) {
            billboardSprites[i] = null;
        }
    }

    /**
     * Clamps the requested scroll and then moves every sprite by an offset measured from the
     * maximum scroll. Calling this is the only place that updates sprite offsets, so any scroll
     * change has to go through it.
     */
    public void scrollTo(int x, int y) {

        int tempWidth = bgWidth / 2;

        if (x < 0)
            scrollX = 0;
        else if (x > maxScrollX)
            scrollX = maxScrollX;
        else
            scrollX = x;

        // This branch applies when the view is at least as tall as the background. The branches
        // below then override the vertical result.
        if (getHeight() - 20 >= bgHeight) {

            if (y < -maxScrollY)
                scrollY = -maxScrollY;
            else if (y > maxScrollY)
                scrollY = maxScrollY;
            else
                scrollY = y;

        } else {

            // When the background is taller, y is kept within maxScrollY/2..3·maxScrollY/2. For
            // maxScrollY = 20, that range is 10..30.
            if (y < maxScrollY / 2)
                scrollY = maxScrollY / 2;
            else if (y > maxScrollY * 3 / 2)
                scrollY = maxScrollY * 3 / 2;
            else
                scrollY = y;
        }

        // A taller view pins scrollY to -centerY, because subtracting scrollY + centerY leaves
        // -centerY. An equal height pins it to centerY, which is 0 since maxScrollY is 0. Either
        // way, vertical scrolling is disabled.
        if (getHeight() - 20 > bgHeight) {
            scrollY -= scrollY + centerY;
        } else if (getHeight() - 20 == bgHeight) {
            scrollY -= scrollY - centerY;
        }

        // drawBanner centres the banner at getWidth()/2 + scrollX - centerX, so its right edge
        // sits bgWidth/2 further right. If that edge would fall short of the screen's right side,
        // the scroll snaps back to 0.
        if (scrollX + getWidth() / 2 - centerX + tempWidth < getWidth()) {
            scrollX = 0;
        }

        // At scrollX == maxScrollX the horizontal offset is 0. For a tall background with
        // maxScrollY = 20 and centerY = 10, scrollY = 30 gives a vertical offset of 30 - 30 = 0.
        int tempX = scrollX - maxScrollX;
        int tempY = 0;

        if (getHeight() - 20 >= bgHeight)
            tempY = scrollY - centerY;
        else
            tempY = scrollY - 3 * centerY;

        ballSprite.setOffset(tempX, tempY, getWidth(), getHeight() - 20);
        fireballSprite.setOffset(tempX, tempY, getWidth(), getHeight() - 20);
        batSprite.setOffset(tempX, tempY, getWidth(), getHeight() - 20);

        fielderSprites[fielderIndex].setOffset(tempX, tempY, getWidth(), getHeight() - 20);

        scoreboard.setOrigin(tempX, tempY, getWidth(), getHeight() - 20);

        trainFrontSprite.setOffset(tempX, tempY, getWidth(), getHeight() - 20);
        trainBackSprite.setOffset(tempX, tempY, getWidth(), getHeight() - 20);

        ufoSprite.setOffset(tempX, tempY, getWidth(), getHeight() - 20);
        balloonSprite.setOffset(tempX, tempY, getWidth(), getHeight() - 20);

        explosionSprite.setOffset(tempX, tempY, getWidth(), getHeight() - 20);

        // Only back-layer item slots 0–5 are shifted here, along with every non-null jersey slot.
        for (int j = 0; j < 6; j++) {
            if (bgSprites[j] != null)
                bgSprites[j].setOffset(tempX, tempY, getWidth(), getHeight() - 20);
        }

        for (int k = 0; k < 5; k++) {
            if (billboardSprites[k] != null)
                billboardSprites[k].setOffset(tempX, tempY, getWidth(), getHeight() - 20);
        }

    }

    /**
     * Every call marks all sprites dirty and sets needRepaint, so the whole frame is redrawn each
     * time. Drawing runs from back to front: background and train, jerseys, flyers, scoreboard,
     * pointer, trail, ball, batter, explosion, front items, then the message and the status bar.
     */
    @Override
    public void paint(Graphics g) {

        try {

            needRepaint = true;

            messageBox.requestRedraw();

            ballSprite.setDirty(true);
            ufoSprite.setDirty(true);
            balloonSprite.setDirty(true);
            fireballSprite.setDirty(true);
            trainFrontSprite.setDirty(true);
            trainBackSprite.setDirty(true);

            scoreboard.markDirty();

            batSprite.setDirty(true);
            fielderSprites[fielderIndex].setDirty(true);
            explosionSprite.setDirty(true);

            g.setClip(0, 0, getWidth(), getHeight());

            drawBackground(g);

            for (int k = 0; k < 5; k++) {

                if (billboardSprites[k] != null) {
                    billboardSprites[k].setDirty(true);
                    billboardSprites[k].draw(g);
                }
            }

            ufoSprite.draw(g);

            balloonSprite.draw(g);

            scoreboard.paint(g);

            fielderSprites[fielderIndex].draw(g);

            drawBallTrail(g);

            // drawBallTrail moves the shared ball sprite through the trail points, so its current
            // frame and position have to be set again before the live ball is drawn.
            ballSprite.setFrame(ballHeightLevel);
            ballSprite.setX(ballScreenX);
            ballSprite.setY(ballScreenY);
            ballSprite.draw(g);
            fireballSprite.draw(g);

            batSprite.draw(g);
            explosionSprite.draw(g);

            drawFrontLayer(g);

            // Fill the strip above a background that is shorter than the view
            if (maxScrollY < 0) {
                int oldColor = g.getColor();
                g.setColor(0xffffff);
                g.fillRect(0, 0, getWidth(), -maxScrollY);
                g.setColor(oldColor);
            }

            // A message that is not an end message is painted once and then dropped. Pause and
            // result messages stay until clearMessage runs.
            if (showingMessage) {

                messageBox.paint(g);

                if (!messageIsEnd) {
                    showingMessage = false;
                }
            }

            drawStatusBar(g);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Banner 0 is drawn behind the back-layer items and the train, and banner 1 over them. The
     * work is skipped unless needRepaint is set, and paint always sets it.
     */
    private void drawBackground(Graphics g) {

        int tempY;

        if (needRepaint) {

            if (getHeight() - 20 > bgHeight) {
                drawBanner(g, 0, 0);
                drawBackLayer(g);

                drawTrain(g);

                drawBanner(g, 1, 0);
            } else {
                // With maxScrollY = 20 the banners are lifted by 30, the top of the vertical
                // scroll range. At scrollY = 30 they therefore sit at their base offsets.
                tempY = 3 * maxScrollY / 2;
                drawBanner(g, 0, tempY);
                drawBackLayer(g);

                drawTrain(g);

                drawBanner(g, 1, tempY);
            }

            needRepaint = false;
        }
    }

    private void drawBackLayer(Graphics g) {
        for (int i = 0; i < 6; i++) {

            if (bgSprites[i] != null) {
                bgSprites[i].setDirty(true);
                bgSprites[i].draw(g);
            }
        }
    }

    private void drawFrontLayer(Graphics g) {
        for (int i = 6; i < 8; i++) {

            if (bgSprites[i] != null) {
                bgSprites[i].setDirty(true);
                bgSprites[i].draw(g);
            }
        }
    }

    /**
     * One back-car sprite is drawn trainCarCount times, each step one frame width further from the
     * front. With three cars of width 30 moving right from trainBackX = 100, the cars sit at 100,
     * 70 and 40. The x is then reset to trainBackX so the stored position stays the first car's.
     */
    private void drawTrain(Graphics g) {
        if (trainMode == 6)
            return;

        trainFrontSprite.draw(g);

        for (int i = 0; i < trainCarCount; i++) {

            if (trainDir == 1) {
                trainBackSprite.setX(trainBackX - i * trainBackSprite.getFrameWidth());
            } else {
                trainBackSprite.setX(trainBackX + i * trainBackSprite.getFrameWidth());
            }

            trainBackSprite.setDirty(true);
            trainBackSprite.draw(g);
        }

        trainBackSprite.setX(trainBackX);
    }

    private void drawBanner(Graphics g, int j, int k) {

        // At scrollX == centerX the banner is centred on screen. k lifts it, and bannerOffsets
        // adds a per-banner vertical shift.
        g.drawImage(bannerImages[j], getWidth() / 2 + scrollX - centerX, scrollY - k
                + GameData.bannerOffsets[j], Graphics.TOP | Graphics.HCENTER);
    }

    // Ring buffer of the last ten fireball positions
    private void recordBall(int x, int y, int type) {

        int p;

        // Once ten entries exist, the oldest slot at ballTrailHead is overwritten and the head
        // moves on. Before that, head stays 0 and entries fill 0..count-1.
        if (ballTrailCount >= 10) {
            p = ballTrailHead;
            ballTrailHead = (ballTrailHead + 1) % 10;
        } else {
            p = ballTrailCount++;
        }

        ballTrail[p][0] = x;
        ballTrail[p][1] = y;
        ballTrail[p][2] = type;
    }

    private void drawBallTrail(Graphics g) {

        // Walks from the head through count entries, oldest first. After twelve records the order
        // is slots 2..9 and then 0 and 1.
        int pos = ballTrailHead;

        for (int i = 0; i < ballTrailCount; i++) {

            ballSprite.setX(ballTrail[pos][0]);
            ballSprite.setY(ballTrail[pos][1]);
            ballSprite.setFrame((byte) ballTrail[pos][2]);
            ballSprite.draw(g);

            pos = (pos + 1) % 10;
        }
    }

    /**
     * Runs one frame. It must be called after loadSprites, since it touches the explosion and the
     * other sprites. Any exception, such as state arrays that are too short, is printed, and the
     * rest of that frame is skipped.
     */
    public void update(long elapsed, int _phase, int pitchResult, int ballType, byte[] fielders, byte[] runners,
            boolean pitchPending, int hitLevel, int oppX, int oppY, int batterX) {

        try {

            for (int i = 0; i < fielderStates.length; i++) {
                fielderStates[i] = fielders[i];
            }

            for (int i = 0; i < runnerStates.length; i++) {
                runnerStates[i] = runners[i];
            }

            this.pitchPending = pitchPending;

            // While a train runs, updateTrain adds the frame time to trainTimer itself.
            if (trainMode != 5)
                trainTimer += elapsed;

            // Every ten seconds with no train running, a random draw below 20 plays the train
            // sound (when sound is on) and starts a train.
            if (trainTimer > 10000) {
                trainTimer = 0;

                if (trainMode != 5) {
                    int n = GameLogic.randomBelow(101);

                    if (n < 20) {
                        if (SegaHRK2004Midlet.soundOn)
                            SegaHRK2004Midlet.restartPlayer(SegaHRK2004Midlet.trainPlayer);

                        spawnTrain();
                    }
                }
            }

            // The phase-change flag is computed here, before the phase field is updated below. The
            // updaters therefore still see the old phase while the ball updater receives the new
            // one.
            updateUfo(elapsed);
            updateBalloon(elapsed);
            updateTrain(elapsed);
            updateSceneStates(elapsed, _phase, fielders, runners, hitLevel, oppX);
            updateFielderAnim(elapsed, ballType);
            updateBall(elapsed, _phase, hitLevel, oppX, oppY, batterX, _phase != phase);
            updateBatterAnim(elapsed, pitchResult);

            // A visible explosion plays through and hides itself once its sprite state falls back
            // to 1. While hidden, it is held at animation 0, so the next showing starts from the
            // beginning.
            if (explosionSprite.isVisible()) {
                explosionSprite.setState((byte) 2);
                explosionSprite.update(elapsed, false);

                if (explosionSprite.getState() == 1)
                    explosionSprite.setVisible(false);

            } else {
                explosionSprite.setState((byte) 1);
                explosionSprite.setAnimation((byte) 0, true);
            }

            if (phase != _phase) {
                phase = _phase;
            }

            if (this.pitchResult != pitchResult) {
                this.pitchResult = pitchResult;
            }

            if (lastBallType != ballType) {
                lastBallType = ballType;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onTickIdle(long elapsed) {
    }

    public void enterPhaseOne(long elapsed) {
        phase = 1;
    }

    public void onTickWait(long elapsed) {
    }

    public void onTickEnd(long elapsed) {
    }

    /**
     * Only counts while a pitch is pending, and each pending pitch is checked once. The flyer
     * scores a hit if its current position is within half a frame width, and half of (frame height
     * - 20), of its path target. For a 40×40 frame that means |dx| < 20 and |dy| < 10. A hit sets
     * state 1, a miss sets state 2.
     */
    public boolean checkHit(int targetType) {

        if (pitchPending) {

            int targetSpriteX = ufoX;
            int targetSpriteY = ufoY;
            int targetX = ufoTargetX;
            int targetY = ufoTargetY;
            AnimatedSprite targetSprite = ufoSprite;

            if (targetType == 1) {
                targetSpriteX = balloonX;
                targetSpriteY = balloonY;
                targetX = balloonTargetX;
                targetY = balloonTargetY;
                targetSprite = balloonSprite;
            }

            if (Math.abs(targetSpriteX - targetX) < targetSprite.getFrameWidth() / 2
                    && Math.abs(targetSpriteY - targetY) < (targetSprite.getFrameHeight() - 20) / 2) {

                if (targetType == 0) {
                    ufoState = 1;
                } else if (targetType == 1) {
                    balloonState = 1;
                }

                targetSprite.setState((byte) 2);
                pitchPending = false;
                return true;

            } else {

                if (targetType == 0) {
                    ufoState = 2;
                } else if (targetType == 1) {
                    balloonState = 2;
                }
                pitchPending = false;
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isCentered() {
        return scrollX == centerX && scrollY == centerY;
    }

    /**
     * Maps a depth slot to the flyer in it: 0 for the UFO, 1 for the balloon, and -1 for neither.
     * The UFO is checked first if both share a slot.
     */
    public int ballSlotFor(int slot) {
        if (ufoDepth == slot)
            return 0;
        if (balloonDepth == slot)
            return 1;
        return -1;
    }

    public void forwardBatting(long elapsed, int team, int gamePower, int playerPower, int bonus) {
        setScoreboardBounds(team, gamePower, playerPower, bonus);
    }

    /**
     * Clears the message and, when coming from phase 3 or 4, sets phase 7 and recentres the view.
     * The next update with a different phase is then treated as a change.
     */
    public void onTickRetry(long elapsed) {
        clearMessage();
        scoreboard.markDirty();
        if (phase == 4 || phase == 3) {
            phase = 7;
            scrollTo(centerX, centerY);
        }
    }

    /**
     * Sets the ball's rest position. On a 176×208 screen this gives x = 113 and y = 188/4 - 5 =
     * 42, with frame 0.
     */
    public void computeBallLayout() {
        ballScreenX = getWidth() / 2 + 25;
        ballScreenY = (getHeight() - 20) / 4 - 5;
        ballHeightLevel = 0;
    }

    /**
     * Value 3 plays the sprite's animation while visible, 1 shows it rewound and still, and any
     * other value hides it rewound. Items read the fielders array and jerseys the runners array,
     * and a null array is skipped.
     */
    private void updateSceneStates(long elapsed, int _phase,
            byte[] fielders, byte[] runners, int hitLevel, int oppX) {

        if (fielders != null) {

            for (int i = 0; i < 8; i++) {

                if (bgSprites[i] != null) {

                    if (fielders[i] == 3) {

                        bgSprites[i].setVisible(true);
                        bgSprites[i].setState((byte) 2);
                        bgSprites[i].update(elapsed, false);

                    } else if (fielders[i] == 1) {
                        bgSprites[i].setAnimation((byte) 0, true);
                        bgSprites[i].setState((byte) 1);
                        bgSprites[i].setVisible(true);
                    } else {
                        bgSprites[i].setAnimation((byte) 0, true);
                        bgSprites[i].setState((byte) 1);
                        bgSprites[i].setVisible(false);
                    }
                }
            }
        }

        if (runners != null) {

            for (int k = 0; k < 5; k++) {
                if (billboardSprites[k] != null) {
                    if (runners[k] == 3) {
                        billboardSprites[k].setVisible(true);
                        billboardSprites[k].setState((byte) 2);
                        billboardSprites[k].update(elapsed, false);
                    } else if (runners[k] == 1) {
                        billboardSprites[k].setAnimation((byte) 0, true);
                        billboardSprites[k].setState((byte) 1);
                        billboardSprites[k].setVisible(true);
                    } else {
                        billboardSprites[k].setAnimation((byte) 0, true);
                        billboardSprites[k].setState((byte) 1);
                        billboardSprites[k].setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Result 1 holds frame 0, 2 and 4 play animations 1 and 2, and 0 and 3 keep animation 0
     * running. Any other value leaves the batter untouched for the frame.
     */
    private void updateBatterAnim(long elapsed, int pitchResult) {

        switch (pitchResult) {

            case 1:
                batSprite.setFrame((byte) 0);
                break;

            case 2:
                batSprite.setAnimation((byte) 1, false);
                batSprite.update(elapsed, false);
                batSprite.setState((byte) 2);
                break;

            case 4:
                batSprite.setAnimation((byte) 2, true);
                batSprite.update(elapsed, false);
                batSprite.setState((byte) 2);
                break;

            case 0:
            case 3:
                batSprite.setAnimation((byte) 0, false);
                batSprite.update(elapsed, true);
                batSprite.setState((byte) 2);
                break;
        }

    }

    /**
     * Ball type 1 and 3 play pointer animations 1 and 2, and 0 and 2 keep animation 0. Other
     * values leave the pointer as it was.
     */
    private void updateFielderAnim(long elapsed, int ballType) {
        switch (ballType) {

            case 1:
                fielderSprites[fielderIndex].setAnimation((byte) 1, false);
                fielderSprites[fielderIndex].setState((byte) 2);
                fielderSprites[fielderIndex].update(elapsed, false);
                break;

            case 3:
                fielderSprites[fielderIndex].setAnimation((byte) 2, false);
                fielderSprites[fielderIndex].setState((byte) 2);
                fielderSprites[fielderIndex].update(elapsed, false);
                break;

            case 0:
            case 2:
                fielderSprites[fielderIndex].setAnimation((byte) 0, false);
                fielderSprites[fielderIndex].setState((byte) 2);
                fielderSprites[fielderIndex].update(elapsed, true);
                break;
        }
    }

    /**
     * When the hit animation ends (the sprite state returns to 1), the UFO goes back to idle,
     * targets x = 300 at its current target y, and restarts its path index from 0.
     */
    private void updateUfo(long elapsed) {

        switch (ufoState) {

            case 1:
                ufoSprite.setAnimation((byte) 1, false);
                ufoSprite.update(elapsed, false);

                if (ufoSprite.getState() == 1) {

                    ufoState = 2;
                    ufoSprite.setAnimation((byte) 0, true);
                    ufoTargetX = 300;
                    ballPatternIndex = 0;
                    ballCycleTime = 0;
                }

                break;

            default:

                ufoSprite.setState((byte) 2);
                ufoSprite.setAnimation((byte) 0, false);
                ufoSprite.update(elapsed, true);
                break;

        }

        if (pitchPending) {
            return;
        }

        // Each frame the remaining distance is measured from the current position, so the move
        // eases toward the target. With a total time of 1000 ms, x = 0 and target = 100, a 100 ms
        // frame gives 100 - 100·900/1000 = 10, and the next gives 100 - 90·800/1000 = 28. Once the
        // cycle time reaches the total, x equals the target exactly.
        int dx = ufoTargetX - ufoX;
        int dy = ufoTargetY - ufoY;
        long waitTime = GameData.pathWaitTimes[0];
        long totalTime = GameData.pathTravelTimes[0];

        if (totalTime == 0) {
            return;
        }

        ballCycleTime += elapsed;

        if (ballCycleTime > totalTime) {
            ballCycleTime = totalTime;
        }

        if (dx != 0) {
            ufoX = (int) (ufoTargetX - dx * (totalTime - ballCycleTime) / totalTime);
        }

        if (dy != 0) {
            ufoY = (int) (ufoTargetY - dy * (totalTime - ballCycleTime) / totalTime);
        }

        ufoSprite.setX(ufoX);
        ufoSprite.setY(ufoY);

        // The UFO waits at each point until ballCycleTime also reaches waitTime (pathWaitTimes)
        // before heading for the next point.
        if (ufoX == ufoTargetX && ufoY == ufoTargetY && ballCycleTime >= waitTime) {

            ballCycleTime = 0;
            ballPatternIndex += ballPatternDir;

            // Ping-pong walk over the path points. With pathPointCounts[0] = 8, index 8 reverses
            // the direction and steps back to 6; index -1 reverses and steps to 1.
            if (ballPatternIndex == GameData.pathPointCounts[0] || ballPatternIndex == -1) {

                ballPatternDir *= -1;
                ballPatternIndex += 2 * ballPatternDir;
            }

            ufoTargetX = GameData.flyerPaths[0][ballPatternIndex][0];
            ufoTargetY = GameData.flyerPaths[0][ballPatternIndex][1];
        }
    }

    /**
     * After a hit, the cycle time is reset every frame, so each frame covers elapsed/total of the
     * remaining gap toward y = -100. Integer truncation lets it land on -100 exactly, after which
     * the balloon is back in state 2 at path index 0.
     */
    private void updateBalloon(long elapsed) {

        switch (balloonState) {

            case 1:
                balloonSprite.setAnimation((byte) 0, false);
                balloonSprite.update(elapsed, true);
                runnerCycleTime = 0;
                balloonTargetY = -100;
                if (balloonY == -100) {
                    runnerIndex = 0;
                    balloonState = 2;
                    balloonSprite.setState((byte) 1);
                    balloonSprite.setFrame((byte) 0);
                }
                break;

            default:
                balloonSprite.setState((byte) 1);
                balloonSprite.setFrame((byte) 0);
                break;
        }

        if (pitchPending) {
            return;
        }

        int dx = balloonTargetX - balloonX;
        int dy = balloonTargetY - balloonY;
        long waitTime = GameData.pathWaitTimes[1];
        long totalTime = GameData.pathTravelTimes[1];

        if (totalTime == 0) {
            return;
        }

        runnerCycleTime += elapsed;

        if (runnerCycleTime > totalTime) {
            runnerCycleTime = totalTime;
        }

        if (dx != 0) {
            balloonX = (int) (balloonTargetX - dx * (totalTime - runnerCycleTime) / totalTime);
        }

        if (dy != 0) {
            balloonY = (int) (balloonTargetY - dy * (totalTime - runnerCycleTime) / totalTime);
        }

        balloonSprite.setX(balloonX);
        balloonSprite.setY(balloonY);

        // Unlike the UFO, the balloon loops forward only. With four points, index 3 wraps to 0,
        // and at that point the balloon jumps straight to point 0 instead of flying back.
        if (balloonX == balloonTargetX && balloonY == balloonTargetY && runnerCycleTime >= waitTime) {

            runnerCycleTime = 0;
            runnerIndex = ++runnerIndex % GameData.pathPointCounts[1];
            balloonTargetX = GameData.flyerPaths[1][runnerIndex][0];
            balloonTargetY = GameData.flyerPaths[1][runnerIndex][1];

            if (runnerIndex == 0) {
                balloonX = balloonTargetX;
                balloonY = balloonTargetY;
            }
        }
    }

    private void updateTrain(long elapsed) {

        switch (trainMode) {

            // trainTimer is shared with the spawn timer in update, which leaves it to this case
            // while the train runs.
            case 5:
                // Moves at 100 pixels per second. Time builds up until it is worth at least one
                // pixel (10 ms) and is then reset, losing the remainder: 35 ms gives 3 pixels and
                // the 5 ms left over is dropped.
                trainTimer += elapsed;
                int pixels = (int) (trainTimer * 100 / 1000);

                if (pixels > 0)
                    trainTimer = 0;

                if (trainDir == 1) {
                    trainBackX += pixels;
                    trainFrontX += pixels;

                } else {
                    trainBackX -= pixels;
                    trainFrontX -= pixels;
                }

                break;

            default:
                // A parked train is kept just past the edge it will enter from, with the back car
                // one front width plus 10 pixels further out.
                if (trainDir == 1) {
                    trainFrontX = -20;
                    trainBackX = -20 - (trainFrontSprite.getFrameWidth() + 10);
                } else {
                    trainFrontX = bgWidth + 20;
                    trainBackX = bgWidth + 20 + (trainFrontSprite.getFrameWidth() + 10);
                }
                break;
        }

        trainBackSprite.setX(trainBackX);
        trainFrontSprite.setX(trainFrontX);

        if (trainDir == 1) {

            // The train is done only when the front has passed the far edge by its own width, the
            // 10 px gap and the length of all trainCarCount back cars.
            if (trainFrontX > bgWidth + trainFrontSprite.getFrameWidth() + 10
                    + trainCarCount * trainBackSprite.getFrameWidth())
                trainMode = 6;

        } else if (trainDir == 0) {

            if (trainFrontX < -trainFrontSprite.getFrameWidth() - 10
                    - trainCarCount * trainBackSprite.getFrameWidth()) {
                trainMode = 6;
            }
        }
    }

    /**
     * On a phase change, a new straight path is chosen and the travel clock is reset. Every frame
     * then moves the ball along that path, adds a sideways break (pitch) or an arc (flights),
     * updates the trail, and moves the view to follow or recentre.
     */
    private void updateBall(long elapsed, int phase,
            int hitLevel, int oppX, int oppY, int batterX, boolean phaseChanged) {

        if (phaseChanged) {
            ballAnimating = false;

            int targetX;
            int targetY;

            switch (phase) {

                // Phases 0, 1, 3 and 8 hide both balls and turn the meter on. Phases 5 and 6 show
                // the ball in flight, and 2 shows a pitch on path 1.
                case 3:
                case 8:
                case 0:
                case 1:
                    swingState = 0;
                    ballSprite.setVisible(false);
                    fireballSprite.setVisible(false);
                    scoreboard.setMeterActive(true);
                    break;

                case 5:
                case 6:
                    swingState = oppX;
                    bunted = phase == 6;
                    ballSprite.setVisible(true);
                    fireballSprite.setVisible(false);
                    scoreboard.setMeterActive(false);
                    break;

                case 2:
                    swingState = 1;
                    ballSprite.setVisible(true);
                    fireballSprite.setVisible(false);
                    scoreboard.setMeterActive(true);
                    break;

                case 7:
                    break;

                // Phase 4 hides the ball, shows the explosion after a phase-6 hit, and returns
                // early. Position, trail and scrolling are left untouched for this frame, and the
                // height level stays frozen until the next phase change.
                case 4:
                    scoreboard.markDirty();
                    ballSprite.setVisible(false);
                    fireballSprite.setVisible(false);
                    if (bunted) {
                        explosionSprite.setVisible(true);
                        explosionSprite.setState((byte) 2);
                        explosionSprite.setX(ballScreenX);
                        explosionSprite.setY(ballScreenY);
                    }
                    swingState = oppX;
                    ballAnimating = true;
                    return;
            }

            // In phase 6 the ball aims at the flyer while a pitch is pending: the UFO, or the
            // balloon when oppX is 1. Otherwise it aims at item aim point oppX, and with oppX of
            // -1 it uses the item timeline for hitLevel.
            if (phase == 6) {
                GameLogic.playHitSound(2, -2);
                if (oppX != -1) {
                    if (pitchPending) {
                        targetX = ufoX;
                        targetY = ufoY;
                        if (oppX == 1) {
                            targetX = balloonX;
                            targetY = balloonY;
                        }

                        deltaX = targetX - ballScreenX;
                        deltaY = targetY - ballScreenY;
                    } else {
                        deltaX = GameData.itemAimPoints[oppX][0] - ballScreenX;
                        deltaY = GameData.itemAimPoints[oppX][1] - ballScreenY;
                    }
                } else {
                    deltaX = GameData.itemTimelines[hitLevel][0][2] - ballScreenX;
                    deltaY = GameData.itemTimelines[hitLevel][0][3] - ballScreenY;
                }
            } else if (phase == 5) {
                GameLogic.playHitSound(1, -2);
                // Level 2 aims 15 pixels above the pointer sprite, and the other levels aim at the
                // jersey aim points.
                if (hitLevel == 2) {
                    deltaX = fielderSprites[fielderIndex].getX() - ballScreenX;
                    deltaY = fielderSprites[fielderIndex].getY() - ballScreenY - 15;
                } else {
                    deltaX = GameData.jerseyAimPoints[hitLevel][0] - ballScreenX;
                    deltaY = GameData.jerseyAimPoints[hitLevel][1] - ballScreenY;
                }
            } else {
                // The slot is bounds-checked against pitchPaths; an out-of-range slot, such as -1,
                // keeps the previous path.
                if (swingState >= 0 && swingState < GameData.pitchPaths.length) {
                    ballScreenX = GameData.pitchPaths[swingState][0];
                    ballScreenY = GameData.pitchPaths[swingState][1];
                    deltaX = GameData.pitchPaths[swingState][2] - GameData.pitchPaths[swingState][0];
                    deltaY = GameData.pitchPaths[swingState][3] - GameData.pitchPaths[swingState][1];
                }
            }

            // Start point for the interpolation; it must be taken after ballScreenX/Y may have
            // been reset from pitchPaths above.
            startX = ballScreenX;
            startY = ballScreenY;

            // Flight time comes from the table for the phase. Phase 2 is indexed by batterX, 6 and
            // 5 by hitLevel, and other phases by the path slot. travelDuration is the divisor
            // below.
            if (phase == 2) {
                travelDuration = GameData.pitchTimes[batterX];
            } else if (phase == 6) {
                travelDuration = GameData.homeRunFlightTimes[hitLevel];
            } else if (phase == 5) {
                travelDuration = GameData.foulFlightTimes[hitLevel];
            } else if (swingState >= 0 && swingState < GameData.pitchPaths.length) {
                travelDuration = GameData.pitchPaths[swingState][4];
            }

            elapsedTravel = 0;
        }

        // Clamps the time so the ball stops exactly at its end point.
        if (elapsedTravel + elapsed < travelDuration) {
            elapsedTravel += elapsed;
        } else {
            elapsedTravel = travelDuration;
        }

        // Straight-line position: with deltaX = 100 and a 2000 ms flight, 500 ms in gives
        // 100·500/2000 = 25 pixels.
        long t = deltaX * elapsedTravel / travelDuration;
        long u = deltaY * elapsedTravel / travelDuration;
        ballScreenX = startX + (int) t;
        ballScreenY = startY + (int) u;

        if (!ballAnimating) {
            // The frame grows with screen Y: y = 150 gives 25·3/71 = 1 and y = 196 gives 3. The
            // result is clamped to 0..3, and a zero deltaY keeps the previous level.
            if (deltaY > 0) {
                ballHeightLevel = (byte) ((ballScreenY - 125) * 3 / 71);
            } else if (deltaY < 0) {
                ballHeightLevel = (byte) ((ballScreenY - 125) * 3 / 71);
            }

            ballHeightLevel = ballHeightLevel < 0 ? 0 : ballHeightLevel;
            ballHeightLevel = ballHeightLevel > 3 ? 3 : ballHeightLevel;
        }

        if (phase == 2) {
            int factor = (ballScreenY - startY) * 100 / deltaY;

            if (factor > 60) {
                // After 60% of the way the pitch starts to break sideways. At 100% the ball is
                // moved by the full GameData.pitchBreaks[oppY]; at 80% it is moved by half of it.
                ballScreenX += (factor - 60) * GameData.pitchBreaks[oppY] / 40;
            }

        } else if (phase == 6 || phase == 5) {
            // Adds an arc in the direction of travel that peaks at 75% of the way and is zero at
            // both ends. Both formulas give 0.85·deltaY at 75%. With deltaY = -100 at 50%, the
            // rise is 50·85·(-100)/7500 = -56, lifting the ball 56 pixels higher.
            int rise = 0;

            int factor = (ballScreenY - startY) * 100 / deltaY;

            if (factor > 75) {
                rise = (100 - factor) * (85 * deltaY) / (25 * 100);
            } else {
                rise = (factor * 85 * deltaY) / (25 * 300);
            }

            ballScreenY += rise;
        }

        ballSprite.setFrame(ballHeightLevel);
        ballSprite.setX(ballScreenX);
        ballSprite.setY(ballScreenY);

        fireballSprite.setFrame(ballHeightLevel);
        fireballSprite.setX(ballScreenX);
        fireballSprite.setY(ballScreenY);

        // The trail is recorded only during phase 6 and is cleared in every other phase.
        if (phase == 6) {
            fireballSprite.setVisible(true);
            recordBall(ballScreenX, ballScreenY, ballHeightLevel);
        } else {
            ballTrailCount = 0;
            ballTrailHead = 0;
        }

        // Sprites are marked dirty only when the frame or position actually changed.
        if (lastBallHeight != ballHeightLevel) {
            lastBallHeight = ballHeightLevel;
            ballSprite.setDirty(true);
            fireballSprite.setDirty(true);
        }

        if (lastBallX != ballScreenX) {
            lastBallX = ballScreenX;
            fireballSprite.setDirty(true);
            ballSprite.setDirty(true);
        }

        if (lastBallY != ballScreenY) {
            lastBallY = ballScreenY;
            ballSprite.setDirty(true);
            fireballSprite.setDirty(true);
        }

        int shiftX = 0;
        int shiftY = 0;

        // During flights the view follows the ball, keeping it 66 pixels from the left and right
        // edges and 40 pixels from the top and bottom. The shift is added to the centre scroll. In
        // other phases the view drifts back to centre at 50 px/s unless a message is showing.
        if (phase == 6 || phase == 5) {

            if (ballScreenX < 66 + centerX) {
                shiftX = 66 + centerX - ballScreenX;
            } else if (ballScreenX > getWidth() + centerX - 66) {
                shiftX = getWidth() + centerX - 66 - ballScreenX;
            }

            if (getHeight() - 20 >= bgHeight) {

                if (ballScreenY < 40 + maxScrollY) {
                    shiftY = 40 + maxScrollY - ballScreenY;
                } else if (ballScreenY > getHeight() - 20 + maxScrollY - 40) {
                    shiftY = getHeight() - 20 + maxScrollY - 40 - ballScreenY;
                }
            } else {
                if (ballScreenY < 40 + maxScrollY) {
                    shiftY = 40 + maxScrollY - ballScreenY;
                } else if (ballScreenY > getHeight() - 20 + maxScrollY - 40) {
                    shiftY = getHeight() - 20 + maxScrollY - 40 - ballScreenY;
                }
            }
            if (shiftX != 0 || shiftY != 0) {
                scrollTo(shiftX + centerX, shiftY + centerY);
            }

        } else {
            if (!showingMessage) {
                if (!isCentered()) {
                    panToward(50, elapsed);
                }
            }
        }
    }

    /**
     * Heads for (centerX, 3·centerY) as passed to panStep.
     */
    public void panToward(int speed, long elapsed) {
        panStep(centerX, 3 * centerY, speed, elapsed);
    }

    /**
     * Moves the scroll toward (maxScrollX - targetX, 3·maxScrollY/2 - targetY) by at most the
     * pixels earned since the last step, never overshooting. With maxScrollX = 176 and targetX =
     * 88, the goal x is 88. At speed 50, 30 ms gives 1 pixel. It returns true when already at the
     * goal, or when the clamped result lands on an edge or the goal with |scrollY| at
     * maxScrollY/2.
     */
    public boolean panStep(int targetX, int targetY, int speed, long elapsed) {

        int limitX = maxScrollX - targetX;
        int limitY = 3 * maxScrollY / 2 - targetY;
        int newX = scrollX;
        int newY = scrollY;
        boolean arrived = false;

        panTimer += elapsed;

        int pixels = (int) (panTimer * speed / 1000);

        if (pixels > 0) {
            panTimer = 0;

            if (scrollX < limitX) {

                if (scrollX < limitX - pixels) {
                    newX += pixels;
                } else {
                    newX += limitX - scrollX;
                }

            } else if (scrollX > limitX) {

                if (scrollX > limitX + pixels) {
                    newX -= pixels;
                } else {
                    newX -= scrollX - limitX;
                }
            }

            if (scrollY < limitY) {

                if (scrollY < limitY - pixels) {
                    newY += pixels;
                } else {
                    newY += limitY - scrollY;
                }

            } else if (scrollY > limitY) {

                if (scrollY > limitY + pixels) {
                    newY -= pixels;
                } else {
                    newY -= scrollY - limitY;
                }
            }

            if (scrollX == limitX && scrollY == limitY) {
                arrived = true;
                return true;
            }

            scrollTo(newX, newY);

            int x = scrollX;
            int y = Math.abs(scrollY);

            if ((x == maxScrollX || x == 0) && y == maxScrollY / 2) {

                arrived = true;

            } else if ((x == limitX) && y == maxScrollY / 2) {

                arrived = true;

            } else if (scrollY == limitY && (x == maxScrollX || x == 0)) {

                arrived = true;
            }
        }

        return arrived;
    }

    public void setScoreboardBounds(int team, int gamePower, int playerPower, int bonus) {
        scoreboard.setValues(team, gamePower, playerPower, bonus);
    }

    public void setNeedRepaint(boolean needRepaint) {
        this.needRepaint = needRepaint;
    }

    /**
     * Shows lines as a message. A non-end message disappears after the next paint.
     */
    public void showMessage(String[] lines, boolean isEnd) {

        showingMessage = true;
        messageIsEnd = isEnd;

        messageBox.setLines(lines, lines.length);
        messageBox.requestRedraw();
    }

    /**
     * Also forces the background to repaint.
     */
    public void clearMessage() {
        showingMessage = false;
        messageIsEnd = false;
        resultLines = null;
        setNeedRepaint(true);
    }

    public void setLabels(String pause, String exit) {
        pauseLabel = pause;
        exitLabel = exit;
    }

    /**
     * Builds the end-of-game lines and shows them until cleared. At level counts 2 or 3, a score
     * of at least 20000 also plays that level's batter sound.
     */
    public void showResult(int score, int distance,
            int homeRuns, int fouls) {

        showingMessage = true;
        messageIsEnd = true;

        // The extra King lines are shown when score is 999999999 or exactly 99 home runs are
        // reached.
        if (score == 999999999 || homeRuns == 99)
            resultLines = new String[] {
                    "游戏结束",
                    new StringBuffer()
                            .append("得分：")
                            .append(score).toString(),
                    new StringBuffer()
                            .append("距离：")
                            .append(distance).toString(),
                    new StringBuffer()
                            .append("本垒打：")
                            .append(homeRuns).toString(),
                    "You are the",
                    "Home Run King!"
            };

        else
            resultLines = new String[] {
                    "游戏结束",
                    new StringBuffer()
                            .append("得分：")
                            .append(score).toString(),
                    new StringBuffer()
                            .append("距离：")
                            .append(distance).toString(),
                    new StringBuffer()
                            .append("本垒打：")
                            .append(homeRuns).toString()
            };

        messageBox.setLines(resultLines, resultLines.length);
        messageBox.requestRedraw();

        if (SegaHRK2004Midlet.levelCount < 4) {
            if (SegaHRK2004Midlet.levelCount == 2 && score >= 20000)
                SegaHRK2004Midlet.restartPlayer(SegaHRK2004Midlet.batterSounds[SegaHRK2004Midlet.levelCount]);
            else if (SegaHRK2004Midlet.levelCount == 3 && score >= 20000)
                SegaHRK2004Midlet.restartPlayer(SegaHRK2004Midlet.batterSounds[SegaHRK2004Midlet.levelCount]);

        }
    }

    /**
     * Stops every sound and shows a single-line message that persists until clearMessage.
     */
    public void showPause() {
        SegaHRK2004Midlet.stopAllSounds();
        showingMessage = true;
        messageIsEnd = true;

        messageBox.setLines(new String[] {
                "Game Paused"
        }, 1);
        messageBox.requestRedraw();
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    /**
     * Key 0 starts a train when none is running. Every key is then passed to the listener, which
     * must be set before any key arrives.
     */
    protected void keyPressed(int keyCode) {

        if (keyCode == KEY_NUM0 && trainMode != 5) {

            spawnTrain();
        }

        inputListener.handleKeyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {

        inputListener.handleKeyReleased(keyCode);
    }

    protected void keyRepeated(int keyCode) {

        inputListener.handleKeyRepeated(keyCode);
    }

    /**
     * Picks two to seven back cars and a random direction, and parks the train just outside the
     * edge it enters from. The front image is swapped only when the direction changes, so the
     * current image already faces the right way otherwise.
     */
    private void spawnTrain() {
        trainCarCount = 2 + GameLogic.randomBelow(6);
        trainMode = 5;
        // A train starts from a zeroed clock, or the spawn time gathered in update moves it at once.
        trainTimer = 0;

        byte dir;

        // random direction
        dir = (byte) (GameLogic.randomBelow(2) == 0 ? 1 : 0);

        if (dir == 0) {

            if (dir != trainDir) {

                trainFrontSprite.setImage(trainLeftImage, 1, (byte) 1, GameData.trainPattern);
            }
            trainFrontX = bgWidth + 20;
            trainBackX = bgWidth + 20 + trainFrontSprite.getFrameWidth() + 10;

        } else {

            if (dir != trainDir) {

                trainFrontSprite.setImage(trainRightImage, 1, (byte) 1, GameData.trainPattern);
            }

            trainFrontX = -20;
            trainBackX = -20 - trainFrontSprite.getFrameWidth() - 10;
        }

        trainDir = dir;
    }

    /**
     * Digits, pound and star are returned as their own key codes, so they are never translated
     * into game actions. Every other key goes to the default mapping.
     */
    public int getGameAction(int keyCode) {

        switch (keyCode) {

            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
            case KEY_POUND:
            case KEY_STAR:
                return keyCode;
            default:
                return super.getGameAction(keyCode);
        }
    }

    /**
     * Fills the bottom 20-pixel strip in white and draws the pause label at the left and the exit
     * label right-aligned 1 pixel from the edge. The colour is restored afterwards, but the large
     * bold font stays set.
     */
    public void drawStatusBar(Graphics g) {

        int oldColor = g.getColor();

        int startX = 0;
        int startY = getHeight() - 20;

        g.setColor(0xffffff);
        g.fillRect(startX, startY, getWidth(), 20);

        g.setColor(0x000000);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString(pauseLabel, startX + 2, startY + 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(exitLabel, getWidth() - g.getFont().stringWidth(exitLabel) - 1, startY + 2, Graphics.TOP | Graphics.LEFT);

        g.setColor(oldColor);
    }

    protected void showNotify() {
        System.out.println("view:show");
        repaint();
        serviceRepaints();
    }

    /**
     * When the canvas is hidden, the controller is put into phase 5 and its pause menu is shown,
     * unless it is already paused. The state listener must be set before the screen can be hidden.
     */
    protected void hideNotify() {
        System.out.println("view:hide");

        if (!stateListener.isPaused()) {
            stateListener.phase = 5;
            stateListener.showPauseMenu();
        }

        repaint();
        serviceRepaints();
    }

    public void setStateListener(GameController stateListener) {
        this.stateListener = stateListener;
    }
}
