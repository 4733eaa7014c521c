/*
 * Exposes one shared driver object through static synchronized methods for a fiscal receipt
 * printer, fiscal documents, a cash drawer, a two-row customer display and an electronic journal;
 * most methods pass their arguments straight to the driver and return its result unchanged. The
 * display part keeps its own text model in two row buffers of maxTxtColumn characters and a
 * cursor. WriteDisplay and WriteDisplayXY place text into those buffers through putText, encode
 * each row with the configured code page and send both rows together. The driver and buffers are
 * static but created in the constructor, so an instance must exist before any static method runs,
 * and each new instance replaces the driver and blanks the rows.
 */
package epson;

import epson.sharedLibrary.epsonDriver5;

public class epsonCashUtil5
{
    /**
     * Single driver used by every method; it stays null until the constructor runs, so a static
     * call made before any instance exists throws NullPointerException.
     */
    private static epsonDriver5 epsSHL;
    /**
     * Width of each display row; initStringBuffer sizes both buffers from it, so change it through
     * setMaxTxtColumn, which rebuilds them.
     */
    private static int maxTxtColumn = 20;
    /**
     * Only bounds the row checks in SetCursorY and moveCursorAtXY; putText addresses just the two
     * buffers whatever this holds.
     */
    private static int maxTxtRow = 2;
    /**
     * When false, putText works on a copy of the cursor and leaves the stored one in place, so
     * consecutive WriteDisplay calls start from the same position.
     */
    private static boolean cursorUpdate = false;
    /**
     * Text model of the first display row; always maxTxtColumn characters long, edited in place
     * with setCharAt rather than appended to.
     */
    private static StringBuffer _strRow0;
    /**
     * Text model of the second row; scrollRighe copies it into the first row and then blanks it.
     */
    private static StringBuffer _strRow1;
    /**
     * Persistent cursor row: 0 selects the first buffer, any other value the second.
     */
    private static int cursorRow = 0;
    private static int cursorColumn = 0;
    /**
     * Working cursor used while putText walks the text; copied back to cursorColumn and cursorRow
     * only when cursorUpdate is set.
     */
    private static int actCursorCol;
    private static int actCursorRow;
    /**
     * Simulated brightness: 100 after construction, 0 after a successful blanking in
     * SetBrightness; both write methods skip the driver while it is 0.
     */
    private static int levelBrightnes;
    /**
     * Charset name applied by changeCodePage to every row sent to the display; changed only
     * through setCodePage.
     */
    private static String trueCodePage = "";

    public epsonCashUtil5()
    {
        // Replaces the shared driver for all static callers, including any driver already opened
        // by an earlier instance.
        epsSHL=new epsonDriver5();
        levelBrightnes=100;
        // Starts the display model with two blank rows; the cursor fields keep whatever values
        // they already had.
        initStringBuffer();
    }
    
      //##################################################################
     //#########################EPSON DRIVERS############################
    //##################################################################
    
//Stampante FISCALE SCONTRINI
    
    //open::::::::::::::::::::::::::::::::
    public static synchronized int OpenPrinterDriver(int port, int baudrate, int parity, int databit, int stopbit, String POSID, int Z_day_total, int fixed_payment_line){
        int codeResponse;
        // Port and line settings go to the driver unvalidated; the result is the driver's code as
        // is.
        codeResponse=epsSHL.OpenPrinterDriver(port, baudrate, parity, databit, stopbit, POSID, Z_day_total, fixed_payment_line);
        return codeResponse;
    }

    //Command::::::::::::::::::::::::::::::::
    public static synchronized int SetDebugFileName(byte[] text, long len){
        int codeResponse;
        // len travels separately from the array and is not compared with text.length here.
        codeResponse=epsSHL.SetDebugFileName(text, len);
        return codeResponse;
    }
    
    //Command::::::::::::::::::::::::::::::::
    public static synchronized int SetTrailerFileName(byte[] text){
        int codeResponse;
        codeResponse=epsSHL.SetTrailerFileName(text);
        return codeResponse;
    }
    
    //close::::::::::::::::::::::::::::::::
    public static synchronized void ClosePrinterDriver(){
        // No return value, so a close failure cannot be seen through this method.
        epsSHL.ClosePrinterDriver();
    }

    //Intestazioni::::::::::::::::::::::::::::::::
    public static synchronized int SetAdditionalHeader(byte[] text){
        int codeResponse;
        codeResponse=epsSHL.SetAdditionalHeader(text);
        return codeResponse;
    }
    
    public static synchronized int SetAdditionalTrailer(byte[] text){
        int codeResponse;
        codeResponse=epsSHL.SetAdditionalTrailer(text);
        return codeResponse;
    }
    
