/*
 * Implements the receipt, void and report methods of a JavaPOS fiscal printer service on top of
 * the native epsonCashUtil5 calls. Each method first checks deviceEnabled, then the capability
 * flags and printerState, and then takes one of two paths. With asyncMode off it converts strings
 * with changeCodePage, calls the native function, and maps any negative return code to a
 * JposException through getCodeError. With asyncMode on it marks the device busy and appends a
 * numbered bufferedPtrObject to asyncObjectVector instead. printerState is shared by all the
 * methods: each one accepts only certain values and sets new ones after a successful native call.
 * preLine and postLine hold one-shot extra text that the next synchronous refund, subtotal
 * adjustment, subtotal or total call sends and then clears.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil5;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

import static jpos.JposConst.JPOS_E_DISABLED;
import static jpos.JposConst.JPOS_E_EXTENDED;
import static jpos.JposConst.JPOS_E_ILLEGAL;
import static jpos.JposConst.JPOS_S_BUSY;
import static jpos.FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT;
import static jpos.FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE;
import static jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT;
import static jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
import static jpos.FiscalPrinterConst.FPTR_RT_DATE;
import static jpos.FiscalPrinterConst.FPTR_RT_EOD_ORDINAL;
import static jpos.FiscalPrinterConst.FPTR_RT_ORDINAL;
import static jpos.FiscalPrinterConst.JPOS_EFPTR_BAD_DATE;
import static jpos.FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT;
import static jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE;

// JavaPOS fiscal printer service. The print methods below send receipt, subtotal,
// total, void and report requests to the native library.
public class fiscalPrinterService5 extends DeviceService implements FiscalPrinterService111	{
	/**
	 * Numeric receipt state read and written by every method here. Reports need 1; refund,
	 * subtotal, subtotal adjustment and void item need 2; total and not-paid accept 2 or 3;
	 * message accepts 2, 3 or 4. Reports hold it at 10 during the native call.
	 */
	private int 									printerState;
	/**
	 * Extra text sent with the next synchronous refund or subtotal discount/surcharge call, then
	 * reset to "" so it applies to one call only.
	 */
	private String 									preLine;
	/**
	 * Extra text sent with the next synchronous subtotal or total call, then reset to "".
	 */
	private String 									postLine;
	/**
	 * Static, so the counter runs across all instances of this service; it is incremented before
	 * each queued request and copied into outputID.
	 */
	private static int 								OUTPUT_ID 		= 100;
	private int 									outputID;
	private boolean 								asyncMode;
	/**
	 * Scale for quantities: 1000 stands for one unit. A void-item quantity of 0 becomes this
	 * value, and refunds pass it as their quantity.
	 */
	private int 									quantityFactor 	= 1000;
	/**
	 * Starts as null, and every async branch adds to it, so it must be assigned before asyncMode
	 * is switched on.
	 */
	private Vector 									asyncObjectVector = null;
	/**
	 * Code page name used by changeCodePage for every string sent to the native library.
	 */
	private String 									trueCodePage	= "";

	//----------------------------------------------------------------------
	// JavaPOS: Flags Whose Values are True if the Device Supports Not Paid Amounts and Receipts
	private boolean capAmountNotPaid;
	/**
	 * printRecNotPaid goes ahead when either this flag or capAmountNotPaid is set, and is illegal
	 * only when both are false.
	 */
	private boolean capReceiptNotPaid;

	//----------------------------------------------------------------------
	// JavaPOS: Flag Whose Value is True if the Device Supports Amount Adjustments
	private boolean capAmountAdjustment;

	//----------------------------------------------------------------------
	// JavaPOS: Flag Whose Value is True if the Device Supports Percentage Adjustments
	private boolean capPercentAdjustment;

	//----------------------------------------------------------------------
	// JavaPOS: Flag Whose Value is True if the Device Supports Amount Adjustments on Subtotals
	private boolean capSubAmountAdjustment;

	//----------------------------------------------------------------------
	// JavaPOS: Flag Whose Value is True if the Device Supports Percentage Adjustments on Subtotals
	private boolean capSubPercentAdjustment;

	//----------------------------------------------------------------------
	// JavaPOS: Flag Whose Value is True if the Device Supports Subtotals
	private boolean capSubtotal;

	//----------------------------------------------------------------------
	// JavaPOS: Flag Whose Value is True if the Application Total is Checked against the Printer Total
	private boolean checkTotal;

	//----------------------------------------------------------------------
	// JavaPOS: Flag Whose Value is True if the Device Supports X Reports
	private boolean capXReport;


	//----------------------------------------------------------------------
	public void printRecMessage(String message) throws JposException
		{
		mydebug("Jpos method called: printRecMessage(), arguments: " + message);
		if(!deviceEnabled) 																													// if the device is disabled by a user, then you have to throw the exception JPOS_E_DISABLED
				{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JPOS_E_DISABLED);
				}
		// Messages are accepted in states 2, 3 or 4, a wider set than the item-level calls, which
		// need 2.
		if(printerState != 4 && printerState != 2 && printerState != 3)
				{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
				}
		// Filtered with the second argument true, while the other print methods here pass false.
		message = filterString(message, true);
		if(!asyncMode)
				{
				resetErrorLevel();
				int codeResponse = 0;
				String remaining = message;
				// Sends the message one line per native call, split at "\n": "A\nB" sends "A" and
				// then "B". A trailing newline adds no empty line. An empty message makes no
				// native call, leaves codeResponse at 0 and returns normally.
				do
					{
					String line = "";
					if(remaining.length()>0)
						{
						int newlineIndex = remaining.indexOf("\n");
						if(newlineIndex >= 0)
							{
							line = remaining.substring(0, newlineIndex);
							remaining = remaining.substring(newlineIndex+1, remaining.length());
							}
						else
							{
							line = remaining;
							remaining = "";
							}

						byte[] newBytes = new byte[line.length()];
						newBytes = changeCodePage(trueCodePage, line);
						codeResponse = epsonCashUtil5.RecMessage(newBytes);
					}
				} while(remaining.length()>0 && codeResponse >= 0); //<- This stops if codeResponse is negative.
				if(codeResponse < 0)
					{
					// Error mapping used by every synchronous path. A return of -12 has magnitude
					// 12 > 10 and is thrown as JPOS_E_EXTENDED with typeError as the extended
					// code. A return of -5 throws typeError itself as the error code.
					int typeError = getCodeError(codeResponse);
					int cRes = (0 - codeResponse);
					if(cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					} else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
			}
		else // async mode
			{
			// Queued path: the message is stored unsplit as request type 3 under the
			// receipt-ending station constant, and the new output id is attached before it is
			// appended.
			state = JPOS_S_BUSY;
			OUTPUT_ID++;
			outputID = OUTPUT_ID;
			bufferedPtrObject asyncObject = new bufferedPtrObject(3, FPTR_PS_FISCAL_RECEIPT_ENDING,
			message);
			asyncObject.privateOutId = outputID;
			asyncObjectVector.add(asyncObject);
			}
		}

	//----------------------------------------------------------------------
	public void printRecNotPaid(String description, long amount) throws JposException
		{
		mydebug("Jpos method called: printRecNotPaid(), arguments: " + description + "," + amount);
		if(!deviceEnabled) 																													// if the device is disabled by a user, then you have to throw the exception JPOS_E_DISABLED
				{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JPOS_E_DISABLED);
				}
		// A device with neither not-paid capability rejects the call before any state check.
		if(capAmountNotPaid == false && capReceiptNotPaid == false)
				{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
			}
		// The state check runs before the asyncMode branch, so queued requests are also refused
		// outside states 2 and 3.
		if(printerState != 2 && printerState != 3)
				{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
				}
		description = filterString(description, false);
		if(!asyncMode)
				{
				resetErrorLevel();
				byte[] newBytes = new byte[description.length()];
				newBytes = changeCodePage(trueCodePage, description);
				int codeResponse = epsonCashUtil5.RecNotPaid(newBytes, amount);
				if(codeResponse < 0)
					{
					int typeError = getCodeError(codeResponse);
					int cRes = ( 0 - codeResponse );
					if(cRes > 10)
						{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
						}
					else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
						}
					}
				// A return of 0 moves the receipt to state 3 and a return of 1 moves it to state
				// 4. Any other non-negative value leaves printerState unchanged.
				switch(codeResponse)
					{
					case	0:
						printerState = 3;
						break;
					case 1:
						printerState = 4;
						break;
					}
				}
			else // async mode
				{
				state = JPOS_S_BUSY;
				OUTPUT_ID++;
				outputID = OUTPUT_ID;
				bufferedPtrObject asyncObject = new bufferedPtrObject(15, FPTR_PS_FISCAL_RECEIPT, amount, description);
				asyncObject.privateOutId = outputID;
				asyncObjectVector.add(asyncObject);
				}
		}

	//----------------------------------------------------------------------
	public void printRecRefund(String description, long amount, int vatInfo) 
			throws JposException
		{
		mydebug("Jpos method called: printRecRefund(), arguments: " + description + "," + amount + "," + vatInfo);
		if(!deviceEnabled) 																													// if the device is disabled by a user, then you have to throw the exception JPOS_E_DISABLED
				{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JPOS_E_DISABLED);
				}
		// Refunds are only accepted in state 2, and vatInfo must pass depIsCorrect before anything
		// is sent.
		if(printerState != 2)
				{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
				}
		if(!depIsCorrect(vatInfo))
			{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
			}
		description = filterString(description, false);
		if(!asyncMode)
				{
				resetErrorLevel();
				byte[] newBytes1 = new byte[description.length()];
				newBytes1 = changeCodePage(trueCodePage, description);
				byte[] newBytes2 = new byte[preLine.length()];
				newBytes2 = changeCodePage(trueCodePage, preLine);
				// quantityFactor is passed as the quantity, which is one unit in the scaled
				// convention, and preLine travels as the extra text.
				int codeResponse = epsonCashUtil5.RecRefund(newBytes1, quantityFactor, amount, vatInfo, newBytes2);
				// Cleared before the return code is checked, so the pre-line is consumed even when
				// the native call fails.
				preLine = "";
				if(codeResponse < 0) {
					int typeError = getCodeError(codeResponse);
					int cRes = ( 0 - codeResponse );
					if( cRes > 10 ) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
						}
					else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
			}
		else // async mode
			{
			state = JPOS_S_BUSY;
			OUTPUT_ID++;
			outputID = OUTPUT_ID;
			// The queued request carries no preLine, and this path leaves preLine untouched for a
			// later synchronous call.
			bufferedPtrObject asyncObject = new bufferedPtrObject(6, FPTR_PS_FISCAL_RECEIPT, 
				description, amount, vatInfo);
			asyncObject.privateOutId = outputID;
			asyncObjectVector.add(asyncObject);
			}
		}

	//----------------------------------------------------------------------
	public void printRecSubtotal(long amount) throws JposException
		{
		mydebug("Jpos method called: printRecSubtotal(), arguments: " + amount);
		if(!deviceEnabled) 																													// if the device is disabled by a user, then you have to throw the exception JPOS_E_DISABLED
				{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JPOS_E_DISABLED);
				}
		// Subtotals are refused outright when capSubtotal is false, whatever the state.
		if(!capSubtotal)
			{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
			}
		if(printerState != 2)
				{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
				}
		if(!asyncMode)
				{
				resetErrorLevel();
				int checktot = 0;
				// checkTotal is passed to the native call as an int flag, 1 or 0.
				if(checkTotal)
					checktot = 1;
				byte[] newBytes = new byte[postLine.length()];
				newBytes = changeCodePage(trueCodePage, postLine);
				int codeResponse = epsonCashUtil5.RecSubtotal(newBytes, amount, checktot);
				// postLine is cleared before the error check, so it is dropped even if the
				// subtotal fails.
				postLine = "";
				if(codeResponse < 0)
					{
					int typeError = getCodeError(codeResponse);
					int cRes = ( 0 - codeResponse );
					if(cRes > 10)
						{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
						}
					else
						{
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
						}
					}
				// A return of 1 is not an error code, yet it still moves the receipt to state 4
				// and reports JPOS_EFPTR_BAD_ITEM_AMOUNT.
				if(codeResponse == 1)
					{
					printerState = 4;
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
					throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT);
					}
				}
			else // async mode
				{
				state = JPOS_S_BUSY;
				OUTPUT_ID++;
				outputID = OUTPUT_ID;
				bufferedPtrObject asyncObject = new bufferedPtrObject(8, FPTR_PS_FISCAL_RECEIPT, amount);
				asyncObject.privateOutId = outputID;
				asyncObjectVector.add(asyncObject);
				}
		}

	//----------------------------------------------------------------------
	public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount)
			throws JposException
		{
		mydebug("Jpos method called: printRecSubtotalAdjustment(), arguments: " + adjustmentType
				+ "," + description + "," + amount);
		if(!deviceEnabled) 																													// if the device is disabled by a user, then you have to throw the exception JPOS_E_DISABLED
				{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JPOS_E_DISABLED);
				}
		// Accepted when either the amount-adjustment capability with an amount type holds or the
		// percentage capability with a percentage type holds; both routes also require
		// positiveSubAdjustmentIsCorrect.
		if(!(capSubAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType) && positiveSubAdjustmentIsCorrect(adjustmentType))
			&& !(capSubPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType) && positiveSubAdjustmentIsCorrect(adjustmentType)))
			{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
			}
		if(!asyncMode)
				{
				// The state check sits inside the synchronous branch, so queued subtotal
				// adjustments are accepted in any state.
				if(printerState != 2)
						{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
						throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
						}
				resetErrorLevel();
				// Starts at -1. A type that passes the check above but matches neither case
				// reaches the error mapping with -1: magnitude 1 is not over 10, so getCodeError's
				// result is thrown as a plain error.
				int codeResponse = -1;
				switch(adjustmentType)
					{
					case FPTR_AT_AMOUNT_DISCOUNT:
							{
							byte[] newBytes1 = new byte[description.length()];
							newBytes1 = changeCodePage(trueCodePage, description);
							byte[] newBytes2 = new byte[preLine.length()];
							newBytes2 = changeCodePage(trueCodePage, preLine);
							codeResponse = epsonCashUtil5.RecSubtotalDiscount(newBytes1, amount, newBytes2);
							break;
							}
					case FPTR_AT_AMOUNT_SURCHARGE:
							{
							byte[] newBytes1 = new byte[description.length()];
							newBytes1 = changeCodePage(trueCodePage, description);
							byte[] newBytes2 = new byte[preLine.length()];
							newBytes2 = changeCodePage(trueCodePage, preLine);
							codeResponse = epsonCashUtil5.RecSubtotalSurcharge(newBytes1, amount, newBytes2);
							break;
							}
					}
				// Cleared after the switch, so preLine is consumed for every adjustment type,
				// including those that sent nothing.
				preLine = "";
				if(codeResponse < 0)
					{
					int typeError = getCodeError(codeResponse);
					int cRes = ( 0 - codeResponse );
					if(cRes > 10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
						}
					else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
						}
					}
				}
			else // async mode
				{
				state = JPOS_S_BUSY;
				OUTPUT_ID++;
				outputID = OUTPUT_ID;
				// Queued as request type 9 with a trailing 0 after the amount.
				bufferedPtrObject asyncObject = new bufferedPtrObject(9,
				 FPTR_PS_FISCAL_RECEIPT, adjustmentType, description, amount, 0);
				asyncObject.privateOutId = outputID;
				asyncObjectVector.add(asyncObject);
				}
		}

	//----------------------------------------------------------------------
	public void printRecTotal(long total, long payment, String description)
			throws JposException
		{
		mydebug("Jpos method called: printRecTotal(), arguments: " + total + "," + payment
			+ "," + description);
		if(!deviceEnabled) 																													// if the device is disabled by a user, then
			{
 			mydebug("Jpos Exception: JPOS_E_DISABLED");																// you have to throw the exception JPOS_E_DISABLED
			throw new JposException(JPOS_E_DISABLED);
			}
		// Totals are accepted in state 2 or 3, so a total can follow an earlier partial payment.
		if(printerState != 2 && printerState != 3)
				{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
			}
		description = filterString(description, false);
		if(!asyncMode)
				{
				resetErrorLevel();
				int checktot = 0;
				if(checkTotal)
					checktot = 1;
				byte[] newBytes1 = new byte[description.length()];
				newBytes1 = changeCodePage(trueCodePage, description);
				byte[] newBytes2 = new byte[postLine.length()];
				newBytes2 = changeCodePage(trueCodePage, postLine);
				// Native argument order differs from the JavaPOS signature: description, payment,
				// postLine, total, then the check flag.
				int codeResponse = epsonCashUtil5.RecTotal(newBytes1, payment, newBytes2, total, checktot);
				postLine = "";
				if(codeResponse<0)
					{
					int typeError = getCodeError(codeResponse);
					int cRes = ( 0 - codeResponse );
					if(cRes > 10)
						{
 						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
						}
					else
						{
 						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
						}
					}
				// A return of 0 moves to state 3 and 1 moves to state 4. A return of 2 also sets
				// state 4 and then throws JPOS_EFPTR_BAD_ITEM_AMOUNT.
				switch(codeResponse)
					{
					case	0:
						printerState = 3;
						break;
					case	1:
						printerState = 4;
						break;
					case	2:
 						printerState = 4;
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
						throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT);
						}
				}
			else // async mode
				{
				state = JPOS_S_BUSY;
				OUTPUT_ID++;
				outputID = OUTPUT_ID;
				bufferedPtrObject asyncObject = new bufferedPtrObject(11, FPTR_PS_FISCAL_RECEIPT,
				total, payment, description);
				asyncObject.privateOutId = outputID;
				asyncObjectVector.add(asyncObject);
				}
		}

	//----------------------------------------------------------------------
	public void printRecVoid(String description) throws JposException
		{
		mydebug("Jpos method called: printRecVoid(), arguments: " + description);
		// Voiding a receipt has no printerState check, so it is attempted in any state.
		if(!deviceEnabled) 																													// if the device is disabled by a user, then you have to throw the exception JPOS_E_DISABLED
				{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
				}
		description = filterString(description, false);
		if(!asyncMode)
				{
				resetErrorLevel();
				// The native void takes no arguments; description is carried only by the queued
				// request.
				int codeResponse = epsonCashUtil5.RecVoid();
				if(codeResponse < 0)
					{
					int typeError = getCodeError(codeResponse);
					int cRes = ( 0 - codeResponse );
					if(cRes > 10)
						{
 						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
						}
					else
						{
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
						}
				}
			  // Reached only when the native call succeeds; on an error the state is left
			  // unchanged.
			  printerState = 4;
			}
		else // async mode
			{
			state = JPOS_S_BUSY;
			OUTPUT_ID++;
			outputID = OUTPUT_ID;
			bufferedPtrObject asyncObject = new bufferedPtrObject(12, FPTR_PS_FISCAL_RECEIPT, description);
			asyncObject.privateOutId = outputID;
			asyncObjectVector.add(asyncObject);
			}
		}

	//----------------------------------------------------------------------
	public void printRecVoidItem(String description, long amount, int quantity,
		int adjustmentType, long adjustment, int vatInfo) throws JposException
		{
		mydebug("Jpos method called: printRecVoidItem(), arguments: " + description + "," + amount + "," +
			quantity + "," + adjustmentType + "," + adjustment + "," + vatInfo);
		if(!deviceEnabled) 																													// if the device is disabled by a user, then you have to throw the exception JPOS_E_DISABLED
				{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JPOS_E_DISABLED);
				}
		// The adjustment type must match a supported capability, amount or percentage, before the
		// state and VAT checks run.
		if(!( (capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType))
			|| (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)) ))
		{
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
		}

		if(printerState != 2)
		{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
		throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
		}
		if(!depIsCorrect(vatInfo))
			{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
			}
		description = filterString(description, false);
		// A quantity of zero stands for a single item, also for a queued request.
		if(quantity == 0)
			quantity = quantityFactor;
		if(!asyncMode)
				{
				// The unit price is scaled by quantityFactor before dividing, so it keeps three
				// decimals of the quantity; for example, amount 2500 and quantity 2000 give 2500 *
				// 1000 / 2000 = 1250.
				long unitPrice = (amount * quantityFactor) / quantity;
				resetErrorLevel();
				byte[] newBytes = new byte[description.length()];
				newBytes = changeCodePage(trueCodePage, description);
				// Division truncates, so amount 1000 over quantity 3000 sends unit price 333. The
				// native call gets the scaled quantity and the unit price, never the original line
				// amount.
				int codeResponse = epsonCashUtil5.RecVoidItem(newBytes, quantity, unitPrice, adjustmentType, adjustment, vatInfo);
				if(codeResponse < 0)
					{
					int typeError = getCodeError(codeResponse);
					int cRes = ( 0 - codeResponse );
					if(cRes > 10)
						{
 						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED,typeError);
						}
					else
						{
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
						}
					}
				}
			else // async mode
				{
				state = JPOS_S_BUSY;
				OUTPUT_ID++;
				outputID = OUTPUT_ID;
				// The queued request keeps the original amount and the quantity after the zero
				// substitution, not the computed unit price.
				bufferedPtrObject asyncObject = new bufferedPtrObject(13, FPTR_PS_FISCAL_RECEIPT,
				 description, amount, quantity, adjustmentType, adjustment, vatInfo);
				asyncObject.privateOutId = outputID;
				asyncObjectVector.add(asyncObject);
				}
		}

	//----------------------------------------------------------------------
	public void printReport(int reportType, String start, String end) throws JposException
		{
		mydebug("Jpos method called: printReport(), arguments: " + reportType + "," + start + "," + end);
		if(!deviceEnabled) 																													// if the device is disabled by a user, then you have to throw the exception JPOS_E_DISABLED
				{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JPOS_E_DISABLED);
				}
		// Reports need state 1 and have no async path; they always run synchronously.
		if(printerState != 1)
				{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
				}
		// Report types other than ordinal, end-of-day ordinal and date skip both branches and
		// return without printing or throwing.
		if(reportType == FPTR_RT_ORDINAL || reportType == FPTR_RT_EOD_ORDINAL)
				{
				boolean Continue = true;
				int startNum = 0;
				int endNum = 0;
				try
					{
					// Both bounds must parse as int, or the call fails with JPOS_E_ILLEGAL. Equal
					// bounds are allowed; start above end is rejected.
					startNum = Integer.parseInt(start);
					endNum = Integer.parseInt(end);
					}
				catch(NumberFormatException ex)
					{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
					}
				if(startNum > endNum)
					{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
					}
				// State 10 is held only for the duration of the native call and reset to 1 before
				// the error check, so a failed report still leaves state 1.
				printerState = 10;
				resetErrorLevel();
				int codeResponse = epsonCashUtil5.OrdinalReport(startNum, endNum);
				printerState = 1;
				if(codeResponse < 0)
					{
					int typeError = getCodeError(codeResponse);
					int cRes = ( 0 - codeResponse );
					if(cRes > 10)
						{
 						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
						}
					else
						{
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
						}
					}
				// Runs only after a successful report, because every error path above throws
				// first.
				getCurrentFiscalRecNum();
				}
			else if(reportType == FPTR_RT_DATE)
				{
				String date1 = convertDateToNativeLib(start);
				String date2 = convertDateToNativeLib(end);
				// Each converted date must be exactly 12 characters; any other length is reported
				// as JPOS_EFPTR_BAD_DATE before the printer is touched.
				if(date1.length() != 12 || date2.length() != 12)
					{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
					throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE);
					}
				printerState = 10;
				resetErrorLevel();
				byte[] newBytes1 = new byte[date1.length()];
				newBytes1 = changeCodePage(trueCodePage, date1);
				byte[] newBytes2 = new byte[date2.length()];
				newBytes2 = changeCodePage(trueCodePage, date2);
				int codeResponse = epsonCashUtil5.DateReport(newBytes1, newBytes2);
				printerState = 1;
				if(codeResponse < 0)
					{
					int typeError = getCodeError(codeResponse);
					int cRes = ( 0 - codeResponse );
					if(cRes > 10)
						{
 						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
						}
					else
						{
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
						}
					}
				getCurrentFiscalRecNum();
				}
		}

	//----------------------------------------------------------------------
	public void printXReport() throws JposException
		{
		mydebug("Jpos method called: printXReport()");
		if(!deviceEnabled) 																													// if the device is disabled by a user, then you have to throw the exception JPOS_E_DISABLED
				{
				mydebug("Jpos Exception: JPOS_E_DISABLED");
				throw new JposException(JPOS_E_DISABLED);
				}
		// Without capXReport the call fails with JPOS_E_ILLEGAL before the state check.
		if(capXReport)
				{
				if(printerState != 1)
						{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
						throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
						}
				// As with printReport, state 10 covers only the native call, and state 1 is
				// restored before any error is thrown.
				printerState = 10;
				resetErrorLevel();
				int codeResponse = epsonCashUtil5.X_report();
				printerState = 1;
				if(codeResponse < 0)
					{
					int typeError = getCodeError(codeResponse);
					int cRes = ( 0 - codeResponse );
					if(cRes > 10)
						{
 						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
						}
					else
						{
	 					mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
						}
					}
				}
			else
				{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
				}
		}


	}
