/*
 * Checks the game's rules and the mlib screens directly, by building GameLogic, HighScoreScreen,
 * AppSettings, PagedTextCanvas, T9TextField, ScreenCanvas, AnimatedSprite and MenuCanvas objects
 * inside the started host. Game rules are driven with times passed in by the test, not by waiting
 * on the clock, and private fields are set or read by reflection to reach exact cases. One shared
 * listener records every command and screen it receives in heard, so each test compares that flat
 * list with the pairs it expects. The host is started before each test because displays and images
 * need it.
 */
package peltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static peltaro.Emulator.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import mlib.AppSettings;
import mlib.DisplayNavigator;
import mlib.HighScoreScreen;
import mlib.MenuCanvas;
import mlib.PagedTextCanvas;
import mlib.T9TextField;

/** The rules that the jobs rest on, in the running host. */
public class RulesTest {
  private SegaHRK2004Midlet midlet;
  /** What a listener was given: a command and its screen, in turn. */
  private final List<Object> heard = new ArrayList<>();
  /**
   * Appends the command and then its screen, so two events give a flat list of four items,
   * compared with Arrays.asList pairs.
   */
  private final CommandListener listener = (command, screen) -> heard.addAll(Arrays.asList(command, screen));

  @Before
  public void host() {
    // A started MIDlet supplies the Display that show and the screen constructors use.
    midlet = start();
  }

  /**
   * Looks only in the object's own class, not the classes it extends, and sets int fields only.
   */
  private static void set(Object owner, String name, int value) throws Exception {
    java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.setInt(owner, value);
  }

  private void show(Displayable screen) {
    onEventThread(() -> Display.getDisplay(midlet).setCurrent(screen));
    // setCurrent runs on the event thread, and the wait covers the screen change it queues.
    waitUntil("the screen", 5000, () -> current() == screen);
  }

  /** A pitch on lane 0, whose window is 1500 ms, swung at the given timing. */
  private GameLogic swungAt(int timing, int batter) {
    // Each call builds a fresh GameLogic, so results never carry over from one swing to the next.
    GameLogic logic = new GameLogic(1000, false);
    logic.setDifficulty(batter);
    logic.resetGame();
    logic.resetTiming();
    logic.start(1000, 0);
    logic.advanceTime(1);
    assertEquals(2, logic.getGameStage());
    // Clearing the static tick clock makes the event update and the press both fall at the given
    // timing less 400 on one scale.
    GameLogic.lastTickTime = 0;
    logic.updateEvent(timing - 400);
    logic.onPress(timing - 400, new GameScreen((byte) 0));
    return logic;
  }

  private static boolean hit(GameLogic logic) {
    // A home run counts its combo and hitState 1 counts its hit count. Either one reading exactly
    // 1 means this single swing scored.
    return logic.getHitState() == 2 && logic.getCombo() == 1 || logic.getHitState() == 1 && logic.getHitCount() == 1;
  }

  @Test
  public void timingBandsAndOutcomes() {
    // The window runs from 863 to 1387 inclusive: one ms either side gives hitState 0.
    assertEquals(0, swungAt(862, 0).getHitState());
    assertTrue(hit(swungAt(863, 0)));
    assertTrue(hit(swungAt(1387, 0)));
    assertEquals(0, swungAt(1388, 0).getHitState());
    // The band sets the lane: early left, centre middle, late right, mirrored for batter 1.
    assertEquals(0, swungAt(870, 0).getNoteIndex() % 5);
    assertEquals(2, swungAt(1100, 0).getNoteIndex() % 5);
    assertEquals(4, swungAt(1380, 0).getNoteIndex() % 5);
    // Each side band splits into its two lanes at its middle, up to its last ms.
    assertEquals(3, swungAt(1280, 0).getNoteIndex() % 5);
    assertEquals(4, swungAt(1300, 0).getNoteIndex() % 5);
    assertEquals(4, swungAt(1387, 0).getNoteIndex() % 5);
    assertEquals(4, swungAt(870, 1).getNoteIndex() % 5);

    // A pitch let go by is a miss once its time is up.
    GameLogic logic = swungAt(862, 0);
    // The miss is counted by advancing time after a swing outside the window, not by the swing
    // itself.
    logic.advanceTime(2000);
    logic.advanceTime(1);
    assertEquals(3, logic.getGameStage());
    assertEquals(1, logic.getFailCount());
  }

