/*
 * Wraps one shared epsonDriver1 for a fiscal printer, a cash drawer, a customer display and an
 * electronic journal. Most public methods are static and synchronized, so they share the class
 * lock and pass their arguments straight to the driver, returning its code or text unchanged.
 * Display text is kept in two row buffers in static fields: putText writes into them at the stored
 * cursor, wrapping and scrolling, and each write sends both whole rows, encoded by changeCodePage,
 * through the driver's WriteDisplay. The constructor must run before any static call, because it
 * creates the driver and the row buffers.
 */
package epson;

import epson.sharedLibrary.epsonDriver1;

public class epsonCashUtil1 {

	/**
	 * Shared by every static method and null until the first instance is built; each new instance
	 * replaces it with a fresh driver, so static calls made before construction fail with a
	 * NullPointerException.
	 */
	private static epsonDriver1 epsSHL;

    /**
     * Width of each row buffer and the column limit used by putText for wrapping; changing it
     * through setMaxTxtColumn rebuilds both buffers at the new width.
     */
    private static int maxTxtColumn =20;   //dimensione righe dislay
    /**
     * Used only in the bounds checks of SetCursorY and moveCursorAtXY; there are always exactly
     * two row buffers, whatever this value is.
     */
    private static int maxTxtRow=2;
    /**
     * When false, putText writes at the stored cursor but leaves it where it was, so repeated
     * writes start from the same place.
     */
    private static boolean cursorUpdate=false;
    /**
     * Each buffer holds one display row padded with spaces to maxTxtColumn characters; both rows
     * are sent whole on every display write.
     */
    private static StringBuffer _strRow0;
    private static StringBuffer _strRow1;
    /**
     * Stored cursor where the next putText starts; moved by SetCursorX, SetCursorY,
     * moveCursorAtXY, clearText, and by putText only when cursorUpdate is on.
     */
    private static int cursorRow=0;     //riga numero 1  
    private static int cursorColumn=0;   //colonna 1
    /**
     * Working cursor used while putText runs; cambiaRiga reads and changes it, and it is copied
     * back to the stored cursor only when cursorUpdate is on.
     */
    private static int actCursorCol;
    private static int actCursorRow;
    /**
     * Only ever 100 from the constructor or 0 or 100 from SetBrightness; WriteDisplay and
     * WriteDisplayXY send nothing to the device while it is 0.
     */
    private static int levelBrightnes;
    /**
     * Encoding name passed to changeCodePage for every display write; set by setCodePage.
     */
    private static String trueCodePage = "";
    
    /**
     * Builds the shared driver, turns the display level on and fills both row buffers with spaces.
     * The cursor fields keep whatever values they already had.
     */
    public epsonCashUtil1(){
		    epsSHL = new epsonDriver1();
		    levelBrightnes=100;
		    initStringBuffer(); 
    }


    //*****************************************************************************
    // primitive fiscali
    // 	
    //*****************************************************************************
     public static synchronized int OpenPrinterDriver(int port, int baudrate, int parity, int databit, int stopbit, 
                                                      String POSID, int Z_day_total, int fixed_payment_line){
        // The driver's code is returned as is. Because the method is static and synchronized, it
        // waits for any other static synchronized call on this class to finish, including display
        // and drawer calls.
        int codeResponse;

        codeResponse = epsSHL.OpenPrinterDriver(port, baudrate, parity, databit, stopbit, POSID, Z_day_total, fixed_payment_line);

        return codeResponse;
    }

     public static synchronized int SetDebugFileName(byte[] text, long len){
        int codeResponse;

        // The array and its length are passed separately, so the driver receives len exactly as
        // the caller gave it, even when it differs from text.length.
        codeResponse = epsSHL.SetDebugFileName(text,len);

        return codeResponse;
    }
     
     public static synchronized int SetTrailerFileName(byte[] text){
         int codeResponse;

         codeResponse = epsSHL.SetTrailerFileName(text);

         return codeResponse;
     }    

     //*****************************************************************************
     public static synchronized void ClosePrinterDriver(){
        epsSHL.ClosePrinterDriver();
    }
     
 
     public static synchronized int SetAdditionalHeader(byte[] text){			//stampa intestazione stampante			
        int codeResponse;

        codeResponse = epsSHL.SetAdditionalHeader(text );

        return codeResponse;
    }
     public static synchronized int SetAdditionalTrailer(byte[] text){			//stampa trailer
         int codeResponse;

         codeResponse = epsSHL.SetAdditionalTrailer(text );

         return codeResponse;
     }

