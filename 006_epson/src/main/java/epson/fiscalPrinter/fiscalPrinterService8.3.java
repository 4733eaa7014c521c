/*
 * Implements a JavaPOS fiscal printer service that replays receipt commands queued as objects in
 * asyncObjectVector through epsonCashUtil8 calls. printBufferedObject takes the head of that
 * queue, converts its text with changeCodePage, dispatches on ptrMethod, updates printerState, and
 * queues an OutputCompleteEvent, a StatusUpdateEvent or an ErrorEvent in the matching vectors. On
 * failure, getCodeError turns the negative driver response into a code and sets errorLevel.
 * fiscalPrinterInit opens the driver and sets the capability flags from the level the driver
 * reports. mydebug appends timestamped lines to a file once debugopen has enabled it, and the
 * remaining helpers validate parameters or format amounts and closure numbers.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil8;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Holds the capability flags set at init, the receipt state in printerState, the details of the
 * last failed output, and the event queues that printBufferedObject fills.
 */
public class fiscalPrinterService8 extends DeviceService implements FiscalPrinterService111
{
	private boolean 	capAdditionalLines;
	private boolean 	capCheckTotal;
	private boolean		capHasVatTable;
	private boolean 	capIndependentHeader;
	private boolean 	capPositiveAdjustment;
	private boolean 	capSubtotal;
	private boolean		capPositiveSubtotalAdjustment;
	private boolean 	checkTotal;
	private boolean 	flagWhenIdle;
	/**
	 * Upper bound accepted by vatInfoIsCorrect when capHasVatTable is set.
	 */
	private int 		numVatRates;
	/**
	 * Set here to 3 after a RecTotal or RecNotPaid response of 0 and to 4 for other closing
	 * responses; copied into errorState when an output fails.
	 */
	private int			printerState;
	private int			errorState;
	private int			errorStation;			
	private int			errorLevel;
	private int			outputID;
	private int			errorOutID;           
	/**
	 * ZDayTotal, fixedPaymentLine and cashPOSID are passed unchanged to OpenPrinterDriver in
	 * fiscalPrinterInit.
	 */
	private int			ZDayTotal = 0;	
	private int             fixedPaymentLine = 1;  
	private String		   cashPOSID = "xxx";
	/**
	 * Scale factor used to derive the unit price in RecVoidItem; RecRefund and RecRefundVoid also
	 * pass it in the quantity position.
	 */
	private int 		quantityFactor = 1000;	
	/**
	 * All four vectors start null and must be created before printBufferedObject runs, or its
	 * first access throws NullPointerException.
	 */
	private Vector      asyncObjectVector = null;
	private Vector      eventsStatusUpdateQueue = null;  
	private Vector      eventErrorQueue = null;
	private Vector      outputCompleteEventQueue = null;
	// Flags for debug support
	protected FileOutputStream sigfos = null;
	protected boolean debugfileopen = false;
	protected boolean isdebug = false;		
	private String debugfilename = "";  
	/**
	 * Size limit for the debug file; with the default 0 no file length is below it, so debugopen
	 * leaves isdebug false.
	 */
	long ldebuglength = 0L;
	private String 		trueCodePage = ""; 
	private String fiscalRecNumber = "0000";
	/**
	 * Set only by getCurrentFiscalRecNum; when the driver returns an empty string the previous
	 * fiscalRecNumber is kept but this flag goes false.
	 */
	private boolean isFiscalRecNumOk = false;
	private String trailerFileName = "";
	private String driverVersion = "V49";
	/**
	 * Upper bound accepted by depIsCorrect.
	 */
	private int numDepartment = 99;

