/*
 * Runs a dialog that connects to a storage device named on the command line, shows its subsystem
 * name, model and serial number, and walks the user through choosing a license file, uploading it
 * to the device and activating it. It can also write an apply file holding the serial and license
 * sequence numbers. main calls the argument constructor, which runs initProperty to build the
 * shared static realDev and dummyKeyType, then initUIManager, then builds a second instance with
 * the no-argument constructor and calls showWithDevice on it. initProperty must run first, because
 * initLanguage reads langCode and showWithDevice reads realDev. Device uploads and polling run on
 * SwingWorker threads, and the instance fields licenseFile and needRestart carry state from the
 * button handlers into those workers.
 */
package AboutLicense;

import autoraidclass.Agent;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.message.SetPageData;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import tool.SwingWorker;
import tool.Tool;
import tool.UnicodeProperties;

/**
 * The dialog is also the listener for its own Choose, Activate, Cancel, Copy and Info buttons;
 * actionPerformed tells them apart by event source.
 */
public class ShowLicense extends JDialog implements ActionListener {
	JPanel panel1 = new JPanel();
	JPanel imagePanel = new JPanel();
	JPanel centerPanel = new JPanel();
	JPanel SNAndCopyBtn = new JPanel();

	JButton butActivate = new JButton();
	JButton butChoose = new JButton();
	JButton butCancel = new JButton();
	JButton butCopy = new JButton();
	JButton butInfo = new JButton();
	JButton butDownload = new JButton();
	JLabel imageLabel = new JLabel();
	JLabel label1 = new JLabel();
	JLabel label2 = new JLabel();
	JLabel label3 = new JLabel();

	JLabel lbSN = new JLabel();
	JLabel subsysLabel = new JLabel();
	JLabel modelLabel = new JLabel();
	JLabel lblFileInfo = new JLabel();
	JLabel lblFileInfoPath = new JLabel();
	JLabel applyLicenseLable = new JLabel();
	JLabel step1Label = new JLabel();
	JLabel step2Label = new JLabel();
	BorderLayout borderLayout2 = new BorderLayout();
	FlowLayout flowLayout1 = new FlowLayout();
	GroupBox groupBox1 = new GroupBox();
	GroupBox applyNewLicenseGroup = new GroupBox();
	BorderLayout borderLayout3 = new BorderLayout();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	/**
	 * Set by the Choose step and read by the download worker; null means no file is chosen, and
	 * the download step then warns and stops.
	 */
	File licenseFile = null;

	// define the return element array
	int[] activated = new int[5];

	/**
	 * langSetting holds lang.ini; lang and langDef are filled by initLanguage, and getProperty
	 * looks in lang first and falls back to langDef.
	 */
	public UnicodeProperties langSetting = new UnicodeProperties();
	public UnicodeProperties lang = new UnicodeProperties();
	public UnicodeProperties langDef = new UnicodeProperties();

	/**
	 * Shared by every instance, including the one that is shown; it stays null when the first
	 * argument is empty or the Device constructor throws.
	 */
	public static Device realDev = null;
	/**
	 * Icon cache keyed by the key passed to getImageIcon, so a key resolves to the same icon on
	 * every later call.
	 */
	private Map<String, ImageIcon> imageMap = Collections.synchronizedMap(new HashMap<String, ImageIcon>());
	/**
	 * When true, getImageIcon loads icons as URLs built from codebase plus the file name.
	 */
	private boolean isApplet = false;
	/**
	 * Classpath folder used as a prefix when an icon is not found on disk.
	 */
	public static String theme = "/defaultTheme";
	public String codebase = "";

	static String langPath = "lang/";
	/**
	 * Defaults to 141; initProperty may replace it from args[3], and it is passed on to
	 * LicenseDetail.
	 */
	static int jarVer = 141;
	/**
	 * Defaults to "en"; it may be replaced from args[4], and initLanguage uses it to pick the
	 * localized language file.
	 */
	static String langCode = "en";

	/**
	 * Holds config.ini, read through getConfSets with "" as the default.
	 */
	public UnicodeProperties confSetting = new UnicodeProperties();

	/**
	 * Taken from element 1 of the dummy-key license info. When it is 0, the Activate row is shown
	 * and a download may require a restart; any other value hides that row and never requires a
	 * restart.
	 */
	public static int dummyKeyType = 0;
	/**
	 * Holds customize.sets, read through getSets to map icon keys to file names.
	 */
	public Properties customize_sets = new Properties();

	// whether the controller must be reset after the license is downloaded
	boolean needRestart = false;
	
	/**
	 * Static setup runs first, then a separate no-argument instance is built and shown. The order
	 * matters because that instance's constructor reads langCode and showWithDevice reads realDev,
	 * and both are set by initProperty.
	 */
	public ShowLicense(String[] args) {
		initProperty(args);
		initUIManager();
		ShowLicense showLicense = new ShowLicense();
		showLicense.setAlwaysOnTop(true);		
		showLicense.showWithDevice();
	}

