package epson.fiscalPrinter;

import epson.DeviceService;
import epson.epsonCashUtil7;
import java.util.Vector;

import jpos.JposException;
import jpos.services.FiscalPrinterService111;

/**
 * JavaPOS fiscal printer service backed by the native calls in epsonCashUtil7. Most operations
 * first need deviceEnabled, or they throw JPOS_E_DISABLED (105). Most then check a capability flag
 * and printerState (1 monitor, 2 fiscal receipt, 9 nonfiscal, 10 report).
 */
public class fiscalPrinterService7 extends DeviceService implements FiscalPrinterService111 {

	//
	// Asyncmode variables
	//
	private static int OUTPUT_ID = 100;

	//
	// DeviceService variables
	//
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
	private boolean asyncMode;	
	private int outputID;
	private int printerState;

	/**
	 * Quantities are scaled by this factor: 1000 stands for one unit and 2500 for 2,5 units.
	 * Prices are not scaled.
	 */
	private int quantityFactor = 1000; // 1000 - 0,001
	private int slipPrinterStatus = -1;
	private Vector asyncObjectVector = null;
	private String trueCodePage = "";
	private int totalizerType;

	private boolean printQuantityIfOne = false;

	/**
	 * Consumed by the next printRecItem (both lines) or synchronous printRecItemAdjustment
	 * (preLine only), which reset them to empty. They must not be null when those calls run.
	 */
	private String preLine = ""; // linea prima dell'elemento di scontrino
	private String postLine = ""; // linea dopo dell'elemento di scontrino

	/***** Property Methods *****/

