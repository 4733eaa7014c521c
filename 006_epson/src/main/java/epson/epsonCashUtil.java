/*
 * Wraps one shared epsonDriver behind static synchronized methods for a fiscal printer, a cash
 * drawer, a customer display and an electronic journal. Most methods pass their arguments to the
 * driver and return its result unchanged; a few turn a flag into a number or fold a result to 0 or
 * 1. The display methods keep two row buffers, a cursor, a brightness level and a code page name
 * in static fields, and each write re-encodes both whole rows and sends them together. The driver
 * field is set only by the constructor, so an instance must be built before any static method is
 * called.
 */
package epson;

import epson.sharedLibrary.epsonDriver;

//==========================================================================================================================
//                              Class epsonCashUtil
//==========================================================================================================================
public class epsonCashUtil{

	public epsonCashUtil()
	    {
	    // The driver field is static, so each new instance replaces the driver for every static
	    // method. Brightness starts at 100 so display writes are sent, and both rows start as
	    // maxTxtColumn spaces.
	    epsSHL = new epsonDriver();
		levelBrightnes = 100;
	    initStringBuffer();
	    }

	//Method for POSController
	public  static synchronized int OpenPrinterDriver(int port,int baudrate,int parity,int databit,int stopbit,String POSID, int Z_day_total, int fixed_payment_line)
		{
		// Every static method here is static synchronized and so holds the same class lock, which
		// means no two driver calls from this class overlap. The driver's code is returned as is.
		int codeResponse = epsSHL.OpenPrinterDriver(port,baudrate,parity,databit,stopbit, POSID, Z_day_total, fixed_payment_line);
		return(codeResponse);
		}

	//Method for POSController
	public synchronized static int SetDebugFileName(byte[] text,long len)
		{
		int codeResponse = epsSHL.SetDebugFileName(text,len);
		return(codeResponse);
		}

