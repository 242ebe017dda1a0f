package mlib;

/**
 * Receives a canvas's raw key codes, untranslated.
 */
public interface InputListener {
  /**
   * Codes arrive exactly as the canvas reports them, so game keys may be negative.
   */
  public void handleKeyPressed(int keyCode);
  public void handleKeyReleased(int keyCode);
  public void handleKeyRepeated(int keyCode);
}
