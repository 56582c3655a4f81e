/*
 * Lets the tests drive the install dialog from the test thread. open() writes lang.ini and a
 * controller state file before it builds an Installer. click() and press() act on the event
 * thread, while answer(), choose() and waitFor() poll Window.getWindows() until the expected modal
 * dialog shows. find() and all() search a window's component tree depth first, and write() and
 * controller() put files into the working directory; the state file's path reaches the stub Device
 * through the controller.state system property.
 */
package AboutLicense;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Files of the tests' own in their working directory (target/test-work), the install dialog on a
 * controller of the test's own, and the modal dialogs it opens, answered as a user would.
 */
class TestSupport {

  /** The install dialog, which records cancel() instead of ending the test JVM. */
  static class Installer extends ShowLicense {
    boolean cancelled;

    /**
     * Closes the window after recording the call, so showing() and waitFor() no longer find it.
     */
    void cancel() {
      cancelled = true;
      dispose();
    }
  }

  /** Shows the install dialog as ShowLicense.main does, on a controller with this state. */
  static Installer open(String... state) throws Exception {
    useShippedEnglish();
    // The stub Device reads the state file when it is built, so controller() must run before
    // initProperty; after that, ShowLicense.realDev is the device the dialog uses.
    controller(state);
    ShowLicense.initProperty(new String[] {"localhost"});
    Installer installer = new Installer();
    installer.showWithDevice();
    return installer;
  }

  /** Clicks the button on the event thread and returns at once, as a modal dialog may follow. */
  static void click(AbstractButton button) {
    // invokeAndWait would block here while a modal dialog opened by the click is showing.
    SwingUtilities.invokeLater(button::doClick);
  }

  /** Waits for the option pane, presses its button and returns its message. */
  static String answer(String button) throws Exception {
    // waitFor polls for up to 10 s (200 times 50 ms). The message is read before pressing, because
    // the pane goes away afterwards.
    Window window = waitFor(JOptionPane.class);
    String message = find(window, JOptionPane.class).getMessage().toString();
    press(window, button);
    // the thread that showed the pane disposes it; wait for that before anything else closes it
    for (int i = 0; i < 200 && window.isDisplayable(); i++)
      Thread.sleep(10);
    return message;
  }

  /** Approves this file in the file chooser and returns the name that the chooser proposed. */
  static String choose(File file) throws Exception {
    Window window = waitFor(JFileChooser.class);
    JFileChooser chooser = find(window, JFileChooser.class);
    // The name is read before approval; null means the chooser proposed no file.
    String proposed = chooser.getSelectedFile() == null ? null : chooser.getSelectedFile().getName();
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    return proposed;
  }

  /** Presses the button of that text in the window and waits for the event thread. */
  static void press(Window window, String text) throws Exception {
    for (AbstractButton button : all(window, AbstractButton.class))
      if (text.equals(button.getText())) {
        click(button);
        idle();
        return;
      }
    throw new AssertionError("no button " + text);
  }

  /** Waits until the event thread has handled what is queued. */
  static void idle() throws Exception {
    // An empty task run with invokeAndWait returns only after the events queued before it have
    // been handled.
    SwingUtilities.invokeAndWait(() -> { });
  }

  /** Once the event thread is idle, no option pane or file chooser is showing. */
  static void assertNoDialog() throws Exception {
    idle();
    for (Window window : Window.getWindows())
      if (window.isShowing() && (find(window, JOptionPane.class) != null || find(window, JFileChooser.class) != null))
        throw new AssertionError("a dialog is showing");
  }

  /** Waits for a showing window that holds a component of this type. */
  static Window waitFor(Class<? extends Component> type) throws Exception {
    for (int i = 0; i < 200; i++) {
      for (Window window : Window.getWindows())
        if (window.isShowing() && find(window, type) != null)
          return window;
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog with a " + type.getSimpleName());
  }

  static <T> T find(Container container, Class<T> type) {
    List<T> found = all(container, type);
    return found.isEmpty() ? null : found.get(0);
  }

  static <T> List<T> all(Container container, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component component : container.getComponents()) {
      if (type.isInstance(component))
        found.add(type.cast(component));
      if (component instanceof Container)
        found.addAll(all((Container) component, type));
    }
    return found;
  }

  /** lang.ini that picks the shipped English language file. */
  static void useShippedEnglish() throws IOException {
    // The path is relative to the working directory, target/test-work, so it leads two folders up.
    writeLangIni("English,en:../../lang/license_en141.lang");
  }

  static void writeLangIni(String languages) throws IOException {
    // The UTF-16 bytes, byte order mark first, are mapped one char per byte through ISO-8859-1,
    // and write() encodes them back the same way, so the file holds exactly those bytes.
    write("lang.ini", new String(("defaultLang=lang1\nstorMgrLang1=" + languages + "\n").getBytes("UTF-16"), StandardCharsets.ISO_8859_1));
  }

  static File write(String name, String text) throws IOException {
    File file = new File(name).getAbsoluteFile();
    file.getParentFile().mkdirs();
    // A character outside ISO-8859-1 becomes '?' on disk.
    Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    return file;
  }

  /** A controller state file of the test's own, used by the next Device created. */
  static void controller(String... lines) throws IOException {
    // With no lines the file holds only a newline, so every member of the stub gives its default:
    // empty text, 0, false or five zeros.
    File state = write("controller.properties", String.join("\n", lines) + "\n");
    System.setProperty("controller.state", state.getPath());
  }

  static <T extends Window> T showing(Class<T> type) {
    for (Window window : Window.getWindows())
      if (type.isInstance(window) && window.isShowing())
        return type.cast(window);
    return null;
  }

  /**
   * Disposes the windows on the event thread: a window disposed from two threads at once can drop
   * the other thread's dispose event and leave it waiting for ever.
   */
  static void disposeAll() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window window : Window.getWindows())
        window.dispose();
    });
  }
}
