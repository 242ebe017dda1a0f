/*
 * Wraps a Display and makes a given Displayable current, remembering the last one shown.
 */
package mlib;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class DisplayNavigator {
  private Display display;
  private Displayable current;

  public DisplayNavigator(Display display) {
    this.display = display;
  }

  public void show(Displayable displayable) {
    current = displayable;
    display.setCurrent(current);
  }
}
