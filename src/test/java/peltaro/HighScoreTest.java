/*
 * Hands a finished game's score to the MIDlet, types initials on the multi-tap entry screen, and
 * checks both the table shown and the table read back from storage. A second test counts the
 * batters that right cycles through, before and after high scores are added to the table. Keys and
 * commands go through the host's event thread, and each one settles before the next, so every
 * check sees the screen that the last step left.
 */
package peltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static peltaro.Emulator.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import mlib.HighScoreScreen;
import mlib.MenuCanvas;
import mlib.T9TextField;

public class HighScoreTest {
  private SegaHRK2004Midlet midlet;

  @Before
  public void atTheMenu() {
    midlet = start();
    current(MenuCanvas.class, 5000);
  }

  /** Ends a game with this score, as the game's OK does, and shows the initials screen. */
  private T9TextField scored(int score) {
    SegaHRK2004Midlet.markGameOver();
    // Runs on the event thread, where the host delivers commands, so the screen change is queued
    // like one from the game.
    onEventThread(() -> midlet.showScoreScreen(midlet, SegaHRK2004Midlet.okCommand, score, 7, 0));
    return current(T9TextField.class, 5000);
  }

  @Test
  public void newHighScoreTakesInitials() {
    // 19999 beats the lowest entry in the table, so the initials screen comes up.
    scored(19999);
    // Two taps of 2 give B, and RIGHT commits it, so nothing is left pending.
    typed("B", "", Canvas.KEY_NUM2, Canvas.KEY_NUM2, RIGHT);
    typed("B", "o", DOWN, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6);
    typed("Bo ", "", RIGHT, RIGHT);
    typed("Bo", "", LEFT);
    typed("Bo ", "a", RIGHT, Canvas.KEY_NUM2);
    // With a letter pending, LEFT drops only that letter and keeps the space before it.
    typed("Bo ", "", LEFT);
    typed("Bo ", "D", UP, Canvas.KEY_NUM3);
    command(HighScoreScreen.okCommand);

    ScreenCanvas table = current(ScreenCanvas.class, 5000);
    assertEquals(table.texts.indexOf("Bo D") + 1, table.texts.indexOf("19999"));
    // A new screen reads table 0 back from the record store, which shows the score was saved and
    // not only drawn.
    HighScoreScreen stored = new HighScoreScreen(null, 0);
    boolean found = false;
    for (int i = 0; i < 5; i++) {
      found |= stored.getScore(i) == 19999;
    }
    assertTrue(found);
    command(SegaHRK2004Midlet.okCommand);
    current(MenuCanvas.class, 5000);
  }

  /** Counts the batters that right cycles through on the batter screen. */
  private int batters() {
    press(FIRE);
    current(ScreenCanvas.class, 5000);
    int count = 0;
    // Right wraps, so the loop stops when KC shows again: with two batters unlocked, the first
    // RIGHT shows 25 Cent at count 1 and the second shows KC at count 2.
    do {
      count++;
      press(RIGHT);
    } while (!"KC".equals(current(ScreenCanvas.class, 5000).texts.elementAt(0)));
    command(SegaHRK2004Midlet.backCommand);
    current(MenuCanvas.class, 5000);
    return count;
  }

  private void tableScore(int score) {
    scored(score);
    command(HighScoreScreen.okCommand);
    current(ScreenCanvas.class, 5000);
    command(SegaHRK2004Midlet.okCommand);
    current(MenuCanvas.class, 5000);
  }

  @Test
  public void tableScoresOf20000UnlockUpToTwoBatters() {
    assertEquals(2, batters());
    tableScore(25000);
    assertEquals(3, batters());
    tableScore(21000);
    tableScore(22000);
    assertEquals(4, batters());
  }
}
