package epson.sharedLibrary;

/**
 * Status getters that return a bit mask with -1 on error must be tested for -1 before any bit is
 * read. In two's complement -1 is 0xFFFFFFFF, so both (state & 1) != 0 and (state & (1 << 17)) !=
 * 0 are true, and every flag would look set.
 */
public class epsonDriver8 {



	/* Opens a connection with the DIRECTLY ATACHED Display Poll Display
	 * @param dt Port
	 * @param brate Bit Rate
	 * @param dsize Data Size
	 * @param parity
	 * @param ssize Stop Size
	 * @param fc Flow control
	 * @return If the connection is established returns 0 (zero). Otherwise, returns a non-zero value
	 */
	public native int OpenDisplayDriver(int dt,int brate,int dsize,int parity,int ssize,int fc); 

	/* Opens a connection with the DIRECTLY ATACHED CASH DRAWER
	 * @param dt Port
	 * @param brate Bit Rate
	 * @param dsize Data Size
	 * @param parity
	 * @param ssize Stop Size
	 * @param fc Flow control
	 * @return If the connection is established returns 0 (zero). Otherwise, returns a non-zero value
	 */
	public native int OpenDrawerDriver(int dt,int brate,int dsize,int parity,int ssize,int fc); 

	/* Opens a connection with the printer
	 * @param dt Port
	 * @param brate Bit Rate
	 * @param dsize Data Size
	 * @param parity
	 * @param ssize Stop Size
	 * @param host
	 * @param port
	 * @param fc Flow control
	 * @return If the connection is established returns 0 (zero). Otherwise, returns a non-zero value
	*/
	public native int OpenPrinterDriver(int dt,int brate,int dsize,int parity,int ssize,String host,int port,int fc); 

	/* Opens a connection with Electronic Journal Device - Port, BaudRate, DataSize, Parity, StopSize, FlowControl
	@return returns 0 if the driver is opened, otherwise, retuns a value different to zero
    */
    public native int OpenElectronicJournalDriver(int dt,int brate,int dsize,int parity,int ssize,int fc);
        
    
    /* Closes the DIRECTLY ATACHED Display Pole Display*/
    public native void CloseDisplayDriver();
        
    /* Closes connection with DIRECTLY ATACHED Cash Drawer*/
    public native void CloseDrawerDriver();
        
    /* Closes connection with printer*/
    public native void ClosePrinterDriver();

    /* Closes connection with the electronic journal device*/
    public native void CloseElectronicJournalDriver();

    
    /* display Info in the displays
	 * @param text1 first string of text to be displayed
	 * @param text2 second string of text to be displayed
	 * @return returns 0 if OK. Otherwise, returns a non-zero value
	 */
	public native int WriteDisplay(byte[] text1, byte[] text2);

    /* Sets the brightness level of the display
	 * @param brightnessLevel a word value from 1 to 100
	 * @return returns 0 if OK. Otherwise, returns a non-zero value
	 */
	public native int SetBrightness(int brightnessLevel);

    /* Checks the health of the display
	 * @param healthCheckLevel level of the health check
	 * @return returns 0 if OK. Otherwise, returns a non-zero value
	 */
	public native int CheckDisplayHealth(int healthCheckLevel);

    /* returns the health status of the display
	 * @return returns a string with the status of the display
	 */
	public native String GetCheckDisplayHealthText();

    /* returns the state of the drawer.
	 * @return returns -1 if the function fails, 0 if the drawer is closed and 1 if it's open
	 */
	public native int GetDrawerState();

    /* This function is exactly the same to GetDrawerState() except that it is a thread-safe function intended to be used in a thread
	 * @return returns -1 if the function fails, 0 if the drawer is closed and 1 if it's open
	 */
	public native int GetDrawerStateThread();

    /* Opens the DIRECTLY ATACHED cash drawer
	 * @return returns 0 if OK. Otherwise, returns a non-zero value
	 */
	public native int OpenDrawer();

