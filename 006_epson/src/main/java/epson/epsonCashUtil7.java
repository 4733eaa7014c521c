/*
 * Forwards the printer, cash drawer, customer display and electronic journal calls to one driver
 * object and keeps an in-memory text model of a two-row display. The constructor stores the driver
 * in a static field that every forwarding method uses, so at least one instance must be built
 * before any of those static methods is called. Each static member is synchronized on the class,
 * so two threads never run driver calls through it at the same time. Display writes go through
 * putText, which edits two fixed-width row buffers at a shared cursor. WriteDisplay then encodes
 * both whole rows with the selected charset and sends them together. Brightness is emulated by
 * blanking the panel and skipping later writes while the level is zero.
 */
package epson;

import epson.sharedLibrary.epsonDriver7;

public class epsonCashUtil7 {
	
    /**
     * Driver shared by every static method; it stays null until the first instance is constructed,
     * and each new instance replaces it.
     */
    private static epsonDriver7 epsSHL;
        
    /**
     * Width of each row buffer. putText wraps at this column, and initStringBuffer,
     * clearStringBuffer and scrollRighe all depend on both buffers being exactly this long.
     */
    private static int maxTxtColumn = 20;
    /**
     * Only used in range checks for the cursor row; the text model always has exactly two row
     * buffers, whatever this value is.
     */
    private static int maxTxtRow = 2;
    /**
     * When false, putText works out where the text ended but discards that position, so the next
     * write starts again at the same stored cursor.
     */
    private static boolean cursorUpdate = false;
    /**
     * Top row text, always maxTxtColumn characters long. scrollRighe overwrites it with the second
     * row.
     */
    private static StringBuffer _strRow0;
    private static StringBuffer _strRow1;
    /**
     * Persistent cursor where the next putText starts. moveCursorAtXY, SetCursorX/Y and clearText
     * set it, and putText updates it only when cursorUpdate is true.
     */
    private static int cursorRow = 0;
    private static int cursorColumn = 0;
    /**
     * Working cursor for a single putText call, shared with cambiaRiga, which resets the column
     * and advances the row or scrolls.
     */
    private static int actCursorCol;
    private static int actCursorRow;
    /**
     * Either the value set by the constructor or the last successful SetBrightness result, 0 or
     * 100. WriteDisplay and WriteDisplayXY send nothing while it is 0 or lower.
     */
    private static int levelBrightnes;
    /**
     * Charset name used by changeCodePage for every display write; only setCodePage changes it.
     */
    private static String trueCodePage = "";
    
    /**
     * Replaces the shared driver, restores brightness to 100 and refills both row buffers with
     * spaces, which also affects any earlier instance because all this state is static.
     */
    public epsonCashUtil7() {
    	epsSHL = new epsonDriver7();   
    	levelBrightnes = 100;
        initStringBuffer();
    }    
        
    /**
     * The driver's return code is passed back unchanged. The other printer methods that follow
     * forward their arguments and results in the same way, with no checks here.
     */
    public static synchronized int OpenPrinterDriver(int port, int baudrate, int parity,int databit,int stopbit,String POSID,
    		int Z_day_total,int fixed_payment_line) {
        int codeResponse = epsSHL.OpenPrinterDriver(port, baudrate, parity, databit, stopbit, POSID, Z_day_total, fixed_payment_line);
        return codeResponse;
    }
    
    public static synchronized int SetDebugFileName(byte[] text,  long len) {
        int codeResponse = epsSHL.SetDebugFileName(text, len);
        return codeResponse;
    }

    public static synchronized int SetTrailerFileName(byte[] text) {
        int codeResponse = epsSHL.SetTrailerFileName(text);
        return codeResponse;
    }    

    /**
     * Returns nothing, so a failure to close cannot be seen through this method.
     */
    public static synchronized void ClosePrinterDriver() {
        epsSHL.ClosePrinterDriver();
    }    

    public static synchronized int SetAdditionalHeader(byte[] Header){
        int codeResponse = epsSHL.SetAdditionalHeader(Header);
        return codeResponse;
        
    }
        
    public static synchronized int SetAdditionalTrailer(byte[] Trailer){
        int codeResponse = epsSHL.SetAdditionalTrailer(Trailer);
        return codeResponse;
        
    }   
    
