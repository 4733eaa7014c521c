package epson.lineDisplay;

import epson.DeviceService;
import epson.epsonCashUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;

import static jpos.JposConst.JPOS_E_DISABLED;
import static jpos.JposConst.JPOS_E_ILLEGAL;
import static jpos.JposConst.JPOS_E_NOSERVICE;
import static jpos.JposConst.JPOS_S_CLOSED;
import static jpos.JposConst.JPOS_S_IDLE;

/**
 * JavaPOS LineDisplay service that passes text, cursor, brightness and health calls to the
 * epsonCashUtil2 driver. Capabilities are fixed in defineDefaultValue and never change afterwards.
 * Every optional feature (windows, marquee, glyphs, bitmaps, statistics, firmware) logs the call
 * and throws JPOS_E_ILLEGAL.
 */
public class lineDisplayService2 extends DeviceService implements LineDisplayService111 {
    private static final int _DISP_CRB_NONE = 0;

    // ---------------- Fields generated
    private boolean capBrightness;
    private boolean capDescriptors;
    private boolean capHMarquee;
    private boolean capICharWait;
    private boolean capVMarquee;
    private boolean capMapCharacterSet;
    private boolean mapCharacterSet;

    private String characterSetList;
    private String screenModeList;
    private String customGlyphList;
    private boolean capBitmap;
    private boolean capBlinkRate;
    private boolean capCustomGlyph;

    private boolean capStatisticsReporting;
    private boolean capUpdateStatistics;

    private boolean capCompareFirmwareVersion;

    private boolean capScreenMode;

    private int columns;
    private int currentWindow;
    private int capBlink;
    private int capCharacterSet;
    private int capPowerReporting;
    private int capCursorType;
    private int capReadBack;
    private int capReverse;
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
    // ---------------- end fields

    // ---------------- For epson's accessory
    private epsonCashUtil2 _myDspDrv;
    // -------------Epson's accessory

    private boolean overridePrinter = false;

    /**
     * Output stream of the debug file.
     */
    protected FileOutputStream sigfos = null;

    /**
     * If debug file open, It will be true.
     */
    protected boolean debugfileopen = false;

    /**
     * If debug option is open, It will be true.
     */
    protected boolean isdebug = false;

    /**
     * Debug file name for output.
     */
    String debugfilename = "";

    /**
     * Maximum debug file size for debugging.
     */
    String debugfilelength = "0";

    /**
     * Maximum debug file size as long.
     */
    long ldebuglength = 0;

    //Driver Version
    private String driverVersion = "V49";

    /**
     * The driver instance is created once per service object and kept across open and close.
     */
    public lineDisplayService2() {
        _myDspDrv = new epsonCashUtil2();
    }

