/*
 * Implements a JavaPOS fiscal printer service on top of a device layer reached through static
 * calls. Most operations log the call, check that the device is enabled, the needed capability
 * flag and the expected printerState, reset the error level, call the device, and turn a negative
 * result into a JposException. printerState tracks the document phase: non-fiscal mode moves it
 * from 1 to 9 and back, and ending a receipt (state 4) or a fiscal document (state 5) returns it
 * to 1. The slip insertion and removal calls spin until another thread writes slipPrinterStatus,
 * and the output and error queues are guarded by synchronized blocks on the queue objects.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil1;
import java.text.DecimalFormat;
import java.util.Vector;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService1 extends DeviceService implements FiscalPrinterService111  
{			
	// -----------------------------------------------------------------------
    //                              PROPERTIES
	// -----------------------------------------------------------------------
        
	// Jpos Properties
	private boolean capAdditionalLines, capAmountAdjustment, capAmountNotPaid, capCheckTotal,
					capCoverSensor, capDoubleWidth, capDuplicateReceipt, capFixedOutput,
					capHasVatTable, capIndependentHeader, capItemList, capJrnEmptySensor,
					capJrnNearEndSensor, capJrnPresent, capNonFiscalMode, capOrderAdjustmentFirst,
					capPercentAdjustment, capPositiveAdjustment, capPowerLossReport,
					capPredefinedPaymentLines, capRecEmptySensor, capRecNearEndSensor, capRecPresent,
					capReceiptNotPaid, capRemainingFiscalMemory, capSlpFiscalDocument, capSlpPresent,
					capTrainingMode;
	/**
	 * The only capability held as an int rather than a boolean, so it can carry a level rather
	 * than a yes or no.
	 */
	private int capPowerReporting;
	
	// Properties of the model
	private int printerState;
	// Slip station status: -1 unknown, 5 cover open, 7 insertion timeout, 8 removal timeout
	private volatile int slipPrinterStatus = -1;
	private int amountDecimalPlace;
        
	// Added Properties
	private boolean asyncMode;
	/**
	 * When true, endFiscalReceipt leaves fiscalRecNumber unchanged.
	 */
	private boolean rawIoEnabled = false;
        
	// Locks object for threads sync
	private Vector asyncObjectVector = new Vector();
	/**
	 * When set, clearOutput queues an idle StatusUpdateEvent after dropping the requests.
	 */
	private boolean flagWhenIdle;
	/**
	 * Holds StatusUpdateEvents built by this class, such as the idle event from clearOutput.
	 */
	private Vector eventsStatusUpdateQueue = new Vector();
	private Vector eventErrorQueue = new Vector();		
        
	/**
	 * Receipt counter kept as a four-digit zero-padded string, advanced by endFiscalReceipt.
	 */
	private String fiscalRecNumber = "0000";
	
/**
 * Starts slip insertion and blocks until slipPrinterStatus, written from another thread, reports 0
 * (inserted), 5 (cover open, thrown as 114/201) or 7 (thrown as 112 timeout), or until the wait
 * deadline passes.
 */
