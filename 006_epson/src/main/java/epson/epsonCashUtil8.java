/*
 * Wraps one shared driver object behind static, class-locked methods for a receipt printer, a cash
 * drawer, a two-row customer display and an electronic journal. Most methods forward their
 * arguments to the driver and return its result unchanged; the drawer-status methods, the header
 * and trailer line setters and the display methods are the exceptions. The display methods keep a
 * local copy of both rows in two string buffers and edit that copy at a software cursor. On each
 * write they encode both full rows with a chosen charset and send them to the driver. All state is
 * static, so an instance must be constructed before any static method is called, because the
 * constructor creates the driver and the row buffers.
 */
package epson;

import epson.sharedLibrary.epsonDriver8;
import java.nio.charset.Charset;

public class epsonCashUtil8 {

    /**
     * Created by the constructor and replaced by each later construction; every static method
     * dereferences it, so until the first instance exists it is null and calls throw
     * NullPointerException.
     */
    private static epsonDriver8 epsSHL;
    /**
     * Width of each row buffer, and the column limit used by the cursor checks and by putText's
     * wrap; changing it through setMaxTxtColumn rebuilds both buffers.
     */
    private static int maxTxtColumn = 20;
    /**
     * Only bounds the row checks in SetCursorY and moveCursorAtXY; the buffers stay two rows
     * whatever its value.
     */
    private static int maxTxtRow = 2;
    /**
     * Read by putText at the end of each write and set only through SetCursorUpdate.
     */
    private static boolean cursorUpdate = false;
    /**
     * Local image of the two display rows, each kept at exactly maxTxtColumn characters so that
     * setCharAt at any column below that width is in range.
     */
    private static StringBuffer _strRow0;
    private static StringBuffer _strRow1;
    /**
     * Stored cursor that the next write starts from; putText copies its working position back here
     * only when cursorUpdate is true.
     */
    private static int cursorRow = 0;
    private static int cursorColumn = 0;
    /**
     * Working position shared by putText and cambiaRiga during a single write.
     */
    private static int actCursorCol;
    private static int actCursorRow;
    /**
     * A value of 0 means writes update the buffers but are not sent; SetBrightness sets it to 0 or
     * 100 on a non-negative driver reply, and the constructor starts it at 100.
     */
    private static int levelBrightnes;
    /**
     * Charset name used to encode rows; it starts as the platform default's name and is replaced
     * by setCodePage.
     */
    private static String trueCodePage = Charset.defaultCharset().name();

    /**
     * Creates a fresh driver and blank buffers and resets brightness, but leaves the cursor,
     * cursorUpdate and the size limits as they were.
     */
    public epsonCashUtil8() {
        epsSHL = new epsonDriver8();
        levelBrightnes = 100;
        initStringBuffer();
    }

    /* ******************************** */
    /*      STAMPANTE SCONTRINI         */
    /* ******************************** */
    public static synchronized int OpenPrinterDriver(int port, int baudrate, int parity, int databit, int stopbit, String POSID, int Z_day_total, int fixed_payment_line) {
        // The driver's code is returned as is; this class maps no printer result codes.
        int codeResponse;
        codeResponse = epsSHL.OpenPrinterDriver(port,  baudrate,  parity, databit,  stopbit, POSID, Z_day_total, fixed_payment_line); 
        return codeResponse;
    }

    public static synchronized int SetDebugFileName(byte[] text, long len) {
        int codeResponse;
        codeResponse = epsSHL.SetDebugFileName(text, len);
        return codeResponse;
    }

    public static synchronized int SetTrailerFileName(byte[] text) {
        int codeResponse;
        codeResponse = epsSHL.SetTrailerFileName(text);
        return codeResponse;
    }

    public static synchronized void ClosePrinterDriver() {
        epsSHL.ClosePrinterDriver();
    }

    public static synchronized int SetAdditionalHeader(byte[] text) {
        int codeResponse;
        codeResponse = epsSHL.SetAdditionalHeader(text);
        return codeResponse;
    }

    public static synchronized int SetAdditionalTrailer(byte[] text) {
        int codeResponse;
        codeResponse = epsSHL.SetAdditionalTrailer(text);
        return codeResponse;
    }

    public static synchronized int CheckPrinterHealth(int level) {
        int codeResponse;
        codeResponse = epsSHL.CheckPrinterHealth(level);
        return codeResponse;
    }

