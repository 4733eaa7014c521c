/*
 * Tells the printer driver to reset the printer; the command carries only the printer and command
 * name.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandResetPrinter extends AbstractCommand {

	public CommandResetPrinter(String printer, String command) {
		super(printer, command);
	}

	@Override
	public void execute(IPrinterDriver printerDriver) {
		printerDriver.reset();
	}

}
