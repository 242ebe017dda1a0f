package peltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import mlib.MenuCanvas;
import mlib.T9TextField;

/**
 * Runs the MIDlet in MicroEmulator's headless host, as the README's start does, and drives it
 * through the host's key events and commands.
 */
public class Emulator {
  /**
   * The emulated device's codes for these keys. The press method sends them as they are, not as
   * game actions.
   */
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  /**
   * One host serves every test in the JVM. Headless.main runs only while this is null, and later
   * tests reuse the MIDlet.
   */
  private static SegaHRK2004Midlet midlet;

  /** Starts the host, once, and waits for the main menu. */
  public static SegaHRK2004Midlet start() {
    if (midlet == null) {
      // With the system class loader, the cast below and the statics the tests read are the same
      // classes as the MIDlet's own.
      Headless.main(new String[] { "--usesystemclassloader", SegaHRK2004Midlet.class.getName() });
      started();
    }
    return midlet;
  }

  /** Closes the MIDlet as the host does: destroyApp, which must not throw, then the launcher. */
  public static void close() throws Exception {
    // destroyApp comes first and must not throw. The launcher is told only after it.
    MIDletBridge.getMIDletAccess().destroyApp(true);
    MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext());
  }

  /** Starts the MIDlet anew in the same host, with the same record stores. */
  public static SegaHRK2004Midlet restart() {
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    return started();
  }

  private static SegaHRK2004Midlet started() {
    // Kept so that a restart waits for a new instance rather than finding the old one.
    final Object previous = midlet;
    waitUntil("the MIDlet to start", 10000, () -> MIDletBridge.getCurrentMIDlet() instanceof SegaHRK2004Midlet
        && MIDletBridge.getCurrentMIDlet() != previous);
    midlet = (SegaHRK2004Midlet) MIDletBridge.getCurrentMIDlet();
    // The host makes a MIDlet's Display on first asking and keeps the last one made: ask after the MIDlet.
    waitUntil("the MIDlet's display", 10000, () -> field(midlet, "displayManager") != null);
    // The main menu appears only after initializeApp has loaded, which is why this wait is the
    // longest.
    current(MenuCanvas.class, 20000);
    return midlet;
  }

  public static Displayable current() {
    return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
  }

  /** Waits until the screen shown is of the given type, and returns it. */
  public static <T> T current(Class<T> type, long millis) {
    waitUntil("a " + type.getSimpleName(), millis, () -> type.isInstance(current()));
    return type.cast(current());
  }

  /** Presses and releases a key, as the host does, and waits until both are handled. */
  public static void press(int keyCode) {
    DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
    access.keyPressed(keyCode);
    access.keyReleased(keyCode);
    // Both events are queued on the host's event thread. Without the settle, the asserts could run
    // before either is handled.
    settle();
  }

  /** Presses keys on the initials screen shown and checks its committed and pending text. */
  public static void typed(String confirmed, String pending, int... keys) {
    for (int key : keys) {
      press(key);
    }
    T9TextField field = current(T9TextField.class, 5000);
    assertEquals(confirmed, field(field, "confirmedText"));
    assertEquals(pending, field(field, "pendingText"));
  }

  /** Gives a command to the screen shown, on the host's event thread, as a soft key does. */
  public static void command(Command command) {
    Displayable shown = current();
    onEventThread(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, shown));
    settle();
  }

  /** Waits until every event queued so far, and the screen changes that they queue, are handled. */
  public static void settle() {
    // It runs twice. The first waits out the events queued now, and the second waits out any
    // screen change those events queued in turn.
    onEventThread(() -> { });
    onEventThread(() -> { });
  }

  public static void onEventThread(Runnable task) {
    CountDownLatch done = new CountDownLatch(1);
    // callSerially runs the task after the events already queued. The finally counts down even
    // when the task throws, so the wait ends either way.
    Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
      try {
        task.run();
      } finally {
        done.countDown();
      }
    });
    try {
      // If the queue is stuck for more than 10 s, the test fails instead of hanging.
      if (!done.await(10, TimeUnit.SECONDS)) {
        fail("the event thread did not answer");
      }
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Waits for a game's loop and the intro that only the first game plays, which a key may skip. */
  public static GameController play(SegaHRK2004Midlet midlet, boolean skipIntro) {
    GameController controller = (GameController) field(midlet, "gameController");
    waitUntil("the game loop", 5000, () -> field(controller, "gameLogic") != null
        && ((GameLogic) field(controller, "gameLogic")).getMenuState() == 1);
    // Read before play begins, because it tells whether this game plays the intro.
    boolean intro = (Boolean) field(controller, "newGame");
    if (intro && skipIntro) {
      // The intro pans for a second before a key skips it.
      long skip = System.currentTimeMillis() + 1000;
      waitUntil("a second of the intro", 5000, () -> System.currentTimeMillis() > skip);
      press(FIRE);
    }
    // The 30 s covers an intro that is played through without a skip.
    waitUntil("play", 30000, () -> controller.phase == 0);
    if (intro) {
      // Play's first frame counts from the intro's end, not from the loop's start.
      long playing = System.currentTimeMillis();
      GameScreen screen = (GameScreen) field(controller, "gameScreen");
      waitUntil("a frame of play", 5000, () -> (Long) field(screen, "trainTimer") > 0);
      long gathered = (Long) field(screen, "trainTimer");
      // The 100 ms allows for frames and polling before this read. If the timer counted from the
      // loop's start instead, a 5 s intro would show about 5000 here.
      assertTrue(gathered + " ms", gathered <= System.currentTimeMillis() - playing + 100);
    }
    return controller;
  }

  /** Waits until the game is released and its loop, which sleeps while paused, has ended. */
  public static void released(GameController controller) {
    waitUntil("the game to be released", 5000, () -> field(controller, "gameLogic") == null);
    // A loop still sleeping in pause keeps GameController.run on some thread's stack, so this
    // waits until no stack has it.
    waitUntil("the game loop to end", 5000, () -> Thread.getAllStackTraces().values().stream()
        .noneMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("run")
            && frame.getClassName().equals(GameController.class.getName()))));
  }

  /** Leaves a game through its exit dialog, then the table, for the main menu. */
  public static void quitGame(GameController controller) {
    // Right opens the exit dialog, and left answers yes, which leads to the high-score table.
    press(SOFT_RIGHT);
    press(SOFT_LEFT);
    current(ScreenCanvas.class, 5000);
    released(controller);
    command(SegaHRK2004Midlet.okCommand);
    current(MenuCanvas.class, 5000);
  }

  /** Reads a field that the program keeps to itself, in the owner's class or one it extends. */
  public static Object field(Object owner, String name) {
    // Walks up to Object. A name found in no class ends in a RuntimeException.
    for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
      try {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
      } catch (NoSuchFieldException e) {
        if (type.getSuperclass() == null) {
          throw new RuntimeException(e);
        }
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * The condition is checked before the clock, so even a wait of 0 ms tries it once. fail throws
   * an AssertionError, which the catch below lets through unwrapped.
   */
  public static void waitUntil(String what, long millis, Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + millis;
    try {
      while (!condition.call()) {
        if (System.currentTimeMillis() > end) {
          fail("timed out waiting for " + what);
        }
        Thread.sleep(10);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
