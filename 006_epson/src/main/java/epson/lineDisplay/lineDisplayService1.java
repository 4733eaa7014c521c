/*
 * Adapts the JavaPOS LineDisplay service interface to the epsonCashUtil1 display driver. open
 * resets the capability and property fields to fixed defaults and reads configuration entries for
 * the code page, the debug file name and the debug size limit. setDeviceEnabled then opens the
 * driver on the serial settings, and text, clear, cursor, health and brightness calls reach the
 * driver only while the device is enabled. Calls made before enabling, and calls for features the
 * class does not offer, throw JposException with JPOS_E_DISABLED or JPOS_E_ILLEGAL. Each JavaPOS
 * method first passes a line to mydebug, which opens an optional append-only log on its first
 * call; close shuts that log and resets its flags.
 */
package epson.lineDisplay;

import epson.DeviceService;
import epson.epsonCashUtil1;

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
 * Service object behind a LineDisplay control. The fields claimed, deviceEnabled, state,
 * jposEntry, checkHealthText, powerState, powerNotify, eventCallbacks and the serial settings are
 * not declared in this class and come from DeviceService; the methods below read and write them
 * alongside their own fields.
 */
public class lineDisplayService1 extends DeviceService implements LineDisplayService111 {

// Caps Property
private boolean    capBrightness;
private boolean    capDescriptors;
private boolean    capHMarquee;
private boolean    capICharWait;
private boolean    capVMarquee;
private boolean    capMapCharacterSet;
private boolean    capScreenMode;
private boolean    capBitmap;
private boolean    capBlinkRate;
private boolean    capCustomGlyph;
private boolean    capStatisticsReporting;
private boolean    capUpdateStatistics;
private boolean    capCompareFirmwareVersion;

// Property
private boolean	mapCharacterSet;
/**
 * The list strings are returned unchanged by their getters; nothing but defineDefaultValue assigns
 * them.
 */
private String	characterSetList;
private String  screenModeList;
private String	customGlyphList;

/**
 * blinkRate is assigned in defineDefaultValue, but getBlinkRate and setBlinkRate throw without
 * touching it.
 */
private int	blinkRate;
private int	columns;
/**
 * Stored by setCurrentWindow with no device call and returned by getCurrentWindow.
 */
private int	currentWindow;

private int    capBlink;
private int    capCharacterSet;
private int    capPowerReporting;

private int	capCursorType;
private int	capReadBack;
private int	capReverse;
/**
 * Not assigned in defineDefaultValue, so getCursorType returns the Java default of 0 unless the
 * field is changed elsewhere.
 */
private int	cursorType;

/**
 * Reported by getCharacterSet; setCharacterSet always throws, so after open this stays at the
 * default set in defineDefaultValue.
 */
private int	characterSet;
/**
 * Starts at 100 after open and changes only when setDeviceBrightness gets a non-negative result
 * from the driver.
 */
private int	deviceBrightness;
private int	deviceColumns;
private int	deviceDescriptors;
private int	deviceRows;
private int	deviceWindows;
private int	interCharacterWait;
private int	marqueeFormat;
private int	marqueeRepeatWait;
private int	marqueeType;
/**
 * The only marquee value with a setter that stores its argument; the other marquee setters always
 * throw.
 */
private int	marqueeUnitWait;
private int	rows;
private int	maximumX;
private int	maximumY;
private int	screenMode;
private int	glyphHeight;
private int	glyphWidth;

/**
 * Driver instance used only for the cursor position and cursor-update calls; every other driver
 * call goes through static methods of epsonCashUtil1.
 */
private epsonCashUtil1 	_myDspDrv;

/**
 * Read from the overridePrinter configuration entry in displayInit and passed to the driver as 1
 * for true or 0 for false.
 */
private boolean overridePrinter = false;
/**
 * Log stream opened by debugopen in append mode; it is null until a successful open and set back
 * to null in close.
 */
protected FileOutputStream sigfos = null;
/**
 * Set after the first debugopen attempt whether or not the file opened, so a failed or disabled
 * log is not retried on every call; close clears it so the next open tries again.
 */
protected boolean debugfileopen = false;
/**
 * True only while log lines are written to sigfos; mydebug writes nothing when it is false.
 */
protected boolean isdebug = false;
String debugfilename = "";
/**
 * Raw text of the debugFileLength entry; ldebuglength holds its parsed value. With the default of
 * 0 no file length is below the limit, so logging stays off unless a positive limit is configured.
 */
String debugfilelength = "0";
long  ldebuglength = 0;
private static final int _DISP_CRB_NONE = 0;

/**
 * Printed in the header line that debugopen writes at the start of each logging session.
 */
private String driverVersion = "V49";


/**
 * Only creates the driver helper; no port is opened until setDeviceEnabled(true).
 */
public lineDisplayService1() {
	_myDspDrv = new epsonCashUtil1();
}
/**
 * Called from open so that each open, including a reopen after close, starts from the same
 * property values. powerState and powerNotify are inherited fields that are reset here as well.
 */
private void defineDefaultValue() {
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
	capBlink = 0;
	capCharacterSet = 998;
	capPowerReporting = 0;
	powerState = 2000;
	capCursorType = 0;
	capReadBack = 0;
	capReverse = 0;
	characterSet = 998;
	deviceBrightness = 100;
	deviceColumns = 20;
	deviceDescriptors = 0;
	deviceRows = 2;
	deviceWindows = 0;
	interCharacterWait = 0;
	marqueeFormat = 0;
	marqueeRepeatWait = 0;
	marqueeType = 0;
	powerNotify = 0;
	marqueeUnitWait = 0;
	rows = 2;
	maximumX = 0;
	maximumY = 0;
	screenMode = 0;
	glyphHeight = 0;
	glyphWidth = 0;
}

/**
 * Opens the driver and returns its result code; setDeviceEnabled treats any negative code as
 * failure and zero or above as success.
 */
private int displayInit() throws JposException {
	int codeResponse = -1;
	Boolean b = null;
	// String.valueOf turns a missing entry into "null", and Boolean.valueOf yields true only for
	// "true" in any letter case, so a missing or unexpected value gives false.
	b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("overridePrinter")).trim());
	overridePrinter = b;
	int	overwrite = 0;
	if(overridePrinter) {
		overwrite = 1;
	} else {
		overwrite = 0;
	}
	// The serial settings come from DeviceService; the last argument carries the overridePrinter
	// choice.
	codeResponse = epsonCashUtil1.OpenDisplayDriver(port, baudrate, parity, databit, stopbit, overwrite);
	return codeResponse;
}

