/*
 * Implements the JavaPOS fiscal printer calls for receipt messages, unpaid amounts, refunds,
 * subtotals and their adjustments, totals, voids and reports. Each call checks deviceEnabled
 * first, then any capability flag it needs, the tracked printerState and its arguments. It then
 * either calls a native epsonCashUtil4 routine at once or, when asyncMode is set, queues a
 * bufferedPtrObject tagged with a fresh output id. A negative native result becomes a
 * JposException, and some non-negative results move printerState forward. preLine and postLine are
 * read by the next call that uses them and are then cleared.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil4;
import java.util.Vector;

import jpos.services.FiscalPrinterService111;

/**
 * Holds capability flags, the tracked fiscal printerState and the queue of deferred output
 * requests that its print methods read and update.
 */
public class fiscalPrinterService4 extends DeviceService implements FiscalPrinterService111 {

    /**
     * Static, so every instance draws output ids from one shared counter; it starts at 100 and is
     * incremented before each use, so the first queued request gets 101.
     */
    private static int OUTPUT_ID = 100;
    /**
     * Capability flags that gate methods: the two NotPaid flags gate printRecNotPaid (either one
     * is enough), the Sub flags gate printRecSubtotalAdjustment, the other adjustment flags gate
     * printRecVoidItem, capSubtotal gates printRecSubtotal and capXReport gates printXReport.
     */
    private boolean capAmountAdjustment;
    private boolean capAmountNotPaid;
    private boolean capPercentAdjustment;
    private boolean capReceiptNotPaid;
    private boolean capSubAmountAdjustment;
    private boolean capSubPercentAdjustment;
    private boolean capSubtotal;
    private boolean capXReport;
    /**
     * Sent to the native subtotal and total routines as 1 when true and 0 when false.
     */
    private boolean checkTotal;
    /**
     * When true, print calls do not reach the device; they mark the service busy and append a
     * request to asyncObjectVector. printReport and printXReport ignore this flag.
     */
    private boolean asyncMode;
    /**
     * Id of the most recently queued request, copied from OUTPUT_ID at queue time.
     */
    private int outputID;
    /**
     * Fiscal state kept by this class; methods compare it with FiscalPrinterConst values and set
     * it from native result codes.
     */
    private int printerState;
    /**
     * postLine is passed to the subtotal and total routines and preLine to the refund and
     * subtotal-adjustment routines. Each is cleared right after that native call returns, before
     * its result is checked, so a failed call still uses the line up.
     */
    private String postLine;
    private String preLine;
    /**
     * Scale used in printRecVoidItem to turn amount and quantity into a unit price, and passed
     * unchanged to the native refund routine.
     */
    private int quantityFactor = 1000;
    /**
     * Queue for requests made while asyncMode is on. It starts as null, so an async call needs it
     * to hold a Vector by then or add will throw NullPointerException.
     */
    private Vector asyncObjectVector = null;
    /**
     * Code page name handed to changeCodePage for every string converted to bytes here.
     */
    private String trueCodePage = "";

    
/**
 * Prints free text inside a receipt and sends it one line at a time.
 */
public void printRecMessage(String message) throws jpos.JposException {
        mydebug ("Jpos method called: printRecMessage(), arguments: " + message);
        int codeResponse;
         
        if((deviceEnabled)) {
            
            // Only these three raw state values are accepted; any other state gives the extended
            // WRONG_STATE error.
            if(printerState == 4 || printerState == 2 || printerState == 3) {
                
                // Filtering happens before the mode split, so both queued and immediate output get
                // the filtered text.
                message = filterString ( message, true );
                
                    if(!asyncMode) {
                        
                        // The error level is reset before any native call, so a later error
                        // reading reflects this call only.
                        resetErrorLevel();
                        
                        String baseMsg = message;
                        String printMsg = "";
                        int newlineIndex;
                        
                        codeResponse = 0;
                        
                        // The loop splits on "\n" and sends each piece by itself, for example
                        // "A\nB" becomes "A" and then "B". A trailing newline adds no empty line
                        // ("A\n" sends only "A"), but a leading one sends an empty piece first. An
                        // empty message makes no native call, and codeResponse stays 0, so the
                        // method returns normally.
                        do {
                            
                            if ( baseMsg.length() > 0 ) { //Separate line break between >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
                                
                                printMsg = "";
                                newlineIndex = baseMsg.indexOf ( "\n" );
                                
                                if ( newlineIndex >= 0 ) {
                                    printMsg = baseMsg.substring ( 0, newlineIndex );
                                    baseMsg = baseMsg.substring( newlineIndex + 1 , baseMsg.length() );
                                } else {
                                    printMsg = baseMsg;
                                    baseMsg = "" ;
                                }
                                //Separate line break between <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
                                
                                byte cpBString [] = new byte [printMsg.length()];
                                // Each piece is converted to bytes under trueCodePage before it
                                // goes to the native routine.
                                cpBString = changeCodePage ( trueCodePage, printMsg );
                                codeResponse = epsonCashUtil4.RecMessage ( cpBString );
                                
                            }
                            
                            // The first negative response stops the loop, so the lines after a
                            // failed one are never sent.
                            if ( codeResponse < 0 )break;
                            
                        } while ( baseMsg.length() > 0 );
                        
                        // Error mapping shared by every method here: a negative native code goes
                        // to getCodeError, and its magnitude decides the exception form.
                        if((codeResponse < 0)) {
                            
                            int typeError = getCodeError(codeResponse);
                            
                            // For example, -12 gives cRes 12, which is above 10, so the mapped
                            // value becomes the extended code under JPOS_E_EXTENDED. A result of
                            // -5 gives cRes 5, and the mapped value is thrown as the main error
                            // code.
                            int cRes = -codeResponse;
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new jpos.JposException(typeError);
                            }
                        }
                        
                    } else {
                        
                        // Queued path: the service is marked busy, the shared counter is bumped
                        // and its new value becomes both outputID and the request's privateOutId,
                        // so the queued request can be matched to its id.
                        state = jpos.JposConst.JPOS_S_BUSY ;
                        OUTPUT_ID ++;
                        outputID = OUTPUT_ID;
                        // The request keeps the filtered message; no native call is made here.
                        bufferedPtrObject aPO = new bufferedPtrObject( 3, 4 , message);
                        aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
                    }
                    
                    
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED);
            }
            
        }

  /**
   * Records an amount left unpaid on the current receipt and updates printerState from the
   * device's answer.
   */
  public void printRecNotPaid(String description, long amount) throws jpos.JposException{
        mydebug("Jpos method called: printRecNotPaid(), arguments: " + description + "," + amount);
        
        if((deviceEnabled)) {
            // Either capability flag is enough; with neither, the call fails with JPOS_E_ILLEGAL
            // before the state is checked.
            if(capAmountNotPaid || capReceiptNotPaid) {
                // Allowed both while items are being added and after a total has started.
                if ( printerState == jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT || printerState == jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL  ) {
                    
                    
                    description = filterString (description,false);
                    
                    
                    if ( !asyncMode ) {
                        
                        resetErrorLevel();
                        byte pDescription []= new byte[ description.length()];
                        pDescription = changeCodePage (trueCodePage, description);
                        
                        // The description is sent as bytes in trueCodePage, together with the raw
                        // amount.
                        int codeResponse = epsonCashUtil4.RecNotPaid(pDescription,amount );
                        
                        if ( codeResponse < 0 ) {
                            
                            int typeError = getCodeError ( codeResponse );
                            int cRes = -codeResponse;
                            
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new jpos.JposException(typeError);
                            }
                            
                        }
                        else{
                            // A result of 0 keeps the receipt in the total phase and 1 moves it to
                            // the ending phase. Any other non-negative result leaves printerState
                            // unchanged.
                            switch(codeResponse){
                                case 0:
                                    printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL;
                                break;
                                case 1:
                                    printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING ;
                                break;
                            }
                        }
                        
                        
                    } else {
                        
                        // A queued not-paid request stores the amount and filtered description and
                        // defers the state change.
                        state = jpos.JposConst.JPOS_S_BUSY ;
                        OUTPUT_ID ++;
                        outputID = OUTPUT_ID;
                        bufferedPtrObject aPO = new bufferedPtrObject( 15, 2 , amount, description);
                        aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
                        
                    }
                    
                    
                    
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL);
            }
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED);
        }
        
        
    }
