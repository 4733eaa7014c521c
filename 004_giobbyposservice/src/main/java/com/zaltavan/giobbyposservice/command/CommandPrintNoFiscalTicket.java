/*
 * Prints a non-fiscal ticket from the item strings through the driver; the factory ensures the
 * array holds at least one entry.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandPrintNoFiscalTicket extends AbstractCommand {

	private final String[] items;

	public CommandPrintNoFiscalTicket(String printer, String command, String[] items) {
		super(printer, command);
		this.items = items;
	}

	@Override
	public void execute(IPrinterDriver printerDriver) {
		printerDriver.printNoFiscalTicket(items);
	}

}