  @Test
  public void aResultOf20000ShowsWithoutTheClipThatFailedToLoad() {
    SegaHRK2004Midlet.soundOn = true;
    SegaHRK2004Midlet.levelCount = 2;
    // Sound is on and the clip for level 2 is null, so showResult must still build its lines
    // without that clip.
    assertNull(SegaHRK2004Midlet.batterSounds[2]);
    GameScreen screen = new GameScreen((byte) 0);
    screen.showResult(25000, 900, 3, 2);
    assertEquals("得分：25000", screen.resultLines[1]);
  }

  private static int gain(GameLogic logic, boolean targetHit) {
    int before = logic.getScore();
    logic.refreshScore(targetHit);
    return logic.getScore() - before;
  }

  private static void between(int low, int high, int value) {
    // Both bounds are inclusive, and the message names the value and the range when the check
    // fails.
    assertTrue(value + " in " + low + ".." + high, value >= low && value <= high);
  }

  @Test
  public void scoringAndMultipliers() throws Exception {
    GameLogic logic = new GameLogic(1000, false);
    set(logic, "hitState", 2);
    set(logic, "noteIndex", 0);
    set(logic, "result", 4);
    // A base of 770 plus up to 7 percent, times 2 for a target, and one more for each repeat.
    between(1540, 1646, gain(logic, false));
    assertEquals(" x2", logic.getMessage());
    between(2310, 2469, gain(logic, false));
    assertEquals(" x3", logic.getMessage());
    set(logic, "result", 5);
    // Setting a new result takes the factor back to x2.
    between(1540, 1646, gain(logic, false));
    assertEquals(" x2", logic.getMessage());
    // Each range is the base range, 770 to 823, times the factor shown: with a target it is 770 ×
    // 5 to 823 × 5, so 3850 to 4115.
    between(3850, 4115, gain(logic, true));
    assertEquals(" x5", logic.getMessage());
    set(logic, "result", -1);
    // With result -1 no factor applies, and getMaxPoints reports the same base range.
    between(770, 823, gain(logic, false));
    between(770, 823, logic.getMaxPoints());
    set(logic, "hitState", 1);
    // hitState 1 earns nothing from refreshScore.
    assertEquals(0, gain(logic, false));

    logic.addScore(999999999);
    assertEquals(999999999, logic.getScore());
    // Adding Integer.MAX_VALUE at the cap does not wrap to a negative score: the score stays at
    // 999999999.
    logic.addScore(Integer.MAX_VALUE);
    assertEquals(999999999, logic.getScore());
  }

  @Test
  public void theGameEndsAtTenMissesOrTheScoreCap() {
    GameLogic logic = new GameLogic(1000, false);
    logic.markPaused();
    // gameOver is static and also set by real games, so it is cleared before the test checks which
    // miss sets it.
    SegaHRK2004Midlet.gameOver = false;
    for (int i = 0; i < 9; i++) {
      logic.recordFail();
    }
    // After nine misses the next clock update keeps menuState at 1 (play). After the tenth, the
    // update makes it 2 and sets gameOver.
    logic.updateClock(2000);
    assertEquals(1, logic.getMenuState());
    assertFalse(SegaHRK2004Midlet.gameOver);
    logic.recordFail();
    logic.updateClock(3000);
    assertEquals(2, logic.getMenuState());
    assertTrue(SegaHRK2004Midlet.gameOver);

    logic = new GameLogic(1000, false);
    logic.markPaused();
    // Reaching the score cap ends the game in the same way, with no misses at all.
    logic.addScore(999999999);
    logic.updateClock(2000);
    assertEquals(2, logic.getMenuState());
  }

