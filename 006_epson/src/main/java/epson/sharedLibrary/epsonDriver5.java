/*
 * Declares a JNI binding class with the same native surface as epsonDriver4, but bound to its own
 * library, epsonDriverV49_5. Methods for display, drawer, electronic journal and fiscal printer
 * pass their arguments unchanged to native code and return its int, String or byte array results.
 * The class holds no Java state, so whatever Open calls set up lives inside that library. Because
 * each driver class loads its own library, instances of different driver classes do not share
 * native state through this code.
 */
package epson.sharedLibrary;

/**
 * Instances carry no fields. Any instance reaches the same library-level state, and creating
 * several does not open several devices on the Java side.
 */
public class epsonDriver5 {

	static {
		// Loads a library separate from the one epsonDriver4 loads, so these natives bind only to
		// symbols named after epsonDriver5. A native library can be loaded by only one class
		// loader in a JVM, so loading this class through two loaders makes the second load fail
		// with UnsatisfiedLinkError.
		System.loadLibrary("epsonDriverV49_5");
	}


//---------------------
//Global
//---------------------

	public native int    OpenDisplayDriver(int nType,int iParam1,int iParam2,int iParam3,int iParam4,int iParam5);
	public native int    OpenDrawerDriver(int nType,int iParam1,int iParam2,int iParam3,int iParam4,int iParam5);
	/**
	 * iParam5 is the only String among the Open parameters. JNI converts it from UTF-16, unlike
	 * the byte[] text parameters elsewhere, which pass through untouched.
	 */
	public native int    OpenPrinterDriver(int nType,int iParam1,int iParam2,int iParam3,int iParam4,String iParam5,int iParam6,int iParam7);
	public native int    OpenElectronicJournalDriver(int nType,int iParam1,int iParam2,int iParam3,int iParam4,int iParam5);
	public native void   CloseDisplayDriver();
	public native void   CloseDrawerDriver();
	public native void   ClosePrinterDriver();
	public native void   CloseElectronicJournalDriver();

//---------------------
//Display
//---------------------

	public native int    WriteDisplay(byte[] sHeader,byte[] sLine);
	public native int    SetBrightness(int iBrightness);
	public native int    CheckDisplayHealth(int iLevel);
	public native String GetCheckDisplayHealthText();

//---------------------
//Drawer
//---------------------
	
	public native int    GetDrawerState();
	public native int    GetDrawerStateThread();
	public native int    OpenDrawer();
	public native int    WaitDrawerClose(int iBeepTimeout);
	public native int    CheckDrawerHealth(int iLevel);
	public native String GetCheckDrawerHealthText();

//---------------------
//Electronic journal
//---------------------
	
	public native int    InitializeMedium();
	public native String GetStatus();
	public native String GetStatusThread();
	
	/**
	 * Dates are passed as raw byte arrays, so their format and encoding are fixed by the caller,
	 * not by this class.
	 */
	public native int    PrintContentByDate(byte[] sStartDate,byte[] sEndDate);
	public native int    PrintContentByNumber(byte[] sStartDocumentNumber,byte[] sEndDocumentNumber);
	
	public native byte[] QueryContentByDate(byte[] sStartDate,byte[] sEndDate,int Type);
	public native byte[] QueryContentByNumber(byte[] sStartDocumentNumber,byte[] sEndDocumentNumber,int Type);
	
	/**
	 * iSize is a Java long, so it is passed as a 64-bit jlong. Changing it to int would change the
	 * JNI signature the native side expects.
	 */
	public native int    SetDebugFileName(byte[] iFileName,long iSize);
	
	public native int    SetTrailerFileName(byte[] iFileName);

//---------------------
//Fiscal printer
//---------------------

