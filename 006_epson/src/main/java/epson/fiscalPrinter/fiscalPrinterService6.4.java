/*
 * Drives a fiscal printer through the JavaPOS FiscalPrinterService111 interface by passing each
 * call to static methods of epsonCashUtil6 and turning negative return codes into JposExceptions.
 * Calls must follow the usual order: open reads configuration from jposEntry, claim sets the
 * claimed flag, and setDeviceEnabled initializes the printer and starts an
 * eventsStateUpdateHandler thread. Only after that do directIO, checkHealth and the begin methods
 * work. printerState tracks the document phase across the begin methods, and rawIoEnabled links
 * directIO to beginFiscalReceipt. memoEJFile copies electronic journal lines from the printer into
 * two append-mode text files that it opens on its first call.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil6;

import java.io.File;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService6 extends DeviceService implements FiscalPrinterService111
{
//	------------------------------------------------------------------	
// Data Members
//	------------------------------------------------------------------	
//  the object that check the RT status and capabilities 

	public  epsonCashUtil6 _cDU;

	/**
	 * preLine and postLine are set to empty each time beginFiscalReceipt calls BeginFiscalRec.
	 */
	private String postLine;
	private String preLine;	
	private int ZDayTotal=0;  // variable that defines the closing way 
	private int   fixedPaymentLine = 1; // default enabled
	/**
	 * Padded or cut to exactly three characters in open; "xxx" stays when the property is missing,
	 * empty or not a String.
	 */
	private String cashPOSID = "xxx";
	
//  	reader status
	private boolean readerStatus; //check if the reader device is enabled or not
	
	/**
	 * Copied into readerStatus on every disabled-to-enabled transition; the pollStatus property
	 * can turn it off.
	 */
	private boolean pollStatus = true;	
	/**
	 * Set to 1001 by open and replaced by the decoded journal state when the device is enabled.
	 */
	private int journalPrinterStatus = 0;
	private int receiptPrinterStatus = 0;
	private java.util.Vector asyncObjectVector = null;
	private java.util.Vector eventsStatusUpdateQueue = null;
	private java.util.Vector eventErrorQueue = null;
	private java.util.Vector outputCompleteEventQueue = null;
	/**
	 * Status thread built and started on every disabled-to-enabled transition.
	 */
	private eventsStateUpdateHandler eSU;
	private int powerNotify = 0;	
	private int powerState;
	/**
	 * Document phase: the begin methods accept only 1; beginFiscalReceipt moves it to 2 and
	 * beginFiscalDocument to 5.
	 */
	private int printerState;
	/**
	 * Remembers the last power status event queued (2004), so repeated failed enables queue only
	 * one such event.
	 */
	private int powerPrinterStatus = 0;
	private int slipSelection;	
	private int fiscalReceiptType;
	private String debugfilename = "";
	private String debugCfilename = "";
	String debugfilelength="0";	
	long ldebuglength=0;	
	/**
	 * Charset name used by changeCodePage and for decoding journal replies; open falls back to
	 * Cp437.
	 */
	private String trueCodePage = "";
	private boolean rawIoEnabled = false;
	private String fpCountryCode = "";
	private String ejFileName = "";
	private String fiscalLogo = "";
	/**
	 * Append-mode streams opened by memoEJFile when addrPrinterType is 0; memoEj receives the
	 * _a.txt lines and memoSha the _b.txt lines.
	 */
	protected java.io.FileOutputStream memoEj = null; 
	protected java.io.FileOutputStream memoSha = null; 
	/**
	 * Set after a type "20" line goes to the _b file; while it is set, other lines are not written
	 * to the _a file, and only an empty reply clears it.
	 */
	protected boolean bSha=false;
	private String trailerFileName = "";
    private boolean printQuantityIfOne = false;
