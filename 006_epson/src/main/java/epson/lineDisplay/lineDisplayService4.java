/*
 * Serves a JavaPOS line display for a two-row, twenty-column text display, handing text, clearing,
 * cursor, brightness and health calls to the epsonCashUtil4 driver. Open loads default properties,
 * the code page and the debug settings; enabling opens the serial port, and disabling, release or
 * close shut it again. Device calls need the device enabled and turn negative driver results into
 * a JposException, while most property getters answer from fields fixed by defineDefaultValue.
 * Features the display lacks throw JPOS_E_ILLEGAL. Every JavaPOS method records its call through
 * mydebug to an optional, size-limited log file.
 */
package epson.lineDisplay;

import static jpos.JposConst.*;
import static jpos.LineDisplayConst.DISP_DT_NORMAL;

import epson.DeviceService;
import epson.epsonCashUtil4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;

/**
 * Holds one display session; the flags claimed, deviceEnabled, state, powerState, powerNotify and
 * the port settings are not declared here and come from DeviceService, while the capability fields
 * below are this class's own fixed answers.
 */
public class lineDisplayService4 extends DeviceService implements LineDisplayService111
{

	/**
	 * Read again from the JPOS entry at every enable and passed to the driver as 1 or 0.
	 */
	private boolean overridePrinter = false;

	/**
	 * Append stream to the debug file; null while logging is off and again after close.
	 */
	protected FileOutputStream sigfos = null;
	/**
	 * Set by the first mydebug call of a session so the debug file is opened at most once per
	 * open, whether or not that succeeded.
	 */
	protected boolean debugfileopen = false;
	/**
	 * True only when debugopen managed to open the file; mydebug writes nothing while it is false.
	 */
	protected boolean isdebug = false;
	String debugfilename = "";
	/**
	 * Raw text of the debugFileLength entry; ldebuglength holds its parsed value, which is 0 when
	 * the entry is missing or not a number and then keeps logging off.
	 */
	String debugfilelength = "0";
	long ldebuglength = 0;

	/**
	 * Written into the header line that starts each logging session.
	 */
	private String driverVersion = "V49";

	/**
	 * All of these stay false after defineDefaultValue and no method sets one true.
	 */
	private boolean capBrightness, capDescriptors, capHMarquee, capICharWait, capVMarquee, capBitmap, capBlinkRate,
			capCustomGlyph, capMapCharacterSet, capStatisticsReporting, capUpdateStatistics, capCompareFirmwareVersion,
			capScreenMode;
	private boolean mapCharacterSet;
	private String characterSetList, screenModeList, customGlyphList;
	private int blinkRate, capBlink, capCharacterSet, capPowerReporting, capCursorType, capReadBack, capReverse,
			characterSet, columns, currentWindow, cursorType, deviceBrightness, deviceColumns, deviceDescriptors,
			deviceRows, deviceWindows, interCharacterWait, marqueeFormat, marqueeRepeatWait, marqueeType,
			marqueeUnitWait, rows, maximumX, maximumY, screenMode, glyphHeight, glyphWidth;

	private static final int _DISP_CRB_NONE = 0;

	/**
	 * Used only for the cursor calls; every other driver call goes through static methods of
	 * epsonCashUtil4.
	 */
	private epsonCashUtil4 _myDspDrv;

	public lineDisplayService4()
	{
		_myDspDrv = new epsonCashUtil4();
	}

