/*
 * Carries the client's checked value to the driver's changeFlagRCHWS when executed with a printer
 * driver.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandChangeFlagRCHWS extends AbstractCommand {

	/**
	 * Kept as the string read from params, not converted to a boolean.
	 */
	private final String checked;

	public CommandChangeFlagRCHWS(String printer, String command, String checked) {
		super(printer, command);
		this.checked = checked;
	}

	@Override
	public void execute(IPrinterDriver printerDriver) throws PosException {
		printerDriver.changeFlagRCHWS(checked);
	}

}
