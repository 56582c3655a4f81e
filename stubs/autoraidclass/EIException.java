// Stand-in for the storage controller library: an error the controller reports for a command.
package autoraidclass;

public class EIException extends Exception {

  private static final long serialVersionUID = 1L;
}