    /* this function waits until the drawer is closed
	 * @param maxWaitMs  WaitTime in ms to wait for drawer to close or -1 to wait without end
	 * @return  returns 0 if OK , 1 if drawer is open at the end of predetermine time or 2 if the cash drawer is not attached
	 */
	public native int WaitDrawerClose(int maxWaitMs);

    /* checks the health status of the cash drawer
	 * @param healthCheckLevel level of the health check
	 * @return returns 0 if OK. Otherwise, returns a non-zero value
	 */
	public native int CheckDrawerHealth(int healthCheckLevel);

    /*  returns the health status of the cash drawer
	 * @return  returns a string with the status of the cash drawer
	 */
	public native String GetCheckDrawerHealthText();

    /*  initializes the journal paper medium
	 * @return  returns 0 if OK, otherwise a non-zero value
	 */
	public native int InitializeMedium();

    /*  returns a cash register status
	 * @return  returns the status of the cash register as a String. The information of the String is delimited by ' ' and its contents are the following:
	 *		Register/Cashier/Seat/FindPayment/Payment/Server/Table/Customer/Direct Sales/Grill/Half Rate/Floor Plan/Sale/Help/Server Totals/Print Total/Old Total/Loan/Cash Pickup/Paid In/Paid Out/Print Price Changes/Financial Operation/Merge Order/Post/Only Key Enable
	 */
	public native String GetStatus();

    /* This function is the same as GetStatus() except that it is a thread safe function designed to be used in a thread
	 * @return  returns a String delimited by spaces containing the following information:
	 *		Register/Cashier/Seat/FindPayment/Payment/Server/Table/Customer/Direct Sales/Grill/Half Rate/Floor Plan/Sale/Help/Server Totals/Print Total/Old Total/Loan/Cash Pickup/Paid In/Paid Out/Print Price Changes/Financial Operation/Merge Order/Post/Only Key Enable
	 */
	public native String GetStatusThread();

    /*  Displays parts of the information stored in the journal file
	 * @param startDate Start date to print information for
	 * @param endDate End date to print information for
	 */
	public native int PrintContentByDate(byte[] startDate, byte[] endDate);
   
    /*  Displays parts of the information stored in the journal file
	 * @param startNumber Start number to print information for
	 * @param endNumber End number to print information for
	 */
	public native int PrintContentByNumber(byte[] startNumber, byte[] endNumber);

    /*  Queries information in the journal file
	 * @param startDate Start date to query information for
	 * @param endDate End date to query information for
	 * @param sizeQuery the maximum size of the buffer for query
	 * @return byte with  the information queried
	 */
	public native byte[] QueryContentByDate(byte[] startDate, byte[] endDate, int sizeQuery);

    /*  Queries information in the journal file
	 * @param startNumber Start number to query information for
	 * @param endNumber End number to query information for
	 * @param sizeBufferQueried the maximum size of the buffer of QueryBuffer
	 * @return byte with  the information queried
	 */
	public native byte[] QueryContentByNumber(byte[] startNumber, byte[] endNumber, int sizeBufferQueried);

    /*  Enables/Disables debug information in the application
	 * @param fileName Filename of the file where to store the debug information. If NULL the information will be stored in default debug file name
	 * @param flags bit 0 for exchanged information with the printer, bit 1 for returned values by printer functions, bit 31 to disable, any other value will enable all
	 * @return zero if the function was successfully execute and a non-zero if the funciton failed
	 */
	public native int SetDebugFileName(byte[] fileName, long flags);

    /* Sets journal trailer
	 * @param fileName name of the file containing the trailer
	 * @return zero if call was successfully executed
	 */
	public native int SetTrailerFileName(byte[] fileName);

    /* Sets the additional header
	 * @param additionalHeaderText header text for the receipt
	 * @return zero if he function was successfully executed , otherwise a non-zero value
	 */
	public native int SetAdditionalHeader(byte[] additionalHeaderText);