	//Method for POSController
	public synchronized static int SetTrailerFileName(byte[] text)
		{
		int codeResponse = epsSHL.SetTrailerFileName(text);
		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized void ClosePrinterDriver()
		{
		epsSHL.ClosePrinterDriver();
		}

	//Method for POSController
	public  static synchronized int SetAdditionalHeader(byte[] text)
		{
		int codeResponse = epsSHL.SetAdditionalHeader( text );
		return(codeResponse);
	        }

	//Method for POSController
	public  static synchronized int SetAdditionalTrailer(byte[] text)
		{
		int codeResponse = epsSHL.SetAdditionalTrailer( text );
		return(codeResponse);
	        }

	//Method for POSController
	public  static synchronized int CheckPrinterHealth(int level)
            {
            int codeResponse = epsSHL.CheckPrinterHealth(level);
            return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int SetHeaderLine(int line,byte[] text,boolean doubleWidth)
	    {
		// Turns the flag into the driver's line type: true gives 2, false gives 1.
		int type;
		if (doubleWidth)
	            type = 2;
		else
		    type = 1;				// single width line
		int codeResponse = epsSHL.SetHeaderLine(line, text, type);
		return(codeResponse);
	    	}

	//Method for POSController
	public synchronized static int Set_POSID(int POS, int OP)
		{
		int codeResponse = epsSHL.SetPOSID(POS, OP);
		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized String GetCheckPrinterHealthText()
	    {
		String S = epsSHL.GetCheckPrinterHealthText();
		return(S);
	    }

	//Method for POSController
	public  static synchronized int GetTrainingModeState()
	    {
		int codeResponse = epsSHL.GetTrainingModeState();
		return(codeResponse);
	    }

	//Method for POSController
	public  static synchronized String GetFirmware()
		{
		String S = epsSHL.GetFirmware();
		return(S);
		}

	//Method for POSController
	public  static synchronized String GetFiscal_ID()
	    {
	    	String S = epsSHL.GetFiscal_ID();
	    	return(S);
	    }

	//Method for POSController
	public  static synchronized String GetDailyTotal()
		{
		String S = epsSHL.GetDailyTotal();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetGrandTotal()
		{
		String S = epsSHL.GetGrandTotal();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetFiscalRecVoidNumber()
		{
		String S = epsSHL.GetFiscalRecVoidNumber();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetFiscalRecNumber()
		{
		String S = epsSHL.GetFiscalRecNumber();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetRefundTotal()
		{
		String S = epsSHL.GetRefundTotal();
	    	return(S);
		}


	//Method for POSController
	public  static synchronized String GetDailyFiscalRecNumber()
	    {
	       	String S = epsSHL.GetDailyFiscalRecNumber();
	       	return(S);
	    }

	//Method for POSController
	public  static synchronized String GetDailyFiscalRecVoidNumber()
	    {
	       	String S = epsSHL.GetDailyFiscalRecVoidNumber();
	       	return(S);
	    }

	//Method for POSController
	public  static synchronized String GetDailyNonFiscalRecNumber()
	    {
	       	String S = epsSHL.GetDailyNonFiscalRecNumber();
	       	return(S);
	    }

	//Method for POSController
	public  static synchronized String GetDescriptionMaxLenght()
	    {
	       	String S = epsSHL.GetDescriptionMaxLenght();
	       	return(S);
	    }

	//Method for POSController
	public  static synchronized String GetZreportNumber()
		{
		String S = epsSHL.GetZreportNumber();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetCurrentTotal()
		{
		String S = epsSHL.GetCurrentTotal();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetNotPaidAmount()
		{
		String S = epsSHL.GetNotPaidAmount();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetPrinterDate()
		{
		String S = epsSHL.GetPrinterDate();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetDayTotalizer(int VAT_id)
		{
		String S = epsSHL.GetDayTotalizer(VAT_id);
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetGrandTotalizer(int VAT_id)
		{
		String S = epsSHL.GetGrandTotalizer(VAT_id);
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetDayDiscountTotalizer()
		{
		String S = epsSHL.GetDayDiscountTotalizer();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetGrandDiscountTotalizer()
		{
		String S = epsSHL.GetGrandDiscountTotalizer();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetDayRefundTotalizer()
		{
		String S = epsSHL.GetDayRefundTotalizer();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetGrandRefundTotalizer()
		{
		String S = epsSHL.GetGrandRefundTotalizer();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized String GetDayVoidTotalizer()
		{
		String S = epsSHL.GetDayVoidTotalizer();
	    	return(S);

		}

	//Method for POSController
	public  static synchronized String GetGrandVoidTotalizer()
		{
		String S = epsSHL.GetGrandVoidTotalizer();
	    	return(S);
		}

	//Method for POSController
	public  static synchronized int GetPrinterState()
		{
		int codeResponse = epsSHL.GetPrinterState();
		return(codeResponse);
		}
	public  static synchronized int GetPrinterStateThread()
		{
		int codeResponse = epsSHL.GetPrinterStateThread();
		return(codeResponse);
		}
	public  static synchronized int GetEJDownloadState()
		{
		int codeResponse = epsSHL.GetEJDownloadState();
		return(codeResponse);
		}
	//Method for POSController
	public  static synchronized int GetFiscalDayState()
		{
		int codeResponse = epsSHL.GetFiscalDayState();
		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int GetRecJrnState()
		{
		int codeResponse = epsSHL.GetRecJrnState();
		return(codeResponse);
		}
	public  static synchronized int GetRecJrnStateThread()
		{
		int codeResponse = epsSHL.GetRecJrnStateThread();
		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int GetJournalState()
		{
		int codeResponse = epsSHL.GetJournalState();
		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int GetReceiptState()
		{
		int codeResponse = epsSHL.GetReceiptState();
		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int GetFreeFiscalMemory()
		{
		int codeResponse = epsSHL.GetFreeFiscalMemory();
		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int BeginFiscalRec(int header )
		{
		int codeResponse = epsSHL.BeginFiscalRec(header);
		return(codeResponse);
		}


	//Method for POSController
	public  static synchronized int EndFiscalRec (int header )
		{

		int codeResponse = epsSHL.EndFiscalRec(header);
		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int DateReport(byte[] date1,byte[] date2)
	    {
       	int codeResponse = epsSHL.DateReport(date1,date2);

		return(codeResponse);
	    }

	//Method for POSController
	public synchronized static int PrintNonFiscal(byte[] text)
		{
		int codeResponse = epsSHL.PrintNonFiscal(text);

		return(codeResponse);
		}

	//Method for POSController
	public synchronized static int PrintFiscal(byte[] text)
		{
		int codeResponse = epsSHL.PrintFiscal(text);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecItem (byte[] description, int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine)
		{
		int codeResponse = epsSHL.RecItem(description, quantity, price, VAT_id, PreLine, PostLine);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecItemDiscount (byte[] description, long price, int VAT_id, byte[] Preline)
		{
		int codeResponse = epsSHL.RecItemDiscount(description, price, VAT_id, Preline);

		return(codeResponse);
		}
		
	//Method for POSController
	public  static synchronized int RecItemSurcharge (byte[] description, long price, int VAT_id, byte[] PreLine)
		{
		int codeResponse = epsSHL.RecItemSurcharge(description, price, VAT_id, PreLine);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecRefund (byte[] description, int quantity, long price, int VAT_id, byte[] PreLine)
		{
		int codeResponse = epsSHL.RecRefund(description, quantity, price, VAT_id, PreLine);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecRefundVoid (byte[] description, int quantity, long price, int VAT_id)
		{
		int codeResponse = epsSHL.RecRefundVoid(description, quantity, price, VAT_id);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecSubtotal (byte[] PostLine, long amount, int checktot)
	    {
	      int codeResponse = epsSHL.RecSubtotal(PostLine, amount, checktot);

	      return(codeResponse);
	    }

	public  static synchronized int RecTotal(byte[] description, long payment, byte[] PostLine, long amount, int checktot)
		{
		int codeResponse = epsSHL.RecTotal(description,payment, PostLine, amount, checktot);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecMessage(byte[] text)
		{
		int codeResponse = epsSHL.RecMessage(text);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecSubtotalDiscount(byte[] description, long amount, byte[] PreLine)
		{
		int codeResponse = epsSHL.RecSubtotalDiscount(description, amount, PreLine);

		return(codeResponse);
		}
		
	//Method for POSController
	public  static synchronized int RecSubtotalSurcharge(byte[] description, long amount, byte[] PreLine)
		{
		int codeResponse = epsSHL.RecSubtotalSurcharge(description, amount, PreLine);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecSubtotalDiscountVoid(long amount, byte[] PreLine)
		{
		int codeResponse = epsSHL.RecSubtotalDiscountVoid(amount, PreLine);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecVoid()
		{
		int codeResponse = epsSHL.RecVoid();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecNotPaid(byte[] desc, long notpayed)
		{
		int codeResponse = epsSHL.RecNotPaid(desc,notpayed);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int DuplicateRec()
		{
		int codeResponse = epsSHL.DuplicateRec();

		return(codeResponse);
		}

	//Method for POSController
	public synchronized static String Direct_IO(String header,String text)
		{
		String strResponse = epsSHL.Direct_IO(header,text);

		return(strResponse);
		}

	//Method for POSController
	public synchronized static int Raw_IO(int dim, byte[] data)
		{
		int codeResponse = epsSHL.Raw_IO(dim,data);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecVoidItem (byte[] description, int quantity, long price, int type, long adjustment, int VAT_id)
		{
		int codeResponse = epsSHL.RecVoidItem(description, quantity, price, type, adjustment, VAT_id);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int PeriodicTotalsReport(byte[] date_time0,byte[] date_time1)
		{

		int codeResponse = epsSHL.PeriodicTotalsReport(date_time0,date_time1);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int OrdinalReport(int startNum, int endNum)
		{
		int codeResponse = epsSHL.OrdinalReport(startNum, endNum);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int X_report ()
		{
		int codeResponse = epsSHL.X_report();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int Z_report ()
		{
		int codeResponse = epsSHL.Z_report();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int BeginNonFiscal ()
		{
		int codeResponse = epsSHL.BeginNonFiscal();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int BeginTraining ()
		{
		int codeResponse = epsSHL.BeginTraining();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int EndNonFiscal ()
		{

		int codeResponse = epsSHL.EndNonFiscal();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int EndTraining ()
		{
		int codeResponse = epsSHL.EndTraining();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int SetPrinterDate(byte[] date_time)
		{
		int codeResponse = epsSHL.SetPrinterDate(date_time);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int SetTrailerLine(int line,byte[] text,boolean doubleWidth)
	    {
		int type;
		// Same mapping as SetHeaderLine: doubleWidth true sends type 2, false sends type 1.
		if (doubleWidth)
	            type = 2;
		else
		    type = 1;
		int codeResponse = epsSHL.SetTrailerLine(line, text, type);

		return(codeResponse);
	    	}

	//Method for POSController
	public  static synchronized int resetPrinter()
		{
		int codeResponse = epsSHL.resetPrinter();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int setVATtable()
		{
		int codeResponse = epsSHL.setVATtable();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int setVATval(int VAT_id, int VAT_val)
		{
		int codeResponse = epsSHL.setVATval(VAT_id, VAT_val);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int getVATval(int VAT_id)
		{
		int codeResponse = epsSHL.getVATval(VAT_id);

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int RecItemVoid (byte[] description, int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine)
		{
		int codeResponse = epsSHL.RecItemVoid(description, quantity, price, VAT_id, PreLine, PostLine);

		return(codeResponse);
		}

	//Method for POSController
	public synchronized static byte[] GetEJData(byte[] Zreport, int inc)
		{
		// The byte array comes back from the driver and is handed to the caller as is, with no
		// copy or check made here.
		byte[] codeResponse = epsSHL.GetEJData(Zreport,inc);

		return(codeResponse);
		}

	//Method for POSController
	public synchronized static String GetPrinterInformation()
		{
		String codeResponse = epsSHL.GetPrinterInformation();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int BeginFiscalDocument (long amount, int kind)
		{
		int codeResponse = epsSHL.BeginFiscalDocument(amount, kind);

		return(codeResponse);
		}
	//Method for POSController
	public  static synchronized int BeginInsertion (long timeout)
		{
		int codeResponse = epsSHL.BeginInsertion(timeout);

		return(codeResponse);
		}
	//Method for POSController
	public  static synchronized int EndInsertion ()
		{
		int codeResponse = epsSHL.EndInsertion();

		return(codeResponse);
		}
	//Method for POSController
	public  static synchronized int PrintFiscalDocumentLine (byte[] documentLine)
		{
		int codeResponse = epsSHL.PrintFiscalDocumentLine(documentLine);

		return(codeResponse);
		}
	//Method for POSController
	public  static synchronized int BeginRemoval (long timeout)
		{
		int codeResponse = epsSHL.BeginRemoval(timeout);

		return(codeResponse);
		}
	//Method for POSController
	public  static synchronized int EndRemoval ()
		{
		int codeResponse = epsSHL.EndRemoval();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int EndFiscalDocument ()
		{
		int codeResponse = epsSHL.EndFiscalDocument();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized String GetFiscalDocNumber ()
		{
		String codeResponse = epsSHL.GetFiscalDocNumber();

		return(codeResponse);
		}
	//Method for POSController
	public  static synchronized String GetFiscalDocVoidNumber ()
		{
		String codeResponse = epsSHL.GetFiscalDocVoidNumber();

		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int OpenDrawerDriver(int port,int baudrate,int parity,int databit,int stopbit,int sensor)
		{
		int codeResponse = epsSHL.OpenDrawerDriver(port,baudrate,parity,databit,stopbit,sensor);
				// Port settings and the sensor value go to the driver unchanged, and its code
				// comes back the same way.
				return(codeResponse);
		}

	//Method for POSController
	public  static synchronized void CloseDrawerDriver( )
		{
		epsSHL.CloseDrawerDriver();
		}

	//Method for POSController
	public  static synchronized int getCashDrawerStatus()
		{
		int codeResponse = epsSHL.GetDrawerState();
		// Any nonzero driver code becomes 1, negative codes included. For example, driver codes 3
		// and -1 both return 1, and only 0 returns 0.
		if (codeResponse == 0) return(0);
		else return(1);
		}
	//Method for POSController
	public  static synchronized int getCashDrawerStatusThread()
		{
		int codeResponse = epsSHL.GetDrawerStateThread();
		// Folds the result the same way as getCashDrawerStatus, but reads it through the driver's
		// thread variant.
		if (codeResponse == 0) return(0);
		else return(1);
		}

	//Method for POSController
	public  static synchronized int OpenDrawer( ) 
		{
		int codeResponse = epsSHL.OpenDrawer();
		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int WaitDrawerClose(int milliSec)
		{
		int codeResponse = epsSHL.WaitDrawerClose(milliSec);
		return(codeResponse);
		}

	//Method for POSController
	public  static synchronized int CheckDrawerHealth(int level)
      	{
		int codeResponse = epsSHL.CheckDrawerHealth(level);
		return(codeResponse);
       	}

	//Method for POSController
	public  static synchronized String GetCheckDrawerHealthText()
		{
		String s = epsSHL.GetCheckDrawerHealthText();
		return(s);
		}
    //---------------- DISPLAY (BRIGHTNESS) Implementation ------
    
    //Method for POSController
    public  static synchronized int OpenDisplayDriver(int port,int baudrate,int parity,int databit,int stopbit,int overwrite)
            {
            int codeResponse = epsSHL.OpenDisplayDriver(port,baudrate,parity,databit,stopbit,overwrite);
            return(codeResponse);
            }

    //Method for POSController
    public synchronized static void CloseDisplayDriver( )
            {
            epsSHL.CloseDisplayDriver();
            }
    
    public synchronized static int SetBrightness(int level)
            {      
            int codeResponse;
            String str1 = "";
            String str2 = "";
            
             
        // Below 50 the display is blanked rather than dimmed, and the row buffers are left
        // unchanged so they can be shown again later. For example, SetBrightness(30) sends two
        // blank rows and stores 0, and a later SetBrightness(80) sends the saved rows again and
        // stores 100.
        if(level < 50)
            {
            //brightness not enaugh (off display)
            str1 = new String(new char[maxTxtColumn]).replace('\0', ' ');
            // The blank rows are as wide as the row buffers.
            str2 = str1;

            // cambio code page
                byte[] newBytes1 = new byte[str1.length()];
                newBytes1 = changeCodePage(trueCodePage,str1);
                byte[] newBytes2 = new byte[str2.length()];
                newBytes2 = changeCodePage(trueCodePage,str2);
				

				codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
            if(codeResponse >= 0) codeResponse=0;
            }
            else 
            {
            //brightness enaugh
            str1 = _strRow0.toString();
            str2 = _strRow1.toString();

            // cambio code page
                byte[] newBytes1 = new byte[str1.length()];
                newBytes1 = changeCodePage(trueCodePage,str1);
                byte[] newBytes2 = new byte[str2.length()];
                newBytes2 = changeCodePage(trueCodePage,str2);
				
				codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
	      // On success the stored level becomes 100, whatever level was asked for, so
	      // levelBrightnes only ever holds 0 or 100.
	      if(codeResponse >= 0) codeResponse=100;		
            }
            
            
            // When the driver fails, the previous level is returned instead of the error code.
            // Callers therefore see a level here, never a failure code.
            if(codeResponse >= 0) levelBrightnes = codeResponse;
            return(levelBrightnes);
            }
       
    //------------------ DISPLAY BUFFER NEW --------------------
    
    //Method for POSController
   public synchronized static int ClearDisplay()
       {
       String str1 = "";
       String str2 = "";
       
       int codeResponse;

	// Blanks both rows and moves the cursor to (0,0) before sending. Unlike WriteDisplay, this
	// sends even when levelBrightnes is 0, so clearing shows up on the device after a blank.
	clearText();
	 str1 = _strRow0.toString();
	 str2 = _strRow1.toString();

	// cambio code page
	    byte[] newBytes1 = new byte[str1.length()];
	    newBytes1 = changeCodePage(trueCodePage,str1);
	    byte[] newBytes2 = new byte[str2.length()];
	    newBytes2 = changeCodePage(trueCodePage,str2);

	 codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);

       return(codeResponse);
      }   
       
       
    /**
     * This instance method reads the shared static cursor and, unlike the static display methods,
     * runs without the class lock.
     */
    public int GetCursorX()
       {
       return (cursorColumn);
       }

    public int GetCursorY()
       {
       return (cursorRow);
       }

    public int SetCursorX(int x)
       {
       // Column maxTxtColumn itself is accepted here. putText then wraps to the next row before it
       // writes the first character, so with 20 columns, SetCursorX(20) followed by writing "A"
       // puts the A at column 0 of the next row.
       if ((x < 0) || (x > maxTxtColumn))
           return -1;
       cursorColumn = x;
       return 0;
       }

    public int SetCursorY(int y)
       {
       // Accepts 0 to maxTxtRow - 1. putText writes any row other than 0 into the second
       // buffer.
       if ((y < 0) || (y >= (maxTxtRow)))
           return -1;
       cursorRow = y;
       return 0;
       }
       
    //Method for POSController
    public synchronized static int WriteDisplay(String text)
       {
	int codeResponse=0;
       String str1 = "";
       String str2 = "";
       
 
       // putText updates the buffers even when the display is blanked, so the text appears once
       // brightness is raised again.
       putText(text);

       str1 = _strRow0.toString();
       str2 = _strRow1.toString();
       
	   
		// cambio code page
	    byte[] newBytes1 = new byte[str1.length()];
	    newBytes1 = changeCodePage(trueCodePage,str1);
	    byte[] newBytes2 = new byte[str2.length()];
	    newBytes2 = changeCodePage(trueCodePage,str2);
	   
      // levelBrightnes is 0 after a blank. In that case nothing is sent and 0 is returned, while
      // the buffered text is kept.
      if (levelBrightnes > 0)
       codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);		
       	   
	   return(codeResponse);
       }

    //Method for POSController
    public synchronized static int WriteDisplayXY(int x, int y, String text)
       {
	// The cursor is moved before writing and stays at (x,y) even when cursorUpdate is false. An
	// out-of-range position returns -1 with the buffers left unchanged.
	int codeResponse=moveCursorAtXY(x,y);
       String str1 = "";
       String str2 = "";
	   	   
	if (codeResponse < 0) return(-1);
	  
       putText(text);

       str1 = _strRow0.toString();
       str2 = _strRow1.toString();

        // cambio code page
	    byte[] newBytes1 = new byte[str1.length()];
	    newBytes1 = changeCodePage(trueCodePage,str1);
	    byte[] newBytes2 = new byte[str2.length()];
	    newBytes2 = changeCodePage(trueCodePage,str2);
	   
      // Like WriteDisplay, this sends nothing while the display is blanked and then returns the 0
      // from moveCursorAtXY.
      if (levelBrightnes > 0)
       codeResponse = epsSHL.WriteDisplay(newBytes1, newBytes2);
	   	   
       return(codeResponse);
       }
       
    //Method for POSController
    public synchronized static int CheckHealth(int level)
       {
	int codeResponse=0;

	// The display health check goes to the driver's display method, not to the printer or drawer
	// check.
	codeResponse = epsSHL.CheckDisplayHealth(level);
       
	return(codeResponse);
       }

    //Method for POSController
    public synchronized static String GetCheckHealthText()
		{
		String s = epsSHL.GetCheckDisplayHealthText();
		return(s);
		}

    public int SetCursorUpdate(int value)
	    {
	    // Any positive value turns cursor saving on; zero and negative values turn it off.
	    if (value > 0) cursorUpdate = true;
	    else cursorUpdate = false;
	    return 0;
	    }

    public int GetCursorUpdate()
	    {
	    if (cursorUpdate) return 1;
	    else return 0;
	    }
	     
     private static synchronized void initStringBuffer()
     {
	// Builds a string of maxTxtColumn spaces. Both rows are replaced with new buffers, so any text
	// in them is lost and each row is exactly maxTxtColumn long.
	String S = "";
	for(int i = 1 ;i<=maxTxtColumn ;i++)
	{
		S += (" ");
	}
	_strRow0 = new StringBuffer();
	_strRow1 = new StringBuffer();
	_strRow0.append(S);
	_strRow1.append(S);
     }
     
     private static synchronized void clearStringBuffer(StringBuffer sb)
     {
       // Overwrites positions 0 to maxTxtColumn - 1 in place. The buffer must be at least that
       // long, or setCharAt throws StringIndexOutOfBoundsException.
       for(int i = 0;i< maxTxtColumn; i++)
       {
            sb.setCharAt(i,' ');
       }
     }
     
     private static synchronized void clearText()
     {
       clearStringBuffer(_strRow0);
       clearStringBuffer(_strRow1);
    
       cursorRow=0;
       cursorColumn=0;
     }
     
     private static synchronized void putText(String txt)
     {
       // Writing works on the act* copies, so the saved cursor moves only if cursorUpdate is set
       // at the end. Otherwise the next write starts from the same place again.
       actCursorCol = cursorColumn;
       actCursorRow = cursorRow;
              
       StringBuffer sup;
       
       // Row 0 writes into the first buffer, and any other row writes into the second.
       if (actCursorRow==0)
           sup = _strRow0;
       else
           sup = _strRow1;
           
       for(int i = 0;i< txt.length(); i++)
       {
	    char ch = txt.charAt(i);
	    
	    if((ch != '\n') && (ch != '\r'))
	    {
               // The wrap check runs before each character is stored, so a full row moves writing
               // to row 1 before anything goes past the last column. Example with 20 columns,
               // cursor (18,0) and text "ABCD": A lands at 18, B at 19, then C at row 1 column 0
               // and D at column 1, leaving the cursor at (2,1).
               if(actCursorCol >= maxTxtColumn)
               {
               cambiaRiga(); 

               // After a wrap, writing always goes into the second buffer. This holds both when
               // the row moved from 0 to 1 and when a scroll copied row 1 up into row 0.
               sup = _strRow1;
               }
               sup.setCharAt(actCursorCol,ch);
               actCursorCol++;
	    }
	    else if(ch == '\r')
	    {
	       // A carriage return only resets the column and keeps the current row, so the text that
	       // follows overwrites that row from its start.
	       actCursorCol = 0;
	    }
	    else
	    {
	       // A newline moves to the start of the next row; on row 1 it scrolls first. Newlines are
	       // never stored in the buffers.
	       cambiaRiga();
	       sup = _strRow1;
	    }
       }
       // When cursor saving is off, the stored cursor stays where the write began.
       if (cursorUpdate)
       {
       cursorColumn = actCursorCol;
       cursorRow = actCursorRow;
       }
     }

     private static synchronized void cambiaRiga()
     {
       actCursorCol = 0;
       
       // Only rows 0 and 1 are handled. A working row of 2 or more, which SetCursorY allows after
       // setMaxTxtRow raises the row count, only resets the column, so writing carries on into the
       // second buffer from column 0 without scrolling.
       switch(actCursorRow)
          {          
          case 0:
              actCursorRow = 1;
              break;
          case 1:
              scrollRighe();
              break;
          }
     }

     private static synchronized void scrollRighe()
     {
       // Row 0 is replaced with row 1's text and row 1 is blanked. With rows "HELLO" and "WORLD",
       // padded to full width, the result is "WORLD" on top and blanks below.
       _strRow0.delete(0,maxTxtColumn);
       _strRow0.append(_strRow1.toString());
       
       clearStringBuffer(_strRow1);
     }

    // Changes the display width and resets both row buffers to blanks.
    public void setMaxTxtColumn(int value)
      {
      maxTxtColumn = value;
      initStringBuffer();
      }

    public void setMaxTxtRow(int value)
      {
      // Unlike setMaxTxtColumn, this leaves the buffers untouched; it only changes which rows
      // SetCursorY and moveCursorAtXY accept.
      maxTxtRow = value;
      }

    private static synchronized int moveCursorAtXY(int col, int row)
      {
      // The upper bounds here are exclusive, unlike SetCursorX: valid columns are 0
      // to maxTxtColumn - 1 and valid rows are 0 to maxTxtRow - 1.
      if ((col < 0) || (col >= maxTxtColumn ) || (row < 0) ||
          (row >= maxTxtRow))
         return -1;
	cursorColumn = col;
	cursorRow = row;
      return(0);
      }
//-------------------------------------------------------------------------------------------------
//			           ELECTRONIC JOURNAL         
//-------------------------------------------------------------------------------------------------
//Method for POSController
    public synchronized static int OpenElectronicJournalDriver(int port,int baudrate,int parity,int databit,int stopbit,int notused)
            {
            // All six values go to the driver as given, and its code is returned unchanged.
            int codeResponse = epsSHL.OpenElectronicJournalDriver(port,baudrate,parity,databit,stopbit,notused);
            return(codeResponse);
            }
//------------------------------------------------------------------------------------------------------------
//Method for POSController
    public  static synchronized void CloseElectronicJournalDriver()
            {
	    epsSHL.CloseElectronicJournalDriver();
            }
//------------------------------------------------------------------------------------------------------------      
//Method for POSController
    public  static synchronized int InitializeMedium()
            {
            int codeResponse = epsSHL.InitializeMedium();
            return(codeResponse);
            }
//-------------------------------------------------------------------------------------------------------
//Method for POSController
    public  static synchronized String GetStatus()
		{
		String codeResponse = epsSHL.GetStatus();
		return(codeResponse);
		}
//Method for POSController
    public  static synchronized String GetStatusThread()
		{
		String codeResponse = epsSHL.GetStatusThread();
		return(codeResponse);
		}		
// --------------------------------------------------------------------------------------------------
//Method for POSController
    public  static synchronized int PrintContentByDate(byte[] fromMarker,byte[] toMarker)
            {
            // The two markers go to the driver as raw bytes and are not parsed or checked here.
            int codeResponse = epsSHL.PrintContentByDate(fromMarker,toMarker);
            return(codeResponse);
            }
//-----------------------------------------------------------------------------------------------
//Method for POSController
    public  static synchronized int PrintContentByNumber(byte[] fromNumber,byte[] toNumber)
            {
            int codeResponse = epsSHL.PrintContentByNumber(fromNumber,toNumber);
            return(codeResponse);
            }   
//-----------------------------------------------------------------------------------------------
//Method for POSController
    public  static synchronized byte[] QueryContentByDate(byte[] date_time_a,byte[] date_time_b,int inc)
            {
            // inc is passed to the driver unchanged, and the byte array it returns is handed back
            // as is.
            byte[] codeResponse = epsSHL.QueryContentByDate(date_time_a,date_time_b,inc);
            return(codeResponse);
            }

//Method for POSController
    public  static synchronized byte[] QueryContentByNumber(byte[] number_a,byte[] number_b,int inc)
            {
            byte[] codeResponse = epsSHL.QueryContentByNumber(number_a,number_b,inc);
            return(codeResponse);
            }   	
	
    
    
    
//---------------- CODE PAGE implementation ------    
public static void setCodePage(String newCP)
{

    // Applies to every later display write. A name String.getBytes rejects makes display writes
    // use the platform default charset.
    trueCodePage = newCP;

}

private static byte[] changeCodePage(String newCP, String oldStr)
{
            // If the encoding is rejected, the text is encoded with the platform default charset
            // instead. On success, a multibyte charset can return more bytes than there are
            // characters.
            byte[] newBytes;
	    try
		{
		
		// Uses the name stored by setCodePage. The result can be longer than the text, so a row
		// may send more bytes than it has characters.
		newBytes = oldStr.getBytes(newCP);
               	return newBytes;
            	}
            catch(Exception e)
            	{
            
               return oldStr.getBytes();
               
            	}
}	
    
//----------------- VARIABLE DECLARATION -----------------------

   private static epsonDriver epsSHL; 
   /**
    * Row width in characters; the buffers, the wrap point and the cursor limits all depend on it.
    */
   private static int maxTxtColumn = 20;
   /**
    * Sets the upper bound for cursor rows; putText itself only uses two buffers.
    */
   private static int maxTxtRow = 2;
   
   /**
    * Off by default, so a write leaves the cursor where it started unless this is turned on.
    */
   private static boolean cursorUpdate = false;
   /**
    * Top row text, always sent as the first line of a display write.
    */
   private static StringBuffer _strRow0;
   private static StringBuffer _strRow1;
   /**
    * The saved cursor that each write starts from; clearText and moveCursorAtXY set it directly.
    */
   private static int cursorRow=0;
   private static int cursorColumn=0;
   /**
    * The working cursor used during a single putText call, and by cambiaRiga when it wraps or
    * scrolls.
    */
   private static int actCursorCol;
   private static int actCursorRow;

   /**
    * Holds 0 or 100 once set, and gates whether WriteDisplay and WriteDisplayXY send anything to
    * the device.
    */
   private static int levelBrightnes;
   /**
    * The encoding name that every display write passes to changeCodePage, and which setCodePage
    * replaces.
    */
   private static String trueCodePage="";
  
//---------------------------------------------------------------------------------------------------
//================================= End Class epsonCashUtil =========================================
}
