/*
 * Gives one static, class-locked entry point to a single shared device driver that covers a fiscal
 * printer, a cash drawer, a two-row customer display and an electronic journal. Most methods pass
 * their arguments to that driver and return its result unchanged. The display methods also keep a
 * text copy of both rows and a cursor. They write new text into that copy first, then encode both
 * full rows with the chosen code page and send them together. The constructor creates the driver
 * and the row buffers, so it must run before any static method is called.
 */
package epson;

import epson.sharedLibrary.epsonDriver3;

public class epsonCashUtil3{
    /**
     * Driver shared by every static method. It stays null until an instance is constructed, so
     * calling any forwarding method before that throws NullPointerException.
     */
    private static epsonDriver3  epsSHL;
    
    /**
     * Width of each display row. It sizes the row buffers built in initStringBuffer and is the
     * column limit for cursor checks and for wrapping in putText.
     */
    private static int maxTxtColumn = 20;
    /**
     * Used only by the cursor range checks. The buffer model always has exactly two rows, whatever
     * this value is.
     */
    private static int maxTxtRow = 2;
    /**
     * When false, putText leaves the stored cursor where it was, so repeated writes all start at
     * the same position. When true, the cursor moves past the text just written.
     */
    private static boolean cursorUpdate = false;
    /**
     * Text copies of the two display rows, each kept at maxTxtColumn characters. Every display
     * write sends both rows in full, not only the changed part.
     */
    private static StringBuffer _strRow0;
    private static StringBuffer _strRow1;
    /**
     * Stored cursor where the next putText starts, with the row as 0 or 1 and the column from 0.
     */
    private static int cursorRow = 0;
    private static int cursorColumn = 0;
    /**
     * Working cursor used during one putText call and moved by cambiaRiga. It is copied back to
     * the stored cursor only when cursorUpdate is set.
     */
    private static int actCursorCol;
    private static int actCursorRow;
    /**
     * Last brightness result, 0 (blanked) or 100. WriteDisplay and WriteDisplayXY send to the
     * device only while it is above 0.
     */
    private static int levelBrightnes;
    /**
     * Charset name used for every display write. It is set through setCodePage and passed to
     * changeCodePage.
     */
    private static String trueCodePage = "";

  /**
   * Each new instance replaces the shared driver and resets both row buffers to blanks, which
   * affects every static caller. The cursor fields are left as they are.
   */
  public epsonCashUtil3(){
      
      epsSHL      = new epsonDriver3();
      
      // Starts at 100 so display writes are sent until SetBrightness blanks the display.
      levelBrightnes = 100;  //di default a 100%
      // Must come after maxTxtColumn is set, because the buffers are built at the current width.
      initStringBuffer();
  }

    
    //****************************************
    //    FISCAL KIT
    //****************************************
    public static synchronized int OpenPrinterDriver(int port, int baudrate, 
        int parity, int databit, int stopbit, String POSID, int Z_day_total,
        int fixed_payment_line) {
        // Serial settings and the other values are passed as given, and the driver's code is
        // returned unchanged. The fiscal methods below follow the same pattern unless noted.
        int codeResponse = epsSHL.OpenPrinterDriver(port, baudrate, parity,
                databit, stopbit, POSID, Z_day_total, fixed_payment_line);
        return(codeResponse);
    }
    
    
    /**
     * The length goes to the driver separately from the array. It is not taken from text.length
     * here.
     */
    public static synchronized int SetDebugFileName(byte [] text,long len){
        int codeResponse = epsSHL.SetDebugFileName(text, len);
        return (codeResponse);
    }

    public static synchronized int SetTrailerFileName(byte [] text){
        int codeResponse = epsSHL.SetTrailerFileName(text);
        return (codeResponse);
    }

    /**
     * Returns nothing, so a failure while closing is not reported to the caller.
     */
    public static synchronized void ClosePrinterDriver() {
        epsSHL.ClosePrinterDriver();
    }

    public static synchronized int SetAdditionalHeader(byte [] text) {
        int codeResponse = epsSHL.SetAdditionalHeader(text);
        return (codeResponse);
    } 

    public static synchronized int SetAdditionalTrailer(byte [] text) {
        int codeResponse = epsSHL.SetAdditionalTrailer(text);
        return (codeResponse);
    } 
    
    public static synchronized int CheckPrinterHealth(int level) {
        int codeResponse = epsSHL.CheckPrinterHealth(level);
        return (codeResponse);
    } 
    