    /* Sets the additional trailer
	 * @param additionalTrailerText trailer which will be prepend to logout text on the receipt
	 * @return zero if he function was successfully executed , otherwise a non-zero value
	 */
	public native int SetAdditionalTrailer(byte[] additionalTrailerText);

    /* Gets the state of the fiscal day
	 * @return bit-0 set: fiscal day is open or closed, bit-1 set: fiscal day is blocked, bit-2 set: fiscal day is closed and bit-3 set: fiscal day is not started, bit-4 set: zreport is done without overflow, bit-5 set: zreport is done with overflow, -1 on error
	 */
	public native int GetFiscalDayState();

    /* Gets the journal state
	 * @return bit-0 set: journal is present, bit-1 set: journal is present and active, bit-2 set: journal is present and enabled, -1 on error
	 */
	public native int GetJournalState();

    /* Get the receipt state
	 * @return bit-0 set: receipt is present, bit-1 set: receipt is present and active, bit-2 set: receipt is present and enabled, -1 on error
	 */
	public native int GetReceiptState();

    /* Get the fiscal memory free records
	 * @return a number greater than 0 on success otherwise 0 on error
	 */
	public native int GetFreeFiscalMemory();

    /* Get the training mode state
	 * @return -1 for error 0 when training mode is off 1 when training mode is on
	 */
	public native int GetTrainingModeState();

    /* get extended information for a “failed” call of a printer method; 
	 * the returned string has the following format:
	 * <error_code> ;<error_class> ;<flag>
	 */
	public native String GetCheckPrinterHealthText();

    /* Get decimal VAT value for the given VAT number
	 * @param VATNumber VAT number
	 */
	public native int getVATval(int VATNumber);

    /* Set decimal VAT value according to index and percentege used to get the VAT
	 * @param VATNumber VAT number
	 * @param percentage VAT percentage
	 * @return -1 on error
	 */
	public native int setVATval(int VATNumber, int percentage);

    /* Set the VAT table
	 */
	public native int setVATtable();

    /* Set pos Id
	 * @param posTotals pos totals
	 * @param ID the new ID
	 */
	public native int SetPOSID(int posTotals, int ID);

    /* check the printer health status
	 * @param healthCheckLevel level of the health check
	 */
	public native int CheckPrinterHealth(int healthCheckLevel);

    /* set the printer date
	 * @param date the new printer date
	 */
	public native int SetPrinterDate(byte[] date);

    /* set the header line for a fiscal document
	 * @param LineNumber header line number. Number cannot be > 5 
	 * @param text text string. length cannot be > 32 char
	 * @param Station station where the header should be printed. Station: 1(JOURNAL); 2(RECEIPT); 4(JOURNAL + RECEIPT)
	 */
	public native int SetHeaderLine(int LineNumber, byte[] text, int Station);

    /* set the trailer line for a fiscal document
	 * @param LineNumber header line number. Number cannot be > 5
	 * @param text text string. length cannot be > 32 char
	 * @param station station where the trailer line should be printed. Station 1(JOURNAL); 2(RECEIPT); 4(JOURNAL + RECEIPT)
	 */
	public native int SetTrailerLine(int LineNumber, byte[] text, int station);

    /* begin a fiscal record. Can be used as begin a Sale or refund.
	 * @param Type record number type. 0-Sale Type/ 1-Refund
	 */
	public native int BeginFiscalRec(int Type);

    /* end a fiscal record. 
	 * @param Type record number type. 0-Sale Type/ 1-Refund
	 */
	public native int EndFiscalRec(int Type);

    /* print a duplicate of the last fiscal receipt on the receipt station 
	 */
	public native int DuplicateRec();

    /* add an item to the fiscal record. description cannot be > 20 char.
	 * @param Description item description
	 * @param DepartmentID department number ( range 1..99 ), if parameter is not used pass 0
	 * @param UnitPrice unit price in units of subunits ( 1/100 used ) or Zero if open department is used.
	 * @param Quantity quantity in units of 1/3600 pcs
	 * @param TaxinCode tax group 0-G; 1-F, or 0-A; 1-B
	 * @param Code item code ( can be a PLU number). if parameter is not used pass ""
	 */
	public native int RecItem(byte[] Description, int DepartmentID, long UnitPrice, int Quantity, byte[] TaxinCode, byte[] Code);

