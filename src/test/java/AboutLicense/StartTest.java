package AboutLicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {

  @After
  public void closeWindows() {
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
}