    public static synchronized int SetHeaderLine(int line, byte[] text,boolean doubleWidth) {
        int codeResponse;
        // doubleWidth reaches the driver as a type code: 2 when true, 1 otherwise.
        int type = 1;
        if (doubleWidth) {
            type = 2;
        }
        codeResponse = epsSHL.SetHeaderLine(line, text, type);
        return codeResponse;
    }

    public static synchronized int Set_POSID(int POS, int OP) {
        int codeResponse;
        codeResponse = epsSHL.SetPOSID(POS, OP);
        return codeResponse;
    }

    public static synchronized String GetCheckPrinterHealthText() {
        String S = epsSHL.GetCheckPrinterHealthText();
        return S;
    }

    public static synchronized int GetTrainingModeState() {
        int codeResponse;
        codeResponse = epsSHL.GetTrainingModeState();
        return codeResponse;
    }

    public static synchronized String GetFirmware() {
        String S = epsSHL.GetFirmware();
        return S;
    }

    public static synchronized String GetFiscal_ID() {
        String S = epsSHL.GetFiscal_ID();
        return S;
    }

    public static synchronized String GetDailyTotal() {
        String S = epsSHL.GetDailyTotal();
        return S;
    }

    public static synchronized String GetGrandTotal() {
        String S = epsSHL.GetGrandTotal();
        return S;
    }

    public static synchronized String GetFiscalRecVoidNumber() {
        String S = epsSHL.GetFiscalRecVoidNumber();
        return S;
    }

    public static synchronized String GetFiscalRecNumber() {
        String S = epsSHL.GetFiscalRecNumber();
        return S;
    }

    public static synchronized String GetRefundTotal() {
        String S = epsSHL.GetRefundTotal();
        return S;
    }

    public static synchronized String GetDailyFiscalRecNumber() {
        String S = epsSHL.GetDailyFiscalRecNumber();
        return S;
    }

    public static synchronized String GetDailyFiscalRecVoidNumber() {
        String S = epsSHL.GetDailyFiscalRecVoidNumber();
        return S;
    }

    public static synchronized String GetDailyNonFiscalRecNumber() {
        String S = epsSHL.GetDailyNonFiscalRecNumber();
        return S;
    }

    public static synchronized String GetDescriptionMaxLenght() {
        String S = epsSHL.GetDescriptionMaxLenght();
        return S;
    }

    public static synchronized String GetZreportNumber() {
        String S = epsSHL.GetZreportNumber();
        return S;
    }

    public static synchronized String GetCurrentTotal() {
        String S = epsSHL.GetCurrentTotal();
        return S;
    }

    public static synchronized String GetNotPaidAmount() {
        String S = epsSHL.GetNotPaidAmount();
        return S;
    }

    public static synchronized String GetPrinterDate() {
        String S = epsSHL.GetPrinterDate();
        return S;
    }

    public static synchronized String GetDayTotalizer(int VAT_id) {
        String S = epsSHL.GetDayTotalizer(VAT_id);
        return S;
    }

    public static synchronized String GetGrandTotalizer(int VAT_id) {
        String S = epsSHL.GetGrandTotalizer(VAT_id);
        return S;
    }

    public static synchronized String GetDayDiscountTotalizer() {
        String S = epsSHL.GetDayDiscountTotalizer();
        return S;
    }

    public static synchronized String GetGrandDiscountTotalizer() {
        String S = epsSHL.GetGrandDiscountTotalizer();
        return S;
    }

    public static synchronized String GetDayRefundTotalizer() {
        String S = epsSHL.GetDayRefundTotalizer();
        return S;
    }

    public static synchronized String GetGrandRefundTotalizer() {
        String S = epsSHL.GetGrandRefundTotalizer();
        return S;
    }

    public static synchronized String GetDayVoidTotalizer() {
        String S = epsSHL.GetDayVoidTotalizer();
        return S;
    }

    public static synchronized String GetGrandVoidTotalizer() {
        String S = epsSHL.GetGrandVoidTotalizer();
        return S;
    }

    public static synchronized int GetPrinterState() {
        int codeResponse;
        codeResponse = epsSHL.GetPrinterState();
        return codeResponse;
    }

    public static synchronized int GetPrinterStateThread() {
        int codeResponse;
        codeResponse = epsSHL.GetPrinterStateThread();
        return codeResponse;
    }

    public static synchronized int GetEJDownloadState() {
        int codeResponse;
        codeResponse = epsSHL.GetEJDownloadState();
        return codeResponse;
    }

    public static synchronized int GetFiscalDayState() {
        int codeResponse;
        codeResponse = epsSHL.GetFiscalDayState();
        return codeResponse;
    }