	/**
	 * Resets every property to a 2-row, 20-column text display with character set 998, no blink,
	 * no power reporting and no windows; open calls it, so each reopen starts from these values.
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
		// columns and rows mirror deviceColumns and deviceRows, and no setter changes either pair.
		columns = 20;
		currentWindow = 0;
		capBlink = 0; // 0: Device does not support blink.
		capCharacterSet = 998; // ASCII character set
		capPowerReporting = 0; // 0: Device does not support power report.
		powerState = JPOS_PS_UNKNOWN;
		capCursorType = 0;
		capReadBack = 0;
		capReverse = 0;
		characterSet = 998; // ASCII character set
		deviceBrightness = 100;
		deviceColumns = 20;
		deviceDescriptors = 0;
		deviceRows = 2;
		deviceWindows = 0;
		interCharacterWait = 0;
		marqueeFormat = 0;
		marqueeRepeatWait = 0;
		marqueeType = 0;
		powerNotify = JPOS_PN_DISABLED;
		marqueeUnitWait = 0;
		rows = 2;
		maximumX = 0;
		maximumY = 0;
		screenMode = 0;
		glyphHeight = 0;
		glyphWidth = 0;
	}

	// //////////////////////////////////////////////////////////////////////////
	// ///////////////////////private method//////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	private int displayInit() throws JposException
	{
		// Opens the port with the settings held by DeviceService and returns the driver's result;
		// setDeviceEnabled turns a negative result into JPOS_E_NOSERVICE.
		int iresponse = -1;

		Boolean bOver = null;
		// The entry holds overridePrinter as a Boolean or as text. A missing entry counts as false.
		bOver = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("overridePrinter")).trim());
		// Boolean.valueOf on a String never returns null, so the unboxing here cannot fail.
		overridePrinter = bOver;
		// step 1: Selection the port and open the port.
		int ioverride = 0;
		if ( overridePrinter )
			ioverride = 1;
		// For example an entry of "true" or "TRUE" gives ioverride 1, anything else 0.
		iresponse = epsonCashUtil4.OpenDisplayDriver( port, baudrate, parity, databit, stopbit, ioverride );

		return iresponse;
	}

	private void mydebug( String debugstring )
	{
		String dispdebugstr = "";

		// the debug file is opened lazily on the first call
		if ( !debugfileopen )
		{
			debugopen();
			// Set whatever debugopen decided, so a failed open is not retried on later calls; only
			// close clears the flag again.
			debugfileopen = true;
		}

		if ( isdebug )
		{
			try
			{

				// Builds an HH:MM:SS stamp by zero-padding single digits, so 9:05:3 becomes
				// "09:05:03" and a record reads "09:05:03 - Jpos method called: close()-" followed
				// by CRLF.
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf( cal.get( Calendar.HOUR_OF_DAY ) );
				String minute = String.valueOf( cal.get( Calendar.MINUTE ) );
				String second = String.valueOf( cal.get( Calendar.SECOND ) );
				if ( hour.length() == 1 )
					hour = "0" + hour;
				if ( minute.length() == 1 )
					minute = "0" + minute;
				if ( second.length() == 1 )
					second = "0" + second;

				String data = hour + ":" + minute + ":" + second;
				String tofilestring = data + " - " + debugstring + "-";
				dispdebugstr += tofilestring;
				tofilestring += "\r\n";
				// getBytes uses the platform default charset; the flush after each record keeps
				// the file complete if the process stops.
				sigfos.write( tofilestring.getBytes() );

				sigfos.flush();

			}
			catch( IOException e )
			{
				// A write failure is only printed; isdebug stays true, so the next call writes
				// again.
				System.out.println( "Exception in mydebug(): " + e );
			}
		}
	}

	/**
	 * Decides once per session whether logging is on: it needs a non-empty file name and a file
	 * shorter than ldebuglength, and then appends a header with driverVersion and the current
	 * date.
	 */
	private void debugopen()
	{
		try
		{
			if ( !debugfilename.equals( "" ) )
			{
				File debugFile = new File( debugfilename );
				// File.length gives 0 for a missing file, so with a limit of 5000 a new file is
				// created, while a 6000-byte file turns logging off for the whole session. The
				// size is checked only here, so later writes are not counted against the limit.
				long lenFile = debugFile.length();
				// only log while the file is below the configured size limit
				if ( lenFile < ldebuglength )
				{
					Date data = new Date();
					// The true argument appends, keeping records of earlier sessions.
					sigfos = new FileOutputStream( debugfilename, true );
					String tofilestring = "---------------- " + this.driverVersion + " - " + data
							+ " ----------------\r\n";
					sigfos.write( tofilestring.getBytes() );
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
		catch( IOException e )
		{
			System.out.println( "Exception in debugopen(): " + e );
			isdebug = false;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// ////////////////////////JposBaseDevice////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	public void open( String deviceName, EventCallbacks callbacks ) throws JposException
	{
		// The superclass opens first; the state then moves to idle and all properties return to
		// their defaults before any entry is read.
		super.open( deviceName, callbacks );
		this.eventCallbacks = callbacks;
		state = JPOS_S_IDLE;

		defineDefaultValue();
		try
		{
			String trueCodePage = "";
			// A null or empty printerCodePage falls back to Cp437; any exception here, such as a
			// value that is not a String, is swallowed and open goes on.
			trueCodePage = (String) this.jposEntry.getPropertyValue( "printerCodePage" );

			if ( trueCodePage == null || trueCodePage.equals( "" ) )
			{
				trueCodePage = "Cp437";
			}

			epsonCashUtil4.setCodePage( trueCodePage );
		}
		catch( Exception e )
		{
		}

		try
		{
			// A missing name becomes the empty string, which makes debugopen turn logging off.
			debugfilename = (String) this.jposEntry.getPropertyValue( "debugFileName" );
			if ( debugfilename == null )
			{
				debugfilename = "";
			}
		}
		catch( Exception e )
		{
		}
		try
		{
			debugfilelength = (String) this.jposEntry.getPropertyValue( "debugFileLength" );
			if ( debugfilelength == null )
			{
				debugfilelength = "0";
			}
			// For example "200000" gives a limit of 200000 bytes, while "abc" or a non-String
			// value ends in the catch and leaves 0.
			ldebuglength = Long.parseLong( debugfilelength );

		}
		catch( Exception e )
		{
			ldebuglength = 0;
		}

		// This must come after both debug entries are read, because the first mydebug call opens
		// the log file from them and latches debugfileopen.
		mydebug( "Jpos method called: open(), arguments: " + deviceName + "," + callbacks );
	}

	public void close() throws JposException
	{
		mydebug( "Jpos method called: close()" );
		// Release when claimed, which also closes the port if enabled; otherwise only disable. The
		// log stream is then closed and both debug flags cleared so the next open's first mydebug
		// call opens the file again.
		if ( claimed )
		{
			release();
		}
		else if ( deviceEnabled )
		{
			setDeviceEnabled( false );
		}

		state = JPOS_S_CLOSED;
		if ( sigfos != null )
		{
			try
			{
				sigfos.close();
			}
			catch( IOException e )
			{
				System.out.println( "Exception in close(): " + e );
			}
			sigfos = null;
		}
		isdebug = false;
		debugfileopen = false;
		super.close();
	}

	public void setDeviceEnabled( boolean deviceEnabled ) throws JposException
	{
		mydebug( "Jpos method called: setDeviceEnabled(), arguments: " + deviceEnabled );

		// Only a change of state touches the port: enabling twice does not reopen it and disabling
		// twice does not close it again. Enabling does not check claimed.
		if ( deviceEnabled && !( this.deviceEnabled ) )
		{
			// step1. initialize epsonCashUtil Object.
			int response = displayInit();

			// Thrown before the flag is set below, so a failed port open leaves the device
			// disabled.
			if ( response < 0 )
			{
				mydebug( "Jpos Exception: JPOS_E_NOSERVICE" );
				throw new JposException( JPOS_E_NOSERVICE );
			}

		}
		else if ( !deviceEnabled && this.deviceEnabled )
		{
			// Close the port
			epsonCashUtil4.CloseDisplayDriver();
		}

		this.deviceEnabled = deviceEnabled;
	}

	public void claim( int timeout ) throws JposException
	{
		mydebug( "Jpos method called: claim(), arguments: " + timeout );
		// Only sets the flag; the timeout is ignored and no hardware is touched, since the port
		// opens on enable.
		claimed = true;
	}

	public void release() throws JposException
	{
		mydebug( "Jpos method called: release()" );

		// Release without a claim does nothing. An enabled device is disabled here by clearing the
		// flag and closing the driver directly, not through setDeviceEnabled, so no
		// setDeviceEnabled record is logged.
		if ( claimed )
		{
			claimed = false;
			if ( deviceEnabled )
			{
				deviceEnabled = false;
				epsonCashUtil4.CloseDisplayDriver();
			}

		}
	}

	public void directIO( int command, int[] data, Object object ) throws JposException
	{
		// directIO supports no command and always ends in JPOS_E_ILLEGAL.
		mydebug( "Jpos method called: directIO(), arguments: " + command + "," + data[0] );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );

	}

	public String getCheckHealthText() throws JposException
	{
		mydebug( "Jpos method called: getCheckHealthText()" );

		if ( deviceEnabled )
		{
			// The driver text is kept in the inherited checkHealthText as well as returned.
			checkHealthText = epsonCashUtil4.GetCheckHealthText();
			return checkHealthText;

		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED" );
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public void checkHealth( int level ) throws JposException
	{
		mydebug( "Jpos method called: checkHealth(), arguments: " + level );

		if ( deviceEnabled )
		{
			// The level is passed on unchanged; a negative result gives JPOS_E_ILLEGAL and any
			// other value counts as success.
			int iresponse = epsonCashUtil4.CheckHealth( level );

			if ( iresponse < 0 )
			{
				mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
				throw new JposException( JPOS_E_ILLEGAL );
			}
			else
			{
				return;
			}

		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED" );
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// ///////////////////////LineDisplayService11///////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	public void clearDescriptors() throws JposException
	{
		// Descriptors, windows, scrolling, character set changes, inter-character wait and marquee
		// settings other than unit wait are not supported; each such call logs and throws
		// JPOS_E_ILLEGAL.
		mydebug( "Jpos method called: clearDescriptors()" );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void clearText() throws JposException
	{
		mydebug( "Jpos method called: clearText()" );
		if ( deviceEnabled )
		{
			// Zero or more is success; -3 raises no exception and the method ends normally; any
			// other negative value gives JPOS_E_ILLEGAL.
			int iresponse = epsonCashUtil4.ClearDisplay();

			if ( iresponse < 0 )
			{
				if ( iresponse != -3 )
				{
					mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
					throw new JposException( JPOS_E_ILLEGAL );
				}
			}
			else
			{
				return;
			}
		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED" );
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public void createWindow( int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth,
			int windowHeight, int windowWidth ) throws JposException
	{
		mydebug( "Jpos method called: createWindow(), arguments: " + viewportRow + "," + viewportColumn + ","
				+ viewportHeight + "," + viewportWidth + "," + windowHeight + "," + windowWidth );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void destroyWindow() throws JposException
	{
		mydebug( "Jpos method called: destroyWindow()" );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void displayText( String data, int attribute ) throws JposException
	{
		mydebug( "Jpos method called: displayText(), arguments: " + data + "," + attribute );

		// The attribute is checked before the enabled state, so any attribute other than
		// DISP_DT_NORMAL gives JPOS_E_ILLEGAL even while disabled.
		if ( attribute == DISP_DT_NORMAL )
		{
			if ( deviceEnabled )
			{
				// Text goes to the driver as given and follows the same -3 rule as clearText.
				int iresponse = epsonCashUtil4.WriteDisplay( data );

				if ( iresponse < 0 )
				{
					if ( iresponse != -3 )
					{
						mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
						throw new JposException( JPOS_E_ILLEGAL );
					}
				}
				else
				{
					return;
				}
			}
			else
			{
				mydebug( "Jpos Exception: JPOS_E_DISABLED" );
				throw new JposException( JPOS_E_DISABLED );
			}
		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
			throw new JposException( JPOS_E_ILLEGAL );
		}
	}

	public void displayTextAt( int row, int column, String data, int attribute ) throws JposException
	{
		mydebug( "Jpos method called: displayTextAt(), arguments: " + row + "," + column + "," + data + "," + attribute );

		if ( attribute == DISP_DT_NORMAL )
		{
			if ( deviceEnabled )
			{
				// The driver takes the column before the row, the reverse of this method's
				// parameters: displayTextAt(1, 5, "X", DISP_DT_NORMAL) calls WriteDisplayXY(5, 1,
				// "X").
				int iresponse = epsonCashUtil4.WriteDisplayXY( column, row, data );

				if ( iresponse < 0 )
				{
					if ( iresponse != -3 )
					{
						mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
						throw new JposException( JPOS_E_ILLEGAL );
					}
				}
				else
				{
					return;
				}

			}
			else
			{
				mydebug( "Jpos Exception: JPOS_E_DISABLED" );
				throw new JposException( JPOS_E_DISABLED );
			}
		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
			throw new JposException( JPOS_E_ILLEGAL );
		}
	}

	public int getCapBlink() throws JposException
	{
		mydebug( "Jpos method called: getCapBlink()" );
		return capBlink;
	}

	public boolean getCapBrightness() throws JposException
	{
		mydebug( "Jpos method called: getCapBrightness()" );
		return capBrightness;
	}

	public int getCapCharacterSet() throws JposException
	{
		mydebug( "Jpos method called: getCapCharacterSet()" );
		return capCharacterSet;
	}

	public boolean getCapDescriptors() throws JposException
	{
		mydebug( "Jpos method called: getCapDescriptors()" );
		return capDescriptors;
	}

	public boolean getCapHMarquee() throws JposException
	{
		mydebug( "Jpos method called: getCapHMarquee()" );
		return capHMarquee;
	}

	public boolean getCapICharWait() throws JposException
	{
		mydebug( "Jpos method called: getCapICharWait()" );
		return capICharWait;
	}

	public int getCapPowerReporting() throws JposException
	{
		mydebug( "Jpos method called: getCapPowerReporting()" );
		return capPowerReporting;
	}

	public boolean getCapVMarquee() throws JposException
	{
		mydebug( "Jpos method called: getCapVMarquee()" );
		return capVMarquee;
	}

	public int getCharacterSet() throws JposException
	{
		mydebug( "Jpos method called: getCharacterSet()" );
		return characterSet;
	}

	public String getCharacterSetList() throws JposException
	{
		mydebug( "Jpos method called: getCharacterSetList()" );
		return characterSetList;
	}

	public int getColumns() throws JposException
	{
		mydebug( "Jpos method called: getColumns()" );
		return columns;
	}

	public int getCurrentWindow() throws JposException
	{
		mydebug( "Jpos method called: getCurrentWindow()" );
		return currentWindow;
	}

	public int getCursorColumn() throws JposException
	{
		mydebug( "Jpos method called: getCursorColumn()" );
		if ( deviceEnabled )
		{
			// Asked from _myDspDrv on each call rather than kept in a field here.
			return _myDspDrv.GetCursorX();
		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED" );
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public int getCursorRow() throws JposException
	{
		mydebug( "Jpos method called: getCursorRow()" );
		if ( deviceEnabled )
		{
			return _myDspDrv.GetCursorY();

		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED" );
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public boolean getCursorUpdate() throws JposException
	{
		mydebug( "Jpos method called: getCursorUpdate()" );
		if ( deviceEnabled )
		{
			boolean cupd = false;
			// A mode above 0 reads as true; 0 or any negative value reads as false, so a driver
			// error comes back as false instead of an exception.
			int mode = _myDspDrv.GetCursorUpdate();

			if ( mode > 0 )
				cupd = true;
			return cupd;

		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED" );
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public int getDeviceBrightness() throws JposException
	{
		mydebug( "Jpos method called: getDeviceBrightness()" );
		return deviceBrightness;
	}

	public int getDeviceColumns() throws JposException
	{
		mydebug( "Jpos method called: getDeviceColumns()" );
		return deviceColumns;
	}

	public int getDeviceDescriptors() throws JposException
	{
		mydebug( "Jpos method called: getDeviceDescriptors()" );
		return deviceDescriptors;
	}

	public int getDeviceRows() throws JposException
	{
		mydebug( "Jpos method called: getDeviceRows()" );
		return deviceRows;
	}

	public int getDeviceWindows() throws JposException
	{
		mydebug( "Jpos method called: getDeviceWindows()" );
		return deviceWindows;
	}

	public int getInterCharacterWait() throws JposException
	{
		mydebug( "Jpos method called: getInterCharacterWait()" );
		return interCharacterWait;
	}

	public int getMarqueeFormat() throws JposException
	{
		mydebug( "Jpos method called: getMarqueeFormat()" );
		return marqueeFormat;
	}

	public int getMarqueeRepeatWait() throws JposException
	{
		mydebug( "Jpos method called: getMarqueeRepeatWait()" );
		return marqueeRepeatWait;
	}

	public int getMarqueeType() throws JposException
	{
		mydebug( "Jpos method called: getMarqueeType()" );
		return marqueeType;
	}

	public int getMarqueeUnitWait() throws JposException
	{
		mydebug( "Jpos method called: getMarqueeUnitWait()" );
		return marqueeUnitWait;
	}

	public int getPowerNotify() throws JposException
	{
		mydebug( "Jpos method called: getPowerNotify()" );
		return powerNotify;
	}

	public int getPowerState() throws JposException
	{
		mydebug( "Jpos method called: getPowerState()" );
		return powerState;
	}

	public int getRows() throws JposException
	{
		mydebug( "Jpos method called: getRows()" );
		return rows;
	}

	public void refreshWindow( int window ) throws JposException
	{
		mydebug( "Jpos method called: refreshWindow(), arguments: " + window );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void scrollText( int direction, int units ) throws JposException
	{
		mydebug( "Jpos method called: scrollText(), arguments: " + direction + "," + units );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setCharacterSet( int characterSet ) throws JposException
	{
		mydebug( "Jpos method called: setCharacterSet(), arguments: " + characterSet );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setCurrentWindow( int window ) throws JposException
	{
		mydebug( "Jpos method called: setCurrentWindow(), arguments: " + window );
		// Stored without a check; createWindow always throws, so only getCurrentWindow reads this
		// value back.
		currentWindow = window;
	}

	public void setCursorColumn( int column ) throws JposException
	{
		mydebug( "Jpos method called: setCursorColumn(), arguments: " + column );

		// Same contract as setCursorRow written as a guard: disabled gives JPOS_E_DISABLED, a
		// negative driver result JPOS_E_ILLEGAL. The column is not checked against columns here.
		if ( !deviceEnabled )
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED" );
			throw new JposException( JPOS_E_DISABLED );
		}

		int iresponse = _myDspDrv.SetCursorX( column );

		if ( iresponse < 0 )
		{
			mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
			throw new JposException( JPOS_E_ILLEGAL );
		}
		else
		{
			return;
		}
	}

	public void setCursorRow( int row ) throws JposException
	{
		mydebug( "Jpos method called: setCursorRow(), arguments: " + row );

		if ( deviceEnabled )
		{
			int iresponse = _myDspDrv.SetCursorY( row );
			if ( iresponse < 0 )
			{
				mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
				throw new JposException( JPOS_E_ILLEGAL );
			}
			else
			{
				return;
			}

		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED" );
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public void setCursorUpdate( boolean update ) throws JposException
	{
		mydebug( "Jpos method called: setCursorUpdate(), arguments: " + update );

		// true maps to 1 and false to 0 before the enabled check.
		int mode = 0;
		if ( update )
			mode = 1;

		if ( deviceEnabled )
		{
			int iresponse = _myDspDrv.SetCursorUpdate( mode );
			if ( iresponse < 0 )
			{
				mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
				throw new JposException( JPOS_E_ILLEGAL );
			}
			else
			{
				return;
			}

		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED" );
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public void setDescriptor( int descriptor, int attribute ) throws JposException
	{
		mydebug( "Jpos method called: setDescriptor(), arguments: " + descriptor + "," + attribute );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setDeviceBrightness( int brightness ) throws JposException
	{
		mydebug( "Jpos method called: setDeviceBrightness(), arguments: " + brightness );

		if ( deviceEnabled )
		{
			// The 0 to 100 range is checked only when enabled; a disabled device reports
			// JPOS_E_DISABLED for any value.
			if ( brightness < 0 || brightness > 100 )
			{
				mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
				throw new JposException( JPOS_E_ILLEGAL );
			}

			int ret = epsonCashUtil4.SetBrightness( brightness );
			if ( ret < 0 )
			{
				if ( ret != -3 )
				{
					mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
					throw new JposException( JPOS_E_ILLEGAL );
				}
			}
			else
			{
				// capBrightness stays false, so the stored value is the driver's result: a request
				// of 50 answered with 40 makes getDeviceBrightness return 40. On -3 the stored
				// value is left unchanged and nothing is thrown.
				if ( capBrightness )
				{
					deviceBrightness = brightness;
				}
				else
				{
					deviceBrightness = ret;
				}
			}

		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED" );
			throw new JposException( JPOS_E_DISABLED );
		}
	}

	public void setInterCharacterWait( int wait ) throws JposException
	{
		mydebug( "Jpos method called: setInterCharacterWait(), arguments: " + wait );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setMarqueeFormat( int format ) throws JposException
	{
		mydebug( "Jpos method called: setMarqueeFormat(), arguments: " + format );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setMarqueeRepeatWait( int wait ) throws JposException
	{
		mydebug( "Jpos method called: setMarqueeRepeatWait(), arguments: " + wait );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setMarqueeType( int type ) throws JposException
	{
		mydebug( "Jpos method called: setMarqueeType(), arguments: " + type );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setMarqueeUnitWait( int wait ) throws JposException
	{
		mydebug( "Jpos method called: setMarqueeUnitWait(), arguments: " + wait );

		// Stored only; getMarqueeUnitWait is its sole reader.
		marqueeUnitWait = wait;
	}

	public void setPowerNotify( int notify ) throws JposException
	{
		mydebug( "Jpos method called: setPowerNotify(), arguments: " + notify );

		// && binds tighter than ||, so a value is taken only while disabled, and then either
		// JPOS_PN_DISABLED or JPOS_PN_ENABLED with power reporting. capPowerReporting stays 0, so
		// setPowerNotify(JPOS_PN_ENABLED) while disabled throws JPOS_E_ILLEGAL.
		if ( !deviceEnabled
				&& ( notify == JPOS_PN_DISABLED || notify == JPOS_PN_ENABLED && capPowerReporting != JPOS_PR_NONE ) )
		{
			powerNotify = notify;
		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
			throw new JposException( JPOS_E_ILLEGAL );
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// ///////////////////////LineDisplayService12///////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	public boolean getCapBlinkRate() throws JposException
	{
		mydebug( "Jpos method called: getCapBlinkRate()" );
		return capBlinkRate;
	}

	public int getCapCursorType() throws JposException
	{
		mydebug( "Jpos method called: getCapCursorType()" );
		return capCursorType;
	}

	public boolean getCapCustomGlyph() throws JposException
	{
		mydebug( "Jpos method called: getCapCustomGlyph()" );
		return capCustomGlyph;
	}

	public int getCapReadBack() throws JposException
	{
		mydebug( "Jpos method called: getCapReadBack()" );
		return capReadBack;
	}

	public int getCapReverse() throws JposException
	{
		mydebug( "Jpos method called: getCapReverse()" );
		return capReverse;
	}

	public int getBlinkRate() throws JposException
	{
		mydebug( "Jpos method called: getBlinkRate()" );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setBlinkRate( int blinkRate ) throws JposException
	{
		mydebug( "Jpos method called: setBlinkRate(), arguments: " + blinkRate );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public int getCursorType() throws JposException
	{
		mydebug( "Jpos method called: getCursorType()" );
		// defineDefaultValue never sets cursorType, so it keeps Java's default of 0.
		return cursorType;
	}

	public void setCursorType( int cursorType ) throws JposException
	{
		mydebug( "Jpos method called: setCursorType(), arguments: " + cursorType );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public String getCustomGlyphList() throws JposException
	{
		mydebug( "Jpos method called: getCustomGlyphList()" );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public int getGlyphHeight() throws JposException
	{
		mydebug( "Jpos method called: getGlyphHeight()" );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public int getGlyphWidth() throws JposException
	{
		mydebug( "Jpos method called: getGlyphWidth()" );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void defineGlyph( int glyphCode, byte[] glyph ) throws JposException
	{
		mydebug( "Jpos method called: defineGlyph(), arguments: " + glyphCode );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void readCharacterAtCursor( int[] characterData ) throws JposException
	{
		mydebug( "Jpos method called: readCharacterAtCursor(), arguments: " + characterData[0] );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	// //////////////////////////////////////////////////////////////////////////
	// ///////////////////////LineDisplayService13///////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	public boolean getCapBitmap() throws JposException
	{
		mydebug( "Jpos method called: getCapBitmap()" );
		return capBitmap;
	}

	public boolean getCapScreenMode() throws JposException
	{
		mydebug( "Jpos method called: getCapScreenMode()" );
		return capScreenMode;
	}

	public boolean getCapMapCharacterSet() throws JposException
	{
		mydebug( "Jpos method called: getCapMapCharacterSet()" );
		return capMapCharacterSet;
	}

	public boolean getMapCharacterSet() throws JposException
	{
		mydebug( "Jpos method called: getMapCharacterSet()" );
		return mapCharacterSet;
	}

	public void setMapCharacterSet( boolean mapCharacterSet ) throws JposException
	{
		mydebug( "Jpos method called: setMapCharacterSet(), arguments: " + mapCharacterSet );
		// Stored as given even though capMapCharacterSet is false; only getMapCharacterSet reads
		// it.
		this.mapCharacterSet = mapCharacterSet;
	}

	public int getMaximumX() throws JposException
	{
		mydebug( "Jpos method called: getMaximumX()" );
		return maximumX;
	}

	public int getMaximumY() throws JposException
	{
		mydebug( "Jpos method called: getMaximumY()" );
		return maximumY;
	}

	public int getScreenMode() throws JposException
	{
		mydebug( "Jpos method called: getScreenMode()" );
		return screenMode;
	}

	public void setScreenMode( int screenMode ) throws JposException
	{
		mydebug( "Jpos method called: setScreenMode(), arguments: " + screenMode );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public String getScreenModeList() throws JposException
	{
		mydebug( "Jpos method called: getScreenModeList()" );
		// "2x20" matches deviceRows and deviceColumns; screenMode stays 0 because setScreenMode
		// always throws.
		return screenModeList;
	}

	public void displayBitmap( String fileName, int width, int alignmentX, int alignmentY ) throws JposException
	{
		mydebug( "Jpos method called: displayBitmap(), arguments: " + fileName + "," + width + "," + alignmentX + ","
				+ alignmentY );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void setBitmap( int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY )
			throws JposException
	{
		mydebug( "Jpos method called: setBitmap(), arguments: " + bitmapNumber + "," + fileName + "," + width + ","
				+ alignmentX + "," + alignmentY );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	/**
	 * Every statistics member and the firmware operations below throw JPOS_E_ILLEGAL, while
	 * getCapCompareFirmwareVersion answers false from its field.
	 */
	public boolean getCapStatisticsReporting() throws JposException
	{
		mydebug( "Jpos method called: getCapStatisticsReporting()" );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public boolean getCapUpdateStatistics() throws JposException
	{
		mydebug( "Jpos method called: getCapUpdateStatistics()" );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void resetStatistics( String statisticsBuffer ) throws JposException
	{
		mydebug( "Jpos method called: resetStatistics(), arguments: " + statisticsBuffer );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void retrieveStatistics( String[] statisticsBuffer ) throws JposException
	{
		mydebug( "Jpos method called: retrieveStatistics(), arguments: " + statisticsBuffer[0] );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void updateStatistics( String statisticsBuffer ) throws JposException
	{
		mydebug( "Jpos method called: updateStatistics(), arguments: " + statisticsBuffer );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		mydebug( "Jpos method called: getCapCompareFirmwareVersion()" );
		return capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() throws JposException
	{
		mydebug( "Jpos method called: getCapUpdateFirmware()" );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void compareFirmwareVersion( String firmwareFileName, int[] result ) throws JposException
	{
		mydebug( "Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

	public void updateFirmware( String firmwareFileName ) throws JposException
	{
		mydebug( "Jpos method called: updateFirmware(), arguments: " + firmwareFileName );

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL" );
		throw new JposException( JPOS_E_ILLEGAL );
	}

}