    //Status funzioni::::::::::::::::::::::::::::::::
    public static synchronized int CheckPrinterHealth(int level){
        int codeResponse;
        codeResponse=epsSHL.CheckPrinterHealth(level);
        return codeResponse;
    }
    
    public static synchronized int SetHeaderLine(int line, byte[] text, boolean doubleWidth){
        // Maps the boolean onto the driver's line type: 1 for normal width, 2 for double width.
        int type = 1;
        if(doubleWidth)
          type = 2;   
        int codeResponse;
        // line and text are forwarded unchecked; any range rule on the line number is left to the
        // driver.
        codeResponse=epsSHL.SetHeaderLine(line, text, type);
        
        return codeResponse;
    }
    
    public static synchronized int Set_POSID(int POS, int OP){
        int codeResponse;
        // Both identifiers go to the driver's SetPOSID unchanged.
        codeResponse=epsSHL.SetPOSID(POS,OP);
        return codeResponse;
    }
    
    //Status funzioni::::::::::::::::::::::::::::::::
    public static synchronized String GetCheckPrinterHealthText(){
        String S;
        // Text describing the result of the last CheckPrinterHealth call, as the driver reports
        // it.
        S=epsSHL.GetCheckPrinterHealthText();
        return S;
    }

    public static synchronized int GetTrainingModeState(){
        int codeResponse;
        codeResponse=epsSHL.GetTrainingModeState();
        return codeResponse;
    }
    
    public static synchronized String GetFirmware(){
        String S;
        S=epsSHL.GetFirmware();
        return S;
    }

    public static synchronized String GetFiscal_ID(){
        String S;
        S=epsSHL.GetFiscal_ID();
        return S;
    }

    /**
     * Counters and totals arrive as strings from the driver and are returned without parsing, so
     * any number formatting is the driver's.
     */
    public static synchronized String GetDailyTotal(){
        String S;
        S=epsSHL.GetDailyTotal();
        return S;
    }

    public static synchronized String GetGrandTotal(){
        String S;
        S=epsSHL.GetGrandTotal();
        return S;
    }

    public static synchronized String GetFiscalRecVoidNumber(){
        String S;
        S=epsSHL.GetFiscalRecVoidNumber();
        return S;
    }

    public static synchronized String GetFiscalRecNumber(){
      String S;
      S=epsSHL.GetFiscalRecNumber();
      return S;
    }
 
    public static synchronized String GetRefundTotal(){
        String S;
        S=epsSHL.GetRefundTotal();
        return S;
    }

    public static synchronized String GetDailyFiscalRecNumber(){
        String S;
        S=epsSHL.GetDailyFiscalRecNumber();
        return S;
    }

    public static synchronized String GetDailyFiscalRecVoidNumber(){
        String S;
        S=epsSHL.GetDailyFiscalRecVoidNumber();
        return S;
    }
 
    public static synchronized String GetDailyNonFiscalRecNumber(){
        String S;
        S=epsSHL.GetDailyNonFiscalRecNumber();
        return S;
    }

    public static synchronized String GetDescriptionMaxLenght(){
        String S;
        S=epsSHL.GetDescriptionMaxLenght();
        return S;
    }

    public static synchronized String GetZreportNumber(){
        String S;
        S=epsSHL.GetZreportNumber();
        return S;
    }
    
    public static synchronized String GetCurrentTotal(){
        String S;
        S=epsSHL.GetCurrentTotal();
        return S;
    }

    public static synchronized String GetNotPaidAmount(){
        String S;
        S=epsSHL.GetNotPaidAmount();
        return S;
    }

    public static synchronized String GetPrinterDate(){
        String S;
        S=epsSHL.GetPrinterDate();
        return S;
    }

    public static synchronized String GetDayTotalizer(int VAT_id){
        // VAT_id selects the totalizer inside the driver; no range check is made here.
        String S;
        S=epsSHL.GetDayTotalizer(VAT_id);
        return S;
    }
    
    public static synchronized String GetGrandTotalizer(int VAT_id){
        String S;
        S=epsSHL.GetGrandTotalizer(VAT_id);
        return S;
    }

    public static synchronized String GetDayDiscountTotalizer(){
        String S;
        S=epsSHL.GetDayDiscountTotalizer();
        return S;
    }    
    
    public static synchronized String GetGrandDiscountTotalizer(){
        String S;
        S=epsSHL.GetGrandDiscountTotalizer();
        return S;
    }    
    
    public static synchronized String GetDayRefundTotalizer(){
        String S;
        S=epsSHL.GetDayRefundTotalizer();
        return S;
    }    

    public static synchronized String GetGrandRefundTotalizer(){
        String S;
        S=epsSHL.GetGrandRefundTotalizer();
        return S;
    }    
    
    public static synchronized String GetDayVoidTotalizer(){
        String S;
        S=epsSHL.GetDayVoidTotalizer();
        return S;
    }    

