/*
 * Implements a JavaPOS line display service. Text output, clearing, brightness and cursor calls go
 * to the epsonCashUtil7 driver, and most other requests are answered with JPOS_E_ILLEGAL. open()
 * resets the capability and property fields to fixed defaults for a 2x20 display, then reads code
 * page and debug log settings from the jpos entry. setDeviceEnabled(true) opens the driver with
 * the serial settings of the DeviceService base; disabling, release() or close() shut it again.
 * Output methods need deviceEnabled and turn negative driver codes into JposException, except -3,
 * which they accept; every public method first logs a timestamped line through mydebug().
 */
package epson.lineDisplay;

import epson.DeviceService;
import epson.epsonCashUtil7;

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
 * JavaPOS LineDisplay service for Epson displays.
 */
public class lineDisplayService7 extends DeviceService implements LineDisplayService111
{

	/**
	 * Value that defineDefaultValue stores in capReadBack and getCapReadBack reports; 0 advertises
	 * no read-back support.
	 */
	private   final static int _DISP_CRB_NONE				   = 0;	   //cap ReadBack
		
	private int capBlink;							// Capability for display to Blink, not blink, alternate
	private boolean capBrightness;				// Capability for Brightness adjustment
	private int capCharacterSet;					// Character set value supported
	private boolean capDescriptors;					// Capability for supporting descriptors
	private boolean capHMarquee;					// Capability for supporting Horizontal Marquee scrolling
	private boolean capICharWait;					// Can the driver control intra-character waiting time
	private int capPowerReporting;					// Capability for Power State reporting
	private boolean capVMarquee;					// Capability for supporting Vertical Marquee scrolling
	private boolean capBitmap;						// Capability for displaying bitmap
	private boolean capBlinkRate;					// Capability for setting Blink Rate
	private int capCursorType;					    // Capability for setting Cursor Type
	private boolean capCustomGlyph;					// Capability for defining a custom glyph
	private int capReadBack;					    // Capability for Read Back
	private int capReverse;					    	// Capability for Reverse
	private boolean capMapCharacterSet;				// Capability for mapping character set
	private boolean capScreenMode;					// Capability for screen mode
	private boolean capStatisticsReporting;			// Capability for reporting device statistics
	private boolean capUpdateStatistics;			// Capability for updating device statistics
	private boolean capCompareFirmwareVersion;		// Can firmware files be compared
	
	/**
	 * Current property values. open() refills them through defineDefaultValue, and afterwards only
	 * setCurrentWindow, setMarqueeUnitWait, setMapCharacterSet and setDeviceBrightness change any
	 * of them.
	 */
	private boolean mapCharacterSet;
	private int blinkRate;
	private int columns;
	private int currentWindow;
	private int characterSet;
	private String characterSetList;
	private int deviceBrightness;
	private int deviceColumns;
	private int deviceDescriptors;
	private int deviceRows;
	private int deviceWindows;
	private int interCharacterWait;
	private int marqueeFormat;
	private int marqueeRepeatWait;
	private int marqueeType;
	private int marqueeUnitWait;
	private int rows;
	private int cursorType;
	private String customGlyphList;
	private int maximumX;
	private int maximumY;
	private int screenMode;
	private String screenModeList;
	private int glyphHeight;
	private int glyphWidth;
	
	/**
	 * Driver helper instance used only for the six cursor get/set calls; every other driver call
	 * goes through static methods of epsonCashUtil7.
	 */
	private epsonCashUtil7 _myDspDrv;
	/**
	 * Written into the header line that debugopen puts at the start of each logging session.
	 */
	private String driverVersion = "V49";
	/**
	 * Re-read from the jpos entry by displayInit on each enable and handed to the driver as the
	 * int overwrite flag.
	 */
	private boolean overridePrinter = false;
	
	/**
	 * The driver helper is created once per service object and kept across open/close cycles.
	 */
	public lineDisplayService7()
	{
		_myDspDrv = new epsonCashUtil7 ();
	}
	