/**
 * Prints a refund line on an open fiscal receipt and uses up any pending preLine.
 */
public void printRecRefund(String description, long amount, int vatAdjustment) throws jpos.JposException{
        mydebug("Jpos method called: printRecRefund(), arguments: " + description + "," + amount + "," +vatAdjustment);
        if ( deviceEnabled ) {
            
            if ( printerState == jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ) {
                // The VAT adjustment argument is checked with depIsCorrect before any work; if it
                // fails, the call throws JPOS_E_ILLEGAL.
                if ( depIsCorrect(vatAdjustment) ) {
                    
                    description = filterString ( description, false );
                    
                    if ( !asyncMode ) {
                        
                        resetErrorLevel();
                        byte pDescription []= new byte[ description.length()];
                        pDescription = changeCodePage (trueCodePage, description);
                        
                        byte pPreLine []= new byte[ preLine.length()];
                        // preLine is sent along with the refund and cleared right after the native
                        // call.
                        pPreLine = changeCodePage (trueCodePage, preLine);
                        
                        // quantityFactor is passed as the quantity, so the refund is sent as a
                        // single scaled unit at the given amount.
                        int codeResponse = epsonCashUtil4.RecRefund(pDescription,quantityFactor,amount,vatAdjustment,pPreLine);
                        
                        preLine = "";
                        
                        if ( codeResponse < 0 ) {
                            
                            int typeError = getCodeError ( codeResponse );
                            int cRes = -codeResponse;
                            
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new jpos.JposException(typeError);
                            }
                            
                        }
                        
                    } else {
                        
                        state = jpos.JposConst.JPOS_S_BUSY ;
                        OUTPUT_ID ++;
                        outputID = OUTPUT_ID;
                        bufferedPtrObject aPO = new bufferedPtrObject( 6, 2, description, amount, vatAdjustment);
                        aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
                        
                    }
                    
                    
                } else {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
            }
            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED);
        }
        
    }
