// Stand-in for the storage controller library: an error of the agent that talks to the controller.
package autoraidclass;

public class AgentException extends Exception {

  private static final long serialVersionUID = 1L;
}
