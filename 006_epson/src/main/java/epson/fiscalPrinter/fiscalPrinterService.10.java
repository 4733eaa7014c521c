package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * Fiscal printer service built on epsonCashUtil. A print call is either sent to the printer at
 * once or, when asyncMode is set, queued in asyncObjectVector under an output id. Operations the
 * device does not support always throw JPOS_E_ILLEGAL.
 */
public class fiscalPrinterService extends DeviceService implements FiscalPrinterService111 
{

	/**
	 * Shared by all instances and incremented before each use, so the first queued request gets
	 * 101. Each id is handed out once per process.
	 */
	private static int OUTPUT_ID = 100;
	private boolean capAmountAdjustment;	
	private boolean capPercentAdjustment;	
	private int descriptionLength;	
	private boolean capAdditionalHeader;	
	private boolean capAdditionalTrailer;	
	private boolean capPostPreLine;	
	private boolean capTotalizerType;	
	private int totalizerType;
	private boolean capCompareFirmwareVersion;	
	private boolean capPositiveSubtotalAdjustment;
	private boolean asyncMode; 
	private int amountDecimalPlaces;
	private String postLine;
	private String preLine;
	private String additionalHeader;
	private String additionalTrailer;
	
	private int outputID;	
	private int printerState;	
	private int fiscalReceiptStation;	
	private int fiscalReceiptType;	
	private int messageType;	
	/**
	 * Quantities are fixed-point: this value stands for one unit.
	 */
	private int quantityFactor = 1000; 
	private Vector asyncObjectVector = null; 
	private String trueCodePage = "";	