public void beginInsertion(int timeout) throws JposException {
	mydebug("Jpos method called: beginInsertion(), arguments: " + timeout);
        
	if (!deviceEnabled) 
	{		
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}
        
	if (!capSlpPresent || !capSlpFiscalDocument) 
	{	
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}
	
	// Clears the previous error state before the device call, so a failure reported later belongs
	// to this call.
	resetErrorLevel();
	
	// A timeout of -1 means wait indefinitely; it becomes 999999 so the same value can be passed
	// to the device and used as the wait bound.
	if (timeout == -1) 
	{
		timeout = 999999;
	}
	
	int cRes;
	int codeResponse;
	long lparam;
    
	try {
		lparam = (long)timeout;
	} catch (Exception e) {
		lparam = 0;
	}
	
	// Cleared before the device call so that a status left over from an earlier slip operation
	// cannot end the wait loop at once.
	slipPrinterStatus = -1;
	codeResponse = epsonCashUtil1.BeginInsertion(lparam);
	
	// Error mapping shared by every device call here: for example, -3 gives cRes 3 and throws
	// typeError as the error code, while -15 gives cRes 15, which is above 10, so 114
	// (JPOS_E_EXTENDED) is thrown with typeError as the extended code.
	if (codeResponse < 0) // there is an error
	{ 
		int typeError = getCodeError( codeResponse );
		
		cRes = -codeResponse;
		
		if( cRes > 10 )
		{
			mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
			throw new JposException(114, typeError);
		}
		
		mydebug("Jpos Exception: " + typeError);
		throw new JposException(typeError);
	}	
    
	// wait until the slip is inserted, the cover is opened or the insertion times out
	long deadline = System.currentTimeMillis() + lparam;
	// lparam serves both as the device timeout and as milliseconds for this deadline; with 999999
	// the loop waits about 16.7 minutes, and a timeout of 0 throws 112 as soon as the clock ticks
	// unless the status has already arrived.
	while (slipPrinterStatus != 0 &&
			slipPrinterStatus != 5 &&
			slipPrinterStatus != 7) 
	{
		// The spin ends when another thread sets slipPrinterStatus to 0, 5 or 7 (it is set to
		// -1 before the device call), or throws JPOS_E_TIMEOUT once the timeout has passed.
		if (System.currentTimeMillis() > deadline)
		{
			mydebug("Jpos Exception: JPOS_E_TIMEOUT");
			throw new JposException(112);
		}
		try {
			Thread.yield();
		} catch (Exception e) {}
	}
    
	// Only 0, 5 and 7 can reach here; 0 returns normally.
	switch (slipPrinterStatus) 
	{
		case 5:
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
			throw new JposException(114, 201);
		case 7:
			mydebug("Jpos Exception: JPOS_E_TIMEOUT");
			throw new JposException(112);
		case 0:
		default: break;
	}
}

/**
 * Item lists are not offered, so the call always throws 106 whatever vatID is.
 */
public void beginItemList(int vatID) throws JposException
{
	mydebug("Jpos method called: beginItemList(), arguments: " + vatID);
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(106);
}

/**
 * Enters non-fiscal mode; it is allowed only from state 1, and on success the state moves to 9,
 * which endNonFiscal requires.
 */
public void beginNonFiscal() throws JposException
{
	mydebug("Jpos method called: beginNonFiscal()");
        
	if (!deviceEnabled) 
	{		
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}
	
	if (!capNonFiscalMode)
	{
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}


	if (printerState != 1)
	{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
		throw new JposException(114, 207);
	}
	
	resetErrorLevel();
	
	int codeResponse = epsonCashUtil1.BeginNonFiscal();
	
	if (codeResponse >= 0) // No error
	{ 
		// The state changes only after the device accepts the command; on failure printerState
		// stays 1.
		printerState = 9;
		return;
	}
	int typeError = getCodeError( codeResponse );
	
	int cRes = -codeResponse;
	
	if( cRes > 10 )
	{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		throw new JposException(114, typeError);
	}
		
	mydebug("Jpos Exception: " + typeError);
	throw new JposException(typeError);
}

/**
 * Mirrors beginInsertion for removal: the wait ends on status 6 (removed, returns normally), 5
 * (cover open, 114/201) or 8 (removal timeout, 112), or throws 112 when the deadline passes.
 */
