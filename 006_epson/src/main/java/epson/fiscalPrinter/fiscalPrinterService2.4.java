/*
 * Implements a JavaPOS fiscal printer service whose operations are passed to static calls on
 * epsonCashUtil2, with helper return codes turned into JposExceptions. open reads the registry
 * entry properties into fields, claim marks the device claimed, and setDeviceEnabled(true)
 * initializes the printer, reads journal and receipt states, starts an eventsStateUpdateHandler
 * and sets the slip capabilities. Callers must go through open, claim and enable before
 * beginFiscalDocument or beginFiscalReceipt, which also require printerState to be MONITOR.
 * memoEJFile writes electronic-journal records to a pair of append-mode text files, and release
 * and close undo the setup in reverse order.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService111;

/**
 * Questa classe implementa tutte le funzionalita'
 * del servizio per Registratori di Cassa Fiscali.
 */
public class fiscalPrinterService2 extends DeviceService
                                  implements FiscalPrinterService111 {

 public epsonCashUtil2 _cDU;

// Attributi Capabilities
private boolean capAdditionalLines;
/**
 * Set in open to the same value as capSubtotal.
 */
private boolean capCheckTotal;
/**
 * Comes from the FixedPaymentLine property and also decides fixedPaymentLine (1 when true, 0 when
 * false).
 */
private boolean capPredefinedPaymentLines;
/**
 * These five slip capabilities are all set together in setDeviceEnabled: true when the printer
 * information starts with model code "03", false for any other code.
 */
private boolean capSlpEmptySensor;
private boolean capSlpFiscalDocument;
private boolean capSlpFullSlip;
private boolean capSlpNearEndSensor;
private boolean capSlpPresent;
private boolean capSubtotal;
/**
 * open sets this to 4 when the country code is "01" and to 9 for any other code.
 */
private int  numVatRates;

/**
 * Compared with JPOS_PN_ENABLED when initialization fails, to decide whether a power-off status
 * event is queued.
 */
private int    powerNotify = 0;;
private int    powerState;
/**
 * beginFiscalDocument and beginFiscalReceipt need FPTR_PS_MONITOR here and set it to the matching
 * fiscal state only after the helper call succeeds.
 */
private int    printerState;
private int    slipSelection;
/**
 * A value of 7 makes beginFiscalReceipt print the "PRATICA DI RESO" header first and skip the
 * receipt number refresh.
 */
private int    fiscalReceiptType;
private String postLine;
private String preLine;

    private int    ZDayTotal = 0;
    private int    fixedPaymentLine = 1;
    /**
     * open normalizes this to exactly three characters, or to "xxx" when the property is empty or
     * missing.
     */
    private String cashPOSID = "xxx";

    /**
     * Takes the pollStatus value when the device is enabled, and is cleared on disable and on
     * release.
     */
    private boolean     readerStatus;
    private boolean     pollStatus = true;

        /**
         * Filled from decodeJrnResponse when the device is enabled; open seeds it with 1001.
         */
        private int journalPrinterStatus = 0;
        private int receiptPrinterStatus = 0;

        /**
         * open creates all four queues again each time it runs; the status update queue is emptied
         * on each enable.
         */
        private Vector  asyncObjectVector = null;
        private Vector  eventsStatusUpdateQueue = null;
        private Vector  eventErrorQueue = null;
        private Vector  outputCompleteEventQueue = null;

        private eventsStateUpdateHandler  eSU;

        /**
         * Last power status that was queued, so a repeated initialization failure does not queue a
         * second POWER_OFF_OFFLINE event in a row.
         */
        private int powerPrinterStatus = 0;

        private String debugfilename = "";
        private String debugCfilename = "";
        String debugfilelength = "0";
        long ldebuglength = 0;

    /**
     * Charset used to turn strings into bytes for the helper and to decode electronic-journal
     * data; open defaults it to Cp437.
     */
    private String  trueCodePage = "";
    /**
     * Set when a directIO header is 1099, and cleared after a raw write succeeds or a fiscal
     * receipt begins.
     */
    private boolean rawIoEnabled = false;
    /**
     * "01" gives four VAT rates; "03" turns on the electronic-journal download check in
     * setDeviceEnabled. Defaults to "01".
     */
    private String  fpCountryCode = "";
    private String  ejFileName = "";
    /**
     * Prefix of the electronic-journal file names; defaults to "XXX".
     */
    private String  fiscalLogo = "";

    /**
     * Append-mode streams opened by memoEJFile: memoEj for the "_a" file and memoSha for the "_b"
     * file.
     */
    protected FileOutputStream memoEj = null;
    protected FileOutputStream memoSha = null;
    /**
     * Becomes true once a record is written to the "_b" file; while true, other records are not
     * written to "_a". Only an empty helper response sets it false again.
     */
    protected boolean bSha = false;

    private String trailerFileName="";

    private boolean printQuantityIfOne = false;

    // Scrive una riga dell'EJ nei file "_a" (giornale) o "_b" (SHA); con typeEJ == 0
    // crea prima le directory e apre i file.
    private int memoEJFile (String fName, String zNum, int typeEJ) {
        // Returns 1 when a record was handled, 0 when the helper returns empty text, and -1 when a
        // file cannot be opened or written or the record is shorter than 56 characters.
        int codeResponse = 1;
        String strResponse = "";
        String strPath = "";
        String serialNum = "";
        String dateTime = "";
        byte[] newBytes=null;

        // Setup mode: builds the directories and opens both files, then continues below to fetch a
        // record like the other modes do. Any other typeEJ value is forced to 1.
        if (typeEJ == 0) {

            // Creo la struttura dei sottodirectory, e numerazione zeta dei file EJ
            if (fName == null) fName = "";
            if (fName != "") {
                try {
                    // Uses a backslash separator, so the paths follow the Windows layout, e.g.
                    // fName "EJ" becomes "EJ\".
                    fName = fName + "\\";
                    File d11 = new File(fName);
                    if (!d11.exists()) d11.mkdirs();
                } catch (Exception e) {
                    // An empty prefix makes the files go in the working directory.
                    fName = ""; // Se non riesco usa il default
                }
            } else {
                fName = "";
            }
            if (zNum == null) zNum = "";
            if (zNum != "") {
                try {
                    strPath = fName + zNum + "\\";
                    File d11 = new File(strPath);
                    if (!d11.exists()) d11.mkdirs();
                } catch (Exception e) {
                    // Falls back to the base directory without the Z subfolder.
                    strPath = fName; // Se non riesco ad usare la directory dello Z usa
                                     // quella inferiore
                }
            } else {
                strPath = fName;
            }

            // Prelevo il numero sequenziale di serie della macchina
            try {
                String[] dati = {""};
                int[] val = new int[1];

                dati[0] = "";
                // Reads the machine serial into dati[0]; if that call throws, ten zeros are used
                // instead.
                getData(9,val,dati);
                serialNum = dati[0];
            } catch (JposException ex) {
                serialNum = "0000000000";
            }

            // Prelevo Day Month Year del Fiscal Day
            try {
                String[] dati = {""};

                String resp = "";
                getDate(dati);

                // Reorders an eight-character date string as chars 6-7, 2-3, 0-1; for example
                // "12345678" becomes "783412". Shorter strings give "000000".
                resp = dati[0];
                if (resp.length()>=8)
                    dateTime = resp.substring(6,8) + resp.substring(2,4) + resp.substring(0,2);
                else dateTime = "000000";
            } catch (JposException ex) {
                dateTime = "000000";
            }

            // Creo degli stream per l'EJ digitale
            String fileNameEJ = "";
            // Name pattern is path + logo + serial + Z number + date + suffix, e.g. "EJ\0005\XXX"
            // + serial + "0005" + "783412" + "_a.txt".
            fileNameEJ = strPath + fiscalLogo + serialNum + zNum + dateTime + "_a.txt";
            try {
                File ejFile = new File(fileNameEJ);
                ejFile.exists();
                // Append mode, so opening the same Z file again keeps the lines already written.
                memoEj = new FileOutputStream(fileNameEJ,true);
                memoEj.flush();
            } catch (Exception e) {
                codeResponse = -1;
                return codeResponse;
            }

            String fileNameSHA = "";
            fileNameSHA = strPath + fiscalLogo + serialNum + zNum + dateTime + "_b.txt";
            try {
                File shaFile = new File(fileNameSHA);
                shaFile.exists();
                memoSha = new FileOutputStream(fileNameSHA,true);
                memoSha.flush();
            } catch (Exception e) {
                codeResponse = -1;
                return codeResponse;
            }

        } else {
            typeEJ = 1;
        }

        newBytes = new byte[zNum.length()];
        // The Z number is passed to the helper as bytes in the printer code page, together with
        // the mode.
        newBytes = changeCodePage(trueCodePage,zNum);

        byte[] bLine = new byte[42];
        try {
            // Record layout: characters 17 to 56 (40 bytes) are the printable line, copied into
            // bLine so that bytes 40 and 41 can hold CR LF.
            byte[] test = epsonCashUtil2.GetEJData(newBytes, typeEJ);
            if (test.length>=56) {
                for (int i=17,n=0;i<57 && i<test.length;i++, n++) {
                    bLine[n] = test[i];
                }
            }
            strResponse = new String(test, trueCodePage);
        } catch (Exception e) {
            // "err" is shorter than 56 characters, so a failed fetch ends with -1 below.
            strResponse = "err";
        }

        if (strResponse.equals("")) {
            codeResponse = 0;
            bSha = false;

        } else {
            if (strResponse.length()>=56) {
                codeResponse = 1;
                // Characters 14-15 equal to "20" send the record to the "_b" file instead of the
                // journal file.
                if (strResponse.substring(14,16).equals("20")) {
                    try {
                        strResponse = strResponse.substring(17,Math.min(57, strResponse.length()));
                        strResponse = strResponse + "\r\n";
                        bLine[40] = 13;
                        bLine[41] = 10;
                        memoSha.write(bLine);
                        memoSha.flush();
                        bSha = true;
                    } catch (Exception e) {
                        codeResponse = -1;
                        return codeResponse ;
                    }
                } else {
                    // After a "20" record has been written, later ordinary records are skipped but
                    // still return 1.
                    if (!bSha) {
                        try {
                            strResponse = strResponse.substring(17,Math.min(57, strResponse.length()));
                            strResponse = strResponse + "\r\n";
                            bLine[40] = 13;
                            bLine[41] = 10;
                            memoEj.write(bLine);
                            memoEj.flush();
                            bSha = false;
                        } catch (Exception e) {
                            codeResponse = -1;
                            return codeResponse ;
                        }
                    }
                }
            } else {
                 codeResponse = -1;
            }
        }
        return codeResponse;
    }



    /**
     * This method opens a service entry point and attaches a service instance to the specified logical device
     * name, reading the configuration properties of the device entry.
     *
     * @param   logicalDeviceName
     * @param   eventcallbacks
     */
    public void open(String logicalDeviceName, EventCallbacks eventcallbacks) throws JposException {

        super.open(logicalDeviceName, eventcallbacks);

        Boolean boolProp = null;

        eventCallbacks = eventcallbacks;
        // Fresh queues on every open discard events left from an earlier session.
        asyncObjectVector = new Vector();
        eventErrorQueue = new Vector();
        eventsStatusUpdateQueue = new Vector();
        outputCompleteEventQueue = new Vector();

        _cDU = new epsonCashUtil2();

        // Runs before the property reads, so any of these fields it sets are then replaced by
        // configured values.
        defineDefaultValue();

        try
        {
            // Each property group sits in its own try, so a missing or wrongly typed entry leaves
            // only that group at its default.
            trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");
            if (trueCodePage == null) trueCodePage = "Cp437";
            else  if (trueCodePage.equals("")) trueCodePage = "Cp437";
        }
        catch (Exception e) {}

        try
        {
            debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
            if (debugfilelength == null) debugfilelength = "0";
            // A length that is not a number falls back to 0.
            ldebuglength = Long.parseLong(debugfilelength);
        }
        catch (Exception js)
        {
            ldebuglength = 0;
        }

        try
        {
            debugCfilename = (String)jposEntry.getPropertyValue("debugCFileName");
            if (debugCfilename == null) debugCfilename = "";
            int resp = -1;
            byte[] newBytes = new byte[debugCfilename.length()];
            newBytes = changeCodePage(trueCodePage,debugCfilename);
            // The debug file name goes to the helper as bytes in the printer code page, together
            // with the length limit parsed above.
            resp = epsonCashUtil2.SetDebugFileName(newBytes,ldebuglength);
        }
        catch (Exception e) {}

        try
        {
            debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
            if (debugfilename == null) debugfilename = "";
        }
        catch (Exception e) {}

        try
        {
            fpCountryCode = (String)jposEntry.getPropertyValue("countryCode");
            if (fpCountryCode == null) fpCountryCode = "01";
            else if (fpCountryCode.equals("")) fpCountryCode = "01";
            ejFileName = (String)jposEntry.getPropertyValue("ejFileName");
            if (ejFileName == null) ejFileName = "";
            else if (ejFileName.equals("")) ejFileName = "";
            fiscalLogo = (String)jposEntry.getPropertyValue("fiscalLogo");
            if (fiscalLogo == null) fiscalLogo = "XXX";
            else if (fiscalLogo.equals("")) fiscalLogo = "XXX";
        }
        catch (Exception e) {}

        try
        {
            trailerFileName = (String)jposEntry.getPropertyValue("trailerFileName");
            if (trailerFileName == null) trailerFileName = "";
            else if (trailerFileName == "") trailerFileName = "";
        }
        catch (Exception e) {}

        try
        {
            // A missing property causes a NullPointerException on unboxing, which the catch turns
            // into false.
            boolProp = ((Boolean)jposEntry.getPropertyValue("printQuantityIfOne")).booleanValue();
            printQuantityIfOne = boolProp.booleanValue();
        }
        catch (Exception js)  {
            printQuantityIfOne = false;
        }


        try {
            cashPOSID = (String)jposEntry.getPropertyValue("cashPOSID");
            int lenP = 0;
            try {
                // Forces three characters: "12345" becomes "123", "12" becomes "012", "7" becomes
                // "007", and an empty value becomes "xxx"; a null property throws here and also
                // gives "xxx".
                lenP = cashPOSID.length();
                if (lenP>3)
                    cashPOSID = cashPOSID.substring(0,3);
                else if (lenP<3) {
                    if (lenP==2)
                        cashPOSID = "0"+cashPOSID;
                    else if (lenP==1)
                        cashPOSID = "00"+cashPOSID;
                    else
                        cashPOSID = "xxx";
                }
            } catch (Exception e) {
                cashPOSID = "xxx";
            }
            // Every read in this block is in one try, so a missing or non-Boolean property here
            // stops the remaining reads and leaves those fields at their earlier values.
            boolProp = ((Boolean)jposEntry.getPropertyValue("ZDayTotal")).booleanValue();
            ZDayTotal = 0;
            if (boolProp.booleanValue()) ZDayTotal = 1;
            boolProp = ((Boolean)jposEntry.getPropertyValue("FixedPaymentLine")).booleanValue();
            fixedPaymentLine = 0;
            capPredefinedPaymentLines = boolProp.booleanValue();
            if (capPredefinedPaymentLines) fixedPaymentLine = 1;
            boolProp = ((Boolean)jposEntry.getPropertyValue("pollStatus")).booleanValue();
            pollStatus = boolProp.booleanValue();
            boolProp = ((Boolean)jposEntry.getPropertyValue("CapAdditionalLines")).booleanValue();
            capAdditionalLines = boolProp.booleanValue();
            boolProp = ((Boolean)jposEntry.getPropertyValue("CapSubtotal")).booleanValue();
            capSubtotal = boolProp.booleanValue();
            capCheckTotal = capSubtotal;
        } catch (Exception e) {
        }

       mydebug("Jpos method called: open(), arguments: " +
                  logicalDeviceName + "," + eventcallbacks);

        readerStatus = false;

        // After open the service is idle but not claimed, and the device is not yet enabled.
        state = JposConst.JPOS_S_IDLE;

        journalPrinterStatus = 1001;

        if (fpCountryCode.equals("01")) numVatRates=4;
        else numVatRates=9;

    }

    /**
     * This method claims exclusive-use of, and access to,
     * the device. Properties modified: claimed
     *
     * @param   timeout
     */

    public void claim(int timeout) throws JposException {

        mydebug( "Jpos method called: claim(), arguments: " + timeout);

        // Only marks the device as claimed; the timeout is written to the debug log and not
        // otherwise used.
        claimed = true;
        slipSelection = 1;

    }

    public void directIONET(int eventNumber, int[] data, Object obj)
      throws JposException {

      if (eventNumber == 0) {

        // Text mode: obj must be a String[] whose first element is the command; the reply is split
        // into a four-digit code in data[0] and the rest in textarr[0], e.g. "0000OK" gives 0 and
        // "OK".
        String header = String.valueOf(data[0]);
        String[] textarr = (String[])obj;

        if (data[0] == 1099) rawIoEnabled = true;
        String strResponse = epsonCashUtil2.Direct_IO(header, textarr[0]);

        if (strResponse.length() < 4) {
          throw new JposException(JposConst.JPOS_E_FAILURE);
        } else {

          String code = strResponse.substring(0, 4);
          // Integer.parseInt throws NumberFormatException if the first four reply characters are
          // not digits.
          data[0] = Integer.parseInt(code);
          String rest = strResponse.substring(4);
          textarr[0] = rest;
        }

      } else {

        int codeResponse = -1;
        byte[] data0;

         try {
           // Any other eventNumber is a raw write; obj must be a byte[], otherwise the cast fails
           // and JPOS_E_ILLEGAL is thrown.
           data0 = (byte[])obj;
         }
         catch (Exception ex) {
           throw new JposException(JposConst.JPOS_E_ILLEGAL);
         }

         codeResponse = epsonCashUtil2.Raw_IO(eventNumber, data0);
         if (codeResponse < 0) {
           throw new JposException(JposConst.JPOS_E_FAILURE);
         } else {
           rawIoEnabled = false;
           // A successful raw write clears the raw flag and refreshes the current fiscal receipt
           // number.
           getCurrentFiscalRecNum();
         }
      }
    }


    // eventNumber = 0: comando testuale tramite Direct_IO, obj e' uno StringBuffer;
    // altrimenti obj contiene i byte grezzi inviati tramite Raw_IO.
    public void directIO(int eventNumber, int[] data, Object obj)
            throws JposException {

        mydebug("Jpos method called: directIO(), arguments: " +
                eventNumber + "," + data[0]);

        // directIO requires an enabled device, in both text and raw modes.
        if (!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

    if (eventNumber == 0)
      {
        String header = String.valueOf(data[0]);
        // In text mode obj must be a StringBuffer holding the command text.
        StringBuffer text = (StringBuffer) obj;

        // Header 1099 marks raw I/O as active until a raw write succeeds.
        if (data[0] == 1099)
          rawIoEnabled = true;

        String strResponse = epsonCashUtil2.Direct_IO(header, text.toString());
        if (strResponse.length() < 4) {
          mydebug("Jpos Exception: JPOS_E_FAILURE");
          throw new JposException(JposConst.JPOS_E_FAILURE);
        } else {
          String code = strResponse.substring(0, 4);
          data[0] = Integer.parseInt(code);
          String rest = strResponse.substring(4);
          // The reply replaces the command text in the buffer, so callers get only the reply.
          text.replace(0, text.length(), rest);
        }
      }

    else
      {

        int codeResponse = -1;
        byte[] data0;

          try {
            data0 = (byte[])obj;
          } catch (Exception ex) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
          }

          // A negative Raw_IO result means failure; zero or more counts as success.
          codeResponse = epsonCashUtil2.Raw_IO(eventNumber, data0);
          if (codeResponse < 0) {
            mydebug("Jpos Exception: JPOS_E_FAILURE");
            throw new JposException(JposConst.JPOS_E_FAILURE);
          } else {
            rawIoEnabled = false;
            getCurrentFiscalRecNum();
          }
        }
    }

    /**
     * Checks the health of the printer at the given level.
     *
     * @param   level
     */
    public void checkHealth(int level) throws JposException {

        mydebug( "Jpos method called: chackHealth(), arguments: " + level);

        if (!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        int typeError;

        // Error mapping used across the methods: getCodeError turns the negative code into a
        // JavaPOS code, and a magnitude above 10 becomes JPOS_E_EXTENDED with that code as the
        // extended value, e.g. -15 becomes extended while -3 is thrown as a plain code.
        resetErrorLevel();
        int codeResponse = epsonCashUtil2.CheckPrinterHealth(level);

        if (codeResponse < 0) {
            typeError = getCodeError(codeResponse);
            codeResponse = -codeResponse;
            if (codeResponse > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
            } else {
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        }
    }

    /**
     * This method enables/disables a device for operation.
     * This method throws an ILLEGAL_STATE_ERROR if claimed is false.
     * Properties modified: deviceEnabled
     *
     * @param   deviceEnabled
     */
    public void setDeviceEnabled(boolean deviceEnabled)
            throws JposException {

        mydebug("Jpos method called: setDeviceEnabled(), arguments: " +
                deviceEnabled);

        // Enabling or disabling needs a claimed device; release depends on this by disabling
        // before it clears claimed.
        if (!claimed) {
            // DEVICE_NOT_CLAIMED
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        int codeResponse = -1;

    // Initialization happens only when the device goes from disabled to enabled; enabling an
    // enabled device skips it.
    if (deviceEnabled && !this.deviceEnabled) {
            eventsStatusUpdateQueue.clear();

        codeResponse = fiscalPrinterInit();
        if (codeResponse < 0) {
            // -2 from initialization means the cover is open; any other negative code ends in
            // JPOS_E_NOSERVICE.
            if (codeResponse==-2) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
            } else if ((powerNotify == JposConst.JPOS_PN_ENABLED) && (powerPrinterStatus != JposConst.JPOS_SUE_POWER_OFF_OFFLINE)) {
                // Queued only when power notification is enabled and the same event is not already
                // the last one queued.
                StatusUpdateEvent sue = new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
                powerPrinterStatus = JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
                eventsStatusUpdateQueue.add(sue);
                mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
            }
        mydebug("Jpos Exception: JPOS_E_NOSERVICE");
            throw new JposException(JposConst.JPOS_E_NOSERVICE);
        }

            // Steps run in order: printer state, journal state, receipt state, then the status
            // handler is started with readerStatus already set from pollStatus.
            printerState = getInitialPrinterState();

            codeResponse = epsonCashUtil2.GetJournalState();
            journalPrinterStatus = decodeJrnResponse(codeResponse);

            codeResponse = epsonCashUtil2.GetReceiptState();
            receiptPrinterStatus = decodeRecResponse(codeResponse);

            eSU = new eventsStateUpdateHandler(this);

            readerStatus = pollStatus;
            eSU.start();
        }

        // Assigned only after initialization succeeded, so a failed enable leaves deviceEnabled
        // false.
        this.deviceEnabled = deviceEnabled;

        if (!this.deviceEnabled) {
            // Runs on every call with false, even if the device was already disabled.
            epsonCashUtil2.ClosePrinterDriver();
            powerState = JposConst.JPOS_PS_UNKNOWN;
            readerStatus = false;
        } else {

            String strresp = "";
            String model = "";
            int len = 0;

            strresp = epsonCashUtil2.GetPrinterInformation();
            try {
                len = strresp.length();
            } catch (Exception e) {
                len = 0;
            }
            // If the printer information is empty, the slip capabilities keep their previous
            // values.
            if (len > 0) {
                try {
                    model = strresp.substring(0,2);
                } catch (Exception e) {
                    model = "";
                }
                if (model.equals("03")) {
                    capSlpFiscalDocument 	= true;
                    capSlpPresent             	= true;
                    capSlpEmptySensor         	= true;
                    capSlpFullSlip     	 	= true;
                    capSlpNearEndSensor      	= true;
                } else {
                    capSlpFiscalDocument 	= false;
                    capSlpPresent             	= false;
                    capSlpEmptySensor         	= false;
                    capSlpFullSlip     	 	= false;
                    capSlpNearEndSensor      	= false;
                }
            }


            if (fpCountryCode.equals("03"))
            {
                int resp = -1;
                resp = epsonCashUtil2.GetEJDownloadState();
                // A download state of 4 requires the electronic-journal files; if they cannot be
                // enabled, enabling fails with JPOS_EFPTR_MISSING_DEVICES.
                if (resp==4) {
                    int	response = -1;
                    response = memoEJFileEnabled();
                    if (response<0) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
                            throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_MISSING_DEVICES);
                    }
                }
            }
            getCurrentFiscalRecNum();
        }
    }

    /**
     * This method returns a textual description of the health
     * of the Service Instance.
     */
    public String getCheckHealthText()
            throws JposException {

        mydebug("Jpos method called: getCheckHealthText()");

        if (!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }

        // Needs an enabled device and returns the helper's text as it is.
        String retValue = epsonCashUtil2.GetCheckPrinterHealthText();
        return retValue;
    }

    /**
     * This method closes the service instance, releasing the device
     * first if it is claimed.
     */
    public void close()
            throws JposException {

        mydebug("Jpos method called: close()");

        // Releasing first also disables the device and closes the printer driver when needed.
        if (claimed) {
            release();
        }

        state = JposConst.JPOS_S_CLOSED;
    }

    /**
     * This method releases exclusive-use of, and access to,
     * the device, disabling it first if it is enabled.
     */
    public void release()
            throws JposException {

        mydebug("Jpos method called: release()");

        if (claimed) {
            readerStatus = false;
            if (deviceEnabled) {
                // Must run while claimed is still true, because setDeviceEnabled throws
                // JPOS_E_ILLEGAL on an unclaimed device.
                setDeviceEnabled(false);
            }
            claimed = false;
        }
    }

    /**
     * The beginFiscalDocument method initiates the printing of
     * a fiscal document.
     *
     * This method throws a JposException if the device is not enabled
     * or if the Printer State is not JPOS_FPTR_PS_MONITOR.
     */
    //
    // Arguments
    // reportType  integer
    //
    public void beginFiscalDocument(int reportType)
            throws JposException {
        int typeError;

        mydebug("Jpos method called: beginFiscalDocument(), arguments: " +
                reportType);

        if (!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
        if (printerState != FiscalPrinterConst.FPTR_PS_MONITOR) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
            throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        }

        resetErrorLevel();
        long lparam = 0;
        try {
            lparam = reportType;
        } catch (Exception e) {
            lparam = 0;
        }

        // The report type goes to the helper widened to long, with 0 as the second argument.
        int codeResponse = epsonCashUtil2.BeginFiscalDocument(lparam, 0);
        if (codeResponse >= 0) {
            // On failure printerState stays MONITOR, so the call can be retried.
            printerState = FiscalPrinterConst.FPTR_PS_FISCAL_DOCUMENT;
        } else {
            typeError = getCodeError(codeResponse);
            codeResponse = -codeResponse;
            if (codeResponse > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
            } else {
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        }

    }

    /**
     * The beginFiscalReceipt method begins the printing of a fiscal receipt.
     * This method throws a JposException if the device is not enabled
     * or if the Printer State is not JPOS_FPTR_PS_MONITOR.
     */
    //
    // Arguments
    // printHeader  boolean
    //
    public void beginFiscalReceipt(boolean printHeader)
            throws JposException {

        mydebug("Jpos method called: beginFiscalReceipt(), arguments: " +
                printHeader);

        if (!deviceEnabled) {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
        if (printerState != FiscalPrinterConst.FPTR_PS_MONITOR) {
            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
            throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        }

        // Starting a receipt always ends any pending raw I/O mode.
        rawIoEnabled = false;
        int typeError;

        // Se e' un reso, imposta l'intestazione aggiuntiva "PRATICA DI RESO"

        if (fiscalReceiptType == 7) {
            // The extra header is set before BeginFiscalRec; if it fails, the exception is thrown
            // before any receipt is started.
            resetErrorLevel();
            String strReso = "PRATICA DI RESO";
            byte[] newBytes = new byte[strReso.length()];
            newBytes = changeCodePage(trueCodePage,strReso);

            int responseReso = epsonCashUtil2.SetAdditionalHeader(newBytes);
            if (responseReso < 0) {
                typeError = getCodeError(responseReso);
                responseReso = -responseReso;
                if (responseReso > 10) {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                    throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                } else {
                    mydebug("Jpos Exception: " + typeError);
                    throw new JposException(typeError);
                }
            }
        }

        int pr = 0;
        if (printHeader) {
            pr = 1;
        }

        resetErrorLevel();
        // printHeader goes to the helper as 1 or 0.
        int codeResponse =
                epsonCashUtil2.BeginFiscalRec(pr);
        // The pre and post lines are cleared whatever the helper returned.
        preLine = "";
        postLine = "";
        if (codeResponse >= 0) {
            printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT;
            // For receipt type 7 the receipt number is not refreshed.
            if (fiscalReceiptType != 7)
                getCurrentFiscalRecNum();
        } else {
            typeError = getCodeError(codeResponse);
            codeResponse = -codeResponse;
            if (codeResponse > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
            } else {
                mydebug("Jpos Exception: " + typeError);
                throw new JposException(typeError);
            }
        }        
    }


    public void beginFixedOutput(int station, int documentType)
            throws JposException {

        mydebug("Jpos method called: beginFixedOutput(), arguments: " +
                station + "," + documentType);

        // Fixed output is not supported: the call is logged and always rejected with
        // JPOS_E_ILLEGAL.
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }


} // Fine classe
