/*
 * A JavaPOS fiscal printer service that holds the device's configuration, capability flags and
 * paper and power state, and runs two polling threads. The status thread polls paper and power
 * state every 3.5 seconds. It turns changes into StatusUpdateEvents in eventsStatusUpdateQueue and
 * fires at most one of them per pass. The async thread, while asyncMode is set, prints queued
 * bufferedPtrObject calls whenever the printer state poll is positive. It also fires at most one
 * queued error event and one output-complete event per pass. The two threads and the caller share
 * the queues and status fields through the service instance.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil8;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.FiscalPrinterService111;

/**
 * Extends DeviceService, which supplies deviceEnabled, freezeEvents and eventCallbacks to both
 * threads below.
 */
public class fiscalPrinterService8 extends DeviceService implements FiscalPrinterService111
{		
	/**
	 *	CONSTANTS
	 */
	private static final int	ASYNC_PTR_RECITEM				= 1;
	private static final int 	ASYNC_PTR_RECITEMADJUSTMENT 	= 2;
	private static final int 	ASYNC_PTR_RECMESSAGE			= 3;
	private static final int 	ASYNC_PTR_RECPACKAGEADJUSTMENT 	= 4;
	private static final int 	ASYNC_PTR_RECPACKAGEADJUSTMENTVOID = 5;
	private static final int 	ASYNC_PTR_RECREFUND 			= 6;
	private static final int 	ASYNC_PTR_RECREFUNDVOID			= 7;
	private static final int 	ASYNC_PTR_RECSUBTOTAL			= 8;
	private static final int 	ASYNC_PTR_RECSUBTOTALADJUSTMENT	= 9;
	private static final int 	ASYNC_PTR_RECSUBTOTALADJUSTMENTVOID = 10;
	private static final int 	ASYNC_PTR_RECTOTAL				= 11;
	private static final int 	ASYNC_PTR_RECVOID				= 12;
	private static final int 	ASYNC_PTR_RECVOIDITEM			= 13;
	private static final int 	ASYNC_PTR_NONFISCAL				= 14;
	private static final int 	ASYNC_PTR_NOTPAID				= 15;
	private static final int 	ASYNC_PTR_WRONG_STATE			= -14;
	private static final int 	ASYNC_PTR_BAD_ITEM_AMOUNT		= -19;
	private static final int	ASYNC_PTR_RECITEMVOID			= 16;
	/**
	 * Public integer constants under underscore-prefixed names; their values are fixed here and do
	 * not come from the jpos constant classes.
	 */
	public static final int  _FPTR_AC_EUR=3; 
	public static final int _FPTR_DT_RTC=4;
	public static final int _FPTR_RS_RECEIPT=1;
	public static final int _FPTR_RT_SALES=4;
	public static final int _FPTR_MT_FREE_TEXT = 24;
	public static final int _FPTR_TT_DAY=2;
	public static final int _FPTR_TT_GRAND=4;
	public static final int _FPTR_GT_ITEM=5;
	public static final int _FPTR_GT_REFUND=8;
	public static final int _FPTR_GT_ITEM_VOID=6;
	public static final int _FPTR_GT_DISCOUNT=3;
	public static final int _FPTR_GT_GROSS=1;
	public static final int _EFPTR_BAD_LENGTH = 222;
	public static final int _FPTR_GD_FISCAL_REC = 0x00000014;
	public static final int _FPTR_GD_FISCAL_REC_VOID= 0x00000015;
	public static final int _FPTR_GD_NONFISCAL_REC = 0x00000018;
	public static final int _FPTR_GD_DESCRIPTION_LENGTH  = 0x0000001c;
	public static final int _FPTR_MT_EMPTY_LINE = 0x00000017;
	public static final int _FPTR_RT_REFUND = 7;// Refund receipt
	/**
	*---------------------------------------------------------------------------------------------------------*
	* Implementation private variables 	                                                         				                *
	*---------------------------------------------------------------------------------------------------------*
	*/
	
