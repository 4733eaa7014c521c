/*
 * Implements a JavaPOS fiscal printer service that reports printer state through queued events
 * handled by two polling threads. eventsStateUpdateHandler runs while readerStatus is true: it
 * reads the receipt and journal state, or the slip state when printerState is 5, and queues a
 * StatusUpdateEvent only when a decoded state changes. It also queues power online and offline
 * transitions, then fires at most one queued status event per cycle. asyncMethodHandler runs while
 * asyncMode is true: it calls printBufferedObject when bufferedPtrObject entries are waiting and
 * the printer reports ready, then fires at most one queued error event and one output-complete
 * event per cycle. Both threads share the owner's queues and status fields and wait 3.5 seconds
 * between cycles, so an event can take that long to reach listeners.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil1;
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

public class fiscalPrinterService1 extends DeviceService 
	implements FiscalPrinterService111 {

	//Attributes needed for Asyncronous Methods
	private static final int ASYNC_PTR_RECITEM = 1;
	/**
	 * Codes for the kinds of receipt operation that can be buffered for later printing, following
	 * ASYNC_PTR_RECITEM; the two negative values are kept apart from the positive operation codes.
	 */
	private static final int ASYNC_PTR_RECITEMADJUSTMENT = 2;
	private static final int ASYNC_PTR_RECMESSAGE = 3;
	private static final int ASYNC_PTR_RECPACKAGEADJUSTMENT = 4;
	private static final int ASYNC_PTR_RECPACKAGEADJUSTMENTVOID = 5;
	private static final int ASYNC_PTR_RECREFUND = 6;
	private static final int ASYNC_PTR_RECREFUNDVOID = 7;
	private static final int ASYNC_PTR_RECSUBTOTAL = 8;
	private static final int ASYNC_PTR_RECSUBTOTALADJUSTMENT = 9;
	private static final int ASYNC_PTR_RECSUBTOTALADJUSTMENTVOID = 10;
	private static final int ASYNC_PTR_RECTOTAL = 11;
	private static final int ASYNC_PTR_RECVOID = 12;
	private static final int ASYNC_PTR_RECVOIDITEM = 13;
	private static final int ASYNC_PTR_NONFISCAL = 14;
	private static final int ASYNC_PTR_NOTPAID = 15;
	private static final int ASYNC_PTR_WRONG_STATE = -14;
	private static final int ASYNC_PTR_BAD_ITEM_AMOUNT = -19;
	private static final int ASYNC_PTR_RECITEMVOID = 16;

	public static final int _FPTR_AC_EUR = 3;
	public static final int _FPTR_DT_RTC = 4;
	public static final int _FPTR_RS_RECEIPT = 1;
	public static final int _FPTR_RT_SALES = 4;
	public static final int _FPTR_MT_FREE_TEXT = 24;
	public static final int _FPTR_TT_DAY = 2;
	public static final int _FPTR_TT_GRAND = 4;
	public static final int _FPTR_GT_ITEM = 5;
	public static final int _FPTR_GT_REFUND = 8;
	public static final int _FPTR_GT_ITEM_VOID = 6;
	public static final int _FPTR_GT_DISCOUNT = 3;
	public static final int _FPTR_GT_GROSS = 1;
	//constants and error code returned by fiscalPrinterService1 code
	public static final int _EFPTR_BAD_LENGTH = 222;
	public static final int _FPTR_GD_FISCAL_REC = 20;
	public static final int _FPTR_GD_FISCAL_REC_VOID = 21;
	public static final int _FPTR_GD_NONFISCAL_REC = 24;
	public static final int _FPTR_GD_DESCRIPTION_LENGTH = 28;
	public static final int _FPTR_MT_EMPTY_LINE = 23;
	public static final int _FPTR_RT_REFUND = 7;

	/**
	 * Static, so every instance shares it; each constructor run replaces it with a new random
	 * value.
	 */
	private static int OUTPUT_ID = 100; 
	public epsonCashUtil1 _cDU; 

	/**
	 * Static nested thread, so it reaches the service only through owner; it reads
	 * asyncObjectVector, eventErrorQueue and outputCompleteEventQueue, which must be non-null
	 * before it starts.
	 */
	private static class asyncMethodHandler extends Thread
	{
		final fiscalPrinterService1 owner;
		public void run() {
			try
			{    
				// Loop condition is rechecked once per cycle, so clearing asyncMode stops the
				// thread only after the current sleep ends.
				while(owner.asyncMode)
				{
					
					if(owner.deviceEnabled)
					{
						/* Execute the buffered operations */
						if (owner.asyncMode)
						{
							// Nothing is printed unless there is buffered work and the printer
							// state thread reports a value above zero; otherwise the work waits
							// for a later cycle.
							if (!owner.asyncObjectVector.isEmpty())
							{
								if (epsonCashUtil1.GetPrinterStateThread() > 0){
									owner.printBufferedObject();
								}
							}
						}
						
						/* Fire the old's call errors */
						if (!(owner.freezeEvents))
						{
							if (!owner.eventErrorQueue.isEmpty())
							{         
								// Removing index 0 gives first-in, first-out order, and only one
								// error event is delivered per cycle.
								ErrorEvent ev = (ErrorEvent)owner.eventErrorQueue.remove(0);
								owner.eventCallbacks.fireErrorEvent(ev);
								
								
								// A listener that sets the response to JPOS_ER_CLEAR causes
								// pending output and the error state to be cleared; a
								// JposException from either call is swallowed so the loop keeps
								// running.
								if (ev.getErrorResponse() == JposConst.JPOS_ER_CLEAR)
								{
									try
									{
										owner.clearOutput();
										owner.clearError();
									}	
									catch (JposException e)
									{
									}
								}
							}
						}

						/* Fire the old's call OutputCompleteEvent */
						if (!owner.freezeEvents)
						{
							// Same one-per-cycle FIFO delivery as the error queue, and it is also
							// held back while events are frozen.
							if (!owner.outputCompleteEventQueue.isEmpty())
							{         
								OutputCompleteEvent oc = (OutputCompleteEvent)
								owner.outputCompleteEventQueue.remove(0);
							
								owner.eventCallbacks.fireOutputCompleteEvent(oc);
							}
						}
						
					}
					// Sets the polling period; at most one event of each kind is delivered per 3.5
					// second cycle.
					Thread.sleep(3500);
				} 
			} catch (InterruptedException ex){}
		}
		
		/**
		 * Private constructor; the thread does nothing until the service starts it with asyncMode
		 * already set.
		 */
		private asyncMethodHandler(fiscalPrinterService1 service) {
			owner = service;
		}
	}
	
	
	
	
	/**
	 * Polls printer state and turns changes into queued StatusUpdateEvents; its fields are
	 * per-cycle scratch values, not shared state.
	 */
	private static class eventsStateUpdateHandler extends Thread {
	
	final fiscalPrinterService1 owner;
	int codeResponse;
    int tempRec;
    int tempJrn;
	int tempSlp;
	int tempStatus;
    
    public void run() {
        try {
            // Runs only while readerStatus is true; clearing it stops polling after the current
            // sleep.
            while (owner.readerStatus) {
                codeResponse = epsonCashUtil1.
                        GetRecJrnStateThread();
							
				// A negative code means the printer did not answer, and only power-state handling
				// runs.
				if ( codeResponse >= 0) {	// printer answered
					
				
					if (owner.printerState != 5) {	// no slip selected
				
						// Reset to -1 so that a code missing from the table below maps to no
						// change in the decoders.
						tempRec = -1;
						tempJrn = -1;

						// The code packs the journal state into the tens digit and the receipt
						// state into the units digit, so 12 means journal 1 and receipt 2. A code
						// outside this table leaves tempJrn and tempRec at -1, so no event is raised.
						switch (codeResponse) {
							case 0:
								tempJrn = 0;
								tempRec = 0;
								break;

							case 1:
								tempJrn = 0;
								tempRec = 1;
								break;

							case 2:
								tempJrn = 0;
								tempRec = 2;
								break;

							case 10:
								tempJrn = 1;
								tempRec = 0;
								break;

							case 11:
								tempJrn = 1;
								tempRec = 1;
								break;

							case 12:
								tempJrn = 1;
								tempRec = 2;
								break;

							case 20:
								tempJrn = 2;
								tempRec = 0;
								break;

							case 21:
								tempJrn = 2;
								tempRec = 1;
								break;

							case 22:
								tempJrn = 2;
								tempRec = 2;
								break;
						}

						// Passing -1 makes decodeJrnResponse return journalPrinterStatus
						// unchanged, so the comparison below fails and no event is queued.
						tempStatus = owner.decodeJrnResponse(tempJrn);
						
						// Events are queued only on a change; for example, code 12 followed by 12
						// again queues the journal and receipt events once, on the first poll.
						if (tempStatus != owner.journalPrinterStatus) {
							StatusUpdateEvent 
								sue = new StatusUpdateEvent(this,
									tempStatus);
							owner.journalPrinterStatus = tempStatus;
							// Events are queued here rather than fired, so listeners are called
							// from the end of the loop, one event per cycle.
							owner.eventsStatusUpdateQueue.add((Object) sue);
							owner.mydebug("EVENT getRecJrnState: " + tempStatus);
							switch (tempStatus) {
							
								case FiscalPrinterConst.FPTR_SUE_JRN_EMPTY: 
									owner.mydebug("Status update event: FPTR_SUE_JRN_EMPTY");										
									break;

								case FiscalPrinterConst.FPTR_SUE_JRN_NEAREMPTY: 
									owner.mydebug("Status update event: FPTR_SUE_JRN_NEAREMPTY");										
									break;
									
								case FiscalPrinterConst.FPTR_SUE_JRN_PAPEROK: 
									owner.mydebug("Status update event: FPTR_SUE_JRN_PAPEROK");										
									break;

						}}
						
						// Same change-only rule as the journal, using receiptPrinterStatus as the
						// stored decoded value.
						tempStatus = owner.decodeRecResponse(tempRec);
						
						if (tempStatus != owner.receiptPrinterStatus) {
							StatusUpdateEvent 
								sue = new StatusUpdateEvent(this,
									tempStatus);
							owner.receiptPrinterStatus = tempStatus;
							owner.eventsStatusUpdateQueue.add((Object) sue);
							owner.mydebug("EVENT getRecJrnState: " + tempStatus);
						
							switch (tempStatus) {
								case FiscalPrinterConst.FPTR_SUE_REC_EMPTY: 
									owner.mydebug("Status update event: FPTR_SUE_REC_EMPTY");										
									break;

								case FiscalPrinterConst.FPTR_SUE_REC_NEAREMPTY: 
									owner.mydebug("Status update event: FPTR_SUE_REC_NEAREMPTY");										
									break;
									
								case FiscalPrinterConst.FPTR_SUE_REC_PAPEROK: 
									owner.mydebug("Status update event: FPTR_SUE_REC_PAPEROK");										
									break;

						}}
						
					} else {	// Slip selected
		
						
						// In slip mode the raw printer code is stored and compared, not the
						// decoded status; since slipPrinterStatus starts at -1 and codeResponse is
						// at least 0 here, the first slip poll always queues an event.
						tempSlp = owner.slipPrinterStatus;
						
						owner.slipPrinterStatus = codeResponse;
						
						if (tempSlp != owner.slipPrinterStatus) {
							// Codes 0, 2 and 6 have their own mapping; any other code, for example
							// 1, decodes as FPTR_SUE_SLP_PAPEROK.
							tempStatus = owner.decodeSlpResponse(owner.slipPrinterStatus);
							StatusUpdateEvent sue = new StatusUpdateEvent(this, tempStatus);
							owner.eventsStatusUpdateQueue.add((Object) sue);
							owner.mydebug("EVENT getRecJrnState: " + tempStatus);
							
							switch (tempStatus) {
							
								case FiscalPrinterConst.FPTR_SUE_SLP_EMPTY: 
									owner.mydebug("Status update event: FPTR_SUE_SLP_EMPTY");										
									break;

								case FiscalPrinterConst.FPTR_SUE_SLP_NEAREMPTY: 
									owner.mydebug("Status update event: FPTR_SUE_SLP_NEAREMPTY");										
									break;
									
								case FiscalPrinterConst.FPTR_SUE_SLP_PAPEROK: 
									owner.mydebug("Status update event: FPTR_SUE_SLP_PAPEROK");										
									break;
							} 						
						}						
					} // Slip selected

					// Power events are queued only when notification is enabled and the stored
					// power status differs, so each online transition is reported once.
					if (owner.powerNotify == JposConst.JPOS_PN_ENABLED && (owner.powerPrinterStatus != JposConst.JPOS_SUE_POWER_ONLINE)) {
						StatusUpdateEvent sue = new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_ONLINE);
						owner.powerPrinterStatus = JposConst.JPOS_SUE_POWER_ONLINE;
						owner.eventsStatusUpdateQueue.add((Object) sue);
						owner.powerState = JposConst.JPOS_PS_ONLINE;
						owner.mydebug("Status update event: JPOS_SUE_POWER_ONLINE");
					}
				} else { 	// no answer from the printer
					
					// Mirror of the online case: a silent printer queues one POWER_OFF_OFFLINE
					// event and sets powerState to match.
					if (owner.powerNotify == JposConst.JPOS_PN_ENABLED && (owner.powerPrinterStatus != JposConst.JPOS_SUE_POWER_OFF_OFFLINE)) {
						StatusUpdateEvent sue = new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
						owner.powerPrinterStatus = JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
						owner.eventsStatusUpdateQueue.add((Object) sue);
						owner.powerState = JposConst.JPOS_PS_OFF_OFFLINE;
						owner.mydebug("Status update event: JPOS_SUE_POWER_OFF_OFFLINE");
					}
				}
				// While events are frozen they stay queued and are delivered later in FIFO order,
				// one per cycle.
				if (!(owner.freezeEvents)) {
					if (!(owner.eventsStatusUpdateQueue.isEmpty())) {
						StatusUpdateEvent sue = (StatusUpdateEvent) owner.eventsStatusUpdateQueue.remove(0);
						// A status value of 2 clears flagWhenIdle before the event is fired.
						if (sue.getStatus() == 2) {
							owner.flagWhenIdle = false;
						}
						owner.eventCallbacks.fireStatusUpdateEvent(sue);
					}
				}
                Thread.sleep(3500);}
        } catch (InterruptedException ex) {
        }
    }
	
	private eventsStateUpdateHandler(fiscalPrinterService1 service) {
		owner = service;
	}
	}
	
	// Buffered printer call, executed later by the asynchronous handler
	private class bufferedPtrObject {

		/**
		 * One of the ASYNC_PTR_ codes, telling the printing step which fields below apply.
		 */
		public int 		ptrMethod;
		public int 		ptrState;
		public String 	description = "";
		public long 	amount = 0;
		public long 	price = 0;
		public long		unitPrice = 0;
		public long 	payment = 0;
		public long		total = 0; 
		public long		adjustment = 0;
		public int		vatInfo = 0;
		public int		quantity = 0;
		public int		adjustmentType = 0;
		public String 	unitName = "";
		/**
		 * Not set by any constructor, so it stays 0 unless assigned after construction.
		 */
		public int 		privateOutId;
		public String asyncPreline="";
		public String asyncPostLine="";

		/**
		 * Variant carrying an adjustment type as well as description, amount and VAT info.
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState, int adjustmentType, String description, long amount,
		int vatInfo) {
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			this.adjustmentType = adjustmentType;
			this.amount = amount;
			this.vatInfo = vatInfo;
			//---Take over the current preline and postline and clear them
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		public bufferedPtrObject(int ptrMethod, int ptrState, String description, long amount, int vatInfo) {
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			this.amount = amount;
			this.vatInfo = vatInfo;
			//---Take over the current preline and postline and clear them
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Amount-only variant; description stays empty and vatInfo stays 0.
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState, long amount) {
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.amount = amount;
			//---Take over the current preline and postline and clear them
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		public bufferedPtrObject(int ptrMethod, int ptrState, long amount, String description) {
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.amount = amount;
			this.description = description;
			//---Take over the current preline and postline and clear them
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Variant for totals, which fills total and payment instead of amount.
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState, long total, long payment, String description) {
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.total = total;
			this.description = description;
			this.payment = payment;
			//---Take over the current preline and postline and clear them
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		public bufferedPtrObject(int ptrMethod, int ptrState, String description) {
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			//---Take over the current preline and postline and clear them
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Item variant with price, quantity, unit price and unit name; amount stays 0.
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState, String description, long price, int quantity, int vatInfo, 
		long unitPrice, String unitName) {
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			this.price = price;
			this.quantity = quantity;
			this.unitPrice = unitPrice;
			this.unitName = unitName;
            this.vatInfo = vatInfo;
			//---Take over the current preline and postline and clear them
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

		/**
		 * Variant that carries both amount and a separate adjustment value along with the
		 * adjustment type.
		 */
		public bufferedPtrObject(int ptrMethod, int ptrState, String description, long amount, int quantity, 
		int adjustmentType, long adjustment, int vatinfo) {
			this.ptrMethod = ptrMethod;
			this.ptrState = ptrState;
			this.description = description;
			this.amount = amount;
			this.vatInfo = vatinfo;
            this.quantity = quantity;
			this.adjustment = adjustment;
			this.adjustmentType = adjustmentType;
			//---Take over the current preline and postline and clear them
			asyncPostLine = postLine;
			asyncPreline = preLine;
			preLine = "";
			postLine = "";
		}

	}//---------------------------------------------

	/**
	 * The value 5 switches the status thread from receipt and journal polling to slip polling.
	 */
	private int printerState;
	
	private int outputID;
	
	private int errorOutID;
	
	/*receipt methods parameters */
	private String reservedWord;
	
	private String changeDue;
	
	private int contractorId;
	
	private int fiscalReceiptStation;
	
	private int fiscalReceiptType; 
	
	private int messageType; 
	
	/**
	 * Pending extra lines for the next receipt call; each bufferedPtrObject copies them and resets
	 * them to empty.
	 */
	private String postLine;
	
	private String preLine;

	private int totalizerType;
	
	/*capabilities */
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
	private boolean capReservedWord;
	private boolean capSetHeader;
	private boolean capSetPOSID;
	private boolean capSetStoreFiscalID;
	private boolean capSetTrailer;
	private boolean capSetVatTable;
	private boolean capSlpEmptySensor;
	private boolean capSlpFiscalDocument;
	private boolean capSlpFullSlip;
	private boolean capSlpNearEndSensor;
	private boolean capSlpPresent;
	private boolean capSlpValidation;
	private boolean capSubAmountAdjustment;
	private boolean capSubPercentAdjustment;
	private boolean capSubtotal;
	private boolean capTrainingMode;
	private boolean capValidateJournal;
	private boolean capXReport;
	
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
	private boolean capTotalizerType; 
	
	private boolean capStatisticsReporting;
	private boolean capUpdateStatistics;
	private boolean capCompareFirmwareVersion;
	private boolean capPositiveSubtotalAdjustment;
	
	/*private instance fields */
	private boolean checkTotal;
	
	private boolean duplicateReceipt;
	
	private boolean flagWhenIdle; 
	
	private boolean slpEmpty; 
	
	private boolean slpNearEnd; 
	
	private boolean asyncMode;
	
	private int capPowerReporting;
	private int countryCode;
	
	private int descriptionLength;
	private int errorLevel; 
	
	private int errorState;
	
	private int errorStation; 
	private int messageLength;
	
	private int messageLengthReceipt;
	
	private int numHeaderLines;
	
	private int numTrailerLines; 
	private int numVatRates;
	
	/**
	 * Starts at 0, so power events are queued only after notification is switched to
	 * JPOS_PN_ENABLED.
	 */
	private int powerNotify = 0;
	
	private int powerState;
	
	private int quantityDecimalPlace;
	
	private int quantityLength;
	
	private int slipSelection; 
	
	private int amountDecimalPlace; 
	
	private int actualCurrency; 
	
	private int dateType; 
	
	private int amountDecimalPlaces; 
	
	private String additionalHeader; 
	
	private String additionalTrailer; 
	
	private String errorString; 
	
	private String predefinedPaymentLines; 

	private int paperWidth = 100;

	private int ZDayTotal = 0;

	private int fixedPaymentLine = 1;

	private String cashPOSID = "xxx";
	
	private int quantityFactor = 1000;

	private int amountFactor = 10000;

	private boolean reWriteReceipt = false;

	private boolean writeNumberOfPieces = false;

	private boolean disableKeyboard = false;

	private boolean endingPaperAlert = false;

	
    /**
     * Keeps the status polling thread alive while true.
     */
    private boolean readerStatus;

	
	private boolean pollStatus = true;

	/**
	 * Journal and receipt statuses hold decoded FPTR_SUE_ values once the poller has run, while
	 * slipPrinterStatus holds the raw printer code.
	 */
	private int journalPrinterStatus = 0;
	
	private int receiptPrinterStatus = 0;

	/**
	 * Initial -1 can never equal a real slip code, which guarantees the first slip event.
	 */
	private int slipPrinterStatus = -1;

	private int journalPrinterStatusEnd = 23;

	private int receiptPrinterStatusEnd = 26;
		
	/**
	 * Holds bufferedPtrObject entries waiting for asyncMethodHandler; it starts null and must be
	 * created before that thread runs.
	 */
	private Vector asyncObjectVector = null;

	/**
	 * Shared by the status thread, which adds at the end and removes from index 0; the constructor
	 * is the only place shown that creates it.
	 */
	private Vector eventsStatusUpdateQueue = null;
	
	private Vector eventErrorQueue = null;
	
	private Vector outputCompleteEventQueue = null;
	
	private eventsStateUpdateHandler eSU;
	
	private asyncMethodHandler aMH;

	/**
	 * Starts at 0, which matches neither JPOS_SUE_POWER_ONLINE nor JPOS_SUE_POWER_OFF_OFFLINE, so
	 * the first poll with notification enabled queues a power event.
	 */
	private int powerPrinterStatus = 0;

	protected FileOutputStream sigfos = null;

	protected boolean debugfileopen = false;

	protected boolean isdebug = false;

	private String debugfilename = "";

	private String debugCfilename = "";

	String debugfilelength = "0";

	long ldebuglength = 0L;

	private String trueCodePage = "";

	private String fiscalRecNumber = "0000";

	private boolean isFiscalRecNumOk = false;

	private boolean rawIoEnabled = false;

	private String fpCountryCode = "";

	private String ejFileName = "";

	private String fiscalLogo = "";
	
	/**
	 * Only the status-update queue is created here; the other event and buffer queues start null.
	 */
	public fiscalPrinterService1() {
		super();
		eventsStatusUpdateQueue = new Vector(); 
		Random rn = new Random();
		// The remainder lies between -999999 and 999999, so abs gives 0 to 999999; for example,
		// nextInt of -1234567 gives -234567, then 234567.
		OUTPUT_ID = Math.abs(rn.nextInt() % 1000000);
	}

	/**
	 * Maps journal code 0, 1 or 2 to an FPTR_SUE_JRN_ value; any other code, including the -1 set
	 * by the poller, returns the current journalPrinterStatus so no change is seen.
	 */
	private int decodeJrnResponse(int codeResponse)
	{
		int stateDecod = journalPrinterStatus;
	
		switch (codeResponse)
		{
			case 0:
				stateDecod = FiscalPrinterConst.FPTR_SUE_JRN_EMPTY;
				break;
			case 1:
				stateDecod = FiscalPrinterConst.FPTR_SUE_JRN_NEAREMPTY;
				break;
			case 2:
				stateDecod = FiscalPrinterConst.FPTR_SUE_JRN_PAPEROK;
				break;
		}	
	
	
		return stateDecod;
	}

	/**
	 * Receipt counterpart with the same fallback: an unmatched code returns receiptPrinterStatus
	 * unchanged.
	 */
	private int decodeRecResponse(int codeResponse)
	{
		int stateDecod = receiptPrinterStatus;
	
		switch (codeResponse)
		{
			case 0:
				stateDecod = FiscalPrinterConst.FPTR_SUE_REC_EMPTY;
				break;
			case 1:
				stateDecod = FiscalPrinterConst.FPTR_SUE_REC_NEAREMPTY;
				break;
			case 2:
				stateDecod = FiscalPrinterConst.FPTR_SUE_REC_PAPEROK;
				break;
		}	
	
	
		return stateDecod;
	}

	/**
	 * Unlike the receipt and journal decoders, the fallback here is FPTR_SUE_SLP_PAPEROK, not the
	 * previous status.
	 */
	private int decodeSlpResponse(int codeResponse)
	{
		int stateDecod = FiscalPrinterConst.FPTR_SUE_SLP_PAPEROK;
	
		switch (codeResponse)
		{
			case 0:
				stateDecod = FiscalPrinterConst.FPTR_SUE_SLP_PAPEROK;
				break;
			case 2:
				stateDecod = FiscalPrinterConst.FPTR_SUE_SLP_NEAREMPTY;
				break;
			case 6:
				stateDecod = FiscalPrinterConst.FPTR_SUE_SLP_EMPTY;
				break;
		}	
	
	
		return stateDecod;
	}

    protected FileOutputStream memoEj = null;
	protected FileOutputStream memoSha = null;
	
	public static final String PRINTER_MODEL_FPH6000 = "03";
	
	public static final int FD_NORMAL_INVOICE = 0;
	 

    
	protected boolean bSha = false;

	private String trailerFileName = "";

	private String driverVersion = "V49";

	private boolean printQuantityIfOne = false;

	private int numDepartment = 99;
	

}
