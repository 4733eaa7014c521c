/*
 * Passes the refund items, the amount as a double and the payment type string to the driver's
 * printFiscalTicketRefound, in that order; the factory requires all three and a non-empty items
 * array.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandPrintFiscalTicketRefound extends AbstractCommand {

	private final String[] items;
	private final double amount;
	private final String typeOfPayment;

	public CommandPrintFiscalTicketRefound(String printer, String command, String[] items, double amount, String typeOfPayment) {
		super(printer, command);
		this.items = items;
		this.amount = amount;
		this.typeOfPayment = typeOfPayment;
	}

	@Override
	public void execute(IPrinterDriver printerDriver) {
		printerDriver.printFiscalTicketRefound(items, amount, typeOfPayment);
	}

}
