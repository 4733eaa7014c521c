/*
 * Forwards printer, receipt, report, cash-drawer, customer-display and electronic-journal calls to
 * one shared epsonDriver4, and in most cases returns the driver's result unchanged. The display
 * calls are the exception: they keep two row buffers of maxTxtColumn characters and a cursor. They
 * write text into those buffers, encode both rows with the chosen code page and send both rows to
 * the driver on every update. The driver and the buffers are created only by the constructor, so
 * an instance must be built before any static method is called. The static methods are
 * synchronized on the class, so those calls run one at a time.
 */
package epson;

import epson.sharedLibrary.epsonDriver4;

public class epsonCashUtil4 {
	  
	/**
	 * Shared by every static method; assigned only in the constructor, so each new instance
	 * replaces the driver the others were using.
	 */
	private static epsonDriver4 epsSHL;
	
	/**
	 * Width of each row buffer and the column at which putText wraps to the next row; the blank
	 * row in SetBrightness is also this many spaces.
	 */
	private static int maxTxtColumn = 20;
	/**
	 * Only bounds the row checks in SetCursorY and moveCursorAtXY; the text buffers stay at two
	 * rows whatever this holds.
	 */
	private static int maxTxtRow = 2;
	/**
	 * When false, putText leaves cursorRow and cursorColumn as they were, so the next WriteDisplay
	 * starts again at the same position.
	 */
	private static boolean cursorUpdate = false;
	
	/**
	 * Current text of the two display rows, always exactly maxTxtColumn characters each, so
	 * setCharAt at any column below that width is in range.
	 */
	private static StringBuffer _strRow0;
	private static StringBuffer _strRow1;
	
	/**
	 * Stored cursor, changed by clearText, moveCursorAtXY, the SetCursor methods and, if
	 * cursorUpdate is set, by putText.
	 */
	private static int cursorRow = 0;
	private static int cursorColumn = 0;
	
	/**
	 * Working cursor used while putText and cambiaRiga walk through a string; copied back to the
	 * stored cursor only when cursorUpdate is set.
	 */
	private static int actCursorCol;
	private static int actCursorRow;
		
	/**
	 * Set to 100 by the constructor and to 0 or 100 by SetBrightness; while it is 0, WriteDisplay
	 * and WriteDisplayXY update the buffers but send nothing to the display.
	 */
	private static int levelBrightnes;
	
	/**
	 * Charset name passed to String.getBytes by changeCodePage; set through setCodePage.
	 */
	private static String trueCodePage = "";
	
	/**
	 * Builds a new driver, resets brightness to 100 and refills both rows with spaces, discarding
	 * any text buffered by an earlier instance.
	 */
	public epsonCashUtil4() {
		
		epsSHL = new epsonDriver4();
		levelBrightnes = 100;
		initStringBuffer();
	}	

 	/**
 	 * Returns the driver's code unchanged; the other printer, drawer, display and journal calls
 	 * below also pass their arguments straight through.
 	 */
 	public synchronized static int OpenPrinterDriver(int port, int baudrate, int parity, int databit, int stopbit, String POSID,int Z_day_total, int fixed_payment_line) {
		
 		int codeResponse = epsSHL.OpenPrinterDriver(port, baudrate, parity, databit, stopbit,POSID,Z_day_total,fixed_payment_line);
 		
		return codeResponse;

	}
 	
	
	public synchronized static int SetDebugFileName(byte[] text, long len) {
		
		int codeResponse = epsSHL.SetDebugFileName(text,len);
		 		 		
		return codeResponse;
		
	}
	
	public synchronized static int SetTrailerFileName(byte[] text) {
		
		int codeResponse = epsSHL.SetTrailerFileName(text);
		
		return codeResponse;
		
	}
	
	public synchronized static void ClosePrinterDriver() {
		
		epsSHL.ClosePrinterDriver();
	}

	public synchronized static int SetAdditionalHeader(byte[] text) {
		
		int codeResponse = epsSHL.SetAdditionalHeader(text);

		return codeResponse;
	}

	public synchronized static int SetAdditionalTrailer(byte[] text) {
		
		int codeResponse = epsSHL.SetAdditionalTrailer(text);

		return codeResponse;

	}

	
	public synchronized static int CheckPrinterHealth(int level) {
		
		int codeResponse = epsSHL.CheckPrinterHealth(level);

		return codeResponse;
			
	}