  @Test
  public void highScoreRankInsertAndStore() {
    Command back = new Command("back", Command.BACK, 0);
    // Table 1 is used, with its stored scores. The new 1650 goes below the 1650 already there, and
    // 1350 shows that the old last entry dropped off.
    HighScoreScreen table = new HighScoreScreen(new DisplayNavigator(Display.getDisplay(midlet)), 1);
    // A tie ranks below the score already there; the last entry drops off.
    assertTrue(table.submitScore(1650, 3, true, listener, back));
    table.commandAction(HighScoreScreen.okCommand, null);
    int[] expected = { 1950, 1650, 1650, 1600, 1350 };
    for (int i = 0; i < 5; i++) {
      assertEquals(expected[i], table.getScore(i));
      // A new screen on the same table, with no navigator, reads the stored list, so the insert
      // was saved.
      assertEquals(expected[i], new HighScoreScreen(null, 1).getScore(i));
    }
    // A place past the fifth reads as -1.
    assertEquals(-1, table.getScore(5));
    // A score below the table does not rank: with autoClose the back command goes straight on.
    assertFalse(table.submitScore(1000, 1, true, listener, back));
    // The listener hears the back command with a null screen, straight from submitScore.
    assertEquals(Arrays.asList(back, null), heard);
  }

  @Test
  public void settingsDefaultsAndSave() {
    AppSettings settings = new AppSettings();
    assertTrue(settings.load());
    for (int i = 0; i < AppSettings.RECORD_COUNT; i++) {
      assertEquals(AppSettings.DEFAULT_VALUES[i], settings.getValue(i));
    }
    settings.setValue(3, 42);
    AppSettings unsaved = new AppSettings();
    unsaved.load();
    // A value set but not yet saved is not seen by a new load.
    assertEquals(-1, unsaved.getValue(3));
    settings.save();
    AppSettings saved = new AppSettings();
    saved.load();
    assertEquals(42, saved.getValue(3));
    assertEquals(1, saved.getValue(1));
  }

  @Test
  public void textWrapsAndPages() {
    Font font = Font.getDefaultFont();
    // Lines are wrapped to 60 pixels, and the newline forces end onto a line of its own.
    Vector lines = PagedTextCanvas.wrapText("one two three four five six seven\nend", font, 60);
    assertEquals("end", lines.lastElement());
    StringBuilder words = new StringBuilder();
    for (Object line : lines) {
      assertTrue(line.toString(), font.stringWidth(line.toString()) < 60);
      words.append(line).append(' ');
    }
    assertEquals(Arrays.asList("one", "two", "three", "four", "five", "six", "seven", "end"),
        Arrays.asList(words.toString().trim().split(" +")));

    StringBuilder text = new StringBuilder();
    for (int i = 0; i < 40; i++) {
      text.append("line ").append(i).append('\n');
    }
    // Forty newline-separated lines are enough to need several pages.
    PagedTextCanvas pages = new PagedTextCanvas(0, 0, -1, -1, null, null, null, "title", text.toString(), 0);
    int last = pages.getPageCount() - 1;
    assertTrue(last > 0);
    pages.setPage(last);
    assertEquals(pages.wrappedLines.size() - 1, field(pages, "lastLineIndex"));
    pages.setPage(last - 1);
    // The last page ends on the last wrapped line, and the page before it ends sooner.
    assertTrue((Integer) field(pages, "lastLineIndex") < pages.wrappedLines.size() - 1);
    // A page outside the text changes nothing.
    pages.setPage(-1);
    pages.setPage(last + 1);
    // Both out-of-range calls leave the page at last - 1, the page set before them.
    assertEquals(last - 1, field(pages, "currentPage"));
  }

