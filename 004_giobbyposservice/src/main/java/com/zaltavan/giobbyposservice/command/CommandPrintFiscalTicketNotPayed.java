/*
 * Sends a description and amount to the driver's printFiscalTicketNotPayed; the amount comes from
 * the JSON as a double, so a value like 0.1 is not held exactly.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandPrintFiscalTicketNotPayed extends AbstractCommand {

	private final String description;
	private final double amount;

	public CommandPrintFiscalTicketNotPayed(String printer, String command, String description, double amount) {
		super(printer, command);
		this.description = description;
		this.amount = amount;
	}

	@Override
	public void execute(IPrinterDriver printerDriver) {
		printerDriver.printFiscalTicketNotPayed(description, amount);
	}

}