	/**
	 * Turns the boolean into the driver's line type: 1 for normal text, 2 for double width.
	 */
	public synchronized static int SetHeaderLine(int line, byte[] text, boolean doubleWidth){
		
		int type = 1;
		if (doubleWidth) { type = 2;}
		
		int codeResponse = epsSHL.SetHeaderLine(line, text, type);

		return codeResponse;
		
	}

	public synchronized static int Set_POSID(int POS, int OP) {
		
		int codeResponse = epsSHL.SetPOSID(POS,OP);
	
		return codeResponse;

	}

	/**
	 * Returns the driver's health text as is.
	 */
	public synchronized static String GetCheckPrinterHealthText() {
		
		String S = epsSHL.GetCheckPrinterHealthText();

		return S;
		
	}
		
	public synchronized static int GetTrainingModeState() {
		
		int codeResponse = epsSHL.GetTrainingModeState();
		
		return codeResponse;
	
	}

	public synchronized static String GetFirmware() {
		
		String S = epsSHL.GetFirmware();
		
		return S;
	
	}

	public synchronized static String GetFiscal_ID() {
		
		String S = epsSHL.GetFiscal_ID();
		
		return S;
	
	}

	public synchronized static String GetDailyTotal() {
		
		String S = epsSHL.GetDailyTotal();

		return S;
		
	}

	public synchronized static String GetGrandTotal() {
		
		String S = epsSHL.GetGrandTotal();

		return S;
		
	}

	public synchronized static String GetFiscalRecVoidNumber() {
		
		String S = epsSHL.GetFiscalRecVoidNumber();

		return S;
		
	}

	 
	public synchronized static String GetFiscalRecNumber() {
		
		String S = epsSHL.GetFiscalRecNumber();

		return S;
	
	}

	 
	public synchronized static String GetRefundTotal() {
		
		String S = epsSHL.GetRefundTotal();

		return S;
		
	}

	public synchronized static String GetDailyFiscalRecNumber() {
		
		String S = epsSHL.GetDailyFiscalRecNumber();

		return S;
		
	}

	public synchronized static String GetDailyFiscalRecVoidNumber() {
		
		String S = epsSHL.GetDailyFiscalRecVoidNumber();

		return S;
		
	}

	public synchronized static String GetDailyNonFiscalRecNumber() {
		
		String S = epsSHL.GetDailyNonFiscalRecNumber();

		return S;
		
	}

	
	public synchronized static String GetDescriptionMaxLenght() {
		
		String S = epsSHL.GetDescriptionMaxLenght();

		return S;
		
	}

	
	public synchronized static String GetZreportNumber() {
		
		String S = epsSHL.GetZreportNumber();

		return S;
		
	}

	
	public synchronized static String GetCurrentTotal() {
		
		String S = epsSHL.GetCurrentTotal();

		return S;
		
	}

	 
	public synchronized static String GetNotPaidAmount() {
		
		String S = epsSHL.GetNotPaidAmount();

		return S;
		
	}

	 	 	 
	public synchronized static String GetPrinterDate() {
		
		String S = epsSHL.GetPrinterDate();

		return S;
			
	}
		
	 
	public synchronized static String GetDayTotalizer(int VAT_id) {
		
		String S = epsSHL.GetDayTotalizer(VAT_id);
		
		return S;
	
	}

	
	public synchronized static String GetGrandTotalizer(int VAT_id) {
		
		String S = epsSHL.GetGrandTotalizer(VAT_id);
		
		return S;
	
	}

	
	public synchronized static String GetDayDiscountTotalizer() {
		
		String S = epsSHL.GetDayDiscountTotalizer();
		
		return S;
	
	}

	
	public synchronized static String GetGrandDiscountTotalizer() {
		
		String S = epsSHL.GetGrandDiscountTotalizer();
		
		return S;
	
	}

	
	public synchronized static String GetDayRefundTotalizer() {
		
		String S = epsSHL.GetDayRefundTotalizer();
		
		return S;
	
	}

	 
	public synchronized static String GetGrandRefundTotalizer() {
		
		String S = epsSHL.GetGrandRefundTotalizer();
		
		return S;
	
	}

	 	
	public synchronized static String GetDayVoidTotalizer() {
		
		String S = epsSHL.GetDayVoidTotalizer();
		
		return S;
	
	}

	
	public synchronized static String GetGrandVoidTotalizer() {
		
		String S = epsSHL.GetGrandVoidTotalizer();
		
		return S;
	
	}

	
	public synchronized static int GetPrinterState() {
		
		int codeResponse = epsSHL.GetPrinterState();
	
		return codeResponse;
	
	}
	
