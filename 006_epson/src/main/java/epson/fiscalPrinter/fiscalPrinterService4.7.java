/*
 * A JavaPOS fiscal printer service that checks each call against the enabled flag, capability
 * flags and a numeric printerState, then forwards the work to static calls on epsonCashUtil4. Any
 * negative code from those calls is passed through getCodeError and thrown as a JposException, as
 * an extended error when its magnitude exceeds 10. Text arguments go through filterString and
 * changeCodePage with trueCodePage before they reach the printer. With asyncMode set, printNormal,
 * printRecItem and printRecItemAdjustment print nothing: each queues a bufferedPtrObject tagged
 * with a fresh output id in asyncObjectVector and marks the state busy. preLine and postLine carry
 * pending extra text that the next synchronous item or adjustment consumes and clears.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil4;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService4 extends DeviceService implements FiscalPrinterService111 {

	/**
	 * Static, so one counter is shared by every instance of the service; it is incremented before
	 * each queued request, so the first queued id is 101.
	 */
	private static int OUTPUT_ID=100;
	
	/**
	 * Chooses between printing at once (false) and queueing a bufferedPtrObject (true) in the
	 * three print methods that check it.
	 */
	private boolean asyncMode;
	private boolean slpNearEnd;
	private boolean duplicateReceipt;
	private int totalizerType;
	/**
	 * Numeric state compared by the guards: printDuplicateReceipt and printPeriodicTotalsReport
	 * need 1, printRecItem and printRecItemAdjustment need 2, printNormal accepts 9 or 2, and the
	 * periodic report holds it at 10 while the native call runs.
	 */
	private int printerState;
	/**
	 * The id most recently assigned to a queued request; it equals the value written into that
	 * request's privateOutId.
	 */
	private int outputID;
	/**
	 * Sent with the next synchronous item or amount adjustment and reset to empty right after that
	 * native call, whether it succeeded or not.
	 */
	private String preLine;				
	private String postLine;
	/**
	 * Starts null and is only added to, so it must be assigned before any call runs with asyncMode
	 * true, otherwise add throws NullPointerException.
	 */
	private Vector	asyncObjectVector = null;

	private boolean capRecPresent;
	private boolean capAmountAdjustment;
	private boolean capPercentAdjustment;
	private boolean capJrnPresent;		
	private boolean capSlpPresent;		
	private boolean capSlpNearEndSensor;
	private boolean capHasVatTable;
	private boolean capTotalizerType;	
	private boolean capDuplicateReceipt;

	/**
	 * Used by printRecItem: a zero quantity is replaced by this value, and only a quantity equal
	 * to it triggers the extra "1x" line when printQuantityIfOne is set.
	 */
	private int quantityFactor = 1000;
	/**
	 * Checked after each successful fiscal document line: 5 raises cover open and 6 raises slip
	 * empty; the initial -1 matches neither.
	 */
	private int slipPrinterStatus = -1;

	/**
	 * Passed to changeCodePage for every string sent to the native library in this code.
	 */
	private String trueCodePage = "";
	
	/**
	 * When true, printRecItem prints an extra "1x" message line with the unit price before an item
	 * of quantity quantityFactor.
	 */
	private boolean printQuantityIfOne = false;
	
	/* 
	-----------------------------------------------------------------
			
		THE FOLLOWING ARE THE FISCALPRINTER SPECIFIC METHODS
	
	-----------------------------------------------------------------*/
	
	
	/** Returns the slip near-end status (true when the printer reports state 2). */
	
	public boolean getSlpNearEnd() throws JposException {
		mydebug("Jpos method called: getSlpNearEnd()");
		
		if(deviceEnabled==false) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		
		// Without the sensor capability the method answers false at once and never queries the
		// printer.
		if(!capSlpNearEndSensor)
			return capSlpNearEndSensor;

		resetErrorLevel();
		int codeResponse = epsonCashUtil4.GetRecJrnState();
		
		if(codeResponse < 0){

			int typeError = getCodeError(codeResponse);
			
			// Example: a code of -12 gives 12 > 10 and is thrown as JPOS_E_EXTENDED carrying the
			// mapped code, while -3 is thrown with the mapped code as the main error.
			if (-codeResponse > 10) {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
				throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
			mydebug("Jpos Exception: "+typeError);
			throw new JposException(typeError);
		}
		
		
		boolean slpNearEnd = false;
		// Only the value 2 means near end; 0, 1 or any other non-negative value gives false.
		if (codeResponse == 2) 
			slpNearEnd = true;
			
		return slpNearEnd;

	}

	/** Returns the value of the fiscal totalizer specified by totalizerNumber. 
		For totalizer number 5 the value is selected by VAT_index. */
	
	public void getTotalizer(int VAT_index, int totalizerNumber, String[] totalizerValue)  throws JposException {
		String strResponse="";
		
		// totalizerValue[0] is read for the log, so a null or empty array throws here before any
		// check.
		mydebug("Jpos method called: getTotalizer(), arguments: "+VAT_index+","+totalizerNumber+","+totalizerValue[0]);
		
		if(deviceEnabled==false) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		
		if(!capTotalizerType) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

		// totalizerType 2 selects the day totalizer and 4 the grand one; any other type, or an
		// unlisted totalizer number, leaves strResponse empty.
		switch (totalizerNumber)	{
			case 3 : {
				if (totalizerType == 2) strResponse = epsonCashUtil4.GetDayDiscountTotalizer();
				if (totalizerType == 4) strResponse = epsonCashUtil4.GetGrandDiscountTotalizer();
				break;
				}
			case 5 : 
				// Only totalizer 5 is split by VAT; an index rejected by depIsCorrect leaves
				// strResponse empty.
				if(depIsCorrect(VAT_index)) {
					if (totalizerType == 2) strResponse = epsonCashUtil4.GetDayTotalizer(VAT_index);
					if (totalizerType == 4) strResponse = epsonCashUtil4.GetGrandTotalizer(VAT_index);
				}
				break;
			case 6 : {
				if (totalizerType == 2) strResponse = epsonCashUtil4.GetDayVoidTotalizer();
				if (totalizerType == 4) strResponse = epsonCashUtil4.GetGrandVoidTotalizer();
				break;
				}
			case 8 : {
				if (totalizerType == 2) strResponse = epsonCashUtil4.GetDayRefundTotalizer();
				if (totalizerType == 4) strResponse = epsonCashUtil4.GetGrandRefundTotalizer();
				break;
				}
			default:
			break;
		}
		// An empty result, whatever its cause (bad number, bad type, bad VAT index or an empty
		// native answer), is reported as JPOS_E_ILLEGAL.
		if (strResponse.length() > 0) 
			totalizerValue[0] = strResponse;
		else {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/** Indicates if the printer is in training mode (TRUE) or not (FALSE). */

	public boolean getTrainingModeActive() throws JposException {
		mydebug("Jpos method called: getTrainingModeActive()");
		
		if(deviceEnabled==false) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		
		resetErrorLevel();
		int codeResponse = epsonCashUtil4.GetTrainingModeState();

		if(codeResponse < 0){
			int typeError = getCodeError(codeResponse);
			
			if (-codeResponse > 10) {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
				throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
			mydebug("Jpos Exception: "+typeError);
			throw new JposException(typeError);
		}

			
		boolean trainingMode = false;
		// Only 1 means training mode; 0 or any other non-negative value gives false.
		if (codeResponse == 1)
			trainingMode = true;
		return trainingMode;
	}

	/**	This method returns the configuration data for a 
		specific VAT alphanumeric ID for a location. */

	public void getVatEntry(int vatinfo, int vatEntry, int[] vatValues)  throws JposException {
		
		mydebug("Jpos method called: getVatEntry()"+vatinfo+","+vatEntry+","+vatValues[0]);
		
		if(deviceEnabled==false) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		
		if(! (capHasVatTable && vatInfoIsCorrect(vatinfo))) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}

		// The native call returns either the VAT value, which is non-negative, or a negative error
		// code, so one int carries both outcomes.
		int codeResponse = epsonCashUtil4.getVATval(vatinfo);
		if(codeResponse < 0){
			int typeError = getCodeError(codeResponse);
			if (-codeResponse > 10) {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
				throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
			mydebug("Jpos Exception: "+typeError);
			throw new JposException(typeError);
			}
		vatValues[0] = codeResponse;
		return;
	}

	/** If supported, prints a duplicate of the last receipt. */

	public void printDuplicateReceipt() throws JposException {
		mydebug("Jpos method called: printDuplicateReceipt()");
	
		if(deviceEnabled==false) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		
		// Both the capability and the duplicateReceipt property must be set before the printer
		// state is even checked.
		if(!capDuplicateReceipt || !duplicateReceipt) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		if(printerState != 1) {
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		
		resetErrorLevel();
		int codeResponse = epsonCashUtil4.DuplicateRec();
		if(codeResponse < 0){
			int typeError = getCodeError(codeResponse);
			
			if (-codeResponse > 10) {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
				throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
			mydebug("Jpos Exception: "+typeError);
			throw new JposException(typeError);
			}
		return;
	}

	/** Prints the fiscal receipt line of text on a Fiscal Receipt or Slip station
		This method is used to add lines of text to an existing customer or additional 
		security receipt. */
	
	public void printFiscalDocumentLine(String line) throws JposException {
		mydebug("Jpos method called: printFiscalDocumentLine(), arguments: "+line);
	
		if(deviceEnabled==false) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		resetErrorLevel();
		byte[] newBytes1 = new byte[line.length()];
		// The line is converted to bytes for the configured code page before it is sent.
		newBytes1 = changeCodePage(trueCodePage, line);
	
		int codeResponse = epsonCashUtil4.PrintFiscalDocumentLine(newBytes1);
		if(codeResponse < 0){
			int typeError = getCodeError(codeResponse);
			
			if (-codeResponse > 10) {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
				throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
			mydebug("Jpos Exception: "+typeError);
			throw new JposException(typeError);
			}
		// Runs only after the native call succeeded, so these exceptions report the slip status
		// after the line was already sent.
		switch (slipPrinterStatus) {
			case 5 : {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
				}
			case 6 : {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY);
				}
		}
	}
	
	/**	Fixed output is not supported. */
	
	public void printFixedOutput(int documentType, int lineNumber, String data)  throws JposException {
		// Every call is logged and then rejected with JPOS_E_ILLEGAL, whatever the arguments.
		mydebug("Jpos method called: printFixedOutput(), arguments: "+
											documentType+","+lineNumber+","+data);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}


	/** Prints the data, data, on a Journal, Receipt, or Slip station, where station is a station 
		represented by one of following: 	1 (Journal) or
											2 (Receipt) or
											4 (Slip) */
	
	public void printNormal(int station, String text) throws JposException {
		mydebug("Jpos method called: printNormal(), arguments: "+station+","+text);
	
		if(deviceEnabled==false) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		// The station must equal exactly one station constant whose capability is present; a
		// combined value such as journal plus receipt matches no branch and is rejected.
		if((capJrnPresent && (station == FiscalPrinterConst.FPTR_S_JOURNAL))
		|| (capRecPresent && (station == FiscalPrinterConst.FPTR_S_RECEIPT))
		|| (capSlpPresent && (station == FiscalPrinterConst.FPTR_S_SLIP))) {
			
			// Normal text is accepted only in state 9 or 2; the check comes before async queueing,
			// so a queued request has passed it too.
			if(printerState != 9 && printerState != 2) {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			// Filtered once here, so both the direct print and the queued request carry the
			// filtered text.
			text = filterString(text,true);

			if(asyncMode == false){
				resetErrorLevel();
			
				int codeResponse = sendStringForNormalPrint(text);
				
				if(codeResponse < 0){
					int typeError = getCodeError(codeResponse);
					if (-codeResponse > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						}
					mydebug("Jpos Exception: "+typeError);
					throw new JposException(typeError);
					}
			}else{
				// In async mode the service reports busy and the text is kept for later output
				// instead of being sent now.
				state = JposConst.JPOS_S_BUSY;
				
				// Example: with the counter at 101, this request gets id 102, stored both in
				// outputID and on the queued object.
				OUTPUT_ID++;
				outputID = OUTPUT_ID;
				
				// queued for asynchronous output
				bufferedPtrObject aPO = new bufferedPtrObject(14, 9, text);
				aPO.privateOutId = outputID;
				asyncObjectVector.add(aPO);
			}
		}
		else
			{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
	}

	/** Prints periodic report for the specified time period.
		Both dates must convert to 12 characters for the native library. */

	public void printPeriodicTotalsReport(String fromDate, String toDate)	throws JposException {
		
		mydebug("Jpos method called: printPeriodicTotalsReport(), arguments: "+fromDate+","+toDate);
	
		if(deviceEnabled==false) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		if(printerState != 1) {
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		// Both dates are converted first; a result that is not exactly 12 characters long is
		// rejected with JPOS_EFPTR_BAD_DATE before any state change.
		fromDate = convertDateToNativeLib(fromDate);
		toDate = convertDateToNativeLib(toDate);
		if ((fromDate.length() != 12) || (toDate.length() != 12)) {
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_DATE);
			}
		
		// The state is set to 10 only for the native call and returned to 1 before the result is
		// checked, so a failing report still leaves state 1.
		printerState = 10;

		resetErrorLevel();
		byte[] newBytes1 = new byte[fromDate.length()];
		newBytes1 = changeCodePage(trueCodePage, fromDate);
		byte[] newBytes2 = new byte[toDate.length()];
		newBytes2 = changeCodePage(trueCodePage, toDate);
		
		int codeResponse = epsonCashUtil4.PeriodicTotalsReport(newBytes1, newBytes2);
		printerState = 1;
		if(codeResponse < 0){
			int typeError = getCodeError(codeResponse);
			
			if (-codeResponse > 10) {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
				throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
				}
			mydebug("Jpos Exception: "+typeError);
			throw new JposException(typeError);
			}
		// Runs only when the report succeeded, since every error path above throws first.
		getCurrentFiscalRecNum(); // it updates recNumbers
	}

	/** Power loss report is not supported. */

	public void printPowerLossReport()	throws JposException {
		mydebug("Jpos method called: printPowerLossReport()");

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/** This method prints a sales line.
		description
		The description of the sold item.
		
		unitPrice
		The unit price of the sale item.
		
		quantity
		The quantity value is integer; zero is taken as quantityFactor.
		
		VAT_index
		This parameter refers to the VAT index of the 
		allowed VAT tables supported by the printer.
		
		amount
		The amount which overrides the calculated 
		unitPrice * (quantityFactor/quantity) for the total.
		If zero, the amount is calculated.
		
		secondaryText
		This parameter is used to give alternate information 
		about the sales item. */

	public void printRecItem(String description, long unitPrice, int quantity,
							int VAT_index, long amount, String secondaryText) throws JposException {
		
		mydebug("Jpos method called: printRecItem(), arguments: "+description+","+unitPrice+","+
											quantity+","+VAT_index+","+amount+","+secondaryText);

		if(deviceEnabled==false) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		// Items are accepted only in state 2; the VAT index is checked next, before anything is
		// printed.
		if (!(printerState == 2))  {
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		if (!depIsCorrect(VAT_index)) { 
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		
		// This extra line is sent before the item itself, so a failure here throws and the item is
		// never printed.
		if (printQuantityIfOne) {
			if (quantity == quantityFactor) {
				
				String strCmd = "";
				String strQty = "1x";
				String strTot = "";
				String strParam = "";
				
				// The quantity text is padded by formatStringSx to width 19 with spaces and joined
				// to a price field of width 13.
				strQty = formatStringSx(strQty,19," ");

				strParam = String.valueOf(unitPrice);
				mydebug("In printRecItem - strParam 1 = " + strParam);
				
				try {
					// Example: unitPrice 5 gives "5", and substring(0, -1) throws, so the catch
					// prints "0,00"; unitPrice 1250 gives "12" before addDecimals.
					strParam = strParam.substring(0,strParam.length() - 2); // remove the 2 digits decimal part
					mydebug("In printRecItem - strParam 2 = " + strParam);
					strParam = addDecimals(strParam,2); // add decimal part
					mydebug("In printRecItem - strParam 3 = " + strParam);
				} catch (Exception e) {
					strParam = "0,00";
				}
				
				strTot = formatStringSx(strParam,13," ");
				mydebug("In printRecItem - strTot = " + strTot);

				strCmd = strQty + strTot;
				mydebug("In printRecItem - strCmd = " + strCmd);
				
				// The assembled message is filtered and code-page converted like any other printed
				// text.
				strCmd = filterString(strCmd,true);
				
				resetErrorLevel();

				byte[] newBytes = new byte[strCmd.length()];
				newBytes = changeCodePage(trueCodePage, strCmd);

				int codeResponse = epsonCashUtil4.RecMessage(newBytes);
				if(codeResponse < 0){
					int typeError = getCodeError(codeResponse);
					
					if (-codeResponse > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						}
					mydebug("Jpos Exception: "+typeError);
					throw new JposException(typeError);
					}
			}
		}
		
		description = filterString(description, false);
		secondaryText = filterString(secondaryText, false);

		// Example: quantity 0 becomes 1000, so with unitPrice 250 and amount 0 the amount becomes
		// 1000*250/1000 = 250; quantity 2000 would give 1000*250/2000 = 125, using long division.
		if(quantity==0) quantity=quantityFactor;
		if (amount == 0) amount = quantityFactor*unitPrice/quantity;
		
		if(asyncMode == false){
			resetErrorLevel();
			byte[] newBytes1 = new byte[description.length()];
			newBytes1 = changeCodePage(trueCodePage, description);

			byte[] newBytes2 = new byte[preLine.length()];
			newBytes2 = changeCodePage(trueCodePage, preLine);

			byte[] newBytes3 = new byte[postLine.length()];
			newBytes3 = changeCodePage(trueCodePage, postLine);

			int codeResponse = epsonCashUtil4.RecItem(newBytes1, quantity, amount, 
												VAT_index, newBytes2, newBytes3);
			// Cleared before the error check, so pending lines are dropped even when RecItem
			// fails.
			preLine = "";	//	All applied now
			postLine = "";
			if(codeResponse < 0){
				int typeError = getCodeError(codeResponse);
				if (-codeResponse > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
				mydebug("Jpos Exception: "+typeError);
				throw new JposException(typeError);
				}
		}else{
			state = JposConst.JPOS_S_BUSY;
			
			OUTPUT_ID++;
			outputID = OUTPUT_ID;
			
			// The queued request stores the filtered texts and the already resolved quantity and
			// amount; preLine and postLine are not consumed on this path.
			bufferedPtrObject aPO = new bufferedPtrObject(1, 2,
												description, unitPrice, quantity, VAT_index, amount, secondaryText);
			aPO.privateOutId = outputID;
			asyncObjectVector.add(aPO);
		}
	}
	
	/** This method performs an operator discount or surcharge for the most 
		recent item sold. 
		
		adjustmentType
		This parameter specifies a constant of type integer.
		Adjustment types printed here are
		FPTR_AT_AMOUNT_DISCOUNT			(1)
		FPTR_AT_AMOUNT_SURCHARGE		(2) */

	public void printRecItemAdjustment(int adjustmentType, String description, 
											long amount, int VAT_index) throws JposException {
		
		mydebug("Jpos method called: printRecItemAdjustment(), arguments: "+
											adjustmentType+","+description+","+amount+","+VAT_index);
		if(deviceEnabled==false) {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		// The type must match a supported capability: an amount type needs capAmountAdjustment, a
		// percentage type needs capPercentAdjustment.
		if (!((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) 
			|| (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)))) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		if (!(printerState == 2)) {
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		if (!depIsCorrect(VAT_index)) {
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		// Filtered before the async split, so the queued request gets the same filtered
		// description.
		description = filterString(description, false);
		
		if(asyncMode == false){
			resetErrorLevel();
			// Starts negative, so a type that matches neither case below leads to the error path
			// instead of silent success.
			int codeResponse = -1;
			switch (adjustmentType)	{
			
				case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT : 
					byte[] newBytes1 = new byte[description.length()];
					newBytes1 = changeCodePage(trueCodePage, description);

					byte[] newBytes2 = new byte[preLine.length()];
					newBytes2 = changeCodePage(trueCodePage, preLine);

					codeResponse = epsonCashUtil4.RecItemDiscount(newBytes1, amount, VAT_index, newBytes2);
					break;

				case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE : 
					newBytes1 = new byte[description.length()];
					newBytes1 = changeCodePage(trueCodePage, description);

					newBytes2 = new byte[preLine.length()];
					newBytes2 = changeCodePage(trueCodePage, preLine);

					codeResponse = epsonCashUtil4.RecItemSurcharge(newBytes1, amount, VAT_index, newBytes2);
					
					break;
				default:
					break;
			}

			// Only preLine is consumed by adjustments; postLine stays pending for the next item.
			preLine = "";
			
			if(codeResponse < 0){
				
				int typeError = getCodeError(codeResponse);
				if (-codeResponse > 10) {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
				mydebug("Jpos Exception: "+typeError);
				throw new JposException(typeError);
				}

		}else{
			state = JposConst.JPOS_S_BUSY;
			
			OUTPUT_ID++;
			outputID = OUTPUT_ID;
		
			// The adjustment type is stored with the request so the right discount or surcharge
			// call can be chosen when it is output.
			bufferedPtrObject aPO = new bufferedPtrObject(2, 2,
												adjustmentType, description, amount, VAT_index);
			aPO.privateOutId=outputID;
			asyncObjectVector.add(aPO);
		}
		
	}
	
}
