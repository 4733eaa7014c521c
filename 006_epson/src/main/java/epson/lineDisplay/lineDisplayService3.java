/*
 * Implements a JavaPOS line display service that sends text, clearing, brightness, cursor and
 * health requests to a display driver in epsonCashUtil3. Most other capabilities and properties
 * are answered from fixed values set on each open. open reads the code page and debug log settings
 * from the JavaPOS entry and resets all defaults without touching hardware. setDeviceEnabled(true)
 * opens the driver with the serial settings held by DeviceService, and every output method then
 * requires deviceEnabled. Disabling, release and close each close the driver. Every method logs
 * through mydebug, which opens an append-mode log file on its first call after open and writes
 * only if that file was under the configured size.
 */
package epson.lineDisplay;

import static jpos.JposConst.JPOS_E_DISABLED;
import static jpos.JposConst.JPOS_E_ILLEGAL;
import static jpos.JposConst.JPOS_E_NOSERVICE;
import static jpos.JposConst.JPOS_S_CLOSED;
import static jpos.JposConst.JPOS_S_IDLE;

import epson.DeviceService;
import epson.epsonCashUtil3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;

/**
 * Capability and property values live here as plain fields. Methods for features the service does
 * not support log the call and throw JPOS_E_ILLEGAL in every state, so a caller learns nothing
 * about device state from them.
 */
public class lineDisplayService3 extends DeviceService implements LineDisplayService111 {

     // Capability
     private boolean capBrightness;
     /**
      * defineDefaultValue sets these capability flags and codes on every open, and no other method
      * assigns them. Their getters therefore report fixed values, and setPowerNotify and
      * setDeviceBrightness branch on them.
      */
     private boolean capDescriptors;
     private boolean capHMarquee;
     private boolean capICharWait;
     private boolean capVMarquee;
     private int capBlink;
     private int capCharacterSet;
     private int capPowerReporting;
     private int capCursorType;
     private int capReadBack;
     private int capReverse;
     private boolean capBitmap;
     private boolean capBlinkRate;
     private boolean capCustomGlyph;
     private boolean capMapCharacterSet;
     private boolean capScreenMode;
     private boolean capStatisticsReporting;
     private boolean capUpdateStatistics;
     private boolean capCompareFirmwareVersion;
     // Property
     private int blinkRate;
     /**
      * Most properties are also fixed by defineDefaultValue. Only currentWindow, marqueeUnitWait,
      * mapCharacterSet and deviceBrightness change afterwards, through their setters.
      */
     private int columns;
     private int currentWindow;
     private int characterSet;
     /**
      * cursorType is not set in defineDefaultValue or by any setter here, so getCursorType returns
      * the int default 0.
      */
     private int cursorType;
     private int deviceBrightness;
     private int deviceColumns;
     private int deviceDescriptors;
   private String characterSetList;
   private String screenModeList;
   private String customGlyphList;
     private int deviceRows;
     private int deviceWindows;
     private int glyphHeight;
     private int glyphWidth;
     private int interCharacterWait;
     private int marqueeFormat;
     private int marqueeRepeatWait;
     private int marqueeType;
     private int marqueeUnitWait;
     private int maximumX;
     private int maximumY;
     private boolean mapCharacterSet;
     private int rows;
     private int screenMode;


     private static final int _DISP_CRB_NONE = 0;

 	/**
 	 * This instance is created in the constructor and is used only for cursor position and
 	 * cursor-update calls. Every other driver call goes through static methods on epsonCashUtil3.
 	 */
 	private epsonCashUtil3 _myDspDrv;
 	/**
 	 * This is re-read from the JavaPOS entry on each enable and passed to the driver as 0 or 1.
 	 */
 	private boolean overridePrinter = false;

 	/**
 	 * debugopen opens this append stream. close closes it and sets it back to null, so each open
 	 * session gets a fresh stream.
 	 */
 	protected java.io.FileOutputStream sigfos = null;
 	protected boolean debugfileopen = false;
 	/**
 	 * This gates every write in mydebug. Only debugopen sets it to true, and only when the file
 	 * name and size limit allow it.
 	 */
 	protected boolean isdebug = false;
 	String debugfilename = "";
 	/**
 	 * This holds the raw entry text. The parsed ldebuglength is the actual limit. With the default
 	 * "0", the check lenFile < 0 can never pass, so logging stays off.
 	 */
 	String debugfilelength = "0";
 	long ldebuglength = 0;

