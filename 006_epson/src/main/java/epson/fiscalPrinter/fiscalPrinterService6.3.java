/*
 * A JavaPOS fiscal printer service that passes receipt operations to native routines in
 * epsonCashUtil6. Asynchronous requests wait in asyncObjectVector and printBufferedObject handles
 * them one at a time: it converts their text with changeCodePage, calls the matching driver
 * routine, updates printerState and adds output-complete, status-update or error events to
 * separate queues. fiscalPrinterInit opens the driver with the port settings and sets the
 * capability flags from its return value. Helpers map driver codes to error codes, check
 * adjustment types and VAT and department indexes, format amounts, and read Z report and receipt
 * numbers. mydebug appends timestamped lines to an optional debug file.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil6;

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

public class fiscalPrinterService6 extends DeviceService implements FiscalPrinterService111 {

	/**
	 * getCodeError and resetErrorLevel set errorLevel and errorStation. errorOutID and errorState
	 * record the failing request's output id and the printer state when an error event is queued.
	 */
	private int errorLevel;
	private int errorState;
	private int errorStation;
	private int errorOutID;
	/**
	 * Changed by the driver return codes in printBufferedObject and copied into errorState when an
	 * error is reported.
	 */
	private int printerState;
	/**
	 * When true, finishing the last queued request also queues a status update event.
	 */
	private boolean flagWhenIdle;
	private int outputID;
	/**
	 * ZDayTotal and fixedPaymentLine are passed unchanged to OpenPrinterDriver in
	 * fiscalPrinterInit.
	 */
	private int ZDayTotal=0;
	private int fixedPaymentLine=1;
	private boolean capSubtotal;
	private boolean capCheckTotal;
	/**
	 * When true, subtotal and total requests pass 1 as the check-total argument; otherwise they
	 * pass 0.
	 */
	private boolean checkTotal;
	private boolean capIndependentHeader;
	private boolean capAdditionalLines;
	private boolean capHasVatTable;
	/**
	 * Inclusive upper bound on VAT indexes accepted by vatInfoIsCorrect.
	 */
	private int numVatRates;
	private boolean capPositiveAdjustment;
	private boolean capPositiveSubtotalAdjustment;
	private String cashPOSID="xxx";
	/**
	 * Scale used to work out the unit price of a voided item and passed as the quantity in
	 * refunds.
	 */
	private int quantityFactor=1000;
	/**
	 * These four vectors are used by printBufferedObject without a null check, so they must be
	 * created before the first request is processed.
	 */
	private Vector asyncObjectVector = null;
	private Vector eventsStatusUpdateQueue = null;
	private Vector eventErrorQueue = null;
	private Vector outputCompleteEventQueue = null;

	protected FileOutputStream sigfos = null;

	/**
	 * Makes debugopen run only once per instance, on the first mydebug call.
	 */
	protected boolean debugfileopen = false;
	
	protected boolean isdebug = false;

	private String debugfilename = "";

	/**
	 * Logging is turned on only when the existing file is shorter than this. File lengths are
	 * never negative, so a value of 0 always leaves logging off.
	 */
	long ldebuglength = 0;

	/**
	 * Passed to changeCodePage for every text sent to the printer.
	 */
	private String trueCodePage="";
    /**
     * Set by getCurrentFiscalRecNum. isFiscalRecNumOk records whether the last read returned a
     * non-empty number.
     */
    private String fiscalRecNumber="0000";
    private boolean isFiscalRecNumOk=false;
    /**
     * Converted and sent with SetTrailerFileName during fiscalPrinterInit; any failure there is
     * ignored.
     */
    private String trailerFileName="";

    private String driverVersion="V49";
	/**
	 * Inclusive upper bound on department indexes in depIsCorrect.
	 */
	private int numDepartment=99;

	// Sends the first queued asynchronous request to the printer and queues the resulting event.
	private synchronized int printBufferedObject() {
		int codeResponse=0;
		int checktot=0;
		// Error level and station are reset before each attempt so values left over from an
		// earlier failure do not carry into this one.
		resetErrorLevel();
		errorStation=3;
		// Only the head is read, and it is removed only on success, so a failed request stays at
		// index 0 and is tried again on the next call. The queue must not be empty.
		bufferedPtrObject aPO = (bufferedPtrObject) asyncObjectVector.get(0);

		// If the printer state check fails, no driver call is made and code -14 produces an error
		// event.
		if (checkPrinterState(aPO)) {

			switch (aPO.ptrMethod) {

			case 16 :
			{
				// Description, pre-line and post-line text are converted to the printer code page
				// before each driver call.
				byte[] newBytes1 = new byte[aPO.description.length()];
				newBytes1 = changeCodePage(trueCodePage, aPO.description);
				byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
				newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
				byte[] newBytes3 = new byte[aPO.asyncPostLine.length()];
				newBytes3 = changeCodePage(trueCodePage, aPO.asyncPostLine);

				codeResponse = epsonCashUtil6.RecItemVoid(newBytes1, aPO.quantity, aPO.unitPrice, aPO.vatInfo, 
						newBytes2, newBytes3);
				break;
			}

			case 1 :
			{
				byte[] newBytes1 = new byte[aPO.description.length()];
				newBytes1 = changeCodePage(trueCodePage, aPO.description);
				byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
				newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
				byte[] newBytes3 = new byte[aPO.asyncPostLine.length()];
				newBytes3 = changeCodePage(trueCodePage, aPO.asyncPostLine);

				codeResponse = epsonCashUtil6.RecItem(newBytes1, aPO.quantity, aPO.unitPrice, aPO.vatInfo, 
						newBytes2, newBytes3);
				break;
			}
			case 8 : 
				if (checkTotal) checktot=1;
				byte[] newBytes = new byte[aPO.asyncPostLine.length()];
				newBytes = changeCodePage(trueCodePage, aPO.asyncPostLine);
				codeResponse = epsonCashUtil6.RecSubtotal(newBytes, aPO.amount, checktot);
				// A subtotal response of 1 moves printerState to 4 and becomes -19, so it is
				// reported as an error (214 through getCodeError) and not as a completion.
				if (codeResponse==1) {
					printerState = 4;
					codeResponse=-19;
				}				
				break;

			case 9 : 
			{
				// Type 1 sends a discount and type 2 a surcharge. Any other type leaves
				// codeResponse at 0, so the request completes without a printer call.
				switch (aPO.adjustmentType) {
				case 1 :
				{
					byte[] newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage, aPO.description);
					byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);

					codeResponse = epsonCashUtil6.RecSubtotalDiscount(newBytes1, aPO.amount, newBytes2);
					break;
				}

				case 2 :
				{
					byte[] newBytes1 = new byte[aPO.description.length()];
					newBytes1 = changeCodePage(trueCodePage, aPO.description);
					byte[] newBytes2 = new byte[aPO.asyncPreline.length()];
					newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);

					codeResponse = epsonCashUtil6.RecSubtotalSurcharge(newBytes1, aPO.amount, newBytes2);
					break;
				}

				}

				break;
			}
			case 10 : 
				newBytes = new byte[aPO.asyncPreline.length()];
				newBytes = changeCodePage(trueCodePage, aPO.asyncPreline);

				codeResponse = epsonCashUtil6.RecSubtotalDiscountVoid(aPO.amount, newBytes);
				break;

			case 11 : 
				if (checkTotal) checktot=1;
				byte[] newBytes1 = new byte[aPO.description.length()];
				newBytes1 = changeCodePage(trueCodePage, aPO.description);
				byte[] newBytes2 = new byte[aPO.asyncPostLine.length()];
				newBytes2 = changeCodePage(trueCodePage, aPO.asyncPostLine);

				codeResponse = epsonCashUtil6.RecTotal(newBytes1,aPO.payment,newBytes2,aPO.total,checktot);
				// RecTotal result 0 sets state 3 and 1 sets state 4. Result 2 sets state 4 and is
				// turned into error -19. Other non-negative values complete without a state
				// change.
				if (codeResponse >= 0) {
					switch (codeResponse) {
					case 0 : printerState = 3;
					break;
					case 1 : printerState = 4;
					break;
					case 2 : printerState = 4;
					codeResponse = -19;
					break;
					}
				}
				break;
			case 12 :
				codeResponse = epsonCashUtil6.RecVoid();
				// Any non-negative void result moves printerState to 4.
				if (codeResponse >= 0) {
					printerState = 4;
				}
				break;        	

			case 13 : 
			{
				// For example, amount 500 with quantity 2000 gives 1000*500/2000 = 250.
				long unitPrice = quantityFactor * aPO.amount / aPO.quantity;
				newBytes = new byte[aPO.description.length()];
				newBytes = changeCodePage(trueCodePage, aPO.description);

				codeResponse = epsonCashUtil6.RecVoidItem(newBytes,
						aPO.quantity, unitPrice, aPO.adjustmentType, aPO.adjustment, aPO.vatInfo);
				break;
			}

			case 3 :
				newBytes = new byte[aPO.description.length()];
				newBytes = changeCodePage(trueCodePage, aPO.description);
				codeResponse = epsonCashUtil6.RecMessage(newBytes);	
				break;

			case 2 :
				switch (aPO.adjustmentType) {
				case 1 : 
				{
					byte[] newBytes3 = new byte[aPO.description.length()];
					newBytes3 = changeCodePage(trueCodePage, aPO.description);
					byte[] newBytes4 = new byte[aPO.asyncPreline.length()];
					newBytes4 = changeCodePage(trueCodePage, aPO.asyncPreline);

					codeResponse = epsonCashUtil6.RecItemDiscount(newBytes3, aPO.amount, aPO.vatInfo, newBytes4);
					break;
				}

				case 2 : 
				{
					byte[] newBytes3 = new byte[aPO.description.length()];
					newBytes3 = changeCodePage(trueCodePage, aPO.description);
					byte[] newBytes4 = new byte[aPO.asyncPreline.length()];
					newBytes4 = changeCodePage(trueCodePage, aPO.asyncPreline);

					codeResponse = epsonCashUtil6.RecItemSurcharge(newBytes3, aPO.amount, aPO.vatInfo, newBytes4);
					break;
				}

				}
				break;

			case 15 :

				newBytes = new byte[aPO.description.length()];
				newBytes = changeCodePage(trueCodePage, aPO.description);
				codeResponse = epsonCashUtil6.RecNotPaid(newBytes, aPO.amount);
				// RecNotPaid result 0 sets state 3 and 1 sets state 4.
				if (codeResponse >= 0) {
					switch (codeResponse) {
					case 0 : printerState = 3;
					break;
					case 1 : printerState = 4;
					break;
					}
				}
				break;

			case 6 :
				newBytes = new byte[aPO.description.length()];
				newBytes = changeCodePage(trueCodePage, aPO.description);
				newBytes2 = new byte[aPO.asyncPreline.length()];
				newBytes2 = changeCodePage(trueCodePage, aPO.asyncPreline);
				// Refunds pass quantityFactor where a quantity goes, not a value taken from the
				// request.
				codeResponse = epsonCashUtil6.RecRefund(newBytes, quantityFactor,
						aPO.amount, aPO.vatInfo, newBytes2);
				break;

			case 7 :
				newBytes = new byte[aPO.description.length()];
				newBytes = changeCodePage(trueCodePage, aPO.description);
				codeResponse = epsonCashUtil6.RecRefundVoid(newBytes, quantityFactor,
						aPO.amount, aPO.vatInfo);
				break;

			case 14 :

				// The description is sent as a plain print line.
				codeResponse = sendStringForNormalPrint(aPO.description);

				break;

			}
		}
		else {
			codeResponse=-14;
		}

		if (codeResponse >= 0) {
			// The completion event carries the request's own output id, and the request is removed
			// only after the event is queued.
			OutputCompleteEvent oce=new OutputCompleteEvent(this,aPO.privateOutId);		
			outputCompleteEventQueue.add(oce);
			mydebug("Output complete event");
			asyncObjectVector.remove(0);

			if (asyncObjectVector.size()<1) {
				// no more queued requests: the service becomes idle
				state=2;
				if (flagWhenIdle) {
					StatusUpdateEvent sue=new StatusUpdateEvent(this,state);
					eventsStatusUpdateQueue.add(sue);
					mydebug("Status update event: JPOS_S_IDLE");
				} 
			}      	 
		} 
		else {
			int typeError = getCodeError(codeResponse);
			int errResponse = 11;
			// For example, -12 gives cRes 12 and typeError 202, which is reported as code 114 with
			// extended code 202. -3 gives 111, reported directly with extended code 0.
			int cRes = -codeResponse;
			int codeError = typeError;
			int errExtended = 0;				

			errorOutID = aPO.privateOutId;
			errorState = printerState;

			// printer-specific errors are reported as extended errors
			if (cRes>10) {
				errExtended = typeError;
				codeError = 114;
			}

			// The error locus and response arguments are always 1 and 11.
			ErrorEvent ev = new ErrorEvent(this, codeError, errExtended, 1, errResponse);

			eventErrorQueue.add(ev);
			mydebug("Error event: "+codeError+","+errExtended); 
		}

		// A negative result means the request is still at the head of the queue.
		return codeResponse;

	}

	private void resetErrorLevel() {
		errorLevel=1;
	}

	/**
	 * Only types 1 and 2 count as amount adjustments; percentageAdjustmentTypeIsCorrect below
	 * accepts only 3 and 4.
	 */
	private boolean amountAdjustmentTypeIsCorrect(int adjustmentType) {
		boolean isCorrect = false;
		switch (adjustmentType) {
		case 1:
		case 2:
			isCorrect = true;
			break;
		}
		return isCorrect;
	}

	private boolean percentageAdjustmentTypeIsCorrect(int adjustmentType) {
		boolean isCorrect = false;
		switch (adjustmentType) {
		case 3:
		case 4:
			isCorrect = true;
			break;
		}
		return isCorrect;
	}

	/**
	 * Types 1 and 3 are always accepted. Types 2 and 4 are accepted only when
	 * capPositiveSubtotalAdjustment is set, and every other type is rejected.
	 */
	private boolean positiveSubAdjustmentIsCorrect(int adjustmentType) {
		boolean isCorrect=false;        
		switch (adjustmentType) {
		case 1:
		case 3:
			isCorrect = true;
			break; 
		case 2:
		case 4:
			if (capPositiveSubtotalAdjustment) isCorrect = true;
			else isCorrect=false;
			break; 
		}
		return isCorrect;
	}

	private boolean vatInfoIsCorrect(int vatinfo)
	{
		boolean isOK = false;

		// With a VAT table the index must lie in 0..numVatRates inclusive, so with 4 rates an
		// index of 5 is rejected. Without a table only 0 passes.
		if ((capHasVatTable && vatinfo >= 0 && vatinfo <= numVatRates) ||
				(!capHasVatTable && vatinfo == 0)) {
			isOK = true;
		}
		return isOK;
	}
	
	private boolean depIsCorrect(int dep)
	{
		boolean isOK = false;

		// capHasVatTable is also the switch here: with it, departments 0..numDepartment pass;
		// without it, only 0 passes.
		if ((capHasVatTable && dep >= 0 && dep <= numDepartment) ||		        
			(!capHasVatTable && dep == 0)) {
		    isOK = true;
		}
		return isOK;
	}

	/**
	 * Maps 1 to 28, 3 to 6, 5 to 1, 6 to 4 and 8 to 2. Unlisted values return the default 1, the
	 * same as 5.
	 */
	private int getTypeTotalizer(int param) {
		int typeTotalizer=1;
		switch (param) {
		case 1 :
			typeTotalizer=28;
			break;
		case 3 :
			typeTotalizer=6;
			break;
		case 5 :
			typeTotalizer=1;
			break;
		case 6 :
			typeTotalizer=4;
			break;
		case 8 :
			typeTotalizer=2;
			break;
		}
		return typeTotalizer;
	}

	// Maps a negative driver response to a JavaPOS error code and sets the matching error level.
	private int getCodeError(int codeResponse) {
		// Unlisted codes, including inputs of zero or above, return 106 with error level 1. A code
		// of -1 also gives 106, but at level 2.
		errorLevel=1;
		int codeErrorResponse=-codeResponse;
		errorStation=3;
		int codeError=106;
		switch (codeErrorResponse) {
		case 1 : codeError=106; errorLevel=2;
		break;
		case 2 : codeError=108; errorLevel=2;
		break;
		case 3 : codeError=111; errorLevel=2;
		break;
		case 4 : codeError=112; errorLevel=2;
		break;
		case 5 : codeError=113; errorLevel=2;
		break;
		case 11 : codeError=201; errorLevel=2;
		break;
		case 12 : codeError=202; errorLevel=3;
		break;
		case 13 : codeError=203; errorLevel=3;
		break;
		case 14 : codeError=207; errorLevel=2;
		break;
		case 15 : codeError=210; errorLevel=4;
		break;
		case 16 : codeError=211; errorLevel=4;
		break;
		case 17 : codeError=213; errorLevel=2;
		break;
		case 18 : codeError=222; errorLevel=2;
		break;
		case 19 : codeError=214; errorLevel=2;
		break;
		case 20 : codeError=215; errorLevel=2;
		break;
		case 21 : codeError=217; errorLevel=2;
		break;
		case 22 : codeError=218; errorLevel=2;
		break;
		case 23 : codeError=219; errorLevel=2;
		break;
		case 24 : codeError=216; errorLevel=2;
		break;
		case 25 : codeError=220; errorLevel=2;
		break;
		case 26 : codeError=221; errorLevel=2;
		break;
		case 27 : codeError=208; errorLevel=4;
		break;
		case 28 : codeError=204; errorLevel=2;
		break;
		case 29 : codeError=205; errorLevel=2;
		break;
		}
		return codeError;
	}

    /**
     * Reads the last Z number, adds one and keeps the last four digits: "0041" becomes 42, then
     * "000042", then "0042", and "9999" becomes "0000". If the read fails, lastZ stays empty,
     * parsing fails and "0000" is returned.
     */
    private String getNextClosure() {
        String lastZ="",nextZ="";
        String formatS="0000";
        int iNext=0;
        int lenS=0;
        
        try {
            String[] dati={""};
            int[] val=new int[1];
            dati[0]="";
            // 7: last Z report number
            getData(7,val,dati);
            lastZ=dati[0];
        }
        catch(JposException e) {
        	
        }
        
        try {
            iNext=Integer.parseInt(lastZ);
            iNext++;
            nextZ=formatS+String.valueOf(iNext);
            lenS=nextZ.length();
            nextZ=nextZ.substring(lenS-4,lenS);
        }
        catch(Exception e) {
            nextZ="0000";
        }
        return nextZ;
    }
        
    /**
     * Returns the raw string from getData, falling back to "0000" only when getData throws.
     */
    private String getLastClosure() {
        String lastZ="0000";
        
        try {
            String[] dati={""};
            int[] val=new int[1];
            dati[0]="";
            getData(7,val,dati);
            lastZ=dati[0];
        }
        catch(JposException ex) {
        	lastZ="0000";
        }     
        return lastZ;
    }        

	/**
	 * A negative driver response clears capIndependentHeader and leaves the other flags unchanged.
	 * Response 0 sets them all false except the independent header. 1 adds check total and
	 * subtotal, 2 also adds additional lines, and 3 or more adds the positive adjustment flags.
	 * The driver response is returned; the trailer result is not used.
	 */
	private int fiscalPrinterInit() throws JposException {

		int codeResponse=-1;
		codeResponse=epsonCashUtil6.OpenPrinterDriver(port, baudrate, parity, databit, stopbit,cashPOSID, ZDayTotal,fixedPaymentLine);

		capIndependentHeader=false;

		if (codeResponse>=0) {
			capAdditionalLines=false;
			capCheckTotal=false;
			capSubtotal=false;
			capPositiveAdjustment=false;
			capPositiveSubtotalAdjustment=false;

			if (codeResponse==1) {
				capCheckTotal=true;
				capSubtotal=true;
			}
			else if (codeResponse>=2) {
				capCheckTotal=true;
				capSubtotal=true;
				capAdditionalLines=true;
				if (codeResponse >= 3) { 
					capPositiveAdjustment=true;
					capPositiveSubtotalAdjustment=true;
				}
			}
			capIndependentHeader=true;
		}

		int resp=-1;

		try {
			byte[] newBytes = new byte[trailerFileName.length()];
			newBytes = changeCodePage(trueCodePage, trailerFileName);
			resp = epsonCashUtil6.SetTrailerFileName(newBytes);			
		}
		catch (Exception e) {
		}

		return codeResponse;

	}

	private void mydebug(String debugstring) {
		String dispdebugstr="";
		// The debug file is checked on the first call only, so a later change to debugfilename or
		// ldebuglength has no effect.
		if (!debugfileopen) {
			debugopen();
			debugfileopen=true;
		}
		if (isdebug) {
			try {
				Calendar cal = Calendar.getInstance();
				String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));              
				String minute =String.valueOf(cal.get(Calendar.MINUTE));              
				String second = String.valueOf(cal.get(Calendar.SECOND));
				// Pads single digits, so 9 becomes "09" and each line starts HH:MM:SS.
				if (hour.length()==1) hour="0"+hour;
				if (minute.length()==1) minute="0"+minute;
				if (second.length()==1) second="0"+second;              

				String data = hour+":"+minute+":"+second;
				String tofilestring = data + " - "+debugstring+"-";
				dispdebugstr+=tofilestring;
				tofilestring=tofilestring+"\r\n";
				// The file is opened in append mode on every call and closed in the finally block.
				// IOException is printed, not thrown.
				FileOutputStream fos = new FileOutputStream(debugfilename,true);
				try {
					fos.write(tofilestring.getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
			} 
			catch(IOException e) {
				System.out.println("Exception in mydebug(): "+e);
			}
		}
	}


	private void debugopen() {		

		try {
			// A missing file reports length 0, so the header is written whenever ldebuglength is
			// positive.
			if (debugfilename!="") {
				File debugFile = new File(debugfilename);
				long lenFile = debugFile.length();
				if (lenFile<ldebuglength) {
					Date data = new Date();
					sigfos = new FileOutputStream(debugfilename,true);
					String tofilestring="---------------- "+driverVersion+" - "+data+" ----------------\r\n";
					try {
						sigfos.write(tofilestring.getBytes());
						sigfos.flush();
					} finally {
						sigfos.close();
					}
					isdebug=true;
				}          	      	
				else isdebug=false;
			}
			else isdebug=false;
		}
		catch(IOException e1) {
			System.out.println("Exception in debugopen(): "+e1);
			isdebug=false;
		}         


	}

	/**
	 * Treats the input as hundredths, with a comma before the decimals and dots between thousands:
	 * "5" gives "0,05", "12345" gives "123,45", "1234567" gives "12.345,67" and "123456789" gives
	 * "1.234.567,89". A null or empty input gives "0,00". Digits before the last dot are not
	 * grouped further.
	 */
	private String addDecimals(String strInput, int decimals) {
		String strFormatted="";
		int len=0;
		try {
			len=strInput.length();
		}
		catch(Exception e) {
			len=0;
		}

		if (len==0)
			strFormatted="0,00";
		else if (len==1)
			strFormatted="0,0"+strInput;
		else if (len==2) 
			strFormatted="0,"+strInput;
		else if ((len==3)||(len==4)||(len==5))
			strFormatted=strInput.substring(0,len-2)+","+strInput.substring(len-2,len);
		else if ((len==6)||(len==7)||(len==8))
			strFormatted=strInput.substring(0,len-5)+"."+strInput.substring(len-5,len-2)+","+strInput.substring(len-2,len);
		else if (len>=9)
			strFormatted=strInput.substring(0,len-8)+"."+strInput.substring(len-8,len-5)+"."+strInput.substring(len-5,len-2)+","+strInput.substring(len-2,len);
		else
			strFormatted="0,00";

		return strFormatted;
	}

	/**
	 * Keeps the left part when the input is too long and otherwise pads on the left with the
	 * filler repeated, so ("42", 5, "0") gives "00042". The padding count uses the original
	 * length, so truncated input gets no padding.
	 */
	private String formatStringSx(String strInput, int lenOutput, String riempimento) {
		String strEmpty="";
		int lenString=strInput.length();

		if (lenString>lenOutput)
			strInput=strInput.substring(0,lenOutput);        

		int n=lenOutput-lenString;
		for (int i=0;i<n;i++)
			strEmpty+=riempimento;

		strInput=strEmpty+strInput;

		return strInput;
	}       
    
    /**
     * An empty answer keeps the previous fiscalRecNumber and only clears isFiscalRecNumOk.
     */
    private void getCurrentFiscalRecNum() {
        String recNum="";
        recNum=epsonCashUtil6.GetDailyFiscalRecNumber();
        if (!recNum.equals("")) {
            fiscalRecNumber=recNum;
            isFiscalRecNumOk=true;
        }
        else isFiscalRecNumOk=false;
    }    

}