    /* add an discount item to the fiscal record. Text description cannot be > 20.
	 * @param Description discount name in text format.
	 * @param UnitPrice discount amount. Value has to be positive
	 * @param TaxGroup tax group: 0-9
	 * @param percentage discount percentage. Value has to be positive
	 */
	public native int RecItemDiscount(byte[] Description, long UnitPrice, int TaxGroup, byte[] percentage);

    /* add a surcharge item to the fiscal record. Text description cannot be > 20. 
	 * @param Description surcharge name in text format.
	 * @param UnitPrice surcharge amount. Value has to be positive
	 * @param TaxGroup tax group: 0-9
	 * @param percentage surcharge amount. Value has to be positive
	 */
	public native int RecItemSurcharge(byte[] Description, long UnitPrice, int TaxGroup, byte[] percentage);

    /* add a subtotal discount item to the fiscal record. Text description cannot be > 20 
	 * @param Description discount name in text format.
	 * @param UnitPrice unit price in units of subunits ( 1/100 used ) or Zero if open department is used.
	 * @param Percentage amount for discount. Value has to be positive
	 */
	public native int RecSubtotalDiscount(byte[] Description, long UnitPrice, byte[] Percentage);

    /* add a subtotal surcharge item to the fiscal record. Text description cannot be > 20 
	 * @param Description surcharge name in text format.
	 * @param UnitPrice unit price in units of subunits ( 1/100 used ) or Zero if open department is used.
	 * @param Percentage amount for surcharge. Value has to be positive
	 */
	public native int RecSubtotalSurcharge(byte[] Description, long UnitPrice, byte[] Percentage);

    /* void the last item discount/surcharge for subtotal in the fiscal record. 
	 * @param UnitPrice unit price in units of subunits ( 1/100 used )
	 * @param Description text description cannot be > 20
	 */
	public native int RecSubtotalDiscountVoid(long UnitPrice, byte[] Description);

    /* item refund entry.
	 * @param Description item description cannot be > 20 char.
	 * @param DepartmentID department number ( range 1..99 )
	 * @param UnitPrice unit price in units of subunits ( 1/100 used ) or Zero if open department is used.
	 * @param Quantity quantity in units of 1/3600 pcs
	 * @param TaxinCode tax group 0-G; 1-F, or 0-A; 1-B
	 */
	public native int RecRefund(byte[] Description, int DepartmentID, long UnitPrice, int Quantity, byte[] TaxinCode);

    /* item refund void entry.
	 * @param Description item description cannot be > 20 char.
	 * @param DepartmentID department number ( range 1..99 )
	 * @param UnitPrice unit price in units of subunits ( 1/100 used ) or Zero if open department is used.
	 * @param Quantity quantity in units of 1/3600 pcs
	 */
	public native int RecRefundVoid(byte[] Description, int DepartmentID, long UnitPrice, int Quantity);

    /* calculate the subtotal of the fiscal entries. 
	 * @param Type 0=> UP_NO_PRINT;1=>UP_PRINT_TO_DISPLAY; 2=> UP_AND_PRINT_TO_DISPLAY
	 */
	public native int RecSubtotal(byte[] Description, long UnitPrice, int Type);

    /* calculate the total of the fiscal entries. 
	 * @param UnitPrice unit price in units of subunits ( 1/100 used ) or Zero if open department is used.
	 * @param Type 0-Cash, 1- Check, 2-Credit, 3-Ticket, 4-Debit, 5-Gift Card, 6-Fidelity Card
	 * @param TenderedAmount amount is paid
	 * @param Station station tendered; 0 for default
	 */
	public native int RecTotal(byte[] Description, long UnitPrice, byte[] Type, long TenderedAmount, int Station);

