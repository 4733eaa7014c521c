/*
 * Implements fiscal receipt and report operations for a JavaPOS fiscal printer service. Each call
 * is checked against deviceEnabled, the capability flags and a numeric printerState, and strings
 * and amounts are then passed to static calls on epsonCashUtil1. A synchronous call resets the
 * error level, encodes text with changeCodePage and trueCodePage, and calls the helper. A negative
 * result becomes a JposException, while non-negative results move printerState on. In asynchronous
 * mode the arguments go into a bufferedPtrObject tagged with a fresh output id and appended to
 * asyncObjectVector. preLine and postLine hold extra text that the next refund, adjustment,
 * subtotal or total call sends and then clears.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil1;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
description: fiscal printer->EPSON->
*/
public class fiscalPrinterService1 extends DeviceService implements FiscalPrinterService111 {

    /**
     * Static counter shared by every instance; each queued asynchronous request pre-increments it,
     * so the first request after loading gets 101.
     */
    private static int OUTPUT_ID = 100;


  /**
   * Id of the most recently queued asynchronous request, copied from OUTPUT_ID at the moment of
   * queuing.
   */
  private int outputID;


  /**
   * When true, the print methods only queue a bufferedPtrObject on asyncObjectVector and return
   * without calling epsonCashUtil1.
   */
  private boolean asyncMode;
  /**
   * Capability flags tested before the matching operations; a false flag makes the operation fail
   * with JPOS_E_ILLEGAL (code 106).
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
   * When true, subtotal and total calls pass 1 as their check-total argument to the helper,
   * otherwise 0.
   */
  private boolean checkTotal;

  /**
   * Numeric state that gates each operation; the methods accept only specific values (for example
   * printReport needs 1) and update it from helper results.
   */
  private int     printerState;
  /**
   * Scale between the caller's quantity and whole units; printRecVoidItem divides by quantity
   * after multiplying by this, and printRecRefund passes it to the helper unchanged.
   */
  private int     quantityFactor = 1000;

  /**
   * Extra line sent with the next subtotal or total call; it is reset to empty right after the
   * helper returns, even if the call failed.
   */
  private String postLine = "";
  /**
   * Extra line sent with the next refund or subtotal adjustment; it is cleared right after the
   * helper call whether or not the call failed.
   */
  private String preLine = "";

