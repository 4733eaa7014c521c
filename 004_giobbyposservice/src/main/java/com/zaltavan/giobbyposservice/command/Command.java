/*
 * Contract of a command: its target printer and name, run either through a printer driver or
 * without one.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public interface Command {

	String printer();

	String command();

	void execute(IPrinterDriver printerDriver) throws PosException;

	void execute() throws PosException;

}