	public synchronized static int GetPrinterStateThread() {
		
		int codeResponse = epsSHL.GetPrinterStateThread();
	
		return codeResponse;
	
	}

	 
	public synchronized static int GetEJDownloadState() {
		
		int codeResponse = epsSHL.GetEJDownloadState();
		
		return codeResponse;
	
	}

	
	public synchronized static int GetFiscalDayState() {
		
		int codeResponse = epsSHL.GetFiscalDayState();
		
		return codeResponse;
	
	}

	
	public synchronized static int GetRecJrnState() {
		
		int codeResponse = epsSHL.GetRecJrnState();
		
		return codeResponse;
	
	}

	
	public synchronized static int GetRecJrnStateThread() {
		
		int codeResponse = epsSHL.GetRecJrnStateThread();
		
		return codeResponse;
	
	}
	
	 
	public synchronized static int GetJournalState() {
		
		int codeResponse = epsSHL.GetJournalState();
		
		return codeResponse;
	
	}

	
	public synchronized static int GetReceiptState() {
		
		int codeResponse = epsSHL.GetReceiptState();
		
		return codeResponse;
	
	}

	public synchronized static int GetFreeFiscalMemory() {
		
		int codeResponse = epsSHL.GetFreeFiscalMemory();
		
		return codeResponse;
	
	}

 
	public synchronized static int BeginFiscalRec(int header) {
		
		int codeResponse = epsSHL.BeginFiscalRec(header);
		
		return codeResponse;
	
	}

	
	public synchronized static int EndFiscalRec(int header) {
		
		int codeResponse = epsSHL.EndFiscalRec(header);
		
		return codeResponse;
	
	}

	/**
	 * DateReport() method prints a report for the range between the two dates.
	*/
	public synchronized static int DateReport(byte[] date1, byte[] date2) {
		
		int codeResponse = epsSHL.DateReport(date1, date2);
		
		return codeResponse;
	
	}

	/**
	 * PrintNonFiscal() method prints the text in a non-fiscal document.
	*/
	public synchronized static int PrintNonFiscal(byte[] text) {
		
		int codeResponse = epsSHL.PrintNonFiscal(text);
		
		return codeResponse;
	
	}

	 
	public synchronized static int PrintFiscal(byte[] text) {
		
		int codeResponse = epsSHL.PrintFiscal(text);
		
		return codeResponse;
	
	}

	 
	public synchronized static int RecItem(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine) {
		
		int codeResponse = epsSHL.RecItem(description, quantity, price, VAT_id,PreLine, PostLine); 
		
		return codeResponse;
	
	}

	
	public synchronized static int RecItemDiscount(byte[] description, long price, int VAT_id, byte[] Preline) {
		
		int codeResponse = epsSHL.RecItemDiscount(description, price, VAT_id,Preline); 
		
		return codeResponse;
	
	}

	
	public synchronized static int RecItemSurcharge(byte[] description, long price, int VAT_id,byte[] PreLine) {
		
		int codeResponse = epsSHL.RecItemSurcharge(description, price, VAT_id,PreLine); 
		
		return codeResponse;
	
	}

	
	public synchronized static int RecRefund(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine) {
		
		int codeResponse = epsSHL.RecRefund(description, quantity, price, VAT_id,PreLine); 
		
		return codeResponse;
	
	}

	
	public synchronized static int RecRefundVoid( byte[] description, int quantity, long price, int VAT_id) {
		
		int codeResponse = epsSHL.RecRefundVoid(description, quantity, price, VAT_id); 
		
		return codeResponse;
	
	}

	
	public synchronized static int RecSubtotal(byte[] PostLine,long  amount,int  checktot) {
		
		int codeResponse = epsSHL.RecSubtotal(PostLine,amount,checktot); 
		
		return codeResponse;
	
	}

	
	public synchronized static int RecTotal(byte[] description, long  payment, byte[] PostLine, long  amount, int  checktot) {
		
		int codeResponse = epsSHL.RecTotal(description, payment,PostLine, amount, checktot); 
		
		return codeResponse;
	
	}

	
	public synchronized static int RecMessage(byte[] text) {
		
		int codeResponse = epsSHL.RecMessage(text); 
		
		return codeResponse;
	
	}

	 
	public synchronized static int RecSubtotalDiscount(byte[] description, long  amount, byte[] PreLine) {
		
		int codeResponse = epsSHL.RecSubtotalDiscount(description, amount, PreLine); 
		
		return codeResponse;
	
	}

	
	public synchronized static int RecSubtotalSurcharge(byte[] description, long  amount, byte[] PreLine) {
		
		int codeResponse = epsSHL.RecSubtotalSurcharge(description, amount, PreLine); 
		
		return codeResponse;
	
	}

	 
	public synchronized static int RecSubtotalDiscountVoid(long  amount, byte[] PreLine) {
		
		int codeResponse = epsSHL.RecSubtotalDiscountVoid(amount,PreLine); 
		
		return codeResponse;
	
	}

	 
	public synchronized static int RecVoid() {
		
		int codeResponse = epsSHL.RecVoid(); 
		
		return codeResponse;
	
	}

	 
	public synchronized static int RecNotPaid(byte[] desc,long  notpayed) {
		
		int codeResponse = epsSHL.RecNotPaid(desc,notpayed); 
		
		return codeResponse;
	
	}

	
	public synchronized static int DuplicateRec() {
		
		int codeResponse = epsSHL.DuplicateRec(); 
		
		return codeResponse;
	
	}

	
	public synchronized static String Direct_IO(String header, String text) {
		
		String strResponse = epsSHL.Direct_IO(header,text); 
		
		return strResponse;
	
	}

	
	public synchronized static int Raw_IO(int dim, byte[] data) {
		
		int codeResponse = epsSHL.Raw_IO(dim, data); 
		
		return codeResponse;
	
	}

	 
	public synchronized static int RecVoidItem(byte[] description,int  quantity,long  price,
											   int  type,long  adjustment,int  VAT_id){

		int codeResponse = epsSHL.RecVoidItem(description,quantity,price,type,adjustment,VAT_id); 

		return codeResponse;
		
	}

