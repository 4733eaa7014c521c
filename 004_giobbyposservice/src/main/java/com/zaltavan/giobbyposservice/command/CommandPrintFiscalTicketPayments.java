/*
 * Forwards the payment lines, each a string from the JSON array, to the driver; the factory
 * rejects a missing or empty array.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandPrintFiscalTicketPayments extends AbstractCommand {

	private final String[] payments;

	public CommandPrintFiscalTicketPayments(String printer, String command, String[] payments) {
		super(printer, command);
		this.payments = payments;
	}

	@Override
	public void execute(IPrinterDriver printerDriver) {
		printerDriver.printFiscalTicketPayments(payments);
	}

}
