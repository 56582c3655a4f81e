/*
 * Drives the Copy button, which writes the licence request file for the controller in the stub
 * state and then ends the program through cancel(). The tests cover the written text, the question
 * asked for a small cache, declining to overwrite, and a write that fails.
 */
package AboutLicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class ExportTest {

  static final String[] CONTROLLER = {"backplaneSN=1F", "getModelName=Model 7", "getCachesize=2048",
      "miscGetOfficialLicenseInfo=7,0,1,0,141", "miscGetTrialLicenseInfo=3,0,0,0,0"};

  @After
  public void closeWindows() throws Exception {
    TestSupport.disposeAll();
  }

  @Test
  public void copyWritesTheLicenseRequestAndEndsTheProgram() throws Exception {
    File request = new File("request.txt").getAbsoluteFile();
    // Removing any file left by an earlier run keeps the overwrite question from appearing.
    request.delete();
    TestSupport.Installer installer = TestSupport.open(CONTROLLER);

    TestSupport.click(installer.butCopy);
    TestSupport.answer("OK");
    // The proposed name ends in 31, the decimal value of backplaneSN 1F.
    assertEquals("LicenseApplyFile_31", TestSupport.choose(request));
    assertEquals("The license request file was written.", TestSupport.answer("OK"));

    // OFF_KEYSEQ and FW_SUPPORT_VER are the first and last official fields (7 and 141),
    // TRIAL_KEYSEQ is the first trial field (3), and RAMSIZE is the cache size.
    assertEquals("OFF_KEYSEQ = 7\nFW_SUPPORT_VER = 141\nTRIAL_KEYSEQ = 3\nESN = 31\nMODEL = Model 7\nRAMSIZE = 2048\n",
        new String(Files.readAllBytes(request.toPath())));
    assertTrue(installer.cancelled);
  }

  @Test
  public void aSmallCacheAsksFirstAndNoWritesNothing() throws Exception {
    TestSupport.Installer installer = TestSupport.open("backplaneSN=1F", "getCachesize=256");

    TestSupport.click(installer.butCopy);
    assertTrue(TestSupport.answer("No").contains("512"));

    TestSupport.assertNoDialog();
    assertFalse(installer.cancelled);
  }

  @Test
  public void decliningToOverwriteLeavesTheFileAsItWas() throws Exception {
    File request = TestSupport.write("existing.txt", "old");
    TestSupport.Installer installer = TestSupport.open(CONTROLLER);

    TestSupport.click(installer.butCopy);
    TestSupport.answer("OK");
    TestSupport.choose(request);
    assertEquals("The file already exists. Overwrite it?", TestSupport.answer("No"));

    TestSupport.assertNoDialog();
    assertEquals("old", new String(Files.readAllBytes(request.toPath())));
    assertFalse(installer.cancelled);
  }

  @Test
  public void aWriteErrorIsReported() throws Exception {
    TestSupport.Installer installer = TestSupport.open(CONTROLLER);

    TestSupport.click(installer.butCopy);
    TestSupport.answer("OK");
    // The folder is never created, so writing into it is expected to fail.
    TestSupport.choose(new File("no-such-folder/request.txt").getAbsoluteFile());

    assertEquals("The license request file could not be written.", TestSupport.answer("OK"));
    assertFalse(installer.cancelled);
  }
}
