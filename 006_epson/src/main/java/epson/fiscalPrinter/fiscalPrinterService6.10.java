/*
 * Implements a JavaPOS fiscal printer service. It covers receipt voids, subtotal and item
 * adjustment voids, receipt header and trailer text, and several receipt-related properties. Each
 * public method logs its call through mydebug, then checks deviceEnabled, the relevant capability
 * flag and printerState, in that order. In synchronous mode it converts strings to bytes with
 * changeCodePage and calls a static epsonCashUtil6 routine. A negative result from that routine
 * becomes a JposException. In asyncMode it instead queues a bufferedPtrObject tagged with a fresh
 * output ID. The preLine and postLine fields are set by their setters and then used and cleared by
 * the next print call that takes them. Many other operations always reject with JPOS_E_ILLEGAL.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil6;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService6 extends DeviceService implements FiscalPrinterService111
{

    /**
     * Static counter shared by every instance of this class. Each queued asynchronous request
     * pre-increments it, so starting from 100 the first request queued gets ID 101.
     */
    private static int OUTPUT_ID = 100;


    /**
     * Capability flags that gate methods: the adjustment flags admit adjustment types in the two
     * void-adjustment methods, and the header, trailer, pre/post line and totalizer flags gate
     * their setters.
     */
    private boolean capAmountAdjustment;
    private boolean capPercentAdjustment;
    private boolean capAdditionalHeader;
    private boolean capAdditionalTrailer;
    private boolean capPostPreLine;
    private boolean capTotalizerType;
    private boolean capCompareFirmwareVersion;
    private boolean capPositiveSubtotalAdjustment;
    /**
     * When true, the print methods queue requests into asyncObjectVector instead of calling the
     * device, and they return without any device result.
     */
    private boolean asyncMode;
    /**
     * Upper bound, inclusive, on the filtered length of preLine and postLine as accepted by their
     * setters.
     */
    private int descriptionLength;
    /**
     * Output ID of the most recently queued asynchronous request, copied from OUTPUT_ID at queue
     * time.
     */
    private int outputID;
    /**
     * The print methods here require value 2 and setFiscalReceiptType requires value 1. Any other
     * value raises JPOS_E_EXTENDED with extended code 207.
     */
    private int printerState;
    private int fiscalReceiptStation;
    private int fiscalReceiptType;
    private int totalizerType;
    private int messageType;
    private int amountDecimalPlaces;
    /**
     * Extra line sent after an item by printRecItemVoid. Its length is read on that synchronous
     * path, so it must hold a string there, not null.
     */
    private String postLine;
    /**
     * Extra line sent before an item or subtotal adjustment void. Its length is read on those
     * synchronous paths, so it must hold a string there, not null. Each such call clears it
     * afterwards.
     */
    private String preLine;
    /**
     * Last header accepted by the device. It is assigned only after SetAdditionalHeader returns a
     * non-negative result.
     */
    private String additionalHeader;
    private String additionalTrailer;
    /**
     * Default quantity used when a caller passes quantity 0. It is also the scale factor when a
     * unit price is derived from a total price, and it is sent as the quantity for refund voids.
     */
    private int quantityFactor = 1000;
    /**
     * Queue of buffered requests for asyncMode. It starts null and every asynchronous branch adds
     * to it, so it must hold a Vector before asyncMode is used.
     */
    private Vector asyncObjectVector = null;

    /**
     * Code page name passed to every changeCodePage call, which turns strings into the bytes sent
     * to epsonCashUtil6.
     */
    private String trueCodePage = "";

	/**
	 * Package adjustment voids are not supported: the call is logged and always rejected with
	 * JPOS_E_ILLEGAL, whatever the device state.
	 */
	public void printRecPackageAdjustVoid(int adjustmentType, String vatAdjustment)
	        throws JposException
	    {
		    mydebug("Jpos method called: printRecPackageAdjustVoid(), arguments: "+adjustmentType+","+vatAdjustment);

	        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	        throw new JposException(106);
	    }

	    /**
	     * Always rejected with JPOS_E_ILLEGAL after logging, like the package adjustment void
	     * above.
	     */
	    public void printRecPackageAdjustment(int adjustmentType, String description, String vatAdjustment)
	        throws JposException
	    {
		    mydebug("Jpos method called: printRecPackageAdjustment(), arguments: "+adjustmentType+","+description+","+vatAdjustment);
	        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	        throw new JposException(106);
	    }

	    /**
	     * Voids a refund line. It checks, in order, that the device is enabled, that printerState
	     * is 2 and that the department is valid. The department check failing gives JPOS_E_ILLEGAL
	     * and the wrong state gives extended code 207.
	     */
	    public void printRecRefundVoid(String description, long amount, int department)
	        throws JposException
	    {
		    mydebug("Jpos method called: printRecRefundVoid(), arguments: "+description+","+amount+","+department);
	        if(deviceEnabled)
	        {
	            if(printerState == 2)
	            {
	                if(depIsCorrect(department))
	                {
	                    // Filtering happens before the mode split, so both the device call and the
	                    // queued request get the filtered description.
	                    description = filterString(description, false);
	                    if(!asyncMode)
	                    {
	                        // Cleared before the device call so that getCodeError reflects only
	                        // this call.
	                        resetErrorLevel();
	                        byte descriptionBytes[] = new byte[description.length()];
	                        descriptionBytes = changeCodePage(trueCodePage, description);
	                        // quantityFactor (1000) is passed as the quantity, so the amount is
	                        // sent as a single unit's worth.
	                        int result = epsonCashUtil6.RecRefundVoid(descriptionBytes, quantityFactor, amount, department);

	                        if(result < 0)
							{
								// Example: result -12 gives absResult 12, which is above 10, so
								// JposException(114, errorCode) is thrown. Result -5 instead
								// throws JposException(errorCode) with errorCode as the main code.
								int errorCode = getCodeError(result);
		                        int absResult = -result;
		                        // responses below -10 carry an extended error code
								if(absResult > 10)
								{
									mydebug("Jpos Exception: JPOS_E_EXTENDED, " + errorCode);
									throw new JposException(114, errorCode);
		                        }
		                        else
								{
		                            mydebug("Jpos Exception: " + errorCode);
		                            throw new JposException(errorCode);
		                        }
		                    }
		                }
		                else
		                {
		                    // Asynchronous path: the device is not called, state is set to 3 and
		                    // the request is tagged with the next shared output ID before being
		                    // queued.
		                    state = 3;
		                    OUTPUT_ID++;
		                    outputID = OUTPUT_ID;
		                    // The queued object keeps the filtered description, amount and
		                    // department for later execution; no device result is checked here.
		                    bufferedPtrObject aPO = new bufferedPtrObject(7, 2, description, amount, department);
		                    aPO.privateOutId = outputID;
		                    asyncObjectVector.add(aPO);
		                }

		            }
		            else
			        {
		                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		                throw new JposException(106);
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
	            mydebug("Jpos Exception: JPOS_E_DISABLED");
	            throw new JposException(105);
	        }
	    }

	    /**
	     * Voids a subtotal adjustment. The adjustment type is checked before printerState, so an
	     * unsupported type gives JPOS_E_ILLEGAL even in the wrong state.
	     */
	    public void printRecSubtotalAdjustVoid(int adjustmentType, long amount)
	        throws JposException
	    {
		    mydebug("Jpos method called: printRecSubtotalAdjustVoid(), arguments: "+adjustmentType+","+amount);
	        if(deviceEnabled)
	        {
	            // Because && binds tighter than ||, a type passes if amount adjustment is
	            // supported and the type is a valid amount type, or percent adjustment is
	            // supported and the type is a valid percentage type.
	            if(capAmountAdjustment&&amountAdjustmentTypeIsCorrect(adjustmentType) || capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))
	            {
	                // In async mode the request is queued without checking printerState. The sync
	                // path checks it and reports a wrong state as JPOS_E_EXTENDED with extended
	                // code 207.
	                if(!asyncMode)
	                {
	                    if(printerState == 2)
	                    {
	                        resetErrorLevel();
	                        byte preLineBytes[] = new byte[preLine.length()];
	                        preLineBytes = changeCodePage(trueCodePage, preLine);
	                        // preLine is sent with the void; the amount is sent without the
	                        // adjustment type.
	                        int result = epsonCashUtil6.RecSubtotalDiscountVoid(amount, preLineBytes);
	                        // preLine is cleared before the result is checked, so a failed call
	                        // still uses it up.
	                        preLine = "";
	                        if(result < 0)
							{
								int errorCode = getCodeError(result);
								int absResult = -result;
								if(absResult > 10)
								{
									mydebug("Jpos Exception: JPOS_E_EXTENDED, " + errorCode);
		                            throw new JposException(114, errorCode);
		                        }
		                        else
		                        {
		                        	mydebug("Jpos Exception: " + errorCode);
		                            throw new JposException(errorCode);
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
	                    state = 3;
	                    OUTPUT_ID++;
	                    outputID = OUTPUT_ID;
	                    // Only the amount is stored in the queued object; the adjustment type and
	                    // preLine are not carried into the queue.
	                    bufferedPtrObject aPO = new bufferedPtrObject(10, 2, amount);
	                    aPO.privateOutId = outputID;
	                    asyncObjectVector.add(aPO);
	                }

	            }
	            else
	            {
	            	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	                throw new JposException(106);
	            }

	        }
	        else
	        {
	        	mydebug("Jpos Exception: JPOS_E_DISABLED");
	            throw new JposException(105);
	        }


        }

        /**
         * Tax ID printing is not supported and always raises JPOS_E_ILLEGAL.
         */
        public void printRecTaxID(String taxId)
            throws JposException
        {
    	    mydebug("Jpos method called: printRecTaxID(), arguments: "+taxId);
	        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

        /**
         * Sends an additional receipt header to the device and caches it. It requires the device
         * enabled and capAdditionalHeader set; otherwise it gives JPOS_E_DISABLED or
         * JPOS_E_ILLEGAL. There is no asynchronous path.
         */
        public void setAdditionalHeader(String header)
            throws JposException
        {

            mydebug("Jpos method called: setAdditionalHeader(), arguments: "+header);

	        if(deviceEnabled) {
	            if(capAdditionalHeader) {
	                // The header is filtered with the flag true, while the trailer and item
	                // descriptions use false.
	                header = filterString(header, true);

	                resetErrorLevel();
	                byte headerBytes[] = new byte[header.length()];
	                headerBytes = changeCodePage(trueCodePage, header);
	                int result = epsonCashUtil6.SetAdditionalHeader(headerBytes);

	                if(result < 0) {
	                    int errorCode = getCodeError(result);
	                    int absResult = -result;
	                    if(absResult > 10)
	                    {
	                    	mydebug("Jpos Exception: JPOS_E_EXTENDED, " + errorCode);
	                        throw new JposException(114, errorCode);
	                    }
	                    else
	                    {
	                    	mydebug("Jpos Exception: " + errorCode);
	                        throw new JposException(errorCode);
	                    }
	                }
	                // If the device call fails, the exception above leaves the previous header
	                // cached unchanged.
	                additionalHeader = header;
	            }
	            else
	            {
	            	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	                throw new JposException(106);
	            }

	        }
	        else
	        {
	        	mydebug("Jpos Exception: JPOS_E_DISABLED");
	            throw new JposException(105);
	        }
        }

        /**
         * Sends an additional receipt trailer to the device and caches it on success, with the
         * same enabled and capability checks and error mapping as setAdditionalHeader.
         */
        public void setAdditionalTrailer(String trailer)
            throws JposException
        {
        	 mydebug("Jpos method called: setAdditionalTrailer(), arguments: "+trailer);
	        if(deviceEnabled)
	        {
	            if(capAdditionalTrailer)
	            {
	                trailer = filterString(trailer, false);
	                resetErrorLevel();
	                byte trailerBytes[] = new byte[trailer.length()];
	                trailerBytes = changeCodePage(trueCodePage, trailer);
	                int result = epsonCashUtil6.SetAdditionalTrailer(trailerBytes);
	                if(result < 0)
			    	{
	                    int errorCode = getCodeError(result);
	                    int absResult = -result;
	                    if(absResult > 10) {
		                    mydebug("Jpos Exception: JPOS_E_EXTENDED, " + errorCode);
	                        throw new JposException(114, errorCode);
	                    }
	                    else
	                    {
	                    	mydebug("Jpos Exception: " + errorCode);
	                        throw new JposException(errorCode);
	                    }

	                }
	                // Reached only when the device call succeeded, so the cached trailer always
	                // matches what the device last accepted.
	                additionalTrailer = trailer;
	            }
	            else
	            {
	                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	                throw new JposException(106);
	            }
	        }
	        else
	        {
	        	mydebug("Jpos Exception: JPOS_E_DISABLED");
	            throw new JposException(105);
	        }
        }

        /**
         * Change due, contractor ID and currency properties are not supported; each setter logs
         * and raises JPOS_E_ILLEGAL.
         */
        public void setChangeDue(String changeDue)
            throws JposException
        {
        	mydebug("Jpos method called: setChangeDue(), arguments: "+changeDue);
	        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);

        }

        public void setContractorId(int contractorId)
            throws JposException
        {
            mydebug("Jpos method called: setContractorId(), arguments: "+contractorId);
	        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

        public void setCurrency(int currency) throws JposException
        {
            mydebug("Jpos method called: setCurrency(), arguments: "+currency);
	        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

        /**
         * Validates only: when enabled, 4 is the one accepted value and it is not stored. Any
         * other value gives JPOS_E_ILLEGAL, and a disabled device gives JPOS_E_DISABLED first.
         */
        public void setDateType(int dateType)
            throws JposException
        {
            mydebug("Jpos method called: setDateType(), arguments: "+dateType);
		    if(deviceEnabled)
            {
                if(dateType != 4)
                {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
                }
            }
            else{
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new JposException(105);
            }
        }

        /**
         * Only station 1 is accepted and stored. Other values give JPOS_E_ILLEGAL, and a disabled
         * device gives JPOS_E_DISABLED.
         */
        public void setFiscalReceiptStation(int station)
            throws JposException
        {
            mydebug("Jpos method called: setFiscalReceiptStation(), arguments: "+station);
	        if(deviceEnabled)
            {
                if(station == 1)
                {
                    fiscalReceiptStation = station;
                }
                else{
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
                }
            }else{
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new JposException(105);
            }
        }

        /**
         * The receipt type may be changed only while printerState is 1, and only to 7 or 4. A
         * wrong state is checked before the value.
         */
        public void setFiscalReceiptType(int receiptType)
            throws JposException
        {
            mydebug("Jpos method called: setFiscalReceiptType(), arguments: "+receiptType);
	        if(deviceEnabled)
            {
                if(printerState == 1)
                {
                    if(receiptType == 7 || receiptType == 4)
                    {
                        fiscalReceiptType = receiptType;
                    }
                    else{
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(106);
                    }
                }else{
                    mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
                    throw new JposException(114, 207);
                }
            }else{
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new JposException(105);
            }
        }

        /**
         * Accepts 23 or 24 and rejects anything else with JPOS_E_ILLEGAL. Unlike the other setters
         * it does not check deviceEnabled.
         */
        public void setMessageType(int type)
            throws JposException
        {
    	    mydebug("Jpos method called: setMessageType(), arguments: "+type);
	        if(type != 24)
            {
                if(type != 23)
                {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
                }
            }
            messageType = type;
        }

        /**
         * Stores the line to send after the next item void. It is filtered first, and the length
         * is measured after filtering.
         */
        public void setPostLine(String line)
            throws JposException
        {
            mydebug("Jpos method called: setPostLine(), arguments: "+line);
	        if(deviceEnabled) {
                if(capPostPreLine) {
                    line = filterString(line, false);
                    // Example: with descriptionLength 20, a 20-character filtered line is kept and
                    // a 21-character one raises JPOS_E_ILLEGAL.
                    if(line.length()<=descriptionLength)
                    {
                        postLine = line;
                        return;
                    }
                    else {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(106);
                    }
                }
                // Reached only when capPostPreLine is false.
                mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                throw new JposException(106);
            }else
            {
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new JposException(105);
            }
        }

        /**
         * Stores the line sent before the next item void or subtotal adjustment void, with the
         * same capability and filtered-length rules as setPostLine.
         */
        public void setPreLine(String line)
            throws JposException
        {
            mydebug("Jpos method called: setPreLine(), arguments: "+line);
	        if(deviceEnabled) {
                if(capPostPreLine) {
                    line = filterString(line, false);
                    if(line.length() <= descriptionLength) {
                        preLine = line;
                    }
                    else
                    {
                        mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                        throw new JposException(106);
                    }
                }
                else
                {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
                }
            }
            else
            {
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new JposException(105);
            }
        }

        /**
         * Only types 2 and 4 are accepted, and only if capTotalizerType is set. Either condition
         * failing gives the same JPOS_E_ILLEGAL.
         */
        public void setTotalizerType(int type)
            throws JposException
        {
            mydebug("Jpos method called: setTotalizerType(), arguments: "+type);
	        if(deviceEnabled) {
                boolean isTypeCorrect=false;
                switch(type) {
                    case 2:
                    case 4:
                        isTypeCorrect=true;
                    break;
                }
                if(isTypeCorrect && capTotalizerType)
                {
                    totalizerType = type;
                }else
                {
                    mydebug("Jpos Exception: JPOS_E_ILLEGAL");
                    throw new JposException(106);
                }
            }else
            {
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new JposException(105);
            }
        }

        /**
         * The value is readable only while the device is enabled; otherwise JPOS_E_DISABLED is
         * raised.
         */
        public int getAmountDecimalPlaces()
            throws JposException
        {
            mydebug("Jpos method called: getAmountDecimalPlaces()");
	        if(deviceEnabled)
            {
                 return amountDecimalPlaces;
            } else
             {
                mydebug("Jpos Exception: JPOS_E_DISABLED");
                throw new JposException(105);
             }
        }


        /**
         * Statistics capabilities and operations are not supported: each of these methods logs and
         * raises JPOS_E_ILLEGAL.
         */
        public boolean getCapStatisticsReporting()
              throws JposException
        {
            mydebug("Jpos method called: getCapStatisticsReporting()");
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

        public boolean getCapUpdateStatistics()
         throws JposException
        {
            mydebug("Jpos method called: getCapUpdateStatistics()");
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

        public void resetStatistics(String statistics)
         throws JposException
        {
            mydebug("Jpos method called: resetStatistics(), arguments: "+statistics);
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

        public void retrieveStatistics(String[] statisticsBuffer)
         throws JposException
        {
            // The first buffer element is read for logging before the exception is raised.
            mydebug("Jpos method called: retrieveStatistics(), arguments: "+statisticsBuffer[0]);
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

        public void updateStatistics(String statistics)
         throws JposException
        {
            mydebug("Jpos method called: updateStatistics(), arguments: "+statistics);
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

        /**
         * Returns the cached flag without checking deviceEnabled.
         */
        public boolean getCapCompareFirmwareVersion() throws JposException
        {
            mydebug("Jpos method called: getCapCompareFirmwareVersion()");
            return capCompareFirmwareVersion;
        }

         /**
          * Firmware update and comparison methods always raise JPOS_E_ILLEGAL after logging.
          */
         public boolean getCapUpdateFirmware()
         throws JposException
         {
            mydebug("Jpos method called: getCapUpdateFirmware()");
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
         }

        public void compareFirmwareVersion(String firmwareFileName, int[] result)
         throws JposException
        {
            mydebug("Jpos method called: compareFirmwareVersion(), arguments: "+firmwareFileName);
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

        public void updateFirmware(String firmwareFileName)
         throws JposException
        {
            mydebug("Jpos method called: updateFirmware(), arguments: "+firmwareFileName);
            mydebug("Jpos Exception: JPOS_E_ILLEGAL");
            throw new JposException(106);
        }

        /**
         * Returns the cached flag without checking deviceEnabled.
         */
        public boolean getCapPositiveSubtotalAdjustment() throws JposException
        {
            mydebug("Jpos method called: getCapPositiveSubtotalAdjustment()");
            return capPositiveSubtotalAdjustment;
        }

        /**
         * Voids an item line. It checks enabled, printerState 2 and the department in that order.
         * It then normalises quantity and unit price before choosing the synchronous or
         * asynchronous path, so both paths see the same values.
         */
        public void printRecItemVoid(String description, long price, int quantity, int department, long unitPrice, String unitName)
            throws JposException
        {
            mydebug("Jpos method called: printRecItemVoid(), arguments: "+description+","+price+","+quantity+","+department+","+unitPrice+","+unitName);
            if(deviceEnabled) {
                if(printerState == 2) {
                    if(depIsCorrect(department)) {
                        description = filterString(description, false);
                        unitName = filterString(unitName, false);
                        // A zero quantity means one unit at the scale of quantityFactor, so 0
                        // becomes 1000.
                        if(quantity == 0)
                        {
                            quantity = quantityFactor;
                        }
                        if(unitPrice == 0L)
                        {
                            // Derives the unit price from the total price. Example: price 500 and
                            // quantity 2000 give 1000*500/2000 = 250. Long division truncates, so
                            // price 100 and quantity 3000 give 33.
                            unitPrice = quantityFactor * price / quantity;
                        }
                        if(!asyncMode) {
                            resetErrorLevel();
                            byte descriptionBytes[] = new byte[description.length()];
                            descriptionBytes = changeCodePage(trueCodePage, description);
                            byte preLineBytes[] = new byte[preLine.length()];
                            preLineBytes = changeCodePage(trueCodePage, preLine);
                            byte postLineBytes[] = new byte[postLine.length()];
                            postLineBytes = changeCodePage(trueCodePage, postLine);
                            // The normalised quantity and unit price are sent, not the raw price,
                            // along with the pending preLine and postLine bytes.
                            int result = epsonCashUtil6.RecItemVoid(descriptionBytes, quantity, unitPrice, department, preLineBytes, postLineBytes);
                            // Both pending lines are cleared before the result is checked, so they
                            // are used up even when the device call fails.
                            preLine = "";
                            postLine = "";
                            if(result < 0)
                            {
								int errorCode = getCodeError(result);
								int absResult = -result;
								if(absResult > 10)
								{
									mydebug("Jpos Exception: JPOS_E_EXTENDED, " + errorCode);
									throw new JposException(114, errorCode);
								}
								else
								{
									mydebug("Jpos Exception: " + errorCode);
									throw new JposException(errorCode);
								}
		                	}
                        }
	                	else
	                	{
		                    state = 3;
		                    OUTPUT_ID++;
		                    outputID = OUTPUT_ID;
		                    // The queued object keeps the original price together with the
		                    // normalised quantity and unit price, and the filtered unitName.
		                    bufferedPtrObject aPO = new bufferedPtrObject(16, 2, description, price, quantity, department, unitPrice, unitName);
		                    aPO.privateOutId = outputID;
		                    asyncObjectVector.add(aPO);
	            		}

	        		}
	        		else
	        		{
	                	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		                throw new JposException(106);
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
	        	mydebug("Jpos Exception: JPOS_E_DISABLED");
	            throw new JposException(105);
	    	}

        }

        /**
         * Voids an item adjustment by printing a compensating line. Checks run in this order:
         * enabled, supported adjustment type, printerState 2, then department. Type 1 is sent as
         * an item and type 2 as a refund.
         */
        public void printRecItemAdjustmentVoid(int adjustmentType, String description, long amount, int department)
            throws JposException
        {
            mydebug("Jpos method called: printRecItemAdjustmentVoid(), arguments: "+adjustmentType+","+description+","+amount+","+department);
            if(deviceEnabled)
            {
                if(capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType) || capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType))
                {
                    if(printerState == 2)
                    {
                        if(depIsCorrect(department))
                        {
                            description = filterString(description, false);
                            if(!asyncMode) {
                                resetErrorLevel();
                                // Starts at -1 so that a type other than 1 or 2 calls no routine.
                                // getCodeError(-1) then runs, and since 1 is not above 10 the
                                // plain JposException(errorCode) is thrown.
                                int result = -1;
                                // the void is printed as an item line (type 1) or as a refund line (type 2)
                                switch(adjustmentType) {
                                    case 1:
                                        String postL = "";
                                        byte descriptionBytes[] = new byte[description.length()];
                                        descriptionBytes = changeCodePage(trueCodePage, description);
                                        byte preLineBytes[] = new byte[preLine.length()];
                                        preLineBytes = changeCodePage(trueCodePage, preLine);
                                        byte postLineBytes[] = new byte[postL.length()];
                                        postLineBytes = changeCodePage(trueCodePage, postL);
                                        // Sent as quantity 1000 with the amount as the unit price
                                        // and an empty post line, so the line totals the amount.
                                        result = epsonCashUtil6.RecItem(descriptionBytes, 1000, amount, department, preLineBytes, postLineBytes);
                                        break;

                                    case 2:
                                        byte refundDescriptionBytes[] = new byte[description.length()];
                                        refundDescriptionBytes = changeCodePage(trueCodePage, description);
                                        byte refundPreLineBytes[] = new byte[preLine.length()];
                                        refundPreLineBytes = changeCodePage(trueCodePage, preLine);
                                        // The refund routine takes no post line, so only preLine
                                        // is passed.
                                        result = epsonCashUtil6.RecRefund(refundDescriptionBytes, 1000, amount, department, refundPreLineBytes);
                                        break;
                                }
                                // preLine is cleared whichever branch ran, before the result is
                                // checked.
                                preLine = "";
                                if(result < 0)
								{
									int errorCode = getCodeError(result);
									int absResult = -result;
									if(absResult > 10)
									{
										mydebug("Jpos Exception: JPOS_E_EXTENDED, " + errorCode);
										throw new JposException(114, errorCode);
			                        }
									else
									{
										mydebug("Jpos Exception: " + errorCode);
			                            throw new JposException(errorCode);
			                        }
                                }
	                        }
	                        else
	                        {
	                            // State and output ID are updated before the switch. A type other
	                            // than 1 or 2 still uses up an ID and sets state 3 without queuing
	                            // anything.
	                            state = 3;
	                            OUTPUT_ID++;
	                            outputID = OUTPUT_ID;
	                            switch(adjustmentType) {
	                            case 1:
	                                // The queued item uses quantity 1000 with unit price equal to the
	                                // amount, matching the quantity sent on the sync path.
	                                bufferedPtrObject aPO = new bufferedPtrObject(1, 2, description, amount, 1000, department, amount, "");
	                                aPO.privateOutId = outputID;
	                                asyncObjectVector.add(aPO);
	                                break;

	                            case 2:
	                                // The refund is queued with description, amount and department
	                                // only, matching the synchronous RecRefund arguments apart
	                                // from preLine.
	                                bufferedPtrObject refundPO = new bufferedPtrObject(6, 2, description, amount, department);
	                                refundPO.privateOutId = outputID;
	                                asyncObjectVector.add(refundPO);
	                                break;
	                            }
	                        }


	                    }
	                    else
	                    {
	                    	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
	                        throw new JposException(106);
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
	        } else
	        {
	       		mydebug("Jpos Exception: JPOS_E_DISABLED");
	            throw new JposException(105);
	        }


        }

}
