/*
 * Implements part of a JavaPOS fiscal printer service (FiscalPrinterService111) on top of the
 * static native wrapper epsonCashUtil2. Each public method logs its call and checks deviceEnabled,
 * throwing JPOS_E_DISABLED (105) when it is false. It then checks capability flags and the
 * printerState value before calling the library. Strings are filtered and turned into bytes with
 * changeCodePage and trueCodePage before they reach the library, and negative results are mapped
 * through getCodeError into a JposException. When asyncMode is set, the print methods skip the
 * library, set state to 3 and queue a bufferedPtrObject tagged with a fresh output ID in
 * asyncObjectVector.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil2;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * OUTPUT_ID is the only static field here, so output IDs are numbered across every instance while
 * every other field belongs to one service object.
 */
public class fiscalPrinterService2 extends DeviceService implements FiscalPrinterService111
{
	/**
	 * Extra lines for the next item only: RecItem receives both and both are cleared after it,
	 * while discount and surcharge use just preLine and clear only that.
	 */
	private String postLine = "";
	private String preLine = "";
	/**
	 * Fixed-point scale for quantities: 1000 means one unit and 2500 means 2.5 units; printRecItem
	 * also substitutes it for a zero quantity.
	 */
	private int quantityFactor = 1000;
	/**
	 * Each queued async operation increments this before using it, so the first queued output gets
	 * ID 101, the next 102, and so on.
	 */
	private static int OUTPUT_ID = 100;
	/**
	 * Compared against 1, 2, 9 and 10 below; printPeriodicTotalsReport is the only method here
	 * that assigns it.
	 */
	private int printerState;
	private boolean slpNearEnd;
	private boolean duplicateReceipt;
	private int totalizerType;
	private boolean capSlpNearEndSensor;
	private boolean capTotalizerType;
	private boolean capJrnPresent;
	private boolean capRecPresent;
	private boolean capSlpPresent;
	/**
	 * ID of the most recently queued async operation, copied from OUTPUT_ID when it is queued.
	 */
	private int outputID;
	/**
	 * Read after each fiscal document line; the initial -1 matches neither 5 nor 6, so it raises
	 * nothing until it holds one of those values.
	 */
	private int slipPrinterStatus = -1;
	private boolean capDuplicateReceipt;
        private boolean asyncMode;
        /**
         * Filled by printNormal, printRecItem and printRecItemAdjustment in async mode; it starts
         * null, so it must be assigned before any async print is queued.
         */
        private Vector asyncObjectVector = null;
        private boolean capAmountAdjustment;
	private boolean capPercentAdjustment;
	private boolean capHasVatTable;
	/**
	 * Code page handed to changeCodePage for every string that is converted to bytes for a native
	 * call.
	 */
	private String trueCodePage = "";
        /**
         * When true, an item with a quantity of exactly one unit (1000) gets an extra "1x" message
         * line with the price before the item line.
         */
        private boolean printQuantityIfOne = false;

