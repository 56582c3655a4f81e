// Stand-in for the storage controller library: it simulates one controller instead of talking to
// a real one. The controller's state is read from the properties file named by the system property
// "controller.state", else stubs/controller.properties; each key is named after the member that
// answers it. The controller checks license keys, and this one refuses every key.
package autoraidclass;

import autoraidclass.message.SetPageData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JFrame;

public class Device {

  public String backplaneSN;
  public int dummyKeyType;
  public SystemFunction systemFunction = new SystemFunction();

  private final Properties state = new Properties();
  private final Agent agent = new Agent();
  private final Page31 page31 = new Page31();
  // polls left before a pending transfer or activation is answered: 2 = busy next, 1 = refusal next
  private int pendingPolls = 0;

  public Device(JFrame frame, String name, int port, byte type, boolean isMonitor) throws IOException {
    String path = System.getProperty("controller.state", "stubs/controller.properties");
    InputStream in = new FileInputStream(path);
    try {
      state.load(in);
    } finally {
      in.close();
    }
    backplaneSN = text("backplaneSN");
    dummyKeyType = numbers("miscGetDummyKeyLicenseInfo")[1];
  }

  public Device(JFrame frame, String name, int port, int blockSize, int connNum, byte type, boolean isMonitor) throws IOException {
    this(frame, name, port, type, isMonitor);
  }

  private String text(String key) {
    return state.getProperty(key, "").trim();
  }

  private int number(String key) {
    String value = text(key);
    return value.isEmpty() ? 0 : Integer.parseInt(value);
  }

  private boolean flag(String key) {
    return Boolean.parseBoolean(text(key));
  }

  private int[] numbers(String key) {
    String value = text(key);
    if (value.isEmpty())
      return new int[5];
    String[] parts = value.split(",");
    int[] result = new int[parts.length];
    for (int i = 0; i < parts.length; i++)
      result[i] = Integer.parseInt(parts[i].trim());
    return result;
  }

  public void initControllerPagesData() {
  }

  public void initObjInterfaceIdentifierCode() {
  }

  public void initAllSAFTEDevices() {
  }

  public void setJBODAndEnclosure() {
  }

  public void initAllLicenseInfo() {
  }

  public Agent getAgent() {
    return agent;
  }

  public Page31 getPage31() {
    return page31;
  }

  public void setPageData(SetPageData data) {
  }

  public String getControllerName() {
    return text("getControllerName");
  }

  public String getModelName() {
    return text("getModelName");
  }

  public int getCachesize() {
    return number("getCachesize");
  }

  public String getFWVersion() {
    return text("getFWVersion");
  }

  public boolean isFwSupport(String feature, String fwVersion) {
    return Arrays.asList(text("isFwSupport").split("\\s*,\\s*")).contains(feature);
  }

  public int[] miscGetOfficialLicenseInfo() throws AgentException, EIException {
    return numbers("miscGetOfficialLicenseInfo");
  }

  public int[] miscGetTrialLicenseInfo() throws AgentException, EIException {
    return numbers("miscGetTrialLicenseInfo");
  }

  public int[] miscGetDummyKeyLicenseInfo() throws AgentException, EIException {
    return numbers("miscGetDummyKeyLicenseInfo");
  }

  public int[] miscGetDataServiceLicenseRemainingDays() throws AgentException, EIException {
    return numbers("miscGetDataServiceLicenseRemainingDays");
  }

  /**
   * A size above 0 announces a transfer: {0, 0} when it fits the controller's maxLicenseSize, else
   * {1, 0}. 0 polls: a pending transfer or activation answers busy {1, 0} once, then the
   * controller's refusal of the key {65534, 1}; with nothing pending, {0, 0}.
   */
  public int[] miscDownloadLicense(int size) throws AgentException, EIException {
    if (size > 0)
      return new int[] {size <= number("maxLicenseSize") ? 0 : 1, 0};
    if (pendingPolls == 0)
      return new int[] {0, 0};
    pendingPolls--;
    return pendingPolls == 1 ? new int[] {1, 0} : new int[] {65534, 1};
  }

