package epson;

import epson.sharedLibrary.epsonDriver2;

public class epsonCashUtil2
{
/**
 * All state is static, so every instance shares one driver, one display buffer and one cursor.
 */
private static epsonDriver2 epsSHL;

private static int maxTxtColumn=20;
private static  int maxTxtRow=2;
private static  boolean cursorUpdate=false;
/**
 * Each row buffer holds exactly maxTxtColumn characters; row 0 is the top line. clearStringBuffer
 * and putText write by index and rely on that length.
 */
private static  StringBuffer _strRow0;
private static  StringBuffer _strRow1;
private static  int cursorRow=0;
private static  int cursorColumn=0;
/**
 * These are working cursor positions used by putText and cambiaRiga while text is being laid out.
 */
private static int actCursorCol,actCursorRow;
private static int levelBrightnes;
private static String trueCodePage = "";

/**
 * Every static method goes through epsSHL, which is created only here, so an instance must be
 * constructed before any of them is called. Constructing again replaces the driver and resets
 * brightness and both row buffers.
 */
public epsonCashUtil2 ()
	{
	super();
	/**
	* <H1>Create the driver instance.</H1>
	* creare l'istanza del driver.<BR>
	*/
	epsSHL = new epsonDriver2();
	// Starting at 100 lets WriteDisplay send text before SetBrightness is ever called.
	levelBrightnes=100;
	initStringBuffer();
	}
/*
 *
 *POSPrinter commands
 */

/**
 * <H1>Open the printer.</H1>
 * Apre la stampante <BR>
 *
 *@param port the serial port number.</br> porta di comunicazione seriale
 *@param baudrate choose baud rate .</br>seleziona baud rate
 *@param parity choose the parity value.</br>seleziona la parità
 *@param databit choose the number of data bit.</br>seleziona il numero di bit
 *@param stopbit  choose the number of stop bit.</br>seleziona il numero di bit di stop
 *@param POSID store the POSID.</br>inserisce una stringa per l'identificativo del documento fiscale
 *@param Z_day_total passed to the driver unchanged
 *@param fixed_payment_line passed to the driver unchanged
 *@return the driver response code
 */
public static synchronized int OpenPrinterDriver(
		int port, 	// porta seriale
		int baudrate, 	// baud rate
		int parity,
		int databit,
		int stopbit,
		String POSID,
		int Z_day_total,
		int fixed_payment_line)
	{
  int codeResponse = epsSHL.OpenPrinterDriver(port,baudrate,parity,databit,stopbit,POSID,Z_day_total,fixed_payment_line);
  return codeResponse;
	}

/**
 * <H1>set debugging information in a text file</H1>
 * Imposta il nome del file di debugging<BR>
 * @param text debugging file name
 * @param len length of the name
 * @return the driver response code
 */
public static synchronized int SetDebugFileName(byte[] text, long len)
  {
  int codeResponse=  epsSHL.SetDebugFileName(text,len);
  return codeResponse;
  }


/**
 * <H1> set the trailer file name</H1>
 * Imposta il nome del file di trailer<BR>
 * @param text trailer file name.
 * @return the driver response code
 */
public static synchronized int SetTrailerFileName(byte[] text)
 	{
  	int codeResponse=  epsSHL.SetTrailerFileName(text);
 	return codeResponse;
  	}


/**
 * <H1> Close the printer.</H1>
 * Chiude la stampante<BR>
 */
public static synchronized void ClosePrinterDriver()
	{
	epsSHL.ClosePrinterDriver();
	}


/**
 * <H1> set an additional header for receipts</H1>
 * Inserisce una addizionale riga di intestazione da stampare sullo scontrino<BR>
 * @param text stringa da stampare in intestazione.
 * @return the driver response code
 */
public static synchronized int SetAdditionalHeader(byte[] text)
  	{
  	int codeResponse=  epsSHL.SetAdditionalHeader(text);
  	return codeResponse;
  	}


/**
 * <H1>set an additional trailer for receipts</H1>
 * Inserisce una addizionale riga di trailer da stampare sullo scontrino<BR>
 * @param text stringa da stampare in trailer.
 * @return the driver response code
 */
public static synchronized int SetAdditionalTrailer(byte[] text)
	{
	int codeResponse=  epsSHL.SetAdditionalTrailer(text);
	return codeResponse;
	}