    /**
     * Turns the flag into the driver's line type: 1 for normal and 2 for double width. For
     * example, doubleWidth true sends type 2.
     */
    public static synchronized int SetHeaderLine(int line, byte [] text,
        boolean doubleWidth) {
        int type = 1;
        if (doubleWidth) type = 2;
        int codeResponse = epsSHL.SetHeaderLine(line, text, type);
        return (codeResponse);
    } 
    
    public static synchronized int Set_POSID(int POS, int OP) {
        int codeResponse = epsSHL.SetPOSID(POS, OP);
        return (codeResponse);
    } 
    
    /**
     * String getters return the driver's text as it comes, with no parsing or trimming here.
     */
    public static synchronized String GetCheckPrinterHealthText() {
        String S = epsSHL.GetCheckPrinterHealthText();
        return (S);
    } 
    
    
    public static synchronized int GetTrainingModeState() {
        int codeResponse = epsSHL.GetTrainingModeState();
        return (codeResponse);
    } 
    
    
    public static synchronized String GetFirmware() {
        String S = epsSHL.GetFirmware();
        return (S);
    } 

    
    
    
    public static synchronized String GetFiscal_ID() {
        String S = epsSHL.GetFiscal_ID();
        return (S);
    } 

    
    public static synchronized String GetDailyTotal() {
        String S = epsSHL.GetDailyTotal();
        return (S);
    } 
    
    
    
    public static synchronized String GetGrandTotal() {
        String S = epsSHL.GetGrandTotal();
        return (S);
    } 
    
    public static synchronized String GetFiscalRecVoidNumber() {
        String S = epsSHL.GetFiscalRecVoidNumber();
        return (S);
    } 
    
    public static synchronized String GetFiscalRecNumber() {
        String S = epsSHL.GetFiscalRecNumber();
        return (S);
    } 
    
    public static synchronized String GetRefundTotal() {
        String S = epsSHL.GetRefundTotal();
        return (S);
    } 
    
    public static synchronized String GetDailyFiscalRecNumber() {
        String S = epsSHL.GetDailyFiscalRecNumber();
        return (S);
    } 
    
    public static synchronized String GetDailyFiscalRecVoidNumber() {
        String S = epsSHL.GetDailyFiscalRecVoidNumber();
        return (S);
    } 
    
    public static synchronized String GetDailyNonFiscalRecNumber() {
        String S = epsSHL.GetDailyNonFiscalRecNumber();
        return (S);
    } 

    
    public static synchronized String GetDescriptionMaxLenght() {
        String S = epsSHL.GetDescriptionMaxLenght();
        return (S);
    }   
    
    public static synchronized String GetZreportNumber() {
        String S = epsSHL.GetZreportNumber();
        return (S);
    }   
  
   public static synchronized String GetCurrentTotal() {
       String S = epsSHL.GetCurrentTotal();
       return (S);
   }

   public static synchronized String GetNotPaidAmount() {
       String S = epsSHL.GetNotPaidAmount();
       return (S);
   }  
   
   public static synchronized String GetPrinterDate() {
       String S = epsSHL.GetPrinterDate();
       return (S);
    } 
   
   public static synchronized String GetDayTotalizer(int VAT_id) {
       String S = epsSHL.GetDayTotalizer(VAT_id);
       return (S);
    }

    public static synchronized String GetGrandTotalizer(int VAT_id) {
        String S = epsSHL.GetGrandTotalizer(VAT_id);
       return (S);
    } 

    public static synchronized String GetDayDiscountTotalizer() {
        String S = epsSHL.GetDayDiscountTotalizer();
        return (S);
    } 
    
    public static synchronized String GetGrandDiscountTotalizer() {
        String S = epsSHL.GetGrandDiscountTotalizer();
        return (S);
    } 
    
    public static synchronized String GetDayRefundTotalizer() {
        String S = epsSHL.GetDayRefundTotalizer();
        return (S);
    } 
    
    public static synchronized String GetGrandRefundTotalizer() {
        String S = epsSHL.GetGrandRefundTotalizer();
        return (S);
    } 
    
    public static synchronized String GetDayVoidTotalizer() {
        String S = epsSHL.GetDayVoidTotalizer();
        return (S);
    } 
    
    public static synchronized String GetGrandVoidTotalizer() {
        String S = epsSHL.GetGrandVoidTotalizer();
        return (S);
    } 

    public static synchronized int GetPrinterState() {
        int codeResponse = epsSHL.GetPrinterState();
        return (codeResponse);
    } 

