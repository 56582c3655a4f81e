// Stand-in for the storage controller library: the connection to the controller. The simulated
// controller answers at once, so the time-out has nothing to act on.
package autoraidclass;

public class Agent {

  public void setIOTimeout(int timeout) {
  }
}