	public boolean getSlpNearEnd() throws JposException {

		boolean result = false;

		mydebug("Jpos method called: getSlpNearEnd()");
		if(deviceEnabled == true) {
			// Without the near-end sensor capability, the result is false and the printer is not
			// queried.
			if(capSlpNearEndSensor == true) {

				//
				// get true slip near end response from native library
				//

				resetErrorLevel();
				int codeResponse = epsonCashUtil7.GetRecJrnState();

				if (codeResponse >= 0) { //no error
					// Only response 2 means near end; any other non-negative value returns false.
					if(codeResponse == 2) {
						result = true;
					}
				} else { //error

					int typeError = getCodeError(codeResponse);

					int cRes = -codeResponse;

					// Native errors come back negative. Magnitudes above 10 are raised as
					// JPOS_E_EXTENDED (114) with the mapped code as the extended code. Magnitudes
					// 1 to 10 are raised with the mapped code as the main error code. The same
					// rule follows every native call in this class.
					if ( cRes > 10 ) {
						mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " + typeError);
						throw new JposException(114 , typeError);
					} else {
						mydebug("Jpos Exception: " + typeError);
						throw new JposException(typeError);
					}
				}
			}
		} else { //device is disabled
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105 );
		}
		return result;
	}

	//
	// returns a totalizer value
	//
	public void getTotalizer(int department, int totalizerNumber, String[] result) throws JposException {
		// result must have at least one element. It is read here for logging and filled only on
		// success.
		mydebug("Jpos method called: getTotalizer(), arguments: " + department
				+ "," + totalizerNumber + "," + result[0]);
		if(deviceEnabled == true) {

			// Without the totalizer-type capability, the call is rejected as illegal before any
			// native query.
			if(capTotalizerType == true) {

				String strResponse = "";

				// totalizerType: 2 = day, 4 = grand
				switch(totalizerNumber) {
					case 3: // discount
						if(totalizerType == 2)
							strResponse = epsonCashUtil7.GetDayDiscountTotalizer();
						if(totalizerType == 4)
							strResponse = epsonCashUtil7.GetGrandDiscountTotalizer();
						break;
					case 6: // void
						if(totalizerType == 2)
							strResponse = epsonCashUtil7.GetDayVoidTotalizer();
						if(totalizerType == 4)
							strResponse = epsonCashUtil7.GetGrandVoidTotalizer();
						break;
					case 5: // item, per department
						if(depIsCorrect(department) == true ) {
							if(totalizerType == 2)
								strResponse = epsonCashUtil7.GetDayTotalizer(department);
							if(totalizerType == 4)
								strResponse = epsonCashUtil7.GetGrandTotalizer(department);
						}
						break;
					case 8: // refund
						if(totalizerType == 2)
							strResponse = epsonCashUtil7.GetDayRefundTotalizer();
						if(totalizerType == 4)
							strResponse = epsonCashUtil7.GetGrandRefundTotalizer();
						break;

				};

				// An empty response covers every unhandled case: a totalizerNumber other than 3,
				// 5, 6 or 8, a totalizerType other than 2 or 4, or an invalid department for the
				// item totalizer.
				if(strResponse.length()>0) {
					result[0] = strResponse;
					return;

				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106);
				}
			}
			mydebug("Jpos Exception: JPOS_E_ILLEGAL");
			throw new JposException(106);
		} else { //device is disabled
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105 );
		}
	}

	//
	// training mode active
	//
	public boolean getTrainingModeActive() throws JposException {

		mydebug("Jpos method called: getTrainingModeActive()");
		boolean result = false;

		if(deviceEnabled == true) {

			//
			// get true training mode state response from native library
			//
			resetErrorLevel();
			int codeResponse = epsonCashUtil7.GetTrainingModeState();

			if (codeResponse >= 0) { //no error
				// Only response 1 means training mode is active.
				if(codeResponse == 1) {
					result = true;
				}
			} else { //error

				int typeError = getCodeError(codeResponse);

				int cRes = -codeResponse;

				if ( cRes > 10 ) {
					mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " + typeError);
					throw new JposException(114 , typeError);
				} else {
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			}

		} else { //device is disabled
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105 );
		}

		return result;
	}

	//
	// get the vat entry data for vatindex
	//
	public void getVatEntry(int vatID, int parameter, int[] rate)
			throws JposException {

		// the parameter argument is not used

		mydebug("Jpos method called: getVatEntry()" + vatID + "," + parameter
				+ "," + rate[0]);
		if(deviceEnabled == true) {
			if(capHasVatTable == true) {

				// vatID is checked by vatInfoIsCorrect before the native lookup. A non-negative
				// response is stored in rate[0] as returned.
				if(vatInfoIsCorrect(vatID)) {
					int codeResponse = epsonCashUtil7.getVATval(vatID);

					if (codeResponse >= 0) { //no error
						rate[0] = codeResponse;
					} else { //error

						int typeError = getCodeError(codeResponse);

						int cRes = -codeResponse;

						if ( cRes > 10 ) {
							mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " + typeError);
							throw new JposException(114 , typeError);
						} else {
							mydebug("Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106 );
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106 );
			}
		} else { //device is disabled
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105 );
		}
	}

	/***** Methods *****/

//	Causes a copy of the last receipt issued to be printed.
	public void printDuplicateReceipt() throws JposException {

		mydebug("Jpos method called: printDuplicateReceipt()");

		if(deviceEnabled == true) {
			// Needs both the capability and the duplicateReceipt property set, and is allowed only
			// in monitor state (1).
			if(capDuplicateReceipt == true && duplicateReceipt == true) {
				if(printerState == 1) { // monitor state
					//
					// get true duplicate rec response from native library
					//
					resetErrorLevel();
					int codeResponse = epsonCashUtil7.DuplicateRec();

					if (codeResponse < 0) { //duplicate error

						int typeError = getCodeError(codeResponse);

						int cRes = -codeResponse;

						if ( cRes > 10 ) {
							mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " + typeError);
							throw new JposException(114 , typeError);
						} else {
							mydebug("Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(114 , 207);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106 );
			}
		} else { //device is disabled
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105 );
		}
	}

	//
	// Prints a single line in a fiscal document, which can include non fiscal
	// data.
	//
	public void printFiscalDocumentLine(String text) throws JposException {

		mydebug("Jpos method called: printFiscalDocumentLine(), arguments: "
				+ text);
		if(deviceEnabled == true) {

			resetErrorLevel();
			int codeResponse = 0;
			byte[] data1 = new byte[text.length()];

			data1 = changeCodePage(trueCodePage,text);
			codeResponse = epsonCashUtil7.PrintFiscalDocumentLine(data1);

			if (codeResponse < 0) { //error
				int typeError = getCodeError(codeResponse);

				int cRes = -codeResponse;

				if ( cRes > 10 ) {
					mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " + typeError);
					throw new JposException(114 , typeError);
				} else {
					mydebug("Jpos Exception: " + typeError);
					throw new JposException(typeError);
				}
			}

			// Checked only after the line printed without a native error. Status 6 or 5 turns that
			// success into an extended exception.
			switch(slipPrinterStatus) {
			case 6: // slip station empty
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY");
				throw new JposException(114 , 204);
			case 5: // slip cover open
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN");
				throw new JposException(114 , 201);
			default: break;
			}
		} else { //device is disabled
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105 );
		}


	}

	//
	// Prints text related to fixed output: not supported.
	//
	public void printFixedOutput(int documentType, int lineNumber, String data)
			throws JposException {

		mydebug("Jpos method called: printFixedOutput(), arguments: "
				+ documentType + "," + lineNumber + "," + data);

		mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106 );
	}

	//
	// Prints text related to nonfiscal output.
	//
	public void printNormal(int station, String data) throws JposException {

		mydebug("Jpos method called: printNormal(), arguments: " + station + ","
				+ data);

		//        station: Bit field.  Only one bit can be on at a time.
		//        Supported values:
		//                FPTR_S_JOURNAL (=1): journal
		//                FPTR_S_RECEIPT (=2): receipt
		//                FPTR_S_SLIP    (=4): slip
		//
		//        If a specified station is not supported, the fiscal printer
		//      throws a Jpos_E_ILLEGAL exception.
		//

		if(deviceEnabled == true) {

			// station must equal exactly one value. Combinations such as 3 are rejected even if
			// both stations are present.
			if((capJrnPresent == true && station == 1)
					||
					(capRecPresent == true && station == 2)
					||
					(capSlpPresent == true && station == 4)) {

				// allowed only in nonfiscal (9) or fiscal receipt (2) state
				if(printerState == 9 || printerState == 2) {

					data = filterString(data, true);

					if (asyncMode == false) {

						resetErrorLevel();
						int codeResponse = sendStringForNormalPrint(data);

						if (codeResponse < 0) { //error

							int typeError = getCodeError(codeResponse);

							int cRes = -codeResponse;

							if ( cRes > 10 ) {
								mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " + typeError);
								throw new JposException(114 , typeError);
							} else {
								mydebug("Jpos Exception: " + typeError);
								throw new JposException(typeError);
							}
						}
					} else {
						// Async mode sends nothing now. The text is queued with a fresh output ID
						// and state is set to 3, so only the checks above can throw here.
						state = 3;
						OUTPUT_ID = OUTPUT_ID + 1;
						outputID = OUTPUT_ID;
						bufferedPtrObject aPO = new bufferedPtrObject(14,9,data);
						aPO.privateOutId = outputID;
						asyncObjectVector.add(aPO);
					}
				} else {
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(114 , 207);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106 );
			}
		} else { //device is disabled
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105 );
		}
	}

	//
	// Prints a periodic totals report. The report is for a specific date range.
	//
	public void printPeriodicTotalsReport(String dh_ini, String dh_fin)
			throws JposException {

		mydebug("Jpos method called: printPeriodicTotalsReport(), arguments: "
				+ dh_ini + "," + dh_fin);

		if(deviceEnabled == true) {
			if(printerState == 1) { // monitor state

				String dh_i = convertDateToNativeLib(dh_ini);
				String dh_f = convertDateToNativeLib(dh_fin);

				//
				// CONTROL DATE IS CORRECT
				//

				if(dh_i.length() == 12 && dh_f.length() == 12) {

					//
					// invio comando periodic totals report
					//

					printerState = 10; // report state

					//
					// get true periodictotalsreport response from native library
					//
					resetErrorLevel();

					byte[] data1 = new byte[dh_i.length()];

					data1 = changeCodePage(trueCodePage,dh_i);

					byte[] data2 = new byte[dh_f.length()];

					data2 = changeCodePage(trueCodePage,dh_f);

					int codeResponse = epsonCashUtil7.PeriodicTotalsReport(data1,data2);
					// Monitor state is restored before the error check, so a failed report still
					// leaves printerState at 1. State 10 lasts only for the native call.
					printerState = 1;

					if (codeResponse < 0) { //periodictotalsreport error

						int typeError = getCodeError(codeResponse);

						int cRes = -codeResponse;

						if ( cRes > 10 ) {
							mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " + typeError);
							throw new JposException(114 , typeError);
						} else {
							mydebug("Jpos Exception: " + typeError);
							throw new JposException(typeError);
						}
					}

					//
					// Ricava RtNum
					//
					getCurrentFiscalRecNum();

				} else { //error in date
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE");
					throw new JposException(114 , 219);
				}
			} else {
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(114 , 207);
			}
		} else { //device is disabled
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105 );
		}
	}

    /**
     * Always rejected without checking deviceEnabled, like printFixedOutput.
     */
    public void printPowerLossReport() throws JposException {
    	mydebug("Jpos method called: printPowerLossReport()");
    	mydebug("Jpos Exception: JPOS_E_ILLEGAL");
		throw new JposException(106);
    }

	//
	//Prints the information required to describe a merchandise sale
	//and adjusts the Total property by the price of this purchase.
	//
	public void printRecItem(String description, long price, int quantity,
			int vatInfo, long unitPrice, String unitName) throws JposException {

		//
		// price value is a long to mantain 2 decimal number
		// example 150  --->  1,50 euro
		//  30  --->  0,30 euro
		//   1  --->  0,01 euro
		// the field price is not affected by quantity-factor
		//
		// quantity field is affected by the quantity-factor
		//

		mydebug("Jpos method called: printRecItem(), arguments: " + description
				+ "," + price + "," + quantity + "," + vatInfo + "," + unitPrice + "," + unitName);

		if(deviceEnabled == true) {
			if(printerState == 2) { // fiscal receipt state

				if(depIsCorrect(vatInfo)) {

					//
					// In caso di quantita' di 1,000 Pezzi grafica differente
					//
					if(printQuantityIfOne == true) {
						// This test sees the quantity as passed, before a zero is replaced by
						// quantityFactor. A zero quantity therefore never prints the extra "1x"
						// line.
						if(quantity == quantityFactor) {
							// stampo prima una riga con quantita' e totale:

							// es:
							//               1x         €1,00


							String strQty = "1x";
							String strTot = "";
							String strCmd = "";
							String strParam = "";

							// strQty è allineato a sinistra

							strQty = formatStringSx(strQty,19," ");

							strParam = String.valueOf(price);

							try {
								mydebug("In printRecItem - strParam 1 = " + strParam);
								// Drops the last two digits, which hold the cents, so price 150
								// gives "1" here. A one-digit price makes substring throw, and the
								// catch sets the total to 0,00.
								strParam = strParam.substring(0,strParam.length()-2); // elimino i due decimali
								mydebug("In printRecItem - strParam 2 = " + strParam);
								strParam = addDecimals(strParam,2);
								mydebug("In printRecItem - strParam 3 = " + strParam);
							} catch(Exception e) {
								strParam = "0,00";
							}

							strTot = formatStringSx(strParam,13," ");

							mydebug("In printRecItem - strTot = " + strTot);

							strCmd = strQty + strTot;

							mydebug("In printRecItem - strCmd = " + strCmd);

							strCmd = filterString(strCmd, true);

							resetErrorLevel();

							int codeResponse = 0;
							byte[] data1 = new byte[strCmd.length()];

							data1 = changeCodePage(trueCodePage,strCmd);
							codeResponse = epsonCashUtil7.RecMessage(data1);

							if (codeResponse < 0) { //error
								int typeError = getCodeError(codeResponse);

								int cRes = -codeResponse;

								if ( cRes > 10 ) {
									mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " + typeError);
									throw new JposException(114 , typeError);
								} else {
									mydebug("Jpos Exception: " + typeError);
									throw new JposException(typeError);
								}
							}
						} // end if(quantity == quantityFactor)
					} // end if(printQuantityIfOne == true)

					description = filterString(description, false);
					unitName = filterString(unitName, false);

					// Se data una quantita' uguale a zero, la quantita e' posta a 1
					if(quantity == 0) { quantity = quantityFactor; }
					// This runs after the zero-quantity default, so the divisor is never zero.
					// Example: price 450 (4,50) and quantity 3000 (3 units) give (1000*450)/3000 =
					// 150, or 1,50 per unit. Integer division truncates, so price 100 with
					// quantity 3000 gives 33.
					if(unitPrice == 0) { unitPrice = (quantityFactor*price)/quantity; }

					//
					//
					// MX-DT32 METODO
					//
					if(asyncMode == false) {

						resetErrorLevel();

						int codeResponse = 0;
						byte[] data1 = new byte[description.length()];

						data1 = changeCodePage(trueCodePage,description);

						byte[] data2 = new byte[preLine.length()];

						data2 = changeCodePage(trueCodePage,preLine);

						byte[] data3 = new byte[postLine.length()];

						data3 = changeCodePage(trueCodePage,postLine);

						// The native call gets the unit price. In this path, price is used only to
						// derive unitPrice and for the "1x" line.
						codeResponse = epsonCashUtil7.RecItem(
								data1							// descrizione
								, quantity						// quantita'
								, unitPrice						// prezzo unitario
								, vatInfo						// reparto
								, data2							// prima riga
								, data3							// seconda riga
								);

						// Both lines are cleared whether or not the print succeeded. A preLine or
						// postLine therefore applies to one item only and is not retried.
						preLine = "";
						postLine = "";

						if (codeResponse < 0) { //error

							int typeError = getCodeError(codeResponse);

							int cRes = -codeResponse;

							if ( cRes > 10 ) {
								mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " + typeError);
								throw new JposException(114 , typeError);
							} else {
								mydebug("Jpos Exception: " + typeError);
								throw new JposException(typeError);
							}
						}
					} else {
						state = 3;

						//
						// Definizione privateOutputId
						//
						OUTPUT_ID = OUTPUT_ID + 1;

						outputID = OUTPUT_ID;

						// The queued item holds the quantity and unitPrice after the zero defaults
						// above, not the values passed in.
						bufferedPtrObject aPO =
								new bufferedPtrObject(
										1,
										2,
										description,
										price,
										quantity,
										vatInfo,
										unitPrice,
										unitName);

						aPO.privateOutId = outputID;

						asyncObjectVector.add(aPO);

					}

				} else { //vatinfo or dep is not correct
					mydebug("Jpos Exception: JPOS_E_ILLEGAL");
					throw new JposException(106 );
				}
			} else { //wrong state
				mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
				throw new JposException(114 , 207);
			}
		} else { //device is disabled
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105 );
		}
	}

	//
	// Prints a recItemAdjustment method. The most frequent use of this method is for discounts for a
	// specific item or the entire sale.
	//
	// discount surcharge only
	//
	public void printRecItemAdjustment(int adjustmentType, String description,
			long prezzo, int vatid) throws JposException {

		mydebug("Jpos method called: printRecItemAdjustment(), arguments: "
				+ adjustmentType + "," + description + "," + prezzo + ","
				+ vatid);

		if(deviceEnabled == true) {
			// The type must be valid for an enabled adjustment capability. In synchronous mode
			// only types 1 and 2 reach the printer.
			if(
					(capAmountAdjustment == true && amountAdjustmentTypeIsCorrect(adjustmentType) == true)
					||
					(capPercentAdjustment == true && percentageAdjustmentTypeIsCorrect(adjustmentType) == true)
			) {
				if(printerState == 2) { // fiscal receipt state
					if(depIsCorrect(vatid) == true) {

						description = filterString(description, false);

						//
						// MX-DT32 METODO chiamata di routine di stampa dal modulo nativo C
						//
						if(asyncMode == false) {

							resetErrorLevel();

							// Starts negative so that an adjustment type that passed the checks
							// above but is not handled by the switch (anything but 1 or 2) ends in
							// an exception instead of printing nothing.
							int codeResponse = -1;

							//
							// Try to print with specified adjustment type
							//

							switch(adjustmentType) {
							case 1: // amount discount
								byte[] data1 = new byte[description.length()];

								data1 = changeCodePage(trueCodePage,description);

								byte[] data2 = new byte[preLine.length()];

								data2 = changeCodePage(trueCodePage,preLine);

								codeResponse = epsonCashUtil7.RecItemDiscount(
										data1							// descrizione
										, prezzo						// prezzo totale
										, vatid							// reparto
										, data2							// prima riga
								);

								break;
							case 2: // amount surcharge
								byte[] data3 = new byte[description.length()];

								data3 = changeCodePage(trueCodePage,description);

								byte[] data4 = new byte[preLine.length()];

								data4 = changeCodePage(trueCodePage,preLine);

								codeResponse = epsonCashUtil7.RecItemSurcharge(
										data3							// descrizione
										, prezzo						// prezzo totale
										, vatid							// reparto
										, data4							// prima riga
								);
								break;
							default: break;
							};

							// Only preLine is used and cleared here, so a pending postLine stays
							// for the next item.
							preLine = "";

							if (codeResponse < 0) { //error
								int typeError = getCodeError(codeResponse);

								int cRes = -codeResponse;

								if ( cRes > 10 ) {
									mydebug("Jpos Exception: " + "JPOS_E_EXTENDED, " + typeError);
									throw new JposException(114 , typeError);
								} else {
									mydebug("Jpos Exception: " + typeError);
									throw new JposException(typeError);
								}
							}
						} else {
							state = 3;

							//
							// Definizione privateOutputId
							//
							OUTPUT_ID = OUTPUT_ID + 1;

							outputID = OUTPUT_ID;

							bufferedPtrObject aPO =
									new bufferedPtrObject(
											2,
											2,
											adjustmentType,
											description,
											prezzo,
											vatid);

							aPO.privateOutId = outputID;

							asyncObjectVector.add(aPO);

						}
					} else {//dep fail
						mydebug("Jpos Exception: JPOS_E_ILLEGAL");
						throw new JposException(106 );
					}
				} else { //wrong state
					mydebug("Jpos Exception: JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE");
					throw new JposException(114 , 207);
				}
			} else { //adjustment type fail
				mydebug("Jpos Exception: JPOS_E_ILLEGAL");
				throw new JposException(106 );
			}
		} else { //disabled
			mydebug("Jpos Exception: JPOS_E_DISABLED");
			throw new JposException(105 );
		}
	}


}