        /**
         * Answers from the device only when the sensor capability is set; the result is computed
         * on each call rather than read from the field.
         */
        public boolean getSlpNearEnd() throws JposException 
	{
		mydebug ("Jpos method called: getSlpNearEnd()");
        int cRes,codeResponse,typeError;
		if (deviceEnabled)
		{
			// Without the sensor capability the device is not queried and false is returned.
			if (capSlpNearEndSensor == false)
				return capSlpNearEndSensor;
			
			resetErrorLevel ();
			// The slip near-end answer is read from GetRecJrnState; among non-negative results
			// only 2 maps to true.
			codeResponse = epsonCashUtil2.GetRecJrnState ();
			
			if (codeResponse < 0)
			{
				//decode the error code and then throw the exception
				typeError=getCodeError(codeResponse);
				// Results of -11 or lower become extended errors, e.g. -12 gives cRes 12 and
				// JposException(114, typeError); -3 gives cRes 3 and a plain
				// JposException(typeError).
				cRes=-codeResponse;
				if (cRes>10)
				{
					//System JPOS_E_EXTENDED
					mydebug ("Jpos Exception: JPOS_E_EXTENDED, "+Integer.toString(typeError));
					throw new JposException (114, typeError);
				}
				else
				{
					//System J POS Exception
					mydebug ("Jpos Exception: "+Integer.toString(typeError));
					throw new JposException(typeError);
				}
			}
			else
			{
				//Code =OK
				boolean slpNearEnd = false;
                if (codeResponse == 2)
                	slpNearEnd = true;
                return slpNearEnd;
			}
		}
		//System JPOS_E_DISABLED
        mydebug ("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException (105);
	}

	/**
	 * Writes one totalizer string into totals[0]; totals must have at least one element, because
	 * even the log line reads totals[0].
	 */
	public void getTotalizer(int dep, int totalizerId, String[] totals)
			throws JposException 
	{
		mydebug ("Jpos method called: getTotalizer(), arguments: "+Integer.toString(dep)+","+Integer.toString(totalizerId)+","+totals[0]);
		
		String strResponse;
		if (deviceEnabled)
		{
			// Without capTotalizerType every request fails with JPOS_E_ILLEGAL.
			if (capTotalizerType)
			{
				strResponse = "";

                // totalizerType 2 = day totals, 4 = grand totals
                switch (totalizerId)
                {
                    // Per-department totals: an invalid dep leaves strResponse empty, which ends
                    // in JPOS_E_ILLEGAL below.
                    case 5:
                        if (depIsCorrect(dep))
                        {
                        	// A totalizerType other than 2 or 4 matches neither branch and also
                        	// leaves the response empty.
                        	if (totalizerType == 2)
                        	{
                        		strResponse = epsonCashUtil2.GetDayTotalizer(dep);
                        	}
                        	if (totalizerType == 4)
                        	{
                        		strResponse = epsonCashUtil2.GetGrandTotalizer(dep);
                        	}
                        }
                    	break;
                    // This case and cases 3 and 8 ignore dep and read one store-wide value.
                    case 6:
                    	if (totalizerType == 2)
                    	{
                    		strResponse = epsonCashUtil2.GetDayVoidTotalizer();
                    	}
                    	if (totalizerType == 4)
                    	{
                    		strResponse = epsonCashUtil2.GetGrandVoidTotalizer();
                    	}
                    	break;
                    case 3:
                       	if (totalizerType == 2)
                       	{
                       		strResponse = epsonCashUtil2.GetDayDiscountTotalizer();
                       	}
                        if (totalizerType == 4)
                        { 
                        	strResponse = epsonCashUtil2.GetGrandDiscountTotalizer();
                        }
                    	break;
                    case 8:
                      	if (totalizerType == 2)
                      	{
                      		strResponse = epsonCashUtil2.GetDayRefundTotalizer();
                      	}
                    	if (totalizerType == 4)
                    	{
                    		strResponse = epsonCashUtil2.GetGrandRefundTotalizer();
                    	}
                    	break;
                    // Any other totalizerId leaves strResponse empty and so is rejected as
                    // illegal.
                    default:
                    	break;
                }

               	// The empty string is the only failure signal here; these calls return text, so no
               	// getCodeError mapping is done.
               	if (strResponse.length()>0)
            	{
            		totals[0] = strResponse;
            		return;
            	}
            	else
            	{
            		mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
            		throw new JposException(106);
            	}
			}
       		mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
       		throw new JposException(106);
			
		}
		//JPos Exception disabled
        mydebug ("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException (105);
	}
	
	/**
	 * Queries the device on every call, with the same negative-code mapping as the other methods.
	 */
	public boolean getTrainingModeActive() throws JposException 
	{
		mydebug ("Jpos method called: getTrainingModeActive()");
		int typeError;
		if (deviceEnabled)
		{
			resetErrorLevel ();
			int codeResponse = epsonCashUtil2.GetTrainingModeState ();
			if (codeResponse >=0)
			{
				boolean trainingMode = false;
				// Only 1 counts as active; 0 or any other non-negative code is reported as
				// inactive.
				if (codeResponse == 1)
					trainingMode = true;
				return trainingMode;
			}
			else
			//-------------error branch
			{
				//decode the error code and then throw the exception
				typeError=getCodeError(codeResponse);
				int cRes=-codeResponse;
				if (cRes>10)
				{
					//System JPOS_E_EXTENDED
					mydebug ("Jpos Exception: JPOS_E_EXTENDED, "+Integer.toString(typeError));
					throw new JposException (114, typeError);
				}
				else
				{
					//System J POS Exception
					mydebug ("Jpos Exception: "+Integer.toString(typeError));
					throw new JposException(typeError);
				}
			}
			
		}
		//JPOS_E_DISABLED
		mydebug ("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException (105);
	}
	
	/**
	 * Returns the VAT value for vatInfo through values[0], which must exist because the log line
	 * reads it first.
	 */
	public void getVatEntry(int vatInfo, int vatOption, int[] values)
			throws JposException 
	{
		mydebug ("Jpos method called: getVatEntry()"+Integer.toString(vatInfo)+","+Integer.toString(vatOption)+","+Integer.toString(values[0]));
		int codeResponse,cRes,typeError;
		if (deviceEnabled)
		{
			if ((capHasVatTable)&&(vatInfoIsCorrect(vatInfo)))
			{
				// A non-negative result is taken as the VAT value itself; no other scaling is
				// applied.
				codeResponse = epsonCashUtil2.getVATval(vatInfo);
				if (codeResponse < 0)
				{
					typeError=getCodeError(codeResponse);
					cRes=-codeResponse;
					if (cRes>10)
					{
						//System JPOS_E_EXTENDED
						mydebug ("Jpos Exception: JPOS_E_EXTENDED, "+Integer.toString(typeError));
						throw new JposException (114, typeError);
					}
				else
					{
						//System J POS Exception
						mydebug ("Jpos Exception: "+Integer.toString(typeError));
						throw new JposException(typeError);
					}
				}
					values[0]=codeResponse;
					return;
			}
			//JPos Exception illegal
			mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
		}
	//JPOS_E_DISABLED
	mydebug ("Jpos Exception: JPOS_E_DISABLED");
	throw new JposException (105);
	}
	
	/**
	 * Checks run in order: enabled, then both duplicate flags (else JPOS_E_ILLEGAL), then
	 * printerState 1 (else wrong state 207).
	 */
	public void printDuplicateReceipt() throws JposException 
	{
		mydebug ("Jpos method called: printDuplicateReceipt()");
        int cRes,codeResponse,typeError;
		if (deviceEnabled)
		{
			// Both the capability and the duplicateReceipt flag must be set.
			if ((capDuplicateReceipt)&&(duplicateReceipt))
			{
                // Only printerState 1 is accepted for a duplicate.
                if (printerState == 1)
                {
                    resetErrorLevel ();
                	codeResponse = epsonCashUtil2.DuplicateRec ();
                	if (codeResponse < 0)
                	{
                		//decode the error code and then throw the exception
                		typeError=getCodeError(codeResponse);
                		cRes=-codeResponse;
                		if (cRes>10)
                		{
                			//System JPOS_E_EXTENDED
                			mydebug ("Jpos Exception: JPOS_E_EXTENDED, "+Integer.toString(typeError));
                			throw new JposException (114, typeError);
                		}
                		else
                		{
                			//System J POS Exception
                			mydebug ("Jpos Exception: "+Integer.toString(typeError));
                			throw new JposException(typeError);
                		}
                	}
                	else
                	{
                		//Code =OK
                		return;
                	}
            	}
			mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
    		throw new JposException (114, 207);
		}
		mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
		}
	//JPOS_E_DISABLED
    mydebug ("Jpos Exception: JPOS_E_DISABLED");
	throw new JposException (105);
	}

	/**
	 * Only deviceEnabled gates this call; no capability or printerState check is made before the
	 * line is sent.
	 */
	public void printFiscalDocumentLine(String line) throws JposException 
	{
		mydebug ("Jpos method called: printFiscalDocumentLine(), arguments: "+line);
        int cRes,codeResponse,typeError;
		if (deviceEnabled)
		{
			resetErrorLevel ();
                        byte lineAsBytes[] = new byte[line.length()];
                        lineAsBytes = changeCodePage(trueCodePage, line);
			// The converted bytes from changeCodePage are what the library receives.
			codeResponse = epsonCashUtil2.PrintFiscalDocumentLine (lineAsBytes);
			if (codeResponse < 0)
			{
				//decode the error code and then throw the exception
				typeError=getCodeError(codeResponse);
				cRes=-codeResponse;
				if (cRes>10)
				{
					//System JPOS_E_EXTENDED
					mydebug ("Jpos Exception: JPOS_E_EXTENDED, "+Integer.toString(typeError));
					throw new JposException (114, typeError);
				}
				else
				{
					//System J POS Exception
					mydebug ("Jpos Exception: "+Integer.toString(typeError));
					throw new JposException(typeError);
				}
			}
			// This check runs after the library accepted the line, so status 5 (cover open, 201)
			// or 6 (slip empty, 204) raises an error for a line already sent.
			switch (slipPrinterStatus)
			{
			case 5:
				mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
				throw new JposException (114, 201);
			case 6:
				mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
				throw new JposException (114, 204);
			default:
				break;
			}

			return;
		}
		//Throw disabled exception
        mydebug ("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException (105);
	}

	/**
	 * Always fails with JPOS_E_ILLEGAL, whether or not the device is enabled.
	 */
	public void printFixedOutput(int documentType, int lineChars, String line)
			throws JposException 
	{
		mydebug ("Jpos method called: printFixedOutput(), arguments: "+Integer.toString(documentType)+","+Integer.toString(lineChars)+","+line);
		mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}
	
	/**
	 * Station 1, 2 and 4 are accepted only when the matching journal, receipt or slip capability
	 * is set; anything else is illegal.
	 */
	public void printNormal(int station, String line) throws JposException 
	{
		mydebug ("Jpos method called: printNormal(), arguments: "+Integer.toString(station)+","+line);
        int cRes,codeResponse,typeError;
		if (deviceEnabled)
		{
			if ((((capJrnPresent)&&(station == 1))||
				((capRecPresent)&&(station == 2))||
				((capSlpPresent)&&(station == 4))))
			{
                                // Printing is allowed only in printerState 9 or 2; any other state
                                // gives wrong state (207).
                                if ((printerState == 9)||(printerState == 2))
				{
					// The line is filtered before the sync/async split, so the queued copy also
					// holds the filtered text.
					line = filterString(line,true);
					if (!asyncMode)
					{
						resetErrorLevel ();

						codeResponse = sendStringForNormalPrint(line);
						if (codeResponse < 0)
						{
							//decode the error code and then throw the exception
							typeError = getCodeError (codeResponse); 
							cRes = -codeResponse;
							if (cRes > 10)
							{
								//System ExtendJPOS_E_EXTENDED
								mydebug ("Jpos Exception: JPOS_E_EXTENDED, "+Integer.toString(typeError));
								throw new JposException (114, typeError);
							}
							else
							{
								//System J POS Exception
								mydebug ("Jpos Exception: "+Integer.toString(typeError));
								throw new JposException(typeError);
							}
						}
						//Code =OK
						return;

					}
					// Async path: no device call, state becomes 3 and the line is queued with a
					// new output ID; errors for it cannot surface here.
					state = 3;
					OUTPUT_ID = OUTPUT_ID + 1;
					outputID = OUTPUT_ID;
					bufferedPtrObject aPO = new bufferedPtrObject(14,9,line);
					aPO.privateOutId = outputID;
					asyncObjectVector.add(aPO);
					return;
				}
                mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException (114, 207);
            }
			mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
		}
	//JPOS_E_DISABLED
    mydebug ("Jpos Exception: JPOS_E_DISABLED");
	throw new JposException (105);
	}

	/**
	 * Dates are converted before they are checked, and the 12-character length of the converted
	 * form is the only date validation.
	 */
	public void printPeriodicTotalsReport(String dateFrom, String dateTo)
			throws JposException 
	{
		mydebug ("Jpos method called: printPeriodicTotalsReport(), arguments: "+dateFrom +","+dateTo);
        int cRes,codeResponse,typeError;
		if (deviceEnabled)
		{
			// Outside printerState 1 the dates are not even converted and wrong state (207) is
			// thrown.
			if (printerState == 1)
            {
                dateFrom = convertDateToNativeLib (dateFrom);
                dateTo = convertDateToNativeLib (dateTo);
                if ((dateFrom.length() == 12)&&( dateTo.length() == 12))
                {
                    // printerState is 10 only during the native call and is set back to 1 before
                    // the result is checked, so a failed report still leaves state 1.
                    printerState = 10;
                    resetErrorLevel();
                    byte dateFromChar[] = new byte[dateFrom.length()];
			    	dateFromChar = changeCodePage(trueCodePage, dateFrom);
			    	byte dateToChar[] = new byte[dateTo.length()];
			    	dateToChar = changeCodePage(trueCodePage, dateTo);
					codeResponse = epsonCashUtil2.PeriodicTotalsReport(dateFromChar,dateToChar);
					printerState = 1;
					if (codeResponse < 0)
					{
						//decode the error code and then throw the exception
						typeError=getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10)
						{
							//System JPOS_E_EXTENDED
							mydebug ("Jpos Exception: JPOS_E_EXTENDED, "+Integer.toString(typeError));
							throw new JposException (114, typeError);
						}
						else
						{
							//System J POS Exception
							mydebug ("Jpos Exception: "+Integer.toString(typeError));
							throw new JposException(typeError);
						}
					}
					//Code =OK
					getCurrentFiscalRecNum();
					return;
				}
                mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                throw new JposException (114, 219);
            }
           	mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
            throw new JposException (114, 207);
		}
	//JPOS_E_DISABLED
    mydebug ("Jpos Exception: JPOS_E_DISABLED");
	throw new JposException (105);
	}

	/**
	 * Always fails with JPOS_E_ILLEGAL, whether or not the device is enabled.
	 */
	public void printPowerLossReport() throws JposException 
	{
		mydebug ("Jpos method called: printPowerLossReport()");
		mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	/**
	 * Needs printerState 2 and a valid vatInfo department; quantity is in thousandths and
	 * unitPrice may be derived from price.
	 */
	public void printRecItem(String description, long price, int quantity,
			int vatInfo, long unitPrice, String unitName)
			throws JposException {
		mydebug ("Jpos method called: printRecItem(), arguments: "+description+","+Long.toString(price)+","+Integer.toString(quantity)+","+Integer.toString(vatInfo)+","+Long.toString(unitPrice)+","+unitName);

                //------------------
                String strQty,strTot,strCmd;
                String strParam="";
                //------------------
        int cRes,codeResponse,typeError;
        if (deviceEnabled)
		{
			if (printerState == 2)
			{
				if (depIsCorrect (vatInfo))
				{
                    // Exactly one unit (quantity 1000) with the flag set adds a separate message
                    // line before the item.
                    if ((printQuantityIfOne)&&(quantity == quantityFactor))
                    {
                        strQty = "1x";
                        strTot = "";
                        strCmd = "";
                        strParam = "";
                        strQty = formatStringSx(strQty, 19, " ");
                        //taglia 2 decimali
                        strParam = String.valueOf( price );
                        mydebug ("In printRecItem - strParam 1 = "+strParam);
						try{
							// Drops the last two digits, e.g. 12345 becomes "123"; for prices
							// below 10, such as "5", the end index is negative and the catch below
							// takes over.
							strParam = strParam.substring (0,strParam.length()-2);
							mydebug ("In printRecItem - strParam 2 = "+strParam);
							strParam = addDecimals(strParam, 2);
							mydebug ("In printRecItem - strParam 3 = "+strParam);
						}catch(Exception e){
							// Any failure while shortening or formatting prints "0,00" rather than
							// aborting the item.
							strParam = "0,00";
						}

                        // The 19-wide quantity field and 13-wide total field are joined into one
                        // message string.
                        strTot = formatStringSx(strParam, 13, " " );
                        mydebug ("In printRecItem - strTot = " + strTot);

                        strCmd = strQty + strTot;
                        mydebug ("In printRecItem - strCmd = " + strCmd);

                        strCmd = filterString (strCmd,true);
                        resetErrorLevel ();
                        byte dataI[] = new byte[strCmd.length()];
                      	dataI = changeCodePage(trueCodePage,strCmd);
                        // The message is sent first; if it fails, the exception is thrown and
                        // RecItem is never called.
                        codeResponse = epsonCashUtil2.RecMessage(dataI);

                        if (codeResponse < 0)
                        {
                          	//decode the error code and then throw the exception
                            typeError=getCodeError(codeResponse);
                            cRes=-codeResponse;
                            if (cRes>10)
                            {
                        		//System  JPOS_E_EXTENDED
                                mydebug ("Jpos Exception: JPOS_E_EXTENDED, "+Integer.toString(typeError));
   	                			throw new JposException (114, typeError);
                             }
                             else
                             {
                                //System J POS Exception
                            	mydebug ("Jpos Exception: "+Integer.toString(typeError));
 	                			throw new JposException(typeError);
                             }
                         }

                    }

					description = filterString(description, false);
					unitName = filterString(unitName,false);
					// A zero quantity is treated as one unit (1000), which also keeps the division
					// below from dividing by zero.
					if (quantity == 0)
                        quantity = quantityFactor;
                    // A missing unit price is derived from the total, e.g. price 500 with quantity
                    // 2000 (2 units) gives 500*1000/2000 = 250.
                    if (unitPrice == 0)
                        unitPrice = (price * quantityFactor)/ quantity ;
					if (!asyncMode)
					{
						resetErrorLevel ();
                        byte descriptionChar[] = new byte[description.length()];
			    		descriptionChar = changeCodePage(trueCodePage, description);
			    		byte preLineChar[] = new byte[preLine.length()];
			    		preLineChar = changeCodePage(trueCodePage, preLine);
			    		byte postLineChar[] = new byte[postLine.length()];
			    		postLineChar = changeCodePage(trueCodePage, postLine);
                       codeResponse =  epsonCashUtil2.RecItem (descriptionChar, quantity, unitPrice, vatInfo, preLineChar, postLineChar);
                                                // Both extra lines are cleared before the result is
                                                // checked, so they are consumed even when RecItem
                                                // fails.
                                                preLine = "";
                        postLine = "";
						if (codeResponse < 0)
						{
							//decode the error code and then throw the exception
							typeError=getCodeError(codeResponse);
							cRes=-codeResponse;
							if (cRes>10)
							{
								//System  JPOS_E_EXTENDED
								mydebug ("Jpos Exception: JPOS_E_EXTENDED, "+Integer.toString(typeError));
								throw new JposException (114, typeError);
							}
							else
							{
								//System J POS Exception
								mydebug ("Jpos Exception: "+Integer.toString(typeError));
								throw new JposException(typeError);
							}
						}
						//Code OK
						return;
					}
					// The queued object gets the filtered description and the possibly substituted
					// quantity and unitPrice, and preLine and postLine are left for a later call.
					state = 3;
					OUTPUT_ID = OUTPUT_ID + 1;
					outputID = OUTPUT_ID;
					bufferedPtrObject aPO = new bufferedPtrObject(1,2,description,price,quantity,vatInfo, unitPrice, unitName);
					aPO.privateOutId = outputID;
					asyncObjectVector.add(aPO);
					return;
				}
				mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
			}
			mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
            throw new JposException (114, 207);
		}
	//Disabled Exception
    mydebug ("Jpos Exception: JPOS_E_DISABLED");
	throw new JposException (105);
	}

	/**
	 * Discount (type 1) or surcharge (type 2) on the last item, gated by capability and type, then
	 * printerState 2, then vatInfo.
	 */
	public void printRecItemAdjustment(int adjustmentType, String description,
			long amount, int vatInfo) throws JposException 
	{
		mydebug ("Jpos method called: printRecItemAdjustment(), arguments: "+Integer.toString(adjustmentType)+","+description+","+Long.toString(amount)+","+Integer.toString(vatInfo));
        int cRes,codeResponse,typeError;
		if (deviceEnabled)
		{
			// A type passes if it is valid for either adjustment capability that is present;
			// otherwise JPOS_E_ILLEGAL is thrown before any state check.
			if (((capAmountAdjustment)&&(amountAdjustmentTypeIsCorrect(adjustmentType))) || ((capPercentAdjustment)&&(percentageAdjustmentTypeIsCorrect(adjustmentType))))
			{
				if (printerState == 2)
				{
                   if (depIsCorrect (vatInfo))
                   {
                     	description = filterString(description,false);
                     	if (!asyncMode)
                     	{
                     		resetErrorLevel ();
                     		// Preset to -1 so that an accepted type other than 1 or 2 falls into
                     		// the error path: cRes 1 gives a plain JposException from
                     		// getCodeError(-1).
                     		codeResponse = -1;
                     		switch (adjustmentType)
                     		{
                     		case 1:
		                        byte descriptionChar[] = new byte[description.length()];
				    			descriptionChar = changeCodePage(trueCodePage, description);
				    			byte preLineChar[] = new byte[preLine.length()];
				    			preLineChar = changeCodePage(trueCodePage, preLine);
                           		codeResponse = epsonCashUtil2.RecItemDiscount (descriptionChar, amount, vatInfo, preLineChar);
			                    break;
                            case 2:
                                byte descriptionChar1[] = new byte[description.length()];
				    			descriptionChar1 = changeCodePage(trueCodePage, description);
				    			byte preLineChar1[] = new byte[preLine.length()];
				    			preLineChar1 = changeCodePage(trueCodePage, preLine);
                                codeResponse = epsonCashUtil2.RecItemSurcharge (descriptionChar1, amount, vatInfo, preLineChar1);
                    			break;
						    }
                            // preLine is cleared whatever the outcome, while postLine is not used
                            // here and stays for the next item.
                            preLine = "";
						    if (codeResponse < 0)
						    {
								//decode the error code and then throw the exception
								typeError=getCodeError(codeResponse);
								cRes=-codeResponse;
								if (cRes>10)
								{
									//System  JPOS_E_EXTENDED
									mydebug ("Jpos Exception: JPOS_E_EXTENDED, "+Integer.toString(typeError));
									throw new JposException (114, typeError);
								}
								else
								{
									//System J POS Exception
									mydebug ("Jpos Exception: "+Integer.toString(typeError));
									throw new JposException(typeError);
								}
						     }
						    return;
						}
                    	// Async path queues the filtered description, adjustmentType, amount and
                    	// vatInfo under a new output ID without touching preLine.
                    	state = 3;
				        OUTPUT_ID = OUTPUT_ID + 1;
					    outputID = OUTPUT_ID;
					    bufferedPtrObject aPO = new bufferedPtrObject(2,2,adjustmentType,description,amount,vatInfo);
					    aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
					    return;
                     }
                     mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
               	     throw new JposException(106);
				}
				mydebug ("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new JposException (114, 207);
			}
			mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException (106);
		}
	//JPOS_E_DISABLED
    mydebug ("Jpos Exception: JPOS_E_DISABLED");
	throw new JposException (105);
	}

}