	public static void main(String[] args) {
		new ShowLicense(args);
	}

	/**
	 * Precondition: args has at least one element. args[0] is host or host:port; args[1] and
	 * args[2] are an optional block size and connection count; args[3] is the jar version and
	 * args[4] the language code. For example, "myhost:9000" gives devName myhost and port 9000,
	 * while "myhost" keeps the default port 58632.
	 */
	public static void initProperty(String[] args) {
		
		// An empty first argument skips connecting altogether and leaves realDev null.
		if (!args[0].equalsIgnoreCase("")) {
			
			int i = args[0].indexOf(":");

			String port = "58632";
			String devName = args[0];
			int blockSize = -1;
			int connNum = -1;
			if (args.length > 1) {
				blockSize = Integer.parseInt(args[1]);
			}
			if (args.length > 2) {
				connNum = Integer.parseInt(args[2]);
			}

			if (i != -1) {
				// host:port, get devName and port
				devName = args[0].substring(0, i);
			}

			// The port text is parsed inside the try below, so a non-numeric port is swallowed
			// there and realDev stays null.
			if (i != -1) {
				port = args[0].substring(i + 1);
			}

			// Echoes the parsed connection values to the console, for example "myhost,-1,-1,58632"
			// when only a host is given.
			System.out.println(devName + "," + blockSize + "," + connNum + "," + port);

			boolean isMonitor = false;

			try {
				// The extended constructor is used only when both block size and connection count
				// are positive; otherwise the shorter constructor is used.
				if (blockSize > 0 && connNum > 0) {
					realDev = new Device(new JFrame(), devName, Integer.parseInt(port), blockSize, connNum, (byte) 4, isMonitor);
				} else {
					realDev = new Device(new JFrame(), devName, Integer.parseInt(port), (byte) 4, isMonitor);
				}
				// If any of these three calls throws, the error is ignored. realDev is then set
				// but only partly initialized, and dummyKeyType keeps 0.
				realDev.initControllerPagesData();
				realDev.initObjInterfaceIdentifierCode();
				dummyKeyType = realDev.miscGetDummyKeyLicenseInfo()[1];
			} catch (Exception e) {
			}
			
		}

		// jarVer is replaced from args[3] only when at least four arguments are given and args[1]
		// is non-empty; Integer.valueOf throws on non-numeric text.
		if (args.length > 3 && args[1] != null && args[1].length() > 0) {
			jarVer = Integer.valueOf(args[3]);
		}

		// langCode is replaced from args[4] only when at least five arguments are given and
		// args[2] is non-empty.
		if (args.length > 4 && args[2] != null && args[2].length() > 0) {
			langCode = args[4];
		}
	}