    /**
     * Sets the default property values.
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
        // characterSetList must stay consistent with capCharacterSet and characterSet, which are
        // both 998.
        characterSetList = "998";
        // "2x20" must match deviceRows 2 and deviceColumns 20, and rows and columns as well.
        screenModeList = "2x20";
        customGlyphList = "";
        blinkRate = 0;
        // columns and rows describe the same 2x20 screen as deviceColumns and deviceRows.
        columns = 20;
        currentWindow = 0;
        // because of it is used in the getCapBlink function
        capBlink = 0;                                // DISP_CB_NOBLINK
        // because of it is used in the getCapCharacterSet function
        capCharacterSet = 998;                        // DISP_CS_ASCII
        // because of it is used in the getCapPowerReporting function
        capPowerReporting = 0;                        // JPOS_PR_NONE
        powerState = 2000;                            // JPOS_PS_UNKNOWN
        capCursorType = 0;                            // DISP_CT_NONE
        capReadBack = 0;                            // DISP_RB_NONE
        capReverse = 0;                                // DISP_CR_NONE
        characterSet = 998;                            // DISP_CS_ASCII
        // 100 is reported until a successful setDeviceBrightness stores the driver's value.
        deviceBrightness = 100;
        deviceColumns = 20;
        deviceDescriptors = 0;
        deviceRows = 2;
        deviceWindows = 0;
        interCharacterWait = 0;
        marqueeFormat = 0;
        marqueeRepeatWait = 0;
        marqueeType = 0;
        powerNotify = 0;                            // JPOS_PN_DISABLED
        marqueeUnitWait = 0;
        rows = 2;
        maximumX = 0;
        maximumY = 0;
        screenMode = 0;

        glyphHeight = 0;
        glyphWidth = 0;
    }

    /**
     * Device initialization.
     */
    private int displayInit() throws JposException {
        int i_ol = -1;
        Boolean b = null;
        // The JPOS entry holds overridePrinter as a Boolean or as text. The driver receives it as the
        // integer flag 1 or 0. A missing entry counts as false.
        b = Boolean.valueOf(String.valueOf(jposEntry.getPropertyValue("overridePrinter")).trim());
        overridePrinter = b.booleanValue();
        int iovr;
        if (overridePrinter) {
            iovr = 1;
        } else {
            iovr = 0;
        }
        // A negative result means the driver could not be opened; setDeviceEnabled reports it as
        // JPOS_E_NOSERVICE.
        i_ol = epsonCashUtil2.OpenDisplayDriver(port, baudrate, parity, databit, stopbit, iovr);
        return i_ol;
    }

    /**
     * Write string on debug file.
     */
    private void mydebug(String debugstring) {
        String dispdebugstr = "";
        // The open attempt happens once per instance. debugfileopen is set even when debugopen
        // fails or declines, so later calls never retry.
        if (!debugfileopen) {
            debugopen();
            debugfileopen = true;
        }
        if (isdebug) {
            try {
                // Time information
                Calendar cal = Calendar.getInstance();
                String data = "";
                String stringhour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                String stringminute = String.valueOf(cal.get(Calendar.MINUTE));
                String stringsecond = String.valueOf(cal.get(Calendar.SECOND));
                // Each time part is padded to two digits. Example: 9:05:03 becomes "09:05:03".
                if (stringhour.length() == 1) {
                    stringhour = "0" + stringhour;
                }
                if (stringminute.length() == 1) {
                    stringminute = "0" + stringminute;
                }
                if (stringsecond.length() == 1) {
                    stringsecond = "0" + stringsecond;
                }
                // End of time information
                data = stringhour + ":" + stringminute + ":" + stringsecond;
                // Each line reads "HH:mm:ss - text-" and ends with CR LF, as the session header
                // does.
                String tofilestring = data + " - " + debugstring + "-";
                dispdebugstr = dispdebugstr + tofilestring;
                tofilestring = tofilestring + (char) 13 + (char) 10;
                // getBytes uses the platform default charset. The flush makes each line reach the
                // file before the call returns.
                sigfos.write(tofilestring.getBytes());
                sigfos.flush();
            } catch (IOException e) {
                // Write errors only go to standard output, so logging can never make a JavaPOS
                // call fail.
                System.out.println("Exception in mydebug(): " + e);
            }
        }
    }

    /**
     * Create(if it doesn't exist) and open debug file.
     */
    private void debugopen() {
        try {
            if (debugfilename != "") {
                File debugFile = new File(debugfilename);
                // File.length() returns 0 for a file that does not exist, so a missing file is
                // created whenever the limit is above 0.
                long lenFile = debugFile.length();
                // The size limit is checked only when the file is opened, so the file can grow
                // past it during a session. Example: with debugFileLength "1048576" and an
                // existing 2000-byte file, logging appends. Once the file is 1048576 bytes or more
                // at open, that session logs nothing.
                if (lenFile < ldebuglength) {
                    Date data = new Date();
                    // The file is opened in append mode, so each session adds a header after
                    // earlier output instead of replacing it.
                    sigfos = new FileOutputStream(debugfilename, true);
                    // The session header holds the driver version and the current time, followed
                    // by CR LF.
                    String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------" + (char) 13 + (char) 10;
                    sigfos.write(tofilestring.getBytes());
                    sigfos.flush();
                    isdebug = true;
                } else {
                    isdebug = false;
                }
            } else {
                isdebug = false;
            }

        } catch (IOException e) {
            // Any I/O failure while opening leaves debugging off for the session.
            System.out.println("Exception in debugopen(): " + e);
            isdebug = false;
        }
    }

