/*
 * Shows a dialog listing the license features a storage device reports, each as a category with
 * its type, count limits and expiry. The full constructor copies the device, version and language
 * code into static fields, reads the license arrays through initDevData, then initialize loads
 * translations, applies global Swing fonts and builds the content. getPanel turns each feature
 * into a list of "label=value" strings through getGeneralLicenseStrings and the insert helpers,
 * then splits those strings into a flat property sheet. Text comes from getProperty, which defers
 * to the parent ShowLicense when there is one and otherwise reads language files loaded by
 * initLanguage.
 */
package AboutLicense;

import autoraidclass.Device;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.l2fprod.common.propertysheet.DefaultProperty;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheet;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import com.l2fprod.common.swing.LookAndFeelTweaks;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

import tool.UnicodeProperties;

public class LicenseDetail extends JDialog {

  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;

  private JButton btnOK = null;
  /**
   * Icon cache keyed by fileKey and filled by getImageIcon; once a key is cached, later calls with
   * that key return the cached icon whatever file they pass.
   */
  private Map imageMap = Collections.synchronizedMap(new HashMap());
  private boolean isApplet = false;
  /**
   * Prefix joined directly to the file name when icons are loaded by URL, so it needs its own
   * trailing separator.
   */
  public String codebase = "";
  /**
   * Classpath folder searched for icons that cannot be found as plain files.
   */
  public static String theme = "/defaultTheme";

  static int infoSrc = 0;

  /**
   * Folder tried for language files whose name initLanguage builds itself.
   */
  static String langPath = "lang/";
  /**
   * Version checked against 141 in initLanguage to pick which listed language file to load; the
   * constructor overwrites it, and being static it is shared by every instance.
   */
  static int jarVer = 141;
  static String langCode = "en";

  /**
   * Filled from the device by initDevData; getPanel treats any nonzero element as true.
   */
  static int miscGetOfficialLicenseInfo[] = new int[]{0, 0, 0}; // {LicFlag, Activated, Valid}
  static int miscGetTrialLicenseInfo[] = new int[]{0, 0, 0}; // {LicFlag, Activated, Valid}
  static boolean isVolCopySupported_GlobalAttribute = false;
  static int miscGetVolCopyLicenseRemainingDays = 0;
  static int productLevel = 0;
  /**
   * The initial 5 stays only until initDevData replaces it with element 1 of the device's reply.
   */
  static int miscGetDataServiceLicenseRemainingDays =5;

  public UnicodeProperties langSetting = new UnicodeProperties();
  public UnicodeProperties lang = new UnicodeProperties();
  public UnicodeProperties langDef = new UnicodeProperties();

  /**
   * Static, so the device set by the latest constructor call is the one every instance reads in
   * getPanel.
   */
  static Device realDev = null;
  private static int dummyKeyType;

  ShowLicense parent = null;

  /**
   * Refreshes the static license arrays from realDev and returns 0 on success or 2 if any call
   * throws. Fields read before the failing call keep their new values, while the rest keep their
   * old ones.
   */
  public static int initDevData() {
    try {
      miscGetOfficialLicenseInfo = realDev.miscGetOfficialLicenseInfo(); //Official
      System.out.println("Official-> valid : " 
          + miscGetOfficialLicenseInfo[2]
          + ", activated: " + miscGetOfficialLicenseInfo[1]);
      miscGetTrialLicenseInfo = realDev.miscGetTrialLicenseInfo(); //Trial
      System.out.println("Trial-> valid : "
          + miscGetTrialLicenseInfo[2]
          + ", activated: " + miscGetTrialLicenseInfo[1]);
      miscGetDataServiceLicenseRemainingDays = realDev.miscGetDataServiceLicenseRemainingDays()[1];
      // Called after the arrays are read so the device's own per-feature license data is ready
      // before getPanel queries realDev.
      realDev.initAllLicenseInfo();
    } catch (Exception ne) {
      ne.printStackTrace();
      return 2;
    }
    return 0;
  }
  
