/*
 * Forwards the ticket rows and their subtotal to the driver; the subtotal arrives from params as a
 * double and is not checked against the rows here.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandPrintFiscalTicketRows extends AbstractCommand {

	private final String[] items;
	private final double subTotal;

	public CommandPrintFiscalTicketRows(String printer, String command, String[] items, double subTotal) {
		super(printer, command);
		this.items = items;
		this.subTotal = subTotal;
	}

	@Override
	public void execute(IPrinterDriver printerDriver) {
		printerDriver.printFiscalTicketRows(items, subTotal);
	}

}
