package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil3;
import java.util.Vector;

import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * JavaPOS fiscal printer service. Each operation checks the enabled flag, capabilities, printer
 * state and arguments. In synchronous mode it then calls epsonCashUtil3 directly. In asynchronous
 * mode it queues a bufferedPtrObject tagged with a new output id instead.
 */
public class fiscalPrinterService3 extends DeviceService implements FiscalPrinterService111
	{
	/**
	 * Static, so every instance draws from one counter. Each buffered request takes the next
	 * value, starting at 101, and that value is also kept in outputID.
	 */
	private static int OUTPUT_ID = 100;
	/**
	 * Quantities are scaled by this factor. A quantity of 0 passed to printRecItemVoid is replaced
	 * by it.
	 */
	private int quantityFactor = 1000;
	private boolean capAmountAdjustment;
	private boolean capPercentAdjustment;
	private boolean capAdditionalHeader;
	private boolean capAdditionalTrailer;
	private boolean capPostPreLine;
	private boolean capTotalizerType;
	private boolean capCompareFirmwareVersion;
	private boolean capPositiveSubtotalAdjustment;
	private boolean asyncMode;
	/**
	 * This is null until set up elsewhere, so it must exist before asyncMode is true or add() will
	 * fail.
	 */
	private Vector asyncObjectVector = null;
	private int descriptionLength;
	private int outputID;
	private int printerState;
	private int fiscalReceiptStation;
	private int fiscalReceiptType;
	private int totalizerType;
	private int messageType;
	private int amountDecimalPlaces;
	private String postLine;
	private String preLine;
	private String additionalHeader;
	private String additionalTrailer;
	private String trueCodePage = "";

	/**
	 * Not supported: always throws JPOS_E_ILLEGAL.
	 */
	public void printRecPackageAdjustVoid(int adjustmentType,
			String vatAdjustment) throws JposException
	{
		mydebug("Jpos method called: printRecPackageAdjustVoid()"
				+ ", arguments: " + adjustmentType+ "," + vatAdjustment
				);
	
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/**
	 * Not supported: always throws JPOS_E_ILLEGAL.
	 */
	public void printRecPackageAdjustment(int vatAdjustmentType,
			String vatAdjustmentID, String description)
			throws JposException
	{
		mydebug("Jpos method called: printRecPackageAdjustment()"
				+ ", arguments: " + vatAdjustmentType+ "," + vatAdjustmentID+ "," + description
				);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Voids a refund on the current fiscal receipt. In asynchronous
   * mode the request is buffered instead of being sent.
   *
   *@param description Refund description
   *
   *@param amount Refund amount
   *
   *@param vatInfo Department number
   *
   * @throws JposException JposConst.JPOS_E_DISABLED if the device is
   * disabled, JposConst.JPOS_E_ILLEGAL for a wrong department,
   * JposConst.JPOS_E_EXTENDED if the state is invalid or the printer
   * reported an error.
  **/
	public void printRecRefundVoid(String description, long amount,
			int vatInfo) throws JposException
	{
		mydebug("Jpos method called: printRecRefundVoid()"
				+ ", arguments: " + description+ "," + amount+ "," + vatInfo
				);
		
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		int tmpint, j;
	
		// The state and department checks run before the async branch, so an invalid request is
		// never buffered.
		if(printerState!=FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT)
		{
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		if(!depIsCorrect(vatInfo))
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		// The description is filtered before branching, so buffered requests hold the filtered
		// text too.
		description = filterString(description, false);
		if(!asyncMode)
		{
			resetErrorLevel();
		
			byte[] bb = new byte[description.length()];
			bb = changeCodePage(trueCodePage, description);
			
			tmpint = epsonCashUtil3.RecRefundVoid(bb, quantityFactor, amount, vatInfo);
			
			if(tmpint < 0)
			{
				// The magnitude of the printer's return code picks the exception form. For
				// example, -12 becomes JPOS_E_EXTENDED carrying getCodeError(-12), while -5
				// becomes a plain JposException of getCodeError(-5). Magnitude 10 still takes the
				// plain form.
				j = -tmpint;
				tmpint = getCodeError(tmpint);
	
				if(j>10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+tmpint);
					throw new JposException(JposConst.JPOS_E_EXTENDED, tmpint);
				}
				else
				{
					mydebug("Jpos Exception: "+tmpint);
					throw new JposException(tmpint);
				}
			}
		}
		else //asynchron
		{
			// state and outputID are set before the object is queued. The buffered object carries
			// the same id in privateOutId, so output can be matched to its request.
			state = 3;
			OUTPUT_ID++;
			outputID = OUTPUT_ID;
			bufferedPtrObject tempBPO = new bufferedPtrObject (7,2,description,amount,vatInfo);
			tempBPO.privateOutId = outputID;
			asyncObjectVector.add(tempBPO);
		}
	}

  /**
   * Voids a subtotal adjustment. In asynchronous mode the request is
   * buffered instead of being sent.
   *
   *@param vatInfo Adjustment type.
   *
   *@param vatRate Adjustment amount.
   *
   * @throws JposException JposConst.JPOS_E_DISABLED if the device is
   * disabled, JposConst.JPOS_E_ILLEGAL for an unsupported adjustment
   * type or a wrong state, JposConst.JPOS_E_EXTENDED if the printer
   * reported an error.
  **/
	public void printRecSubtotalAdjustVoid(int vatInfo,
			long vatRate) throws JposException
	{
		mydebug("Jpos method called: printRecSubtotalAdjustVoid()"
				+ ", arguments: " + vatInfo+ "," + vatRate
				);
		
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		int tmpint, j;
		// The type is valid when either the amount or the percentage capability supports it.
		if(!(   (capAmountAdjustment && amountAdjustmentTypeIsCorrect(vatInfo))
			 || (capPercentAdjustment  && percentageAdjustmentTypeIsCorrect(vatInfo))
			 )
		  )
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		if(printerState!=FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT)
		{
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		if(!asyncMode)
		{
			resetErrorLevel();
		
			// preLine must not be null here, because length() is called on it.
			byte[] bb = new byte[preLine.length()];
			bb = changeCodePage(trueCodePage, preLine);
		
			tmpint = epsonCashUtil3.RecSubtotalDiscountVoid(vatRate, bb);
		
			// The pre line is used by one call only. It is cleared before the result is checked,
			// so a failed send does not carry it to the next line.
			preLine = "";
		
			if(tmpint < 0)
			{
				j = -tmpint;
				tmpint = getCodeError(tmpint);
	
				if(j>10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+tmpint);
					throw new JposException(JposConst.JPOS_E_EXTENDED, tmpint);
				}
				else
				{
					mydebug("Jpos Exception: "+tmpint);
					throw new JposException(tmpint);
				}
			}
		}
		else //asynchron
		{
			state = 3;
			OUTPUT_ID++;
			outputID = OUTPUT_ID;
			bufferedPtrObject tempBPO = new bufferedPtrObject (10,2,vatRate);
			tempBPO.privateOutId = outputID;
			asyncObjectVector.add(tempBPO);
		}
	}

  /**
   * Not supported: always throws JPOS_E_ILLEGAL.
   *
   *@param TaxID Customer tax identification number.
  **/
	public void printRecTaxID(String TaxID) throws JposException
	{
		mydebug("Jpos method called: printRecTaxID()"
				+ ", arguments: " + TaxID
				);
	
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Sends an additional header line to the printer and stores it.
   *
   *@param description Header string.
   *
   * @throws JposException JposConst.JPOS_E_DISABLED if the device is
   * disabled, JposConst.JPOS_E_ILLEGAL if not supported,
   * JposConst.JPOS_E_EXTENDED if the printer reported an error.
  **/
	public void setAdditionalHeader(String description) throws JposException
	{
		mydebug("Jpos method called: setAdditionalHeader()"
				+ ", arguments: " + description
				);
		
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		int tmpint, j;
	
		if(capAdditionalHeader)
		{
		
			// Header text is filtered with the second argument true, while trailer and item text
			// use false.
			description = filterString(description, true);
			resetErrorLevel();
		
			byte[] bb = new byte[description.length()];
			bb = changeCodePage(trueCodePage, description);
		
			tmpint = epsonCashUtil3.SetAdditionalHeader(bb);
		
			if(tmpint < 0)
			{
				j = -tmpint;
				tmpint = getCodeError(tmpint);
	
				if(j>10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+tmpint);
					throw new JposException(JposConst.JPOS_E_EXTENDED, tmpint);
				}
				else
				{
					mydebug("Jpos Exception: "+tmpint);
					throw new JposException(tmpint);
				}
			}
			// Stored only after the printer accepted the line. On failure the previous header is
			// kept.
			additionalHeader = description;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

  /**
   * Sends an additional trailer line to the printer and stores it.
   *
   *@param description Trailer string.
   *
   * @throws JposException JposConst.JPOS_E_DISABLED if the device is
   * disabled, JposConst.JPOS_E_ILLEGAL if not supported,
   * JposConst.JPOS_E_EXTENDED if the printer reported an error.
  **/
	public void setAdditionalTrailer(String description) throws JposException
	{
		mydebug("Jpos method called: setAdditionalTrailer()"
				+ ", arguments: " + description
				);
		
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		int tmpint,j;
	
		if(capAdditionalTrailer)
		{
			description = filterString(description, false);
			resetErrorLevel();
		
			byte[] bb = new byte[description.length()];
			bb = changeCodePage(trueCodePage, description);
		
			tmpint = epsonCashUtil3.SetAdditionalTrailer(bb);
		
			if(tmpint < 0)
			{
				j = -tmpint;
				tmpint = getCodeError(tmpint);
	
				if(j>10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+tmpint);
					throw new JposException(JposConst.JPOS_E_EXTENDED, tmpint);
				}
				else
				{
					mydebug("Jpos Exception: "+tmpint);
					throw new JposException(tmpint);
				}
			}
			// Stored only after the printer accepted the line. On failure the previous trailer is
			// kept.
			additionalTrailer = description;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Not supported: always throws JPOS_E_ILLEGAL.
	 */
	public void setChangeDue(String changeDue)
			throws JposException
	{
		mydebug("Jpos method called: setChangeDue()"
				+ ", arguments: " + changeDue
				);
	
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Not supported: always throws JPOS_E_ILLEGAL.
   *
   *@param contractorID Contractor Number.
  **/
	public void setContractorId(int contractorID) throws JposException
	{
		mydebug("Jpos method called: setContractorId()"
				+ ", arguments: " + contractorID
				);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Not supported: always throws JPOS_E_ILLEGAL.
   *
   *@param currency Type of currency.
  **/
	public void setCurrency(int currency) throws JposException
	{
		mydebug("Jpos method called: setCurrency()"
				+ ", arguments: " + currency
				);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Checks the date type. The only allowed value for dateType is 4;
   * nothing is stored.
   *
   *@param dateType New value.
   *
   * @throws JposException JposConst.JPOS_E_DISABLED if the device is
   * disabled, JposConst.JPOS_E_ILLEGAL for any other date type.
  **/
	public void setDateType(int dateType) throws JposException
	{
		mydebug("Jpos method called: setDateType()"
				+ ", arguments: " + dateType
				);
	
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		// Only the value is checked. Nothing is stored, and no other date type is accepted.
		if(dateType != 4)
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Only the receipt station is accepted.
	 */
	public void setFiscalReceiptStation(int fiscalReceiptStation)
			throws JposException
	{
		mydebug("Jpos method called: setFiscalReceiptStation()"
				+ ", arguments: " + fiscalReceiptStation
				);
		
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		// The station is validated before it is stored, so the field can only ever hold the
		// receipt station.
		if(fiscalReceiptStation != FiscalPrinterConst.FPTR_RS_RECEIPT)
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		this.fiscalReceiptStation = fiscalReceiptStation;
	}

	/**
	 * Accepts receipt types 4 and 7, only in monitor state.
	 */
	public void setFiscalReceiptType(int fiscalReceiptType)
			throws JposException
	{
		mydebug("Jpos method called: setFiscalReceiptType()"
				+ ", arguments: " + fiscalReceiptType
				);
	
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		if(printerState!=FiscalPrinterConst.FPTR_PS_MONITOR)
		{
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		// Types 4 and 7 are both stored. Any other type leaves the previous value in place.
		switch(fiscalReceiptType)
		{
			case 4:
			case 7:
			this.fiscalReceiptType = fiscalReceiptType;
			break;
	
			default:
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

  /**
   * Sets the message type. Only types 23 and 24 are accepted.
   *
   *@param messageType Type of message.
   *
   * @throws JposException JposConst.JPOS_E_ILLEGAL for any other type.
  **/
	public void setMessageType(int messageType) throws JposException
	{
		mydebug("Jpos method called: setMessageType()"
				+ ", arguments: " + messageType
				);
	
		// No enabled check is made, so this works while the device is disabled.
		switch(messageType)
		{
			case 24:
			case 23:
			this.messageType = messageType;
			break;
			
			default:
			{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
	}

	/**
	 * Stores the line printed after the next item line.
	 */
	public void setPostLine(String postLine) throws JposException
	{
		mydebug("Jpos method called: setPostLine()"
				+ ", arguments: " + postLine
				);
		
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		if(capPostPreLine)
		{
			postLine = filterString(postLine, false);
			// The length is checked after filtering. A line exactly descriptionLength long is
			// accepted.
			if(postLine.length()<=descriptionLength)
			{
				this.postLine = postLine;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Stores the line printed before the next item line.
	 */
	public void setPreLine(String preLine) throws JposException
	{
		mydebug("Jpos method called: setPreLine()"
				+ ", arguments: " + preLine
				);
		
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		if(capPostPreLine)
		{
			preLine = filterString(preLine, false);
			// The length is checked after filtering. A line exactly descriptionLength long is
			// accepted.
			if(preLine.length()<=descriptionLength)
			{
				this.preLine = preLine;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Accepts totalizer types 2 and 4 when the capability is present.
	 */
	public void setTotalizerType(int totalizerType) throws JposException
	{
		mydebug("Jpos method called: setTotalizerType()"
				+ ", arguments: " + totalizerType
				);
		
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
		
		boolean isTypeCorrect = false;
		
		switch(totalizerType)
		{
			case 2:
			isTypeCorrect = true;
			break;
			case 4:
			isTypeCorrect = true;
			break;
			default :
			break;
		}
		
		// Both the type and the capability must hold. Otherwise the stored totalizerType stays
		// unchanged.
		if(!isTypeCorrect || !capTotalizerType)
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		this.totalizerType = totalizerType;
	}

	public int getAmountDecimalPlaces() throws JposException
	{
		mydebug("Jpos method called: getAmountDecimalPlaces()");
		
		// Unlike the capability getters here, this getter requires the device to be enabled.
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		return amountDecimalPlaces;
	}

  /**
   * Not supported: always throws JPOS_E_ILLEGAL.
  **/
	public boolean getCapStatisticsReporting() throws JposException
	{
		mydebug("Jpos method called: getCapStatisticsReporting()");
	
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Not supported: always throws JPOS_E_ILLEGAL.
  **/
	public boolean getCapUpdateStatistics() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateStatistics()");
	
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Not supported.
   *
   * @param reportingType Statistics to reset.
   * @throws JposException JposConst.JPOS_E_ILLEGAL always.
  **/
	public void resetStatistics(String reportingType) throws JposException
	{
		mydebug("Jpos method called: resetStatistics()"
				+ ", arguments: " + reportingType
				);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Not supported.
   *
   * @param statistics Statistics to retrieve.
   * @throws JposException JposConst.JPOS_E_ILLEGAL always.
  **/
	public void retrieveStatistics(String[] statistics)
			throws JposException
	{
		// statistics[0] is read for the log before the exception. A null or empty array therefore
		// fails with a Java runtime exception rather than JposException.
		mydebug("Jpos method called: retrieveStatistics()"
				+ ", arguments: " + statistics[0]
				);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Not supported.
   *
   * @param statistics Statistics to update.
   * @throws JposException JposConst.JPOS_E_ILLEGAL always.
  **/
	public void updateStatistics(String statistics) throws JposException
	{
		mydebug("Jpos method called: updateStatistics()"
				+ ", arguments: " + statistics
				);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Returns whether firmware version compares feature is available.
  **/
	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		// No enabled check is made. The capability flag is returned in any device state.
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		
		return capCompareFirmwareVersion;
	}

  /**
   * Not supported: always throws JPOS_E_ILLEGAL.
  **/
	public boolean getCapUpdateFirmware() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateFirmware()");
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Not supported.
   *
   *@param firmwareFileName File containing new firmware version
   *
   *@param result Comparing result
   *
   * @throws JposException JposConst.JPOS_E_ILLEGAL always.
  **/
	public void compareFirmwareVersion(String firmwareFileName, int[] result)
			throws JposException
	{
		mydebug("Jpos method called: compareFirmwareVersion()"
				+ ", arguments: " + firmwareFileName
				);
		
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

  /**
   * Not supported.
   *
   *@param firmwareFileName File containing firmware for loading
   *
   * @throws JposException JposConst.JPOS_E_ILLEGAL always.
  **/
	public void updateFirmware(String firmwareFileName) throws JposException
	{
		mydebug("Jpos method called: updateFirmware()"
				+ ", arguments: " + firmwareFileName
				);
	
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public boolean getCapPositiveSubtotalAdjustment() throws JposException
	{
		mydebug("Jpos method called: getCapPositiveSubtotalAdjustment()");
	
		return capPositiveSubtotalAdjustment;
	}

  /**
   * This method cancels a fiscal item line on the current receipt.
   * In asynchronous mode the request is buffered instead of being sent.
   *
   *@param description item description
   *@param amount item price
   *@param quantity number of items; 0 means the quantity factor
   *@param vatInfo department number
   *@param unitPrice unit price; if 0 it is computed from amount and quantity
   *@param vatAdjustment unit name
  **/
	public void printRecItemVoid(String description, long amount,
			int quantity, int vatInfo, long unitPrice, String vatAdjustment)
			throws JposException
	{
		mydebug("Jpos method called: printRecItemVoid()"
				+ ", arguments: " + description+ "," + amount+ "," + quantity+ "," + vatInfo+ "," + unitPrice+ "," + vatAdjustment
				);
		
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		int tmpint,j;
	
		if(printerState!=FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT)
		{
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		if(!depIsCorrect(vatInfo))
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		description = filterString(description, false);
		vatAdjustment = filterString(vatAdjustment, false);
		// This must run before the unit price is derived, because the division uses quantity. A
		// zero quantity becomes quantityFactor, for example 1000.
		if(quantity==0)
			quantity = quantityFactor;
		if(unitPrice==0)
			unitPrice = (amount*quantityFactor)/quantity;
		if(!asyncMode)
		{
			resetErrorLevel();
		
			byte[] bb = new byte[description.length()];
			bb = changeCodePage(trueCodePage, description);
		
			byte[] cc;
			// preLine and postLine must both be non-null before a synchronous item void.
			cc = new byte[preLine.length()];
			cc = changeCodePage(trueCodePage, preLine);
		
			byte[] bd;
			bd = new byte[postLine.length()];
			bd = changeCodePage(trueCodePage, postLine);
		
			tmpint = epsonCashUtil3.RecItemVoid(bb, quantity, unitPrice, vatInfo, cc, bd);
		
			// The pre and post lines are both used up by this void, whether or not the printer
			// accepted it.
			preLine = "";
			postLine = "";
		
			if(tmpint < 0)
			{
				j = -tmpint;
				tmpint = getCodeError(tmpint);
	
				if(j>10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+tmpint);
					throw new JposException(JposConst.JPOS_E_EXTENDED, tmpint);
				}
				else
				{
					mydebug("Jpos Exception: "+tmpint);
					throw new JposException(tmpint);
				}
			}
		}
		else //asynchron
		{
			// quantity and unitPrice are already normalized before buffering, so the queued
			// request holds the derived values.
			state = 3;
			OUTPUT_ID++;
			outputID = OUTPUT_ID;
			bufferedPtrObject tempBPO = new bufferedPtrObject(16,2,description,amount,quantity,vatInfo,unitPrice,vatAdjustment);
			tempBPO.privateOutId = outputID;
			asyncObjectVector.add(tempBPO);
		}
	}

  /**
   * This method cancels an amount discount or surcharge on an item
   * line. In asynchronous mode the request is buffered instead of
   * being sent.
   *
   *@param adjustmentType Type of adjustment:
   *<UL>
   *    <LI>  FPTR_AT_AMOUNT_DISCOUNT
   *    <LI>  FPTR_AT_AMOUNT_SURCHARGE
   *</UL>
   *
   *@param description Adjustment description.
   *@param amount Amount of discount or surcharge.
   *@param department Department number.
   *
   * @see jpos.FiscalPrinterConst
   *
   * @throws JposException JposConst.JPOS_E_DISABLED if the device is
   * disabled, JposConst.JPOS_E_ILLEGAL for unsupported arguments,
   * JposConst.JPOS_E_EXTENDED if the state is invalid or the printer
   * reported an error.
  **/
	public void printRecItemAdjustmentVoid(int adjustmentType,
			String description, long amount, int department)
			throws JposException
	{
		mydebug("Jpos method called: printRecItemAdjustmentVoid()"
				+ ", arguments: " + adjustmentType+ "," + description+ "," + amount+ "," + department
				);
	
		if(!deviceEnabled)
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JposConst.JPOS_E_DISABLED);
		}
	
		int tmpint,j;
	
		// The capability check comes before the state check, so an unsupported type is rejected
		// with JPOS_E_ILLEGAL even outside a fiscal receipt.
		if(!(   (capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType))
			 || (capPercentAdjustment  && percentageAdjustmentTypeIsCorrect(adjustmentType))
			  )
		  )
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
	
		if(printerState!=FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT)
		{
			mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
			throw new JposException(JposConst.JPOS_E_EXTENDED, FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE);
		}
		if(!depIsCorrect(department))
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		description = filterString(description, false);
		// A type that passed the capability check but matches neither case is refused in both
		// modes, before state is set or an output id is used.
		if(adjustmentType != FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT
			&& adjustmentType != FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE)
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		if(!asyncMode)
		{
			resetErrorLevel();
			tmpint = -1;
		
			switch(adjustmentType)
			{
				case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT :
				{
				String postL = "";
				byte[] bb = new byte[description.length()];
				bb = changeCodePage(trueCodePage, description);
				
				byte[] cc;
				cc = new byte[preLine.length()];
				cc = changeCodePage(trueCodePage, preLine);
		
				byte[] bd;
				bd = new byte[postL.length()];
				bd = changeCodePage(trueCodePage, postL);
				
				// The quantity is the literal 1000, not quantityFactor. The empty postL means no
				// post line is sent, and the stored postLine is neither sent nor cleared here.
				tmpint = epsonCashUtil3.RecItem(bb, 1000, amount, department, cc, bd);
				
				break;
				}
				case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE :
				{
				byte[] bb = new byte[description.length()];
				bb = changeCodePage(trueCodePage, description);
				
				byte[] xy;
				xy = new byte[preLine.length()];
				xy = changeCodePage(trueCodePage, preLine);
				
				// A surcharge void is sent through RecRefund with the pre line only. No post line
				// is passed.
				tmpint = epsonCashUtil3.RecRefund(bb, 1000, amount, department, xy);
				
				break;
				}
				default :
				break;
			}
		
			// Cleared even when the call failed.
			preLine = "";
		
			if(tmpint < 0)
			{
				j = -tmpint;
				tmpint = getCodeError(tmpint);
	
				if(j>10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, "+tmpint);
					throw new JposException(JposConst.JPOS_E_EXTENDED, tmpint);
				}
				else
				{
					mydebug("Jpos Exception: "+tmpint);
					throw new JposException(tmpint);
				}
			}
		}
		else //asynchron
		{
			state = 3;
			OUTPUT_ID++;
			outputID = OUTPUT_ID;
			switch(adjustmentType)
			{
				case FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT:
				bufferedPtrObject tempBPO = new bufferedPtrObject
					(1, 2, description, amount, 1000, department, amount, "");
				tempBPO.privateOutId = outputID;
				asyncObjectVector.add(tempBPO);
				break;
				case FiscalPrinterConst.FPTR_AT_AMOUNT_SURCHARGE:
				bufferedPtrObject tempBPO5 = new bufferedPtrObject
					(6, 2, description, amount, department);
				tempBPO5.privateOutId = outputID;
				asyncObjectVector.add(tempBPO5);
				break;
				default:
				break;
			}
		}
	}

}
