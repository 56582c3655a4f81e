/*
 * Checks how the dialogs pick their texts from lang.ini and the language files, using small files
 * written into the working directory before each test. initProperty can change the static
 * langCode, so @After sets it back to en for the tests that follow.
 */
package AboutLicense;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LanguageTest {

  @Before
  public void languageFiles() throws Exception {
    TestSupport.write("lang/t_en141.lang", "greeting=Hello#BR#World\nfarewell=Bye\n");
    TestSupport.write("lang/t_de141.lang", "greeting=Hallo\n");
    TestSupport.writeLangIni("English,en:lang/t_en141.lang");
  }

  @After
  public void english() throws Exception {
    ShowLicense.langCode = "en";
    TestSupport.disposeAll();
  }

  @Test
  public void theListedFileGivesTheTextsAndUnknownKeysAreNotDefined() {
    ShowLicense dialog = new ShowLicense();
    // In the chosen file, #BR# in a value becomes a line break, and a key the file lacks reads as
    // not-defined.
    assertEquals("Hello\nWorld", dialog.getProperty("greeting"));
    assertEquals("not-defined", dialog.getProperty("missing"));
  }

  @Test
  public void aLangCodeLoadsItsTranslationOverTheEnglishTexts() {
    // Only the English file is listed in lang.ini, and the fifth argument names the code de. The
    // test expects keys of the German file to win and keys it lacks to fall back to English.
    ShowLicense.initProperty(new String[] {"", "1", "1", "141", "de"});
    ShowLicense dialog = new ShowLicense();
    assertEquals("Hallo", dialog.getProperty("greeting"));
    assertEquals("Bye", dialog.getProperty("farewell"));
  }

  @Test
  public void aListWithoutVersionNumbersTakesItsOnlyFile() throws Exception {
    TestSupport.write("lang/english.lang", "greeting=Hi\n");
    TestSupport.writeLangIni("English,lang/english.lang");
    assertEquals("Hi", new ShowLicense().getProperty("greeting"));
  }

  @Test
  public void aLicenseDetailWithoutParentReadsTheLanguageFiles() throws Exception {
    TestSupport.controller("getControllerName=Lab Array");
    ShowLicense.initProperty(new String[] {"localhost"});
    LicenseDetail.realDev = ShowLicense.realDev;
    LicenseDetail detail = new LicenseDetail();
    assertEquals("Hello\nWorld", detail.getProperty("greeting"));
    assertEquals("not-defined", detail.getProperty("missing"));
  }
}
