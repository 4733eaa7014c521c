package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Fiscal printer service. Each print method checks, in order, that the device is enabled, that the
 * capability or argument is accepted, and that the printer state allows the call. It then either
 * calls epsonCashUtil directly (synchronous) or queues a bufferedPtrObject (asynchronous). Where a
 * printer response is negative, a value above 10 after negation becomes JPOS_E_EXTENDED with
 * getCodeError's result as the extended code. Smaller values use that result as the main error
 * code. For example, -12 gives JPOS_E_EXTENDED and -5 gives a plain error.
 */
public class fiscalPrinterService extends DeviceService implements
		FiscalPrinterService111 {

	/**
	 * Static, so the counter is shared by every instance of this service. It is incremented before
	 * use, so the first queued output gets id 101.
	 */
	private static int OUTPUT_ID=100;
	private int printerState;
	private boolean checkTotal;
	/**
	 * Scale applied to amounts before the printer gets a unit price or refund, so quantities are
	 * counted in thousandths of a unit.
	 */
	private int quantityFactor = 1000;
	private Vector asyncObjectVector=null;
	private String trueCodePage = "";
	private boolean capAmountAdjustment;
	private boolean capSubAmountAdjustment;
	private boolean capPercentAdjustment;
	private boolean capSubPercentAdjustment;
	private boolean capAmountNotPaid;
	private boolean capReceiptNotPaid;
	private boolean capXReport;
	private boolean capSubtotal;
	/**
	 * Pending text consumed by the next call that prints it. preLine goes out with refunds and
	 * subtotal adjustments, postLine with subtotal and total. Each is reset to "" once sent, even
	 * when the printer then reports an error.
	 */
	private String preLine;
	private String postLine;
	private boolean asyncMode;
	private int outputID;
	
	
	/**
	* Prints a receipt message. Each newline (\n) in the message starts a new
	* printed line. In asynchronous mode the call is queued.
	* @param message The text of the message.
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecMessage(String message) throws JposException {
		int codeResponse=0,cRes,typeError;
		String s="";
		bufferedPtrObject aPO;		
		mydebug("Jpos method called: printRecMessage(), arguments: "+message);
		if(this.deviceEnabled) {
			if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING || 
					this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ||
					this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL ) {
				String client=filterString(message,true);
				
				// Synchronous call
				if (!this.asyncMode) {
					this.resetErrorLevel();
					byte[] newBytes=null;
					String aux=client;
					// Sends the message one line at a time, splitting on "\n". For example,
					// "A\n\nB" sends "A", "" and "B", while "A\n" sends only "A". An empty message
					// sends nothing and returns without error. The loop stops at the first
					// negative response, and later lines are not sent.
					do {
						if (aux.length()>0) {
							int k=aux.indexOf("\n");
							if (k>=0) {
								s=aux.substring(0,k);
								aux=aux.substring(k+1,aux.length());
							} else {
								s=aux;
								aux="";
							}
							newBytes = new byte[s.length()];
							newBytes=this.changeCodePage(trueCodePage, s);
							codeResponse = epsonCashUtil.RecMessage(newBytes);  // Prints one line of the message
						}
					}while(aux.length()>0 && codeResponse>=0);
					// Only the last response is checked, which is the failing line's response if
					// the loop stopped early.
					if (codeResponse < 0) {
						typeError=this.getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					}
				} else { // Asynchronous call
					// Asynchronous path: the service becomes busy and the call is stored with a
					// fresh output id. No printer state change happens here.
					this.state=JposConst.JPOS_S_BUSY;
					fiscalPrinterService.OUTPUT_ID++;
					this.outputID=fiscalPrinterService.OUTPUT_ID;
					aPO=new bufferedPtrObject(3,4,client);
					aPO.privateOutId=this.outputID;
					this.asyncObjectVector.add(aPO);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	/**
	* Prints a not paid line. Requires CapAmountNotPaid or CapReceiptNotPaid.
	* In asynchronous mode the call is queued.
	* @param message The text of the line. 
	* @param amount The amount not paid. 
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_ILLEGAL: The capability is not supported. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecNotPaid(String message, long amount) throws JposException {
		byte[] newBytes=null;
		int codeResponse=0,cRes,typeError;
		bufferedPtrObject aPO;
		
		mydebug("Jpos method called: printRecNotPaid(), arguments: "+
				message+","+amount);
		if(this.deviceEnabled) {
			if (this.capAmountNotPaid || this.capReceiptNotPaid) {
				if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ||
						this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL ){
					String client=filterString(message,false);

					// Synchronous call
					if (!this.asyncMode) {
						this.resetErrorLevel();
						newBytes = new byte[client.length()];
						newBytes=this.changeCodePage(trueCodePage, client);
						codeResponse = epsonCashUtil.RecNotPaid(newBytes, (long)amount);
						if (codeResponse < 0) {
							typeError=this.getCodeError(codeResponse);
							cRes=-codeResponse;
							if (cRes>10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
							} else {
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
						//Update printer state
						switch (codeResponse) {
						// 0 moves the receipt to the total state and 1 moves it to the ending
						// state. Any other non-negative response leaves printerState as it was.
						case 0: 
							this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL;
							break;
						case 1:
							this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
							break;
						}
					} else { // Asynchronous call
						this.state=JposConst.JPOS_S_BUSY;
						fiscalPrinterService.OUTPUT_ID++;
						this.outputID=fiscalPrinterService.OUTPUT_ID;
						aPO=new bufferedPtrObject(15,2,amount,client);
						aPO.privateOutId=this.outputID;
						this.asyncObjectVector.add(aPO);
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

	/**
	* Prints a refund line, preceded by the pending pre-line text.
	* In asynchronous mode the call is queued.
	* @param description The reason of the refund. 
	* @param totalAmount The refunded amount. 
	* @param vatInfo The department index.	 
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_ILLEGAL: The department is not correct. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecRefund(String description, long totalAmount, int vatInfo) throws JposException {
		byte[] newBytes=null,newPreLine;
		int codeResponse=0,cRes,typeError;
		bufferedPtrObject aPO;
		mydebug("Jpos method called: printRecRefund(), arguments: "+description+","+
				totalAmount+","+vatInfo);
		if(this.deviceEnabled) {
			if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT) {
				if (depIsCorrect(vatInfo)){
					String client=filterString(description,false);

					// Synchronous call
					if (!this.asyncMode) {
						this.resetErrorLevel();
						newBytes = new byte[client.length()];
						newBytes=this.changeCodePage(trueCodePage, client);
						newPreLine = new byte[this.preLine.length()];
						newPreLine=this.changeCodePage(trueCodePage, this.preLine);
						codeResponse = epsonCashUtil.RecRefund(newBytes,this.quantityFactor,totalAmount,vatInfo,newPreLine);
						// Cleared before the error check, so a failed refund still discards the
						// pre-line.
						this.preLine="";
						if (codeResponse < 0) {
							typeError=this.getCodeError(codeResponse);
							cRes=-codeResponse;
							if (cRes>10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
							} else {
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
					} else { // Asynchronous call
						this.state=JposConst.JPOS_S_BUSY;
						fiscalPrinterService.OUTPUT_ID++;
						this.outputID=fiscalPrinterService.OUTPUT_ID;
						aPO=new bufferedPtrObject(6,2,client,totalAmount,vatInfo);
						aPO.privateOutId=this.outputID;
						this.asyncObjectVector.add(aPO);
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				
			} else {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	

	/**
	* Prints the current subtotal, followed by the pending post-line text.
	* In asynchronous mode the call is queued.
	* @param amount The value of the subtotal. 
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_ILLEGAL: CapSubtotal is false. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT: The printer rejected the amount. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecSubtotal(long amount) throws JposException {
		byte[] newBytes=null;
		int checktot=0;
		int codeResponse=0,cRes,typeError;
		bufferedPtrObject aPO;
		
		mydebug("Jpos method called: printRecSubtotal(), arguments: "+amount);
		if(this.deviceEnabled) {
			if(this.capSubtotal) {
				if (this.printerState==FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT){
					// Synchronous call
					if (!this.asyncMode) {
						this.resetErrorLevel();
						// The printer receives 1 when checkTotal is set, 0 otherwise, and with 1
						// it compares the given amount against its own subtotal.
						if (this.checkTotal) 
							checktot=1;
						newBytes = new byte[this.postLine.length()];
						newBytes=this.changeCodePage(trueCodePage, this.postLine);
						codeResponse = epsonCashUtil.RecSubtotal(newBytes,amount,checktot);
						// Cleared before the error check, so the post-line is consumed whether or
						// not the printer accepts the subtotal.
						this.postLine="";
						if (codeResponse < 0) {
							typeError=this.getCodeError(codeResponse);
							cRes=-codeResponse;
							if (cRes>10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
							} else {
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
						// Response 1 means the printer's subtotal differed from the amount. The
						// receipt is moved to the ending state before the exception is thrown.
						if (codeResponse==1) {
							this.printerState=FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
							mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
							throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT);
						} 
					} else { // Asynchronous call
						this.state=JposConst.JPOS_S_BUSY;
						fiscalPrinterService.OUTPUT_ID++;
						this.outputID=fiscalPrinterService.OUTPUT_ID;
						aPO=new bufferedPtrObject(8,2,amount);
						aPO.privateOutId=this.outputID;
						this.asyncObjectVector.add(aPO);
					}
					
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	
	/**
	* Prints a discount or surcharge on the subtotal, preceded by the pending
	* pre-line text. In asynchronous mode the call is queued.
	* @param adjustmentType Type of adjustment: FPTR_AT_AMOUNT_DISCOUNT or
	* FPTR_AT_AMOUNT_SURCHARGE are printed.
	* @param description Describes the adjustment. 
	* @param amount Amount of the adjustment. 
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_ILLEGAL: The adjustment type is not supported. 
	* JPOS_E_ILLEGAL, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws JposException {
		byte[] newBytes=null;
		byte[] newPreLine;
		// Starts negative so that an adjustment type other than the two amount types reaches the
		// error check without any printer call. With -1 the negated value is 1, so getCodeError's
		// result is thrown as the main code.
		int codeResponse=-1;
		int cRes,typeError;
		bufferedPtrObject aPO;
		
		mydebug("Jpos method called: printRecSubtotalAdjustment(), arguments: "+adjustmentType+","+description+
				","+amount);
		if(this.deviceEnabled) {
			if ((this.capSubAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType) 
					&& positiveSubAdjustmentIsCorrect(adjustmentType)) || 
					(this.capSubPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType) 
							&& positiveSubAdjustmentIsCorrect(adjustmentType))) {
				// Synchronous call
				if (!this.asyncMode) {
					// The printer state is checked only on the synchronous path. The queued path
					// below accepts the call in any state.
					if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT){
						this.resetErrorLevel();
						switch(adjustmentType){
						case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT: //Subtotal discount
							newBytes = new byte[description.length()];
							newBytes=this.changeCodePage(trueCodePage, description);
							newPreLine = new byte[this.preLine.length()];
							newPreLine=this.changeCodePage(trueCodePage, this.preLine);
							codeResponse= epsonCashUtil.RecSubtotalDiscount(newBytes,amount,newPreLine);
							break;
						case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE: //Subtotal surcharge
							newBytes = new byte[description.length()];
							newBytes=this.changeCodePage(trueCodePage, description);
							newPreLine = new byte[this.preLine.length()];
							newPreLine=this.changeCodePage(trueCodePage, this.preLine);
							codeResponse= epsonCashUtil.RecSubtotalSurcharge(newBytes,amount,newPreLine);
							break;
						}
						// Cleared even when no printer call was made or the printer reported an
						// error.
						this.preLine="";
						if (codeResponse < 0) {
							typeError=this.getCodeError(codeResponse);
							cRes=-codeResponse;
							if (cRes>10) {
								mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
								throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
							} else {
								mydebug("Jpos Exception: "+typeError);
								throw new JposException(typeError);
							}
						}
					} else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL, JPOS_EFPTR_WRONG_STATE");
						throw new JposException(JposConst.JPOS_E_ILLEGAL, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
					}
				} else { // Asynchronous call
					// The queued entry holds the unfiltered description and no pre-line. preLine
					// stays pending.
					this.state=JposConst.JPOS_S_BUSY;
					fiscalPrinterService.OUTPUT_ID++;
					this.outputID=fiscalPrinterService.OUTPUT_ID;
					aPO=new bufferedPtrObject(9,2,amount,description);
					aPO.privateOutId=this.outputID;
					this.asyncObjectVector.add(aPO);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	

	/**
	* Prints the total and the payment, followed by the pending post-line text.
	* In asynchronous mode the call is queued.
 	* @param total The total of the receipt. 
 	* @param payment The amount tendered. 
 	* @param description The text describing the method of payment. 
 	* @throws JposException 
 	* JPOS_E_DISABLED: DeviceEnabled property is false. 
 	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
 	* JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT: The printer rejected the amount. 
 	* Other codes: error reported by the printer. 
 	*/
	@Override
	public void printRecTotal(long total, long payment, String description) throws JposException {
		byte[] newBytes=null, newPreLine;
		int codeResponse,checkTot,cRes,typeError;
		bufferedPtrObject aPO;

		mydebug("Jpos method called: printRecTotal(), arguments: "+total+","+payment+","+description);
		if(this.deviceEnabled) {
			if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ||
					this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL) {
				// Allowed from the receipt or total state, so repeated calls can add further
				// payments to the same receipt.
				String message=filterString(description,false);
				// Synchronous call
				if (!this.asyncMode) {
					this.resetErrorLevel();
					checkTot=0;
					if (this.checkTotal) 
						checkTot=1;
					newBytes = new byte[message.length()];
					newBytes=this.changeCodePage(trueCodePage, message);
					newPreLine = new byte[this.postLine.length()];
					newPreLine=this.changeCodePage(trueCodePage, this.postLine);
					// The total, the payment and the post-line are sent together. With checkTot
					// set to 1, the printer checks the total against its own figure.
					codeResponse = epsonCashUtil.RecTotal(newBytes,payment,newPreLine, total, checkTot);
					// Cleared before the error check, like the other post-line uses.
					this.postLine="";
					if (codeResponse < 0) {
						typeError=this.getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					}
					//Update printer state
					switch (codeResponse) {
					// 0 means the payment did not cover the total, so more payments are expected.
					// 1 means the receipt is paid and can be ended.
					case 0: 
						this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL;
						break;
					case 1:
						this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
						break;
					// 2 means the printer rejected the total. The receipt is moved to the ending
					// state and the error is still raised. Other positive responses leave
					// printerState unchanged.
					case 2: 
						this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
						throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT);
					}
				}  else {
					this.state=JposConst.JPOS_S_BUSY;
					fiscalPrinterService.OUTPUT_ID++;
					this.outputID=fiscalPrinterService.OUTPUT_ID;
					aPO=new bufferedPtrObject(11,2,total,payment,message);
					aPO.privateOutId=this.outputID;
					this.asyncObjectVector.add(aPO);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}


	/**
	* Cancels the receipt in progress. In asynchronous mode the call is queued.
	* @param description The text describing why the receipt was cancelled. 
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecVoid(String description) throws JposException {
		int codeResponse,cRes,typeError;
		bufferedPtrObject aPO;
		
		mydebug("Jpos method called: printRecVoid(), arguments: "+description);
		if(this.deviceEnabled) {
			// Filtered here but only used when queued. The synchronous RecVoid call takes no text,
			// so the description is not printed.
			String s=filterString(description,false);

			// Synchronous call
			if (!this.asyncMode) {
				this.resetErrorLevel();
				codeResponse = epsonCashUtil.RecVoid();
				if (codeResponse < 0) {
					typeError=this.getCodeError(codeResponse);
					cRes=-codeResponse;
					if (cRes>10) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
						throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
					} else {
						mydebug("Jpos Exception: "+typeError);
						throw new JposException(typeError);
					}
				}
				// Set to the ending state whatever state the receipt was in before. This method
				// checks no printer state at all.
				this.printerState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
			} else { // Asynchronous call
				this.state=JposConst.JPOS_S_BUSY;
				fiscalPrinterService.OUTPUT_ID++;
				this.outputID=fiscalPrinterService.OUTPUT_ID;
				aPO=new bufferedPtrObject(12,2,s);
				aPO.privateOutId=this.outputID;
				this.asyncObjectVector.add(aPO);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	
	
	/**
	* Voids an item. The unit price sent to the printer is the amount, scaled by
	* the quantity factor, divided by the quantity. In asynchronous mode the call
	* is queued.
	* @param description The text which describes the voided item. 
	* @param amount The amount voided. 
	* @param quantity The quantity of units voided. 
	* @param adjustmentType Type of adjustment. 
	* @param adjustment Amount of the adjustment. 
	* @param vatInfo The department index.
	* @throws JposException 
	* JPOS_E_DISABLED: DeviceEnabled property is false. 
	* JPOS_E_ILLEGAL: The adjustment type or the department is not correct. 
	* JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state. 
	* Other codes: error reported by the printer. 
	*/
	@Override
	public void printRecVoidItem(String description, long amount, int quantity, int adjustmentType, long adjustment, int vatInfo) throws JposException {
		byte[] newBytes=null;
		int codeResponse,cRes,typeError;
		long unitPrice;
		bufferedPtrObject aPO;
		
		mydebug("Jpos method called: printRecVoidItem(), arguments: "+description+","+ amount+","+quantity+","+
				adjustmentType+","+adjustment+","+vatInfo);
		if(this.deviceEnabled) {
			if ((this.capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) ||
					(this.capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))){
				if(this.printerState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT){
					if (depIsCorrect(vatInfo)){
						String s=filterString(description,false);

						// Synchronous call
						if (!this.asyncMode) {
							// int times long is computed as long, so the product does not overflow
							// int. Division truncates. For example, amount 2500 and quantity 2000
							// give 1000 * 2500 / 2000 = 1250, and amount 100 and quantity 3 give
							// 33333. A quantity of 0 throws ArithmeticException before anything is
							// sent.
							unitPrice=(this.quantityFactor * amount) / quantity;
							this.resetErrorLevel();
							newBytes = new byte[s.length()];
							newBytes=this.changeCodePage(trueCodePage, s);
							codeResponse = epsonCashUtil.RecVoidItem(newBytes,quantity,unitPrice,adjustmentType,adjustment,vatInfo);
							if (codeResponse < 0) {
								typeError=this.getCodeError(codeResponse);
								cRes=-codeResponse;
								if (cRes>10) {
									mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
									throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
								} else {
									mydebug("Jpos Exception: "+typeError);
									throw new JposException(typeError);
								}
							}
						} else { // Asynchronous call
							this.state=JposConst.JPOS_S_BUSY;
							fiscalPrinterService.OUTPUT_ID++;
							this.outputID=fiscalPrinterService.OUTPUT_ID;
							// The queued entry stores amount and quantity, not the computed unit
							// price.
							aPO=new bufferedPtrObject(13,2,s,amount,quantity,adjustmentType,adjustment,vatInfo);
							aPO.privateOutId=this.outputID;
							this.asyncObjectVector.add(aPO);
						}
					}  else {
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	

	/**
	* Prints the specified report:
	* FPTR_RT_ORDINAL, FPTR_RT_EOD_ORDINAL	Prints the report between number1 and number2
	* FPTR_RT_DATE	Prints the report between date1 and date2
	*/
	@Override
	public void printReport(int reportType, String startNum, String endNum) throws JposException {
		boolean contin;
		String startInt,endInt;
		int intNumber1=0,intNumber2=0,codeResponse,cRes,typeError;
		byte[] newBytes1=null;
		byte[] newBytes2=null;
		
		mydebug("Jpos method called: printReport(), arguments: "+reportType+","+ startNum+","+endNum);
		if(this.deviceEnabled) {
			// Reports run only from the monitor state, that is, with no receipt open.
			if (this.printerState == FiscalPrinterConst.FPTR_PS_MONITOR){
				// Report types other than these three match no case and return without printing or
				// raising an error.
				switch(reportType) {
				case FiscalPrinterConst.FPTR_RT_ORDINAL:
				case FiscalPrinterConst.FPTR_RT_EOD_ORDINAL:
					contin=true;
					try{
						// Both numbers must be plain base-10 integers. A null or non-numeric value
						// becomes JPOS_E_ILLEGAL. Equal numbers are allowed and cover a single
						// report.
						intNumber1=Integer.parseInt(startNum,10);
						intNumber2=Integer.parseInt(endNum,10);
					}catch(NumberFormatException ex)
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
					// Check that the first report number is not greater than the second report number
					if (intNumber1>intNumber2) { 
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
					// The state shows a report in progress only while the printer call runs.
					this.printerState=FiscalPrinterConst.FPTR_PS_REPORT;
					this.resetErrorLevel();
					codeResponse = epsonCashUtil.OrdinalReport(intNumber1,intNumber2); 
					// Restored before the error check, so a failed report still leaves the printer
					// in the monitor state.
					this.printerState = FiscalPrinterConst.FPTR_PS_MONITOR; 
					if (codeResponse < 0) {
						typeError=this.getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					} 
					// Reached only after a successful report.
					this.getCurrentFiscalRecNum();
					break;
				case FiscalPrinterConst.FPTR_RT_DATE:
					// Each converted date must be exactly 12 characters. Anything else, including
					// a conversion that yields a shorter string, is rejected as a bad date before
					// the printer is contacted.
					startInt=convertDateToNativeLib(startNum);
					endInt=convertDateToNativeLib(endNum);
					if (startInt.length()!=12 ||  endInt.length()!=12) {
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
						throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_BAD_DATE);
					}
					// Temporary state held only during the printer call. It is set back to monitor
					// before any error is raised.
					this.printerState=10;
					this.resetErrorLevel();
					newBytes1 = new byte[startInt.length()];
					newBytes1=this.changeCodePage(trueCodePage, startInt);
					newBytes2 = new byte[endInt.length()];
					newBytes2=this.changeCodePage(trueCodePage, endInt);
					codeResponse = epsonCashUtil.DateReport(newBytes1,newBytes2); 
					this.printerState = FiscalPrinterConst.FPTR_PS_MONITOR;
					if (codeResponse < 0) {
						typeError=this.getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					} 
					this.getCurrentFiscalRecNum();
					break;
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}
	

	/**
	 * Prints an X type report.
	 * @throws JposException
	 * JPOS_E_DISABLED: DeviceEnabled property is false.
	 * JPOS_E_ILLEGAL: CapXReport is false.
	 * JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE: Operation not allowed in this state.
	 * Other codes: error reported by the printer.
 	 */
	@Override
	public void printXReport() throws JposException {
		int codeResponse,cRes,typeError;
		mydebug("Jpos method called: printXReport()");
		if(this.deviceEnabled) {
			if (this.capXReport) {
				if(this.printerState == FiscalPrinterConst.FPTR_PS_MONITOR){
					// Same temporary state as the date report. It is restored to monitor before
					// the error check, so an exception never leaves it set.
					this.printerState=10;
					this.resetErrorLevel();
					codeResponse = epsonCashUtil.X_report(); 
					this.printerState = FiscalPrinterConst.FPTR_PS_MONITOR;
					if (codeResponse < 0) {
						typeError=this.getCodeError(codeResponse);
						cRes=-codeResponse;
						if (cRes>10) {
							mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
							throw new JposException(JposConst.JPOS_E_EXTENDED,typeError);
						} else {
							mydebug("Jpos Exception: "+typeError);
							throw new JposException(typeError);
						}
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		} else {
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	}

}