	public synchronized static int PeriodicTotalsReport(byte[] date_time0, byte[] date_time1){

		int codeResponse = epsSHL.PeriodicTotalsReport(date_time0,date_time1); 

		return codeResponse;
		
	}

	
	public synchronized static int OrdinalReport(int startNum, int endNum){
		
		int codeResponse = epsSHL.OrdinalReport(startNum,endNum); 

		return codeResponse;
		
	}

	
	public synchronized static int X_report() {
		
		int codeResponse = epsSHL.X_report(); 
		
		return codeResponse;
	
	}

	
	public synchronized static int Z_report() {
		
		int codeResponse = epsSHL.Z_report(); 
		
		return codeResponse;
	
	}

	
	public synchronized static int BeginNonFiscal() {
		
		int codeResponse = epsSHL.BeginNonFiscal(); 
		
		return codeResponse;
	
	}

	 
	public synchronized static int BeginTraining() {
		
		int codeResponse = epsSHL.BeginTraining(); 
		
		return codeResponse;
	
	}

	
	public synchronized static int EndNonFiscal() {
		
		int codeResponse = epsSHL.EndNonFiscal(); 
		
		return codeResponse;
	
	}

	 
	public synchronized static int EndTraining() {
		
		int codeResponse = epsSHL.EndTraining(); 
		
		return codeResponse;
	
	}

	 
	public synchronized static int SetPrinterDate(byte[] date_time) {
		
		int codeResponse = epsSHL.SetPrinterDate(date_time); 
		
		return codeResponse;
	
	}

	
	/**
	 * Same mapping as SetHeaderLine: type 1 for normal text, 2 for double width.
	 */
	public synchronized static int SetTrailerLine(int line, byte[] text, boolean doubleWidth) {
		
		int type = 1;
		if (doubleWidth) { type = 2;}
		
		int codeResponse = epsSHL.SetTrailerLine(line, text,type); 
		
		return codeResponse;
	
	}

	
	public synchronized static int resetPrinter() {
		
		int codeResponse = epsSHL.resetPrinter(); 
		
		return codeResponse;
	
	}

	
	public synchronized static int setVATtable() {
		
		int codeResponse = epsSHL.setVATtable(); 
		
		return codeResponse;
	
	}

	
	public synchronized static int setVATval(int VAT_id, int VAT_val) {
		
		int codeResponse = epsSHL.setVATval(VAT_id,VAT_val); 
		
		return codeResponse;
	
	}

	
	public synchronized static int getVATval(int VAT_id) {
		
		int codeResponse = epsSHL.getVATval(VAT_id); 
		
		return codeResponse;
	
	}
	
	
	public synchronized static int RecItemVoid(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine) {
		
		int codeResponse = epsSHL.RecItemVoid(description, quantity, price, VAT_id, PreLine, PostLine); 
		
		return codeResponse;
	
	}
	
  
	/**
	 * Returns the driver's byte array itself, with no copy or check.
	 */
	public synchronized static byte[] GetEJData(byte[] Zreport, int inc) {
		
		byte[] codeResponse = epsSHL.GetEJData(Zreport,inc); 
		
		return codeResponse;
	
	}
	
 
	public synchronized static String GetPrinterInformation() {
		
		String codeResponse = epsSHL.GetPrinterInformation(); 
		
		return codeResponse;
	
	}
	
 
	public synchronized static int BeginFiscalDocument(long amount, int kind) {
		
		int codeResponse = epsSHL.BeginFiscalDocument(amount, kind); 
		
		return codeResponse;
	
	}
	
	 
	public synchronized static int BeginInsertion(long timeout) {
		
		int codeResponse = epsSHL.BeginInsertion(timeout); 
		
		return codeResponse;
	
	}
	
	 
	public synchronized static int EndInsertion() {
		
		int codeResponse = epsSHL.EndInsertion(); 
		
		return codeResponse;
	
	}
	
	 
	public synchronized static int PrintFiscalDocumentLine(byte[] documentLine) {
		
		int codeResponse = epsSHL.PrintFiscalDocumentLine(documentLine); 
		
		return codeResponse;
	
	}
	
	 
	public synchronized static int BeginRemoval(long timeout) {
		
		int codeResponse = epsSHL.BeginRemoval(timeout); 
		
		return codeResponse;
	
	}
	
	 
	public synchronized static int EndRemoval() {
		
		int codeResponse = epsSHL.EndRemoval(); 
		
		return codeResponse;
	
	}
	
	 
	public synchronized static int EndFiscalDocument() {
		
		int codeResponse = epsSHL.EndFiscalDocument(); 
		
		return codeResponse;
	
	}
	
 
	public synchronized static String GetFiscalDocNumber() {
		
		String codeResponse = epsSHL.GetFiscalDocNumber(); 
		
		return codeResponse;
	
	}
	
	 
	public synchronized static String GetFiscalDocVoidNumber() {
		
		String codeResponse = epsSHL.GetFiscalDocVoidNumber(); 
		
		return codeResponse;
	
	}

