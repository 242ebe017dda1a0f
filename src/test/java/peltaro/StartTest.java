/*
 * Starts the emulator while a background thread polls the screen the MIDlet is showing. Each
 * change is recorded as a label made of the screen's index and its state. The test then checks
 * that the labels end with the finished loading message, two images and the menu.
 */
package peltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static peltaro.Emulator.field;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import mlib.MenuCanvas;
import mlib.SplashCanvas;

public class StartTest {
  @Test
  public void loadingSplashThenLogoThenSplashThenMenu() throws Exception {
    // Watches what the MIDlet shows, through its own navigator, from the host's startApp on.
    List<Displayable> screens = new ArrayList<>();
    List<String> seen = new ArrayList<>();
    Thread watcher = new Thread(() -> {
      // The loop stops only once the last recorded label is the menu.
      while (seen.isEmpty() || !seen.get(seen.size() - 1).equals("menu")) {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Object navigator = midlet instanceof SegaHRK2004Midlet ? field(midlet, "displayManager") : null;
        Displayable shown = navigator == null ? null : (Displayable) field(navigator, "current");
        String state = null;
        if (shown instanceof SplashCanvas) {
          state = (Boolean) field(shown, "showingMessage") ? "message " + field(shown, "message") : "image";
        } else if (shown instanceof MenuCanvas) {
          state = "menu";
        }
        if (state != null) {
          if (!screens.contains(shown)) {
            screens.add(shown);
          }
          // Indexes follow first appearance. One splash canvas yields "0 message …" then "0
          // image", and the next new canvas becomes 1.
          state = screens.indexOf(shown) + " " + state;
          // Skips repeats, so many polls of an unchanged screen add one label.
          if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(state)) {
            seen.add(state);
          }
        }
        Thread.yield();
      }
    });
    watcher.start();
    Emulator.start();
    // Waits at most five seconds. If the menu never appears, the assertions below fail.
    watcher.join(5000);

    assertTrue(seen.toString(), seen.get(0).startsWith("0 message"));
    // Only the last four labels are fixed. Any number of earlier progress messages may come before
    // them.
    assertEquals(seen.toString(), "0 message Loading..... 100%", seen.get(seen.size() - 4));
    assertEquals("0 image", seen.get(seen.size() - 3));
    assertEquals("1 image", seen.get(seen.size() - 2));
    assertEquals("2 menu", seen.get(seen.size() - 1));
  }
}
