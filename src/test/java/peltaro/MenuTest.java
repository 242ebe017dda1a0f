/*
 * Walks the main menu and the screens it opens (batter choice, high-score table, settings with its
 * sound toggle, and paged help) through the host's key events and commands. Each test starts and
 * ends at the main menu, because the host is started only once and the tests share it. Two tests
 * close and restart the MIDlet: one behind a record-store manager whose opens fail, and one that
 * checks that a sound setting written on close is read back on the next start. Static fields
 * survive a restart in the same JVM, so those tests set them back by hand first.
 */
package peltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static peltaro.Emulator.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import mlib.MenuCanvas;
import mlib.PagedTextCanvas;

public class MenuTest {
  private SegaHRK2004Midlet midlet;

  @Before
  public void atTheMenu() {
    midlet = start();
    current(MenuCanvas.class, 5000);
  }

  /** Opens a main menu entry through the menu's soft key. */
  private void open(int entry) {
    MenuCanvas menu = current(MenuCanvas.class, 5000);
    while (menu.getSelectedIndex() != entry) {
      press(DOWN);
    }
    command(SegaHRK2004Midlet.confirmCommand);
    waitUntil("the entry's screen", 5000, () -> current() != menu);
  }

  @Test
  public void mainMenuWrapsAndOpensEachEntry() {
    MenuCanvas menu = current(MenuCanvas.class, 5000);
    assertEquals(0, menu.getSelectedIndex());
    press(UP);
    // The menu has four entries: UP from the first wraps to the last.
    assertEquals(3, menu.getSelectedIndex());
    press(DOWN);
    assertEquals(0, menu.getSelectedIndex());

    press(FIRE);
    assertTrue(current(ScreenCanvas.class, 5000).texts.contains("KC"));
    command(SegaHRK2004Midlet.backCommand);
    // After back, the selection is still 0, and RIGHT moves it on to entry 1, the table.
    press(RIGHT);
    press(FIRE);
    assertTrue(current(ScreenCanvas.class, 5000).texts.contains("高分排行"));
    command(SegaHRK2004Midlet.confirmCommand);
    // Leaving the table returns to the menu with the opened entry still selected.
    assertEquals(1, current(MenuCanvas.class, 5000).getSelectedIndex());
    press(DOWN);
    press(FIRE);
    // Settings is itself a MenuCanvas, with the about entry first.
    assertSame(SegaHRK2004Midlet.aboutCommand, items()[0]);
    command(SegaHRK2004Midlet.backCommand);
    press(DOWN);
    press(FIRE);
    current(PagedTextCanvas.class, 5000);
    command(SegaHRK2004Midlet.backCommand);
    assertEquals(3, current(MenuCanvas.class, 5000).getSelectedIndex());
  }

  @Test
  public void batterChoice() {
    open(0);
    ScreenCanvas screen = current(ScreenCanvas.class, 5000);
    assertEquals("KC", screen.texts.elementAt(0));
    assertTrue(screen.texts.containsAll(Arrays.asList(Texts.statNames)));
    // Each stat is an outline and a bar filled by its level: KC's levels are 2, 1 and 0.
    int width = (Integer) screen.rects.elementAt(4);
    // The indices step by six, one for each addRect argument. Index 4 is the first outline's
    // width, and 10, 22 and 34 are the widths of the three bars, so each bar is width divided by 3
    // minus its level: 2 gives the full width, 1 gives half and 0 gives a third.
    assertEquals(width, screen.rects.elementAt(10));
    assertEquals(width / 2, screen.rects.elementAt(22));
    assertEquals(width / 3, screen.rects.elementAt(34));

    // Two batters are unlocked at first: left and right wrap between them.
    press(RIGHT);
    assertEquals("25 Cent", current(ScreenCanvas.class, 5000).texts.elementAt(0));
    press(RIGHT);
    assertEquals("KC", current(ScreenCanvas.class, 5000).texts.elementAt(0));
    press(LEFT);
    assertEquals("25 Cent", current(ScreenCanvas.class, 5000).texts.elementAt(0));

    command(SegaHRK2004Midlet.backCommand);
    open(0);
    // Reopening starts again at KC, not at the batter shown last.
    assertEquals("KC", current(ScreenCanvas.class, 5000).texts.elementAt(0));
    command(SegaHRK2004Midlet.chooseCommand);
    current(GameScreen.class, 5000);
    // quitGame ends at the main menu, which the next test's setup expects.
    quitGame(play(midlet, true));
  }

  @Test
  public void highScoreTable() {
    open(1);
    ScreenCanvas table = current(ScreenCanvas.class, 5000);
    assertTrue(table.texts.containsAll(Arrays.asList("高分排行", "Nick", "1950", "Mike", "1165")));
    command(SegaHRK2004Midlet.confirmCommand);
    current(MenuCanvas.class, 5000);
  }

