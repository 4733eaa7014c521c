/*
 * Implements a JavaPOS fiscal printer service on top of static calls to epsonCashUtil3. Each
 * operation checks deviceEnabled, then the relevant capability flags, then the expected
 * printerState, clears the error level and calls the device. A negative result becomes a
 * JposException. printerState chains the calls: beginNonFiscal moves it from 1 to 9 and
 * endNonFiscal back to 1, while endFiscalReceipt (from 4) and endFiscalDocument (from 5) return it
 * to 1. The slip insertion and removal methods poll the volatile slipPrinterStatus, which another
 * thread is expected to update while they wait.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil3;
import java.text.DecimalFormat;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Beyond the enabled check inherited from DeviceService, the operations here share the error
 * mapping that follows every device call. A code whose magnitude exceeds 10 is thrown as
 * JPOS_E_EXTENDED with getCodeError's value as the extended code. Smaller codes use getCodeError's
 * value directly as the JavaPOS error code.
 */
public class fiscalPrinterService3 extends DeviceService implements FiscalPrinterService111 {

	// private variables
	private boolean	capAdditionalLines,
				capAmountAdjustment,
				capAmountNotPaid,
				capCheckTotal,
				capCoverSensor,
				capDoubleWidth,
				capDuplicateReceipt,
				capFixedOutput,
				capHasVatTable,
				capIndependentHeader,
				capItemList,
				capJrnEmptySensor,
				capJrnNearEndSensor,
				capJrnPresent,
				capNonFiscalMode,
				capOrderAdjustmentFirst,
				capPercentAdjustment,
				capPositiveAdjustment,
				capPowerLossReport,
				capPredefinedPaymentLines,
				capRecEmptySensor,
				capRecNearEndSensor,
				capRecPresent,
				capReceiptNotPaid,
				capRemainingFiscalMemory,
				capSlpFiscalDocument,
				capSlpPresent,
				capTrainingMode;
	/**
	 * Returned unchanged by getCapPowerReporting and, unlike the boolean flags, held as an int
	 * level.
	 */
	private int		capPowerReporting;

	/**
	 * Document state gate shared by the begin and end methods: 1 is required by beginNonFiscal,
	 * beginTraining and endTraining, 4 by endFiscalReceipt, 5 by endFiscalDocument and 9 by
	 * endNonFiscal.
	 */
	private int		printerState;

    	/**
    	 * Exposed through getAmountDecimalPlace, which, unlike the capability getters, refuses to
    	 * answer while the device is disabled.
    	 */
    	private int		amountDecimalPlace;
    	/**
    	 * Starts at -1, which none of the slip wait loops accept as an outcome. Each wait sets it
    	 * to -1 first and keeps going until a real status arrives or its timeout passes.
    	 */
    	private volatile int		slipPrinterStatus=-1;

	/**
	 * When true, clearOutput queues a StatusUpdateEvent carrying JPOS_S_IDLE after emptying the
	 * async queue.
	 */
	private boolean 	flagWhenIdle;
    	private boolean		asyncMode;
	/**
	 * Pending asynchronous work. clearOutput locks on this vector while it clears it and resets
	 * state, so other users must take the same lock.
	 */
	private Vector		asyncObjectVector=null;

	/**
	 * clearOutput adds idle status events here.
	 */
	private Vector		eventsStatusUpdateQueue=null;
	/**
	 * clearOutput empties this queue under its own lock, after the async queue has been cleared.
	 */
	private Vector		eventErrorQueue=null;

	/**
	 * Four-digit receipt counter kept as text. endFiscalReceipt advances it after each successful
	 * receipt unless rawIoEnabled is set.
	 */
	private String		fiscalRecNumber="0000";

	/**
	 * When true, endFiscalReceipt leaves fiscalRecNumber untouched.
	 */
	private boolean rawIoEnabled=false;