    /**
     * The Thread variants are separate driver calls. This class starts no threads of its own.
     */
    public static synchronized int GetPrinterStateThread() {
        int codeResponse = epsSHL.GetPrinterStateThread();
        return (codeResponse);
    } 
    
    public static synchronized int GetEJDownloadState() {
        int codeResponse = epsSHL.GetEJDownloadState();
        return (codeResponse);
    } 
    
    public static synchronized int GetFiscalDayState() {
        int codeResponse = epsSHL.GetFiscalDayState();
        return (codeResponse);
    } 
    
    public static synchronized int GetRecJrnState() {
        int codeResponse = epsSHL.GetRecJrnState();
        return (codeResponse);
    } 
    
    public static synchronized int GetRecJrnStateThread() {
        int codeResponse = epsSHL.GetRecJrnStateThread();
        return (codeResponse);
    } 
    
    public static synchronized int GetJournalState() {
        int codeResponse = epsSHL.GetJournalState();
        return (codeResponse);
    } 
    
    public static synchronized int GetReceiptState() {
        int codeResponse = epsSHL.GetReceiptState();
        return (codeResponse);
    }

    public static synchronized int GetFreeFiscalMemory() {
        int codeResponse = epsSHL.GetFreeFiscalMemory();
        return (codeResponse);
    }

    /**
     * This class keeps no receipt state. Any needed order between BeginFiscalRec, the Rec* item
     * calls, RecTotal and EndFiscalRec is not checked here.
     */
    public static synchronized int BeginFiscalRec(int header) {
        int codeResponse = epsSHL.BeginFiscalRec(header);
        return (codeResponse);
    } 
    
    public static synchronized int EndFiscalRec(int header) {
        int codeResponse = epsSHL.EndFiscalRec(header);
        return (codeResponse);
    }     
    
    public static synchronized int DateReport(byte[] date1, byte[] date2) {
        int codeResponse = epsSHL.DateReport(date1, date2);
        return (codeResponse);
    } 
    
    public static synchronized int PrintNonFiscal(byte[] text) {
        int codeResponse = epsSHL.PrintNonFiscal(text);
        return (codeResponse);
    }     
    
    public static synchronized int PrintFiscal(byte[] text) {
        int codeResponse = epsSHL.PrintFiscal(text);
        return (codeResponse);
    }     

    /**
     * Quantity, price and VAT id are forwarded without scaling. Any unit convention for the long
     * amounts belongs to the driver.
     */
    public static synchronized int RecItem(byte[] description, int quantity, 
        long price, int VAT_id, byte[] PreLine, byte[] PostLine) {
        int codeResponse = epsSHL.RecItem(description, quantity, price, 
            VAT_id, PreLine, PostLine);
        return (codeResponse);
    }     

    public static synchronized int RecItemDiscount(byte[] description, 
        long price, int VAT_id, byte[] Preline) {
        int codeResponse = epsSHL.RecItemDiscount(description, price, 
            VAT_id, Preline);
        return (codeResponse);
    }  
    
    public static synchronized int RecItemSurcharge(byte[] description, 
        long price, int VAT_id, byte[] PreLine) {
        int codeResponse = epsSHL.RecItemSurcharge(description, price, 
            VAT_id, PreLine);
        return (codeResponse);
    } 

    public static synchronized int RecRefund(byte[] description, 
        int quantity, long price, int VAT_id, byte[] PreLine) {
        int codeResponse = epsSHL.RecRefund(description, quantity, price, 
            VAT_id, PreLine);
        return (codeResponse);
    } 

    public static synchronized int RecRefundVoid(byte[] description, 
        int quantity, long price, int VAT_id) {
        int codeResponse = epsSHL.RecRefundVoid(description, 
            quantity, price, VAT_id);
        return (codeResponse);
    } 

    
    
    public static synchronized int RecSubtotal(byte[] PostLine, long amount, int checktot){
        int codeResponse = epsSHL.RecSubtotal(PostLine,amount,checktot);
        return(codeResponse);
    }

    public static synchronized int RecTotal(byte[] description, long payment, 
        byte[] PostLine, long amount, int checktot){
        int codeResponse = epsSHL.RecTotal(description,payment,PostLine,
            amount,checktot);
        return(codeResponse);
    }

    public static synchronized int RecMessage(byte[] text){
        int codeResponse = epsSHL.RecMessage(text);
        return(codeResponse);
    }
    