    public static synchronized int CheckPrinterHealth(int level) {
        int codeResponse = epsSHL.CheckPrinterHealth(level);
        return codeResponse;
    }    

    /**
     * The boolean is mapped to the driver's line type: 2 for double width and 1 otherwise.
     * SetTrailerLine uses the same mapping.
     */
    public static synchronized int SetHeaderLine(int line, byte[] text, boolean doubleWidth) {
    	int type=1;
    	if (doubleWidth){ type=2;}
        int codeResponse = epsSHL.SetHeaderLine(line,text,type);
        return codeResponse;
    }    
    
    public static synchronized int Set_POSID(int POS, int OP) {
        int codeResponse = epsSHL.SetPOSID(POS,OP);
        return codeResponse;
    }    
    
    public static synchronized String GetCheckPrinterHealthText() {
        String result = epsSHL.GetCheckPrinterHealthText();
        return result;
    }

    public static synchronized int GetTrainingModeState() {
        int codeResponse = epsSHL.GetTrainingModeState();
        return codeResponse;
    }

    public static synchronized String GetFirmware() {
        String result = epsSHL.GetFirmware();
        return result;
    }

    public static synchronized String GetFiscal_ID() {
        String result = epsSHL.GetFiscal_ID();
        return result;
    }

    public static synchronized String GetDailyTotal() {
        String result = epsSHL.GetDailyTotal();
        return result;
    }    

    public static synchronized String GetGrandTotal() {
        String result = epsSHL.GetGrandTotal();
        return result;
    }    

    public static synchronized String GetFiscalRecVoidNumber() {
        String result = epsSHL.GetFiscalRecVoidNumber();
        return result;
    }    

    public static synchronized String GetFiscalRecNumber() {
        String result = epsSHL.GetFiscalRecNumber();
        return result;
    }    

    public static synchronized String GetRefundTotal() {
        String result = epsSHL.GetRefundTotal();
        return result;
    }    

    public static synchronized String GetDailyFiscalRecNumber() {
        String result = epsSHL.GetDailyFiscalRecNumber();
        return result;
    }    

    public static synchronized String GetDailyFiscalRecVoidNumber() {
        String result = epsSHL.GetDailyFiscalRecVoidNumber();
        return result;
    }    

    public static synchronized String GetDailyNonFiscalRecNumber() {
        String result = epsSHL.GetDailyNonFiscalRecNumber();
        return result;
    }    

    public static synchronized String GetDescriptionMaxLenght() {
        String result = epsSHL.GetDescriptionMaxLenght();
        return result;
    }    

    public static synchronized String GetZreportNumber() {
        String result = epsSHL.GetZreportNumber();
        return result;
    }    

    public static synchronized String GetCurrentTotal() {
        String result = epsSHL.GetCurrentTotal();
        return result;
    }    
    
    public static synchronized String GetNotPaidAmount() {
        String result = epsSHL.GetNotPaidAmount();
        return result;
    }    
    
    public static synchronized String GetPrinterDate() {
        String result = epsSHL.GetPrinterDate();
        return result;
    }    
    
    public static synchronized String GetDayTotalizer( int VAT_id) {
        String result = epsSHL.GetDayTotalizer(VAT_id);
        return result;
    }    
    
    public static synchronized String GetGrandTotalizer( int VAT_id) {
        String result = epsSHL.GetGrandTotalizer(VAT_id);
        return result;
    }    
    
    public static synchronized String GetDayDiscountTotalizer() {
        String result = epsSHL.GetDayDiscountTotalizer();
        return result;
    }    
    
    public static synchronized String GetGrandDiscountTotalizer() {
        String result = epsSHL.GetGrandDiscountTotalizer();
        return result;
    }    
    
    public static synchronized String GetDayRefundTotalizer() {
        String result = epsSHL.GetDayRefundTotalizer();
        return result;
    }    
    
    public static synchronized String GetGrandRefundTotalizer() {
        String result = epsSHL.GetGrandRefundTotalizer();
        return result;
    }    
    
    public static synchronized String GetDayVoidTotalizer() {
        String result = epsSHL.GetDayVoidTotalizer();
        return result;
    }    
    
    public static synchronized String GetGrandVoidTotalizer() {
        String result = epsSHL.GetGrandVoidTotalizer();
        return result;
    }    
    
