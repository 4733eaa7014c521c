/*
 * Implements a JavaPOS fiscal printer service by forwarding each call to static methods of the
 * native helper epsonCashUtil3, mapping its negative return codes to JposException. open reads the
 * configuration from jposEntry, claim marks ownership, and setDeviceEnabled initialises the
 * printer, reads its states, starts the status-update handler and, for country code "03", may
 * download the electronic journal into files through memoEJFile. release and close undo these
 * steps in reverse order. The begin methods require printerState 1 and move it to 2 or 5, while
 * trueCodePage converts every outgoing string to printer bytes. Most calls need the order open,
 * claim, setDeviceEnabled(true).
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil3;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService3 extends DeviceService implements FiscalPrinterService111
{

  /**
   * Created in open; the device calls in this class go through static methods of epsonCashUtil3,
   * not through this instance.
   */
  public epsonCashUtil3 _cDU;

  private boolean capAdditionalLines;
  private boolean capCheckTotal;
  private boolean capPredefinedPaymentLines;
  private boolean capSlpEmptySensor;
  private boolean capSlpFiscalDocument;
  private boolean capSlpFullSlip;
  private boolean capSlpNearEndSensor;
  private boolean capSlpPresent;
  private boolean capSubtotal;
  /**
   * Set at the end of open: 4 when the country code is "01", otherwise 9.
   */
  private int     numVatRates;
  private int     powerNotify = 0;          // notifiche power abilitate
  private int     powerState;
  /**
   * The begin methods require 1 and move it to 2 (receipt) or 5 (document); on enable it is set
   * from getInitialPrinterState.
   */
  private int     printerState;
  private int     slipSelection;
  /**
   * Receipt type 7 makes beginFiscalReceipt print a refund header first and skip the
   * receipt-number read.
   */
  private int     fiscalReceiptType;

  private String  postLine;
  private String  preLine ;
  
  private int     ZDayTotal = 0;
  /**
   * 1 when the FixedPaymentLine property is true, else 0; it keeps its initial 1 if open stops
   * reading properties before reaching it.
   */
  private int     fixedPaymentLine = 1;
  /**
   * After open this holds three characters: zero-padded on the left, cut to three, or "xxx" when
   * the property is empty or missing.
   */
  private String  cashPOSID = "xxx";
  /**
   * Copied from pollStatus when the device is enabled, cleared on disable and on release.
   */
  private boolean readerStatus;
  private boolean pollStatus = true;
  private int		journalPrinterStatus = 0;
  private int		receiptPrinterStatus = 0;
  /**
   * The four queues are created anew on each open; the status queue is also cleared on every
   * enable.
   */
  private Vector  asyncObjectVector = null;
  private Vector  eventsStatusUpdateQueue = null;
  private Vector  eventErrorQueue = null;
  private Vector  outputCompleteEventQueue = null;
  /**
   * Created and started on each enable, with this service as its argument.
   */
  private eventsStateUpdateHandler eSU; 
  /**
   * Remembers that a power-off event (2004) was queued, so a repeated init failure does not queue
   * another.
   */
  private int      powerPrinterStatus = 0;
  
  // variabili per generazione filedebug da dll
  private String  debugfilename = "";
  private String  debugCfilename = "";
  /**
   * Text of the debugFileLength property; it is parsed into ldebuglength, which falls back to 0 on
   * any parse error.
   */
  String debugfilelength = "0";
  long ldebuglength = 0;

  // variabili per il cambio di codepage
  private String trueCodePage = "";
  
  /**
   * Set when direct command 1099 is sent; cleared after each raw byte transfer and at the start of
   * each fiscal receipt.
   */
  private boolean rawIoEnabled = false;
  
  // gestione paesi di appartenenza
  private String fpCountryCode = "";
  
  // gestione file EJ
  private String ejFileName = "";
  
  /**
   * Prefix of both journal file names; defaults to "XXX".
   */
  private String fiscalLogo = "";
  
  // gestione file EJ e file digest
  protected FileOutputStream memoEj = null;
  /**
   * Append-mode streams opened by memoEJFile in mode 0: memoEj takes ordinary journal lines and
   * memoSha takes digest lines, while bSha records that a digest line has been written.
   */
  protected FileOutputStream memoSha = null;
  protected boolean bSha = false;
  
  // gestione file trailer
  private String trailerFileName = "";
  
  // stampa qta se uguale a uno
  private boolean printQuantityIfOne = false;
  
  // --------------------------------------------------------------------------------------------------------------
  // gestione memo_ej
  // mode: 0 = creazione percorso e apertura dei file, altrimenti lettura di una riga
  private int memoEJFile(String dirName1, String lastZCounter, int mode) {
	
	// Mode 0 builds the directory dirName1\lastZCounter\, opens the two journal files and then
	// also reads one record; any other mode only reads one record. In both modes lastZCounter is
	// converted to the printer code page and passed to GetEJData. Returns 0 when the printer sends
	// nothing, 1 when a record was handled, and -1 on an open or write failure or a short record.
	int codeResponse = 1;  
	String strResponse = "";
	
	String strPath = "";
	
	String strSerNum = "";
	String strDate = "";
	
	byte[] newBytes = null;
	
	String fileNameEJ = "";
	String fileNameSHA = "";
	
	
	if (mode == 0) {
    	// creo il percorso
    	if (dirName1 == null)
      	dirName1 = "";
    	
    	// A null or empty name leaves dirName1 empty, so the relative names below resolve against
    	// the working directory; otherwise a backslash is appended so the names can be
    	// concatenated.
    	if (dirName1 != "") {
    		try {
            	dirName1 = dirName1 + "\\";
            	File dirFile = new File(dirName1);
            	if (!dirFile.exists()) {
            		dirFile.mkdirs();
            	}  
        	} catch (Exception e) {
        		dirName1 = "";
        	}
    	}    		
    	else {
    	  dirName1 = "";
      }
      
    	// costruisco il path-secondario
      if (lastZCounter == null)
      	lastZCounter = "";
      
      // With a Z counter the files go in a subdirectory named after it, e.g. dirName1 "C:\ej" and
      // counter "0005" give "C:\ej\0005\"; if creating it throws, the parent directory is used.
      if (lastZCounter != "") {
      	try {
        	strPath = dirName1 + lastZCounter + "\\";
      		File dir2File = new File(strPath);
      		if (!dir2File.exists()) {
      			dir2File.mkdirs();
      		}
      	} catch (Exception e) {
      		strPath = dirName1;
      	}
      } else {
    	  strPath = dirName1;
      }
      
      // generiamo nomi file
      try {
    	String[] dati = new String[1];
   		dati[0]="";
   		int[] val = new int[1];
   		// Item 9 of getData is used as the serial-number part of the file name; on failure ten
   		// zeros are used.
   		getData(9, val, dati);
   		strSerNum = dati[0];
      } catch(JposException ex) {
    	  strSerNum = "0000000000";
      }

      try {
    	String[] dati = new String[1];
    	String resp = "";
   		dati[0]="";
   		getDate(dati);
   		resp = dati[0];
   		// The date is rebuilt from characters 6-7, 2-3 and 0-1, so "12345678" becomes "783412"; a
   		// shorter reply or a failed read gives "000000".
   		if (resp.length()>=8)
   		  strDate = resp.substring(6, 8)+resp.substring(2, 4)+resp.substring(0, 2);
   		else
   		  strDate = "000000";	
      } catch(JposException ex) {
    	  strDate = "000000";
      }
      
      // apro file su cui verranno inseriti i dati
      // file EJ contenitore
      fileNameEJ = strPath + fiscalLogo + strSerNum + lastZCounter + strDate + "_a.txt";
      // The name is path + fiscalLogo + serial + Z counter + date + "_a.txt", e.g.
      // "C:\ej\0005\XXX00000000000005000000_a.txt" with the fallback serial and date; append mode
      // keeps any earlier content of a file with the same name.
      try {
    	 File ejFile = new File(fileNameEJ);
       ejFile.exists();
       memoEj = new FileOutputStream(fileNameEJ, true);
       memoEj.flush();
      } catch (Exception e) {
    	 codeResponse = -1;  
    	 return codeResponse; 
      }

      // file digest SHA
      fileNameSHA = strPath + fiscalLogo + strSerNum + lastZCounter + strDate + "_b.txt";
      // The digest file has the same name ending in "_b.txt"; if it cannot be opened, the journal
      // stream is closed again before returning -1.
      try {
        File shaFile = new File(fileNameSHA);
        shaFile.exists();
        memoSha = new FileOutputStream(fileNameSHA, true);
        memoSha.flush();
      } catch (Exception e) {
    	  try {
    		  memoEj.close();
    	  } catch (Exception e2) {
    	  }
    	  codeResponse = -1;  
     	  return codeResponse; 
      }
      // fine apertura file      
	} else
      mode = 1;
      
      // Only the assignment above belongs to the else, so this read runs in both modes; in mode 0
      // GetEJData receives 0.
      newBytes = new byte[lastZCounter.length()];
      newBytes = changeCodePage(trueCodePage, lastZCounter);
      // Forty record bytes plus CR and LF make one 42-byte output line.
      byte[]bLine = new byte[42];
      // richiedo i bytes della linea fiscale:
      // 40+2 => 42, gli ultimi due caratteri sono CR e LF
      try {
    	  byte[] ejData = epsonCashUtil3.GetEJData(newBytes,mode);

	      int len = ejData.length;
	      int j = 0;
	      if(len>=56) {
	    	 
	    	  // Bytes 17 to 56 of the record hold the 40-character line text; they are copied as
	    	  // raw bytes, so the files receive the printer's bytes rather than the decoded
	    	  // string.
	    	  for(int i=17;i<57;i++) {
	    		  bLine[j] = ejData[i]; 
	    		  j++;
	      	  }
	      }
        
	      // The decoded string serves only the empty check, the length check and the type field; a
	      // read or decode failure gives "err", which fails the length check and returns -1.
	      strResponse = new String(ejData, trueCodePage);
        
	      
      } catch (Exception e) {
          strResponse = "err";
      }
      // controllo se la linea e' vuota - non ho bytes della memoejfile
      if (strResponse.equals("")) {
    	  codeResponse = 0;
    	  bSha = false;	  
      }
      else 
      if (strResponse.length()>=56) {
    	  codeResponse =  1;
    	  
    	  // Characters 14-15 equal to "20" mark a digest line, which goes to memoSha. Other lines
    	  // go to memoEj only while no digest line has been seen, so after the first digest line
    	  // ordinary lines are skipped but still return 1, until an empty reply resets bSha.
    	  if (strResponse.substring(14, 16).equals("20")) {
    			// riga da mandare al file digest
      		  try {
      			strResponse = strResponse.substring(17, 57);
      			strResponse = strResponse + "\r\n";
      			bLine[40] = 13;
      			bLine[41] = 10;
      		  	memoSha.write(bLine);
      		  	memoSha.flush();	
      		  	bSha = true;
      		  } catch (Exception e) {
      			codeResponse = -1;  
            	return codeResponse;
      		  }  
    	  }
    	  else if(bSha == false) { 
    		  try {
	    		  // riga normale - riga da mandare al file EJ
	    		  strResponse = strResponse.substring(17, 57);	
	    		 
	    	   
	    		  strResponse = strResponse + "\r\n";
	    		  bLine[40] = 13;
	    		  bLine[41] = 10;
	    		  memoEj.write(bLine);
	    		  memoEj.flush();
	    		  bSha = false;	
    		  } catch (Exception e) {
    			  codeResponse = -1;
            	  return codeResponse;    			  
    		  }  
    	  }	  
      }
      else
        codeResponse = -1;	

      return codeResponse;
	}
  
  /**
   * Open del jpos, your driver initialization code goes here
   * @param logicalName Nome logico del disposito
   * @throws JposException Eccezzione specifica della applicazione
   */
  
  public void open(String logicalName, EventCallbacks cb) throws JposException 
  {
    // Each property group below has its own try block, so a missing or wrongly typed property
    // stops only the rest of its own group and leaves later fields at the values they already had.
    super.open(logicalName, cb);
    Boolean boolValue = null;

    eventCallbacks = cb;

    asyncObjectVector = new Vector();
    eventErrorQueue = new Vector();
    eventsStatusUpdateQueue = new Vector();
    outputCompleteEventQueue = new Vector();

    _cDU = new epsonCashUtil3();

    defineDefaultValue();

	// richiesta di tipo di codepage per la stampa 
    // e conversione delle stringhe effettuate dai vari metodi!
    try {
	  // trueCodePage must be set before the debug file name below, which is converted with it;
	  // "Cp437" is used when the property is absent or empty.
	  trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");
	  if( trueCodePage==null || trueCodePage.equals("") )
		trueCodePage = "Cp437";//default
    } catch (Exception e) {
    }

    // il proclamato debug
    try {
      debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
      if( debugfilelength==null)
    	debugfilelength = "0";
      ldebuglength = Long.parseLong(debugfilelength);
    } catch (Exception js) {
    	ldebuglength = 0;
    }

    try {
    	debugCfilename = (String)jposEntry.getPropertyValue("debugCFileName");
    	if( debugCfilename==null)
    		debugCfilename="";

        int resp = -1;
        byte[] newBytes = new byte[debugCfilename.length()];
        newBytes = changeCodePage(trueCodePage, debugCfilename);
        // The converted debug file name and the parsed length are passed to the native library.
        resp = epsonCashUtil3.SetDebugFileName(newBytes,ldebuglength);

    } catch (Exception e) {
    }

    try {
      debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
      if( debugfilename==null)
    	debugfilename="";
    } catch (Exception e) {
    }
    
    try {
    	//codice di gestione differenziati per paese
    	fpCountryCode = (String)jposEntry.getPropertyValue("countryCode");
    	// Country "01" is the default; the code later uses this value to choose the VAT rate
    	// count, and "03" enables the journal download on enable.
    	if( fpCountryCode==null || fpCountryCode.equals("") )
    		fpCountryCode = "01";//default
    	
    	ejFileName = (String)jposEntry.getPropertyValue("ejFileName");
    	if( ejFileName==null || ejFileName.equals("") )
    		ejFileName = "";
    	
    	fiscalLogo = (String)jposEntry.getPropertyValue("fiscalLogo");
    	if( fiscalLogo==null || fiscalLogo.equals("") )
    		fiscalLogo = "XXX";
    		             
    } catch (Exception e) {
    }

    // file path trailer
    try {
    	trailerFileName = (String)jposEntry.getPropertyValue("trailerFileName");
    	if( trailerFileName==null || trailerFileName=="")
    		trailerFileName = "";
    	
    } catch (Exception e) {
    }
    
    try {
    	// A missing property makes the cast or the unboxing fail, which leaves printQuantityIfOne
    	// false.
    	boolValue = (Boolean)jposEntry.getPropertyValue("printQuantityIfOne");
    	printQuantityIfOne = boolValue.booleanValue();
    } catch (Exception js) {
    	printQuantityIfOne = false;
    }
    /* Il CashPOSID dell'operatore deve essere riempito con 0 a sinistra
     * fino a 3 cifre
     * Es. AA --> 0AA
     *     1  --> 001
     */
    try {
      // Example: "1" becomes "001", "AA" becomes "0AA" and "ABCD" becomes "ABC"; an empty value
      // gives "xxx", and a null value fails on length() and also gives "xxx".
      cashPOSID = (String)jposEntry.getPropertyValue("cashPOSID");
      int lenP =0;
      try {
    	  lenP = cashPOSID.length();
    	  if (lenP > 3) { 
    		  cashPOSID = cashPOSID.substring(0, 3);
    	  }else if (lenP < 3) {
    		  if (lenP == 2) {
    			  cashPOSID = "0" + cashPOSID;
    		  } else if (lenP == 1){
    			  cashPOSID = "00" + cashPOSID;      			  
    		  } else {
    			  cashPOSID = "xxx";
    		  }	  
    	  }   
      } catch (Exception e) {
    	cashPOSID = "xxx";  
      }	  
      // From here each Boolean is unboxed without a null check, so the first missing property ends
      // the group and the remaining capabilities keep their previous values.
      boolValue = (Boolean)jposEntry.getPropertyValue("ZDayTotal");
      ZDayTotal = 0;
      if (boolValue.booleanValue()) {
        ZDayTotal = 1;
      } 
      boolValue = (Boolean)jposEntry.getPropertyValue("FixedPaymentLine");
      capPredefinedPaymentLines = boolValue.booleanValue();
      fixedPaymentLine = 0;
      if (capPredefinedPaymentLines) {
          fixedPaymentLine = 1;
      }    
      boolValue = (Boolean)jposEntry.getPropertyValue("pollStatus");
      pollStatus = boolValue.booleanValue();
      boolValue = (Boolean)jposEntry.getPropertyValue("CapAdditionalLines");
      capAdditionalLines = boolValue.booleanValue();
      boolValue = (Boolean)jposEntry.getPropertyValue("CapSubtotal");
      capSubtotal = boolValue.booleanValue();
      // capCheckTotal is given the same value as capSubtotal.
      capCheckTotal = capSubtotal;
    } catch (Exception e) {
    }
    // fine lettura proprietà
    mydebug("Jpos method called: open(), arguments: "+logicalName+","+cb);
    readerStatus = false;
    // State 2 is the JavaPOS idle state; close sets it back to 1 (closed).
    state = 2;
    // setup fake start state
    journalPrinterStatus = 1001;
    if( fpCountryCode.equals("01") )
      numVatRates = 4;
    else
      numVatRates = 9;
  }
  /**
   * Claim (device), your driver initialization code goes here
   * @param timeout Time to wait for the device to become available
   * @throws JposException Eccezzione specifica della applicazione
   */
  public void claim(int timeout) throws JposException {
    // Only records the claim; the device is first contacted in setDeviceEnabled.
    mydebug("Jpos method called: claim(), arguments: "+timeout);
    claimed = true;
    slipSelection = 1;

  }
  
  /**
   * Same protocol as directIO, but text travels in a String array, deviceEnabled is not checked,
   * no debug output is written, and the reply replaces textarr[0].
   */
  public void directIONET(int EventNumber, int[] pData,  Object pString) throws JposException {
	
	  if( EventNumber==0 ) { 
      // recupero sorgente.
		  String strCmd = String.valueOf(pData[0]);
		  String[] textarr = (String[])pString;
    
      // Command 1099 turns on raw I/O mode before it is sent.
      if( pData[0]==1099 ) {
        rawIoEnabled = true;
      }
      
      String strResponse = epsonCashUtil3.Direct_IO(strCmd,textarr[0]);

      // A reply starts with a four-digit code returned in pData[0], e.g. "0005OK" gives pData[0] =
      // 5 and text "OK"; fewer than four characters is a failure (111).
      if( strResponse.length()< 4 ) {
          throw new JposException(111);
      }
      
      String s = strResponse.substring(0,4);
      int j = Integer.parseInt(s);
      pData[0]=j;
      String ss = strResponse.substring(4);
      textarr[0]=ss;

	  } else {
		  byte[] data;
		  try {
			  data = (byte[])pString;
		  } catch (Exception ex) {
			  throw new JposException(106);
		  }
		  // Any non-zero EventNumber sends pString as raw bytes under that number; an argument
		  // that is not a byte array is rejected as illegal (106).
		  int codeResponse = epsonCashUtil3.Raw_IO(EventNumber,data);

		  if( codeResponse<0 ) {
			  throw new JposException(111);
		  }

		  // A successful raw transfer ends raw mode and is followed by a fresh read of the current
		  // receipt number.
		  rawIoEnabled = false;
		  getCurrentFiscalRecNum();

	  }
  }

  /**
   * Requires an enabled device and logs each step; EventNumber 0 sends the text command pData[0],
   * any other number sends raw bytes.
   */
  public void directIO(int EventNumber, int[] pData,  Object pString) throws JposException {
	  mydebug("Jpos method called: directIO(), arguments: "+EventNumber+","+pData[0]);
	  if ((!deviceEnabled)) {
		  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		  throw new JposException(106);
	  }
	  if( EventNumber==0 ) {
      // recupero sorgente.
		  String strCmd = String.valueOf(pData[0]);
		  StringBuffer sb_i = (StringBuffer)pString;
    
		  if( pData[0]==1099 ) {
			  rawIoEnabled = true;
		  }
      
		  String strResponse = epsonCashUtil3.Direct_IO(strCmd,sb_i.toString());

		  if( strResponse.length()< 4 ) {
			  mydebug("Jpos Exception: JPOS_E_FAILURE");
			  throw new JposException(111);
		  }
      
		  String s = strResponse.substring(0,4);
		  int j = Integer.parseInt(s);
		  pData[0]=j;
		  String ss = strResponse.substring(4);
		  // insert(0, …) puts the reply text in front of what the buffer already holds, so sending
		  // "ABC" and getting "0000OK" leaves the buffer as "OKABC".
		  sb_i.insert(0,ss);
	  } else {
		  byte[] data;
		  try {
			  data = (byte[])pString;
		  } catch (Exception ex) {
			  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			  throw new JposException(106);
		  }
		  int codeResponse = epsonCashUtil3.Raw_IO(EventNumber,data);

		  if( codeResponse<0 ) {
			  mydebug("Jpos Exception: JPOS_E_FAILURE");
			  throw new JposException(111);
		  }

		  rawIoEnabled = false;
		  getCurrentFiscalRecNum();

	  }
  }
  /**
   * Verifico che la stampante sia correttamente collegata
   * @param level livello del controllo
   * @throws JposException Eccezzione specifica della applicazione
   */
  public void checkHealth(int level) throws JposException {
	int typeError = 111;
	int cRes = 0;  

    mydebug("Jpos method called: chackHealth(), arguments: "+level);
    if ((!deviceEnabled)) {
    	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    	throw new JposException(106);
    }

    resetErrorLevel();
    int codeResponse = epsonCashUtil3.CheckPrinterHealth(level);
    // Negative results are mapped by getCodeError; magnitudes above 10 become extended errors,
    // e.g. -25 throws JposException(114, getCodeError(-25)), while -3 throws
    // JposException(getCodeError(-3)).
    if( codeResponse<0 ) {
      typeError = getCodeError(codeResponse);
      cRes = -codeResponse;
      if( cRes>10 ) {
			mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
        throw new JposException(114,typeError);
      } else {
			mydebug("Jpos Exception: "+typeError);
        throw new JposException(typeError);
      }
    }
  }
  /**
   * se true abilito il device e scrivo tutti i valori dei controlli elencati
   * se false disabilito il device
   * @param deviceEnabled  boolean
   * @throws JposException Eccezzione specifica della applicazione
   */
  public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
    mydebug("Jpos method called: setDeviceEnabled(), arguments: "+deviceEnabled);
    // Enabling or disabling requires a prior claim, which is why release calls this before
    // clearing claimed.
    if( !claimed ) {
      mydebug("Jpos Exception: JPOS_E_ILLEGAL");    
      throw new JposException(106);
    }
    int codeResponse = -1;
    // Initialisation and the handler start happen only on a change from disabled to enabled;
    // enabling twice skips them but still re-reads the printer information below.
    if( deviceEnabled==true && !this.deviceEnabled ) {
      eventsStatusUpdateQueue.clear();
      // inizializzo la stampante
      codeResponse = fiscalPrinterInit();
      if( codeResponse<0 ) {
        // -2 means the cover is open (extended 201). Any other failure reports no service (104),
        // first queueing one power-off-offline event (2004) if power notification is on and none
        // is already queued.
        if( codeResponse==-2 ) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
          throw new JposException(114,201);
        } else {
          if( powerNotify==1 && powerPrinterStatus!=2004) {
            StatusUpdateEvent sue = new StatusUpdateEvent(this, 2004);
            powerPrinterStatus = 2004;
            eventsStatusUpdateQueue.add(sue);
            mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
          }
          mydebug("Jpos Exception: JPOS_E_NOSERVICE");    
          throw new JposException(104);
        }
      }
      // adesso connetto gli events
      printerState = getInitialPrinterState();

    	codeResponse = epsonCashUtil3.GetJournalState();
    	journalPrinterStatus = this.decodeJrnResponse(codeResponse);
    	codeResponse = epsonCashUtil3.GetReceiptState();
    	receiptPrinterStatus = this.decodeRecResponse(codeResponse);
    	
    	// A new handler is created on each enable, after the printer, journal and receipt states
    	// have been read.
    	eSU = new eventsStateUpdateHandler(this);
      
      readerStatus = pollStatus;
      eSU.start();
    }  
    // The flag is stored before the checks below, so an exception from the journal download leaves
    // the device enabled.
    this.deviceEnabled = deviceEnabled;
    if( !this.deviceEnabled ) {
      // Disabling, even when the device is already disabled, closes the native driver and clears
      // readerStatus.
      epsonCashUtil3.ClosePrinterDriver();
      powerState = 2000;
      readerStatus = false;
    } else {
    	String strresp = "";
    	String sVal = "";
    	int len = 0;
    	strresp = epsonCashUtil3.GetPrinterInformation();
    	try {
    		len = strresp.length();	
    	} catch (Exception e) {
    		len = 0;
    	}
    	if (len > 0) {
	    	try {
	    		sVal = strresp.substring(0,2);
	    	} catch (Exception ex2) {
	    		sVal = "";  
	    	}	
	    	// modello con stazione slip
	    	if (sVal.equals("03")) {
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
    	
      // provo download MEMO/EJ
      if(fpCountryCode.equals("03")) {
		    int resp=-1;
		    resp = epsonCashUtil3.GetEJDownloadState();
		  	// With country code "03", a download state of 4 runs memoEJFileEnabled, and a negative
		  	// result is reported as missing devices (extended 206).
		  	if( resp==4 ) {
		  		int response = -1;
		  		response = memoEJFileEnabled();
		  		if(response < 0) {
		  			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");    
	                throw new JposException(114,206);
		  		}
		  	}
      }
      getCurrentFiscalRecNum();
    }
  }
  
  
  public String getCheckHealthText() throws JposException {
	  mydebug("Jpos method called: getCheckHealthText()");
	  if ((!deviceEnabled) ) {
		  mydebug("Jpos Exception: JPOS_E_DISABLED");
		  throw new JposException(105);
	  }
	  String retValue = epsonCashUtil3.GetCheckPrinterHealthText();
	  return retValue;
  }
  /**
   * Chiusura del device ma non rilascio la risorsa
   * @throws JposException Eccezzione specifica della applicazione
   */
  public void close() throws JposException {
    mydebug("Jpos method called: close()");
    // Releasing first also disables the device, so the native driver is closed before the state
    // returns to 1.
    if (claimed) {
      release();
    }

    state = 1;
  }
  /**
   * Rilascio del device
   * @throws JposException Eccezzione specifica della applicazione
   */
  public void release() throws JposException {
    mydebug("Jpos method called: release()");
    if (claimed) {
      readerStatus = false;
      // Disabling must happen before claimed is cleared, because setDeviceEnabled rejects calls on
      // an unclaimed device.
      if (deviceEnabled) {
        setDeviceEnabled(false);
      }
      claimed = false;
    }
  }
  public void beginFiscalDocument(int documentAmount) throws JposException {
    mydebug("Jpos method called: beginFiscalDocument(), arguments: "+documentAmount);
	int typeError = 111;
	int cRes;  
    
    if( !deviceEnabled ) {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    }

    // Allowed only from printer state 1; success moves to state 5, which both begin methods then
    // reject.
    if( printerState!=1 ) {
		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
      throw new JposException(114,207);
    }

    resetErrorLevel();
    long lparam = 0;
    try {
      lparam = documentAmount;
    } catch (Exception ex1) {
      lparam = 0;
    }

    int codeResponse = epsonCashUtil3.BeginFiscalDocument(lparam,0);
    // Failures are mapped to exceptions as in checkHealth: magnitudes above 10 are extended (114),
    // smaller ones are thrown with the mapped code.
    if( codeResponse>=0 ) {
      printerState=5;
    } else {
      typeError = getCodeError(codeResponse);
      cRes = -codeResponse;
      if( cRes>10 ) {
	mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
        throw new JposException(114,typeError);
      } else {
	mydebug("Jpos Exception: "+typeError);
        throw new JposException(typeError);
      }
    }
  }
  /**
   * Inizia uno scontrino fiscale; per la pratica di reso imposta prima
   * l'intestazione aggiuntiva
   * @param printHeader stampa dell'intestazione
   * @throws JposException Eccezzione specifica della applicazione
   */
  
  public void beginFiscalReceipt(boolean printHeader) throws JposException {
    mydebug("Jpos method called: beginFiscalReceipt(), arguments: "+printHeader);
	int typeError = 111;
	int cRes;  
	
    if (!deviceEnabled) {
      mydebug("Jpos Exception: JPOS_E_DISABLED");
      throw new JposException(105);
    }

    if( printerState!=1 ) {
      mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
      throw new JposException(114,207);
    }

    int header = 0;
    
    // inizializzo il flag rawiomode
    rawIoEnabled = false;

    // Receipt type 7 (refund) first sets the additional header "PRATICA DI RESO", converted to the
    // printer code page; if that fails, the receipt is not begun.
    if( fiscalReceiptType==7) {
        resetErrorLevel();
        String strReso = "PRATICA DI RESO";
        // cambio di codepage
        byte[] newBytes = new byte[strReso.length()];
        newBytes = changeCodePage(trueCodePage, strReso);
        int codeResponse = epsonCashUtil3.SetAdditionalHeader(newBytes);
        if( codeResponse<0 ) {
          typeError = getCodeError(codeResponse);
          cRes = -codeResponse;
          if( cRes>10 ) {
        	  mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw new JposException(114,typeError);
          } else {
        	  mydebug("Jpos Exception: "+typeError);
            throw new JposException(typeError);
          }
        } 
    }

    if (printHeader) {
      header = 1;
    }
    resetErrorLevel();
    int codeResponse = epsonCashUtil3.BeginFiscalRec(header);
    // preLine and postLine are cleared whether or not the receipt began.
    preLine = "";
    postLine = "";
    if( codeResponse >= 0 ) {
      printerState=2;
      // On success the state becomes 2, and the receipt number is re-read except for refunds.
      if( fiscalReceiptType!=7 ) {
        getCurrentFiscalRecNum();
      }
    }  else {
      typeError = getCodeError(codeResponse);
      cRes = -codeResponse;

      if( cRes>10 ) {
        mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
        throw new JposException(114,typeError);
      } else {
		mydebug("Jpos Exception: "+typeError);
        throw new JposException(typeError);
      }
    }
  }
  /**
   * Fixed output is not offered: every call is logged and rejected as illegal (106).
   */
  public void beginFixedOutput(int station, int documentType) throws JposException {
    mydebug("Jpos method called: beginFixedOutput(), arguments: "+station+","+documentType);
    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    throw new JposException(106);
  }
}