	// CASSETTO REGISTRATORE

	public synchronized static int OpenDrawerDriver(int port, int baudrate, int parity, int databit, int stopbit, int sensor) {
				
		int codeResponse = epsSHL.OpenDrawerDriver(port, baudrate, parity, databit, stopbit, sensor);
		
		return codeResponse;
	}
	
	public synchronized static void CloseDrawerDriver() {
		
		epsSHL.CloseDrawerDriver();
	}
	
	/**
	 * Collapses the driver's code to two values: 0 stays 0, and any other result, negative ones
	 * included, becomes 1. For example, -3 is returned as 1.
	 */
	public synchronized static int getCashDrawerStatus() {
		
		int codeResponse = epsSHL.GetDrawerState();
		
		if (codeResponse == 0) { return 0;}
		else { return 1;}
		
	}
	
	/**
	 * Same 0-or-1 mapping as getCashDrawerStatus, applied to the driver's thread variant of the
	 * drawer state.
	 */
	public synchronized static int getCashDrawerStatusThread() {
		
		int codeResponse = epsSHL.GetDrawerStateThread();
		
		if (codeResponse == 0) { return 0;}
		else { return 1;}
		
	}
	
	
	public synchronized static int OpenDrawer() {
		
		int codeResponse = epsSHL.OpenDrawer();
		
		return codeResponse;
	}

	public synchronized static int WaitDrawerClose(int millisec) {
		
		int codeResponse = epsSHL.WaitDrawerClose(millisec);
		
		return codeResponse;
	}

	public synchronized static int CheckDrawerHealth(int level) {
		
		int codeResponse = epsSHL.CheckDrawerHealth(level);
		
		return codeResponse;
	}

	public synchronized static String GetCheckDrawerHealthText() {
		
		String s = epsSHL.GetCheckDrawerHealthText();
		
		return s;
	}

	// DISPLAY
	
	public synchronized static int OpenDisplayDriver(int port, int baudrate, int parity, int databit, int stopbit, int overwrite) {
						
		int codeResponse = epsSHL.OpenDisplayDriver(port, baudrate,parity, databit, stopbit, overwrite);
		
		return codeResponse;
	}
	
	public synchronized static void CloseDisplayDriver() {
		
		epsSHL.CloseDisplayDriver();
	}
	