    public static synchronized int RecSubtotalDiscount(byte[] description, 
        long amount, byte[] PreLine){
        int codeResponse = epsSHL.RecSubtotalDiscount(description, 
            amount, PreLine);
        return(codeResponse);
    }
    
    public static synchronized int RecSubtotalSurcharge(byte[] description, 
        long amount, byte[] PreLine){
        int codeResponse = epsSHL.RecSubtotalSurcharge(description, 
            amount, PreLine);
        return(codeResponse);
    }
    
    public static synchronized int RecSubtotalDiscountVoid(long amount,
        byte[] PreLine){
        int codeResponse = epsSHL.RecSubtotalDiscountVoid(amount, PreLine);
        return(codeResponse);
    }

    public static synchronized int RecVoid(){
        int codeResponse = epsSHL.RecVoid();
        return(codeResponse);
    }

    public static synchronized int RecNotPaid(byte[] desc, long notpayed){
        int codeResponse = epsSHL.RecNotPaid(desc, notpayed);
        return(codeResponse);
    }

    
    public static synchronized int DuplicateRec() {
        int codeResponse = epsSHL.DuplicateRec();
        return (codeResponse);
    } 

    /**
     * The reply string from the driver is returned as is.
     */
    public static synchronized String Direct_IO(String header, String text) {
        String S = epsSHL.Direct_IO(header, text);
        return (S);
    } 
    
    /**
     * dim is forwarded as given, alongside the data array.
     */
    public static synchronized int Raw_IO(int dim, byte[] data) {
        int codeResponse = epsSHL.Raw_IO(dim, data);
        return (codeResponse);
    }
    
public static synchronized int RecVoidItem(byte[] description, int quantity, 
            long price, int type, long adjustment, int VAT_id){
        int codeResponse = epsSHL.RecVoidItem(description, quantity, price, 
            type, adjustment, VAT_id);
        return(codeResponse);
    }

    public static synchronized int PeriodicTotalsReport(byte[] date_time0, 
        byte[] date_time1) {
        int codeResponse = epsSHL.PeriodicTotalsReport(date_time0, date_time1);
        return (codeResponse);
    } 
    
    public static synchronized int OrdinalReport(int startNum, int endNum) {
        int codeResponse = epsSHL.OrdinalReport(startNum, endNum);
        return (codeResponse);
    }
    
    public static synchronized int X_report() {
        int codeResponse = epsSHL.X_report();
        return (codeResponse);
    } 
    
    public static synchronized int Z_report() {
        int codeResponse = epsSHL.Z_report();
        return (codeResponse);
    }
    
    public static synchronized int BeginNonFiscal() {
        int codeResponse = epsSHL.BeginNonFiscal();
        return (codeResponse);
    }

    public static synchronized int BeginTraining() {
        int codeResponse = epsSHL.BeginTraining();
        return (codeResponse);
    }

    public static synchronized int EndNonFiscal() {
        int codeResponse = epsSHL.EndNonFiscal();
        return (codeResponse);
    }

    public static synchronized int EndTraining() {
        int codeResponse = epsSHL.EndTraining();
        return (codeResponse);
    }

    public static synchronized int SetPrinterDate(byte[] date_time) {
        int codeResponse = epsSHL.SetPrinterDate(date_time);
        return (codeResponse);
    }

    /**
     * Uses the same flag-to-type mapping as SetHeaderLine: 1 for normal and 2 for double width.
     */
    public static synchronized int SetTrailerLine(int line, byte [] text,
            boolean doubleWidth) {
        int type = 1;
        if (doubleWidth) type = 2;
        int codeResponse = epsSHL.SetTrailerLine(line, text, type);
        return (codeResponse);
    } 

    public static synchronized int resetPrinter() {
        int codeResponse = epsSHL.resetPrinter();
        return (codeResponse);
    }
    
    public static synchronized int setVATtable(){
        int codeResponse = epsSHL.setVATtable();
        return(codeResponse);
    }
    
    public static synchronized int setVATval(int VAT_id, int VAT_val){
        int codeResponse = epsSHL.setVATval(VAT_id, VAT_val);
        return(codeResponse);
    }
    
    public static synchronized int getVATval(int VAT_id){
        int codeResponse = epsSHL.getVATval(VAT_id);
        return(codeResponse);
    }

    public static synchronized int RecItemVoid(byte[] description, 
            int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine) {
        int codeResponse = epsSHL.RecItemVoid(description, quantity, price, 
            VAT_id, PreLine, PostLine);
        return (codeResponse);
    } 
   