	/**
	 * <H1>Check the printer health status</H1>
	 * Esegue il controllo dello stato della stampante<BR>
	 * @param level livello del controllo
	 * @return the driver response code
	 */

public static synchronized int CheckPrinterHealth(
		int level)
	{
	int codeResponse=  epsSHL.CheckPrinterHealth(level);
	return codeResponse;
	}


public static synchronized int SetHeaderLine(int line,
	  byte[] text,
	  boolean doubleWidth)
	{
    // The driver takes a line type, 1 for normal width and 2 for double width.
    int type=1;
    if (doubleWidth) type=2;
	int codeResponse=   epsSHL.SetHeaderLine(line,text,type);
	return codeResponse;
	}

public static synchronized int Set_POSID(int POS,
		  					   	   	   	   	 int OP)
	{
	int codeResponse=  epsSHL.SetPOSID(POS,OP);
	return codeResponse;
	}

public static synchronized String GetCheckPrinterHealthText()
	{
	String S=epsSHL.GetCheckPrinterHealthText();
	return S;
	}

public static synchronized int GetTrainingModeState()
	{
	int codeResponse=  epsSHL.GetTrainingModeState();
	return codeResponse;
	}

public static synchronized String GetFirmware()
	{
		String S=epsSHL.GetFirmware();
	    return S;
	}

public static synchronized String GetFiscal_ID()
	{
	    String S=epsSHL.GetFiscal_ID();
	    return S;
	}

public static synchronized String GetDailyTotal()
	{
	    String S=epsSHL.GetDailyTotal();
	    return S;
	}

public static synchronized String GetGrandTotal()
	{
	String S=epsSHL.GetGrandTotal();
	return S;
	}


public static synchronized String GetFiscalRecVoidNumber()
	{
	    String S=epsSHL.GetFiscalRecVoidNumber();
	    return S;
	}

public static synchronized String GetFiscalRecNumber()
	{
	    String S=epsSHL.GetFiscalRecNumber();
	    return S;
	}

public static synchronized String GetRefundTotal()
	{
	    String S=epsSHL.GetRefundTotal();
	    return S;
	}

public static synchronized String GetDailyFiscalRecNumber()
	{
	    String S=epsSHL.GetDailyFiscalRecNumber();
	    return S;
	}


public static synchronized String GetDailyFiscalRecVoidNumber()
	{
	String S=epsSHL.GetDailyFiscalRecVoidNumber();
	return S;
	}
public static synchronized String GetDailyNonFiscalRecNumber()
	{
	String S=epsSHL.GetDailyNonFiscalRecNumber();
	    return S;
	}
public static synchronized String GetDescriptionMaxLenght()
	{
	String S=epsSHL.GetDescriptionMaxLenght();
	    return S;
	}
public static synchronized String GetZreportNumber()
	{
	String S=epsSHL.GetZreportNumber();
	    return S;
	}
public static synchronized String GetCurrentTotal()
	{
	String S=epsSHL.GetCurrentTotal();
	    return S;
	}
public static synchronized String GetNotPaidAmount()
	{
	String S=epsSHL.GetNotPaidAmount();
	    return S;
	}
public static synchronized String GetPrinterDate()
	{
	String S=epsSHL.GetPrinterDate();
	    return S;
	}
public static synchronized String GetDayTotalizer(int VAT_id)
	{
	 String S=epsSHL.GetDayTotalizer(VAT_id);
	    return S;
	}
public static synchronized String GetGrandTotalizer(int VAT_id)
	{
	String S=epsSHL.GetGrandTotalizer(VAT_id);
	    return S;
	}
public static synchronized String GetDayDiscountTotalizer()
	{
	String S=epsSHL.GetDayDiscountTotalizer();
	return S;
	}

public static synchronized String GetGrandDiscountTotalizer()
	{
	String S=epsSHL.GetGrandDiscountTotalizer();
	    return S;
	}
public static synchronized String GetDayRefundTotalizer()
	{
	String S=epsSHL.GetDayRefundTotalizer();
	    return S;
	}
public static synchronized String GetGrandRefundTotalizer()
	{
	String S=epsSHL.GetGrandRefundTotalizer();
	    return S;
	}
public static synchronized String GetDayVoidTotalizer()
	{
	String S=epsSHL.GetDayVoidTotalizer();
	    return S;
	}
public static synchronized String GetGrandVoidTotalizer()
	{
	String S=epsSHL.GetGrandVoidTotalizer();
	    return S;
	}

public static synchronized int GetPrinterState()
	{
	int codeResponse=  epsSHL.GetPrinterState();
	return codeResponse;
	}

public static synchronized int GetPrinterStateThread()
	{
	int codeResponse=  epsSHL.GetPrinterStateThread();
	return codeResponse;
	}
public static synchronized int GetEJDownloadState()
{
    int codeResponse=  epsSHL.GetEJDownloadState();
    return codeResponse;
}

public static synchronized int GetFiscalDayState()
	{
	int codeResponse=  epsSHL.GetFiscalDayState();
	return codeResponse;
	}

public static synchronized int GetRecJrnState()
	{
	int codeResponse=  epsSHL.GetRecJrnState();
	return codeResponse;
	}

public static synchronized int GetRecJrnStateThread()
	{
    int codeResponse=  epsSHL.GetRecJrnStateThread();
        return codeResponse;
	}

public static synchronized int GetJournalState()
	{
    int codeResponse=  epsSHL.GetJournalState();
        return codeResponse;
	}

public static synchronized int GetReceiptState()
	{
	int codeResponse=  epsSHL.GetReceiptState();
	return codeResponse;
	}
public static synchronized int GetFreeFiscalMemory()
	{
	int codeResponse=  epsSHL.GetFreeFiscalMemory();
	return codeResponse;
	}

public static synchronized int BeginFiscalRec(int header)
	{
	int codeResponse=  epsSHL.BeginFiscalRec(header);
	return codeResponse;
	}

public static synchronized int EndFiscalRec(int header)
	{
	int codeResponse=  epsSHL.EndFiscalRec(header);
	return codeResponse;
	}

public static synchronized int DateReport(byte[] date1, byte[] date2)
	{
	int codeResponse=   epsSHL.DateReport(date1,date2);
	return codeResponse;
	}


public static synchronized int PrintNonFiscal(byte[] text)
	{
	int codeResponse=   epsSHL.PrintNonFiscal(text);
	return codeResponse;
	}

public static synchronized int PrintFiscal(byte[] text)
	{
	int codeResponse= epsSHL.PrintFiscal(text);
	return codeResponse;
	}

public static synchronized int RecItem(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine, byte[] PostLine)
	{
	int codeResponse=   epsSHL.RecItem(description,quantity,price,VAT_id,PreLine,PostLine);
	return codeResponse;
	}


public static synchronized int RecItemDiscount(byte[] description, long price, int VAT_id, byte[] Preline)
{
	int codeResponse=  epsSHL.RecItemDiscount(description,price,VAT_id,Preline);
	return codeResponse;
}


public static synchronized int RecItemSurcharge(byte[] description, long price,int VAT_id, byte[] PreLine)
	{
	int codeResponse=   epsSHL.RecItemSurcharge(description,price,VAT_id, PreLine);
	return codeResponse;
	}

public static synchronized int RecRefund(byte[] description, int quantity, long price, int VAT_id, byte[] PreLine)
	{
	int codeResponse=   epsSHL.RecRefund(description,quantity, price, VAT_id, PreLine);
	return codeResponse;
	}

public static synchronized int RecRefundVoid(byte[] description, int quantity, long price, int VAT_id)
	{
	int codeResponse=  epsSHL.RecRefundVoid(description,quantity,price,VAT_id);
	return codeResponse;
	}


public static synchronized int RecSubtotal(byte[] PostLine, long amount, int checktot)
	{
	int codeResponse=   epsSHL.RecSubtotal(PostLine,amount,checktot);
	return codeResponse;
	}


public static synchronized int RecTotal(byte[] description, long payment, byte[] PostLine ,long amount, int checktot)
	{
	int codeResponse=   epsSHL.RecTotal(description,payment,PostLine,
			amount, checktot);
	return codeResponse;
	}

public static synchronized int RecMessage(byte[] text)
	{
	int codeResponse=   epsSHL.RecMessage(text);
	return codeResponse;
	}



public static synchronized int RecSubtotalDiscount(byte[] description, long amount, byte[] PreLine)
	{
	int codeResponse=   epsSHL.RecSubtotalDiscount(description,amount, PreLine);
	return codeResponse;
	}

public static synchronized int RecSubtotalSurcharge(byte[] description, long amount, byte[] PreLine)
	{
	int codeResponse=   epsSHL.RecSubtotalSurcharge(description,amount, PreLine);
	return codeResponse;
	}

public static synchronized int  RecSubtotalDiscountVoid(long amount, byte[] PreLine)
	{
	int codeResponse=   epsSHL.RecSubtotalDiscountVoid(amount, PreLine);
	return codeResponse;
	}

public static synchronized int RecVoid()
{
	int codeResponse=   epsSHL.RecVoid();
	return codeResponse;
}

public static synchronized int RecNotPaid(byte[] desc, long notpayed)
{
	int codeResponse=   epsSHL.RecNotPaid(desc,notpayed);
	return codeResponse;
}


public static synchronized int DuplicateRec()
	{
	int codeResponse=  epsSHL.DuplicateRec();
	return codeResponse;
	}


/**
 * <H1> Direct io commands</H1>
 *</br> Esegue un comando diretto e restituisce il risultato dell'operazione</br>
 * @param header comando
 * @param text parametri
 * @return stringa di feedback
 */
public static synchronized String Direct_IO(String header, String text)
{
	String strResponse=  epsSHL.Direct_IO(header,text);
	return strResponse;
}


public static synchronized int Raw_IO(int dim, byte[] data)
{
int codeResponse=  epsSHL.Raw_IO(dim,data);
return codeResponse;
}

public static synchronized int RecVoidItem( byte[] description,
        									int quantity,
        									long price,
											int type,
											long adjustment,
        									int VAT_id)
	{
	int codeResponse=  epsSHL.RecVoidItem(description, quantity,
													 price, type,
													 adjustment,
													 VAT_id);
	return codeResponse;
	}

public static synchronized int PeriodicTotalsReport(byte[] date_time0, byte[] date_time1)
	{
	int codeResponse=  epsSHL.PeriodicTotalsReport(date_time0,date_time1);
	return codeResponse;
	}

public static synchronized int OrdinalReport(int startNum, int endNum)
	{
	int codeResponse=  epsSHL.OrdinalReport(startNum,endNum);
	return codeResponse;
	}

public static synchronized int X_report()
	{
	int codeResponse=  epsSHL.X_report();
	return codeResponse;
	}

public static synchronized int Z_report()
	{
	int codeResponse=  epsSHL.Z_report();
	return codeResponse;
	}

public static synchronized int BeginNonFiscal()
	{
	int codeResponse=  epsSHL.BeginNonFiscal();
	return codeResponse;
	}

public static synchronized int BeginTraining()
{
int codeResponse=  epsSHL.BeginTraining();
return codeResponse;
}

public static synchronized int EndNonFiscal()
	{
	int codeResponse=  epsSHL.EndNonFiscal();
	return codeResponse;
	}

public static synchronized int EndTraining()
{
int codeResponse=  epsSHL.EndTraining();
return codeResponse;
}

public static synchronized int SetPrinterDate(byte[] date_time)
	{
	int codeResponse=  epsSHL.SetPrinterDate(date_time);
	return codeResponse;
	}

public static synchronized int SetTrailerLine(int line,
		  byte[] text,
		  boolean doubleWidth)
	{
		// This is the same width mapping as SetHeaderLine: 1 for normal, 2 for double.
		int type=1;
		if (doubleWidth) type=2;
		int codeResponse=  epsSHL.SetTrailerLine(line,text,type);
		return codeResponse;
	}

public static synchronized int resetPrinter()
	{
		int codeResponse=  epsSHL.resetPrinter();
		return codeResponse;
	}

public static synchronized int setVATtable()
	{
		int codeResponse=  epsSHL.setVATtable();
		return codeResponse;
	}

public static synchronized int setVATval(int VAT_id, int VAT_val)
	{
		int codeResponse=  epsSHL.setVATval(VAT_id,VAT_val);
		return codeResponse;
	}

public static synchronized int getVATval(int VAT_id)
	{
		int codeResponse=  epsSHL.getVATval(VAT_id);
		return codeResponse;
	}

public static synchronized int RecItemVoid( byte[] description,
        int quantity,
        long price,
        int VAT_id,
        byte[] PreLine,
        byte[] PostLine)
{
	int codeResponse=  epsSHL.RecItemVoid(description,quantity,price,VAT_id,PreLine,PostLine);
	return codeResponse;
}

public static synchronized byte[] GetEJData(byte[] Zreport,int inc)
{
        byte[] codeResponse=   epsSHL.GetEJData(Zreport,inc);
        return codeResponse;

}

public static synchronized String GetPrinterInformation()
{
        String codeResponse=   epsSHL.GetPrinterInformation();
        return codeResponse;
}

public static synchronized int BeginFiscalDocument(long amount,
											int  kind)
{
        int codeResponse=   epsSHL.BeginFiscalDocument(amount,kind);
        return codeResponse;
}

public static synchronized int BeginInsertion(long timeout)
{
        int codeResponse=  epsSHL.BeginInsertion(timeout);
        return codeResponse;
}


public static synchronized int EndInsertion()
{
        int codeResponse=   epsSHL.EndInsertion();
        return codeResponse;
}

public static synchronized int PrintFiscalDocumentLine(byte[] documentLine)
{
        int codeResponse=  epsSHL.PrintFiscalDocumentLine(documentLine);
        return codeResponse;
}


public static synchronized int BeginRemoval(long timeout)
{
        int codeResponse=  epsSHL.BeginRemoval(timeout);
        return codeResponse;
}


public static synchronized int EndRemoval()
{
        int codeResponse=  epsSHL.EndRemoval();
        return codeResponse;
}


public static synchronized int EndFiscalDocument()
{
        int codeResponse=   epsSHL.EndFiscalDocument();
        return codeResponse;
}

public static synchronized String GetFiscalDocNumber()
{
        String codeResponse=   epsSHL.GetFiscalDocNumber();
        return codeResponse;
}

public static synchronized String GetFiscalDocVoidNumber()
{
String codeResponse=  epsSHL.GetFiscalDocVoidNumber();
return codeResponse;
}



/*
 *
 *
 * Cash Drawer commands
 *
 */
public static synchronized int OpenDrawerDriver(
								int port,	// porta seriale
								int baudrate, 	// baud rate
								int parity,
								int databit,
								int stopbit,
								int sensor)
 {
	int codeResponse=  epsSHL.OpenDrawerDriver(port, baudrate, parity, databit,
	  		  									           stopbit, sensor);
	return codeResponse;
 }

/**
 * <H1> Close the driver object.</H1>
 *</br>Chiudere l'istanza all'object.</br>
 */
public static synchronized void CloseDrawerDriver()
	   {
	   epsSHL.CloseDrawerDriver();
	   }

/**
 * <H1> Get the status of the cash Drawer.</H1>
 *</br>Verificare lo stato del cash drawer.</br>
 * @return 0 if the driver reports 0, otherwise 1
 */

public static synchronized int getCashDrawerStatus()
	{
			// Any nonzero driver code, negative ones included, is reported as 1.
			int codeResponse=   epsSHL.GetDrawerState();
			if(codeResponse==0)return 0;
			else
				return 1;
	}


public static synchronized int getCashDrawerStatusThread()
	{
	// Same mapping as getCashDrawerStatus: 0 stays 0 and everything else becomes 1.
	int codeResponse=  epsSHL.GetDrawerStateThread();
	      if(codeResponse==0)return 0;
	      else
	        return 1;
}


/**
 * <H1>Open the Drawer.</H1>
 *</br>Apre il cash drawer.</br>
 * @return the driver response code
 */
public static synchronized int OpenDrawer()
	{
	int codeResponse=  epsSHL.OpenDrawer();
	return codeResponse;
	}

/**
 * <H1> wait for the cash drawer to be closed.</H1>
 */

public static synchronized int WaitDrawerClose( int millisec)
	{
	int codeResponse=   epsSHL.WaitDrawerClose(millisec);
	return codeResponse;
	}


