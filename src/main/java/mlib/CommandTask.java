/*
 * TimerTask that, when a Timer fires it, either delivers a stored Command and Displayable to a
 * CommandListener or runs a Runnable.
 */
package mlib;

import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class CommandTask extends TimerTask {

  private CommandListener listener = null;
  private Command command = null;
  private Displayable displayable = null;
  private Runnable task = null;

  public CommandTask(CommandListener listener, Command command, Displayable displayable) {
    this.listener = listener;
    this.command = command;
    this.displayable = displayable;
  }

  public CommandTask(Runnable task) {
    this.task = task;
  }

  /**
   * A non-null listener takes priority; if neither target is set, the task does nothing.
   */
  public void run() {
    if (this.listener != null) {
      this.listener.commandAction(this.command, this.displayable);
    } else if (this.task != null) {
      this.task.run();
    }
  }
}