/**
 * Prints a subtotal on an open receipt and uses up any pending postLine.
 */
public void printRecSubtotal(long amount) throws jpos.JposException{
        mydebug("Jpos method called: printRecSubtotal(), arguments: " + amount);
        if ( deviceEnabled ) {
            
            if ( capSubtotal ) {
                
                if ( printerState == jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ) {
                    
                    if ( !asyncMode ) {
                        
                        resetErrorLevel();
                        int checktot = 0;
                        // checkTotal is turned into the 0/1 flag the native routine expects.
                        if ( checkTotal ) checktot = 1;
                        byte pPostLine []= new byte[ postLine.length()];
                        pPostLine = changeCodePage (trueCodePage, postLine);
                        
                        // A negative result is an error. A result of 1 means the receipt has moved
                        // to its ending phase, and it is still reported as a bad amount (see
                        // below).
                        int codeResponse = epsonCashUtil4.RecSubtotal( pPostLine, amount, checktot );
                        
                        // Cleared before the result check, so the post-line is used up even when
                        // the call fails.
                        postLine = "";
                        
                        if ( codeResponse < 0 ) {
                            
                            int typeError = getCodeError ( codeResponse );
                            int cRes = -codeResponse;
                            
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new jpos.JposException(typeError);
                            }
                            
                        }
                        
                        // The state is set to ENDING before the throw, so the caller sees the
                        // exception but the local state already reflects the device.
                        if ( codeResponse == 1 ) {
                            printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING ;
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
                            throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT);
                        }
                        
                    } else {
                        
                        state = jpos.JposConst.JPOS_S_BUSY ;
                        OUTPUT_ID ++;
                        outputID = OUTPUT_ID;
                        bufferedPtrObject aPO = new bufferedPtrObject( 8, 2, amount);
                        aPO.privateOutId = outputID;
                        asyncObjectVector.add(aPO);
                        
                    }
                    
                    
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL);
            }
            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED);
        }
    }
