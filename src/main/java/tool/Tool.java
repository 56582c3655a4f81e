/*
 * Each overload prints its argument as one println to System.err, a Throwable by its toString().
 */
package tool;

/**
 * Debug output of the program, printed to standard error.
 */
public class Tool {

  public static void printDebugMsg(Throwable e) {
    System.err.println(e);
  }

  public static void printDebugMsg(String msg) {
    System.err.println(msg);
  }
}