    public static synchronized int GetPrinterState() {
        int codeResponse = epsSHL.GetPrinterState();
        return codeResponse;
    }    
    
    /**
     * Calls the driver's separate Thread variant instead of GetPrinterState; the two differ only
     * in which driver method they reach.
     */
    public static synchronized int GetPrinterStateThread() {
        int codeResponse = epsSHL.GetPrinterStateThread();
        return codeResponse;
    }    
    
    public static synchronized int GetEJDownloadState() {
        int codeResponse = epsSHL.GetEJDownloadState();
        return codeResponse;
    }    
    
    public static synchronized int GetFiscalDayState() {
        int codeResponse = epsSHL.GetFiscalDayState();
        return codeResponse;
    }    
    
    public static synchronized int GetRecJrnState() {
        int codeResponse = epsSHL.GetRecJrnState();
        return codeResponse;
    }    
    
    public static synchronized int GetRecJrnStateThread() {
        int codeResponse = epsSHL.GetRecJrnStateThread();
        return codeResponse;
    }    
    
    public static synchronized int GetJournalState() {
        int codeResponse = epsSHL.GetJournalState();
        return codeResponse;
    }    
    
    public static synchronized int GetReceiptState() {
        int codeResponse = epsSHL.GetReceiptState();
        return codeResponse;
    }    
    
    public static synchronized int GetFreeFiscalMemory() {
        int codeResponse = epsSHL.GetFreeFiscalMemory();
        return codeResponse;
    }    
    
    public static synchronized int BeginFiscalRec(int header) {
        int codeResponse = epsSHL.BeginFiscalRec(header);
        return codeResponse;
    }    
    
    public static synchronized int EndFiscalRec(int header) {
        int codeResponse = epsSHL.EndFiscalRec( header);
        return codeResponse;
    }    
    
    public static synchronized int DateReport(byte[] fromDate,byte[] toDate ) {
        int codeResponse = epsSHL.DateReport(fromDate, toDate);
        return codeResponse;
    }    
    
    public static synchronized int PrintNonFiscal(byte[] data) {
        int codeResponse = epsSHL.PrintNonFiscal(data);
        return codeResponse;
    }    
    
    public static synchronized int PrintFiscal(byte[] textLine) {
        int codeResponse = epsSHL.PrintFiscal(textLine);
        return codeResponse;
    }    
    
    /**
     * Quantity and price are forwarded as given, with no scaling or range check in this class.
     */
    public static synchronized int RecItem(byte[] description ,int quantity, long price, int VAT_id, byte[] PreLine,  byte[] PostLine) {
        int codeResponse = epsSHL.RecItem( description , quantity,  price,  VAT_id,  PreLine,   PostLine) ;
        return codeResponse;
    }    

    public static synchronized int RecItemDiscount(byte[] description, long amount, int VAT_id, byte[] PreLine) {
        int codeResponse = epsSHL.RecItemDiscount(description, amount, VAT_id, PreLine);
        return codeResponse;
    }    

    public static synchronized int RecItemSurcharge(byte[] description, long amount, int VAT_id, byte[] PreLine) {
        int codeResponse = epsSHL.RecItemSurcharge( description,  amount,  VAT_id,  PreLine);
        return codeResponse;
    }    

    public static synchronized int RecRefund(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine) {
        int codeResponse = epsSHL.RecRefund( description,  quantity,  price,  VAT_id,  PreLine);
        return codeResponse;
    }    

    public static synchronized int RecRefundVoid(byte[] description, int quantity, long price,  int VAT_id) {
        int codeResponse = epsSHL.RecRefundVoid( description,  quantity,  price,   VAT_id);
        return codeResponse;
    }    

    public static synchronized int RecSubtotal(byte[] PostLine, long amount, int flag) {
        int codeResponse = epsSHL.RecSubtotal(PostLine, amount, flag);
        return codeResponse;
    }    

    public static synchronized int RecTotal(byte[] description, long payment, byte[] PostLine, long amount, int flag) {
        int codeResponse = epsSHL.RecTotal(description, payment, PostLine, amount, flag);
        return codeResponse;
    }    
    
    public static synchronized int RecMessage(byte[] textLine) {
        int codeResponse = epsSHL.RecMessage(textLine);
        return codeResponse;
    }        