  /**
   * Queue of pending asynchronous requests; every async branch appends to it, so it must be
   * created before asyncMode is used.
   */
  private Vector asyncObjectVector = null;
  /**
   * Code page name passed to every changeCodePage call that turns a string into the bytes the
   * helper receives.
   */
  private String trueCodePage = "";

/**
* Prints one or more lines of message on the receipt.
*
* @param message String to be printed
*/

public void printRecMessage(String message) throws JposException{
    // Allowed in printerState 2, 3 or 4, unlike the other receipt methods, which accept only 2 or
    // 2 and 3.
    mydebug("Jpos method called: printRecMessage(), arguments: " + message);

	if (!deviceEnabled)
	{
	    mydebug("Jpos Exception: JPOS_E_DISABLED");
	    throw new JposException(105);
	}

   // Verifying current printer status

	if ((printerState != 4) &&
		(printerState != 2) &&
		(printerState != 3))
	{
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	    throw new JposException(114, 207);
	}

// Screening message string
	message = filterString(message,true);

    if (!asyncMode)
    {
        resetErrorLevel();
 	  	// tempstring holds the unsent remainder; lastError, despite its name, holds the line being
 	  	// sent in this round.
 	  	String tempstring = message;
 	  	String lastError = "";

        int cResp = 0;
        byte[] mesB = null;

        // Each line of the message is sent separately
        do
        {
            lastError = "";

               // Splits at the first newline: "a\nb" sends "a", then "b". A trailing newline as in
               // "a\n" leaves nothing behind, so no empty line is sent. An empty message skips the
               // helper entirely and succeeds with cResp 0.
               if (tempstring.length() > 0)
               {
			      int i = tempstring.indexOf("\n");
			      if (i >= 0)
			      {
			          lastError = tempstring.substring(0,i);
			          tempstring = tempstring.substring(i+1,tempstring.length());
		          }
			      else
			      {
			          lastError = tempstring;
			          tempstring = "";
                  }

                  mesB = new byte[lastError.length()];
                  mesB = changeCodePage(trueCodePage, lastError);

                  cResp = epsonCashUtil1.RecMessage(mesB);
                }

        } while((tempstring.length() > 0) && (cResp >= 0));     

        // Shared error mapping: the code comes from getCodeError, and a magnitude above 10 is
        // raised as JPOS_E_EXTENDED (114) with that code as the extended code. For example, -12
        // gives an extended exception and -3 a plain one.
        if (cResp < 0)
        {
                int cErr = getCodeError(cResp);

                if ((-cResp) > 10)
                 {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                        cErr);
                        throw new JposException(114, cErr) ;
                  }
                else
                {
                        mydebug("Jpos Exception: " + cErr);
                        throw new JposException(cErr);
                }
        }
    }
    else // Asynchronous mode
    {
        // Async branch: sets the inherited state to 3, takes the next output id and queues the
        // filtered message for later printing.
        state = 3;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        bufferedPtrObject aPO
            = new bufferedPtrObject (3, 4, message);
        aPO.privateOutId = outputID;
        asyncObjectVector.add(aPO);
    }
}

	/**
	 * Prints a line for an amount that is not paid.
	 *
	 * @param description String to be printed
	 * @param amount Amount not paid
	 *
	 * @throws jpos.JposException
	 */
 public void printRecNotPaid(String description, long amount) throws JposException{
    mydebug("Jpos method called: printRecNotPaid(), arguments: " + description+","+amount);

	if (deviceEnabled != true)
	{
	    mydebug("Jpos Exception: JPOS_E_DISABLED");
	    throw new JposException(105);
	}

	// At least one of the two not-paid capabilities must be present.
	if ((capAmountNotPaid != true) && (capReceiptNotPaid != true))
	{
	    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	    throw new JposException(106);
	}

	// Verifying current printer status
	if ((printerState != 2) &&
		(printerState != 3))
	{
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	    throw new JposException(114, 207);
	}

    description = filterString(description,false);
	if (!asyncMode)
	{

        resetErrorLevel();
        int cResp = 0;
        int cErr = 0;
        byte[] mesB = null;

            mesB = new byte[description.length()];
            mesB = changeCodePage(trueCodePage, description);


        cResp = epsonCashUtil1.RecNotPaid(mesB, amount);

        if (cResp < 0)
        {
                cErr = getCodeError(cResp);
                if ((-cResp) > 10)
                 {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                                cErr);
                        throw new JposException(114, cErr) ;
                  }
                else
                {
                        mydebug("Jpos Exception: " + cErr);
                        throw new JposException(cErr);
                }
        }
        else
        {
            // A response of 0 moves printerState to 3 and 1 moves it to 4; any other non-negative
            // value leaves it unchanged.
            switch (cResp)
			{
				case 0:
					printerState = 3;
					break;

				case 1:
					printerState = 4;
					break;
			}
        }
      }
    else      // Asynchronous mode
      {
         state = 3;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        // The queued object keeps the amount and filtered description for deferred execution.
        bufferedPtrObject aPO = new bufferedPtrObject (15, 2, amount, description);
        aPO.privateOutId = outputID;
        asyncObjectVector.add(aPO);
      }
 }


	/**
	 * Prints a refund line on the current fiscal receipt.
	 *
	 * @param description String to be printed
	 * @param amount Amount of item
	 * @param department Department number
	 *
	 * @throws jpos.JposException
	 */
 public void printRecRefund(String description, long amount, int department) throws JposException{
    mydebug("Jpos method called: printRecRefund(), arguments: " + description+","+amount+","+department);

	if (deviceEnabled != true)
	{
	    mydebug("Jpos Exception: JPOS_E_DISABLED");
	    throw new JposException(105);
	}

	// Verifying current printer status

	if (printerState != 2)
	{
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	    throw new JposException(114, 207);
	}

	if (!depIsCorrect(department))
	{
	    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	    throw new JposException(106);
	}

    description = filterString(description,false);
	if (!asyncMode)
	{

        resetErrorLevel();
        int cResp = 0;
        int cErr = 0;
        byte[] mesB = null;
        byte[] lineB = null;

            mesB = new byte[description.length()];
            mesB = changeCodePage(trueCodePage, description);
            lineB = new byte[preLine.length()];
            lineB = changeCodePage(trueCodePage, preLine);

        // Sends the encoded description, the quantity factor, amount, department and the pending
        // preLine in one call.
        cResp = epsonCashUtil1.RecRefund(mesB,
        		quantityFactor,
        		amount,
        		department,
        		lineB);

        // preLine is cleared before the result is checked, so a failed refund also discards it.
        preLine = "";
        if (cResp < 0)
        {
                cErr = getCodeError(cResp);
                if ((-cResp) > 10)
                 {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                                cErr);
                        throw new JposException(114, cErr) ;
                  }
                else
                {
                        mydebug("Jpos Exception: " + cErr);
                        throw new JposException(cErr);
                }
       }
      }
    else      // Asynchronous mode
      {
         state = 3;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        // The queued refund records description, amount and department but not preLine.
        bufferedPtrObject aPO = new bufferedPtrObject (6, 2, description, amount, department);
        aPO.privateOutId = outputID;
        asyncObjectVector.add(aPO);
      }
 }

	/**
	 * Prints the subtotal of the current fiscal receipt.
	 *
	 * @param amount Subtotal amount
	 *
	 * @throws jpos.JposException
	 */
 public void printRecSubtotal(long amount) throws JposException{
    mydebug("Jpos method called: printRecSubtotal(), arguments: " + amount);

	if (deviceEnabled != true)
	{
	    mydebug("Jpos Exception: JPOS_E_DISABLED");
	    throw new JposException(105);
	}

	if (capSubtotal != true)
	{
	    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	    throw new JposException(106);
	}

	// Verifying current printer status
	if (printerState != 2)
	{
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	    throw new JposException(114, 207);
	}

	if (!asyncMode)
	{

        resetErrorLevel();
        int cResp = 0;
        int cErr = 0;
        int checktot = 0;

        // The checkTotal flag is translated to the int 1 or 0 that the helper expects.
        if (checkTotal)
        	{
        		checktot = 1;
        	}

        byte[] flineB = null;
        flineB = new byte[postLine.length()];
        flineB = changeCodePage(trueCodePage, postLine);


        cResp = epsonCashUtil1.RecSubtotal(
        		flineB,
        		amount,
        		checktot);

        // postLine is consumed by this call and cleared before the error check.
        postLine = "";
        if (cResp < 0)
        {
                cErr = getCodeError(cResp);
                if ((-cResp) > 10)
                 {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                                cErr);
                        throw new JposException(114, cErr) ;
                  }
                else
                {
                        mydebug("Jpos Exception: " + cErr);
                        throw new JposException(cErr);
                }
       }
       else
       {
       	   // A response of 1 sets printerState to 4 and then still fails with the extended code
       	   // 214, logged as JPOS_EFPTR_BAD_ITEM_AMOUNT.
       	   if (cResp == 1)
       	   {
       	   	// Looks like wrong subtotal
       	   	printerState = 4;
	  	    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
	  	    throw new JposException(114, 214);
       	   }
       }
      }
    else      // Asynchronous mode
      {
         state = 3;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        bufferedPtrObject aPO = new bufferedPtrObject (8, 2, amount);
        aPO.privateOutId = outputID;
        asyncObjectVector.add(aPO);
      }
 }

	/**
	 * This method performs an amount discount or an amount surcharge on the current
	 * subtotal.
	 *
	 * @param adjustmentType Type of discount/additional charge
	 * @param description Description
	 * @param amount Amount of discount/additional charge
	 *
	 * @throws jpos.JposException
	 */
 public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws JposException{
    mydebug("Jpos method called: printRecSubtotalAdjustment(), arguments: " + adjustmentType+","+description+","+amount);

	if (deviceEnabled != true)
	{
	    mydebug("Jpos Exception: JPOS_E_DISABLED");
	    throw new JposException(105);
	}

	// Accepted only if the matching amount or percentage capability is set, the type passes the
	// matching type check, and positiveSubAdjustmentIsCorrect also accepts it.
	if (!(
				( capSubAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)
				  && positiveSubAdjustmentIsCorrect(adjustmentType))
				  ||
				( capSubPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)
				  && positiveSubAdjustmentIsCorrect(adjustmentType))
		  )
		)
	{
	    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	    throw new JposException(106);
	}


	if (!asyncMode)
	{
		// Here the state check runs only in synchronous mode, so a queued adjustment is not
		// checked against printerState.
		if (printerState != 2)
		{
	        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
		    throw new JposException(114, 207);
		}

        resetErrorLevel();
        // Starts at -1 so that a type other than 1 or 2 that passed the checks ends in the error
        // branch with getCodeError(-1), raised as a plain exception because 1 is not above 10.
        int cResp = -1;
        int cErr = 0;

        switch (adjustmentType)
        {
	    	case	1 : // amount discount

	    	{	        byte[] mesB = null;
        				byte[] lineB = null;

           				 mesB = new byte[description.length()];
            			 mesB = changeCodePage(trueCodePage, description);
            			 lineB = new byte[preLine.length()];
            			 lineB = changeCodePage(trueCodePage, preLine);


				       cResp = epsonCashUtil1.RecSubtotalDiscount(
				       		mesB,
			        		amount,
			        		lineB);

				    break;
 	    	}

	    	case	2 : // amount surcharge
		   	{
		   		byte[] mesB = null;
        			byte[] lineB = null;

            			 mesB = new byte[description.length()];
            			 mesB = changeCodePage(trueCodePage, description);
            			 lineB = new byte[preLine.length()];
            			 lineB = changeCodePage(trueCodePage, preLine);

	        			cResp = epsonCashUtil1.RecSubtotalSurcharge(
			        		mesB,
			        		amount,
			        		lineB);


			        break;
			 }
       	}

       	// preLine is cleared after either branch, before the result is examined.
       	preLine = "";
        if (cResp < 0)
        {
                cErr = getCodeError(cResp);
                if ((-cResp) > 10)
                 {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                                cErr);
                        throw new JposException(114, cErr) ;
                  }
                else
                {
                        mydebug("Jpos Exception: " + cErr);
                        throw new JposException(cErr);
                }
       }
      }
      else	      // Asynchronous mode
      {
         state = 3;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        // The trailing 0 is passed to the constructor as shown and is not taken from any argument.
        bufferedPtrObject aPO = new bufferedPtrObject (9, 2, adjustmentType, description, amount, 0);
        aPO.privateOutId = outputID;
        asyncObjectVector.add(aPO);
      }
  }


	/**
	 * Prints the receipt total and the payment.
	 *
	 * @param total Receipt total
	 * @param amount Amount paid
	 * @param payment Payment description
	 *
	 * @throws jpos.JposException
	 */
 public void printRecTotal(long total, long amount, String payment) throws JposException{
    mydebug("Jpos method called: printRecTotal(), arguments: " + total+","+amount+","+payment);

	if (deviceEnabled != true)
	{
	    mydebug("Jpos Exception: JPOS_E_DISABLED");
	    throw new JposException(105);
	}

	// Verifying current printer status
	if ((printerState != 2) &&
		(printerState != 3))
	{
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	    throw new JposException(114, 207);
	}

	payment = filterString(payment,false);

	if (!asyncMode)
	{
        resetErrorLevel();
        int cErr = 0;
        int cResp = 0;
        byte[] mesB = null;
        byte[] lineB = null;
        int checktot = 0;

        // Same 1/0 translation of checkTotal as in printRecSubtotal.
        if (checkTotal)
        	{
        		checktot = 1;
        	}

        	mesB = new byte[payment.length()];
            mesB = changeCodePage(trueCodePage, payment);
            lineB = new byte[postLine.length()];
            lineB = changeCodePage(trueCodePage, postLine);


        // Sends payment text, amount paid, the pending postLine, the receipt total and the check
        // flag together.
        cResp = epsonCashUtil1.RecTotal(
        		mesB,
        		amount,
        		lineB,
        		total,
        		checktot);

        postLine = "";
        if (cResp < 0)
        {
                cErr = getCodeError(cResp);
                if ((-cResp) > 10)
                 {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                               cErr);
                        throw new JposException(114, cErr) ;
                  }
                else
                {
                        mydebug("Jpos Exception: " + cErr);
                        throw new JposException(cErr);
                }
      }
      else
      {
	      // 0 moves printerState to 3 and 1 to 4. A response of 2 also sets 4 and then fails with
	      // extended code 214, so the caller sees an error while the state has already moved on.
	      switch (cResp)
	      {
	      	case 0:
	      		printerState = 3;
	      		break;

	      	case 1:
	      		printerState = 4;
	      		break;

	      	case 2:
	      		// Looks like wrong report total
	      		printerState = 4;
	      		mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT");
	  			throw new JposException(114, 214);

	      }
      }
      }
    else      // Asynchronous mode
      {
         state = 3;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        bufferedPtrObject aPO = new bufferedPtrObject (11, 2, total,amount,payment);
        aPO.privateOutId = outputID;
        asyncObjectVector.add(aPO);
      }

 }


	/**
	 * Voids the current fiscal receipt.
	 *
	 * @param description Not required and can be ignored by the service
	 *
	 * @throws jpos.JposException
	 */
 public void printRecVoid(String description) throws JposException{
    // No capability or printerState check is made before voiding.
    mydebug("Jpos method called: printRecVoid(), arguments: " + description);

	if (deviceEnabled != true)
	{
	    mydebug("Jpos Exception: JPOS_E_DISABLED");
	    throw new JposException(105);
	}

    // The filtered description is used only by the queued request; the synchronous void sends no
    // text.
    description = filterString(description,false);

	if (!asyncMode)
	{
        resetErrorLevel();
        int cResp = 0;
        int cErr = 0;

        cResp = epsonCashUtil1.RecVoid();

        if (cResp < 0)
        {
                cErr = getCodeError(cResp);
                if ((-cResp) > 10)
                 {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                                cErr);
                        throw new JposException(114, cErr) ;
                  }
                else
                {
                        mydebug("Jpos Exception: " + cErr);
                        throw new JposException(cErr);
                }
        }
       else
       {
	     // Any non-negative response moves printerState to 4.
	     printerState = 4;
       }
      }
    else      // Asynchronous mode
      {
         state = 3;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        bufferedPtrObject aPO = new bufferedPtrObject (12, 2, description);
        aPO.privateOutId = outputID;
        asyncObjectVector.add(aPO);
      }

 }

	/**
	 * This method voids a specific item on the current fiscal receipt that has already
	 * been printed. The method can be used for both direct sales and refunds and
	 * voids.
	 *
	 * @param description String to be printed
	 * @param amount Amount of void
	 * @param quantity void quantity
	 * @param adjustmentType type of discount/charge adjustment
	 * @param adjustment Amount/value of adjustment
	 * @param department department number
	 *
	 * @throws jpos.JposException
	 */
 public void printRecVoidItem(String description, long amount, int quantity,
 								  int adjustmentType, long adjustment, int department) throws JposException{
    mydebug("Jpos method called: printRecVoidItem(), arguments: " + description+","+amount+","+
    		quantity+","+adjustmentType+","+adjustment+","+department);

	if (deviceEnabled != true)
	{
	    mydebug("Jpos Exception: JPOS_E_DISABLED");
	    throw new JposException(105);
	}

	// The adjustment type must match an available capability. It passes if amount adjustments are
	// supported and the type is an amount type, or if percentage adjustments are supported and the
	// type is a percentage type.
	if (!(capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) &&
		  !(capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)))
	{
	    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	    throw new JposException(106);
    }

	if (printerState != 2)
	{
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
        throw new JposException(114, 207);
	}

	if (!depIsCorrect(department))
	{
	   mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	   throw new JposException(106);
	}

    description = filterString(description,false);

	if (!asyncMode)
	{
        // Unit price scaled by the quantity factor
        if (quantity == 0)
        {
            // A zero quantity is replaced by quantityFactor, so the unit amount equals the amount
            // and the division below cannot divide by zero.
            quantity = quantityFactor;
        }
        // The amount is turned into a scaled unit price: amount 1500 with quantity 3000 gives 1500
        // * 1000 / 3000 = 500. The adjusted quantity is what the helper receives.
        long unitAmount = (amount * quantityFactor) / quantity;
        resetErrorLevel();
        int cResp = 0;
        int cErr = 0;

        byte[] mesB = null;

        mesB = new byte[description.length()];
        mesB = changeCodePage(trueCodePage, description);

        cResp = epsonCashUtil1.RecVoidItem(mesB,
        		quantity,
        		unitAmount,
        		adjustmentType,
        		adjustment,
        		department);

        if (cResp < 0)
        {
                cErr = getCodeError(cResp);
                if ((-cResp) > 10)
                 {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                                cErr);
                        throw new JposException(114, cErr) ;
                  }
                else
                {
                        mydebug("Jpos Exception: " + cErr);
                        throw new JposException(cErr);
                }
       }
      }
    else      // Asynchronous mode
      {
         state = 3;
        OUTPUT_ID++;
        outputID = OUTPUT_ID;
        // The queued request keeps the caller's quantity, so a zero is not replaced on this path.
        bufferedPtrObject aPO = new bufferedPtrObject (13, 2,
        												description, amount, quantity,
 								  						adjustmentType, adjustment, department);
        aPO.privateOutId = outputID;
        asyncObjectVector.add(aPO);
      }

 }

	/**
	 * This method prints a financial report of the fiscal printer.
	 *
	 * @param reportType type of report
	 * @param startNum first record number or start date
	 * @param endNum last record number or end date
	 *
	 * @throws jpos.JposException
	 */

 public void printReport(int reportType, String startNum, String endNum) throws JposException{
    mydebug("Jpos method called: printReport(), arguments: " + reportType+","+startNum+","+endNum);

   boolean Continue = true;

	if (deviceEnabled != true)
	{
	    mydebug("Jpos Exception: JPOS_E_DISABLED");
	    throw new JposException(105);
	}

	// Reports are allowed only in printerState 1.
	if (printerState != 1)
	{
        mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	    throw new JposException(114, 207);
	}

   // Types 1 and 3 take both bounds as integers, and type 2 takes them as dates. Any other type
   // does nothing and returns without an error.
   if ((reportType == 1) || (reportType == 3))
   {

		int cResp = 0;
		int cErr = 0;

	  int nS = 0;
	  int nE = 0;
	  // A non-numeric bound such as "abc" fails with JPOS_E_ILLEGAL before anything is printed.
	  try { nS = Integer.parseInt(startNum); }
	  catch (NumberFormatException e)
	  {
	  		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	  		throw new JposException(106);
	  }

	  try { nE = Integer.parseInt(endNum); }
	  catch (NumberFormatException e)
	  {
	  		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	  		throw new JposException(106);
	  }

	  // Reversed ranges are rejected: startNum "5" with endNum "3" fails with code 106.
	  if (nS > nE)
	  {
	  		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	  		throw new JposException(106);
	  }

      // printerState is 10 while the helper runs and is set back to 1 before its result is
      // checked, so a failure still leaves state 1.
      printerState = 10;

      resetErrorLevel();


           cResp = epsonCashUtil1.OrdinalReport(nS, nE);

        printerState = 1;

        if (cResp < 0)
        {
                cErr = getCodeError(cResp);

                if ((-cResp) > 10)
                 {
                        mydebug("Jpos Exception: JPOS_E_EXTENDED, " +
                               cErr);
                        throw new JposException(114, cErr) ;
                  }
                else
                {
                        mydebug("Jpos Exception: " + cErr);
                        throw new JposException(cErr);
                }
       }

		// Called after a successful report; its return value is not used here.
		this.getCurrentFiscalRecNum();
	}
	else
   if (reportType == 2)
   {
		int cResp = 0;
		int cErr = 0;

		String s1;
		String s2;

   		// Both dates are converted with convertDateToNativeLib, and each result must be exactly 12
   		// characters long. Otherwise the call fails with extended code 219, logged as
   		// JPOS_EFPTR_BAD_DATE.
   		s1 = this.convertDateToNativeLib(startNum);
   		s2 = this.convertDateToNativeLib(endNum);
   		if ((s1.length() == 12) && (s2.length() == 12))
   		{
      		printerState = 10;

      		resetErrorLevel();

           byte[] mesB = null;
           byte[] fromB = null;

            mesB = new byte[s1.length()];
            mesB = changeCodePage(trueCodePage, s1);
            fromB = new byte[s2.length()];
            fromB = changeCodePage(trueCodePage, s2);

           // The two converted date strings are encoded with the code page and sent as the report
           // range.
           cResp = epsonCashUtil1.DateReport(mesB,fromB);

        	printerState = 1;

            if (cResp < 0)
            {
                cErr = getCodeError(cResp);
                if ((-cResp) > 10)
                {
                   mydebug("Jpos Exception: JPOS_E_EXTENDED, " + cErr);
                   throw new JposException(114, cErr) ;
                }
                else
                {
                   mydebug("Jpos Exception: " + cErr);
                   throw new JposException(cErr);
                }
            }
		this.getCurrentFiscalRecNum();

       }
	 else
	 {
	     mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
	     throw new JposException(114, 219);
	 }
	}
 }

	/**
	 * This method prints a non-fiscal report of the fiscal printer.
	 *
	 * @throws jpos.JposException
	 */