	// below 50 the display is blanked (brightness 0), otherwise the buffered rows are shown again (brightness 100)
	public synchronized static int SetBrightness(int level) {
		
		// Only the driver's sign matters here: a non-negative result is replaced by 0 or 100
		// below, and a negative one leaves levelBrightnes as it was.
		int codeResponse = 0;
		String str1 = "";
		String str2 = "";

		
		// Blanking writes spaces to the display but leaves _strRow0 and _strRow1 untouched, so a
		// later call with level 50 or more can restore the text.
		if (level < 50) {
			// A new char array is filled with '\0', and replacing each with a space gives
			// maxTxtColumn spaces, which is 20 with the default width.
			str1 = new String(new char[maxTxtColumn]).replace('\0', ' ');
			str2 = str1;
			byte[] newBytes1 = new byte[str1.length()];
			newBytes1 = changeCodePage(trueCodePage, str1);
			byte[] newBytes2 = new byte[str2.length()];
			newBytes2 = changeCodePage(trueCodePage, str2);
			codeResponse = epsSHL.WriteDisplay(newBytes1,newBytes2); 
			
			// Any non-negative driver result is taken as success and recorded as brightness 0.
			if (codeResponse >= 0) {codeResponse = 0;}
		}
		else 					{
			
			// Level 50 or more re-sends the buffered rows, which show whatever was written while
			// the display was blanked.
			str1 = _strRow0.toString();
			str2 = _strRow1.toString();
			byte[] newBytes1 = new byte[str1.length()];
			newBytes1 = changeCodePage(trueCodePage, str1);
			byte[] newBytes2 = new byte[str2.length()];
			newBytes2 = changeCodePage(trueCodePage, str2);
			codeResponse = epsSHL.WriteDisplay(newBytes1,newBytes2); 
			if (codeResponse >= 0) {codeResponse = 100;}
		}

		// The method returns the stored level, not the driver's code. For example, level 30 with a
		// driver result of 0 stores and returns 0, but a driver result of -1 returns the previous
		// 100.
		if (codeResponse >= 0) {levelBrightnes = codeResponse;}
		
		return levelBrightnes;
		
	}

	/**
	 * Clears both buffers and moves the cursor to 0,0, then writes the blank rows even when
	 * brightness is 0, and returns the driver's code.
	 */
	public synchronized static int ClearDisplay() {
		
		String str1 = "";
		String str2 = "";
		
		clearText();
		str1 = _strRow0.toString();
		str2 = _strRow1.toString();
			
		byte[] newBytes1 = new byte[str1.length()];
		newBytes1 = changeCodePage(trueCodePage, str1);
		byte[] newBytes2 = new byte[str2.length()];
		newBytes2 = changeCodePage(trueCodePage, str2);			

		int codeResponse = epsSHL.WriteDisplay(newBytes1,newBytes2);
		
		return codeResponse;
		
	}

	public int GetCursorX() {
		
		return cursorColumn;
	}

	public int GetCursorY() {

		return cursorRow;
	}

	/**
	 * Accepts 0 up to and including maxTxtColumn. At column 20 with the default width, the next
	 * character putText writes first moves to column 0 of the next row.
	 */
	public int SetCursorX(int x) {
		
		if ((x >= 0) && (x <= maxTxtColumn)) {
			cursorColumn = x; return 0;
		}
		else { return -1;}
	}

	public int SetCursorY(int y) {
		
		// The upper bound is exclusive, as in moveCursorAtXY.
		if ((y >= 0) && (y < maxTxtRow))  { 
			cursorRow = y; return 0;
		}
		else { return -1;}
	}

	/**
	 * Writes text at the stored cursor, wrapping and scrolling as putText does, then sends both
	 * full rows. The result is 0 without any driver call while brightness is 0.
	 */
	public synchronized static int WriteDisplay(String text) {
		
		int codeResponse = 0;
		String str1 = "";
		String str2 = "";
		
		putText(text);

		str1 = _strRow0.toString();
		str2 = _strRow1.toString();
			
		byte[] newBytes1 = new byte[str1.length()];
		newBytes1 = changeCodePage(trueCodePage, str1);
		byte[] newBytes2 = new byte[str2.length()];
		newBytes2 = changeCodePage(trueCodePage, str2);		
		
		// The buffers were already changed by putText, so text written while blanked appears once
		// SetBrightness restores the display.
		if (levelBrightnes > 0) { codeResponse = epsSHL.WriteDisplay(newBytes1,newBytes2);}
		
		return codeResponse;
		
	}

	
	/**
	 * Returns -1 and changes nothing when x or y is out of range; otherwise it works like
	 * WriteDisplay from the new position.
	 */
	public synchronized static int WriteDisplayXY(int x, int y, String text) {
	
		int codeResponse =0;
		String str1 = "";
		String str2 = "";
		
		// The move is stored in cursorColumn and cursorRow, so it remains even when cursorUpdate
		// is off.
		codeResponse = moveCursorAtXY(x,y);
		
		if (codeResponse < 0) {
			return -1  ;
		  }

		putText(text);
		
		str1 = _strRow0.toString();
		str2 = _strRow1.toString();
			
		byte[] newBytes1 = new byte[str1.length()];
		newBytes1 = changeCodePage(trueCodePage, str1);
		byte[] newBytes2 = new byte[str2.length()];
		newBytes2 = changeCodePage(trueCodePage, str2);		

		if (levelBrightnes > 0) { codeResponse = epsSHL.WriteDisplay(newBytes1,newBytes2);}
		
		return codeResponse;
		
	}

	
	/**
	 * Forwards to the driver's display health check, not the printer's.
	 */
	public synchronized static  int CheckHealth(int level) {
		
		int codeResponse = 0;
		
		codeResponse = epsSHL.CheckDisplayHealth(level) ; 
		
		return codeResponse;
	}

