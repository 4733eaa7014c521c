/*
 * Asks the driver for the printer's IP address and sends it to the client as INFO_CODE_0, tagged
 * with the printer name.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.ClientConnection;
import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;
import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandGetIpAddress extends AbstractCommand {

	/**
	 * Same value that printer() returns, kept here to tag the reply.
	 */
	private final String printer;

	public CommandGetIpAddress(String printer, String command) {
		super(printer, command);
		this.printer = printer;
	}

	@Override
	public void execute(IPrinterDriver printerDriver) throws PosException {
		final String ipAddress = printerDriver.ipAddress();
		ClientConnection.getInstance().sendMessage(PosMessage.INFO_CODE_0.printer(this.printer).text(ipAddress));
	}

}