/**
 * Applies a discount or surcharge to the receipt subtotal, either as an amount or as a percentage,
 * depending on the capability flags.
 */
public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws jpos.JposException{
    mydebug("Jpos method called: printRecSubtotalAdjustment(), arguments: " + adjustmentType + "," + description + "," + amount);
        if ( deviceEnabled ) {
            
            // The type must match an enabled capability, as an amount type under
            // capSubAmountAdjustment or a percentage type under capSubPercentAdjustment, and it
            // must also pass positiveSubAdjustmentIsCorrect. Otherwise the call fails with
            // JPOS_E_ILLEGAL.
            if ( (capSubAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType) && positiveSubAdjustmentIsCorrect(adjustmentType) )
                || ( capSubPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType) && positiveSubAdjustmentIsCorrect(adjustmentType) ) ){
                if ( !asyncMode ) {
                    
                    // printerState is checked only on the synchronous path, so a queued adjustment
                    // is accepted in any state.
                    if ( printerState != jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                        throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
                    }
                    
                    resetErrorLevel();
                    
                    // Starts at -1, so a type other than 1 or 2 that passed the checks above makes
                    // no native call and falls into the error mapping with code -1.
                    int codeResponse = -1;
                    
                    // Type 1 goes to the discount routine and type 2 to the surcharge routine;
                    // both send the description and preLine as bytes in trueCodePage. The
                    // description is not filtered here.
                    switch(adjustmentType){
                        case 1:
                            byte pDescription []= new byte[ description.length()];
                            pDescription = changeCodePage (trueCodePage, description);
                            
                            byte pPreLine []= new byte[ preLine.length()];
                            pPreLine = changeCodePage (trueCodePage, preLine);
                            
                            codeResponse = epsonCashUtil4. RecSubtotalDiscount(pDescription, amount,pPreLine);
                            break;
                        case 2:
                            byte pDescription_ []= new byte[ description.length()];
                            pDescription_ = changeCodePage (trueCodePage, description);
                            
                            byte pPreLine_ []= new byte[ preLine.length()];
                            pPreLine_ = changeCodePage (trueCodePage, preLine);
                            
                            
                            codeResponse = epsonCashUtil4. RecSubtotalSurcharge(pDescription_, amount,pPreLine_);
                            break;
                    }
                    
                    // preLine is cleared whichever branch ran, and before the error check.
                    preLine = "";
        
                    // A non-negative result leaves printerState unchanged, so the receipt stays in
                    // the item phase.
                    if ( codeResponse < 0 ) {
                        
                        int typeError = getCodeError ( codeResponse );
                        int cRes = -codeResponse;
                        
                        if (cRes > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                        } else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new jpos.JposException(typeError);
                        }
                        
                    }
                    
                } else {
                    
                    state = jpos.JposConst.JPOS_S_BUSY ;
                    OUTPUT_ID ++;
                    outputID = OUTPUT_ID;
                    // The queued request stores the raw type, description and amount for a later
                    // send.
                    bufferedPtrObject aPO = new bufferedPtrObject( 9, 2, adjustmentType, description, amount, 0);
                    aPO.privateOutId = outputID;
                    asyncObjectVector.add(aPO);
                    
                }
                
                
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL);
            }
            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED);
        }
        
    }
 /**
  * Totals the receipt with a payment, uses up postLine and moves printerState according to the
  * device's answer.
  */
 public void printRecTotal(long total, long payment, String description) throws jpos.JposException{
        mydebug("Jpos method called: printRecTotal(), arguments: " + total + "," + payment + "," + description);
        if ( deviceEnabled ) {
            
            // Accepted during item entry or while already in the total phase, so several payments
            // can follow one another.
            if ( printerState == jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT || printerState == jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL   ) {
                
                description = filterString ( description,false);
                
                if ( !asyncMode ) {
                    
                    resetErrorLevel();
                    
                    int checktot = 0;
                    if ( checkTotal ) checktot = 1;
                    
                    byte pDescription []= new byte[ description.length()];
                    pDescription = changeCodePage (trueCodePage, description);
                    
                    byte pPostLine []= new byte[ postLine.length()];
                    pPostLine = changeCodePage (trueCodePage, postLine);
                                        
                    // The native argument order is description, payment, postLine, total, then the
                    // checkTotal flag; it is not the order of this method's parameters.
                    int codeResponse = epsonCashUtil4. RecTotal ( pDescription , payment , pPostLine ,total, checktot  );
                    
                    // postLine is cleared right after the call, even when the result is negative.
                    postLine = "";
                    
                    if ( codeResponse < 0 ) {
                        
                        int typeError = getCodeError ( codeResponse );
                        int cRes = -codeResponse;
                        
                        if (cRes > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                        } else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new jpos.JposException(typeError);
                        }
                        
                    }
                    
                    // For example, 0 means payment is still due and the state stays in the total
                    // phase, while 1 means the receipt is settled and moves to ending. A result of
                    // 2 also moves to ending but throws BAD_ITEM_AMOUNT. Any other non-negative
                    // value leaves the state as it was.
                    switch ( codeResponse ) {
                        case 0: printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL ;
                            break;
                        case 1: printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING ;
                            break;
                        case 2:
                            printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING ;
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
                            throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT);
                            
                    }
                    
                } else {
                    state = jpos.JposConst.JPOS_S_BUSY ;
                    OUTPUT_ID ++;
                    outputID = OUTPUT_ID;
                    bufferedPtrObject aPO = new bufferedPtrObject( 11, 2, total, payment, description);
                    aPO.privateOutId = outputID;
                    asyncObjectVector.add(aPO);
                }
                
                
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
            }
            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED);
        }
    }
 /**
  * Cancels the current receipt and moves the tracked state to the ending phase.
  */
 public void printRecVoid(String description) throws jpos.JposException{
        mydebug("Jpos method called: printRecVoid(), arguments: " + description);
        // Unlike the other receipt calls, no printerState check is made, so a void is sent in any
        // state once the device is enabled.
        if ( deviceEnabled ) {
            
            description = filterString ( description,false);
            
            if ( !asyncMode ) {
                
                resetErrorLevel();
                
                
                // The native void takes no arguments; the filtered description is used only by the
                // queued request.
                int codeResponse = epsonCashUtil4. RecVoid ( );
                
                if ( codeResponse < 0 ) {
                    
                    int typeError = getCodeError ( codeResponse );
                    int cRes = -codeResponse;
                    
                    if (cRes > 10) {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                        throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                    } else {
                        mydebug("Jpos Exception: " + typeError);
                        throw new jpos.JposException(typeError);
                    }
                    
                }
                
                // Reached only when the native call did not fail, so a failed void leaves the
                // previous state untouched.
                printerState = jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING ;
                
            } else {
                state = jpos.JposConst.JPOS_S_BUSY ;
                OUTPUT_ID ++;
                outputID = OUTPUT_ID;
                bufferedPtrObject aPO = new bufferedPtrObject( 12, 2, description);
                aPO.privateOutId = outputID;
                asyncObjectVector.add(aPO);
                        
            }
            
            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED);
        }
    }
 
 /**
  * Voids a previously sold item, sending a unit price computed from amount and quantity.
  */
 public void printRecVoidItem(String description, long amount, int quantity, int adjustmentType, long adjustment, int dep) throws jpos.JposException{
        mydebug("Jpos method called: printRecVoidItem(), arguments: " + description + "," + amount + "," + quantity + "," + adjustmentType + "," + adjustment + "," + dep);
        if ( deviceEnabled ) {
            
            // Same capability rule as the subtotal adjustment: the type must match an enabled
            // amount or percentage capability, or the call fails with JPOS_E_ILLEGAL.
            if ( ( capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType) )
                ||
                ( capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType) ) ) {
                
                if ( printerState == jpos.FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT ) {
                    
                    if ( depIsCorrect(dep) ) {
                        
                        description = filterString ( description,false);
                        
                        if ( !asyncMode ) {
                            
                            // Long arithmetic with truncating division. For example, amount 500
                            // and quantity 2000 give 1000*500/2000 = 250, and amount 1 with
                            // quantity 3000 gives 0. A quantity of 0 throws ArithmeticException
                            // before any native call, and this runs only on the synchronous path.
                            long unitPrice = ( quantityFactor * amount )/quantity;
                            
                            resetErrorLevel();
                            byte pDescription []= new byte[ description.length()];
                            pDescription = changeCodePage (trueCodePage, description);
                            
                            // The computed unit price goes to the device together with the raw
                            // quantity, adjustment and dep values, and a non-negative result
                            // leaves printerState unchanged.
                            int codeResponse = epsonCashUtil4. RecVoidItem ( pDescription, quantity, unitPrice, adjustmentType, adjustment, dep );
                            
                            if ( codeResponse < 0 ) {
                                
                                int typeError = getCodeError ( codeResponse );
                                int cRes = -codeResponse;
                                
                                if (cRes > 10) {
                                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                    throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                                } else {
                                    mydebug("Jpos Exception: " + typeError);
                                    throw new jpos.JposException(typeError);
                                }
                                
                            }
                            
                        } else {
                            
                            state = jpos.JposConst.JPOS_S_BUSY ;
                            OUTPUT_ID ++;
                            outputID = OUTPUT_ID;
                            // The queued request keeps the raw amount, not the computed unit
                            // price.
                            bufferedPtrObject aPO = new bufferedPtrObject( 13, 2, description , amount, quantity, adjustmentType, adjustment, dep);
                            aPO.privateOutId = outputID;
                            asyncObjectVector.add(aPO);
                            
                        }
                        
                        
                    } else {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL);
                    }
                    
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL);
            }
            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED);
        }
        
    }

 /**
  * Prints a fiscal report over a range of receipt numbers or dates, and only from the monitor
  * state. It always runs synchronously.
  */
 public void printReport(int reportType, String startNum, String endNum) throws jpos.JposException{
        mydebug("Jpos method called: printReport(), arguments: " + reportType + "," + startNum + "," + endNum);
        if ( deviceEnabled ) {
            
            if ( printerState == jpos.FiscalPrinterConst.FPTR_PS_MONITOR ) {
                
                // report types 1 and 3 take receipt numbers, type 2 takes dates
                if ( reportType == jpos.FiscalPrinterConst.FPTR_RT_ORDINAL || reportType == 3 ) {
                    
                    boolean Continue = true;
                    int inum, lastNum;
                    // Both bounds must parse as decimal ints; any parse failure, including null or
                    // empty text, becomes JPOS_E_ILLEGAL.
                    try {
                        inum = Integer.parseInt ( startNum );
                        lastNum = Integer.parseInt ( endNum );
                    } catch ( NumberFormatException ex ) {
                        
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL);
                    }
                    
                    // An equal start and end is allowed (a one-receipt range), while a reversed
                    // range gives JPOS_E_ILLEGAL.
                    if ( inum <= lastNum ) {
                        
                        // The state shows REPORT only for the length of the native call.
                        printerState = jpos.FiscalPrinterConst.FPTR_PS_REPORT;
                        resetErrorLevel();
                        
                        int codeResponse = epsonCashUtil4. OrdinalReport ( inum, lastNum );
                        // The state is restored to MONITOR before the result check, so a failed
                        // report does not leave the printer stuck in REPORT.
                        printerState = jpos.FiscalPrinterConst.FPTR_PS_MONITOR ;
                        
                        if ( codeResponse < 0 ) {
                            
                            int typeError = getCodeError ( codeResponse );
                            int cRes = -codeResponse;
                            
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new jpos.JposException(typeError);
                            }
                            
                        }
                        
                        // Called only after a successful report, so the refresh is skipped when
                        // the report fails.
                        getCurrentFiscalRecNum();
                        
                    } else {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL);
                    }
                    
                    
                } else if (reportType == jpos.FiscalPrinterConst.FPTR_RT_DATE) {
                    
                    // Each date is converted for the native routine; both results must be exactly
                    // 12 characters long or the call fails with BAD_DATE.
                    String d1 = convertDateToNativeLib ( startNum );
                    String d2 = convertDateToNativeLib ( endNum );
                    
                    // A report type other than the three handled here matches no branch, so the
                    // method returns without printing or throwing.
                    if ( d1.length() == 12 && d2.length() == 12 ) {
                        
                        printerState = jpos.FiscalPrinterConst.FPTR_PS_REPORT;
                        resetErrorLevel();
                        
                        byte pStartNum []= new byte[ d1.length()];
                        pStartNum = changeCodePage (trueCodePage, d1);
                        
                        byte pEndNum []= new byte[ d2.length()];
                        pEndNum = changeCodePage (trueCodePage, d2);
                        
                        int codeResponse = epsonCashUtil4. DateReport ( pStartNum, pEndNum );
                        printerState = jpos.FiscalPrinterConst.FPTR_PS_MONITOR ;
                        
                        if ( codeResponse < 0 ) {
                            
                            int typeError = getCodeError ( codeResponse );
                            int cRes = -codeResponse;
                            
                            if (cRes > 10) {
                                mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                                throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                            } else {
                                mydebug("Jpos Exception: " + typeError);
                                throw new jpos.JposException(typeError);
                            }
                            
                        }
                        
                        getCurrentFiscalRecNum();
                        
                    } else {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
                        throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_BAD_DATE);
                    }
                    
                    
                    
                }
                
                
            } else {
                mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
            }
            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED);
        }
    }

 /**
  * Prints an X report when the capability is set and the printer is in the monitor state, with no
  * queued path.
  */
 public void printXReport() throws jpos.JposException{
        mydebug("Jpos method called: printXReport()");
        if ( deviceEnabled ) {
            
            if ( capXReport ) {
                
                // As in printReport, the state is REPORT only during the native call.
                if ( printerState == jpos.FiscalPrinterConst.FPTR_PS_MONITOR ) {
                    printerState = jpos.FiscalPrinterConst.FPTR_PS_REPORT;
                    resetErrorLevel();
                    
                    int codeResponse = epsonCashUtil4. X_report ( );
                    // The state is restored before the result check, so it returns to MONITOR
                    // whether or not the report succeeded.
                    printerState = jpos.FiscalPrinterConst.FPTR_PS_MONITOR ;
                    
                    if ( codeResponse < 0 ) {
                        
                        int typeError = getCodeError ( codeResponse );
                        int cRes = -codeResponse;
                        
                        if (cRes > 10) {
                            mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
                            throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, typeError);
                        } else {
                            mydebug("Jpos Exception: " + typeError);
                            throw new jpos.JposException(typeError);
                        }
                        
                    }
                    
                } else {
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new jpos.JposException(jpos.JposConst.JPOS_E_EXTENDED, jpos.FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
                }
            } else {
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL);
            }
            
        } else {
            mydebug("Jpos Exception: JPOS_E_DISABLED");
            throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED);
        }
    }
    
}
