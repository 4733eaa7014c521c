/*
 * Has the printer driver print the financial report; it takes no parameters, since the factory
 * checks only the printer name.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandPrintFinancialReport extends AbstractCommand {

	public CommandPrintFinancialReport(String printer, String command) {
		super(printer, command);
	}

	@Override
	public void execute(IPrinterDriver printerDriver) {
		printerDriver.printFinancialReport();
	}

}
