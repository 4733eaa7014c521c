/*
 * Adapts a two-row, twenty-column line display to the JavaPOS LineDisplay service contract by
 * forwarding a few operations to the epsonCashUtil6 driver. Nearly every public method first logs
 * its call through mydebug. It then returns a cached property, forwards to the driver, or throws
 * JPOS_E_ILLEGAL for a feature it doesn't offer. open resets all properties and reads the
 * configuration entry. The driver is opened only when setDeviceEnabled(true) succeeds, and it is
 * closed again on disable, release or close. Until the device is enabled, every driver-backed call
 * throws JPOS_E_DISABLED, and driver results below zero count as errors, except that -3 is
 * tolerated by the text and brightness calls.
 */
package epson.lineDisplay;

import epson.DeviceService;
import epson.epsonCashUtil6;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;

/* **************************************************************************
* This <code>lineDisplayService6</code> class is an implementation of the
* LineDisplayService interface. This class provides access to LineDisplay devices.
* **************************************************************************/

public class lineDisplayService6 extends DeviceService implements LineDisplayService111 {

	/**
	 * The cap* fields and the property fields below are reset by defineDefaultValue on each open,
	 * and most are only read back by their getters.
	 */
	private boolean capBrightness;				/* Brightness		*/
	private int capCharacterSet;						/* Character Set	*/
	private boolean capDescriptors;				/* Descriptors		*/
	private boolean capHMarquee;				/* Horizontal Marquee	*/
	private boolean capICharWait;				/* Inter-Character Wait	*/
	private int capPowerReporting;				/* Power Reporting	*/
	private boolean capVMarquee;				/* Vertical Marquee	*/
	private boolean capBitmap;				/* Bitmap */
	private int capCursorType;				/* Cursor Type */
	private boolean capBlinkRate;			/* Blink Rate */
	private boolean capCustomGlyph;			/* Custom Glyph Definition */
	private int capReadBack;				/* Display Read Back */
	private int capReverse;					/* Reverse */
	private boolean capMapCharacterSet;				/* Map Character Set */
	private boolean capStatisticsReporting;				/* Statistics */
	private boolean capUpdateStatistics;				/* Update Statistics */
	private boolean capCompareFirmwareVersion;				/* Compare Firmware version  */
	private boolean capScreenMode;				/* Screen Mode  property  */

	/**
	 * Stored and returned as given by setMapCharacterSet; no shown code uses it to translate text.
	 */
	private boolean mapCharacterSet;

	/**
	 * Both this field and capCharacterSet/characterSet are set to 998 in defineDefaultValue, so
	 * the list and the current set agree.
	 */
	private String characterSetList;
	private  String screenModeList;
	private  String customGlyphList;

	/**
	 * blinkRate, glyphHeight and glyphWidth are reset in defineDefaultValue, but their getters and
	 * setters throw instead of reading or writing them.
	 */
	private int blinkRate;
	private int characterSet;
	private int columns;
	private int currentWindow;
	private int capBlink;
	/**
	 * cursorType is not reset in defineDefaultValue, and setCursorType always throws, so
	 * getCursorType returns Java's default of 0.
	 */
	private int cursorType;
	private int deviceBrightness;
	private int deviceColumns;
	private int deviceDescriptors;
	private int deviceRows;
	private int deviceWindows;
	private int interCharacterWait;
	private int marqueeFormat;
	private int marqueeRepeatWait;
	private int marqueeType;
	/**
	 * The only marquee property with a working setter; it accepts any value without checking the
	 * range.
	 */
	private int marqueeUnitWait;
	private int rows;
	private int maximumX;
	private int maximumY;
	private int screenMode;
	private int glyphHeight;
	private int glyphWidth;

	/**
	 * Driver object created in the constructor; only the cursor column, row and update calls go
	 * through this instance, while the other driver calls are static.
	 */
	private epsonCashUtil6 _myDspDrv;

	/**
	 * Written to capReadBack so that read-back is reported as not supported.
	 */
	private static final int _DISP_CRB_NONE = 0;

	/**
	 * Loaded from the overridePrinter configuration property each time the device is enabled.
	 */
	private boolean overridePrinter = false;	/* Override Printer Setting State */

