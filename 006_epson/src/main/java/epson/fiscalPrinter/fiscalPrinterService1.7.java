/*
 * Implements part of a JavaPOS fiscal printer service that passes each request to static
 * epsonCashUtil1 calls. Before each call it checks that the device is enabled, that the capability
 * flags allow the operation, and that printerState holds the value the operation needs. Strings
 * are filtered and turned into bytes by changeCodePage with trueCodePage before they are sent.
 * Most native calls return an int where a negative value is an error; getCodeError maps it and it
 * is thrown as a JposException. Print calls either reach the device at once or, when asyncMode is
 * set, are queued as bufferedPtrObject entries with a fresh output id in asyncObjectVector.
 */
package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil1;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

public class fiscalPrinterService1 extends DeviceService implements FiscalPrinterService111
{
	/**
	 * Static counter shared by every instance in the JVM; each queued job increments it and copies
	 * the new value into outputID, so the first queued job gets 101.
	 */
	private static int OUTPUT_ID = 100;

	/**
	 * Capability flags decide which operations are accepted; when the needed flag is false the
	 * method throws JPOS_E_ILLEGAL (106), except getSlpNearEnd, which then just returns false.
	 */
	private boolean capAmountAdjustment;
	private boolean capDuplicateReceipt;
	private boolean capHasVatTable;
	private boolean capJrnPresent;
	private boolean capPercentAdjustment;
	private boolean capRecPresent;
	private boolean capSlpNearEndSensor;
	private boolean capSlpPresent;
	private boolean capTotalizerType;
	private boolean duplicateReceipt;
	private boolean slpNearEnd;
	/**
	 * Compared against 1 for reports and duplicates, 2 for item lines and adjustments, and 2 or 9
	 * for normal printing; printPeriodicTotalsReport sets it to 10 during its native call and back
	 * to 1 afterwards.
	 */
	private int printerState;
	/**
	 * Any value other than 2 or 4 leaves getTotalizer with an empty response and so a
	 * JPOS_E_ILLEGAL.
	 */
	private int totalizerType;

	/**
	 * Quantities are scaled by this factor, so 1000 means one unit: printRecItem replaces a zero
	 * quantity with it and compares against it to decide on the quantity-one line.
	 */
	private int quantityFactor = 1000;
	/**
	 * preLine goes with the next synchronous item, discount or surcharge call, and postLine only
	 * with an item; both are reset to empty right after the native call returns and before its
	 * result is checked, so a failed call still uses them up.
	 */
	private String preLine = "";
	private String postLine = "";
	/**
	 * Checked after printFiscalDocumentLine succeeds: 5 and 6 become the cover-open and slip-empty
	 * extended errors, and the initial -1 matches neither.
	 */
	private int slipPrinterStatus = -1;

	// Vector dove conservare i dati da stampare in modo asincrono
	private Vector asyncObjectVector = null;

	private boolean asyncMode;
	/**
	 * Id of the most recently queued asynchronous job, copied from OUTPUT_ID.
	 */
	private int outputID;
	/**
	 * Code page handed to changeCodePage for every string converted to bytes for the native
	 * library.
	 */
	private String trueCodePage = "";

	// Se impostato a true, se l'argomento quantity di printRecItem è
	// uguale a 1, stampa prima una riga con la quantità e l'importo
	// unitario.
	private boolean printQuantityIfOne = false;

