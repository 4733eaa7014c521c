/*
 * Holds the printer and command name shared by the commands, and by default rejects the
 * driver-less execute() with ILLEGAL_EXECUTION.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;

public abstract class AbstractCommand implements Command {

	private final String printer;
	private final String command;

	/**
	 * Both stay null; the commands here that need no printer rely on this form.
	 */
	public AbstractCommand() {
		this.printer = null;
		this.command = null;
	}

	protected AbstractCommand(String printer, String command) {
		this.printer = printer;
		this.command = command;
	}

	@Override
	public String printer() {
		return printer;
	}

	@Override
	public String command() {
		return command;
	}

	@Override
	public void execute() throws PosException {
		throw new PosException(PosMessage.ILLEGAL_EXECUTION);
	}

}