/**
 * Writes one timestamped line to the debug log when logging is on. The first call after open or
 * close triggers debugopen, so the log file is only touched once some JavaPOS method is called.
 * Write errors are printed to standard output and do not reach the caller.
 */
private void mydebug(String debugstring) {
	String dispdebugstr = "";
	if(debugfileopen==false) {
		debugopen();
		debugfileopen=true;
	}
	if(isdebug) {
		try {
			Calendar cal = Calendar.getInstance();
			String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
			String minute = String.valueOf(cal.get(Calendar.MINUTE));
			String second = String.valueOf(cal.get(Calendar.SECOND));
			// Pads single digits so the time reads as HH:MM:SS; for example 9 hours, 5 minutes and
			// 7 seconds become "09:05:07".
			if(hour.length() == 1) hour = "0" + hour;
			if(minute.length() == 1) minute = "0" + minute;
			if(second.length() == 1) second = "0" + second;
			String data = hour + ":" +  minute + ":" + second;
			String tofilestring = data + " - " + debugstring + "-";
			dispdebugstr = dispdebugstr + tofilestring;
			tofilestring = tofilestring + "\r\n";
			// Each line ends with "-" followed by CRLF and is flushed straight away, so entries
			// already written stay in the file even if the process stops afterwards.
			sigfos.write(tofilestring.getBytes());
			sigfos.flush();
		} catch (IOException e) {
			System.out.println("Exception in mydebug(): " + e);
		}
	}
}

/**
 * Turns logging on only when debugfilename is set, the existing file is shorter than ldebuglength
 * and opening it for append succeeds; it then writes a separator line holding driverVersion and
 * the current date. In every other case isdebug is false, and an IOException is printed rather
 * than thrown.
 */
