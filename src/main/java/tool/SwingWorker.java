/*
 * Runs construct() on a new thread each time start() is called, and drops the value it returns.
 */
package tool;

/**
 * Runs construct() on a thread of its own, away from the event dispatch thread.
 */
public abstract class SwingWorker {

  public abstract Object construct();

  public void start() {
    new Thread(new Runnable() {
      public void run() {
        construct();
      }
    }).start();
  }
}