  @Test
  public void multiTapCyclingCommitDelayAndLength() throws Exception {
    AtomicInteger ticks = new AtomicInteger();
    // Counts calls to run, which the field's cursor timer makes on each tick.
    T9TextField field = new T9TextField("title", "message", "help", 3) {
      public void run() {
        ticks.incrementAndGet();
        super.run();
      }
    };
    show(field);
    typed("", "A", Canvas.KEY_NUM2);
    typed("", "B", Canvas.KEY_NUM2);
    // Key 2 cycles A, B, C, 2, so two taps from B reach 2 and one more wraps back to A.
    typed("", "2", Canvas.KEY_NUM2, Canvas.KEY_NUM2);
    typed("", "A", Canvas.KEY_NUM2);
    // A different key commits the pending A and starts D.
    typed("A", "D", Canvas.KEY_NUM3);
    // A character left pending past the delay is committed; the same key then starts anew.
    waitUntil("the commit", 5000, () -> "AD".equals(field(field, "confirmedText")));
    // After the timed commit, 3 starts a new D instead of moving on to E.
    typed("AD", "D", Canvas.KEY_NUM3);
    typed("ADD", "", RIGHT);
    // At the length limit of 3, a further key leaves nothing pending.
    typed("ADD", "", Canvas.KEY_NUM4);
    typed("AD", "", LEFT);
    // Another key commits the pending letter into the last place and adds no more.
    typed("AD", "G", Canvas.KEY_NUM4);
    // With G filling the third place, 5 commits G and adds no J.
    typed("ADG", "", Canvas.KEY_NUM5);
    assertEquals("ADG", field.takeText());
    // takeText returns the text and empties the field, and LEFT on an empty field keeps it empty.
    typed("", "", LEFT);

    // The canvas hands its commands on to the listener set.
    Command ok = new Command("ok", Command.OK, 0);
    field.setCommandListener(listener);
    field.commandAction(ok, field);
    assertEquals(Arrays.asList(ok, field), heard);

    // New entries keep one cursor timer, which stops once the field is hidden.
    field.takeText();
    field.takeText();
    ticks.set(0);
    Thread.sleep(1100);
    // Two extra takeText calls must not start extra timers, and a doubled timer would pass three
    // ticks in 1.1 seconds.
    assertTrue(ticks + " ticks", ticks.get() <= 3);
    show(new Form("other"));
    ticks.set(0);
    Thread.sleep(600);
    // Once another screen is shown, the timer makes no ticks at all.
    assertEquals(0, ticks.get());
  }

  @Test
  public void screenItemsAndSpritesDrawInPlace() {
    Image image = Image.createImage(200, 100);
    ScreenCanvas screen = new ScreenCanvas();
    for (int i = 0; i < 130; i++) {
      // One-pixel rects at x 0 to 129, and the check is on the pixel of the last one.
      screen.addRect(0xffffff, true, i, 0, 1, 1);
    }
    screen.paint(image.getGraphics());
    assertEquals(0xffffff, pixel(image, 129, 0));

    // A sprite at 0, 0 sits centred on its origin's x, with its foot on its origin's y.
    Image strip = Image.createImage(20, 20);
    strip.getGraphics().fillRect(0, 0, 20, 20);
    // A 20 by 20 strip filled with the default colour, drawn as one frame.
    AnimatedSprite sprite = new AnimatedSprite(strip, 1, (byte) 0, null, null, 30, 30, 100, 100);
    sprite.setX(0);
    sprite.setY(0);
    image = Image.createImage(200, 100);
    sprite.draw(image.getGraphics());
    assertEquals(0, pixel(image, 20, 10));
    // The drawn box's top-left corner lands at 20,10, with 19,9 left blank.
    assertEquals(0xffffff, pixel(image, 19, 9));
  }

  private static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // getRGB gives ARGB, and the mask drops alpha so the value can be compared with plain RGB.
    return rgb[0] & 0xffffff;
  }

  @Test
  public void menuWrapsOverItsSelectableItemsAndSelectsOnce() {
    Command[] items = { new Command("a", Command.SCREEN, 0), new Command("b", Command.SCREEN, 0),
        new Command("c", Command.SCREEN, 0), new Command("greyed", Command.SCREEN, 0) };
    Command select = new Command("select", Command.OK, 0);
    Command back = new Command("back", Command.BACK, 0);
    // The last argument limits selection to the first three items, so greyed can never be
    // selected.
    MenuCanvas menu = new MenuCanvas(items, null, null, null, back, select, listener, 0, 3);
    show(menu);
    press(RIGHT);
    press(LEFT);
    assertEquals(2, menu.getSelectedIndex());
    press(DOWN);
    assertEquals(0, menu.getSelectedIndex());
    press(UP);
    // From 2, DOWN wraps to 0 and UP wraps back to 2, so the fourth item is skipped.
    assertEquals(2, menu.getSelectedIndex());
    press(FIRE);
    // FIRE passes the selected item to the listener, together with the menu as its screen.
    assertEquals(Arrays.asList(items[2], menu), heard);

    heard.clear();
    command(back);
    assertEquals(Arrays.asList(back, menu), heard);
    // Select gives the item once, then the menu takes no more input.
    heard.clear();
    command(select);
    assertSame(items[2], heard.get(0));
    heard.clear();
    press(FIRE);
    command(back);
    // After the one selection, both keys and commands are ignored.
    assertTrue(heard.isEmpty());
  }
}