 	/**
 	 * This text goes into the header line that debugopen writes at the start of each logging
 	 * session.
 	 */
 	private String driverVersion = "V49";

     /**
      * No device I/O happens here. The driver is opened only in displayInit when the device is
      * enabled.
      */
     public lineDisplayService3() {
     		this._myDspDrv = new epsonCashUtil3();

     }

     // Default value for properties and capabilities
     private void defineDefaultValue() {

         // open calls this after super.open and before reading any entry, so each open discards
         // values from the previous session, such as a changed deviceBrightness or currentWindow.
         // The geometry values describe a 2-row, 20-column display in rows, columns, deviceRows,
         // deviceColumns and screenModeList.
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
         // powerState and powerNotify are not declared in this class but are reset here along with
         // the local fields.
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
      * setDeviceEnabled calls this only when the device goes from disabled to enabled. It opens
      * the driver with the port, baudrate, parity, databit and stopbit values from DeviceService
      * and returns the driver's code unchanged. The caller treats any negative code as failure.
      * The initial -1 is always overwritten by the driver result.
      */
     private int displayInit() throws JposException {
      int codeResponse = -1;
      Boolean b = null;

    	// The entry value may be stored as a Boolean or as text.
    	b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("overridePrinter")).trim());
    	// the property is optional in the JavaPOS entry
    	if (b != null)
    		overridePrinter = b.booleanValue();

    	int overwrite = 0;
    	if (overridePrinter)
    		{overwrite = 1; }
    	
    	// A negative code here leads setDeviceEnabled to throw JPOS_E_NOSERVICE and leave
    	// deviceEnabled false.
    	codeResponse = epsonCashUtil3.OpenDisplayDriver(port, baudrate, parity, databit, stopbit, overwrite);

