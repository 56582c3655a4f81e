/*
 * Drives step 2 of the install dialog, activation, against the stub Device. Yes starts an
 * activation that the stub refuses after one busy poll, No does nothing, and whether the button is
 * enabled or shown follows the licence fields the stub reports. Each test opens its own dialog
 * through TestSupport.open, and @After disposes every window.
 */
package AboutLicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ActivateTest {

  static final String NOT_ACTIVATED = "miscGetOfficialLicenseInfo=7,0,1,0,141";

  @After
  public void closeWindows() throws Exception {
    TestSupport.disposeAll();
  }

  @Test
  public void yesAsksTheControllerAndShowsItsRefusal() throws Exception {
    TestSupport.Installer installer = TestSupport.open(NOT_ACTIVATED, "maxLicenseSize=4096");

    TestSupport.click(installer.butActivate);
    assertEquals("Activate the downloaded license?", TestSupport.answer("Yes"));
    // After miscActivateLicense the stub answers the next polls with busy {1, 0}, then {65534, 1};
    // the dialog is expected to show that second 1 as the error code.
    assertEquals("License activation failed (error 1).", TestSupport.answer("OK"));
    assertFalse(installer.cancelled);
  }

  @Test
  public void noAsksNothing() throws Exception {
    TestSupport.Installer installer = TestSupport.open(NOT_ACTIVATED, "maxLicenseSize=4096");

    TestSupport.click(installer.butActivate);
    TestSupport.answer("No");
    TestSupport.assertNoDialog();
  }

  @Test
  public void step2IsEnabledOnlyForAValidLicenseNotYetActivatedAndNotOfferedForADummyKey() throws Exception {
    assertTrue(TestSupport.open(NOT_ACTIVATED).butActivate.isEnabled());
    assertFalse(TestSupport.open("miscGetOfficialLicenseInfo=7,1,1,0,141").butActivate.isEnabled());
    assertFalse(TestSupport.open("miscGetOfficialLicenseInfo=7,0,0,0,141").butActivate.isEnabled());
    assertFalse(TestSupport.open(NOT_ACTIVATED, "miscGetDummyKeyLicenseInfo=0,1,0,0,0").butActivate.isShowing());
  }
}