    public static synchronized String GetGrandVoidTotalizer(){
        String S;
        S=epsSHL.GetGrandVoidTotalizer();
        return S;
    }    

    public static synchronized int GetPrinterState(){
        int codeResponse;
        codeResponse=epsSHL.GetPrinterState();
        return codeResponse;
    }    

    /**
     * Forwards to the driver's thread variant of the state query; the plain GetPrinterState above
     * calls the other driver method.
     */
    public static synchronized int GetPrinterStateThread(){
        int codeResponse;
        codeResponse=epsSHL.GetPrinterStateThread();
        return codeResponse;
    }    

    public static synchronized int GetEJDownloadState(){
        int codeResponse;
        codeResponse=epsSHL.GetEJDownloadState();
        return codeResponse;
    }    

    public static synchronized int GetFiscalDayState(){
        int codeResponse;
        codeResponse=epsSHL.GetFiscalDayState();
        return codeResponse;
    }    

    public static synchronized int GetRecJrnState(){
        int codeResponse;
        codeResponse=epsSHL.GetRecJrnState();
        return codeResponse;
    }    

    public static synchronized int GetRecJrnStateThread(){
        int codeResponse;
        codeResponse=epsSHL.GetRecJrnStateThread();
        return codeResponse;
    }    

    public static synchronized int GetJournalState(){
        int codeResponse;
        codeResponse=epsSHL.GetJournalState();
        return codeResponse;
    }    

    public static synchronized int GetReceiptState(){
        int codeResponse;
        codeResponse=epsSHL.GetReceiptState();
        return codeResponse;
    }    

    public static synchronized int GetFreeFiscalMemory(){
        int codeResponse;
        codeResponse=epsSHL.GetFreeFiscalMemory();
        return codeResponse;
    }    