    public static synchronized int RecSubtotalDiscount(byte[] description , long amount, byte[] PreLine) {
        int codeResponse = epsSHL.RecSubtotalDiscount(description , amount, PreLine);
        return codeResponse;        
    }        

    public static synchronized int RecSubtotalSurcharge(byte[] description , long amount, byte[] PreLine) {
        int codeResponse = epsSHL.RecSubtotalSurcharge(description , amount, PreLine);
        return codeResponse;        
    }        
    
    public static synchronized int RecSubtotalDiscountVoid(long amount, byte[] PreLine) {
        int codeResponse = epsSHL.RecSubtotalDiscountVoid( amount, PreLine);
        return codeResponse;        
    }      
    
    public static synchronized int RecVoid() {
        int codeResponse = epsSHL.RecVoid();
        return codeResponse;        
    }     
    
    public static synchronized int RecNotPaid(byte[] description, long amount) {
        int codeResponse = epsSHL.RecNotPaid(description, amount);
        return codeResponse;        
    }     
    
    public static synchronized int DuplicateRec() {
        int codeResponse = epsSHL.DuplicateRec();
        return codeResponse;        
    }     
    
    public static synchronized String Direct_IO(String CmdCode, String Cmd) {
        String strResponse = epsSHL.Direct_IO(CmdCode,Cmd);
        return strResponse;        
    }        
    
    /**
     * CmdLen is passed separately and is not compared with Cmd.length here.
     */
    public static synchronized int Raw_IO(int CmdLen, byte[] Cmd) {
        int codeResponse = epsSHL.Raw_IO(CmdLen,Cmd);
        return codeResponse;        
    }        
    
    public static synchronized int RecVoidItem(byte[] description, int quantity, long price, int type, long adjustment, int VAT_id) {
    	int codeResponse = epsSHL.RecVoidItem(description,quantity,price,type,adjustment,VAT_id);
    	return codeResponse;        
    }  
    
    public static synchronized int PeriodicTotalsReport(byte[] fromDate, byte[] toDate) {
    	int codeResponse = epsSHL.PeriodicTotalsReport(fromDate,toDate);
    	return codeResponse;        
    }  
    
    public static synchronized int OrdinalReport(int startNum, int endNum) {
    	int codeResponse = epsSHL.OrdinalReport(startNum,endNum);
    	return codeResponse;        
    }  
    
    public static synchronized int X_report() {
    	int codeResponse = epsSHL.X_report();
    	return codeResponse;        
    }  
    
    public static synchronized int Z_report() {
    	int codeResponse = epsSHL.Z_report();
    	return codeResponse;        
    }  

    public static synchronized int BeginNonFiscal() {
    	int codeResponse = epsSHL.BeginNonFiscal();
    	return codeResponse;        
    }  
    
    public static synchronized int BeginTraining() {
    	int codeResponse = epsSHL.BeginTraining();
    	return codeResponse;        
    }  
    
    public static synchronized int EndNonFiscal() {
    	int codeResponse = epsSHL.EndNonFiscal();
    	return codeResponse;        
    }  

    public static synchronized int EndTraining() {
    	int codeResponse = epsSHL.EndTraining();
    	return codeResponse;        
    }  
    
    public static synchronized int SetPrinterDate(byte[] fiscalPrinterDateTime) {
    	int codeResponse = epsSHL.SetPrinterDate(fiscalPrinterDateTime);
    	return codeResponse;        
    }  
    
    /**
     * Same doubleWidth-to-type mapping as SetHeaderLine: 2 for double width, otherwise 1.
     */
    public static synchronized int SetTrailerLine(int line, byte[] text, boolean doubleWidth) {
    	int type=1;
    	if (doubleWidth){ type=2;}
        int codeResponse = epsSHL.SetTrailerLine(line,text,type);
    	return codeResponse;        
    }          
    
    public static synchronized int resetPrinter() {
    	int codeResponse = epsSHL.resetPrinter();
    	return codeResponse;        
    }
    
    public static synchronized int setVATtable(){
    	int codeResponse = epsSHL.setVATtable();
    	return codeResponse;        
    }
    
    public static synchronized int setVATval(int id, int val){
    	int codeResponse = epsSHL.setVATval(id, val);
    	return codeResponse;        
    }
    
