package epson.lineDisplay;

import epson.DeviceService;
import epson.epsonCashUtil5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;

/**
 * An implementation for the JavaPOS LineDisplay device control 
 * used for controlling: Epson LineDisplay Driver
 **/
public class lineDisplayService5 extends DeviceService implements
		LineDisplayService111 {

	private static final int _DISP_CRB_NONE = 0;

	//-------------------------------------------------------------------------
	// Variables used by the Control Object Interface properties
	//-------------------------------------------------------------------------

	// From LineDisplay.
	// Remarks: Whether the device supports brightness control.
	private boolean capBrightness;

	// Remarks: Whether the device supports special descriptors.
	private boolean capDescriptors;

	// From LineDisplay.
	// Remarks: Whether the device can perform horizontal scrolling (marquee or
	// scroll).
	private boolean capHMarquee;

	// From LineDisplay.
	// Remarks: Whether the Jpos device control can insert a delay between characters
	// when data is being output to the device.
	private boolean capICharWait;

	// Remarks: Whether the device can perform vertical scrolling (marquee or
	// scroll).
	private boolean capVMarquee;

	// Remarks: Whether the device can display bitmaps.
	private boolean capBitmap;

	// Remarks: Whether the blink rate can be changed.
	private boolean capBlinkRate;

	// Remarks: Whether the device supports custom glyphs.
	private boolean capCustomGlyph;

	// Remarks: Whether the service can map characters to the character set.
	private boolean capMapCharacterSet;

	// Remarks: Whether the device supports statistics reporting.
	private boolean capStatisticsReporting;

	// Remarks: Whether the device statistics can be updated.
	private boolean capUpdateStatistics;	
	
	// Remarks: Whether the firmware version can be compared.
	private boolean capCompareFirmwareVersion;

	// Remarks: Whether the screen mode can be changed.
	private boolean capScreenMode;
	
	private boolean mapCharacterSet; // getMapCharacterSet()/setMapCharacterSet()
	private String characterSetList; // getCharacterSetList()
	private String screenModeList;   // getScreenModeList()
	private String customGlyphList;  // getCustomGlyphList()

	private int blinkRate; // getBlinkRate()/setBlinkRate()
	private int columns; // getColumns() (current columns)
	private int currentWindow; // getCurrentWindow()/setCurrentWindow()
	
	//-------------------------------------------------------------------------
	private int capBlink; 				// getCapBlink()
	private int capCharacterSet; 		// getCapCharacterSet()
	private int capPowerReporting; 		// getCapPowerReporting()
	private int capCursorType; 			// getCapCursorType()
	private int capReadBack; 			// getCapReadBack()
	private int capReverse; 			// getCapReverse()
	private int cursorType; 			// getCursorType()
	private int deviceBrightness; 		// getDeviceBrightness()/setDeviceBrightness()
	private int characterSet; 			// getCharacterSet()/setCharacterSet()
	private int deviceColumns; 			// get
	private int deviceDescriptors; 		// get
	private int deviceRows; 			// get
	private int deviceWindows; 			// get
	
	private int interCharacterWait; 	// get
	private int marqueeFormat; 			// get
	private int marqueeRepeatWait; 		// get
	private int marqueeType; 			// get
	
	private int marqueeUnitWait; 		// getMarqueeUnitWait()/setMarqueeUnitWait()
	private int rows; 					// getRows()
	private int maximumX; 				// get
	private int maximumY; 				// get
	private int screenMode; 			// getScreenMode()/setScreenMode()
	
	private int glyphHeight; 			// get
	private int glyphWidth; 			// get	
	
	// Driver variable
	private epsonCashUtil5 _myDspDrv;
	/**
	 * Refreshed from the configuration each time the device is enabled.
	 */
	private boolean overridePrinter = false;

	// Returns string to debug text file 
	protected FileOutputStream sigfos = null;
	/**
	 * Set once the first mydebug call has tried to open the log. Only close() clears it, so the
	 * attempt is made at most once per open.
	 */
	protected boolean debugfileopen = false;
	/**
	 * True only when debugopen opened the file and wrote the header. mydebug writes nothing
	 * otherwise.
	 */
	protected boolean isdebug = false;
	String debugfilename = "";
	String debugfilelength = "0";
	/**
	 * Size limit in bytes taken from debugFileLength. At 0 no file length is below it, so logging
	 * stays off.
	 */
	long ldebuglength = 0;

	/**
	 * Appears only in the debug file header.
	 */
	private String driverVersion = "V49";

	//-------------------------------------------------------------------------
	// Constructor
	//-------------------------------------------------------------------------
	public lineDisplayService5() {
		// The cursor getters and setters go through this instance. Opening, writing, clearing,
		// brightness and health calls are static on epsonCashUtil5.
		_myDspDrv = new epsonCashUtil5();
	}

	/**
	 * Sets every property to the fixed profile of a 2-row, 20-column display with no optional
	 * features. rows, columns, deviceRows and deviceColumns must agree with screenModeList "2x20".
	 * characterSet and capCharacterSet must agree with characterSetList.
	 */
	private void defineDefaultValue() {
		// Control Object Interface
		capBrightness = false;
		capDescriptors = false;
		capHMarquee = false;
		capICharWait = false;
		capVMarquee = false;		
		capBitmap = false;
		capBlinkRate = false;
		capCustomGlyph = false;
		capMapCharacterSet = false;
		capStatisticsReporting = false;
		capUpdateStatistics = false;		
		capCompareFirmwareVersion = false;
		capScreenMode = false;
		
		mapCharacterSet = false;
		characterSetList = "998";
		screenModeList = "2x20";
		customGlyphList = "";
		blinkRate = 0;
		columns = 20;

		currentWindow = 0;		
		//-------------------------------------------------------------------------
		capBlink = 0; 
		capCharacterSet = 998; 
		capPowerReporting = 0;
		
		// powerState and powerNotify are not declared in this class. They are reset here together
		// with the local fields.
		powerState = JposConst.JPOS_PS_UNKNOWN;
		
		capCursorType = 0;
		capReadBack = 0;
		capReverse = 0; 
		characterSet = 998; 
		// 100 is the top of the range setDeviceBrightness accepts.
		deviceBrightness = 100; 
		deviceColumns = 20; 
		deviceDescriptors = 0; 
		deviceRows = 2; 
		deviceWindows = 0;
		
		interCharacterWait = 0; 
		marqueeFormat = 0; 
		marqueeRepeatWait = 0; 
		marqueeType = 0;

		// Power notification starts disabled. setPowerNotify can change it only while the device
		// is disabled.
		powerNotify = JposConst.JPOS_PN_DISABLED;
		
		marqueeUnitWait = 0; 
		rows = 2; 
		maximumX = 0; 
		maximumY = 0; 
		screenMode = 0; 
		glyphHeight = 0; 
		glyphWidth = 0; 
	}	
	
	private int displayInit() throws JposException {
		int codeResponse = -1;
		Boolean value = null;
		
		// overridePrinter is read from the configuration on every enable and passed to the driver
		// as 1 or 0.
		value = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("overridePrinter")).trim());
		overridePrinter = value.booleanValue();
		
		int overwrite = 0; // Default disable
		if (overridePrinter) {
			overwrite = 1; // Enable
		}
			
		// The raw driver code is returned. setDeviceEnabled treats any negative value as a failure
		// to open and reports JPOS_E_NOSERVICE.
		codeResponse = epsonCashUtil5.OpenDisplayDriver(port, baudrate, parity, databit, stopbit, overwrite);
		// A negative response means the driver could not be opened
		return codeResponse;
	}

	// Sample implementation to debug text
	private void mydebug(String debugstring){
		String dispdebugstr="";
		String  hour,minute,second;
		Calendar cal;
		// The log is opened on the first call, and the flag is set whatever the outcome, so
		// debugopen runs at most once per open. A call made before open() has read
		// debugFileName would keep logging off until close().
		if (debugfileopen == false) {
			debugopen();
			debugfileopen = true;
		}
		if(isdebug == true) {
			try {
				cal = Calendar.getInstance();

				hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				minute = String.valueOf(cal.get(Calendar.MINUTE));
				second = String.valueOf(cal.get(Calendar.SECOND));

				// Each field is padded to two digits so every timestamp has eight characters, e.g.
				// 9:5:7 becomes 09:05:07.
				if (hour.length()==1){
					hour = "0"+hour;
				}
				if (minute.length()==1){
					minute = "0"+minute;
				}
				if (second.length()==1){
					second = "0"+second;
				}

				String data = hour+":"+minute+":"+second;

				// Each log line reads "HH:MM:SS - message-" followed by CRLF.
				String tofilestring = data+" - "+debugstring+"-";
				dispdebugstr += tofilestring;
				tofilestring += "\r\n";

				// write to debug file
				sigfos.write(tofilestring.getBytes());
				// Flushed after every line, so the file holds everything up to the last call.
				sigfos.flush();
			}
			catch (IOException e){
				// A failed write is only printed. isdebug stays true, so the next call tries
				// again.
				System.out.println("Exception in mydebug(): "+ e);
			}
		}	
	}

	// Open for debug text file
	private void debugopen(){
		try {
			if (debugfilename != ""){
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();			
				// Logging starts only if the existing file is shorter than debugFileLength bytes.
				// A missing file reads as length 0, so it is created whenever the limit is above
				// 0. With the default limit of 0, nothing is ever logged. The limit is checked
				// once here, not on each write, so the file can grow past it during a session.
				if (lenFile < ldebuglength) {
					Date data = new Date();
					sigfos = new FileOutputStream(debugfilename, true); //TRUE to append to the file, false to overwrite it

					// Each session appends a separator with driverVersion and the open time, which
					// keeps sessions apart in one file.
					String tofilestring = "---------------- "+driverVersion+" - "+data+" ----------------\r\n";
					// write to debug file
					sigfos.write(tofilestring.getBytes());
					sigfos.flush();
					isdebug = true;
				}
				else{
					// The file has already reached the limit, so nothing is logged until the
					// service is closed.
					isdebug = false;
				}

			}
			else{
				isdebug = false;
			}
		}
		catch (IOException e){
			// A failure to open or write the header leaves logging off until the service is closed.
			System.out.println("Exception in debugopen(): "+ e);
			isdebug = false;
		}
	}
	
	// -------------------------------------------------------------------------
	// Public Interface Methods
	// -------------------------------------------------------------------------

	//-----------------------------------------------------------
	// JavaPOS: Control Object Management
	//-----------------------------------------------------------

	/**
	 * Open the line display service and read its configuration.
	 * 
	 * @param logicalName
	 *            a String representing the Control Object to be opened
	 * @param eventCallbacks
	 *            a reference to the EventCallbacks instance that will be used to
	 *            initialize the Control Object's eventCallbacks property
	 */
	public void open(String logicalName, EventCallbacks eventCallbacks)
			throws JposException {
		super.open(logicalName, eventCallbacks);

		// Remember the eventCallbacks
		this.eventCallbacks = eventCallbacks;

		// Set the state to S_IDLE
		state = JposConst.JPOS_S_IDLE;
		
		// Run on every open, so a reopened service starts again from these fixed values.
		defineDefaultValue();

		// Read TrueCodePage of printerCodePage from jpos.xml
		try {
			String trueCodePage = "";
			trueCodePage = (String) jposEntry.getPropertyValue("printerCodePage");
			// A missing or empty printerCodePage falls back to Cp437. An exception raised before
			// setCodePage skips the call and is ignored.
			if ((trueCodePage == null) || (trueCodePage.equals(""))) {
				trueCodePage = "Cp437";
			}
			epsonCashUtil5.setCodePage(trueCodePage);
		} catch (Exception e) {
		}

		// Read debugFileName from jpos.xml
		try {
			// A missing debugFileName becomes the empty string, which leaves logging off.
			debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
			if (debugfilename == null)
				debugfilename = "";
		} catch (Exception e) {
		}

		// Read debugFileLength from jpos.xml
		try {
			debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
			if (debugfilelength == null)
				debugfilelength = "0";
			// A missing value parses as 0, and a non-numeric one falls to 0 in the catch. Either
			// way debug logging stays off.
			ldebuglength = Long.parseLong(debugfilelength);
		} catch (Exception e) {
			ldebuglength = 0;
		}
		
		// This first log call comes after the code page, file name and length limit are read, so
		// debugopen sees the configured values.
		mydebug("Jpos method called: open(), arguments: " + logicalName + ","
				+ eventCallbacks);
	}

	/**
	 * Close an open connection to the line display. Release it first if it is
	 * currently claimed.
	 */
	public void close() throws JposException {
		// Debug
		mydebug("Jpos method called: close()");

		// Release first, so an enabled device has its driver closed before the state becomes
		// closed.
		if (claimed) {
			// Call release to cleanly shutdown device
			release();
		}
		if (deviceEnabled) {
			setDeviceEnabled(false);
		}

		// Close the debug file; the next open starts a new log session
		if (sigfos != null) {
			try {
				sigfos.close();
			} catch (IOException e) {
			}
			sigfos = null;
		}
		isdebug = false;
		debugfileopen = false;

		// Set the state to S_CLOSED
		state = JposConst.JPOS_S_CLOSED;

		// Call the base service to cleanup
		super.close();
	}

	/**
	 * Enable or disable a Control Object. Enabling opens the display driver,
	 * disabling closes it.
	 * 
	 * @param deviceEnabled
	 *            true to enable a device, false to disable a device.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		// Debug
		mydebug("Jpos method called: setDeviceEnabled(), arguments: " + deviceEnabled);

		int codeResponse; // Driver response
		
		// The driver is touched only when the state changes. Enabling an enabled device, or
		// disabling a disabled one, does nothing but log.
		if (deviceEnabled && !this.deviceEnabled) {
			
			// To Enable
			codeResponse = displayInit();

			if (codeResponse < 0) {
				// Failed to open device
				mydebug("Jpos Exception: JPOS_E_NOSERVICE");
				throw new JposException(JposConst.JPOS_E_NOSERVICE);
			} 

		} else if (!deviceEnabled && this.deviceEnabled) {
			
			// Disabling closes the driver but keeps the claim.
			epsonCashUtil5.CloseDisplayDriver();
			
		}

		// Reached only when enabling succeeded or no driver call was made. A failed open throws
		// first and leaves deviceEnabled false.
		this.deviceEnabled = deviceEnabled;
	}
	
	/**
	 * Claims the line display for exclusive access.
	 * 
	 * @param timeout
	 *            the maximum time to wait for the acquisition of the device
	 */
	@Override
	public void claim(int timeout) throws JposException {
		// Debug
		mydebug("Jpos method called: claim(), arguments: " + timeout);

		// Claim the device
		this.claimed = true;
	}

	/**
	 * Release a claimed device, and restore it to its non-claimed and non-enabled
	 * state.
	 * 
	 */
	@Override
	public void release() throws JposException {
		// Debug
		mydebug("Jpos method called: release()");

		// Release the device
		if (claimed) {
			// Nothing happens unless the device is claimed. The driver is closed only when the
			// device is also enabled.
			claimed = false;
			if (deviceEnabled) {
				deviceEnabled = false;
				epsonCashUtil5.CloseDisplayDriver();
			}
		}
	}

	//-----------------------------------------------------------
	// JavaPOS: Control Object Interface
	//-----------------------------------------------------------

	//From BaseControl
	/**
	 * Perform a device specific direct command and possibly return data.
	 * 
	 * @param command
	 *            the command to execute
	 * @param data
	 *            a data buffer to be used for data transmission
	 * @param object
	 *            a placeholder for an Object
	 */
	public void directIO(int command, int[] data, Object object)
			throws JposException {
		// Debug
		mydebug("Jpos method called: directIO(), arguments: "
				+ command + ","
				+ data[0]);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		// data[0] is read for the log before this throw, so a null or empty array fails with a
		// runtime exception instead of JPOS_E_ILLEGAL.
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	//From BaseControl
	/**
	 * This property indicates the current health of the device.
	 * 
	 * @return The health text reported by the driver.
	 */
	public String getCheckHealthText() throws JposException {
		// Debug
		mydebug("Jpos method called: getCheckHealthText()");
		if (deviceEnabled) {
			
			// Each read asks the driver again. The text is also kept in checkHealthText, which is
			// then returned.
			checkHealthText = epsonCashUtil5.GetCheckHealthText();
			
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}		
		return checkHealthText;
	}

	//From BaseControl
	/**
	 * Tests the health of the device.
	 * 
	 * @param level
	 *            The level of test to be performed.
	 */
	public void checkHealth(int level) throws JposException {
		// Debug
		mydebug("Jpos method called: checkHealth(), arguments: "
				+ level);
		int codeResponse;
		if (deviceEnabled) {
			
			codeResponse = epsonCashUtil5.CheckHealth(level);

			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}				
	}

	//From LineDisplay
	/**
	 * Releases all of the special descriptors on the device.
	 */
	public void clearDescriptors() throws JposException {
		// Debug
		mydebug("Jpos method called: clearDescriptors()");
		
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	//From LineDisplay
	/**
	 * Clears the display. This method will fail if
	 * <b>DeviceEnabled</b> is false.
	 */
	public void clearText() throws JposException {
		// Debug
		mydebug("Jpos method called: clearText()");
		int codeResponse;
		if (deviceEnabled) {

			codeResponse = epsonCashUtil5.ClearDisplay();
			// A driver result of -3 is accepted and the method returns normally. Any other
			// negative result becomes JPOS_E_ILLEGAL.
			if (codeResponse < 0 && codeResponse != -3) {
				//Some other issue
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		
	}

	//From LineDisplay
	/**
	 * Creates a new window on the device and makes it the current window.
	 * 
	 * @param viewportRow
	 *            The vertical location of the window.
	 * @param viewportColumn
	 *            The horizontal location of the window.
	 * @param viewportHeight
	 *            The height (in rows) of the window.
	 * @param viewportWidth
	 *            The width (in columns) of the window.
	 * @param windowHeight
	 *            The virtual height (in rows) of the window.
	 * @param windowWidth
	 *            The virtual width (in columns) of the window.
	 */
	public void createWindow(int viewportRow, int viewportColumn,
			int viewportHeight, int viewportWidth, int windowHeight,
			int windowWidth) throws JposException {
		// Debug
		mydebug("Jpos method called: createWindow(), arguments: "
				+ viewportRow + "," +
				+ viewportColumn + "," +
				+ viewportHeight + "," +
				+ viewportWidth + "," +
				+ windowHeight + "," +
				+ windowWidth);

		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);		
	}

	//From LineDisplay
	/**
	 * Removes the current window from the device if the capability to create
	 * windows exists.
	 */
	public void destroyWindow() throws JposException {
		// Debug
		mydebug("Jpos method called: destroyWindow()");
		
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);		
	}

	//From LineDisplay
	/**
	 * Displays the text at the current cursor location.
	 * 
	 * @param data
	 *            The text to be displayed.
	 * @param attribute
	 *            Display attribute; only the normal attribute (0) is supported.
	 */
	public void displayText(String data, int attribute) throws JposException {
		// Debug
		mydebug("Jpos method called: displayText(), arguments: "
				+ data + ","
				+ attribute);
		int codeResponse;
		
		// The attribute is checked before the enabled state, so a nonzero attribute on a disabled
		// device reports JPOS_E_ILLEGAL, not JPOS_E_DISABLED.
		if (attribute == 0) {
			if (deviceEnabled) {

				codeResponse = epsonCashUtil5.WriteDisplay(data);

				// As in clearText, -3 from the driver is not treated as a failure.
				if (codeResponse < 0 && codeResponse != -3) {
					//Some other issue
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				
			} else {
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);			
		}
	}

	//From LineDisplay
	/**
	 * Displays text at the specified location.
	 * 
	 * @param by
	 *            The vertical location of the text.
	 * @param bx
	 *            The horizontal location of the text.
	 * @param data
	 *            The text to be displayed.
	 * @param attribute
	 *            Display attribute; only the normal attribute (0) is supported.
	 */
	public void displayTextAt(int by, int bx, String data, int attribute)
			throws JposException {
		// Debug
		mydebug("Jpos method called: displayTextAt(), arguments: "
				+ by + ","
				+ bx + ","
				+ data + ","
				+ attribute);
		
		int codeResponse;
		
		// Only attribute 0 is accepted, and it is checked before the enabled state, as in
		// displayText.
		if (attribute == 0) {
			
			// The driver call below takes the column before the row, so bx and by are passed in
			// the reverse of this method's parameter order. Neither is checked here against rows
			// or columns.
			if (deviceEnabled) {

				// assume line and column is in range
				codeResponse = epsonCashUtil5.WriteDisplayXY(bx, by, data);

				// As in clearText, -3 from the driver is not treated as a failure.
				if (codeResponse < 0 && codeResponse != -3) {
					//Some other issue
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				
			} else {
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);			
		}		
	}

	//From LineDisplay
	/**
	 * Reflects whether the Control can and the Device can provide blink
	 * capabilities.
	 */
	public int getCapBlink() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapBlink()");
		return capBlink;
	}

	//From LineDisplay
	/**
	 * @return Whether the device supports brightness control.
	 */
	public boolean getCapBrightness() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapBrightness()");
		return capBrightness;
	}

	//From LineDisplay
	/**
	 * @return The default character set capability of the device.
	 */
	public int getCapCharacterSet() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapCharacterSet()");
		return capCharacterSet;
	}

	//From LineDisplay
	/**
	 * @return Whether the device supports special descriptors.
	 */
	public boolean getCapDescriptors() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapDescriptors()");
		return capDescriptors;
	}

	//From LineDisplay
	/**
	 * @return Whether the device can perform horizontal scrolling (marquee or
	 *         scroll).
	 */
	public boolean getCapHMarquee() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapHMarquee()");
		return capHMarquee;
	}

	//From LineDisplay
	/**
	 * @return Whether a delay can be inserted between characters.
	 */
	public boolean getCapICharWait() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapICharWait()");
		return capICharWait;
	}

	//From LineDisplay
	/**
	 * @return The power reporting capability of the device.
	 */
	public int getCapPowerReporting() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapPowerReporting()");
		return capPowerReporting;
	}

	//From LineDisplay
	/**
	 * @return Whether the device can perform vertical scrolling (marquee or
	 *         scroll).
	 */
	public boolean getCapVMarquee() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapVMarquee()");
		return capVMarquee;
	}

	//From LineDisplay
	/**
	 * @return The current character set.
	 */
	public int getCharacterSet() throws JposException {
		// Debug
		mydebug("Jpos method called: getCharacterSet()");
		return characterSet;
	}

	//From LineDisplay
	/**
	 * @return Lists the character sets that are supported.
	 */
	public String getCharacterSetList() throws JposException {
		// Debug
		mydebug("Jpos method called: getCharacterSetList()");
		return characterSetList;		
	}

	//From LineDisplay
	/**
	 * The number of columns currently used by the screen.
	 */
	public int getColumns() throws JposException {
		// Debug
		mydebug("Jpos method called: getColumns()");
		return columns;
	}

	//From LineDisplay
	/**
	 * Returns the logical window number of the current window.
	 */
	public int getCurrentWindow() throws JposException {
		// Debug
		mydebug("Jpos method called: getCurrentWindow()");
		return currentWindow;
	}

	//From LineDisplay
	/**
	 * Returns the horizontal location of the cursor.
	 */
	public int getCursorColumn() throws JposException {
		// Debug
		mydebug("Jpos method called: getCursorColumn()");
		// Return position
		int iCursorColumn = 0;
		// A disabled device is rejected with JPOS_E_DISABLED, like getCursorRow.
		if (deviceEnabled) {
			
			// The position is read from the driver on each call, not from a stored field.
			iCursorColumn = _myDspDrv.GetCursorX();
			
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}		
		return iCursorColumn;
	}

	//From LineDisplay
	/**
	 * Returns the vertical location of the cursor.
	 */
	public int getCursorRow() throws JposException {
		// Debug
		mydebug("Jpos method called: getCursorRow()");
				
		if (deviceEnabled) {
			
			return _myDspDrv.GetCursorY();
			
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}		
	}

	//From LineDisplay
	/**
	 * @return Whether cursor update mode is enabled in the driver.
	 */
	public boolean getCursorUpdate() throws JposException {
		// Debug
		mydebug("Jpos method called: getCursorUpdate()");
		
		if (deviceEnabled) {
			
			boolean cupd = false;
			int mode = _myDspDrv.GetCursorUpdate();
			// Any positive driver mode reads as enabled. Zero and negative results both read as
			// false.
			if (mode > 0){
				cupd = true;
			}
			return cupd;
			
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}		
		
	}

	//From LineDisplay
	/**
	 * Indicates the display brightness for the Device.
	 */
	public int getDeviceBrightness() throws JposException {
		// Debug
		mydebug("Jpos method called: getDeviceBrightness()");
		return deviceBrightness;
	}

	//From LineDisplay
	/**
	 * The number of physical columns supported by the Device.
	 */
	public int getDeviceColumns() throws JposException {
		// Debug
		mydebug("Jpos method called: getDeviceColumns()");
		return deviceColumns;
	}

	//From LineDisplay
	/**
	 * Reports the number of special descriptors implemented on the device.
	 */
	public int getDeviceDescriptors() throws JposException {
		// Debug
		mydebug("Jpos method called: getDeviceDescriptors()");
		return deviceDescriptors;
	}

	//From LineDisplay
	/**
	 * The number of physical rows supported by the Device.
	 */
	public int getDeviceRows() throws JposException {
		// Debug
		mydebug("Jpos method called: getDeviceRows()");
		return deviceRows;
	}

	//From LineDisplay
	/**
	 * Reports the number of windows supported by the device.
	 */
	public int getDeviceWindows() throws JposException {
		// Debug
		mydebug("Jpos method called: getDeviceWindows()");
		return deviceWindows;
	}

	//From LineDisplay
	/**
	 * The delay between characters when data is being output to the device,
	 * in milliseconds.
	 */
	public int getInterCharacterWait() throws JposException {
		// Debug
		mydebug("Jpos method called: getInterCharacterWait()");
		return interCharacterWait;
	}

	//From LineDisplay
	/**
	 * The formatting used for a horizontal marquee.
	 */
	public int getMarqueeFormat() throws JposException {
		// Debug
		mydebug("Jpos method called: getMarqueeFormat()");
		return marqueeFormat;
	}

	//From LineDisplay
	/**
	 * The wait before a marquee repeats, in milliseconds.
	 */
	public int getMarqueeRepeatWait() throws JposException {
		// Debug
		mydebug("Jpos method called: getMarqueeRepeatWait()");
		return marqueeRepeatWait;
	}

	//From LineDisplay
	/**
	 * The type of marquee that is active.
	 */
	public int getMarqueeType() throws JposException {
		// Debug
		mydebug("Jpos method called: getMarqueeType()");
		return marqueeType;
	}

	//From LineDisplay
	/**
	 * The wait between "units" of marquees and scrolling, in milliseconds.
	 */
	public int getMarqueeUnitWait() throws JposException {
		// Debug
		mydebug("Jpos method called: getMarqueeUnitWait()");
		return marqueeUnitWait;
	}
	
	//From LineDisplay
	/**
	 * The current power notification setting.
	 */
	public int getPowerNotify() throws JposException {
		// Debug
		mydebug("Jpos method called: getPowerNotify()");
		return powerNotify;
	}

	//From LineDisplay
	/**
	 * This property indicates the current power state of the device.
	 */
	public int getPowerState() throws JposException {
		// Debug
		mydebug("Jpos method called: getPowerState()");
		return powerState;
	}

	//From LineDisplay
	/**
	 * Returns the number of rows in the current window.
	 */
	public int getRows() throws JposException {
		// Debug
		mydebug("Jpos method called: getRows()");
		return rows;
	}

	//From LineDisplay
	/**
	 * Makes the virtual window the current window and moves its upper-left corner to
	 * the current viewport location.
	 * 
	 * @param window
	 *            The window to refresh.
	 */
	public void refreshWindow(int window) throws JposException {
		// Debug
		mydebug("Jpos method called: refreshWindow(), arguments: "
				+window);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	//From LineDisplay
	/**
	 * Moves the window in the specified direction.
	 * 
	 * @param direction
	 *            The direction in which to scroll. The constant values are:
	 *            DISP_SD_UP DISP_SD_DOWN DISP_SD_RIGHT DISP_SD_LEFT
	 * @param units
	 *            The number of rows or columns to scroll.
	 */
	public void scrollText(int direction, int units) throws JposException {
		// Debug
		mydebug("Jpos method called: scrollText(), arguments: "
				+ direction + "," +
				+ units);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);		
	}

	//From LineDisplay
	/**
	 * Sets the CharacterSet property.
	 * 
	 * @param value
	 *            The code of the character set desired from the CharacterSetList.
	 */
	public void setCharacterSet(int value) throws JposException {
		// Debug
		mydebug("Jpos method called: setCharacterSet(), arguments: "
				+ value);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	//From LineDisplay
	/**
	 * Sets the window number of the window to become the current window.
	 * @param currentWindow
	 * The logical window number of a previously created window.
	 */
	public void setCurrentWindow(int currentWindow) throws JposException {
		// Debug
		mydebug("Jpos method called: setCurrentWindow(), arguments: "
				+currentWindow);
		// Any value is stored as given and nothing is sent to the driver.
		this.currentWindow = currentWindow;
	}

	//From LineDisplay
	/**
	 * Sets the cursor to the specified horizontal location.
	 * @param value
	 * The location to which to move the cursor.
	 */
	public void setCursorColumn(int value) throws JposException {
		// Debug
		mydebug("Jpos method called: setCursorColumn(), arguments: "
				+ value);

		int codeResponse;
		if (deviceEnabled) {
			codeResponse = _myDspDrv.SetCursorX(value);
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	//From LineDisplay
	/**
	 * Sets the cursor to the specified vertical location.
	 */
	public void setCursorRow(int value) throws JposException {
		// Debug
		mydebug("Jpos method called: setCursorRow(), arguments: "
				+value);

		int codeResponse;
		
		if (deviceEnabled) {
			
			codeResponse = _myDspDrv.SetCursorY(value);
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	//From LineDisplay
	/**
	 * @param cursorUpdate
	 * false to disable cursor update mode, true to enable it.
	 */
	public void setCursorUpdate(boolean cursorUpdate) throws JposException {
		// Debug
		mydebug("Jpos method called: setCursorUpdate(), arguments: "
				+cursorUpdate);

		int mode, codeResponse;
		
		// The driver takes 1 to enable cursor update and 0 to disable it.
		mode = 0; // Disable cursor update
		if (cursorUpdate) {
			mode = 1;  // Enable cursor update
		}
		
		if (deviceEnabled) {
			codeResponse = _myDspDrv.SetCursorUpdate(mode);
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	//From LineDisplay
	/**
	 * @param descriptor
	 * Specifies which special descriptor to set.
	 * @param descMode
	 * Turn the special descriptor ON or OFF.
	 */
	public void setDescriptor(int descriptor, int descMode) throws JposException {
		// Debug
		mydebug("Jpos method called: setDescriptor(), arguments: "
				+ descriptor + ","
				+ descMode);		
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
		
	}

	//From LineDisplay
	/**
	 * @param deviceBrightness
	 * Specifies the display brightness value for the device in %. Valid values are 0
	 * to 100 with 100 being full brightness and zero being off.
	 */
	public void setDeviceBrightness(int deviceBrightness) throws JposException {
		// Debug
		mydebug("Jpos method called: setDeviceBrightness(), arguments: "
				+ deviceBrightness);
		int codeResponse;
		if (deviceEnabled) {

			// Values from 0 to 100 inclusive are sent to the driver. Anything else is rejected
			// before the driver is called.
			if (deviceBrightness >= 0 && deviceBrightness <= 100){							
				codeResponse = epsonCashUtil5.SetBrightness(deviceBrightness);
				// On -3 the method returns normally and the stored brightness is left unchanged.
				// Other negative results become JPOS_E_ILLEGAL.
				if (codeResponse < 0) {
					if (codeResponse != -3) {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
				} else {
					// capBrightness is only ever set to false in this class, so the value kept is
					// the one the driver returned.
					if (capBrightness) {
						// Request to set brightness
						this.deviceBrightness = deviceBrightness;
					} else {
						// Keep the brightness level reported by the driver
						this.deviceBrightness = codeResponse;
					}
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			} 
			
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	//From LineDisplay
	/**
	 * @param interCharacterWait
	 * Specifies the delay between characters when data is being output to the
	 * device, in milliseconds.
	 */
	public void setInterCharacterWait(int interCharacterWait)
			throws JposException {
		// Debug
		mydebug("Jpos method called: setInterCharacterWait(), arguments: "
				+interCharacterWait);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	//From LineDisplay
	/**
	 * @param marqueeFormat
	 * Specifies the formatting for a horizontal marquee.
	 */
	public void setMarqueeFormat(int marqueeFormat) throws JposException {
		// Debug
		mydebug("Jpos method called: setMarqueeFormat(), arguments: "
				+marqueeFormat);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	//From LineDisplay
	/**
	 * @param marqueeRepeatWait
	 * Specifies the wait before a marquee repeats, in milliseconds.
	 */
	public void setMarqueeRepeatWait(int marqueeRepeatWait)
			throws JposException {
		// Debug
		mydebug("Jpos method called: setMarqueeRepeatWait(), arguments: "
				+marqueeRepeatWait);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	//From LineDisplay
	/**
	 * @param marqueeType
	 * The type of marquee desired.
	 */
	public void setMarqueeType(int marqueeType) throws JposException {
		// Debug
		mydebug("Jpos method called: setMarqueeType(), arguments: "
				+marqueeType);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	//From LineDisplay
	/**
	 * @param marqueeUnitWait
	 * Specifies the wait between "units" of marquees and scrolling, in milliseconds.
	 */
	public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException {
		// Debug
		mydebug("Jpos method called: setMarqueeUnitWait(), arguments: "
				+marqueeUnitWait);
		// Simple assign for getter
		this.marqueeUnitWait = marqueeUnitWait; 
	}


	//From LineDisplay
	/**
	 * Sets the power notification mode. Only allowed while the device is
	 * disabled; enabling requires power reporting capability.
	 */
	public void setPowerNotify(int powerNotify) throws JposException {
		// Debug
		mydebug("Jpos method called: setPowerNotify(), arguments: "
				+powerNotify);
		// Power notification can only change while the device is disabled, and only to
		// JPOS_PN_ENABLED or JPOS_PN_DISABLED. Enabling also needs a power reporting capability.
		// capPowerReporting is only ever set to JPOS_PR_NONE here, so a request to enable is
		// always rejected.
		if ((deviceEnabled )
				|| (powerNotify != JposConst.JPOS_PN_ENABLED && powerNotify != JposConst.JPOS_PN_DISABLED)
				|| (powerNotify == JposConst.JPOS_PN_ENABLED && capPowerReporting == JposConst.JPOS_PR_NONE)) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		this.powerNotify = powerNotify;
	}

	public boolean getCapBlinkRate() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapBlinkRate()");
		return capBlinkRate;
	}

	public int getCapCursorType() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapCursorType()");
		return capCursorType;
	}

	public boolean getCapCustomGlyph() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapCustomGlyph()");
		return capCustomGlyph;
	}

	public int getCapReadBack() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapReadBack()");
		return capReadBack;
	}

	public int getCapReverse() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapReverse()");
		return capReverse;
	}

	public int getBlinkRate() throws JposException {
		// Debug
		mydebug("Jpos method called: getBlinkRate()");
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void setBlinkRate(int blinkRate) throws JposException {
		// Debug
		mydebug("Jpos method called: setBlinkRate(), arguments: "
				+blinkRate);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public int getCursorType() throws JposException {
		// Debug
		mydebug("Jpos method called: getCursorType()");
		return cursorType;
	}

	public void setCursorType(int cursorType) throws JposException {
		// Debug
		mydebug("Jpos method called: setCursorType(), arguments: "
				+cursorType);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public String getCustomGlyphList() throws JposException {
		// Debug
		mydebug("Jpos method called: getCustomGlyphList()");
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public int getGlyphHeight() throws JposException {
		// Debug
		mydebug("Jpos method called: getGlyphHeight()");
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public int getGlyphWidth() throws JposException {
		// Debug
		mydebug("Jpos method called: getGlyphWidth()");
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void defineGlyph(int glyphCode, byte[] glyph) throws JposException {
		// Debug
		mydebug("Jpos method called: defineGlyph(), arguments: "
				+glyphCode);
		
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void readCharacterAtCursor(int[] aChar) throws JposException {
		// Debug
		mydebug("Jpos method called: readCharacterAtCursor(), arguments: "
				+aChar[0]);
		
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		// aChar[0] is read for the log first, so a null or empty array fails with a runtime
		// exception before JPOS_E_ILLEGAL.
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public boolean getCapBitmap() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapBitmap()");
		return capBitmap;
	}

	public boolean getCapScreenMode() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapScreenMode()");
		return capScreenMode;
	}

	public boolean getCapMapCharacterSet() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapMapCharacterSet()");
		return capMapCharacterSet;
	}

	public boolean getMapCharacterSet() throws JposException {
		// Debug
		mydebug("Jpos method called: getMapCharacterSet()");
		return mapCharacterSet;
	}

	public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
		// Debug
		mydebug("Jpos method called: setMapCharacterSet(), arguments: "
				+mapCharacterSet);
		// Simple assign for getter
		this.mapCharacterSet = mapCharacterSet;
	}

	public int getMaximumX() throws JposException {
		// Debug
		mydebug("Jpos method called: getMaximumX()");
		return maximumX;
	}

	public int getMaximumY() throws JposException {
		// Debug
		mydebug("Jpos method called: getMaximumY()");
		return maximumY;
	}

	public int getScreenMode() throws JposException {
		// Debug
		mydebug("Jpos method called: getScreenMode()");
		return screenMode;
	}

	public void setScreenMode(int screenMode) throws JposException {
		// Debug
		mydebug("Jpos method called: setScreenMode(), arguments: "
				+screenMode);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public String getScreenModeList() throws JposException {
		// Debug
		mydebug("Jpos method called: getScreenModeList()");
		return screenModeList;
	}

	public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException {
		// Debug
		mydebug("Jpos method called: displayBitmap(), arguments: "
				+fileName+","
				+width+","
				+alignmentX+","
				+alignmentY);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException {
		// Debug
		mydebug("Jpos method called: setBitmap(), arguments: "
				+bitmapNumber+","
				+fileName+","
				+width+","
				+alignmentX+","
				+alignmentY);		
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public boolean getCapStatisticsReporting() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapStatisticsReporting()");
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public boolean getCapUpdateStatistics() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapUpdateStatistics()");
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void resetStatistics(String statisticsBuffer) throws JposException {
		// Debug
		mydebug("Jpos method called: resetStatistics(), arguments: "
				+statisticsBuffer);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		// Debug
		mydebug("Jpos method called: retrieveStatistics(), arguments: "
				+statisticsBuffer[0]);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		// statisticsBuffer[0] is read for the log first, so a null or empty array fails with a
		// runtime exception before JPOS_E_ILLEGAL.
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void updateStatistics(String statisticsBuffer) throws JposException {
		// Debug
		mydebug("Jpos method called: updateStatistics(), arguments: "
				+statisticsBuffer);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public boolean getCapCompareFirmwareVersion() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		return this.capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() throws JposException {
		// Debug
		mydebug("Jpos method called: getCapUpdateFirmware()");
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		// Debug
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: "
				+firmwareFileName);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void updateFirmware(String firmwareFileName) throws JposException {
		// Debug
		mydebug("Jpos method called: updateFirmware(), arguments: "
				+firmwareFileName);
		// Not implemented
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
}