	/**
	 * Append-mode debug log stream, opened by debugopen and closed and nulled by close.
	 */
	protected FileOutputStream sigfos = null;
	/**
	 * Set by the first mydebug call after the log was last closed, so debugopen runs at most once
	 * per open/close cycle, even if it failed.
	 */
	protected boolean debugfileopen = false;
	/**
	 * True only after debugopen has written the session banner; mydebug writes log lines only
	 * while this is set.
	 */
	protected boolean isdebug = false;
	String debugfilename = "";

	/**
	 * Raw debugFileLength property text; open parses it into ldebuglength, the size limit in bytes
	 * below which logging is turned on.
	 */
	String debugfilelength = "0";
	long ldebuglength = 0;

	/**
	 * Written into the banner line that starts each debug session in the log file.
	 */
	private String driverVersion = "V49";

	/***************************************************************************
	 * Constructor
	 **************************************************************************/
	public lineDisplayService6(){

		// Creates the instance-based driver used by the cursor methods; opening the display port
		// waits until setDeviceEnabled(true).
		_myDspDrv = new epsonCashUtil6();
	}

	/***************************************************************************
	 * Init Method
	 **************************************************************************/
	private void defineDefaultValue()
	{
		// Called from open after super.open, so every open restores these values, and a value
		// changed through a setter in an earlier session is lost. The numbers describe a single
		// 2-row by 20-column screen with no windows or descriptors, which matches screenModeList
		// "2x20".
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
		customGlyphList ="";

		blinkRate=0;
		columns=20;
		currentWindow=0;
		capBlink = 0;
		capCharacterSet = 998;
		// Power reporting is off, so setPowerNotify accepts only JPOS_PN_DISABLED while these
		// defaults hold.
		capPowerReporting = JPOS_PR_NONE;
		powerState = JPOS_PS_UNKNOWN;
		capCursorType = 0;
		capReadBack = _DISP_CRB_NONE;
		capReverse = 0;
		characterSet = 998;
		deviceBrightness=100;
		deviceColumns=20;
		deviceDescriptors=0;
		deviceRows=2;
		deviceWindows=0;
		interCharacterWait=0;
		marqueeFormat=0;
		marqueeRepeatWait=0;
		marqueeType=0;
		powerNotify=JPOS_PN_DISABLED;
		marqueeUnitWait=0;
		rows=2;
		maximumX = 0;
		maximumY = 0;
		screenMode = 0;
		glyphHeight = 0;
		glyphWidth = 0;
	}

