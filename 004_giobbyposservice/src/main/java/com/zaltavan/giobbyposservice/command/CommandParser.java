package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/**
 * Description of a command parser for POS:<br>
 * parses the commands received from the client application of Zaltavan that uses the PosService<br>
 * and returns a specific command object that can later be performed on the printer in question.
 */
public class CommandParser {

	/**
	 * Stateless, so one shared instance serves all callers.
	 */
	private static final CommandParser COMMAND_PARSER = new CommandParser();

	public static CommandParser getInstance() {
		return COMMAND_PARSER;
	}

	/**
	 * Method used to parse the command received from the client application of Zaltavan that uses the PosService<br>
	 * and create the correct instance of the specific command passed as a parameter in JSON format.
	 *
	 * @param serializedCommand it contains the specific command to be executed with any other objects necessary for this in JSON format
	 * @return an instance of the specific command to be performed on the printer
	 * @throws PosException exception raised whenever a mistake regarding the identification of a command on the specified printer
	 */
	public Command parse(final String serializedCommand) throws PosException {
		try {
			final JsonObject jo = GsonFactory.getInstance().fromJson(serializedCommand, JsonObject.class);
			if (jo == null) {
				// Gson reads empty input as null
				throw new PosException(PosMessage.COMMAND_SYNTAX_ERROR);
			}
			// Missing fields become null, so the factory reports them as COMMAND_SYNTAX_ERROR
			// instead of failing here.
			final JsonElement printer = jo.get("printer");
			final JsonElement command = jo.get("command");
			final JsonElement params = jo.get("params");
			return CommandFactory.createCommand(printer != null ? printer.getAsString() : null, command != null ? command.getAsString() : null, params != null ? params.getAsJsonObject() : null);
		} catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
			// Malformed JSON, and a field of the wrong kind (text where a number is read, too), are
			// reported with the same error as a missing field.
			throw new PosException(PosMessage.COMMAND_SYNTAX_ERROR);
		}
	}

	private CommandParser() {
	}

}