  /**
   * Reads the value after the prefix, skipping one separator character, so a prefix of "size" and
   * a line of "size=5" give 5. A line without the prefix gives the blank default, and a
   * non-numeric value throws NumberFormatException.
   */
  public static int fetchInt(int blank, String line, String prefix) {
    if (line.startsWith(prefix))
      return Integer.parseInt(line.substring(prefix.length() + 1));
    else
      return blank;
  }

  /**
   * Same parsing as fetchInt, but any value other than "true" (case ignored) gives false.
   */
  public static boolean fetchBoolean(boolean blank, String line, String prefix) {
    if (line.startsWith(prefix))
      return Boolean.parseBoolean(line.substring(prefix.length() + 1));
    else
      return blank;
  }

  public static String fetchString(String blank, String line, String prefix) {
    if (line.startsWith(prefix))
      return line.substring(prefix.length() + 1);
    else
      return blank;
  }

  /**
   * Uses whatever device and language state the static fields already hold, because initDevData is
   * not run here.
   */
  public LicenseDetail() {
    super();
    initialize();
  }
  public LicenseDetail(ShowLicense parent, Device _realDev, int JarVer, String LangCode) {
    super();
    this.parent = parent;
    jarVer = JarVer;
    langCode = LangCode;
    realDev = _realDev;
    // Must run before initialize, because getPanel builds the rows from the arrays and realDev set
    // here.
    initDevData();
    initialize();
  }
  /**
   * Returns null for an unsupported feature so that getPanel drops the group; otherwise entry 0 is
   * the localized type and entry 1 the expiry. For example, ExpireDay 30 gives "30 Days". With
   * hideWhenNotAvailable set, the value 65535 leaves only the type entry.
   */
  public ArrayList getGeneralLicenseStrings(boolean thisLicenseSupport, int ExpireDay, String LicenseType, boolean hideWhenNotAvailable) {
    String dataExpire;

    if ((!thisLicenseSupport)) { return null; }

    if (ExpireDay == 0) {
      dataExpire = getProperty("Never");
    } else if (ExpireDay == 65533) { // expire, but still allow to access
      dataExpire = getProperty("ExpiredButStillAllow");
    } else if (ExpireDay == 65534) { // expire
      dataExpire = getProperty("Expired");
    } else if (ExpireDay == 65535) { // invalid
      dataExpire = getProperty("NotAvailible");
    } else {
      dataExpire = Integer.toString(ExpireDay) + " " + getProperty("Days");
    }

    ArrayList propLic = new ArrayList();
    propLic.add(getProperty("LicenseType") + "=" + getProperty(LicenseType));
    if (!hideWhenNotAvailable || ExpireDay != 65535)
      propLic.add(getProperty("DueToExpire") + "=" + dataExpire);
    return propLic;
  }
  /**
   * Inserts at index, normally 1, so the count sits between the type and the expiry. Both amounts
   * must be positive to show both. For example, pool 2048 and volume 64 give "name
   * (Volume/Pool)=64/2K", and when both are zero nothing is added. A DS device uses
   * Partition/Subsystem labels.
   */
  public void insertCountEntryPerPoolVolume(ArrayList propLic, int index, String licenseName, int poolAmount, int volumeAmount) {
    if (propLic != null) {
      String LicVolAbrStr = "Volume";
      String LicPoolAbrStr = "Pool";
      if (realDev.isDS())  { LicVolAbrStr = "Partition"; LicPoolAbrStr = "Subsystem"; }
      
      if ((poolAmount>0) && (volumeAmount>0)) {
       propLic.add(index, licenseName + " ("+LicVolAbrStr+"/"+LicPoolAbrStr+")" + "=" + transformNumberToKMG(volumeAmount) + "/" + transformNumberToKMG(poolAmount));
      } else if (poolAmount>0) {
       propLic.add(index, licenseName + " ("+LicPoolAbrStr+")" + "=" + transformNumberToKMG(poolAmount));
      } else if (volumeAmount>0) {
       propLic.add(index, licenseName + " ("+LicVolAbrStr+")" + "=" + transformNumberToKMG(volumeAmount));
      }
    }
  }
  