	public epsonCashUtil8 _cDU;
	private int errorState;
	private int errorStation;
	private int errorLevel;
	private String errorString;
	private int errorOutID;
	private int outputID;
	private int	powerState;
	private int printerState;
	/**
	 * Starts disabled; the status thread queues power events only once this equals
	 * JPOS_PN_ENABLED.
	 */
	private int powerNotify=JposConst.JPOS_PN_DISABLED;
	private boolean slpNearEnd;
	private boolean slpEmpty;
	private boolean checkTotal;
	private int messageLength;
	private int messageLengthReceipt;
	private int paperWidth = 100;
	private int	descriptionLength;
	private int countryCode;
	private int	amountDecimalPlace;
	private int quantityDecimalPlace;
	private int quantityLength;
	private boolean duplicateReceipt;
	private int	ZDayTotal=0;
	private int fixedPaymentLine=1;
	private String  cashPOSID="xxx";
	private int quantityFactor=1000;
	private int amountFactor=10000;
	private int	slipSelection;
	private int actualCurrency;
	
	private int	contractorId;
	private String reservedWord;
	private int dateType;
	private int	fiscalReceiptStation;
	private int	fiscalReceiptType;
	private String  preLine;
	private String  postLine;
	private boolean reWriteReceipt=false;
	private boolean writeNumberOfPieces=false;
	private boolean disableKeyboard=false;
	private String additionalHeader;
	private String additionalTrailer;
	private String	predefinedPaymentLines;
	private int	totalizerType;
	private int	numVatRates;
	private int	numHeaderLines;
	private int	numTrailerLines;
	
	private int	messageType;
	private boolean endingPaperAlert = false;
	
	private int amountDecimalPlaces;
	
	/**
	 * Loop condition of the status thread: once it is false, that thread ends after its current
	 * sleep finishes.
	 */
	private boolean  readerStatus;
	private boolean pollStatus=true;
	/**
	 * Last decoded journal and receipt statuses. Each poll compares against them, so an event is
	 * queued only when a station's status changes.
	 */
	private int journalPrinterStatus = 0; 
	private int receiptPrinterStatus = 0;
	/**
	 * In printer state 5 this holds the raw slip code, not a decoded status. Starting at -1 means
	 * the first non-negative reply always differs, so the first poll in that state queues an
	 * event.
	 */
	private int slipPrinterStatus=-1;
	private int	journalPrinterStatusEnd=23;
	private int	receiptPrinterStatusEnd=26;
	private String changeDue;
	/**
	 * Set false by the status thread whenever it fires an event whose status is 2.
	 */
	private boolean flagWhenIdle;
	// ******************************************************
	private Vector asyncObjectVector=null;
	private Vector eventsStatusUpdateQueue=null;
	private Vector eventErrorQueue=null;
	private Vector outputCompleteEventQueue=null;
	private eventsStateUpdateHandler eSU;
	private asyncMethodHandler aMH;
	/**
	 * Static, so every new instance reseeds the value that all instances share.
	 */
	private static int OUTPUT_ID=100;
	// *****************************************************
	private int	powerPrinterStatus=0;
	/**
	 * Loop condition of the async thread; clearing it stops that thread after its current pass.
	 */
	private boolean asyncMode;
	/*
	 * Implementation for debug purposes
	 */
	protected FileOutputStream sigfos=null;
	protected boolean debugfileopen=false; // whether the debug file was created properly
	protected boolean isdebug=false;   			// whether debugging or not
	private  String debugfilename="";    // name of debug file
	private  String debugCfilename="";    // name of C debug file
	String 	debugfilelength="0";
	long	ldebuglength = 0;
	
	
	private String	trueCodePage="";
	private String	fiscalRecNumber="0000";
	private boolean isFiscalRecNumOk=false;

	
	
	private boolean	rawIoEnabled=false;
	private String fpCountryCode="";
	
	private String ejFileName = "";
	private String fiscalLogo = "";
	protected FileOutputStream memoEj = null;
	protected FileOutputStream memoSha = null;
	public static final String PRINTER_MODEL_FPH6000 = "03";

	public static final int FD_NORMAL_INVOICE = 0;
	