public void beginRemoval(int timeout) throws JposException 
{
	mydebug("Jpos method called: beginRemoval(), arguments: " + timeout);
        
	if (!deviceEnabled) 
	{	
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}
        
	if (!capSlpPresent || !capSlpFiscalDocument) 
	{
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}
	
	resetErrorLevel();

	if (timeout == -1) 
	{
		timeout = 999999;
	}
	
	int cRes;
	int codeResponse;
	long lparam;
    
	try {
		lparam = (long)timeout;
	} catch (Exception e) {
		lparam = 0;
	}
	
	// Same reset as in beginInsertion, so that only a status written after this request ends the
	// wait.
	slipPrinterStatus = -1;
	codeResponse = epsonCashUtil1.BeginRemoval(lparam);
	
	if (codeResponse < 0) // there is an error
	{ 
		int typeError = getCodeError( codeResponse );
		
		cRes = -codeResponse;
		
		if( cRes > 10 )
		{
			mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
			throw new JposException(114, typeError);
		}
			
		mydebug("Jpos Exception: " + typeError);
		throw new JposException(typeError);
	}	
    
	// wait until the slip is removed, the cover is opened or the removal times out
	long deadline = System.currentTimeMillis() + lparam;
	// Uses the same deadline arithmetic as beginInsertion; the thread busy-waits, yielding on each
	// pass, instead of sleeping.
	while (slipPrinterStatus != 5 &&
			slipPrinterStatus != 6 &&
			slipPrinterStatus != 8) 
	{
		if (System.currentTimeMillis() > deadline)
		{
			mydebug("Jpos Exception: JPOS_E_TIMEOUT");
			throw new JposException(112);
		}
		try {
			Thread.yield();
		} catch (Exception e) {}
	}
    
	switch (slipPrinterStatus) 
	{
		case 5:
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
			throw new JposException(114, 201);
		case 8:
			mydebug("Jpos Exception: JPOS_E_TIMEOUT");
			throw new JposException(112);
		case 6:
		default: break;
	}
}

/**
 * Turns training mode on from state 1; if getTrainingModeActive already reports it active, it
 * returns without calling the device.
 */
