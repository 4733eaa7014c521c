/*
 * Drives a JavaPOS LineDisplay by passing text, clear, cursor, brightness and health calls to
 * epsonCashUtil, and answers capability and property queries from fields holding fixed values.
 * open() sets the state to idle, resets every property through defineDefaultValue, sets the code
 * page and reads the log settings from the JposEntry. setDeviceEnabled(true) then opens the
 * display driver through displayInit; disabling, release() or close() closes it again. Each
 * JavaPOS method logs a timestamped line through mydebug, whose first call after open() decides
 * whether logging is on for that session. Device operations throw JPOS_E_DISABLED unless
 * deviceEnabled is set, turn negative driver codes into JPOS_E_ILLEGAL, and many optional features
 * throw JPOS_E_ILLEGAL in every case.
 */
package epson.lineDisplay;

import epson.DeviceService;
import epson.epsonCashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;

/**
 * JavaPOS LineDisplay Service implementation.<br>
 */
public class lineDisplayService extends DeviceService implements LineDisplayService111
{
    private static final int _DISP_CRB_NONE = 0;

    // Properties
	private boolean        capBrightness;
    /**
     * The cap* fields are capabilities reported back by the getters. Only defineDefaultValue
     * assigns them, on each open(), and no method here changes them afterward.
     */
    private boolean        capDescriptors;
    private boolean        capHMarquee;
    private boolean        capICharWait;
    private boolean        capVMarquee;
    private boolean        capMapCharacterSet;
    private boolean        capScreenMode;
    private boolean        capBitmap;
	
    private boolean        capBlinkRate;
    private boolean        capCustomGlyph;
    private int            capBlink;
    private int            capCharacterSet;
    private int            capPowerReporting;
    private int            capCursorType;
    private int            capReadBack;
    private int            capReverse;
    /**
     * defineDefaultValue does not assign cursorType, so getCursorType returns the Java default of
     * 0.
     */
    private int            cursorType;
    private int            blinkRate;
    private String         customGlyphList;
    private int            characterSet;
    private String         characterSetList;
    private int            columns;
    private int            currentWindow;
    /**
     * Starts at 100 on each open() and changes only after a successful setDeviceBrightness call.
     */
    private int            deviceBrightness;
    private int            deviceColumns;
    private int            deviceDescriptors;
    private int            deviceRows;
    private int            deviceWindows;
    private int            interCharacterWait;
    private int            marqueeFormat;
    private int            marqueeRepeatWait;
    private int            marqueeType;
    private int            marqueeUnitWait;
    private int            rows;
    private int            screenMode;
    private int            maximumX;
    private int            maximumY;
    private String         screenModeList;
    private boolean        mapCharacterSet;
    private boolean        capStatisticsReporting;
    private boolean        capUpdateStatistics;
    private boolean        capCompareFirmwareVersion;
    private int            glyphHeight;
    private int            glyphWidth;
    
    /**
     * Cursor position and cursor update calls go through this instance; every other driver call is
     * made on the epsonCashUtil class itself.
     */
    private epsonCashUtil        _myDspDrv;              // Native Epson Vendor Driver
    /**
     * Read again from the JposEntry each time the device goes from disabled to enabled.
     */
    private boolean overridePrinter = false;
    
    /**
     * Written into the header line that debugopen appends to the log file at the start of a
     * logging session.
     */
    private String                        driverVersion = "V49";
    /**
     * Constructor.<br>
     *
     */
    public lineDisplayService()
    {
        // Created once per service object. open() does not replace it, so the same instance is
        // used across repeated open and close cycles.
        _myDspDrv = new epsonCashUtil();
    }
    
