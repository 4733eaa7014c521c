/*
 * Wraps one shared epsonDriver6 object in static, class-synchronized methods for a fiscal printer,
 * a cash drawer, a two-row customer display and an electronic journal, so every static
 * synchronized call from any thread goes through the one lock on the class. Most methods pass
 * their arguments straight to the driver and return its code or text unchanged. The constructor
 * must run first, because it is the only place the driver is created. The display part keeps its
 * own state: two space-filled row buffers, a cursor, a wrap width and a brightness level. Each
 * write edits the buffers through putText, encodes both rows with the code page set by
 * setCodePage, and sends the full pair to the driver.
 */
package epson;

import epson.sharedLibrary.epsonDriver6;

public class epsonCashUtil6
{
	/**
	 * Static and null until a constructor runs; every forwarding method dereferences it, so
	 * calling any of them first throws NullPointerException. Each new instance replaces it with a
	 * fresh driver object.
	 */
	private static epsonDriver6 epsSHL;
	/**
	 * Width of each display row: the row buffers are this many characters long, and putText wraps
	 * once the column reaches this value. Changing it through setMaxTxtColumn rebuilds both
	 * buffers.
	 */
	private static int maxTxtColumn = 20;
	/**
	 * Only bounds the row accepted by SetCursorY and moveCursorAtXY; there are always two buffers,
	 * whatever its value.
	 */
	private static int maxTxtRow = 2;
	/**
	 * When true, putText leaves the cursor after the last written character; when false the cursor
	 * stays put, so consecutive writes start at the same place.
	 */
	private static boolean cursorUpdate = false;
	/**
	 * Row 0 and row 1 of the display text; both are kept exactly maxTxtColumn characters long,
	 * padded with spaces, and are always sent together as one pair.
	 */
	private static StringBuffer _strRow0;
	private static StringBuffer _strRow1;
	/**
	 * Committed cursor, where the next putText starts; the setters keep the column between 0 and
	 * maxTxtColumn.
	 */
	private static int cursorRow = 0;
	private static int cursorColumn = 0;
	/**
	 * Working cursor used while putText runs; cambiaRiga moves it when a line ends or wraps.
	 */
	private static int actCursorCol;
	private static int actCursorRow;
	/**
	 * Set to 100 by the constructor and to 0 or 100 by SetBrightness; when it is 0 the write
	 * methods update the buffers but send nothing.
	 */
	private static int levelBrightnes; //0..100
	/**
	 * Charset name used by changeCodePage to turn each row into bytes before sending.
	 */
	private static String trueCodePage = "";




