/*
 * Starts a new service process and then ends the current one with exit status 0.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.Log;
import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;
import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

import java.io.IOException;

public class CommandRestart extends AbstractCommand {

	@Override
	public void execute() {
		String jarName = "PosServiceDaemon";
		try {
			// The jar is named by a relative path, so it is resolved against the working
			// directory, and exec returns without waiting for the new process.
			Runtime.getRuntime().exec("java -jar " + jarName + ".jar");
		} catch (IOException e) {
			// the service exits even if the new instance could not be started
			Log.error("Restart failed: {}", e.getMessage());
		}
		System.exit(0);
	}

	@Override
	public void execute(IPrinterDriver printerDriver) throws PosException {
		throw new PosException(PosMessage.ILLEGAL_EXECUTION);
	}

}
