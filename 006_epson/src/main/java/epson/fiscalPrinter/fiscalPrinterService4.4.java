/*
 * Implements a JavaPOS fiscal printer service on top of the static routines of epsonCashUtil4,
 * turning their negative return codes into JposException. open reads configuration properties from
 * jposEntry into fields, and claim marks the device claimed. setDeviceEnabled(true) then
 * initializes the driver, reads the journal and receipt states, starts an eventsStateUpdateHandler
 * and sets the slip capabilities from the printer model. Fiscal documents and receipts can begin
 * only while printerState is FPTR_PS_MONITOR, and each moves it to its own fiscal state.
 * memoEJFile writes electronic-journal records into two append-mode files whose streams stay open
 * in memoEj and memoSha between calls; release and close undo enabling and claiming in reverse
 * order.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil4;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService4 extends DeviceService implements
		FiscalPrinterService111 {



    /**
     * Only compared against JPOS_PN_ENABLED: when it matches, a failed enable queues a
     * power-off-offline status event before throwing.
     */
    private    int powerNotify = 0;
    /**
     * Reset to JPOS_PS_UNKNOWN whenever the device is disabled.
     */
    private    int powerState;

	public	epsonCashUtil4 _cDU;		//	utility

	
	/**
	 * Gates the begin methods, which run only in FPTR_PS_MONITOR; it is reloaded from
	 * getInitialPrinterState on each successful enable.
	 */
	private	int		printerState;			//	actual printer status

	/**
	 * When this equals FPTR_RT_REFUND, beginFiscalReceipt sends an extra header first and skips
	 * fetching the current receipt number.
	 */
	private	int		fiscalReceiptType;		//	actual receipt type

	/**
	 * Both preLine and postLine are reset to empty at every beginFiscalReceipt, whether or not the
	 * printer accepts the receipt.
	 */
	private	String	preLine;				//	preLine
	private	String	postLine;				//	postLine
	private	int		slipSelection;
    /**
     * Set in open: 4 when the country code is "01", otherwise 9.
     */
    private    int numVatRates;
    /**
     * 1 when the boolean property ZDayTotal is true, otherwise 0; it keeps its initial 0 if that
     * property lookup fails.
     */
    private    int ZDayTotal = 0;
    /**
     * 0/1 mirror of capPredefinedPaymentLines, both taken from the FixedPaymentLine property.
     */
    private    int fixedPaymentLine = 1;
    /**
     * Normalized in open to exactly three characters, with "xxx" when the property is empty or
     * unusable.
     */
    private    String cashPOSID = "xxx";
    /**
     * Set to pollStatus when the device is enabled and cleared on disable and release.
     */
    private	boolean readerStatus;					//	true, if the status reader runs
    private    boolean pollStatus = true;                         //  true Poll
    /**
     * Holds 1001 from open until setDeviceEnabled decodes the real journal state.
     */
    private    int journalPrinterStatus = 0;
    private    int receiptPrinterStatus = 0;

    /**
     * All four queues are created fresh in open; eventsStatusUpdateQueue is cleared at the start
     * of each enable attempt.
     */
    private	Vector asyncObjectVector = null;		//	vector for asynchronous tasks
    private	Vector eventsStatusUpdateQueue = null;		//	vector containing update status event
    private	Vector eventErrorQueue = null;				//	vector containing error event
    private	Vector outputCompleteEventQueue = null;				//	vector containing output complete event
    /**
     * A new handler is created with this service and started on each enable.
     */
    private eventsStateUpdateHandler eSU;  					//  generate the status change Event


    /**
     * These slip capabilities are all true only when the printer information reply starts with
     * model code "03", and all false for any other non-empty reply.
     */
    private boolean capSlpFiscalDocument;
    private boolean capSlpPresent        ;
    private boolean capSlpEmptySensor    ;
    private boolean capSlpFullSlip       ;
    private boolean capSlpNearEndSensor  ;
    private boolean capPredefinedPaymentLines;
    private boolean capAdditionalLines   ;
    private boolean capSubtotal      ;
    private boolean capCheckTotal    ;


    /**
     * Remembers that a JPOS_PS_OFF_OFFLINE event was already queued, so repeated failed enables do
     * not queue it again.
     */
    private    int powerPrinterStatus = 0;                         //  for PowerNotify POWER_OFFLINE, ...
    private	 String debugfilename = "";
    private	 String debugCfilename = "";
    /**
     * Text form of the debug file length; open parses it into ldebuglength, which falls back to 0
     * if it is missing or not a number.
     */
    String	 debugfilelength = "0";
    long	 ldebuglength = 0;
    /**
     * Charset name used both to encode strings sent to epsonCashUtil4 and to decode replies from
     * it; open falls back to "Cp437".
     */
    private	 String trueCodePage = "";
    /**
     * Set true when a directIO header code is 1099, and cleared after each raw transfer and at
     * beginFiscalReceipt.
     */
    private	 boolean rawIoEnabled  = false;
    /**
     * Defaults to "01"; the value "03" makes setDeviceEnabled check the electronic-journal
     * download state.
     */
    private	 String fpCountryCode  = "";
    private	 String ejFileName   = "";
    private	 String fiscalLogo  = "";
    /**
     * Streams for the two journal files opened by memoEJFile; closeEJStreams closes both and sets
     * them to null.
     */
    protected FileOutputStream memoEj = null;
    protected FileOutputStream memoSha = null;
    /**
     * Becomes true once a record of type "20" is written to the SHA file; while it is true,
     * memoEJFile writes no other record to the EJ file until an empty reply resets it.
     */
    protected boolean bSha = false;
    private	 String trailerFileName  = "";
    private	 boolean printQuantityIfOne = false;



    /**
     * Mode 0 builds the target folder, opens both journal files and then fetches one record; any
     * other mode is forced to 1 and only fetches and writes a record into the streams that are
     * already open. Returns 0 when the utility reply is empty, 1 when a record was handled, and -1
     * when a file cannot be opened or written or the reply is shorter than 56 characters.
     */
    private int memoEJFile(String dirName, String lastZ, int mode) {

        int         codeResponse = 1;

        String      strResponse = "";
        String      strPath = "";
        String      serialNum = "";
        String      dateTime = "";

        byte[]      newBytes = (byte[])null;

        if (mode == 0 ) {
                if (dirName == null) {
                    dirName = "";
                }
                // The folder path ends with a backslash, and if it cannot be created the file goes
                // in the current directory instead.
                if (dirName != "") {
                    try {
                        dirName += "\\";
                        File dirFile = new File(dirName);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                    } catch (Exception e) {
                        dirName = "";
                    }
                } else {
                    dirName = "";
                }
                if (lastZ == null) {
                    lastZ = "";
                }
                // A non-empty lastZ adds its own subfolder under dirName; if creating it fails,
                // the file falls back to dirName.
                if (lastZ != "") {
                    try {
                        strPath = dirName + lastZ + "\\";
                        File dir2File = new File(strPath);
                        if (!dir2File.exists()) {
                            dir2File.mkdirs();
                        }
                    } catch (Exception e) {
                        strPath = dirName;
                    }
                } else {
                        strPath = dirName;
                }
                // le informazioni relative alla data-ora le estraggo dallo stato della stampante
                try {
	                    String[] dati = {""};
	                    int[] val = new int[1];
	                    dati[0] = "";
	                    // Code 9 asks for the printer serial number; if the call fails, ten zeros
	                    // are used instead so the file name can still be built.
	                    getData(9, val, dati);    // printer serial number
	                    serialNum = dati[0];
	            } catch (JposException ex) {
	                    serialNum = "0000000000";
	            }
	            try {
	                    String[] dati = {""};
	                    String resp = "";
	                    getDate(dati);
	                    resp = dati[0];
	                    // The three two-character pieces are reordered: for a reply "12345678",
	                    // dateTime becomes "783412". A reply shorter than 8 characters gives
	                    // "000000".
	                    if (resp.length() >= 8) {
	                            dateTime = resp.substring(6, 8) + resp.substring(2, 4) + resp.substring(0, 2);
	                    } else {
	                            dateTime = "000000";
	                    }
	            } catch (JposException ex) {
	                    dateTime = "000000";
	            }
                String fileNameEJ = "";
                // For example, with fiscalLogo "XXX", serial "S", lastZ "0012" and dateTime
                // "783412", the name is "XXXS0012783412_a.txt" under strPath; the SHA file uses
                // the same name with "_b.txt".
                fileNameEJ = strPath +  fiscalLogo + serialNum + lastZ + dateTime + "_a.txt";
                // viene aperto un file di memoria della giornalettiera
                try {
	                        File ejFile = new File(fileNameEJ);
	                        ejFile.exists();
	                        // Closes any streams left from an earlier call before opening new
	                        // ones, since these fields hold a single pair.
	                        closeEJStreams();
		                    // Append mode keeps earlier records when the same file is opened
		                    // again.
		                    memoEj = new FileOutputStream(fileNameEJ, true);
	                        memoEj.flush();
                } catch (Exception e) {
                        codeResponse = -1;
                        return (codeResponse);
                }
                String fileNameSHA = "";
                fileNameSHA = strPath +  fiscalLogo + serialNum + lastZ + dateTime + "_b.txt";
                // viene aperto un file di memoria per le righe SHA
                try {
	                        File shaFile = new File(fileNameSHA);
	                        shaFile.exists();
		                    memoSha = new FileOutputStream(fileNameSHA, true);
	                        memoSha.flush();
                } catch (Exception e) {
                        // The EJ stream opened just above is closed too, so the two streams are
                        // either both open or both null.
                        closeEJStreams();
                        codeResponse = -1;
                        return (codeResponse);
                }
        } else {
                mode = 1;
        }
        newBytes = new byte[lastZ.length()];
        // lastZ is encoded in the printer code page and passed with the mode to the utility, which
        // returns the next journal record.
        newBytes = changeCodePage(trueCodePage, lastZ);
        // 40 bytes of data plus CR LF
        byte[]        bLine = new byte[42];
        try {
                byte[] test = epsonCashUtil4.GetEJData(newBytes, mode);
	                if (test.length >= 56) {
	                        int n1 = 0;
	                        // Copies the 40 bytes at offsets 17 through 56 of the raw reply, the
	                        // same range that substring(17,57) takes from the decoded text.
	                        for (int n2 = 17; n2 < 57; n2++) {
	                                bLine[n1] = test[n2];
	                                n1++;
	                        }
	                }
                strResponse = new String (test, trueCodePage);
        } catch (Exception e) {
                strResponse = "err";
        }
        if ( strResponse.equals("") ) {
                codeResponse = 0;
                bSha = false;
        }else if ( strResponse.length() >= 56 ) {
                codeResponse = 1;
                // record type "20" goes to the SHA file, the others to the EJ file
                if ( strResponse.substring(14,16).equals("20") ) {
	                        try {
	                                strResponse = strResponse.substring(17,57) + "\r\n";
		                            bLine[40] = 13;
		                            bLine[41] = 10;
	                        		memoSha.write(bLine);
	                                memoSha.flush();
	                                bSha = true;
	                        } catch (Exception e) {
	                                codeResponse = -1;
	                                return (codeResponse);
	                        }
                }else {
                		// Skipped while bSha is true, so the EJ file receives a record only if no
                		// type "20" record has been seen since the last empty reply.
                		if ( bSha == false ) {
	                        try {
	                                strResponse = strResponse.substring(17,57) + "\r\n";
		                            bLine[40] = 13;
		                            bLine[41] = 10;
	                        		memoEj.write(bLine);
	                                memoEj.flush();
	                                bSha = false;
	                        } catch (Exception e) {
	                                codeResponse = -1;
	                                return (codeResponse);
	                        }
                		}
                }
        } else {
                codeResponse = -1;
        }
        return (codeResponse);

    }

    /**
     * Each close is tried separately and its errors are ignored, so a failure on one stream still
     * lets the other close, and both fields end up null.
     */
    private void closeEJStreams() {
        try {
            if (memoEj != null) memoEj.close();
        } catch (Exception e) {
        }
        memoEj = null;
        try {
            if (memoSha != null) memoSha.close();
        } catch (Exception e) {
        }
        memoSha = null;
    }

    // ------------------------------ open ---------------------------------------------------
	public void open(String deviceName, EventCallbacks cb)
	     throws JposException {
		// The base open runs first so jposEntry and the shared state it sets are ready before the
		// properties below are read.
		super.open(deviceName, cb);
        Boolean boolValue = null;
		eventCallbacks = cb;
		asyncObjectVector = new Vector();
		eventErrorQueue = new Vector();
		outputCompleteEventQueue = new Vector();
		eventsStatusUpdateQueue = new Vector();

		// The utility object is kept in _cDU, though every call in this class goes through
		// epsonCashUtil4's static methods.
		_cDU = (epsonCashUtil4) new epsonCashUtil4();     // create the driver utility

		defineDefaultValue();  // define some variables

        try {
                // Each property is read in its own try block, so a missing or mistyped property
                // leaves that field at its default without stopping open.
                trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");
                // if property is missing or empty use the default
                if ( trueCodePage == null || trueCodePage.equals("") ) trueCodePage = "Cp437";
        } catch (Exception e) {
            // nothing to do
        }

        try {
                debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
                // if property is missing use the default
                if ( debugfilelength == null) debugfilelength = "0";
                ldebuglength =  Long.parseLong(debugfilelength );
        } catch (Exception e) {
               ldebuglength = 0;
        }

        try {
               debugCfilename = (String)jposEntry.getPropertyValue("debugCFileName");
                // if property is missing use the default
               if ( debugCfilename == null) debugCfilename = "";
   	           int resp = -1;
               byte[] newBytes = new byte[debugCfilename.length()];
               newBytes = changeCodePage(trueCodePage, debugCfilename);
               // Passes the encoded debug file name and the parsed length limit to the utility;
               // its result is not checked.
               resp = epsonCashUtil4.SetDebugFileName(newBytes, ldebuglength);
        } catch (Exception e) {
            // nothing to do
        }


        try {
               debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
                // if property is missing use the default
               if ( debugfilename == null) debugfilename = "";
        } catch (Exception e) {
            // nothing to do
        }


      // If countryCode cannot be read, the exception skips ejFileName and fiscalLogo as well,
      // leaving all three at their initial empty values.
      try {
             fpCountryCode = (String)jposEntry.getPropertyValue("countryCode");
             if ( fpCountryCode == null || fpCountryCode.equals("") ) fpCountryCode = "01";
             ejFileName = (String)jposEntry.getPropertyValue("ejFileName");
             if ( ejFileName == null || ejFileName.equals("") ) ejFileName = "";
             fiscalLogo = (String)jposEntry.getPropertyValue("fiscalLogo");
             if ( fiscalLogo == null || fiscalLogo.equals("") ) fiscalLogo = "XXX";
        } catch (Exception e) {
      }
      try {
             trailerFileName = (String)jposEntry.getPropertyValue("trailerFileName");
             // if property is missing or empty set default
             if ( trailerFileName == null || trailerFileName == "" ) trailerFileName = "";
      } catch (Exception e) {
       // nothing to do
      }
      try {
             // A missing property gives null, so booleanValue throws and the catch sets false.
             boolValue = (Boolean)jposEntry.getPropertyValue("printQuantityIfOne");
             printQuantityIfOne = boolValue.booleanValue();
      } catch (Exception e) {
            printQuantityIfOne = false;
      }
      try {
         cashPOSID = (String)jposEntry.getPropertyValue("cashPOSID");
         // Longer IDs are cut to three characters and shorter ones are padded with zeros: "7"
         // becomes "007" and "42" becomes "042". An empty ID becomes "xxx", and a null one throws
         // and also becomes "xxx".
         int lenP = 0;
         try {
                 lenP = cashPOSID.length();
                 if ( lenP > 3) {
                       cashPOSID = cashPOSID.substring(0,3);
                 }else if ( lenP < 3) {
                	         if (lenP == 2) {
                                   cashPOSID = "0" + cashPOSID;
                             }else if (lenP == 1) {
                                   cashPOSID = "00" + cashPOSID;
                             }else {
                                   cashPOSID = "xxx";
                             }
                 }
           } catch (Exception e) {
                 cashPOSID = "xxx";
           }
                // These boolean properties share one try block, so the first missing one leaves it
                // and every later one at its previous value.
                boolValue = (Boolean)jposEntry.getPropertyValue("ZDayTotal");
                ZDayTotal = 0;
                if (  boolValue.booleanValue() ) ZDayTotal = 1;
                boolValue = (Boolean)jposEntry.getPropertyValue("FixedPaymentLine");
                capPredefinedPaymentLines = boolValue.booleanValue();
                fixedPaymentLine = 0;
                if (  capPredefinedPaymentLines ) fixedPaymentLine = 1;
                boolValue = (Boolean)jposEntry.getPropertyValue("pollStatus");
                pollStatus = boolValue.booleanValue();
                boolValue = (Boolean)jposEntry.getPropertyValue("CapAdditionalLines");
                capAdditionalLines  = boolValue.booleanValue();
                boolValue = (Boolean)jposEntry.getPropertyValue("CapSubtotal");
                capSubtotal = boolValue.booleanValue();
                // Check-total support is always set to match subtotal support.
                capCheckTotal = capSubtotal;
        } catch (Exception e) {
                  // nothing to do
        }


        mydebug("Jpos method called: open(), arguments: " + deviceName + "," + cb );

        // Status polling stays off until setDeviceEnabled turns it on.
        readerStatus = false;
        state 		= JposConst.JPOS_S_IDLE;
        journalPrinterStatus = 1001;
        // Only country code "01" uses 4 VAT rates; every other code uses 9.
        if (fpCountryCode.equals("01")) {
        	numVatRates = 4;
        }else {
        	numVatRates = 9;
        }

    }

	// ------------------------------ claim ---------------------------------------------------
	public void claim(int i) throws JposException
							 {

	    mydebug("Jpos method called: claim(), arguments: " +  i);

		// Sets the slip selection to full length on each claim.
		claimed = true;
		slipSelection = FiscalPrinterConst.FPTR_SS_FULL_LENGTH;
	}

	/**
	 * Works like directIO, but does not check deviceEnabled, and for command 0 it takes a String[]
	 * and replaces its first element with the reply payload.
	 */
	public void directIONET(int i, int [] j, Object obj)
		   throws JposException {


	    String strResponse;
	    String code;
	    String payload;
	    byte[] bytes;
	    // Command 0 sends j[0] as a decimal header; the first four characters of the reply are
	    // parsed into j[0] and the rest becomes the payload. For example, a reply "0000OK" gives
	    // j[0]=0 and payload "OK".
	    if (  i == 0 ) {
                String header = String.valueOf(j[0]);
                String[] textarr = (String[]) obj;
                if ( j[0] == 1099 ) rawIoEnabled = true;
                strResponse =  epsonCashUtil4.Direct_IO(header, textarr[0]);
                if (strResponse.length() < 4) {
                     throw new JposException(JposConst.JPOS_E_FAILURE);
                }else {
		                code = strResponse.substring(0,4);
		                j[0] = Integer.parseInt(code);
		                payload = strResponse.substring(4);
		                textarr[0] = payload;
                }
	    } else {
                // Any other command number is passed with a byte[] to Raw_IO; an object that is
                // not a byte array is reported as JPOS_E_ILLEGAL.
                try {
                     bytes = (byte[]) obj;
                } catch (Exception ex) {
                     throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
                int codeResponse = epsonCashUtil4.Raw_IO( i,  bytes);
                if (codeResponse < 0) {
                     throw new JposException(JposConst.JPOS_E_FAILURE);
                }
                rawIoEnabled = false;
                // The current fiscal receipt number is read again after a raw transfer.
                getCurrentFiscalRecNum();
	    }

	}

	/**
	 * Requires an enabled device. For command 0 the caller passes a StringBuffer, and the reply
	 * payload is inserted at its start, so any text already in the buffer stays after the payload.
	 */
	public void directIO(int i, int [] j, Object obj)
		   throws JposException {


	    mydebug("Jpos method called: directIO(), arguments: " + i + "," + j[0] );
	    String strResponse;
	    String code;
	    String payload;
	    byte[] bytes;
		if( deviceEnabled == false){
		    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	        throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}else {
	    	if (  i == 0 ) {
                  	String header = String.valueOf(j[0]);
                  	StringBuffer text = (StringBuffer) obj;
                  	// Header code 1099 turns on raw I/O mode, which the next raw transfer or
                  	// beginFiscalReceipt turns off.
                  	if ( j[0] == 1099 ) rawIoEnabled = true;
                  	strResponse =  epsonCashUtil4.Direct_IO(header, text.toString());
                  	if (strResponse.length() < 4) {
                  	     mydebug("Jpos Exception: JPOS_E_FAILURE");
                  	     throw new JposException(JposConst.JPOS_E_FAILURE);
                  	}else {
		                  	code = strResponse.substring(0,4);
		                  	j[0] = Integer.parseInt(code);
		                  	payload = strResponse.substring(4);
		                  	text.insert(0, payload);
                  	}
	    	} else {
                 	try {
                        	bytes = (byte[]) obj;
                    } catch (Exception ex) {
                      	 mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                         throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    }
                 	int codeResponse = epsonCashUtil4.Raw_IO( i,  bytes);
                 	if (codeResponse < 0) {
                 	     mydebug("Jpos Exception: JPOS_E_FAILURE");
                 	     throw new JposException(JposConst.JPOS_E_FAILURE);
                 	}
                 	rawIoEnabled = false;
                 	getCurrentFiscalRecNum();
	    	}
		}

	}


  /**
   * Requires an enabled device and reports JPOS_E_ILLEGAL otherwise, unlike getCheckHealthText,
   * which reports JPOS_E_DISABLED.
   */
  public void checkHealth(int i)
 	throws JposException {

	      mydebug("Jpos method called: chackHealth(), arguments: " + i );


      if( deviceEnabled == false){
   		      mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	          throw new JposException(JposConst.JPOS_E_ILLEGAL);

  	  	  }else {

  	  	  resetErrorLevel();
   	   	  int codeResponse;

        codeResponse = epsonCashUtil4.CheckPrinterHealth(i);
      	if (codeResponse < 0) {
            int typeError;
            // getCodeError maps the driver code to a JavaPOS error code. A code below -10, such as
            // -12, is thrown as JPOS_E_EXTENDED with that mapped code, while -1 through -10 throw
            // the mapped code as the main error.
            typeError  = getCodeError(codeResponse);
            codeResponse = -codeResponse;
            if (codeResponse > 10) {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError );
             	throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
            }else {
                mydebug("Jpos Exception: " + typeError );
             	throw new JposException(typeError);
            }
      	}
  	  	  }
   }

	// ------------------------------ setDeviceEnabled ---------------------------------------------------
    public void setDeviceEnabled(boolean enab) throws JposException {
    	
    	int	codeResponse;							//  responce
    	
    	String	strresp = "";                       //  responce
    	String	model = "";							//  responce
    	int len = 0;
    	
    	mydebug("Jpos method called: setDeviceEnabled(), arguments: " + enab);
        	
        // Only a claimed device can be enabled or disabled; otherwise the call throws
        // JPOS_E_ILLEGAL without changing anything.
        if (claimed) {
        	codeResponse 	= -1;                       //  responce
        	
            // Driver setup runs only on a change from disabled to enabled. Enabling a device that
            // is already enabled skips it but still runs the enabled branch below.
            if (enab && !deviceEnabled) {           //  tries to enable

                eventsStatusUpdateQueue.clear();
                //  initialize fiscal printer driver
                codeResponse = fiscalPrinterInit();

                if (codeResponse < 0) {
                     // Driver code -2 means the cover is open; any other negative code reports no
                     // service after optionally queueing a single power-off-offline status event.
                     if (codeResponse == (-2)) {
                         mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
                         throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
                     }else {
                         if (powerNotify == JposConst.JPOS_PN_ENABLED) {
                             if (powerPrinterStatus != JposConst.JPOS_PS_OFF_OFFLINE ) {
                                  StatusUpdateEvent sue = new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
                                  powerPrinterStatus = JposConst.JPOS_PS_OFF_OFFLINE;
                                  eventsStatusUpdateQueue.add(sue);
                                  mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
                             }
                         }
                         mydebug("Jpos Exception: JPOS_E_NOSERVICE");
                         throw new JposException(JposConst.JPOS_E_NOSERVICE);
                     }
                 }

                //  reset & initialize of class var
                printerState = getInitialPrinterState();
                codeResponse = epsonCashUtil4.GetJournalState();
                // The raw journal and receipt state codes are decoded into the two status fields
                // before the update handler starts.
                journalPrinterStatus = decodeJrnResponse( codeResponse);
                codeResponse = epsonCashUtil4.GetReceiptState();
                receiptPrinterStatus = decodeRecResponse( codeResponse);
                eSU = new eventsStateUpdateHandler(this);
                // Polling follows the pollStatus property read in open.
                readerStatus = pollStatus;
                eSU.start();
                
            }  // end !deviceEnable

            // The flag is set before the enabled branch runs, so the calls there already see an
            // enabled device.
            deviceEnabled = enab;

            if (!deviceEnabled) {

                 // Disabling closes the driver and stops polling; the update handler object is
                 // left as it is.
                 epsonCashUtil4.ClosePrinterDriver();

                 powerState = JposConst.JPOS_PS_UNKNOWN;
                 readerStatus = false;
                 
            }else {                                  // it's an enabled device
            	
                strresp = epsonCashUtil4.GetPrinterInformation();
                 try {
                  len = strresp.length();
             	} catch(Exception e){
            	    len = 0;
             	}
            	if ( len > 0 ) {
                        try {
                      	    model = strresp.substring(0,2);
                       } catch(Exception e){
                      	    model = "";
                        }
                        if (model.equals("03") ) {
                       	    capSlpFiscalDocument = true;           		// Capacity for fiscal receipt functions
                       	    capSlpPresent        = true;
                       	    capSlpEmptySensor    = true;
                       	    capSlpFullSlip       = true;
                       	    capSlpNearEndSensor  = true;
                        }else {
                           	capSlpFiscalDocument = false;           	// Capacity for fiscal receipt functions
                           	capSlpPresent        = false;
                           	capSlpEmptySensor    = false;
                           	capSlpFullSlip       = false;
                           	capSlpNearEndSensor  = false;
                        }
            	}
            	// For country "03", a download state of 4 opens the journal files, and failure to
            	// open them is reported as missing devices.
            	if ( fpCountryCode.equals("03")) {
                	int resp = -1;
                	resp = epsonCashUtil4.GetEJDownloadState();
                	if ( resp == 4 ) {
                        	int response = -1;
                        	response = memoEJFileEnabled();
                    	if (response < 0) {
                      		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
                    	    throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_MISSING_DEVICES);
                        }
                 }
             }
             // Refreshes the fiscal receipt number after each enable call.
             getCurrentFiscalRecNum();

        }
      }else {
     	  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    }   // end enabled



    public String getCheckHealthText() throws JposException {


        mydebug("Jpos method called: getCheckHealthText()");
        if( deviceEnabled == false){
            mydebug("Jpos Exception: JPOS_E_DISABLED");
          throw new JposException(JposConst.JPOS_E_DISABLED);
        }else {
          String retValue = epsonCashUtil4.GetCheckPrinterHealthText();
          return retValue;
        }
    }

    // ------------------------------ close ---------------------------------------------------
    //  overwrite of the service close method
    public void close() throws JposException {


	    mydebug("Jpos method called: close()");

		if (claimed) {
		        // A claimed device is released first, which also disables it, before the state
		        // becomes closed.
		        release();
		}

		state = JposConst.JPOS_S_CLOSED;
	}

    // ------------------------------ release ---------------------------------------------------
    //  overwrite of the service release method
    public void release() throws JposException {


            mydebug("Jpos method called: release()");

            if (claimed) {
             // Polling stops before the device is disabled, and claimed is cleared last because
             // setDeviceEnabled rejects an unclaimed device.
             readerStatus = false;
             if (deviceEnabled) {
                 setDeviceEnabled(false);
             }
             claimed = false;
            }
    }


   // ------------------------------ beginFiscalDocument ---------------------------------------------------
    public void beginFiscalDocument(int documentAmount)
		throws JposException      {

    	int		codeResponse;					//	responce
		int		cRes;							//  error code

  	  	long lparam = 0;

		mydebug("Jpos method called: beginFiscalDocument(), arguments: " + documentAmount);

		if( deviceEnabled == false){
		   mydebug("Jpos Exception: JPOS_E_DISABLED");
	       throw new JposException(JposConst.JPOS_E_DISABLED);
		}

		// A fiscal document can start only from monitor mode, so another document or a receipt
		// that is still open causes a wrong-state error.
		if (printerState != FiscalPrinterConst.FPTR_PS_MONITOR) {  // only in monitoring mode
  		  mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
  		  throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}

		resetErrorLevel();

  	  	try {
	  	        lparam = documentAmount;
	  	} catch(Exception e){
				lparam = 0;
	  	}

		// The amount is widened to long and sent with a second argument of 0; errors are mapped as
		// in checkHealth, and printerState changes only when the call succeeds.
		codeResponse = epsonCashUtil4.BeginFiscalDocument( lparam, 0);     //	beginFiscalDocument

		if (codeResponse < 0) 	{
			int typeError = getCodeError( codeResponse);
			cRes = -codeResponse;
			if (cRes > 10) {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
				throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
			}else {
                mydebug("Jpos Exception: " + typeError);
				throw new JposException(typeError);
			}
		}


		printerState = FiscalPrinterConst.FPTR_PS_FISCAL_DOCUMENT;
   }

    // ------------------------------ beginFiscalReceipt ---------------------------------------------------
    public void beginFiscalReceipt(boolean printheader)
		   throws JposException      {

    	int		codeResponse;					//	responce
		int		cRes;							//  error code
  	  	String	strReso = "";					//  responce
  	  	byte[] 	newBytes = null;
  	  	int  header = 0;

		mydebug("Jpos method called: beginFiscalReceipt(), arguments: " + printheader);

		if( deviceEnabled == false){
			 mydebug("Jpos Exception: JPOS_E_DISABLED");
		     throw new JposException(JposConst.JPOS_E_DISABLED);
		}

		if (printerState != FiscalPrinterConst.FPTR_PS_MONITOR) {  // only in monitoring mode
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}

		rawIoEnabled = false;

		// A refund receipt first sends the fixed text "PRATICA DI RESO", encoded in the printer
		// code page, as an extra header; a failure there stops the receipt from starting.
		if ( fiscalReceiptType == FiscalPrinterConst.FPTR_RT_REFUND ) {
				resetErrorLevel();
       	  	  	strReso = "PRATICA DI RESO";
       	  	    newBytes = new byte[strReso.length()];
       	  	    newBytes = changeCodePage(trueCodePage, strReso);
      		    codeResponse = epsonCashUtil4.SetAdditionalHeader(newBytes);
       			if (codeResponse < 0) 	{
    				  int typeError = getCodeError( codeResponse);
    				  cRes = -codeResponse;
    				  if (cRes > 10) {
    						  mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
    				  		throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
    				  }else {
    						  mydebug("Jpos Exception: " + typeError);
    				  		throw new JposException(typeError);
    				  }
       			}

		}


    	// The header flag becomes 1 when a printed header is requested, otherwise 0.
    	if (printheader) { 
    			header = 1;
    	}
    	resetErrorLevel();
		codeResponse = epsonCashUtil4.BeginFiscalRec( header);   //	beginFiscalReceipt
		preLine = "";
		postLine = "";
		// On success the state moves to FPTR_PS_FISCAL_RECEIPT, and the receipt number is
		// refreshed only for non-refund receipts; negative codes are mapped as in checkHealth.
		if (codeResponse >= 0) {
				printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT;
				if ( fiscalReceiptType != FiscalPrinterConst.FPTR_RT_REFUND ) {
		    				getCurrentFiscalRecNum();
				}
		}else {
				int typeError = getCodeError( codeResponse);
				cRes = -codeResponse;
				if (cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
				}
		}

  }


	// ------------------------------ beginFixedOutput ---------------------------------------------------
	public void beginFixedOutput(int station, int type) 
			throws JposException {
	    // Only logs the call before rejecting it, and changes no state.
	    mydebug("Jpos method called: beginFixedOutput(), arguments: "
	      + station + "," + type);
	      // always throws JposException(JposConst.JPOS_E_ILLEGAL)
	    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	   }


} // end class