	// Prints the first buffered async object and queues the resulting event
	private synchronized int printBufferedObject()  	
    {
		// Starts at 0, so an unknown ptrMethod or adjustmentType counts as success: the object is
		// dequeued and an OutputCompleteEvent is queued.
		int codeResponse  = 0;
		int checktot = 0;
		resetErrorLevel();
		long unitPrice;
		byte[] newBytes1, newBytes2, newBytes3;
		bufferedPtrObject aPO;
		errorStation = 3;   
		// Precondition: the queue is not empty, otherwise get(0) throws. The object stays at the
		// head until it prints successfully.
		aPO = (bufferedPtrObject)asyncObjectVector.get(0);
		// A failed state check gives -14, which getCodeError maps to 207; because 14 > 10 it is
		// reported as extended error 114 with 207.
		if (! checkPrinterState(aPO))
		{
			codeResponse = -14;
		}
		else
		{
			switch (aPO.ptrMethod)
			{
				case 1:   // RecItem
					// Cambio CP in pagina unicode
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage,aPO.description);
					newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage,aPO.asyncPreline);
					newBytes3 = new byte[aPO.asyncPostLine.length()];
					newBytes3 = changeCodePage(trueCodePage,aPO.asyncPostLine);
					// Text fields go to the driver as bytes in trueCodePage, while the numeric
					// fields pass through as stored in the object.
					codeResponse = epsonCashUtil8.RecItem(newBytes1,aPO.quantity,aPO.unitPrice,aPO.vatInfo,newBytes2,newBytes3);
					break;
				case 2:   // RecItemAdjustment
					switch (aPO.adjustmentType)
					{
						case 1:   // RecItemDiscount
							// Cambio CP in pagina unicode
							newBytes1 = new byte[aPO.description.length()];
							newBytes1 = changeCodePage(trueCodePage,aPO.description);
							newBytes2 = new byte[aPO.asyncPreline.length()];
							newBytes2 = changeCodePage(trueCodePage,aPO.asyncPreline);
							codeResponse = epsonCashUtil8.RecItemDiscount(newBytes1,aPO.amount,aPO.vatInfo,newBytes2);
							break;
						case 2:  // RecItemSurcharge
							// Cambio CP in pagina unicode
							newBytes1 = new byte[aPO.description.length()];
							newBytes1 = changeCodePage(trueCodePage,aPO.description);
							newBytes2 = new byte[aPO.asyncPreline.length()];
							newBytes2 = changeCodePage(trueCodePage,aPO.asyncPreline);		
							codeResponse = epsonCashUtil8.RecItemSurcharge(newBytes1,aPO.amount,aPO.vatInfo,newBytes2);
							break;
						default:
							break;
					}
				break;
				case 3:  // RecMessage
					// Cambio CP in pagina unicode
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage,aPO.description);
					codeResponse = epsonCashUtil8.RecMessage(newBytes1);
					break;
				case 6:  // RecRefund
					// Cambio CP in pagina unicode
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage,aPO.description);
					newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage,aPO.asyncPreline);
					// The quantity position receives quantityFactor, not a quantity taken from the
					// object.
					codeResponse =epsonCashUtil8.RecRefund(newBytes1,quantityFactor,aPO.amount,aPO.vatInfo,newBytes2);
					break;
				case 7:  // RecRefundVoid
					// Cambio CP in pagina unicode
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage,aPO.description);
					codeResponse =epsonCashUtil8.RecRefundVoid(newBytes1,quantityFactor,aPO.amount,aPO.vatInfo);                     
					break;
				case 8:  // RecSubtotal
					if (checkTotal)
					{
						checktot = 1;
					}
					// Cambio CP in pagina unicode
					newBytes2 = new byte[aPO.asyncPostLine.length()];
					newBytes2 = changeCodePage(trueCodePage,aPO.asyncPostLine);
					codeResponse =epsonCashUtil8.RecSubtotal(newBytes2,aPO.amount, checktot);              
					// A response of 1 closes the receipt state (4) but is still reported as error
					// -19, which maps to 214.
					if (codeResponse == 1)
					{
						printerState = 4;
						codeResponse = -19;
					}
					break;
				case 9:  // RecSubtotalAdjustment
					switch (aPO.adjustmentType)
					{
						case 1:   // RecSubtotalDiscount
							// Cambio CP in pagina unicode
							newBytes1 = new byte[aPO.description.length()];
							newBytes1 = changeCodePage(trueCodePage,aPO.description);
							newBytes2 = new byte[aPO.asyncPreline.length()];
							newBytes2 = changeCodePage(trueCodePage,aPO.asyncPreline);
							codeResponse =epsonCashUtil8.RecSubtotalDiscount(newBytes1,aPO.amount,newBytes2);
							break;
						case 2:  // RecSubtotalSurcharge
							// Cambio CP in pagina unicode
							newBytes1 = new byte[aPO.description.length()];
							newBytes1 = changeCodePage(trueCodePage,aPO.description);
							newBytes2 = new byte[aPO.asyncPreline.length()];
							newBytes2 = changeCodePage(trueCodePage,aPO.asyncPreline);
							codeResponse =epsonCashUtil8.RecSubtotalSurcharge(newBytes1,aPO.amount,newBytes2);
							break;
						default:
							break;
					}
					break;
				case 10: // RecSubtotalAdjustmentVoid 
					// Cambio CP in pagina unicode
					newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage,aPO.asyncPreline);
					codeResponse =epsonCashUtil8.RecSubtotalDiscountVoid(aPO.amount,newBytes2);
					break;
				case 11:  // RecTotal
					if (checkTotal)
					{
						checktot = 1;
					}
					// Cambio CP in pagina unicode
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage,aPO.description);
					newBytes2 = new byte[aPO.asyncPostLine.length()];
					newBytes2 = changeCodePage(trueCodePage,aPO.asyncPostLine);
					codeResponse = epsonCashUtil8.RecTotal(newBytes1,aPO.payment,newBytes2, aPO.total, checktot);
					// Negative responses pass through unchanged. 0 sets state 3, 1 sets state 4,
					// and 2 sets state 4 and turns into error -19.
					if (codeResponse >= 0)
					{
						switch (codeResponse)
						{
							case 0:
								printerState = 3;
								break;
							case 1:
								printerState = 4;
								break;
							case 2:
								printerState = 4;
								codeResponse = -19;
								break;
							default:
								break;
						}
					}
					break;
				case 12:  // RecVoid
					codeResponse = epsonCashUtil8.RecVoid();
					// Any non-negative RecVoid response sets state 4.
					if (codeResponse >= 0)
					{
						printerState = 4;
					}
					break;
				case 13:  // RecVoidItem
					// Recovers the unit price from the line amount, e.g. amount 500 and quantity
					// 2000 give 1000 * 500 / 2000 = 250.
					unitPrice = quantityFactor * aPO.amount / aPO.quantity;
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage,aPO.description);
					codeResponse = epsonCashUtil8.RecVoidItem(newBytes1,aPO.quantity,unitPrice,aPO.adjustmentType,aPO.adjustment,aPO.vatInfo);
					break;
				case 14:  // PrintNormal
					// The description goes out without changeCodePage; conversion, if any, is left
					// to sendStringForNormalPrint.
					codeResponse = sendStringForNormalPrint(aPO.description);
					break;
				case 15:  // RecNotPaid
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage,aPO.description);
					codeResponse = epsonCashUtil8.RecNotPaid(newBytes1,aPO.amount);
					// Same state mapping as RecTotal, but with no response turned into an error.
					if (codeResponse >= 0)
					{
						switch (codeResponse)
						{
							case 0:
								printerState = 3;
								break;
							case 1:
								printerState = 4;
								break;
							default:
								break;
						}
					}
					break;
				case 16: // RecItemVoid
					// Cambio CP in pagina unicode						
					newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage,aPO.description);
					newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage,aPO.asyncPreline);
					newBytes3 = new byte[aPO.asyncPostLine.length()];
					newBytes3 = changeCodePage(trueCodePage,aPO.asyncPostLine);
					codeResponse = epsonCashUtil8.RecItemVoid(newBytes1,aPO.quantity,aPO.unitPrice,aPO.vatInfo,newBytes2,newBytes3);   
					break;
				default:
					break;
			}
		}
		// On success the event is queued before the head is removed. When the queue empties, state
		// goes to 2, and a status event is queued only if flagWhenIdle is set.
		if (codeResponse >= 0)
		{
			OutputCompleteEvent oce = new OutputCompleteEvent(this,aPO.privateOutId);
			outputCompleteEventQueue.add(oce);
			mydebug("Output complete event");
			asyncObjectVector.remove(0);
			if (asyncObjectVector.size() < 1) 
			{
				state = 2;	// JPOS_S_IDLE
				if (flagWhenIdle)
				{
					StatusUpdateEvent sue = new StatusUpdateEvent(this,state);
					eventsStatusUpdateQueue.add(sue);
					mydebug("Status update event: JPOS_S_IDLE");
				}      
			}
		}
		else
		{
			// On failure the object is not removed, so the next call retries the same head.
			// getCodeError also sets errorLevel and errorStation as a side effect.
			int typeError = getCodeError(codeResponse);
			int errResponse = 11;
			int errExtended = 0, codeError;
			int cRes = -codeResponse;
			errorOutID = aPO.privateOutId;
			errorState = printerState;
			// Responses -1 to -10 become a plain error code, e.g. -3 gives 111 with extended 0.
			// Lower ones become 114, e.g. -19 gives 114 with extended 214.
			if (cRes > 10)
			{
				codeError = 114;	// JPOS_E_EXTENDED
				errExtended = typeError;
			}
			else
			{
				codeError = typeError;
			}        
			// Arguments follow the ErrorEvent constructor order: error code, extended code, locus,
			// response.
			ErrorEvent ev = new ErrorEvent(this,codeError,errExtended,1,errResponse);
			eventErrorQueue.add(ev);
			mydebug(new StringBuffer("Error event: ").append(codeError).append(",").append(errExtended).toString());
		}
		return(codeResponse);
	}
    
	/**
	 * errorLevel starts at 1 for each output and is raised only by getCodeError on failure.
	 */
	private  void resetErrorLevel()
	{
		errorLevel = 1;    
	}

	
	// local method to check if amount adjustment types are implemented (for async methods)
	private boolean amountAdjustmentTypeIsCorrect(int adjustmentType)
	{
		// Only types 1 and 2 pass; any other value, including the percentage types 3 and 4, is
		// rejected.
		boolean isCorrect = false;
		switch (adjustmentType)
		{
			case 1:
			case 2:
				isCorrect = true;
				break;
			default:
				break;
		}
		return isCorrect;
	} 

	// local method to check if vatInfo parameters are correct (for async methods)
	private boolean vatInfoIsCorrect(int vatinfo)
	{
		boolean isOK = false;
		// With a VAT table and numVatRates 4, values 0 to 4 pass; without a table only 0 passes.
		if ((capHasVatTable && vatinfo >= 0 && vatinfo <= numVatRates) ||
		   (!capHasVatTable && vatinfo == 0))
		{
			isOK = true;
		}
		return isOK;
	}
	
	// local method to check if department parameters are correct (for async methods)
	private boolean depIsCorrect(int dep)
	{
		boolean isOK = false;
		// With a VAT table and the default numDepartment 99, departments 0 to 99 pass; without a
		// table only 0 passes.
		if ((capHasVatTable && dep >= 0 && dep <= numDepartment) ||
		   (!capHasVatTable && dep == 0))
		{
			isOK = true;
		}
		return isOK;
	}

	// local method to check if Percentage adjustments are implemented (for async methods)
	private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType)
	{
		boolean isCorrect = false;
		// Only types 3 and 4 pass.
		switch (adjustmentType)
		{
			case 3:
			case 4:
				isCorrect = true;
				break;
			default:
				break;
		}
		return isCorrect;
	} 

	// local method to check if subtotal adjustment types are allowed (for async methods)
	// positive adjustments are only valid if capPositiveSubtotalAdjustment = true
	// negative adjustments are always allowed
	private boolean positiveSubAdjustmentIsCorrect(int adjustmentType)
	{
		boolean isCorrect = false;
		// Types 1 and 3 always pass, types 2 and 4 pass only with capPositiveSubtotalAdjustment,
		// and anything else fails.
		switch (adjustmentType)
		{
			case 1:
			case 3:
				isCorrect = true;
				break;
			case 2:
			case 4:
				if (capPositiveSubtotalAdjustment)
				{
					isCorrect = true;
				}
				else
				{
					isCorrect = false;
				}     
				break;
		default:
				break;
		}
		return isCorrect;
	}    

   /*************************************************************************************
   *                           local error mapping methods
   ***************************** ********************************************************/

	private int getTypeTotalizer(int param)
	{
		// Unlisted params keep the default 1, the same value case 5 returns; e.g. 6 gives 4 and 1
		// gives 28.
		int typeTotalizer = 1;
		switch (param)
		{
			case 1:
				typeTotalizer = 28;
				break;
			case 3:
				typeTotalizer = 6;
				break;
			case 5:
				typeTotalizer = 1;
				break;
			case 6:
				typeTotalizer = 4;         
				break;
			case 8:
				typeTotalizer = 2;        
				break;
			default:
				break;
		} 
		return typeTotalizer;
	}

	// maps a negative driver response to an error code and sets the error level
	private int getCodeError(int codeResponse)
	{
		// The defaults apply to unlisted responses (0, 6 to 10, above 29): code 106 at level 1.
		// Each listed case raises the level to 2, 3 or 4.
		errorLevel = 1;
		int codeErrorResponse = -codeResponse;
		errorStation = 3;
			int codeError = 106;
		switch (codeErrorResponse) 
		{
			case 1:
				codeError = 106;
				errorLevel = 2;
				break;
			case 2:
				codeError = 108;
				errorLevel = 2;
				break;
			case 3:
				codeError = 111;
				errorLevel = 2;
				break;
			case 4:
				codeError = 112;
				errorLevel = 2;
				break;
			case 5:
				codeError = 113;
				errorLevel = 2;
				break;
			case 11:
				codeError = 201;
				errorLevel = 2;
				break;
			case 12:
				codeError = 202;
				errorLevel = 3;
				break;
			case 13:
				codeError = 203;
				errorLevel = 3;
				break;
			case 14:
				codeError = 207;
				errorLevel = 2;
				break;
			case 15:
				codeError = 210;
				errorLevel = 4;
				break;
			case 16:
				codeError = 211;
				errorLevel = 4;
				break;
			case 17:
				codeError = 213;
				errorLevel = 2;
				break;
			case 18:
				codeError = 222;
				errorLevel = 2;
				break;
			case 19:
				codeError = 214;
				errorLevel = 2;
				break;
			case 20:
				codeError = 215;
				errorLevel = 2;
				break;
			case 21:
				codeError = 217;
				errorLevel = 2;
				break;
			case 22:
				codeError = 218;
				errorLevel = 2;
				break;
			case 23:
				codeError = 219;
				errorLevel = 2;
				break;
			case 24:
				codeError = 216;
				errorLevel = 2;
				break;
			case 25:
				codeError = 220;
				errorLevel = 2;
				break;
			case 26:
				codeError = 221;
				errorLevel = 2;
				break;
			case 27:
				codeError = 208;
				errorLevel = 4;
				break;
			case 28:
				codeError = 204;
				errorLevel = 2;
				break;
			case 29:
				codeError = 205;
				errorLevel = 2;
				break;
			default:
				break;
		} 
		return codeError;
	}  
	
   /*************************************************************************************
   *                           local auxiliary methods 
   ***************************** ********************************************************/
   
	private int fiscalPrinterInit() throws JposException
	{
		int codeResponse = -1;
    
		// The non-negative response acts as a capability level; a negative one leaves every
		// capability unset here.
		codeResponse = epsonCashUtil8.OpenPrinterDriver(port,baudrate,parity,databit,stopbit,cashPOSID,ZDayTotal,fixedPaymentLine); 
		// get a DriverResponse
		capIndependentHeader = false;
		if (codeResponse >= 0)
		{
			capAdditionalLines = false;
			capCheckTotal = false;
			capSubtotal = false;
			capPositiveAdjustment = false;
			capPositiveSubtotalAdjustment = false;
			// Level 0 leaves all flags false, 1 enables check total and subtotal, 2 adds
			// additional lines, and 3 or more adds positive item and subtotal adjustments.
			if (codeResponse == 1)
			{
				capCheckTotal = true;
				capSubtotal = true;
			}    
			else
			{
				if (codeResponse >= 2)
				{
					capCheckTotal = true;
					capSubtotal = true;
					capAdditionalLines = true;
					if (codeResponse >= 3)
					{
						capPositiveAdjustment = true;
						capPositiveSubtotalAdjustment = true;
					}
				}
			}
			capIndependentHeader = true;
		}  
    
		int resp = -1;
    
		// Any exception from the trailer step is swallowed, so the result depends only on the
		// OpenPrinterDriver response.
		try 
		{
			byte[] newBytes = new byte[trailerFileName.length()];
			newBytes = changeCodePage(trueCodePage,trailerFileName);
			resp = epsonCashUtil8.SetTrailerFileName(newBytes);
		}
		catch ( Exception E )
		{
		}
		return codeResponse;
	}
   
	/*************************************************************************
	*                 Debug file 
	**********************************************************************/

	private void mydebug(String debugstring) 
	{
		String dispdebugstr = "";
		// debugopen runs on the first call only; debugfileopen is set whatever it decides, so if
		// it leaves isdebug false later calls never try again.
		if (!debugfileopen) 
		{	
			debugopen();
			 debugfileopen = true;
		 }
		 if (isdebug == true) 
		 {
			try {
				 // Builds an HH:MM:SS stamp with zero padding, e.g. 9:5:7 becomes 09:05:07.
				 Calendar cal = Calendar.getInstance();
				 String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				 String minute = String.valueOf(cal.get(Calendar.MINUTE));
				 String second = String.valueOf(cal.get(Calendar.SECOND));
				 if (hour.length() == 1) { hour = "0" + hour;	}
				 if (minute.length() == 1) { minute = "0" + minute;	}
				 if (second.length() == 1) { second = "0" + second;	}
				 String data = hour + ":"  + minute + ":" + second;
				 String tofilestring = data + " - " + debugstring + "-";
				 dispdebugstr += tofilestring;
				 tofilestring += "\r\n";
				 // The file is reopened in append mode for every line and closed in finally, so no
				 // stream stays open between calls.
				 FileOutputStream fos = new FileOutputStream(debugfilename, true);
				 try {
					 fos.write(tofilestring.getBytes());
					 fos.flush();
				 } finally {
					 fos.close();
				 }

			} catch (IOException e) { 
					// Write errors are printed and not rethrown, so logging never stops printing.
					System.out.println("Exception in mydebug(): " + e); 
				}
		}
   	}

	// Opens the debug file for appending while it is below the size limit
	private void debugopen() 	
	{
		try {
			// Debugging is enabled only when a file name is set and the file is still below
			// ldebuglength. A header line with driverVersion and the date marks the session.
			if (debugfilename != "")		// if not empty: open to append 
			{
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();

			 if (lenFile < ldebuglength)		
			 {
				 Date data = new Date();

				 sigfos = new FileOutputStream(debugfilename, true);
				 String tofilestring = "---------------- " + driverVersion + " - " + data + " ----------------" + "\r\n";
				 try {
					 sigfos.write(tofilestring.getBytes());
					 sigfos.flush();
				 } finally {
					 sigfos.close();
				 }
				 isdebug = true;
			 }	
			 else isdebug = false;
			}
			else isdebug = false;
	 
		} catch (IOException e) 
			{ System.out.println("Exception in debugopen(): " + e); 
			  isdebug = false;
			}	
	}

	/*************************************************************************
	*                 helper methods
	**********************************************************************/
	// Formatta un numero aggiungendo i diecimali
	private String addDecimals(String strInput,int decimals) { 
		// Treats the input as cents and inserts a comma and dot groups, e.g. "5" gives "0,05",
		// "12345" gives "123,45", "1234567" gives "12.345,67" and "123456789" gives
		// "1.234.567,89"; null or empty gives "0,00".
		String strFormatted = "";
		int len = 0;
		
		try 
		{
			len = strInput.length();
		}
		catch (Exception e) 
		{
			len = 0;
		}
		if (len == 0)
		{
			strFormatted = "0,00";			
		}
		else
		{    
			if (len == 1)
			{
				strFormatted = "0,0" +strInput;
			}
			else
			{
				if (len == 2)
				{
					strFormatted = "0," + strInput;
				}
				else 
				{
					if ((len == 3) || (len==4) || (len == 5))
					{
						strFormatted = strInput.substring(0,len-2) + "," + strInput.substring(len-2,len);          
					}
					else
					{
						if ((len == 6) || (len == 7) || (len == 8))
						{
							strFormatted = strInput.substring(0,len-5) + "." + strInput.substring(len-5,len-2) + "," + strInput.substring(len-2,len);         
						}	
						else
						{
							if (len >= 9)		        
							{
								strFormatted = strInput.substring(0,len-8) + "." + 
												strInput.substring(len-8,len-5) + "." + 
												strInput.substring(len-5,len-2) + "," +
												strInput.substring(len-2,len);          
							}
							else
							{
								strFormatted = "0,00";
							}
						}
					}    
				}
			}
		}
		return strFormatted;
	}

	/**
	 * Left-pads to lenOutput with copies of riempimento, e.g. ("42", 5, "0") gives "00042". Longer
	 * input is cut to lenOutput, and because n then comes out negative no padding is added.
	 */
	private String formatStringSx(String strInput,int lenOutput,String riempimento)
	{
		int lenString;
		String strEmpty = "";
		lenString = strInput.length();
		if (lenString > lenOutput)
		{
			strInput = strInput.substring(0,lenOutput);
		}
		int n = (lenOutput - lenString);
		for (int i=0;i < n;i++)
		{
			strEmpty = strEmpty.concat(riempimento);
		}
		strInput = strEmpty + strInput;
		return strInput;
	}
   
	/**
	 * Updates fiscalRecNumber only on a non-empty driver reply, so a failed read leaves the last
	 * good value in place.
	 */
	private void getCurrentFiscalRecNum() 
	{
		String S = "";
		S = epsonCashUtil8.GetDailyFiscalRecNumber();
		if (!S.equals(""))
		{
			fiscalRecNumber = S;
			isFiscalRecNumOk = true;
		}
		else
		{
			isFiscalRecNumOk = false;
		}
	}

	/**
	 * Reads the last closure number with getData(7) and returns it plus one as four digits, e.g.
	 * "0041" gives "000042" and then "0042". "9999" wraps to "0000", and a value that does not
	 * parse also gives "0000".
	 */
	private String getNextClosure()
	{
		int val[] = new int[1];                 
	 	String dati[] = new String[1];        
	 	String lastZ = "";
	 	String nextZ = "";
	 	String formatS = "0000";
	 	int iNext = 0;
		int lenS = 0;
		try 
		{
			dati[0] ="";			
			getData(7, val, dati);
			lastZ = dati[0];
		}
		catch (JposException e)
		{;}
		try
		{
    		iNext=Integer.parseInt(lastZ);
			iNext = iNext + 1;
			nextZ = formatS + String.valueOf(iNext);
			lenS = nextZ.length();
			nextZ = nextZ.substring(lenS-4,lenS);
		}
		catch (Exception e)
		{
			nextZ = "0000";
		}
		return nextZ;
	}

	/**
	 * Returns the getData(7) string as is, which starts empty, and returns "0000" only when
	 * getData throws JposException.
	 */
	private String getLastClosure()
	{
		int val[] = new int[1];                 
	 	String dati[] = new String[1];        
	 	String lastZ = "0000";
		try 
		{
			dati[0] ="";			
			getData(7, val, dati);
			lastZ = dati[0];
		}
		catch (JposException ex) 
		{
			lastZ = "0000";
		}
		return lastZ;
	}
}