	protected boolean bSha = false;
	private String  trailerFileName = "";
	private boolean capHasVatTable;
	private boolean capSetVatTable;
	private boolean capCoverSensor;
	private boolean capCheckTotal;
	private boolean capSubtotal;
	private boolean capDuplicateReceipt;
	private boolean capRemainingFiscalMemory;
	private boolean capXReport;
	private boolean capRecEmptySensor;
	private boolean capRecNearEndSensor;
	private boolean capJrnPresent;
	private boolean capRecPresent;
	private boolean capSlpPresent;
	private boolean capSlpEmptySensor;
	private boolean capSlpFiscalDocument;
	private boolean capSlpFullSlip;
	private boolean capSlpNearEndSensor;
	private boolean capSlpValidation;
	private boolean capJrnEmptySensor;
	private boolean capJrnNearEndSensor;
	private boolean capIndependentHeader;
	private boolean capPredefinedPaymentLines;
	private boolean capReceiptNotPaid;
	private boolean capSetHeader;
	private boolean capSetTrailer;
	private boolean capSetPOSID ;
	private boolean capSetStoreFiscalID;
	private boolean capAdditionalLines;
	private boolean capPositiveAdjustment;
	private boolean capPercentAdjustment;
	private boolean capTotalizerType;
	private int capPowerReporting;
	private boolean capValidateJournal;
	private boolean capReservedWord;
	private boolean capAmountAdjustment;
	private boolean capAmountNotPaid;
	private boolean capDoubleWidth;
	private boolean capFixedOutput;
	private boolean capItemList;
	private boolean capNonFiscalMode;
	private boolean capOrderAdjustmentFirst;
	private boolean capPowerLossReport;
	private boolean capCompareFirmwareVersion;
	private boolean capPositiveSubtotalAdjustment;
	private boolean capSubPercentAdjustment;
	private boolean capSubAmountAdjustment;
	private boolean capTrainingMode;
	
	private boolean capAdditionalHeader;
	private boolean capAdditionalTrailer;
	private boolean capChangeDue;
	private boolean capEmptyReceiptIsVoidable;
	private boolean capFiscalReceiptStation;
	private boolean capFiscalReceiptType;
	private boolean capMultiContractor;
	private boolean capOnlyVoidLastItem;
	private boolean capPackageAdjustment;
	private boolean capPostPreLine;
	private boolean capSetCurrency;
	
	private boolean capUpdateStatistics;
	
	private boolean capStatisticsReporting;
	
	private String driverVersion = "V49";
	
	
	private boolean printQuantityIfOne = false;
	private int numDepartment = 99;
			
	
	
	/**
	 * Only the status queue is created here; the async, error and output-complete queues stay null
	 * until assigned elsewhere. The remainder of nextInt() by 1000000 lies strictly between
	 * -1000000 and 1000000, so Math.abs cannot overflow and the result is 0 to 999999. For
	 * example, -123456789 gives -456789, which becomes 456789.
	 */
	public fiscalPrinterService8()
	{
		eventsStatusUpdateQueue=new Vector();
		Random rn=new Random();
		OUTPUT_ID=Math.abs(rn.nextInt()%1000000);
		
		
	}
	
	/**
	 * Thread that drives asynchronous output and fires queued error and output-complete events for
	 * the service it was built with.
	 */
	private static class asyncMethodHandler extends Thread {
		final fiscalPrinterService8 service;		
		
		public void run() {
			
			
			try {	
				while (service.asyncMode)
				{
					// While the device is disabled a pass does nothing but sleep, so queued
					// objects and events wait.
					if (service.deviceEnabled)
					{
						
						// asyncMode is checked again because it can be cleared while the loop is
						// between its condition check and this point.
						if (service.asyncMode && !service.asyncObjectVector.isEmpty())
						{
							// Buffered output goes out only when the printer state poll returns a
							// positive value; otherwise the object stays queued for the next pass.
							if (epsonCashUtil8.GetPrinterStateThread()>0)
							{
								service.printBufferedObject();
							}
						}
						// One error event per pass, and none while events are frozen. If the
						// application answers with JPOS_ER_CLEAR, pending output and the error
						// state are both cleared, and any JposException from that is ignored.
						if (!service.freezeEvents && !service.eventErrorQueue.isEmpty())
						{
							ErrorEvent ev = (ErrorEvent) service.eventErrorQueue.remove(0);                        	
							service.eventCallbacks.fireErrorEvent(ev);
							if (ev.getErrorResponse()==JposConst.JPOS_ER_CLEAR)
							{
								try
								{
									service.clearOutput();
									service.clearError();
								}
								catch(JposException e)
								{	
									
								}
							}
						}
						
						
						// Also one per pass, so a backlog of n completions takes about n passes of
						// 3.5 seconds each to deliver.
						if (!service.freezeEvents && !service.outputCompleteEventQueue.isEmpty())
						{
							OutputCompleteEvent oc = (OutputCompleteEvent) service.outputCompleteEventQueue.remove(0);
							
							service.eventCallbacks.fireOutputCompleteEvent(oc);
							
							
							
						}
						
					}
					// An interrupt during this sleep leaves the loop through the catch below and
					// ends the thread.
					Thread.sleep(3500);
				}
			}
			catch (InterruptedException e)
			{}
			
		}
		