public void beginTraining() throws JposException
{
	mydebug("Jpos method called: beginTraining()");
        
	if (!deviceEnabled) 
	{		
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}
	
	if (!capTrainingMode)
	{
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	if (printerState != 1)
	{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
		throw new JposException(114, 207);
	}
	
	resetErrorLevel();
	
	// Checked after the enabled, capability and state checks, so those errors are still raised
	// even when training is already active.
	boolean actTrainingMode = this.getTrainingModeActive();
	
	if ( actTrainingMode == true)
	{
		return;
	}
	
	int codeResponse = epsonCashUtil1.BeginTraining();
	
	if (codeResponse >= 0) // No error
	{ 
		return;
	}
	
	int typeError = getCodeError( codeResponse );
	
	int cRes = -codeResponse;
	
	if( cRes > 10 )
	{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		throw new JposException(114, typeError);
	}
	
	
	mydebug("Jpos Exception: " + typeError);
	throw new JposException(typeError);
}

/**
 * Only resets the error level; the device is not contacted and the queues are untouched.
 */
public void clearError() throws JposException 
{
	mydebug("Jpos method called: clearError()");
        
	if (!deviceEnabled) 
	{	
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}
	
	resetErrorLevel();
}

public void clearOutput() throws JposException 
{
	mydebug("Jpos method called: clearOutput()");
      
	// Drops all queued asynchronous requests under the lock that guards that queue, then sets
	// state 2. No enabled check is made. The queues are created with the object.
	synchronized (asyncObjectVector) 
	{
		asyncObjectVector.clear();
		state = 2;
    	// The event carries the new state value 2 and is logged as JPOS_S_IDLE.
    	if(flagWhenIdle)
    	{
    		StatusUpdateEvent sue = new StatusUpdateEvent(this,state); 
    		eventsStatusUpdateQueue.add(sue);
    		mydebug("Status update event: JPOS_S_IDLE");
    	}
	}
    
	// Taken after the request lock is released, so the two locks are never held together.
	synchronized (eventErrorQueue) 
	{
		eventErrorQueue.clear();
	}
}

/**
 * Closes a fiscal document; only state 5 is accepted, and on success the state returns to 1, while
 * any other state throws 114/207 without calling the device.
 */
public void endFiscalDocument() throws JposException 
{
	mydebug("Jpos method called: endFiscalDocument()");
        
	if (!deviceEnabled) 
	{		
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}

	if (printerState == 5)
	{
		resetErrorLevel();
		
		int codeResponse = epsonCashUtil1.EndFiscalDocument();
		
		if (codeResponse >= 0) // No error
		{ 
			printerState = 1;
			return;
		}
		
		int typeError = getCodeError( codeResponse );
		
		int cRes = -codeResponse;
		
		if( cRes > 10 )
		{
			mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
			throw new JposException(114, typeError);
		}
		
		mydebug("Jpos Exception: " + typeError);
		throw new JposException(typeError);
	}
	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	throw new JposException(114, 207);
}

/**
 * Closes a fiscal receipt from state 4; after success the state is 1 and, unless raw I/O is
 * enabled, fiscalRecNumber is advanced by one.
 */
public void endFiscalReceipt(boolean printHeader) throws JposException
{
	mydebug("Jpos method called: endFiscalReceipt(), arguments: " + printHeader);
        
	if (!deviceEnabled) 
	{		
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}
	
	
	if (printerState != 4)
	{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
		throw new JposException(114, 207);
	}
	
	// The device takes the header flag as 1 or 0.
	int printHead = 0;
	if (printHeader) 
	{
		printHead = 1;
	}
	
	resetErrorLevel();
	// Runs after the error reset and before the device call, both here and in endNonFiscal.
	checkEndJrnRec();
	
	int codeResponse;
	codeResponse = epsonCashUtil1.EndFiscalRec(printHead);
	
	if (codeResponse >= 0) // there is no error
	{ 
		printerState = 1;
		
		// The counter advances only after the device reports success, so a failed close leaves the
		// number unchanged.
		if( rawIoEnabled == false ) {
			try
			{
				int currNum=0, nextNum=0;
				String sNextNum = "";
				
				currNum = Integer.parseInt(fiscalRecNumber);
				nextNum = currNum + 1;
				
				// The pattern pads to at least four digits: "0041" becomes 42 and then "0042", and
				// 9999 becomes "10000" because nothing is truncated; a parse failure is swallowed
				// and leaves the old string in place.
				DecimalFormat formatter = new DecimalFormat("0000") ;
				sNextNum = formatter.format( nextNum );
				
				fiscalRecNumber=sNextNum;
			}
			catch(Exception e) { }
		}
		
		return;
	}
	
	int typeError = getCodeError( codeResponse );
	
	int cRes = -codeResponse;
	
	if( cRes > 10 )
	{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		throw new JposException(114, typeError);
	}
	
	mydebug("Jpos Exception: " + typeError);
	throw new JposException(typeError);
}

/**
 * Fixed output is not offered; the call always throws 106.
 */
public void endFixedOutput() throws JposException
{
	mydebug("Jpos method called: endFixedOutput()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(106);
}

/**
 * Finishes slip insertion and then reads slipPrinterStatus as last written by the other thread,
 * without resetting it first.
 */
public void endInsertion() throws JposException 
{
	mydebug("Jpos method called: endInsertion()");
        
	if (!deviceEnabled) 
	{		
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}
    
	if (!capSlpPresent || !capSlpFiscalDocument)
	{
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}
	
	resetErrorLevel();
	
	int codeResponse = epsonCashUtil1.EndInsertion();
	
	if (codeResponse < 0) // there is an error
	{ 
		int typeError = getCodeError( codeResponse );
		
		int cRes = -codeResponse;
		
		if( cRes > 10 )
		{
			mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
			throw new JposException(114, typeError);
		}
		
		mydebug("Jpos Exception: " + typeError);
		throw new JposException(typeError);
	}	
    
	// Here status 7 is reported as 114/204 (JPOS_EFPTR_SLP_EMPTY), while beginInsertion reports
	// the same value as a plain timeout; 0 and any other value return normally.
	switch (slipPrinterStatus) 
	{
		case 5:
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
			throw new JposException(114, 201);
		case 7:
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
			throw new JposException(114, 204);
		case 0:
		default: break;
	}
}

/**
 * Always throws 106, matching beginItemList.
 */
public void endItemList() throws JposException
{
	mydebug("Jpos method called: endItemList()");
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	throw new JposException(106);
}

/**
 * Leaves non-fiscal mode; it requires state 9, which is set only by a successful beginNonFiscal,
 * and on success returns the state to 1.
 */
public void endNonFiscal() throws JposException
{
	mydebug("Jpos method called: endNonFiscal()");
        
	if (!deviceEnabled) 
	{		
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}
	
	if (!capNonFiscalMode)
	{
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	if (printerState != 9)
	{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
		throw new JposException(114, 207);
	}
	
	resetErrorLevel();
	checkEndJrnRec();
	
	int codeResponse = epsonCashUtil1.EndNonFiscal();
	
	if (codeResponse >= 0) // No error
	{ 
		printerState = 1;
		return;
	}
	
	int typeError = getCodeError( codeResponse );
	
	int cRes = -codeResponse;
	
	if( cRes > 10 )
	{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		throw new JposException(114, typeError);
	}
	
	mydebug("Jpos Exception: " + typeError);
	throw new JposException(typeError);
}

/**
 * Finishes slip removal and then checks the last slip status: 5 throws 114/201, 9 throws 114/205
 * (JPOS_EFPTR_SLP_FORM), and anything else returns normally.
 */
public void endRemoval() throws JposException
{
	mydebug("Jpos method called: endRemoval()");
        
	if (!deviceEnabled) 
	{		
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}
    
	if (!capSlpPresent || !capSlpFiscalDocument)
	{
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}
	
	resetErrorLevel();
	
	int codeResponse = epsonCashUtil1.EndRemoval();
	
	if (codeResponse < 0) // there is an error
	{ 
		int typeError = getCodeError( codeResponse );
		
		int cRes = -codeResponse;
		
		if( cRes > 10 )
		{
			mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
			throw new JposException(114, typeError);
		}
		
		mydebug("Jpos Exception: " + typeError);
		throw new JposException(typeError);
	}	
    
	switch (slipPrinterStatus) 
	{
		case 5:
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
			throw new JposException(114, 201);
		case 9:
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_FORM");
			throw new JposException(114, 205);
		case 0:
		default: break;
	}
}

/**
 * Turns training mode off from state 1; it returns without a device call when
 * getTrainingModeActive reports it already off.
 */
public void endTraining() throws JposException
{
	mydebug("Jpos method called: endTraining()");
        
	if (!deviceEnabled) 
	{		
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}
	
	if (!capTrainingMode)
	{
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	if (printerState != 1)
	{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
		throw new JposException(114, 207);
	}
	
	resetErrorLevel();
	
	boolean actTrainingMode = this.getTrainingModeActive();
	
	if ( actTrainingMode == false)
	{
		return;
	}
	
	int codeResponse = epsonCashUtil1.EndTraining();
	
	if (codeResponse >= 0) // No error
	{ 
		return;
	}
	
	int typeError = getCodeError( codeResponse );
	
	int cRes = -codeResponse;

	
	if( cRes > 10 )
	{
		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
		throw new JposException(114, typeError);
	}
	
	mydebug("Jpos Exception: " + typeError);
	throw new JposException(typeError);
}

/**
 * Unlike the other property getters shown, this one requires the device to be enabled and throws
 * 105 otherwise.
 */
public int getAmountDecimalPlace() throws JposException 
{
	mydebug("Jpos method called: getAmountDecimalPlace()");
        
	if (!deviceEnabled) 
	{		
		mydebug("Jpos Exception: JPOS_E_DISABLED");
		throw new JposException(105);
	}

    	return amountDecimalPlace;
}

/**
 * Returns the stored flag with no enabled check, as the capability getters below do.
 */
public boolean getAsyncMode() throws JposException 
{
	mydebug("Jpos method called: getAsyncMode()");
    	return asyncMode;
}

/**
 * Each capability getter logs the call and returns its field; none of them checks whether the
 * device is enabled or open.
 */
public boolean getCapAdditionalLines() throws JposException 
{
	mydebug("Jpos method called: getCapAdditionalLines()");
    	return capAdditionalLines;
}

public boolean getCapAmountAdjustment() throws JposException 
{
	mydebug("Jpos method called: getCapAmountAdjustment()");
    	return capAmountAdjustment;
}

public boolean getCapAmountNotPaid() throws JposException 
{
	mydebug("Jpos method called: getCapAmountNotPaid()");
    	return capAmountNotPaid;
}

public boolean getCapCheckTotal() throws JposException 
{
	mydebug("Jpos method called: getCapCheckTotal()");
    	return capCheckTotal;
}

public boolean getCapCoverSensor() throws JposException 
{
	mydebug("Jpos method called: getCapCoverSensor()");
    	return capCoverSensor;
}

public boolean getCapDoubleWidth() throws JposException 
{
	mydebug("Jpos method called: getCapDoubleWidth()");
    	return capDoubleWidth;
}

public boolean getCapDuplicateReceipt() throws JposException 
{
	mydebug("Jpos method called: getCapDuplicateReceipt()");
    	return capDuplicateReceipt;
}

public boolean getCapFixedOutput() throws JposException 
{
	mydebug("Jpos method called: getCapFixedOutput()");
    	return capFixedOutput;
}

public boolean getCapHasVatTable() throws JposException 
{
	mydebug("Jpos method called: getCapHasVatTable()");
    	return capHasVatTable;
}

public boolean getCapIndependentHeader() throws JposException 
{
	mydebug("Jpos method called: getCapIndependentHeader()");
    	return capIndependentHeader;
}

public boolean getCapItemList() throws JposException 
{
	mydebug("Jpos method called: getCapItemList()");
    	return capItemList;
}

public boolean getCapJrnEmptySensor() throws JposException 
{
	mydebug("Jpos method called: getCapJrnEmptySensor()");
    	return capJrnEmptySensor;
}

public boolean getCapJrnNearEndSensor() throws JposException 
{
	mydebug("Jpos method called: getCapJrnNearEndSensor()");
    	return capJrnNearEndSensor;
}

public boolean getCapJrnPresent() throws JposException 
{
	mydebug("Jpos method called: getCapJrnPresent()");
    	return capJrnPresent;
}

public boolean getCapNonFiscalMode() throws JposException 
{
	mydebug("Jpos method called: getCapNonFiscalMode()");
    	return capNonFiscalMode;
}

public boolean getCapOrderAdjustmentFirst() throws JposException 
{
	mydebug("Jpos method called: getCapOrderAdjustmentFirst()");
    	return capOrderAdjustmentFirst;
}

public boolean getCapPercentAdjustment() throws JposException 
{
	mydebug("Jpos method called: getCapPercentAdjustment()");
    	return capPercentAdjustment;
}

public boolean getCapPositiveAdjustment() throws JposException 
{
	mydebug("Jpos method called: getCapPositiveAdjustment()");
    	return capPositiveAdjustment;
}

public boolean getCapPowerLossReport() throws JposException 
{
	mydebug("Jpos method called: getCapPowerLossReport()");
    	return capPowerLossReport;
}

/**
 * Returns the int power-reporting level rather than a flag.
 */
public int getCapPowerReporting() throws JposException 
{
	mydebug("Jpos method called: getCapPowerReporting()");
    	return capPowerReporting;
}

public boolean getCapPredefinedPaymentLines() throws JposException 
{
	mydebug("Jpos method called: getCapPredefinedPaymentLines()");
    	return capPredefinedPaymentLines;
}

public boolean getCapRecEmptySensor() throws JposException 
{
	mydebug("Jpos method called: getCapRecEmptySensor()");
    	return capRecEmptySensor;
}

public boolean getCapRecNearEndSensor() throws JposException 
{
	mydebug("Jpos method called: getCapRecNearEndSensor()");
    	return capRecNearEndSensor;
}

public boolean getCapRecPresent() throws JposException 
{
	mydebug("Jpos method called: getCapRecPresent()");
    	return capRecPresent;
}

public boolean getCapReceiptNotPaid() throws JposException 
{
	mydebug("Jpos method called: getCapReceiptNotPaid()");
    	return capReceiptNotPaid;
}

/**
 * Like the other capability getters, it returns the stored flag without asking the device.
 */
public boolean getCapRemainingFiscalMemory() throws JposException 
{
	mydebug("Jpos method called: getCapRemainingFiscalMemory()");
    	return capRemainingFiscalMemory;
}

}
