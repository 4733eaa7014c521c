/*
 * Implements a JavaPOS fiscal printer service that passes each device operation to static calls on
 * epsonCashUtil8 and turns their negative results into JposException codes. open reads the
 * jposEntry properties into fields. claim must come before setDeviceEnabled. Enabling initializes
 * the printer, reads its journal and receipt states, starts an eventsStateUpdateHandler, sets the
 * slip capabilities from the printer model and, for country code "03", may open the electronic
 * journal files. The begin methods need the device enabled and printerState at FPTR_PS_MONITOR,
 * and they move printerState on success. memoEJFile shares the memoEj and memoSha streams and the
 * bSha flag across calls.
 */
package epson.fiscalPrinter;

import static jpos.FiscalPrinterConst.*;
import static jpos.JposConst.*;

import epson.DeviceService;
import epson.epsonCashUtil8;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService8 extends DeviceService implements
		FiscalPrinterService111 {

	/**
	 * Set at the end of open: 4 when fpCountryCode is "01", otherwise 9.
	 */
	private int numVatRates;
	public epsonCashUtil8 _cDU;

	private int slipSelection;
	/**
	 * Normalized in open to exactly three characters, or to "xxx" when the property is empty or
	 * missing.
	 */
	private String cashPOSID = "xxx";
	/**
	 * Becomes 1 only when the ZDayTotal property is Boolean.TRUE; a missing property leaves it 0.
	 */
	private int ZDayTotal = 0;
	/**
	 * Kept in step with capPredefinedPaymentLines in open: 1 when that capability is true, 0
	 * otherwise.
	 */
	private int fixedPaymentLine = 1;
	/**
	 * The five capSlp flags are all set together in setDeviceEnabled from the printer model code.
	 */
	private boolean capSlpFiscalDocument;
	private boolean capSlpPresent;
	private boolean capSlpEmptySensor;
	private boolean capSlpFullSlip;
	private boolean capSlpNearEndSensor;

	private boolean capAdditionalLines;
	/**
	 * Copied from capSubtotal in open, so the two capabilities always match after open.
	 */
	private boolean capCheckTotal;
	private boolean capSubtotal;
	private boolean capPredefinedPaymentLines;
	
	/**
	 * Moved from FPTR_PS_MONITOR to a document or receipt state by the begin methods. It is first
	 * set from getInitialPrinterState when the device is enabled.
	 */
	private int printerState;
	private int powerState;
	private int powerNotify = 0;
	/**
	 * Set to pollStatus when the device is enabled and cleared on open, disable and release.
	 */
	private boolean readerStatus;
	private boolean pollStatus = true; // default status
	private int journalPrinterStatus = 0;
	private int receiptPrinterStatus = 0;
	/**
	 * The four queues are created in open. Until open runs they are null, so setDeviceEnabled
	 * cannot clear the status queue.
	 */
	private Vector asyncObjectVector = null;
	private Vector eventsStatusUpdateQueue = null;
	private Vector eventErrorQueue = null;
	private Vector outputCompleteEventQueue = null;
	/**
	 * Background handler started each time the device goes from disabled to enabled.
	 */
	private eventsStateUpdateHandler eSU;
	/**
	 * Remembers the last power status event queued, so JPOS_SUE_POWER_OFF_OFFLINE is not queued
	 * twice in a row.
	 */
	private int powerPrinterStatus = 0;
	private String debugfilename = "";
	private String debugCfilename = "";
	String debugfilelength = "0";
	long ldebuglength = 0;
	private int fiscalReceiptType;
	private String postLine;
	private String preLine;
	/**
	 * Charset name used for every String-to-byte conversion and for decoding journal data. open
	 * defaults it to Cp437.
	 */
	private String trueCodePage = "";
	/**
	 * Set when a command-0 direct IO carries code 1099, and cleared after a raw write or a fiscal
	 * receipt begins.
	 */
	private boolean rawIoEnabled = false;
	private String fpCountryCode = "";
	private String ejFileName = "";
	private String fiscalLogo = "";
	/**
	 * Append-mode streams for the "_a.txt" and "_b.txt" journal files. memoEJFile opens them, and
	 * closeMemoFiles closes them.
	 */
	protected FileOutputStream memoEj = null;
	protected FileOutputStream memoSha = null;
	/**
	 * True once a line flagged "20" has been written to memoSha. While it is true, other journal
	 * lines are not written to memoEj, until an empty journal response resets it.
	 */
	protected boolean bSha = false;

	// variabile per la funzione di stampa del trailer
	private String trailerFileName = "";

	// variabile per la funzione di stampa della quantity in presenza di 1 come parametro	
	private boolean printQuantityIfOne = false;

	/**
	 * Closes both streams, ignores close errors and nulls the fields, so it can be called more
	 * than once.
	 */
	private void closeMemoFiles()
	{
		try { if (memoEj != null) memoEj.close(); } catch (Exception _e) { }
		memoEj = null;
		try { if (memoSha != null) memoSha.close(); } catch (Exception _e) { }
		memoSha = null;
	}

	
	/**
	 * With bRet 0 it starts a new journal session: it opens fresh files and then fetches one line.
	 * Any other bRet is treated as 1 and only fetches the next line. It returns 0 when the printer
	 * returns no data, 1 when a line of at least 56 characters was handled, and -1 on a file error
	 * or a shorter or undecodable line.
	 */
	private int memoEJFile(String iniFilePath, String headerEJ, int bRet) 
	{
		int errCode = -1;
		String stRetF = "";
		String dirPath = "";
		String headerPath = "";
		
		String serialNumber = "";
		String stRetFH = "";
		
		byte[] newBytes = null;
		
		
		if(bRet == 0)
		{
			// Streams from an earlier session are closed first, so reopening never leaks a handle.
			closeMemoFiles();

			if(iniFilePath == null) iniFilePath = "";
			if(iniFilePath != "")
			{
				try
				{
					// The directory gets a trailing backslash and is created if absent. If that
					// fails, the file names fall back to having no directory prefix.
					dirPath = iniFilePath + "\\";
					File ep = new File(dirPath);
					if(!ep.exists()) ep.mkdirs();
				}
				catch(Exception _e)
				{
					dirPath = "";
				}
			}
			else
			{
				dirPath = "";
			}
			
			if(headerEJ == null) headerEJ = "";
			if(headerEJ != "")
			{
				try
				{
					// headerEJ adds a subdirectory below dirPath. A creation failure falls back to
					// dirPath alone.
					headerPath = dirPath + headerEJ + "\\";
					File ep = new File(headerPath);
					if(!ep.exists()) ep.mkdirs();
				}
				catch(Exception _e)
				{
					headerPath = dirPath;
				}
			}
			else
			{
				headerPath = dirPath;
			}
			
			
				String[] resp = new String[1];
				int[] errRes = {0};
				
				resp[0] = "";
				try
				{
					// A getData failure puts ten zeros into the file name in place of the serial
					// number.
					this.getData(9, errRes, resp);
					serialNumber = resp[0];
				}
				catch(JposException ex)
				{
					serialNumber = "0000000000";
				}
		
				
				
				try
				{
					resp[0] = "";
					errRes[0] = 0;
					String strResp = "";
					// The date is rearranged from character pairs: for example "12345678" gives
					// "78" + "34" + "12" = "783412". Shorter or failed replies give "000000".
					this.getDate(resp);
					strResp = resp[0];
					if(strResp.length()>=8)
						stRetFH = strResp.substring(6,8) + strResp.substring(2,4) + strResp.substring(0,2);
					else
						stRetFH = "000000";
				}
				catch(JposException ex)
				{
					stRetFH = "000000";
				}
				
			
				String sbFileName = "";
				// Example name: with fiscalLogo "XXX", serial "S", headerEJ "H" and date part
				// "783412", the file is headerPath + "XXXSH783412_a.txt".
				sbFileName = headerPath +  fiscalLogo + serialNumber + headerEJ + stRetFH + "_a.txt";
				try
				{
					File ep = new File(sbFileName);
					if(!ep.exists());
					// Opened in append mode, so reopening on the same day adds to the existing
					// file. An open failure aborts with -1 before the second file is tried.
					memoEj = new FileOutputStream(sbFileName,true);
					memoEj.flush();
				}
				catch(Exception _e)
				{
					errCode = -1;
					return errCode;
				}
				
				sbFileName = "";	
				sbFileName = headerPath + fiscalLogo + serialNumber + headerEJ + stRetFH + "_b.txt";
				try
				{
					File ep = new File(sbFileName);
					if(!ep.exists());
					memoSha = new FileOutputStream(sbFileName,true);
					memoSha.flush();
				}
				catch(Exception _e)
				{
					errCode = -1;
					return errCode;
				}
				
		}
		else
		{
			bRet = 1;	 
		}
		
		// headerEJ is converted with the printer code page before it is passed to GetEJData,
		// together with the session flag.
		newBytes = new byte[headerEJ.length()];
		newBytes = changeCodePage(trueCodePage,headerEJ);
		byte[] bLine = new byte[42];
		
			
		try{ 
			byte[] test = epsonCashUtil8.GetEJData(newBytes,bRet);
			// Bytes 17 to 56 (up to 40 bytes) are copied into bLine, and bLine[40..41] later receive CR
			// LF, so every line written is exactly 42 bytes.
			if(test.length>=56) 
			{ 
			   int j1 = 0;
			   for (int k1= 17; k1 < 57 && k1 < test.length; k1++)
			   {
				  bLine[j1] = test[k1];
				  j1++;
	
			   }
			}
			// A decode failure leaves "err", which is shorter than 56 characters and so ends as
			// -1.
			stRetF = new String(test, trueCodePage) ;
		}
		catch(Exception _e)
		{
			stRetF = "err";
		}
		
		if(stRetF.equals(""))
		{
			errCode = 0;
			bSha = false;
		}
		else
			if ((stRetF.length()) >= 56)
			{
				errCode = 1;
				// Characters 14 and 15 of the decoded line select the target file. The 40 bytes
				// copied into bLine are what get written, not the rebuilt stRetF string.
				if(stRetF.substring(14,16).equals("20"))// solo le righe SHA vanno sul file SHA
				{
					try
					{
						stRetF = stRetF.substring(17,Math.min(57, stRetF.length())) + "\r\n";
						bLine[40] = (byte)0x0D;
						bLine[41] = (byte)0x0A;
						memoSha.write(bLine);
						memoSha.flush();
						bSha = true;
					}
					catch(Exception _e)
					{
						errCode = -1;
					return errCode;
				}
			}
				else 
				{
					// A non-SHA line is written only if no SHA line has been written since the
					// last reset.
					if(!bSha)
					{
						try
						{
							stRetF = stRetF.substring(17,Math.min(57, stRetF.length())) + "\r\n";
							bLine[40] = (byte)0x0D;
							bLine[41] = (byte)0x0A;
							memoEj.write(bLine);
							memoEj.flush();
							bSha = false;
						}
						catch(Exception _e)
						{
							errCode = -1;
						return errCode;
					}
				}
			}
		}
			else
			{
				errCode = -1;
			}
	
	return errCode;
			
	}
		

	
	/**
	 * Creates the event queues and the utility instance, then reads each jposEntry property. Most
	 * reads sit in their own try, so a failed property keeps its default. countryCode, ejFileName
	 * and fiscalLogo share one try, so a failure on an earlier one skips the later ones. The
	 * service ends in JPOS_S_IDLE.
	 */
	public void open(String logicalName, EventCallbacks eventCallbacks)
			throws JposException {
		super.open(logicalName, eventCallbacks);

		Boolean flag = null;

		this.eventCallbacks = eventCallbacks;

		asyncObjectVector = new Vector();
		eventErrorQueue = new Vector();
		outputCompleteEventQueue = new Vector();
		eventsStatusUpdateQueue = new Vector();
		
		_cDU = new epsonCashUtil8();
		

		defineDefaultValue();

		try 
		{
			trueCodePage = (String)this.jposEntry.getPropertyValue("printerCodePage");
			if(this.trueCodePage==null || this.trueCodePage.equals(""))
				this.trueCodePage = "Cp437";
		} 
		catch (Exception _ex) 
		{
		}

		try 
		{
			debugfilelength = (String)this.jposEntry.getPropertyValue("debugFileLength");
			if(this.debugfilelength==null)
				this.debugfilelength = "0";
		    // A non-numeric debugFileLength ends here with a NumberFormatException and sets the
		    // limit to 0.
		    ldebuglength = Long.parseLong(debugfilelength);
		}
		catch (Exception _ex) 
		{
			ldebuglength = 0;
		}
		

		try 
		{
			debugCfilename = (String)this.jposEntry.getPropertyValue("debugCFileName");
			if(this.debugCfilename==null)
				this.debugCfilename = "";
			int resp = -1;
			byte[] newBytes = new byte[this.debugCfilename.length()];
			newBytes = changeCodePage(this.trueCodePage,this.debugCfilename);
			// The C-side debug file name is passed as code-page bytes together with the size limit
			// parsed above.
			resp = epsonCashUtil8.SetDebugFileName(newBytes,ldebuglength);
		} 
		catch (Exception _ex) 
		{
		}

		
		try 
		{
			debugfilename = (String)this.jposEntry.getPropertyValue("debugFileName");
			if(this.debugfilename==null)
				this.debugfilename = "";
		} 
		catch (Exception _ex) 
		{
		}

		try 
		{
			fpCountryCode = (String)this.jposEntry.getPropertyValue("countryCode");
			if(this.fpCountryCode==null || this.fpCountryCode.equals(""))
				this.fpCountryCode = "01";
		
			ejFileName = (String)this.jposEntry.getPropertyValue("ejFileName");
			if(this.ejFileName==null || this.ejFileName.equals(""))
				this.ejFileName = "";
			
			fiscalLogo = (String)this.jposEntry.getPropertyValue("fiscalLogo");
			if(this.fiscalLogo==null || this.fiscalLogo.equals(""))
			this.fiscalLogo = "XXX";
			
		}
		catch (Exception _ex) 
		{
		}

		
		try 
		{
			trailerFileName = (String)this.jposEntry.getPropertyValue("trailerFileName");
			if(trailerFileName == null) trailerFileName = "";
			else{
				if (trailerFileName == "") trailerFileName = "";
			}
			
		}
		catch (Exception _ex) 
		{
		}
		
		//configura variabile per la funzione di stampa della quantity in presenza di 1 come parametro	
		try 
		{
			flag = (Boolean)this.jposEntry.getPropertyValue("printQuantityIfOne");
				// A missing property leaves flag null. The NullPointerException is caught below
				// and the option becomes false.
				printQuantityIfOne = flag.booleanValue();
			
		} 
		catch (Exception _ex) 
		{
				printQuantityIfOne = false;
		}
		
		// This try also reads the Boolean properties below. A missing one keeps its previous
		// value, and the later properties are still read.
		try
		{
			cashPOSID = (String)this.jposEntry.getPropertyValue("cashPOSID");
			int lenP = 0;

			try
			{
    			// Pads or cuts to three characters: "7" becomes "007", "12" becomes "012", "ABCD"
    			// becomes "ABC". An empty value becomes "xxx", and null fails on length() and also
    			// becomes "xxx".
    			lenP = cashPOSID.length();
    			if(lenP > 3)
    				cashPOSID = cashPOSID.substring(0,3);
    			else if(lenP < 3)
    			{
    				if(lenP == 2)
    					cashPOSID = "0" + cashPOSID;
    				else if(lenP == 1)
    					cashPOSID = "00" + cashPOSID;
    				else
    					cashPOSID = "xxx";
    			} // fine if lenP < 3
			} // fine try
			catch (Exception _ex) 
			{
				cashPOSID = "xxx";
			}

			flag = (Boolean)this.jposEntry.getPropertyValue("ZDayTotal");
			ZDayTotal = 0;
			if(Boolean.TRUE.equals(flag)) ZDayTotal = 1;
			
			flag = (Boolean)this.jposEntry.getPropertyValue("FixedPaymentLine");
			if (flag != null) capPredefinedPaymentLines = flag.booleanValue();
			fixedPaymentLine = 0;
			if (capPredefinedPaymentLines) fixedPaymentLine = 1;
			
			flag = (Boolean)this.jposEntry.getPropertyValue("pollStatus");
			if (flag != null) pollStatus = flag.booleanValue();

			flag = (Boolean)this.jposEntry.getPropertyValue("CapAdditionalLines");
			if (flag != null) capAdditionalLines = flag.booleanValue();

			flag = (Boolean)this.jposEntry.getPropertyValue("CapSubtotal");
			if (flag != null) capSubtotal = flag.booleanValue();

			capCheckTotal = capSubtotal;
		
		} 
		catch (Exception _ex) 
		{
		}

		mydebug("Jpos method called: " + "open()" + ", " + "arguments: "
				+ logicalName + "," + eventCallbacks);

		this.readerStatus = false;
		super.state = JPOS_S_IDLE;

		journalPrinterStatus = 1001;
		if(fpCountryCode.equals("01"))
			numVatRates = 4;
		else
			numVatRates = 9;	
		}

	/**
	 * The timeout is not used. Claiming always succeeds and resets slipSelection to 1.
	 */
	public void claim(int timeout) throws JposException {
		mydebug("Jpos method called: " + "claim()" + ", " + "arguments: "
				+ Integer.toString(timeout));
		this.claimed = true;
		slipSelection = 1;
	}
	
	

	/**
	 * Like directIO, but with no deviceEnabled check. For command 0 it passes a String[] whose
	 * first element is both the request text and the reply text.
	 */
	public void directIONET(int command, int[] data, Object obdata) throws JposException 
	{

		
		if (command == 0) 
		{
			String q = String.valueOf(data[0]);
			String[] strArray = (String[]) obdata;

			if (data[0] == 1099)
				this.rawIoEnabled = true;

			String risposta = epsonCashUtil8.Direct_IO(q, strArray[0]);

			if (risposta.length() < 4) {
				throw new JposException(JPOS_E_FAILURE);
			}

			// The reply's first four characters become the status code and the rest is the reply
			// text. For example, "0012ABC" sets data[0] to 12 and strArray[0] to "ABC". A
			// non-numeric prefix throws NumberFormatException.
			String risposta1 = risposta.substring(0, 4);
			data[0] = Integer.parseInt(risposta1);
			risposta1 = risposta.substring(4);
			strArray[0] = risposta1;
		} 
		else 
		{
			byte[] b;
			try {
				// Any command other than 0 must carry a byte[]. Another type fails the cast and is
				// reported as JPOS_E_ILLEGAL.
				b = (byte[]) obdata;
			} catch (Exception _e) {
				throw new JposException(JPOS_E_ILLEGAL);
			}
			int resp = epsonCashUtil8.Raw_IO(command, b);
			if (resp < 0) {
				throw new JposException(JPOS_E_FAILURE);
			}
			this.rawIoEnabled = false;

			// After a raw write the current fiscal receipt number is read again from the printer.
			this.getCurrentFiscalRecNum();
		}
	}

	public void directIO(int command, int[] data, Object obdata) throws JposException 
	{
		mydebug("Jpos method called: " + "directIO()" + ", " + "arguments: "
				+ Integer.toString(command) + "," + Integer.toString(data[0]));

		if (!this.deviceEnabled) 
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}

		if (command == 0) 
		{
			String q = String.valueOf(data[0]);
			// Here the request and reply share a StringBuffer. The reply text is inserted at the
			// front, so the original request text stays after it.
			StringBuffer p = (StringBuffer) obdata;

			if (data[0] == 1099)
				this.rawIoEnabled = true;

			String risposta = epsonCashUtil8.Direct_IO(q, p.toString());

			if (risposta.length() < 4) {
				mydebug("Jpos Exception: JPOS_E_FAILURE");
				throw new JposException(JPOS_E_FAILURE);
			}

			String risposta1 = risposta.substring(0, 4);
			data[0] = Integer.parseInt(risposta1);
			risposta1 = risposta.substring(4);
			p.insert(0, risposta1);

		} 
		else 
		{
			byte[] b;
			try 
			{
				b = (byte[]) obdata;
			} 
			catch (Exception _e) 
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}

			int resp = epsonCashUtil8.Raw_IO(command, b);
			if (resp < 0) 
			{
				mydebug("Jpos Exception: JPOS_E_FAILURE");
				throw new JposException(JPOS_E_FAILURE);
			}
			this.rawIoEnabled = false;

			this.getCurrentFiscalRecNum();
		}
	}// fine del metodo directIO

	/**
	 * The error mapping used by the other methods: a negative resp is translated by getCodeError.
	 * If -resp is above 10, for example -12, the result is JPOS_E_EXTENDED with that code. A
	 * smaller failure, for example -3, throws the translated code directly.
	 */
	@Override
	public void checkHealth(int level) throws JposException {
		int typeError;
		int cRes;
		mydebug("Jpos method called: " + "chackHealth()" + ", "
				+ "arguments: " + Integer.toString(level));

		if (!this.deviceEnabled) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}

		this.resetErrorLevel();
		int resp = epsonCashUtil8.CheckPrinterHealth(level);
		if (resp < 0) {
			typeError = getCodeError(resp);
			cRes = -resp;
			if (cRes > 10) {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, "
						+ Integer.toString(typeError));
				throw new JposException(JPOS_E_EXTENDED, typeError);
			}
			mydebug("Jpos Exception: " + Integer.toString(typeError));
			throw new JposException(typeError);
		}
	}

	/**
	 * Requires claim. Enabling an already enabled device skips initialization but still runs the
	 * model check, the journal check and the receipt-number refresh below. Disabling closes the
	 * driver and the journal files whatever the earlier state.
	 */
	public void setDeviceEnabled(boolean enabled) throws JposException {
		String strresp;
		String model;
		int resp;
		int len;
		int response;
		mydebug("Jpos method called: " + "setDeviceEnabled()" + ", "
				+ "arguments: " + Boolean.toString(enabled));

		if (!this.claimed) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}

		resp = -1;
		if (enabled) {
			if (!this.deviceEnabled) {
				eventsStatusUpdateQueue.clear();
				resp = fiscalPrinterInit();
				if (resp < 0) {
					// An init result of -2 is reported as a cover-open error. Any other negative
					// result becomes JPOS_E_NOSERVICE.
					if(resp == -2) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
						throw new JposException(JPOS_E_EXTENDED,
								JPOS_EFPTR_COVER_OPEN);
					}

					// The power-off event is queued only when power notification is on and that
					// status was not already the last one reported.
					if (this.powerNotify == JPOS_PN_ENABLED
							&& this.powerPrinterStatus != JPOS_SUE_POWER_OFF_OFFLINE) {
						StatusUpdateEvent sue = new StatusUpdateEvent(this,
								JPOS_SUE_POWER_OFF_OFFLINE);
						this.powerPrinterStatus = JPOS_SUE_POWER_OFF_OFFLINE;
						eventsStatusUpdateQueue.add((Object) sue);
						mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
					}
					mydebug("Jpos Exception: JPOS_E_NOSERVICE");
					throw new JposException(JPOS_E_NOSERVICE);
				}

				this.printerState = this.getInitialPrinterState();
				resp = epsonCashUtil8.GetJournalState();
				this.journalPrinterStatus = this.decodeJrnResponse(resp);
				resp = epsonCashUtil8.GetReceiptState();
				this.receiptPrinterStatus = this.decodeRecResponse(resp);

				this.eSU = new eventsStateUpdateHandler(this);
				this.readerStatus = pollStatus;
				this.eSU.start();
			}

			super.deviceEnabled = enabled;
		} else
		{
			super.deviceEnabled = enabled;
			if (!this.deviceEnabled) {
				epsonCashUtil8.ClosePrinterDriver();
				closeMemoFiles();
				this.powerState = JPOS_PS_UNKNOWN;
				this.readerStatus = false;
			}
		}

		if (super.deviceEnabled) {
			// GESTIONE SLIP
			strresp = "";
			model = "";
			len = 0;

			strresp = epsonCashUtil8.GetPrinterInformation();

			try {
				len = strresp.length();
			} catch (java.lang.Exception _e) {
				len = 0;
			}

			// se la chiamata non ha avuto errori
			if (len > 0) {
				try {
					model = strresp.substring(0, 2);
				} catch (java.lang.Exception _e) {
					model = "";
				}

				// Model code "03" turns on all five slip capabilities, and any other code turns
				// them all off.
				if (model.equals("03")) 
				{
					capSlpFiscalDocument = true;
					capSlpPresent = true;
					capSlpEmptySensor = true;
					capSlpFullSlip = true;
					capSlpNearEndSensor = true;
				} 
				else 
				{
					capSlpFiscalDocument = false;
					capSlpPresent = false;
					capSlpEmptySensor = false;
					capSlpFullSlip = false;
					capSlpNearEndSensor = false;
				}
			}

			// controllo di attivazione della memo EJ
			if (fpCountryCode.equals("03"))
			{
				resp = -1;
				resp = epsonCashUtil8.GetEJDownloadState();

				// Only download state 4 opens the journal files. If that fails, the device
				// disables itself, which closes the driver and the files, before the exception is
				// thrown.
				if (resp == 4) {
					response = -1;
					response = memoEJFileEnabled();
					if (response < 0) {
						this.setDeviceEnabled(false);
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
						throw new JposException(JPOS_E_EXTENDED,
								JPOS_EFPTR_MISSING_DEVICES);
					}
				}
			}

			this.getCurrentFiscalRecNum();
		}
	} // fine del metodo setDeviceEnabled

	public String getCheckHealthText() throws JposException {
		mydebug("Jpos method called: " + "getCheckHealthText()");

		if (!this.deviceEnabled) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}

		String retValue = epsonCashUtil8.GetCheckPrinterHealthText();
		return retValue;
	}



	/**
	 * Releases first when claimed, so closing also disables the device and closes the journal
	 * files.
	 */
	public void close() throws JposException {
		mydebug("Jpos method called: " + "close()");
		if (this.claimed) {
			this.release();
		}

		super.state = JPOS_S_CLOSED;
	}

	/**
	 * Disables before clearing claimed, because setDeviceEnabled rejects callers that have not
	 * claimed.
	 */
	public void release() throws JposException 
	{
		mydebug("Jpos method called: " + "release()");

		if (this.claimed) 
		{
			this.readerStatus = false;

			if (this.deviceEnabled) 
			{
				this.setDeviceEnabled(false);
			}

			this.claimed = false;
		}

	}

	/**
	 * The amount is widened to long and passed with a second argument of 0. On failure
	 * printerState stays at FPTR_PS_MONITOR.
	 */
	public void beginFiscalDocument(int documentAmount) 
         throws JposException 
	{
		int resp;
		int typeError;
		int cRes;

		long lparam;

		mydebug("Jpos method called: " + "beginFiscalDocument()" + ", "
				+ "arguments: " + Integer.toString(documentAmount));

		if (!this.deviceEnabled) 
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}

		if (printerState != FPTR_PS_MONITOR) {
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
		}

		this.resetErrorLevel();
		lparam = 0;

		try 
		{
			lparam = documentAmount;
		} 
		catch (Exception _e) 
		{
			lparam = 0;
		}

		resp = epsonCashUtil8.BeginFiscalDocument(lparam, 0);

		if (resp < 0) 
		{
			typeError = getCodeError(resp);
			cRes = -resp;
			if (cRes > 10) 
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, "
						+ Integer.toString(typeError));
				throw new JposException(JPOS_E_EXTENDED, typeError);
			}
			mydebug("Jpos Exception: " + Integer.toString(typeError));
			throw new JposException(typeError);
		}

		printerState = FPTR_PS_FISCAL_DOCUMENT;
	}

	public void beginFiscalReceipt(boolean printHeader) throws JposException {
		String strReso;
		int typeError;
		byte[] newBytes;
		int resp;
		int cRes;

		mydebug("Jpos method called: " + "beginFiscalReceipt()" + ", "
				+ "arguments: " + Boolean.toString(printHeader));

		if (!deviceEnabled) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}

		if (printerState != FPTR_PS_MONITOR) {
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
		}

		this.rawIoEnabled = false;

		// A refund receipt first sets an additional header. If that fails, the receipt is not
		// begun.
		if (fiscalReceiptType == FPTR_RT_REFUND) {
			this.resetErrorLevel();
			strReso = "PRATICA DI RESO";
			newBytes = new byte[strReso.length()];
			newBytes = changeCodePage(trueCodePage, strReso);
			resp = epsonCashUtil8.SetAdditionalHeader(newBytes);
			if (resp < 0) {
				typeError = getCodeError(resp);
				cRes = -resp;
				if (cRes > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "
							+ Integer.toString(typeError));
					throw new JposException(JPOS_E_EXTENDED, typeError);
				}
				mydebug("Jpos Exception: " + Integer.toString(typeError));
				throw new JposException(typeError);
			}
		} // fine if fiscalReceiptType

		int pheader = 0;
		if (printHeader)
			pheader = 1;

		resetErrorLevel();
		resp = epsonCashUtil8.BeginFiscalRec(pheader);

		// The pre and post line texts are reset even if the begin call fails.
		postLine = "";
		preLine = "";

		if (resp < 0) {
			typeError = getCodeError(resp);
			cRes = -resp;
			if (cRes > 10) {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, "
						+ Integer.toString(typeError));
				throw new JposException(JPOS_E_EXTENDED, typeError);
			}
			mydebug("Jpos Exception: " + Integer.toString(typeError));
			throw new JposException(typeError);
		}
		
		printerState = FPTR_PS_FISCAL_RECEIPT;
		// After a successful begin, the receipt number is refreshed except for refund receipts.
		if (fiscalReceiptType != FPTR_RT_REFUND) 
		{
			getCurrentFiscalRecNum();
		}

	}

	/**
	 * Always throws JPOS_E_ILLEGAL after logging its arguments.
	 */
	public void beginFixedOutput(int station, int documentType)
			throws JposException {
		mydebug("Jpos method called: " + "beginFixedOutput()" + ", "
				+ "arguments: " + Integer.toString(station) + ","
				+ Integer.toString(documentType));
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);

	}
}