	/**
	 * <H1>Check the drawer health status</H1>
	 * Esegue il controllo dello stato del cassetto<BR>
	 */
public static synchronized int CheckDrawerHealth(int level)
{
	int codeResponse=   epsSHL.CheckDrawerHealth(level);
	return codeResponse;
}

public static synchronized String GetCheckDrawerHealthText()
	{
	String s=epsSHL.GetCheckDrawerHealthText();
	return s;
	}

/*
 *
 * Cash Display commands
 *
 */


public static synchronized int OpenDisplayDriver(int port,	// porta seriale
												 int baudrate, 	// baud rate
												 int parity,
												 int databit,
												 int stopbit,
												 int overwrite)
{
	int codeResponse=   epsSHL.OpenDisplayDriver(port,baudrate,parity,databit,
            stopbit,overwrite);
	return codeResponse;
}

/**
 * <H1>Close the Display.</H1>
 *</br>Chiude il display.</br>
 */
public static synchronized void CloseDisplayDriver() {
	epsSHL.CloseDisplayDriver();
}


/**
 * <H1> set the display brightness.</H1>
 *</br>set luminosità display</br>
 * @param level below 50 blanks the display, otherwise the current text is shown again.</br>sotto 50 spegne il display, altrimenti riscrive il testo corrente
 * @return the resulting level (0 or 100)
 */
public static synchronized int SetBrightness(int level)
{
	// This is a two-state switch. A level below 50 sends blank lines without touching
	// _strRow0/_strRow1, so the buffered text survives. Any other level resends that text, so the
	// display comes back unchanged.
	String str0 ="";
	String str1 ="";
	int codeResponse=0;
		if(level<50)
		{
			// These are blank lines of maxTxtColumn characters.
			str0=new String(new char[maxTxtColumn]).replace('\0', ' ');
			str1=str0;
			//riscrivo il display vuoto
     		byte[] bteNewString = new byte[str0.length()];
    		bteNewString = changeCodePage(trueCodePage,str0);

    		byte[] bteNewString1 = new byte[str1.length()];
    		bteNewString1 = changeCodePage(trueCodePage,str1);

    		codeResponse=epsSHL.WriteDisplay(bteNewString,bteNewString1);
    		if(codeResponse>=0)
    			codeResponse=0;
		}
		else
		{
			str0=_strRow0.toString();
			str1=_strRow1.toString();
			//rimetto stringa precedente
     		byte[] bteNewString = new byte[str0.length()];
    		bteNewString = changeCodePage(trueCodePage,str0);

    		byte[] bteNewString1 = new byte[str1.length()];
    		bteNewString1 = changeCodePage(trueCodePage,str1);

    		 codeResponse=epsSHL.WriteDisplay(bteNewString,bteNewString1);
			if(codeResponse>=0)
				codeResponse=100;
		}
		 // Only a non-negative driver response updates the level. On a driver error the previous
		 // level is returned rather than the error code: with level 30 and a response of -5, the
		 // result stays 100.
		 if(codeResponse>=0)
		 levelBrightnes=codeResponse;
		 return levelBrightnes;

}

public static synchronized int ClearDisplay()
{
	String str0 ="";
	String str1 ="";
	// Blanks both rows and puts the cursor at column 0, row 0. The blank lines are sent even when
	// brightness is 0.
	clearText();
	str0=_strRow0.toString();
	str1=_strRow1.toString();
 		byte[] bteNewString = new byte[str0.length()];
		bteNewString = changeCodePage(trueCodePage,str0);

		byte[] bteNewString1 = new byte[str1.length()];
		bteNewString1 = changeCodePage(trueCodePage,str1);

		int codeResponse=epsSHL.WriteDisplay(bteNewString,bteNewString1);
		return codeResponse;
}

/**
 * <H1> get the actual cursor position.</H1>
 *</br>posizione del cursore sull'asse X.</br>
 * @return cursor column
 */