    public static synchronized int GetRecJrnState() {
        int codeResponse;
        codeResponse = epsSHL.GetRecJrnState();
        return codeResponse;
    }

    public static synchronized int GetRecJrnStateThread() {
        int codeResponse;
        codeResponse = epsSHL.GetRecJrnStateThread();
        return codeResponse;
    }

    public static synchronized int GetJournalState() {
        int codeResponse;
        codeResponse = epsSHL.GetJournalState();
        return codeResponse;
    }

    public static synchronized int GetReceiptState() {
        int codeResponse;
        codeResponse = epsSHL.GetReceiptState();
        return codeResponse;
    }

    public static synchronized int GetFreeFiscalMemory() {
        int codeResponse;
        codeResponse = epsSHL.GetFreeFiscalMemory();
        return codeResponse;
    }

    public static synchronized int BeginFiscalRec(int header) {
        int codeResponse;
        codeResponse = epsSHL.BeginFiscalRec(header);
        return codeResponse;
    }

    public static synchronized int EndFiscalRec(int header) {
        int codeResponse;
        codeResponse = epsSHL.EndFiscalRec(header);
        return codeResponse;
    }

    public static synchronized int DateReport(byte[] date1, byte[] date2) {
        int codeResponse;
        codeResponse = epsSHL.DateReport(date1, date2);
        return codeResponse;
    }

    public static synchronized int PrintNonFiscal(byte[] text) {
        int codeResponse;
        codeResponse = epsSHL.PrintNonFiscal(text);
        return codeResponse;
    }

    public static synchronized int PrintFiscal(byte[] text) {
        int codeResponse;
        codeResponse = epsSHL.PrintFiscal(text);
        return codeResponse;
    }

    public static synchronized int RecItem(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine) {
        int codeResponse;
        codeResponse = epsSHL.RecItem(description, quantity, price, VAT_id, PreLine, PostLine);
        return codeResponse;
    }

    public static synchronized int RecItemDiscount(byte[] description, long price, int VAT_id, byte[] Preline) {
        int codeResponse;
        codeResponse = epsSHL.RecItemDiscount(description, price, VAT_id, Preline);
        return codeResponse;
    }

    public static synchronized int RecItemSurcharge(byte[] description, long price, int VAT_id, byte[] PreLine) {
        int codeResponse;
        codeResponse = epsSHL.RecItemSurcharge(description, price, VAT_id, PreLine);
        return codeResponse;
    }

    public static synchronized int RecRefund(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine) {
        int codeResponse;
        codeResponse = epsSHL.RecRefund(description, quantity, price, VAT_id, PreLine);
        return codeResponse;
    }

    public static synchronized int RecRefundVoid(byte[] description, int quantity, long price, int VAT_id) {
        int codeResponse;
        codeResponse = epsSHL.RecRefundVoid(description, quantity, price, VAT_id);
        return codeResponse;
    }

    public static synchronized int RecSubtotal(byte[] PostLine, long amount, int checktot) {
        int codeResponse;
        codeResponse = epsSHL.RecSubtotal(PostLine, amount, checktot);
        return codeResponse;
    }

    public static synchronized int RecTotal(byte[] description, long payment, byte[] PostLine, long amount,  int checktot) {
        int codeResponse;
        codeResponse = epsSHL.RecTotal(description, payment, PostLine, amount, checktot);
        return codeResponse;
    }

    public static synchronized int RecMessage(byte[] text) {
        int codeResponse;
        codeResponse = epsSHL.RecMessage(text);
        return codeResponse;
    }

    public static synchronized int RecSubtotalDiscount(byte[] description, long amount, byte[] PreLine) {
        int codeResponse;
        codeResponse = epsSHL.RecSubtotalDiscount(description, amount, PreLine);
        return codeResponse;
    }

    public static synchronized int RecSubtotalSurcharge(byte[] description, long amount, byte[] PreLine) {
        int codeResponse;
        codeResponse = epsSHL.RecSubtotalSurcharge(description, amount, PreLine);
        return codeResponse;
    }

    public static synchronized int RecSubtotalDiscountVoid(long amount, byte[] PreLine) {
        int codeResponse;
        codeResponse = epsSHL.RecSubtotalDiscountVoid(amount, PreLine);
        return codeResponse;
    }

    public static synchronized int RecVoid() {
        int codeResponse;
        codeResponse = epsSHL.RecVoid();
        return codeResponse;
    }

    public static synchronized int RecNotPaid(byte[] desc, long notpayed) {
        int codeResponse;
        codeResponse = epsSHL.RecNotPaid(desc, notpayed);
        return codeResponse;
    }

