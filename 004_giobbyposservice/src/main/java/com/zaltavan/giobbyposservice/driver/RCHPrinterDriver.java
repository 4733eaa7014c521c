/*
 * Adapts the shared JavaPOS fiscal printer driver to an RCH printer reached by IP address. It
 * rejects ticket items with fractional quantity, a discount of 100% or more, or a zero unit price,
 * and fixes the amount scale at two decimals. Refunds are answered with a not-supported message.
 * Paying prints only the first payment row as CONTANTI, books any shortfall as a subtotal
 * discount, and closes the receipt. It then either reports the error or resets the printer, and
 * finally opens the cash drawer.
 */
package com.zaltavan.giobbyposservice.driver;

import com.zaltavan.giobbyposservice.ClientConnection;
import com.zaltavan.giobbyposservice.Log;
import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;

import java.util.ArrayList;
import java.util.Iterator;

import jpos.FiscalPrinterConst;
import jpos.JposException;

public class RCHPrinterDriver extends AbstractJposPrinterDriver {

	// @formatter:off
	@Override
	public String[] libraries() throws PosException { return new String[] {};}


	public RCHPrinterDriver(String name) {
		super(name);
	}
	// @formatter:on

	@Override
	public void ipAddress(String parameter, String value) {
		// Only the "ipAddress" parameter is stored; any other parameter name is ignored.
		if (parameter.contentEquals("ipAddress")) {
			this.ipAddress = value;
		}
	}

	@Override
	protected boolean setFiscalPrinterCheckTotal() {
		return true;
	}

	@Override
	protected void beginTicketRefound(String[] header, double totalAmount, String paymentMethod)
			throws JposException {
	}

	@Override
	protected void executeTicketRefound(TicketRefound ticketRefound) throws JposException {
	}

	@Override
	protected void endTicketRefound(String[] footer, double grandTotal, String paymentMethod)
			throws JposException {
	}

	/**
	 * Crea un articolo scontrino
	 * 
	 * @param row
	 *            la riga da cui viene costruito l'articolo dello scontrino
	 */
	@Override
	protected TicketItem createTicketItem(String[] row) throws PosException {
		// Quantity comes from the third field and is checked before the base parsing: 2.0 passes,
		// 1.5 is rejected.
		double quantity = Double.parseDouble(row[2]);

		if (Math.floor(quantity) != quantity) {
			throw new PosException(PosMessage.NOT_SUPPORTED_DECIMAL_QUANTITY.printer(name));
		}
		TicketItem ticketItem = super.createTicketItem(row);

		if (ticketItem.discountRate >= 100) {
			throw new PosException(PosMessage.DISCOUNT_NOT_SUPPORTED.printer(name));
		}
		if (ticketItem.unitPrice == 0) {
			throw new PosException(PosMessage.ZERO_UNIT_PRICE_NOT_SUPPORTED.printer(name));
		}

		return ticketItem;
	}

	@Override
	protected void printTicketRow(TicketItem ticketRow) throws JposException {
		// The line amount is quantity times unit price, e.g. 3 × 1.50 = 4.50.
		fiscalprinter.printRecItem(ticketRow.description, ticketRow.quantity * ticketRow.unitPrice, ticketRow.quantity,
				ticketRow.vatRate, ticketRow.unitPrice, ticketRow.unitName);
	}

	@Override
	protected TicketPayment buildTicketPayment(String[] row) throws PosException {
		TicketPayment ticketPayment = new TicketPayment(row);
		// Whatever type the row carried is overwritten, so every payment prints as cash.
		ticketPayment.type = "CONTANTI";
		return ticketPayment;
	}

	/**
	 * Segnala al client che il comando non è supportato da questa stampante.
	 */
	@Override
	public void printFiscalTicketRefound(String[] header, double grandTotal, String paymentMethod) {
		// Refund requests are answered here instead of printing, which is why the three refund
		// hooks above do nothing.
		ClientConnection.getInstance().sendMessage(PosMessage.NOT_SUPPORTED_COMMAND.printer(name));
	}

	@Override
	protected boolean initializeDecimalFactors() {
		Log.info("Amount decimal place: 2");
		// The amount factor is fixed at 100, meaning two decimals; the quantity factor is not set
		// here and is only logged.
		this.amountDecimalFactor = Math.pow(10, 2);
		Log.info("Amount decimal factor: {}", this.amountDecimalFactor);

		Log.info("Quantity decimal factor: {}", this.quantityDecimalFactor);

		return true;
	}

	@Override
	protected boolean supportsSubtotalAdjustment() {
		return true;
	}

	@Override
	protected String getIpAddressPropertyName() {
		return "ipAddress";
	}

	@Override
	public void printFiscalTicketPayments(String[] ticketPayment) {
		boolean resetPrinter = false;
		TicketPayment payment = null;
		try {
			// Nothing is printed or closed unless the driver is active and the rows printed
			// without error; a null or empty array also skips closing the receipt.
			if (this.active && this.printTicketRowsSuccess) {
				if (ticketPayment != null) {
					if (ticketPayment.length > 0) {
						ArrayList<String[]> rows = arrayToRows(ticketPayment, NUMBER_OF_FIELDS_IN_TICKET_PAYMENT);

						// only the first payment row is printed
						Iterator<String[]> iterator = rows.iterator();
						if (iterator.hasNext()) {
							String[] paymentRow = iterator.next();
							payment = buildTicketPayment(paymentRow);
							String type = payment.type;
							// Only the text before the first "|" is used as the payment label; a
							// type without "|" is kept whole.
							int ind=type.indexOf("|");
							if (ind==-1)
								type=payment.type;
							else
								type = type.substring(0, ind);
							if (supportsSubtotalAdjustment()) {
								// E.g. total 10.00 and received 8.00: a 2.00 discount labelled
								// ABBUONI2 is applied, then the total is printed as 8.00 received
								// 8.00. If received covers the total, it prints unchanged.
								if (payment.totalAmount > payment.receivedPayment) {
									fiscalprinter.printRecSubtotalAdjustment(FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT, "ABBUONI2",
											(payment.totalAmount - payment.receivedPayment));
									fiscalprinter.printRecTotal(payment.receivedPayment, payment.receivedPayment,
											type);
								} else
									fiscalprinter.printRecTotal(payment.totalAmount, payment.receivedPayment, type);
							} else
								fiscalprinter.printRecTotal(payment.totalAmount, payment.receivedPayment, type);
						}
						fiscalprinter.endFiscalReceipt(false);
					}
				}
			}
		} catch (JposException e) {
			// The handler decides whether a reset is needed; payment is still null if the error
			// came before it was built.
			resetPrinter = manageFiscalTicketPaymentException(e, payment);
		} catch (PosException e) {
			logException(e, "printFiscalTicketPayments");
			ClientConnection.getInstance().sendMessage(e.errorMessage().printer(name));
		} finally {
			if (resetPrinter) {
				logError("printFiscalTicketPayments: not managed error, printer reset");
				reset();
			}
			openCashDrawer();
		}
	}

}
