package peltaro;

/**
 * Builds the app on a thread of its own, so that the host's startApp call returns and the
 * loading splash can paint while the sounds and images load.
 */
public class StartupTask implements Runnable {
  private SegaHRK2004Midlet midlet;

  public StartupTask(SegaHRK2004Midlet midlet) {
    this.midlet = midlet;
  }

  public void launch() {
    // Returns at once, and initializeApp then runs alongside the host's later calls.
    new Thread(this).start();
  }

  public void run() {
    midlet.initializeApp();
  }
}