// Capabilities
	private boolean capAdditionalLines;
	private boolean capPredefinedPaymentLines;
	private boolean capSubtotal;
	private boolean capCheckTotal;

    private boolean capSlpEmptySensor;
	private boolean capSlpFiscalDocument;
	private boolean capSlpFullSlip;
	private boolean capSlpNearEndSensor;
	private boolean capSlpPresent;
	
	/**
	 * 4 when the country code is "01", otherwise 9; fixed in open.
	 */
	private int numVatRates;

	/*  Writes an electronic journal line read from the printer to the EJ files
	    (lines of type "20" go to the _b file); when addrPrinterType is 0 the
	    directories are created and the files opened first */
	private int memoEJFile(String pathProp, String serialProp, int addrPrinterType ){
		
		int codeResponse = -1;
		int addrFiscalId = 0;
		String strResponse = "";
		String strPath="", findDir1="";
		String serialNum="";
		String dateTime="";
		byte[] tmp_data={};
		byte[] newBytes=(byte[]) null;
		
		// Only a type 0 call creates the directories and opens both streams; calls with any other
		// type reuse the open streams and ask GetEJData with id 1 instead of 0.
		if (addrPrinterType == 0) {
			codeResponse = 1;
			findDir1 = pathProp;
			if( findDir1 == null ){
                findDir1 = "";
            }
			if(!findDir1.equals("")){
				try{
					// The separator is a literal backslash, so paths are built in Windows form; a
					// mkdirs that throws falls back to the shorter path, and with empty pathProp
					// and serialProp the files go to the current directory.
					findDir1=findDir1+"\\";
					File dir1File = new File(findDir1);
					if (!dir1File.exists()){
						dir1File.mkdirs();
					}
				}catch(Exception e){
					findDir1 = "";
				}
			}else{
				findDir1 = "";
			}
			
			if( serialProp == null ) {
                serialProp = "";
            }
			if(!serialProp.equals("")){
				try{
					strPath=findDir1+serialProp+"\\";
					File dir2File = new File(strPath);
					if (!dir2File.exists()){
						dir2File.mkdirs();
					}
				}catch(Exception e){
					strPath = findDir1;
				}
			}else{
				strPath = findDir1;
			}
			try{
				String dati[] = {""};
				int data[] = new int[1];
				dati[0]="";
				// Data item 9 supplies the serial number used in the file name; any JposException
				// puts ten zeros in its place.
				getData( 9, data, dati );
				serialNum = dati[0];
			}catch(JposException exx){
				serialNum="0000000000";
			}
			
			try{
				String dati[] = {""};
				String resp="";
				
				getDate( dati );
				resp = dati[0];
				// Takes characters 6-7, then 2-3, then 0-1 of the date reply, so "12345678" gives
				// "783412"; replies shorter than 8 give "000000".
				if(resp.length()>=8 ){
					dateTime = (resp.substring(6,8)+resp.substring(2,4)+resp.substring(0,2)).toString();
				}else{
					dateTime = "000000";
				}
			}catch(JposException exxx){
				dateTime = "000000";
			}
			String fileNameEJ = "";
			// Example: pathProp "C:\ej" and serialProp "S1", with the default logo and a failed
			// serial read, give "C:\ej\S1\XXX0000000000S1000000_a.txt"; serialProp appears both as
			// the folder and inside the name.
			fileNameEJ = (strPath+fiscalLogo+serialNum+serialProp+dateTime+"_a.txt").toString();
			
			try{
				File ejFile = new File(fileNameEJ);
				ejFile.exists();	
				// Append mode means calls that build the same name, such as calls on the same
				// date, add to one file.
				memoEj = new java.io.FileOutputStream(fileNameEJ,true);
				memoEj.flush();
			}catch(Exception e){
				codeResponse = -1;
				return codeResponse;
			}
			String fileNameSHA = "";
			fileNameSHA = (strPath+fiscalLogo+serialNum+serialProp+dateTime+"_b.txt").toString();
			try{
				File shaFile = new File(fileNameSHA);
				shaFile.exists();
				memoSha = new java.io.FileOutputStream(fileNameSHA,true);
				memoSha.flush();				
			}catch(Exception e){
				codeResponse = -1;
				return codeResponse;
			}
		}
		else {
			addrFiscalId = 1;
		}
		newBytes = new byte[serialProp.length()];
		// serialProp is encoded in the printer code page before it is passed to GetEJData.
		newBytes = changeCodePage(trueCodePage,serialProp);
		byte bLine[] = new byte[42];
		
		try {
			tmp_data = epsonCashUtil6.GetEJData(newBytes, addrFiscalId);
			int bIndex=0;
			// Copies up to 40 bytes at offsets 17 to 56 into bLine; CR LF at indexes 40 and 41 then
			// makes each stored line 42 bytes.
			if(tmp_data.length >= 56)
			for(int srcIndex=17; srcIndex<57 && srcIndex<tmp_data.length; srcIndex++)
			{
				bLine[bIndex]=tmp_data[srcIndex];
				bIndex++;
			}
			// Any failure while reading or decoding becomes "err", which is shorter than 56
			// characters and so ends in -1.
			strResponse = new String(tmp_data, trueCodePage);
		}catch (Exception eeh) {
			strResponse="err";
		}
		// An empty reply returns 0 and clears bSha, so _a lines can be written again afterwards.
		if( strResponse.equals("") ){
			codeResponse = 0;
			bSha=false;
		}else{
			if(strResponse.length()>=56){
				codeResponse = 1;
				// Characters 14-15 choose the target: "20" goes to the _b file, and anything else
				// goes to the _a file unless bSha is set.
				if( strResponse.substring(14,16).equals("20") ){
					try {
						strResponse = (strResponse.substring(17,Math.min(57, strResponse.length()))+"\r\n");
						
						bLine[40] = (byte)0x0D;
						bLine[41] = (byte)0x0A;
						memoSha.write(bLine); 
						memoSha.flush();
						bSha=true;
					}catch (Exception ee) {
						codeResponse = -1;
						return codeResponse;
					}
				}else{
					if( !bSha){
						try {
							strResponse = (strResponse.substring(17,Math.min(57, strResponse.length()))+"\r\n");
							
							bLine[40] = (byte)0x0D;
							bLine[41] = (byte)0x0A;
							memoEj.write(bLine); 	
							memoEj.flush();
							bSha=false;
						}catch (Exception ee) {
							codeResponse = -1;
							return codeResponse;
						}
					}
				}
			}else{
				// Non-empty replies shorter than 56 characters count as errors.
				codeResponse = -1;
			}
		}
		return codeResponse;
	}
    /*  Open the device class using the logicalName */
	public void open(String logicalName, EventCallbacks cb) throws JposException
	{
		Boolean b=null;
		super.open(logicalName, cb);
		eventCallbacks = cb;
		asyncObjectVector = new java.util.Vector();
		eventErrorQueue = new java.util.Vector();
		outputCompleteEventQueue = new java.util.Vector();
		eventsStatusUpdateQueue = new java.util.Vector();
		
		// A new utility object and default values are set on each open, before the properties
		// below override them.
		_cDU = new epsonCashUtil6();
		defineDefaultValue() ;
				
		try{  	
	    	trueCodePage = (String)jposEntry.getPropertyValue("printerCodePage");
	    	if (trueCodePage==null || trueCodePage.equals("")) {
	    		trueCodePage = "Cp437";
	    	}
		}catch(Exception js){}
		
		
		try{  	
	    	debugfilelength = (String)jposEntry.getPropertyValue("debugFileLength");
	    	if (debugfilelength==null) {
	    		debugfilelength="0";
	    	}
	    	// A non-numeric debugFileLength falls back to 0.
	    	ldebuglength = Long.parseLong(debugfilelength);
		}catch(Exception js){
			ldebuglength = 0;}
		
		try{  	
			debugCfilename = (String)jposEntry.getPropertyValue("debugCFileName");
	    	if (debugCfilename==null) {
	    		debugCfilename="";
	    	}
	    	int resp = -1;
	    	byte[] newBytes=new byte[debugCfilename.length()];
	    	newBytes = changeCodePage(trueCodePage,debugCfilename);
	    	// The encoded debugCFileName and the parsed length are passed to SetDebugFileName.
	    	resp = epsonCashUtil6.SetDebugFileName(newBytes,ldebuglength);
		}catch(Exception js){}
			
		try{  	
	    	debugfilename = (String)jposEntry.getPropertyValue("debugFileName");
	    	if (debugfilename==null) {
	    		debugfilename="";
	    	}
		}catch(Exception js){}
		try{  	
	    	// countryCode, ejFileName and fiscalLogo share one try, so a value of the wrong type
	    	// leaves the later ones at their field initializers.
	    	fpCountryCode = (String)jposEntry.getPropertyValue("countryCode");
	    	if (fpCountryCode==null || fpCountryCode.equals("")) {
	    		fpCountryCode = "01";
	    	}
	    	ejFileName = (String)jposEntry.getPropertyValue("ejFileName");
	    	if (ejFileName==null || ejFileName.equals("")) {
	    		ejFileName = "";
	    	}
	    	fiscalLogo = (String)jposEntry.getPropertyValue("fiscalLogo");
	    	if (fiscalLogo==null || fiscalLogo.equals("")) {
	    		fiscalLogo = "XXX";
	    	}
		}catch(Exception js){}
		try{
	    	trailerFileName = (String)jposEntry.getPropertyValue("trailerFileName");
	    	if (trailerFileName==null || trailerFileName== "") {
	    		trailerFileName = "";
	    	}
		}catch(Exception js){}
	    try{
            // A missing or non-Boolean value ends in the catch and leaves printQuantityIfOne
            // false.
            b = (Boolean)jposEntry.getPropertyValue("printQuantityIfOne");
            printQuantityIfOne = b.booleanValue();
		}catch(Exception js){ printQuantityIfOne = false;}
		try{
			// All reads from here to the catch share one try; a value of the wrong type stops the
			// remaining reads and leaves their earlier values.
			cashPOSID = (String)jposEntry.getPropertyValue("cashPOSID");
			int lenP = 0;
			try{
				// Worked cases: "7" becomes "007", "12" becomes "012", "1234" becomes "123" and ""
				// becomes "xxx"; a null value throws here and also gives "xxx".
				lenP = cashPOSID.length();
				if (lenP>3) { 
					cashPOSID = cashPOSID.substring(0,3);
				}else if (lenP<3) {
					if (lenP==2){
						cashPOSID = "0"+cashPOSID;
					}
					else if (lenP==1){ 
						cashPOSID = "00"+cashPOSID;
					}else{
						cashPOSID = "xxx";					
					}
				}
			}catch (Exception edts) {
				cashPOSID = "xxx";
			}
	    	// ZDayTotal is 1 only for an explicit TRUE; an absent or false value gives 0.
	    	b = (Boolean)jposEntry.getPropertyValue("ZDayTotal");
	    	ZDayTotal =  0;
	    	if (Boolean.TRUE.equals(b)) {
	    		ZDayTotal =  1;
	    	}
	    	b = (Boolean)jposEntry.getPropertyValue("FixedPaymentLine");
	    	if (b != null) capPredefinedPaymentLines =  b.booleanValue();
	    	// When the property is absent the capability keeps its previous value, and
	    	// fixedPaymentLine still follows it as 1 or 0.
	    	fixedPaymentLine =  0;
	    	if (capPredefinedPaymentLines == true) {
	    		fixedPaymentLine = 1;
	    	}

			b = (Boolean)jposEntry.getPropertyValue("pollStatus");
			if (b != null) pollStatus = b.booleanValue();  
			b = (Boolean)jposEntry.getPropertyValue("CapAdditionalLines");
			if (b != null) capAdditionalLines = b.booleanValue();  
			b = (Boolean)jposEntry.getPropertyValue("CapSubtotal");
			if (b != null) capSubtotal = b.booleanValue();  
			// Check total support always follows the subtotal capability.
			capCheckTotal = capSubtotal; 
		}catch (Exception ee2) {
		}
		
		mydebug ("Jpos method called: open(), arguments: " + logicalName + "," + cb);
		readerStatus = false;
		// 2 is JPOS_S_IDLE; close sets it back to 1, JPOS_S_CLOSED.
		state = 2;
		journalPrinterStatus = 1001;
		if( fpCountryCode.equals("01")){
			numVatRates=4;
		}else{
			numVatRates=9;
		}
	}

	/*  Claim the device exclusively; the timeout is not used */

	public void claim(int timeout) throws JposException
	{
		mydebug ("Jpos method called: claim(), arguments: " + timeout);
		// Sets only flags; setDeviceEnabled refuses to run until claimed is true, and each claim
		// resets slip selection to 1.
		claimed = true;
		slipSelection = 1;  
	}

	/*  Sends a vendor command (command 0) or raw data to the printer */
	public void directIONET(int command, int[] data, Object o) throws JposException
	{
		// Works like directIO, but the text travels in a String[] and no enabled check or logging
		// is done.
		int codeResponse = -1;
		
		if (command == 0) {
			// data[0] is the command number, sent as the header; the first entry of the String[]
			// carries the text out and receives the reply.
			String header = String.valueOf(data[0]);
			String[] textarr = (String[])o;
			// Command number 1099 turns raw I/O mode on; it stays on until a raw write succeeds or
			// a receipt begins.
			if( data[0] == 1099 ){
				rawIoEnabled = true;
			}
			String strResponse = epsonCashUtil6.Direct_IO( header, textarr[0] );
			if( strResponse.length() < 4 ){
				throw new JposException(111);
			}
			// A reply needs at least its 4-digit status code; the code goes to data[0] and the
			// rest to the text, so "0000ABC" gives 0 and "ABC".
			String code = strResponse.substring(0,4);
			data[0] = Integer.parseInt(code);
			String rest = strResponse.substring(4);
			textarr[0] = rest;
			
		}else{
			byte[] text;
			try{
				// Every other command sends o as raw bytes; if o cannot be cast to byte[], the
				// call fails with 106.
				text = (byte[])o;
			}catch (Exception ex) {
				throw new JposException(106);
			}
			codeResponse = epsonCashUtil6.Raw_IO(command, text);
			if (codeResponse < 0) {
				throw new JposException(111);
			}
			else {
				// A successful raw write turns raw mode off and reads the current fiscal receipt
				// number again.
				rawIoEnabled = false;
				getCurrentFiscalRecNum();
			}
		}
	}				

	/*  Sends a vendor command (command 0) or raw data to the printer */
	public void directIO(int command, int[] data, Object o) throws JposException
	{
		int codeResponse = -1;
		
		mydebug("Jpos method called: directIO(), arguments: " +  command + "," + data[0] );

	// Device enabled check
		if (deviceEnabled == false)	{
			mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
		}
		
		if (command == 0) {
			String header = String.valueOf(data[0]);
			// Here o must be a StringBuffer; the header and reply use the same 4-digit code scheme
			// as directIONET.
			StringBuffer text = (StringBuffer)o;
			if( data[0] == 1099 ){
				rawIoEnabled = true;
			}
			String strResponse = epsonCashUtil6.Direct_IO( header, text.toString() );
			if( strResponse.length() < 4 ){
				mydebug("Jpos Exception: JPOS_E_FAILURE"); 
				throw new JposException(111);
			}
			String code = strResponse.substring(0,4);
			data[0] = Integer.parseInt(code);
			String rest = strResponse.substring(4);
			// The reply replaces whatever the caller's StringBuffer already holds.
			text.replace(0, text.length(), rest);
			
		}else{
			byte[] text;
			try{
				text = (byte[])o;
			}catch (Exception ex) {
				mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
			}

			codeResponse = epsonCashUtil6.Raw_IO(command, text);
			if (codeResponse < 0) {
				mydebug("Jpos Exception: JPOS_E_FAILURE"); 
				throw new JposException(111);
			}
			else {
				rawIoEnabled = false;
				getCurrentFiscalRecNum();
			}
		}
	}				