private void debugopen() {
	try {
		if (debugfilename != "") {
			File debugFile = new File(debugfilename);
			long lenFile = debugFile.length();
			// A file that does not exist has length 0, so it is created when the limit is
			// positive. For example, with a limit of 1048576 and an existing file of 2000000
			// bytes, nothing is opened and logging stays off for this session.
			if(lenFile < ldebuglength){
				Date data = new Date();
				sigfos = new FileOutputStream(debugfilename, true);
				String tofilestring = "---------------- "+ driverVersion +" - " + data + " ----------------\r\n";
				sigfos.write(tofilestring.getBytes());
				sigfos.flush();
				isdebug = true;
			}else{
				isdebug=false;
			}
		} else {
			isdebug=false;
		}
	} catch (IOException e) {
		System.out.println("Exception in debugopen(): " + e);
		isdebug=false;
	}
}

/**
 * Defaults are applied before the configuration entries are read, and the open call is logged
 * last, so the first mydebug call, which opens the log, already knows debugFileName and
 * debugFileLength.
 */
public void open(String logicalName, EventCallbacks eventcallbacks) throws JposException {
	super.open(logicalName,eventcallbacks);
	eventCallbacks = eventcallbacks;
	state = JposConst.JPOS_S_IDLE;
	defineDefaultValue();
	try {
		String trueCodePage = "";
		// A missing or empty printerCodePage entry falls back to Cp437; any exception while
		// reading the entry is swallowed, and setCodePage is then skipped.
		trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");
		if(trueCodePage == null || trueCodePage.equals("")) {
			trueCodePage = "Cp437"; //if not set, default as Cp437.
		}
		epsonCashUtil1.setCodePage(trueCodePage);
	}
	catch (Exception e) {}
	// debug File Name
	try {
		debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
		if(debugfilename == null) debugfilename = "";
	}
	catch (Exception e) {}
	// debug Filelength
	try {
		// A value that Long.parseLong cannot read, such as "1MB", lands in the catch block, which
		// sets the limit to 0 and so leaves logging off.
		debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
		if(debugfilelength == null) debugfilelength = "0";
		ldebuglength = Long.parseLong(debugfilelength);
	}
	catch (Exception e) {
		ldebuglength = 0;
	}
	mydebug("Jpos method called: open(), arguments: "+logicalName+","+eventcallbacks);
}
/**
 * Releases first, which closes the driver when the device is both claimed and enabled. The
 * separate deviceEnabled check then closes the driver when it was enabled without a claim. The log
 * is closed last so that the close call itself is still recorded.
 */
public void close() throws JposException {
	mydebug("Jpos method called: close()");
	if(claimed) {
		release();
	}
	if(deviceEnabled) {
		deviceEnabled = false;
		epsonCashUtil1.CloseDisplayDriver();
	}
	state = JposConst.JPOS_S_CLOSED;
	super.close();
	if(sigfos != null) {
		try {
			sigfos.close();
		} catch(IOException e) {
		}
		sigfos = null;
	}
	isdebug = false;
	debugfileopen = false;
}
/**
 * Only a change of state touches the driver: enabling while already enabled does not reopen it.
 * When the driver fails to open, the exception is thrown before deviceEnabled is assigned, so the
 * device stays disabled.
 */
public void setDeviceEnabled(boolean arg) throws JposException {
	mydebug("Jpos method called: setDeviceEnabled(), arguments: "+arg);
	if(arg && !deviceEnabled) {
		int codeResponse = displayInit();
		if(codeResponse < 0) {
			mydebug("Jpos Exception: JPOS_E_NOSERVICE");
			throw new JposException(JposConst.JPOS_E_NOSERVICE);
		}
	} else if(! arg && deviceEnabled) {
		epsonCashUtil1.CloseDisplayDriver();
	}
	deviceEnabled = arg;
}

/**
 * Marks the device claimed without any device access; the timeout is only logged.
 */
public void claim(int timeout) throws JposException {
	mydebug("Jpos method called: claim(), arguments: "+timeout);
	claimed = true;
}

/**
 * Does nothing when not claimed; otherwise it clears the claim and, if the device is enabled,
 * disables it and closes the driver.
 */
public void release() throws JposException {
	mydebug("Jpos method called: release()");
	if(claimed) {
		claimed = false;
		if(deviceEnabled) {
			deviceEnabled = false;
			epsonCashUtil1.CloseDisplayDriver();
		}
	}
}
/**
 * Throws JPOS_E_ILLEGAL on every call; data[0] is read only to build the log line.
 */