    /**
     * Called from open() so each session starts from the same property values whatever a previous
     * session stored. For example, a marqueeUnitWait of 50 set before close() is back to 0 after
     * the next open(). It also resets the inherited powerState and powerNotify fields.
     */
    private void defineDefaultValue(){
        // Properties
    	capBrightness    = false;
        capDescriptors   = false;
        capHMarquee      = false;
        capICharWait     = false;
        capVMarquee      = false;
        capBitmap        = false;
        capBlinkRate     = false;
        capCustomGlyph   = false;
        capMapCharacterSet = false;
        capStatisticsReporting    = false;
        capUpdateStatistics       = false;
        capCompareFirmwareVersion = false;
        capScreenMode 		      = false;
        mapCharacterSet   = false;
        characterSetList  = "998";
        // Matches the rows = 2 and columns = 20 set below and their device counterparts deviceRows
        // and deviceColumns.
        screenModeList    = "2x20";
        customGlyphList   = "";
        blinkRate         = 0;
    	columns           = 20;
    	currentWindow     = 0;
    	capBlink          = 0;
    	capCharacterSet   = 998;
    	capPowerReporting = 0;
    	powerState        = JposConst.JPOS_PS_UNKNOWN;
    	capCursorType     = 0;
    	capReadBack       = 0;
    	capReverse        = 0;
    	characterSet      = 998;
    	deviceBrightness  = 100;
    	deviceColumns     = 20;
    	deviceDescriptors = 0;
    	deviceRows        = 2;
    	deviceWindows     = 0;
    	interCharacterWait = 0;
    	marqueeFormat      = 0;
    	marqueeRepeatWait  = 0;
    	marqueeType        = 0;
    	powerNotify        = 0;
    	marqueeUnitWait    = 0;
    	rows               = 2;
    	maximumX           = 0;
    	maximumY           = 0;
    	screenMode		   = 0;
    	glyphHeight        = 0;
    	glyphWidth         = 0;
    }
    /**
     * Opens the driver with the inherited port, baudrate, parity, databit and stopbit fields plus
     * the override flag. It returns the driver's code unchanged, and setDeviceEnabled treats any
     * negative value as failure.
     */
    private int displayInit()  throws JposException
    {

        int        codeResponse = -1;

        Boolean   b = null;
        // Boolean.valueOf ignores case, so "TRUE" or " true " (after trim) turn the override on.
        // Any other text gives false.
        b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("overridePrinter")).trim());
        // The boolean from the overridePrinter entry is passed to the driver as 1 or 0. A missing
        // entry counts as false.
        overridePrinter = b.booleanValue();
		
        int overwrite = 0;
        if( overridePrinter )
        overwrite = 1;
		
        // Runs on every enable transition, so the driver is opened again after each disable.
        codeResponse = epsonCashUtil.OpenDisplayDriver( this.port,this.baudrate,this.parity,this.databit, this.stopbit, overwrite);
     

	return codeResponse;
    }
    // Debug write to the log file if enabled
    protected FileOutputStream sigfos = null;
    protected boolean        debugfileopen = false;
    /**
     * Set only by debugopen when the log file was opened or appended to; mydebug writes nothing
     * while it is false.
     */
    protected boolean        isdebug = false;
    /**
     * An empty name means no logging. open() fills it from the debugFileName entry.
     */
    String    debugfilename  = "";
    String    debugfilelength  = "0";
    /**
     * Size limit in bytes: logging starts only if the existing file is shorter than this.
     * File.length is never negative, so a limit of 0 (the default, and the value after a parse
     * error) keeps logging off.
     */
    long      ldebuglength = 0;
      /**
       * Writes one line of the form "HH:mm:ss - text-" followed by CRLF, for example "09:05:03 -
       * Jpos method called: close()-". It flushes after each line so the entry is handed to the
       * file before the JavaPOS call goes on.
       */
      private void mydebug(String debugstring)
      	{
		String dispdebugstr = "";

		// The log file is opened once per open(). debugfileopen is set even when debugopen
		// leaves logging off; close() clears it, so the next open() checks the file again.
		if (!debugfileopen){
			debugopen();
			debugfileopen = true;
		}
		if (isdebug) {
		    try
		    {
			Calendar cal = Calendar.getInstance();
			String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
			String minute = String.valueOf(cal.get(Calendar.MINUTE));
			String second = String.valueOf(cal.get(Calendar.SECOND));
			// Pads single-digit fields, so hour 9 becomes "09" and the timestamp is always eight
			// characters wide.
			if (hour.length() == 1) hour = "0" + hour;
			if (minute.length() == 1) minute = "0" + minute;
			if (second.length() == 1) second = "0" + second;
			String data = hour + ":" + minute + ":" + second;

			String tofilestring = data + " - " + debugstring + "-";
			dispdebugstr += tofilestring;
			tofilestring += "\r\n";
			// getBytes uses the platform default charset, not the code page passed to
			// epsonCashUtil in open().
			sigfos.write(tofilestring.getBytes());
			sigfos.flush();
		    }
		    catch (IOException e)
		    {
			// A failed write is only printed. isdebug stays true, so later calls try to write
			// again.
			System.out.println("Exception in mydebug(): " + e);
		    }
		}
      	}
    /**
     * Runs once per session and decides whether logging is on. It appends to debugfilename only
     * when a name is given and the current file is smaller than ldebuglength, and it first writes
     * a header with driverVersion and the current date. Example: with a limit of 100000 and a
     * 120000-byte file, isdebug becomes false and nothing is logged that session.
     */
    private void debugopen()
	{
		try{
			if( debugfilename != "" )
			{
				// File append
				// Check the file length first

				File debugFile = new File( debugfilename );
				// File.length returns 0 for a file that does not exist, so with a positive limit a
				// missing file is created by the append below.
				long lenFile = debugFile.length();
				if( lenFile < ldebuglength )
				{
					Date data = new Date();
					// Opened in append mode. The stream stays open until close(), and every
					// mydebug call reuses it.
					sigfos = new FileOutputStream( debugfilename, true );
					String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------" + "\r\n";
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
		}catch(IOException e){
			// If opening or writing the header fails, logging is off for the rest of the session.
			System.out.println("Exception in debugopen(): " + e);
			isdebug = false;
		}	
	}
    


    /**
     * Informs the Service Instance is opened. <br>
     * 
     * @param deviceName Name of the device. 
     * @param eventCallbacks The EventCallbacks. 
    */ 
    public void open(String deviceName, EventCallbacks eventCallbacks) throws JposException
    {
        super.open(deviceName, eventCallbacks);
		
	//EventCallbacks変数の保持
        this.eventCallbacks = eventCallbacks;



        // The state becomes idle and all properties are reset before the entry values are read, so
        // nothing from an earlier session carries over.
        this.state = JposConst.JPOS_S_IDLE;
        defineDefaultValue();
	//Javapos 利用時は、Cp437をcodePageに利用するように。
	try{
	    String     trueCodePage = "";
            // A missing or empty printerCodePage entry falls back to Cp437. Any exception here,
            // such as a value that is not a String, is swallowed and leaves the code page as it
            // was.
            trueCodePage = (String)jposEntry.getPropertyValue( "printerCodePage" );
	    if( trueCodePage == null || trueCodePage.equals("") ) trueCodePage = "Cp437";
	    epsonCashUtil.setCodePage(trueCodePage);
	}catch (Exception e4){}
		
	try{
	    // A missing entry leaves debugfilename empty, which keeps logging off.
	    debugfilename = (String)jposEntry.getPropertyValue( "debugFileName" );
   	    if ( debugfilename == null )
		{
              		debugfilename = "";
		}
	}catch (Exception e2){}
	try{
	    // Must be a decimal string. "500000" allows logging until the file reaches 500000 bytes.
	    // Text like "abc" falls to the catch and sets 0, and a negative number also turns logging
	    // off.
	    debugfilelength = (String)jposEntry.getPropertyValue( "debugFileLength" );
   	    if ( debugfilelength == null )
		{
              		debugfilelength = "0";
		}
	     	    ldebuglength = (Long.parseLong(debugfilelength));
	}catch (Exception e3){
	    ldebuglength = 0;
	}
		
        // This first log call of the session runs debugopen, so it has to come after the file name
        // and limit above are read. Logging earlier would see an empty name and turn logging off
        // for the whole session.
        mydebug("Jpos method called: open(), arguments: " + deviceName + "," + eventCallbacks);
    }


    /**
     * Informs the Service Instance is closed. <br>
     */
    public void close() throws JposException
    {
        mydebug("Jpos method called: close()");
    
        // A claimed device is released, which also closes the driver if it was enabled. Otherwise
        // an enabled but unclaimed device is disabled, which closes the driver too.
        if( this.claimed ){
            this.release();
        }
        else if( this.deviceEnabled ){
            this.setDeviceEnabled(false);
        }
    
        this.state = JposConst.JPOS_S_CLOSED;
        // The stream is set to null afterward, so a second close() skips this block.
        if( sigfos != null ){
            try{
                sigfos.close();
            }catch(IOException e){
                System.out.println("Exception in close(): " + e);
            }
            sigfos = null;
        }
        isdebug = false;
        debugfileopen = false;
        
        super.close();
    }

    /**
     * Only real transitions reach the driver. Enabling an already enabled device, or disabling a
     * disabled one, just stores the flag. deviceEnabled is set whether or not claim() was called.
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException
    {
        mydebug("Jpos method called: setDeviceEnabled(), arguments: " + deviceEnabled);
        int        codeResponse = -1;
        		
        if( deviceEnabled && !this.deviceEnabled )
        {
            codeResponse = this.displayInit();
            // When the open fails, the throw skips the assignment below, so deviceEnabled stays
            // false.
            if( codeResponse < 0 )
            {
                mydebug("Jpos Exception: JPOS_E_NOSERVICE");
                throw new JposException(JposConst.JPOS_E_NOSERVICE);
            }
        }
        else if( !deviceEnabled && this.deviceEnabled )
        {
        	epsonCashUtil.CloseDisplayDriver();
        }
		
        this.deviceEnabled = deviceEnabled;
    
    }

    /**
     * Sets claimed without contacting the driver; timeout is only logged.
     */
    public void claim(int timeout) throws JposException
    {
    	mydebug("Jpos method called: claim(), arguments: " + timeout);
    	this.claimed = true;
    }

    /**
     * Releasing also disables: the flag is cleared directly rather than through setDeviceEnabled,
     * and the driver is closed. A call when not claimed changes nothing.
     */
    public void release() throws JposException
    {
        mydebug("Jpos method called: release()");
        if( this.claimed ){
            this.claimed = false;

            if( this.deviceEnabled )
            {
                this.deviceEnabled = false;

            	epsonCashUtil.CloseDisplayDriver();
            }
        }
    }

    /**
     * Rejects every command. data[0] is read for the log line, so data needs at least one element.
     */
    public void directIO(int command,int[] data,Object object) throws JposException
    {
        mydebug("Jpos method called: directIO(), arguments: " + command + "," + data[0]);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }



    /**
     * Fetches the text from the driver on each call and stores it in the inherited checkHealthText
     * before returning it.
     */
    public String getCheckHealthText() throws JposException
    {
        mydebug("Jpos method called: getCheckHealthText()");
        if( this.deviceEnabled ){

            this.checkHealthText = epsonCashUtil.GetCheckHealthText();
            
            return this.checkHealthText;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /**
     * level goes to the driver unchanged and only a negative result counts as an error. The
     * resulting text is read afterward through getCheckHealthText.
     */
    public void checkHealth(int level) throws JposException
    {
    	mydebug("Jpos method called: checkHealth(), arguments: " + level);
        int        codeResponse = -1;
        
        if( this.deviceEnabled )
        {
            codeResponse = epsonCashUtil.CheckHealth(level);
            
    	    if (codeResponse < 0)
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
   

    

    
    
    
    public void clearDescriptors() throws JposException
    {
        mydebug("Jpos method called: clearDescriptors()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    /**
     * Works only on an enabled device. Negative codes other than -3 become JPOS_E_ILLEGAL, so a
     * caller cannot tell a -3 result from success.
     */
    public void clearText() throws JposException
    {
        mydebug("Jpos method called: clearText()");
        int        codeResponse = -1;

        if( this.deviceEnabled )
        {
		    codeResponse = epsonCashUtil.ClearDisplay(); 
		    if (codeResponse < 0)
		    {
		    	// -3: display busy, not treated as an error
		    	if( codeResponse != -3 )
		    	{
               	  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
               	  throw new JposException(JposConst.JPOS_E_ILLEGAL);
               	}
		    }
        }
        else
        {	
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }
    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, 
                             int viewportWidth, int windowHeight, int windowWidth) throws JposException
    {
        mydebug("Jpos method called: createWindow(), arguments: " + viewportRow + "," + viewportColumn + "," + viewportHeight + "," + viewportWidth + "," + windowHeight + "," + windowWidth);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    public void destroyWindow() throws JposException
    {
        mydebug("Jpos method called: destroyWindow()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    /**
     * Only DISP_DT_NORMAL is accepted, and the attribute is checked before the enabled state. A
     * blinking attribute on a disabled device therefore reports ILLEGAL, not DISABLED. -3 results
     * return normally, as in clearText.
     */
    public void displayText(String data, int attribute) throws JposException
    {	
        mydebug("Jpos method called: displayText(), arguments: " + data + "," + attribute);
        int        codeResponse = -1;
                                   
        if( attribute == LineDisplayConst.DISP_DT_NORMAL )
        {
            if( this.deviceEnabled )
            {
                // The text is passed to the driver as given; no character set mapping is applied
                // here, whatever mapCharacterSet holds.
                codeResponse = epsonCashUtil.WriteDisplay(data); 
                if (codeResponse < 0)
                {
                	if( codeResponse != -3 )
		    	{
                   	  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                   	  throw new JposException(JposConst.JPOS_E_ILLEGAL);
                   	}	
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

    /**
     * The driver takes the column before the row, so the JavaPOS (row, column) pair is swapped:
     * row 1, column 5 becomes WriteDisplayXY(5, 1, data). Attribute, enabled and -3 handling match
     * displayText.
     */
    public void displayTextAt(int row, int column, String data, int attribute) throws JposException
    {
        mydebug("Jpos method called: displayTextAt(), arguments: " + row + "," + column + "," + data + "," + attribute);
        int        codeResponse = -1;
                                   
        if( attribute == LineDisplayConst.DISP_DT_NORMAL )
        {
            if( this.deviceEnabled )
            {
                codeResponse = epsonCashUtil.WriteDisplayXY(column, row,data);

                if (codeResponse < 0)
    	        {
    	        	if( codeResponse != -3 )
				    {
    	        	   mydebug("Jpos Exception: JPOS_E_ILLEGAL");
               		   throw new JposException(JposConst.JPOS_E_ILLEGAL);
               		}	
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


    
    //----------------------------------------------------
    //       Property(No need) default value(mask enable)
    //----------------------------------------------------

    
    public int getCapBlink() throws JposException
    {
        // These getters return the values from defineDefaultValue without checking claim or enable
        // state.
        mydebug("Jpos method called: getCapBlink()");
        
        return this.capBlink;
    }
    public boolean getCapBrightness() throws JposException
    {
        mydebug("Jpos method called: getCapBrightness()");
        
        return this.capBrightness;
    }
    public int getCapCharacterSet() throws JposException
    {
        mydebug("Jpos method called: getCapCharacterSet()");
        
        return this.capCharacterSet;
    }
    
    public boolean getCapDescriptors() throws JposException
    {
        mydebug("Jpos method called: getCapDescriptors()");
        
        return this.capDescriptors;
    }
    public boolean getCapHMarquee() throws JposException
    {
        mydebug("Jpos method called: getCapHMarquee()");
        
        return this.capHMarquee;
    }
    public boolean getCapICharWait() throws JposException
    {
        mydebug("Jpos method called: getCapICharWait()");
        
        return this.capICharWait;
    }
    public int getCapPowerReporting() throws JposException
    {
        mydebug("Jpos method called: getCapPowerReporting()");
        
        return this.capPowerReporting;
    }
    
    public boolean getCapVMarquee() throws JposException
    {
        mydebug("Jpos method called: getCapVMarquee()");
        
        return this.capVMarquee;
    }
    public int getCharacterSet() throws JposException
    {
        mydebug("Jpos method called: getCharacterSet()");
        
        return this.characterSet;
    }


    public String getCharacterSetList() throws JposException
    {
        mydebug("Jpos method called: getCharacterSetList()");
        
        return this.characterSetList;
    }
	
    public int getColumns() throws JposException
    {
        mydebug("Jpos method called: getColumns()");
        
        return this.columns;
    }

    public int getCurrentWindow() throws JposException
    {
        mydebug("Jpos method called: getCurrentWindow()");
        
        return this.currentWindow;
    }

    public int getCursorColumn() throws JposException
    {
        mydebug("Jpos method called: getCursorColumn()");
        // When disabled this throws DISABLED, like getCursorRow.
        if( this.deviceEnabled )
        {
            // Read from the driver each time, not cached, and passed back with no check for a
            // negative code.
            return _myDspDrv.GetCursorX();
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    public int getCursorRow() throws JposException
    {
        mydebug("Jpos method called: getCursorRow()");
        if( this.deviceEnabled )
        {
            return _myDspDrv.GetCursorY();
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }

    /**
     * Any positive driver mode maps to true. 0 or a negative code maps to false, so a driver error
     * reads as cursor update off.
     */
    public boolean getCursorUpdate() throws JposException
    {
        mydebug("Jpos method called: getCursorUpdate()");
        int        mode;
	boolean cupd = false;

        if( this.deviceEnabled )
        {
            mode = _myDspDrv.GetCursorUpdate();
            if( mode > 0 )
            {
            	cupd = true;
            }
            
            return cupd;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }
    /**
     * Returns the stored value, not a reading from the driver: 100 after open(), or whatever the
     * last successful setDeviceBrightness stored.
     */
    public int getDeviceBrightness() throws JposException
    {
        mydebug("Jpos method called: getDeviceBrightness()");
        
        return this.deviceBrightness;
    }

    public int getDeviceColumns() throws JposException
    {
        mydebug("Jpos method called: getDeviceColumns()");
        
        return this.deviceColumns;
    }
    public int getDeviceDescriptors() throws JposException
    {
        mydebug("Jpos method called: getDeviceDescriptors()");
        
        return this.deviceDescriptors;
    }
    
    public int getDeviceRows() throws JposException
    {
        mydebug("Jpos method called: getDeviceRows()");
        
        return this.deviceRows;
    }
    
    public int getDeviceWindows() throws JposException
    {
        mydebug("Jpos method called: getDeviceWindows()");
        
        return this.deviceWindows;
    }

    public int getInterCharacterWait() throws JposException
    {
        mydebug("Jpos method called: getInterCharacterWait()");
        
        return this.interCharacterWait;
    }

    public int getMarqueeFormat() throws JposException
    {
        mydebug("Jpos method called: getMarqueeFormat()");
        
        return this.marqueeFormat;
    }

    public int getMarqueeRepeatWait() throws JposException
    {
        mydebug("Jpos method called: getMarqueeRepeatWait()");
        
        return this.marqueeRepeatWait;
    }

    public int getMarqueeType() throws JposException
    {
        mydebug("Jpos method called: getMarqueeType()");
        
        return this.marqueeType;
    }

    public int getMarqueeUnitWait() throws JposException
    {
        mydebug("Jpos method called: getMarqueeUnitWait()");
        
        return this.marqueeUnitWait;
    }

    public int getPowerNotify() throws JposException
    {
        mydebug("Jpos method called: getPowerNotify()");
        
        return this.powerNotify;
    }

    /**
     * Returns the value set in defineDefaultValue; no method in this class changes powerState
     * afterward.
     */
    public int getPowerState() throws JposException
    {
        mydebug("Jpos method called: getPowerState()");
        
        return this.powerState;
    }

    
    public int getRows() throws JposException
    {
        mydebug("Jpos method called: getRows()");
        
        return this.rows;
    }
    
    
    
    
    
    
    
    
    
    //--------------------------------------------
    //      Method(No implements:default value)
    //--------------------------------------------
    


    public void refreshWindow(int window)throws JposException
    {
        // Windows, scrolling and character set changes are not supported. Each of these methods
        // logs its arguments and throws JPOS_E_ILLEGAL.
        mydebug("Jpos method called: refreshWindow(), arguments: " + window);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    public void scrollText(int direction, int units) throws JposException
    {
        mydebug("Jpos method called: scrollText(), arguments: " + direction + "," + units);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    public void setCharacterSet(int characterSet) throws JposException
    {
        mydebug("Jpos method called: setCharacterSet(), arguments: " + characterSet);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    

    /**
     * Stores any value as given. Only getCurrentWindow reads it back; no output method uses it.
     */
    public void setCurrentWindow(int currentWindow) throws JposException
    {
        mydebug("Jpos method called: setCurrentWindow(), arguments: " + currentWindow);
        
        this.currentWindow = currentWindow;
    }

	/**
	 * Checks the enabled state first, then passes the column to the driver instance. Every
	 * negative code, including -3, becomes JPOS_E_ILLEGAL, unlike the text methods.
	 */
	public void setCursorColumn(int CursorColumn) throws JposException
    {
    	mydebug("Jpos method called: setCursorColumn(), arguments: " + CursorColumn);
        int        codeResponse = -1;

        if( !this.deviceEnabled )
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
        codeResponse = _myDspDrv.SetCursorX( CursorColumn );
		
        if( codeResponse < 0 )
        {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}
	/**
	 * Same rules as setCursorColumn, applied to the row.
	 */
	public void setCursorRow(int cursorRow) throws JposException
    {	
        mydebug("Jpos method called: setCursorRow(), arguments: " + cursorRow);
        int        codeResponse = -1;
		
        if( this.deviceEnabled )
        {
            codeResponse = _myDspDrv.SetCursorY( cursorRow );
			
            if( codeResponse < 0 )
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
    /**
     * true becomes mode 1 and false mode 0, the encoding getCursorUpdate reads back through mode >
     * 0.
     */
    public void setCursorUpdate(boolean cursorUpdate) throws JposException
    {	
    	mydebug("Jpos method called: setCursorUpdate(), arguments: " + cursorUpdate);
        int        codeResponse = -1;
        int        mode = 0;
		
        if( cursorUpdate )
        {
           	mode = 1;
        }
		
        if( this.deviceEnabled )
        {
            codeResponse = _myDspDrv.SetCursorUpdate( mode );
			
            if( codeResponse < 0 )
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
    public void setDescriptor(int descriptor, int attribute) throws JposException
    {
        mydebug("Jpos method called: setDescriptor(), arguments: " + descriptor + "," + attribute);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }




    /**
     * Accepts 0 to 100 inclusive. For example, 101 or -1 throws ILLEGAL before the driver is
     * called.
     */
    public void setDeviceBrightness(int deviceBrightness) throws JposException
    {
        mydebug("Jpos method called: setDeviceBrightness(), arguments: " + deviceBrightness);
        int        codeResponse = -1;
        
        if( this.deviceEnabled )
        {
            if (0 <= deviceBrightness && deviceBrightness <= 100)
            {
                codeResponse = epsonCashUtil.SetBrightness(deviceBrightness);
                
                if( codeResponse < 0){
                    // A -3 result returns without throwing and leaves the stored brightness
                    // unchanged.
                    if( codeResponse != -3 )
            	       {                   
                       mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                       throw new JposException(JposConst.JPOS_E_ILLEGAL);
                   	}	
                }else{
                    // With capBrightness false, as defineDefaultValue sets it, the stored
                    // brightness is the driver's non-negative return code, not the requested
                    // value. A request of 50 that returns 0 stores 0.
                    if (this.capBrightness)
                        this.deviceBrightness = deviceBrightness;
                    else
                        this.deviceBrightness = codeResponse;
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


    
    
    
    public void setInterCharacterWait(int interCharacterWait) throws JposException
    {
        mydebug("Jpos method called: setInterCharacterWait(), arguments: " + interCharacterWait);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    
    
    public void setMarqueeFormat(int marqueeFormat) throws JposException
    {
        mydebug("Jpos method called: setMarqueeFormat(), arguments: " + marqueeFormat);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    
    
    public void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException
    {
        mydebug("Jpos method called: setMarqueeRepeatWait(), arguments: " + marqueeRepeatWait);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    
    
    public void setMarqueeType(int marqueeType) throws JposException
    {
        mydebug("Jpos method called: setMarqueeType(), arguments: " + marqueeType);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    
    /**
     * The only marquee setter that succeeds. It stores the value without checks, and the next
     * open() resets it to 0.
     */
    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException
    {
        mydebug("Jpos method called: setMarqueeUnitWait(), arguments: " + marqueeUnitWait);
        
        this.marqueeUnitWait = marqueeUnitWait;	
	}

	
	
    /**
     * Accepted only while the device is disabled. JPOS_PN_DISABLED is then always taken;
     * JPOS_PN_ENABLED also needs capPowerReporting to differ from JPOS_PR_NONE. Any other value,
     * or any call while enabled, throws ILLEGAL.
     */
    public void setPowerNotify(int powerNotify) throws JposException
    {
        mydebug("Jpos method called: setPowerNotify(), arguments: " + powerNotify);
        
        if (!this.deviceEnabled
                && ((powerNotify == JposConst.JPOS_PN_DISABLED) || 
                    (powerNotify == JposConst.JPOS_PN_ENABLED && this.capPowerReporting != JposConst.JPOS_PR_NONE)))
        {
            this.powerNotify = powerNotify;
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }

    public boolean getCapBlinkRate() throws JposException
    {
        mydebug("Jpos method called: getCapBlinkRate()");
        
        return this.capBlinkRate;
    }

    public int getCapCursorType() throws JposException
    {
        mydebug("Jpos method called: getCapCursorType()");
        
        return this.capCursorType;
    }

    public boolean getCapCustomGlyph() throws JposException
    {
        mydebug("Jpos method called: getCapCustomGlyph()");
        
        return this.capCustomGlyph;
    }

    public int getCapReadBack() throws JposException
    {
        mydebug("Jpos method called: getCapReadBack()");
        
        return this.capReadBack;
    }

    public int getCapReverse() throws JposException
    {
        mydebug("Jpos method called: getCapReverse()");
        
        return this.capReverse;
    }

    /**
     * Throws even though blinkRate holds a value, so callers cannot read the 0 set in
     * defineDefaultValue.
     */
    public int getBlinkRate() throws JposException
    {
        mydebug("Jpos method called: getBlinkRate()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void setBlinkRate(int blinkRate) throws JposException
    {
        mydebug("Jpos method called: setBlinkRate(), arguments: " + blinkRate);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    public int getCursorType() throws JposException
    {
        mydebug("Jpos method called: getCursorType()");
        return cursorType;
    }

    public void setCursorType(int cursorType) throws JposException
    {
        mydebug("Jpos method called: setCursorType(), arguments: " + cursorType);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public String getCustomGlyphList() throws JposException
    {
        mydebug("Jpos method called: getCustomGlyphList()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public int getGlyphHeight() throws JposException
    {
        mydebug("Jpos method called: getGlyphHeight()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public int getGlyphWidth() throws JposException
    {
        mydebug("Jpos method called: getGlyphWidth()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void defineGlyph(int glyphCode, byte[] glyph) throws JposException
    {
        mydebug("Jpos method called: defineGlyph(), arguments: " + glyphCode);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /**
     * charData[0] is read for the log line, so the array needs at least one element before the
     * ILLEGAL is thrown.
     */
    public void readCharacterAtCursor(int[] charData) throws JposException
    {
        mydebug("Jpos method called: readCharacterAtCursor(), arguments: " + charData[0]);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public boolean getCapBitmap() throws JposException
    {
        mydebug("Jpos method called: getCapBitmap()");
        return this.capBitmap;
    }

    public boolean getCapScreenMode() throws JposException
    {
        mydebug("Jpos method called: getCapScreenMode()");
        return this.capScreenMode;
    }

    public boolean getCapMapCharacterSet() throws JposException
    {
        mydebug("Jpos method called: getCapMapCharacterSet()");
        return this.capMapCharacterSet;
    }

    public boolean getMapCharacterSet() throws JposException
    {
        mydebug("Jpos method called: getMapCharacterSet()");
        return this.mapCharacterSet;
    }

    /**
     * Stored and returned by getMapCharacterSet. displayText and displayTextAt do not read it.
     */
    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException
    {
        mydebug("Jpos method called: setMapCharacterSet(), arguments: " + mapCharacterSet);
	this.mapCharacterSet = mapCharacterSet;        
    }

    /**
     * Returns 0 from defineDefaultValue; no method here changes maximumX or maximumY.
     */
    public int getMaximumX() throws JposException
    {
        mydebug("Jpos method called: getMaximumX()");
	return maximumX;
    }

    public int getMaximumY() throws JposException
    {
        mydebug("Jpos method called: getMaximumY()");
        return maximumY;
    }

    public int getScreenMode() throws JposException
    {
        mydebug("Jpos method called: getScreenMode()");
        return screenMode;
    }

    public void setScreenMode(int screenMode) throws JposException
    {
        mydebug("Jpos method called: setScreenMode(), arguments: " + screenMode);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public String getScreenModeList() throws JposException
    {
        mydebug("Jpos method called: getScreenModeList()");
        return this.screenModeList;
    }

    public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException
    {
        mydebug("Jpos method called: displayBitmap(), arguments: " + fileName + "," + width + "," + alignmentX + "," + alignmentY);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException
    {
        mydebug("Jpos method called: setBitmap(), arguments: " + bitmapNumber + "," + fileName + "," + width + "," + alignmentX + "," + alignmentY);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    /**
     * Statistics and firmware update calls all throw ILLEGAL. getCapCompareFirmwareVersion, by
     * contrast, returns its field, which is false.
     */
    public boolean getCapStatisticsReporting() throws JposException
    {
        mydebug("Jpos method called: getCapStatisticsReporting()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public boolean getCapUpdateStatistics() throws JposException
    {
        mydebug("Jpos method called: getCapUpdateStatistics()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void resetStatistics(String statistics) throws JposException
    {
        mydebug("Jpos method called: resetStatistics(), arguments: " + statistics);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void retrieveStatistics(String[] statistics) throws JposException
    {
        // statistics[0] is read for the log line, so the array needs at least one element.
        mydebug("Jpos method called: retrieveStatistics(), arguments: " + statistics[0]);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void updateStatistics(String statistics) throws JposException
    {
        mydebug("Jpos method called: updateStatistics(), arguments: " + statistics);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public boolean getCapCompareFirmwareVersion() throws JposException
    {
        mydebug("Jpos method called: getCapCompareFirmwareVersion()");
        return this.capCompareFirmwareVersion;
    }

    public boolean getCapUpdateFirmware() throws JposException
    {
        mydebug("Jpos method called: getCapUpdateFirmware()");
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void compareFirmwareVersion(String fileName, int[] result) throws JposException
    {
        mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + fileName);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void updateFirmware(String fileName) throws JposException
    {
        mydebug("Jpos method called: updateFirmware(), arguments: " + fileName);
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

}