    //*****************************************************************************
     public static synchronized int CheckPrinterHealth(int Report_Level){
        int codeResponse;
        codeResponse = epsSHL.CheckPrinterHealth(Report_Level);
        return codeResponse;
    }
     public static synchronized int SetHeaderLine(int Line_No, byte[] Hdr_Line, boolean Double_width){
    	 int format=1;
    	 if(Double_width) format=2;
         int codeResponse;
         codeResponse = epsSHL.SetHeaderLine(Line_No,Hdr_Line, format);
         return codeResponse;
     }
    //*****************************************************************************
     public static synchronized int Set_POSID(int POS, int OP)
        {
            
            int codeResponse;
            codeResponse = epsSHL.SetPOSID(POS, OP);
            return codeResponse;
            
        }
    //*****************************************************************************
     public static synchronized String GetCheckPrinterHealthText(){
        String S;
        S = epsSHL.GetCheckPrinterHealthText();
        return S;
    }
    //*****************************************************************************
     public static synchronized int GetTrainingModeState()
        {
              int codeResponse;
              codeResponse = epsSHL.GetTrainingModeState();
              return codeResponse;

        }
    //*****************************************************************************
     public static synchronized String GetFirmware(){
        String S;
        S = epsSHL.GetFirmware();
        return S;
    }
     public static synchronized String GetFiscal_ID(){
        String S;
        S = epsSHL.GetFiscal_ID();
        return S;
    }
     public static synchronized String GetDailyTotal(){
        String S;
        S = epsSHL.GetDailyTotal();
        return S;
    }
    //***************************************************************************** 
     public static synchronized String GetGrandTotal(){
        String S;
        S = epsSHL.GetGrandTotal();
        return S;
    }
 public static synchronized String GetFiscalRecVoidNumber(){
    String S;

    S = epsSHL.GetFiscalRecVoidNumber();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetFiscalRecNumber(){
    String S;
    S = epsSHL.GetFiscalRecNumber();
    return S;
}
   //*****************************************************************************
 public static synchronized String GetRefundTotal(){
    String S;
    S = epsSHL.GetRefundTotal();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetDailyFiscalRecNumber(){
    String S;
    S = epsSHL.GetDailyFiscalRecNumber();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetDailyFiscalRecVoidNumber(){
    String S;
    S = epsSHL.GetDailyFiscalRecVoidNumber();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetDailyNonFiscalRecNumber(){
    String S;
    S = epsSHL.GetDailyNonFiscalRecNumber();
    return S;
}
    // ****************************************************************************
 public static synchronized String GetDescriptionMaxLenght(){
    String S;
    S = epsSHL.GetDescriptionMaxLenght();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetZreportNumber(){
    String S;
    S = epsSHL.GetZreportNumber();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetCurrentTotal(){
    String S;
    S = epsSHL.GetCurrentTotal();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetNotPaidAmount(){
    String S;
    S = epsSHL.GetNotPaidAmount();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetPrinterDate(){
    String S;
    S = epsSHL.GetPrinterDate();
    return S;
}
    //*****************************************************************************
  public static synchronized String GetDayTotalizer(int VAT_id){
    String S;
    S = epsSHL.GetDayTotalizer(VAT_id);
    return S;
}
    //*****************************************************************************
 public static synchronized String GetGrandTotalizer(int VAT_id){
    String S;
    S = epsSHL.GetGrandTotalizer(VAT_id);
    return S;
}
    //*****************************************************************************
 public static synchronized String GetDayDiscountTotalizer(){
    String S;
    S = epsSHL.GetDayDiscountTotalizer();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetGrandDiscountTotalizer(){
    String S;
    S = epsSHL.GetGrandDiscountTotalizer();
    return S;
}
    ////*****************************************************************************
 public static synchronized String GetDayRefundTotalizer(){
    String S;
    S = epsSHL.GetDayRefundTotalizer();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetGrandRefundTotalizer(){
    String S;
    S = epsSHL.GetGrandRefundTotalizer();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetDayVoidTotalizer(){
    String S;
    S = epsSHL.GetDayVoidTotalizer();
    return S;
}
    //*****************************************************************************
 public static synchronized String GetGrandVoidTotalizer(){
    String S;
    S = epsSHL.GetGrandVoidTotalizer();
    return S;
}
    //*****************************************************************************
 public static synchronized int GetPrinterState()
    {
       int codeResponse;
       codeResponse = epsSHL.GetPrinterState();
       return codeResponse;

    }
    //*****************************************************************************
 public static synchronized int GetPrinterStateThread()
 {
    int codeResponse;
    codeResponse = epsSHL.GetPrinterStateThread();
    return codeResponse;

 }
  //*****************************************************************************
 public static synchronized int  GetEJDownloadState() {
    int codeResponse;
    codeResponse = epsSHL.GetEJDownloadState();
    return codeResponse;
 }
    //*****************************************************************************
 public static synchronized int GetFiscalDayState()
    {
       int codeResponse;
       codeResponse = epsSHL.GetFiscalDayState();
       return codeResponse;
    }
    //*****************************************************************************
 public static synchronized int GetRecJrnState()
 {
    int codeResponse;
    codeResponse = epsSHL.GetRecJrnState();
    return codeResponse;
 }
  //*****************************************************************************
 public static synchronized int GetRecJrnStateThread()
 {
    int codeResponse;
    codeResponse = epsSHL.GetRecJrnStateThread();
    return codeResponse;
 }
   //*****************************************************************************
 public static synchronized int GetJournalState()
    {
       int codeResponse;
       codeResponse = epsSHL.GetJournalState();
       return codeResponse;
    }
    //*****************************************************************************
 public static synchronized int GetReceiptState()
    {
       int codeResponse;
       codeResponse = epsSHL.GetReceiptState();
       return codeResponse;
    }
    //*****************************************************************************
 public static synchronized int GetFreeFiscalMemory()
    {
       int codeResponse;
       codeResponse = epsSHL.GetFreeFiscalMemory();
       return codeResponse;
    }          


    // *****************************************************************************
 public static synchronized int BeginFiscalRec(int Doubl_Ratio)
    {
       int codeResponse;
       // Doubl_Ratio goes to the driver unchanged; EndFiscalRec below takes its own onsize
       // argument, which is also passed through without checks.
       codeResponse = epsSHL.BeginFiscalRec(Doubl_Ratio);
       return codeResponse;
    }
    //*****************************************************************************
 public static synchronized int EndFiscalRec(int onsize)
    {
       // The initial 0 is always overwritten by the driver's result.
       int codeResponse=0;
       codeResponse = epsSHL.EndFiscalRec(onsize);
       return codeResponse;
    }
    //******************************************************************************
 public static synchronized int DateReport(byte[] gg1, byte[] gg2)
	  
	{
	    
	  int codeResponse;
	  codeResponse = epsSHL.DateReport(gg1,gg2);
	  return codeResponse;
	   
	}
 public static synchronized int PrintNonFiscal(byte[] txt)
    {
       int codeResponse;
       codeResponse = epsSHL.PrintNonFiscal(txt);
       return codeResponse;
    }
    //*****************************************************************************
 public static synchronized int PrintFiscal(byte[] txt)
    {
       int codeResponse;
       codeResponse = epsSHL.PrintFiscal(txt);
       return codeResponse;
    }
    //*****************************************************************************
 public static synchronized int RecItem(byte[] desc, int flag, long price, int quantita, byte[] gg1, byte[] gg2)
 	
 { 
	      	 int codeResponse;
	      	 // The argument order here is description, flag, price, quantity, then the two byte
	      	 // arrays; RecItemDiscount and RecItemSurcharge take price before flag, so callers
	      	 // must follow each signature.
	      	 codeResponse = epsSHL.RecItem(desc,flag,price,quantita,gg1,gg2);  
	    	 return codeResponse;
 	    
 }       
 public static synchronized int RecItemDiscount(byte[] desc, long price, int flag, byte[] gg1)
 {       
	    int codeResponse;
        // Price comes before flag in this call, the reverse of RecItem.
        codeResponse = epsSHL.RecItemDiscount(desc,price,flag,gg1);
        return codeResponse;
 }
 
 public static synchronized int RecItemSurcharge(byte[] desc, long price, int flag, byte[] gg1)
 {
       int codeResponse;
       codeResponse = epsSHL.RecItemSurcharge(desc,price,flag,gg1);
       return codeResponse;
 }
    //*****************************************************************************
 public static synchronized int RecRefund(byte[] desc, int flag, long price, int quantita, byte[] gg1)
 {
       int codeResponse;
       // Takes one byte array after quantity, where RecItem takes two; the values reach the driver
       // in the same order as the parameters.
       codeResponse = epsSHL.RecRefund(desc,flag,price,quantita,gg1);
       return codeResponse;
    }
    //*****************************************************************************
 public static synchronized int RecRefundVoid(byte[] desc, int flag, long price, int quantita)
    {
       int codeResponse;
       codeResponse = epsSHL.RecRefundVoid(desc,flag,price,quantita);
       return codeResponse;
    }
    //*****************************************************************************
 public static synchronized int RecSubtotal(byte[] desc, long price, int quantita)
    {
       int codeResponse;
       codeResponse = epsSHL.RecSubtotal(desc,price,quantita);
       return codeResponse;
    }
    //*****************************************************************************
 public static synchronized int RecTotal(byte[] desc, long payment, byte[] gg1, long price, int quantita)
    {
       int codeResponse;
       // The payment amount comes before gg1, and price and quantity come last, in this order on
       // the driver call.
       codeResponse = epsSHL.RecTotal(desc,payment,gg1,price,quantita);
       return codeResponse;
    }
    //*****************************************************************************
 public static synchronized int RecMessage(byte[] desc)
    {
       int codeResponse;
       codeResponse = epsSHL.RecMessage(desc);
       return codeResponse;
    }
 ////****************************************************************************          
 
 public static synchronized int RecSubtotalDiscount(byte[] desc, long price, byte[] gg1)
 {
    int codeResponse;
    codeResponse = epsSHL.RecSubtotalDiscount(desc,price,gg1);
    return codeResponse;
 }          
    // ****************************************************************************  
 

 public static synchronized int RecSubtotalSurcharge(byte[] desc, long price, byte[] gg1)
 {
       int codeResponse;
       codeResponse = epsSHL.RecSubtotalSurcharge(desc,price,gg1);
       return codeResponse;
 }
     //****************************************************************************
 public static synchronized int RecSubtotalDiscountVoid(long price,byte[] gg1)
 {
       int codeResponse;
       codeResponse = epsSHL.RecSubtotalDiscountVoid(price,gg1);
       return codeResponse;
 }
   //****************************************************************************
 public static synchronized int RecVoid()
 {int codeResponse;
   // Takes no arguments; the driver alone decides which receipt is voided.
   codeResponse = epsSHL.RecVoid();
   return codeResponse;
          

    }           
    //****************************************************************************

 public static synchronized int RecNotPaid(byte[] desc, long payment)
    {   int codeResponse;
        codeResponse = epsSHL.RecNotPaid(desc,payment);
        return codeResponse;
          
    }
   ////**************************************************************************** 

 public static synchronized int DuplicateRec()
	   {int codeResponse;
	     codeResponse = epsSHL.DuplicateRec();
	     return codeResponse;
	   }

 public static synchronized String Direct_IO(String Command, String stringOut)
 {String codeResponse;
   // Both strings go to the driver as given, and the string it returns is handed back unchanged.
   codeResponse =epsSHL.Direct_IO(Command,stringOut);
   return codeResponse;
 }
  

 
 public static synchronized int Raw_IO(int buffer_lenght, byte[] str_out)
    {int codeResponse;
      // The length is passed separately from the buffer, so nothing here checks it against
      // str_out.length.
      codeResponse = epsSHL.Raw_IO(buffer_lenght,str_out);
      return codeResponse;
    }
  
 public static synchronized int RecVoidItem(byte[] desc, int flag, long price, int quantita,
                                    long payment, int VAT_id)
 {int codeResponse;
    // Unlike RecItemVoid below, which takes two byte arrays, this takes a payment amount and a
    // VAT_id.
    codeResponse =epsSHL.RecVoidItem(desc,flag,price,quantita,payment,VAT_id);
    return codeResponse;
 }
 
 public static synchronized int PeriodicTotalsReport(byte[] gg1, byte[] gg2)
 {int codeResponse;
	codeResponse = epsSHL.PeriodicTotalsReport(gg1,gg2);
	return codeResponse;
 }
 
 public static synchronized int OrdinalReport(int flag, int quantita)
 {int codeResponse;
   codeResponse =epsSHL.OrdinalReport(flag,quantita);
   return codeResponse;
 }
 
 public static synchronized int X_report()
 {int codeResponse;
   codeResponse =epsSHL.X_report();
   return codeResponse;
 }

 public static synchronized int Z_report()
 { int codeResponse;
   codeResponse =epsSHL.Z_report();
   return codeResponse;
 }

 public static synchronized int BeginNonFiscal()
 {int codeResponse;
   codeResponse =epsSHL.BeginNonFiscal();
   return codeResponse;
 }

 public static synchronized int BeginTraining()
 {int codeResponse;
   codeResponse =epsSHL.BeginTraining();
   return codeResponse;
 }

 public static synchronized int EndNonFiscal()
 {int codeResponse;
   codeResponse =epsSHL.EndNonFiscal();
   return codeResponse;
 }

 public static synchronized int EndTraining()
 {int codeResponse;
  codeResponse =epsSHL.EndTraining();
      return codeResponse;
 }

 public static synchronized int SetPrinterDate(byte[] data_ora)
 {int codeResponse;
   codeResponse =epsSHL.SetPrinterDate(data_ora);
   return codeResponse;
 }
	         
 public static synchronized int SetTrailerLine(int line, byte[] description, boolean Double_width)
 {int codeResponse;
	 int format=1;
	 // Same mapping as SetHeaderLine: false gives format 1 and true gives format 2.
	 if(Double_width) format=2;
   codeResponse =epsSHL.SetTrailerLine(line,description,format);
   return codeResponse;
 }

 public static synchronized int resetPrinter()
 {int codeResponse;
   codeResponse =epsSHL.resetPrinter();
   return codeResponse;
 }

 public static synchronized int setVATtable()
 {int codeResponse;
   codeResponse =epsSHL.setVATtable();
   return codeResponse;
 }

 public static synchronized int setVATval(int VAT_id, int VatValue)
 {int codeResponse;
   codeResponse =epsSHL.setVATval(VAT_id,VatValue);
   return codeResponse;
 }

 public static synchronized int getVATval(int VAT_id)
 {int codeResponse;
   codeResponse =epsSHL.getVATval(VAT_id);
   return codeResponse;
 }

 
 public static synchronized int RecItemVoid
 (byte[] desc, int flag, long price, int quantita, byte[] gg1, byte[] gg2)
 {int codeResponse;
   codeResponse =epsSHL.RecItemVoid(desc,flag,price,quantita,gg1,gg2);
   return codeResponse;
 }

 public static synchronized byte[] GetEJData(byte[] doc_num, int report_type)
 {         byte[] codeResponse;
           // The byte array from the driver is returned as the same reference, with no copy made
           // here.
           codeResponse = epsSHL.GetEJData(doc_num, report_type);
          return codeResponse; 
 }

 public static synchronized String GetPrinterInformation()
 {String codeResponse;
   codeResponse =epsSHL.GetPrinterInformation();
   return codeResponse;
 }


 public static synchronized int BeginFiscalDocument(long amount, int vat_class)
 {int codeResponse;
  // Amount and VAT class are passed to the driver as given, with no range check in this wrapper.
  codeResponse =epsSHL.BeginFiscalDocument(amount,vat_class);
  return codeResponse;
 }


 public static synchronized int BeginInsertion(long timeout)
 {int codeResponse;
  // The timeout is passed as given; this wrapper adds no waiting of its own.
  codeResponse =epsSHL.BeginInsertion(timeout);
  return codeResponse;
 }


 public static synchronized int EndInsertion()
 { int codeResponse;
  codeResponse =epsSHL.EndInsertion();
  return codeResponse;
 }

 public static synchronized int PrintFiscalDocumentLine(byte[] printString)
 {int codeResponse;
   codeResponse =epsSHL.PrintFiscalDocumentLine(printString);
   return codeResponse;
 }


 public static synchronized int BeginRemoval(long timeout_milsec)
 {int codeResponse;
  codeResponse =epsSHL.BeginRemoval(timeout_milsec);
  return codeResponse;
 }

 public static synchronized int EndRemoval()
 {int codeResponse;
   codeResponse =epsSHL.EndRemoval();
   return codeResponse;
 }

 public static synchronized int EndFiscalDocument()
 {int codeResponse;
   codeResponse =epsSHL.EndFiscalDocument();
   return codeResponse;
 }

 public static synchronized String GetFiscalDocNumber()
 {String codeResponse;
   codeResponse =epsSHL.GetFiscalDocNumber();
   return codeResponse;
 }

 public static synchronized String GetFiscalDocVoidNumber()
 {String codeResponse;
   codeResponse =epsSHL.GetFiscalDocVoidNumber();
   return codeResponse;
 }

 //************************************************************************************
 //  PRIMITIVE CASH DRAWER
 //************************************************************************************

 public static synchronized int OpenDrawerDriver(int port, int baudrate, int parity, int databit, 
                                                 int stopbit, int sensor)
 {int codeResponse;
  // The sensor value is passed as given, like the line settings before it.
  codeResponse =epsSHL.OpenDrawerDriver(port,baudrate,parity,databit,stopbit,sensor);
	return codeResponse;
  
 
 }

 public static synchronized void CloseDrawerDriver()
 {
  epsSHL.CloseDrawerDriver();
 }

 public static synchronized int getCashDrawerStatus()
 {int codeResponse;
   codeResponse =epsSHL.GetDrawerState();
   // Folds the driver's code into two values: 0 stays 0 and any other value, negative error codes
   // included, becomes 1. For example, a driver result of -3 and a result of 2 both return 1.
   if(codeResponse==0) return 0;
   return 1;
 }


 public static synchronized int getCashDrawerStatusThread()
 {int codeResponse;
   codeResponse =epsSHL.GetDrawerStateThread();
   // Same folding as getCashDrawerStatus, but over the driver's thread variant of the drawer
   // state.
   if(codeResponse==0) return 0;
   return 1;
 
 }

 public static synchronized int OpenDrawer()
 {int codeResponse;
   codeResponse =epsSHL.OpenDrawer();
   return codeResponse;
 
 }

 
public static synchronized int WaitDrawerClose(int status)
{int codeResponse;
 // The status argument is passed to the driver as given, and its code is returned without change.
 codeResponse =epsSHL.WaitDrawerClose(status);
 return codeResponse;

}

public static synchronized int CheckDrawerHealth(int level)
{int codeResponse;
 codeResponse =epsSHL.CheckDrawerHealth(level);
 return codeResponse;
 
}

	
public static synchronized String GetCheckDrawerHealthText()
{String codeResponse;
	codeResponse =epsSHL.GetCheckDrawerHealthText();
	return codeResponse;
}

//******************************************************************************
//                  PRIMITIVE DISPLAY
//************************************************************************************
public static synchronized int OpenDisplayDriver(int port, int baudrate, int parity, int databit, int stopbit,
                                                 int overwrite)
{int codeResponse;
 // The overwrite value goes only to the driver; the text buffers here always overwrite characters
 // in place.
 codeResponse =epsSHL.OpenDisplayDriver(port,baudrate,parity,databit,stopbit,overwrite);
 return codeResponse;

}

public static synchronized void CloseDisplayDriver()
{	
  epsSHL.CloseDisplayDriver();
	
}
		
/**
 * Only two results come out of this method: levels 0 to 49 blank the device and set the level to
 * 0, and 50 and above resend the stored rows and set it to 100. For example, SetBrightness(75)
 * records 100, not 75. If the driver write returns a negative code, the level is left unchanged
 * and the old level is returned in place of the error.
 */
public static synchronized int SetBrightness(int level)
{int codeResponse=0;
     String str1="";
     String str2="";
     if (level < 50)
  // test livello luminosita' -> 0-49 display OFF
      {
              // Blanking sends two blank lines of maxTxtColumn spaces, while the row buffers keep their text.
              str1=new String(new char[maxTxtColumn]).replace('\0', ' ');
              str2=str1;
              byte[] sCopy1=new byte[str1.length()];
              // The array made on the line above is replaced by the encoded result, so its length
              // is set by the encoding, not by the preceding allocation.
              sCopy1 = changeCodePage(trueCodePage, str1);
              byte[] sCopy2 =new byte[str2.length()];
              sCopy2 = changeCodePage(trueCodePage, str2);
              codeResponse = epsSHL.WriteDisplay(sCopy1, sCopy2);
              // Any non-negative driver result counts as success and is turned into the off level
              // 0, which then becomes levelBrightnes.
              if (codeResponse >= 0) codeResponse=0;
      }
     else
     {
              str1=_strRow0.toString(); 
              str2=_strRow1.toString();
              byte[] sCopy1=new byte[str1.length()];
              sCopy1 = changeCodePage(trueCodePage, str1);
              byte[] sCopy2 =new byte[str2.length()];
              sCopy2 = changeCodePage(trueCodePage, str2);
              codeResponse = epsSHL.WriteDisplay(sCopy1, sCopy2);
              // Success records the full level 100 whatever value above 49 was asked for.
              if (codeResponse >=0) codeResponse=100;
     }
     // Because levelBrightnes changes only on success, a failed write leaves WriteDisplay still
     // sending or still skipping, as before.
     if (codeResponse >= 0) levelBrightnes=codeResponse;
     return levelBrightnes;
}
		
/**
 * Blanks both row buffers, moves the cursor to row 0 column 0, then sends the blank rows. Unlike
 * WriteDisplay, it sends even when the level is 0, and it returns the driver's code unchanged.
 */
public static synchronized int ClearDisplay()
{ 

	int codeResponse;
	String str1="";
	String str2="";

   clearText();
   str1=_strRow0.toString(); 
   str2=_strRow1.toString();
   byte[] sCopy1=new byte[str1.length()];
   sCopy1 = changeCodePage(trueCodePage, str1);
   byte[] sCopy2 =new byte[str2.length()];
   sCopy2 = changeCodePage(trueCodePage, str2);
    	 
   codeResponse = epsSHL.WriteDisplay(sCopy1, sCopy2);
   return codeResponse;
}

/**
 * Returns the stored column, which changes after a write only when cursorUpdate is on. This
 * instance method takes no lock, though it reads static state that the synchronized methods
 * change.
 */
public int GetCursorX()
{
	return cursorColumn;
}
		
public int GetCursorY()
{
	return cursorRow;
}

/**
 * Accepts x up to and including maxTxtColumn, while moveCursorAtXY requires x below it. With x
 * equal to maxTxtColumn, the first character written by putText triggers cambiaRiga, so the text
 * starts at column 0 of the next row.
 */
public int SetCursorX(int x)
{
	if ((x < 0) || (x > maxTxtColumn)) return -1; 
    cursorColumn = x;
    return 0;
}

/**
 * Accepts 0 to maxTxtRow - 1. putText writes any row other than 0 into the second buffer.
 */
public int SetCursorY(int y)
{
	if ((y < 0) || (y >= maxTxtRow)) return -1;
  	cursorRow = y;
  	return 0;
}
		
/**
 * The buffers are updated even while the level is 0, so the text becomes visible on the next
 * SetBrightness of 50 or more. When nothing is sent, the result is 0.
 */
public static synchronized int WriteDisplay(String text)
{

	int r=0;
	String str1="";
	String str2="";
    
	putText(text);
    str1=_strRow0.toString(); 
    str2=_strRow1.toString();
   if (levelBrightnes > 0)
   {
       byte[] sCopy1=new byte[str1.length()];
       sCopy1 = changeCodePage(trueCodePage, str1);
       byte[] sCopy2 =new byte[str2.length()];
       sCopy2 = changeCodePage(trueCodePage, str2);
  	   r = epsSHL.WriteDisplay(sCopy1, sCopy2);
   }
    return r;
}

public static synchronized int WriteDisplayXY(int x, int y, String text)
{
    // The stored cursor is set here even when cursorUpdate is off, so later plain writes start
    // from x, y. An out-of-range position returns -1 before any text reaches the buffers.
    int r = moveCursorAtXY(x, y);
	String str1="";
	String str2="";
	if (r < 0) return -1;
    putText(text);
    str1=_strRow0.toString(); 
    str2=_strRow1.toString();
    if (levelBrightnes > 0)
    {
        byte[] sCopy1=new byte[str1.length()];
        sCopy1 = changeCodePage(trueCodePage, str1);
        byte[] sCopy2 =new byte[str2.length()];
        sCopy2 = changeCodePage(trueCodePage, str2);
         // Returns the driver's code, or the 0 from moveCursorAtXY when the level is 0 and nothing
         // is sent.
         r = epsSHL.WriteDisplay(sCopy1, sCopy2);
    }
    return r;
	
}	

//******************************************************************************
//  diagnosi
//******************************************************************************

public static synchronized int CheckHealth(int level)
{int status;
 
// Goes to the display health check of the driver, not to the printer or drawer check.
status = epsSHL.CheckDisplayHealth(level);
return status;
}

public static synchronized String GetCheckHealthText()
{String s;

 s = epsSHL.GetCheckDisplayHealthText();
return s;
 

}

//******************************************************************************
//  primitive cursor
//******************************************************************************
public int SetCursorUpdate(int status)
{
	// Any positive status turns updating on; zero and negative values turn it off. The result is
	// always 0.
	if (status > 0) cursorUpdate = true;
    else cursorUpdate = false;
    return 0;
}

public int GetCursorUpdate()
{
		if (cursorUpdate) return 1;
		else return 0;
}

//******************************************************************************
private static synchronized void initStringBuffer()
{
	// Builds a string of maxTxtColumn spaces and creates both buffers from it, replacing any
	// previous buffers and their text. For example, a width of 20 gives two rows of 20 spaces.
	int i;
    String S="";
     
    for (i=1; i <= maxTxtColumn; i++) S =S + " ";
    _strRow0 = new StringBuffer();
    _strRow1 = new StringBuffer();
    _strRow0.append(S);
    _strRow1.append(S);
}

private static synchronized void clearStringBuffer(StringBuffer sb)
{
	// Overwrites the first maxTxtColumn characters with spaces, so the buffer must be at least
	// that long, or setCharAt throws StringIndexOutOfBoundsException.
	int i;
	for(i = 0; i < maxTxtColumn; i++)
		sb.setCharAt( i, ' ');
}

private static synchronized void clearText(){
	 clearStringBuffer(_strRow0);
     clearStringBuffer(_strRow1);
     // Clearing also homes the stored cursor to row 0, column 0, whatever the cursorUpdate
     // setting.
     cursorRow = 0;
     cursorColumn = 0;
}

/**
 * Copies text into the row buffers from the stored cursor, character by character. '\r' returns to
 * column 0 of the current row, '\n' moves to the next row, and a character arriving past the last
 * column wraps first. Trace with width 20 from row 0, column 18 and text "ABCD": A goes to column
 * 18, B to column 19, then C finds column 20, cambiaRiga moves to row 1, and C and D land in
 * columns 0 and 1.
 */
private static synchronized void putText( String txt)
{
	int i;
	char ch;
    StringBuffer sup;
    actCursorCol = cursorColumn;
    actCursorRow = cursorRow;
    // Row 0 writes into the first buffer and any other row value writes into the second, matching
    // the comment on SetCursorY.
    if (actCursorRow == 0) sup = _strRow0;
    else sup = _strRow1;
    for(i = 0; i < txt.length(); i++)
    {
    	ch=txt.charAt(i);
        if ((ch == '\n') || (ch == '\r'))
        {
        	// A carriage return keeps the same buffer and only resets the column, so later
        	// characters overwrite the start of that row.
        	if (ch == '\r') actCursorCol = 0;
            else 
            {
                // After cambiaRiga the active row is always the second buffer, either because row
                // 0 moved to row 1 or because row 1 was scrolled and blanked.
                cambiaRiga();
                sup = _strRow1;
            }
            continue;
        }
        else if (actCursorCol >= maxTxtColumn)
        {
			cambiaRiga();
            sup = _strRow1;
        }
        sup.setCharAt(actCursorCol,ch);
        actCursorCol++;
    }
    // the stored cursor follows the written text only when cursor update is on
    if (cursorUpdate)
    {
    	cursorColumn = actCursorCol;
        cursorRow = actCursorRow;
    }
}

/**
 * Row 0 moves to row 1; on row 1 the rows scroll and the cursor stays on row 1. Any other row
 * value leaves the row unchanged. In every case the column goes back to 0.
 */
private static synchronized void cambiaRiga()
{
	    switch (actCursorRow)
	    {
	        case 0:
	            actCursorRow = 1;
	            break;
	        case 1:
	            scrollRighe();
	            break;
	    }
	    actCursorCol = 0;
}

/**
 * Moves the second row's text into the first and blanks the second. For example, rows "AAAA" and
 * "BBBB" become "BBBB" and four spaces.
 */
private static synchronized void scrollRighe()
{
    // Deleting maxTxtColumn characters and appending the second row keeps the first row
    // maxTxtColumn long only when the second row has that same length.
    _strRow0.delete(0,maxTxtColumn);
    _strRow0.append(_strRow1.toString());
    clearStringBuffer(_strRow1);
}

//********************************************************
public void setMaxTxtColumn(int value)
{
    // The new width takes effect by discarding both rows' text; the stored cursor is not reset
    // here.
    maxTxtColumn = value;
    initStringBuffer();
}

public void setMaxTxtRow(int value)
    {
		// Widens or narrows only the allowed cursor rows; no further buffers are created, so rows
		// above 1 all write into the second buffer.
		maxTxtRow = value;
    }

private static synchronized int moveCursorAtXY(int x, int y)
{
   // Stricter than SetCursorX: x must be below maxTxtColumn. For example, with width 20, x = 20 is
   // refused here but accepted there.
   if ((x < 0) || (x >= maxTxtColumn) || (y < 0) || (y >= maxTxtRow)) return -1; 
   cursorColumn = x;
   cursorRow = y;
   return 0;  
}	

//************************************************************************************
//                           PRIMITIVE JOURNAL
//************************************************************************************

public static synchronized int OpenElectronicJournalDriver(int port, int baudrate, int parity, int databit, 
                                                            int stopbit, int notused)
{int codeResponse;
 // The sixth argument is passed on as given, like the line settings before it.
 codeResponse =epsSHL.OpenElectronicJournalDriver(port,baudrate,parity,databit,stopbit,notused);
 
 return codeResponse;

}

public static synchronized void CloseElectronicJournalDriver()
{
	epsSHL.CloseElectronicJournalDriver();
}


public static synchronized int InitializeMedium()
{int codeResponse;
  codeResponse =epsSHL.InitializeMedium();
  return codeResponse;
}

 public static synchronized String GetStatus()
{String codeResponse;
  codeResponse =epsSHL.GetStatus();
 return codeResponse; 
}


public static synchronized String GetStatusThread()
{String codeResponse;
  codeResponse =epsSHL.GetStatusThread();
 return codeResponse;

}

public static synchronized int PrintContentByDate(byte[] first_date_time, byte[] last_date_time)
{int codeResponse;
 codeResponse =epsSHL.PrintContentByDate(first_date_time,last_date_time);
 return codeResponse;
}


public static synchronized int PrintContentByNumber(byte[] first_number, byte[] last_number)
{int codeResponse;
  codeResponse =epsSHL.PrintContentByNumber(first_number,last_number);
  return codeResponse;
}


public static synchronized byte[] QueryContentByDate(byte[] first_date_time, byte[] last_date_time, 
                                                         int report_type)
{byte[] codeResponse = null;
  // The byte array from the driver is returned as is; the null set above is always replaced by
  // that result.
  codeResponse =  epsSHL.QueryContentByDate(first_date_time,last_date_time,report_type);
  return codeResponse;

}

public static synchronized byte[] QueryContentByNumber(byte[] first_number, byte[] last_number,
                                                        int report_type)
{byte[] codeResponse;
  // Same as QueryContentByDate, but the range is given by document numbers and passed in that
  // order.
  codeResponse =epsSHL.QueryContentByNumber(first_number,last_number,report_type);
  return codeResponse;
}


/**
 * Applies to every later display write. This method is not synchronized, so a change can land
 * between the encodings of two rows within one write.
 */
public static void setCodePage(String newCP) {
	trueCodePage = newCP;
}

/**
 * If getBytes rejects the encoding name, the text is encoded with the platform default charset
 * instead, and the display write still goes ahead. With a multi-byte encoding the
 * result can hold more bytes than the string has characters.
 */
private static byte[] changeCodePage(String newCP, String oldStr) {
	byte[] newBytes = new byte[oldStr.length()];
	try {
		newBytes = oldStr.getBytes(newCP);
	} catch (Exception e) {
		return oldStr.getBytes();
	}
	return newBytes;
}

}
