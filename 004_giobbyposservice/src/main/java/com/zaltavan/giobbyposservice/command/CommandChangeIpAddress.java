/*
 * Passes a new IP address from the client to the printer driver.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandChangeIpAddress extends AbstractCommand {

	private final String ipAddress;

	public CommandChangeIpAddress(String printer, String command, String ipAddress) {
		super(printer, command);
		// An empty address becomes the placeholder text, which is then sent to the driver as is; a
		// null argument throws NullPointerException here.
		this.ipAddress = (ipAddress.equals("") ? "Insert IP address" : ipAddress);
	}

	@Override
	public void execute(IPrinterDriver printerDriver) throws PosException {
		printerDriver.changeIpAddress(ipAddress);
	}

}
