package AboutLicense;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files of the tests' own in their working directory (target/test-work), and the windows they open.
 */
class TestSupport {

  /** lang.ini that picks the shipped English language file. */
  static void useShippedEnglish() throws IOException {
    writeLangIni("English,en:../../lang/license_en141.lang");
  }

  static void writeLangIni(String languages) throws IOException {
    write("lang.ini", new String(("defaultLang=lang1\nstorMgrLang1=" + languages + "\n").getBytes("UTF-16"), StandardCharsets.ISO_8859_1));
  }

  static File write(String name, String text) throws IOException {
    File file = new File(name).getAbsoluteFile();
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    return file;
  }

  /** A controller state file of the test's own, used by the next Device created. */
  static void controller(String... lines) throws IOException {
    File state = write("controller.properties", String.join("\n", lines) + "\n");
    System.setProperty("controller.state", state.getPath());
  }

  static <T extends Window> T showing(Class<T> type) {
    for (Window window : Window.getWindows())
      if (type.isInstance(window) && window.isShowing())
        return type.cast(window);
    return null;
  }

  static void disposeAll() {
    for (Window window : Window.getWindows())
      window.dispose();
  }
}
