package peltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static peltaro.Emulator.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

import mlib.HighScoreScreen;
import mlib.MenuCanvas;
import mlib.T9TextField;

/**
 * Plays real games in the shared host. Each test leaves at the main menu so that the next test can
 * start from it.
 */
public class GameTest {
  private SegaHRK2004Midlet midlet;
  private GameController controller;
  private GameScreen screen;
  private GameLogic logic;

  @Before
  public void startGame() {
    startGame(true);
  }

  /**
   * Fire on the first menu entry opens the batter screen, and choose starts a game with the batter
   * shown.
   */
  private void startGame(boolean skipIntro) {
    midlet = start();
    current(MenuCanvas.class, 5000);
    press(FIRE);
    current(ScreenCanvas.class, 5000);
    command(SegaHRK2004Midlet.chooseCommand);
    screen = current(GameScreen.class, 5000);
    controller = play(midlet, skipIntro);
    logic = (GameLogic) field(controller, "gameLogic");
  }

  /** Swings the given time after the pitch's clock starts; returns whether it scored. */
  private boolean swing(long delay) throws InterruptedException {
    // Stage 2 is a pitch whose clock is running.
    waitUntil("a pitch", 20000, () -> logic.getGameStage() == 2);
    int score = logic.getScore();
    int fails = logic.getFailCount();
    // lastTickTime marks the pitch's start. With a tick at 10000, a delay of 850 and now at 10300,
    // this sleeps 550. It sleeps not at all once the time has passed.
    Thread.sleep(Math.max(0, GameLogic.lastTickTime + delay - System.currentTimeMillis()));
    press(FIRE);
    // Only a rise in the score or in the miss count ends this wait.
    waitUntil("the swing's outcome", 10000, () -> logic.getScore() > score || logic.getFailCount() > fails);
    return logic.getScore() > score;
  }

  @Test
  public void timedSwingsScoreAndTenMissesEndTheGame() throws Exception {
    int tries = 0;
    // A swing in the window is a home run or, by chance, a foul, which counts as a miss.
    while (!swing(850)) {
      // Eight tries leave room for chance fouls before a home run comes.
      assertTrue("no home run in 8 timed swings", ++tries < 8);
    }
    assertEquals(2, logic.getHitState());
    int fails = logic.getFailCount();
    // A swing at 0 ms comes before the window, so it is a miss with hit state 0.
    assertFalse(swing(0));
    assertEquals(0, logic.getHitState());
    assertEquals(fails + 1, logic.getFailCount());

    // Nine misses already, then the next pitch let go by.
    while (logic.getFailCount() < 9) {
      // recordFail counts misses directly, so no pitches need to be played for them.
      logic.recordFail();
    }
    waitUntil("the game to end", 20000, () -> screen.resultLines != null);
    assertEquals(10, logic.getFailCount());
    assertEquals("游戏结束", screen.resultLines[0]);
    assertEquals("得分：" + logic.getScore(), screen.resultLines[1]);
    assertEquals("确定", field(screen, "exitLabel"));
    int score = logic.getScore();

    press(SOFT_RIGHT);
    released(controller);
    // A score that makes the table asks for initials first.
    if (score > 1165) {
      current(T9TextField.class, 5000);
      command(HighScoreScreen.okCommand);
      current(ScreenCanvas.class, 5000);
      command(SegaHRK2004Midlet.okCommand);
    }
    current(MenuCanvas.class, 5000);
    // Closing after a finished game releases the game a second time.
    close();
    // The restart leaves the host at a fresh menu for the tests that follow.
    restart();
  }

  @Test
  public void pitchesComeOnTimeAfterTheIntroPlaysThrough() throws Exception {
    // A new start plays the intro again; this time no key skips it.
    quitGame(controller);
    close();
    restart();
    startGame(false);
    // Play opens with a two-second hold (stage 3); the first pitch follows some 2 s later.
    waitUntil("the first pitch", 10000, () -> logic.getGameStage() == 2);
    quitGame(controller);
  }

  @Test
  public void pauseResumeAndTrain() throws Exception {
    press(SOFT_LEFT);
    // Phase 5 is the pause with its message shown. A second left press resumes play.
    assertEquals(5, controller.phase);
    assertTrue(controller.isPaused());
    assertTrue(screen.showingMessage);
    press(SOFT_LEFT);
    assertEquals(0, controller.phase);
    assertFalse(controller.isPaused());

    // The host hides the game, as an incoming call does.
    onEventThread(() -> Display.getDisplay(midlet).setCurrent(new Form("call")));
    waitUntil("the pause", 5000, controller::isPaused);
    assertEquals(5, controller.phase);
    onEventThread(() -> Display.getDisplay(midlet).setCurrent(screen));
    current(GameScreen.class, 5000);
    press(SOFT_LEFT);
    assertFalse(controller.isPaused());

    // Key 0 sends a train from its entry point, whatever time the spawn clock has gathered.
    waitUntil("play time", 10000, () -> (Long) field(screen, "trainTimer") >= 2000);
    press(Canvas.KEY_NUM0);
    assertEquals((byte) 5, field(screen, "trainMode"));
    int start = (Integer) field(screen, "trainFrontX");
    boolean right = (Byte) field(screen, "trainDir") == 1;
    // A train enters 20 px beyond the edge it starts from: at -20 going right, or at bgWidth + 20
    // going left. The 60 px allows for frames already drawn.
    assertTrue(start + "", Math.abs(start - (right ? -20 : (Integer) field(screen, "bgWidth") + 20)) < 60);
    Thread.sleep(300);
    assertEquals((byte) 5, field(screen, "trainMode"));
    int now = (Integer) field(screen, "trainFrontX");
    assertTrue("the train moves across", right ? now > start : now < start);

    quitGame(controller);
  }

  @Test
  public void exitDialog() {
    press(SOFT_RIGHT);
    // Phase 7 is the exit dialog. Left reads yes and right reads no, so right returns to play.
    assertEquals(7, controller.phase);
    assertTrue(controller.isPaused());
    assertEquals("是", field(screen, "pauseLabel"));
    assertEquals("否", field(screen, "exitLabel"));
    press(SOFT_RIGHT);
    assertEquals(0, controller.phase);
    assertFalse(controller.isPaused());

    press(SOFT_RIGHT);
    press(SOFT_LEFT);
    ScreenCanvas table = current(ScreenCanvas.class, 5000);
    assertTrue(table.texts.contains("高分排行"));
    released(controller);
    command(SegaHRK2004Midlet.okCommand);
    current(MenuCanvas.class, 5000);
  }
}