    //get Electronic Journal data
    public static synchronized byte[] GetEJData(byte[] Zreport, int inc) {
        // The driver's byte array is returned directly, not copied.
        byte[] dati = epsSHL.GetEJData(Zreport, inc);
        return (dati);
    }
   
    
    //get Printer Information
    public static synchronized String GetPrinterInformation() {
        String s = epsSHL.GetPrinterInformation();
        return (s);
    }


    
    /**
     * The document calls below (BeginFiscalDocument, insertion, lines, removal, EndFiscalDocument)
     * share no state in this class, so their order is left to the caller.
     */
    public static synchronized int BeginFiscalDocument(long amount, int kind) {
        int codeResponse = epsSHL.BeginFiscalDocument(amount, kind);
        return (codeResponse);
    }
    
    public static synchronized int BeginInsertion(long timeout) {
        int codeResponse = epsSHL.BeginInsertion(timeout);
        return (codeResponse);
    }
    
    public static synchronized int EndInsertion() {
        int codeResponse = epsSHL.EndInsertion();
        return (codeResponse);
    }
    
    public static synchronized int PrintFiscalDocumentLine(byte[] documentLine) {
        int codeResponse = epsSHL.PrintFiscalDocumentLine(documentLine);
        return (codeResponse);
    }
       
    public static synchronized int BeginRemoval(long timeout) {
        int codeResponse = epsSHL.BeginRemoval(timeout);
        return (codeResponse);
    }
    
    public static synchronized int EndRemoval() {
        int codeResponse = epsSHL.EndRemoval();
        return (codeResponse);
    }
    
    
    public static synchronized int EndFiscalDocument() {
        int codeResponse = epsSHL.EndFiscalDocument();
        return (codeResponse);
    }
    
    public static synchronized String GetFiscalDocNumber() {
        String s = epsSHL.GetFiscalDocNumber();
        return (s);
    }

    public static synchronized String GetFiscalDocVoidNumber() {
        String s = epsSHL.GetFiscalDocVoidNumber();
        return (s);
    } 
    
    
    //****************************************
    //OPEN,CLOSE,CASHDRAWER FUNCTION
    //****************************************
  public static synchronized int OpenDrawerDriver(int port, int baudrate, 
        int parity, int databit, int stopbit, int sensor){
      // Opens the drawer port on the same shared driver object that the printer uses.
      int codeResponse = epsSHL.OpenDrawerDriver(port, baudrate, parity, 
          databit, stopbit, sensor);
      return(codeResponse);
  }

  public static synchronized void CloseDrawerDriver(){
    epsSHL.CloseDrawerDriver();
  } 
    
  /**
   * Reduces the driver's code to two values. 0 stays 0, and any other value, negatives included,
   * becomes 1. For example, a driver result of -3 returns 1, so errors cannot be told apart from
   * the other state.
   */
  public static synchronized int getCashDrawerStatus(){
    int codeResponse = epsSHL.GetDrawerState();
    if (codeResponse==0){
        return(0);
    }
    return(1);
  }

  /**
   * Same reduction as getCashDrawerStatus, applied to the Thread variant of the drawer query.
   */
  public static synchronized int getCashDrawerStatusThread(){
    int codeResponse = epsSHL.GetDrawerStateThread();
    if (codeResponse==0){
        return(0);
    }
    return(1);
  }
  public static synchronized int OpenDrawer(){
    int codeResponse = epsSHL.OpenDrawer();
    return(codeResponse);
  }
  
  public static synchronized int WaitDrawerClose(int millisec){
      // The timeout in milliseconds is forwarded as given.
      int codeResponse = epsSHL.WaitDrawerClose(millisec);
    return(codeResponse);
  }

    public static synchronized int CheckDrawerHealth(int level) {
        int codeResponse = epsSHL.CheckDrawerHealth(level);
        return (codeResponse);
    }

    public static synchronized String GetCheckDrawerHealthText() {
        String s = epsSHL.GetCheckDrawerHealthText();
        return (s);
    }

  //****************************************
  //OPEN,CLOSE,DISPLAY FUNCTION
  //****************************************
  public static synchronized int OpenDisplayDriver(int port, int baudrate, 
        int parity, int databit, int stopbit, int overwrite){
    // Opening the display does not touch the row buffers or the cursor, so text written earlier is
    // still held here.
    int codeResponse = epsSHL.OpenDisplayDriver(port, baudrate, parity, 
        databit, stopbit, overwrite);
    return(codeResponse);
  }