	/**
	 * Creating an instance resets the shared static state: a new driver, full brightness and two
	 * blank rows of the current width. The cursor, cursorUpdate and code page are left as they
	 * were, so a second instance blanks the buffers without moving the cursor.
	 */
	public epsonCashUtil6()
	{
		epsSHL = new epsonDriver6();
		levelBrightnes = 100; //default accesso
		initStringBuffer();
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Print methods
	//


	//******************
	public static synchronized int OpenPrinterDriver(int port, int baudrate, int parity, int databit, int stopbit, String POSID, int Z_day_total, int fixed_payment_line)
	{
    int codeResponse;
    // Opens the printer connection with the given serial settings and ids; the driver's return
    // code is passed back as is.
    codeResponse = epsSHL.OpenPrinterDriver(port,baudrate,parity,databit,stopbit,POSID,Z_day_total,fixed_payment_line);
	  return codeResponse;
	}
	//******************
	public static synchronized int SetDebugFileName(byte[] text, long len)
	{
    int codeResponse;
    codeResponse = epsSHL.SetDebugFileName(text,len);
	  return codeResponse;
	}

	//******************
	public static synchronized int SetTrailerFileName(byte[] text)
	{
    int codeResponse;
    codeResponse = epsSHL.SetTrailerFileName(text);
	  return codeResponse;
	}

	//******************
	public static synchronized void ClosePrinterDriver()
	{
		epsSHL.ClosePrinterDriver();
	}

	//******************
	public static synchronized int SetAdditionalHeader(byte[] text)
	{
    int codeResponse;
    codeResponse = epsSHL.SetAdditionalHeader(text);
	  return codeResponse;
	}

	//******************
	public static synchronized int SetAdditionalTrailer(byte[] text)
	{
    int codeResponse;
    codeResponse = epsSHL.SetAdditionalTrailer(text);
	  return codeResponse;
	}
	//******************
	public static synchronized int CheckPrinterHealth(int level)
	{
    int codeResponse;
    codeResponse = epsSHL.CheckPrinterHealth(level);
	  return codeResponse;
	}
	//******************
	public static synchronized int SetHeaderLine(int line, byte[] text, boolean doubleWidth)
	{
    int codeResponse, type;

    // The driver takes a line type instead of a flag: 1 for normal width, 2 for double width.
    // SetTrailerLine uses the same mapping.
    type = 1;
    if (doubleWidth)
			type = 2;
    codeResponse = epsSHL.SetHeaderLine(line,text,type);
	  return codeResponse;
	}

	//******************
	public static synchronized int Set_POSID(int POS, int OP)
	{
    int codeResponse;
    codeResponse = epsSHL.SetPOSID(POS,OP);
	  return codeResponse;
	}

	//******************
	public static synchronized String GetCheckPrinterHealthText()
	{
		String S;
		// Text comes back from the driver unchanged, as with the other String getters below.
		S = epsSHL.GetCheckPrinterHealthText();
		return S;
	}

	//******************
	public static synchronized int GetTrainingModeState()
	{
    int codeResponse;
    codeResponse = epsSHL.GetTrainingModeState();
	  return codeResponse;
	}

	//******************
	public static synchronized String GetFirmware()
	{
		String S;
		S = epsSHL.GetFirmware();
		return S;
	}

	//******************
	public static synchronized String GetFiscal_ID()
	{
		String S;
		S = epsSHL.GetFiscal_ID();
		return S;
	}



	//******************
	public static synchronized String GetDailyTotal()
	{
		String S;
		S = epsSHL.GetDailyTotal();
		return S;
	}

	//******************
	public static synchronized String GetGrandTotal()
	{
		String S;
		S = epsSHL.GetGrandTotal();
		return S;
	}


	//******************
	public static synchronized String GetFiscalRecVoidNumber()
	{
		String S;
		S = epsSHL.GetFiscalRecVoidNumber();
		return S;
	}


	//******************
	public static synchronized String GetFiscalRecNumber()
	{
		String S;
		S = epsSHL.GetFiscalRecNumber();
		return S;
	}


	//******************
	public static synchronized String GetRefundTotal()
	{
		String S;
		S = epsSHL.GetRefundTotal();
		return S;
	}

	//******************
	public static synchronized String GetDailyFiscalRecNumber()
	{
		String S;
		S = epsSHL.GetDailyFiscalRecNumber();
		return S;
	}


	//******************
	public static synchronized String GetDailyFiscalRecVoidNumber()
	{
		String S;
		S = epsSHL.GetDailyFiscalRecVoidNumber();
		return S;
	}


	//******************
	public static synchronized String GetDailyNonFiscalRecNumber()
	{
		String S;
		S = epsSHL.GetDailyNonFiscalRecNumber();
		return S;
	}


	//******************
	public static synchronized String GetDescriptionMaxLenght()
	{
		String S;
		S = epsSHL.GetDescriptionMaxLenght();
		return S;
	}

	//******************
	public static synchronized String GetZreportNumber()
	{
		String S;
		S = epsSHL.GetZreportNumber();
		return S;
	}


	//******************
	public static synchronized String GetCurrentTotal()
	{
		String S;
		S = epsSHL.GetCurrentTotal();
		return S;
	}

	//******************
	public static synchronized String GetNotPaidAmount()
	{
		String S;
		S = epsSHL.GetNotPaidAmount();
		return S;
	}

	//******************
	public static synchronized String GetPrinterDate()
	{
		String S;
		S = epsSHL.GetPrinterDate();
		return S;
	}

	//******************
	public static synchronized String GetDayTotalizer(int VAT_id)
	{
		String S;
		S = epsSHL.GetDayTotalizer(VAT_id);
		return S;
	}

	//******************
	public static synchronized String GetGrandTotalizer(int VAT_id)
	{
		String S;
		S = epsSHL.GetGrandTotalizer(VAT_id);
		return S;
	}

	//******************
	public static synchronized String GetDayDiscountTotalizer()
	{
		String S;
		S = epsSHL.GetDayDiscountTotalizer();
		return S;
	}

	//******************
	public static synchronized String GetGrandDiscountTotalizer()
	{
		String S;
		S = epsSHL.GetGrandDiscountTotalizer();
		return S;
	}

	//******************
	public static synchronized String GetDayRefundTotalizer()
	{
		String S;
		S = epsSHL.GetDayRefundTotalizer();
		return S;
	}

	//******************
	public static synchronized String GetGrandRefundTotalizer()
	{
		String S;
		S = epsSHL.GetGrandRefundTotalizer();
		return S;
	}

	//******************
	public static synchronized String GetDayVoidTotalizer()
	{
		String S;
		S = epsSHL.GetDayVoidTotalizer();
		return S;
	}

	//******************
	public static synchronized String GetGrandVoidTotalizer()
	{
		String S;
		S = epsSHL.GetGrandVoidTotalizer();
		return S;
	}

	//******************
	public static synchronized int GetPrinterState()
	{
    int codeResponse;
    codeResponse = epsSHL.GetPrinterState();
	  return codeResponse;
	}

	//******************
	public static synchronized int GetPrinterStateThread()
	{
    int codeResponse;
    codeResponse = epsSHL.GetPrinterStateThread();
	  return codeResponse;
	}

	//******************
	public static synchronized int GetEJDownloadState()
	{
    int codeResponse;
    codeResponse = epsSHL.GetEJDownloadState();
	  return codeResponse;
	}

	//******************
	public static synchronized int GetFiscalDayState()
	{
    int codeResponse;
    codeResponse = epsSHL.GetFiscalDayState();
	  return codeResponse;
	}

	//******************
	public static synchronized int GetRecJrnState()
	{
    int codeResponse;
    codeResponse = epsSHL.GetRecJrnState();
	  return codeResponse;
	}

	//******************
	public static synchronized int GetRecJrnStateThread()
	{
    int codeResponse;
    codeResponse = epsSHL.GetRecJrnStateThread();
	  return codeResponse;
	}

	//******************
	public static synchronized int GetJournalState()
	{
    int codeResponse;
    codeResponse = epsSHL.GetJournalState();
	  return codeResponse;
	}

	//******************
	public static synchronized int GetReceiptState()
	{
    int codeResponse;
    codeResponse = epsSHL.GetReceiptState();
	  return codeResponse;
	}

	//******************
	public static synchronized int GetFreeFiscalMemory()
	{
    int codeResponse;
    codeResponse = epsSHL.GetFreeFiscalMemory();
	  return codeResponse;
	}

	//******************
	public static synchronized int BeginFiscalRec(int header)
	{
    int codeResponse;
    // Starts a fiscal receipt that the Rec methods below fill and EndFiscalRec closes; this class
    // keeps no receipt state and checks no call order, it only forwards.
    codeResponse = epsSHL.BeginFiscalRec(header);
	  return codeResponse;
	}

	//******************
	public static synchronized int EndFiscalRec(int header)
	{
    int codeResponse;
    // Takes the same kind of header argument as BeginFiscalRec, passed through unchanged.
    codeResponse = epsSHL.EndFiscalRec(header);
	  return codeResponse;
	}

	//******************
	public static synchronized int DateReport(byte[] date1, byte[] date2)
	{
    int codeResponse;
    codeResponse = epsSHL.DateReport(date1, date2);
	  return codeResponse;
	}

	//******************
	public static synchronized int PrintNonFiscal(byte[] text)
	{
    int codeResponse;
    codeResponse = epsSHL.PrintNonFiscal(text);
	  return codeResponse;
	}

	//******************
	public static synchronized int PrintFiscal(byte[] text)
	{
    int codeResponse;
    codeResponse = epsSHL.PrintFiscal(text);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecItem(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine,byte[] PostLine)
	{
    int codeResponse;
    // Quantity, price and VAT id go through unconverted. The pre and post lines are bytes already
    // encoded by the caller, since changeCodePage is applied only to display text.
    codeResponse = epsSHL.RecItem(description, quantity, price, VAT_id, PreLine, PostLine);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecItemDiscount(byte[] description, long price, int VAT_id, byte[] Preline)
	{
    int codeResponse;
    codeResponse = epsSHL.RecItemDiscount(description, price, VAT_id, Preline);
	  return codeResponse;
	}


	//******************
	public static synchronized int RecItemSurcharge(byte[] description, long price, int VAT_id, byte[] PreLine)
	{
    int codeResponse;
    codeResponse = epsSHL.RecItemSurcharge(description, price, VAT_id, PreLine);
	  return codeResponse;
	}


	//******************
	public static synchronized int RecRefund(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine)
	{
    int codeResponse;
    codeResponse = epsSHL.RecRefund(description, quantity, price, VAT_id, PreLine);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecRefundVoid(byte[] description, int quantity, long price, int VAT_id)
	{
    int codeResponse;
    codeResponse = epsSHL.RecRefundVoid(description, quantity, price, VAT_id);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecSubtotal(byte[] PostLine, long amount, int checktot)
	{
    int codeResponse;
    codeResponse = epsSHL.RecSubtotal(PostLine, amount, checktot);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecTotal(byte[] description, long payment, byte[] PostLine, long amount, int checktot)
	{
    int codeResponse;
    codeResponse = epsSHL.RecTotal(description, payment, PostLine,amount, checktot);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecMessage(byte[] text)
	{
    int codeResponse;
    codeResponse = epsSHL.RecMessage(text);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecSubtotalDiscount(byte[] description, long amount, byte[] PreLine)
	{
    int codeResponse;
    codeResponse = epsSHL.RecSubtotalDiscount(description, amount, PreLine);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecSubtotalSurcharge(byte[] description, long amount, byte[] PreLine)
	{
    int codeResponse;
    codeResponse = epsSHL.RecSubtotalSurcharge(description, amount, PreLine);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecSubtotalDiscountVoid(long amount, byte[] PreLine)
	{
    int codeResponse;
    codeResponse = epsSHL.RecSubtotalDiscountVoid(amount, PreLine);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecVoid()
	{
    int codeResponse;
    codeResponse = epsSHL.RecVoid();
	  return codeResponse;
	}

	//******************
	public static synchronized int RecNotPaid(byte[] desc, long notpayed)
	{
    int codeResponse;
    codeResponse = epsSHL.RecNotPaid(desc, notpayed);
	  return codeResponse;
	}

	//******************
	public static synchronized int DuplicateRec()
	{
    int codeResponse;
    codeResponse = epsSHL.DuplicateRec();
	  return codeResponse;
	}

	//******************
	public static synchronized String Direct_IO(String header, String text)
	{
    String strResponse;
    // The only pass-through that takes and returns String; header and text reach the driver
    // without being encoded here.
    strResponse = epsSHL.Direct_IO(header, text);
	  return strResponse;
	}

	//******************
	public static synchronized int Raw_IO(int dim, byte[] data)
	{
    int codeResponse;
    // dim is forwarded alongside data as given; nothing here ties it to data.length.
    codeResponse = epsSHL.Raw_IO(dim, data);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecVoidItem(byte[] description, int quantity, long price, int type, long adjustment, int VAT_id)
	{
    int codeResponse;
    codeResponse = epsSHL.RecVoidItem(description, quantity, price, type, adjustment, VAT_id);
	  return codeResponse;
	}

	//******************
	public static synchronized int PeriodicTotalsReport(byte[] date_time0, byte[] date_time1)
	{
    int codeResponse;
    codeResponse = epsSHL.PeriodicTotalsReport(date_time0, date_time1);
	  return codeResponse;
	}

	//******************
	public static synchronized int OrdinalReport(int startNum, int endNum)
	{
    int codeResponse;
    codeResponse = epsSHL.OrdinalReport(startNum, endNum);
	  return codeResponse;
	}

	//******************
	public static synchronized int X_report()
	{
    int codeResponse;
    codeResponse = epsSHL.X_report();
	  return codeResponse;
	}

	//******************
	public static synchronized int Z_report()
	{
    int codeResponse;
    codeResponse = epsSHL.Z_report();
	  return codeResponse;
	}

	//******************
	public static synchronized int BeginNonFiscal()
	{
    int codeResponse;
    codeResponse = epsSHL.BeginNonFiscal();
	  return codeResponse;
	}

	//******************
	public static synchronized int BeginTraining()
	{
    int codeResponse;
    codeResponse = epsSHL.BeginTraining();
	  return codeResponse;
	}

	//******************
	public static synchronized int EndNonFiscal()
	{
    int codeResponse;
    codeResponse = epsSHL.EndNonFiscal();
	  return codeResponse;
	}

	//******************
	public static synchronized int EndTraining()
	{
    int codeResponse;
    codeResponse = epsSHL.EndTraining();
	  return codeResponse;
	}

	//******************
	public static synchronized int SetPrinterDate(byte[] date_time)
	{
    int codeResponse;
    codeResponse = epsSHL.SetPrinterDate(date_time);
	  return codeResponse;
	}

	//******************
	public static synchronized int SetTrailerLine(int line, byte[] text, boolean doubleWidth)
	{
    int codeResponse, type;

    type = 1;
    if (doubleWidth)
			type = 2;
    codeResponse = epsSHL.SetTrailerLine(line,text,type);
	  return codeResponse;
	}
	//******************
	public static synchronized int resetPrinter()
	{
    int codeResponse;
    // Forwarded with no change to the display or drawer state held in this class.
    codeResponse = epsSHL.resetPrinter();
	  return codeResponse;
	}

	//******************
	public static synchronized int setVATtable()
	{
    int codeResponse;
    // Takes no table from the caller; setVATval and getVATval address single entries by VAT_id.
    codeResponse = epsSHL.setVATtable();
	  return codeResponse;
	}

	//******************
	public static synchronized int setVATval(int VAT_id, int VAT_val)
	{
    int codeResponse;
    codeResponse = epsSHL.setVATval(VAT_id, VAT_val);
	  return codeResponse;
	}

	//******************
	public static synchronized int getVATval(int VAT_id)
	{
    int codeResponse;
    codeResponse = epsSHL.getVATval(VAT_id);
	  return codeResponse;
	}

	//******************
	public static synchronized int RecItemVoid(byte[] description, int quantity, long price, int VAT_id,byte[] PreLine, byte[] PostLine)
	{
    int codeResponse;
    codeResponse = epsSHL.RecItemVoid(description, quantity, price, VAT_id, PreLine,PostLine);
	  return codeResponse;
	}


	//******************
	public static synchronized byte[] GetEJData(byte[] Zreport, int inc)
	{
		byte[] codeResponse;
		// Returns the driver's array itself; this class makes no copy.
		codeResponse = epsSHL.GetEJData(Zreport,inc);
		return codeResponse;
	}

  //******************
	public static synchronized String GetPrinterInformation()
	{
		String codeResponse;
		codeResponse = epsSHL.GetPrinterInformation();
		return codeResponse;
	}


	//******************
	public static synchronized int BeginFiscalDocument(long amount, int kind)
	{
    int codeResponse;
    // Starts a fiscal document; the insertion, line printing, removal and EndFiscalDocument calls
    // below are forwarded one by one, with no state kept here between them.
    codeResponse = epsSHL.BeginFiscalDocument(amount, kind);
	  return codeResponse;
	}


 //******************
	public static synchronized int BeginInsertion(long timeout)
	{
    int codeResponse;
    codeResponse = epsSHL.BeginInsertion(timeout);
	  return codeResponse;
	}

   //******************
	public static synchronized int EndInsertion()
	{
    int codeResponse;
    codeResponse = epsSHL.EndInsertion();
	  return codeResponse;
	}

   //******************
	public static synchronized int PrintFiscalDocumentLine(byte[] documentLine)
	{
    int codeResponse;
    codeResponse = epsSHL.PrintFiscalDocumentLine(documentLine);
	  return codeResponse;
	}

   //******************
	public static synchronized int BeginRemoval(long timeout)
	{
    int codeResponse;
    codeResponse = epsSHL.BeginRemoval(timeout);
	  return codeResponse;
	}

     //******************
	public static synchronized int EndRemoval()
	{
    int codeResponse;
    codeResponse = epsSHL.EndRemoval();
	  return codeResponse;
	}

     //******************
	public static synchronized int EndFiscalDocument()
	{
    int codeResponse;
    codeResponse = epsSHL.EndFiscalDocument();
	  return codeResponse;
	}

	//******************
	public static synchronized String GetFiscalDocNumber()
	{
    String codeResponse;
    codeResponse = epsSHL.GetFiscalDocNumber();
	  return codeResponse;
	}

	//******************
	public static synchronized String GetFiscalDocVoidNumber()
	{
    String codeResponse;
    codeResponse = epsSHL.GetFiscalDocVoidNumber();
	  return codeResponse;
	}



	////////////////////////////////////////////////////////////////////////////////////
	// Cassetto Methods
	//
  //******************

  public static synchronized int OpenDrawerDriver(int port, int baudrate, int parity, int databit, int stopbit, int sensor)
  {
   int codeResponse;
   // Drawer connection; the sensor value is passed through as given.
   codeResponse = epsSHL.OpenDrawerDriver(port,baudrate,parity,databit,stopbit,sensor);
   return codeResponse;
	}

	//******************
	public static synchronized void CloseDrawerDriver()
	{
		epsSHL.CloseDrawerDriver();
	}

	//******************
	public static synchronized int getCashDrawerStatus()
	{
		int codeResponse;
		codeResponse = epsSHL.GetDrawerState();
		// Collapses the driver's state to two values: 0 stays 0, and any other value, errors
		// included, becomes 1. For example, a driver result of -3 is reported as 1.
		if (codeResponse == 0)
			return 0;
		else
			return 1;
	}

	//******************
	public static synchronized int getCashDrawerStatusThread()
	{
		int codeResponse;
		// Same reduction as getCashDrawerStatus, applied to the driver's thread state call.
		codeResponse = epsSHL.GetDrawerStateThread();
		if (codeResponse == 0)
			return 0;
		else
			return 1;
	}

	//******************
	public static synchronized int OpenDrawer()
	{
		int codeResponse;
		codeResponse = epsSHL.OpenDrawer();
		return codeResponse;
	}

	//******************
	public static synchronized int WaitDrawerClose(int millisec)
	{
		int codeResponse;
		// The wait length in milliseconds goes to the driver, and its result is returned
		// unchanged.
		codeResponse = epsSHL.WaitDrawerClose(millisec);
		return codeResponse;
	}

  //******************
	public static synchronized int CheckDrawerHealth( int level)
	{
		int codeResponse;
		codeResponse = epsSHL.CheckDrawerHealth(level);
		return codeResponse;
	}


	//******************

	public static synchronized String GetCheckDrawerHealthText()
	{
		String s;
		s = epsSHL.GetCheckDrawerHealthText();
		return s;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Display Methods
	//
	//******************
	public static synchronized int OpenDisplayDriver(int port, int baudrate, int parity, int databit, int stopbit, int overwrite)
	{
		int codeResponse;
		// Opens the display port without touching the text state, so rows written before opening
		// are still in the buffers.
		codeResponse = epsSHL.OpenDisplayDriver(port, baudrate, parity, databit, stopbit, overwrite);
		return codeResponse;
	}

	//******************
	public static synchronized void CloseDisplayDriver()
	{
		epsSHL.CloseDisplayDriver();
	}

	//******************
	public static synchronized int CheckHealth(int level)
	{
		int codeResponse = 0;
		// This generic name checks the display; the printer and the drawer have their own health
		// methods above.
		codeResponse = epsSHL.CheckDisplayHealth(level);
		return codeResponse;
	}

	//******************
	public static synchronized String GetCheckHealthText()
	{
		String s;
		s = epsSHL.GetCheckDisplayHealthText();
		return s;
	}

	//******************
	// restituisce il livello di luminosita' corrente (0 o 100)
	public static synchronized int SetBrightness(int level)
	{
		// Only two levels exist. Below 50 the display is blanked; at 50 or more it is repainted
		// from the row buffers. The buffers are left intact while blanked, which lets a later high
		// level bring the text back.
		String str1 = "";
		String str2 = "";
		int codeResponse;
		if (level < 50) // livello basso: il display viene svuotato
		{
			// The blanks match the width of maxTxtColumn columns.
			str1 = new String(new char[maxTxtColumn]).replace('\0', ' ');
			str2 = str1;
			byte[] newBytes1 = new byte[str1.length()];
			newBytes1 = changeCodePage(trueCodePage,str1);
			byte[] newBytes2 = new byte[str2.length()];
			newBytes2 = changeCodePage(trueCodePage,str2);
			codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
			// A non-negative driver result records level 0. A negative one stays negative, so the
			// stored level below is not changed.
			if (codeResponse >= 0)
				codeResponse = 0;
		}
		else //livello alto
		{
			str1 = _strRow0.toString();
			str2 = _strRow1.toString();
			byte[] newBytes1 = new byte[str1.length()];
			newBytes1 = changeCodePage(trueCodePage,str1);
			byte[] newBytes2 = new byte[str2.length()];
			newBytes2 = changeCodePage(trueCodePage,str2);
			// Repaints the text kept in the buffers, including anything WriteDisplay stored while
			// the level was 0.
			codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
			if (codeResponse >= 0)
				codeResponse = 100;
		}

		// Worked cases: SetBrightness(30) with a driver result of 0 stores and returns 0.
		// SetBrightness(80) with a result of -1 keeps and returns the previous level, such as 0.
		// The caller therefore sees the level now in force, not the driver error.
		if (codeResponse >= 0)
		{
			levelBrightnes = codeResponse;
		}
		return levelBrightnes;
	}

	//******************
	public static synchronized int ClearDisplay()
	{
		String str1 = "";
		String str2 = "";
		// Blanks both buffers and puts the committed cursor at column 0, row 0, whatever
		// cursorUpdate says.
		clearText();
		str1 = _strRow0.toString();
		str2 = _strRow1.toString();
		byte[] newBytes1 = new byte[str1.length()];
		newBytes1 = changeCodePage(trueCodePage,str1);
		byte[] newBytes2 = new byte[str2.length()];
		newBytes2 = changeCodePage(trueCodePage,str2);
		// Sent even at brightness 0, unlike WriteDisplay, and the driver code is returned as is.
		int codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
		return codeResponse;
	}

	//******************
	//ATTENZIONE : non preposta al caricamento dei caratteri ma
	//solo alla consultazione
	public int GetCursorX()
	{
		// Read-only view of the committed column; it follows writes made through putText only
		// while cursorUpdate is on.
		return cursorColumn;
	}

	//******************
	//ATTENZIONE : non preposta al caricamento dei caratteri ma
	//solo alla consultazione
	public int GetCursorY()
	{
		return cursorRow;
	}

	//******************
	public int SetCursorX(int x)
	{
		// Accepts x equal to maxTxtColumn, one past the last cell. putText then wraps before the
		// first character, so with width 20, SetCursorX(20) on row 0 makes the next character land
		// at row 1, column 0.
		if ((x >= 0) && (x <= maxTxtColumn))
		{
			cursorColumn = x;
			return 0;
		}
		else
			return -1;
	}

	//******************
	public int SetCursorY(int y)
	{
		// Bounded by maxTxtRow, 2 by default, so only rows 0 and 1 pass unless setMaxTxtRow raises
		// it; putText writes any row other than 0 into the second buffer.
		if ((y >= 0) && (y < maxTxtRow))
		{
			cursorRow = y;
			return 0;
		}
		else
			return -1;
	}

	//******************
	public static synchronized int WriteDisplay(String text)
	{
		int codeResponse = 0;
		String str1 = "";
		String str2 = "";

		// Text lands in the buffers at the cursor before the brightness check, so it is kept even
		// when nothing is sent.
		putText(text);

		str1 = _strRow0.toString();
		str2 = _strRow1.toString();
		byte[] newBytes1 = new byte[str1.length()];
		newBytes1 = changeCodePage(trueCodePage,str1);
		byte[] newBytes2 = new byte[str2.length()];
		newBytes2 = changeCodePage(trueCodePage,str2);

		// At level 0 the device is not written and 0 is returned; a later SetBrightness with a
		// level of 50 or more shows the text.
		if (levelBrightnes > 0) //display spento: non si scrive
		{
			codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
		}
		return codeResponse;
	}

	//******************
	public static synchronized int WriteDisplayXY(int x, int y, String text)
	{
		// Moves the committed cursor first. This move stays even when cursorUpdate is off, because
		// that flag gates only the end position set by putText. Unlike SetCursorX, column
		// maxTxtColumn is rejected here.
		int codeResponse =  moveCursorAtXY(x, y);
		String str1 = "";
		String str2 = "";
		if (codeResponse < 0)
		{
			// Out-of-range coordinates return -1 and leave the buffers and the cursor unchanged.
			return -1;
		}
		putText(text);
		str1 = _strRow0.toString();
		str2 = _strRow1.toString();
		byte[] newBytes1 = new byte[str1.length()];
		newBytes1 = changeCodePage(trueCodePage,str1);
		byte[] newBytes2 = new byte[str2.length()];
		newBytes2 = changeCodePage(trueCodePage,str2);

		// With brightness 0 the method returns the 0 from moveCursorAtXY.
		if (levelBrightnes > 0) //display spento: non si scrive
			codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
		return codeResponse;
	}

	//******************
	public int SetCursorUpdate(int value) //value > 0 abilita altrimenti disabilita
	{
		// Any positive value enables updates, and zero or a negative value disables them; the
		// method always returns 0.
		if (value > 0)
			cursorUpdate = true;
		else
			cursorUpdate = false;
		return 0;
	}

	//******************
	public int GetCursorUpdate() //1 = abilitato, 0 = disabilitato
	{
		if (cursorUpdate)
			return 1;
		else
			return 0;
	}

	//******************
	private static synchronized void initStringBuffer()
	{
		String S = "";
		// Builds a string of maxTxtColumn spaces; with a width of 0 both buffers end up empty.
		for (int i=1; i<= maxTxtColumn; i++)
		{
			S = S + " ";
		}
		// New buffers replace the old ones, so any text on them is dropped.
		_strRow0 = new StringBuffer();
		_strRow1 = new StringBuffer();
		_strRow0.append(S);
		_strRow1.append(S);
	}

	//******************
	private static synchronized void clearStringBuffer(StringBuffer sb)
	{
		// Relies on the buffer being at least maxTxtColumn long, which initStringBuffer and
		// scrollRighe keep true; a shorter buffer makes setCharAt throw
		// StringIndexOutOfBoundsException.
		for(int i=0; i<maxTxtColumn; i++)
			sb.setCharAt(i, ' ');
	}

	//******************
	private static synchronized void clearText()
	{
		clearStringBuffer(_strRow0);
		clearStringBuffer(_strRow1);
		// Resets the committed cursor directly, not the working cursor used by putText.
		cursorRow=0;
		cursorColumn=0;
	}

	//******************
	private static synchronized void putText(String txt)
	{
		// Works on a copy of the cursor, so the committed position changes only at the end, and
		// only when cursorUpdate is set.
		actCursorCol = cursorColumn;
		actCursorRow = cursorRow;
		char ch;
		StringBuffer sup;
		// Row 0 writes to the first buffer; any other row writes to the second.
		if (actCursorRow == 0)
		{
			sup = _strRow0;
		}
		else
		{
			sup = _strRow1;
		}
		for(int i=0; i<txt.length(); i++)
		{
			ch = txt.charAt(i);
			if (((ch == '\n') || (ch == '\r')))
			{
				// A carriage return goes back to column 0 of the same row, so the characters that
				// follow overwrite that row.
				if (ch == '\r')
				{
					actCursorCol = 0;
				}
				else
				{
					// A line feed ends the line: from row 0 it moves to row 1, and from row 1 the
					// rows scroll. Either way writing continues in the second buffer at column 0.
					cambiaRiga();
					sup = _strRow1;
				}
			}
			else
			{
				// The wrap happens before writing, so the index given to setCharAt is always below
				// maxTxtColumn. Example with width 20, the cursor at row 0, column 18 and text
				// ABCD: A and B fill columns 18 and 19; C finds column 20, wraps to row 1, column
				// 0, and D goes to column 1.
				if (actCursorCol >= maxTxtColumn)
				{
					cambiaRiga();
					sup = _strRow1;
				}

				sup.setCharAt(actCursorCol, ch);
				actCursorCol++;
			}
		}

		// In that example the end position is row 1, column 2. It is kept only with cursorUpdate
		// on; otherwise the next write starts again at row 0, column 18.
		if (cursorUpdate)
		{
			cursorColumn = actCursorCol;
			cursorRow = actCursorRow;
		}
	}

	//******************
	private static synchronized void cambiaRiga()
	{
		// Always returns to column 0. On row 1 the row stays 1 and the text scrolls up instead.
		actCursorCol = 0;
		switch(actCursorRow)
		{
			//passa alla prossima riga
			case 0: actCursorRow = 1; break;
			case 1: scrollRighe(); break;
		}
	}

	//******************
	private static synchronized void scrollRighe()
	{
		// Empties row 0, then fills it with a copy of row 1, which keeps its length at
		// maxTxtColumn; row 1 is then blanked. The old text of row 0 is lost.
		_strRow0.delete(0, maxTxtColumn);
		_strRow0.append(_strRow1.toString());
		clearStringBuffer(_strRow1);
	}

	//******************
  public void setMaxTxtColumn(int value)
  {
  	// Also rebuilds both buffers to the new width, dropping their text; the cursor is left where
  	// it was.
  	maxTxtColumn = value;
  	initStringBuffer();
  }

  //******************
  public void setMaxTxtRow(int value)
  {
  	// Changes only the cursor bound; no buffer is added or removed.
  	maxTxtRow = value;
  }

	//******************
  private static synchronized int moveCursorAtXY(int col, int row)
  {
		 // Both coordinates must lie inside the grid: column 0 to maxTxtColumn minus 1, row 0 to
		 // maxTxtRow minus 1. For width 20, (19, 1) is accepted and (20, 0) returns -1.
		 if (((col >= 0) && (col < maxTxtColumn)) && ((row >= 0) && (row<maxTxtRow)))
		 {
			cursorColumn = col;
			cursorRow = row;
			return 0;
		 }
		 else
			return -1;
  }

  ////////////////////////////////////////////////////////////////////////////////////
	// Electronic Journal Methods
	//
	public static synchronized int OpenElectronicJournalDriver(int port, int baudrate, int parity, int databit, int stopbit, int notused)
	{
		int codeResponse;
		// Journal connection; the last argument is forwarded as given.
		codeResponse = epsSHL.OpenElectronicJournalDriver(port, baudrate, parity, databit, stopbit, notused);
   return codeResponse;
	}

  //******************
	public static synchronized void CloseElectronicJournalDriver()
	{
   // Only the journal close is forwarded; nothing else held in this class is reset.
   epsSHL.CloseElectronicJournalDriver();
	}


//******************
	public static synchronized int InitializeMedium()
	{
   int codeResponse;
   codeResponse = epsSHL.InitializeMedium();
   return codeResponse;
	}
  //******************
	public static synchronized String GetStatus()
	{
	String codeResponse;
   // Journal status comes back from the driver as text, unlike the int state getters of the
   // printer.
   codeResponse = epsSHL.GetStatus();
   return codeResponse;
	}

	//******************
	public static synchronized String GetStatusThread()
	{
	String codeResponse;
   codeResponse = epsSHL.GetStatusThread();
   return codeResponse;
	}


  //******************
	public static synchronized int PrintContentByDate(byte[] fromMarker, byte[] toMarker)
	{
	int codeResponse;
   // The markers are bytes prepared by the caller; the by-date and by-number variants differ only
   // in the driver call they reach.
   codeResponse = epsSHL.PrintContentByDate(fromMarker,toMarker);
   return codeResponse;
	}


  //******************
	public static synchronized int PrintContentByNumber(byte[] fromMarker, byte[] toMarker)
	{
	int codeResponse;
   codeResponse = epsSHL.PrintContentByNumber(fromMarker,toMarker);
   return codeResponse;
	}

  //******************
	public static synchronized byte[] QueryContentByDate(byte[] fromMarker, byte[] toMarker, int inc)
	{
	byte[] codeResponse;
   // inc goes to the driver along with the markers, and the returned array is handed back without
   // a copy in this class.
   codeResponse = epsSHL.QueryContentByDate(fromMarker,toMarker, inc);
   return codeResponse;
	}

  //******************
	public static synchronized byte[] QueryContentByNumber(byte[] fromMarker, byte[] toMarker, int inc)
	{
	byte[] codeResponse;
   codeResponse = epsSHL.QueryContentByNumber(fromMarker,toMarker, inc);
   return codeResponse;
	}

	/**
	 * Takes effect from the next display write, since each write encodes both rows afresh.
	 */
	public static void setCodePage(String newCP) {
		// The name is not checked here; an unsupported one makes changeCodePage use the platform
		// default charset.
		trueCodePage = newCP;
	}
	
  // in caso di codepage non valida usa il charset predefinito della piattaforma
  private static byte[] changeCodePage(String newCP, String oldStr) {
		// The result length follows the charset: it equals the string length for a single-byte
		// code page and can be longer for a multi-byte one. Any exception, including a null or
		// unsupported name, is swallowed and the text is encoded with the platform default
		// charset.
		byte[] newBytes = new byte[oldStr.length()];
		try {
			newBytes = oldStr.getBytes(newCP);
		} catch(Exception E){ newBytes = oldStr.getBytes(); }
		return newBytes;
	}

}
