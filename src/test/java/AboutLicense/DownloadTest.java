/*
 * Drives step 1 of the install dialog: choosing a licence file, confirming the download and
 * reading the outcome from the stub Device. The stub accepts a size up to its maxLicenseSize and
 * refuses every key after one busy poll. download() and assertNothingSent() are the shared steps,
 * and each test first writes its licence file into the working directory.
 */
package AboutLicense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

public class DownloadTest {

  static final String NOT_ACTIVATED = "miscGetOfficialLicenseInfo=7,0,1,0,141";

  @After
  public void closeWindows() throws Exception {
    TestSupport.disposeAll();
  }

  /** Step 1: chooses the license file and answers Yes in the dialog that asks to download it. */
  static JDialog download(TestSupport.Installer installer, File license) throws Exception {
    TestSupport.click(installer.butChoose);
    TestSupport.choose(license);
    TestSupport.idle();
    for (Window window : Window.getWindows())
      if (window.isShowing() && window instanceof JDialog && "Download License".equals(((JDialog) window).getTitle())) {
        TestSupport.press(window, "Yes");
        return (JDialog) window;
      }
    throw new AssertionError("no download dialog");
  }

  /** The controller has no transfer pending: nothing was sent to it. */
  static void assertNothingSent() throws Exception {
    TestSupport.idle();
    // idle() only drains the event queue, so the pause gives work running on another thread time
    // to reach the device before it is polled.
    Thread.sleep(200);
    // A zero-size poll answers {0, 0} only while neither a data write nor an activation has left
    // polls pending in the stub.
    assertArrayEquals(new int[] {0, 0}, ShowLicense.realDev.miscDownloadLicense(0));
  }

  @Test
  public void theControllerReceivesTheFileAndItsRefusalIsShown() throws Exception {
    File license = TestSupport.write("license.key", "KEY-BYTES");
    TestSupport.Installer installer = TestSupport.open(NOT_ACTIVATED, "maxLicenseSize=4096");

    download(installer, license);

    assertEquals("File Name: license.key", installer.lblFileInfo.getText());
    assertEquals("Path: " + license.getParent() + File.separator, installer.lblFileInfoPath.getText());
    assertEquals("License download failed (error 1).", TestSupport.answer("OK"));
  }

  @Test
  public void anEmptyFileSendsNothing() throws Exception {
    File license = TestSupport.write("empty.key", "");
    download(TestSupport.open(NOT_ACTIVATED, "maxLicenseSize=4096"), license);

    assertNothingSent();
  }

  @Test
  public void aFileLargerThanTheControllerTakesGivesTheSizeError() throws Exception {
    File license = TestSupport.write("license.key", "KEY");
    // "KEY" is 3 bytes against a limit of 2, so the stub answers the size announcement with {1,
    // 0}.
    download(TestSupport.open(NOT_ACTIVATED, "maxLicenseSize=2"), license);

    assertEquals("The license file size is not valid.", TestSupport.answer("OK"));
  }

  @Test
  public void anActivatedLicenseAsksToResetFirstAndNoSendsNothing() throws Exception {
    File license = TestSupport.write("license.key", "KEY");
    download(TestSupport.open("miscGetOfficialLicenseInfo=7,1,1,0,141", "maxLicenseSize=4096"), license);

    assertEquals("The controller will be reset after the download. Continue?", TestSupport.answer("No"));
    assertNothingSent();
  }
}