	public native int    SetAdditionalHeader(byte[] sData);
	public native int    SetAdditionalTrailer(byte[] sData);
	public native int    GetFiscalDayState();
	public native int    GetJournalState();
	public native int    GetReceiptState();
	public native int    GetFreeFiscalMemory();
	public native int    GetTrainingModeState();
	public native String GetCheckPrinterHealthText();
	public native int    getVATval(int iVATid);
	public native int    setVATval(int iVATid,int iVATrate);
	public native int    setVATtable();
	public native int    SetPOSID(int sPOSID, int sCashID);
	public native int    CheckPrinterHealth(int iLevel);
	public native int    SetPrinterDate(byte[] sDate);
	public native int    SetHeaderLine(int iLineNumber,byte[] sText,int iFlags);
	public native int    SetTrailerLine(int iLineNumber,byte[] sText,int iFlags);
	/**
	 * Nothing here tracks an open receipt, so the calls that add items or totals between
	 * BeginFiscalRec and EndFiscalRec are not checked for order in Java.
	 */
	public native int    BeginFiscalRec(int iPrintHeader);
	public native int    EndFiscalRec(int iPrintTrailer);
	public native int    DuplicateRec();
	public native int    RecItem(byte[] sDescription,int iVATclass,long iUnitPrice,int iQuantity,byte[] sDiscountDescription,byte[] sDepartmentName);
	public native int    RecItemDiscount(byte[] sDescription,long iDiscountAmount,int iDecimalPoint,byte[] sDepartmentName);
	public native int    RecItemSurcharge(byte[] sDescription,long iSurchargeAmount,int iDecimalPoint,byte[] sDepartmentName);
	public native int    RecSubtotalDiscount(byte[] sDescription,long iDiscountAmount,byte[] sDepartmentName);
	public native int    RecSubtotalSurcharge(byte[] sDescription,long iSurchargeAmount,byte[] sDepartmentName);
	public native int    RecSubtotalDiscountVoid(long iDiscountAmount,byte[] sDepartmentName);
	public native int    RecRefund(byte[] sDescription,int iVATclass,long iUnitPrice,int iQuantity,byte[] sDepartmentName);
	public native int    RecRefundVoid(byte[] sDescription,int iVATclass,long iUnitPrice,int iQuantity);
	public native int    RecSubtotal(byte[] sDescription,long iOptionToDisplay,int iPrintSubtotal);
	/**
	 * Amount and tax rate are longs, passed unscaled. A value of 1000 arrives at native code as
	 * exactly 1000, whatever unit the library assumes.
	 */
	public native int    RecTotal(byte[] sDescription,long iAmount,byte[] sTaxDescription,long iTaxRate,int iAdjustmentType);
	public native int    RecNotPaid(byte[] sDescription,long iAmount);
	public native int    RecVoid();
	public native int    RecVoidItem(byte[] sDescription,int iVATclass,long iUnitPrice,int iQuantity,long iAdjustmentType,int iVoidReason);
	public native int    PeriodicTotalsReport(byte[] sStartDate,byte[] sEndDate);
	public native int    OrdinalReport(int iType,int iNumber);
	public native int    DateReport(byte[] sStartDate,byte[] sEndDate);
	public native int    X_report();
	public native int    Z_report();
	public native int    BeginNonFiscal();
	public native int    BeginTraining();
	public native int    EndNonFiscal();
	public native int    EndTraining();
	public native int    PrintNonFiscal(byte[] sData);
	public native int    PrintFiscal(byte[] sData);
	public native int    RecMessage(byte[] sMessage);
	public native int    RecItemVoid(byte[] sDescription,int iVATclass,long iUnitPrice,int iQuantity,byte[] sDiscountDescription,byte[] sDepartmentName);

//---------------------
//Get
//---------------------
	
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
	public native String GetDescriptionMaxLenght();
	public native String GetCurrentTotal();
	public native String GetNotPaidAmount();
	public native String GetPrinterDate();
	public native String GetDayTotalizer(int iType);
	public native String GetGrandTotalizer(int iType);
	public native String GetDayDiscountTotalizer();
	public native String GetGrandDiscountTotalizer();
	public native String GetDayRefundTotalizer();
	public native String GetGrandRefundTotalizer();
	public native String GetDayVoidTotalizer();
	public native String GetGrandVoidTotalizer();
	public native int    resetPrinter();
	/**
	 * The read length is typed as String, so a numeric length must be formatted as text, for
	 * example "32".
	 */
	public native String Direct_IO(String sWriteData, String iReadLength);
	/**
	 * The length argument is independent of the array; Java does not check that it stays within
	 * sWriteData.length.
	 */
	public native int    Raw_IO(int iWriteLength, byte[] sWriteData);
	public native int    GetPrinterState();
	public native int    GetPrinterStateThread();
	public native int    GetEJDownloadState();
	public native String GetPrinterInformation();
	public native int    BeginFiscalDocument(long iForm,int iType);
	public native int    BeginInsertion(long iTimeout);
	public native int    EndInsertion();
	public native int    PrintFiscalDocumentLine(byte[] sData);
	public native int    BeginRemoval(long iTimeout);
	public native int    EndRemoval();
	public native int    EndFiscalDocument();
	public native String GetFiscalDocNumber();
	public native String GetFiscalDocVoidNumber();
	public native int    GetRecJrnState();
	public native int    GetRecJrnStateThread();
	
	public native byte[] GetEJData(byte[] StartNumber,int Size);
		
}
