/*
 * Callbacks for key press, release and repeat, each passed the key's game action.
 */
package mlib;

public interface GameKeyListener {
  public void onKeyPressed(int gameAction);
  public void onKeyReleased(int gameAction);
  public void onKeyRepeated(int gameAction);
}
