/*
 * Opens the cash drawer through the printer driver; the driver-less execute() still throws
 * ILLEGAL_EXECUTION from the base class.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandOpenCashDrawer extends AbstractCommand {

	public CommandOpenCashDrawer(String printer, String command) {
		super(printer, command);
	}

	@Override
	public void execute(IPrinterDriver printerDriver) {
		printerDriver.openCashDrawer();
	}

}