	public int GetCursorX() {
		return cursorColumn;
	}

	/**
	 * <H1> get the actual cursor position.</H1>
	 *</br>posizione del cursore sull'asse Y.</br>
	 * @return cursor row
	 */
	public int GetCursorY() {
		return cursorRow;
	}

	/**
	 * <H1> set the actual cursor position on x axis.</H1>
	 *</br>set cursore lungo l'asse X</br>
	 * @param x  integer position on the x axis .</br>posizione sull'asse X
	 * @return  0 if success or -1.
	 */
	public int SetCursorX(int x) {
		if (x <0 || x> maxTxtColumn)
			return -1;
		cursorColumn = x;
		return 0;
	}

	/**
	 * <H1> set the actual cursor position on y axis.</H1>
	 *</br>set cursore lungo l'asse Y</br>
	 * @param y   integer on the y axis .</br>integer posizione sull'asse Y
	 * @return  0 if success or -1.
	 */
	public int SetCursorY(int y) {
		if (y <0 || y>= maxTxtRow)
			return -1;
		cursorRow = y;
		return 0;
	}


public static synchronized int WriteDisplay(String text)
{
  int codeResponse=0;
  String str0 ="";
  String str1 ="";

  putText(text);

  str0=_strRow0.toString();
  str1=_strRow1.toString();

  byte[] bteNewString = new byte[str0.length()];
  bteNewString = changeCodePage(trueCodePage,str0);

  byte[] bteNewString1 = new byte[str1.length()];
  bteNewString1 = changeCodePage(trueCodePage,str1);
  // While brightness is 0 the buffers are still updated but nothing is sent and 0 is returned. The
  // text appears when SetBrightness is called with 50 or more.
  if (levelBrightnes>0) //se display acceso prima di scrivere
	  codeResponse=epsSHL.WriteDisplay(bteNewString,bteNewString1);
  return codeResponse;
}


/**
 * Moves the stored cursor to (x, y) first and returns -1 before buffering anything if the position
 * is outside the display. In that case the row buffers and the cursor stay as they were.
 */
public static synchronized int WriteDisplayXY(int x, int y, String text)
{
  int codeResponse = 0;
  codeResponse =moveCursorAtXY(x, y);
  String str0 ="";
  String str1 ="";
  if (codeResponse <0)
	  return -1;
	  putText(text);

	  str0=_strRow0.toString();
	  str1=_strRow1.toString();

	  byte[] bteNewString = new byte[str0.length()];
	  bteNewString = changeCodePage(trueCodePage,str0);

	  byte[] bteNewString1 = new byte[str1.length()];
	  bteNewString1 = changeCodePage(trueCodePage,str1);
	  if (levelBrightnes>0) //se display acceso prima di scrivere
		  codeResponse=epsSHL.WriteDisplay(bteNewString,bteNewString1);
	  return codeResponse;
}

public static synchronized int CheckHealth(int level)
	{
	  int codeResponse=0;
	  codeResponse= epsSHL.CheckDisplayHealth(level);
	  return codeResponse;
}




