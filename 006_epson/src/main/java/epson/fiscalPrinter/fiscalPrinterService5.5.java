/*
 * Implements the JavaPOS fiscal printer service on top of DeviceService. Each supported request
 * goes to a static call in epsonCashUtil5, and a negative result becomes a JposException. The
 * document and slip methods check deviceEnabled first, then the matching capability flag where
 * there is one, then printerState where it matters. Only a non-negative device result moves
 * printerState between monitor, non-fiscal, fiscal document and receipt-ending. The slip insertion
 * and removal calls set the volatile slipPrinterStatus to -1 and then spin until a write from
 * another thread gives an end value or the deadline passes; the matching end calls read whatever
 * status was written last.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil5;
import java.text.DecimalFormat;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService5
			extends 	DeviceService
    		implements 	FiscalPrinterService111
{
	/**
	 * The getCap getters return these flags unchanged. In this class capSlpPresent together with
	 * capSlpFiscalDocument gates the four slip calls, capNonFiscalMode gates the non-fiscal pair
	 * and capTrainingMode the training pair, so a false flag turns those calls into
	 * JPOS_E_ILLEGAL.
	 */
	private boolean capAdditionalLines;
	private boolean capAmountAdjustment;
	private boolean capAmountNotPaid;
	private boolean capCheckTotal;
	private boolean capCoverSensor;
    private boolean capDoubleWidth;
    private boolean capDuplicateReceipt;
    private boolean capFixedOutput;
    private boolean capHasVatTable;
    private boolean capIndependentHeader;
    private boolean capItemList;
    private boolean capJrnEmptySensor;
    private boolean capJrnNearEndSensor;
    private boolean capJrnPresent;
    private boolean capNonFiscalMode;
    private boolean capOrderAdjustmentFirst;
    private boolean capPercentAdjustment;
    private boolean capPositiveAdjustment;
    private boolean capPowerLossReport;
    private boolean capPredefinedPaymentLines;
    private boolean capRecEmptySensor;
    private boolean capRecNearEndSensor;
    private boolean capRecPresent;
    private boolean capReceiptNotPaid;
    private boolean capRemainingFiscalMemory;
    private boolean capSlpFiscalDocument;
    private boolean capSlpPresent;
    private boolean capTrainingMode;
    private boolean flagWhenIdle;
    private boolean asyncMode;
    private int     capPowerReporting;
    /**
     * Holds a FiscalPrinterConst printer state. Here it moves to FPTR_PS_NONFISCAL only from
     * FPTR_PS_MONITOR, and back to monitor only from non-fiscal, fiscal document or receipt
     * ending, each time after the device call returns zero or more.
     */
    private int 	printerState;
    /**
     * Returned by getAmountDecimalPlace only while the device is enabled.
     */
    private int	amountDecimalPlace;
    /**
     * Starts at -1, which none of the slip wait loops accepts as an end value, so a wait lasts
     * until the status is reported or the timeout passes. Each wait sets it to -1 first.
     */
    private volatile int 	slipPrinterStatus = -1;
    /**
     * Pending asynchronous output requests; clearOutput locks this Vector while it empties it and
     * resets state, so code sharing the lock sees both changes together.
     */
    private Vector 	asyncObjectVector = null;
    /**
     * Receives the idle StatusUpdateEvent that clearOutput queues when flagWhenIdle is set.
     */
    private Vector 	eventsStatusUpdateQueue = null;
    /**
     * Error events; clearOutput empties this under its own lock, which it takes after releasing
     * the output lock, so the two locks are never held at once there.
     */
    private Vector 	eventErrorQueue = null;
    /**
     * Four-digit, zero-padded receipt number that endFiscalReceipt advances after each receipt it
     * closes while rawIoEnabled is false.
     */
    private String	fiscalRecNumber = "0000";
    /**
     * While true, endFiscalReceipt leaves fiscalRecNumber unchanged.
     */
    private boolean	rawIoEnabled = false;
    

	/**
	 * 	Initiates a sequence of physical validations of a document for a given time.
	 * 	if Validation time-out is elapsed, then the device throws an Exception
	 * @param	pTimeout The validation time-out period; -1 is replaced by 999999.
	 */
    public void beginInsertion(int pTimeout) throws jpos.JposException
    {
     	mydebug("Jpos method called: beginInsertion(), arguments: " + String.valueOf(pTimeout));
    	
    	// The checks run in a fixed order: enabled first, then capability, so a disabled device
    	// reports JPOS_E_DISABLED even when the slip is not available.
    	if (deviceEnabled==true)
    	{
			if (capSlpPresent&&capSlpFiscalDocument)		
			{
				int codeResponse = 0;
				int typeError = 0;
				int cRes = 0;
				long lparam = 0;
	            
				resetErrorLevel();
	            // A timeout of -1 becomes 999999 and is then used as milliseconds for the
	            // deadline, about 16.7 minutes. Any other value, including 0, is used as given, so
	            // 0 leaves only about a millisecond for the status to arrive.
	            if (pTimeout == -1)
	            	pTimeout = 999999;
	
				try {
					lparam = pTimeout;
				} catch (Exception ex) {
					lparam = 0;
				}
				
	           	// Cleared before the device call so that a status left over from an earlier slip
	           	// operation cannot end the wait below at once.
	           	slipPrinterStatus = -1;
	           	codeResponse = epsonCashUtil5.BeginInsertion(lparam);
	     	   
	           	// Error mapping used throughout the class: the negative result goes to
	           	// getCodeError, and its size picks the form. For example, -3 gives cRes 3 and a
	           	// plain JposException carrying the mapped code, while -12 gives cRes 12 and
	           	// JPOS_E_EXTENDED with the mapped code as the extended code.
	           	if (codeResponse < 0)
                {
                    typeError = getCodeError(codeResponse);
					cRes = -codeResponse;
					if (cRes>10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}
					else
					{
						mydebug("Jpos Exception: "+typeError);
			                throw new JposException(typeError);
					}
                }

				// waits to have a response from the event manager, at most the timeout
				long deadline = System.currentTimeMillis() + lparam;
	        	// Busy-waits and yields the CPU on each turn, since the loop body never writes the
	        	// volatile status. 0 ends the wait as success, 5 and 7 end it with the exceptions
	        	// below, and any other value keeps waiting. Example: pTimeout 5000 puts the
	        	// deadline 5000 ms after the device call returned.
	        	while (((slipPrinterStatus!=0)&&(slipPrinterStatus!=5)&&(slipPrinterStatus!=7)))
				{
					if (System.currentTimeMillis() > deadline)
					{
						mydebug("Jpos Exception: JPOS_E_TIMEOUT");
						throw new JposException(JposConst.JPOS_E_TIMEOUT);
					}
		        	try{ Thread.yield(); }catch(Exception ex){};
	        	}
	        	
	        	
				// Cover Open 
				if (slipPrinterStatus==5)
				{
		           	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
					throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
				}
	
				// Device timeout
				if (slipPrinterStatus==7)
				{
		           	mydebug("Jpos Exception: JPOS_E_TIMEOUT");
		   			throw new JposException(JposConst.JPOS_E_TIMEOUT);
				}
            }
            else
            {
             	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            	throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
    	}
    	else
    	{
    		mydebug("Jpos Exception: JPOS_E_DISABLED");
   			throw new JposException(JposConst.JPOS_E_DISABLED);
    	}  
	}


    /**
     * Item lists are not supported: every call logs and throws JPOS_E_ILLEGAL, whatever the VAT id
     * or device state.
     */
    public void beginItemList(int pVatID) throws jpos.JposException
    {
     	mydebug("Jpos method called: beginItemList(), arguments: " + String.valueOf(pVatID));      
        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    
    
    /**
    *    Starts printing a receipt document in Non-Fiscal Mode. The printer state is set to FPTR_PS_NONFISCAL.
    */

   public void beginNonFiscal() throws jpos.JposException
   {
    	mydebug("Jpos method called: beginNonFiscal()");
    	
    	if (deviceEnabled==true)
    	{
    	    if (capNonFiscalMode)
    	    {
        	    // Non-fiscal mode can start only from monitor state. Any other state, including
        	    // one already non-fiscal, fails with JPOS_EFPTR_WRONG_STATE before the device is
        	    // asked.
        	    if (printerState==FiscalPrinterConst.FPTR_PS_MONITOR)
        	    {
					int codeResponse = 0;
					int typeError = 0;
					int cRes = 0;
		            
            	    resetErrorLevel();
	           		codeResponse = epsonCashUtil5.BeginNonFiscal();

		           	// The state changes only when the device accepts the request; after a negative
		           	// result printerState stays at monitor.
		           	if (codeResponse >= 0)
	                    printerState = FiscalPrinterConst.FPTR_PS_NONFISCAL;
        	    
		           	else
	                {
	                    typeError = getCodeError(codeResponse);
    					cRes = -codeResponse;
    					if (cRes > 10)
    					{
    						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
    						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
    					}
    					mydebug("Jpos Exception: "+typeError);
    					throw new JposException(typeError);
	                }
        	    }
        	    else
        	    {
        	    	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        	    	throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
    	        }
    	    }
        	else
        	{
        	    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
        	}
    	}
    	else
    	{
    	    mydebug("Jpos Exception: JPOS_E_DISABLED");
		    throw new JposException(JposConst.JPOS_E_DISABLED);
    	}
    	
   }

   
	/**
	* Initiates a mechanical removal of a document.
	*/
	public void beginRemoval(int pTimeout) throws jpos.JposException
	{		
    	mydebug("Jpos method called: beginRemoval(), arguments: " + String.valueOf(pTimeout));
    	
    	if (deviceEnabled==true)
    	{
			if (capSlpPresent&&capSlpFiscalDocument)		
			{
				int codeResponse = 0;
				int typeError = 0;
				int cRes = 0;
	            long lparam = 0;
	            
				resetErrorLevel();
	            if (pTimeout == -1)
	            	pTimeout = 999999;

	            try {
					lparam = pTimeout;
				} catch (Exception ex) {
					lparam = 0;
				}
				
	           	// Uses the same wait scheme as beginInsertion, but with other end values: 6 is
	           	// success, 5 is cover open and 8 is device timeout. Here 0 does not end the wait.
	           	slipPrinterStatus = -1;
	           	codeResponse = epsonCashUtil5.BeginRemoval(lparam);
	           	
	           	if (codeResponse < 0)
                {
                    typeError = getCodeError(codeResponse);
					cRes = -codeResponse;
					if (cRes>10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}
					mydebug("Jpos Exception: "+typeError);
	                throw new JposException(typeError);
                }

				// waits to have a response from the event manager, at most the timeout
				long deadline = System.currentTimeMillis() + lparam;
	        	// Any status other than 5, 6 or 8 keeps the loop spinning until the deadline,
	        	// which then raises JPOS_E_TIMEOUT.
	        	while (((slipPrinterStatus!=5)&&(slipPrinterStatus!=6)&&(slipPrinterStatus!=8)))
				{
					if (System.currentTimeMillis() > deadline)
					{
						mydebug("Jpos Exception: JPOS_E_TIMEOUT");
						throw new JposException(JposConst.JPOS_E_TIMEOUT);
					}
		        	try{ Thread.yield(); }catch(Exception ex){};
	        	}
	        	
	        	
				// Cover Open 
				if (slipPrinterStatus==5)
				{
		           	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
					throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
				}
	
				// Device timeout
				if (slipPrinterStatus==8)
				{
		           	mydebug("Jpos Exception: JPOS_E_TIMEOUT");
		   			throw new JposException(JposConst.JPOS_E_TIMEOUT);
				}
            }
            else
            {
             	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            	throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
    	}
    	else
    	{
    		mydebug("Jpos Exception: JPOS_E_DISABLED");
   			throw new JposException(JposConst.JPOS_E_DISABLED);
    	} 
	}
	
	
	/**
	*    Enters Training Mode, unless it is already active.
	*/
	
	public void beginTraining() throws jpos.JposException
	{
		mydebug("Jpos method called: beginTraining()");
		
		if (deviceEnabled==true)
		{
			if (capTrainingMode)
			{
				// Training can begin only from monitor state. This method never changes
				// printerState itself.
				if (printerState==FiscalPrinterConst.FPTR_PS_MONITOR)
				{
					int codeResponse = 0;
					int typeError = 0;
					int cRes = 0;

					resetErrorLevel();
					// Asking for the current mode first makes repeated calls harmless: when
					// training is already on, no device request is sent and no exception is
					// raised.
					boolean actTrainingMode = getTrainingModeActive();
					if (actTrainingMode) {
						// no action is needed
						return;
					}
					
					codeResponse = epsonCashUtil5.BeginTraining();
						
					if (codeResponse>=0) {
						return;
					}

					typeError = getCodeError(codeResponse);
					cRes = -codeResponse;
					if (cRes > 10) 
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
					}
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
					   
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}

	}

	
	/**
	* Clears a previously reported error condition.
	*/
	
	public void clearError() throws jpos.JposException
	{
    	mydebug("Jpos method called: clearError()");
    	
    	// Only the error level is reset; queued error events stay until clearOutput empties them.
    	if (deviceEnabled==true)
    	{
	    	
    		// Error cleared
    		resetErrorLevel();

    	}
    	else
    	{
    		mydebug("Jpos Exception: JPOS_E_DISABLED");
   			throw new JposException(JposConst.JPOS_E_DISABLED);
    	}  			
	}
	
	
	/**
	* Removes all pending asynchronous output requests
	* and clears the queued error events.
	*/
	
    public void clearOutput() throws jpos.JposException
    {
    	// Unlike the request methods, this one does not check deviceEnabled.
    	mydebug("Jpos method called: clearOutput()");

    	// clears all output methods
		synchronized(asyncObjectVector)
		{
			asyncObjectVector.clear();
			// Setting state inside the lock keeps it in step with the request queue that was just
			// emptied.
			state = JposConst.JPOS_S_IDLE;
			
			// The idle event is only added to the queue here, not delivered; with flagWhenIdle
			// false no event is produced.
			if(flagWhenIdle)
			{
				StatusUpdateEvent sue = new StatusUpdateEvent(this,state);
				eventsStatusUpdateQueue.add(sue);
				mydebug("Status update event: JPOS_S_IDLE");	
			}			
		}
		
		// clears the error queue
		synchronized(eventErrorQueue)
		{
			eventErrorQueue.clear();
		}
    }

    
    /**
    * Closes the fiscal document in progress.
    *    If the Non-fiscal Mode is in progress this method will throw an exception
    */
    
   public void endFiscalDocument() throws jpos.JposException
   {
       mydebug("Jpos method called: endFiscalDocument()");

       if (deviceEnabled==true)
       {
           // Only a fiscal document in progress can be closed; any other state, non-fiscal
           // included, fails with JPOS_EFPTR_WRONG_STATE.
           if (printerState==FiscalPrinterConst.FPTR_PS_FISCAL_DOCUMENT)
           {
				int codeResponse = 0;
				int typeError = 0;
				int cRes = 0;
               
        	   resetErrorLevel();
	           codeResponse = epsonCashUtil5.EndFiscalDocument();
           	
	           // After a negative result printerState stays FPTR_PS_FISCAL_DOCUMENT, so the caller
	           // can try the close again.
	           if (codeResponse >= 0)
				   printerState = FiscalPrinterConst.FPTR_PS_MONITOR;
           	
	           else
               {
                   typeError = getCodeError(codeResponse);
							cRes = -codeResponse;
							if (cRes>10)
						{
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						}
						else
						{
							mydebug("Jpos Exception: "+typeError);
	                    throw new JposException(typeError);
						}
               }
           }
           else
           {
	           	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        	   		throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
           }
       }
       else
       {
           mydebug("Jpos Exception: JPOS_E_DISABLED");
   			throw new JposException(JposConst.JPOS_E_DISABLED);
       }
   }


   /**
   * Closes an active receipt. If the Non-fiscal Mode is in progress this method will throw an exception
   * @param pCutReceipt sent to the printer as the header flag (1 when true, 0 otherwise).
    **/
   public void endFiscalReceipt(boolean pCutReceipt) throws jpos.JposException
   {
   		mydebug("Jpos method called: endFiscalReceipt(), arguments: " + String.valueOf(pCutReceipt));
       
       	if (deviceEnabled==true)
       	{
       		// The receipt must already be in its ending state; any other state, monitor included,
       		// fails with WRONG_STATE before the journal record or the device call.
       		if (printerState==FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING)
       		{
				int codeResponse = 0;
				int typeError = 0;
				int cRes = 0;
	               
       			// Turns the cut flag into the 1 or 0 value that EndFiscalRec takes.
       			int header = 0;
       			if (pCutReceipt)
       				header=1;
       			
        	   	resetErrorLevel();
        	   	
        	   	// adds the journal record
				checkEndJrnRec();
				
               // The journal record from checkEndJrnRec is added before the device closes the
               // receipt; endNonFiscal uses the same order.
               codeResponse = epsonCashUtil5.EndFiscalRec(header);
               	
               if (codeResponse >= 0)
				   printerState = FiscalPrinterConst.FPTR_PS_MONITOR;
               
               else
               {
                   typeError = getCodeError(codeResponse);
					cRes = -codeResponse;
					if (cRes>10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}
					else
					{
						mydebug("Jpos Exception: "+typeError);
	                  throw new JposException(typeError);
					}

               }
               
        		// Reached only after a successful close, because a negative result has already
        		// thrown, so a failed close never advances the number.
        		if (!rawIoEnabled)
	            {
        			int currNum = 0;
    	            int nextNum = 0;
    	            String sNextNum = "";
    	            
    	            // The receipt number is updated
    	            
	                try
	                {
    	            	// Worked example: "0041" parses to 41, becomes 42 and is formatted back as
    	            	// "0042". The pattern sets only a minimum of four digits, so "9999"
    	            	// becomes "10000". A value that does not parse leaves fiscalRecNumber as
    	            	// it was.
    	            	currNum = Integer.parseInt(this.fiscalRecNumber);
    	            	
    	               	nextNum = currNum + 1;
    	               	 
    	               	DecimalFormat formatter = new DecimalFormat("0000");
    	               	sNextNum = formatter.format(nextNum);
    	               	 
    		            fiscalRecNumber = sNextNum;
    		             
	                }
	                catch (Exception e)
	                {
	                	// if it was not possible to obtain the next number, then the 
	                	// receipt number is not increased 
	                }
	                 
	            }

        	}
        	else
        	{
        		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
		    		throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
        	}
       	}
       	else
       	{
       		mydebug("Jpos Exception: JPOS_E_DISABLED");
    			throw new JposException(JposConst.JPOS_E_DISABLED);
       	} 
    }
       
   
    /**
     * Fixed output is not supported: every call logs and throws JPOS_E_ILLEGAL.
     */
    public void endFixedOutput() throws jpos.JposException
    {
    	mydebug("Jpos method called: endFixedOutput()");
    	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    	throw new JposException(JposConst.JPOS_E_ILLEGAL);
     }

    
    /**
     * This method finishes a validation process to manually inserted documents.  
     * @throws jpos.JposException
     */
    public void  endInsertion() throws jpos.JposException
    {
    	mydebug("Jpos method called: endInsertion()");
    	
    	if (deviceEnabled==true)
    	{
			if (capSlpPresent&&capSlpFiscalDocument)		
			{
				int codeResponse = 0;
				int typeError = 0;
				int cRes = 0;

				resetErrorLevel();
	           	codeResponse = epsonCashUtil5.EndInsertion();
	           	
	           	if (codeResponse < 0)
                {
                    typeError = getCodeError(codeResponse);
					cRes = -codeResponse;
					if (cRes>10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}
					else
					{
						mydebug("Jpos Exception: "+typeError);
			               	throw new JposException(typeError);
					}
                }

				// Reads the status written last, without waiting. 5 becomes cover open and 7
				// becomes slip empty; any other value, including a -1 left by beginInsertion,
				// returns normally.
				switch (slipPrinterStatus)
				{
					// Cover Open
					case 5:
			           	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
			   			throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
			   				
					//	Out of paper
					case 7:
			           	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
			   			throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY);
				}

            }
            else
            {
             	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            	throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
    	}
    	else
    	{
    		mydebug("Jpos Exception: JPOS_E_DISABLED");
   			throw new JposException(JposConst.JPOS_E_DISABLED);
    	}
    }
    
    
    /**
     * Like beginItemList, this always logs and throws JPOS_E_ILLEGAL.
     */
    public void endItemList() throws jpos.JposException
    {
    	mydebug("Jpos method called: endItemList()");
    	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
    	throw new JposException(JposConst.JPOS_E_ILLEGAL);
 
    }

    
    /**
     *    Closes a receipt document in Non-Fiscal Mode. If the Non-fiscal Mode is not
     *    in progress this method will throw an exception.
     */
    public void endNonFiscal() throws jpos.JposException
    {
    
    	mydebug("Jpos method called: endNonFiscal()");
    	
		if (deviceEnabled==true)
		{
	    	if (capNonFiscalMode)
	    	{
    			// Only an active non-fiscal document can be closed; from monitor or a fiscal state
    			// the call fails with WRONG_STATE.
    			if (printerState==FiscalPrinterConst.FPTR_PS_NONFISCAL)
    			{
					int codeResponse = 0;
					int typeError = 0;
					int cRes = 0;
	    				
    				resetErrorLevel();
    				
    				// adds the journal record
					checkEndJrnRec();
					
		               codeResponse = epsonCashUtil5.EndNonFiscal();
		               	
		               // After a negative result the printer stays non-fiscal, so endNonFiscal can
		               // be called again; the journal record has already been added by then.
		               if (codeResponse >= 0)
					   printerState = FiscalPrinterConst.FPTR_PS_MONITOR;
		               
		               else
		               {
		                   typeError = getCodeError(codeResponse);
					cRes = -codeResponse;
					if (cRes>10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}
					else
					{
						mydebug("Jpos Exception: "+typeError);
		                   throw new JposException(typeError);
					}
		               }
	    			}
	    			else
	    			{
		    			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	    				throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
	    			}
	    		}
	    		else
	    		{
		    		mydebug("Jpos Exception: JPOS_E_ILLEGAL"); 
	    			throw new JposException(JposConst.JPOS_E_ILLEGAL);   		
	    		}
    	}
    	else
    	{
    		mydebug("Jpos Exception: JPOS_E_DISABLED");
    		throw new JposException(JposConst.JPOS_E_DISABLED);
    	}     	
    }

	
    /**
     * Ends a document removal.
     * @throws jpos.JposException
     */
    public void  endRemoval() throws jpos.JposException
    {
    	mydebug("Jpos method called: endRemoval()");
    	
    	if (deviceEnabled==true)
    	{
			if (capSlpPresent&&capSlpFiscalDocument)		
			{
				int codeResponse = 0;
				int typeError = 0;
				int cRes = 0;

				resetErrorLevel();
	           	codeResponse = epsonCashUtil5.EndRemoval();
	           	
	           	if (codeResponse < 0)
                {
                    typeError = getCodeError(codeResponse);
					cRes = -codeResponse;
					if (cRes>10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					}
					else
					{
						mydebug("Jpos Exception: "+typeError);
			               throw new JposException(typeError);
					}            	
                }

				// Like endInsertion, it reads the last status without waiting. 5 raises cover open
				// and 9 raises JPOS_EFPTR_SLP_FORM; other values return normally, including the 6
				// and 8 that end beginRemoval's wait.
				switch (slipPrinterStatus)
				{
					case 5:
						// Cover Open
			           	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
			   			throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN);
					
					case 9:	
						//	Out of form					
			           	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_FORM");
			   			throw new JposException(JposConst.JPOS_E_EXTENDED,FiscalPrinterConst.JPOS_EFPTR_SLP_FORM);
				}

            }
            else
            {
             	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            	throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
    	}
    	else
    	{
    		mydebug("Jpos Exception: JPOS_E_DISABLED");
   			throw new JposException(JposConst.JPOS_E_DISABLED);
    	}
    }
    
    
    /**
     * Ends Training Mode, if it is active.
     */
    public void  endTraining() throws jpos.JposException
    {
        mydebug("Jpos method called: endTraining()");
        
        if (deviceEnabled==true)
        {
            if (capTrainingMode)
            {
                // Leaving training needs monitor state as well, so an open document has to be
                // closed first.
                if (printerState==FiscalPrinterConst.FPTR_PS_MONITOR)
                {
                    int codeResponse = 0;
                    int typeError = 0;
                    int cRes = 0;
                   
                   	resetErrorLevel();

                   	// Mirror of beginTraining: when training is already off, the method returns
                   	// without a device request.
                   	boolean actTrainingMode = getTrainingModeActive();
            		if (!actTrainingMode) {
            			// no action is needed
            			return;
            		}
            		
                    codeResponse = epsonCashUtil5.EndTraining();
                    
                    if (codeResponse >= 0) {
                    	return;
                    }
                    
                    typeError = getCodeError(codeResponse);
                    cRes = -codeResponse;
                    if (cRes > 10) 
                    {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new JposException(JposConst.JPOS_E_EXTENDED, typeError);
                    }
                    else 
                    {
                    	mydebug("Jpos Exception: " + typeError);
                    	throw new JposException(typeError);
                    }
                    
                }
                else 
                {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
                }
            }
            else
            {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        }
        else
        {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new JposException(JposConst.JPOS_E_DISABLED);
        }
    }
    
    
	/**
	 * Unlike the getCap getters, this one needs an enabled device and throws JPOS_E_DISABLED
	 * otherwise.
	 */
	public int getAmountDecimalPlace() throws jpos.JposException
	{
		mydebug("Jpos method called: getAmountDecimalPlace()");
		
		if (deviceEnabled==true)
		{
			return(amountDecimalPlace);
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	
	/**
	 * Returns the flag without checking whether the device is enabled.
	 */
	public boolean getAsyncMode() throws jpos.JposException
	{
		mydebug("Jpos method called: getAsyncMode()");
		
		return asyncMode;
	}
	
	
	/**
	 * Each getCap getter logs the call and returns its field unchanged, whether or not the device
	 * is enabled.
	 */
	public boolean getCapAdditionalLines() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapAdditionalLines()");
		
		return(capAdditionalLines);
	}
	
	
	public boolean getCapAmountAdjustment() throws JposException
	{
		mydebug("Jpos method called: getCapAmountAdjustment()");
		
		return(capAmountAdjustment);
	}
	
	
	public boolean getCapAmountNotPaid() throws JposException
	{
		mydebug("Jpos method called: getCapAmountNotPaid()");
		
		return(capAmountNotPaid);
	}
	
	
	public boolean getCapCheckTotal() throws JposException
	{
		mydebug("Jpos method called: getCapCheckTotal()");
		
		return(capCheckTotal);
	}
	

	public boolean getCapCoverSensor() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapCoverSensor()");
		
		return capCoverSensor;
	}

	
	public boolean getCapDoubleWidth() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapDoubleWidth()");
		
		return capDoubleWidth ;
	}

	
	public boolean getCapDuplicateReceipt () throws jpos.JposException
	{
		mydebug("Jpos method called: getCapDuplicateReceipt()");
		
		return capDuplicateReceipt;
	}

	
	public boolean getCapFixedOutput() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapFixedOutput()");
		
		return capFixedOutput ;
	}

	
	public boolean getCapHasVatTable() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapHasVatTable()");
		
		return capHasVatTable;
	}

	
	public boolean getCapIndependentHeader() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapIndependentHeader()");
		
		return capIndependentHeader;
	}

	
	public boolean getCapItemList() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapItemList()");
		
		return capItemList;
	}

	
	public boolean getCapJrnEmptySensor() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapJrnEmptySensor()");
		
		return capJrnEmptySensor;
	}

	
	public boolean getCapJrnNearEndSensor() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapJrnNearEndSensor()");
		
		return capJrnNearEndSensor;
	}

	
	public boolean getCapJrnPresent() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapJrnPresent()");
		
		return capJrnPresent;
	}

	
	public boolean getCapNonFiscalMode() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapNonFiscalMode()");
		
		return capNonFiscalMode;
	}

	
	public boolean getCapOrderAdjustmentFirst() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapOrderAdjustmentFirst()");
		
		return capOrderAdjustmentFirst;
	}

	
	public boolean getCapPercentAdjustment() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapPercentAdjustment()");
		
		return capPercentAdjustment  ;
	}

	
	public boolean getCapPositiveAdjustment() throws JposException
	{
		mydebug("Jpos method called: getCapPositiveAdjustment()");
		
		return capPositiveAdjustment;
	}
	

	public boolean getCapPowerLossReport() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapPowerLossReport()");
		
		return capPowerLossReport;
	}

	
	/**
	 * Returns an int level rather than a boolean, unlike the other capability getters.
	 */
	public int getCapPowerReporting() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapPowerReporting()");
		
		return capPowerReporting;
	}

	
	public boolean getCapPredefinedPaymentLines() throws JposException
	{
		mydebug("Jpos method called: getCapPredefinedPaymentLines()");
		
		return(capPredefinedPaymentLines);
	}
	

	public boolean getCapRecEmptySensor() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapRecEmptySensor()");
		
		return capRecEmptySensor;
	}

	
	public boolean getCapRecNearEndSensor() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapRecNearEndSensor()");
		
		return capRecNearEndSensor;
	}

	
	public boolean getCapRecPresent() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapRecPresent()");
		
		return capRecPresent  ;
	}

	
	public boolean getCapReceiptNotPaid() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapReceiptNotPaid()");
		
		return capReceiptNotPaid;
	}

	
	public boolean getCapRemainingFiscalMemory() throws jpos.JposException
	{
		mydebug("Jpos method called: getCapRemainingFiscalMemory()");
		
		return capRemainingFiscalMemory;
	}

}