    public static synchronized int DuplicateRec() {
        int codeResponse;
        codeResponse = epsSHL.DuplicateRec();
        return codeResponse;
    }

    /**
     * Both strings pass straight through; nothing here builds or checks the header or the text.
     */
    public static synchronized String Direct_IO(String header, String text) {
        String strResponse;
        strResponse = epsSHL.Direct_IO(header, text);
        return strResponse;
    }

    public static synchronized int Raw_IO(int dim, byte[] data){
        int codeResponse;
        codeResponse = epsSHL.Raw_IO(dim, data);
        return codeResponse;
    }

    public static synchronized int RecVoidItem(byte[] description, int quantity, long price, int type, long adjustment, int VAT_id) {
        int codeResponse;
        codeResponse = epsSHL.RecVoidItem(description, quantity, price, type, adjustment, VAT_id);
        return codeResponse;
    }

    public static synchronized int PeriodicTotalsReport(byte[] date_time0, byte[] date_time1) {
        int codeResponse;
        codeResponse = epsSHL.PeriodicTotalsReport(date_time0, date_time1);
        return codeResponse;
    }

    public static synchronized int OrdinalReport(int startNum, int endNum) {
        int codeResponse;
        codeResponse = epsSHL.OrdinalReport(startNum, endNum);
        return codeResponse;
    }

    public static synchronized int X_report() {
        int codeResponse;
        codeResponse = epsSHL.X_report();
        return codeResponse;
    }

    public static synchronized int Z_report() {
        int codeResponse;
        codeResponse = epsSHL.Z_report();
        return codeResponse;
    }

    public static synchronized int BeginNonFiscal() {
        int codeResponse;
        codeResponse = epsSHL.BeginNonFiscal();
        return codeResponse;
    }
   
    public static synchronized int BeginTraining() {
        int codeResponse;
        codeResponse = epsSHL.BeginTraining();
        return codeResponse;
    }
    
    public static synchronized int EndNonFiscal() {
        int codeResponse;
        codeResponse = epsSHL.EndNonFiscal();
        return codeResponse;
    }
  
    public static synchronized int EndTraining() {
        int codeResponse;
        codeResponse = epsSHL.EndTraining();
        return codeResponse;
    }
    
    public static synchronized int SetPrinterDate(byte[] date_time) {
        int codeResponse;
        codeResponse = epsSHL.SetPrinterDate(date_time);
        return codeResponse;
    }

    public static synchronized int SetTrailerLine(int line, byte[] text, boolean doubleWidth) {
        int codeResponse;
        // Same boolean-to-type mapping as SetHeaderLine: true sends 2 and false sends 1.
        int type = 1;
        if (doubleWidth) {
            type = 2;
        }
        codeResponse = epsSHL.SetTrailerLine(line, text, type);
        return codeResponse;
    }

    public static synchronized int resetPrinter(){
        int codeResponse;
        codeResponse = epsSHL.resetPrinter();
        return codeResponse;
    }

    public static synchronized int setVATtable(){
        int codeResponse;
        codeResponse = epsSHL.setVATtable();
        return codeResponse;
    }
    public static synchronized int setVATval(int VAT_id, int VAT_val){
        int codeResponse;
        codeResponse = epsSHL.setVATval(VAT_id, VAT_val);
        return codeResponse;
    }
    public static synchronized int getVATval(int VAT_id){
        int codeResponse;
        codeResponse = epsSHL.getVATval(VAT_id);
        return codeResponse;
    }
    public static synchronized int RecItemVoid(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine) {
        int codeResponse;
        codeResponse = epsSHL.RecItemVoid(description, quantity, price, VAT_id, PreLine, PostLine);
        return codeResponse;
    }
    /**
     * The returned array comes straight from the driver, and inc is passed on without being read
     * here.
     */
    public static synchronized byte[] GetEJData(byte[] Zreport,int inc) {
        byte[] codeResponse;
        codeResponse = epsSHL.GetEJData(Zreport, inc);
        return codeResponse;
    }
    public static synchronized String GetPrinterInformation() {
        String codeResponse;
        codeResponse = epsSHL.GetPrinterInformation();
        return codeResponse;
    }

    public static synchronized int BeginFiscalDocument(long amount, int kind) {
        int codeResponse;
        codeResponse = epsSHL.BeginFiscalDocument(amount, kind);
        return codeResponse;
    }

