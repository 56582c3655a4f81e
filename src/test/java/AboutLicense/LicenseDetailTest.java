/*
 * Checks the Info window: which licensed features it lists as groups of the property sheet, how it
 * writes amounts and expiry days, and the static fetch helpers. info() opens the window through
 * the install dialog, and groups() flattens the sheet into strings so whole lists can be compared.
 * The stub Device answers each feature member from the state lines given.
 */
package AboutLicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class LicenseDetailTest {

  /**
   * The second field, 1, becomes the stub's dummyKeyType; without this line the stub reports 0.
   */
  static final String NEW_TYPE_DUMMY_KEY = "miscGetDummyKeyLicenseInfo=0,1,0,0,0";

  @After
  public void closeWindows() throws Exception {
    TestSupport.disposeAll();
  }

  /** Opens Info on the install dialog of a controller with this state. */
  static LicenseDetail info(String... state) throws Exception {
    TestSupport.Installer installer = TestSupport.open(state);
    TestSupport.click(installer.butInfo);
    TestSupport.idle();
    return TestSupport.showing(LicenseDetail.class);
  }

  /** Each group of the property sheet as "title{row=value, ...}". */
  static List<String> groups(LicenseDetail detail) {
    List<String> groups = new ArrayList<String>();
    for (Property group : TestSupport.find(detail, PropertySheetPanel.class).getProperties()) {
      List<String> rows = new ArrayList<String>();
      for (Property row : group.getSubProperties())
        rows.add(row.getDisplayName() + "=" + row.getValue());
      // The list's brackets are swapped for braces, giving for example "Snapshot{Expires=30
      // Days}".
      groups.add(group.getDisplayName() + rows.toString().replace('[', '{').replace(']', '}'));
    }
    return groups;
  }

  @Test
  public void infoListsEachLicensedFeatureAndOkClosesIt() throws Exception {
    LicenseDetail detail = info(NEW_TYPE_DUMMY_KEY, "isSupportNewLicenseType=true",
        "isSnapshotSupport=true", "getSnapshotExpireDay=30", "maxSnapshotCountPerPool=4096", "maxSnapshotCountPerVolume=64",
        "isJBODSupport=true", "getJBODExpireDay=65535", "maxJBODCount=8");

    // 4096 is above 1024, so the pool limit reads 4K. The JBOD group is expected without an
    // Expires row even though its day is 65535.
    assertEquals(Arrays.asList("Snapshot{Snapshot Images (Volume/Pool)=64/4K, Expires=30 Days}",
        "JBOD Expansion{JBOD Enclosures=8}"), groups(detail));
    TestSupport.press(detail, "OK");
    assertFalse(detail.isShowing());
  }

  @Test
  public void expiryDaysReadAsTheirTexts() throws Exception {
    LicenseDetail detail = info(NEW_TYPE_DUMMY_KEY, "isSupportNewLicenseType=true",
        "isEonpathSupport=true", "getEonpathExpireDay=0",
        "isThinProvisionSupport=true", "getThinProvisionExpireDay=65533",
        "isStorageTieringSupport=true", "getStorageTieringExpireDay=65534",
        "isDataDeduplicationSupport=true", "getDataDeduplicationExpireDay=65535");

    // 0 reads Never, and 65533, 65534 and 65535 read as the three expired or unavailable texts in
    // that order.
    assertEquals(Arrays.asList("Multipath I/O{Expires=Never}", "Thin Provisioning{Expires=Expired but still allowed}",
        "Storage Tiering{Expires=Expired}", "Data Deduplication{Expires=Not available}"), groups(detail));
  }

  @Test
  public void amountsAreShownInKMGAboveStrictThresholds() throws Exception {
    LicenseDetail detail = info(NEW_TYPE_DUMMY_KEY, "isSupportNewLicenseType=true");

    // Each unit applies only above its threshold and drops the remainder: 0x400 (1024) stays
    // plain, 0x401 (1025) is 1K, and 0x100000 is 1024K rather than 1M.
    assertEquals("1024", detail.transformNumberToKMG(0x400));
    assertEquals("1K", detail.transformNumberToKMG(0x401));
    assertEquals("1024K", detail.transformNumberToKMG(0x100000));
    assertEquals("1M", detail.transformNumberToKMG(0x100001));
    assertEquals("1024M", detail.transformNumberToKMG(0x40000000));
    assertEquals("1G", detail.transformNumberToKMG(0x40000001));
  }

  @Test
  public void aDSControllerWithOneScaleOutSystemShowsScaleOutAsNotSupported() throws Exception {
    LicenseDetail detail = info(NEW_TYPE_DUMMY_KEY, "isSupportNewLicenseType=true", "isDS=true",
        "isMultiSystemVirtualVolumeSupport=true", "maxScaleOutCount=1");

    assertEquals(Arrays.asList("Scale-out{Status=Not Supported}"), groups(detail));
  }

  @Test
  public void withoutANewTypeDummyKeyOnlyTheMPIOGroupIsListed() throws Exception {
    LicenseDetail detail = info("isSupportNewLicenseType=true", "isEonpathSupport=true", "getEonpathExpireDay=10",
        "isSnapshotSupport=true");

    // Snapshot support is set, yet with dummyKeyType 0 only the multipath group is expected, and
    // it carries a Status row.
    assertEquals(Arrays.asList("Multipath I/O{Status=Installed, Expires=10 Days}"), groups(detail));
  }

  @Test
  public void fetchReadsTheValueAfterThePrefixAndOneSeparator() {
    // The separator may be '=', ':' or a space, and a line without the prefix gives the default.
    assertEquals(42, LicenseDetail.fetchInt(-1, "size=42", "size"));
    assertEquals(-1, LicenseDetail.fetchInt(-1, "count=42", "size"));
    assertTrue(LicenseDetail.fetchBoolean(false, "on:true", "on"));
    assertFalse(LicenseDetail.fetchBoolean(false, "off=true", "on"));
    assertEquals("abc", LicenseDetail.fetchString("", "name abc", "name"));
    assertEquals("none", LicenseDetail.fetchString("none", "other=abc", "name"));
  }
}