    public static synchronized int getVATval(int id){
    	int codeResponse = epsSHL.getVATval(id);
    	return codeResponse;        
    }
    
    public static synchronized int RecItemVoid  (byte[] description, int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine ){
    	int codeResponse = epsSHL.RecItemVoid (description, quantity, price, VAT_id, PreLine, PostLine );
    	return codeResponse;        
    }
    
    public static synchronized byte[] GetEJData(byte[] zNumber, int inc){
    	byte[] codeResponse = epsSHL.GetEJData(zNumber, inc);
    	return codeResponse;
    }
    
    public static synchronized String GetPrinterInformation(){
    	String codeResponse = epsSHL.GetPrinterInformation();
    	return codeResponse;
    }
    
    public static synchronized int BeginFiscalDocument (long amount, int kind){
    	int codeResponse = epsSHL.BeginFiscalDocument (amount, kind);
    	return codeResponse;
    }
    
    public static synchronized int BeginInsertion (long timeout){
    	int codeResponse = epsSHL.BeginInsertion(timeout);
    	return codeResponse;
    }
    
    public static synchronized int EndInsertion ( ){
    	int codeResponse = epsSHL.EndInsertion();
    	return codeResponse;
    }
    
    public static synchronized int PrintFiscalDocumentLine (byte[] documentLine){
    	int codeResponse = epsSHL.PrintFiscalDocumentLine(documentLine);
    	return codeResponse;
    }
    
    public static synchronized int BeginRemoval (long timeout){
    	int codeResponse = epsSHL.BeginRemoval(timeout);
    	return codeResponse;
    }
    
    public static synchronized int EndRemoval ( ){
    	int codeResponse = epsSHL.EndRemoval();
    	return codeResponse;
    }
    
    public static synchronized int EndFiscalDocument ( ){
    	int codeResponse = epsSHL.EndFiscalDocument();
    	return codeResponse;
    }
    
    public static synchronized String GetFiscalDocNumber ( ){
    	String codeResponse = epsSHL.GetFiscalDocNumber();
    	return codeResponse;
    }
    
    public static synchronized String GetFiscalDocVoidNumber ( ){
    	String codeResponse = epsSHL.GetFiscalDocVoidNumber();
    	return codeResponse;
    }
    
 /*
  * -----------------------------------------------------------------------------------------------
  * +
  * + drawer functions
  * +
  * -----------------------------------------------------------------------------------------------
 */
    
    public static synchronized int OpenDrawerDriver(int port, int baudrate, int parity,int databit,int stopbit,int sensor) {
        int codeResponse = epsSHL.OpenDrawerDriver(port, baudrate, parity, databit,  stopbit,  sensor);
        return codeResponse;
    }    
    
    public static synchronized void CloseDrawerDriver() {
        epsSHL.CloseDrawerDriver();
    }    
    
    /**
     * Collapses the driver state to two values: 0 when the driver returns 0, and 1 for any other
     * result, including negative codes. A caller therefore cannot tell an error from the non-zero
     * state.
     */
    public static synchronized int getCashDrawerStatus() {
        int codeResponse = epsSHL.GetDrawerState();
        if (codeResponse == 0)
            return 0;
        else
            return 1;
    }    
    
    /**
     * Same 0-or-1 collapse as getCashDrawerStatus, applied to the driver's Thread variant.
     */
    public static synchronized int getCashDrawerStatusThread() {
        int codeResponse = epsSHL.GetDrawerStateThread();
        if (codeResponse == 0)
            return 0;
        else
            return 1;
    }    
    
    public static synchronized int OpenDrawer() {
        int codeResponse = epsSHL.OpenDrawer();
        return codeResponse;
    }    
    
    public static synchronized int WaitDrawerClose(int timeout) {
        int codeResponse = epsSHL.WaitDrawerClose(timeout);
        return codeResponse;
    }    
    
    public static synchronized int CheckDrawerHealth(int level) {
        int codeResponse = epsSHL.CheckDrawerHealth(level);
        return codeResponse;
    }    
    
    public static synchronized String GetCheckDrawerHealthText() {
        String result = epsSHL.GetCheckDrawerHealthText();
        return result;
    }    
    
    /*
     * -----------------------------------------------------------------------------------------------
     * +
     * + display functions
     * +
     * -----------------------------------------------------------------------------------------------
    */
    