  public int[] miscDownloadLicense(byte[] data, int offset) throws AgentException, EIException {
    pendingPolls = 2;
    return new int[] {0, 0};
  }

  public void miscActivateLicense() throws AgentException, EIException {
    pendingPolls = 2;
  }

  public boolean isDS() { return flag("isDS"); }
  public boolean isSupportNewLicenseType() { return flag("isSupportNewLicenseType"); }
  public boolean isEonpathSupport() { return flag("isEonpathSupport"); }
  public int getEonpathExpireDay() { return number("getEonpathExpireDay"); }
  public boolean isThinProvisionSupport() { return flag("isThinProvisionSupport"); }
  public int getThinProvisionExpireDay() { return number("getThinProvisionExpireDay"); }
  public boolean isSnapshotSupport() { return flag("isSnapshotSupport"); }
  public int getSnapshotExpireDay() { return number("getSnapshotExpireDay"); }
  public int maxSnapshotCountPerPool() { return number("maxSnapshotCountPerPool"); }
  public int maxSnapshotCountPerVolume() { return number("maxSnapshotCountPerVolume"); }
  public boolean isMultiSystemVirtualVolumeSupport() { return flag("isMultiSystemVirtualVolumeSupport"); }
  public int getVirtualVolumeExpireDay() { return number("getVirtualVolumeExpireDay"); }
  public int maxScaleOutCount() { return number("maxScaleOutCount"); }
  public boolean isVolCopySupport() { return flag("isVolCopySupport"); }
  public boolean isVolMirrorSupport() { return flag("isVolMirrorSupport"); }
  public int getVolCopyMirrorExpireDay() { return number("getVolCopyMirrorExpireDay"); }
  public int maxVolCopyCountPerPool() { return number("maxVolCopyCountPerPool"); }
  public int maxVolCopyCountPerVolume() { return number("maxVolCopyCountPerVolume"); }
  public int maxVolMirrorCountPerPool() { return number("maxVolMirrorCountPerPool"); }
  public int maxVolMirrorCountPerVolume() { return number("maxVolMirrorCountPerVolume"); }
  public boolean isRemoteSyncSupport() { return flag("isRemoteSyncSupport"); }
  public boolean isRemoteAsyncSupport() { return flag("isRemoteAsyncSupport"); }
  public int getRemoteReplicationExpireDay() { return number("getRemoteReplicationExpireDay"); }
  public int maxRemoteSyncPairCountPerPool() { return number("maxRemoteSyncPairCountPerPool"); }
  public int maxRemoteSyncPairCountPerVolume() { return number("maxRemoteSyncPairCountPerVolume"); }
  public int maxRemoteAsyncPairCountPerPool() { return number("maxRemoteAsyncPairCountPerPool"); }
  public int maxRemoteAsyncPairCountPerVolume() { return number("maxRemoteAsyncPairCountPerVolume"); }
  public boolean isAsyncCompressionSupport() { return flag("isAsyncCompressionSupport"); }
  public boolean isStorageTieringSupport() { return flag("isStorageTieringSupport"); }
  public int getStorageTieringExpireDay() { return number("getStorageTieringExpireDay"); }
  public boolean isDataDeduplicationSupport() { return flag("isDataDeduplicationSupport"); }
  public int getDataDeduplicationExpireDay() { return number("getDataDeduplicationExpireDay"); }
  public boolean isJBODSupport() { return flag("isJBODSupport"); }
  public int getJBODExpireDay() { return number("getJBODExpireDay"); }
  public int maxJBODCount() { return number("maxJBODCount"); }

  public class Page31 {
    public long getMode() {
      return number("getMode");
    }
  }

  /**
   * Resetting the controller has no result that the program reads.
   */
  public static class SystemFunction {
    public void ResetShutDownEngageController(int mode) {
    }
  }
}