	public static synchronized String GetCheckHealthText() {
		String s = epsSHL.GetCheckDisplayHealthText();
		return s;
	}

	/**
	 * Controls whether writes advance the stored cursor. With it off, every WriteDisplay starts at
	 * the same position and overwrites the previous text there.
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

	private static synchronized void initStringBuffer() {
		String S = "";
		for (int i = 1; i <= maxTxtColumn; i++) {
			S = S + " ";
		}
		_strRow0 = new StringBuffer();
		_strRow1 = new StringBuffer();
		_strRow0.append(S);
		_strRow1.append(S);
	}

	/**
	 * sb must be at least maxTxtColumn long, or setCharAt throws StringIndexOutOfBoundsException.
	 * Blanking in place keeps the same buffer objects.
	 */
	private static synchronized void clearStringBuffer(StringBuffer sb) {
		for (int i = 0; i < maxTxtColumn; i++) {
			sb.setCharAt(i, ' ');
		}
	}

	private static synchronized void clearText() {
		clearStringBuffer(_strRow0);
		clearStringBuffer(_strRow1);
		cursorRow = 0;
		cursorColumn = 0;
	}

	/**
	 * Writes txt into the row buffers starting at the stored cursor. It works on the copies
	 * actCursorCol and actCursorRow and copies them back only when cursorUpdate is set. With
	 * maxTxtColumn 20, a cursor at column 18 of row 0 and the text "ABCD", A and B fill columns 18
	 * and 19, C wraps to column 0 of row 1 and D goes to column 1. The cursor ends at column 2,
	 * row 1.
	 */
	private static synchronized void putText(String txt) {
		actCursorCol = cursorColumn;
		actCursorRow = cursorRow;

		StringBuffer sup;
		if (actCursorRow == 0)
			sup = _strRow0;
		else
			sup = _strRow1;

		for (int i = 0; i < txt.length(); i++) {
			char ch = txt.charAt(i);
			// A '\r' only resets the column, so the following text overwrites the current row from
			// column 0.
			if (ch == '\n' || ch == '\r') {
				// '\r' riporta a inizio riga, '\n' passa alla riga successiva

				if (ch == '\r') {
					actCursorCol = 0;
				} else {
					cambiaRiga();
					// After cambiaRiga the writing row is always row 1: either the cursor moved
					// down from row 0, or row 1 was scrolled up and blanked.
					sup = _strRow1;
				}
			} else {
				// ci inmettiamo nel buffer
				if (actCursorCol >= maxTxtColumn) {
					cambiaRiga();
					sup = _strRow1;
				}
				sup.setCharAt(actCursorCol, ch);
				actCursorCol++;
			}
		}
		// With cursorUpdate off, the stored cursor stays where this write started.
		if (cursorUpdate) {
			cursorColumn = actCursorCol;
			cursorRow = actCursorRow;
		}
	}

