/*
 * Implements a JavaPOS line display service that passes text, clearing, brightness, health and
 * cursor requests to the epsonCashUtil8 display driver. open loads fixed capability defaults, sets
 * the driver code page and reads the debug log settings from the jpos entry.
 * setDeviceEnabled(true) then opens the driver with the port settings, and release, close or
 * setDeviceEnabled(false) close it again. Device calls run only while deviceEnabled is set, and a
 * negative driver result becomes a JposException. Most optional features throw JPOS_E_ILLEGAL, and
 * the JavaPOS methods log their calls through mydebug, which opens the log file on first use.
 */
package epson.lineDisplay;

import static jpos.JposConst.JPOS_E_DISABLED;
import static jpos.JposConst.JPOS_E_ILLEGAL;
import static jpos.JposConst.JPOS_E_NOSERVICE;
import static jpos.LineDisplayConst.DISP_DT_NORMAL;

import epson.DeviceService;
import epson.epsonCashUtil8;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;

public class lineDisplayService8
    extends DeviceService
    implements LineDisplayService111 {

  private static final int _DISP_CRB_NONE = 0;

  /**
   * The capability and property fields below get their values from defineDefaultValue on each
   * open, and the getters return them. Only currentWindow, marqueeUnitWait, mapCharacterSet and
   * deviceBrightness are assigned anywhere else.
   */
  private boolean capBrightness;
  private boolean capDescriptors;
  private boolean capHMarquee;
  private boolean capICharWait;
  private boolean capVMarquee;
  private boolean capMapCharacterSet;
  private boolean capScreenMode;
  private boolean capBitmap;
  private boolean capBlinkRate;
  private boolean capCustomGlyph;
  private boolean capStatisticsReporting;
  private boolean capUpdateStatistics;
  private boolean capCompareFirmwareVersion;
  private boolean mapCharacterSet;
  private String characterSetList;
  private String screenModeList;
  private String customGlyphList;
  private int columns;
  private int currentWindow;
  private int capBlink;
  private int capCharacterSet;
  private int capPowerReporting;
  private int capCursorType;
  private int capReadBack;
  private int capReverse;
  /**
   * defineDefaultValue does not set cursorType, and setCursorType throws before assigning it, so
   * getCursorType always returns the Java default of 0.
   */
  private int cursorType;
  private int blinkRate;
  private int characterSet;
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
  private int maximumX;
  private int maximumY;
  private int screenMode;
  private int glyphHeight;
  private int glyphWidth;

  /**
   * Holds the driver instance used by the cursor row, column and update methods. Open, close,
   * write, clear, brightness and health calls go through static methods of epsonCashUtil8 instead.
   */
  private epsonCashUtil8 _myDspDrv;

  /**
   * Refreshed from the jpos entry by displayInit each time the device is enabled, so a changed
   * entry takes effect on the next enable.
   */
  private boolean overridePrinter = false;

  //Variable de debug
  protected FileOutputStream sigfos = null;
  /**
   * Debug state. The log file is opened lazily by the first mydebug call, and debugfileopen keeps
   * that from happening more than once per open session.
   */
  protected boolean debugfileopen = false;
  /**
   * Set to true only by debugopen, after it has created or opened the log file and written the
   * header. mydebug writes nothing while this is false.
   */
  protected boolean isdebug = false;
  /**
   * open refills debugfilename and debugfilelength from the entry properties "debugFileName" and
   * "debugFileLength".
   */
  String debugfilename = "" ;
  String debugfilelength = "0" ;
  /**
   * Size limit in bytes that the existing log file must stay below for logging to start. A value
   * of 0, which is also used when the property is missing or not numeric, turns logging off
   * because no file length is below 0.
   */
  long ldebuglength = 0;

  /**
   * Written into the header line that debugopen adds to the log at the start of each logging
   * session.
   */
  private String driverVersion = "V49";

  /**
   * The instance made here is kept for the whole life of the service, so cursor calls made after a
   * close and a new open use the same driver object.
   */
  public lineDisplayService8() {
     _myDspDrv = new epsonCashUtil8();
  }

  /**
   * Called on every open, so each session starts from these values even if an earlier session
   * changed currentWindow, marqueeUnitWait, mapCharacterSet or deviceBrightness. powerState and
   * powerNotify are not declared in this class, so they are fields of DeviceService that this
   * method also resets.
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
    // The "2x20" entry matches the deviceRows value of 2 and the deviceColumns value of 20 set
    // below.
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
   * Returns the code from OpenDisplayDriver unchanged. setDeviceEnabled treats a negative value as
   * a failure to open the driver. The port, baud rate, parity, data bit and stop bit values come
   * from DeviceService fields, not from this class.
   */
  private int displayInit() throws JposException {
    int codeResponse = -1;
    Boolean b = null;
    // The overridePrinter entry holds a Boolean or text; a missing one counts as false. It reaches
    // the driver as 1 for true and 0 for false.
    b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("overridePrinter")).trim());
    this.overridePrinter = b.booleanValue();
    int overwrite = 0;
    if (this.overridePrinter == true) {
      overwrite = 1;
    }
	codeResponse = epsonCashUtil8.OpenDisplayDriver(this.port, this.baudrate, this.parity, this.databit, this.stopbit, overwrite);
    return codeResponse;
  }

  /**
   * Writes one timestamped line when logging is active. The first call runs debugopen exactly
   * once, whatever its outcome, so if logging was turned off then it stays off until the service
   * is closed.
   */
  private void mydebug(String debugstring)
  {
	String dispdebugstr = "";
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
			String hour, minute, second;

			hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
			minute = String.valueOf(cal.get(Calendar.MINUTE));
			second = String.valueOf(cal.get(Calendar.SECOND));

			// Pads each field to two digits, so 9:5:7 is written as 09:05:07.
			if(hour.length()==1)
			{
				hour="0"+hour;
			}
			if(minute.length()==1)
			{
				minute="0"+minute;
			}
			if(second.length()==1)
			{
				second="0"+second;
			}


			String data = hour + ":" + minute + ":" + second ;
			// A call with "close()" at 14:03:09 writes the line "14:03:09 - close()-" followed by
			// CRLF.
			String tofilestring = data + " - " + debugstring + "-";
			dispdebugstr = dispdebugstr + tofilestring ;
			tofilestring += "\r\n";
			// String.getBytes uses the platform default charset. flush runs after every line, so
			// the log stays complete if the process stops without close.
			sigfos.write(tofilestring.getBytes());
			sigfos.flush();
		}
		catch(IOException e)
		{
			// A failed write is only printed, and isdebug stays true, so the next call tries to
			// write again.
			System.out.println("Exception in mydebug(): " + e);
		}
	}
  }

  // open file with debug
	private void debugopen()
	{
		try
		{
			if (debugfilename != "")
			{
				File debugFile = new File(debugfilename);
				// File.length returns 0 for a file that does not exist. With a limit of 500000, a
				// missing log is therefore created, a 300000-byte log gets more lines appended,
				// and a 600000-byte log turns logging off.
				long lenFile = debugFile.length();
				if (lenFile < ldebuglength)
				{
					Date data = new Date();
					//Cria o arquivo
					sigfos = new FileOutputStream(debugfilename, true);
					String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------";
					tofilestring += "\r\n";
					sigfos.write(tofilestring.getBytes());
					sigfos.flush();
					isdebug = true;

				}
				else
				{
					// This code never shrinks or replaces the file. Once the log reaches the
					// limit, logging stays off for every session until the file is made smaller
					// outside this class.
					isdebug = false;
				}
			}
			else
			{
				isdebug = false;
			}
		}

		catch(IOException e)
		{
			System.out.println("Exception in debugopen(): " + e);
			// A failure to open or write the header leaves logging off for the rest of the
			// session, because mydebug does not call debugopen again until close resets
			// debugfileopen.
			isdebug = false;
		}
	}

  public void open(String logicalName, EventCallbacks eventcallbacks)
      throws JposException {
    // Callbacks, state and defaults are set before the properties are read. The first mydebug call
    // comes last, because it runs debugopen, which needs debugfilename and ldebuglength to be
    // loaded already.
    super.open(logicalName, eventcallbacks);
    this.eventCallbacks = eventcallbacks;
    this.state = 2;
    defineDefaultValue();

 // code page used by the display driver, taken from the printerCodePage property
 try
 {
   String trueCodePage ="" ;
   // A property that is not a String makes this cast throw. The catch below then skips
   // setCodePage, and open carries on.
   trueCodePage  = (String) jposEntry.getPropertyValue("printerCodePage");
   if ((trueCodePage == null) || (trueCodePage.equals("")))
   {
    // A missing or empty printerCodePage falls back to the Java charset name Cp437.
    trueCodePage = "Cp437" ;
   }
   epsonCashUtil8.setCodePage(trueCodePage);
 }
 catch(Exception e)
 {

 }

	//get debug file name
	 try
	 {
		 // If the cast throws, debugfilename keeps its previous value. That is the value from an
		 // earlier open or the initial field value, because close does not reset it.
		 debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
		 if (debugfilename == null)
			{
				debugfilename = "";
			}
	 }
	 catch(Exception js)
	 {

	 }

	 // get debug file length
	 try
	 {
		 debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
		 if (debugfilelength == null)
		 {
			 debugfilelength = "0";
		 }
		 // Long.parseLong turns "500000" into 500000. A non-numeric value such as "big" throws,
		 // and the catch sets the limit to 0, which keeps logging off.
		 ldebuglength = Long.parseLong(debugfilelength);
	 }
	 catch(Exception js)
	 {
		 ldebuglength = 0;
	 }

    // This is the first mydebug call of the session, so this is the point where debugopen decides
    // whether logging runs, using the settings read just above.
    mydebug("Jpos method called: open(), arguments: " + String.valueOf(logicalName) + "," +
            String.valueOf(eventcallbacks));
  }

  /**
   * Logging happens first, while the log file is still open. After that come the release of the
   * claim, the closing of the driver, the closing of the log, and the reset of the debug flags so
   * that the next open reads the log settings again.
   */
  public void close() throws JposException {
   mydebug("Jpos method called: close()");
   if (claimed) {
      release();
    }
    // release has already cleared deviceEnabled for a claimed device, so this branch runs only
    // when the device was enabled without a claim. This way the driver is closed once.
    if (deviceEnabled) {
      deviceEnabled = false;
      epsonCashUtil8.CloseDisplayDriver();
    }
    if (sigfos != null) {
      try {
        sigfos.close();
      }
      catch (IOException e) {
        System.out.println("Exception in close(): " + e);
      }
      sigfos = null;
    }
    isdebug = false;
    debugfileopen = false;
    state = 1;
    super.close();
  }

  /**
   * Enabling an already enabled device, or disabling a disabled one, makes no driver call. If
   * displayInit throws or returns a negative code, the throw happens before the assignment at the
   * end, so deviceEnabled keeps its old value.
   */
  public void setDeviceEnabled(boolean flag) throws JposException {
    mydebug("Jpos method called: setDeviceEnabled(), arguments: " +
    String.valueOf(flag));
    if (flag && !deviceEnabled) {
      int codeResponse = displayInit();
      if (codeResponse < 0) {
        mydebug("Jpos Exception: JPOS_E_NOSERVICE");
        throw new JposException(JPOS_E_NOSERVICE);
      }
    }
    else if (!flag && deviceEnabled) {
     epsonCashUtil8.CloseDisplayDriver();
    }
    // Reached only when no exception was thrown. It records the new state after the driver has
    // been opened or closed.
    deviceEnabled = flag;
  }

  /**
   * The timeout is only logged. Nothing checks whether the device is already claimed elsewhere,
   * and the driver is not touched until setDeviceEnabled.
   */
  public void claim(int i) throws JposException {
    mydebug("Jpos method called: claim(), arguments: " +
    String.valueOf(i));
    claimed = true;
  }

  /**
   * Releasing an unclaimed device does nothing, even if it is enabled. A claimed and enabled
   * device is both disabled and has its driver closed.
   */
  public void release() throws JposException {
    mydebug("Jpos method called: release()");
    if (claimed) {
      claimed = false;
      if (deviceEnabled) {
        deviceEnabled = false;
        epsonCashUtil8.CloseDisplayDriver();
      }
    }
  }

  /**
   * The log line reads arg2[0], so arg2 must be a non-null array with at least one element, or a
   * runtime exception is thrown before JPOS_E_ILLEGAL.
   */
  public void directIO(int arg1, int[] arg2, Object arg3) throws JposException {
    mydebug("Jpos method called: directIO(), arguments: " +
    String.valueOf(arg1) + "," + String.valueOf(arg2[0]));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public String getCheckHealthText() throws JposException {
    mydebug("Jpos method called: getCheckHealthText()");
    if (deviceEnabled) {
      // Stores the driver's text in the checkHealthText field it inherits, as well as returning
      // it. Nothing refreshes that value while the device is disabled.
      checkHealthText = epsonCashUtil8.GetCheckHealthText();
      return checkHealthText;
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  public void checkHealth(int level) throws JposException {
    mydebug("Jpos method called: checkHealth(), arguments: " +
    String.valueOf(level));
    if (deviceEnabled) {
      // The level is passed to the driver unchanged, so the driver alone decides which levels are
      // valid. Any negative result is reported as JPOS_E_ILLEGAL.
      int codeResponse = epsonCashUtil8.CheckHealth(level);
      if (codeResponse < 0) {
         mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  /**
   * Descriptors are not supported. capDescriptors is false and deviceDescriptors is 0, and this
   * method always throws.
   */
  public void clearDescriptors() throws JposException {
    mydebug("Jpos method called: clearDescriptors()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void clearText() throws JposException {
    mydebug("Jpos method called: clearText()");
    if (deviceEnabled) {
      int codeResponse = epsonCashUtil8.ClearDisplay();
      // A return code of -3 is not treated as an error, so the call completes without an
      // exception. Every other negative code becomes JPOS_E_ILLEGAL.
      if ((codeResponse < 0) && (codeResponse != -3)) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  public void createWindow(int viewportRow, int viewportColumn,
                           int viewportHeight, int viewportWidth, int windowHeight,
                           int windowWidth) throws JposException {
    mydebug("Jpos method called: createWindow(), arguments: " +
    String.valueOf(viewportRow) + "," + String.valueOf(viewportColumn) + "," +
    String.valueOf(viewportHeight) + "," + String.valueOf(viewportWidth) + "," +
    String.valueOf(windowHeight) + "," + String.valueOf(windowWidth));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void destroyWindow() throws JposException {
    mydebug("Jpos method called: destroyWindow()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void displayText(String text, int attribute) throws JposException {
    mydebug("Jpos method called: displayText(), arguments: " +
    String.valueOf(text) + "," + String.valueOf(attribute));
    // The attribute is checked before the enabled state. For example, a blink attribute on a
    // disabled device gives JPOS_E_ILLEGAL, not JPOS_E_DISABLED.
    if (attribute == DISP_DT_NORMAL) {
      if (deviceEnabled) {
        int codeResponse = epsonCashUtil8.WriteDisplay(text);
        if ((codeResponse < 0) && (codeResponse != -3)) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JPOS_E_ILLEGAL);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JPOS_E_DISABLED);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JPOS_E_ILLEGAL);
    }
  }

  public void displayTextAt(int row, int column, String text, int attribute) throws
      JposException {
    mydebug("Jpos method called: displayTextAt(), arguments: " +
    String.valueOf(row) + "," + String.valueOf(column) + "," +
    String.valueOf(text) + "," + String.valueOf(attribute));
    if (attribute == DISP_DT_NORMAL) {
      if (deviceEnabled) {
        // The driver takes the column first and then the row, in x, y order, which is the reverse
        // of this method's parameter order. A -3 result is accepted here as in displayText.
        int codeResponse = epsonCashUtil8.WriteDisplayXY(column, row, text);
        if ((codeResponse < 0) && (codeResponse != -3)) {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JPOS_E_ILLEGAL);
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JPOS_E_DISABLED);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JPOS_E_ILLEGAL);
    }
  }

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
   * Returns the driver's value with no check, so a negative value from GetCursorX reaches the
   * caller as a column number.
   */
  public int getCursorColumn() throws JposException {
    mydebug("Jpos method called: getCursorColumn()");
    if (deviceEnabled) {
      return _myDspDrv.GetCursorX();
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  public int getCursorRow() throws JposException {
    mydebug("Jpos method called: getCursorRow()");
    if (deviceEnabled) {
      return _myDspDrv.GetCursorY();
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  public boolean getCursorUpdate() throws JposException {
    mydebug("Jpos method called: getCursorUpdate()");
    if (deviceEnabled) {
        boolean cupd = false;
        int mode = _myDspDrv.GetCursorUpdate() ;
      // Any positive mode counts as true, and zero or a negative value counts as false.
      if (mode > 0)
      {
           cupd = true;
       }
      return cupd;
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  /**
   * Returns the cached value: 100 after open, or the last value stored by setDeviceBrightness. The
   * device is not asked.
   */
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

  public void refreshWindow(int arg) throws JposException {
    mydebug("Jpos method called: refreshWindow(), arguments: " +
    String.valueOf(arg));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void scrollText(int arg1, int arg2) throws JposException {
    mydebug("Jpos method called: scrollText(), arguments: " +
    String.valueOf(arg1) + "," + String.valueOf(arg2));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void setCharacterSet(int arg) throws JposException {
    mydebug("Jpos method called: setCharacterSet(), arguments: " +
    String.valueOf(arg));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void setCurrentWindow(int arg) throws JposException {
    mydebug("Jpos method called: setCurrentWindow(), arguments: " +
    String.valueOf(arg));
    // Stores any value without a range check, even though deviceWindows is 0 and createWindow
    // always throws.
    currentWindow = arg ;
  }

  public void setCursorColumn(int col) throws JposException {
    mydebug("Jpos method called: setCursorColumn(), arguments: " +
    String.valueOf(col));
    if (!deviceEnabled) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
    // The early throw means the driver is asked only while the device is enabled. Any negative
    // result becomes JPOS_E_ILLEGAL.
    int codeResponse = _myDspDrv.SetCursorX(col);
    if (codeResponse < 0) {
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JPOS_E_ILLEGAL);
    }
  }

  public void setCursorRow(int row) throws JposException {
    mydebug("Jpos method called: setCursorRow(), arguments: " +
    String.valueOf(row));

    if (deviceEnabled) {
      int codeResponse = _myDspDrv.SetCursorY(row);
      if (codeResponse < 0) {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  public void setCursorUpdate(boolean arg) throws JposException {
    mydebug("Jpos method called: setCursorUpdate(), arguments: " +
    String.valueOf(arg));
    // The boolean reaches the driver as 1 for true and 0 for false. getCursorUpdate reads it back
    // by treating any positive mode as true.
    int mode = 0;
    if (arg) {
      mode = 1;
    }
    if (deviceEnabled) {
        int codeResponse = _myDspDrv.SetCursorUpdate(mode);
      if (codeResponse < 0) {
       mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  public void setDescriptor(int arg1, int arg2) throws JposException {
    mydebug("Jpos method called: setDescriptor(), arguments: " +
    String.valueOf(arg1) + "," + String.valueOf(arg2));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void setDeviceBrightness(int brightness) throws JposException {
    mydebug("Jpos method called: setDeviceBrightness(), arguments: " +
    String.valueOf(brightness));
    if (deviceEnabled) {
        // Only values from 0 to 100 inclusive reach the driver. For example, 101 or -1 throws
        // JPOS_E_ILLEGAL without a driver call.
        if ( (brightness >= 0) && (brightness <= 100)) {
        int codeResponse = epsonCashUtil8.SetBrightness(brightness);
        if (codeResponse < 0) {
          // A -3 result is accepted without an exception, and it also leaves deviceBrightness
          // unchanged.
          if (codeResponse != -3) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JPOS_E_ILLEGAL);
          }
        }
        else {
          if (capBrightness) {
            deviceBrightness = brightness;
          }
          else {
            // capBrightness is false after open, so the stored brightness is the driver's return
            // code, not the request. A call with 50 that returns 40 makes getDeviceBrightness
            // return 40.
            deviceBrightness = codeResponse;
          }
        }
      }
      else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
      }
    }
    else {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(JPOS_E_DISABLED);
    }
  }

  public void setInterCharacterWait(int wait) throws JposException {
    mydebug("Jpos method called: setInterCharacterWait(), arguments: " +
    String.valueOf(wait));

    // Throws regardless of the argument, so interCharacterWait stays at 0.
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void setMarqueeFormat(int format) throws JposException {
    mydebug("Jpos method called: setMarqueeFormat(), arguments: " +
    String.valueOf(format));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void setMarqueeRepeatWait(int wait) throws JposException {
    mydebug("Jpos method called: setMarqueeRepeatWait(), arguments: " +
    String.valueOf(wait));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void setMarqueeType(int type) throws JposException {
    mydebug("Jpos method called: setMarqueeType(), arguments: " +
    String.valueOf(type));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void setMarqueeUnitWait(int wait) throws JposException {
    mydebug("Jpos method called: setMarqueeUnitWait(), arguments: " +
    String.valueOf(wait));

    // Stores the value without a range check and without needing the device to be enabled. The
    // other marquee setters all throw, and capHMarquee and capVMarquee are false.
    marqueeUnitWait = wait;
  }

  public void setPowerNotify(int powernotify) throws JposException {
    mydebug("Jpos method called: setPowerNotify(), arguments: " +
    String.valueOf(powernotify));

    // 0 = notification disabled, 1 = enabled (only allowed with power reporting)
    if (deviceEnabled ||
        ( (powernotify != 1) && (powernotify != 0)) ||
        ( (capPowerReporting == 0) && (powernotify == 1))) {
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
      throw new JposException(JPOS_E_ILLEGAL);
    }
    else {
      powerNotify = powernotify;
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
   * Throws even though defineDefaultValue sets blinkRate to 0, so the field is never returned.
   */
  public int getBlinkRate() throws JposException {
    mydebug("Jpos method called: getBlinkRate()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void setBlinkRate(int blinkRate) throws JposException {
    mydebug("Jpos method called: setBlinkRate(), arguments: " +
    String.valueOf(blinkRate));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public int getCursorType() throws JposException {
    mydebug("Jpos method called: getCursorType()");
    return cursorType;
  }

  public void setCursorType(int cursorType) throws JposException {
    mydebug("Jpos method called: setCursorType(), arguments: " +
    String.valueOf(cursorType));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  /**
   * Throws instead of returning customGlyphList, and the glyph size getters below do the same with
   * glyphHeight and glyphWidth.
   */
  public String getCustomGlyphList() throws JposException {
    mydebug("Jpos method called: getCustomGlyphList()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public int getGlyphHeight() throws JposException {
    mydebug("Jpos method called: getGlyphHeight()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public int getGlyphWidth() throws JposException {
    mydebug("Jpos method called: getGlyphWidth()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void defineGlyph(int code, byte[] glyphData) throws JposException {
    mydebug("Jpos method called: defineGlyph(), arguments: " +
    String.valueOf(code));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  /**
   * The log line reads rc[0], so rc must have at least one element before JPOS_E_ILLEGAL can be
   * thrown.
   */
  public void readCharacterAtCursor(int[] rc) throws JposException {
    mydebug("Jpos method called: readCharacterAtCursor(), arguments: " +
    String.valueOf(rc[0]));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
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

  public void setMapCharacterSet(boolean arg) throws JposException {
    mydebug("Jpos method called: setMapCharacterSet(), arguments: " +
    String.valueOf(arg));
    // Stores the flag without a check. capMapCharacterSet is false, and this class does not read
    // mapCharacterSet when writing text.
    mapCharacterSet = arg;
  }

  /**
   * maximumX and maximumY are 0 after open, and nothing else assigns them.
   */
  public int getMaximumX() throws JposException {
    mydebug("Jpos method called: getMaximumX()");
    return maximumX;
  }

  public int getMaximumY() throws JposException {
    mydebug("Jpos method called: getMaximumY()");
    return maximumY;
  }

  public int getScreenMode() throws JposException {
    mydebug("Jpos method called: getScreenMode()");
    return screenMode;
  }

  public void setScreenMode(int screenMode) throws JposException {
    mydebug("Jpos method called: setScreenMode(), arguments: " +
    String.valueOf(screenMode));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public String getScreenModeList() throws JposException {
    mydebug("Jpos method called: getScreenModeList()");
    return screenModeList;
  }

  public void displayBitmap(String arg1, int arg2, int arg3, int arg4) throws
      JposException {
    mydebug("Jpos method called: displayBitmap(), arguments: " +
    String.valueOf(arg1) + "," + String.valueOf(arg2) + "," +
    String.valueOf(arg3) + "," + String.valueOf(arg4));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void setBitmap(int arg1, String arg2, int arg3, int arg4, int arg5) throws
      JposException {
    mydebug("Jpos method called: setBitmap(), arguments: " +
    String.valueOf(arg1) + "," + String.valueOf(arg2) + "," +
    String.valueOf(arg3) + "," + String.valueOf(arg4) + "," +
    String.valueOf(arg5));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  /**
   * Throws instead of returning capStatisticsReporting, and getCapUpdateStatistics does the same
   * with its field.
   */
  public boolean getCapStatisticsReporting() throws JposException {
    mydebug("Jpos method called: getCapStatisticsReporting()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public boolean getCapUpdateStatistics() throws JposException {
    mydebug("Jpos method called: getCapUpdateStatistics()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void resetStatistics(String arg) throws JposException {
    mydebug("Jpos method called: resetStatistics(), arguments: " +
    String.valueOf(arg));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  /**
   * The log line reads stats[0], so stats must have at least one element before JPOS_E_ILLEGAL can
   * be thrown.
   */
  public void retrieveStatistics(String[] stats) throws JposException {
    mydebug("Jpos method called: retrieveStatistics(), arguments: " +
    String.valueOf(stats[0]));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void updateStatistics(String arg) throws JposException {
    mydebug("Jpos method called: updateStatistics(), arguments: " +
    String.valueOf(arg));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public boolean getCapCompareFirmwareVersion() throws JposException {
    mydebug("Jpos method called: getCapCompareFirmwareVersion()");
    // Returns false after open, which fits compareFirmwareVersion below, as it always throws.
    return capCompareFirmwareVersion;
  }

  public boolean getCapUpdateFirmware() throws JposException {
    mydebug("Jpos method called: getCapUpdateFirmware()");
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  public void compareFirmwareVersion(String firmwareFileName, int[] result) throws
      JposException {
    mydebug("Jpos method called: compareFirmwareVersion(), arguments: " +
    String.valueOf(firmwareFileName));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

  /**
   * Firmware updates are not supported. The file name is only logged before JPOS_E_ILLEGAL is
   * thrown.
   */
  public void updateFirmware(String arg) throws JposException {
    mydebug("Jpos method called: updateFirmware(), arguments: " +
    String.valueOf(arg));

    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(JPOS_E_ILLEGAL);
  }

}