     return codeResponse;
 	}


    /**
     * This appends one timestamped line per call. For example, at 9:05:03 with text "X" it writes
     * "09:05:03 - X-" followed by CR LF. The caller's text is always built, because the callers
     * concatenate it before the call, even when logging is off. I/O errors are printed to standard
     * output and never reach the JavaPOS caller.
     */
    private void mydebug (String debugstring)
    {
       Calendar cal;
       String hour,minute,second;
       String data;
       String tofilestring, dispdebugstr="";
       
       // debugfileopen is set even when debugopen leaves isdebug false. close() clears it, so a
       // reopened instance decides again.
       if (debugfileopen == false)
               {
                debugopen() ;
                debugfileopen = true ;
               }
       if (isdebug)
               {
                try
                {
               cal = Calendar.getInstance( );
               hour = String.valueOf( cal.get( Calendar.HOUR_OF_DAY ) );
               minute = String.valueOf( cal.get( Calendar.MINUTE ) );
               second = String.valueOf( cal.get( Calendar.SECOND) );
               // HOUR_OF_DAY 9 becomes "9", which has length 1, so it is padded to "09". A value
               // of 14 is left as is. Minutes and seconds are padded the same way.
               if (hour.length() == 1)
                       hour = "0"+hour;
               if (minute.length() == 1)
                       minute = "0"+ minute;
               if (second.length() == 1)
                       second = "0"+ second;
               data = hour + ":" + minute + ":" + second ;

                       tofilestring = data+ " - " + debugstring + "-" ;
               dispdebugstr = dispdebugstr + tofilestring;
               tofilestring = tofilestring + "\r\n";
               // The bytes use the platform default charset. Flushing after each line hands every
               // entry to the file before the call returns.
               sigfos.write(tofilestring.getBytes());
               sigfos.flush();
                }
                catch (IOException js) {System.out.println("Exception in mydebug(): "+js) ;}
               }
    }

    /**
     * This decides once per open whether logging is on. The file size is checked only here, so a
     * session that starts just under the limit can still grow the file past it.
     */
    private void debugopen ()
    {
       Date data ;
       String tofilestring;
       File debugFile;
       long lenFile = 0;
       
       try
       {
        if (debugfilename != "")
        {
        
               debugFile = new File(debugfilename);
               // File.length returns 0 for a file that does not exist. With any positive limit, a
               // missing file therefore enables logging, and FileOutputStream creates the file.
               lenFile = debugFile.length();
               // logging is enabled only while the file is below the configured size
               if (lenFile < ldebuglength)
               {
                       data = new Date() ;
                       // Opening in append mode (true) keeps the entries from earlier sessions.
                       sigfos = new FileOutputStream(debugfilename, true);
               tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------\r\n";
               sigfos.write(tofilestring.getBytes());
               sigfos.flush();
               isdebug = true ;
               }
               else {isdebug = false;}
                }
        else {isdebug = false;}
       }
       catch (IOException js) {   System.out.println("Exception in debugopen(): "+js) ;
                isdebug = false ;}
    }
 	

    /**
     * Opening only sets up state and configuration. No driver call is made until
     * setDeviceEnabled(true).
     */
    public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {

      super.open(logicalName, eventCallbacks);

      this.eventCallbacks = eventCallbacks;

    	// The state becomes idle before the defaults are applied and the entries are read.
    	// Failures in reading the entries below are swallowed, so open itself fails only if
    	// super.open throws.
    	state = JPOS_S_IDLE;

    	defineDefaultValue();

	    try {
			String trueCodePage = "";
			// The entry is cast to String. A non-String value throws ClassCastException, which is
			// swallowed, so setCodePage is not called during this open. A null or empty value
			// falls back to "Cp437".
			trueCodePage = (String) jposEntry.getPropertyValue("printerCodePage");
			if ( (trueCodePage == null) || ("".equals(trueCodePage)) ) {
				trueCodePage = "Cp437";
			}
			epsonCashUtil3.setCodePage(trueCodePage);

		} catch (Exception e) {
		}
	    try {
			// If the cast fails, debugfilename keeps its value from the previous open, or "" on
			// the first open.
			debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
			if ( (debugfilename == null) )
				debugfilename = "";
		} catch (Exception e) {
		}
		
		try {
			// A non-numeric value such as "10k" makes parseLong throw NumberFormatException. The
			// catch then sets the limit to 0, which turns logging off.
			debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
			if ( (debugfilelength == null) )
				debugfilelength = "0";
			ldebuglength = Long.parseLong(debugfilelength) ;
		} catch (Exception js) {
		ldebuglength = 0;
		}

     // This is the first mydebug call after the entries are read, so it triggers debugopen with
     // the fresh name and limit. A mydebug call placed earlier in open would make the logging
     // decision with stale values, and that decision would hold until close.
     mydebug("Jpos method called: open(), arguments: " + logicalName + "," + eventCallbacks);
     
 }

    /**
     * When the device is claimed, release both unclaims it and closes the driver if it is enabled.
     * Otherwise only a still-enabled driver is closed. The log stream is closed last, after every
     * mydebug call this method makes, including those inside release.
     */
    public void close() throws JposException {
     mydebug("Jpos method called: close()");

     if (claimed)
         release();
     else if (deviceEnabled) {
         deviceEnabled = false;
         epsonCashUtil3.CloseDisplayDriver();
     }

     // The state is set to closed before super.close runs.
     state = JPOS_S_CLOSED;

     super.close();
     if (sigfos != null) {
       try {
         sigfos.close();
       } catch (IOException e) {
       }
       sigfos = null;
     }
     isdebug = false;
     // Clearing this makes the first mydebug call after the next open run debugopen again and read
     // the settings anew.
     debugfileopen = false;

    }

    /**
     * Enabling an already enabled device and disabling an already disabled one make no driver
     * call. In both cases the flag is simply set again to the same value.
     */
    public void setDeviceEnabled(boolean enabled) throws JposException {
     mydebug("Jpos method called: setDeviceEnabled(), arguments: " + enabled);

     int codeResponse;

     if (enabled) {
       if (!deviceEnabled)
			{
        codeResponse = this.displayInit();

        // The exception is thrown before the assignment at the end, so a failed enable leaves
        // deviceEnabled false.
        if ( codeResponse < 0 ) {
        		mydebug("Jpos Exception: JPOS_E_NOSERVICE");
                throw new JposException(JPOS_E_NOSERVICE);
            }
        }
     }
     else
       if (deviceEnabled) {
       epsonCashUtil3.CloseDisplayDriver();
       }
     // This is reached only when the driver opened successfully or when disabling.
     deviceEnabled = enabled;
    }

    /**
     * This sets the flag without using the timeout and without any device access. It always
     * succeeds.
     */
    public void claim(int timeout) throws JposException {
     mydebug("Jpos method called: claim(), arguments: " + timeout);
     claimed = true;
    }

    /**
     * If the device is not claimed, this does nothing and throws nothing. If it is claimed and
     * enabled, it also disables the device and closes the driver, so a later enable opens the
     * driver again.
     */
    public void release() throws JposException {
     mydebug("Jpos method called: release()");
     if (claimed) {
         claimed = false;
			if (deviceEnabled) {
            deviceEnabled = false;
            epsonCashUtil3.CloseDisplayDriver();
            }
         }
    }

    /**
     * This always throws JPOS_E_ILLEGAL. The log text reads data[0] first, so a null or empty
     * array throws a runtime exception before the JposException, whether or not logging is on.
     */
    public void directIO(int command, int[] data, Object object) throws JposException {
     mydebug("Jpos method called: directIO(), arguments: " + command + "," + data[0]);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Each call asks the driver again and stores the text in checkHealthText before returning it.
     */
    public String getCheckHealthText() throws JposException {
     mydebug("Jpos method called: getCheckHealthText()");
     if (deviceEnabled) {
     		checkHealthText = epsonCashUtil3.GetCheckHealthText();

     		return checkHealthText;
     }
     else {
     	mydebug("Jpos Exception: JPOS_E_DISABLED");
     	throw new JposException(JPOS_E_DISABLED);
     }
    }

    /**
     * level is passed to the driver unchanged. Unlike the text methods, any negative code, -3
     * included, becomes JPOS_E_ILLEGAL.
     */
    public void checkHealth(int level) throws JposException {
     mydebug("Jpos method called: checkHealth(), arguments: " + level);
     int codeResponse;

     if (deviceEnabled ) {

     	codeResponse = epsonCashUtil3.CheckHealth(level);

        if ( codeResponse < 0) {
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
     * This is unsupported, which matches capDescriptors being false and deviceDescriptors being 0.
     */
    public void clearDescriptors() throws JposException {
     mydebug("Jpos method called: clearDescriptors()");
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * The enabled check comes first, so a disabled device gets JPOS_E_DISABLED without any driver
     * call.
     */
    public void clearText() throws JposException {
     mydebug("Jpos method called: clearText()");
     int codeResponse;

     if (deviceEnabled ) {

     	codeResponse = epsonCashUtil3.ClearDisplay();

        // -3 from the driver is tolerated
        if ( codeResponse < 0 && codeResponse != -3 ) {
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
     * Windows are unsupported. deviceWindows is 0, and this throws for any viewport.
     */
    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) throws JposException {
     mydebug("Jpos method called: createWindow(), arguments: " + viewportRow+","+viewportColumn+","+viewportHeight+","+viewportWidth+","+windowHeight+","+windowWidth);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public void destroyWindow() throws JposException {
     mydebug("Jpos method called: destroyWindow()");
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Only attribute 0 is accepted. The attribute is checked before the enabled state, so for
     * example displayText("A", 1) on a disabled device throws JPOS_E_ILLEGAL rather than
     * JPOS_E_DISABLED.
     */
    public void displayText(String text, int attribute) throws JposException {
     mydebug("Jpos method called: displayText(), arguments: " + text + "," + attribute);

     int codeResponse;

     if (attribute==0 ) {
       if (deviceEnabled ) {

	     	// The text goes to the driver as is, with no length check against the 20 columns.
	     	codeResponse = epsonCashUtil3.WriteDisplay(text);

	        if ( codeResponse < 0 && codeResponse != -3 ) {
	            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	            throw new JposException(JPOS_E_ILLEGAL);
	        }
	     }
	     else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JPOS_E_DISABLED);
	     }
   	}

     else
       {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
       }
    }

    /**
     * The attribute and enabled checks work as in displayText. Row and column are not
     * range-checked here, so the driver's return code decides.
     */
    public void displayTextAt(int row, int column, String text, int attribute) throws JposException {
     mydebug("Jpos method called: displayTextAt(), arguments: " + row + "," + column + "," + text + "," + attribute);

    int codeResponse;
     if (attribute==0 )
       {
         if (deviceEnabled ) {

          // The driver receives column before row, the reverse of this method's parameter order.
          // For example, displayTextAt(1, 5, "X", 0) calls WriteDisplayXY(5, 1, "X").
          codeResponse = epsonCashUtil3.WriteDisplayXY(column, row, text);

            if ( codeResponse < 0 && codeResponse != -3 ) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
        	  }
        else
          {
          mydebug("Jpos Exception: JPOS_E_DISABLED");
          throw new JposException(JPOS_E_DISABLED);
          }
       }
     else
          {
          mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JPOS_E_ILLEGAL);
       }
    }

    /**
     * Getters like this one log and return a field set by defineDefaultValue. They work whether or
     * not the device is enabled.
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
     * The position is read from the driver each time rather than cached, which is why the device
     * must be enabled.
     */
    public int getCursorColumn() throws JposException {
     mydebug("Jpos method called: getCursorColumn()");
     int position;
     if (deviceEnabled ) {
       position = this._myDspDrv.GetCursorX();
       return position;
     }
     else {
       mydebug("Jpos Exception: JPOS_E_DISABLED");
       throw new JposException(JPOS_E_DISABLED);}

    }

    public int getCursorRow() throws JposException {
     mydebug("Jpos method called: getCursorRow()");
     int position;
     if (deviceEnabled ) {
       position = this._myDspDrv.GetCursorY();
       return position;
     }
     else {
        mydebug("Jpos Exception: JPOS_E_DISABLED");
       throw new JposException(JPOS_E_DISABLED);
     }
    }

    /**
     * Any mode above 0 reports true. A mode of 0 or a negative return reports false, so a negative
     * driver result does not raise an exception here.
     */
    public boolean getCursorUpdate() throws JposException {
    	boolean cupd = false;
        mydebug("Jpos method called: getCursorUpdate()");
        int mode;

        if (deviceEnabled) {
            mode =this._myDspDrv.GetCursorUpdate();
            if (mode > 0)
                cupd = true;
            return cupd;
        }
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JPOS_E_DISABLED);
    }

    /**
     * This returns the value last stored by setDeviceBrightness, or 100 after open.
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

    /**
     * powerNotify is reset to 0 on open and changes only through setPowerNotify.
     */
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

    /**
     * This is unsupported in every state, as are the other window and scrolling calls.
     */
    public void refreshWindow(int window) throws JposException {
     mydebug("Jpos method called: refreshWindow(), arguments: " + window);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public void scrollText(int direction, int units) throws JposException {
     mydebug("Jpos method called: scrollText(), arguments: " + direction + "," + units);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Only character set 998 is listed, and changing it is refused even with the same value.
     */
    public void setCharacterSet(int charSet) throws JposException {
     mydebug("Jpos method called: setCharacterSet(), arguments: " + charSet);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Any value is stored without a range check or driver call, in any state. getCurrentWindow
     * returns it until the next open resets it to 0.
     */
    public void setCurrentWindow(int window) throws JposException {
     mydebug("Jpos method called: setCurrentWindow(), arguments: " + window);
     currentWindow = window;
    }

    /**
     * Like setCursorRow, this checks deviceEnabled before passing the column to the driver.
     */
    public void setCursorColumn(int column) throws JposException {
     mydebug("Jpos method called: setCursorColumn(), arguments: " + column);
     int codeResponse;
     // This guard runs before the driver call, so a disabled device gets JPOS_E_DISABLED and
     // SetCursorX is never reached.
     if (!deviceEnabled) {
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JPOS_E_DISABLED);
     }
     // The column is not checked against the column count here. A negative return from the driver
     // becomes JPOS_E_ILLEGAL.
     codeResponse =this._myDspDrv.SetCursorX(column);
     if (codeResponse < 0) {
             mydebug("Jpos Exception: JPOS_E_ILLEGAL");
             throw new JposException(JPOS_E_ILLEGAL);
             }
    }

    /**
     * The row goes to the driver without a local range check. A negative return becomes
     * JPOS_E_ILLEGAL.
     */
    public void setCursorRow(int row) throws JposException {
     mydebug("Jpos method called: setCursorRow(), arguments: " + row);
     int codeResponse;
     if (deviceEnabled ) {
     		codeResponse =this._myDspDrv.SetCursorY(row);
     		if (codeResponse < 0) {
		    	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		    	throw new JposException(JPOS_E_ILLEGAL);
    		}
    }
     else
        {
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * true maps to 1 and false to 0. getCursorUpdate reads any positive mode back as true.
     */
    public void setCursorUpdate(boolean update) throws JposException {
     mydebug("Jpos method called: setCursorUpdate(), arguments: " + update);
     int codeResponse;
     int mode=0;
     if (update) mode=1;
     if (deviceEnabled ) {
     		codeResponse = this._myDspDrv.SetCursorUpdate(mode);
     		if (codeResponse < 0) {
             mydebug("Jpos Exception: JPOS_E_ILLEGAL");
             throw new JposException(JPOS_E_ILLEGAL);
             		}
     }
     else
        {
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JPOS_E_DISABLED);
        }
    }

    public void setDescriptor(int descriptor, int attribute) throws JposException {
     mydebug("Jpos method called: setDescriptor(), arguments: " + descriptor + "," + attribute);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * The enabled check takes precedence, so a disabled device throws JPOS_E_DISABLED even for an
     * out-of-range value. A -3 from the driver is ignored and leaves deviceBrightness unchanged.
     */
    public void setDeviceBrightness(int brightness) throws JposException {
     mydebug("Jpos method called: setDeviceBrightness(), arguments: " + brightness);
     if (deviceEnabled ) {
    	 // The range is 0 to 100 inclusive. For example, 101 or -1 throws JPOS_E_ILLEGAL without a
    	 // driver call.
    	 if (brightness >=0 && brightness<=100) {
	       int codeResponse = epsonCashUtil3.SetBrightness(brightness);
	       
	       if (codeResponse < 0) {
		       if(codeResponse != -3)
		       {
		    	   mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		    	   throw new JposException(JPOS_E_ILLEGAL);
		       }
	       }
	       else {
		       	   // capBrightness is false after open, so the else branch stores the driver's
		       	   // non-negative return code rather than the requested value. For example,
		       	   // setDeviceBrightness(50) with a driver result of 0 makes getDeviceBrightness
		       	   // report 0.
		       	   if (capBrightness)
		    		   deviceBrightness = brightness;
		           else
		    		   deviceBrightness = codeResponse;
	       }
	    }
     	else {
     		 mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    	     throw new JposException(JPOS_E_ILLEGAL);
        }
     }
     else
        {
        mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw new JposException(JPOS_E_DISABLED);
        }
    }

    public void setInterCharacterWait(int wait) throws JposException {
     mydebug("Jpos method called: setInterCharacterWait(), arguments: " + wait);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * The marquee setters throw in every state, except setMarqueeUnitWait.
     */
    public void setMarqueeFormat(int format) throws JposException {
     mydebug("Jpos method called: setMarqueeFormat(), arguments: " + format);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setMarqueeRepeatWait(int wait) throws JposException {
     mydebug("Jpos method called: setMarqueeRepeatWait(), arguments: " + wait);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setMarqueeType(int type) throws JposException {
     mydebug("Jpos method called: setMarqueeType(), arguments: " + type);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Any value is stored unchecked, even though the other marquee settings are refused. The next
     * open resets it to 0.
     */
    public void setMarqueeUnitWait(int wait) throws JposException {
     mydebug("Jpos method called: setMarqueeUnitWait(), arguments: " + wait);
     marqueeUnitWait = wait;
    }

    /**
     * This is allowed only while disabled. 0 is always accepted then, and 1 only if
     * capPowerReporting is nonzero. With the defaults from open, capPowerReporting is 0, so
     * setPowerNotify(1) throws JPOS_E_ILLEGAL, as does any value while enabled.
     */
    public void setPowerNotify(int notify) throws JposException {
     mydebug("Jpos method called: setPowerNotify(), arguments: " + notify);
     if (!deviceEnabled && (notify==0 || (notify == 1 && capPowerReporting != 0))) {
        powerNotify = notify;
     }
     else {
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JPOS_E_ILLEGAL);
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
     * This throws in every state, even though a blinkRate field is set on open.
     */
    public int getBlinkRate() throws JposException {
     mydebug("Jpos method called: getBlinkRate()");
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setBlinkRate(int rate) throws JposException {
     mydebug("Jpos method called: setBlinkRate(), arguments: " + rate);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public int getCursorType() throws JposException {
     mydebug("Jpos method called: getCursorType()");
     return cursorType;
    }

    /**
     * Changing the cursor type is refused in every state, while getCursorType returns 0.
     */
    public void setCursorType(int type) throws JposException {
     mydebug("Jpos method called: setCursorType(), arguments: " + type);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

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

    /**
     * Glyph definition is unsupported, as are the glyph list and glyph size getters.
     */
    public void defineGlyph(int glyphCode, byte[] glyph) throws JposException {
     mydebug("Jpos method called: defineGlyph(), arguments: " + glyphCode);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * The log text reads character[0], so the array must be non-null and non-empty or a runtime
     * exception comes first.
     */
    public void readCharacterAtCursor(int[] character) throws JposException {
     mydebug("Jpos method called: readCharacterAtCursor(), arguments: " + character[0]);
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

    /**
     * The flag is stored without checking capMapCharacterSet and without a driver call. Only
     * getMapCharacterSet reads it.
     */
    public void setMapCharacterSet(boolean map) throws JposException {
     mydebug("Jpos method called: setMapCharacterSet(), arguments: " + map);
     mapCharacterSet = map;
    }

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

    /**
     * Only the mode listed in screenModeList exists, so any change is refused.
     */
    public void setScreenMode(int mode) throws JposException {
     mydebug("Jpos method called: setScreenMode(), arguments: " + mode);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public String getScreenModeList() throws JposException {
     mydebug("Jpos method called: getScreenModeList()");
     return screenModeList;
    }

    /**
     * Bitmaps are unsupported, which matches capBitmap being false.
     */
    public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException {
     mydebug("Jpos method called: displayBitmap(), arguments: " + fileName + "," + width + "," + alignmentX + "," + alignmentY);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException {
     mydebug("Jpos method called: setBitmap(), arguments: " + bitmapNumber + "," + fileName + "," + width + "," + alignmentX + "," + alignmentY);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * The statistics capability getters throw instead of returning the false values set on open.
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

    public void resetStatistics(String statistics) throws JposException {
     mydebug("Jpos method called: resetStatistics(), arguments: " + statistics);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * The log text reads statistics[0], so a null or empty array throws a runtime exception first.
     */
    public void retrieveStatistics(String[] statistics) throws JposException {
     mydebug("Jpos method called: retrieveStatistics(), arguments: " + statistics[0]);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public void updateStatistics(String statistics) throws JposException {
     mydebug("Jpos method called: updateStatistics(), arguments: " + statistics);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * This returns false, set on open. compareFirmwareVersion and the firmware update calls throw
     * JPOS_E_ILLEGAL in every state.
     */
    public boolean getCapCompareFirmwareVersion() throws JposException {
     mydebug("Jpos method called: getCapCompareFirmwareVersion()");
     return capCompareFirmwareVersion;
    }

    public boolean getCapUpdateFirmware() throws JposException {
     mydebug("Jpos method called: getCapUpdateFirmware()");
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
     mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

    public void updateFirmware(String firmwareFileName) throws JposException {
     mydebug("Jpos method called: updateFirmware(), arguments: " + firmwareFileName);
     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
     throw new JposException(JPOS_E_ILLEGAL);
    }

}