	/**
	 * Starts a new line at column 0. From row 0 it moves to row 1; from row 1 it scrolls instead,
	 * so the bottom row stays the writing row.
	 */
	private static synchronized void cambiaRiga() {
		actCursorCol = 0;
		switch (actCursorRow) {
		case 0:
			actCursorRow = 1;
			break;
		case 1:
			scrollRighe();
			break;
		}
	}

	/**
	 * Row 0 takes a copy of row 1's text and row 1 is blanked in place. Both rows keep a length of
	 * maxTxtColumn because row 1 always has exactly that length.
	 */
	private static synchronized void scrollRighe() {
		// Deleting the first maxTxtColumn characters empties row 0 before row 1 is appended.
		_strRow0.delete(0, maxTxtColumn);
		_strRow0.append(_strRow1.toString());
		clearStringBuffer(_strRow1);
	}
	/**
	 * The buffers are rebuilt so their length matches the new width. This clears any buffered text
	 * but leaves the stored cursor as it was.
	 */
	public void setMaxTxtColumn(int value) {
		maxTxtColumn = value;
		initStringBuffer();
	}

	public void setMaxTxtRow(int value) {
		maxTxtRow = value;
	}

	/**
	 * Bounds are strict: col runs from 0 to maxTxtColumn-1 and row from 0 to maxTxtRow-1. The
	 * stored cursor is set here whatever cursorUpdate says.
	 */
	private static synchronized int moveCursorAtXY(int col, int row) {
		if ((col >= 0 && col < maxTxtColumn) && (row >= 0 && row < maxTxtRow)) {
			cursorColumn = col;cursorRow = row;
			return 0;
		} else
			return 	-1;
	}

public static synchronized int OpenElectronicJournalDriver(int port,
				int baudrate, int parity, int databit, int stopbit, int notused)
{
  int codeResponse=   epsSHL.OpenElectronicJournalDriver(port,baudrate,parity,databit,stopbit,notused);
  return codeResponse;
}

public static synchronized void CloseElectronicJournalDriver()
	{
	epsSHL.CloseElectronicJournalDriver();
	}

public static synchronized int InitializeMedium()
	{
	int codeResponse=   epsSHL.InitializeMedium();
	return codeResponse;
	}