	/* Open Display Driver :This method initialize the Display device driver */
	private int  displayInit()throws JposException{

		// Returns the driver's raw code, and setDeviceEnabled treats any negative value as a
		// failure to open.
		int codeResponse = -1;

		Boolean b = null;
		// String.valueOf turns a missing property into "null", and Boolean.valueOf reads that as
		// false. It matches "true" without regard to case, so "TRUE" enables the override and any
		// other text disables it.
		b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("overridePrinter")).trim());
		overridePrinter = b.booleanValue();	/* Set Override Printer State */

		int overwrite = 0;
		if(overridePrinter == true) overwrite = 1;

		// The port, baudrate, parity, databit and stopbit values come from the inherited service
		// state; overwrite passes the override flag as 1 or 0.
		codeResponse = epsonCashUtil6.OpenDisplayDriver(port, baudrate, parity,
				databit, stopbit, overwrite);	/* Override Printer Setting State */

		return codeResponse;

	}
	/**
	 * Print the debug logs into specified file.
	 *
	 */
	private void mydebug(String debugstring)
	{

		// Receives a copy of the entry but is never read after this method.
		String dispdebugstr = "";

		// Opens the log lazily on the first call, so open must read debugFileName and
		// debugFileLength before its own mydebug call, which it does.
		if (debugfileopen == false){

			debugopen();
			debugfileopen = true;
		}



		if (isdebug == true){

			try {
				Calendar cal = Calendar.getInstance();
				// Each part is zero-padded to two digits: at 9:05:07, hour "9" becomes "09" and
				// minute "5" becomes "05", so a line reads "09:05:07 - text-" followed by CRLF.
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY)); // Hour of Day: (0~23)
				String minute = String.valueOf(cal.get(Calendar.MINUTE)); // Minute: (0~59)
				String second = String.valueOf(cal.get(Calendar.SECOND)); // Second: (0~59)

				if (hour.length() == 1) {hour = "0" + hour;}
				if (minute.length() == 1) {minute = "0" + minute;}
				if (second.length() == 1) {second = "0" + second;}
				String data = hour + ":" + minute + ":" + second;


				debugstring = data + " - " + debugstring + "-";
				dispdebugstr += debugstring;
				debugstring += "\r\n";
				// Flushing after every line keeps the log complete up to the last call even if the
				// process stops abruptly.
				sigfos.write(debugstring.getBytes());
				sigfos.flush();
			} catch (IOException e) {
				// A write failure is only printed, and isdebug stays true, so later calls keep
				// trying to write.
				System.out.println("Exception in mydebug(): " + e);
			}
		}
	}

	/**
	 * Turns logging on only when a file name is configured and the existing file is smaller than
	 * ldebuglength. For a name that doesn't exist, File.length returns 0, so a limit of 0 (the
	 * default) keeps logging off, while a limit of 1000000 with a 1200000-byte file also keeps it
	 * off.
	 */
	private void debugopen()
	{

		long lenFile;


		try{

			if (debugfilename != "")
			{
				File debugFile = new File(debugfilename);
				lenFile = debugFile.length();

				if (lenFile < ldebuglength){
					Date data = new Date();
					// Opens in append mode, so sessions accumulate in one file until it reaches
					// the size limit, which is checked only when the log is opened.
					sigfos = new FileOutputStream(debugfilename, true);

					String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";

					sigfos.write(tofilestring.getBytes());
					sigfos.flush();

					isdebug = true;
				}
				else{
					isdebug = false;
				}
			}
			else{
				isdebug = false;
			}
		} catch (IOException e) {
			// An open or write failure leaves logging off for the rest of the session.
			System.out.println("Exception in debugopen(): " + e);
			isdebug = false;
		}
	}



	/***************************************************************************
	 * 1. Methods for OposCommon interface
	 * 1-1. Methods for the implementation of the OposCommon interface
	 **************************************************************************/
	/*The open method opens the specified device. But don't use this value when you
	 instantiate device objects from your application*/
	public void open(String logicalName,
			EventCallbacks callbacks)
			throws JposException{
		// super.open must run first, because the property reads below use the jposEntry it makes
		// available.
		super.open(logicalName,callbacks);

		eventCallbacks = callbacks;
		state = JPOS_S_IDLE;
		// Init values.
		defineDefaultValue();

		// A missing or empty printerCodePage falls back to "Cp437". Any exception from the lookup,
		// such as a property that is not a String, is ignored, and the driver's code page is then
		// left unchanged.
		String trueCodePage = "";
		try{
			trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");

			if(trueCodePage == null || trueCodePage.equals("")) trueCodePage = "Cp437";	/* Default Code Page */
			epsonCashUtil6.setCodePage(trueCodePage);

		}catch(Exception e){

		}

		// debug
		try{
			// A missing debugFileName becomes "", which debugopen reads as "logging off".
			debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
			if (debugfilename == null){
				debugfilename = "";
			}
		}catch(Exception e){

		}
		// Missing gives "0", and text that isn't a number makes Long.parseLong throw, which also
		// sets the limit to 0, so logging stays off in both cases.
		try{
			debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
			if (debugfilelength == null){
				debugfilelength = "0";
			}
			ldebuglength = Long.parseLong(debugfilelength);
		}catch(Exception js){
			ldebuglength = 0;
		}

		// This is the first mydebug call of the session, so it opens the log using the settings
		// just read.
		mydebug("Jpos method called: open(), arguments: "+logicalName+","+callbacks);
	}

	/*The close method closed the device. This method must be called after
 	 the device has been opened.*/
	public void close()
			throws JposException{
		// Logged before the stream is closed below, so the close call is the last entry of the
		// session.
		mydebug("Jpos method called: close()");

		// Release the device before closing the device.
		if( claimed == true ){
			// release closes the driver and clears deviceEnabled when the device is claimed and
			// enabled, so the check below then skips, and the driver is closed only once.
			release();
		}
		if( deviceEnabled == true ){
			// Covers the case where the device is enabled without a claim, which this service
			// allows.
			setDeviceEnabled(false);
		}
		state = JPOS_S_CLOSED;
		super.close();
		if( sigfos != null ){
			try{
				sigfos.close();
			}catch(IOException e){
				System.out.println("Exception in close(): " + e);
			}
			sigfos = null;
		}
		// Resetting both flags makes the next open start a new log session with a fresh banner and
		// a fresh size check.
		isdebug = false;
		debugfileopen = false;
	}

	public void setDeviceEnabled(boolean flag)
			throws JposException{
		mydebug("Jpos method called: setDeviceEnabled(), arguments: "+flag);

		// Only a change of state reaches the driver; setting true while already enabled, or false
		// while disabled, just stores the flag.
		if( flag == true && deviceEnabled == false ){


			// enable the device
			int codeResponse = displayInit();
			// Unexpected error handling
			if( codeResponse < 0 ){
				// On failure the exception leaves deviceEnabled false, so the caller can retry the
				// enable.
				mydebug("Jpos Exception: JPOS_E_NOSERVICE");
				throw new JposException( JPOS_E_NOSERVICE );
			}
		}
		else if( flag == false && deviceEnabled == true ){
			// disable the device
			epsonCashUtil6.CloseDisplayDriver();

		}

		// Reached only when enabling succeeded or no driver call was needed; note that enabling
		// does not require a claim.
		deviceEnabled = flag;
	}

	/**
	 * The timeout is ignored, and claiming always succeeds without touching the hardware.
	 */
	public void claim(int timeout)
			throws JposException{
		mydebug("Jpos method called: claim(), arguments: "+timeout);

		claimed = true;
	}

	public void release()
			throws JposException{
		mydebug("Jpos method called: release()");

		// Releasing an unclaimed device is a silent no-op rather than an error.
		if( claimed == false ) {
			return;
		}
		// Clears the flag directly rather than calling setDeviceEnabled(false); the effect on the
		// driver is the same, but no setDeviceEnabled entry is logged.
		claimed = false;
		if( deviceEnabled == true ){
			// Before release handlers, close the port.
			deviceEnabled = false;	// Set flag explicitly.

			epsonCashUtil6.CloseDisplayDriver();
		}
	}


	public void directIO(int command, int[] data, Object object)
			throws JposException{
		mydebug("Jpos method called: directIO(), arguments: "+command+","+data[0]);

		int codeResponse = JPOS_SUCCESS;

		// With only a default branch, every command code ends with JPOS_E_ILLEGAL.
		switch(command){
		/* DIO command is not provided for the lineDisplayService. */
		/* Must be JPOS_E_ILLEGAL exception. */
		default:
			/* Unknown command code. */
			codeResponse = JPOS_E_ILLEGAL;
		}

		/* Handling error */
		if(codeResponse != JPOS_SUCCESS){
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(codeResponse);
		}
	}	


	public String getCheckHealthText()
			throws JposException{
		mydebug("Jpos method called: getCheckHealthText()");

		// The text is fetched fresh from the driver on each call and cached in the inherited
		// checkHealthText field.
		if (deviceEnabled) {
			checkHealthText = epsonCashUtil6.GetCheckHealthText();
			return checkHealthText;
		}
		else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void checkHealth(int level)
			throws JposException{
		mydebug("Jpos method called: checkHealth(), arguments: "+level);

		int codeResponse = JPOS_SUCCESS;	/* reply error codes */

		// When disabled, the code falls through to the error check at the end and throws
		// JPOS_E_DISABLED; when enabled, it returns or throws inside the else branch.
		if (deviceEnabled == false)
			codeResponse = JPOS_E_DISABLED;
		else
		{
			codeResponse = epsonCashUtil6.CheckHealth(level);

			// Any negative driver result for the requested level becomes JPOS_E_ILLEGAL, and zero
			// or higher counts as healthy.
			if(codeResponse < JPOS_SUCCESS){
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
			else
				return;
		}

		/* Handling error */
		if(codeResponse != JPOS_SUCCESS){
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}

	}

	/***************************************************************************
	 * 2. Methods for LineDisplayService interface
	 **************************************************************************/

	public void clearDescriptors()
			throws JposException {
		mydebug("Jpos method called: clearDescriptors()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void clearText()
			throws JposException {
		mydebug("Jpos method called: clearText()");

		int codeResponse = JPOS_SUCCESS;

		// Like the other output methods, it checks only deviceEnabled; a claim is never required.
		if (deviceEnabled){
			codeResponse = epsonCashUtil6.ClearDisplay();
		}
		else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException( JPOS_E_DISABLED );
		}

		/* Handling result value; -3 from the driver is tolerated */
		if(codeResponse < JPOS_SUCCESS && codeResponse != -3){
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
	}

	public void createWindow(int viewportRow,
			int viewportColumn,
			int viewportHeight,
			int viewportWidth,
			int windowHeight,
			int windowWidth)
			throws JposException{
		mydebug("Jpos method called: createWindow(), arguments: "
				+viewportRow+","+viewportColumn+","+viewportHeight+","+viewportWidth+","+windowHeight+","+windowWidth);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void destroyWindow()
			throws JposException{
		mydebug("Jpos method called: destroyWindow()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void displayText(String Data, int attribute)
			throws JposException {
		mydebug("Jpos method called: displayText(), arguments: "+Data+","+attribute);

		int codeResponse = JPOS_SUCCESS;

		// The attribute is checked before the enabled state, so attribute 1 on a disabled device
		// reports JPOS_E_ILLEGAL, not JPOS_E_DISABLED. Only attribute 0 writes text.
		if(attribute == 0){
			if (deviceEnabled){
				codeResponse = epsonCashUtil6.WriteDisplay(Data);
			}
			else{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException( JPOS_E_DISABLED );
			}
		} else{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}

		/* Handling result value; -3 from the driver is tolerated */
		if(codeResponse < JPOS_SUCCESS && codeResponse != -3){
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
	}	

	public void displayTextAt(int row, int column, String Data, int attribute)
			throws JposException{
		mydebug("Jpos method called: displayTextAt(), arguments: "+row+","+column+","+Data+","+attribute);

		int codeResponse = JPOS_SUCCESS;

		if (attribute == 0){
			if(deviceEnabled){
				// The driver takes the column before the row, the reverse of this method's
				// parameter order, so displayTextAt(1, 5, ...) passes 5 and then 1.
				codeResponse = epsonCashUtil6.WriteDisplayXY(column, row, Data);
			}
			else{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException( JPOS_E_DISABLED );
			}	
		} else{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}

		/* Handling result value; -3 from the driver is tolerated */
		if(codeResponse < JPOS_SUCCESS && codeResponse != -3){
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}

	}

	public int getCapBlink() throws JposException {
		mydebug("Jpos method called: getCapBlink()");

		return capBlink;
	}

	public boolean getCapBrightness()
			throws JposException {
		mydebug("Jpos method called: getCapBrightness()");

		return capBrightness;
	}

	public int getCapCharacterSet() throws JposException {
		mydebug("Jpos method called: getCapCharacterSet()");

		return capCharacterSet;
	}

	public boolean getCapDescriptors()
			throws JposException {
		mydebug("Jpos method called: getCapDescriptors()");

		return capDescriptors;
	}

	public boolean getCapHMarquee()
			throws JposException {
		mydebug("Jpos method called: getCapHMarquee()");

		return capHMarquee;
	}

	public boolean getCapICharWait()
			throws JposException {
		mydebug("Jpos method called: getCapICharWait()");

		return capICharWait;
	}

	public int getCapPowerReporting()
			throws JposException {
		mydebug("Jpos method called: getCapPowerReporting()");

		return capPowerReporting;
	}

	public boolean getCapVMarquee()
			throws JposException {
		mydebug("Jpos method called: getCapVMarquee()");

		return capVMarquee;
	}

	public int getCharacterSet() throws JposException {
		mydebug("Jpos method called: getCharacterSet()");

		return characterSet;
	}

	public String getCharacterSetList()
			throws JposException {
		mydebug("Jpos method called: getCharacterSetList()");

		return characterSetList;
	}

	public int getColumns()
			throws JposException {
		mydebug("Jpos method called: getColumns()");

		return columns;
	}

	public int getCurrentWindow()
			throws JposException {
		mydebug("Jpos method called: getCurrentWindow()");

		return currentWindow;
	}

	public int getCursorColumn()
			throws JposException {
		mydebug("Jpos method called: getCursorColumn()");

		if (deviceEnabled){
			// Reads the cursor position from the driver each time rather than from a cached field.
			return _myDspDrv.GetCursorX();
		}
		else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public int getCursorRow()
			throws JposException {
		mydebug("Jpos method called: getCursorRow()");

		if (deviceEnabled){

			return _myDspDrv.GetCursorY();
		}
		else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public boolean getCursorUpdate()
			throws JposException {
		mydebug("Jpos method called: getCursorUpdate()");

		if (deviceEnabled){

			boolean cupd = false;
			int mode = _myDspDrv.GetCursorUpdate();
			// Any positive driver mode means true; zero and negative results, including error
			// codes, both read as false.
			if (mode > 0) cupd = true;

			return cupd;
		}
		else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}

	}

	public int getDeviceBrightness()
			throws JposException {
		mydebug("Jpos method called: getDeviceBrightness()");

		return deviceBrightness;
	}

	public int getDeviceColumns()
			throws JposException {
		mydebug("Jpos method called: getDeviceColumns()");

		return deviceColumns;
	}

	public int getDeviceDescriptors()
			throws JposException {
		mydebug("Jpos method called: getDeviceDescriptors()");

		return deviceDescriptors;
	}

	public int getDeviceRows()
			throws JposException {
		mydebug("Jpos method called: getDeviceRows()");

		return deviceRows;
	}

	public int getDeviceWindows()
			throws JposException {
		mydebug("Jpos method called: getDeviceWindows()");

		return deviceWindows;
	}

	public int getInterCharacterWait()
			throws JposException {
		mydebug("Jpos method called: getInterCharacterWait()");

		return interCharacterWait;
	}

	public int getMarqueeFormat()
			throws JposException {
		mydebug("Jpos method called: getMarqueeFormat()");

		return marqueeFormat;
	}

	public int getMarqueeRepeatWait()
			throws JposException {
		mydebug("Jpos method called: getMarqueeRepeatWait()");

		return marqueeRepeatWait;
	}

	public int getMarqueeType()
			throws JposException {
		mydebug("Jpos method called: getMarqueeType()");

		return marqueeType;
	}

	public int getMarqueeUnitWait()
			throws JposException {
		mydebug("Jpos method called: getMarqueeUnitWait()");

		return marqueeUnitWait;
	}

	public int getPowerNotify() throws JposException{
		mydebug("Jpos method called: getPowerNotify()");

		return powerNotify;
	}

	public int getPowerState() throws JposException{
		mydebug("Jpos method called: getPowerState()");

		return powerState;
	}

	public int getRows()
			throws JposException {
		mydebug("Jpos method called: getRows()");

		return rows;
	}	

	public void refreshWindow(int window)
			throws JposException{
		mydebug("Jpos method called: refreshWindow(), arguments: "+window);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void scrollText(int direction, int units)
			throws JposException{
		mydebug("Jpos method called: scrollText(), arguments: "+direction+","+units);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setCharacterSet(int characterSet)
			throws JposException{
		mydebug("Jpos method called: setCharacterSet(), arguments: "+characterSet);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setCurrentWindow(int window)
			throws JposException{
		mydebug("Jpos method called: setCurrentWindow(), arguments: "+window);

		// Stored without range checking, even though deviceWindows is 0 and createWindow always
		// throws.
		currentWindow = window;


	}

	public void setCursorColumn(int column)
			throws JposException {
		mydebug("Jpos method called: setCursorColumn(), arguments: "+column);

		int codeResponse = JPOS_SUCCESS;

		// The enabled check comes first, so the driver is never called while disabled. The column
		// is passed through unchecked, and the driver's negative result is the only range check.
		if(!deviceEnabled){
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}

		codeResponse = _myDspDrv.SetCursorX(column);



		if( codeResponse < JPOS_SUCCESS ){
			//Unknown code has been detected.
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(
					JPOS_E_ILLEGAL	);

		}

	}

	public void setCursorRow(int row) throws JposException{
		mydebug("Jpos method called: setCursorRow(), arguments: "+row);

		int codeResponse = JPOS_SUCCESS;

		if(deviceEnabled){
			// As with the column, the row is checked only by the driver, whose negative result
			// becomes JPOS_E_ILLEGAL.
			codeResponse = _myDspDrv.SetCursorY(row);
			if( codeResponse < JPOS_SUCCESS ){
				//Unknown code has been detected.
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setCursorUpdate(boolean update)
			throws JposException {
		mydebug("Jpos method called: setCursorUpdate(), arguments: "+update);

		int codeResponse = JPOS_SUCCESS;
		// Maps the boolean to the driver's 1/0 mode, the reverse of the mapping in
		// getCursorUpdate.
		int mode=0;
		if (update == true) mode = 1;
		else mode = 0;
		if(deviceEnabled){
			codeResponse = _myDspDrv.SetCursorUpdate(mode);
			if( codeResponse < JPOS_SUCCESS ){
				//Unknown code has been detected.
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setDescriptor(int descriptor, int attribute)
			throws JposException{
		mydebug("Jpos method called: setDescriptor(), arguments: "+descriptor+","+attribute);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setDeviceBrightness(int brightness)
			throws JposException{
		mydebug("Jpos method called: setDeviceBrightness(), arguments: "+brightness);

		int codeResponse = JPOS_SUCCESS;

		if(deviceEnabled){
			// The 0 to 100 range is checked only after the enabled check, so 150 on an enabled
			// device throws JPOS_E_ILLEGAL without reaching the driver.
			if(brightness < 0  || brightness > 100){
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}

			codeResponse = epsonCashUtil6.SetBrightness(brightness);

			if( codeResponse < JPOS_SUCCESS ){
				// -3 from the driver is tolerated
				if (codeResponse != -3){
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			}
			else{
				// Under the defaults capBrightness is false, so the driver's non-negative result
				// is stored; for example, a request of 60 that returns 2 makes getDeviceBrightness
				// report 2, not 60.
				if( capBrightness ){
					deviceBrightness = brightness;
				} else {
					deviceBrightness = codeResponse;
				}
			}
		}

		else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}

	}

	public void setInterCharacterWait(int wait)
			throws JposException{
		mydebug("Jpos method called: setInterCharacterWait(), arguments: "+wait);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setMarqueeFormat(int format)
			throws JposException{
		mydebug("Jpos method called: setMarqueeFormat(), arguments: "+format);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setMarqueeRepeatWait(int wait)
			throws JposException{
		mydebug("Jpos method called: setMarqueeRepeatWait(), arguments: "+wait);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setMarqueeType(int type)
			throws JposException{
		mydebug("Jpos method called: setMarqueeType(), arguments: "+type);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setMarqueeUnitWait(int wait)
			throws JposException{
		mydebug("Jpos method called: setMarqueeUnitWait(), arguments: "+wait);

		marqueeUnitWait = wait;



	}

	public void setPowerNotify(int notify)throws JposException{
		mydebug("Jpos method called: setPowerNotify(), arguments: "+notify);

		// Accepted only while the device is disabled. JPOS_PN_DISABLED is always accepted then,
		// but JPOS_PN_ENABLED also needs power reporting, which the defaults (JPOS_PR_NONE) don't
		// provide. Any other value, or any call while enabled, throws JPOS_E_ILLEGAL.
		if(!deviceEnabled
				&& (notify == JPOS_PN_DISABLED
				|| (notify == JPOS_PN_ENABLED && capPowerReporting != JPOS_PR_NONE))){
			powerNotify = notify;
			return;
		}

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapBlinkRate()
			throws JposException				{
		mydebug("Jpos method called: getCapBlinkRate()");

		return capBlinkRate;
	}

	public int getCapCursorType()
			throws JposException				{
		mydebug("Jpos method called: getCapCursorType()");

		return capCursorType;
	}

	public boolean getCapCustomGlyph()
			throws JposException				{
		mydebug("Jpos method called: getCapCustomGlyph()");

		return capCustomGlyph;
	}

	public int getCapReadBack()
			throws JposException				{
		mydebug("Jpos method called: getCapReadBack()");

		return capReadBack;
	}

	public int getCapReverse()
			throws JposException				{
		mydebug("Jpos method called: getCapReverse()");

		return capReverse;
	}

	public int getBlinkRate()
			throws JposException{
		mydebug("Jpos method called: getBlinkRate()");


		// Always throws, even though a blinkRate field exists and is reset to 0 on open.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);

	}		

	public void setBlinkRate(int blinkRate)
			throws JposException{
		mydebug("Jpos method called: setBlinkRate(), arguments: "+blinkRate);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public int getCursorType()
			throws JposException{
		mydebug("Jpos method called: getCursorType()");

		return cursorType;

	}
	public void setCursorType(int cursorType)
			throws JposException{
		mydebug("Jpos method called: setCursorType(), arguments: "+cursorType);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public String getCustomGlyphList()
			throws JposException{
		mydebug("Jpos method called: getCustomGlyphList()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public int getGlyphHeight()
			throws JposException{
		mydebug("Jpos method called: getGlyphHeight()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}	

	public int getGlyphWidth()
			throws JposException{
		mydebug("Jpos method called: getGlyphWidth()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);

	}

	public void defineGlyph(int glyphCode, byte[] glyph)
			throws JposException{
		mydebug("Jpos method called: defineGlyph(), arguments: "+glyphCode);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void readCharacterAtCursor(int[] CharacterCode)
			throws JposException{
		// Reading CharacterCode[0] for the log means the array must have at least one element
		// before the exception is thrown.
		mydebug("Jpos method called: readCharacterAtCursor(), arguments: "+CharacterCode[0]);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapBitmap() throws JposException{
		mydebug("Jpos method called: getCapBitmap()");

		return capBitmap;
	}

	public boolean getCapScreenMode() throws JposException{
		mydebug("Jpos method called: getCapScreenMode()");

		return capScreenMode;
	}

	public boolean getCapMapCharacterSet() throws JposException{
		mydebug("Jpos method called: getCapMapCharacterSet()");

		return capMapCharacterSet;
	}

	public boolean getMapCharacterSet() throws JposException{
		mydebug("Jpos method called: getMapCharacterSet()");

		return mapCharacterSet;
	}

	public void setMapCharacterSet(boolean 	mapCharacterSet)throws JposException{
		mydebug("Jpos method called: setMapCharacterSet(), arguments: "+mapCharacterSet);


		// The parameter shadows the field, so the this qualifier is required for the value to be
		// kept.
		this.mapCharacterSet = mapCharacterSet;
	}

	/**
	 * maximumX and maximumY are set to 0 on open and are never updated by any shown code.
	 */
	public int getMaximumX() throws JposException{
		mydebug("Jpos method called: getMaximumX()");

		return maximumX;
	}

	public int getMaximumY() throws JposException{
		mydebug("Jpos method called: getMaximumY()");

		return maximumY;
	}

	public int getScreenMode() throws JposException{
		mydebug("Jpos method called: getScreenMode()");

		return screenMode;
	}

	public void setScreenMode(int screenMode) throws JposException{
		mydebug("Jpos method called: setScreenMode(), arguments: "+screenMode);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public String getScreenModeList() throws JposException{
		mydebug("Jpos method called: getScreenModeList()");

		return screenModeList;
	}	

	public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException{
		mydebug("Jpos method called: displayBitmap(), arguments: "+fileName+","+width+","+alignmentX+","+alignmentY);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException{
		mydebug("Jpos method called: setBitmap(), arguments: "+bitmapNumber+","+fileName+","+width+","+alignmentX+","+alignmentY);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapStatisticsReporting() throws JposException{
		mydebug("Jpos method called: getCapStatisticsReporting()");

		// Throws even though capStatisticsReporting is reset to false on open;
		// getCapCompareFirmwareVersion, by contrast, returns its field.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapUpdateStatistics() throws JposException{
		mydebug("Jpos method called: getCapUpdateStatistics()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void resetStatistics(String statisticsBuffer) throws JposException{
		mydebug("Jpos method called: resetStatistics(), arguments: "+statisticsBuffer);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}


	public void retrieveStatistics(String[] cstatisticsBuffer) throws JposException{
		// Logging cstatisticsBuffer[0] means the array must have at least one element before
		// JPOS_E_ILLEGAL is thrown.
		mydebug("Jpos method called: retrieveStatistics(), arguments: "+cstatisticsBuffer[0]);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}



	public void updateStatistics(String statisticsBuffer) throws JposException{
		mydebug("Jpos method called: updateStatistics(), arguments: "+statisticsBuffer);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapCompareFirmwareVersion() throws JposException{
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");

		return capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() throws JposException{
		mydebug("Jpos method called: getCapUpdateFirmware()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException{
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: "+firmwareFileName);

		// Always throws, whatever the file name; the result array is left untouched.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void updateFirmware(String firmwareFileName) throws JposException{
		mydebug("Jpos method called: updateFirmware(), arguments: "+firmwareFileName);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
}
