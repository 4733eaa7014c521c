/*
 * Has the printer driver print the fiscal closing; like the other driver commands, it fails when
 * run without a driver.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandPrintFiscalClosing extends AbstractCommand {

	public CommandPrintFiscalClosing(String printer, String command) {
		super(printer, command);
	}

	@Override
	public void execute(IPrinterDriver printerDriver) {
		printerDriver.printFiscalClosing();
	}

}
