/*
 * Starts the program as main does and checks the install dialog it shows. It also checks that an
 * empty host sets nothing up, and that both Cancel and closing the window reach cancel().
 * TestSupport writes the controller state before each start.
 */
package AboutLicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class StartTest {

  @After
  public void closeWindows() throws Exception {
    TestSupport.disposeAll();
  }

  @Test
  public void mainShowsTheInstallDialogOfTheNamedController() throws Exception {
    TestSupport.useShippedEnglish();
    TestSupport.controller("getControllerName=Lab Array", "getModelName=Model 7", "backplaneSN=1F",
        "miscGetOfficialLicenseInfo=1,0,1,0,141");
    ShowLicense.main(new String[] {"localhost"});

    ShowLicense dialog = TestSupport.showing(ShowLicense.class);
    assertEquals("Subsystem Name: Lab Array", dialog.subsysLabel.getText());
    assertEquals("Model: Model 7", dialog.modelLabel.getText());
    // backplaneSN 1F is shown with its decimal value, 31, in brackets.
    assertEquals("Serial Number: 1F(31)", dialog.lbSN.getText());
    assertTrue(dialog.lbSN.isShowing() && dialog.butCopy.isShowing() && dialog.butInfo.isShowing());
    assertTrue(dialog.butActivate.isShowing() && dialog.butActivate.isEnabled());
  }

  @Test
  public void anEmptyHostLeavesTheDeviceUnset() {
    ShowLicense.realDev = null;
    ShowLicense.main(new String[] {""});

    assertNull(ShowLicense.realDev);
    assertNull(TestSupport.showing(ShowLicense.class));
  }

  @Test
  public void cancelOrClosingTheWindowEndsTheProgram() throws Exception {
    TestSupport.Installer installer = TestSupport.open();
    TestSupport.click(installer.butCancel);
    TestSupport.idle();
    assertTrue(installer.cancelled);

    TestSupport.Installer closed = TestSupport.open();
    // The closing event is dispatched on the event thread, and invokeAndWait returns only after
    // the dialog has handled it.
    SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
    assertTrue(closed.cancelled);
  }
}