  /**
   * Works like insertCountEntryPerPoolVolume, except the pool label is "Subsystem" whether or not
   * the device is DS.
   */
  public void insertCountEntryPerSubsystemVolume(ArrayList propLic, int index, String licenseName, int poolAmount, int volumeAmount) {
	    if (propLic != null) {
	      String LicVolAbrStr = "Volume";
	      String LicPoolAbrStr = "Subsystem";
	      if (realDev.isDS())  { LicVolAbrStr = "Partition"; LicPoolAbrStr = "Subsystem"; }
	      
	      if ((poolAmount>0) && (volumeAmount>0)) {
	       propLic.add(index, licenseName + " ("+LicVolAbrStr+"/"+LicPoolAbrStr+")" + "=" + transformNumberToKMG(volumeAmount) + "/" + transformNumberToKMG(poolAmount));
	      } else if (poolAmount>0) {
	       propLic.add(index, licenseName + " ("+LicPoolAbrStr+")" + "=" + transformNumberToKMG(poolAmount));
	      } else if (volumeAmount>0) {
	       propLic.add(index, licenseName + " ("+LicVolAbrStr+")" + "=" + transformNumberToKMG(volumeAmount));
	      }
	    }
	  }

  /**
   * Shifts down to binary units and drops the remainder. The tests are strictly greater, so 1024
   * stays "1024", 2,000,000 is above 0x100000 (1,048,576) and gives 2,000,000>>20 = "1M", and 1536
   * gives "1K".
   */
  public String transformNumberToKMG(int num) {
    if (num > 0x40000000) {
      return (num>>30) + "G";
    } else if (num > 0x100000) {
      return (num>>20) + "M";
    } else if (num > 0x400) {
      return (num>>10) + "K";
    } else {
      return "" + num;
    }
  }
  
  /**
   * Unlike the per-pool helpers, zero is still shown; only negative amounts are skipped.
   */
  public void insertCountEntry(ArrayList propLic, int index, String licenseName, int amount) {
    if (propLic != null) {
      if (amount >= 0) {
        propLic.add(index, licenseName + "=" + transformNumberToKMG(amount));
      }
    }
  }