	/**
	 * Starts a slip insertion on the device, then blocks until the slip status reports success
	 * (0), cover open (5) or timeout (7), or until the timeout in milliseconds runs out.
	 */
	public void beginInsertion(int timeout)
			throws JposException {
		mydebug("Jpos method called: beginInsertion(), arguments: "+timeout);      
		if(deviceEnabled){
			if(capSlpPresent && capSlpFiscalDocument){
				resetErrorLevel();

				// JPOS_FOREVER is not used as a real wait. It is replaced by 999999 ms, so an
				// endless wait ends after about 16.7 minutes.
				if(timeout==JposConst.JPOS_FOREVER){
					timeout=999999;
				}

				long tt=0;
				try{
					tt=timeout;
				}catch(Exception e){
					tt=0;
				}


				// Cleared before the device call, so a status left over from an earlier slip
				// operation cannot end the wait loop below immediately.
				slipPrinterStatus=-1;
				int codeResponse=epsonCashUtil3.BeginInsertion(tt);

				// Example: -12 gives cRes 12, which is over 10, so the error is thrown as
				// extended; -3 gives cRes 3 and is thrown as a plain error.
				if( codeResponse<0){
					int typeError=getCodeError(codeResponse);

					int cRes=- codeResponse;

					if( cRes > 10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);      
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}else{
						mydebug("Jpos Exception: "+typeError);      
						throw new JposException(typeError);
					}
				}

				// wait until the slip station reports the outcome of the insertion
				long deadline=System.currentTimeMillis()+tt;
				// This is a busy wait with Thread.yield, not a sleep. With timeout 2000 the
				// deadline is the start time plus 2000 ms, and any other status value keeps the
				// loop spinning until then.
				while(slipPrinterStatus!=0 && slipPrinterStatus!=5 && slipPrinterStatus!=7){
					if(System.currentTimeMillis()>deadline){
						mydebug("Jpos Exception: JPOS_E_TIMEOUT");
						throw new JposException(JposConst.JPOS_E_TIMEOUT);
					}
					try{
						Thread.yield();
					}catch(Exception e){}
				}

				// The wait loop above yields until slipPrinterStatus is changed from another thread
				// or the timeout passes. Status 0 falls through this switch and the method returns.
				switch(slipPrinterStatus){
					case 5: 
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");    
						throw new JposException(JposConst.JPOS_E_EXTENDED,
							FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);

					case 7:
						mydebug("Jpos Exception: JPOS_E_TIMEOUT");      
						throw new JposException(JposConst.JPOS_E_TIMEOUT);
				}
			}else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
    
	/**
	 * Item lists are not supported, so this call fails with JPOS_E_ILLEGAL whatever the state.
	 */
	public void beginItemList(int vatID)
			throws JposException {
		mydebug("Jpos method called: beginItemList(), arguments: "+vatID);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/**
	 * Opens a non-fiscal document. It is allowed only from printerState 1 and moves the state to 9
	 * after the device accepts it.
	 */
	public void beginNonFiscal()
			throws JposException {
		mydebug("Jpos method called: beginNonFiscal()");      
		if(deviceEnabled){
			if(capNonFiscalMode){
				if(printerState==1){
					resetErrorLevel();

					int codeResponse=epsonCashUtil3.BeginNonFiscal();

					if( codeResponse<0){
						int typeError=getCodeError(codeResponse);

						int cRes=- codeResponse;

						if( cRes > 10){
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);      
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						}else{
							mydebug("Jpos Exception: "+typeError);      
							throw new JposException(typeError);
						}
					}

					// Set only after a successful device call, so a failed begin leaves the state
					// at 1 and the call can be retried.
					printerState=9;
				}else{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");   
					throw new JposException(JposConst.JPOS_E_EXTENDED,
							FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			}else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * The removal counterpart of beginInsertion. It waits for cover open (5), success (6) or
	 * timeout (8), and success here is 6 rather than 0.
	 */
	public void beginRemoval(int timeout)
			throws JposException {
		mydebug("Jpos method called: beginRemoval(), arguments: "+timeout);      
		if(deviceEnabled){
			if(capSlpPresent && capSlpFiscalDocument){
				resetErrorLevel();

				// As in beginInsertion, a forever wait is capped at 999999 ms.
				if(timeout==JposConst.JPOS_FOREVER){
					timeout=999999;
				}

				long tt=0;
				try{
					tt=timeout;
				}catch(Exception e){
					tt=0;
				}

				// Reset so that a status left by a previous insertion, such as 5, is not taken as
				// this removal's outcome.
				slipPrinterStatus=-1;
				int codeResponse=epsonCashUtil3.BeginRemoval(tt);

				if( codeResponse<0){
					int typeError=getCodeError(codeResponse);

					int cRes=- codeResponse;

					if( cRes > 10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);      
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}else{
						mydebug("Jpos Exception: "+typeError);      
						throw new JposException(typeError);
					}
				}

				// wait until the slip station reports the outcome of the removal
				long deadline=System.currentTimeMillis()+tt;
				while(slipPrinterStatus!=5 && slipPrinterStatus!=6 && slipPrinterStatus!=8){
					if(System.currentTimeMillis()>deadline){
						mydebug("Jpos Exception: JPOS_E_TIMEOUT");
						throw new JposException(JposConst.JPOS_E_TIMEOUT);
					}
					try{
						Thread.yield();
					}catch(Exception e){}
				}

				// Status 6 matches no case, so the method returns normally.
				switch(slipPrinterStatus){
					case 5: 
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");    
						throw new JposException(JposConst.JPOS_E_EXTENDED,
							FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);

					case 8:
						mydebug("Jpos Exception: JPOS_E_TIMEOUT");      
						throw new JposException(JposConst.JPOS_E_TIMEOUT);
				}
			}else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Enters training mode only from printerState 1. If the device already reports training mode
	 * active, it returns without sending BeginTraining, so repeated calls are harmless.
	 */
	public void beginTraining()
			throws JposException {
		mydebug("Jpos method called: beginTraining()");      
		if(deviceEnabled){
			if(capTrainingMode){
				if(printerState==1){
					resetErrorLevel();

					boolean actTrainingMode=getTrainingModeActive();

					if(actTrainingMode){
						return;
					}

					int codeResponse=epsonCashUtil3.BeginTraining();

					if( codeResponse<0){
						int typeError=getCodeError(codeResponse);

						int cRes=- codeResponse;

						if( cRes > 10){
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);      
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						}else{
							mydebug("Jpos Exception: "+typeError);      
							throw new JposException(typeError);
						}
					}

				}else{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");   
					throw new JposException(JposConst.JPOS_E_EXTENDED,
							FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			}else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Only resets the error level. No device command is sent, and the printerState is left as it
	 * is.
	 */
	public void clearError()
			throws JposException {
		mydebug("Jpos method called: clearError()");      
		if(deviceEnabled){
			resetErrorLevel();
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	 * Empties the async queue and the error queue without checking deviceEnabled.
	 */
	public void clearOutput()
			throws JposException {
		mydebug("Jpos method called: clearOutput()");  
		synchronized(asyncObjectVector){    
			asyncObjectVector.clear();
			// The state is reset inside the async-queue lock, so no other holder of that lock sees
			// an empty queue with a busy state.
			state=JposConst.JPOS_S_IDLE;

			if(flagWhenIdle){
				StatusUpdateEvent sue=new StatusUpdateEvent(this,state);
				eventsStatusUpdateQueue.add(sue);
				mydebug("Status update event: JPOS_S_IDLE");
			}
		}
		synchronized(eventErrorQueue){
			eventErrorQueue.clear();
		}
    
	}

	/**
	 * Closes a fiscal document. It requires printerState 5 and returns the state to 1 only after
	 * the device accepts the end command.
	 */
	public void endFiscalDocument()
			throws JposException {
		mydebug("Jpos method called: endFiscalDocument()");      
		if(deviceEnabled){
			if(printerState==5){
				resetErrorLevel();

				int codeResponse=epsonCashUtil3.EndFiscalDocument();

				if( codeResponse<0){
					int typeError=getCodeError(codeResponse);

					int cRes=- codeResponse;

					if( cRes > 10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);      
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}else{
						mydebug("Jpos Exception: "+typeError);      
						throw new JposException(typeError);
					}
				}

				printerState=1;

			}else{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");   
				throw new JposException(JposConst.JPOS_E_EXTENDED,
						FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
			}
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Closes a fiscal receipt from printerState 4. printHeader is passed to the device as 1 or 0.
	 */
	public void endFiscalReceipt(boolean	printHeader)
			throws JposException {
		mydebug("Jpos method called: endFiscalReceipt(), arguments: "+printHeader);      
		if(deviceEnabled){
			if(printerState==4){
				int header=0;
				if(printHeader)
					header=1;

				resetErrorLevel();

				// The journal and receipt check runs before the end command, so an exception it
				// raises leaves the receipt open in state 4.
				checkEndJrnRec();

				int codeResponse=epsonCashUtil3.EndFiscalRec(header);

				if( codeResponse<0){
					int typeError=getCodeError(codeResponse);

					int cRes=- codeResponse;

					if( cRes > 10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);      
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}else{
						mydebug("Jpos Exception: "+typeError);      
						throw new JposException(typeError);
					}
				}

				// The state is set before the counter update, so a counter parse failure cannot
				// leave the receipt looking open.
				printerState=1;

				if(!this.rawIoEnabled){
					try{
						int currNum=0;
						int nextNum=0;

						String sNextNum="";

						// Example: "0041" parses to 41, becomes 42 and is formatted as "0042".
						// "9999" becomes "10000", because the "0000" pattern sets a minimum, not a
						// maximum, digit count. If the text does not parse, the exception is
						// swallowed and the counter stays as it was.
						currNum=Integer.parseInt(fiscalRecNumber);
						nextNum=currNum+1;

						DecimalFormat  formatter = new DecimalFormat("0000");

						sNextNum=formatter.format(nextNum);

						fiscalRecNumber=sNextNum;
					}catch(Exception ee){}
				}
			}else{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");   
				throw new JposException(JposConst.JPOS_E_EXTENDED,
						FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
			}
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Fixed output is not supported, so this call is rejected unconditionally.
	 */
	public void endFixedOutput()
			throws JposException {
		mydebug("Jpos method called: endFixedOutput()");      
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	
	/**
	 * Ends a slip insertion. It does not wait; it reads whatever slipPrinterStatus holds when the
	 * device call returns.
	 */
	public void endInsertion()
			throws JposException {
		mydebug("Jpos method called: endInsertion()");      
		if(deviceEnabled){
			if(capSlpPresent && capSlpFiscalDocument){
				resetErrorLevel();

				int codeResponse=epsonCashUtil3.EndInsertion();

				if( codeResponse<0){
					int typeError=getCodeError(codeResponse);

					int cRes=- codeResponse;

					if( cRes > 10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);      
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}else{
						mydebug("Jpos Exception: "+typeError);      
						throw new JposException(typeError);
					}
				}

				// Status 7 is reported here as slip empty, although beginInsertion treats the same
				// value as a timeout. Any other value returns normally.
				switch(slipPrinterStatus){
					case 5: 
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");    
						throw new JposException(JposConst.JPOS_E_EXTENDED,
							FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
					case 7:
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");    
						throw new JposException(JposConst.JPOS_E_EXTENDED,
							FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY);
				}
			}else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
    
	public void endItemList()
			throws JposException {
		mydebug("Jpos method called: endItemList()");      
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/**
	 * Closes the non-fiscal document opened by beginNonFiscal. It requires state 9 and returns it
	 * to 1 only on success.
	 */
	public void endNonFiscal()
			throws JposException {
		mydebug("Jpos method called: endNonFiscal()");      
		if(deviceEnabled){
			if(capNonFiscalMode){
				if(printerState==9){
					resetErrorLevel();

					// As in endFiscalReceipt, this check runs before the device call, so it can
					// block the close.
					checkEndJrnRec();

					int codeResponse=epsonCashUtil3.EndNonFiscal();

					if( codeResponse<0){
						int typeError=getCodeError(codeResponse);

						int cRes=- codeResponse;

						if( cRes > 10){
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);      
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						}else{
							mydebug("Jpos Exception: "+typeError);      
							throw new JposException(typeError);
						}
					}

					printerState=1;
				}else{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");   
					throw new JposException(JposConst.JPOS_E_EXTENDED,
							FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			}else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Ends a slip removal by reading the current slip status without waiting. 5 is reported as
	 * cover open and 9 as a slip form error.
	 */
	public void endRemoval()
			throws JposException {
		mydebug("Jpos method called: endRemoval()");      
		if(deviceEnabled){
			if(capSlpPresent && capSlpFiscalDocument){
				resetErrorLevel();

				int codeResponse=epsonCashUtil3.EndRemoval();

				if( codeResponse<0){
					int typeError=getCodeError(codeResponse);

					int cRes=- codeResponse;

					if( cRes > 10){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);      
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}else{
						mydebug("Jpos Exception: "+typeError);      
						throw new JposException(typeError);
					}
				}

				switch(slipPrinterStatus){
					case 5: 
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");    
						throw new JposException(JposConst.JPOS_E_EXTENDED,
							FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
					case 9:
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_FORM");    
						throw new JposException(JposConst.JPOS_E_EXTENDED,
							FiscalPrinterConst.JPOS_EFPTR_SLP_FORM);
				}
			}else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	 * Leaves training mode from printerState 1. If the device already reports training inactive,
	 * it returns without sending EndTraining.
	 */
	public void endTraining()
			throws JposException {
		mydebug("Jpos method called: endTraining()");      
		if(deviceEnabled){
			if(capTrainingMode){ 
				if(printerState==1){
					resetErrorLevel();

					boolean actTrainingMode=getTrainingModeActive();

					if(!actTrainingMode){
						return;
					}

					int codeResponse=epsonCashUtil3.EndTraining();

					if( codeResponse<0){
						int typeError=getCodeError(codeResponse);

						int cRes=- codeResponse;

						if( cRes > 10){
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);      
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						}else{
							mydebug("Jpos Exception: "+typeError);      
							throw new JposException(typeError);
						}
					}
				}else{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED,
						FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			}else{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");      
				throw new JposException(JposConst.JPOS_E_ILLEGAL);      
			}
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);      
		}
	}
    
	/**
	 * The only getter here that requires the device to be enabled.
	 */
	public int getAmountDecimalPlace()
			throws JposException {
		mydebug("Jpos method called: getAmountDecimalPlace()");      
		if(deviceEnabled){
			return amountDecimalPlace;
		}else{
			mydebug("Jpos Exception: JPOS_E_DISABLED");    
			throw new JposException(JposConst.JPOS_E_DISABLED);      
		}
	}

	/**
	 * Returns the stored flag, with no enabled or open check.
	 */
	public boolean getAsyncMode()
			throws JposException {
		mydebug("Jpos method called: getAsyncMode()");      
		return asyncMode;
	}

	/**
	 * The capability getters from here on return their fields as they are set, without checking
	 * whether the device is enabled.
	 */
	public boolean getCapAdditionalLines()
			throws JposException {
		mydebug("Jpos method called: getCapAdditionalLines()");      
		return capAdditionalLines;
	}

	public boolean getCapAmountAdjustment()
			throws JposException {
		mydebug("Jpos method called: getCapAmountAdjustment()");      
		return capAmountAdjustment;
	}

	public boolean getCapAmountNotPaid()
			throws JposException {
		mydebug("Jpos method called: getCapAmountNotPaid()");      
		return capAmountNotPaid;
	    }

	public boolean getCapCheckTotal()
			throws JposException {
		mydebug("Jpos method called: getCapCheckTotal()");      
		return capCheckTotal;
	}

	public boolean getCapCoverSensor()
			throws JposException {
		mydebug("Jpos method called: getCapCoverSensor()");      
		return capCoverSensor;
	    }

	public boolean getCapDoubleWidth()
			throws JposException {
		mydebug("Jpos method called: getCapDoubleWidth()");      
		return capDoubleWidth;
	    }

	public boolean getCapDuplicateReceipt()
			throws JposException {
		mydebug("Jpos method called: getCapDuplicateReceipt()");      
		return capDuplicateReceipt;
	    }

	public boolean getCapFixedOutput()
			throws JposException {
		mydebug("Jpos method called: getCapFixedOutput()");      
		return capFixedOutput;
	}

	public boolean getCapHasVatTable()
			throws JposException {
		mydebug("Jpos method called: getCapHasVatTable()");      
		return capHasVatTable;
	    }

	public boolean getCapIndependentHeader()
			throws JposException {
		mydebug("Jpos method called: getCapIndependentHeader()");      
		return capIndependentHeader;
	    }

	public boolean getCapItemList()
			throws JposException {
		mydebug("Jpos method called: getCapItemList()");      
		return capItemList;
	}

	public boolean getCapJrnEmptySensor()
			throws JposException {
		mydebug("Jpos method called: getCapJrnEmptySensor()");      
		return capJrnEmptySensor;
	    }

	public boolean getCapJrnNearEndSensor()
			throws JposException {
		mydebug("Jpos method called: getCapJrnNearEndSensor()");      
		return capJrnNearEndSensor;
	    }

	public boolean getCapJrnPresent()
			throws JposException {
		mydebug("Jpos method called: getCapJrnPresent()");      
		return capJrnPresent;
	    }

	public boolean getCapNonFiscalMode()
			throws JposException {
		mydebug("Jpos method called: getCapNonFiscalMode()");      
		return capNonFiscalMode;
	    }

	public boolean getCapOrderAdjustmentFirst()
			throws JposException {
		mydebug("Jpos method called: getCapOrderAdjustmentFirst()");      
		return capOrderAdjustmentFirst;
	    }

	public boolean getCapPercentAdjustment()
			throws JposException {
		mydebug("Jpos method called: getCapPercentAdjustment()");      
		return capPercentAdjustment;
	    }

	public boolean getCapPositiveAdjustment()
			throws JposException {
		mydebug("Jpos method called: getCapPositiveAdjustment()");      
		return capPositiveAdjustment;
	    }

	public boolean getCapPowerLossReport()
			throws JposException {
		mydebug("Jpos method called: getCapPowerLossReport()");      
		return capPowerLossReport;
	    }

	/**
	 * Returns an int level, unlike the boolean capability getters around it.
	 */
	public int getCapPowerReporting()
			throws JposException {
		mydebug("Jpos method called: getCapPowerReporting()");      
		return capPowerReporting;
	}

	public boolean getCapPredefinedPaymentLines()
			throws JposException {
		mydebug("Jpos method called: getCapPredefinedPaymentLines()");      
		return capPredefinedPaymentLines;
	    }

	public boolean getCapRecEmptySensor()
			throws JposException {
		mydebug("Jpos method called: getCapRecEmptySensor()");      
		return capRecEmptySensor;
	    }

	public boolean getCapRecNearEndSensor()
			throws JposException {
		mydebug("Jpos method called: getCapRecNearEndSensor()");      
		return capRecNearEndSensor;
	    }

	public boolean getCapRecPresent()
			throws JposException {
		mydebug("Jpos method called: getCapRecPresent()");      
		return capRecPresent;
	    }

	public boolean getCapReceiptNotPaid()
			throws JposException {
		mydebug("Jpos method called: getCapReceiptNotPaid()");      
		return capReceiptNotPaid;
	    }

	/**
	 * The last capability getter. It returns the flag with no device query.
	 */
	public boolean getCapRemainingFiscalMemory()
			throws JposException {
		mydebug("Jpos method called: getCapRemainingFiscalMemory()");      
		return capRemainingFiscalMemory;
	}
	

}