    /* Send not paid amount to receipt 
	 * @param Description  not paid description cannot be > 20 char.
	 * @param UnitPrice unit price in units of subunits ( 1/100 used ) or Zero if open department is used.
	 */
	public native int RecNotPaid(byte[] Description, long UnitPrice);

    /* void a fiscal record.
	 */
	public native int RecVoid();

    /* void an item in a fiscal receipt
	 * @param Description item description cannot be > 20 char.
	 * @param DepartmentID department number ( range 1..99 )
	 * @param UnitPrice unit price in units of subunits ( 1/100 used ) or Zero if open department is used.
	 * @param Quantity quantity in units of 1/3600 pcs
	 * @param SaleUnitPrice  Unit Price previously used for item
	 * @param TaxinCode tax group 0-G; 1-F
	 */
	public native int RecVoidItem(byte[] Description, int DepartmentID, long UnitPrice, int Quantity, long SaleUnitPrice, int TaxinCode);

    /* generate a periodic totals report
	 * @param StartDate start date
	 * @param EndDate end date
	 */
	public native int PeriodicTotalsReport(byte[] StartDate, byte[] EndDate);

    /* generate an ordinal Z report 
	 * @param StartNum start  nymber(must be >0).
	 * @param EndNum end number (must be <= 2500). end number should be > start number 
	 */
	public native int OrdinalReport(int StartNum, int EndNum);

    /* generate an x or z report by date
	 * @param StartDate start date of string format YYMMDD
	 * @param EndDate end date of string format: YYMMDD
	 */
	public native int DateReport(byte[] StartDate, byte[] EndDate);

    /* generate an x report 
	 */
	public native int X_report();

    /* generate an Z report
	 */
	public native int Z_report();

    /* begin a nonfiscal receipt
	 */
	public native int BeginNonFiscal();

    /* begin a training mode
	 */
	public native int BeginTraining();

    /* finish a nonfiscal receipt 
	 */
	public native int EndNonFiscal();

    /* finish a training mode
	 */
	public native int EndTraining();

    /* print a free nonfiscal information line 
	 * @param Text nonfiscal text
	 */
	public native int PrintNonFiscal(byte[] Text);

    /* print a free fiscal information line 
	 * @param Text fiscal text
	 */
	public native int PrintFiscal(byte[] Text);

    /* send a non fiscal message 
	 * @param Message nonfiscal text
	 */
	public native int RecMessage(byte[] Message);

    /* void an item in a fiscal receipt
	 * @param Description item description cannot be > 20 char.
	 * @param DepartmentID department number ( range 1..99 )
	 * @param UnitPrice unit price in units of subunits ( 1/100 used ) or Zero if open department is used.
	 * @param Quantity quantity in units of 1/3600 pcs
	 * @param TaxinCode tax group 0-G; 1-F, or 0-A; 1-B
	 * @param Code item code. if parameter is not used, pass NULL
	 */
	public native int RecItemVoid(byte[] Description, int DepartmentID, long UnitPrice, int Quantity, byte[] TaxinCode , byte[] Code);

    /* Get Printer firmware version. 
	 * @return  a string containing the version of the firmware*/ 
	public native String GetFirmware();
            
	/*  Get Fiscal ID. 
	 * @return  a string containing the printers Fiscal ID*/
	public native String GetFiscal_ID();

	/*  Get Daliy Total. 
	 * @return  a string containing the daily total*/
	public native String GetDailyTotal();

	/*  Get Grand Total. 
	 * @return  a string containing the grand total*/
	public native String GetGrandTotal();

	/*  Get Fisal Rec. Void Nmber. 
	 * @return  a string containing the number*/
	public native String GetFiscalRecVoidNumber();

	/*  Get Fiscal Recs. Number. 
	 * @return  a string containing the number*/
	public native String GetFiscalRecNumber();

	/*  Get Refund total. 
	 * @return  a string containing the number*/
	public native String GetRefundTotal();

