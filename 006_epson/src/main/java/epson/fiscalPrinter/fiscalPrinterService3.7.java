/*
 * Implements a JavaPOS fiscal printer service on top of the static native calls in epsonCashUtil3.
 * Each public method first checks deviceEnabled, then the relevant capability flags and
 * printerState, and only then sends the request. Text is converted to bytes with changeCodePage
 * using trueCodePage, and negative native return codes are turned into a JposException. When
 * asyncMode is set, printNormal, printRecItem and printRecItemAdjustment do not print. Instead
 * they queue a bufferedPtrObject in asyncObjectVector, tagged with a new output id. Item calls
 * also consume the shared preLine and postLine text.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil3;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/******************** Class definition ************************/
public class fiscalPrinterService3 extends DeviceService implements FiscalPrinterService111 {
////////// Private variables	
	private static int OUTPUT_ID = 100;
	private boolean capAmountAdjustment;
	private boolean capDuplicateReceipt;
	private boolean capHasVatTable;
	private boolean capJrnPresent;
	private boolean capPercentAdjustment;
	private boolean capRecPresent;
	private boolean capSlpNearEndSensor;
	private boolean capSlpPresent;
	private boolean capTotalizerType;
	private boolean duplicateReceipt;
	private boolean slpNearEnd;
	private boolean asyncMode;
	/**
	 * Id of the most recently queued async request, copied from OUTPUT_ID.
	 */
	private int outputID;
	/**
	 * Checked against FPTR_PS_* constants and also against the raw values 9 and 10, which are used
	 * as they stand.
	 */
	private int printerState;
	private int totalizerType;
	/**
	 * Extra text lines passed to the native item calls; cleared after each synchronous item call,
	 * so they apply to one item only.
	 */
	private String postLine = "";
	private String preLine = "";
	/**
	 * Scale of the quantity argument: 1000 means one unit, so 2500 means two and a half.
	 */
	private int quantityFactor = 1000;
	/**
	 * Read after a fiscal document line is printed; with the initial -1 neither error case there
	 * matches.
	 */
	private int slipPrinterStatus = -1;
	/**
	 * Queue of buffered requests filled in async mode; it starts as null, so async mode relies on
	 * it being created before use.
	 */
	private Vector asyncObjectVector = null;
	private String trueCodePage = "";
	/**
	 * When set, an item whose quantity is exactly one unit first gets a separate "1x" message
	 * line.
	 */
	private boolean printQuantityIfOne = false;

///////  Property Methods
	