    public static synchronized int OpenDisplayDriver(int port, int baudrate, int parity,int databit,int stopbit,int overwrite) {
        int codeResponse = epsSHL.OpenDisplayDriver(port, baudrate, parity, databit,  stopbit, overwrite);
        return codeResponse;
    }    
    
    public static synchronized void CloseDisplayDriver() {
        epsSHL.CloseDisplayDriver();
    }    
    
    /**
     * A level under 50 sends two rows of spaces and, on success, stores 0. Any other level redraws
     * the buffered text and, on success, stores 100. For example, level 30 blanks the panel, and
     * later WriteDisplay calls then update only the buffers; level 80 redraws them. On a negative
     * driver code the stored level is left unchanged and returned, so the error code itself is not
     * reported.
     */
    public static synchronized int SetBrightness(int level) {
        String str1 = "";
        String str2 = "";
        int codeResponse;
        if (level < 50 ){
            // Builds maxTxtColumn spaces without touching the row buffers, so a later call with
            // level 50 or more can redraw the previous text.
            str1 = new String(new char[maxTxtColumn]).replace('\0', ' ');
            str2 = str1;
            byte[] newBytes1 = new byte[str1.length()];
            newBytes1 = changeCodePage(trueCodePage, str1);
            byte[] newBytes2 = new byte[str2.length()];
            newBytes2 = changeCodePage(trueCodePage, str2);
            codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
            if (codeResponse >= 0 ) codeResponse=0;
        }           
        else{
            str1 = _strRow0.toString();
            str2 = _strRow1.toString();
            byte[] newBytes1 = new byte[str1.length()];
            newBytes1 = changeCodePage(trueCodePage, str1);
            byte[] newBytes2 = new byte[str2.length()];
            newBytes2 = changeCodePage(trueCodePage, str2);
            codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
            if (codeResponse >= 0 ) codeResponse=100;
        }
        // Only a non-negative result, already reduced to 0 or 100, replaces the stored level.
        if (codeResponse >= 0) levelBrightnes = codeResponse;
        return levelBrightnes;
    }    
    