    //Funzioni di stampa scontrino::::::::::::::::::::::::::::::::
    public static synchronized int BeginFiscalRec(int header){
        int codeResponse;
        // header is passed through as an int; EndFiscalRec below takes the same kind of argument.
        codeResponse=epsSHL.BeginFiscalRec(header);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int EndFiscalRec(int header){
        int codeResponse;
        codeResponse=epsSHL.EndFiscalRec(header);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int DateReport(byte[] date1, byte[] date2){
        int codeResponse;
        // Both dates are raw byte arrays; their format is whatever the driver expects.
        codeResponse=epsSHL.DateReport(date1, date2);
        return codeResponse;
    }
    
    //------------------------------------------------------------
    public static synchronized int PrintNonFiscal(byte[] text){
        int codeResponse;
        codeResponse=epsSHL.PrintNonFiscal(text);
        return codeResponse;
    }
    
    //------------------------------------------------------------
    public static synchronized int PrintFiscal(byte[] text){
        int codeResponse;
        codeResponse=epsSHL.PrintFiscal(text);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecItem(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine){
        int codeResponse;
        // price is a long and quantity an int, forwarded without scaling or conversion.
        codeResponse=epsSHL.RecItem(description, quantity, price, VAT_id, PreLine, PostLine);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecItemDiscount(byte[] description, long price, int VAT_id, byte[] Preline){
        int codeResponse;
        codeResponse=epsSHL.RecItemDiscount(description, price, VAT_id, Preline);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecItemSurcharge(byte[] description, long price, int VAT_id, byte[] PreLine){
        int codeResponse;
        codeResponse=epsSHL.RecItemSurcharge(description, price, VAT_id, PreLine);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecRefund(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine){
        int codeResponse;
        codeResponse=epsSHL.RecRefund(description, quantity, price, VAT_id, PreLine);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecRefundVoid(byte[] description, int quantity, long price, int VAT_id){
        int codeResponse;
        codeResponse=epsSHL.RecRefundVoid(description, quantity, price, VAT_id);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecSubtotal(byte[] PostLine, long amount, int checktot){
        int codeResponse;
        // checktot is forwarded as an int flag; the subtotal is not computed here.
        codeResponse=epsSHL.RecSubtotal(PostLine, amount, checktot);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecTotal(byte[] description, long payment, byte[] PostLine, long amount, int checktot){
        int codeResponse;
        // payment and amount are both longs handed to the driver together with the optional
        // PostLine bytes.
        codeResponse=epsSHL.RecTotal(description, payment, PostLine, amount, checktot);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecMessage(byte[] text){
        int codeResponse;
        codeResponse=epsSHL.RecMessage(text);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecSubtotalDiscount(byte[] description, long amount, byte[] PreLine){
        int codeResponse;
        codeResponse=epsSHL.RecSubtotalDiscount(description, amount, PreLine);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecSubtotalSurcharge(byte[] description, long amount, byte[] PreLine){
        int codeResponse;
        codeResponse=epsSHL.RecSubtotalSurcharge(description, amount, PreLine);
        return codeResponse;
    }
 
    //------------------------------------------------------------
    public static synchronized int RecSubtotalDiscountVoid(long amount, byte[] PreLine){
        int codeResponse;
        codeResponse=epsSHL.RecSubtotalDiscountVoid(amount, PreLine);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecVoid(){
        // Takes no arguments; it acts on whatever receipt the driver currently has open.
        int codeResponse;
        codeResponse=epsSHL.RecVoid();
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecNotPaid(byte[] desc, long notpayed){
        int codeResponse;
        codeResponse=epsSHL.RecNotPaid(desc, notpayed);
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int DuplicateRec(){
        int codeResponse;
        codeResponse=epsSHL.DuplicateRec();
        return codeResponse;
    }

    //Comunicazione IO::::::::::::::::::::::::::::::::
    public static synchronized String Direct_IO(String header, String text){
        String strResponse;
        // Header and text strings are sent as given and the driver's reply string is returned
        // directly.
        strResponse=epsSHL.Direct_IO(header, text);
        return strResponse;
    }

    public static synchronized int Raw_IO(int dim, byte[] data){
        int codeResponse;

        // dim is passed alongside data and is not compared with data.length before the call.
        codeResponse=epsSHL.Raw_IO(dim, data);
        
        return codeResponse;
    }

    //------------------------------------------------------------
    public static synchronized int RecVoidItem(byte[] description, int quantity, long price, int type, long adjustment, int VAT_id){
        int codeResponse;
        // type and adjustment are forwarded unchanged next to the item fields.
        codeResponse=epsSHL.RecVoidItem(description, quantity, price, type, adjustment, VAT_id);
        return codeResponse;
    }
    
    //------------------------------------------------------------
    public static synchronized int PeriodicTotalsReport(byte[] date_time0, byte[] date_time1){
        int codeResponse;
        codeResponse=epsSHL.PeriodicTotalsReport(date_time0, date_time1);
        return codeResponse;
    }

    public static synchronized int OrdinalReport(int startNum, int endNum){
        int codeResponse;
        codeResponse=epsSHL.OrdinalReport(startNum, endNum);
        return codeResponse;
    }

    public static synchronized int X_report(){
        int codeResponse;
        codeResponse=epsSHL.X_report();
        return codeResponse;
    }

    public static synchronized int Z_report(){
        int codeResponse;
        codeResponse=epsSHL.Z_report();
        return codeResponse;
    }

    public static synchronized int BeginNonFiscal(){
        int codeResponse;
        codeResponse=epsSHL.BeginNonFiscal();
        return codeResponse;
    }

    public static synchronized int BeginTraining(){
        int codeResponse;
        codeResponse=epsSHL.BeginTraining();
        return codeResponse;
    }

    public static synchronized int EndNonFiscal(){
        int codeResponse;
        codeResponse=epsSHL.EndNonFiscal();
        return codeResponse;
    }

    public static synchronized int EndTraining(){
        int codeResponse;
        codeResponse=epsSHL.EndTraining();
        return codeResponse;
    }
    
    public static synchronized int SetPrinterDate(byte[] date_time){
        int codeResponse;
        codeResponse=epsSHL.SetPrinterDate(date_time);
        return codeResponse;
    }
    
    public static synchronized int SetTrailerLine(int line, byte[] text, boolean doubleWidth){
        int type = 1;
        if(doubleWidth)
          type = 2;   
        int codeResponse;
        // Same width mapping as SetHeaderLine: type 2 when doubleWidth is true, otherwise 1.
        codeResponse=epsSHL.SetTrailerLine(line, text, type);
        return codeResponse;
    }

    public static synchronized int resetPrinter(){
        int codeResponse;
        codeResponse=epsSHL.resetPrinter();
        return codeResponse;
    }

    public static synchronized int setVATtable(){
        int codeResponse;
        codeResponse=epsSHL.setVATtable();
        return codeResponse;
    }
    public static synchronized int setVATval(int VAT_id, int VAT_val){
        // Both the VAT slot and its value go through as ints.
        int codeResponse;
        codeResponse=epsSHL.setVATval(VAT_id, VAT_val);
        return codeResponse;
    }
    public static synchronized int getVATval(int VAT_id){
        int codeResponse;
        codeResponse=epsSHL.getVATval(VAT_id);
        return codeResponse;
    }

    public static synchronized int RecItemVoid(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine){
        int codeResponse;
        codeResponse=epsSHL.RecItemVoid(description, quantity, price, VAT_id, PreLine, PostLine);
        return codeResponse;
    }
    
    public static synchronized byte[] GetEJData(byte[] Zreport, int inc){
        byte[] codeResponse;
        // Returns the driver's array itself; inc is forwarded as given.
        codeResponse=epsSHL.GetEJData(Zreport, inc);
        return codeResponse;
    }

    public static synchronized String GetPrinterInformation(){
        String codeResponse;
        codeResponse=epsSHL.GetPrinterInformation();
        return codeResponse;
    }
    
      //##################################################################
     //###############Documenti Fiscali per Importo Erogato###############
    //##################################################################
    
    public static synchronized int BeginFiscalDocument(long amount, int kind){
        int codeResponse;
        // amount and kind open a fiscal document; the insertion, line and removal calls below
        // forward to matching driver methods.
        codeResponse=epsSHL.BeginFiscalDocument(amount, kind);
        return codeResponse;
    }
    
    public static synchronized int BeginInsertion(long timeout){
        // The timeout is forwarded unchanged as a long.
        int codeResponse;
        codeResponse=epsSHL.BeginInsertion(timeout);
        return codeResponse;
    }
    
    public static synchronized int EndInsertion(){
        int codeResponse;
        codeResponse=epsSHL.EndInsertion();
        return codeResponse;
    }
    
    public static synchronized int PrintFiscalDocumentLine(byte[] documentLine){
        int codeResponse;
        codeResponse=epsSHL.PrintFiscalDocumentLine(documentLine);
        return codeResponse;
    }
    
    public static synchronized int BeginRemoval(long timeout){
        int codeResponse;
        codeResponse=epsSHL.BeginRemoval(timeout);
        return codeResponse;
    }
    
    public static synchronized int EndRemoval(){
        int codeResponse;
        codeResponse=epsSHL.EndRemoval();
        return codeResponse;
    }
    
    public static synchronized int EndFiscalDocument(){
        int codeResponse;
        codeResponse=epsSHL.EndFiscalDocument();
        return codeResponse;
    }

    public static synchronized String GetFiscalDocNumber(){
        String codeResponse;
        codeResponse=epsSHL.GetFiscalDocNumber();
        return codeResponse;
    }

    public static synchronized String GetFiscalDocVoidNumber(){
        String codeResponse;
        codeResponse=epsSHL.GetFiscalDocVoidNumber();
        return codeResponse;
    }
    
      //##################################################################
     //###########################CASH DRAWER############################
    //##################################################################
    
    public static synchronized int OpenDrawerDriver(int port, int baudrate, int parity, int databit, int stopbit, int sensor){
        int codeResponse;
        // sensor is the extra drawer setting; the others match the printer's serial parameters.
        codeResponse=epsSHL.OpenDrawerDriver(port, baudrate, parity, databit, stopbit, sensor);
        return codeResponse;
    }

    public static synchronized void CloseDrawerDriver(){
        epsSHL.CloseDrawerDriver();
    }

    public static synchronized int getCashDrawerStatus(){
        int codeResponse;
        // Any nonzero driver state, negative codes included, is collapsed to 1, so callers see
        // only 0 or 1; for example a driver result of -3 is returned as 1.
        codeResponse=epsSHL.GetDrawerState();
        if(codeResponse==0) codeResponse=0;
        else codeResponse=1;
        return codeResponse;
    }

    public static synchronized int getCashDrawerStatusThread(){
        int codeResponse;
        // Same 0-or-1 collapse as getCashDrawerStatus, applied to the driver's thread variant.
        codeResponse=epsSHL.GetDrawerStateThread();
        if(codeResponse==0) codeResponse=0;
        else codeResponse=1;
        return codeResponse;
    }

    public static synchronized int OpenDrawer(){
        int codeResponse;
        codeResponse=epsSHL.OpenDrawer();
        return codeResponse;
    }
    
    public static synchronized int WaitDrawerClose(int millisec){
        int codeResponse;
        // millisec is forwarded unchanged; this method adds no waiting of its own.
        codeResponse=epsSHL.WaitDrawerClose(millisec);
        return codeResponse;
    }
    
    //Status funzioni::::::::::::::::::::::::::::::::
    public static synchronized int CheckDrawerHealth(int level){
        int codeResponse;
        codeResponse=epsSHL.CheckDrawerHealth(level);
        return codeResponse;
    }
    
    //Status funzioni::::::::::::::::::::::::::::::::
    public static synchronized String GetCheckDrawerHealthText(){
        String s;
        s=epsSHL.GetCheckDrawerHealthText();
        return s;
    }

      //##################################################################
     //###########################DISPLAY DRIVER##########################
    //##################################################################
    
    //Open functions
    public static synchronized int OpenDisplayDriver(int port, int baudrate, int parity, int databit, int stopbit, int overwrite)
    {
        int codeResponse;
        // overwrite is forwarded as the last driver setting.
        codeResponse=epsSHL.OpenDisplayDriver(port, baudrate, parity, databit, stopbit, overwrite);

        return codeResponse;
    }
    
    //close
    public static synchronized void CloseDisplayDriver(){
        epsSHL.CloseDisplayDriver();
    }

    //------------------------------------------------------------
    //Funzioni display
    public static synchronized int SetBrightness(int level){
        // Brightness is emulated by content: the driver only ever receives rows, never a level.
        String str1="";
        String str2="";
        int codeResponse;
        byte[] newBytes1;

        // Any level from 0 to 49, negatives included, blanks the display; 50 and above restore the
        // buffered text.
        if(level<50) // spegne
        {
            // As wide as maxTxtColumn.
            str1 = new String(new char[maxTxtColumn]).replace('\0', ' ');
            str2 = str1;
            newBytes1 = new byte[str1.length()];
            newBytes1 = changeCodePage(trueCodePage, str1);
            
            byte[] newBytes2 = new byte[str2.length()];
            newBytes2 = changeCodePage(trueCodePage, str2);

            // Only the display is blanked; the buffers keep their text, so a later call with 50 or
            // more shows it again.
            codeResponse=epsSHL.WriteDisplay(newBytes1, newBytes2);
            // A non-negative driver result is turned into level 0, which then makes the write
            // methods skip the driver.
            if(codeResponse>=0) codeResponse=0;
        }
        else
        {
            // Resends the current buffers, so text written while the level was 0 appears now.
            str1 = _strRow0.toString();
            str2 = _strRow1.toString();

            newBytes1 = new byte[str1.length()];
            newBytes1 = changeCodePage(trueCodePage, str1);
            
            byte[] newBytes2 = new byte[str2.length()];
            newBytes2 = changeCodePage(trueCodePage, str2);
            
            codeResponse=epsSHL.WriteDisplay(newBytes1, newBytes2);
            // Success always records 100, whatever level was asked for; a request of 75 stores and
            // returns 100.
            if(codeResponse>=0) codeResponse=100;
        }
        // A negative driver result leaves the stored level untouched, so the caller gets the
        // previous level back rather than the error code.
        if(codeResponse>=0) levelBrightnes=codeResponse;
        
        return levelBrightnes;
    }
    
    //------------------------------------------------------------
    //Clear
    public static synchronized int ClearDisplay(){
        String str1="";
        String str2="";

        byte[] newBytes1;

        // Blanks both buffers and moves the cursor to column 0, row 0 before anything is sent.
        clearText();

        str1 = _strRow0.toString();
        str2 = _strRow1.toString();

        newBytes1 = new byte[str1.length()];
        newBytes1 = changeCodePage(trueCodePage, str1);
        
        byte[] newBytes2 = new byte[str2.length()];
        newBytes2 = changeCodePage(trueCodePage, str2);
        
        int codeResponse;
        // Unlike WriteDisplay, this sends even while the level is 0, so clearing always reaches
        // the driver.
        codeResponse=epsSHL.WriteDisplay(newBytes1, newBytes2);
        
        return codeResponse; 
    }

    //------------------------------------------------------------
    //Funzioni display
    public int GetCursorX(){
        // Reads the shared static cursor, so every instance reports the same position.
        return cursorColumn;
    }

    //------------------------------------------------------------
    //Funzioni display
    public int GetCursorY(){
        return cursorRow;
    }
    
    //------------------------------------------------------------
    //Funzioni display
    public int SetCursorX(int x){
         // Accepts x equal to maxTxtColumn; with a width of 20 and x = 20, putText wraps to the
         // next row before writing the first character.
         if ((x < 0) || (x > maxTxtColumn))
             return -1;
         cursorColumn = x;
         return 0;
    }

    //------------------------------------------------------------
    //Funzioni display
    public int SetCursorY(int y){
        // Accepts 0 to maxTxtRow - 1. putText writes to the first row only for row 0 and to
        // the second row for any other value.
        if ((y < 0) || (y >= maxTxtRow))
            return -1;
        cursorRow = y;
        return 0;
    }
    
    //------------------------------------------------------------
    //Funzioni display
    public static synchronized int WriteDisplay(String text){

        int codeResponse=0;
        String str1="";
        String str2="";

        byte[] newBytes1;

        // Writes from the stored cursor into the buffers, wrapping and scrolling as needed.
        putText(text);
        str1 = _strRow0.toString();
        str2 = _strRow1.toString();

        newBytes1 = new byte[str1.length()];
        newBytes1 = changeCodePage(trueCodePage, str1);

        byte[] newBytes2 = new byte[str2.length()];
        newBytes2=changeCodePage(trueCodePage, str2);
        
        if(levelBrightnes>0){   // se intensita' != 0 manda al display...
            // When the level is 0, the buffers still change and 0 is returned without a driver
            // call.
            codeResponse=epsSHL.WriteDisplay(newBytes1, newBytes2);
        }
        
        return codeResponse;
    }
    
    //------------------------------------------------------------
    //Funzioni display
    public static synchronized int WriteDisplayXY(int x, int y, String text){
        int codeResponse;

        // Stores x and y as the persistent cursor even when cursorUpdate is false, unlike putText.
        codeResponse=moveCursorAtXY(x, y);
        
        // A bad position aborts before the buffers are touched.
        if(codeResponse<0) return -1;

        String str1="";
        String str2="";

        byte[] newBytes1;

        putText(text);
        str1 = _strRow0.toString();
        str2 = _strRow1.toString();

        newBytes1 = new byte[str1.length()];
        newBytes1 = changeCodePage(trueCodePage, str1);

        byte[] newBytes2 = new byte[str2.length()];
        newBytes2 = changeCodePage(trueCodePage, str2);
        
        if(levelBrightnes>0){   // se intensita' != 0 manda al display...
            codeResponse=epsSHL.WriteDisplay(newBytes1, newBytes2);
        }
        // Holds 0 from moveCursorAtXY when the send was skipped at level 0, otherwise the driver's
        // code.
        return codeResponse;
    }

    //------------------------------------------------------------
    //Funzioni display
    public static synchronized int CheckHealth(int level){
        int codeResponse=0;

        // Runs the display's health check; GetCheckHealthText returns the driver's text for it.
        codeResponse=epsSHL.CheckDisplayHealth(level);
        
        return codeResponse;
    }
    
    //------------------------------------------------------------
    //Funzioni display
    public static synchronized String GetCheckHealthText(){
        String s;
        s=epsSHL.GetCheckDisplayHealthText();
        return s;
    }

    //------------------------------------------------------------
    //Funzioni display
    public int SetCursorUpdate(int value){
        // Any positive value enables cursor tracking; 0 and negatives disable it.
        if(value>0) cursorUpdate = true;
        else cursorUpdate = false;
        return 0;
    }

    //------------------------------------------------------------
    //Funzioni display
    public int GetCursorUpdate(){
        // Reports the flag as 1 or 0 rather than the value that was passed in.
        if(cursorUpdate) return 1;
        else return 0;
    }

    private static synchronized void initStringBuffer(){
        String S="";
        // Builds maxTxtColumn spaces, for example 20 spaces for the default width; with a width of
        // 0 or less the loop never runs and both rows are empty.
        for (int i = 1; i <= maxTxtColumn-0; i++)
            S = S + " ";
        // Fresh buffers replace the old ones, so any displayed text is discarded; the cursor is
        // not reset.
        _strRow0=new StringBuffer();
        _strRow1=new StringBuffer();
        _strRow0.append(S); 
        _strRow1.append(S); 
    }
    
    private static synchronized void clearStringBuffer(StringBuffer sb){
        // Requires sb to be at least maxTxtColumn long, or setCharAt throws
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < maxTxtColumn; i++)
             sb.setCharAt(i, ' ');
    }
             
    private static synchronized void clearText(){
        clearStringBuffer(_strRow0);
        clearStringBuffer(_strRow1);
        // Reset cursor row and column
        cursorRow = 0;
        cursorColumn = 0;
    }

    private static synchronized void putText(String txt){
        // Works on copies so the stored cursor changes only through the copy-back at the end.
        actCursorCol = cursorColumn;
        actCursorRow = cursorRow;
        StringBuffer sup;
        // Row 0 selects the first buffer and any other row the second.
        if(actCursorRow == 0) sup=_strRow0;
        else sup=_strRow1;
        char ch;
        for (int i = 0; i < txt.length(); i++){
             ch = txt.charAt(i);
             // Control characters are never stored: a carriage return moves to column 0 of the
             // same row, and a line feed moves down through cambiaRiga.
             if ((ch == '\n') || (ch == '\r')){
                 if (ch == '\r')
                     actCursorCol = 0;
                 else
                 {
                     cambiaRiga();
                     // After a line feed, writing always continues in the second buffer, since on
                     // the second row cambiaRiga has scrolled and left it blank.
                     sup=_strRow1;
                 }
            }
            else
            {
                // Wraps only when the next character would fall past the last column; with a width
                // of 20, writing 22 letters from (0,0) fills row 0 and puts the last two at
                // columns 0 and 1 of row 1.
                if (actCursorCol >= maxTxtColumn)
                {
                    cambiaRiga();
                    sup=_strRow1;
                }
                sup.setCharAt(actCursorCol, ch);
                actCursorCol++;
            }
       }
       // Without this flag, the next write starts again from the old stored position.
       if (cursorUpdate)
       {
           cursorColumn = actCursorCol;
           cursorRow = actCursorRow;
       }
    }

    private static synchronized void cambiaRiga(){
        // A new line always starts at column 0.
        actCursorCol = 0;
        switch (actCursorRow){
            case 0:
                // From the first row, just move down; nothing scrolls.
                actCursorRow = 1;
                break;
            case 1:
                // Already on the last row, so the row stays 1 and the contents move up instead.
                scrollRighe();
                break;
        }
    }

    private static synchronized void scrollRighe(){

        // Removes the first maxTxtColumn characters, which empties the row because its length
        // equals the width.
        _strRow0.delete(0, maxTxtColumn);
        // The first row becomes a copy of the second, and the second is then blanked in place.
        _strRow0.append(_strRow1.toString());
        clearStringBuffer(_strRow1);
    }
    
    public void setMaxTxtColumn(int value){
        maxTxtColumn = value;
        // Rebuilds both rows blank at the new width, discarding text; the cursor is not clamped to
        // the new width.
        initStringBuffer();
    }

    public void setMaxTxtRow(int value){
        // Buffers are not rebuilt; only the row bounds checks change.
        maxTxtRow = value;
    }

    private static synchronized int moveCursorAtXY(int col, int row){
        // Column must be below maxTxtColumn, stricter than SetCursorX, and the row must be below
        // maxTxtRow.
        if ((col < 0) || (col >= maxTxtColumn) || (row < 0) || (row >= maxTxtRow))
            return -1;
        cursorColumn = col;
        cursorRow = row;
        return 0;
    }
    
//Stampante VIRTUALE EJ
    
    //open::::::::::::::::::::::::::::::::
    public static synchronized int OpenElectronicJournalDriver(int port, int baudrate, int parity, int databit, int stopbit, int notused){
        int codeResponse;
        // notused is forwarded like the other serial settings.
        codeResponse=epsSHL.OpenElectronicJournalDriver(port, baudrate, parity, databit, stopbit, notused);
        return codeResponse;
    }
    
    //close::::::::::::::::::::::::::::::::
    public static synchronized void CloseElectronicJournalDriver(){
        epsSHL.CloseElectronicJournalDriver();
    }    
    
    /**
     * Acts on the journal device opened by OpenElectronicJournalDriver.
     */
    public static synchronized int InitializeMedium(){
        int codeResponse;
        codeResponse=epsSHL.InitializeMedium();
        return codeResponse;
    }
    
    //Status funzioni::::::::::::::::::::::::::::::::
    public static synchronized String GetStatus(){
        String codeResponse;
        codeResponse=epsSHL.GetStatus();
        return codeResponse;
    }

    //Status funzioni::::::::::::::::::::::::::::::::
    public static synchronized String GetStatusThread(){
        String codeResponse;
        codeResponse=epsSHL.GetStatusThread();
        return codeResponse;
    }
    
    public static synchronized int PrintContentByDate(byte[] fromMarker, byte[] toMarker){
        // Markers are raw bytes in whatever format the driver expects for dates;
        // PrintContentByNumber takes the same shape for numbers.
        int codeResponse;
        codeResponse=epsSHL.PrintContentByDate(fromMarker, toMarker);
        return codeResponse;
    }
    
    public static synchronized int PrintContentByNumber(byte[] fromMarker, byte[] toMarker){
        int codeResponse;
        codeResponse=epsSHL.PrintContentByNumber(fromMarker, toMarker);
        return codeResponse;
    }

    public static synchronized byte[] QueryContentByDate(byte[] fromMarker, byte[] toMarker, int inc){
        byte[] codeResponse;
        // Returns the driver's byte array directly, with inc forwarded unchanged.
        codeResponse=epsSHL.QueryContentByDate(fromMarker, toMarker, inc);
        return codeResponse;
    }

    public static synchronized byte[] QueryContentByNumber(byte[] fromMarker, byte[] toMarker, int inc){
        byte[] codeResponse;
        codeResponse=epsSHL.QueryContentByNumber(fromMarker, toMarker, inc);
        return codeResponse;
    }

    public static void setCodePage(String newCP){
        // The name is not checked here; it only takes effect when the next row is encoded.
        trueCodePage = newCP;
    }

    // Falls back to the platform default encoding when the code page is not supported
    private static byte[] changeCodePage(String newCP, String oldStr){
        // Either conversion may have a length different from the character count under a
        // multi-byte encoding. Callers get no sign of which case happened.
        byte[] newBytes = new byte[oldStr.length()];
        try{
            // Throws UnsupportedEncodingException for an unknown charset name and
            // NullPointerException for a null one; the catch below handles both.
            newBytes = oldStr.getBytes(newCP);
        }
        catch (Exception e){
            // Platform default encoding, so the bytes sent depend on the JVM's default settings.
            newBytes = oldStr.getBytes();
        }

        return newBytes;
    }
 
}