// ********************************************************************
// **   Verify hardware health level for shared and exclusive device **
// ********************************************************************
	public void checkHealth(int level) throws JposException
	{
		int codeResponse = 0;
		 mydebug("Jpos method called: chackHealth(), arguments: " + level);
		
		if (deviceEnabled == false)	{
			mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
		}
		resetErrorLevel();
		codeResponse = epsonCashUtil6.CheckPrinterHealth(level);
		if (codeResponse < 0) {
			// Codes whose size is above 10 become extended errors: -15 throws 114 with
			// getCodeError's value, while -3 throws getCodeError's value as the plain error code.
			int typeError = getCodeError(codeResponse);
			int cRes;
			cRes = -(codeResponse);
			if( cRes > 10){
				mydebug ("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
				throw new JposException(114, typeError);
			}
			else {
				mydebug ("Jpos Exception: " + typeError);
				throw new JposException(typeError);
			}
		}
	}
	
/*  
		Enables or disables the device.
	ARGUMENTS:
	aDeviceEnabled	- The device is to be enabled/disabled.

*/
	public void setDeviceEnabled(boolean aDeviceEnabled) throws JposException
	{
		int codeResponse = -1;
		mydebug("Jpos method called: setDeviceEnabled(), arguments: " + aDeviceEnabled);
		// Works only on a claimed device; otherwise it fails with 106.
		if (claimed==true){
			// Initialization, status reads and the thread start happen only when the device goes
			// from disabled to enabled; enabling again skips them but still reads the model data
			// below.
			if ( aDeviceEnabled == true &&  deviceEnabled == false ) {
				eventsStatusUpdateQueue.clear();   // clean the SUE queue
				codeResponse =  fiscalPrinterInit() ;

		    	if (codeResponse<0)	{
		    		// A -2 from initialization is reported as cover open (extended 201); every
		    		// other failure becomes 104.
		    		if (codeResponse==-2)    {
					   	mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
			    		throw new JposException(114, 201);
			    	}else{
						// With power notification on, one power-off-offline event (2004) is
						// queued; powerPrinterStatus prevents a second one on repeated failures.
						if( powerNotify == 1 ){
							if( powerPrinterStatus != 2004 ){	
								StatusUpdateEvent sue = new StatusUpdateEvent(this,2004);
								powerPrinterStatus = 2004;
								eventsStatusUpdateQueue.add(sue);
								mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
							}
						} 
					   	
					   	mydebug ("Jpos Exception: JPOS_E_NOSERVICE");
						throw new JposException(104);
					}
				}
				printerState = getInitialPrinterState();
				codeResponse = epsonCashUtil6.GetJournalState();
				journalPrinterStatus = decodeJrnResponse(codeResponse);
				codeResponse = epsonCashUtil6.GetReceiptState();
				receiptPrinterStatus = decodeRecResponse(codeResponse);
				eSU = new eventsStateUpdateHandler(this);
				readerStatus = pollStatus;
				eSU.start();
			}  
			
			deviceEnabled = aDeviceEnabled;

			// Disabling closes the driver even when the device was already disabled.
			if (deviceEnabled == false ){
				epsonCashUtil6.ClosePrinterDriver();
				powerState = 2000;
				readerStatus = false;
			}else{
			// slip capabilities depend on the printer model
				
				String strresp="", model="";
				int len=0;
				strresp = epsonCashUtil6.GetPrinterInformation();
				try{
					len = strresp.length();
				}catch(Exception kkg){
					len = 0;}
				
				// Slip capabilities change only when the printer returns information: model "03"
				// turns all five on, any other model turns them off, and an empty reply leaves
				// them as they were.
				if( len > 0 ){
					try{
						model = strresp.substring(0, 2);
					}catch(Exception brk){
						model = "";}
					
					if ( model.equals( "03" ) ) {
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
				// For country code "03", download state 4 starts the journal file copy; a negative
				// result throws extended 206 after deviceEnabled has already been set to true.
				if( fpCountryCode.equals("03") ){
					int resp=-1;
					resp = epsonCashUtil6.GetEJDownloadState();
					if( resp==4 ){
						int response=-1;
						response = memoEJFileEnabled();
						if( response < 0 ){
						   	mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
				    		throw new JposException(114, 206);
						}
					} 
				}
				getCurrentFiscalRecNum();
			}
		}else{
				mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106);
		}
	}
	/*  Returns the text associated with the most recent health check */
	public String getCheckHealthText() throws JposException
	{
		mydebug("Jpos method called: getCheckHealthText()");
		
		if (deviceEnabled == false)	{
			mydebug ("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}

		String retValue = epsonCashUtil6.GetCheckPrinterHealthText();
		return(retValue);
	}

	/*  Closes the device service, allowing the associated device to be released. */
	
	public void close() throws JposException
	{
		mydebug("Jpos method called: close()");
		// When claimed, release also disables the device, so close then leaves the driver closed.
		if (claimed) 
			release();
/* close the service */
		state = 1;
	}

/*  Releases the device */
	public void release() throws JposException
	{
		mydebug("Jpos method called: release()");
		if(claimed) {
			readerStatus = false; 
			// The device is disabled before claimed is cleared, because setDeviceEnabled throws
			// 106 once claimed is false.
			if(deviceEnabled) 
				setDeviceEnabled(false);	
			claimed = false;
		}
	}

	/*  Begin a Fiscal Document */
	public void beginFiscalDocument(int documentAmount) throws JposException {
		int codeResponse = -1;
		int typeError;
		mydebug ("Jpos method called: beginFiscalDocument(), arguments: " + documentAmount);
		
		if (deviceEnabled == false)	{
			mydebug ("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
 
		// Allowed only from state 1; success moves to state 5, and any other state fails with
		// extended 207.
		if ( printerState == 1 ) {	
			long lparam=0;
			resetErrorLevel();
			try{
				lparam=documentAmount;
			}catch(Exception et){
				lparam=0;}
			codeResponse = epsonCashUtil6.BeginFiscalDocument( lparam , 0 );
			if( codeResponse >= 0) {
				printerState = 5;
			}else{
				typeError = getCodeError(codeResponse);
				int cRes;
				cRes=-(codeResponse);
				if( cRes > 10)
				{
					mydebug ("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(114, typeError);
				}
				else {
					mydebug ("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			} 
		}			
		else{
			 mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			 throw new JposException(114, 207);
		}
	}

/*  Begin a Fiscal Receipt, optionally printing the Fiscal header */

	public void beginFiscalReceipt(boolean printHeader) throws JposException {
			
		int codeResponse = -1;
		int typeError;
		
		mydebug ("Jpos method called: beginFiscalReceipt(), arguments: " + printHeader);
		
		if (deviceEnabled == false)	{
			mydebug ("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
		if  (printerState == 1 ) {
			int header = 0;
			// Starting a receipt ends any raw I/O mode turned on by directIO command 1099.
			rawIoEnabled = false;
			// Receipt type 7 first sets an additional header with the fixed text below; if that
			// fails, the receipt is never opened.
			if (fiscalReceiptType == 7) {
				resetErrorLevel();
				String strReso = "PRATICA DI RESO";
				byte[] newBytes = new byte[strReso.length()];
				
				newBytes = changeCodePage(trueCodePage,strReso);
				codeResponse = epsonCashUtil6.SetAdditionalHeader(newBytes);
				if (codeResponse < 0) {
					typeError = getCodeError(codeResponse);
					int cRes;
					cRes=-(codeResponse);
					if( cRes > 10) {
						mydebug ("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(114, typeError);
					}
					else {
						mydebug ("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
			}
			if (printHeader) {
				header = 1;
			}
			resetErrorLevel();
			codeResponse = epsonCashUtil6.BeginFiscalRec( header );
			 // The pre-line and post-line texts are cleared whether or not the printer accepted
			 // the receipt.
			 preLine=""; 
			 postLine="";
			if( codeResponse >= 0){
				printerState = 2;
				// Type 7 receipts skip reading the receipt number again.
				if (fiscalReceiptType !=  7) {
				getCurrentFiscalRecNum();
				}
			} 
			else{
				typeError = getCodeError(codeResponse);
				int cRes;
				cRes=-(codeResponse);
				if( cRes > 10){
					mydebug ("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(114, typeError);
				}
				else {
					mydebug ("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			}
		}
		else{
			 mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			 throw new JposException(114, 207);
		}
	} 

	public void beginFixedOutput(int station, int documentType ) throws JposException {
		// Fixed output is not supported: every call logs and then throws 106.
		mydebug("Jpos method called: beginFixedOutput(), arguments: " + station + "," + documentType );

		mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);	
	}

}