	public synchronized static String GetCheckHealthText(){

		String s = epsSHL.GetCheckDisplayHealthText();
		
		return s;
		
	}


	/**
	 * Any positive value turns cursor tracking on; zero or a negative value turns it off.
	 */
	public int  SetCursorUpdate(int value) {
		
		if (value > 0) {cursorUpdate = true;}
		else		   {cursorUpdate = false;}
		
		return 0;
	}


	public int GetCursorUpdate() {
		
		if (cursorUpdate)  { return 1;}
		else		  	   { return 0;} 
	}

	
	/**
	 * Rebuilds both buffers at the current maxTxtColumn width; the cursor is not reset here.
	 */
	private synchronized static void initStringBuffer() {
		
		String S = "";
				
		for (int i = 1; i <= maxTxtColumn; i++) { S = S + " ";}
			
		_strRow0 = new StringBuffer();
		_strRow1 = new StringBuffer();
		_strRow0.append(S);
		_strRow1.append(S);


	}
	
	/**
	 * Needs sb to hold at least maxTxtColumn characters, which initStringBuffer ensures, or
	 * setCharAt throws.
	 */
	private synchronized static void clearStringBuffer(StringBuffer sb) {
		
		for (int i = 0; i < maxTxtColumn; i++) { sb.setCharAt(i, ' ')  ;}
			
	}

	/**
	 * Used by ClearDisplay; blanks the rows in place and puts the cursor at column 0 of row 0.
	 */
	private synchronized static void clearText() {
		
		clearStringBuffer(_strRow0);
		clearStringBuffer(_strRow1);
		
		cursorRow = 0;
	    cursorColumn = 0;	
	}
	
	// writes txt into the row buffers from the cursor: '\r' returns to column 0,
	// '\n' and a full row move to the next row, scrolling up when on the last one
	private synchronized static void putText(String txt) {
	       
	    int i; char ch;
	    StringBuffer sup;
	    // Works on copies so the stored cursor moves only when cursorUpdate is set.
	    actCursorCol = cursorColumn;
	    actCursorRow = cursorRow;
	    	    
	    // Any row other than 0 writes into the second buffer, so a cursor row above 1 also lands
	    // there.
	    if (actCursorRow == 0) {sup = _strRow0;}
	    else 				   {sup = _strRow1;}
	    
		for (i = 0; i < txt.length(); i++) {
						
			ch = txt.charAt(i);
			
			if ((ch == '\n') || (ch == '\r'))  {
				
				// '\r' returns to column 0 of the same row. '\n' calls cambiaRiga, which also sets
				// the column to 0, and after it output always continues in _strRow1.
				if  	(ch == '\r') {actCursorCol = 0;}
				else 		 {cambiaRiga(); sup = _strRow1;}
				
					
			}
			else {
			
				// Wrapping happens before the write. For example, at 20 columns with the cursor at
				// 0,18, the string "ABCD" puts A and B in columns 18 and 19 of row 0, then C and D
				// in columns 0 and 1 of row 1.
				if (actCursorCol >= maxTxtColumn) {cambiaRiga(); sup = _strRow1;}
				sup.setCharAt(actCursorCol, ch);
				actCursorCol++; 
			  }			
		}
		
		// With tracking on, the next write continues after this text; the example above leaves the
		// cursor at row 1, column 2.
		if (cursorUpdate) { cursorColumn = actCursorCol; cursorRow = actCursorRow;}
			
	}

	
	/**
	 * Resets the working column. From row 0 it moves to row 1; from row 1 it stays on row 1 and
	 * scrolls, so the next text goes into a freshly blanked second row.
	 */
	private synchronized static void cambiaRiga() {
		
		actCursorCol = 0;
		
		// No default case: for a working row other than 0 or 1, only the column is reset.
		switch (actCursorRow) {
		
			case 0  : actCursorRow = 1 ; break;
			case 1  : scrollRighe()    ; break;
		}
			
	}