    /**
     * From jpos spec.
     */
    public void open(String l, EventCallbacks eventCallbacks) throws JposException {
        super.open(l, eventCallbacks);
        this.eventCallbacks = eventCallbacks;
        // The state is set to idle right after the base open and before configuration is read.
        state = JPOS_S_IDLE;

        // Defaults are reset on every open, so capabilities and properties never carry over from
        // an earlier session.
        defineDefaultValue();

        try {
            String trueCodePage = "";
            trueCodePage = (String) jposEntry.getPropertyValue("printerCodePage");
            // A missing or empty printerCodePage falls back to Cp437.
            if (trueCodePage == null || trueCodePage.equals("")) {
                trueCodePage = "Cp437";
            }
            // Any exception from reading the property or setting the code page is swallowed.
            // open() carries on with whatever code page the driver already had.
            epsonCashUtil2.setCodePage(trueCodePage);
        } catch (Exception e) {
        }

        try {
            debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
            // A missing name is replaced so that later code never sees null.
            if (debugfilename == null) {
                debugfilename = "";
            }
        } catch (Exception e) {
        }

        try {
            debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
            // A missing length is replaced with "0", which parses to a limit of zero.
            if (debugfilelength == null) {
                debugfilelength = "0";
            }
            // A non-numeric length falls to the catch and becomes 0. With a limit of 0 no file
            // length is below it, so debugging stays off.
            ldebuglength = Long.parseLong(debugfilelength);

        } catch (Exception ex) {
            // A failed parse disables the size allowance instead of failing open().
            ldebuglength = 0;
        }

        // Start of Debugging Open
        mydebug("Jpos method called: open(), arguments: " + l + "," + eventCallbacks);
        // End of Debugging Open
    }

    /**
     * From jpos spec.
     */
    public void close() throws JposException {
        // Start of Debugging Open
        mydebug("Jpos method called: close()");
        // End of Debugging Open
        if (claimed) {
            // Release runs before the state becomes closed and before the base close. While the
            // device is still claimed, it also closes an enabled driver.
            this.release();
        }
        else if (deviceEnabled) {
            this.setDeviceEnabled(false);
        }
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
        debugfileopen = false;
    }