	/*  Get Daily Fiscal Rec. Number. 
	 * @return  a string containing the number*/
	public native String GetDailyFiscalRecNumber();

	/*  Get Daily Fiscal Void Number. 
	 * @return  a string containing the number*/
	public native String GetDailyFiscalRecVoidNumber();

	/*  Get Daily Non Fiscal Number. 
	 * @return  a string containing the number*/
	public native String GetDailyNonFiscalRecNumber();

	/*  Get Z report Number. 
	 * @return  a string containing the number*/
	public native String GetZreportNumber();

	/*  Get Description Maxlenght. 
	 * @return  a string containing the number*/
	public native String GetDescriptionMaxLenght();

	/*  Get Cuurent total. 
	 * @return  a string containing the number*/
	public native String GetCurrentTotal();

	/*  Get Not Paid Amount. 
	 * @return  a string containing the number*/
	public native String GetNotPaidAmount();

	/*  Get Printer Date. 
	 * @return  a string containing the printer date*/
	public native String GetPrinterDate();

	/*  Get Day Totalizer. 
	 * @param type housekeeping
	 * @return  a string containing the number*/
	public native String GetDayTotalizer(int type);

	/*  Get Grand Totalizer. 
	 * @param type housekeeping
	 * @return  a string containing the number*/
	public native String GetGrandTotalizer(int type);

	/*  Get Day Discount Totalizer. 
	 * @return  a string containing the number*/
	public native String GetDayDiscountTotalizer();

	/*  Get Grand Discount Totalizer. 
	 * @return  a string containing the number*/
	public native String GetGrandDiscountTotalizer();

	/*  Get Day Refund Totalizer. 
	 * @return  a string containing the number*/
	public native String GetDayRefundTotalizer();

	/*  Get Grand Refund Totalizer. 
	 * @return  a string containing the number*/
	public native String GetGrandRefundTotalizer();

	/*  Get Day Void Totalizer. 
	 * @return  a string containing the number*/
	public native String GetDayVoidTotalizer();

	/*  Get Grand Void Totalizer. 
	 * @return  a string containing the number*/
	public native String GetGrandVoidTotalizer();

	/* Reset printer to the default state. 
	 * @return  returns the handle used to generate the response message*/
	public native int resetPrinter();

	/*  Send and receive a custom command.
	 * @param dataToSend line of data whit a esij format 
	 * @param receivedData line of data whit a esij format */
	public native String Direct_IO(String dataToSend, String receivedData);

	/* This function allows sending and receiving directly binary data to and from the printer
	 * @param dwLength length of command to send
	 * @param Data buffer of command to send */
	public native int Raw_IO(int dwLength, byte[] Data);

	/* Gets the printer state
	 * @return Returns -1 on error or a bit set as follows:
	 * <br>bit 0 set: Paper end
	 * <br>bit 1 set: No response
	 * <br>bit 2 set: Paper is near to the end
	 * <br>bit 3 set: Used for windows
	 * <br>bit 4 set: Is Opened
	 * <br>bit 5 set: Used for windows
	 * <br>bit 6 set: Is Off
	 * <br>bit 7 set: Drawer Full. No effect
	 * <br>bit 8 set: Error and printer is Offline
	 * <br>bit 9 set: cutter error
	 * <br>bit 10 set: used for windows
	 * <br>bit 11 set: Printer head temperature warning
	 * <br>bit 12 set: heating is on
	 * <br>bit 13 set: Out of Paper Journal
	 * <br>bit 14 set: Paper Journal is in end line
	 * <br>bit 15 set: head temprature warning
	 * <br>bit 16 set: electronic journal communication error
	 * <br>bit 17 set: electronic journal is full */
	public native int GetPrinterState();