	/**
	 * Not supported: this always throws JPOS_E_ILLEGAL, whatever the device state.
	 */
	public void printRecPackageAdjustVoid(int adjustmentType,String description) throws JposException
	{
		mydebug("Jpos method called: printRecPackageAdjustVoid(), arguments: " + adjustmentType + "," + description);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL); 
	}

	public void printRecPackageAdjustment(int adjustmentType,String vatAdjustment, String description) throws JposException
	{
		mydebug("Jpos method called: printRecPackageAdjustment(), arguments: " + adjustmentType + "," + vatAdjustment + ","+ description);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL); 
	}

	public void printRecRefundVoid(String description, long amount, int vatInfo) throws JposException
	{
		mydebug("Jpos method called: printRecRefundVoid(), arguments: " + description + "," + amount + "," + vatInfo);
		if (deviceEnabled)
		{
			// The checks run in a fixed order: enabled, fiscal receipt open, then depIsCorrect on
			// vatInfo. A disabled device therefore reports JPOS_E_DISABLED whatever the other
			// arguments are.
			if (printerState == FPTR_PS_FISCAL_RECEIPT)
			{			
				if (depIsCorrect(vatInfo)){
					description = filterString(description,false);
					if (!asyncMode)
					{
						resetErrorLevel();
						byte[] newBytes = new byte[description.length()];
						newBytes = changeCodePage(trueCodePage,description);
						int codeResponse = epsonCashUtil.RecRefundVoid(newBytes,quantityFactor, amount,  vatInfo);
						
							// Negative responses are printer errors. A magnitude above 10 is
							// raised as JPOS_E_EXTENDED, with the mapped code as the extended
							// error. A magnitude from 1 to 10 is raised directly as the mapped
							// standard code.
							if (codeResponse<0)
							{
								int typeError = getCodeError(codeResponse);
								int cRes = -codeResponse;
								if (cRes > 10) //Extended codes
								{
									mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
									throw new JposException(JPOS_E_EXTENDED, typeError);
								}
								else
								{
									mydebug("Jpos Exception: " + typeError) ;
									throw new JposException(typeError);
								}			
							}
					}
					else
					{
						// No printer call happens here. The request is queued under a new output
						// id and the service reports busy, so printer errors for this request
						// cannot surface from this method.
						state = JPOS_S_BUSY;
						OUTPUT_ID ++;
						// Keeps the id of the most recently queued request.
						outputID = OUTPUT_ID;
						bufferedPtrObject aPO = new bufferedPtrObject(7,2,description, amount,vatInfo);
						aPO.privateOutId = outputID;
						asyncObjectVector.add(aPO);
					}
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void printRecSubtotalAdjustVoid(int adjustmentType, long amount) throws JposException
	{
		mydebug("Jpos method called: printRecSubtotalAdjustVoid(), arguments: " + adjustmentType + "," + amount);
		if (deviceEnabled)
		{
			// The type must belong to a supported capability: amount types need
			// capAmountAdjustment, percentage types need capPercentAdjustment. Anything else is
			// JPOS_E_ILLEGAL, raised before the printer state is looked at.
			if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)))
			{
				if (!asyncMode)
				{
					if (printerState != FPTR_PS_FISCAL_RECEIPT)
					{						
						mydebug("Jpos Exception: JPOS_E_ILLEGAL, JPOS_EFPTR_WRONG_STATE");
						throw new JposException(JPOS_E_ILLEGAL, JPOS_EFPTR_WRONG_STATE);
					}

					resetErrorLevel();
					byte[] newBytes = new byte[preLine.length()];
					newBytes = changeCodePage(trueCodePage,preLine);
					int codeResponse = epsonCashUtil.RecSubtotalDiscountVoid(amount, newBytes);
					// Cleared right after the printer call and before the result is checked, so a
					// failed call still uses up the pre-line.
					preLine = "";
					
					if (codeResponse<0)
					{
						int typeError = getCodeError(codeResponse);
						int cRes = -codeResponse;
						if (cRes > 10) //Extended codes
						{
							mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(JPOS_E_EXTENDED, typeError);
						}
						else
						{
							mydebug("Jpos Exception: " + typeError) ;
							throw new JposException(typeError);
						}			
					}			
				}
				else
				{
					state = JPOS_S_BUSY;
					OUTPUT_ID ++;
					outputID = OUTPUT_ID;
					bufferedPtrObject aPO = new bufferedPtrObject(10,2,amount);
					aPO.privateOutId = outputID;
					asyncObjectVector.add(aPO);
				}				
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}		
	}

	public void printRecTaxID(String taxId) throws JposException
	{
		mydebug("Jpos method called: printRecTaxID(), arguments: " + taxId);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setAdditionalHeader(String header) throws JposException
	{
		mydebug("Jpos method called: setAdditionalHeader(), arguments: " + header);
		if (deviceEnabled)
		{
			if (capAdditionalHeader)
			{
				// The header is filtered with the flag set to true, while the trailer and the item
				// texts use false.
				header = filterString(header,true);
				resetErrorLevel();
				byte[] newBytes = new byte[header.length()];
				newBytes = changeCodePage(trueCodePage,header);
				int codeResponse = epsonCashUtil.SetAdditionalHeader(newBytes);
				
				if (codeResponse<0)
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10) //Extended codes
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					}
					else
					{
						mydebug("Jpos Exception: " + typeError) ;
						throw new JposException(typeError);
					}			
				}
				// Stored only after the printer accepts the header, so a failed call keeps the
				// previous value.
				additionalHeader = header;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setAdditionalTrailer(String trailer) throws JposException
	{
		mydebug("Jpos method called: setAdditionalTrailer(), arguments: " + trailer);
		if (deviceEnabled)
		{
			if (capAdditionalTrailer)
			{
				trailer = filterString(trailer,false);
				resetErrorLevel();
				byte[] newBytes = new byte[trailer.length()];
				newBytes = changeCodePage(trueCodePage,trailer);
				int codeResponse = epsonCashUtil.SetAdditionalTrailer(newBytes);

				if (codeResponse<0)
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;
					if (cRes > 10) //Extended codes
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(JPOS_E_EXTENDED, typeError);
					}
					else
					{
						mydebug("Jpos Exception: " + typeError) ;
						throw new JposException(typeError);
					}			
				}
				// Stored only after the printer accepts the trailer, so a failed call keeps the
				// previous value.
				additionalTrailer = trailer;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setChangeDue(String changeDue) throws JposException
	{
		mydebug("Jpos method called: setChangeDue(), arguments: " + changeDue);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setContractorId(int contractorId) throws JposException
	{
		mydebug("Jpos method called: setContractorId(), arguments: " + contractorId);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setCurrency(int currency) throws JposException
	{
		mydebug("Jpos method called: setCurrency(), arguments: " + currency);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setDateType(int dateType) throws JposException
	{
		mydebug("Jpos method called: setDateType(), arguments: " + dateType);
		if (deviceEnabled)
		{
			if (dateType == FPTR_DT_RTC)
			{
				// only the real-time clock date is supported; nothing to store
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setFiscalReceiptStation(int station) throws JposException
	{
		mydebug("Jpos method called: setFiscalReceiptStation(), arguments: " + station);
		if (deviceEnabled)
		{
			// Only the receipt station is supported. The field changes only when a valid station
			// is given.
			if (station == FPTR_RS_RECEIPT)
			{
				fiscalReceiptStation = station;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);				
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setFiscalReceiptType(int type) throws JposException
	{
		mydebug("Jpos method called: setFiscalReceiptType(), arguments: " + type);
		if (deviceEnabled)
		{
			if (printerState == FPTR_PS_MONITOR)
			{
				// Only these two receipt types are accepted, and only while the printer is in
				// monitor state. Any other state gives JPOS_EFPTR_WRONG_STATE.
				if (type == 4 || type == 7)
				{
					fiscalReceiptType = type;
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);				
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setMessageType(int type) throws JposException
	{
		mydebug("Jpos method called: setMessageType(), arguments: " + type);
		// Only message types 23 and 24 are accepted. Unlike the other setters, this one does not
		// require the device to be enabled.
		if (type != 24 && type != 23) 
		{
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		this.messageType = type;
	}

	public void setPostLine(String line) throws JposException
	{
		mydebug("Jpos method called: setPostLine(), arguments: " + line);
		if (deviceEnabled)
		{
			if (capPostPreLine)
			{
				line = filterString(line,false);
				// The length is checked after filtering, against descriptionLength. Longer lines
				// are rejected, not cut. The line stays set until a print call that uses it clears
				// it.
				if (line.length() <= descriptionLength)
				{
					postLine = line;
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);	
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);				
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setPreLine(String line) throws JposException
	{
		mydebug("Jpos method called: setPreLine(), arguments: " + line);
		if (deviceEnabled)
		{
			if (capPostPreLine)
			{
				line = filterString(line,false);
				// Same rule as setPostLine: the length is checked after filtering, and the line is
				// held until a print call uses and clears it.
				if (line.length() <= descriptionLength)
				{
					preLine = line;
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);	
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);				
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public void setTotalizerType(int type) throws JposException
	{
		mydebug("Jpos method called: setTotalizerType(), arguments: " + type);
		if (deviceEnabled)
		{
			boolean isTypeCorrect = false;
			switch (type)
			{
			case 2: isTypeCorrect = true; break;
			case 4: isTypeCorrect = true; break;
			}
			// An unknown type and a missing totalizer capability both give the same
			// JPOS_E_ILLEGAL.
			if (isTypeCorrect && capTotalizerType)
			{
				totalizerType = type;
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);				
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public int getAmountDecimalPlaces() throws JposException
	{
		mydebug("Jpos method called: getAmountDecimalPlaces()");
		// Readable only while the device is enabled.
		if (deviceEnabled)
		{
			return amountDecimalPlaces;
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}

	public boolean getCapStatisticsReporting() throws JposException
	{
		mydebug("Jpos method called: getCapStatisticsReporting()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public boolean getCapUpdateStatistics() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateStatistics()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void resetStatistics(String statisticsInfo) throws JposException
	{
		mydebug("Jpos method called: resetStatistics(), arguments: " + statisticsInfo);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void retrieveStatistics(String[] statistics) throws JposException
	{
		mydebug("Jpos method called: retrieveStatistics(), arguments: " + statistics[0]);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void updateStatistics(String statistics) throws JposException
	{
		mydebug("Jpos method called: updateStatistics(), arguments: " + statistics);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	
	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		mydebug("Jpos method called: getCapCompareFirmwareVersion()");
		return capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() throws JposException
	{
		mydebug("Jpos method called: getCapUpdateFirmware()");
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
	{
		mydebug("Jpos method called: compareFirmwareVersion(), arguments: " + firmwareFileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void updateFirmware(String fileName) throws JposException
	{
		mydebug("Jpos method called: updateFirmware(), arguments: " + fileName);
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(JPOS_E_ILLEGAL);
	}


	public boolean getCapPositiveSubtotalAdjustment() throws JposException
	{
		mydebug("Jpos method called: getCapPositiveSubtotalAdjustment()");
		return capPositiveSubtotalAdjustment;
	}

	public void printRecItemVoid(String description, long amount, int quantity, int vatInfo, long unitAmount, String unitName) throws JposException
	{
		mydebug("Jpos method called: printRecItemVoid(), arguments: " + description + "," +amount+ "," +quantity+ "," +vatInfo+ "," +unitAmount+ "," + unitName);
		if (deviceEnabled)
		{
			if (printerState == FPTR_PS_FISCAL_RECEIPT)
			{
				if (depIsCorrect(vatInfo))
				{
					description = filterString(description,false);
					unitName = filterString(unitName,false);
					if (quantity == 0)
						quantity = quantityFactor;
					if (unitAmount == 0)
						unitAmount = amount * quantityFactor/quantity ;
					if (!asyncMode)
					{
						resetErrorLevel();

					byte[] newBytes = new byte[description.length()];
					newBytes = changeCodePage(trueCodePage,description);
					
					byte[] newBytes2 = new byte[preLine.length()];
					newBytes2 = changeCodePage(trueCodePage,preLine);
					
					byte[] newBytes3 = new byte[postLine.length()];
					newBytes3 = changeCodePage(trueCodePage,postLine);
						
						int codeResponse = epsonCashUtil.RecItemVoid(newBytes, quantity, unitAmount, vatInfo, newBytes2, newBytes3);
						// Both lines are single-use: they are cleared after the call whether it
						// succeeded or not.
						preLine = "";
						postLine ="";
						
							if (codeResponse<0)
							{
								int typeError = getCodeError(codeResponse);
								int cRes = -codeResponse;
								if (cRes > 10) //Extended codes
								{
									mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
									throw new JposException(JPOS_E_EXTENDED, typeError);
								}
								else
								{
									mydebug("Jpos Exception: " + typeError) ;
									throw new JposException(typeError);
								}			
							}
					}
					else
					{
						state = JPOS_S_BUSY;
						OUTPUT_ID ++;
						outputID = OUTPUT_ID;
						bufferedPtrObject aPO = new bufferedPtrObject(16,2,description, amount,quantity,vatInfo,unitAmount,unitName);
						aPO.privateOutId = outputID;
						asyncObjectVector.add(aPO);
					}
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(JPOS_E_ILLEGAL);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
			}				
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}


	public void printRecItemAdjustmentVoid(int adjustmentType, String description, long amount, int vatInfo) throws JposException
	{
		mydebug("Jpos method called: printRecItemAdjustmentVoid(), arguments: " + adjustmentType + "," +description+ "," +amount+ "," +vatInfo);
		if (deviceEnabled)
		{
			// The adjustment type is checked before the printer state, so an unsupported type
			// reports JPOS_E_ILLEGAL even outside a fiscal receipt.
			if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)))
			{
				if (printerState == FPTR_PS_FISCAL_RECEIPT)
				{

					if (depIsCorrect(vatInfo))
					{
						description = filterString(description,false);				
						if (!asyncMode)
						{
							resetErrorLevel();
							// Stays -1 when adjustmentType is neither an amount discount nor an
							// amount surcharge, such as a percentage type that passed the
							// capability check. In that case no printer call is made, and the -1
							// goes through the error mapping below.
							int codeResponse = -1;
							switch (adjustmentType)
							{
							case FPTR_AT_AMOUNT_DISCOUNT:
								{
									String postL = "";
									byte[] newBytes = new byte[description.length()];
									newBytes = changeCodePage(trueCodePage,description);
									
									byte[] newBytes2 = new byte[preLine.length()];
									newBytes2 = changeCodePage(trueCodePage,preLine);
									
									byte[] newBytes3 = new byte[postL.length()];
									newBytes3 = changeCodePage(trueCodePage,postL);
									
									// A voided discount is printed as an item of one unit (1000 at
									// the quantityFactor scale) for the discount amount, with an
									// empty post-line.
									codeResponse = epsonCashUtil.RecItem(newBytes, 1000, amount, vatInfo, newBytes2, newBytes3);
									break;
								}
							case FPTR_AT_AMOUNT_SURCHARGE:
								{
								byte[] newBytes = new byte[description.length()];
								newBytes = changeCodePage(trueCodePage,description);	
									
								byte[] newBytes2 = new byte[preLine.length()];
								newBytes2 = changeCodePage(trueCodePage,preLine);
								
								// A voided surcharge is printed as a refund of one unit for the
								// surcharge amount.
								codeResponse = epsonCashUtil.RecRefund(newBytes, 1000, amount, vatInfo, newBytes2);
									break;
								}
							}
							// Cleared before the result is checked, so a failed void still uses up
							// the pre-line.
							preLine = "";
							if (codeResponse<0)
							{
								int typeError = getCodeError(codeResponse);
								int cRes = -codeResponse;
								if (cRes > 10) //Extended codes
								{
									mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
									throw new JposException(JPOS_E_EXTENDED, typeError);
								}
								else
								{
									mydebug("Jpos Exception: " + typeError) ;
									throw new JposException(typeError);
								}			
							}
						}
						else
						{
							state = JPOS_S_BUSY;
							OUTPUT_ID ++;
							outputID = OUTPUT_ID;
							bufferedPtrObject aPO;
							switch (adjustmentType)
							{
							case FPTR_AT_AMOUNT_DISCOUNT:
								{
									// Queued discount voids carry the amount both as the total and
									// as the unit amount.
									aPO = new bufferedPtrObject(1,2,description, amount,1,vatInfo,amount,"");
									aPO.privateOutId = outputID;
									asyncObjectVector.add(aPO);
									break;
								}
							case FPTR_AT_AMOUNT_SURCHARGE:
								{
									aPO = new bufferedPtrObject(6,2,description, amount,vatInfo);
									aPO.privateOutId = outputID;
									asyncObjectVector.add(aPO);
									break;
								}
							}
						}
					}
					else
					{
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(JPOS_E_ILLEGAL);
					}
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
				}
			}
			else
			{
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(JPOS_E_ILLEGAL);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(JPOS_E_DISABLED);
		}
	}


}