    /**
     * The timeout is forwarded unchanged. Any waiting happens inside the driver while the class
     * lock is held, so device calls from other threads wait as well.
     */
    public static synchronized int BeginInsertion(long timeout) {
        int codeResponse;
        codeResponse = epsSHL.BeginInsertion(timeout);
        return codeResponse;
    }

    public static synchronized int EndInsertion() {
        int codeResponse;
        codeResponse = epsSHL.EndInsertion();
        return codeResponse;
    }

    public static synchronized int PrintFiscalDocumentLine(byte[] documentLine) {
        int codeResponse;
        codeResponse = epsSHL.PrintFiscalDocumentLine(documentLine);
        return codeResponse;
    }

    public static synchronized int BeginRemoval(long timeout) {
        int codeResponse;
        codeResponse = epsSHL.BeginRemoval(timeout);
        return codeResponse;
    }

    public static synchronized int EndRemoval() {
        int codeResponse;
        codeResponse = epsSHL.EndRemoval();
        return codeResponse;
    }

    public static synchronized int EndFiscalDocument() {
        int codeResponse;
        codeResponse = epsSHL.EndFiscalDocument();
        return codeResponse;
    }

    public static synchronized String GetFiscalDocNumber() {
        String codeResponse;
        codeResponse = epsSHL.GetFiscalDocNumber();
        return codeResponse;
    }

    public static synchronized String GetFiscalDocVoidNumber(){
        String codeResponse;
        codeResponse = epsSHL.GetFiscalDocVoidNumber();
        return codeResponse;
    }

    /* ******************************** */
    /*      CASSETTO PORTAVALORI         */
    /* ******************************** */

    public static synchronized int OpenDrawerDriver(int port, int baudrate, int parity, int databit, int stopbit, int sensor) {
        int codeResponse;
        codeResponse = epsSHL.OpenDrawerDriver(port,  baudrate,  parity, databit,  stopbit, sensor);
        return codeResponse;
    }

    public static synchronized void CloseDrawerDriver() {
        epsSHL.CloseDrawerDriver();
    }

    public static synchronized int getCashDrawerStatus() {
        int codeResponse;
        codeResponse = epsSHL.GetDrawerState();
        // Collapses the driver's reply to two values: 0 stays 0, and any other reply becomes 1,
        // negative codes included, so callers see 1 both for a non-zero state and for an error
        // code.
        if (codeResponse == 0) {
            return 0;
        } else {
            return 1;
        }

    }

    public static synchronized int getCashDrawerStatusThread(){
        int codeResponse;
        codeResponse = epsSHL.GetDrawerStateThread();
        // Same collapse as getCashDrawerStatus, applied to the driver's thread variant of the
        // drawer query.
        if (codeResponse == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public static synchronized int OpenDrawer() {
        int codeResponse;
        codeResponse = epsSHL.OpenDrawer();
        return codeResponse;
    }
    /**
     * millisec is forwarded unchanged, and the class lock is held for the whole driver call, so
     * display or printer calls from other threads wait until it returns.
     */
    public static synchronized int WaitDrawerClose(int millisec) {
        int codeResponse;
        codeResponse = epsSHL.WaitDrawerClose(millisec);
        return codeResponse;
    }
    public static synchronized int CheckDrawerHealth(int level){
        int codeResponse;
        codeResponse = epsSHL.CheckDrawerHealth(level);
        return codeResponse;
    }
    public static synchronized String GetCheckDrawerHealthText(){
        String s=epsSHL.GetCheckDrawerHealthText();
        return s;
    }

    /* ******************************** */
    /*             DISPLAY              */
    /* ******************************** */

    public static synchronized int OpenDisplayDriver(int port, int baudrate, int parity, int databit, int stopbit, int overwrite) {
        // Opens only the display link; the row buffers and the cursor are not touched, so text
        // buffered before opening is sent on the next write.
        int codeResponse;
        codeResponse = epsSHL.OpenDisplayDriver(port,  baudrate,  parity, databit,  stopbit, overwrite);
        return codeResponse;
    }


    public static synchronized void CloseDisplayDriver() {
        epsSHL.CloseDisplayDriver();
    }

    /**
     * Emulates brightness with two levels: below 50 blanks the screen, and 50 or more redraws the
     * buffered rows. The buffers are never changed here, so SetBrightness(0) followed by
     * SetBrightness(80) restores the text that was shown. The return is the resulting level, 0 or
     * 100, or the earlier level when the driver reply is negative.
     */
    public static synchronized int SetBrightness(int level) {
        String str1 = "";
        String str2 = "";
        int codeResponse;

        if (level < 50) {
            // Builds maxTxtColumn spaces, for example 20 blanks at the default width, by replacing
            // the NUL characters of a fresh char array.
            str1 = new String(new char[maxTxtColumn]).replace('\0', ' ');
            str2 = str1;
            byte[] newBytes1 = new byte[str1.length()];
            newBytes1 = changeCodePage(trueCodePage, str1);
            byte[] newBytes2 = new byte[str2.length()];
            newBytes2 = changeCodePage(trueCodePage, str2);
            // Sends two blank rows without touching _strRow0 and _strRow1.
            codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);

            // viene ignorato mantiene val. precedente
            if (codeResponse >= 0) {
                // A success is recorded as level 0, which makes WriteDisplay and WriteDisplayXY
                // stop sending until brightness is raised again.
                codeResponse = 0;
            }
        } else {
            str1 = _strRow0.toString();
            str2 = _strRow1.toString();
            byte[] newBytes1 = new byte[str1.length()];
            newBytes1 = changeCodePage(trueCodePage, str1);
            byte[] newBytes2 = new byte[str2.length()];
            newBytes2 = changeCodePage(trueCodePage, str2);
            codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);

            // viene ignorato mantiene val. precedente
            if (codeResponse >= 0) {
                // A success is recorded as level 100, so writes are sent again.
                codeResponse = 100;
            }
        }

        // A negative driver code leaves levelBrightnes unchanged, so the method returns the
        // earlier level instead of the error.
        if (codeResponse >= 0) {
            levelBrightnes = codeResponse;
        }

        return levelBrightnes;
    }

