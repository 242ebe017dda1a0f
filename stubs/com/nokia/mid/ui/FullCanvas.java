package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's full-screen Canvas, which no registry serves: a Canvas that takes the
 * whole screen through MIDP 2.0 full screen mode.
 */
public abstract class FullCanvas extends Canvas {
  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
