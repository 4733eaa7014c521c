/*
 * Implements the JavaPOS FiscalPrinterService111 interface on top of DeviceService by checking the
 * enabled flag, a capability flag and the numeric printerState before each call. Calls that pass
 * are forwarded to static methods of epsonCashUtil6, and any negative return code becomes a
 * JposException. The methods move a shared document state: beginNonFiscal moves it from 1 to 9,
 * and the end methods for non-fiscal text, fiscal documents and fiscal receipts return it to 1.
 * The slip insertion and removal methods poll the volatile slipPrinterStatus until it reaches an
 * exit value or the deadline passes. clearOutput empties the async and error queues and may queue
 * an idle status event.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil6;
import java.text.DecimalFormat;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Each public JavaPOS method logs its name and arguments through mydebug before any check, so the
 * trace also records calls that then throw.
 */
public class fiscalPrinterService6 extends DeviceService implements FiscalPrinterService111
{
	//
	// external variables
	//
	private boolean	capAdditionalLines ;
	/**
	 * Capability flags that the getCap methods return unchanged; some also gate methods, and a
	 * false gate makes the method throw JPOS_E_ILLEGAL instead of reaching the device.
	 */
	private boolean	capAmountAdjustment ;
	private boolean	capAmountNotPaid ;
	private boolean	capCheckTotal ;
	private boolean	capCoverSensor ;
	private boolean	capDoubleWidth ;
	private boolean	capDuplicateReceipt ;
	private boolean	capFixedOutput ;
	private boolean	capHasVatTable ;
	private boolean	capIndependentHeader ;
	private boolean	capItemList ;
	private boolean	capJrnEmptySensor ;
	private boolean	capJrnNearEndSensor ;
	private boolean	capJrnPresent ;
	private boolean	capNonFiscalMode ;
	private boolean	capOrderAdjustmentFirst ;
	private boolean	capPercentAdjustment ;
	private boolean	capPositiveAdjustment ;
	private boolean	capPowerLossReport ;
	private boolean	capPredefinedPaymentLines ;
	private boolean	capRecEmptySensor ;
	private boolean	capRecNearEndSensor ;
	private boolean	capRecPresent ;
	private boolean	capReceiptNotPaid ;
	private boolean	capRemainingFiscalMemory ;
	/**
	 * Both this flag and capSlpPresent must be true for beginInsertion, endInsertion, beginRemoval
	 * and endRemoval to run.
	 */
	private boolean	capSlpFiscalDocument ;
	private boolean	capSlpPresent ;
	private boolean	capTrainingMode ;
	/**
	 * When true, clearOutput queues a StatusUpdateEvent carrying JPOS_S_IDLE after it empties the
	 * async queue.
	 */
	private boolean flagWhenIdle ;
	private boolean	asyncMode ;
	
	private int	capPowerReporting ; 
	/**
	 * Document state compared before each document call: beginNonFiscal, beginTraining and
	 * endTraining need 1; endNonFiscal needs 9, endFiscalDocument needs 5 and endFiscalReceipt
	 * needs 4; each successful end call sets it back to 1.
	 */
	private int printerState ;
	/**
	 * Returned by getAmountDecimalPlace only while the device is enabled.
	 */
	private int amountDecimalPlace ;
	/**
	 * Volatile, so the polling loops in beginInsertion and beginRemoval read the latest stored
	 * value on every pass instead of a cached one.
	 */
	private volatile int slipPrinterStatus = -1 ;

	//
	// queue vectors for the async behavior
	//
	private Vector asyncObjectVector = null ;
	/**
	 * clearOutput adds to the status queue and empties the error queue, locking each queue on its
	 * own monitor.
	 */
	private Vector eventsStatusUpdateQueue = null ;
	private Vector eventErrorQueue = null ;