    /**
     * Blanks both buffers, homes the cursor to column 0, row 0 and sends the blank rows; unlike
     * the write methods, it sends even when levelBrightnes is 0.
     */
    public static synchronized int ClearDisplay() {
        int codeResponse;
        String str1 = "";
        String str2 = "";
        clearText();
        str1 = _strRow0.toString();
        str2 = _strRow1.toString();
        byte[] newBytes1 = new byte[str1.length()];
        newBytes1 = changeCodePage(trueCodePage, str1);
        byte[] newBytes2 = new byte[str2.length()];
        newBytes2 = changeCodePage(trueCodePage, str2);
        codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
        return codeResponse;
    }

    /**
     * Returns the stored cursor column. These instance accessors take no lock, unlike the static
     * display methods.
     */
    public int GetCursorX() {
        return cursorColumn;
    }

    public int GetCursorY() {
        return cursorRow;
    }

    public int SetCursorX(int x) {
        // Accepts x equal to maxTxtColumn, one past the last cell, and putText then wraps before
        // the first character. With width 20, SetCursorX(20) on row 0 makes the next text start at
        // row 1, column 0.
        if ((x > maxTxtColumn) || (x < 0)) {
            return -1;
        }
        cursorColumn = x;
        return 0;
    }

    /**
     * Accepts y up to maxTxtRow - 1; maxTxtRow is 2 by default. putText writes any row other
     * than 0 into the second buffer.
     */
    public int SetCursorY(int y) {
        if ((y >= maxTxtRow) || (y < 0)) {
            return -1;
        }
        cursorRow = y;
        return 0;
    }
    
    /**
     * Writes at the stored cursor, not at column 0. With cursorUpdate false, each call starts at
     * the same place and overwrites what the previous call wrote there.
     */
    public static synchronized int WriteDisplay(String text) {
        int codeResponse=0;
        String str1 = "";
        String str2 = "";
        putText(text);
        str1 = _strRow0.toString();
        str2 = _strRow1.toString();
        byte[] newBytes1 = new byte[str1.length()];
        newBytes1 = changeCodePage(trueCodePage, str1);
        byte[] newBytes2 = new byte[str2.length()];
        newBytes2 = changeCodePage(trueCodePage, str2);
        // At level 0 the buffers still take the text, but nothing is sent and 0 is returned; the
        // text shows on the next redraw by SetBrightness or on a later write.
        if (levelBrightnes > 0) {
            codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
        }
        return codeResponse;
    }