  /**
   * Changes the look and feel and fonts in the global UIManager defaults, so they apply to every
   * component created afterwards in the application and not just this dialog.
   */
  public void initUIManager() {
    try {
       UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
       
       final int fontSize = 12;
        UIManager.getDefaults().put("Button.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("JButton.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("Label.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("TextField.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("JTextField.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("TextArea.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("RadioButton.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("CheckBox.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("TabbedPane.font", new Font("dialog", Font.BOLD, fontSize));
        UIManager.getDefaults().put("TitledBorder.font", new Font("dialog", Font.BOLD, fontSize));
        UIManager.getDefaults().put("Spinner.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("FormattedTextField.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("JFormattedTextField", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("AbstractButton", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("ComboBox.font", new Font("dialog", Font.PLAIN, fontSize));
        UIManager.getDefaults().put("List.font", new Font("dialog", Font.PLAIN, fontSize));

    } catch (Exception e) {
      e.printStackTrace();
    }
    System.out.println(getImageIcon("mainFrameIcon", null));
    if (getOwner()!=null)
        ((Frame)getOwner()).setIconImage(getImageIcon("mainFrameIcon", null).getImage());
  }

  /**
   * Language must load before anything calls getProperty for the title and rows, and pack must run
   * before the size is read for centering.
   */
  private void initialize() {
    initLanguage();
    initUIManager();
    this.setContentPane(getJContentPane());
    this.setTitle(getProperty("aboutLicense_licneseInfo"));
    this.pack();

    Dimension oSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension rSize = getSize();
    // Clamps the packed size to the screen so the computed offsets cannot go negative; the
    // dialog's own size is left as is.
    if (rSize.height > oSize.height) { rSize.height = oSize.height; }
    if (rSize.width > oSize.width) { rSize.width = oSize.width; }
    setLocation((oSize.width - rSize.width) / 2, (oSize.height - rSize.height) / 2);
  }

  /**
   * This method initializes jContentPane
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // Built once; later calls return the same panel.
    if(jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new VerticalFlowLayout());
      jContentPane.add(getPanel(), null);
      jContentPane.add(getBtnPanel(), null);
    }
    return jContentPane;
  }

  private JPanel getBtnPanel() {
    JPanel btnPanel = new JPanel();
    btnPanel.add(getBtnOK(), null);
    return btnPanel;
  }

  private JButton getBtnOK() {
    // Created once, but the preferred size below is reapplied on every call.
    if (btnOK == null) {
      btnOK = new JButton("OK");
      btnOK.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // OK only closes the dialog; nothing is saved.
          dispose();
        }
      });
    }
    btnOK.setPreferredSize(new Dimension(75, 30));
    return btnOK;
  }

  /**
   * property sheet panel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getPanel() {
    JPanel cPanel = new JPanel();
    cPanel.setLayout(LookAndFeelTweaks.createVerticalPercentLayout());

    ArrayList propLicGroup = new ArrayList();
    ArrayList propLicMPIO = new ArrayList();

    String tStr = "";

    int officialValid=0;
    int trialValid=0;
    int officialActivated=0;
    int trialActivated=0;

    officialValid = (miscGetOfficialLicenseInfo[2]==0)?0:1; // {LicFlag, Activated, Valid}
    trialValid    = (miscGetTrialLicenseInfo[2]==0)?0:1;
    if (officialValid!=0) officialActivated = (miscGetOfficialLicenseInfo[1]==0)?0:1;
    if ((officialActivated==0) && (trialValid!=0)) trialActivated = (miscGetTrialLicenseInfo[1]==0)?0:1;

   // Device reports a newer license format: one group per feature, and null groups for unsupported
   // features are dropped at the end. Each group starts with "LicenseType=<name>", and that entry
   // becomes the category header.
   if ((realDev.dummyKeyType!=0) && realDev.isSupportNewLicenseType()) {

    ArrayList propLic[]= new ArrayList[12];
    
    propLic[0] = getGeneralLicenseStrings((realDev.isEonpathSupport()), 
             realDev.getEonpathExpireDay(), "LicenseType_MPIO", false);

    propLic[1] = getGeneralLicenseStrings((realDev.isThinProvisionSupport()), 
             realDev.getThinProvisionExpireDay(), "licenseThinProvision", false);

    propLic[2] = getGeneralLicenseStrings((realDev.isSnapshotSupport()), 
             realDev.getSnapshotExpireDay(), "licenseSnapshot", false);   
    insertCountEntryPerPoolVolume(propLic[2], 1, getProperty("licenseSnapshotImageAmount"), 
             realDev.maxSnapshotCountPerPool(), realDev.maxSnapshotCountPerVolume());         

    propLic[3] = getGeneralLicenseStrings((realDev.isMultiSystemVirtualVolumeSupport()), 
             realDev.getVirtualVolumeExpireDay(), "licenseScaleOut", false);
    // A DS device with a scale-out count of 1 gets no size row here, so the fix-up below finds the
    // expiry at index 1.
    if (((realDev.isDS()) && (realDev.maxScaleOutCount()==0x01)))  ; 
    else insertCountEntry(propLic[3], 1, getProperty("licenseScaleOutSize"), realDev.maxScaleOutCount());
    

    propLic[4] = getGeneralLicenseStrings((realDev.isVolCopySupport()), 
               realDev.getVolCopyMirrorExpireDay(), "licenseVolumeCopy", false ); 
    insertCountEntryPerPoolVolume(propLic[4], 1, getProperty("licenseVolumeMirrorAmount"), 
    		realDev.maxVolCopyCountPerPool(), realDev.maxVolCopyCountPerVolume());
    
    propLic[5] = getGeneralLicenseStrings((realDev.isVolMirrorSupport()), 
             realDev.getVolCopyMirrorExpireDay(), "licenseVolumeMirror", false ); 
    insertCountEntryPerPoolVolume(propLic[5], 1, getProperty("licenseVolumeMirrorAmount"), 
             realDev.maxVolMirrorCountPerPool(), realDev.maxVolMirrorCountPerVolume());
    
    propLic[6] = getGeneralLicenseStrings((realDev.isRemoteSyncSupport()), 
             realDev.getRemoteReplicationExpireDay(), "licenseRemoteSync", false ); 
    insertCountEntryPerPoolVolume(propLic[6], 1, getProperty("licenseVolumeMirrorAmount"), 
             realDev.maxRemoteSyncPairCountPerPool(), realDev.maxRemoteSyncPairCountPerVolume());

    propLic[7] = getGeneralLicenseStrings((realDev.isRemoteAsyncSupport()), 
             realDev.getRemoteReplicationExpireDay(), "licenseRemoteAsync", false ); 
    insertCountEntryPerPoolVolume(propLic[7], 1, getProperty("licenseVolumeMirrorAmount"), 
             realDev.maxRemoteAsyncPairCountPerPool(), realDev.maxRemoteAsyncPairCountPerVolume());
    
    propLic[8] = getGeneralLicenseStrings((realDev.isAsyncCompressionSupport()), 
             realDev.getRemoteReplicationExpireDay(), "licenseCompression", false ); 

    propLic[9] = getGeneralLicenseStrings((realDev.isStorageTieringSupport()), 
             realDev.getStorageTieringExpireDay(), "licenseStorageTiering", false ); 
    
    propLic[10] = getGeneralLicenseStrings((realDev.isDataDeduplicationSupport()), 
             realDev.getDataDeduplicationExpireDay(), "licenseDeduplication", false ); 
    
    propLic[11] = getGeneralLicenseStrings((realDev.isJBODSupport()), realDev.getJBODExpireDay(), "licenseMaxJBOD", true ); // hide expiry when not available
    
    insertCountEntry(propLic[11], 1, getProperty("licenseMaxJBODSize"), realDev.maxJBODCount());
    
   
	// a DS device with a scale-out count of 1 shows scale-out as not supported
	if ( ( (realDev.isDS()) && (realDev.maxScaleOutCount()==0x01))) {
     if (propLic[3]!=null) {
       // Removes the expiry row, or the size row if one was added, before the status row is
       // appended; the guard covers a group holding only its type entry.
       if (propLic[3].size()>=2)
        propLic[3].remove(1);
       propLic[3].add(getProperty("StatusLabel") + "=" + getProperty("NotSupport"));
     }
   }

    // Keeps the feature order of the array indices and skips unsupported features.
    for (int proplic_idx=0; proplic_idx < propLic.length; proplic_idx++) {
      if (propLic[proplic_idx]!=null) propLicGroup.add(propLic[proplic_idx]);
    }

   } else {

    // Older license format: only the MPIO license is shown, and only when it is supported and its
    // expiry is not 65535.
    String dispMPIO = "";
    if (!realDev.isEonpathSupport()) {
      dispMPIO = getProperty("NotAvailible");
    } else {
      if (realDev.getEonpathExpireDay() == 0) {
        dispMPIO = getProperty("Never");
      } else if (realDev.getEonpathExpireDay() == 65533) { // expire, but still allow to access
        dispMPIO = getProperty("ExpiredButStillAllow");
      } else if (realDev.getEonpathExpireDay() == 65534) { // expire
        dispMPIO = getProperty("Expired");
      } else if (realDev.getEonpathExpireDay() == 65535) { // invalid
        dispMPIO = getProperty("NotAvailible");
      } else {
        dispMPIO = Integer.toString(realDev.getEonpathExpireDay()) + " " + getProperty("Days");
      }
    }

    if ((realDev.isEonpathSupport()) && (realDev.getEonpathExpireDay() != 65535)) {
      propLicMPIO.add(getProperty("LicenseType") + "=" + getProperty("LicenseType_MPIO"));
      // Inside this branch support is already true, so the status is always the Installed text.
      propLicMPIO.add(getProperty("LicenseStatus") + "=" + (realDev.isEonpathSupport() ? ( getProperty("LicenseStatus_Installed")) : ( getProperty("LicenseStatus_NotInstalled"))));
      propLicMPIO.add(getProperty("DueToExpire") + "=" + dispMPIO);
      propLicGroup.add(propLicMPIO);
    }
   }

    DefaultProperty[] treeData = new DefaultProperty[propLicGroup.size()];
    DefaultProperty root = new DefaultProperty();
   
    // first entry of each group names the category, the rest become its sub-properties
    for (int licType = 0; licType < propLicGroup.size(); licType++) {
      treeData[licType] = new DefaultProperty();
      // The header shows only the text after the first "=", that is, the localized feature name.
      tStr = (String) ((ArrayList) propLicGroup.get(licType)).get(0);
      treeData[licType].setDisplayName(tStr.substring(tStr.indexOf("=") + 1, tStr.length()));
      for (int i = 1; i < ((ArrayList) propLicGroup.get(licType)).size(); i++) {
        DefaultProperty prop = new DefaultProperty();
        tStr = (String) ((ArrayList) propLicGroup.get(licType)).get(i);
        // Splits at the first "=", so an "=" inside a label would move text into the value, while
        // one inside a value is kept.
        prop.setDisplayName(tStr.substring(0, tStr.indexOf("=")));
        prop.setValue(tStr.substring(tStr.indexOf("=") + 1, tStr.length()));
        treeData[licType].addSubProperty(prop);
      }
    }

    PropertySheetPanel sheet = new PropertySheetPanel();
    // The flat list shows each category with its sub-properties beneath; the toolbar is hidden
    // because the sheet is read-only display.
    sheet.setMode(PropertySheet.VIEW_AS_FLAT_LIST);
    Property[] tProperties = new Property[treeData.length];
    for (int i = 0; i < treeData.length; i++) { tProperties[i] = treeData[i]; }
    sheet.setProperties(tProperties);
    sheet.setToolBarVisible(false);
    sheet.setPreferredSize(new Dimension(300, 150));
    cPanel.add(sheet, "");

    return cPanel;
  }

  public void initLanguage() {
    // With a parent, getProperty asks the parent, so no local files are read.
    if (parent != null) return;

    // initial
    FileInputStream fileStream = null;
    // load basic setting (like default language)
    final String langSettingFile = "lang.ini";
    try { fileStream = new FileInputStream(langSettingFile); }
    catch (Exception e) { }
    // lang.ini is read as UTF-16; if it could not be opened, fileStream is still null at this
    // point.
    try { langSetting.load(fileStream, "UTF-16"); }
    catch (IOException e) { e.printStackTrace(); }
    finally { try { if (fileStream != null) fileStream.close(); } catch (IOException e) { } }

    // load the language file named by the basic setting
    try {
      langDef.clear();

      String langFile = "", langFile2 = "";
      String listedLangFile = "";
      
      // Builds the settings key from defaultLang with every "l" changed to "L" and the last
      // character replaced by 1. For example, "lang3" becomes "storMgrLang3" and then
      // "storMgrLang1".
      String key = "storMgr" + langSetting.getProperty("defaultLang").replaceAll("l", "L");
      key = key.substring(0, key.length()-1) + 1;

      String langListString = langSetting.getProperty(key);
      String langList[] = langListString.split("[,]"); // <lang>:<lang.ver>,<lang>:<lang.ver>,...
      // Only the second comma-separated entry is used, and it is split on colons into candidate
      // file names.
      String langList2[] = langList[1].split("[:]");
      
      // From version 141 on, the first candidate containing "141" wins, then the first candidate;
      // a name is generated only if both are empty.
      if (jarVer >= 141) {
        // prefer the listed lang file for version 141
        for (int i = 0; i < langList2.length; i++)
          if (langList2[i].indexOf(String.valueOf(141)) != -1) { listedLangFile = langList2[i]; break; }
        // otherwise take the first listed lang file
        if (listedLangFile.equals("")) listedLangFile = langList2[0];
        // use auto generate filename
        if (listedLangFile.equals("")) {
          langFile = "raidwatch." + "#LANG##VER#" + ".lang";
          langFile = langFile.replaceAll("#LANG#", langCode);
          langFile = langFile.replaceAll("#VER#", String.valueOf(jarVer));
        }
      } else {
        // prefer the first listed lang file that is not for version 141
        for (int i = 0; i < langList2.length; i++)
          if (langList2[i].indexOf(String.valueOf(141)) == -1) { listedLangFile = langList2[i]; break; }
        // otherwise take the second listed lang file
        if (listedLangFile.equals("") && langList2.length>1) listedLangFile = langList2[1];
        // use auto generate filename
        if (listedLangFile.equals("")) {
          langFile = "raidwatch." + "#LANG#" + ".lang";
          langFile = langFile.replaceAll("#LANG#", langCode);
        }
      }


      try {
        if (!listedLangFile.equals("")) {
          // A listed file that does not exist leaves langFile as it was, and the open below then
          // fails and is only logged.
          if (new File(listedLangFile).exists())
            langFile = listedLangFile;
        } else {
          if (new File(langPath+langFile).exists())
            langFile = langPath+langFile;
        }
        // Switches an English file for version 141 to the same file for the current language code,
        // as in "en141" to "de141".
        langFile2 = langFile.replace("en141", langCode+"141");
        fileStream = new FileInputStream(langFile2);
        try { langDef.load(fileStream); } finally { fileStream.close(); }
        // From here on, lang and langDef are the same object, so both lookups in getProperty read
        // one table.
        lang = langDef;
      } catch (Exception e) {
        e.printStackTrace();
      }


    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Falls back from lang to langDef to "not-defined", then expands #P# to a blank line and #BR# to
   * a line break.
   */
  public String getProperty(String property) {
    if (parent != null) {
      return parent.getProperty(property);
    } else {
      return lang.getProperty(property, langDef.getProperty(property, "not-defined"))
              .replaceAll("#P#", "\n\n").replaceAll("#BR#", "\n");
    }
  }  
  
  public ImageIcon getImageIcon(String fileKey, String file) {
    ImageIcon images = null;

    // A null file defaults to subSysMgr.gif, so different keys with no file share one image but
    // get separate cache entries.
    if (file==null) file = "subSysMgr.gif";

    // find in cache(hash map)
    if (imageMap.containsKey(fileKey)) {
      images = (ImageIcon)imageMap.get(fileKey);
    } else { // not found in cache, find in resources
      try {
        // load from remote if it is applet
        if (isApplet) {
          // With isApplet set, the icon comes from codebase plus the file name.
          images = new ImageIcon(new URL(codebase + file));
        } else {
          // it should not be a folder
          if (new File(file).isFile()) {
            // load from local image (in application)
            images = new ImageIcon(file);
          } else {
            // load from local folder (in application)
            images = new ImageIcon(file);
            // A missing image gives an icon of width 0 or less rather than throwing, so the width
            // is what detects failure.
            if (images.getIconWidth()<=0) {
              images = new ImageIcon(getClass().getResource(theme+"/"+file));
            }
          }
        }
      } catch(Exception e) {
        e.printStackTrace();
        if (fileKey!=null) {
          System.err.println("icon ("+fileKey+") not found: " + file);
        } else {
          System.err.println("icon not found: " + file);
        }
      }
      // Second fallback: a classpath lookup. The theme prefix is added only when fileKey is null,
      // so with a key the file is looked up as given.
      if (images==null || images.getIconWidth()<=0) {
        if (fileKey == null)
          file = theme+"/"+file;
        try {
          images = new ImageIcon(getClass().getResource(file));
        } catch(Exception e) {
          if (fileKey!=null) {
            System.err.println("icon ("+fileKey+") not found in default sets: " + file);
          } else {
            System.err.println("icon not found in default sets: " + file);
          }
        }
      }
      // Only loaded icons are cached, so a failed key is looked up again on the next call; a null
      // fileKey is itself a valid cache key.
      if (images!=null)
        imageMap.put(fileKey, images); // update the cache
    }
    return images;
  }
}