    /**
     * From jpos spec.
     */
    public void setDeviceEnabled(boolean flag) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setDeviceEnabled(), arguments: " + flag);
        // End of Debugging
        if (flag && !deviceEnabled) {
            // The driver is opened only on a false-to-true change. Enabling an already enabled
            // device does nothing.
            int i_ol = displayInit();
            if (i_ol < 0) {
                // Start of Debugging
                mydebug("Jpos Exception: JPOS_E_NOSERVICE");
                // End of Debugging
                throw new JposException(JPOS_E_NOSERVICE);
            }
        } else if (!flag && deviceEnabled) {
            // Cancel Driver
            epsonCashUtil2.CloseDisplayDriver();
        }
        // deviceEnabled changes only after displayInit succeeds. A failed enable throws before
        // this line and leaves the device disabled.
        deviceEnabled = flag;
    }

    /**
     * The timeout is only logged; claim never waits and never fails.
     */
    public void claim(int timeout) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: claim(), arguments: " + timeout);
        // End of Debugging
        claimed = true;
    }

    public void release() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: release()");
        // End of Debugging
        if (claimed) {
            // claimed is cleared first. The driver is closed only while enabled, so a second
            // release does nothing.
            claimed = false;

            if (deviceEnabled) {
                // deviceEnabled is cleared together with the driver close, so a later
                // setDeviceEnabled(true) reopens the driver.
                deviceEnabled = false;
                epsonCashUtil2.CloseDisplayDriver();
            }
        }
    }

    public void directIO(int command, int[] data, Object object) throws
            JposException {
        // Start of Debugging
        mydebug("Jpos method called: directIO(), arguments: " + command + "," + data[0]);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public String getCheckHealthText() throws
            JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCheckHealthText()");
        // End of Debugging
        if (deviceEnabled) {
            // The text is fetched from the driver on every call and cached in checkHealthText
            // before it is returned.
            checkHealthText = epsonCashUtil2.GetCheckHealthText();
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            // End of Debugging
            throw new JposException(JPOS_E_DISABLED);
        }
        return checkHealthText;
    }

    public void checkHealth(int level) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: checkHealth(), arguments: " + level);
        // End of Debugging
        if (deviceEnabled) {
            int i_ol = epsonCashUtil2.CheckHealth(level);
            // Any negative driver result is reported as JPOS_E_ILLEGAL.
            if (i_ol < 0) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            // End of Debugging
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public void clearDescriptors() throws
            JposException {
        // Start of Debugging
        mydebug("Jpos method called: clearDescriptors()");
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void clearText() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: clearText()");
        // End of Debugging
        if (deviceEnabled) {
            int i_ol = epsonCashUtil2.ClearDisplay();
            // A -3 from the driver is not treated as a failure; only other negative results throw.
            if (i_ol < 0 && i_ol != -3) {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            // End of Debugging
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public void createWindow(int viewportRow, int viewportColumn, int windowHeight, int windowWidth, int rowAlignment, int columnAlignment) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: createWindow(), arguments: " + viewportRow + "," + viewportColumn + "," + windowHeight + "," + windowWidth + "," + rowAlignment + "," + columnAlignment);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void destroyWindow() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: destroyWindow()");
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void displayText(String data, int attribute) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: displayText(), arguments: " + data + "," + attribute);
        // End of Debugging
        if (attribute == 0) {
            if (deviceEnabled) {
                int i_ol = epsonCashUtil2.WriteDisplay(data);
                // As in clearText, -3 counts as success here.
                if (i_ol < 0 && i_ol != -3) {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JPOS_E_ILLEGAL);
                }
            } else {
                // Start of Debugging
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                // End of Debugging
                throw new JposException(JPOS_E_DISABLED);
            }
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            // End of Debugging
            throw new JposException(JPOS_E_ILLEGAL);
        }
    }

    public void displayTextAt(int row, int column, String data, int attribute) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: displayTextAt(), arguments: " + row + "," + column + "," + data + "," + attribute);
        // End of Debugging
        if (attribute == 0) {
            if (deviceEnabled) {
                // The driver takes column before row, the reverse of the JavaPOS argument order,
                // so keep the swap when editing this call.
                int i_ol = epsonCashUtil2.WriteDisplayXY(column, row, data);
                // As in clearText, -3 counts as success here.
                if (i_ol < 0 && i_ol != -3) {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(JPOS_E_ILLEGAL);
                }
            } else {
                // Start of Debugging
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                // End of Debugging
                throw new JposException(JPOS_E_DISABLED);
            }
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            // End of Debugging
            throw new JposException(JPOS_E_ILLEGAL);
        }
    }

    public int getCapBlink() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapBlink()");
        // End of Debugging

        return capBlink;
    }

    public boolean getCapBrightness() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapBrightness()");
        // End of Debugging

        return capBrightness;
    }

    public int getCapCharacterSet() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapCharacterSet()");
        // End of Debugging

        return capCharacterSet;
    }

    public boolean getCapDescriptors() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapDescriptors()");
        // End of Debugging

        return capDescriptors;
    }

    public boolean getCapHMarquee() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapHMarquee()");
        // End of Debugging

        return capHMarquee;
    }

    public boolean getCapICharWait() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapICharWait()");
        // End of Debugging

        return capICharWait;
    }

    public int getCapPowerReporting() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapPowerReporting()");
        // End of Debugging

        return capPowerReporting;
    }

    public boolean getCapVMarquee() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapVMarquee()");
        // End of Debugging

        return capVMarquee;
    }

    public int getCharacterSet() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCharacterSet()");
        // End of Debugging

        return characterSet;
    }

    public String getCharacterSetList() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCharacterSetList()");
        // End of Debugging

        return characterSetList;
    }

    public int getColumns() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getColumns()");
        // End of Debugging

        return columns;
    }

    public int getCurrentWindow() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCurrentWindow()");
        // End of Debugging

        return currentWindow;
    }

    public int getCursorColumn() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCursorColumn()");
        // End of Debugging

        if (deviceEnabled) {
            // Cursor calls go through the _myDspDrv instance; the other driver calls are static.
            return _myDspDrv.GetCursorX();
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            // End of Debugging
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public int getCursorRow() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCursorRow()");
        // End of Debugging
        if (deviceEnabled) {
            return _myDspDrv.GetCursorY();
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            // End of Debugging
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public boolean getCursorUpdate() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCursorUpdate()");
        // End of Debugging
        if (deviceEnabled) {
            int mode = 0;
            boolean cupd = false;
            mode = _myDspDrv.GetCursorUpdate();
            // Zero or any negative driver value reads as false, and no exception is thrown for it.
            if (mode > 0) {
                cupd = true;
            }
            return cupd;
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            // End of Debugging
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public int getDeviceBrightness() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getDeviceBrightness()");
        // End of Debugging

        return deviceBrightness;
    }

    public int getDeviceColumns() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getDeviceColumns()");
        // End of Debugging

        return deviceColumns;
    }

    public int getDeviceDescriptors() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getDeviceDescriptors()");
        // End of Debugging

        return deviceDescriptors;
    }

    public int getDeviceRows() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getDeviceRows()");
        // End of Debugging

        return deviceRows;
    }

    public int getDeviceWindows() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getDeviceWindows()");
        // End of Debugging

        return deviceWindows;
    }

    public int getInterCharacterWait() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getInterCharacterWait()");
        // End of Debugging

        return interCharacterWait;
    }

    public int getMarqueeFormat() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getMarqueeFormat()");
        // End of Debugging

        return marqueeFormat;
    }

    public int getMarqueeRepeatWait() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getMarqueeRepeatWait()");
        // End of Debugging

        return marqueeRepeatWait;
    }

    public int getMarqueeType() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getMarqueeType()");
        // End of Debugging

        return marqueeType;
    }

    public int getMarqueeUnitWait() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getMarqueeUnitWait()");
        // End of Debugging

        return marqueeUnitWait;
    }

    public int getPowerNotify() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getPowerNotify()");
        // End of Debugging

        return powerNotify;
    }

    public int getPowerState() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getPowerState()");
        // End of Debugging

        return powerState;
    }

    public int getRows() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getRows()");
        // End of Debugging

        return rows;
    }

    public void refreshWindow(int window) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: refreshWindow(), arguments: " + window);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void scrollText(int direction, int units) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: scrollText(), arguments: " + direction + "," + units);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setCharacterSet(int characterSet) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setCharacterSet(), arguments: " + characterSet);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * The window number is stored without validation or a driver call, although deviceWindows is
     * 0.
     */
    public void setCurrentWindow(int window) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setCurrentWindow(), arguments: " + window);
        // End of Debugging

        this.currentWindow = window;
    }

    public void setCursorColumn(int column) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setCursorColumn(), arguments: " + column);
        // End of Debugging

        if (deviceEnabled) {
            int i_ol = _myDspDrv.SetCursorX(column);
            // Any negative driver result becomes JPOS_E_ILLEGAL.
            if (i_ol < 0) {
                // Start of Debugging
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                // End of Debugging
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            // End of Debugging
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public void setCursorRow(int row) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setCursorRow(), arguments: " + row);
        // End of Debugging
        if (deviceEnabled) {
            int i_ol = _myDspDrv.SetCursorY(row);
            // Any negative driver result becomes JPOS_E_ILLEGAL.
            if (i_ol < 0) {
                // Start of Debugging
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                // End of Debugging
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            // End of Debugging
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public void setCursorUpdate(boolean update) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setCursorUpdate(), arguments: " + update);
        // End of Debugging
        int mode = 0;
        if (update) {
            // JavaPOS true maps to driver mode 1 and false to 0.
            mode = 1;
        }
        if (deviceEnabled) {
            int i_ol = _myDspDrv.SetCursorUpdate(mode);
            // Any negative driver result becomes JPOS_E_ILLEGAL.
            if (i_ol < 0) {
                // Start of Debugging
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                // End of Debugging
                throw new JposException(JPOS_E_ILLEGAL);
            }
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            // End of Debugging
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public void setDescriptor(int descriptor, int attribute) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setDescriptor(), arguments: " + descriptor + "," + attribute);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setDeviceBrightness(int brightness) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setDeviceBrightness(), arguments: " + brightness);
        // End of Debugging

        if (deviceEnabled) {
            // The range check is inclusive, 0 to 100. It runs before the driver call, so a value
            // such as 101 never reaches the driver.
            if (brightness < 0 || brightness > 100) {
                // Start of Debugging
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                // End of Debugging
                throw new JposException(JPOS_E_ILLEGAL);
            } else {
                int i_ol = epsonCashUtil2.SetBrightness(brightness);
                if (i_ol < 0) {
                    // A -3 result is passed over without an exception, and deviceBrightness keeps
                    // its previous value. Any other negative result throws JPOS_E_ILLEGAL.
                    if (i_ol != -3) {
                        // Start of Debugging
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        // End of Debugging
                        throw new JposException(JPOS_E_ILLEGAL);
                    }
                } else {
                    // capBrightness is only ever set to false in this class, so the stored
                    // brightness is the driver's return value rather than the requested one.
                    if (capBrightness) {
                        deviceBrightness = brightness;
                    } else {
                        deviceBrightness = i_ol;
                    }
                }
            }
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            // End of Debugging
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    public void setInterCharacterWait(int interCharacterWait) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setInterCharacterWait(), arguments: " + interCharacterWait);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setMarqueeFormat(int marqueeFormat) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setMarqueeFormat(), arguments: " + marqueeFormat);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setMarqueeRepeatWait(), arguments: " + marqueeRepeatWait);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setMarqueeType(int marqueeType) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setMarqueeType(), arguments: " + marqueeType);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * The value is stored without validation, but no marquee is ever run with it.
     */
    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setMarqueeUnitWait(), arguments: " + marqueeUnitWait);
        // End of Debugging

        this.marqueeUnitWait = marqueeUnitWait;
    }

    public void setPowerNotify(int powerNotify) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setPowerNotify(), arguments: " + powerNotify);
        // End of Debugging
        if (!deviceEnabled && ((powerNotify == 0) || (powerNotify == 1 && capPowerReporting != 0))) {
            this.powerNotify = powerNotify;
        } else {
            // Start of Debugging
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            // End of Debugging
            throw new JposException(JPOS_E_ILLEGAL);
        }
    }

    public boolean getCapBlinkRate() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapBlinkRate()");
        // End of Debugging

        return capBlinkRate;
    }

    public int getCapCursorType() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapCursorType()");
        // End of Debugging

        return capCursorType;
    }

    public boolean getCapCustomGlyph() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapCustomGlyph()");
        // End of Debugging

        return capCustomGlyph;
    }

    public int getCapReadBack() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapReadBack()");
        // End of Debugging

        return capReadBack;
    }

    public int getCapReverse() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapReverse()");
        // End of Debugging

        return capReverse;
    }

    public int getBlinkRate() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getBlinkRate()");
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setBlinkRate(int blinkRate) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setBlinkRate(), arguments: " + blinkRate);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public int getCursorType() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCursorType()");
        // End of Debugging
        //not supported
        return cursorType;
    }

    public void setCursorType(int cursorType) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setCursorType(), arguments: " + cursorType);
        // End of Debugging
        //not supported
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public String getCustomGlyphList() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCustomGlyphList()");
        // End of Debugging
        //not supported
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public int getGlyphHeight() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getGlyphHeight()");
        // End of Debugging
        //not supported
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public int getGlyphWidth() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getGlyphWidth()");
        // End of Debugging
        //not supported
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void defineGlyph(int asciiCode, byte[] glyph) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: defineGlyph(), arguments: " + asciiCode);
        // End of Debugging
        //not supported
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void readCharacterAtCursor(int[] asciiData) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: readCharacterAtCursor(), arguments: " + asciiData[0]);
        // End of Debugging
        //not supported
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapBitmap() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapBitmap()");
        // End of Debugging

        return capBitmap;
    }

    public boolean getCapScreenMode() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapScreenMode()");
        // End of Debugging

        return capScreenMode;
    }

    public boolean getCapMapCharacterSet() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapMapCharacterSet()");
        // End of Debugging

        return capMapCharacterSet;
    }

    public boolean getMapCharacterSet() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getMapCharacterSet()");
        // End of Debugging

        return mapCharacterSet;
    }

    /**
     * Only the flag is stored; no character mapping in this class reads it.
     */
    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setMapCharacterSet(), arguments: " + mapCharacterSet);
        // End of Debugging

        this.mapCharacterSet = mapCharacterSet;
    }

    public int getMaximumX() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getMaximumX()");
        // End of Debugging

        return maximumX;
    }

    public int getMaximumY() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getMaximumY()");
        // End of Debugging

        return maximumY;
    }

    public int getScreenMode() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getScreenMode()");
        // End of Debugging

        return screenMode;
    }

    public void setScreenMode(int n) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setScreenMode(), arguments: " + n);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public String getScreenModeList() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getScreenModeList()");
        // End of Debugging

        return screenModeList;
    }

    public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: displayBitmap(), arguments: " + fileName + "," + width + "," + alignmentX + "," + alignmentY);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: setBitmap(), arguments: " + bitmapNumber + "," + fileName + "," + width + "," + alignmentX + "," + alignmentY);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapStatisticsReporting() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapStatisticsReporting()");
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapUpdateStatistics() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapUpdateStatistics()");
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void resetStatistics(String statisticsBuffer) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsBuffer);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void retrieveStatistics(String[] pStatisticsBuffer) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: retrieveStatistics(), arguments: " + pStatisticsBuffer[0]);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void updateStatistics(String statisticsBuffer) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: updateStatistics(), arguments: " + statisticsBuffer);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapCompareFirmwareVersion() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapCompareFirmwareVersion()");
        // End of Debugging

        return capCompareFirmwareVersion;
    }

    public boolean getCapUpdateFirmware() throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: getCapUpdateFirmware()");
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void compareFirmwareVersion(String firmwareFileName, int[] pResult) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void updateFirmware(String firmwareFileName) throws JposException {
        // Start of Debugging
        mydebug("Jpos method called: updateFirmware(), arguments: " + firmwareFileName);
        // End of Debugging
        // Start of Debugging
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        // End of Debugging
        throw new JposException(JPOS_E_ILLEGAL);
    }
}
