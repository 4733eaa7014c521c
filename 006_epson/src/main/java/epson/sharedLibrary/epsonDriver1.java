/*
 * Exposes a set of native instance methods backed by the library epsonDriverV49_1, which is loaded
 * when the class is first initialised. No Java code sits between a caller and the native
 * functions: ints, longs, Strings and byte arrays cross JNI as they are, and results come back as
 * int codes, Strings or byte arrays. The class keeps no fields, so any state shared between calls
 * lives in native code. Because the class name forms part of each JNI symbol, the library must
 * export functions named for epsonDriver1 specifically.
 */
package epson.sharedLibrary;

/**
 * Every native method here resolves to Java_epson_sharedLibrary_epsonDriver1_ plus its name. A
 * name change on either side surfaces only as UnsatisfiedLinkError when that method is first
 * called.
 */
public class epsonDriver1
{
    /**
     * The six int arguments are passed through as 32-bit jint values with no range checks in Java.
     * Validation, if any, happens in the native function, which reports back through the returned
     * int.
     */
    public native int OpenDisplayDriver(
        int port,
        int rate,
        int dataBits,
        int parity,
        int stopBits,
        int readTimeout );

    public native int OpenDrawerDriver(
        int port,
        int rate,
        int dataBits,
        int parity,
        int stopBits,
        int readTimeout );

    /**
     * country is a Java String and reaches native code as a jstring reference, so a null value is
     * not caught before the call.
     */
    public native int OpenPrinterDriver( 
        int port,
        int rate,
        int dataBits,
        int parity,
        int stopBits,
        String country,
        int pos_id,
        int receivedTimeout);
    
    /**
     * The open calls all take ints and return an int. This one has the same parameter list as the
     * display and drawer open calls, so swapping arguments between them compiles without
     * complaint.
     */
    public native int OpenElectronicJournalDriver(
        int port,
        int rate,
        int dataBits,
        int parity,
        int stopBits,
        int readTimeout );

    /**
     * These close methods return void, so their outcome cannot be read from the return value.
     */
    public native void CloseDisplayDriver();

    public native void CloseDrawerDriver();

    public native void ClosePrinterDriver();
    
    public native void CloseElectronicJournalDriver();
    
    /**
     * Both arrays are passed by reference. A null for either one is not caught in Java.
     */
    public native int WriteDisplay(
        byte[] lcdCtrlSeq,
        byte[] data);

    public native int SetBrightness( int value );

    public native int CheckDisplayHealth(
        int level );

    public native String GetCheckDisplayHealthText();        

    public native int GetDrawerState();
    
    public native int GetDrawerStateThread(); 

    public native int OpenDrawer();

    /**
     * The calling thread stays inside the native function until it returns. Nothing on the Java
     * side bounds how long that takes.
     */
    public native int WaitDrawerClose(
        int msSleepTime );

    public native int CheckDrawerHealth(
        int level );

    public native String GetCheckDrawerHealthText();
    
    public native int InitializeMedium();
    
    public native String GetStatus();

	public native String GetStatusThread(); 
	
    public native int PrintContentByDate(
        byte[] startDate,
        byte[] endDate );

    public native int PrintContentByNumber(
        byte[] startNumber,
        byte[] endNumber );
        
    /**
     * The two arrays and the int are handed over unchanged, and the result array is produced
     * entirely by native code, so its length and contents depend on that code.
     */
    public native byte[] QueryContentByDate(
        byte[] startDate,
        byte[] endDate,
        int type );

    public native byte[] QueryContentByNumber(
        byte[] startNumber,
        byte[] endNumber,
        int type );        
    
    /**
     * The second argument is a 64-bit long, unlike the int arguments used almost everywhere else
     * in this class.
     */
    public native int SetDebugFileName(
        byte[] b,
        long l );
    
    public native int SetTrailerFileName(
         byte[] s
    );
    
    public native int SetAdditionalHeader(
         byte[] header
    );
    
    public native int SetAdditionalTrailer(
         byte[] trailer
    );
    
    public native int GetFiscalDayState();

    public native int GetJournalState();

    public native int GetReceiptState();

    public native int GetFreeFiscalMemory();

    public native int GetTrainingModeState();

    public native String GetCheckPrinterHealthText();

    /**
     * The JNI lookup is case-sensitive, so the export must be named exactly
     * Java_epson_sharedLibrary_epsonDriver1_getVATval, with the lowercase g.
     */
    public native int getVATval( int vatgroup );

    public native int setVATval(
        int vatgroup,
        int vatrate );

    public native int setVATtable();

    public native int SetPOSID(
        int number,
        int opnum );

    public native int CheckPrinterHealth( int level );

    public native int SetPrinterDate( byte[] utime );

    public native int SetHeaderLine(
        int lineNo,
        byte[] text,
        int doubleWidth );

    public native int SetTrailerLine(
        int lineNo,
        byte[] text,
        int doubleWidth );

    public native int BeginFiscalRec( int opnum );

    public native int EndFiscalRec( int opnum );

    public native int DuplicateRec();

    /**
     * price is a 64-bit long and quantity a 32-bit int. discount and PLU are byte arrays, so any
     * text encoding is chosen by the caller before the call.
     */
    public native int RecItem(
        byte[] description,
        int vatgroup,
        long price,
        int quantity,
        byte[] discount,
        byte[] PLU );

