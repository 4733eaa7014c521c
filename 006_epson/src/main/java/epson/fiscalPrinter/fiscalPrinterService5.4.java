/*
 * Implements a JavaPOS fiscal printer service whose device work goes through static native calls
 * on epsonCashUtil5, with negative return codes turned into JposException. open reads the registry
 * entries from jposEntry into fields and sets defaults. claim only marks the service claimed.
 * setDeviceEnabled(true) initializes the printer, reads the journal and receipt state, and starts
 * an eventsStateUpdateHandler thread; for country code "03" it may also call memoEJFileEnabled.
 * The begin methods need the device enabled and printerState 1, and they move printerState
 * forward, so calls must run in the order open, claim, enable, print; release and close undo this
 * in reverse.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil5;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService111;

/**
 * State shared by the methods: open fills the capability and configuration fields,
 * setDeviceEnabled fills the printer status fields, and the begin methods read and update
 * printerState.
 */
public class fiscalPrinterService5 extends DeviceService
		implements FiscalPrinterService111 {
	
	public epsonCashUtil5 _cDU;
	private boolean capAdditionalLines;
	private boolean capCheckTotal;
	private boolean capPredefinedPaymentLines;
	private boolean capSlpEmptySensor;
	private boolean capSlpFiscalDocument;
	private boolean capSlpFullSlip;
	private boolean capSlpNearEndSensor;
	private boolean capSlpPresent;
	private boolean capSubtotal;
	private int numVatRates;
	/**
	 * When 1, a failed printer init in setDeviceEnabled queues a power off-offline status event.
	 */
	private int powerNotify = 0;
	private int powerState;
	/**
	 * beginFiscalDocument and beginFiscalReceipt require 1; they set it to 5 and 2 respectively on
	 * success.
	 */
	private int printerState;
	private int slipSelection;
	/**
	 * Value 7 makes beginFiscalReceipt set the additional header "PRATICA DI RESO" and skip the
	 * fiscal receipt number refresh.
	 */
	private int fiscalReceiptType;
	private String postLine;
	private String preLine;
	private int ZDayTotal = 0;
	/**
	 * open recomputes this as 1 or 0 from capPredefinedPaymentLines, so the initializer only holds
	 * until open runs.
	 */
	private int fixedPaymentLine = 1;  //default is predefined payment lines
	/**
	 * open normalizes this to exactly three characters.
	 */
	private String cashPOSID = "xxx";
	
	private boolean readerStatus;
	/**
	 * Copied into readerStatus each time the device is enabled from the disabled state.
	 */
	private boolean pollStatus = true;
	
	private int journalPrinterStatus = 0;
	private int receiptPrinterStatus = 0;
	private Vector asyncObjectVector = null;
	/**
	 * Cleared on each enable; setDeviceEnabled appends power status events to it.
	 */
	private Vector eventsStatusUpdateQueue = null;
	private Vector eventErrorQueue = null;
	private Vector outputCompleteEventQueue = null;
	private eventsStateUpdateHandler eSU;
	/**
	 * Last power status queued; checking it against 2004 stops the same off-offline event from
	 * being queued twice in a row.
	 */
	private int powerPrinterStatus = 0;
	private String debugfilename = "";
	private String debugCfilename = "";
	String debugfilelength = "0";
	long ldebuglength = 0L;
	/**
	 * Charset name passed to changeCodePage and used to decode electronic journal data; open
	 * defaults it to Cp437.
	 */
	private String trueCodePage = "";
	/**
	 * Set when a directIO header of 1099 is sent, and cleared after a raw write and at each
	 * beginFiscalReceipt.
	 */
	private boolean rawIoEnabled = false;
	private String fpCountryCode = "";
	private String ejFileName = "";
	private String fiscalLogo = "";
	protected FileOutputStream memoEj = null;
	protected FileOutputStream memoSha = null;
	/**
	 * True once a SHA record has been written; while it is true, non-SHA records are not written
	 * to memoEj.
	 */
	protected boolean bSha = false;
	private String trailerFileName = "";
	private boolean printQuantityIfOne = false;

	/**
	 * With numfile 0, builds the directory ejPath\posId\ and opens two append streams, one ending
	 * in _a.txt for journal lines and one ending in _b.txt for SHA lines. Any later call forces
	 * numfile to 1. Every call then fetches one record with GetEJData and writes a 42-byte line to
	 * one of the streams. Returns 0 when the record is empty, which also resets bSha. Returns 1
	 * for a record of at least 56 characters. Returns -1 on a short record or on any failure.
	 */
	private int memoEJFile(String ejPath, String posId, int numfile) {
		int codeResponse = 1;
		String strResponse ="";
		String strPath ="";
		String serialNum = "";
		String dateTime = "";
		byte[] newBytes = (byte[])null;
		
		
		if (numfile == 0){		
			if (ejPath == null)
				ejPath = "";
			if (ejPath != ""){
				try {
					// A backslash is appended here, so nested paths are built with Windows-style
					// separators.
					ejPath = ejPath + "\\";
					File ejFileNameDir = new File(ejPath);
					if (!ejFileNameDir.exists()) {
						ejFileNameDir.mkdirs();
					}
				} catch (Exception e) {
					ejPath = "";
				}
			} else {
				ejPath = "";
			}
			
			if (posId == null)
			posId = "";
			// When posId is empty, the files go straight into ejPath; they also go there if the
			// subdirectory cannot be made.
			if (posId != ""){
				try {
					strPath = ejPath + posId + "\\";
					File newPath = new File(strPath);
					if (!newPath.exists()) {
					newPath.mkdirs();
					}
				} catch (Exception e) {
					strPath = ejPath ;
				}
			} else {
					strPath = ejPath ;
			}

			try {
				String[] dati = {""}; 
				int[] val = new int[1];
				dati[0] = "";
				// The serial number for the file name comes from getData; if the call throws, ten
				// zeros are used instead.
				getData(9,val,dati);
				serialNum = dati[0];
			}
			catch (JposException ex){
				serialNum = "0000000000";
			}

			try {
				String[] dati = {""}; 
				String resp = "";
				getDate(dati);
				resp = dati[0];
				if (resp.length() >= 8) {
					// Reorders characters 6-7, 2-3 and 0-1 of the date string; for example
					// "12345678" gives "783412". A string shorter than 8 characters gives
					// "000000".
					dateTime = resp.substring(6,8) + resp.substring(2,4) + resp.substring(0,2);
				} else {
					dateTime = "000000";
				}
			}
			catch (JposException ex){
				dateTime = "000000";
			}

			
			// File EJ
			String fileNameEJ="";
			// With fiscalLogo "XXX", serial "0000000000", posId "001" and dateTime "000000", the
			// name is XXX0000000000001000000_a.txt.
			fileNameEJ = strPath + fiscalLogo + serialNum + posId + dateTime + "_a.txt";
			try {
				File FileEj = new File(fileNameEJ);
				FileEj.exists();
				// The stream opens in append mode, so reopening with the same name adds to the
				// earlier lines instead of replacing them.
				memoEj = new FileOutputStream(fileNameEJ,true); // NON Sovrascrive
	            memoEj.flush();
			} catch (Exception e) {
				codeResponse = -1;
				return codeResponse;
			}
			// File SHA
			String fileNameSHA="";
			fileNameSHA = strPath + fiscalLogo + serialNum + posId + dateTime + "_b.txt";
			try {
				File FileSHA = new File(fileNameSHA);
				FileSHA.exists();
				memoSha = new FileOutputStream(fileNameSHA,true); // NON Sovrascrive
				memoSha.flush();
			} catch (Exception e) {
				codeResponse = -1;
				return codeResponse;
			}
		} else {
			numfile = 1;
		}
		newBytes = new byte[posId.length()];
		newBytes = changeCodePage(trueCodePage, posId);
		byte[] bLine = new byte[42];
		try {
			byte[] test;
			test = epsonCashUtil5.GetEJData(newBytes, numfile);
			// For a record shorter than 56 bytes, bLine stays zero-filled; the length check below
			// then returns -1, so bLine is not written.
			if (test.length>=56) {
				int n1=0;
				// Copies up to 40 bytes at offsets 17 to 56 into bLine[0..39]; bLine[40] and
				// bLine[41] then get CR LF, so each record written to a file is exactly 42 bytes.
				for (int n2=17;n2<57 && n2<test.length;n2++) {
					bLine[n1] = test[n2];
					n1++;
				}
			}
			// The decoded text is used only for the checks below; the bytes in bLine are what get
			// written.
			strResponse = new String(test, trueCodePage);
		} catch (Exception e) {
			strResponse = "err";
		}
		
		// An empty record ends the sequence and clears bSha, so the next journal records are
		// written to memoEj again.
		if (strResponse.equals("")) {
			codeResponse = 0;
			bSha = false;
		} else {
			if (strResponse.length() >= 56) {
				codeResponse = 1;
				// Characters 14-15 equal to "20" mark the record as a SHA line, which goes to
				// memoSha.
				if (strResponse.substring(14,16).equals("20")) { // tipo > SHA
        			try {
        		        strResponse = strResponse.substring(17,Math.min(57, strResponse.length())) + "\r\n" ; 
                		bLine[40] = 13;
                		bLine[41] = 10;
        		        memoSha.write(bLine); 
        				memoSha.flush();
        				bSha = true;
        			} catch (Exception e) {
        				codeResponse = -1;
        				return codeResponse;
        			}
				} else {
					// After a SHA line, journal lines are dropped until an empty record resets
					// bSha.
					if (! bSha) {
						try {
							strResponse = strResponse.substring(17,Math.min(57, strResponse.length())) + "\r\n" ; 
							bLine[40] = 13;
							bLine[41] = 10;
							memoEj.write(bLine); 
							memoEj.flush();
							bSha = false;
						} catch (Exception e) {
							codeResponse = -1;
							return codeResponse;
						}
					} // not bSha
				}

			} else {
				// This also covers the "err" text set when GetEJData or decoding throws.
				codeResponse = -1;
			}// if (strResponse.length() >= 56) 
		}	
		return codeResponse;
	}

    /**
     * After calling super.open, creates the event queues and a new epsonCashUtil5, then reads each
     * registry entry in its own try block so that a bad entry keeps its default. The state is set
     * to 2 and the number of VAT rates is chosen from the country code.
     */
    public void open(String logicalName, EventCallbacks eventcallbacks)
            throws JposException {
        super.open(logicalName, eventcallbacks);
        
        Boolean b = null;
        
        eventCallbacks = eventcallbacks;
	
        asyncObjectVector = new Vector();
        eventsStatusUpdateQueue = new Vector();
        eventErrorQueue = new Vector();
        outputCompleteEventQueue = new Vector();


        // create new epson object
        _cDU = new epsonCashUtil5();
        
        defineDefaultValue();
 
        try {
			trueCodePage =(String)jposEntry.getPropertyValue("printerCodePage");
			if ((trueCodePage == null) || (trueCodePage.equals("")))
				trueCodePage = "Cp437";
		} catch (Exception e) {
		}

        try {
        	debugfilelength =(String)jposEntry.getPropertyValue("debugFileLength");
			if (debugfilelength == null) 
				debugfilelength = "0";
			// A value that is not a number leaves the debug length at 0.
			ldebuglength=Long.parseLong( debugfilelength ); 
		} catch (Exception js){
			ldebuglength = 0;
		} 


        try {
        	debugCfilename =(String)jposEntry.getPropertyValue("debugCFileName");
        	if (debugCfilename == null)
        		debugCfilename = "";
        	int resp = -1;
        	
        	byte[] newBytes = new byte[debugCfilename.length()];
			newBytes = changeCodePage(trueCodePage, debugCfilename);
			
        	// The debug C file name is converted to the printer code page before being passed with
        	// the length to the native layer; any failure is ignored.
        	resp = epsonCashUtil5.SetDebugFileName(newBytes,ldebuglength);	
		} catch (Exception e) {
		}
        
        try {
        	debugfilename =(String)jposEntry.getPropertyValue("debugFileName");
        	if (debugfilename == null)
        		debugfilename = "";
		} catch (Exception e) {
		}
        
		try {
			fpCountryCode =(String)jposEntry.getPropertyValue("countryCode");
			if ((fpCountryCode == null) || (fpCountryCode.equals("")))
				fpCountryCode = "01";
			ejFileName =(String)jposEntry.getPropertyValue("ejFileName");
			if ((ejFileName == null) || (ejFileName.equals("")))
				ejFileName = "";
			fiscalLogo =(String)jposEntry.getPropertyValue("fiscalLogo");
			if ((fiscalLogo == null) || (fiscalLogo.equals("")))
				fiscalLogo = "XXX";
		} catch (Exception e) {
		}
		 
		try {
			trailerFileName =(String)jposEntry.getPropertyValue("trailerFileName");
			if ((trailerFileName== null ) || (trailerFileName== "" )) {
				trailerFileName = "";
			}
		} catch (Exception e) {}

		try {
			// A missing entry unboxes null and throws, so printQuantityIfOne ends false.
			b =(Boolean)jposEntry.getPropertyValue("printQuantityIfOne");
			printQuantityIfOne = b; 
		} catch (Exception js) {
			printQuantityIfOne = false; 
		}  

		try {
			cashPOSID =(String)jposEntry.getPropertyValue("cashPOSID");
			int lenP=0;
			try {
				lenP = cashPOSID.length();
				// Pads or trims to three characters: "7" becomes "007", "12" becomes "012", "ABCD"
				// becomes "ABC". An empty value becomes "xxx", and so does a missing one through
				// the exception.
				if(lenP > 3) cashPOSID = cashPOSID.substring(0,3);
				else if ( lenP < 3) 
				if( (lenP) == 2) cashPOSID = "0" + cashPOSID;
				else if( (lenP) == 1) cashPOSID = "00" + cashPOSID;
				else  cashPOSID = "xxx";
			} catch(Exception e) {
				cashPOSID = "xxx";
			} 

			// A missing Boolean entry leaves its setting at the previous value; the remaining
			// entries are still read.
			b =(Boolean)jposEntry.getPropertyValue("ZDayTotal");
			ZDayTotal = 0;
			if (Boolean.TRUE.equals(b)) 
				ZDayTotal = 1; 

            b =(Boolean)jposEntry.getPropertyValue("FixedPaymentLine");
            if (b != null) capPredefinedPaymentLines = b;
			// Without a FixedPaymentLine entry, capPredefinedPaymentLines keeps its default of
			// false, so fixedPaymentLine becomes 0.
			fixedPaymentLine = 0; 
			if (capPredefinedPaymentLines) 
				fixedPaymentLine = 1; 


            
			b =(Boolean)jposEntry.getPropertyValue("pollStatus");
            if (b != null) pollStatus = b;          

			b =(Boolean)jposEntry.getPropertyValue("CapAdditionalLines");
			if (b != null) capAdditionalLines = b;          

			b =(Boolean)jposEntry.getPropertyValue("CapSubtotal");
			if (b != null) capSubtotal = b;          
			// capCheckTotal always mirrors capSubtotal.
			capCheckTotal = capSubtotal;  
		} catch (Exception e) {
		}
        
        mydebug("Jpos method called: open(), arguments: "+logicalName+","+eventcallbacks);

        readerStatus = false;
	    state = 2;

		journalPrinterStatus = 1001;	    
		
        // Country "01" uses 4 VAT rates; any other code, including the default, uses 9.
        if (fpCountryCode.equals("01")) {	
	    	numVatRates = 4;
	    } else  {
	    	numVatRates = 9;
		}
    }

    /**
     * Touches no device and ignores the timeout; it only sets the claimed flag and selects slip 1.
     */
    public void claim(int timeout) throws JposException {
        mydebug("Jpos method called: claim(), arguments: "+timeout);
        claimed = true;
        
        slipSelection = 1;
    }
    
    /**
     * Same protocol as directIO, but it does no deviceEnabled check and writes no debug output.
     * The payload is a String[] whose element 0 carries the command text and is overwritten with
     * the reply.
     */
    public void directIONET(int command, int[]values, Object payload) throws
	               JposException {
		int codeResponse;
		String strResponse;
		
		if (command == 0) {
			// The native header is values[0] as a decimal string.
			String header = String.valueOf(values[0]);
			String[] textarr = (String[])payload;

			if (values[0]==1099)
				rawIoEnabled = true;
			
			strResponse = epsonCashUtil5.Direct_IO(header, textarr[0]);
			
			if (strResponse.length() < 4) 
				throw new JposException(111);

			// The first four reply characters are a numeric status put back into values[0]; a
			// non-numeric prefix throws NumberFormatException to the caller.
			String s =strResponse.substring(0,4);
			values[0] = (Integer.parseInt(s));
			String ss = strResponse.substring(4);
			textarr[0] = ss;
		} else {
			byte []data;
			try {
				// Any command other than 0 sends the payload bytes raw; a payload that is not a
				// byte[] gives 106.
				data = (byte[]) payload;
			} catch (Exception ex) {
				throw new JposException(106);
			}
			codeResponse = epsonCashUtil5.Raw_IO(command, data);
			
			if (codeResponse < 0)
				throw new JposException(111);
			
			rawIoEnabled = false;
			
			getCurrentFiscalRecNum();
		}
	}

     /**
      * For command 0, sends values[0] and the StringBuffer text through Direct_IO. Any other
      * command sends the byte[] payload through Raw_IO. Requires the device to be enabled,
      * otherwise it throws 106.
      */
     public void directIO(int command, int[] values, Object payload)
              throws JposException {
        int codeResponse;
        String strResponse;

        mydebug("Jpos method called: directIO(), arguments: "+command+","+values[0]);
        if (deviceEnabled) {
			if (command == 0) {
				String header = String.valueOf(values[0]);
				StringBuffer text = (StringBuffer)payload;
	
				if (values[0]==1099)
					rawIoEnabled = true;
				
				strResponse = epsonCashUtil5.Direct_IO(header, text.toString());
				
				if (strResponse.length() < 4) {
					mydebug("Jpos Exception: JPOS_E_FAILURE");
		        	throw new JposException(111);
				}
				
				String s =strResponse.substring(0,4);
				values[0] = (Integer.parseInt(s));			
	
				String ss = strResponse.substring(4);
				// The reply after the four status characters is inserted at the start of the
				// buffer, and the text already there stays after it.
				text.insert(0,ss);

			} else {
				byte []data;
				try {
					data = (byte[]) payload;
				} catch (Exception ex) {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		        	throw new JposException(106);
				}
				
				codeResponse = epsonCashUtil5.Raw_IO(command, data);
				
				if (codeResponse < 0) {
					mydebug("Jpos Exception: JPOS_E_FAILURE");
		        	throw new JposException(111);
				}
				
				rawIoEnabled = false;
				
				// After a raw write, the current fiscal receipt number is read again.
				getCurrentFiscalRecNum();
			}
        } else {
	        	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
        }
     }
     
    /**
     * Passes the level to CheckPrinterHealth. A negative result is mapped by getCodeError: a code
     * of -11 or lower throws extended error 114 with the mapped code, and -1 to -10 throws the
     * mapped code directly.
     */
    public void checkHealth(int level)
            throws JposException {
        int codeResponse;
        int typeError;

        mydebug("Jpos method called: chackHealth(), arguments: "+level);

        if (deviceEnabled) {  
        	resetErrorLevel();

        	codeResponse = epsonCashUtil5.CheckPrinterHealth(level);
        	
        	if (codeResponse < 0) {
        		typeError = getCodeError(codeResponse);
				if ((- codeResponse) > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
		        	throw new JposException(114, typeError);
			
				}
				else {
					mydebug("Jpos Exception: "+typeError);
		        	throw new JposException(typeError);
				}	    
        	}
        } else {
           	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            	throw new JposException(106);
        }
    }

    public void setDeviceEnabled(boolean flag)
            throws JposException {
        int codeResponse;

        mydebug("Jpos method called: setDeviceEnabled(), arguments: "+flag);

        // Only a claimed device can change its enabled state; otherwise 106 is thrown.
        if (claimed) {
        	codeResponse = -1;
        	if (flag) {
        		if (!deviceEnabled) {
        			// The init and state reads run only on a disabled-to-enabled transition;
        			// enabling an already enabled device skips them but still runs the capability
        			// and journal checks below.
        			eventsStatusUpdateQueue.clear();
            		codeResponse = fiscalPrinterInit();
            		if (codeResponse < 0) {
						// A result of -2 throws extended 201 (cover open); any other negative
						// result throws 104, after first queuing a power event if notification is
						// on.
						if (codeResponse == -2) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
		    	        	throw new JposException(114, 201);
						}
						// must set the OFFLINE power state
						// and notify it if enabled
						if (powerNotify == 1) {
							if (powerPrinterStatus != 2004) {
								StatusUpdateEvent sue = new StatusUpdateEvent(this,2004);
								powerPrinterStatus = 2004;
								eventsStatusUpdateQueue.add(sue);
								mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
								
							}							
						}
						// end notify
						
						mydebug("Jpos Exception: JPOS_E_NOSERVICE");
			        	throw new JposException(104);     			
            		} 

            		printerState = getInitialPrinterState();
	            	
            		codeResponse = epsonCashUtil5.GetJournalState();
            		journalPrinterStatus = decodeJrnResponse(codeResponse);

            		codeResponse = epsonCashUtil5.GetReceiptState();
            		receiptPrinterStatus = decodeRecResponse(codeResponse);

					eSU = new eventsStateUpdateHandler(this);
					
					// readerStatus takes the configured poll flag before the handler thread
					// starts.
					readerStatus = pollStatus;
				    eSU.start();
				    
        		}
        	}
	        deviceEnabled = flag;
		if (!deviceEnabled) {
				// Disabling closes the printer driver, sets the power state to 2000 and stops the
				// reader flag.
				epsonCashUtil5.ClosePrinterDriver();
				powerState = 2000;
				readerStatus = false;  
		} else {
				String strresp = "";
				String model = "";
				int len = 0;
				
				strresp = epsonCashUtil5.GetPrinterInformation();

				try {
					len = strresp.length();
				} catch (Exception e) {
					len = 0;
				}

					// An empty or null information string leaves the slip capabilities as they
					// were.
					if (len > 0) { 
						try {
							model = strresp.substring(0,2);
						} catch (Exception e) {
							model = "";
						} 
	
						// Model "03" in the first two information characters turns on all five
						// slip capabilities; any other model turns them off.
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
	                
				if (fpCountryCode.equals("03")){
					
		        	int resp=-1;
		        	
		        	resp = epsonCashUtil5.GetEJDownloadState();
		            // Only when the download state is 4 are the journal files opened; a negative
		            // result throws extended 206.
		            if (resp==4 ) {
		            	int response=-1;
		            	
		            	response = memoEJFileEnabled();
		            	if (response<0){
							mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
							throw new JposException(114, 206);
		            	}        		
	            	}
				}
				
				getCurrentFiscalRecNum();
		}
       } else {
		       	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          	throw new JposException(106);
	   }
	}

    /**
     * Returns the native health text from the last check; throws 105 when disabled.
     */
    public String getCheckHealthText()
            throws JposException {

		mydebug("Jpos method called: getCheckHealthText()");

        if (deviceEnabled) {  
        		String retValue = "";
        		retValue = epsonCashUtil5.GetCheckPrinterHealthText(); 
            	return retValue;
        } else {
        	mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(105);
        }
    }

    public void close()  throws JposException {

    	mydebug("Jpos method called: close()");
    	
        if (claimed) {
            release();
        } 
        // Marks the service closed (1) whether or not it was claimed.
        state = 1;
    }


    public void release()
            throws JposException {

        mydebug("Jpos method called: release()");

        if (claimed) {
            readerStatus = false;
            
            // The device is disabled first so that the driver is closed before claimed is cleared,
            // since setDeviceEnabled requires claimed.
            if (deviceEnabled) {
               setDeviceEnabled(false);
            }
            claimed = false;
        }
    }

    public void beginFiscalDocument(int param)
            throws JposException {
        int codeResponse;
        int typeError;

        mydebug("Jpos method called: beginFiscalDocument(), arguments: "+param);

        if (deviceEnabled) {
            if (printerState == 1) {  
        		long lparam = 0;
        		resetErrorLevel();

        		try {
        			lparam = param;
        		} catch(Exception e) {
        			lparam = 0;
        		}
        		
				// Passes the document parameter with a second argument of 0; on success
				// printerState moves from 1 to 5.
				codeResponse = epsonCashUtil5.BeginFiscalDocument(lparam, 0);   
	        	
        		if (codeResponse >= 0) {
        			printerState = 5;
        		} else {
        			typeError = getCodeError(codeResponse);
        		  // Same error mapping as checkHealth: codes of -11 or lower become extended
        		  // errors. A printerState other than 1 throws extended 207.
        		  if ((- codeResponse) > 10) {
      	        		mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
	        			throw new JposException(114, 
									typeError);
			
        		  } else {
        			  mydebug("Jpos Exception: "+typeError);
	        		  	throw new JposException(typeError);
        		  }
        		}		
            } else {
            	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	        	throw new JposException(114, 
										 207);
            }
        } else {
        		mydebug("Jpos Exception: JPOS_E_DISABLED");
        		throw new JposException(105);
        }
    }
    
    public void  beginFiscalReceipt(boolean param)
            throws JposException {
        int codeResponse;
        int typeError;

        mydebug("Jpos method called: beginFiscalReceipt(), arguments: "+param);

        if (deviceEnabled) {
            if (printerState == 1) {  

				rawIoEnabled = false;
				
        		// For receipt type 7, the additional header is set before BeginFiscalRec, and a
        		// failure there stops the receipt from starting.
        		if (fiscalReceiptType == 7) {
            		resetErrorLevel();
		        	String strReso="PRATICA DI RESO";
	        		byte[] newBytes = new byte[strReso.length()];
					newBytes = changeCodePage(trueCodePage, strReso);
	        			
        			codeResponse = epsonCashUtil5.SetAdditionalHeader(newBytes);   
	        	
        			if (codeResponse < 0) {
        				typeError = getCodeError(codeResponse);
        			  if ((- codeResponse) > 10) {
      	        			mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
	        				throw new JposException(114, 
									typeError);
			
        			  }
        			  else
	        			 {
        				 mydebug("Jpos Exception: "+typeError);
	        				throw new JposException(typeError);
	        			 }
        			}		
        		} // endRefund
        		int header =0; 
        		// A true parameter asks BeginFiscalRec for header 1, and false for 0.
        		if (param)
        			header = 1;
        		resetErrorLevel();
        	
				codeResponse = epsonCashUtil5.BeginFiscalRec(header);   
				// preLine and postLine are cleared whether or not BeginFiscalRec succeeded.
				preLine="";
				postLine="";
        	
        		if (codeResponse >= 0) {
		    		// A successful start moves printerState from 1 to 2.
		    		printerState =  2;
		    		if (fiscalReceiptType != 7) 
		    			getCurrentFiscalRecNum();
        		} else {
        			typeError = getCodeError(codeResponse);
        		  if ((- codeResponse) > 10) {
        			  	mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
	        			throw new JposException(114, 
									typeError);
        		  }
        		  else {
        			  mydebug("Jpos Exception: "+typeError);
	        			throw new JposException(typeError);
        		  }
        		}		
            } else {
            	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	        	throw new JposException(114, 
										 207);
            }
        } else {
        		mydebug("Jpos Exception: JPOS_E_DISABLED");
        		throw new JposException(105);
        }
    }
    
    
    
      /**
       * Fixed output is not supported here: every call logs and throws 106.
       */
      public void beginFixedOutput(int station,
                                 int documentType)
            throws JposException{
		mydebug("Jpos method called: beginFixedOutput(), arguments: "+station+","+documentType);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
      }




   }
