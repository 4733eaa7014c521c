/*
 * Replies to the client with the service's own version as INFO_CODE_1. It needs no printer, so
 * only the driver-less execute() works, and the driver form throws ILLEGAL_EXECUTION.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.Application;
import com.zaltavan.giobbyposservice.ClientConnection;
import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;
import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandGetServiceVersion extends AbstractCommand {

	@Override
	public void execute() throws PosException {
		String serviceVersion = Application.version();
		ClientConnection.getInstance().sendMessage(PosMessage.INFO_CODE_1.text(serviceVersion));
	}

	@Override
	public void execute(IPrinterDriver printerDriver) throws PosException {
		throw new PosException(PosMessage.ILLEGAL_EXECUTION);
	}

}