    public static synchronized int WriteDisplayXY(int x, int y, String text) {
        // Moves the stored cursor first. The move persists even when cursorUpdate is false, so a
        // later WriteDisplay also starts at x, y.
        int codeResponse = moveCursorAtXY(x, y);
        String str1 = "";
        String str2 = "";
        // An out-of-range position, such as x = 20 at the default width, returns -1 before any
        // buffer change; unlike SetCursorX, this check rejects x equal to maxTxtColumn.
        if (codeResponse < 0) {
            return -1;
        }
        putText(text);
        str1 = _strRow0.toString();
        str2 = _strRow1.toString();
        byte[] newBytes1 = new byte[str1.length()];
        newBytes1 = changeCodePage(trueCodePage, str1);
        byte[] newBytes2 = new byte[str2.length()];
        newBytes2 = changeCodePage(trueCodePage, str2);
        if (levelBrightnes > 0) {
            codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
        }
        return codeResponse;
    }

    /**
     * Queries the display's health; the printer and the drawer have their own health methods.
     */
    public static synchronized int CheckHealth(int level) {
        int codeResponse=0;
        codeResponse=epsSHL.CheckDisplayHealth(level);
        return codeResponse;
    }

    public static synchronized String GetCheckHealthText() {
        String s=epsSHL.GetCheckDisplayHealthText();
        return s;
    }

    // Decide if the cursor must change the position
    // when drawing characters on the screen.
    // The default value for the system is false.
    public int SetCursorUpdate(int value) {
        // Any positive value enables cursor tracking; zero and negative values disable it.
        if (value > 0) {
            cursorUpdate = true;
        } else {
            cursorUpdate = false;
        }
        return 0;
    }

    // Return information if the position of the cursor
    // is change on the Screen after drawing characters.
    public int GetCursorUpdate() {
        if (cursorUpdate) {
            return 1;
        }
        return 0;
    }

    private static synchronized void initStringBuffer() {
        String S = "";
        // Builds a string of maxTxtColumn spaces. For a zero or negative width it is empty, which
        // leaves buffers with no cell for putText to write.
        for (int i = 1; i <= maxTxtColumn; i++) {
            S = S + " ";
        }
        _strRow0 = new StringBuffer();
        _strRow1 = new StringBuffer();
        _strRow0.append(S);
        _strRow1.append(S);
    }

    private static synchronized void clearStringBuffer(StringBuffer sb) {
        // Overwrites in place up to maxTxtColumn, so the buffer must already be at least that
        // long; initStringBuffer and scrollRighe keep that true.
        for (int i = 0; i < maxTxtColumn; i++) {
            sb.setCharAt(i, ' ');
        }
    }

    /**
     * Homes the stored cursor as well as blanking both rows.
     */
    private static synchronized void clearText() {
        clearStringBuffer(_strRow0);
        clearStringBuffer(_strRow1);
        cursorRow = 0;
        cursorColumn = 0;
    }
    // Scrive il testo a partire dalla posizione
    // in cui si trova il cursore.

    private static synchronized void putText(String txt) {
        // Target row buffer: row 0 selects _strRow0 and any other row selects _strRow1, and after
        // a wrap or a line feed the target is always _strRow1.
        StringBuffer sup;
        // Works on copies, so the stored cursor moves only when cursorUpdate allows it.
        actCursorCol = cursorColumn;
        actCursorRow = cursorRow;
        if (actCursorRow == 0) {
            sup = _strRow0;
        } else {
            sup = _strRow1;
        }
        for (int i = 0; i < txt.length(); i++) {
            char ch = txt.charAt(i);
            // A carriage return only resets the column, so later characters overwrite the same row
            // from column 0. A line feed moves to the next row, and on row 1 it scrolls first.
            if ((ch == '\n') || (ch == '\r')) {
                if (ch == '\r') {
                    actCursorCol = 0;
                } else {
                    cambiaRiga();
                    sup = _strRow1;
                }
            } else {
                // Wraps just before writing, so a full row breaks only when another character
                // needs a cell. With width 20 at column 0, row 0, a 25-character text fills row 0,
                // and characters 21 to 25 land in row 1, columns 0 to 4.
                if (actCursorCol >= maxTxtColumn) {
                    cambiaRiga();
                    sup = _strRow1;
                }
                sup.setCharAt(actCursorCol, ch);
                actCursorCol++;
            }
        }
        // Only here does the stored cursor follow the text; in the 25-character example it would
        // end at row 1, column 5.
        if (cursorUpdate == true) {
            cursorColumn = actCursorCol;
            cursorRow = actCursorRow;
        }
    }

    private static synchronized void cambiaRiga() {
        actCursorCol = 0;
        // From row 0 it steps to row 1, and from row 1 it scrolls and stays on row 1. A higher
        // row, possible once maxTxtRow is raised, keeps its number, and putText keeps writing to
        // _strRow1 with the column reset.
        switch (actCursorRow) {
            case 0:
                actCursorRow = 1;
                break;
            case 1:
                scrollRighe();
                break;
            default:
                break;
        }
    }