  private Command[] items() {
    // Reads the shown menu's private items. On settings, index 1 is the sound toggle.
    return (Command[]) field(current(MenuCanvas.class, 5000), "items");
  }

  private String soundLabel() {
    return items()[1].getLabel();
  }

  @Test
  public void settings() {
    open(2);
    // The setting is read rather than assumed, since other tests and saved settings may already
    // have flipped it.
    boolean sound = SegaHRK2004Midlet.soundOn;
    assertEquals(sound ? "声音 开" : "声音 关", soundLabel());
    press(DOWN);
    press(FIRE);
    assertEquals(!sound, SegaHRK2004Midlet.soundOn);
    assertEquals(sound ? "声音 关" : "声音 开", soundLabel());
    // Toggling keeps the selection on the sound entry. The second FIRE sets the sound back to how
    // the test found it.
    assertEquals(1, current(MenuCanvas.class, 5000).getSelectedIndex());
    press(FIRE);
    assertEquals(sound, SegaHRK2004Midlet.soundOn);
    assertEquals(sound ? "声音 开" : "声音 关", soundLabel());

    press(UP);
    press(FIRE);
    PagedTextCanvas about = current(PagedTextCanvas.class, 5000);
    assertEquals("关于游戏", field(about, "title"));
    command(SegaHRK2004Midlet.backCommand);
    assertSame(SegaHRK2004Midlet.aboutCommand, items()[0]);
    command(SegaHRK2004Midlet.backCommand);
    // Two backs lead from about to settings, then to the main menu, whose first item starts a
    // game.
    assertSame(SegaHRK2004Midlet.startGameCommand, items()[0]);
  }

  @Test
  public void settingsOpenWhenTheStoreFailsToOpen() throws Exception {
    Common host = (Common) MIDletBridge.getMicroEmulator();
    RecordStoreManager stores = host.getRecordStoreManager();
    close();
    // Only openRecordStore fails, and every other call goes on to the real manager. The swap is
    // made between close and restart so that the new start opens its stores through the proxy.
    host.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { RecordStoreManager.class }, (proxy, method, args) -> {
          if (method.getName().equals("openRecordStore")) {
            throw new RecordStoreException("no store");
          }
          return method.invoke(stores, args);
        }));
    // A new start begins with the class's defaults, as a new process on the phone does.
    SegaHRK2004Midlet.settingsMenuCommands = null;
    try {
      midlet = restart();
      open(2);
      // Settings still open, with about first, although the store could not be read.
      assertSame(SegaHRK2004Midlet.aboutCommand, items()[0]);
      command(SegaHRK2004Midlet.backCommand);
      current(MenuCanvas.class, 5000);
      close();
    } finally {
      // The real manager is put back even if a check failed, and the restart that follows brings
      // the MIDlet up on it for later tests.
      host.setRecordStoreManager(stores);
    }
    midlet = restart();
  }

  @Test
  public void helpPages() {
    open(3);
    PagedTextCanvas help = current(PagedTextCanvas.class, 5000);
    assertEquals("游戏帮助", field(help, "title"));
    int pages = help.getPageCount();
    assertTrue(pages > 1);
    // UP on the first page and DOWN on the last change nothing, so pages do not wrap.
    press(UP);
    assertEquals(0, field(help, "currentPage"));
    for (int page = 1; page < pages; page++) {
      press(DOWN);
      assertEquals(page, field(help, "currentPage"));
    }
    press(DOWN);
    assertEquals(pages - 1, field(help, "currentPage"));
    for (int page = pages - 2; page >= 0; page--) {
      press(UP);
      assertEquals(page, field(help, "currentPage"));
    }
    press(UP);
    assertEquals(0, field(help, "currentPage"));
    command(SegaHRK2004Midlet.backCommand);
    current(MenuCanvas.class, 5000);
  }

  @Test
  public void settingsSavedOnCloseAreReadBackOnStart() throws Exception {
    open(2);
    boolean sound = SegaHRK2004Midlet.soundOn;
    press(DOWN);
    press(FIRE);
    command(SegaHRK2004Midlet.backCommand);
    current(MenuCanvas.class, 5000);
    close();
    // A new start begins with the class's defaults, as a new process on the phone does.
    SegaHRK2004Midlet.soundOn = sound;
    midlet = restart();
    assertEquals(!sound, SegaHRK2004Midlet.soundOn);
    open(2);
    assertEquals(sound ? "声音 关" : "声音 开", soundLabel());
    command(SegaHRK2004Midlet.backCommand);
    current(MenuCanvas.class, 5000);
  }
}
