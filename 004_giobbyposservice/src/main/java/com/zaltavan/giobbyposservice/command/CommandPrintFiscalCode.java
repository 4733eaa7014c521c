/*
 * Passes the client's fiscal code string to the driver unchanged for printing; the factory has
 * already required it to be present.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandPrintFiscalCode extends AbstractCommand {

	private final String fiscalCode;

	public CommandPrintFiscalCode(String printer, String command, String fiscalCode) {
		super(printer, command);
		this.fiscalCode = fiscalCode;
	}

	@Override
	public void execute(IPrinterDriver printerDriver) {
		printerDriver.printFiscalCode(fiscalCode);
	}

}