	/**
	 * Advertises a 2-row, 20-column display with character set 998 and no optional features.
	 * Called from open() so a reopened service starts from the same state; it also resets
	 * powerState and powerNotify, which this class inherits rather than declares.
	 */
	private void defineDefaultValue()
	{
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
		capPowerReporting = JposConst.JPOS_PR_NONE;
		powerState = JposConst.JPOS_PS_UNKNOWN;
		capCursorType = 0;
		capReadBack = _DISP_CRB_NONE;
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
		powerNotify = JposConst.JPOS_PN_DISABLED;
		marqueeUnitWait = 0;
		rows = 2;
		maximumX = 0;
		maximumY = 0;
		screenMode = 0;
		
		glyphHeight = 0;
		glyphWidth = 0;
	}
	
	/**
	 * Opens the driver with the port, baudrate, parity, databit and stopbit values held by the
	 * DeviceService base and returns the driver's code unchanged; setDeviceEnabled treats any
	 * negative code as failure.
	 */
	private int displayInit() throws JposException
	{
		int codeResponse = -1;
		Boolean b = null;
		// Reads the overridePrinter property (Boolean or text) from the jpos entry; a missing property
		// defaults to false.
		b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("overridePrinter")).trim());
		overridePrinter = b.booleanValue();
		
		// The boolean is passed to the driver as an int: true gives 1, false gives 0.
		int overwrite = 0;
		if(overridePrinter == true)
			overwrite = 1;
		codeResponse = epsonCashUtil7.OpenDisplayDriver(port, baudrate, parity, databit, stopbit, overwrite);
		
		return codeResponse;
	}

	/**
	 * Debug log state. sigfos is the append stream, debugfileopen records that debugopen has run
	 * this session, isdebug decides whether lines are written, and ldebuglength is the size limit
	 * parsed from debugFileLength.
	 */
	protected FileOutputStream sigfos = null;
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;
	String debugfilename = "";
	String debugfilelength = "0";
	long ldebuglength = 0;
	/**
	 * Appends one line of the form "HH:MM:SS - message-" followed by CRLF, padding single digits
	 * so 9:05:03 becomes 09:05:03. Write failures are only printed to standard output, so logging
	 * never throws into the JavaPOS method that called it.
	 */
	private void mydebug(String message)
	{
		String dispdebugstr = "";
		
		// The file is opened once per open session. debugfileopen is set even when debugopen
		// decided not to log, so a refused or failed open is not retried before close.
		if (debugfileopen == false)
		{
			debugopen();
			debugfileopen = true;
		}
		
		if (isdebug == true)
		{
			try
			{
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(cal.get(Calendar.MINUTE));
				String second = String.valueOf(cal.get(Calendar.SECOND));
				if (hour.length() == 1)
				{
					hour = "0" + hour;
				}
				if (minute.length() == 1)
				{
					minute = "0" + minute;
				}
				if (second.length() == 1)
				{
					second = "0" + second;
				}
				String data = hour + ":" + minute + ":" + second;
	
				String tofilestring = data + " - " + message + "-";
				dispdebugstr = dispdebugstr + tofilestring;			
				tofilestring = tofilestring + "\r\n";
				// getBytes() encodes with the platform default charset; the stream is flushed
				// after each line so the file stays current if the process stops.
				sigfos.write(tofilestring.getBytes());
				sigfos.flush();
			}
			catch (IOException e)
			{
				System.out.println("Exception in mydebug(): " + e);
			}
		}
	}

	/**
	 * Decides once per session whether to log. It needs a non-empty debugFileName and a file
	 * currently shorter than ldebuglength; it then opens the file for appending and writes a
	 * header with driverVersion and the current date.
	 */
	private void debugopen()
	{
		try
		{
			if (debugfilename != "")
			{
				File debugFile = new File(debugfilename);
				// File.length() returns 0 for a missing file, so with a limit of 100000 the test 0
				// < 100000 passes and FileOutputStream creates the file. With the default limit 0
				// the test can never pass, so logging stays off.
				long lenFile = debugFile.length();
				// Logging is only enabled while the file is below the configured size
				if (lenFile < ldebuglength)
				{
					Date data = new Date();
					sigfos = new FileOutputStream(debugfilename, true);
					String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";		
					sigfos.write(tofilestring.getBytes());
					sigfos.flush();	
					isdebug = true;
				}
				else
				{
					isdebug = false;
				}
			}
			else
			{
				isdebug = false;
			}
		}
		catch (IOException e)
		{
			System.out.println("Exception in debugopen(): " + e);
			isdebug = false;
		}
	}

	/**
	 * Open Method
	 * 
	 * (non-Javadoc)
	 * @see jpos.services.DeviceService12#open(java.lang.String, jpos.services.EventCallbacks)
	 */

	@Override
	public void open(String logicalName, EventCallbacks callbacks) throws JposException
	{
		super.open(logicalName, callbacks);
		eventCallbacks = callbacks;
		state = JposConst.JPOS_S_IDLE;
		// Defaults are applied on every open, so values set through setters in an earlier session
		// do not carry over.
		defineDefaultValue();
		
		// Code page used by the driver, defaults to Cp437
		String trueCodePage = "";

		// Check the existence of the tag printerCodePage
		try
		{
			// Any exception here, such as a non-String value failing the cast, is swallowed by the
			// empty catch, and setCodePage is then skipped.
			trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");
			if ((trueCodePage == null) || trueCodePage.equals(""))
			{
				trueCodePage = "Cp437";
			}
			epsonCashUtil7.setCodePage(trueCodePage);
		}
		catch (Exception ex)
		{ }
		
		try
		{
			// Read before the first mydebug call so that debugopen sees the configured file name
			// and size limit.
			debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
			if (debugfilename == null)
			{
				debugfilename = "";
			}
		}
		catch (Exception ex)
		{ }
		
		try
		{
			debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
			if (debugfilelength == null)
			{
				debugfilelength = "0";
			}
			// A value that is not a long, such as "10k", throws NumberFormatException; the catch
			// then sets the limit to 0, which turns logging off.
			ldebuglength = Long.parseLong(debugfilelength);
		}
		catch (Exception ex)
		{
			ldebuglength = 0;
		}		
		// First log call of the session, which triggers debugopen, so the debug settings must be
		// loaded above it. Once debugfileopen is set, the settings are not re-read until close.
		mydebug("Jpos method called: open(), arguments: " + logicalName + "," + callbacks);		
	}

	/**
	 * Close Method
	 * 
	 * (non-Javadoc)
	 * @see jpos.services.DeviceService12#close()
	 */
	@Override
	public void close() throws JposException
	{		
		// Logged before the log stream is closed further down, so this line still reaches the
		// file.
		mydebug("Jpos method called: close()");
		// Closes the driver through release when claimed, else by disabling when enabled.
		if (claimed)
		{
			release();
		}
		else if (deviceEnabled)
		{
			setDeviceEnabled(false);
		}
		state = JposConst.JPOS_S_CLOSED;
		
		// The stream is closed and both flags cleared so that the next open() runs debugopen again
		// with freshly read settings.
		if (sigfos != null)
		{
			try
			{
				sigfos.close();
			}
			catch (IOException e)
			{ }
			sigfos = null;
		}
		isdebug = false;
		debugfileopen = false;
		
		// The base close runs last, after the driver and the log have been shut.
		super.close();
	}

	/**
	 * setDeviceEnabled method - opens or closes the display driver
	 * 
	 * (non-Javadoc)
	 * @see jpos.services.DeviceService12#setDeviceEnabled(boolean)
	 */
	@Override
	public void setDeviceEnabled(boolean enabled) throws JposException
	{
		// Only a change of state reaches the driver. Enabling while disabled opens it, and
		// disabling while enabled closes it; repeating the current value does nothing but the
		// assignment at the end.
		mydebug("Jpos method called: setDeviceEnabled(), arguments: " + enabled);
		if(enabled && !deviceEnabled)
		{
			int codeResponse = displayInit();
 
			// The throw happens before deviceEnabled is assigned, so the service stays disabled
			// and a later enable call retries displayInit.
			if(codeResponse < 0)
			{
				mydebug("Jpos Exception: JPOS_E_NOSERVICE");
				throw new JposException(JposConst.JPOS_E_NOSERVICE);				
			}
		}
		else if(!enabled && deviceEnabled)
		{
			epsonCashUtil7.CloseDisplayDriver();
		}
		deviceEnabled = enabled;
	}

	@Override
	public void claim(int timeout) throws JposException
	{
		// Marks the device claimed without using timeout or touching the driver; the driver is
		// opened only by setDeviceEnabled(true).
		mydebug("Jpos method called: claim(), arguments: " + timeout);
		claimed = true;
	}

	@Override
	public void release() throws JposException
	{
		mydebug("Jpos method called: release()");
		// Clears deviceEnabled directly rather than calling setDeviceEnabled(false), so
		// CloseDisplayDriver runs exactly once here. Calling release on an unclaimed device does
		// nothing after logging.
		if (claimed)
		{
			claimed = false;
			if (deviceEnabled)
			{
				deviceEnabled = false;
				epsonCashUtil7.CloseDisplayDriver();
			}
		}
	}

	@Override
	public void directIO(int eventNumber, int[] data, Object object) throws JposException
	{
		// data[0] is read for the log line, so a null or empty array throws a Java runtime
		// exception before JPOS_E_ILLEGAL is raised.
		mydebug("Jpos method called: directIO(), arguments: " + eventNumber + "," + data[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	@Override
	public String getCheckHealthText() throws JposException
	{
		mydebug("Jpos method called: getCheckHealthText()");
		if (deviceEnabled)
		{
			// The text is fetched from the driver on each call and also kept in checkHealthText, a
			// field this class inherits.
			checkHealthText =  epsonCashUtil7.GetCheckHealthText();
			return checkHealthText;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	@Override
	public void checkHealth(int level) throws JposException
	{
		mydebug("Jpos method called: checkHealth(), arguments: " + level);
		if (deviceEnabled)
		{
			// level is passed through without checks. Any negative driver code, -3 included,
			// becomes JPOS_E_ILLEGAL here.
			int codeResponse = epsonCashUtil7.CheckHealth(level);
			if(codeResponse < 0)
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			else
			{
				return;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	@Override
	public void clearDescriptors() throws JposException
	{
		mydebug("Jpos method called: clearDescriptors()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void clearText() throws JposException
	{
		mydebug("Jpos method called: clearText()");
		if (deviceEnabled)
		{
			int codeResponse = epsonCashUtil7.ClearDisplay();
			// Negative driver codes are errors except -3, which returns normally; -1, for example,
			// throws JPOS_E_ILLEGAL while -3 does not.
			if((codeResponse < 0) && (codeResponse != -3))
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			else
			{
				return;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	
	/**
	 * This method, destroyWindow, refreshWindow and scrollText log their arguments and then throw
	 * JPOS_E_ILLEGAL unconditionally.
	 */
	@Override
	public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) throws JposException
	{
		mydebug("Jpos method called: createWindow(), arguments: " + viewportRow + "," + viewportColumn + "," + viewportHeight + "," + viewportWidth + "," + windowHeight + "," + windowWidth);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void destroyWindow() throws JposException
	{
		mydebug("Jpos method called: destroyWindow()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void displayText(String data, int attribute) throws JposException
	{
		// Writes data through the driver at its current position. A nonzero attribute is rejected
		// before the enabled check, so a disabled device given attribute 1 reports JPOS_E_ILLEGAL,
		// not JPOS_E_DISABLED.
		mydebug("Jpos method called: displayText(), arguments: " + data + "," + attribute);
		// Only normal display attribute is supported
		if (attribute == 0)
		{
			if (deviceEnabled)
			{
				int codeResponse = epsonCashUtil7.WriteDisplay(data);
				if((codeResponse < 0) && (codeResponse != -3))
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				else
				{
					return;
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);
			}			
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	@Override
	public void displayTextAt(int row, int column, String data, int attribute) throws JposException
	{
		mydebug("Jpos method called: displayTextAt(), arguments: " + row + "," + column + "," + data + "," + attribute);
		// Only normal display attribute is supported
		if (attribute == 0)
		{
			if (deviceEnabled)
			{
				// The driver takes the column before the row, the reverse of this method's
				// parameters; row 1, column 5 is sent as (5, 1).
				int codeResponse = epsonCashUtil7.WriteDisplayXY(column, row, data);
				if((codeResponse < 0) && (codeResponse != -3))
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				else
				{
					return;
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JposConst.JPOS_E_DISABLED);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	@Override
	public int getCapBlink() throws JposException
	{
		// Like most capability getters here, returns the value fixed by defineDefaultValue at open
		// without asking the driver.
		mydebug("Jpos method called: getCapBlink()");
		return capBlink;
	}

	@Override
	public boolean getCapBrightness() throws JposException
	{
		mydebug("Jpos method called: getCapBrightness()");
		return capBrightness;
	}

	@Override
	public int getCapCharacterSet() throws JposException
	{
		mydebug("Jpos method called: getCapCharacterSet()");
		return capCharacterSet;
	}

	@Override
	public boolean getCapDescriptors() throws JposException
	{
		mydebug("Jpos method called: getCapDescriptors()");
		return capDescriptors;
	}

	@Override
	public boolean getCapHMarquee() throws JposException
	{
		mydebug("Jpos method called: getCapHMarquee()");
		return capHMarquee;
	}

	@Override
	public boolean getCapICharWait() throws JposException
	{
		mydebug("Jpos method called: getCapICharWait()");
		return capICharWait;
	}

	@Override
	public int getCapPowerReporting() throws JposException
	{
		mydebug("Jpos method called: getCapPowerReporting()");
		return capPowerReporting;
	}

	@Override
	public boolean getCapVMarquee() throws JposException
	{
		mydebug("Jpos method called: getCapVMarquee()");
		return capVMarquee;
	}

	@Override
	public int getCharacterSet() throws JposException
	{
		mydebug("Jpos method called: getCharacterSet()");
		return characterSet;
	}

	@Override
	public String getCharacterSetList() throws JposException
	{
		mydebug("Jpos method called: getCharacterSetList()");
		return characterSetList;
	}

	@Override
	public int getColumns() throws JposException
	{
		mydebug("Jpos method called: getColumns()");
		return columns;
	}

	@Override
	public int getCurrentWindow() throws JposException
	{
		mydebug("Jpos method called: getCurrentWindow()");
		return currentWindow;
	}

	@Override
	public int getCursorColumn() throws JposException
	{
		// Reads the column from the driver helper on each call rather than from a cached field,
		// and only while enabled.
		mydebug("Jpos method called: getCursorColumn()");
		if (deviceEnabled)
		{
			return _myDspDrv.GetCursorX();
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}		
	}

	@Override
	public int getCursorRow() throws JposException
	{
		mydebug("Jpos method called: getCursorRow()");
		if (deviceEnabled)
		{
			return _myDspDrv.GetCursorY();
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	@Override
	public boolean getCursorUpdate() throws JposException
	{
		mydebug("Jpos method called: getCursorUpdate()");
		if (deviceEnabled)
		{
			boolean cupd = false;
			// Any positive driver mode counts as true; 0 or a negative value gives false.
			int mode = _myDspDrv.GetCursorUpdate();
			if (mode > 0)
				cupd = true;
			return cupd;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}		
	}

	@Override
	public int getDeviceBrightness() throws JposException
	{
		mydebug("Jpos method called: getDeviceBrightness()");
		// Returns the last value stored by setDeviceBrightness, or 100 from the defaults.
		return deviceBrightness;

	}

	@Override
	public int getDeviceColumns() throws JposException
	{
		mydebug("Jpos method called: getDeviceColumns()");
		return deviceColumns;
	}

	@Override
	public int getDeviceDescriptors() throws JposException
	{
		mydebug("Jpos method called: getDeviceDescriptors()");
		return deviceDescriptors;
	}

	@Override
	public int getDeviceRows() throws JposException
	{
		mydebug("Jpos method called: getDeviceRows()");
		return deviceRows;
	}

	@Override
	public int getDeviceWindows() throws JposException
	{
		mydebug("Jpos method called: getDeviceWindows()");
		return deviceWindows;
	}

	@Override
	public int getInterCharacterWait() throws JposException
	{
		mydebug("Jpos method called: getInterCharacterWait()");
		return interCharacterWait;
	}

	@Override
	public int getMarqueeFormat() throws JposException
	{
		mydebug("Jpos method called: getMarqueeFormat()");
		return marqueeFormat;
	}

	@Override
	public int getMarqueeRepeatWait() throws JposException
	{
		mydebug("Jpos method called: getMarqueeRepeatWait()");
		return marqueeRepeatWait;
	}

	@Override
	public int getMarqueeType() throws JposException
	{
		mydebug("Jpos method called: getMarqueeType()");
		return marqueeType;
	}

	@Override
	public int getMarqueeUnitWait() throws JposException
	{
		mydebug("Jpos method called: getMarqueeUnitWait()");
		return marqueeUnitWait;
	}
	
	@Override
	public int getPowerNotify() throws JposException
	{
		mydebug("Jpos method called: getPowerNotify()");
		// powerNotify and powerState are inherited fields; defineDefaultValue sets them to
		// JPOS_PN_DISABLED and JPOS_PS_UNKNOWN, and only setPowerNotify changes powerNotify.
		return powerNotify;
	}

	@Override
	public int getPowerState() throws JposException
	{
		mydebug("Jpos method called: getPowerState()");
		return powerState;
	}

	@Override
	public int getRows() throws JposException
	{
		mydebug("Jpos method called: getRows()");
		return rows;
	}

	@Override
	public void refreshWindow(int window) throws JposException
	{
		mydebug("Jpos method called: refreshWindow(), arguments: " + window);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	@Override
	public void scrollText(int direction, int units) throws JposException
	{
		mydebug("Jpos method called: scrollText(), arguments: " + direction + "," + units);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void setCharacterSet(int characterSet) throws JposException
	{
		// Only character set 998 is offered and changes are refused, so getCharacterSet keeps
		// returning the default.
		mydebug("Jpos method called: setCharacterSet(), arguments: " + characterSet);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void setCurrentWindow(int window) throws JposException
	{
		mydebug("Jpos method called: setCurrentWindow(), arguments: " + window);
		// Stored without a range check or a driver call, so getCurrentWindow echoes back whatever
		// was set, although deviceWindows is 0.
		currentWindow = window;
	}

	@Override
	public void setCursorColumn(int column) throws JposException
	{
		mydebug("Jpos method called: setCursorColumn(), arguments: " + column);
		// Sends the column to the driver only while the device is enabled, like setCursorRow.
		if(deviceEnabled)
		{
			int codeResponse = _myDspDrv.SetCursorX(column);
			if(codeResponse < 0)
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			else
			{
				return;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	@Override
	public void setCursorRow(int row) throws JposException
	{
		mydebug("Jpos method called: setCursorRow(), arguments: " + row);
		if(deviceEnabled)
		{
			int codeResponse = _myDspDrv.SetCursorY(row);
			if(codeResponse < 0)
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			else
			{
				return;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	@Override
	public void setCursorUpdate(boolean update) throws JposException
	{
		mydebug("Jpos method called: setCursorUpdate(), arguments: " + update);
		// The boolean is mapped to the driver's 1/0 mode before the enabled check.
		int mode = 0;
		if (update)
			mode = 1;
		if (deviceEnabled)
		{
			int codeResponse = _myDspDrv.SetCursorUpdate(mode);
			if (codeResponse < 0)
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			else
			{
				return;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	@Override
	public void setDescriptor(int descriptorNumber, int descriptorValue) throws JposException
	{
		mydebug("Jpos method called: setDescriptor(), arguments: " + descriptorNumber + "," + descriptorValue);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void setDeviceBrightness(int brightness) throws JposException
	{
		mydebug("Jpos method called: setDeviceBrightness(), arguments: " + brightness);
		if (deviceEnabled)
		{
			// Accepts 0 to 100 inclusive; 101 or -1 throws JPOS_E_ILLEGAL without calling the
			// driver.
			if ((brightness >= 0) && (brightness <= 100))
			{
				int codeResponse = epsonCashUtil7.SetBrightness(brightness);
				if(codeResponse < 0)
				{
					// A -3 code neither throws nor updates deviceBrightness, and the method then
					// ends normally.
					if(codeResponse != -3)
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
				}
				else
				{
					// capBrightness is false after defineDefaultValue, so the driver's return code
					// is stored instead of the request; asking for 50 when the driver returns 40
					// makes getDeviceBrightness report 40.
					if (capBrightness)
					{
						deviceBrightness = brightness;
					}
					else
					{
						deviceBrightness = codeResponse;
					}
					return;
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	@Override
	public void setInterCharacterWait(int wait) throws JposException
	{
		// Intercharacter wait is refused, as are the marquee setters below, except
		// setMarqueeUnitWait.
		mydebug("Jpos method called: setInterCharacterWait(), arguments: " + wait);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void setMarqueeFormat(int format) throws JposException
	{
		mydebug("Jpos method called: setMarqueeFormat(), arguments: " + format);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void setMarqueeRepeatWait(int wait) throws JposException
	{
		mydebug("Jpos method called: setMarqueeRepeatWait(), arguments: " + wait);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void setMarqueeType(int type) throws JposException
	{
		mydebug("Jpos method called: setMarqueeType(), arguments: " + type);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void setMarqueeUnitWait(int wait) throws JposException
	{
		mydebug("Jpos method called: setMarqueeUnitWait(), arguments: " + wait);
		// Stored without validation or a driver call; only getMarqueeUnitWait reads it back.
		marqueeUnitWait = wait;
	}

	@Override
	public void setPowerNotify(int notify) throws JposException
	{
		// With the defaults, capPowerReporting is JPOS_PR_NONE, so the only accepted value is
		// JPOS_PN_DISABLED, and only while the device is disabled. JPOS_PN_ENABLED or any other
		// value throws.
		mydebug("Jpos method called: setPowerNotify(), arguments: " + notify);

		// Only allowed while disabled; enabling requires power reporting capability
		if(!deviceEnabled && ((notify == JposConst.JPOS_PN_DISABLED) || ((notify == JposConst.JPOS_PN_ENABLED) && (capPowerReporting != JposConst.JPOS_PR_NONE))))
		{
			powerNotify = notify;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	@Override
	public boolean getCapBlinkRate() throws JposException
	{
		mydebug("Jpos method called: getCapBlinkRate()");
		return capBlinkRate;
	}

	@Override
	public int getCapCursorType() throws JposException
	{
		mydebug("Jpos method called: getCapCursorType()");
		return capCursorType;
	}

	@Override
	public boolean getCapCustomGlyph() throws JposException
	{
		mydebug("Jpos method called: getCapCustomGlyph()");
		return capCustomGlyph;
	}

	
	@Override
	public int getCapReadBack() throws JposException
	{
		mydebug("Jpos method called: getCapReadBack()");
		return capReadBack;
	}

	@Override
	public int getCapReverse() throws JposException
	{
		mydebug("Jpos method called: getCapReverse()");
		return capReverse;
	}

	@Override
	public int getBlinkRate() throws JposException
	{
		// Throws instead of returning blinkRate, which stays at its default of 0.
		mydebug("Jpos method called: getBlinkRate()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void setBlinkRate(int blinkRate) throws JposException
	{
		mydebug("Jpos method called: setBlinkRate(), arguments: " + blinkRate);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public int getCursorType() throws JposException
	{
		// cursorType is never assigned in this class, so this returns the int default 0.
		mydebug("Jpos method called: getCursorType()");
		return cursorType;
	}

	@Override
	public void setCursorType(int cursorType) throws JposException
	{
		mydebug("Jpos method called: setCursorType(), arguments: " + cursorType);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public String getCustomGlyphList() throws JposException
	{
		// Custom glyphs are refused: this method, both glyph size getters and defineGlyph throw
		// JPOS_E_ILLEGAL after logging.
		mydebug("Jpos method called: getCustomGlyphList()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public int getGlyphHeight() throws JposException
	{
		mydebug("Jpos method called: getGlyphHeight()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public int getGlyphWidth() throws JposException
	{
		mydebug("Jpos method called: getGlyphWidth()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void defineGlyph(int glyphCode, byte[] glyph) throws JposException
	{
		mydebug("Jpos method called: defineGlyph(), arguments: " + glyphCode);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	
	@Override
	public void readCharacterAtCursor(int[] character) throws JposException
	{
		// character[0] is read for the log line, so a null or empty array fails with a Java
		// runtime exception before JPOS_E_ILLEGAL.
		mydebug("Jpos method called: readCharacterAtCursor(), arguments: " + character[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public boolean getCapBitmap() throws JposException
	{
		mydebug("Jpos method called: getCapBitmap()");
		return capBitmap;
	}

	@Override
	public boolean getCapScreenMode() throws JposException
	{
		mydebug("Jpos method called: getCapScreenMode()");
		return capScreenMode;
	}

	@Override
	public boolean getCapMapCharacterSet() throws JposException
	{
		mydebug("Jpos method called: getCapMapCharacterSet()");
		return capMapCharacterSet;
	}

	@Override
	public boolean getMapCharacterSet() throws JposException
	{
		mydebug("Jpos method called: getMapCharacterSet()");
		return mapCharacterSet;
	}

	@Override
	public void setMapCharacterSet(boolean mapCharacterSet) throws JposException
	{
		mydebug("Jpos method called: setMapCharacterSet(), arguments: " + mapCharacterSet);
		// Only the flag is stored; no method in this class passes it to the driver.
		this.mapCharacterSet = mapCharacterSet;
	}

	@Override
	public int getMaximumX() throws JposException
	{
		mydebug("Jpos method called: getMaximumX()");
		return maximumX;
	}

	@Override
	public int getMaximumY() throws JposException
	{
		mydebug("Jpos method called: getMaximumY()");
		return maximumY;
	}

	@Override
	public int getScreenMode() throws JposException
	{
		mydebug("Jpos method called: getScreenMode()");
		return screenMode;
	}

	@Override
	public void setScreenMode(int screenMode) throws JposException
	{
		// Only the 2x20 mode listed in screenModeList exists, and any change is refused.
		mydebug("Jpos method called: setScreenMode(), arguments: " + screenMode);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public String getScreenModeList() throws JposException
	{
		mydebug("Jpos method called: getScreenModeList()");
		return screenModeList;
	}

	@Override
	public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException
	{
		// Bitmaps are refused: both bitmap methods log their arguments and throw JPOS_E_ILLEGAL.
		mydebug("Jpos method called: displayBitmap(), arguments: " + fileName + "," + width + "," + alignmentX + "," + alignmentY);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException
	{
		mydebug("Jpos method called: setBitmap(), arguments: " + bitmapNumber + "," + fileName + "," + width + "," + alignmentX + "," + alignmentY);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public boolean getCapStatisticsReporting() throws JposException
	{
		// All statistics methods throw JPOS_E_ILLEGAL, including these two capability getters,
		// which do not read capStatisticsReporting or capUpdateStatistics.
		mydebug("Jpos method called: getCapStatisticsReporting()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public boolean getCapUpdateStatistics() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateStatistics()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void resetStatistics(String statistics) throws JposException
	{
		mydebug("Jpos method called: resetStatistics(), arguments: " + statistics);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void retrieveStatistics(String[] statistics) throws JposException
	{
		// statistics[0] is read for the log line, so a null or empty array throws before
		// JPOS_E_ILLEGAL.
		mydebug("Jpos method called: retrieveStatistics(), arguments: " + statistics[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);

	}

	@Override
	public void updateStatistics(String statistics) throws JposException
	{
		mydebug("Jpos method called: updateStatistics(), arguments: " + statistics);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		// Returns false from the defaults; compareFirmwareVersion and updateFirmware below throw
		// JPOS_E_ILLEGAL in every case.
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		return capCompareFirmwareVersion;
	}

	@Override
	public boolean getCapUpdateFirmware() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateFirmware()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
	{
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	@Override
	public void updateFirmware(String fileName) throws JposException
	{
		mydebug("Jpos method called: updateFirmware(), arguments: " + fileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
}