	public boolean getSlpNearEnd() throws JposException {
		mydebug("Jpos method called: getSlpNearEnd()");
		
		if (deviceEnabled){
			// Without the sensor, the method returns false at once and never queries the printer.
			if(!capSlpNearEndSensor)
				return capSlpNearEndSensor;
			resetErrorLevel();
			int codeResponse=epsonCashUtil3.GetRecJrnState();
			if (codeResponse<0) {
				int typeError=getCodeError(codeResponse);
				// Error mapping used throughout: a code of -12 has magnitude above 10 and becomes
				// JPOS_E_EXTENDED with the mapped value as extended code, while -5 becomes a plain
				// error code.
				if (-codeResponse>10){
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
					throw new JposException(JPOS_E_EXTENDED,typeError);
				}
				else{
					mydebug("Jpos Exception: "+typeError);
					throw new JposException(typeError);
				}
			}
			// Only a state of 2 means near end; any other non-negative state reads as false.
			if (codeResponse==2) return true;
			return false;
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}
	
	
	public void getTotalizer(int VatID, int OptArgs,String[] Data) throws JposException 
	{
		mydebug("Jpos method called: getTotalizer(), arguments: "+VatID+","+OptArgs+","+Data[0]);
		
		if (deviceEnabled) {
			if (capTotalizerType) { 
				String strResponse="";
				// OptArgs 3, 5, 6 and 8 select the totalizer, and totalizerType picks the day or
				// grand variant within each case.
				switch (OptArgs)
				{
				case 3: // discount totalizer
					if (totalizerType == FPTR_TT_DAY){
						strResponse = epsonCashUtil3.GetDayDiscountTotalizer();
					} 
					if (totalizerType == FPTR_TT_GRAND){
						strResponse = epsonCashUtil3.GetGrandDiscountTotalizer();
						
					}
					break;
				case 5: // item totalizer for the given department
					// An invalid department leaves strResponse empty, which ends in JPOS_E_ILLEGAL
					// below.
					if (depIsCorrect(VatID))
					{
						if (totalizerType == FPTR_TT_DAY){
							strResponse = epsonCashUtil3.GetDayTotalizer(VatID);
						} 
						if (totalizerType == FPTR_TT_GRAND){
							strResponse = epsonCashUtil3.GetGrandTotalizer(VatID);
						} 
					}
					break;
				case 6: // item void totalizer
					if (totalizerType == FPTR_TT_DAY){
						strResponse = epsonCashUtil3.GetDayVoidTotalizer();
					} 
					if (totalizerType == FPTR_TT_GRAND){
						strResponse = epsonCashUtil3.GetGrandVoidTotalizer();
					} 
					break;
				case 8: // refund totalizer
					if (totalizerType == FPTR_TT_DAY){
						strResponse = epsonCashUtil3.GetDayRefundTotalizer();
					} 
					if (totalizerType == FPTR_TT_GRAND){
						strResponse = epsonCashUtil3.GetGrandRefundTotalizer();
					} 
					break;
				default:
					break;
				}
				// An empty response covers an unknown OptArgs value, a rejected department, or a
				// totalizerType that is neither day nor grand; all of these throw JPOS_E_ILLEGAL.
				if (strResponse.length() > 0)
				{
					Data[0] = strResponse;
				}
				else{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			}
			else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}			
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}
	
	
	public boolean getTrainingModeActive() throws JposException {
		mydebug("Jpos method called: getTrainingModeActive()");
		
		if (deviceEnabled){
			resetErrorLevel();
			int codeResponse=epsonCashUtil3.GetTrainingModeState();
			if (codeResponse<0) {
				int typeError=getCodeError(codeResponse);
				if (-codeResponse>10){
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
					throw new JposException(JPOS_E_EXTENDED,typeError);
				}
				else{
					mydebug("Jpos Exception: "+typeError);
					throw new JposException(typeError);
				}
			}
			// A state of 1 means training mode; 0 or any other non-negative value means it is off.
			if (codeResponse==1) return true;
			return false;
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}
	
	
	public void getVatEntry(int VatID, int OptArgs, int[] VatRate) throws JposException {
		mydebug("Jpos method called: getVatEntry()"+VatID+","+OptArgs+","+VatRate[0]);
		
		if (deviceEnabled){
			if (capHasVatTable) {
				if(vatInfoIsCorrect(VatID))
				{
					// A non-negative return is itself the VAT rate and is stored unchanged in
					// VatRate[0].
					int codeResponse=epsonCashUtil3.getVATval((int) VatID);
					if (codeResponse<0) {
						int typeError=getCodeError(codeResponse);
						if (-codeResponse>10){
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JPOS_E_EXTENDED,typeError);
						}
						else{
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					}
					VatRate[0]=codeResponse;
					return;
				}
				else{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			
			}
			else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
				
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}
	
	public void printDuplicateReceipt() throws JposException {
		mydebug("Jpos method called: printDuplicateReceipt()");
		
		if (deviceEnabled){
			// Both the capability and the duplicateReceipt flag must be set, and the printer must
			// be in monitor state.
			if (capDuplicateReceipt && duplicateReceipt)
			{
				if (printerState==FPTR_PS_MONITOR)
				{
					resetErrorLevel();
					int codeResponse=epsonCashUtil3.DuplicateRec();
					if (codeResponse<0) {
						int typeError=getCodeError(codeResponse);
						if (-codeResponse>10){
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JPOS_E_EXTENDED,typeError);
						}
						else{
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					}
					return;
				}
				else{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JPOS_E_EXTENDED,JPOS_EFPTR_WRONG_STATE);
				}
			}
			else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
				
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}
	
	public void printFiscalDocumentLine(String docData) throws JposException {
		mydebug("Jpos method called: printFiscalDocumentLine(), arguments: "+docData);
		
		if (deviceEnabled){

			resetErrorLevel();
			byte[] newBytes = new byte[docData.length()];
			newBytes = changeCodePage(trueCodePage, docData);
			// The slip status checks below run only after this call succeeds.
			int codeResponse=epsonCashUtil3.PrintFiscalDocumentLine(newBytes);
			if (codeResponse<0) {
				int typeError=getCodeError(codeResponse);
				if (-codeResponse>10){
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
					throw new JposException(JPOS_E_EXTENDED,typeError);
				}
				else{
					mydebug("Jpos Exception: "+typeError);
					throw new JposException(typeError);
				}
			}
			// slip printer status: 5 = cover open, 6 = slip empty
			switch(slipPrinterStatus)
			{
				case 5:{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
					throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN);
					}
				case 6:{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
					throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY);
					}
			}		
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}
	
	/**
	 * Not supported: always logs and throws JPOS_E_ILLEGAL.
	 */
	public void printFixedOutput(int DocType, int ID, String Data) throws JposException {
		mydebug("Jpos method called: printFixedOutput(), arguments: "+DocType+","+ID+","+Data);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
	
	public void printNormal(int station, String data) throws JposException {
		mydebug("Jpos method called: printNormal(), arguments: "+ station+","+data);
		
		if (deviceEnabled){
			// Rejects the station unless it is present: for example, with station FPTR_S_RECEIPT
			// and capRecPresent true, the middle clause is false, so the whole test fails and the
			// call passes.
			if ((!capJrnPresent || station!=FPTR_S_JOURNAL) && (!capRecPresent || station!=FPTR_S_RECEIPT) && (!capSlpPresent || station!=FPTR_S_SLIP)){
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
			// Allowed only in state 9 or during a fiscal receipt; any other state throws
			// WRONG_STATE.
			if (printerState==9 || printerState==FPTR_PS_FISCAL_RECEIPT)
			{
				data=filterString(data,true);
				
				if (!asyncMode) 
				{
					resetErrorLevel();
					int codeResponse=sendStringForNormalPrint(data);
					if (codeResponse<0) 
					{
						int typeError=getCodeError(codeResponse);
						if (-codeResponse>10){
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JPOS_E_EXTENDED,typeError);
						}
						else{
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					}
				}
				else 
				{
					// In async mode nothing is printed here: the device becomes busy and the text
					// is queued with a fresh output id.
					state=JPOS_S_BUSY;
					OUTPUT_ID++;
					outputID=OUTPUT_ID;
					bufferedPtrObject aPO=new bufferedPtrObject(14,9,data);
					aPO.privateOutId=outputID;
					asyncObjectVector.add(aPO);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED,JPOS_EFPTR_WRONG_STATE);
			}
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}
	
	public void printPeriodicTotalsReport(String dateBeg, String dateEnd) throws JposException {
		mydebug("Jpos method called: printPeriodicTotalsReport(), arguments: "+dateBeg+","+dateEnd);
		
		if (deviceEnabled){
			if (printerState==FPTR_PS_MONITOR)
			{
				dateBeg=convertDateToNativeLib(dateBeg);
				dateEnd=convertDateToNativeLib(dateEnd);
				// Both dates must convert to exactly 12 characters; any other length, including an
				// empty result, throws BAD_DATE.
				if (dateBeg.length()!=12 || dateEnd.length()!=12) 
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
					throw new JposException(JPOS_E_EXTENDED,JPOS_EFPTR_BAD_DATE);
				}
				// State 10 is held only while the native report runs; it is reset to monitor
				// before the error check, so a failed report still leaves the printer in monitor
				// state.
				printerState=10;
				resetErrorLevel();
				
				byte[] newBytes = new byte[dateBeg.length()];
				newBytes = changeCodePage(trueCodePage, dateBeg);
				byte[] newBytes2 = new byte[dateEnd.length()];
				newBytes2 = changeCodePage(trueCodePage, dateEnd);
				
				int codeResponse=epsonCashUtil3.PeriodicTotalsReport(newBytes,newBytes2);
				printerState=FPTR_PS_MONITOR;
				if (codeResponse<0) 
				{
					int typeError=getCodeError(codeResponse);
					if (-codeResponse>10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JPOS_E_EXTENDED,typeError);
					}
					else{
						mydebug("Jpos Exception: "+typeError);
						throw new JposException(typeError);
					}
				}
				// Runs only after a successful report.
				getCurrentFiscalRecNum();
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED,JPOS_EFPTR_WRONG_STATE);
			}
		}
		else {
			
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}
	
	/**
	 * Not supported: always logs and throws JPOS_E_ILLEGAL.
	 */
	public void printPowerLossReport() throws JposException {
		mydebug("Jpos method called: printPowerLossReport()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}
	
	public void printRecItem(String description, long price, int quantity, int VatInfo, long unitPrice, String unitName) throws JposException {
		mydebug("Jpos method called: printRecItem(), arguments: "+description+","+price+","+quantity+","+VatInfo+","+unitPrice+","+unitName);

		if (deviceEnabled){
			if (printerState==FPTR_PS_FISCAL_RECEIPT)
			{
				if (!depIsCorrect(VatInfo))
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}


				// The quantity must equal quantityFactor exactly, so 1000 triggers this branch but
				// 0 does not, even though 0 is treated as one unit further down.
				if (printQuantityIfOne && (quantity==quantityFactor)) {
					String strQty = "1x";
					String strTot = "";
					String strCmd = "";
					String strParam = "";
					
					strQty = formatStringSx(strQty, 19, " ");
					
					strParam = String.valueOf(price);
					mydebug("In printRecItem - strParam 1 = " + strParam);
					try {
						// Drops the last two digits of the price: 12345 becomes "123" before
						// addDecimals. A price with fewer than two digits, such as 5, makes
						// substring throw, and the text falls back to "0,00".
						strParam = strParam.substring(0, strParam.length()-2);
						mydebug("In printRecItem - strParam 2 = " + strParam);
						strParam = addDecimals(strParam, 2);
						mydebug("In printRecItem - strParam 3 = " + strParam);
					} catch(Exception e1) {
						strParam = "0,00";
					}
					// The quantity part is formatted to width 19 and the amount to width 13, each
					// with space fill, and the two are joined into one message line.
					strTot = formatStringSx(strParam, 13, " ");
					mydebug("In printRecItem - strTot = " + strTot);
					strCmd = strQty + strTot;
					mydebug("In printRecItem - strCmd = " + strCmd);
					strCmd=filterString(strCmd,true);
					resetErrorLevel();
					int codeResponse = -1;

					byte[] newBytes = new byte[strCmd.length()];
					newBytes = changeCodePage(trueCodePage, strCmd);
					// The "1x" line is sent as its own message before the item itself; if it
					// fails, the item is not sent.
					codeResponse=epsonCashUtil3.RecMessage(newBytes);

					if (codeResponse<0) {
						int typeError=getCodeError(codeResponse);
						if (-codeResponse>10){
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JPOS_E_EXTENDED,typeError);
						}
						else{
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					}

				}

				description=filterString(description,false);
				unitName=filterString(unitName,false);
				
				// A zero quantity is read as one unit.
				if(quantity==0)
					quantity=quantityFactor;
				
				// A missing unit price is derived from the total: price 600 with quantity 3000
				// (three units) gives 1000*600/3000 = 200, using truncating long division. When
				// quantity was 0, the result is the price itself.
				if(unitPrice==0)
					unitPrice=(quantityFactor*price)/quantity;
				
				
				if (!asyncMode) 
				{
					resetErrorLevel();
					int codeResponse = -1;

					byte[] newBytes = new byte[description.length()];
					newBytes = changeCodePage(trueCodePage, description);

					byte[] newBytes1 = new byte[preLine.length()];
					newBytes1 = changeCodePage(trueCodePage, preLine);
					
					byte[] newBytes2 = new byte[postLine.length()];
					newBytes2 = changeCodePage(trueCodePage, postLine);
					
					codeResponse=epsonCashUtil3.RecItem(newBytes, quantity, unitPrice, VatInfo, newBytes1, newBytes2);

					
					// Cleared before the error check, so the extra lines are dropped even when the
					// native call fails.
					preLine = ""; //inizializza le righe di testo
					postLine = ""; //inizializza le righe di testo
					if (codeResponse<0) 
					{
						int typeError=getCodeError(codeResponse);
						if (-codeResponse>10){
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JPOS_E_EXTENDED,typeError);
						}
						else{
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					}
				}
				else
				{
					// Async path: the raw price and unitName go into the buffered object; the
					// formatted "1x" line, if any, has already been printed synchronously above.
					state=JPOS_S_BUSY;
					OUTPUT_ID++;
					outputID=OUTPUT_ID;
					bufferedPtrObject aPO=new bufferedPtrObject(FPTR_S_JOURNAL,FPTR_PS_FISCAL_RECEIPT,description,price,quantity,VatInfo,unitPrice,unitName);
					aPO.privateOutId=outputID;
					asyncObjectVector.add(aPO);
				}
			}
			else{
				
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED,JPOS_EFPTR_WRONG_STATE);
			}
				
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}
	
	public void printRecItemAdjustment(int adjustmentType, String description, long amount, int VatInfo) throws JposException {
		mydebug("Jpos method called: printRecItemAdjustment(), arguments: "+adjustmentType+","+description+","+amount+","+VatInfo);
		
		if (deviceEnabled){
			// The adjustment type must be accepted either as an amount type with amount
			// capability, or as a percentage type with percentage capability.
			if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)))
			{
				if (printerState==FPTR_PS_FISCAL_RECEIPT)
				{
					if (depIsCorrect(VatInfo)==false)
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
					description=filterString(description,false);
					if (!asyncMode)
					{
						resetErrorLevel();
						int codeResponse = -1;
						// Only amount discounts and surcharges are sent. Any other type leaves
						// codeResponse at -1, which then goes through the error mapping below.
						switch(adjustmentType){
							case FPTR_AT_AMOUNT_DISCOUNT:{

								byte[] newBytes = new byte[description.length()];
								newBytes = changeCodePage(trueCodePage, description);

								byte[] newBytes1 = new byte[preLine.length()];
								newBytes1 = changeCodePage(trueCodePage, preLine);

								// Unlike the item call, the adjustment calls receive preLine but
								// not postLine.
								codeResponse=epsonCashUtil3.RecItemDiscount(newBytes,amount,VatInfo, newBytes1);
								break;
							}
							case FPTR_AT_AMOUNT_SURCHARGE:{

								byte[] newBytes = new byte[description.length()];
								newBytes = changeCodePage(trueCodePage, description);

								byte[] newBytes1 = new byte[preLine.length()];
								newBytes1 = changeCodePage(trueCodePage, preLine);

								codeResponse=epsonCashUtil3.RecItemSurcharge(newBytes,amount,VatInfo, newBytes1);

								break;
							}
						}
						// Cleared whatever the outcome, so the pre-line text is used by at most
						// one adjustment.
						preLine = ""; //inizializza la riga di testo							
						
						if (codeResponse<0) {
							int typeError=getCodeError(codeResponse);
							if (-codeResponse>10){
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JPOS_E_EXTENDED,typeError);
							}
							else{
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
					}
					else
					{
						state=JPOS_S_BUSY;
						OUTPUT_ID++;
						outputID=OUTPUT_ID;
						// Buffered with the receipt station and the adjustment type, so the queued
						// request keeps which adjustment it is.
						bufferedPtrObject aPO=new bufferedPtrObject(FPTR_S_RECEIPT,FPTR_PS_FISCAL_RECEIPT,adjustmentType,description,amount,VatInfo);
						aPO.privateOutId=outputID;
						asyncObjectVector.add(aPO);
					}
				}
				else{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JPOS_E_EXTENDED,JPOS_EFPTR_WRONG_STATE);
				}
			}
			else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}

				
		}
		else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}
	

}