  public static synchronized void CloseDisplayDriver(){
    epsSHL.CloseDisplayDriver();
  }
  
    /**
     * Acts as an on/off switch rather than dimming. Below 50, it sends two blank rows but keeps
     * the buffered text. At 50 or above, it resends the buffered rows. On success the level
     * becomes 0 or 100. For example, level 30 with a driver result of 5 gives levelBrightnes 0.
     * Level 80 with a driver result of -1 keeps the earlier level.
     */
    public static synchronized int SetBrightness(int level) {
        String str1 = "";
        String str2 = "";
        int codeResponse = 0;
        if (level < 50) {
            // As wide as maxTxtColumn.
            str1 = new String(new char[maxTxtColumn]).replace('\0', ' ');
            // Both rows get the same blanks. _strRow0 and _strRow1 are left untouched, so the text
            // can be restored later.
            str2 = str1;
            // The array made here is replaced by the one changeCodePage returns, so its size has
            // no effect. The same holds for the similar pairs below.
            byte[] newBytes1 = new byte[str1.length()];
            newBytes1 = changeCodePage(trueCodePage, str1);
            byte[] newBytes2 = new byte[str2.length()];
            newBytes2 = changeCodePage(trueCodePage, str2);
            codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
            //se valore > 0 oppure 0 => funzione fatta
            if (codeResponse >= 0) codeResponse = 0;
        } else {
            // Sends the text that WriteDisplay may have buffered while the display was blanked.
            str1 = _strRow0.toString();
            str2 = _strRow1.toString();

            byte[] newBytes1 = new byte[str1.length()];
            newBytes1 = changeCodePage(trueCodePage, str1);
            byte[] newBytes2 = new byte[str2.length()];
            newBytes2 = changeCodePage(trueCodePage, str2);
            codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);

            //se valore > 0 oppure 0 => funzione fatta
            if (codeResponse >= 0) codeResponse = 100;
        }
        //se valore > 0 oppure 0 => funzione fatta
        if (codeResponse >= 0) 
            levelBrightnes = codeResponse;
        // On a driver error the earlier level is returned, not the negative code, so callers
        // cannot see the failure in the result.
        return levelBrightnes;
    }

    /**
     * Blanks both buffers and resets the cursor to column 0, row 0, then sends. Unlike
     * WriteDisplay, it sends even when levelBrightnes is 0. It returns the driver's code
     * unchanged.
     */
    public static synchronized int ClearDisplay() {
        String str1 = "";
        String str2 = "";
        int codeResponse = 0;
        
        clearText();
            
        str1 = _strRow0.toString();
        str2 = _strRow1.toString();

        byte[] newBytes1 = new byte[str1.length()];
        newBytes1 = changeCodePage(trueCodePage, str1);
        byte[] newBytes2 = new byte[str2.length()];
        newBytes2 = changeCodePage(trueCodePage, str2);
        codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);

        return (codeResponse);
    }
  
    /**
     * Reads the shared static cursor, so every instance sees the same value.
     */
    public int GetCursorX() {
        return cursorColumn;

    }

    public int GetCursorY() {
        return cursorRow;
    }

    /**
     * Accepts x equal to maxTxtColumn, unlike moveCursorAtXY. With width 20, SetCursorX(20)
     * followed by writing "A" on row 0 makes putText wrap first, so "A" lands at row 1, column 0.
     */
    public int SetCursorX(int x) {
        int err = 0;
        if (x < 0 || x > maxTxtColumn) {
            err = -1;
        } else {
            cursorColumn = x;
        }
        return err;
    }

    public int SetCursorY(int y) {
        int err = 0;
        // Exclusive upper bound: rows must be in 0..maxTxtRow-1, as in moveCursorAtXY.
        if (y < 0 || y >= maxTxtRow) {
            // If maxTxtRow is raised above 2, rows beyond 1 pass this check, but putText writes
            // any row other than 0 into the second buffer.
            err = -1;
        } else {
            cursorRow = y;
        }
        return err;
    }
  
  /**
   * The buffers are always updated. The device is written only while levelBrightnes is above 0.
   * Otherwise this returns 0, and the text appears on the next SetBrightness call with 50 or more.
   */
  public static synchronized int WriteDisplay(String text){
      int codeResponse = 0;
      String str1 = "";
      String str2 = "";

      putText (text);

      str1 = _strRow0.toString();
      str2 = _strRow1.toString();

      byte[] newBytes1 = new byte[str1.length()];
      newBytes1 = changeCodePage(trueCodePage,str1);
      byte[] newBytes2 = new byte[str2.length()];
      newBytes2 = changeCodePage(trueCodePage,str2);
      
      if (levelBrightnes >0){
        codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
      }
      
      return(codeResponse);
  }

  public static synchronized int WriteDisplayXY(int x, int y, String text) {
        // Sets the stored cursor directly, even when cursorUpdate is false, so the new position
        // lasts for later writes.
        int codeResponse = moveCursorAtXY(x,y);

        String str1 = "";
      String str2 = "";

      // Out-of-range positions return -1 before any text is buffered. With a 20-column, two-row
      // layout, (20,0) fails and (19,1) passes.
      if(codeResponse < 0 ){
        return (-1);
      }

      putText (text);

      str1 = _strRow0.toString();
      str2 = _strRow1.toString();

      byte[] newBytes1 = new byte[str1.length()];
      newBytes1 = changeCodePage(trueCodePage,str1);
      byte[] newBytes2 = new byte[str2.length()];
      newBytes2 = changeCodePage(trueCodePage,str2);
      if (levelBrightnes >0){
       codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
      }
      return(codeResponse);

    }
    
    public static synchronized int CheckHealth(int level) {
        int codeResponse = 0;
        // Checks the display, not the printer.
        codeResponse = epsSHL.CheckDisplayHealth(level);
        
        return (codeResponse);
    } 
    
    public static synchronized String GetCheckHealthText() {
        String s = epsSHL.GetCheckDisplayHealthText();
        return (s);
    }


      public int SetCursorUpdate(int value) {
          // Any positive value turns cursor updating on. Zero or a negative value turns it off.
          // The method always returns 0.
          if (value > 0) {
              cursorUpdate = true;
          } else {
              cursorUpdate = false;
          }

          return 0;
      }

      public int GetCursorUpdate() {
          if (cursorUpdate) {
              return 1;
          }
          return 0;
      }

      /**
       * Replaces both buffers with maxTxtColumn spaces, discarding their text. The cursor is not
       * reset, so it can point past a narrower new width.
       */
      private static synchronized void initStringBuffer() {
          String S = "";
          for (int i = 1; i <= maxTxtColumn; i++) {
              S = new StringBuffer(String.valueOf(S)).append(" ").toString();
          }
          _strRow0 = new StringBuffer();
          _strRow1 = new StringBuffer();
          _strRow0.append(S);
          _strRow1.append(S);
      }

      private static synchronized void clearStringBuffer(StringBuffer sb) {
          for (int i = 0; i < maxTxtColumn; i++) {
              // Needs sb to be at least maxTxtColumn long. setCharAt throws
              // StringIndexOutOfBoundsException on a shorter buffer.
              sb.setCharAt(i, ' ');
          }
      }

      private static synchronized void clearText() {
          clearStringBuffer(_strRow0);
          clearStringBuffer(_strRow1);
          cursorRow = 0;
          cursorColumn = 0;
      }

      // writes text into the row buffers starting at the cursor, wrapping and scrolling as needed
      private static synchronized void putText(String txt) {
          StringBuffer sup;

          // Works on copies, so the stored cursor changes only at the end, and only when
          // cursorUpdate is set.
          actCursorCol = cursorColumn;
          actCursorRow = cursorRow;

          // Any row other than 0 writes into the second buffer.
          if (actCursorRow == 0) {
              sup = _strRow0;
          } else {
              sup = _strRow1;
          }

          for (int i = 0; i < txt.length(); i++) {
              char ch = txt.charAt(i);
              // A carriage return goes back to column 0 on the same row. A line feed goes to
              // column 0 of the next row through cambiaRiga, so "\r\n" acts the same as "\n".
              if (ch == '\n' || ch == '\r') {
                  if (ch == '\r') {
                      actCursorCol = 0;
                  } else 
                  {
                      cambiaRiga();
                      // After cambiaRiga the working row is always 1, either moved down from row 0
                      // or scrolled in place, so the second buffer is the target.
                      sup =  _strRow1;
                  }
              }  else {
                  // Wrapping happens only when another character arrives. Writing exactly 20
                  // characters on a 20-wide row leaves the column at 20 without scrolling. A 21st
                  // character on row 1 scrolls row 1 up and is written at row 1, column 0.
                  if (actCursorCol >= maxTxtColumn) 
                  {
                      cambiaRiga();
                      sup =  _strRow1;
                  }
                  // Overwrites in place, so the row keeps its fixed length.
                  sup.setCharAt(actCursorCol, ch);
                  actCursorCol++;
              }
          }

          if (cursorUpdate) {
              cursorColumn = actCursorCol;
              cursorRow = actCursorRow;
          }
      }

      /**
       * Always resets the column. From row 0 it moves to row 1. From row 1 it stays on row 1 and
       * scrolls. Case 1 falls through into the empty default.
       */
      private static synchronized void cambiaRiga() {
          actCursorCol = 0;
          switch (actCursorRow) {

              case 0:
                  actCursorRow = 1;
                  break;
              case 1:
                  scrollRighe();
              default:
          }
      }

      /**
       * Drops row 0's first maxTxtColumn characters, then appends row 1, so row 0 keeps its length
       * only when it was exactly that wide. For example, rows "HELLO" and "WORLD" become "WORLD"
       * and blanks.
       */
      private static synchronized void scrollRighe() {
          _strRow0.delete(0, maxTxtColumn);
          _strRow0.append(_strRow1.toString());
          clearStringBuffer(_strRow1);
      }



  /**
   * Rebuilds both buffers at the new width, discarding displayed text. The cursor values are kept
   * as they are.
   */
  public void setMaxTxtColumn(int value) {
      maxTxtColumn = value;
      initStringBuffer();
  }

  public void setMaxTxtRow(int value) {
      // Affects only the range checks in SetCursorY and moveCursorAtXY.
      maxTxtRow = value;
  }
  
  private static synchronized int moveCursorAtXY(int col, int row) {

      // Both bounds are exclusive here, so a valid column is from 0 to maxTxtColumn-1.
      if (col < 0 || col >= maxTxtColumn || row < 0 || row >= maxTxtRow) {
          return -1;
      }
      cursorColumn = col;
      cursorRow = row;

      return 0;
  }
  
  
    /*
    *   ELECTRONIC JOURNAL FUNCTION
    */
    public static synchronized int OpenElectronicJournalDriver(int port, 
        int baudrate, int parity, int databit, int stopbit, int notused) {
        // The last argument is forwarded as given.
        int codeResponse = epsSHL.OpenElectronicJournalDriver(port, baudrate, parity,
            databit, stopbit, notused);
        return (codeResponse);
    } 

    public static synchronized void CloseElectronicJournalDriver() {
        epsSHL.CloseElectronicJournalDriver();
    } 

    public static synchronized int InitializeMedium() {
        int codeResponse = epsSHL.InitializeMedium();
        return (codeResponse);
    } 

    public static synchronized String GetStatus() {
        String S = epsSHL.GetStatus();
        return (S);
    } 
    
    public static synchronized String GetStatusThread() {
        String S = epsSHL.GetStatusThread();
        return (S);
    } 

    public static synchronized int PrintContentByDate(byte[] fromMarker,
            byte[] toMarker) {
        int codeResponse = epsSHL.PrintContentByDate(fromMarker, toMarker);
        return (codeResponse);
    } 

    public static synchronized int PrintContentByNumber(byte[] fromMarker, 
        byte[] toMarker) {
        int codeResponse = epsSHL.PrintContentByNumber(fromMarker, toMarker);
        return (codeResponse);
    } 

    public static synchronized byte[] QueryContentByDate(byte[] fromMarker, 
        byte[] toMarker, int inc) {
        // inc is forwarded as given, and the driver's array is returned directly.
        byte[] dati = epsSHL.QueryContentByDate(fromMarker, toMarker, inc);
        return (dati);
    }
    
    public static synchronized byte[] QueryContentByNumber(byte[] fromMarker,
        byte[] toMarker, int inc) {
        byte[] dati = epsSHL.QueryContentByNumber(fromMarker,toMarker,inc);
        return (dati);
    }

    public static void setCodePage(String newCP) {
           // Not validated here. An unusable name is only noticed inside changeCodePage on the
           // next display write.
           trueCodePage = newCP;
    }

    /**
     * On any exception from the conversion, for instance an unknown code page name, the text is
     * encoded with the platform default charset instead.
     */
    private static byte[] changeCodePage(String newCP, String oldStr) {
        // This array is discarded on both paths. The result always comes from one of the two
        // getBytes calls.
        byte[] newBytes = new byte[oldStr.length()];
        try {
            newBytes = oldStr.getBytes(newCP);
            return newBytes;
        } catch (Exception e) {
            return oldStr.getBytes();
        }
    }
}