	//
	// fiscal receipt counter, advanced here while RawIO is off
	//
	private String fiscalRecNumber = "0000" ;
	/**
	 * While false, each successful endFiscalReceipt advances fiscalRecNumber by one; while true
	 * the counter is left alone.
	 */
	private boolean rawIoEnabled = false ;

	/**
	 * Starts slip insertion through the device and then blocks the caller until the slip status
	 * reports success, an open cover or a device timeout, or until the local deadline passes.
	 */
	public void beginInsertion( int timeout)
				throws JposException{
		
		mydebug( "Jpos method called: beginInsertion(), arguments: " + timeout ) ;
			
		if( deviceEnabled == true) {
			if( capSlpPresent && capSlpFiscalDocument){
				resetErrorLevel();
				// A timeout of -1 is turned into a 999999 ms wait, so the deadline below is always
				// finite.
				if (timeout == -1){
					timeout = 999999;
				}
                // Widening the int to long cannot fail, so lparam always ends up equal to the
                // adjusted timeout.
                long lparam = 0;
                try{
                    lparam = timeout;
                }catch (Exception e){
                    lparam=0;
                }
				// Clearing the status before the device call means a stale exit value from an
				// earlier slip operation cannot end the wait early.
				slipPrinterStatus = -1 ;
				int	codeResponse = epsonCashUtil6.BeginInsertion(lparam);
				// Error codes are negated to choose the exception form: -12 gives 12, which is
				// above 10, so typeError goes out as the extended code of JPOS_E_EXTENDED; -3
				// gives 3 and becomes the plain error code.
				if( codeResponse < 0) {
					int	typeError = getCodeError(codeResponse);
					int cRes = codeResponse; cRes = -cRes;
					if (cRes > 10)	{
						mydebug( "Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}	else	{
						mydebug( "Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
				else{
					// Busy-waits, yielding the thread, until slipPrinterStatus becomes 0, 5 or 7.
					// The loop throws JPOS_E_TIMEOUT once the requested timeout has passed.
					// The field is set to -1 before the device call, which is not an exit value.
					long deadline = System.currentTimeMillis() + lparam;
					while (slipPrinterStatus != 0 && slipPrinterStatus != 5 && slipPrinterStatus != 7 ){
						// A negative timeout other than -1 puts the deadline in the past, so the
						// first check throws JPOS_E_TIMEOUT unless the status already holds an
						// exit value.
						if (System.currentTimeMillis() > deadline){
							mydebug( "Jpos Exception: JPOS_E_TIMEOUT");
							throw new JposException(JposConst.JPOS_E_TIMEOUT);
						}
						try{
							Thread.yield();      // waits for the slip status to change
						}catch(Exception e){
						}
					}
					// Status 0 returns normally, 5 becomes JPOS_EFPTR_COVER_OPEN and 7 becomes
					// JPOS_E_TIMEOUT.
					switch (slipPrinterStatus){
						case 0:										
							break;
						case 5:										
							mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
							throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
						case 7:
							mydebug( "Jpos Exception: JPOS_E_TIMEOUT");
							throw new JposException(JposConst.JPOS_E_TIMEOUT);
						default:
							break;
					}			

				}
					
			} else {
					mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
					throw new JposException(JposConst.JPOS_E_ILLEGAL) ;
			}
		} else{
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}


	/**
	 * Item lists are not supported: the call always throws JPOS_E_ILLEGAL, whatever the device
	 * state.
	 */
	public void beginItemList(int vatID)
				throws JposException{
		mydebug( "Jpos method called: beginItemList(), arguments: " + vatID ) ;
		mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
		throw new JposException(JposConst.JPOS_E_ILLEGAL) ;
	}
	
	/**
	 * Opens non-fiscal printing only from state 1; on a non-negative device response the state
	 * becomes 9, which endNonFiscal then requires.
	 */
	public void beginNonFiscal()
				throws JposException{
		mydebug( "Jpos method called: beginNonFiscal()" ) ;
		if( deviceEnabled == true) {
			if ( capNonFiscalMode == true)	{
				if ( printerState == 1)	{
					resetErrorLevel();
					int	codeResponse = epsonCashUtil6.BeginNonFiscal();
					if( codeResponse >= 0){
						printerState = 9;
					}
					else {
						int	typeError = getCodeError(codeResponse);
						int cRes = codeResponse; cRes = -cRes;
						if (cRes > 10)	{
							mydebug( "Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						}	else	{
							mydebug( "Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					}
				}	else	{
					mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE") ;
					throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE) ;
				}
			} else {
				mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
				throw new JposException(JposConst.JPOS_E_ILLEGAL) ;
			}
		} else {
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}


	/**
	 * Mirrors beginInsertion for slip removal, with the same timeout handling and error mapping
	 * but with a different set of exit status values.
	 */
	public void beginRemoval( int	timeout)
				throws JposException{
		
		mydebug( "Jpos method called: beginRemoval(), arguments: " + timeout ) ;
			
		if( deviceEnabled == true) {
			if( capSlpPresent && capSlpFiscalDocument){
				resetErrorLevel();
				if (timeout == -1){
					timeout = 999999;
				}
                long lparam = 0;
                try{
                    lparam = timeout;
                }catch (Exception e){
                    lparam=0;
                }
				// Reset for the same reason as in beginInsertion, so only a status written after
				// this call can end the loop.
				slipPrinterStatus = -1 ;
				int	codeResponse = epsonCashUtil6.BeginRemoval(lparam);
				if( codeResponse < 0) {
					int	typeError = getCodeError(codeResponse);
					int cRes = codeResponse; cRes = -cRes;
					if (cRes > 10)	{
						mydebug( "Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}	else	{
						mydebug( "Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
				else{
					// The loop exits only on status 5, 6 or 8, unlike beginInsertion, which exits
					// on 0, 5 or 7.
					long deadline = System.currentTimeMillis() + lparam;
					while (slipPrinterStatus != 5 && slipPrinterStatus != 6 && slipPrinterStatus != 8 ){
						if (System.currentTimeMillis() > deadline){
							mydebug( "Jpos Exception: JPOS_E_TIMEOUT");
							throw new JposException(JposConst.JPOS_E_TIMEOUT);
						}
						try{
							Thread.yield();      // waits for the slip status to change
						}catch(Exception e){
						}
					}
					// Status 6 is the success case here; 5 becomes JPOS_EFPTR_COVER_OPEN and 8
					// becomes JPOS_E_TIMEOUT.
					switch (slipPrinterStatus){
						case 5:										
							mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
							throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
						case 6:										
							break;
						case 8:
							mydebug( "Jpos Exception: JPOS_E_TIMEOUT");
							throw new JposException(JposConst.JPOS_E_TIMEOUT);
						default:
							break;
					}			

				}
					
			} else {
					mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
					throw new JposException(JposConst.JPOS_E_ILLEGAL) ;
			}
		} else{
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}


	/**
	 * Enters training mode only from state 1, and printerState is not changed on success.
	 */
	public void beginTraining()
				throws JposException{
		mydebug( "Jpos method called: beginTraining()" ) ;
		if( deviceEnabled == true)	{
			if( capTrainingMode == true)	{
				if ( printerState == 1)	{
					resetErrorLevel();
					boolean actTrainingMode = false ;
					// If training mode is already active, the method returns without calling the
					// device, so repeated calls do nothing.
					actTrainingMode = getTrainingModeActive();
					if (actTrainingMode == true)	{
						return;
					}
					int	codeResponse = epsonCashUtil6.BeginTraining();
					if( codeResponse < 0)	{
						int	typeError = getCodeError(codeResponse);
						int cRes = codeResponse; cRes = -cRes;
						if (cRes > 10)	{
							mydebug( "Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						}	else	{
							mydebug( "Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					}
				}	else	{
					mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE") ;
					throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE) ;
				}
			} else {
				mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
				throw new JposException(JposConst.JPOS_E_ILLEGAL) ;
			}
		} else {
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}


	/**
	 * Resets the error level only while enabled; a disabled device gets JPOS_E_DISABLED.
	 */
	public void clearError()
				throws JposException{
		mydebug( "Jpos method called: clearError()" ) ;
		if( deviceEnabled == true)	{
			resetErrorLevel();
		} else {
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}
	
	/**
	 * Does not check deviceEnabled, so it empties the queues and sets the state to idle even on a
	 * disabled device.
	 */
	public void clearOutput()
				throws JposException{
		mydebug( "Jpos method called: clearOutput()" ) ;
        // The idle state change and the optional event happen under the same lock as the queue
        // clear, so other users of asyncObjectVector see both together.
        synchronized( asyncObjectVector )
		{   
            asyncObjectVector.clear();
			// setta lo stato a IDLE
			state = JposConst.JPOS_S_IDLE;
			// The event is added to eventsStatusUpdateQueue and not fired here, so delivery
			// depends on whatever reads that queue.
			if( flagWhenIdle == true)
			{
				StatusUpdateEvent sue = new StatusUpdateEvent( this, state);
				eventsStatusUpdateQueue.add( sue);
				mydebug( "Status update event: JPOS_S_IDLE");
			}
        }
		// drop any pending error events
		synchronized( eventErrorQueue )
		{   
            eventErrorQueue.clear();
        }		
	}

	/**
	 * Closes a fiscal document only from state 5; on a device error the state stays 5, so the call
	 * can be retried.
	 */
	public void endFiscalDocument()
				throws JposException{
		
		mydebug( "Jpos method called: endFiscalDocument()" ) ;
					
		if( deviceEnabled == true)
		{
			if( printerState == 5)
			{
				resetErrorLevel();
                int	codeResponse = epsonCashUtil6.EndFiscalDocument();
				if( codeResponse >= 0)
				{
					printerState = 1;
				}
				else
				{
					int	typeError = getCodeError(codeResponse);
					int cRes = codeResponse; cRes = -cRes;
					if (cRes > 10)	{
					mydebug( "Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
					else{
						mydebug( "Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
			}
			else
			{
				mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE") ;
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE) ;
			}
		}
		else {
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}

	/**
	 * Closes a fiscal receipt only from state 4, passes the header choice to the device, and on
	 * success returns the state to 1.
	 */
	public void endFiscalReceipt( boolean	printHeader)
				throws JposException{
		
		mydebug( "Jpos method called: endFiscalReceipt(), arguments: " + printHeader ) ;
			
		if( deviceEnabled == true)
		{
			if( printerState == 4)
			{
				// The device call takes an int flag: 1 when printHeader is true, otherwise 0.
				int header = 0;
				if (printHeader == true)
				{
					header = 1;
				}
				resetErrorLevel();
				checkEndJrnRec();
                int	codeResponse = epsonCashUtil6.EndFiscalRec(header); 
				if( codeResponse >= 0)
				{
					// Only a successful close returns the state to 1 and advances the receipt
					// number; on failure both stay unchanged.
					printerState = 1;
					// Example: "0041" parses to 41, becomes 42 and is formatted back as "0042".
					if(rawIoEnabled == false){
						try{	
							int currNum = 0;
							int nextNum = 0;
							String sNextNum = "";
							DecimalFormat formatter;
							currNum = Integer.parseInt(fiscalRecNumber);
							nextNum = currNum + 1;
							// The pattern sets a minimum of four digits but no maximum, so 9999
							// advances to "10000" instead of wrapping.
							formatter = new DecimalFormat("0000");
							sNextNum = formatter.format(nextNum);
							fiscalRecNumber = sNextNum;
						}catch(Exception e){}
					}
				}
				else
				{
					int	typeError = getCodeError(codeResponse);
					int cRes = codeResponse; cRes = -cRes;
					if (cRes > 10)	{
					mydebug( "Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
					else{
						mydebug( "Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
			}
			else
			{
				mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE") ;
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE) ;
			}
		}
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}

    /**
     * Fixed output is not supported: the call always throws JPOS_E_ILLEGAL.
     */
    public void endFixedOutput() throws JposException {

		mydebug("Jpos method called: endFixedOutput()");

		mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
		throw new JposException(JposConst.JPOS_E_ILLEGAL) ;

	}

	
	/**
	 * Ends slip insertion without waiting; it checks whatever slipPrinterStatus holds right after
	 * the device call returns.
	 */
	public void endInsertion()
				throws JposException{

		mydebug( "Jpos method called: endInsertion()" ) ;
					
		if( deviceEnabled == true)	{
			if( capSlpPresent && capSlpFiscalDocument){
				resetErrorLevel();
				int	codeResponse = epsonCashUtil6.EndInsertion();
				if( codeResponse < 0) {
					int	typeError = getCodeError(codeResponse);
					int cRes = codeResponse; cRes = -cRes;
					if (cRes > 10)	{
						mydebug( "Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}	else	{
						mydebug( "Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
				else{
					// Status 5 becomes JPOS_EFPTR_COVER_OPEN and 7 becomes JPOS_EFPTR_SLP_EMPTY; 6
					// and any other value return normally.
					switch (slipPrinterStatus){
						case 5:										
							mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
							throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
						case 6:										
							break;
						case 7:
							mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
							throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY);
						default:
							break;
					}			
				}
			} else{
					mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
					throw new JposException(JposConst.JPOS_E_ILLEGAL) ;
			}
		} else{
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}

	/**
	 * Always throws JPOS_E_ILLEGAL, matching beginItemList.
	 */
	public void endItemList()
				throws JposException{
		mydebug( "Jpos method called: endItemList()" ) ;
		mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
		throw new JposException(JposConst.JPOS_E_ILLEGAL) ;
	}
	
	/**
	 * Closes non-fiscal printing only from state 9, the state set by beginNonFiscal, and returns
	 * it to 1 on success.
	 */
	public void endNonFiscal()
				throws JposException{
		mydebug( "Jpos method called: endNonFiscal()" ) ;
		if( deviceEnabled == true)	{
			if ( capNonFiscalMode == true)	{
				if ( printerState == 9)	{
					resetErrorLevel();
					checkEndJrnRec();
					int	codeResponse = epsonCashUtil6.EndNonFiscal();
					if( codeResponse >= 0)	{
						printerState = 1 ;
					}	else	{
						int	typeError = getCodeError(codeResponse);
						int cRes = codeResponse; cRes = -cRes;
						if (cRes > 10)	{
							mydebug( "Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						}	else	{
							mydebug( "Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					}
				}	else	{
					mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE") ;
					throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE) ;
				}
			}	else	{
				mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
				throw new JposException(JposConst.JPOS_E_ILLEGAL) ;
			}
		} else	{
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}

	/**
	 * Ends slip removal without waiting and checks the current slip status once after the device
	 * call.
	 */
	public void endRemoval()
				throws JposException{

		mydebug( "Jpos method called: endRemoval()" ) ;
					
		if( deviceEnabled == true)	{
			if( capSlpPresent && capSlpFiscalDocument){
				resetErrorLevel();
				int	codeResponse = epsonCashUtil6.EndRemoval();
				if( codeResponse < 0) {
					int	typeError = getCodeError(codeResponse);
					int cRes = codeResponse; cRes = -cRes;
					if (cRes > 10)	{
						mydebug( "Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}	else	{
						mydebug( "Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
				else{
					// Status 5 becomes JPOS_EFPTR_COVER_OPEN and 9 becomes JPOS_EFPTR_SLP_FORM;
					// any other value, including -1, returns normally.
					switch (slipPrinterStatus){
						case 5:										
							mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
							throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
						case 9:
							mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_FORM");
							throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_SLP_FORM);
						default:
							break;
					}			
				}
			} else{
					mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
					throw new JposException(JposConst.JPOS_E_ILLEGAL) ;
			}
		} else{
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}
	
	/**
	 * Leaves training mode under the same enabled, capability and state-1 checks as beginTraining.
	 */
	public void endTraining()
				throws JposException{
		mydebug( "Jpos method called: endTraining()" ) ;
		if( deviceEnabled == true)	{
			if( capTrainingMode == true) {
				if ( printerState == 1)	{
					resetErrorLevel();
					boolean actTrainingMode = false ;
					actTrainingMode = getTrainingModeActive();
					// If training mode is not active, the method returns without calling the
					// device, so calling it outside training does nothing.
					if (actTrainingMode == false)	{
						return;
					}
					int	codeResponse = epsonCashUtil6.EndTraining();
					if( codeResponse < 0) {
						int	typeError = getCodeError(codeResponse);
						int cRes = codeResponse; cRes = -cRes;
						if (cRes > 10)	{
							mydebug( "Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
						}	else	{
							mydebug( "Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					}
				}	else	{
					mydebug( "Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE") ;
					throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE) ;
				}
			}	else	{
				mydebug( "Jpos Exception: JPOS_E_ILLEGAL") ;
				throw new JposException(JposConst.JPOS_E_ILLEGAL) ;
			}
		} else	{
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}


	/**
	 * Unlike the capability getters, this one needs an enabled device and throws JPOS_E_DISABLED
	 * otherwise.
	 */
	public int getAmountDecimalPlace( )
				throws JposException{
		mydebug( "Jpos method called: getAmountDecimalPlace()" ) ;
		if( deviceEnabled == true) 					
			return amountDecimalPlace ;
		else
		{
			mydebug( "Jpos Exception: JPOS_E_DISABLED") ;
			throw new JposException(JposConst.JPOS_E_DISABLED) ;
		}
	
	}

	/**
	 * Returns the flag without checking deviceEnabled.
	 */
	public boolean getAsyncMode( )
				throws JposException{
		mydebug( "Jpos method called: getAsyncMode()" ) ;
		return asyncMode ;
	
	}

	/**
	 * This getter and the getCap getters after it only log the call and return their field, with
	 * no enabled check.
	 */
	public boolean getCapAdditionalLines( )
				throws JposException{
		mydebug( "Jpos method called: getCapAdditionalLines()" ) ;
		return capAdditionalLines ;
	
	}

	public boolean getCapAmountAdjustment( )
				throws JposException{
		mydebug( "Jpos method called: getCapAmountAdjustment()" ) ;
		return capAmountAdjustment ;
	
	}

	public boolean getCapAmountNotPaid( )
				throws JposException{
		mydebug( "Jpos method called: getCapAmountNotPaid()" ) ;
		return capAmountNotPaid ;
	
	}

	public boolean getCapCheckTotal( )
				throws JposException{
		mydebug( "Jpos method called: getCapCheckTotal()" ) ;
		return capCheckTotal ;
	
	}

	public boolean getCapCoverSensor( )
				throws JposException{
		mydebug( "Jpos method called: getCapCoverSensor()" ) ;
		return capCoverSensor ;
	
	}

	public boolean getCapDoubleWidth( )
				throws JposException{
		mydebug( "Jpos method called: getCapDoubleWidth()" ) ;
		return capDoubleWidth ;
	
	}

	public boolean getCapDuplicateReceipt( )
				throws JposException{
		mydebug( "Jpos method called: getCapDuplicateReceipt()" ) ;
		return capDuplicateReceipt ;
	
	}

	public boolean getCapFixedOutput( )
				throws JposException{
		mydebug( "Jpos method called: getCapFixedOutput()" ) ;
		return capFixedOutput ;
	
	}

	public boolean getCapHasVatTable( )
				throws JposException{
		mydebug( "Jpos method called: getCapHasVatTable()" ) ;
		return capHasVatTable ;
	
	}

	public boolean getCapIndependentHeader( )
				throws JposException{
		mydebug( "Jpos method called: getCapIndependentHeader()" ) ;
		return capIndependentHeader ;
	
	}

	public boolean getCapItemList( )
				throws JposException{
		mydebug( "Jpos method called: getCapItemList()" ) ;
		return capItemList ;
	
	}

	public boolean getCapJrnEmptySensor( )
				throws JposException{
		mydebug( "Jpos method called: getCapJrnEmptySensor()" ) ;
		return capJrnEmptySensor ;
	
	}

	public boolean getCapJrnNearEndSensor( )
				throws JposException{
		mydebug( "Jpos method called: getCapJrnNearEndSensor()" ) ;
		return capJrnNearEndSensor ;
	}

	public boolean getCapJrnPresent( )
				throws JposException{
		mydebug( "Jpos method called: getCapJrnPresent()" ) ;
		return capJrnPresent ;
	
	}
	   
	public boolean getCapNonFiscalMode( )
				throws JposException{
		mydebug( "Jpos method called: getCapNonFiscalMode()" ) ;
		return capNonFiscalMode ;
	
	}

	public boolean getCapOrderAdjustmentFirst( )
				throws JposException{
		mydebug( "Jpos method called: getCapOrderAdjustmentFirst()" ) ;
		return capOrderAdjustmentFirst ;
	
	}

	public boolean getCapPercentAdjustment( )
				throws JposException{
		mydebug( "Jpos method called: getCapPercentAdjustment()" ) ;
		return capPercentAdjustment ;
	
	}

	public boolean getCapPositiveAdjustment( )
				throws JposException{
		mydebug( "Jpos method called: getCapPositiveAdjustment()" ) ;
		return capPositiveAdjustment ;
	
	}

	public boolean getCapPowerLossReport( )
				throws JposException{
		mydebug( "Jpos method called: getCapPowerLossReport()" ) ;
		return capPowerLossReport ;
	
	}
	   
	/**
	 * The only capability returned as an int instead of a boolean; it is passed through unchanged.
	 */
	public int getCapPowerReporting( )
				throws JposException{
		mydebug( "Jpos method called: getCapPowerReporting()" ) ;
		return capPowerReporting ; 
	
	}
	   
	public boolean getCapPredefinedPaymentLines( )
				throws JposException{
		mydebug( "Jpos method called: getCapPredefinedPaymentLines()" ) ;
		return capPredefinedPaymentLines ;
	
	}

	public boolean getCapRecEmptySensor( )
				throws JposException{
		mydebug( "Jpos method called: getCapRecEmptySensor()" ) ;
		return capRecEmptySensor ;
	
	}

	public boolean getCapRecNearEndSensor( )
				throws JposException{
		mydebug( "Jpos method called: getCapRecNearEndSensor()" ) ;
		return capRecNearEndSensor ;
	
	}
	
	public boolean getCapRecPresent( )
				throws JposException{
		mydebug( "Jpos method called: getCapRecPresent()" ) ;
		return capRecPresent ;
	
	}

	public boolean getCapReceiptNotPaid( )
				throws JposException{
		mydebug( "Jpos method called: getCapReceiptNotPaid()" ) ;
		return capReceiptNotPaid ;
	
	}

	/**
	 * Returns the stored flag as is; no device query is made, so the value only changes when the
	 * field does.
	 */
	public boolean getCapRemainingFiscalMemory( )
				throws JposException{
		mydebug( "Jpos method called: getCapRemainingFiscalMemory()" ) ;
		return capRemainingFiscalMemory ;
	
	}

}