    private static synchronized void scrollRighe() {
        // Replaces row 0 with row 1's text while keeping row 0 at maxTxtColumn characters. Row 1
        // is then blanked in place, so the view moves up one line and writing continues on an
        // empty bottom row.
        _strRow0.delete(0, maxTxtColumn);
        _strRow0.append(_strRow1.toString());
        clearStringBuffer(_strRow1);
    }

    // Set the number of maximum number of columns
    // availables on the screen.
    // The default value is 20
    public void setMaxTxtColumn(int value) {
        // Changes the width and rebuilds both buffers blank, so earlier text is gone from the
        // buffers; the cursor is not reset and no lock is taken.
        maxTxtColumn = value;
        initStringBuffer();
    }

    // Set the number of maximum number of rows
    // availables on the screen.
    // The default value is 2
    public void setMaxTxtRow(int value) {
        // Only widens or narrows the row range accepted by the cursor checks; it adds no buffers.
        maxTxtRow = value;
    }

    private static synchronized int moveCursorAtXY(int col, int row) {
        // Stricter than SetCursorX: col must be below maxTxtColumn, and row below maxTxtRow.
        if (((col < 0) || (col >= maxTxtColumn)) || ((row < 0) || (row >= maxTxtRow))) {
            return -1;
        }
        cursorColumn = col;
        cursorRow = row;
        return 0;
    }

    /* ******************************** */
    /*        ELECTRONIC JOURNALS       */
    /* ******************************** */
    public static synchronized int OpenElectronicJournalDriver(int port, int baudrate, int parity, int databit, int stopbit, int notused) {
        // Shares the driver and the class lock with the printer, drawer and display methods, so
        // journal calls from one thread wait for device calls made in another.
        int codeResponse;
        codeResponse = epsSHL.OpenElectronicJournalDriver(port, baudrate, parity,  databit, stopbit, notused);
        return codeResponse;
    }

    public static synchronized void CloseElectronicJournalDriver() {
        epsSHL.CloseElectronicJournalDriver();
    }

    public static synchronized int InitializeMedium() {
        int codeResponse;
        codeResponse = epsSHL.InitializeMedium();
        return codeResponse;
    }

    public static synchronized String GetStatus() {
        String codeResponse;
        codeResponse = epsSHL.GetStatus();
        return codeResponse;
    }

    public static synchronized String GetStatusThread() {
        String codeResponse;
        codeResponse = epsSHL.GetStatusThread();
        return codeResponse;
    }

    public static synchronized int PrintContentByDate(byte[] fromMarker, byte[] toMarker) {
        int codeResponse;
        codeResponse = epsSHL.PrintContentByDate(fromMarker, toMarker);
        return codeResponse;
    }

     public static synchronized int PrintContentByNumber(byte[] fromMarker, byte[] toMarker) {
        int codeResponse;
        codeResponse = epsSHL.PrintContentByNumber(fromMarker, toMarker);
        return codeResponse;
    }

    /**
     * The returned array comes from the driver unchanged, and inc is forwarded without being read
     * here.
     */
    public static synchronized byte[] QueryContentByDate(byte[] fromMarker, byte[] toMarker, int inc) {
        byte[] codeResponse;
        codeResponse = epsSHL.QueryContentByDate(fromMarker, toMarker, inc);
        return codeResponse;
    }
    public static synchronized byte[] QueryContentByNumber(byte[] fromMarker, byte[] toMarker, int inc) {
        byte[] codeResponse;
        codeResponse = epsSHL.QueryContentByNumber(fromMarker, toMarker, inc);
        return codeResponse;
    }

    /**
     * Takes effect on the next display write. The name is not checked here, and a name the runtime
     * does not accept makes display writes use the platform default charset.
     */
    public static void setCodePage(String newCP) {
        trueCodePage = newCP;
    }

    /**
     * Encodes the row with the named charset. Any exception, including one for an unknown or null
     * name, encodes the text with the platform default charset instead.
     */
    private static byte[] changeCodePage(String newCP, String oldStr) {

        byte[] newBytes = new byte[oldStr.length()];
        try{
            // With a multi-byte charset the array can be longer than the row; in UTF-8 an accented
            // character takes two bytes, so the driver may receive more than maxTxtColumn bytes
            // per row.
            newBytes = oldStr.getBytes(newCP);
            return newBytes;
        }catch(Exception e){
            return oldStr.getBytes();
        }
        
    }

}