	/* This function is like GetPrinterState() but it is thread safe and intended to be used in threads
	 * @return Returns -1 on error or a bit set as follows:
	 * <br>bit 0 set: Paper end
	 * <br>bit 1 set: No response
	 * <br>bit 2 set: Paper is near to the end
	 * <br>bit 3 set: Used for windows
	 * <br>bit 4 set: Is Opened
	 * <br>bit 5 set: Used for windows
	 * <br>bit 6 set: Is Off
	 * <br>bit 7 set: Drawer Full. No effect
	 * <br>bit 8 set: Error and printer is Offline
	 * <br>bit 9 set: cutter error
	 * <br>bit 10 set: used for windows
	 * <br>bit 11 set: Printer head temperature warning
	 * <br>bit 12 set: heating is on
	 * <br>bit 13 set: Out of Paper Journal
	 * <br>bit 14 set: Paper Journal is in end line
	 * <br>bit 15 set: head temprature warning
	 * <br>bit 16 set: electronic journal communication error
	 * <br>bit 17 set: electronic journal is full  */
	public native int GetPrinterStateThread();

	/* Get state of Electronic Journal download operation.
	 * @return -1 when reading progress is fail, 0 when reading progress is done or 1-100 when reading progress is on-going.*/
	public native int GetEJDownloadState();

	/*	Gets the printer information
	 * @return a string containing the printer information */
	public native String GetPrinterInformation();

	/* Begins either a FISCAL INVOICE, a REFUND OR A SALE
	 * @param documentNumber invoice number; should be unique
	 * @param type document type 1-Fiscal Invoice/Refund; 2-Invoice/Sale*/
	public native int BeginFiscalDocument(long documentNumber, int type);

	/*  starts an insert operation for an open invoice
	 * @param documentNumber invoice number */
	public native int BeginInsertion(long documentNumber);

	/*  ends an insert operation 
	 * <br> bit 12 set: warning, QA is in disabled state
	 * <br> bit 13 set: this command is allowed when document is opened
	 * <br> bit 8 set: errors   */
	public native int EndInsertion();

	/*  prints a line from the current invoice
	 * @param Text Text string */
	public native int PrintFiscalDocumentLine(byte[] Text);

	/*  starts a removal operation for an open invoice 
	 * @param DocumentNumber invoice number */
	public native int BeginRemoval(long DocumentNumber);

	/*  ends a removal operation 
	 * <br> bit 12 set: warning, QA is in disabled state
	 * <br> bit 13 set: this command is allowed when document is opened
	 * <br> bit 8 set: errors  */
	public native int EndRemoval();

	/*  ends the current fiscal document 
	 * <br> bit 12 set: warning, QA is in disabled state
	 * <br> bit 13 set: this command is allowed when document is opened
	 * <br> bit 8 set: errors  */
	public native int EndFiscalDocument();

	/* Gets the current FPOS File number
	 * @return the the current FPOS File number, 0 on error*/
	public native String GetFiscalDocNumber();

	/* Gets the current FPOS voided File number
	 * @return the the current FPOS voided File number, 0 on error*/
	public native String GetFiscalDocVoidNumber();

	/* Gets electronic Journal state
	 * @return <br> bit 0 set: electronic journal is present <br> bit 1 set: electronic journal is present and active <br> bit 2 set: electronic journal is present and enabled
	 * <br> bit 8 set: error; */
	public native int GetRecJrnState();

	/* Gets electronic Journal state thread safe version
	 * @return <br> bit 0 set: electronic journal is present <br> bit 1 set: electronic journal is present and active <br> bit 2 set: electronic journal is present and enabled
	 * <br> bit 8 set: error; */
	public native int GetRecJrnStateThread();

	/* Gets requested content from electronic Journal file.
	 * @param requestType Specifies the type of query. Can be : ByDateReports, AllReports, ByNumberReports, ByDateSales, AllSales, ByNumberSales </br> 
	 * @param sizeQuery the maximum size of the buffer for query
	 * @return byte array with the buffer queried. */
	public native byte[] GetEJData(byte[] requestType, int sizeQuery);

    static {
         // This static block runs once, when the class is first initialized, so the library is
         // loaded before any instance exists or any native method can be called.
         System.loadLibrary("epsonDriverV49_8");
      }
}