    /**
     * Empties both buffers and sets the cursor to (0,0) even when cursorUpdate is off. Unlike
     * WriteDisplay, it sends the blank rows regardless of levelBrightnes.
     */
    public static synchronized int ClearDisplay() {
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
    
    /**
     * These instance methods read and write the class-wide cursor without class synchronization,
     * so every instance sees the same position.
     */
    public int GetCursorX(){
        return cursorColumn;
    }
    
    public int GetCursorY(){
        return cursorRow;
    }
    
    /**
     * Accepts column == maxTxtColumn, which moveCursorAtXY rejects. With a width of 20,
     * SetCursorX(20) makes the next putText wrap to the following row before it writes the first
     * character.
     */
    public int SetCursorX(int column){
        if (column < 0 || column > maxTxtColumn) return -1;
        cursorColumn = column;
        return 0;
    }
    
    /**
     * Accepts 0 to maxTxtRow - 1. putText writes to the second row for any row other than 0.
     */
    public int SetCursorY(int row){
        if (row < 0 || row >= maxTxtRow) return -1;
        cursorRow = row;
        return 0;
    }

    /**
     * putText changes the buffers even while brightness is 0. In that case nothing is sent and 0
     * is returned, so the text appears when SetBrightness redraws. When something is sent, both
     * complete rows are sent.
     */
    public static synchronized  int WriteDisplay(String msg) {
		int codeResponse = 0;
        String str1 = "";
        String str2 = "";
        putText(msg);             
        str1 = _strRow0.toString();
        str2 = _strRow1.toString();
        byte[] newBytes1 = new byte[str1.length()];
        newBytes1 = changeCodePage(trueCodePage, str1);
        byte[] newBytes2 = new byte[str2.length()];
        newBytes2 = changeCodePage(trueCodePage, str2);
        if (levelBrightnes > 0 ) codeResponse =  epsSHL.WriteDisplay(newBytes1,newBytes2);
        return codeResponse;              
    }    
    
    /**
     * moveCursorAtXY stores the position before writing, so it persists even with cursorUpdate
     * off. An out-of-range position returns -1 and leaves the buffers and cursor unchanged.
     */
    public static synchronized  int WriteDisplayXY(int cl,int ro,String msg) {
        int codeResponse = moveCursorAtXY(cl,ro);
        String str1 = "";
        String str2 = "";
        if(codeResponse < 0 )return -1;
        putText(msg);             
        str1 = _strRow0.toString();
        str2 = _strRow1.toString();
        byte[] newBytes1 = new byte[str1.length()];
        newBytes1 = changeCodePage(trueCodePage, str1);
        byte[] newBytes2 = new byte[str2.length()];
        newBytes2 = changeCodePage(trueCodePage, str2);
        if (levelBrightnes > 0 ) codeResponse =  epsSHL.WriteDisplay(newBytes1,newBytes2);
        return codeResponse;              
    }   
    
    public static synchronized int CheckHealth(int level) {
    	int codeResponse = 0;
        codeResponse = epsSHL.CheckDisplayHealth(level);
        return codeResponse;
    }    
    
    public static synchronized String GetCheckHealthText() {
        String result = epsSHL.GetCheckDisplayHealthText();
        return result;
    }    
    
    /**
     * Any positive value turns cursor tracking on; zero or a negative value turns it off. Always
     * returns 0.
     */
    public int SetCursorUpdate(int value) {
        if (value > 0 )        
            cursorUpdate = true;
        else
            cursorUpdate = false;
        return 0;
    }    
    
    public int GetCursorUpdate() {
        if (cursorUpdate)
            return 1;
        else
            return 0;
    }    
    
    /**
     * Replaces both buffers with new ones of exactly maxTxtColumn spaces, which discards any
     * displayed text.
     */
    private static synchronized void initStringBuffer() {
        String result = "";
        for (int i = 1; i <= maxTxtColumn; i++)
            result += " ";
        _strRow0 = new StringBuffer();
        _strRow1 = new StringBuffer();
        _strRow0.append (result);
        _strRow1.append (result);
    }    
    
    /**
     * Indexes 0 to maxTxtColumn - 1, so the buffer must be at least that long or setCharAt throws
     * StringIndexOutOfBoundsException.
     */
    private static synchronized void clearStringBuffer (StringBuffer sb) {
        for (int i=0; i< maxTxtColumn;i++)
            sb.setCharAt(i,' ');
    }    

    private static synchronized void clearText(){
    	clearStringBuffer(_strRow0);
    	clearStringBuffer(_strRow1);
    	cursorRow=0;
    	cursorColumn=0;
    }          

	/**
	 * Writes characters in place from the stored cursor and overwrites, never inserts. Example
	 * with width 20, cursor (18,0) and text "ABCD": A goes to column 18 and B to 19. At column 20
	 * cambiaRiga moves to row 1, column 0, where C and D land at columns 0 and 1. If cursorUpdate
	 * is on, the cursor ends at (2,1).
	 */
	private static synchronized void putText(String txt){
		StringBuffer sup;
		char ch;

		actCursorCol = cursorColumn;
		actCursorRow = cursorRow;
		if(actCursorRow == 0 ){
			sup = _strRow0;
		}else{
			sup = _strRow1;
		}	
		for (int i = 0; i < txt.length(); i++) {
			ch = txt.charAt(i);
			// CR and LF are never stored; every other character, control characters included, is
			// written into the buffer.
			if (ch != '\n' && ch != '\r') {
				// The wrap is checked before each write rather than after it, so text that exactly
				// fills a row does not move to the next row until another character arrives.
				if(actCursorCol >= maxTxtColumn ){
					cambiaRiga();
					sup = _strRow1;
				}
				sup.setCharAt(actCursorCol,ch);
				actCursorCol++;
			}else{
				// CR only returns to column 0 of the current row. LF starts the next row, so
				// "\r\n" ends at column 0 of the following row.
				if ( ch == '\r' ) actCursorCol=0;
				else {
					cambiaRiga();
					sup = _strRow1;
				}
			}
		}
		// Without this copy the working position is lost, and the next call starts again from the
		// old cursor.
		if (cursorUpdate){
			cursorColumn = actCursorCol;
			cursorRow = actCursorRow;
		}
	}

	/**
	 * From row 0 it moves to row 1. From any other row it stays on row 1 and scrolls, so the text
	 * never goes below the second buffer.
	 */
	private static synchronized void cambiaRiga(){
		actCursorCol = 0;
		switch (actCursorRow){
			case 0  : actCursorRow = 1; break;
			default : scrollRighe( ); break;
		}
	}

	/**
	 * Moves the second row up and blanks it; the old top row is lost. With width 4, rows "AAAA"
	 * and "BBBB" become "BBBB" and four spaces. This works because delete empties the top row
	 * fully and both rows have the same length.
	 */
	private static synchronized void scrollRighe(){
		_strRow0.delete(0,maxTxtColumn);
		_strRow0.append(_strRow1.toString());
		clearStringBuffer(_strRow1);
	}
    
    /**
     * Rebuilds both buffers, so any text is lost. The cursor and the display are left as they are
     * until the next write.
     */
    public void setMaxTxtColumn(int tmp){
        maxTxtColumn = tmp;
        initStringBuffer();
    }
    
    /**
     * Changes only the limit used by SetCursorY and moveCursorAtXY; no buffers are added.
     */
    public void setMaxTxtRow(int tmp){
        maxTxtRow = tmp;
    }

    /**
     * Requires column < maxTxtColumn and row < maxTxtRow. It returns -1 without changing anything
     * when either is out of range.
     */
    private static synchronized int moveCursorAtXY(int column, int riga){
        if (column < 0 || column >= maxTxtColumn || riga < 0 || riga >= maxTxtRow) return -1;
        cursorColumn = column;
        cursorRow = riga;
        return 0;
    }   

    /*
     * -----------------------------------------------------------------------------------------------
     * +
     * + Electronic journal functions
     * +
     * -----------------------------------------------------------------------------------------------
    */
    
    public static synchronized int OpenElectronicJournalDriver(int port, int baudrate, int parity,int databit,int stopbit,int notused) {
        int codeResponse = epsSHL.OpenElectronicJournalDriver(port, baudrate, parity, databit,  stopbit,  notused);
        return codeResponse;
    }    
    
    public static synchronized void CloseElectronicJournalDriver() {
        epsSHL.CloseElectronicJournalDriver();
    }    
    
    public static synchronized int InitializeMedium() {
        int codeResponse = epsSHL.InitializeMedium();
        return codeResponse;
    }    
    
    public static synchronized String GetStatus() {
        String codeResponse = epsSHL.GetStatus();
        return codeResponse;
    }    
    
    public static synchronized String GetStatusThread() {
        String codeResponse = epsSHL.GetStatusThread();
        return codeResponse;
    }    
    
    public static synchronized int PrintContentByDate(byte[] startDate, byte[] endDate) {
        int codeResponse = epsSHL.PrintContentByDate(startDate, endDate);
        return codeResponse;
    }    
    
    public static synchronized int PrintContentByNumber(byte[] startNumber, byte[] endNumber) {
        int codeResponse = epsSHL.PrintContentByNumber(startNumber, endNumber);
        return codeResponse;
    }    
    
    /**
     * The returned array comes straight from the driver, with no length or content check here.
     */
    public static synchronized byte[] QueryContentByDate(byte[] startDate, byte[] endDate, int inc) {
        byte[] codeResponse = epsSHL.QueryContentByDate(startDate, endDate, inc);
        return codeResponse;
    }    
    
    public static synchronized byte[] QueryContentByNumber(byte[] startNumber, byte[] endNumber, int inc) {
        byte[] codeResponse = epsSHL.QueryContentByNumber(startNumber, endNumber, inc);
        return codeResponse;
    }
    
    
    /**
     * The name is not checked here. An unsupported name makes changeCodePage fall back to the
     * platform default charset.
     */
    public static void setCodePage(String newCP){
    	trueCodePage = newCP;
    } 
    
    /**
     * On an unsupported charset name getBytes throws, and the text is encoded with the platform
     * default charset instead.
     */
    private static byte[] changeCodePage(String newCP, String oldStr){
    	byte[] newBytes = new byte[oldStr.length()];
		try{
			// The byte count depends on the charset. A multi-byte charset can produce more than
			// maxTxtColumn bytes for a row of maxTxtColumn characters.
			newBytes = oldStr.getBytes(newCP);
		}catch( Exception e){return oldStr.getBytes();}
		return newBytes;
    }
}