	// moves the second row up into the first and blanks the second
	private synchronized static void scrollRighe() {
		
		// Deleting maxTxtColumn characters and appending the second row keeps _strRow0 exactly
		// maxTxtColumn characters long.
		_strRow0.delete(0, maxTxtColumn);
		_strRow0.append(_strRow1.toString());
		
		clearStringBuffer(_strRow1);
	}

	
    /**
     * Resizes both buffers and blanks them, so any buffered text is lost. The cursor is left as it
     * was and may then exceed the new width.
     */
    public void setMaxTxtColumn(int value) {
    	
		maxTxtColumn = value;  
		initStringBuffer() ;
	}

	
	/**
	 * Changes only the limit for cursor row checks; no buffer is added or removed.
	 */
	public void setMaxTxtRow(int value) {
	
		maxTxtRow = value;
	}

	
	/**
	 * Both bounds are exclusive: column 0 to maxTxtColumn minus 1, row 0 to maxTxtRow minus 1. It
	 * returns 0 after moving and -1 with the cursor unchanged.
	 */
	private synchronized static int moveCursorAtXY(int col, int row) {
	
		int codeResponse = 0;
		
		if  ((col >= 0) && (col < maxTxtColumn)) {
			
			if  ((row >= 0) && (row < maxTxtRow)) {
				cursorColumn = col;
				cursorRow = row;
			}
			
			else { codeResponse = -1  ;}
		}
		else { codeResponse = -1  ;}
		
		return codeResponse;
	}

	/**
	 * Returns the driver's code unchanged; the journal printing and query calls below also only
	 * forward their markers and arguments.
	 */
	public synchronized static int OpenElectronicJournalDriver(int port, int baudrate, int parity, int databit, int stopbit, int notused) {
		
		int codeResponse = epsSHL.OpenElectronicJournalDriver(port, baudrate,parity, databit,stopbit, notused);
		
		return codeResponse;
	}
	
	public synchronized static void CloseElectronicJournalDriver() {
		
		epsSHL.CloseElectronicJournalDriver();
	}
	
	public synchronized static int InitializeMedium() {
		
		int codeResponse = epsSHL.InitializeMedium();
		
		return codeResponse;
	}
	
	public synchronized static String GetStatus() {
		
		String codeResponse = epsSHL.GetStatus();
		
		return codeResponse;
	}

	
	public synchronized static String GetStatusThread() {
		
		String codeResponse = epsSHL.GetStatusThread();
		
		return codeResponse;
	}
	
	public synchronized static int PrintContentByDate(byte[] fromMarker,byte[] toMarker) {
		
		int codeResponse = epsSHL.PrintContentByDate(fromMarker, toMarker );
		  
		return codeResponse;
	}

	public synchronized static int PrintContentByNumber(byte[] fromMarker,byte[] toMarker) {
		
		int codeResponse = epsSHL.PrintContentByNumber(fromMarker, toMarker );
		return codeResponse;
	}

	public synchronized static byte[] QueryContentByDate(byte[] fromMarker,byte[] toMarker, int inc) {

		byte[] codeResponse = epsSHL.QueryContentByDate(fromMarker, toMarker ,inc);
		return codeResponse;
	}

	public synchronized static byte[] QueryContentByNumber(byte[] fromMarker,byte[] toMarker, int inc) {

		byte[] codeResponse = epsSHL.QueryContentByNumber(fromMarker, toMarker ,inc);
		return codeResponse;
	}

	/**
	 * Not synchronized, and not applied to the display until the next write or brightness change
	 * re-encodes the rows.
	 */
	public static void setCodePage(String newCP) {
		
		trueCodePage = newCP;
	}
	
	// falls back to the platform default charset if the code page is not supported
	private static byte[] changeCodePage(String newCP, String oldStr) {
		
		// Encodes with the named charset. An unsupported or null name throws, and the catch falls
		// back to the platform default charset.
		byte[] newBytes = new byte[oldStr.length()];
		try {
			newBytes = oldStr.getBytes(newCP);
		}
		catch (Exception e) {
			// The fallback encoding can differ from the display's code page, so accented
			// characters may come out as other bytes.
			newBytes = oldStr.getBytes();
		}
		return newBytes;
	}
	
} // fine Classe epsonCashUtil4
