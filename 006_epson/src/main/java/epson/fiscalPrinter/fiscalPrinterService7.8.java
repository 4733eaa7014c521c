/*
 * Java POS fiscal printer service calls that print receipt lines, totals, voids, refunds and
 * reports through the epsonCashUtil7 native functions. Each call checks that the device is
 * enabled, the needed capability flags, the arguments and printerState. It then either calls the
 * native function at once or, when asyncMode is set, queues a bufferedPtrObject under a new output
 * id. Native replies move printerState between receipt stages, and negative replies become
 * JposException. preLine and postLine are shared one-shot texts that the next matching call uses
 * and then empties.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil7;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * The print methods share one pattern: 105 when disabled, 106 for a missing capability or a bad
 * argument, and extended 207 for a wrong printerState. A negative native reply goes through
 * getCodeError. If its magnitude is above 10, the result becomes the extended code under 114;
 * otherwise it is the main code. So -25 gives JposException(114, typeError) and -3 gives
 * JposException(typeError).
 */
public class fiscalPrinterService7 extends DeviceService implements
		FiscalPrinterService111 {
	
	/**
	 * Receipt and report stage. Reports need 1, most item calls need 2, and messages accept 2, 3
	 * or 4. Native replies move it to 3 or 4. It holds 10 only while a report's native call runs.
	 */
	private int printerState;
	/**
	 * Extra line for the next refund or subtotal adjustment. It is set back to empty right after
	 * that native call, even when the call then fails, so it is used once.
	 */
	private String preLine;
	/**
	 * Follows the same one-shot rule as preLine, but printRecSubtotal and printRecTotal are the
	 * calls that use it.
	 */
	private String postLine;
	/**
	 * Quantity scale. It is passed to the refund call, replaces a quantity of 0 in
	 * printRecVoidItem, and multiplies the amount in that method's unit-price division.
	 */
	private int quantityFactor = 1000;
	/**
	 * The adjustment flags decide which adjustmentType values printRecVoidItem and
	 * printRecSubtotalAdjustment accept. A type passes if either the amount branch or the percent
	 * branch allows it.
	 */
	private boolean capAmountAdjustment;
	private boolean capPercentAdjustment;
	private boolean capSubAmountAdjustment;
	private boolean capSubPercentAdjustment;
	/**
	 * printRecNotPaid is refused with 106 only when this flag and capReceiptNotPaid are both
	 * false.
	 */
	private boolean capAmountNotPaid;
  private boolean capReceiptNotPaid;
  private boolean capXReport;
  private boolean capSubtotal;
  /**
   * Sent as 1 or 0 to the native subtotal and total calls.
   */
  private boolean checkTotal;
	/**
	 * When true, the print calls skip the native library and append a bufferedPtrObject to
	 * asyncObjectVector. Argument checks, and most state checks, still run first.
	 */
	private boolean asyncMode;
/**
 * Static, so every instance shares this counter. Each queued call adds one and copies the value
 * into outputID and into the object's privateOutId, so the first queued job gets 101.
 */
private static int OUTPUT_ID = 100;
  private int outputID;
  /**
   * Starts null. The async branches add to it, so it must hold a Vector before asyncMode is used.
   */
  private Vector asyncObjectVector = null;
  /**
   * Passed to changeCodePage for each string turned into bytes for a native call.
   */
  private String trueCodePage = "";
	  public void printRecMessage(String msg) throws JposException {
		  mydebug("Jpos method called: printRecMessage(), arguments: "+msg);
      if (deviceEnabled == true) {
      switch (printerState) {
        case (3):
        case (4):
        case (2):break;
        default:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw (new JposException(114,207)); 
      }
			
    	 // Filtered with true here, while the other methods pass false.
    	 msg = filterString(msg,true);
			
      if (asyncMode == false) {
        resetErrorLevel();
        int codeResponse = 0;
        // print the message line by line
        String restmsg = msg;
          // Sends one native call per newline-separated line and stops at the first negative
          // reply, so later lines are not sent. "a\n\nb" sends "a", an empty line, then "b". "a\n"
          // sends only "a". An empty message sends nothing and leaves codeResponse at 0.
          do {
            
             String linemsg ="";
			if(restmsg.length()>0){
				int indexrestmsg = restmsg.indexOf("\n");
				if(indexrestmsg >= 0){
					linemsg = restmsg.substring(0,indexrestmsg);
					restmsg = restmsg.substring(indexrestmsg+1,restmsg.length());
				}
			else{
				linemsg = restmsg;
				restmsg = "";
			}
			byte arr[] = new byte[linemsg.length()];
			arr = changeCodePage(trueCodePage, linemsg);
			codeResponse = epsonCashUtil7.RecMessage(arr);
			
			}
          }
          while( (restmsg.length()>0) && (codeResponse >= 0) );
        	
        
        // Only the last reply is checked here. Lines sent before a failure stay printed.
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          codeResponse = -codeResponse;
          if (codeResponse > 10) {
		mydebug("Jpos Exception: JPOS_E_EXTENDED, "+ typeError);
            throw (new JposException(114,typeError));  
          }
          else{
		mydebug("Jpos Exception: "+ typeError);
            throw (new JposException(typeError));  
          }
        }
      }
      else {
        // The async path stores the whole message unsplit and does not change printerState.
        state = 3;
      OUTPUT_ID+=1;
      outputID = OUTPUT_ID;
    bufferedPtrObject aPO = new bufferedPtrObject(3, 4, msg);
    aPO.privateOutId = outputID;
    asyncObjectVector.add(aPO);
      }
      }
      else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw (new JposException(105));
      
      }
    }

	  /**
	   * Unlike the receipt item calls, this is allowed in state 3 as well as 2. A success reply
	   * can move the receipt on to a later stage.
	   */
	  public void printRecNotPaid(String descrNotPaid, long amount) throws JposException {
		  mydebug("Jpos method called: printRecNotPaid(), arguments: "+descrNotPaid+","+amount);
      if (deviceEnabled) {
        
       if ( (capAmountNotPaid == false)
       && (capReceiptNotPaid == false)){
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw (new JposException(106));
      }
      switch (printerState) {
     
        case (2):
        case (3):
        break;
        default:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw (new JposException(114,207)); 
      }
 
		
		descrNotPaid = filterString(descrNotPaid,false);

      if (asyncMode == false) {
        resetErrorLevel();
        byte arr[] = new byte[descrNotPaid.length()];
        arr = changeCodePage(trueCodePage, descrNotPaid);
        int codeResponse = epsonCashUtil7.RecNotPaid( arr, amount);
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          codeResponse = -codeResponse;
          if (codeResponse > 10) {
	mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw (new JposException(114,typeError));  
          }
          else{
	mydebug("Jpos Exception: "+typeError);
            throw (new JposException(typeError));  
          }
        }
          // Reply 0 moves to state 3 and reply 1 to state 4. Any other non-negative reply leaves
          // printerState as it was.
          switch (codeResponse){
            case (0): printerState = 3;
            break;
            case (1): printerState = 4;
            break;
            default:;
          }
      }
      else {
        state = 3;
      OUTPUT_ID+=1;
      outputID = OUTPUT_ID;
    bufferedPtrObject aPO = new bufferedPtrObject(15, 2, amount,descrNotPaid);
    aPO.privateOutId = outputID;
    asyncObjectVector.add(aPO);
      }
     
      }
      else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw (new JposException(105));
      
      }
    }

	  /**
	   * Allowed only in state 2 and only when depIsCorrect accepts vatInfo. Both checks run before
	   * the mode split, so queued refunds are validated too.
	   */
	  public void printRecRefund(String description, long amount,
	                             int vatInfo) throws JposException {
		  mydebug("Jpos method called: printRecRefund(), arguments: "+description+","+amount+","+vatInfo);
      if (deviceEnabled) {
        
       if (printerState != 2){
		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw (new JposException(114,207)); 
      }
			if(depIsCorrect(vatInfo) == false){
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw (new JposException(106));
      }
    	
			description = filterString(description,false);

      // Execute the native header's function.
      if (asyncMode == false) {
        resetErrorLevel();
      byte arr1[] = new byte[description.length()];
      arr1 = changeCodePage(trueCodePage, description);
      byte arr2[] = new byte[preLine.length()];
      arr2 = changeCodePage(trueCodePage, preLine);
	
        // quantityFactor is sent as the quantity, so the refund counts as one unit. preLine is
        // emptied on the next line, before the reply is checked.
        int codeResponse = epsonCashUtil7.RecRefund(arr1,quantityFactor, amount,vatInfo,arr2);
        preLine = "";
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          codeResponse = -codeResponse;
          if (codeResponse > 10) {
	 mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw (new JposException(114,typeError));  
          }
          else{
	 mydebug("Jpos Exception: "+typeError);
            throw (new JposException(typeError));  
          }
        }
      }
      else {
					  state = 3;
      OUTPUT_ID+=1;
      outputID = OUTPUT_ID;
    bufferedPtrObject aPO = new bufferedPtrObject(6, 2, description, amount,vatInfo);
    aPO.privateOutId = outputID;
    asyncObjectVector.add(aPO);
      }
     
      }
      else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw (new JposException(105));
      
      }
    }

	  /**
	   * Needs capSubtotal and state 2. The checks run in that order, so an unsupported subtotal
	   * gives 106 even in the wrong state.
	   */
	  public void printRecSubtotal(long amountToAdd) throws JposException {
		  mydebug("Jpos method called: printRecSubtotal(), arguments: "+amountToAdd);
      if (deviceEnabled) {
        
      if (capSubtotal == false){
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw (new JposException(106));
      }      switch (printerState) {
        case (2):break;
        default:
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw (new JposException(114,207)); 
      
      }
	  

      if (asyncMode == false) {
        resetErrorLevel();
				int checktot = 0;
				if(checkTotal == true)
					checktot = 1;
      byte arr1[] = new byte[postLine.length()];
      arr1 = changeCodePage(trueCodePage, postLine);
      int codeResponse = epsonCashUtil7.RecSubtotal(arr1, amountToAdd,checktot);
      // postLine is emptied before the reply is checked, so a failed subtotal still uses it up.
      postLine = "";
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          codeResponse = -codeResponse;
          if (codeResponse > 10) {
	 mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw (new JposException(114,typeError));  
          }
          else{
mydebug("Jpos Exception: "+typeError);
            throw (new JposException(typeError));  
          }
        }
        // A reply of 1 ends the call with BAD_ITEM_AMOUNT, but it first moves printerState to 4,
        // so later calls see the new stage.
        if (codeResponse == 1){
          printerState = 4;
	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
              throw (new JposException(114,214)); 
        }
      }
      else {
        state = 3;
      OUTPUT_ID+=1;
      outputID = OUTPUT_ID;
    bufferedPtrObject aPO = new bufferedPtrObject(8, 2, amountToAdd);
    aPO.privateOutId = outputID;
    asyncObjectVector.add(aPO);
      }
  

      }
      else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw (new JposException(105));
      
      }
    }

	  public void printRecSubtotalAdjustment(int adjustmentType,
        String description,
        long amount) throws JposException {
		  mydebug("Jpos method called: printRecSubtotalAdjustment(), arguments: "+adjustmentType+","+description+","+amount);
      if (deviceEnabled) {
        // The type must pass positiveSubAdjustmentIsCorrect and must belong to an enabled kind,
        // amount or percent. This test runs for queued calls too.
        if (! (((capSubAmountAdjustment == true)  && (amountAdjustmentTypeIsCorrect(adjustmentType)) && (positiveSubAdjustmentIsCorrect(adjustmentType)))
          || ((capSubPercentAdjustment == true ) && (percentageAdjustmentTypeIsCorrect(adjustmentType)) && (positiveSubAdjustmentIsCorrect(adjustmentType))))
        ) {
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw (new JposException(106));
        }
		

      if (asyncMode == false) {
        // The state check runs only in synchronous mode, so an async call is queued whatever
        // printerState is. This path throws 114 with 207, like the other methods.
        if (printerState != 2){
		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw (new JposException(114,207)); 
      }
      resetErrorLevel();
      int codeResponse = -1;
			// Type 1 goes to the discount call and type 2 to the surcharge call. Any other
			// accepted type leaves codeResponse at -1. That reaches the error path as
			// getCodeError(-1), whose magnitude of 1 yields a plain JposException.
			switch(adjustmentType){
				case 1:{
      byte arr1[] = new byte[description.length()];
      arr1 = changeCodePage(trueCodePage, description);
      byte arr2[] = new byte[preLine.length()];
      arr2 = changeCodePage(trueCodePage, preLine);
      codeResponse = epsonCashUtil7.RecSubtotalDiscount( arr1, amount,arr2);
					 break;
				}
				case 2:{
      byte arr1[] = new byte[description.length()];
      arr1 = changeCodePage(trueCodePage, description);
      byte arr2[] = new byte[preLine.length()];
      arr2 = changeCodePage(trueCodePage, preLine);
      codeResponse = epsonCashUtil7.RecSubtotalSurcharge(arr1, amount, arr2);
					 break;
				}
				default:;
			}
      // preLine is emptied even when no native call was made.
      preLine = "";
      if (codeResponse < 0) {
        int typeError = getCodeError(codeResponse);
        codeResponse = -codeResponse;
        if (codeResponse > 10) {
	mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
          throw (new JposException(114,typeError));  
        }
        else{
mydebug("Jpos Exception: "+typeError);
          throw (new JposException(typeError));  
        }
      }
      }
      else {
        state = 3;
      OUTPUT_ID+=1;
      outputID = OUTPUT_ID;
    bufferedPtrObject aPO = new bufferedPtrObject(9, 2, adjustmentType, description, amount, 0);
    aPO.privateOutId = outputID;
    asyncObjectVector.add(aPO);
      }
   

      }
      else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw (new JposException(105));
      
      }
    }

	  /**
	   * Accepted in state 2 or 3, so further payments can follow a first total that left the
	   * receipt in state 3.
	   */
	  public void printRecTotal(long total,
                            long payment,
                            String description) throws JposException {
		  mydebug("Jpos method called: printRecTotal(), arguments: "+total+","+payment+","+description);
      if (deviceEnabled) {
        
        switch (printerState) {
        case (2):
        case (3):break;
        default:
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw (new JposException(114,207)); 
      
        }
      
		description = filterString(description,false);


      if (asyncMode == false) {
        resetErrorLevel();
				int checktot = 0;
				if(checkTotal == true)
					checktot = 1;
      byte arr1[] = new byte[description.length()];
      arr1 = changeCodePage(trueCodePage, description);
      byte arr2[] = new byte[postLine.length()];
      arr2 = changeCodePage(trueCodePage, postLine);
      // The native argument order differs from the Java parameters: description, payment,
      // postLine, then total and the check flag.
      int codeResponse = epsonCashUtil7.RecTotal( arr1, payment ,arr2, total,checktot);
      postLine = "";
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          codeResponse = -codeResponse;
          if (codeResponse > 10) {
mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw (new JposException(114,typeError));  
          }
          else{
mydebug("Jpos Exception: "+typeError);
            throw (new JposException(typeError));  
          }
        }
      else {
        // Reply 0 leaves the receipt in state 3 and reply 1 in state 4. Reply 2 also sets 4 and
        // then throws BAD_ITEM_AMOUNT, so the state has already moved when the caller sees the
        // exception.
        switch (codeResponse){
          case (0): printerState = 3;
            break;
          case (1): printerState = 4;
          break;
          case (2): printerState = 4;
	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
          throw (new JposException(114,214)); 
          default: ;
        }
      }
      }
      else {
        state = 3;
      OUTPUT_ID+=1;
      outputID = OUTPUT_ID;
    bufferedPtrObject aPO = new bufferedPtrObject(11, 2, total,payment,description);
    aPO.privateOutId = outputID;
    asyncObjectVector.add(aPO);
      }
    

      }
      else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw (new JposException(105));
      
      }
    }

	  /**
	   * No capability or printerState check runs here. A void is attempted in any stage.
	   */
	  public void printRecVoid(String description) throws JposException {
		      mydebug("Jpos method called: printRecVoid(), arguments: "+description);
      if (deviceEnabled) {
		  description = filterString(description,false);
      
      if (asyncMode == false) {
        resetErrorLevel();
        // The native void takes no text. The filtered description is used only by the queued
        // object.
        int codeResponse = epsonCashUtil7.RecVoid();
         if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          codeResponse = -codeResponse;
          if (codeResponse > 10) {
mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw (new JposException(114,typeError));  
          }
          else{
mydebug("Jpos Exception: "+typeError);
            throw (new JposException(typeError));  
          }
        }
        // A successful void moves to state 4, whatever the stage before.
        printerState = 4;
      }
      else {
        state = 3;
      OUTPUT_ID+=1;
      outputID = OUTPUT_ID;
    bufferedPtrObject aPO = new bufferedPtrObject(12, 2, description);
    aPO.privateOutId = outputID;
    asyncObjectVector.add(aPO);
      }
   

      }
      else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw (new JposException(105));
      
      }
    }

	  /**
	   * Needs an allowed adjustment type, state 2 and an accepted vatInfo, checked in that order,
	   * so a bad type gives 106 before the state is looked at.
	   */
	  public void printRecVoidItem(String description,
																 long amount,
		                               int quantity,
		                               int adjustmentType,
		                               long adjustment,
                                 int vatInfo) throws JposException {
		  mydebug("Jpos method called: printRecVoidItem(), arguments: "+description+","+amount+","+quantity+","+adjustmentType+","+adjustment+","+vatInfo);
      if (deviceEnabled){
				// check capability
        if (!((( capAmountAdjustment == true ) && (amountAdjustmentTypeIsCorrect(adjustmentType)))
          || ((capPercentAdjustment == true) && (percentageAdjustmentTypeIsCorrect(adjustmentType))))
        ) {
          mydebug ("Jpos Exception: JPOS_E_ILLEGAL");
		  throw (new JposException(106));

      }


        if (printerState != 2){
		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw (new JposException(114,207)); 
       }

				if(depIsCorrect(vatInfo) == false){
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
        throw (new JposException(106));
      }	
		
		description = filterString(description,false);
		// A quantity of 0 means a single item, so it is taken as quantityFactor, also when queued.
		if (quantity == 0)
			quantity = quantityFactor;
      if (asyncMode == false) {
		 // Long arithmetic keeps quantityFactor * amount from overflowing int. With quantityFactor
		 // 1000, amount 250 and quantity 2000 the unit price is 250 * 1000 / 2000 = 125; with
		 // amount 100 and quantity 3000 it truncates to 33.
		 long unitPrice = ((long)quantityFactor * amount)/(long)quantity;
        resetErrorLevel();
        byte arr[] = new byte[description.length()];
        arr = changeCodePage(trueCodePage, description);
        int  codeResponse = epsonCashUtil7.RecVoidItem( arr, quantity,unitPrice,adjustmentType, adjustment, vatInfo);
        if (codeResponse < 0) {
          int typeError = getCodeError(codeResponse);
          codeResponse = -codeResponse;
          if (codeResponse > 10) {
	mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
            throw (new JposException(114,typeError));  
          }
          else{
	mydebug("Jpos Exception: "+typeError);
            throw (new JposException(typeError));  
          }
        }
      }
      else {
        state = 3;
      OUTPUT_ID+=1;
      outputID = OUTPUT_ID;
    // The queued object keeps the raw amount and the quantity after the zero replacement.
    // unitPrice is computed only on the synchronous path.
    bufferedPtrObject aPO = new bufferedPtrObject(13, 2, description,amount,quantity,adjustmentType,adjustment,vatInfo);
    aPO.privateOutId = outputID;
    asyncObjectVector.add(aPO);
      }
    

      }
      else {
		mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw (new JposException(105));
      
      }
    }

	  /**
	   * Runs only in state 1 and has no async path, so reports print at once even when asyncMode
	   * is set.
	   */
	  public void printReport(int reportType,
                          String startNum,
                          String endNum) throws JposException {
		  mydebug("Jpos method called: printReport(), arguments: "+reportType+","+startNum+","+endNum);
      if (deviceEnabled) {
        if (printerState != 1) {
          mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
          throw (new JposException(114,207)); 
      }
      
      // Types 1 and 3 both run the numbered-range report, and type 2 runs the date report. Any
      // other type returns with nothing printed and no exception.
      switch (reportType) {
        case (1):
        case (3):
          boolean Continue = true;
          int startNumInt = 0;
          int endNumInt = 0;
          try{
            // A start or end that is not an integer, including null, ends the call with 106 before
            // anything is printed.
            startNumInt = Integer.parseInt(startNum);
          }
          catch (NumberFormatException e){
			  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw (new JposException(106));
          }
            try{
            endNumInt = Integer.parseInt(endNum);
          }
          catch (NumberFormatException e){
			  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw (new JposException(106));
          }
          // Equal bounds are accepted, so start "5" and end "5" prints one entry. Start "7" with
          // end "5" gives 106.
          if( startNumInt > endNumInt ){
			  mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw (new JposException(106));
          }
          // printerState is 10 only during the native call. It goes back to 1 before the reply is
          // checked, so a failed report still leaves state 1.
          printerState = 10;
        resetErrorLevel();
          int codeResponse = epsonCashUtil7.OrdinalReport(startNumInt,endNumInt);
          printerState = 1;
          if (codeResponse < 0) {
            int typeError = getCodeError(codeResponse);
            codeResponse = -codeResponse;
            if (codeResponse > 10) {
	mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
              throw (new JposException(114,typeError));  
            }
            else{
	mydebug("Jpos Exception: "+typeError);
              throw (new JposException(typeError));  
            }
          }
          // The fiscal receipt number is refreshed only after a successful report.
          getCurrentFiscalRecNum();
        break;
        case (2):
          // convert date to native format
					String startNumConv = convertDateToNativeLib(startNum);
					String endNumConv = convertDateToNativeLib(endNum);
					// Both converted dates must be exactly 12 characters, or BAD_DATE is thrown
					// before printerState changes.
					if((startNumConv.length()!= 12) || (endNumConv.length()!= 12)){
						mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
            throw (new JposException(114,219)); 
					}
          printerState = 10;
        resetErrorLevel();
      byte arr1[] = new byte[startNumConv.length()];
      arr1 = changeCodePage(trueCodePage, startNumConv);
      byte arr2[] = new byte[endNumConv.length()];
      arr2 = changeCodePage(trueCodePage, endNumConv);
          int dateResponse = epsonCashUtil7.DateReport(arr1,arr2);
          printerState = 1;
          if (dateResponse < 0) {
            int typeError = getCodeError(dateResponse);
            dateResponse = -dateResponse;
            if (dateResponse > 10) {
	mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
              throw (new JposException(114,typeError));  
            }
            else{
	mydebug("Jpos Exception: "+typeError);
              throw (new JposException(typeError));  
            }
          }
          getCurrentFiscalRecNum();
        break;
        
        default: 
          break;
      }
      
    
      }
      else {
	mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw (new JposException(105));
      
      }
    }

	  /**
	   * Checks run in the order enabled, capXReport, state 1. A disabled device gives 105 even
	   * without the capability, and a missing capability gives 106 in any state.
	   */
	  public void printXReport() throws JposException {
		  mydebug("Jpos method called: printXReport()");
      if ( deviceEnabled == true) {
        if ( capXReport == true) {
          if ( printerState == 1) {
            printerState = 10;

        resetErrorLevel();
            int codeResponse = epsonCashUtil7.X_report();
            
            // State goes back to 1 before the reply is checked, so an error still leaves the
            // printer in state 1.
            printerState = 1;
          if (codeResponse < 0) {
            int typeError = getCodeError(codeResponse);
            codeResponse = -codeResponse;
            if (codeResponse > 10) {
	mydebug("Jpos Exception: JPOS_E_EXTENDED, "+typeError);
              throw (new JposException(114,typeError));  
            }
            else{
	mydebug("Jpos Exception: "+typeError);
              throw (new JposException(typeError));  
            }
          }
          }
          else {
	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
            throw (new JposException(114,
                                     207)); 
        }
        }
        else {
	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
          throw (new JposException(106));

        }
      }
          else {
	mydebug("Jpos Exception: JPOS_E_DISABLED");
        throw (new JposException(105));

      }
     
    }
}