public void printXReport()  throws JposException{
    mydebug("Jpos method called: printXReport()");

	if (deviceEnabled != true)
	{
	    mydebug("Jpos Exception: JPOS_E_DISABLED");
	    throw new JposException(105);
	}

	// The capability is checked before the state. Without capXReport the call fails with code 106,
	// and in any printerState other than 1 it fails with extended code 207.
	if (capXReport == true)
	{
		if (printerState == 1)
		{
      		// As in printReport, the state is 10 only during the helper call and is restored to 1
      		// before errors are raised.
      		printerState = 10;

      			resetErrorLevel();

				int cResp = 0;
				int cErr = 0;

        		cResp = epsonCashUtil1.X_report();

        		printerState = 1;

            	if (cResp < 0)
            	{
                	cErr = getCodeError(cResp);
                	if ((-cResp) > 10)
                 	{
                   		mydebug("Jpos Exception: JPOS_E_EXTENDED, " + cErr);
                   		throw new JposException(114, cErr) ;
                 	}
                	else
                	{
                   		mydebug("Jpos Exception: " + cErr);
                   		throw new JposException(cErr);
               		}
       			}
		}
		 else
		 {
	     	mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
	     	throw new JposException(114, 207);
	 	}
	 }
	 else
	 {
	     mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	     throw new JposException(106);
	 }


 }
}