	public boolean getSlpNearEnd() throws JposException
	{
		mydebug("Jpos method called: getSlpNearEnd()");
		if (deviceEnabled)
		{
			// Without a near-end sensor the flag value, false, is returned and the device is not
			// queried.
			if (!capSlpNearEndSensor)
				return capSlpNearEndSensor;

			resetErrorLevel();

			// The receipt/journal state query is used here; only the value 2 counts as near end,
			// and any other non-negative value gives false.
			int codeResponse = epsonCashUtil1.GetRecJrnState();
			if (codeResponse < 0)
			{
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;

				// Magnitudes above 10 are thrown as JPOS_E_EXTENDED with typeError as the extended
				// code, and smaller ones use typeError as the main code; for example -12 gives
				// JposException(114, typeError) while -3 gives JposException(typeError).
				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(114, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			}
			else
			{
				boolean slpNearEnd = false;

				if (codeResponse == 2)
					slpNearEnd = true;
				else
					slpNearEnd = false;

				return slpNearEnd;
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public void getTotalizer(int dep, int totalizerNumber, String[] result) throws JposException
	{
		// result[0] is read for the log, so result must hold at least one element even though its
		// content is only overwritten.
		mydebug("Jpos method called: getTotalizer(), arguments: " + dep + "," + totalizerNumber + "," + result[0]);
		if (deviceEnabled)
		{
			if (capTotalizerType)
			{
				String strResponse = "";

				// totalizerType: 2 = giornaliero, 4 = generale
				switch (totalizerNumber)
				{
					// Totalizer numbers 3, 6 and 8 ignore dep; 5 needs a dep accepted by
					// depIsCorrect, otherwise the response stays empty.
					case 3:
						if (totalizerType == 2)
						{
							strResponse = epsonCashUtil1.GetDayDiscountTotalizer();
						}
						if (totalizerType == 4)
						{
							strResponse = epsonCashUtil1.GetGrandDiscountTotalizer();
						}
						break;
					case 5:
						if (depIsCorrect(dep))
						{
							if (totalizerType == 2)
							{
								strResponse = epsonCashUtil1.GetDayTotalizer(dep);
							}
							if (totalizerType == 4)
							{
								strResponse = epsonCashUtil1.GetGrandTotalizer(dep);
							}
						}
						break;
					case 6:
						if (totalizerType == 2)
						{
							strResponse = epsonCashUtil1.GetDayVoidTotalizer();
						}
						if (totalizerType == 4)
						{
							strResponse = epsonCashUtil1.GetGrandVoidTotalizer();
						}
						break;
					case 8:
						if (totalizerType == 2)
						{
							strResponse = epsonCashUtil1.GetDayRefundTotalizer();
						}
						if (totalizerType == 4)
						{
							strResponse = epsonCashUtil1.GetGrandRefundTotalizer();
						}
						break;
				}

				// An empty string covers every case that is not served: an unknown
				// totalizerNumber, a totalizerType other than 2 or 4, a rejected dep, or an empty
				// native reply.
				if (strResponse.length() > 0)
				{
					result[0] = strResponse;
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

	public boolean getTrainingModeActive() throws JposException
	{
		mydebug("Jpos method called: getTrainingModeActive()");
		if (deviceEnabled)
		{
			resetErrorLevel();

			// Only 1 means training mode is active; 0 or any other non-negative value returns
			// false.
			int codeResponse = epsonCashUtil1.GetTrainingModeState();
			if (codeResponse >= 0)
			{
				boolean trainingMode = false;

				if (codeResponse == 1)
				{
					trainingMode = true;
				}
				else
				{
					trainingMode = false;
				}

				return trainingMode;
			}
			else
			{
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;

				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(114, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public void getVatEntry(int vatInfo, int vatNumber, int[] vatValues) throws JposException
	{
		// vatValues[0] is read for the log, so vatValues must have at least one element.
		mydebug("Jpos method called: getVatEntry()" + vatInfo + "," + vatNumber + "," + vatValues[0]);
		if (deviceEnabled)
		{
			if (capHasVatTable && vatInfoIsCorrect(vatInfo))
			{
				// vatInfo is what the native lookup receives; a non-negative reply is stored as
				// the VAT value in vatValues[0].
				int codeResponse = epsonCashUtil1.getVATval(vatInfo);
				if (codeResponse >= 0)
				{
					vatValues[0] = codeResponse;
				}
				else
				{
					int typeError = getCodeError(codeResponse);
					int cRes = -codeResponse;

					if (cRes > 10)
					{
						mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
						throw new JposException(114, typeError);
					}
					else
					{
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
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
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public void printDuplicateReceipt() throws JposException
	{
		mydebug("Jpos method called: printDuplicateReceipt()");
		if (deviceEnabled)
		{
			// Needs both the capability and the duplicateReceipt flag; the printer must also be in
			// state 1, otherwise an extended wrong-state error (207) is thrown.
			if (capDuplicateReceipt && duplicateReceipt)
			{
				if (printerState == 1)
				{
					resetErrorLevel();

					int codeResponse = epsonCashUtil1.DuplicateRec();
					if (codeResponse >= 0)
					{
						// OK
					}
					else
					{
						int typeError = getCodeError(codeResponse);
						int cRes = -codeResponse;

						if (cRes > 10)
						{
							mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(114, typeError);
						}
						else
						{
							mydebug("Jpos Exception: " + typeError);
							throw new JposException(typeError);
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
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public void printFiscalDocumentLine(String line) throws JposException
	{
		mydebug("Jpos method called: printFiscalDocumentLine(), arguments: " + line);

		if (deviceEnabled)
		{
			resetErrorLevel();

			byte[] newBytes1 = new byte[line.length()];
			newBytes1 = changeCodePage(trueCodePage, line);

			int codeResponse = epsonCashUtil1.PrintFiscalDocumentLine(newBytes1);
			if (codeResponse >= 0)
			{
				// OK
			} // codeResponse < 0
			else
			{
				int typeError = getCodeError(codeResponse);
				int cRes = -codeResponse;

				if (cRes > 10)
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
					throw new JposException(114, typeError);
				}
				else
				{
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			}

			// These checks run after the line has already been sent, so the exception reports a
			// slip condition but does not undo the print.
			switch (slipPrinterStatus)
			{
				case 5:
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
					throw new JposException(114, 201);
				case 6:
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
					throw new JposException(114, 204);
			}
		}
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public void printFixedOutput(int station, int documentType, String data) throws JposException
	{
		mydebug("Jpos method called: printFixedOutput(), arguments: " + station + "," + documentType + "," + data);
		// Always rejected with JPOS_E_ILLEGAL, whatever the arguments.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void printNormal(int station, String text) throws JposException
	{
		mydebug("Jpos method called: printNormal(), arguments: " + station + "," + text);

		if (deviceEnabled)
		{
			// Stations 1, 2 and 4 are accepted only when the journal, receipt or slip station is
			// present; any other station value is illegal.
			if ((capJrnPresent && station == 1) || (capRecPresent && station == 2) || (capSlpPresent && station == 4))
			{
				if ((printerState == 9) || (printerState == 2))
				{
					// Filtering happens before both the synchronous and the queued path, so queued
					// text is already filtered.
					text = filterString(text, true);

					if (!asyncMode)
					{
						resetErrorLevel();

						int codeResponse = sendStringForNormalPrint(text);
						if (codeResponse >= 0)
						{
							// OK
						} // codeResponse < 0
						else
						{
							int typeError = getCodeError(codeResponse);
							int cRes = -codeResponse;

							if (cRes > 10)
							{
								mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
								throw new JposException(114, typeError);
							}
							else
							{
								mydebug("Jpos Exception: " + typeError);
								throw new JposException(typeError);
							}
						}
					}
					else
					{
						// Queued path: state is set to 3, a new output id is taken, and the text
						// is stored for later printing, with no device call here.
						state = 3;
						OUTPUT_ID++;
						outputID = OUTPUT_ID;

						bufferedPtrObject aPO = new bufferedPtrObject(14, 9, text);
						aPO.privateOutId = outputID;
						asyncObjectVector.add(aPO);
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
		else
		{
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105);
		}
	}

	public void printPeriodicTotalsReport(String fromDate, String toDate) throws JposException
	{
		mydebug("Jpos method called: printPeriodicTotalsReport(), arguments: " + fromDate + "," + toDate);

		if (deviceEnabled)
		{
			if (printerState == 1)
			{
				String date1 = convertDateToNativeLib(fromDate);
				String date2 = convertDateToNativeLib(toDate);

				// convertDateToNativeLib must yield exactly 12 characters for both dates; any
				// other length gives the extended bad-date error (219).
				if ((date1.length() == 12) && (date2.length() == 12))
				{
					// printerState is 10 only while the native report runs and returns to 1 before
					// the result is checked, so a failed report still leaves state 1.
					printerState = 10;
					resetErrorLevel();

					byte[] newBytes1 = new byte[date1.length()];
					newBytes1 = changeCodePage(trueCodePage, date1);

					byte[] newBytes2 = new byte[date2.length()];
					newBytes2 = changeCodePage(trueCodePage, date2);

					int codeResponse = epsonCashUtil1.PeriodicTotalsReport(newBytes1, newBytes2);
					printerState = 1;
					if (codeResponse >= 0)
					{
						// After a successful report the current fiscal receipt number is read
						// again through getCurrentFiscalRecNum.
						getCurrentFiscalRecNum();
					}
					else
					{
						int typeError = getCodeError(codeResponse);
						int cRes = -codeResponse;

						if (cRes > 10)
						{
							mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
							throw new JposException(114, typeError);
						}
						else
						{
							mydebug("Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					}
				}
				else
				{
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
					throw new JposException(114, 219);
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

	public void printPowerLossReport() throws JposException
	{
		mydebug("Jpos method called: printPowerLossReport()");
		// Always rejected with JPOS_E_ILLEGAL.
		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
	}

	public void printRecItem(String description, long unitPrice, int quantity, int dep, long amount, String secondDescription) throws JposException
	{
		mydebug("Jpos method called: printRecItem(), arguments: " + description + "," + unitPrice + "," + quantity + "," + dep + "," + amount + "," + secondDescription);
		if (deviceEnabled)
		{
			if (printerState == 2)
			{
				if (depIsCorrect(dep))
				{
					// With printQuantityIfOne set and a quantity of one unit (1000), a separate
					// line with 1x and the unit price is sent through RecMessage before the item
					// itself.
					if (printQuantityIfOne && quantity == quantityFactor)
					{
						String strQty = "1x";
						String strTot = "";
						String strCmd = "";
						String strParam = "";

						strQty = formatStringSx(strQty, 19, " ");

						strParam = String.valueOf(unitPrice);
						mydebug("In printRecItem - strParam 1 = " + strParam);

						try
						{
							// The last two characters of the unitPrice digits are dropped before
							// addDecimals; a price with fewer than two digits, for example 5,
							// makes substring throw, and the text falls back to 0,00.
							strParam = strParam.substring(0, strParam.length() - 2);
							mydebug("In printRecItem - strParam 2 = " + strParam);

							strParam = addDecimals(strParam, 2);
							mydebug("In printRecItem - strParam 3 = " + strParam);
						}
						catch (Exception e)
						{
							strParam = "0,00";
						}

						strTot = formatStringSx(strParam, 13, " ");
						mydebug("In printRecItem - strTot = " + strTot);

						strCmd = strQty + strTot;
						mydebug("In printRecItem - strCmd = " + strCmd);

						strCmd = filterString(strCmd, true);

						resetErrorLevel();

						byte[] newBytes = new byte[strCmd.length()];
						newBytes = changeCodePage(trueCodePage, strCmd);

						int codeResponse = epsonCashUtil1.RecMessage(newBytes);

						if (codeResponse >= 0)
						{
							// OK
						}
						else
						{
							int typeError = getCodeError(codeResponse);
							int cRes = -codeResponse;

							if (cRes > 10)
							{
								mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
								throw new JposException(114, typeError);
							}
							else
							{
								mydebug("Jpos Exception: " + typeError);
								throw new JposException(typeError);
							}
						}

					}

					description = filterString(description, false);
					secondDescription = filterString(secondDescription, false);

					// A zero quantity is read as one unit.
					if (quantity == 0)
						quantity = quantityFactor;

					// A zero amount is derived as quantityFactor * unitPrice / quantity in long
					// arithmetic; for example unitPrice 250 and quantity 2000 give 1000 * 250 /
					// 2000 = 125.
					if (amount == 0)
						amount = (long) ((quantityFactor * unitPrice) / quantity);


					if (asyncMode == false)
					{
						resetErrorLevel();

						byte[] newBytes1 = new byte[description.length()];
						newBytes1 = changeCodePage(trueCodePage, description);

						byte[] newBytes2 = new byte[preLine.length()];
						newBytes2 = changeCodePage(trueCodePage, preLine);

						byte[] newBytes3 = new byte[postLine.length()];
						newBytes3 = changeCodePage(trueCodePage, postLine);

						// The adjusted quantity and amount are passed on, and dep goes unchanged.
						int codeResponse = epsonCashUtil1.RecItem(newBytes1, quantity, amount, dep, newBytes2, newBytes3);
						preLine = "";
						postLine = "";
						if (codeResponse >= 0)
						{
							// OK
						}
						else
						{
							int typeError = getCodeError(codeResponse);
							int cRes = -codeResponse;

							if (cRes > 10)
							{
								mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);
								throw new JposException(114, typeError);
							}
							else
							{
								mydebug("Jpos Exception: " + typeError);
								throw new JposException(typeError);
							}
						}
					}
					else
					{
						state = 3;
						OUTPUT_ID++;
						outputID = OUTPUT_ID;

						// The queued entry stores the filtered descriptions and the adjusted
						// quantity and amount, but preLine and postLine are neither stored nor
						// cleared on this path.
						bufferedPtrObject aPO = new bufferedPtrObject(1, 2, description, unitPrice, quantity, dep, amount, secondDescription);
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

	public void printRecItemAdjustment(int adjustmentType, String description, long amount, int dep) throws JposException
	{
		mydebug("Jpos method called: printRecItemAdjustment(), arguments: " + adjustmentType + "," + description + "," + amount + "," + dep);
		if (deviceEnabled)
		{
			// The type must pass the amount check with capAmountAdjustment or the percent check
			// with capPercentAdjustment.
			if ((capAmountAdjustment && amountAdjustmentTypeIsCorrect(adjustmentType)) || (capPercentAdjustment && percentageAdjustmentTypeIsCorrect(adjustmentType)))
			{
				if (printerState == 2)
				{
					if (depIsCorrect(dep))
					{
						description = filterString(description, false);

						if (asyncMode == false)
						{
							resetErrorLevel();

							int codeResponse = -1;

							// Only types 1 and 2 reach the device; any other type that passed the
							// checks keeps codeResponse at -1 and goes down the error path as a
							// plain JposException with getCodeError(-1).
							switch (adjustmentType)
							{
								case 1:
									// sconto
									{
										byte[] newBytes1 = new byte[description.length()];
										newBytes1 = changeCodePage(trueCodePage, description);

										byte[] newBytes2 = new byte[preLine.length()];
										newBytes2 = changeCodePage(trueCodePage, preLine);

										codeResponse = epsonCashUtil1.RecItemDiscount(newBytes1, amount, dep, newBytes2);
									}
									break;
								case 2:
									// sovrapprezzo
									{
										byte[] newBytes1 = new byte[description.length()];
										newBytes1 = changeCodePage(trueCodePage, description);

										byte[] newBytes2 = new byte[preLine.length()];
										newBytes2 = changeCodePage(trueCodePage, preLine);

										codeResponse = epsonCashUtil1.RecItemSurcharge(newBytes1, amount, dep, newBytes2);
									}
									break;
							}
							// preLine is cleared after every synchronous adjustment, while
							// postLine is left untouched.
							preLine = "";
							if (codeResponse >= 0)
							{
								// OK
							}
							else
							{
								int typeError = getCodeError(codeResponse);
								int cRes = -codeResponse;

								if (cRes > 10)
								{
									mydebug("Jpos Exception: JPOS_E_EXTENDED, " + typeError);

									throw new JposException(114, typeError);
								}
								else
								{
									mydebug("Jpos Exception: " + typeError);
									throw new JposException(typeError);
								}
							}
						}
						else
						{
							state = 3;
							OUTPUT_ID++;
							outputID = OUTPUT_ID;

							// Queued like printRecItem, with the filtered description; preLine is
							// not cleared on this path.
							bufferedPtrObject aPO = new bufferedPtrObject(2, 2, adjustmentType, description, amount, dep);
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
}