public void directIO(int command, int[ ] data, Object obj) throws JposException {
	mydebug("Jpos method called: directIO(), arguments: "+command+","+data[0]);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
/**
 * Fetches fresh text from the driver on each call and stores it in the inherited checkHealthText
 * before returning it.
 */
public String getCheckHealthText() throws JposException {
	mydebug("Jpos method called: getCheckHealthText()");
	if(deviceEnabled) {
		checkHealthText = epsonCashUtil1.GetCheckHealthText();
		return checkHealthText;
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}
/**
 * Passes the level to the driver unchanged; a negative driver result becomes JPOS_E_ILLEGAL.
 */
public void checkHealth(int level) throws JposException {
	mydebug("Jpos method called: checkHealth(), arguments: "+level);
	if(deviceEnabled) {
		int codeResponse = epsonCashUtil1.CheckHealth(level);
		if(codeResponse < 0) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}
/**
 * Throws JPOS_E_ILLEGAL on every call, as do the window, scroll, character-set, descriptor and
 * marquee setters that follow the same pattern.
 */
public void clearDescriptors() throws JposException {
	mydebug("Jpos method called: clearDescriptors()");
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
/**
 * A driver result of zero or above counts as success; any negative result other than -3 becomes
 * JPOS_E_ILLEGAL.
 */
public void clearText() throws JposException {
	mydebug("Jpos method called: clearText()");
	if(deviceEnabled) {
		int codeResponse = epsonCashUtil1.ClearDisplay();
		// a return of -3 is not treated as an error
		if(codeResponse < 0 && codeResponse != -3) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}
public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) throws JposException {
	mydebug("Jpos method called: createWindow(), arguments: "+viewportRow+","+viewportColumn+","+viewportHeight+","+viewportWidth+","+windowHeight+","+windowWidth);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
public void destroyWindow() throws JposException {
	mydebug("Jpos method called: destroyWindow()");
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
/**
 * Only attribute 0 is accepted. The attribute is checked before the enabled state, so for example
 * attribute 1 on a disabled device yields JPOS_E_ILLEGAL rather than JPOS_E_DISABLED.
 */
public void displayText(String data, int attribute) throws JposException {
	mydebug("Jpos method called: displayText(), arguments: "+data+","+attribute);
	if(attribute == 0) {
		if(deviceEnabled) {
			int codeResponse = epsonCashUtil1.WriteDisplay(data);
			// a return of -3 is not treated as an error
			if(codeResponse < 0 && codeResponse != -3) {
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
/**
 * The driver takes the column before the row, so row 1, column 5 becomes WriteDisplayXY(5, 1,
 * data). The attribute and result handling match displayText.
 */
public void displayTextAt(int row, int column, String data, int attribute) throws JposException {
	mydebug("Jpos method called: displayTextAt(), arguments: "+row+","+column+","+data+","+attribute);
	if(attribute == 0) {
		if(deviceEnabled) {
			int codeResponse = epsonCashUtil1.WriteDisplayXY(column, row, data);
			// a return of -3 is not treated as an error
			if(codeResponse < 0 && codeResponse != -3) {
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
/**
 * Getters of this form only log and return a stored field; they neither check deviceEnabled nor
 * contact the driver.
 */
public int getCapBlink() throws JposException {
	mydebug("Jpos method called: getCapBlink()");
	return capBlink;
}

public boolean getCapBrightness() throws JposException {
	mydebug("Jpos method called: getCapBrightness()");
	return capBrightness;
}

public int getCapCharacterSet() throws JposException {
	mydebug("Jpos method called: getCapCharacterSet()");
	return capCharacterSet;
}

public boolean getCapDescriptors() throws JposException {
	mydebug("Jpos method called: getCapDescriptors()");
	return capDescriptors;
}

public boolean getCapHMarquee() throws JposException {
	mydebug("Jpos method called: getCapHMarquee()");
	return capHMarquee;
}

public boolean getCapICharWait() throws JposException {
	mydebug("Jpos method called: getCapICharWait()");
	return capICharWait;
}

public int getCapPowerReporting() throws JposException {
	mydebug("Jpos method called: getCapPowerReporting()");
	return capPowerReporting;
}

public boolean getCapVMarquee() throws JposException {
	mydebug("Jpos method called: getCapVMarquee()");
	return capVMarquee;
}
public int getCharacterSet() throws JposException {
	mydebug("Jpos method called: getCharacterSet()");
	return characterSet;
}
public String getCharacterSetList() throws JposException {
	mydebug("Jpos method called: getCharacterSetList()");
	return characterSetList;
}
public int getColumns() throws JposException {
	mydebug("Jpos method called: getColumns()");
	return columns;
}
public int getCurrentWindow() throws JposException {
	mydebug("Jpos method called: getCurrentWindow()");
	return currentWindow;
}
/**
 * Reads the position from the driver instance each time instead of caching it, and needs the
 * device to be enabled.
 */
public int getCursorColumn() throws JposException {
	mydebug("Jpos method called: getCursorColumn()");
	if(deviceEnabled) {
		return  _myDspDrv.GetCursorX();
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}
public int getCursorRow() throws JposException {
	mydebug("Jpos method called: getCursorRow()");
	if(deviceEnabled) {
		return _myDspDrv.GetCursorY();
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}

}
/**
 * Any positive mode from the driver counts as true; zero or a negative value gives false.
 */
public boolean getCursorUpdate() throws JposException {
	mydebug("Jpos method called: getCursorUpdate()");
	if(deviceEnabled) {
		boolean cupd = false;
		int mode = _myDspDrv.GetCursorUpdate();
		if(mode > 0) cupd = true;
		return cupd;
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}

}
public int getDeviceBrightness() throws JposException {
	mydebug("Jpos method called: getDeviceBrightness()");
	return deviceBrightness;
}
public int getDeviceColumns() throws JposException {
	mydebug("Jpos method called: getDeviceColumns()");
	return deviceColumns;
}
public int getDeviceDescriptors() throws JposException {
	mydebug("Jpos method called: getDeviceDescriptors()");
	return deviceDescriptors;
}
public int getDeviceRows() throws JposException {
	mydebug("Jpos method called: getDeviceRows()");
	return deviceRows;
}
public int getDeviceWindows() throws JposException {
	mydebug("Jpos method called: getDeviceWindows()");
	return deviceWindows;
}
public int getInterCharacterWait() throws JposException {
	mydebug("Jpos method called: getInterCharacterWait()");
	return interCharacterWait;

}
public int getMarqueeFormat() throws JposException {
	mydebug("Jpos method called: getMarqueeFormat()");
	return marqueeFormat;
}
public int getMarqueeRepeatWait() throws JposException {
	mydebug("Jpos method called: getMarqueeRepeatWait()");
	return marqueeRepeatWait;
}
public int getMarqueeType() throws JposException {
	mydebug("Jpos method called: getMarqueeType()");
	return marqueeType;
}
public int getMarqueeUnitWait() throws JposException {
	mydebug("Jpos method called: getMarqueeUnitWait()");
	return marqueeUnitWait;

}
public int getPowerNotify() throws JposException {
	mydebug("Jpos method called: getPowerNotify()");
	return powerNotify;
}
public int getPowerState() throws JposException {
	mydebug("Jpos method called: getPowerState()");
	return powerState;
}
public int getRows() throws JposException {
	mydebug("Jpos method called: getRows()");
	return rows;
}
public void refreshWindow(int window) throws JposException {
	mydebug("Jpos method called: refreshWindow(), arguments: "+window);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
public void scrollText(int  direction, int units) throws JposException {
	mydebug("Jpos method called: scrollText(), arguments: "+direction+","+units);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
public void setCharacterSet(int characterSet) throws JposException {
	mydebug("Jpos method called: setCharacterSet(), arguments: "+characterSet);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
/**
 * Stores any value with no range check and no device call; getCurrentWindow returns it.
 */
public void setCurrentWindow(int window) throws JposException {
	mydebug("Jpos method called: setCurrentWindow(), arguments: "+window);
	currentWindow = window;
}
/**
 * setCursorColumn and setCursorRow need the device to be enabled; any negative driver result
 * becomes JPOS_E_ILLEGAL, and no position is cached here.
 */
public void setCursorColumn(int column) throws JposException {
	mydebug("Jpos method called: setCursorColumn(), arguments: "+column);
	if(deviceEnabled) {
		int codeResponse = _myDspDrv.SetCursorX(column);
		if(codeResponse < 0) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}
public void setCursorRow(int row) throws JposException {
	mydebug("Jpos method called: setCursorRow(), arguments: "+row);
	if(deviceEnabled) {
		int codeResponse = _myDspDrv.SetCursorY(row);
		if(codeResponse < 0) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}
/**
 * The flag is mapped to 1 or 0 before the enabled check; the driver receives that mode through the
 * instance held in _myDspDrv.
 */
public void setCursorUpdate(boolean update) throws JposException {
	mydebug("Jpos method called: setCursorUpdate(), arguments: "+update);
	int mode = 0;
	if(update) mode = 1;
	if(deviceEnabled) {
		int codeResponse = _myDspDrv.SetCursorUpdate(mode);
		if(codeResponse < 0) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	} else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(JposConst.JPOS_E_DISABLED);
	}
}
public void setDescriptor(int descriptor, int attribute) throws JposException {
	mydebug("Jpos method called: setDescriptor(), arguments: "+descriptor+","+attribute);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
/**
 * Accepts only 0 to 100 inclusive, so 101 or -1 yields JPOS_E_ILLEGAL before the driver is called.
 * A result of -3 leaves deviceBrightness unchanged. Because capBrightness is false after open, a
 * successful call stores the driver's return value rather than the argument; for example, a
 * request of 50 answered with 40 stores 40.
 */
public void setDeviceBrightness(int brightness) throws JposException {
	mydebug("Jpos method called: setDeviceBrightness(), arguments: "+brightness);
	if(deviceEnabled) {
		if(brightness >=0 && brightness <= 100) {
			int codeResponse = epsonCashUtil1.SetBrightness(brightness);
			// a return of -3 is not treated as an error
			if(codeResponse < 0) {
				if(codeResponse == -3) {
				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
			} else {
				if(capBrightness) {
					deviceBrightness = brightness;
				} else {
					deviceBrightness = codeResponse;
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
public void setInterCharacterWait(int msec) throws JposException {
	mydebug("Jpos method called: setInterCharacterWait(), arguments: "+msec);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
public void setMarqueeFormat(int format) throws JposException {
	mydebug("Jpos method called: setMarqueeFormat(), arguments: "+format);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
public void setMarqueeRepeatWait(int msec) throws JposException {
	mydebug("Jpos method called: setMarqueeRepeatWait(), arguments: "+msec);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
public void setMarqueeType(int type) throws JposException {
	mydebug("Jpos method called: setMarqueeType(), arguments: "+type);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
/**
 * Stores the value with no range check and no device call, unlike the other marquee setters.
 */
public void setMarqueeUnitWait(int msec) throws JposException {
	mydebug("Jpos method called: setMarqueeUnitWait(), arguments: "+msec);
	marqueeUnitWait = msec;
}
/**
 * Works only while the device is disabled. A value of 0 is always accepted, and 1 is accepted only
 * when capPowerReporting is non-zero. open sets capPowerReporting to 0, so with the defaults only
 * 0 passes; for example, 1 yields JPOS_E_ILLEGAL.
 */
public void setPowerNotify(int notify) throws JposException {
	mydebug("Jpos method called: setPowerNotify(), arguments: "+notify);
	if ((!deviceEnabled)
		&&((notify == 0)
		  ||((notify == 1) && (capPowerReporting != 0)))) {
		powerNotify = notify;
	} else {
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
}

public boolean getCapBlinkRate() throws JposException {
	mydebug("Jpos method called: getCapBlinkRate()");
	return capBlinkRate;
}
public int getCapCursorType() throws JposException {
	mydebug("Jpos method called: getCapCursorType()");
	return capCursorType;
}
public boolean getCapCustomGlyph() throws JposException {
	mydebug("Jpos method called: getCapCustomGlyph()");
	return capCustomGlyph;
}
public int getCapReadBack() throws JposException {
	mydebug("Jpos method called: getCapReadBack()");
	return capReadBack;
}
public int getCapReverse() throws JposException {
	mydebug("Jpos method called: getCapReverse()");
	return capReverse;
}
/**
 * Throws JPOS_E_ILLEGAL on every call, as do setBlinkRate and setCursorType.
 */
public int getBlinkRate() throws JposException {
	mydebug("Jpos method called: getBlinkRate()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
public void setBlinkRate(int blinkRate) throws JposException {
	mydebug("Jpos method called: setBlinkRate(), arguments: "+blinkRate);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
public int getCursorType() throws JposException {
	mydebug("Jpos method called: getCursorType()");
	return cursorType;
}
public void setCursorType(int cursorType) throws JposException {
	mydebug("Jpos method called: setCursorType(), arguments: "+ cursorType);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
/**
 * The glyph getters throw JPOS_E_ILLEGAL on every call, even though defineDefaultValue assigns
 * fields with matching names.
 */
public String getCustomGlyphList() throws JposException {
	mydebug("Jpos method called: getCustomGlyphList()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
public int getGlyphHeight() throws JposException {
	mydebug("Jpos method called: getGlyphHeight()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
public int getGlyphWidth() throws JposException {
	mydebug("Jpos method called: getGlyphWidth()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
/**
 * Only the glyph code is logged; the glyph bytes are neither read nor stored.
 */
public void defineGlyph(int glyphCode, byte[] glyph) throws JposException {
	mydebug("Jpos method called: defineGlyph(), arguments: "+glyphCode);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}
/**
 * Reads data[0] for the log line and then throws JPOS_E_ILLEGAL; the array is left unchanged.
 */
public void readCharacterAtCursor(int[] data) throws JposException {
	mydebug("Jpos method called: readCharacterAtCursor(), arguments: "+data[0]);
	//not support
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public boolean getCapBitmap() throws JposException {
	mydebug("Jpos method called: getCapBitmap()");
	return capBitmap;
}

public boolean getCapScreenMode() throws JposException {
	mydebug("Jpos method called: getCapScreenMode()");
	return capScreenMode;
}

public boolean getCapMapCharacterSet() throws JposException {
	mydebug("Jpos method called: getCapMapCharacterSet()");
	return capMapCharacterSet;
}

public boolean getMapCharacterSet() throws JposException {
	mydebug("Jpos method called: getMapCharacterSet()");
	return mapCharacterSet;
}

/**
 * Stores the flag with no device call; getMapCharacterSet returns it.
 */
public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
	mydebug("Jpos method called: setMapCharacterSet(), arguments: "+mapCharacterSet);
	this.mapCharacterSet = mapCharacterSet;
}

public int getMaximumX() throws JposException {
	mydebug("Jpos method called: getMaximumX()");
	return maximumX;
}

public int getMaximumY() throws JposException {
	mydebug("Jpos method called: getMaximumY()");
	return maximumY;
}

/**
 * Returns the default from defineDefaultValue, since setScreenMode always throws.
 */
public int getScreenMode() throws JposException {
	mydebug("Jpos method called: getScreenMode()");
	return screenMode;
}

////not supported
public void setScreenMode(int screenMode) throws JposException {
	mydebug("Jpos method called: setScreenMode(), arguments: "+screenMode);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public String getScreenModeList() throws JposException {
	mydebug("Jpos method called: getScreenModeList()");
	return screenModeList;
}

////not supported
public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException {
	mydebug("Jpos method called: displayBitmap(), arguments: "+fileName+","+width+","+alignmentX+","+alignmentY);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

////not supported
public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException {
	mydebug("Jpos method called: setBitmap(), arguments: "+bitmapNumber+","+fileName+","+width+","+alignmentX+","+alignmentY);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
 * Throws JPOS_E_ILLEGAL on every call, as getCapUpdateStatistics and getCapUpdateFirmware do.
 */
public boolean getCapStatisticsReporting() throws JposException {
	mydebug("Jpos method called: getCapStatisticsReporting()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

public boolean getCapUpdateStatistics() throws JposException {
	mydebug("Jpos method called: getCapUpdateStatistics()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

////not supported
public void resetStatistics(String statistics) throws JposException {
	mydebug("Jpos method called: resetStatistics(), arguments: "+statistics);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

////not supported
public void retrieveStatistics(String[] statistics) throws JposException {
	// statistics[0] is read only for the log line; the array is left unchanged.
	mydebug("Jpos method called: retrieveStatistics(), arguments: "+statistics[0]);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

////not supported
public void updateStatistics(String statistics) throws JposException {
	mydebug("Jpos method called: updateStatistics(), arguments: "+statistics);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

/**
 * Reports the false default from defineDefaultValue, which matches compareFirmwareVersion always
 * throwing.
 */
public boolean getCapCompareFirmwareVersion() throws JposException {
	mydebug("Jpos method called: getCapCompareFirmwareVersion()");
	return capCompareFirmwareVersion;
}

public boolean getCapUpdateFirmware() throws JposException {
	mydebug("Jpos method called: getCapUpdateFirmware()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

////not supported
public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
	mydebug("Jpos method called: compareFirmwareVersion(), arguments: "+firmwareFileName);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

////not supported
public void updateFirmware(String firmwareFileName) throws JposException {
	mydebug("Jpos method called: updateFirmware(), arguments: "+firmwareFileName);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
}

}