	public static synchronized String GetStatus()
	{
		String codeResponse=   epsSHL.GetStatus();
		return codeResponse;
	}
	public static synchronized String GetStatusThread()
	{
		String codeResponse=   epsSHL.GetStatusThread();
		return codeResponse;
	}

	public static synchronized int PrintContentByDate( byte[] fromMarker,
												  byte[] toMarker )
	{
		int codeResponse=   epsSHL.PrintContentByDate(fromMarker,toMarker);
		return codeResponse;
	}

	public static synchronized int PrintContentByNumber( byte[] fromMarker,
													byte[] toMarker)
	{
		int codeResponse=   epsSHL.PrintContentByNumber(fromMarker,toMarker);
		return codeResponse;
	}

	public static synchronized byte[] QueryContentByDate( byte[] fromMarker,
			byte[] toMarker, int inc)
	{
		byte[] codeResponse=   epsSHL.QueryContentByDate(fromMarker,toMarker,inc);
		return codeResponse;
	}

	public static synchronized byte[] QueryContentByNumber( byte[] fromMarker,
					byte[] toMarker, int inc)
	{
		byte[] codeResponse=   epsSHL.QueryContentByNumber(fromMarker,toMarker,inc);
		return codeResponse;
	}

	/**
	 * The new code page is read by every later display write, including the restore done by
	 * SetBrightness.
	 */
	public static void setCodePage(String newCP){
		trueCodePage = newCP;
		}

	// on an unknown code page the platform default charset is used
	private static byte[] changeCodePage(String newCP, String oldStr){
		byte[] newBytes = new byte[oldStr.length()];
		try {
		      newBytes = oldStr.getBytes(newCP);
		      return newBytes;
		} catch (Exception e) {
		      return oldStr.getBytes();
				}
		}

}