    public native int RecItemDiscount(
        byte[] description,
        long price,
        int vatgroup,
        byte[] discount );

    public native int RecItemSurcharge(
        byte[] description,
        long price,
        int vatgroup,
        byte[] PLU );
        
    public native int RecSubtotalDiscount(
        byte[] description,
        long price,
        byte[] PLU );
        
    public native int RecSubtotalSurcharge(
        byte[] description,
        long price,
        byte[] PLU );
        
    public native int RecSubtotalDiscountVoid(
        long price,
        byte[] PLU );    

    public native int RecRefund(
        byte[] description,
        int vatgroup,
        long price,
        int quantity,
        byte[] PLU );
		
    public native int RecRefundVoid(
        byte[] description,
        int vatgroup,
        long price,
        int quantity );
		

    public native int RecSubtotal(
        byte[] print,
        long showTotal,
        int opnum );

    /**
     * Two long values and an int pass through together here. Because payment and model are both
     * long, swapping them still compiles and goes unnoticed in Java.
     */
    public native int RecTotal(
        byte[] description,
        long payment,
       byte[] paymentType,
       long model,
      int opnum );

    public native int RecNotPaid(
        byte[] description,
        long price );

    public native int RecVoid();

    /**
     * Unlike RecItem and RecItemVoid, this method takes discount as a long rather than a byte
     * array.
     */
    public native int RecVoidItem(
        byte[] description,
        int vatgroup,
        long price,
        int quantity,
        long discount,
        int opnum );
        
     public native int PeriodicTotalsReport(
        byte[] start,
        byte[] end );

    public native int OrdinalReport(
        int start,
        int end );        
        
    public native int DateReport(
        byte[] start,
        byte[] end );        
            

    /**
     * An underscore in a Java method name becomes _1 in the JNI symbol, so this method binds to
     * Java_epson_sharedLibrary_epsonDriver1_X_1report.
     */
    public native int X_report();

    public native int Z_report();
    
    public native int BeginNonFiscal();
    
    public native int BeginTraining();
          
    public native int EndNonFiscal();
    
    public native int EndTraining();
    

    public native int PrintNonFiscal( byte[] text );

    public native int PrintFiscal( byte[] text );
    
    public native int RecMessage(byte[] message);
    
    public native int RecItemVoid(
        byte[] description,
        int vatgroup,
        long price,
        int quantity,
        byte[] discount,
        byte[] PLU );

    public native String GetFirmware();

    public native String GetFiscal_ID();

    public native String GetDailyTotal();

    public native String GetGrandTotal();

    public native String GetFiscalRecVoidNumber();

    public native String GetFiscalRecNumber();

    public native String GetRefundTotal();

    public native String GetDailyFiscalRecNumber();

    public native String GetDailyFiscalRecVoidNumber();

    public native String GetDailyNonFiscalRecNumber();

    public native String GetZreportNumber();

    /**
     * The JNI symbol uses this spelling as it stands, so correcting it in Java alone would break
     * the link to the native export.
     */
    public native String GetDescriptionMaxLenght();

    public native String GetCurrentTotal();

    public native String GetNotPaidAmount();

    public native String GetPrinterDate();

    public native String GetDayTotalizer( int type );

    public native String GetGrandTotalizer( int type );

    public native String GetDayDiscountTotalizer();

    public native String GetGrandDiscountTotalizer();

    public native String GetDayRefundTotalizer(); 

    public native String GetGrandRefundTotalizer();

    public native String GetDayVoidTotalizer();

    public native String GetGrandVoidTotalizer();

    public native int resetPrinter();

    /**
     * Both arguments and the result are Strings. The native export ends in Direct_1IO because of
     * underscore escaping.
     */
    public native String Direct_IO(
        String inputData,
        String inputStatus );

    public native int Raw_IO( int inputTO, byte[] input );

    public native int GetPrinterState();
    
    public native int GetPrinterStateThread();

    public native int GetEJDownloadState();

    public native String GetPrinterInformation();
    
    public native int BeginFiscalDocument(
        long CashRegisterNo,
        int OperatorNo );
    
    public native int BeginInsertion(
        long OperatorNo );
		
    public native int EndInsertion();
    
    public native int PrintFiscalDocumentLine(
        byte[] text );
    
    public native int BeginRemoval(
        long OperatorNo );
		
    public native int EndRemoval();

    public native int EndFiscalDocument();
    
    public native String GetFiscalDocNumber();

    public native String GetFiscalDocVoidNumber();
    
    public native int GetRecJrnState();
    
    public native int GetRecJrnStateThread();
    
    /**
     * A byte array goes in and a byte array comes out. Native code decides whether the returned
     * array is the one passed in.
     */
    public native byte[] GetEJData( byte[] buffer, int type );

   
    static {
		            // Executes once, during class initialisation and before the first native call.
		            // The name is mapped by System.mapLibraryName, for example to
		            // libepsonDriverV49_1.so on Linux or epsonDriverV49_1.dll on Windows, and is
		            // searched for on java.library.path. A missing file throws
		            // UnsatisfiedLinkError from initialisation.
		            System.loadLibrary( "epsonDriverV49_1" );
    }

}