		private asyncMethodHandler(fiscalPrinterService8 service) 
		{
			this.service = service;
		}
		
	}
	
	
	
	
	
	
	/**
	 * Thread that polls paper and power state and turns changes into StatusUpdateEvents for its
	 * service.
	 */
	private static class eventsStateUpdateHandler extends Thread {
		final fiscalPrinterService8 service;
		/**
		 * Scratch values reused across loop passes; only this thread reads or writes them.
		 */
		int codeResponse;
		int tempRec;
		int	tempJrn;
		int	tempSlp;
		int tempStatus;
		public void run() {
			try {				
				while (service.readerStatus) {
					// A negative reply is treated as the printer being offline; zero or above
					// means it answered.
					codeResponse=epsonCashUtil8.GetRecJrnStateThread();
					if (codeResponse>=0)
					{
						// In printer state 5 only the slip station status is tracked
						if (service.printerState==5)
						{
							// The previous raw code is kept in tempSlp so that a change of raw
							// code, not of decoded status, triggers the event.
							tempSlp = service.slipPrinterStatus;
							service.slipPrinterStatus = codeResponse;						
							if (tempSlp != service.slipPrinterStatus)
							{
								tempStatus = service.decodeSlpResponse(service.slipPrinterStatus);
								StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
								service.eventsStatusUpdateQueue.add(sue);										
								service.mydebug("EVENT getRecJrnState: "+tempStatus);
								switch (tempStatus)
								{								
								case FiscalPrinterConst.FPTR_SUE_SLP_EMPTY: // Slip: Out of paper.
									service.mydebug("Status update event: FPTR_SUE_SLP_EMPTY");
									break;
								case FiscalPrinterConst.FPTR_SUE_SLP_NEAREMPTY: // Slip: Near out of paper.
									service.mydebug("Status update event: FPTR_SUE_SLP_NEAREMPTY");
									break;                    
								case FiscalPrinterConst.FPTR_SUE_SLP_PAPEROK: // Slip: There is at least one piece of paper.
									service.mydebug("Status update event: FPTR_SUE_SLP_PAPEROK");
									break;
								default:
									break;
								}
							}
							
							
						}
						else
						{
							tempRec = -1;
							tempJrn = -1;
							// The reply packs both stations as journal*10 + receipt, each 0 for
							// empty, 1 for near end and 2 for paper OK. For example, 0x15 (21)
							// gives journal 2 and receipt 1. Any other code leaves tempJrn and
							// tempRec at -1, which the decoders map to the stored statuses, so no
							// event follows.
							switch (codeResponse)
							{
							case 0x00:
								tempJrn=0x00;
								tempRec=0x00;
								break;
							case 0x01:
								tempJrn=0x00;
								tempRec=0x01;
								break;
							case 0x02:	
								tempJrn=0x00;
								tempRec=0x02;						
								break;
							case 0x0a:
								tempJrn=0x01;
								tempRec=0x00;
								break;
							case 0x0b:
								tempJrn=0x01;
								tempRec=0x01;
								break;
							case 0x0c:
								tempJrn=0x01;
								tempRec=0x02;
								break;
							case 0x14:
								tempJrn=0x02;
								tempRec=0x00;
								break;
							case 0x15:
								tempJrn=0x02;
								tempRec=0x01;
								break;
							case 0x16:
								tempJrn=0x02;
								tempRec=0x02;
								break;
							default:
								break;
							}
							// The decoded journal status is stored before queueing, so the next
							// poll compares against the new value and the same status is not
							// queued twice.
							tempStatus = service.decodeJrnResponse(tempJrn);
							if (tempStatus != service.journalPrinterStatus)
							{
								StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
								service.journalPrinterStatus = tempStatus;
								service.eventsStatusUpdateQueue.add(sue);										
								service.mydebug("EVENT getRecJrnState: "+tempStatus);
								switch (tempStatus)
								{
								case FiscalPrinterConst.FPTR_SUE_JRN_EMPTY: // Journal: Out of paper.
									service.mydebug("Status update event: FPTR_SUE_JRN_EMPTY");
									break;
								case FiscalPrinterConst.FPTR_SUE_JRN_NEAREMPTY: // Journal: Near out of paper.
									service.mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");
									break;                    
								case FiscalPrinterConst.FPTR_SUE_JRN_PAPEROK: // Journal: There is at least one piece of paper.
									service.mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");
									break;
								default:
									break;
								}
							}
							// The receipt is handled exactly like the journal, after it, so when
							// both stations change in one poll the journal event is queued first.
							tempStatus = service.decodeRecResponse(tempRec);
							if (tempStatus != service.receiptPrinterStatus)
							{
								StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
								service.receiptPrinterStatus = tempStatus;
								
								service.eventsStatusUpdateQueue.add(sue);										
								service.mydebug("EVENT getRecJrnState: "+tempStatus);
								switch (tempStatus)
								{
								case FiscalPrinterConst.FPTR_SUE_REC_EMPTY: // Receipt: Out of paper.
									service.mydebug("Status update event: FPTR_SUE_REC_EMPTY");
									break;
								case FiscalPrinterConst.FPTR_SUE_REC_NEAREMPTY: // Receipt: Near out of paper.
									service.mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");
									break;                    
								case FiscalPrinterConst.FPTR_SUE_REC_PAPEROK: // Receipt: There is at least one piece of paper.
									service.mydebug("Status update event: FPTR_SUE_REC_PAPEROK");
									break;
								default:
									break;
								}
							}
						}
						
						// Fires only on the transition to online: once powerPrinterStatus holds
						// ONLINE, further good replies add nothing.
						if ((service.powerNotify==JposConst.JPOS_PN_ENABLED) && (service.powerPrinterStatus!=JposConst.JPOS_SUE_POWER_ONLINE))									
						{
							StatusUpdateEvent sue = new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_ONLINE);
							service.powerPrinterStatus=JposConst.JPOS_SUE_POWER_ONLINE;
							service.eventsStatusUpdateQueue.add(sue);
							// powerState mirrors the status of the power event just queued.
							service.powerState=sue.getStatus();
							service.mydebug("Status update event: JPOS_SUE_POWER_ONLINE");	
							
						}
					}	
					else
					{
						
						// Mirror of the online case: a run of failed replies produces a single
						// offline event.
						if ((service.powerNotify==JposConst.JPOS_PN_ENABLED) &&(service.powerPrinterStatus!=JposConst.JPOS_SUE_POWER_OFF_OFFLINE)) 
						{
							StatusUpdateEvent sue = new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
							service.powerPrinterStatus=JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
							service.eventsStatusUpdateQueue.add(sue);
							service.powerState=sue.getStatus();
							service.mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");	
						}
					}
					// At most one status event is delivered per 3.5-second pass. While events are
					// frozen they accumulate and later drain one per pass, oldest first.
					if (!service.freezeEvents && !service.eventsStatusUpdateQueue.isEmpty())
					{
						StatusUpdateEvent sue = (StatusUpdateEvent) service.eventsStatusUpdateQueue.remove(0);
						if (sue.getStatus()==2)
						{
							service.flagWhenIdle=false;
						}
						service.eventCallbacks.fireStatusUpdateEvent(sue);
						
					}
					
					Thread.sleep(3500);
				}
			} catch (InterruptedException e) {
			} 
		}
		private eventsStateUpdateHandler(fiscalPrinterService8 service) {
			this.service = service;
		}
	}


	/*
	 * Buffered printer call for asynchronous mode; each constructor takes over
	 * the pending pre/post lines and clears them on the service.
	 */
	private class bufferedPtrObject
	{
		public int ptrMethod;
		public int ptrState;
		public String description = "";
		public long amount = 0;
		public long price = 0;
		public long unitPrice = 0;
		public long payment = 0;
		public long total = 0;
		public long adjustment = 0;
		public int vatInfo = 0;
		public int quantity = 0;
		public int adjustmentType = 0;
		public String unitName = "";
		/**
		 * None of the constructors below sets this, so it stays 0 unless assigned after
		 * construction.
		 */
		public int privateOutId;
		public String asyncPreline = "";
		public String asyncPostLine = "";
		
		/**
		 * Overloaded constructors, one per argument shape. Fields a shape does not take keep the
		 * defaults declared above: empty strings and zeros.
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState, String description, long price, int quantity, int vatInfo, long unitPrice, String unitName)
		{
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			this.price = price;
			this.quantity = quantity;
			this.unitPrice = unitPrice;
			this.unitName = unitName;
			this.vatInfo = vatInfo;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		public bufferedPtrObject(int ptrMethod, int ptrState, int adjustmentType, String description, long amount, int vatInfo)
		{
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			this.adjustmentType = adjustmentType;
			this.amount = amount;
			this.vatInfo = vatInfo;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		public bufferedPtrObject(int ptrMethod, int ptrState, String description, long amount, int vatInfo)
		{
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			this.amount = amount;
			this.vatInfo = vatInfo;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		public bufferedPtrObject(int ptrMethod, int ptrState, long amount)
		{
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.amount = amount;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		public bufferedPtrObject(int ptrMethod, int ptrState, long amount, String description)
		{
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.amount = amount;
			this.description = description;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		public bufferedPtrObject(int ptrMethod, int ptrState, long total, long payment, String description)
		{
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.total = total;
			this.description = description;
			this.payment = payment;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		public bufferedPtrObject(int ptrMethod, int ptrState, String description)
		{
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
		
		/**
		 * Here the parameter is spelled vatinfo, so the plain assignment to vatInfo sets the field
		 * without needing this.
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState, String description, long amount, int quantity, int adjustmentType, long adjustment, int vatinfo)
		{
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			this.amount = amount;
			vatInfo = vatinfo;
			this.quantity = quantity;
			this.adjustment = adjustment;
			this.adjustmentType = adjustmentType;
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}
	}


	/**
	 * Maps a journal code of 0, 1 or 2 to empty, near empty or paper OK. Any other code, such as
	 * the -1 the caller uses for unknown replies, returns the stored journalPrinterStatus, so the
	 * caller's change test finds nothing new.
	 */
	private int decodeJrnResponse(int codeResponse)
	{
		int stateDecod=journalPrinterStatus; 
		switch (codeResponse)
		{
		case 0x00:
			stateDecod=FiscalPrinterConst.FPTR_SUE_JRN_EMPTY;//Journal: Out of paper.
			break;
		case 0x01:
			stateDecod=FiscalPrinterConst.FPTR_SUE_JRN_NEAREMPTY;//Journal: Near out of paper.
			break;
		case 0x02:
			stateDecod=FiscalPrinterConst.FPTR_SUE_JRN_PAPEROK;//Journal: There is at least one piece of paper.
			break;
		default:
			break;
		}
		return 	stateDecod;
	}	
	
	/**
	 * Uses the same 0, 1, 2 mapping for the receipt. An unmatched code returns the stored
	 * receiptPrinterStatus, so no event follows.
	 */
	private int decodeRecResponse(int codeResponse)
	{
		
		int stateDecod=receiptPrinterStatus;
		switch (codeResponse)
		{
		case 0x00:
			stateDecod=FiscalPrinterConst.FPTR_SUE_REC_EMPTY;//Receipt: Out of paper.		
			break;
		case 0x01:
			stateDecod=FiscalPrinterConst.FPTR_SUE_REC_NEAREMPTY;//Receipt: Near out of paper.
			break;
		case 0x02:
			stateDecod=FiscalPrinterConst.FPTR_SUE_REC_PAPEROK;//Receipt: There is at least one piece of paper. 
			break;
		default:
			break;
		}
		return 	stateDecod;
		
	}	
	
	/**
	 * The slip uses its own coding: 0 is paper OK, 2 is near empty and 6 is empty. Unlike the
	 * journal and receipt decoders, an unmatched code falls back to paper OK rather than to a
	 * stored status. For example, a raw 4 decodes to FPTR_SUE_SLP_PAPEROK.
	 */
	private int decodeSlpResponse(int codeResponse)
	{
		int	stateDecod = FiscalPrinterConst.FPTR_SUE_SLP_PAPEROK;
		switch (codeResponse)
		{
		case 0x00:
			stateDecod=FiscalPrinterConst.FPTR_SUE_SLP_PAPEROK;// Slip: There is at least one piece of paper.				
			break;
		case 0x02:	// Slip near paper empty
			stateDecod=FiscalPrinterConst.FPTR_SUE_SLP_NEAREMPTY; //Slip: Near out of paper.	
			break;					
		case 0x06:// Slip empty
			stateDecod=FiscalPrinterConst.FPTR_SUE_SLP_EMPTY;//Slip: Paper empty.					
			break;
		default:
			break;
		}
		return 	stateDecod;
		
	}		

}
