/*
 * Implements a JavaPOS fiscal printer service that passes each device operation to static calls on
 * epsonCashUtil7 and turns its negative return codes into JposException. open reads the registry
 * properties into fields and creates the event queues, claim marks the device claimed, and
 * setDeviceEnabled(true) initializes the printer, reads the journal and receipt states, sets the
 * slip capabilities from the printer model and starts the status-update thread. Most other methods
 * need deviceEnabled, and the begin methods also need printerState to be 1. memoEJFile opens a
 * pair of append-mode text files and sorts the electronic journal lines read from the printer
 * between them, using the shared bSha flag.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil7;

import java.io.FileOutputStream;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService111;

/**
 * The lifecycle is open, claim, setDeviceEnabled(true), then the fiscal calls; release and close
 * undo it in reverse, with release disabling the device before it clears the claim.
 */
public class fiscalPrinterService7 extends DeviceService
        implements FiscalPrinterService111 {

    /**
     * Created again on each open, though the methods shown call epsonCashUtil7 statically rather
     * than through this instance.
     */
    public epsonCashUtil7 _cDU;

    /**
     * The slip capability flags are set from the printer model in setDeviceEnabled;
     * capPredefinedPaymentLines, capAdditionalLines and capSubtotal come from registry properties
     * in open, and capCheckTotal copies capSubtotal.
     */
    private boolean capAdditionalLines;
    private boolean capPredefinedPaymentLines;
    private boolean capSlpEmptySensor;
    private boolean capSlpFiscalDocument;
    private boolean capSlpFullSlip;
    private boolean capSlpNearEndSensor;
    private boolean capSlpPresent;
    private boolean capSubtotal;
    private boolean capCheckTotal;

    /**
     * Number of VAT rates supported
     */
    private int numVatRates;

    /**
     * The Power Notify value
     */
    private int powerNotify = 0;

    /**
     * The States of the POS Printer Power
     */
    private int powerState;

    /**
     * The current state of the POS Printer
     */
    private int printerState;

    /**
     * The current slip selection
     */
    private int slipSelection;

    /**
     * Type of Fiscal Receipt
     */
    private int fiscalReceiptType;

    /**
     * PreLine
     */
    private String preLine;

    /**
     * Post Line
     */
    private String postLine;

    /**
     * Z day total flag
     */
    private int ZDayTotal = 0;

    /**
     * Fixed Payment Line
     */
    private int fixedPaymentLine = 1;

    /**
     * Normalized in open to exactly three characters, with "xxx" kept for an empty or unreadable
     * value.
     */
    private String cashPOSID = "xxx";

    /**
     * True only while the device is enabled and the pollStatus property allows polling; open,
     * release and disabling set it back to false.
     */
    private boolean readerStatus;

    /**
     * If status monitoring is polling status or not
     */
    private boolean pollStatus = true;

    /**
     * The status of the Journal Printer
     */
    private int journalPrinterStatus = 0;

    /**
     * The status of the Receipt Printer
     */
    private int receiptPrinterStatus = 0;

    /**
     * List of Async Objects pending
     */
    private Vector asyncObjectVector = null;

    /**
     * List of eventsStatusUpdateQueue system to wait ASYNC events
     */
    private Vector eventsStatusUpdateQueue = null;

    /**
     * List of error events
     */
    private Vector eventErrorQueue = null;

    /**
     * List of OutputCompleteEvent system to wait ASYNC events
     */
    private Vector outputCompleteEventQueue = null;

    /**
     * Status update handler thread
     */
    private eventsStateUpdateHandler eSU;

    /**
     * The status of the Power Printer
     */
    private int powerPrinterStatus = 0;

    /**
     * Read from the debugFileName property in open; null becomes "".
     */
    private String debugfilename = "";

    /**
     * Converted to the printer code page and passed, with the parsed length, to SetDebugFileName
     * during open.
     */
    private String debugCfilename = "";

    /**
     * Raw text of the debugFileLength property, parsed into ldebuglength.
     */
    String debugfilelength = "0";

    /**
     * Falls back to 0 when the property is missing or is not a valid long.
     */
    long ldebuglength = 0;

    /**
     * the true code page
     */
    private String trueCodePage = "";

    /**
     * For command raw IO
     */
    private boolean rawIoEnabled = false;

    /**
     * "01" gives four VAT rates and any other code gives nine; "03" also turns on the EJ download
     * check in setDeviceEnabled.
     */
    private String fpCountryCode = "";

    /**
     * Empty when the ejFileName property is missing or blank.
     */
    private String ejFileName = "";

    /**
     * Prefixes every EJ file name that memoEJFile builds; the default is "XXX".
     */
    private String fiscalLogo = "";

    /**
     * EJ and SHA output files
     */
    protected FileOutputStream memoEj = null;
    /**
     * Receives the EJ lines flagged "20"; opened together with memoEj when memoEJFile is called
     * with offset 0.
     */
    protected FileOutputStream memoSha = null;
    /**
     * Once set, EJ lines without the flag are no longer written to memoEj until an empty response
     * from the printer clears it.
     */
    protected boolean bSha = false;

    /**
     * for trailer file
     */
    private String trailerFileName = "";
    /**
     * Taken from the printQuantityIfOne Boolean property; a missing or non-Boolean value gives
     * false.
     */
    private boolean printQuantityIfOne = false;

    /**
     * Writes an EJ line read from the printer to the EJ files
     *
     * @param strRoot root directory
     * @param strDirEJ EJ directory
     * @param offSet 0 to create the files first
     *
     * @return 1 on success, 0 when there is no data, -1 on failure
     */
    private int memoEJFile(String strRoot, String strDirEJ, int offSet) {
        // Stays 1 unless a file cannot be opened or written or the printer line is malformed; an
        // empty line from the printer gives 0.
        int codeResponse = 1;
        String strResponse = "";
        String strDir = "";
        String strPRD = "";
        String strTime = "";
        byte[] newBytes = (byte[]) null;

        // Only offset 0 builds the directories and opens both output files; any other offset is
        // forced to 1 and only reads and writes the next line, so the streams from an earlier
        // offset-0 call must still be open.
        if (offSet == 0) {
            if (strRoot == null) {
                strRoot = "";
            }
            if (strRoot != "") {
                try {
                    // A backslash is appended before mkdirs, so the root "C:\EJ" becomes "C:\EJ\";
                    // if directory creation throws, the root is dropped and the files go to the
                    // working directory.
                    strRoot = strRoot + "\\";
                    java.io.File Dfile = new java.io.File(strRoot);
                    if (Dfile.exists() == false) {
                        Dfile.mkdirs();
                    }
                } catch (Exception e) {
                    strRoot = "";
                }
            } else {
                strRoot = "";
            }
            if (strDirEJ == null) {
                strDirEJ = "";
            }
            if (strDirEJ != "") {
                try {
                    // The EJ folder is nested under the root, for example "C:\EJ\" plus "DAY"
                    // gives "C:\EJ\DAY\"; if creation fails the files go in the root instead.
                    strDir = strRoot + strDirEJ + "\\";
                    java.io.File Dfile1 = new java.io.File(strDir);
                    if (Dfile1.exists() == false) {
                        Dfile1.mkdirs();
                    }
                } catch (Exception e) {
                    strDir = strRoot;
                }
            } else {
                strDir = strRoot;
            }

            try {
                String[] dati = {""};
                int[] val2 = new int[1];
                dati[0] = "";
                // Index 9 of getData fills dati[0], which becomes part of the file name; if the
                // read fails, ten zeros are used.
                this.getData(9, val2, dati);
                strPRD = dati[0];
            } catch (jpos.JposException ex) {
                strPRD = "0000000000";
            }

            try {
                String[] data = {""};
                String myDate = "";
                this.getDate(data);
                myDate = data[0];
                // Reorders the date text by character pairs 6-7, 2-3 and 0-1, so "12345678"
                // becomes "783412"; a shorter string or a failed read gives "000000".
                if (myDate.length() >= 8) {
                    String strDay = myDate.substring(6, 8);
                    strDay += myDate.substring(2, 4);
                    strDay += myDate.substring(0, 2);
                    strTime = strDay;
                } else {
                    strTime = "000000";
                }
            } catch (jpos.JposException ex) {
                strTime = "000000";
            }

            String fileNameEJ = "";
            // With root "C:\EJ", folder "DAY", logo "XXX", the fallback value and a failed date
            // read, the name is "C:\EJ\DAY\XXX0000000000DAY000000_a.txt", and the companion file
            // ends in "_b.txt".
            fileNameEJ = strDir + fiscalLogo + strPRD + strDirEJ + strTime
                    + "_a" + ".txt";

            try {
                java.io.File memoFile = new java.io.File(fileNameEJ);
                memoFile.exists();
                // Append mode means that reopening on the same day adds to the existing files
                // instead of truncating them.
                memoEj = new FileOutputStream(fileNameEJ, true);
                memoEj.flush();
            } catch (Exception e) {
                // Returning here leaves the SHA stream unopened, so later non-zero offsets have
                // nothing to write the flagged lines to.
                codeResponse = -1;
                return codeResponse;
            }
            String fileNameSHA = "";
            fileNameSHA = strDir + fiscalLogo + strPRD + strDirEJ + strTime
                    + "_b" + ".txt";
            try {
                java.io.File shaFile = new java.io.File(fileNameSHA);
                shaFile.exists();
                memoSha = new FileOutputStream(fileNameSHA, true);
                memoSha.flush();
            } catch (Exception e) {
                codeResponse = -1;
                return codeResponse;
            }
        } else {
            offSet = 1;
        }

        newBytes = new byte[strDirEJ.length()];
        // The EJ folder name, encoded in the printer code page, is what GetEJData receives
        // together with the offset.
        newBytes = this.changeCodePage(trueCodePage, strDirEJ);

        // Forty text bytes plus CR LF; the bytes stay zero when the reply is shorter than 56
        // bytes.
        byte[] bLine = new byte[42];
        try {
            byte[] flg;
            flg = epsonCashUtil7.GetEJData(newBytes, offSet);
            // copy up to 40 characters of the line text
            if (flg.length >= 56) {
                int j = 0;
                // Copies reply bytes 17 through 56 into bLine positions 0 through 39.
                for (int i = 17; i < 57 && i < flg.length; i++) {
                    bLine[j] = flg[i];
                    j++;
                }
            }

            // Any failure while reading or decoding becomes "err", which is shorter than 56
            // characters and therefore ends as -1.
            strResponse = new String(flg, trueCodePage);
        } catch (Exception e) {
            strResponse = "err";
        }
        // An empty reply means there is no more journal data and also resets the SHA routing for
        // the next pass.
        if (strResponse.equals("")) {
            codeResponse = 0;
            bSha = false;
        } else {
            if (strResponse.length() >= 56) {
                codeResponse = 1;
                try {
                    // lines flagged "20" go to the SHA file
                    if (strResponse.substring(14, 16).equals("20")) {
                        strResponse = strResponse.substring(17, Math.min(57, strResponse.length())) + "\r\n";
                        bLine[40] = (byte) 0x0d;
                        bLine[41] = (byte) 0x0a;
                        memoSha.write(bLine);
                        memoSha.flush();
                        bSha = true;
                    } else {
                        if (bSha == false) {
                            strResponse = strResponse.substring(17, Math.min(57, strResponse.length())) + "\r\n";
                            bLine[40] = (byte) 0x0d;
                            bLine[41] = (byte) 0x0a;
                            memoEj.write(bLine);
                            memoEj.flush();
                            bSha = false;
                        }
                    }
                } catch (Exception e) {
                    codeResponse = -1;
                    return codeResponse;
                }
            } else {
                // A reply with between 1 and 55 characters is too short to hold the flag and the
                // 40-character text.
                codeResponse = -1;
            }
        }
        return codeResponse;
    }

    // ////////////////////////////////////////////////////////////////////////
    // * CONTROLLO DEL DISPOSITIVO
    // ////////////////////////////////////////////////////////////////////////
    public void open(String logicalName, EventCallbacks callbacks)
            throws JposException {
        // The superclass open runs first; the queues are then replaced on every open, which
        // discards events from an earlier session.
        super.open(logicalName, callbacks);
        Boolean b = null;
        eventCallbacks = callbacks;
        asyncObjectVector = new Vector();
        eventErrorQueue = new Vector();
        outputCompleteEventQueue = new Vector();
        eventsStatusUpdateQueue = new Vector();
        _cDU = new epsonCashUtil7();

        // Defaults are set before the properties are read, so a present property overrides its
        // default and a missing one keeps it.
        defineDefaultValue();

        try {
            // This code page encodes every text sent to the printer through changeCodePage and
            // decodes the EJ replies; Cp437 is used when the property is blank.
            trueCodePage = (String) jposEntry.getPropertyValue("printerCodePage");
            if ((trueCodePage == null) || (trueCodePage.equals(""))) {
                trueCodePage = "Cp437";
            }
        } catch (Exception e) {
        }

        try {
            // A non-numeric value makes parseLong throw, which leaves the length at 0.
            debugfilelength = (String) jposEntry.getPropertyValue("debugFileLength");
            if (debugfilelength == null) {
                debugfilelength = "0";
            }
            ldebuglength = Long.parseLong(debugfilelength);
        } catch (Exception e) {
            ldebuglength = 0;
        }

        try {
            debugCfilename = (String) jposEntry.getPropertyValue("debugCFileName");
            if (debugCfilename == null) {
                debugCfilename = "";
            }
            int resp = -1;
            byte[] newBytes = new byte[debugCfilename.length()];
            newBytes = this.changeCodePage(trueCodePage, debugCfilename);
            resp = epsonCashUtil7.SetDebugFileName(newBytes, ldebuglength);
        } catch (Exception e) {
        }

        try {
            debugfilename = (String) jposEntry.getPropertyValue("debugFileName");
            if (debugfilename == null) {
                debugfilename = "";
            }
        } catch (Exception e) {
        }

        try {
            // These three reads share one try block, so a failed cast on countryCode skips
            // ejFileName and fiscalLogo, and they keep their initial values.
            fpCountryCode = (String) jposEntry.getPropertyValue("countryCode");
            if ((fpCountryCode == null) || (fpCountryCode.equals(""))) {
                fpCountryCode = "01";
            }
            ejFileName = (String) jposEntry.getPropertyValue("ejFileName");
            if ((ejFileName == null) || (ejFileName.equals(""))) {
                ejFileName = "";
            }
            fiscalLogo = (String) jposEntry.getPropertyValue("fiscalLogo");
            if ((fiscalLogo == null) || (fiscalLogo.equals(""))) {
                fiscalLogo = "XXX";
            }
        } catch (Exception e) {
        }

        try {
            trailerFileName = (String) jposEntry.getPropertyValue("trailerFileName");
            if (trailerFileName == null) {
                trailerFileName = "";
            }
            if (trailerFileName == "") {
                trailerFileName = "";
            }
        } catch (Exception e) {
        }

        try {
            // A missing property gives a null Boolean, and the NullPointerException from
            // booleanValue lands in the catch, which sets false.
            b = (Boolean) jposEntry.getPropertyValue("printQuantityIfOne");
            printQuantityIfOne = b.booleanValue();
        } catch (Exception e) {
            printQuantityIfOne = false;
        }

        // These reads share one try block. A missing Boolean property leaves its field at the
        // default, and the reads after it still run.
        try {
            cashPOSID = (String) jposEntry.getPropertyValue("cashPOSID");

            // Pads or cuts the ID to three characters: "12345" becomes "123", "42" becomes "042",
            // "7" becomes "007", and "" becomes "xxx"; a null value throws inside the inner try
            // and also gives "xxx".
            int lenP = 0;
            try {
                lenP = cashPOSID.length();
                if (lenP > 3) {
                    cashPOSID = cashPOSID.substring(0, 3);
                } else if (lenP < 3) {
                    if (lenP == 2) {
                        cashPOSID = "0" + cashPOSID;
                    } else if (lenP == 1) {
                        cashPOSID = "00" + cashPOSID;
                    } else {
                        cashPOSID = "xxx";
                    }

                }
            } catch (Exception e) {
                cashPOSID = "xxx";
            }

            // ZDayTotal becomes 1 only for an explicit TRUE; a missing property gives 0.
            b = (Boolean) jposEntry.getPropertyValue("ZDayTotal");
            ZDayTotal = 0;
            if (Boolean.TRUE.equals(b)) {
                ZDayTotal = 1;
            }
            // fixedPaymentLine mirrors capPredefinedPaymentLines as 1 or 0; when the property is
            // missing, the capability keeps whatever value the defaults gave it.
            b = (Boolean) jposEntry.getPropertyValue("FixedPaymentLine");
            if (b != null) capPredefinedPaymentLines = b.booleanValue();
            fixedPaymentLine = 0;
            if (capPredefinedPaymentLines) {
                fixedPaymentLine = 1;
            }
            b = (Boolean) jposEntry.getPropertyValue("pollStatus");
            if (b != null) pollStatus = b.booleanValue();
            b = (Boolean) jposEntry.getPropertyValue("CapAdditionalLines");
            if (b != null) capAdditionalLines = b.booleanValue();
            b = (Boolean) jposEntry.getPropertyValue("CapSubtotal");
            if (b != null) capSubtotal = b.booleanValue();

            capCheckTotal = capSubtotal;

        } catch (Exception e) {
        }

        mydebug("Jpos method called: "
                + "open(), arguments: "
                + logicalName + "," + callbacks);

        // Polling stays off until setDeviceEnabled(true) copies pollStatus into readerStatus.
        readerStatus = false;

        // idle
        state = 2;
        journalPrinterStatus = 1001;
        // Calcola il numero massimo di aliquote IVA
        if (fpCountryCode.equals("01")) {
            numVatRates = 4;
        } else {
            numVatRates = 9;
        }
    }

    public void claim(int timeout) throws JposException {
        mydebug("Jpos method called: " + "claim(), arguments: " + timeout);
        // The claim is only recorded locally; the device is not contacted and the timeout is only
        // logged.
        claimed = true;

        slipSelection = 1;
    }

    public void directIONET(int command, int[] data, Object object) throws JposException {
        // Command 0 sends data[0] as a text header and textarr[0] as the body; the first four
        // characters of the reply go back in data[0] and the rest in textarr[0], so the reply
        // "0123ABC" gives 123 and "ABC".
        if (command == 0) {
            String header = String.valueOf(data[0]);
            String[] textarr = (String[]) object;

            // Header 1099 sets rawIoEnabled, which the raw branch below and beginFiscalReceipt set
            // back to false.
            if (data[0] == 1099) {
                rawIoEnabled = true;
            }

            String strResponse = epsonCashUtil7.Direct_IO(header, textarr[0]);

            if (strResponse.length() < 4) {
                throw new JposException(111);
            }

            String s = strResponse.substring(0, 4);
            data[0] = Integer.parseInt(s);
            String ss = strResponse.substring(4);

            textarr[0] = ss;
        } else {
            // For any other command the object must be a byte array; it goes to Raw_IO with the
            // command, and afterwards the current fiscal receipt number is refreshed.
            byte[] byteArray;
            try {
                byteArray = (byte[]) object;
            } catch (Exception ex) {
                throw new JposException(106);
            }
            int codeResponse = epsonCashUtil7.Raw_IO(command, byteArray);
            if (codeResponse < 0) {
                throw new JposException(111);
            }
            rawIoEnabled = false;
            getCurrentFiscalRecNum();
        }
    }

    public void directIO(int command, int[] data, Object object)
            throws JposException {

        mydebug("Jpos method called: "
                + "directIO(), arguments: "
                + command + "," + data[0]);
        // Unlike directIONET, this variant runs only while the device is enabled and takes a
        // StringBuffer for text commands.
        if (deviceEnabled == true) {
            if (command == 0) {

                String header = String.valueOf(data[0]);

                StringBuffer text = (StringBuffer) object;

                if (data[0] == 1099) {
                    rawIoEnabled = true;
                }

                String strResponse = epsonCashUtil7.Direct_IO(header, text.toString());

                if (strResponse.length() < 4) {
                    mydebug("Jpos Exception: "
                            + "JPOS_E_FAILURE");
                    throw new JposException(111);
                }

                String s = strResponse.substring(0, 4);

                data[0] = Integer.parseInt(s);
                String ss = strResponse.substring(4);

                // The reply text is inserted at the front of the caller's buffer, so the request
                // stays after it: a buffer "REQ" with the reply "0000OK" becomes "OKREQ" and
                // data[0] becomes 0.
                text.insert(0, ss);
            } else {
                byte[] byteArray;
                try {
                    byteArray = (byte[]) object;
                } catch (Exception ex) {
                    mydebug("Jpos Exception: "
                            + "JPOS_E_ILLEGAL");
                    throw new JposException(106);
                }
                int codeResponse = epsonCashUtil7.Raw_IO(command, byteArray);
                if (codeResponse < 0) {
                    mydebug("Jpos Exception: "
                            + "JPOS_E_FAILURE");
                    throw new JposException(111);
                }
                rawIoEnabled = false;
                getCurrentFiscalRecNum();
            }

            // fine else if commands
        } // if deviceEnabled
        else {
            mydebug("Jpos Exception: "
                    + "JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

    }

    public void checkHealth(int level) throws JposException {
        mydebug("Jpos method called: "
                + "chackHealth(), arguments: " + level);
        if (deviceEnabled == true) {
            // The error level is reset before each driver call that can fail.
            resetErrorLevel();

            int codeResponse = epsonCashUtil7.CheckPrinterHealth(level);

            // The same mapping is used throughout the class: getCodeError translates a negative
            // code, and a magnitude above 10 raises an extended exception carrying that value, so
            // -15 is extended and -3 is raised as a plain error code.
            if (codeResponse < 0) {
                int typeError = getCodeError(codeResponse);
                int cRes = -codeResponse;

                if (cRes > 10) {
                    mydebug("Jpos Exception: "
                            + "JPOS_E_EXTENDED, "
                            + typeError);
                    throw new JposException(114, typeError);
                } else {
                    mydebug("Jpos Exception: "
                            + typeError);
                    throw new JposException(typeError);
                }
            } else {
                return;
            }

        } else {
            mydebug("Jpos Exception: "
                    + "JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }

    /**
     * Enables or disables this POS printer device.
     */
    public void setDeviceEnabled(boolean enable) throws JposException {
        mydebug("Jpos method called: "
                + "setDeviceEnabled(), arguments: " + enable);
        // Every call needs the claim; a claimed call with enable false also closes the printer
        // driver, even if the device was already disabled.
        if (claimed) {
            // return from init
            int codeResponse = -1;

            // Initialization runs only on a false-to-true change, so enabling an enabled device
            // skips straight to the model and EJ checks below.
            if (enable && !deviceEnabled) {
                // *** ripulisce la queue degli status update di eventi
                eventsStatusUpdateQueue.clear();
                // *** inizializza la stampante
                codeResponse = fiscalPrinterInit();
                if (codeResponse < 0) {
                    // A -2 from initialization is reported as cover open; any other failure can
                    // queue a single power-off status event, and only when power notification is 1
                    // and that event is not already the recorded status, before the no-service
                    // exception.
                    if (codeResponse == -2)
                    {
                        mydebug("Jpos Exception: "
                                + "JPOS_E_EXTENDED, "
                                + "JPOS_EFPTR_COVER_OPEN");
                        throw new JposException(114, 201);
                    } else if (powerNotify == 1) {
                        if (powerPrinterStatus != 2004) {
                            // *** aggiunge uno status update off line
                            StatusUpdateEvent sue = new StatusUpdateEvent(this,
                                    2004);
                            powerPrinterStatus = 2004;
                            eventsStatusUpdateQueue.add(sue);
                            mydebug("Status update event: "
                                    + "JPOS_SUE_POWER_OFF_OFFLINE");
                        }
                    }
                    mydebug("Jpos Exception: "
                            + "JPOS_E_NOSERVICE");
                    throw new JposException(104);
                }

                // printerState, which the begin methods require to be 1, is set only after a
                // successful initialization.
                printerState = getInitialPrinterState();

                // *** recupera lo status del journal
                codeResponse = epsonCashUtil7.GetJournalState();
                journalPrinterStatus = decodeJrnResponse(codeResponse);

                // *** recupera lo status receipt
                codeResponse = epsonCashUtil7.GetReceiptState();
                receiptPrinterStatus = decodeRecResponse(codeResponse);

                // *** avvia il thread degli status update asincroni
                eSU = new eventsStateUpdateHandler(this);

                // readerStatus is set before the thread starts, so the handler sees the configured
                // polling choice from its first run.
                readerStatus = pollStatus;
                eSU.start();

            }
            // deviceEnabled is assigned before the model and EJ checks, so an exception from the
            // EJ check leaves the device marked enabled.
            deviceEnabled = enable;
            if (!deviceEnabled) {
                epsonCashUtil7.ClosePrinterDriver();
                powerState = 2000;
                readerStatus = false;
            } else {
                String strresp = "";
                String model = "";
                int len = 0;
                strresp = epsonCashUtil7.GetPrinterInformation();

                try {
                    len = strresp.length();
                } catch (Exception e) {
                    len = 0;
                }
                // The first two characters of the printer information select the slip
                // capabilities: "03" turns them all on, any other non-empty model turns them all
                // off, and an empty reply leaves them unchanged.
                if (len > 0) {
                    try {
                        model = strresp.substring(0, 2);
                    } catch (Exception e) {
                        model = "";
                    }
                    if (model.equals("03")) {
                        capSlpFiscalDocument = true;
                        capSlpPresent = true;
                        capSlpEmptySensor = true;
                        capSlpFullSlip = true;
                        capSlpNearEndSensor = true;
                    } else {

                        capSlpFiscalDocument = false;
                        capSlpPresent = false;
                        capSlpEmptySensor = false;
                        capSlpFullSlip = false;
                        capSlpNearEndSensor = false;
                    }
                }

                // For country code "03", a download state of 4 requires saving the electronic
                // journal first; a negative result raises the extended missing-devices error 206.
                if (fpCountryCode.equals("03")) {
                    int resp = -1;
                    resp = epsonCashUtil7.GetEJDownloadState();
                    if (resp == 4) {
                        int response = -1;
                        response = memoEJFileEnabled();
                        if (response < 0) {
                            mydebug("Jpos Exception: "
                                    + "JPOS_E_EXTENDED, "
                                    + "JPOS_EFPTR_MISSING_DEVICES");
                            throw new JposException(114, 206);

                        }
                    }
                }
                getCurrentFiscalRecNum();
            }

            return;
        } else {
            mydebug("Jpos Exception: "
                    + "JPOS_E_ILLEGAL");
            throw new JposException(106);
        }
    }

    public String getCheckHealthText() throws JposException {
        mydebug("Jpos method called: "
                + "getCheckHealthText()");
        // The health text is read from the driver each time and is not cached from checkHealth.
        if (deviceEnabled == true) {
            String retValue = epsonCashUtil7.GetCheckPrinterHealthText();
            return retValue;
        } else {
            mydebug("Jpos Exception: "
                    + "JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    public void close() throws JposException {
        mydebug("Jpos method called: " + "close()");
        // release runs first so that the device is disabled and the claim is cleared before the
        // state is marked closed.
        if (claimed == true) {
            release();
        }
        // closed
        state = 1;
    }

    public void release() throws JposException {
        mydebug("Jpos method called: " + "release()");
        // setDeviceEnabled(false) is called while claimed is still true, because setDeviceEnabled
        // rejects any call made without the claim.
        if (claimed == true) {
            readerStatus = false;
            if (deviceEnabled == true) {
                setDeviceEnabled(false);
            }
            claimed = false;
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // * INIZIO FISCAL RECEIPT
    // ////////////////////////////////////////////////////////////////////////
    // ++beginFiscalDocument
    public void beginFiscalDocument(int param) throws JposException {
        mydebug("Jpos method called: "
                + "beginFiscalDocument(), arguments: " + param);
        if (deviceEnabled == true) {
            // Only printerState 1 is accepted; any other state raises the extended wrong-state
            // error 207 without contacting the printer.
            if (printerState == 1) {
                resetErrorLevel();
                long lparam = 0;

                try {
                    lparam = param;
                } catch (Exception e) {
                    lparam = 0;
                }

                // The int parameter is widened to long and sent with a second argument of 0; on
                // success printerState becomes 5.
                int codeResponse = epsonCashUtil7.BeginFiscalDocument(lparam, 0);
                if (codeResponse >= 0) {
                    printerState = 5;
                    return;
                } else {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;

                    if (cRes > 10) {
                        mydebug("Jpos Exception: "
                                + "JPOS_E_EXTENDED, "
                                + typeError);
                        throw new JposException(114, typeError);
                    } else {
                        mydebug("Jpos Exception: "
                                + typeError);
                        throw new JposException(typeError);
                    }
                }
            } else {
                mydebug("Jpos Exception: "
                        + "JPOS_E_EXTENDED, "
                        + "JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207);

            }
        } else {
            mydebug("Jpos Exception: "
                    + "JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    // ++beginFiscalReceipt
    public void beginFiscalReceipt(boolean printHeader) throws JposException {
        mydebug("Jpos method called: "
                + "beginFiscalReceipt(), arguments: " + printHeader);
        if (deviceEnabled == true) {
            if (printerState == 1) {
                // Starting a receipt cancels any pending raw-IO mode.
                rawIoEnabled = false;
                // refund receipt
                if (fiscalReceiptType == 7) {
                    resetErrorLevel();
                    // For receipt type 7, this text is sent as an additional header before the
                    // receipt is opened, and a failure there aborts before BeginFiscalRec runs.
                    String strReso = "PRATICA DI RESO";
                    byte[] newBytes = new byte[strReso.length()];
                    newBytes = this.changeCodePage(trueCodePage, strReso);
                    int codeResponse = epsonCashUtil7.SetAdditionalHeader(newBytes);
                    if (codeResponse < 0) {
                        int typeError = getCodeError(codeResponse);
                        int cRes = -codeResponse;

                        if (cRes > 10) {
                            mydebug("Jpos Exception: "
                                    + "JPOS_E_EXTENDED, "
                                    + typeError);
                            throw new JposException(114, typeError);
                        } else {
                            mydebug("Jpos Exception: "
                                    + typeError);
                            throw new JposException(typeError);
                        }
                    }
                }

                int header = 0;
                if (printHeader) {
                    header = 1;
                }
                resetErrorLevel();
                int codeResponse = epsonCashUtil7.BeginFiscalRec(header);

                // preLine and postLine are cleared whether or not the receipt opens.
                preLine = "";
                postLine = "";
                if (codeResponse >= 0) {
                    // printerState 2 marks an open receipt; the receipt number is refreshed here
                    // for every type except 7.
                    printerState = 2;

                    if (fiscalReceiptType != 7) {
                        getCurrentFiscalRecNum();
                    }
                    return;
                } else {
                    int typeError = getCodeError(codeResponse);
                    int cRes = -codeResponse;

                    if (cRes > 10) {
                        mydebug("Jpos Exception: "
                                + "JPOS_E_EXTENDED, "
                                + typeError);
                        throw new JposException(114, typeError);
                    } else {
                        mydebug("Jpos Exception: "
                                + typeError);
                        throw new JposException(typeError);
                    }
                }
            } else {
                mydebug("Jpos Exception: "
                        + "JPOS_E_EXTENDED, "
                        + "JPOS_EFPTR_WRONG_STATE");
                throw new JposException(114, 207);
            }
        } else {
            mydebug("Jpos Exception: "
                    + "JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    // ++beginFixedOutput
    public void beginFixedOutput(int station, int documentType) throws JposException {
        mydebug("Jpos method called: "
                + "beginFixedOutput(), arguments: " + station + "," + documentType);
        // Fixed output is not supported: every call logs and raises the illegal error 106,
        // whatever the device state.
        mydebug("Jpos Exception: "
                + "JPOS_E_ILLEGAL");
        throw new JposException(106);
    }

}
