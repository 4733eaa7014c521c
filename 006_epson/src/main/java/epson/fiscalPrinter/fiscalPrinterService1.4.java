/*
 * Implements the JavaPOS fiscal printer service on top of DeviceService, passing each device
 * operation to static calls on epsonCashUtil1 and turning their negative result codes into
 * JposException. open reads configuration entries from jposEntry into fields, using defaults when
 * they are missing. claim marks the service claimed. setDeviceEnabled(true) then initialises the
 * printer, reads journal and receipt state, starts the eventsStateUpdateHandler, sets the slip
 * capabilities from the model code and, for country "03", may save electronic-journal data through
 * memoEJFile. The begin-document methods need the device enabled and printerState at
 * FPTR_PS_MONITOR; release disables the device before dropping the claim, and close releases if
 * still claimed.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil1;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService1 extends DeviceService implements FiscalPrinterService111{

	/**
	 * Set by open to 1 when the "ZDayTotal" entry is true and to 0 otherwise.
	 */
	private int ZDayTotal = 0;
	/**
	 * Set by open together with capPredefinedPaymentLines from the "FixedPaymentLine" entry; keeps
	 * 1 if that entry cannot be read.
	 */
	private int fixedPaymentLine = 1; // 0 = false, 1 = true
	/**
	 * The five slip capability flags are always set together by setDeviceEnabled: all true for
	 * model "03", all false for any other non-empty model code.
	 */
	private boolean capSlpFiscalDocument;
	private boolean capSlpFullSlip;
	private boolean capSlpPresent;
	private boolean capSlpEmptySensor;
	private boolean capSlpNearEndSensor; 
	/**
	 * open forces this to exactly three characters, with "xxx" as the fallback.
	 */
	private String cashPOSID = "xxx";
	// polling operation
	private boolean readerStatus;
	/**
	 * Copied into readerStatus each time the device is enabled; read from the "pollStatus" entry.
	 */
	private boolean pollStatus = true;
	/**
	 * open sets 1001; setDeviceEnabled replaces it with the decoded journal state.
	 */
	private int journalPrinterStatus = 0;
	private int receiptPrinterStatus = 0;
	/**
	 * Created fresh on every open, like the three event queues below.
	 */
	private Vector asyncObjectVector = null;

	// events queues
	private Vector eventsStatusUpdateQueue = null;
	/**
	 * Created in open; the status-update queue is cleared on each enable and can receive a
	 * JPOS_SUE_POWER_OFF_OFFLINE event when initialisation fails.
	 */
	private Vector eventErrorQueue = null; 
	private Vector outputCompleteEventQueue = null;
	/**
	 * A new handler is created and started on every successful enable.
	 */
	private eventsStateUpdateHandler eSU;
	//
	// status
	private int printerState;
	/**
	 * Reset to JPOS_PS_UNKNOWN whenever the device is disabled.
	 */
	private int powerState;
	/**
	 * Last power status reported, so a failed enable queues JPOS_SUE_POWER_OFF_OFFLINE only once,
	 * not on every retry.
	 */
	private int powerPrinterStatus = 0;
	//
	private boolean capCheckTotal;
	private boolean capSubtotal;
	private boolean capAdditionalLines;
	/**
	 * Value 7 makes beginFiscalReceipt send an additional header first and skip the
	 * getCurrentFiscalRecNum refresh.
	 */
	private int fiscalReceiptType;
	/**
	 * claim sets this to FPTR_SS_FULL_LENGTH.
	 */
	private int slipSelection;
	private boolean capPredefinedPaymentLines;
	//
	private int numVatRates;

	/**
	 * Only JPOS_PN_ENABLED makes a failed enable queue a power status event.
	 */
	private int powerNotify = 0;
	//
	public epsonCashUtil1 _cDU;
	//
	private String preLine;
	/**
	 * Like preLine, cleared to empty at the start of every beginFiscalReceipt, whether or not the
	 * receipt opens.
	 */
	private String postLine;
	private String debugfilename = ""; // debug filename
	private String debugCfilename = ""; // debug filename
	/**
	 * Parsed into ldebuglength by open; a non-numeric entry leaves ldebuglength at 0.
	 */
	String debugfilelength = "0"; // debug filelength
	long ldebuglength = 0L; // debug filelength

	//
	private String trueCodePage = ""; // codepage passed by xml file

	/**
	 * Set true by command 0 of directIO or directIONET when data[0] is 1099; cleared by a
	 * successful raw command and by beginFiscalReceipt.
	 */
	private boolean rawIoEnabled = false;
	//
	private String fpCountryCode ="";  // country code from xml file
	//
	private String ejFileName = "";
	/**
	 * Prefix of the EJ file names built by memoEJFile; open defaults it to "XXX".
	 */
	private String fiscalLogo = "";
	//
	protected FileOutputStream memoEj = null;
	/**
	 * Both streams are opened in append mode by memoEJFile with mode 0, which closes any earlier
	 * stream first.
	 */
	protected FileOutputStream memoSha = null;
	/**
	 * Becomes true once a line is written to the "_b" file; while it is true, other lines are not
	 * written to the "_a" file, and an empty read resets it.
	 */
	protected boolean bSha = false;
	//
	private String trailerFileName = "";
	//
	private boolean printQuantityIfOne = false; 

	/**
	 *  Memorizza nei file "_a.txt" e "_b.txt" i dati EJ letti dalla stampante.
	 *  	mode=0 crea le directory e apre i file in append prima della lettura;
	 *  	altrimenti la lettura prosegue con mode=1.
	 *  Ritorna 1 se una riga e' stata letta, 0 se non ci sono dati, -1 in caso di errore.
	 */
	private int memoEJFile(String path,String ejfile,int mode)
	{
		// Return codes: 1 when a line was read (written or not), 0 when the read is empty, -1 on a
		// file or short-read failure.
		int codeResponse = -1;
		String strResponse = "";
		String dirPath = "";
		String wdirPath = "";
		String fileNameEJ = "";
		String fileNameSHA = "";
		String SN_Printer = "";
		String data_ddmmyy = "";
		byte[] newBytes = null;
		codeResponse = 1;
		// Only mode 0 creates the directories and opens both files; any other mode goes straight
		// to reading, normalised to 1.
		if (mode == 0)
		{
			wdirPath = path;
			if (wdirPath == null)
				wdirPath = "";
			// A non-empty path gets a backslash appended and is created if absent; a creation
			// error drops it so files go to the working directory.
			if (wdirPath != ""){
				try{
					wdirPath = wdirPath +"\\";
					File fdir = new File(wdirPath);
					if (!fdir.exists()) fdir.mkdirs();
				}
				catch (Exception jpe){wdirPath ="";}
			}
			else
				wdirPath ="";
			if (ejfile == null)
				ejfile = "";
			// ejfile serves three purposes: subdirectory name, part of the file name and, below,
			// the data passed to GetEJData.
			dirPath = ejfile;
			if (dirPath != ""){
				try{
					dirPath = wdirPath+dirPath+"\\";
					File fdir = new File(dirPath);
					if (!fdir.exists()) fdir.mkdirs();
				}
				catch (Exception jpe){dirPath = wdirPath;}
			}
			else
				dirPath = wdirPath;
			/*
			 * compone il SERIAL NUMBER con quello trovato sul Registratore e la data con quella
			 * del Registratore rovesciando: day - month - year 
			 */
			try
			{
				String dati[] ={""};
				int[] val = new int[1];
				dati[0] = "";
				// The text returned for item 9 becomes the serial part of the file name; any
				// JposException substitutes ten zeros.
				this.getData (9, val, dati);
				SN_Printer = dati[0];
			}
			catch (JposException jx)
			{
				SN_Printer = "0000000000";
			}

			try
			{
				String dati[] ={""};
				String resp = "";
				this.getDate (dati);
				resp = dati[0];
				// Takes characters 6-7, then 2-3, then 0-1 and skips 4-5: "12345678" gives
				// "783412"; fewer than 8 characters gives "000000".
				if (resp.length() >= 8)
					data_ddmmyy = resp.substring(6, 8) + resp.substring(2, 4) + resp.substring(0, 2);
				else
					data_ddmmyy = "000000";
			}
			catch (JposException jpe){data_ddmmyy = "000000";}
			fileNameEJ = "";
			// With fiscalLogo "XXX", serial "0000000000", empty ejfile and date "000000" this is
			// dirPath + "XXX0000000000000000_a.txt".
			fileNameEJ = dirPath+fiscalLogo+SN_Printer+ejfile+data_ddmmyy+"_a.txt";
			try
			{
				File fa = new File(fileNameEJ);
				fa.exists();
				// A previous stream is closed before reopening, so repeated mode-0 calls do not
				// leak handles; close errors are ignored.
				if (memoEj != null)
				{
					try { memoEj.close(); } catch (Exception e) {}
				}
				// Append mode keeps lines from earlier sessions for the same serial, ejfile and
				// date.
				memoEj = new FileOutputStream(fileNameEJ,true);
				memoEj.flush();
			}
			catch (Exception jpe)
			{
				codeResponse = -1;
				return codeResponse;
			}
			// 
			fileNameSHA = "";
			fileNameSHA = dirPath+fiscalLogo+SN_Printer+ejfile+data_ddmmyy+"_b.txt";
			try
			{
				File fa = new File(fileNameSHA);
				fa.exists();
				if (memoSha != null)
				{
					try { memoSha.close(); } catch (Exception e) {}
				}
				memoSha = new FileOutputStream(fileNameSHA,true);
				memoSha.flush();
			}
			catch (Exception jpe)
			{
				codeResponse = -1;
				return codeResponse;
			}
		}
		else
		{
			mode = 1;
		}
		//
		newBytes = new byte[ejfile.length()];
		// The ejfile text is converted to bytes with the configured code page before being sent.
		newBytes = changeCodePage(trueCodePage,ejfile);
		byte[] bLine = new byte[42];
		try
		{
			// When at least 56 bytes come back, indices 17 through 56 (40 bytes) are copied into
			// bLine, whose last two slots get CR LF below.
			byte[] test = epsonCashUtil1.GetEJData(newBytes, mode);
			if (test.length >= 56)
			{
				int j = 0;
				for (int i=17;i<57;i++)
				{
					bLine[j] = test[i];
					j++;
				}
			}
			// Any exception here yields "err", which is shorter than 56 characters and so ends in
			// the -1 branch.
			strResponse = new String(test,trueCodePage);
		}
		catch(Exception e)
		{
			strResponse = "err";
		}

		// An empty read means no more data: return 0 and allow "_a" writes again.
		if (strResponse.equals(""))
		{
			codeResponse = 0;
			bSha = false;
		}
		else if (strResponse.length() >= 56)
		{
			codeResponse = 1;
			// Characters 14-15 equal to "20" route the 40-byte line plus CR LF to the "_b" file
			// and set bSha.
			if (strResponse.substring(14, 16).equals("20"))
			{
				try
				{
					strResponse = strResponse.substring(17, 57) +"\r\n";
					bLine[40] = 0x0D;
					bLine[41] = 0x0A;
					memoSha.write(bLine);
					memoSha.flush();
					bSha = true;
				}
				catch (Exception e){codeResponse = -1;return codeResponse;}
			}
			else
			{
				// Other lines go to the "_a" file only while bSha is false; otherwise they are
				// dropped but the method still returns 1.
				if (!bSha)
				{
					try
					{
						strResponse = strResponse.substring(17, 57) +"\r\n";
						bLine[40] = 0x0D;
						bLine[41] = 0x0A;
						memoEj.write(bLine);
						memoEj.flush();
						bSha = false;
					}
					catch (Exception e){codeResponse = -1;return codeResponse;}
				}
			}
		}
		else
			codeResponse = -1;

		return codeResponse;
	}
	
	//-------------------------------------------------------------------------
	// Logical operations
	//
	public void open(String logicalName, EventCallbacks callbacks) throws JposException
	{
		int codeResponse;
		// The base open runs first; the queues are then rebuilt, so nothing queued under an
		// earlier open survives.
		super.open(logicalName, callbacks);
		Boolean boolVal = null;
		eventCallbacks = callbacks;
		asyncObjectVector = new Vector();
		eventErrorQueue = new Vector();
		outputCompleteEventQueue = new Vector();
		eventsStatusUpdateQueue = new Vector();

		_cDU = new epsonCashUtil1();
		// Runs before any configuration entry is read.
		defineDefaultValue();
		try
		{
			// Each entry sits in its own try block, so one missing entry does not stop the others
			// from being read, except in the last grouped block.
			trueCodePage = (String) (jposEntry.getPropertyValue("printerCodePage"));
			if ((trueCodePage == null)||(trueCodePage.equals("")))
				trueCodePage ="Cp437";
		}
		catch (Exception js) {}// default valore

		try
		{
			debugfilelength = (String) (jposEntry.getPropertyValue("debugFileLength"));
			if (debugfilelength == null)
				debugfilelength = "0";
			// For example "2048" gives 2048; null is first replaced by "0".
			ldebuglength = Long.parseLong(debugfilelength);
		}
		catch (Exception js) {ldebuglength=0L;}

		try
		{
			debugCfilename = (String) (jposEntry.getPropertyValue("debugCFileName"));
			if (debugCfilename == null)
				debugCfilename = "";
			codeResponse = -1;
			byte[] newBytes = new byte[debugCfilename.length()];
			newBytes = changeCodePage(trueCodePage,debugCfilename);
			// The debug file name goes to the native layer in the printer code page together with
			// the parsed length.
			codeResponse = epsonCashUtil1.SetDebugFileName(newBytes,ldebuglength);
		}
		catch (Exception js) {}

		try
		{
			debugfilename = (String) (jposEntry.getPropertyValue("debugFileName"));
			if (debugfilename == null)
				debugfilename = "";
		}
		catch (Exception js) {}// default valore

		try
		{
			fpCountryCode = (String) (jposEntry.getPropertyValue("countryCode"));
			// Defaults to "01", which also selects 4 VAT rates at the end of open; any other code
			// selects 9.
			if ((fpCountryCode == null)||(fpCountryCode.equals("")))
				fpCountryCode = "01";
			//
			ejFileName= (String) (jposEntry.getPropertyValue("ejFileName"));
			if ((ejFileName == null)||(ejFileName.equals("")))
				ejFileName = "";
			//
			fiscalLogo = (String) (jposEntry.getPropertyValue("fiscalLogo"));
			if ((fiscalLogo == null)||(fiscalLogo.equals("")))
				fiscalLogo = "XXX";
		}
		catch (Exception js) {}

		try
		{
			trailerFileName = (String) (jposEntry.getPropertyValue("trailerFileName"));
			if ((trailerFileName == null)||(trailerFileName == "") )
				trailerFileName = "";
		}
		catch (Exception js) {}// default valore

		try
		{

			// A missing or non-Boolean entry throws here and leaves printQuantityIfOne false.
			boolVal = (Boolean)(jposEntry.getPropertyValue("printQuantityIfOne"));
			printQuantityIfOne = boolVal.booleanValue();
		}
		catch (Exception js) { printQuantityIfOne = false; }// default valore

		try
		{
			
			cashPOSID = (String) (jposEntry.getPropertyValue("cashPOSID"));
			try
			{
				// Pads or truncates to three characters: "1234" gives "123", "42" gives "042", "7"
				// gives "007", "" gives "xxx"; null throws and gives "xxx".
				int lenP = 0;
				lenP = cashPOSID.length();
				if (lenP > 3)
					cashPOSID = cashPOSID.substring(0, 3);
				else if (lenP < 3)
				{
					if (lenP == 2)
						cashPOSID = "0"+cashPOSID;
					else if (lenP == 1)
						cashPOSID = "00"+cashPOSID;
					else
						cashPOSID = "xxx";
				}
			}
			catch (Exception e){
				cashPOSID = "xxx";
			}
			
			// These Boolean entries share one try block: a missing one throws at booleanValue and
			// leaves it and every later field in this block unset. A missing ZDayTotal still
			// leaves it 0, because the zero is assigned before the check.
			boolVal = (Boolean)(jposEntry.getPropertyValue("ZDayTotal"));
			ZDayTotal = 0;
			if (boolVal.booleanValue() == true)
				ZDayTotal = 1;
			boolVal = (Boolean)(jposEntry.getPropertyValue("FixedPaymentLine"));
			capPredefinedPaymentLines = boolVal.booleanValue();
			fixedPaymentLine = 0;
			if (capPredefinedPaymentLines == true)
				fixedPaymentLine = 1;

			boolVal = (Boolean)(jposEntry.getPropertyValue("pollStatus"));
			pollStatus = boolVal.booleanValue();  

			boolVal = (Boolean)(jposEntry.getPropertyValue("CapAdditionalLines"));
			capAdditionalLines = boolVal.booleanValue(); 

			boolVal = (Boolean)(jposEntry.getPropertyValue("CapSubtotal"));
			capSubtotal = boolVal.booleanValue();
			// The check-total capability simply follows the subtotal capability.
			capCheckTotal = capSubtotal;
		}
		catch (Exception js){}
		//
		mydebug("Jpos method called: open(), arguments: " + logicalName + "," + callbacks);
		// open operations
		readerStatus = false;
		state = JposConst.JPOS_S_IDLE;
		journalPrinterStatus = 1001;
		if (fpCountryCode.equals("01"))
			numVatRates = 4;
		else
			numVatRates = 9;
	}

	/**
	 * Does not contact the device; the timeout is only logged.
	 */
	public void claim(int timeout) throws JposException
	{
		mydebug("Jpos method called: claim(), arguments: " + timeout);    
		// claim operations
		claimed = true;
		slipSelection = FiscalPrinterConst.FPTR_SS_FULL_LENGTH;
	}

	/**
	 * Unlike directIO this does not check deviceEnabled and passes the text in String[] element 0.
	 * Command 0 sends data[0] as decimal text; the reply's first four characters become data[0]
	 * and the rest replaces textArray[0], so "0012OK" gives 12 and "OK". Any other command needs a
	 * byte[] and sends it raw.
	 */
	public void directIONET(int command, int[] data, Object obj) throws JposException
	{
		if (command == 0)
		{
			String textCMD = "";
			textCMD = String.valueOf(data[0]);
			String [] textArray = (String [])obj;
			if (data[0] == 1099)
				rawIoEnabled = true;
			String strResponse = epsonCashUtil1.Direct_IO(textCMD,textArray[0]);
			if (strResponse.length() < 4)
				throw new JposException(JposConst.JPOS_E_FAILURE);
			else
			{
				String sh = strResponse.substring(0, 4);
				data[0] = Integer.parseInt(sh);
				sh = strResponse.substring(4);
				textArray[0] = sh;
			}
		}
		else
		{
			byte [] textCMD ;
			try
			{
				textCMD = (byte[])obj;
			}
			catch (Exception se)
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			int codeResponse = epsonCashUtil1.Raw_IO(command, textCMD);
			if (codeResponse < 0)
				throw new JposException(JposConst.JPOS_E_FAILURE);
			else
			{
				rawIoEnabled = false;
				// After a successful raw command the current fiscal receipt number is read again.
				getCurrentFiscalRecNum();
			}
		}
	}

	/**
	 * Needs the device enabled. For command 0 the reply text after the four-digit code is inserted
	 * at the start of the StringBuffer, not replacing it: buffer "abc" and reply "0012xy" leave
	 * data[0] = 12 and buffer "xyabc".
	 */
	public void directIO(int command, int[] data, Object obj) throws JposException
	{
		int codeResponse;
		mydebug("Jpos method called: directIO(), arguments: " + command + "," + data[0]);
		if (deviceEnabled == true)
		{
			if (command == 0)
			{
				String textCMD = "";
				textCMD = String.valueOf(data[0]);
				StringBuffer textArray = (StringBuffer)obj;
				if (data[0] == 1099)
					rawIoEnabled = true;
				String strResponse = epsonCashUtil1.Direct_IO(textCMD,textArray.toString());
				if (strResponse.length() < 4)
				{
					mydebug("Jpos Exception: JPOS_E_FAILURE");
					throw new JposException(JposConst.JPOS_E_FAILURE);
				}
				else
				{
					String sh = strResponse.substring(0, 4);
					data[0] = Integer.parseInt(sh);
					sh = strResponse.substring(4);
					textArray.insert(0,sh);
				}
			}
			else
			{
				byte [] textCMD ;
				try
				{
					textCMD = (byte[])obj;
				}
				catch (Exception se)
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				codeResponse = epsonCashUtil1.Raw_IO(command, textCMD);
				if (codeResponse < 0)
				{
					mydebug("Jpos Exception: JPOS_E_FAILURE");
					throw new JposException(JposConst.JPOS_E_FAILURE);
				}
				else
				{
					rawIoEnabled = false;
					getCurrentFiscalRecNum();
				}
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	public void checkHealth(int level) throws JposException
	{
		int codeResponse;
		mydebug("Jpos method called: chackHealth(), arguments: " + level);    
		if (deviceEnabled == true)
		{
			resetErrorLevel();
			codeResponse = epsonCashUtil1.CheckPrinterHealth(level);
			// Error mapping used throughout: getCodeError translates the negative code; a
			// magnitude above 10 is thrown as JPOS_E_EXTENDED with that value as extended code,
			// otherwise the value itself is the error code. So -2 throws getCodeError(-2), while
			// -15 throws JPOS_E_EXTENDED with getCodeError(-15).
			if (codeResponse < 0)
			{
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;
				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "  + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError );
				}
				else
				{
					mydebug("Jpos Exception: "  + typeError);
					throw new JposException(typeError);
				}
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	public void setDeviceEnabled(boolean enabled) throws JposException
	{
		int codeResponse;
		mydebug("Jpos method called: setDeviceEnabled(), arguments: " + enabled);
		// Needs claim. The initialisation block runs only when switching from disabled to enabled,
		// so enabling twice does not reinitialise or start a second handler.
		if (claimed == true)
		{
			codeResponse = -1;
			if ((enabled == true)&&(deviceEnabled==false))
			{
				eventsStatusUpdateQueue.clear();
				codeResponse = fiscalPrinterInit();
				if( codeResponse < 0 )
				{
					// -2 is reported as cover open; any other negative result becomes
					// JPOS_E_NOSERVICE, after an optional power event.
					if (codeResponse == -2)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
						throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
					}
					if (powerNotify == JposConst.JPOS_PN_ENABLED)
					{
						if (powerPrinterStatus != JposConst.JPOS_SUE_POWER_OFF_OFFLINE)
						{
							StatusUpdateEvent sue = new StatusUpdateEvent( this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE );
							powerPrinterStatus = JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
							eventsStatusUpdateQueue.add(sue);
							mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
						}
					}
					mydebug("Jpos Exception: JPOS_E_NOSERVICE");
					throw new JposException(JposConst.JPOS_E_NOSERVICE);
				}
				// Printer, journal and receipt states are read only after a successful
				// initialisation.
				printerState = getInitialPrinterState();
				codeResponse = epsonCashUtil1.GetJournalState();
				journalPrinterStatus = decodeJrnResponse(codeResponse);
				codeResponse = epsonCashUtil1.GetReceiptState();
				receiptPrinterStatus = decodeRecResponse(codeResponse);

				eSU = new eventsStateUpdateHandler(this);
				// readerStatus takes the configured pollStatus just before the handler is started.
				readerStatus = pollStatus;
				eSU.start();
			}
			deviceEnabled = enabled;
			// Disabling calls ClosePrinterDriver every time enabled is false, even if the device
			// was already disabled.
			if (deviceEnabled == false)
			{
				epsonCashUtil1.ClosePrinterDriver();
				powerState = JposConst.JPOS_PS_UNKNOWN;
				readerStatus = false;
			}
			else
			{
				/*
				 *  recupera la name e modello per abilitare o meno
				 *  alcune capability
				 */
				String strresp = "";
				String model = "";
				int len = 0;
				strresp = epsonCashUtil1.GetPrinterInformation();
				try
				{
					len = strresp.length();
				}
				catch (Exception e){len = 0;}
				// The model is the first two characters of the information string; an empty or
				// null reply leaves the slip capabilities unchanged.
				if (len > 0)
				{
					try
					{
						model = strresp.substring(0,2);
					}
					catch (Exception e){model = "";}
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
				// Verifica e memorizza il file di testo richiesto
				if (fpCountryCode.equals("03"))
				{
					int resp = -1;
					resp = epsonCashUtil1.GetEJDownloadState();
					// Only for country "03" with EJ download state 4 are journal files written; a
					// negative memoEJFileEnabled result throws JPOS_EFPTR_MISSING_DEVICES.
					if (resp == 4)
					{
						int response = -1;
						response = memoEJFileEnabled();
						if (response < 0)
						{
							mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES");
							throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_MISSING_DEVICES);
						}
					}
				}
				getCurrentFiscalRecNum();
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Returns the text produced by the last health check in the native layer; needs the device
	 * enabled.
	 */
	public String getCheckHealthText() throws JposException
	{
		mydebug("Jpos method called: getCheckHealthText()");    
		if (deviceEnabled == true)
		{
			String retValue = epsonCashUtil1.GetCheckPrinterHealthText();
			return retValue;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	public void close() throws JposException
	{
		mydebug("Jpos method called: close()");
		// Releases first, so an enabled device is also disabled before the state becomes closed.
		if (claimed == true)
			release();
		state = JposConst.JPOS_S_CLOSED;
	}

	public void release() throws JposException
	{
		mydebug("Jpos method called: release()");
		// setDeviceEnabled(false) is called while claimed is still true, because setDeviceEnabled
		// throws JPOS_E_ILLEGAL on an unclaimed service.
		if (claimed == true)
		{
			readerStatus = false;
			if (deviceEnabled == true)
				setDeviceEnabled(false);
			claimed= false;
		}
	}

	//-------------------------------------------------------------------------
	// public void 	beginFiscalDocument(int documentAmount)
	//
	public void beginFiscalDocument(int documentAmount) throws JposException
	{
		// Needs the device enabled and printerState at FPTR_PS_MONITOR; on success the state
		// becomes FPTR_PS_FISCAL_DOCUMENT, on failure it is unchanged.
		mydebug("Jpos method called: beginFiscalDocument(), arguments: " + documentAmount);
		if (deviceEnabled == true)
		{
			if (printerState == FiscalPrinterConst.FPTR_PS_MONITOR)
			{
				resetErrorLevel();
				long lparam = 0;
				try
				{
					lparam = documentAmount;
				}
				catch (Exception e){lparam = 0L;}
				// The amount is widened to long and sent with a second argument of 0.
				int codeResponse = epsonCashUtil1.BeginFiscalDocument(lparam,0);
				if( codeResponse >= 0)
				{
					printerState = FiscalPrinterConst.FPTR_PS_FISCAL_DOCUMENT;
					return;
				}
				else
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "  + typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError );
					}
					else
					{
						mydebug("Jpos Exception: "  + typeError);
						throw new JposException(typeError);
					}
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	//-------------------------------------------------------------------------
	// public void 	beginFiscalReceipt(boolean printHeader)
	//
	public void beginFiscalReceipt(boolean printHeader) throws JposException
	{
		// Needs the device enabled and printerState at FPTR_PS_MONITOR; a failing additional
		// header for type 7 throws before the receipt is begun.
		int codeResponse;
		mydebug("Jpos method called: beginFiscalReceipt(), arguments: " + printHeader);
		if (deviceEnabled == true)
		{
			if (printerState == FiscalPrinterConst.FPTR_PS_MONITOR)
			{
				rawIoEnabled = false;
				// scontrino di reso: intestazione aggiuntiva
				if (fiscalReceiptType == 7)
				{ 
					resetErrorLevel();
					String strReso = "PRATICA DI RESO"; 
					byte[] newBytes = new byte[strReso.length()];
					newBytes = changeCodePage(trueCodePage,strReso);
					codeResponse = epsonCashUtil1.SetAdditionalHeader(newBytes);
					if( codeResponse < 0)
					{
						int typeError = getCodeError(codeResponse);
						int cRes = -codeResponse;
						if (cRes > 10)
						{
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "  + typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED, typeError );
						}
						else
						{
							mydebug("Jpos Exception: "  + typeError);
							throw new JposException(typeError);
						}
					}
				}
				int header = 0;
				// printHeader is sent as 1 or 0.
				if (printHeader == true)
					header = 1;
				resetErrorLevel();
				codeResponse = epsonCashUtil1.BeginFiscalRec(header);
				preLine = "";
				postLine = "";
				if( codeResponse >= 0)
				{
					// Only a successful start moves the state to FPTR_PS_FISCAL_RECEIPT.
					printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT;
					if (fiscalReceiptType != 7)
						getCurrentFiscalRecNum();
					return;
				}
				else
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "  + typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError );
					}
					else
					{
						mydebug("Jpos Exception: "  + typeError);
						throw new JposException(typeError);
					}
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	//-------------------------------------------------------------------------
	// public void 	beginFixedOutput(int station, int documentType)
	//
	public void beginFixedOutput(int station, int documentType) throws JposException
	{
		// Always throws JPOS_E_ILLEGAL, whatever the enabled state or printer state.
		mydebug("Jpos method called: beginFixedOutput(), arguments: " + station + "," + documentType);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

}