	/**
	 * Languages load before jbInit because its button texts come from getProperty, and config.ini
	 * loads before jbInit because the product labels come from getConfSets. initMainIcon runs
	 * before customize.sets is loaded, so its lookup uses the built-in file name.
	 */
	public ShowLicense() {
		initLanguage();
		initMainIcon();
		initConfSets();

		try {
			jbInit();
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}
		// This overrides the HIDE_ON_CLOSE set in jbInit. A window close is in any case sent to
		// cancel by processWindowEvent.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Sizes the dialog to its content, then centres it on the screen, since the reference
	 * component is null.
	 */
	void paintMe() {
		this.pack();
		this.setLocationRelativeTo(null);
	}

	/**
	 * Component initialization.
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		imageLabel.setIcon(getImageIcon("aboutFrameIcon", null));
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.setTitle(getProperty("aboutFrameInstallLicenseKeyTitle"));
		this.panel1.setLayout(new VerticalFlowLayout());
		SNAndCopyBtn.setLayout(new FlowLayout(FlowLayout.LEFT));

		// The product labels come from config.ini and are blank when a key is missing. With
		// mainVer_Portal "2" and subVer_Portal "5" the version reads "2.5"; with both missing it
		// reads ".".
		label1.setText(getConfSets("productName_Portal"));
		label2.setText(getConfSets("mainVer_Portal") + "." + getConfSets("subVer_Portal"));
		label3.setText(getConfSets("copyRight"));

		// Each button registers this dialog as its listener, so its clicks reach actionPerformed.
		butChoose.setText(getProperty("aboutStep1String"));
		butChoose.addActionListener(this);
		butActivate.setText(getProperty("aboutStep2String"));
		butActivate.addActionListener(this);
		butCancel.setText(getProperty("aboutFrameCancel"));
		butCancel.addActionListener(this);
		butCopy.setText(getProperty("aboutFrameCopy"));
		butCopy.addActionListener(this);
		butInfo.setText(getProperty("aboutFrameInfo"));
		butInfo.addActionListener(this);

		// groupBox1 gets its labels and panels later, in showWithDevice, once device data is
		// known.
		groupBox1.setLayout(verticalFlowLayout1);
		groupBox1.setLabel("");

	}

	/**
	 * Ends the whole process, not just the dialog, so any SwingWorker thread still running stops
	 * with it.
	 */
	void cancel() {
		dispose();
		System.exit(0);
	}

	// Dispatch the button actions
	public void actionPerformed(ActionEvent e) {
		// Compares sources by identity; a source that is none of the five buttons is ignored.
		if (e.getSource() == butActivate) {
			buttonActivate_actionPerformed(e);
		} else if (e.getSource() == butChoose) {
			buttonChoose_actionPerformed(e);
		} else if (e.getSource() == butCancel) {
			buttonCancel_actionPerformed(e);
		} else if (e.getSource() == butCopy) {
			buttonCopy_actionPerformed(e);
		} else if (e.getSource() == butInfo) {
			buttonInfo_actionPerformed(e);
		}
	}

	// After click activate button. Then, start to activate the license
	void buttonActivate_actionPerformed(ActionEvent e) {
		// Only Yes goes on. No, or closing the confirm box, aborts activation.
		if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, getProperty("aboutFrameMsg_confirmActivate"), getProperty("notificationDialogTitle_Info"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE)) {
			return;
		} else {
			int[] ret; // [code(OFFICIAL), errCode] 
			int[] ret1 = new int[2]; // [code(OFFICIAL), errCode] 
			try {
				// This first status query, with argument 32, gates activation: only code 0
				// proceeds, and any other code shows the generic activation error.
				ret1 = realDev.miscDownloadLicense(32);
				int code = ret1[0];
				if (code == 0) {
					// Start to activate the license
					realDev.miscActivateLicense(); 
					Agent agent = realDev.getAgent();
					agent.setIOTimeout(0);
					// Polls every 500 ms for as long as the status code is 1; the loop has no
					// upper bound on attempts. After it ends, code 0 means success, and otherwise
					// ret[1] selects error text 1, 2 or 3, with any other value getting the
					// generic message.
					do {
						ret = realDev.miscDownloadLicense(0);
						Thread.sleep(500);
					} while (ret[0] == 1);
					if (ret[0] == 0) { //activate successfully
						JOptionPane.showMessageDialog(this, getProperty("aboutFrameMsg_activateSucc"), getProperty("notificationDialogTitle_Info"), JOptionPane.INFORMATION_MESSAGE);
						// use SwingWorker to implement
						SwingWorker worker = new SwingWorker(){
							public Object construct(){
								resetParamter();
								// reset Controller
								ResetController();
								return this;
							}
						};
						worker.start();
						licenseFile = null;
						cancel();					
					} else if (ret[1] == 1) {
						JOptionPane.showMessageDialog(this, getProperty("aboutFrameActivate_error_1"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
					} else if (ret[1] == 2) {
						JOptionPane.showMessageDialog(this, getProperty("aboutFrameActivate_error_2"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
					} else if (ret[1] == 3) {
						JOptionPane.showMessageDialog(this, getProperty("aboutFrameActivate_error_3"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(this, getProperty("aboutFrameActivate_error"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(this, getProperty("aboutFrameActivate_error"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
				}
			} catch (AgentException ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
			} catch (EIException ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
			} catch (InterruptedException ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The chooser opens in the working directory; cancelling it clears licenseFile, so no upload
	 * prompt appears.
	 */
	void buttonChoose_actionPerformed(ActionEvent e) {
		JFileChooser jFileChooserOpenLicense = new JFileChooser(".");
		jFileChooserOpenLicense.setDialogTitle(getProperty("aboutFrameInstallLicenseKeyTitle"));
		int option = jFileChooserOpenLicense.showOpenDialog(this);
		if (option == JFileChooser.APPROVE_OPTION) {
			licenseFile = jFileChooserOpenLicense.getSelectedFile();
		} else {
			licenseFile = null;
		}
		
		// ask whether to download the chosen license file
		if (licenseFile != null) {
			lblFileInfo.setText(getProperty("aboutFrameLicenseFileName") + ": " + licenseFile.getName());
			// The folder is everything up to and including the last separator.
			lblFileInfoPath.setText(getProperty("aboutFrameLicenseFilePath") + ": " + licenseFile.getAbsolutePath().substring(0, licenseFile.getAbsolutePath().lastIndexOf(File.separator) + 1));

			// This confirm dialog is modeless, so the method shows it and returns at once; the Yes
			// and No handlers run later on the event thread.
			final JDialog downloadDialog = new JDialog(this, getProperty("aboutFrameLicenseCheckDownload"));
			downloadDialog.setResizable(false);
			GroupBox gbTmp = new GroupBox();
			JPanel JPbtn = new JPanel();
			JButton btnYes = new JButton(getProperty("ButYes"));
			JButton btnNo = new JButton(getProperty("ButNo"));
			JLabel lblMsg = new JLabel();
			gbTmp.setLayout(new VerticalFlowLayout());
			JPbtn.setLayout(new FlowLayout());
			btnYes.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The prompt closes only if Activate is disabled at the moment the download
					// call returns; otherwise it stays open.
					buttonDownload_actionPerformed();
					if (!butActivate.isEnabled()) {
						downloadDialog.setVisible(false);
						downloadDialog.dispose();
					}
				}
			});
			btnNo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					downloadDialog.setVisible(false);
					downloadDialog.dispose();
				}
			});
			JPbtn.add(btnYes, null);
			JPbtn.add(btnNo, null);
			lblMsg.setText(getProperty("aboutFrameMsg_checkLicenseDownload"));
			lblMsg.setHorizontalAlignment(JLabel.CENTER);
			// Reuses the file-name and path labels filled in above, so the prompt shows which file
			// will be uploaded.
			gbTmp.add(lblFileInfo, null);
			gbTmp.add(lblFileInfoPath, null);
			gbTmp.add(lblMsg, null);
			gbTmp.add(JPbtn, null);
			downloadDialog.getContentPane().add(gbTmp);
			downloadDialog.pack();
			downloadDialog.setLocationRelativeTo(null);
			downloadDialog.setVisible(true);
		}
		// Re-packs the main dialog because the file labels' text may have changed its preferred
		// size.
		this.pack();
	}

	void buttonCancel_actionPerformed(ActionEvent e) {
		cancel();
	}

	/**
	 * Writes a plain-text apply file describing this device and its license state, then exits once
	 * it is written.
	 */
	void buttonCopy_actionPerformed(ActionEvent e) {

		int actionResult = JOptionPane.OK_OPTION;

		// A cache size below 512 triggers a warning. YES_OPTION and OK_OPTION share the value 0,
		// so only Yes continues, and No or closing the box aborts.
		if (realDev.getCachesize() < 512) {
			actionResult = JOptionPane.showConfirmDialog(this, getProperty("aboutFrameMsg_ramNotEnough"), getProperty("aboutFrameSaveSNTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (actionResult != JOptionPane.OK_OPTION) {
				return;
			}
		}

		JOptionPane.showMessageDialog(this, getProperty("aboutFrameCopyWarning"), "", JOptionPane.WARNING_MESSAGE);

		actionResult = JOptionPane.OK_OPTION;

		File selectedFileToSave = null;

		JFileChooser fc = new JFileChooser(".");
		System.out.println(realDev.backplaneSN);
		// The suggested name uses the hex serial read as a decimal number: backplaneSN "1A2B"
		// gives 6699, so the name is "LicenseApplyFile_6699". A serial that is not valid hex makes
		// parseInt throw out of this handler.
		fc.setSelectedFile(new File("LicenseApplyFile_" + Integer.parseInt(realDev.backplaneSN, 16)));
		fc.setDialogTitle(getProperty("aboutFrameSaveSNTitle"));

		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File tmpFile = fc.getSelectedFile();
			// An existing file needs confirmation; any answer other than Yes aborts without
			// writing.
			if (tmpFile.exists()) {
				actionResult = JOptionPane.showConfirmDialog(this, getProperty("aboutFrameFileExists"), getProperty("aboutFrameSaveSNTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
				if (actionResult != JOptionPane.OK_OPTION) {
					return;
				}
			}
			selectedFileToSave = tmpFile;
		}

		if (selectedFileToSave != null) {
			try {
				// write SN and other useful information to tmpFile
				FileOutputStream out = null;
				// Both arrays start as zeros, so if a license query fails, zeros are written for
				// its fields.
				int[] officialLicenseResult = new int[5];
				int[] trialLicenseResult = new int[5];
				try {
					officialLicenseResult = realDev.miscGetOfficialLicenseInfo();
					trialLicenseResult = realDev.miscGetTrialLicenseInfo();
				} catch (AgentException ex) {
					Tool.printDebugMsg(ex);
					ex.printStackTrace();
				} catch (EIException ex) {
					Tool.printDebugMsg(ex);
					ex.printStackTrace();
				}

				out = new FileOutputStream(selectedFileToSave);
				// Writes six "KEY = value" lines in the platform default charset: OFF_KEYSEQ from
				// element 0 and FW_SUPPORT_VER from element 4 of the official info, TRIAL_KEYSEQ
				// from element 0 of the trial info, then the decimal serial, the model and the RAM
				// size.
				String buffer = "OFF_KEYSEQ = " + officialLicenseResult[0] + "\n";
				out.write(buffer.getBytes());
				String officialSupportVer = "FW_SUPPORT_VER = " + officialLicenseResult[4] + "\n";
				out.write(officialSupportVer.getBytes());
				String trailBuffer = "TRIAL_KEYSEQ = " + trialLicenseResult[0] + "\n";
				out.write(trailBuffer.getBytes());
				String serialNumber = "ESN = " + Integer.valueOf(realDev.backplaneSN, 16) + "\n";
				out.write(serialNumber.getBytes());
				String modelName = "MODEL = " + realDev.getModelName() + "\n";
				out.write(modelName.getBytes());
				String ramSize = "RAMSIZE = " + realDev.getCachesize() + "\n";
				out.write(ramSize.getBytes());

				out.close();
				// End writing file

				JOptionPane.showMessageDialog(this, getProperty("aboutFrameMsg_writeSNFileSucc"),
						getProperty("aboutFrameSaveSNTitle"), JOptionPane.INFORMATION_MESSAGE);
				// A successful write ends the program through cancel.
				cancel();

			} catch (IOException ee) {
				ee.printStackTrace();
				Tool.printDebugMsg(ee);
				System.err.println("Error while writing Serial Number to file.");
				JOptionPane.showMessageDialog(this, getProperty("aboutFrameMsg_writeSNFileError"),
						getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Opens the detail window with the shared device, jar version and language code, kept above
	 * other windows.
	 */
	void buttonInfo_actionPerformed(ActionEvent e) {
		LicenseDetail licenseDetail = new LicenseDetail(this, realDev, jarVer, langCode);
		licenseDetail.setAlwaysOnTop(true);
		licenseDetail.setVisible(true);
	}

	// Called from the Yes button of the download dialog
	void buttonDownload_actionPerformed() {
		// Guards against an Upload click with no file chosen, as well as a file with an empty
		// name.
		if ((licenseFile == null) || licenseFile.getName().equals("")) {
			JOptionPane.showMessageDialog(this, getProperty("aboutFrameMsg_pleaseChooseFile"), getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// A restart is needed only when dummyKeyType is 0 and official info elements 1 and 2 are
		// both 1. If the query throws, needRestart keeps its value from an earlier call.
		activated = new int[5];
		try {
			activated = realDev.miscGetOfficialLicenseInfo();
			if (dummyKeyType == 0) { 
				if (activated[1] == 1 && activated[2] == 1) {
					needRestart = true;
				} else {
					needRestart = false;
				}
			} else {
				needRestart = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When a restart will follow, the user must accept it with Yes first; otherwise nothing is
		// uploaded.
		if (needRestart) {
			if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, getProperty("aboutFrameMsg_confirmDownloadReset"), getProperty("notificationDialogTitle_Info"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE)) {
				return;
			}
		}

		// A zero-length file is skipped without a message; File.length also returns 0 for a file
		// that does not exist.
		if (licenseFile.length() <= 0) {
			return;
		}
		// The worker first announces the file length, and a non-zero code shows a size error. It
		// then reads the file into one buffer and sends it, and a non-zero code there shows a
		// license error. After that it polls like activation does.
		SwingWorker worker = new SwingWorker(){
			public Object construct(){
				try {
					FileInputStream in = new FileInputStream(licenseFile);
					int[] activate = new int[2];
					byte[] buffer = new byte[(int) licenseFile.length()];
					if ((realDev.miscDownloadLicense((int) licenseFile.length()))[0] != 0) {
						JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_fileSizeError"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						return this;
					} else {
						in.read(buffer);
						if (realDev.miscDownloadLicense(buffer, 0)[0] != 0) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_licenseError"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
							return this;
						}
					}
					// poll the download state until it is no longer processing
					Agent agent = realDev.getAgent();
					agent.setIOTimeout(0);

					do {
						activate = realDev.miscDownloadLicense(0);
						Thread.sleep(500);
					} while (activate[0] == 1);

					// Only status 0, 65535 and 65534 show a message; any other final status ends
					// silently. On success without a restart, Activate is enabled. With a restart,
					// the user is told, the controller is reset, and the program exits.
					if (activate[0] == 0) {
						JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadSucc"), getProperty("notificationDialogTitle_Info"), JOptionPane.INFORMATION_MESSAGE);
						try {
							if (!needRestart) {
								butActivate.setEnabled(true);
							} else {
								butActivate.setEnabled(false);
							}
							if (needRestart) {
								JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_activateDownload"), getProperty("notificationDialogTitle_Info"), JOptionPane.INFORMATION_MESSAGE);
								ResetController();
								ShowLicense.this.setVisible(false);
								ShowLicense.this.cancel();
							}
						} catch (Exception e) {
							// any exception happens, do nothing
						}
					} else if (activate[0] == 65535) {
						JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_cmdParaError"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
					} else if (activate[0] == 65534) {
						if (activate[1] == 1) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadError_1"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						} else if (activate[1] == 2) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadError_2"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						} else if (activate[1] == 3) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadError_3"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						} else if (activate[1] == 4) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadError_4"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						} else if (activate[1] == 5) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadError_5"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						} else if (activate[1] == 7) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadError_7"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						} else if (activate[1] == 8) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadError_8"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						} else if (activate[1] == 9) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadError_9"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						} else if (activate[1] == 10) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadError_10"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						} else if (activate[1] == 11) {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_downloadError_11"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(ShowLicense.this, getProperty("aboutFrameMsg_cmdFailDuringInit"), getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
						}
					}
				} catch (Exception e) {
					Tool.printDebugMsg(e);
					e.printStackTrace();
				}
				return this;
			}
		};
		worker.start();
	}
	
	/**
	 * Writes settings to the device. When bit 0 of the mode from getPage31 is clear, it writes a
	 * block with value 1 to page (3, 1); when the bit is set, that write is skipped. It then
	 * always writes page (6, 2), with value 4 if the firmware supports Drv_Side_SpinDown and 0 if
	 * not. A failed first write is logged and does not stop the second.
	 */
	private void resetParamter() {
		long h_temp = 0;
		long l_temp = 0;
		long mode = realDev.getPage31().getMode();
		SetPageData spd = new SetPageData();		
		if (1 != (mode & 1L)) {
			l_temp |= 1L;
			h_temp |= 1L;
			spd.clearPageData();
			spd.setPageNumber(3, 1);
			spd.addDataBlock(1L, l_temp, h_temp);
			try{
				realDev.setPageData(spd);
			}catch(Exception e){
				System.err.println("Error while set controller write back to Enable");
				e.printStackTrace();
			}			
		}
		// The same SetPageData object is reused, so it must be cleared before it is given the
		// second page number and block.
		spd.clearPageData();
		spd.setPageNumber(6, 2);
		String fwVersion = realDev.getFWVersion();
		if(realDev.isFwSupport("Drv_Side_SpinDown", fwVersion)){
			spd.addDataBlock(1L, 4L, 4L);
		}else{
			spd.addDataBlock(1L, 4L, 0L);
		}
		
		try{
			realDev.setPageData(spd);  
		}catch(Exception e){
			Tool.printDebugMsg("Error while set host-side dealyed write to Disable "+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Load customization and configuration settings.
	 */
	public void initConfSets() {
		// customize.sets
		try {
			// A missing customize.sets is ignored silently, so getSets returns null and icons fall
			// back to the built-in names.
			customize_sets.load(new FileInputStream(new File("customize.sets")));
		} catch (Exception e) {
		}
		// config.ini
		try {
			confSetting.load(new FileInputStream("config.ini"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * lang.ini is read as UTF-16. If it cannot be opened, in stays null and the load error is
	 * printed.
	 */
	public void initLanguage() {
		String langIniFile = "lang.ini";

		FileInputStream in = null;
		try {
			in = new FileInputStream(langIniFile);
		} catch (Exception e) {
		}

		try {
			// For UTF-16 Usage
			langSetting.load(in, "UTF-16");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}

		try {
			langDef.clear();

			String tmpfn = "";
			String tmpfn2 = "";

			// Builds the lookup key from defaultLang. For example, "lang0" becomes "Lang0", then
			// "storMgrLang0", and after its last character is swapped for 1, "storMgrLang1". A
			// missing defaultLang throws, which is caught below and leaves langDef empty.
			String defLangSet = "storMgr" + langSetting.getProperty("defaultLang").replaceAll("l", "L");
			String defLangSet1 = defLangSet.substring(0, defLangSet.length() - 1);
			defLangSet = defLangSet1 + 1;
			// The value is split on commas, and its second entry is split on colons. For
			// "a,b:lang/std_en141.lang" the pieces are "b" and "lang/std_en141.lang", and the
			// first piece containing 141 is chosen; with no such piece, piece 0 is used.
			String[] tmpLangSet = langSetting.getProperty(defLangSet).split("[,]");
			//  lang:taiwan:lang/taiwan_#LANG#133.lang,zh:lang/Chinese.lang,
			String[] tmpLangSet1 = tmpLangSet[1].split("[:]");

			// Check lang file for version 141
			for (int i = 0; i < tmpLangSet1.length; i++) {
				if (tmpLangSet1[i].indexOf(String.valueOf(141)) != -1) {
					tmpfn2 = tmpLangSet1[i];
					break;
				}
			}

			if (tmpfn2.equals("")) {
				tmpfn2 = tmpLangSet1[0];
			}

			// This built name is used only when the chosen piece is itself empty; it is looked for
			// under langPath first.
			if (tmpfn2.equals("")) {
				tmpfn = "raidwatch.#LANG#141.lang".replaceAll("#LANG#", langCode);
			}

			try {
				// A chosen file that does not exist leaves tmpfn empty, so opening it fails, the
				// error is caught, and nothing is loaded.
				if (!tmpfn2.equals("")) {
					if ((new File(tmpfn2)).exists())
						tmpfn = tmpfn2;
				} else {
					if ((new File(langPath + tmpfn)).exists())
						tmpfn = langPath + tmpfn;
				}

				in = new FileInputStream(tmpfn);
				try {
					langDef.load(in);
				} finally {
					in.close();
				}
				// The localized file is the default file's name with en141 replaced by langCode
				// plus 141, so "de" loads "lang/std_de141.lang". If it is missing, only lang stays
				// empty and getProperty falls back to langDef.
				tmpfn = tmpfn.replace("en141", langCode + "141");
				in = new FileInputStream(tmpfn);
				try {
					lang.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the system look and feel and a 12-point plain dialog font for the listed component
	 * keys, with bold for tabs and titled borders. It changes global defaults, so it must run
	 * before any dialog is built, as the argument constructor does.
	 */
	public static void initUIManager() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			int FontSize = 12;
			String FontFamily = "dialog";
			int FontStyle = Font.PLAIN;

			UIManager.getDefaults().put("Button.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("JButton.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("Label.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("TextField.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("JTextField.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("TextArea.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("RadioButton.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("CheckBox.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("TabbedPane.font", new Font(FontFamily, Font.BOLD, FontSize));
			UIManager.getDefaults().put("TitledBorder.font", new Font(FontFamily, Font.BOLD, FontSize));
			UIManager.getDefaults().put("Spinner.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("FormattedTextField.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("JFormattedTextField", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("AbstractButton", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("ComboBox.font", new Font(FontFamily, FontStyle, FontSize));
			UIManager.getDefaults().put("List.font", new Font(FontFamily, FontStyle, FontSize));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the icon lookup result and, when the dialog has an owner, sets that owner's window
	 * icon, casting it to Frame.
	 */
	public void initMainIcon() {
		System.out.println(getImageIcon("mainFrameIcon", null));
		if (this.getOwner() != null)
			((Frame) this.getOwner()).setIconImage(getImageIcon("mainFrameIcon", null).getImage());
	}

	/**
	 * Looks in lang, then langDef, then falls back to "not-defined". #P# becomes a blank line and
	 * #BR# a line break, so "Done#P#Restart#BR#now" reads "Done", a blank line, "Restart", then
	 * "now" on its own line.
	 */
	public String getProperty(String key) {
		return lang.getProperty(key, langDef.getProperty(key, "not-defined")).replaceAll("#P#", "\n\n").replaceAll(
				"#BR#", "\n");
	}

	/**
	 * The file name comes from the explicit argument, else from customize.sets for the key, else
	 * from a built-in name for mainFrameIcon and aboutFrameIcon. The cache is checked by key only,
	 * so a later call with the same key returns the first icon even if it names another file.
	 */
	public ImageIcon getImageIcon(String key, String fileName) {
		// if key is found, get fileName by getSets(key)
		// if fileName is not found, get image from default location
		ImageIcon tmpIcon = null;

		// check if there are image mapping to this key
		if (fileName == null)
			fileName = getSets(key);
		if (fileName == null) {
			if (key.equalsIgnoreCase("mainFrameIcon")) {
				fileName = "subSysMgr.gif";
			} else if (key.equalsIgnoreCase("aboutFrameIcon")) {
				fileName = "about_commander_s.jpg";
			}
		}
		if (imageMap.containsKey(key)) {
			tmpIcon = imageMap.get(key);
		} else {
			try {
				// The load order is: a URL when running as an applet, then a file on disk, then a
				// classpath resource under theme when the plain load has no positive width.
				if (isApplet) {
					tmpIcon = new ImageIcon(new URL(codebase + fileName));
				} else if ((new File(fileName)).isFile()) {
					tmpIcon = new ImageIcon(fileName);
				} else {// for jar
					tmpIcon = new ImageIcon(fileName);
					if (tmpIcon.getIconWidth() <= 0)
						tmpIcon = new ImageIcon(getClass().getResource(theme + "/" + fileName));
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (key != null)
					System.err.println("icon (" + key + ") not found: " + fileName);
				else
					System.err.println("icon not found: " + fileName);
			}

			// A second classpath attempt runs when the result is still missing or has no positive
			// width. Its path is prefixed with theme only when key is null, and a missing resource
			// throws and is logged.
			if (tmpIcon == null || tmpIcon.getIconWidth() <= 0) {
				// change to default sets
				if (key == null)
					fileName = theme + "/" + fileName;

				try {
					tmpIcon = new ImageIcon(getClass().getResource(fileName));
				} catch (Exception e) {
					if (key != null)
						System.err.println("icon (" + key + ") not found in default sets: " + fileName);
					else
						System.err.println("icon not found in default sets: " + fileName);
				}
			}

			// Any non-null result is cached, including one whose width is not positive.
			if (tmpIcon != null) {
				imageMap.put(key, tmpIcon);
			}
		}
		return tmpIcon;
	}

	/**
	 * Returns null when the key is absent, which getImageIcon treats as no mapping.
	 */
	public String getSets(String key) {
		return customize_sets.getProperty(key, null);
	}

	public String getConfSets(String key) {
		return confSetting.getProperty(key, "");
	}
	
	/**
	 * When realDev is null, the first device call throws and is caught, and the null check then
	 * returns without showing the dialog.
	 */
	public void showWithDevice() {
		
		try {
			realDev.initAllSAFTEDevices();
			realDev.setJBODAndEnclosure();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (realDev == null) {
			System.err.println("Device Not Connected!");
			return;
		} 
		// check if already activated, if activated, disable btnActivate
		try {
			// Activate is enabled only when official info element 1 is 0 and element 2 is 1. A
			// failed query leaves the button enabled, since buttons start enabled.
			activated = realDev.miscGetOfficialLicenseInfo();
			if (activated[1] == 0 && activated[2] == 1) {
				butActivate.setEnabled(true);
			} else {
				butActivate.setEnabled(false);
			}
		} catch (AgentException ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
		} catch (EIException ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
		}

		String subfix = "";
		// Appends the decimal form of the hex serial, so "1A2B" is shown as "1A2B(6699)". A blank
		// or non-hex serial gets no suffix.
		if (realDev.backplaneSN.trim().length() != 0) {
			try {
				subfix = "("+Integer.parseInt(realDev.backplaneSN, 16)+")";
			} catch (Exception e) {
				subfix = "";
			}
		}
		subsysLabel.setText(getProperty("aboutSubsysName")+": "+realDev.getControllerName());
		modelLabel.setText(getProperty("aboutModelName")+": "+realDev.getModelName());
		lbSN.setText(getProperty("aboutFrameSN")+": "+realDev.backplaneSN+subfix);
		applyLicenseLable.setText(getProperty("aboutApplyNewLicense"));
		step1Label.setText(getProperty("aboutStep1"));
		step2Label.setText(getProperty("aboutStep2"));
		groupBox1.add(label1, null);
		groupBox1.add(label2, null);
		groupBox1.add(label3, null);
		lblFileInfo.setText(getProperty("aboutFrameLicenseFileLabel")+": ");
		lblFileInfoPath.setText("");
		SNAndCopyBtn.add(lbSN, null);
		SNAndCopyBtn.add(butCopy, null);
		SNAndCopyBtn.add(butInfo,null);
		groupBox1.add(subsysLabel, null);
		groupBox1.add(modelLabel, null);
		groupBox1.add(SNAndCopyBtn, null);
		JPanel jpChoose = new JPanel();
		JPanel jpActivate = new JPanel();
		jpChoose.setLayout(new FlowLayout(FlowLayout.LEFT));
		jpActivate.setLayout(new FlowLayout(FlowLayout.LEFT));
		jpChoose.add(step1Label,null);
		jpChoose.add(butChoose,null);
		jpActivate.add(step2Label,null);
		jpActivate.add(butActivate,null);
		applyNewLicenseGroup.setLayout(new VerticalFlowLayout());
		applyNewLicenseGroup.add(applyLicenseLable,null);
		applyNewLicenseGroup.add(jpChoose,null);
		// The activation row appears only for dummyKeyType 0; otherwise only the Choose step is
		// offered.
		if (dummyKeyType == 0) {
			applyNewLicenseGroup.add(jpActivate,null);
		}
		imagePanel.add(imageLabel, null);
		centerPanel.add(groupBox1, BorderLayout.SOUTH);
		
		JPanel jpCancel = new JPanel();
		jpCancel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		jpCancel.add(butCancel, null);		
		// Top to bottom, the dialog shows the image, the device info box, the license steps and
		// the Cancel row.
		panel1.add(imagePanel, null);
		panel1.add(centerPanel, null);
		panel1.add(applyNewLicenseGroup, null);
		panel1.add(jpCancel,null);

		this.getContentPane().add(panel1);
		paintMe();
		this.setVisible(true);
	}

	//Reset controller
	private void ResetController(){
		try{
			// Resets the controller with argument 0; any failure is ignored.
			realDev.systemFunction.ResetShutDownEngageController(0);
		}catch(Exception e){ /* no handle */ }
	}
	
	// Handle Close Window event
	protected void processWindowEvent(WindowEvent e) {
		// Closing the window goes through cancel, so it ends the process; every other window event
		// gets the default handling.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		} else {
			super.processWindowEvent(e);
		}
	}
}
