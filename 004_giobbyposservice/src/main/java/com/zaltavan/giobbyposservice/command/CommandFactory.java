package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

/**
 * Description of a command for POS:<br>
 * the class is composed of a static factory method to create the instance of different command to be carried out in the printer<br>
 * specific actions; the class is also composed of a series of attributes that indicate the different commands that are possible<br>
 * to perform in the printer.
 */
public class CommandFactory {

	/** printer start command as JSON object */
	public static final String START_PRINTER = "START_PRINTER";
	/** printer stop command as JSON object */
	public static final String STOP_PRINTER = "STOP_PRINTER";
	/** printer reset command as JSON object */
	public static final String RESET_PRINTER = "RESET_PRINTER";
	/** printer open cash draw command as JSON object */
	public static final String OPEN_CASH_DRAWER = "OPEN_CASH_DRAWER";
	/** print no fiscal ticket command as JSON object */
	public static final String PRINT_NO_FISCAL_TICKET = "PRINT_NO_FISCAL_TICKET";
	/** print fiscal ticket command as JSON object */
	public static final String PRINT_FISCAL_TICKET_ROWS = "PRINT_FISCAL_TICKET_ROWS";
	/** print fiscal ticket payments command as JSON object */
	public static final String PRINT_FISCAL_TICKET_PAYMENTS = "PRINT_FISCAL_TICKET_PAYMENTS";
	/** print fiscal ticket refound command as JSON object */
	public static final String PRINT_FISCAL_TICKET_REFOUND = "PRINT_FISCAL_TICKET_REFOUND";
	/** print fiscal ticket not payed command as JSON object */
	public static final String PRINT_FISCAL_TICKET_NOT_PAYED = "PRINT_FISCAL_TICKET_NOT_PAYED";
	/** print financial closing report command as JSON object */
	public static final String PRINT_FINANCIAL_REPORT = "PRINT_FINANCIAL_REPORT";
	/** print fiscal closing command as JSON object */
	public static final String PRINT_FISCAL_CLOSING = "PRINT_FISCAL_CLOSING";
	/** change printer IP address as JSON object */
	public static final String CHANGE_IP_ADDRESS = "CHANGE_IP_ADDRESS";
	/** check if a new version of service exists command as JSON object */
	public static final String CHECK_VERSION = "CHECK_VERSION";
	/** shutdown command as JSON object */
	public static final String SHUTDOWN = "SHUTDOWN";
	/** get printer IP address as JSON object */
	public static final String GET_IP_ADDRESS = "GET_IP_ADDRESS";
	/** set payment list on printer */
	public static final String SET_PAYMENT_LIST = "SET_PAYMENT_LIST";
	/** changes the state of the flag that, when activated, rch is sent */
	public static final String CHANGE_FLAG_RCHWS = "CHANGE_FLAG_RCHWS";
	/** get the version of the pos service */
	public static final String GET_SERVICE_VERSION = "GET_SERVICE_VERSION";
	/** restart the pos service */
	public static final String RESTART = "RESTART";
	/** print fiscal code of fiscal printer */
	public static final String PRINT_FISCAL_CODE = "PRINT_FISCAL_CODE";

	public static final String ITEMS = "items";
	public static final String PAYMENTS = "payments";
	public static final String SUB_TOTAL = "subTotal";
	public static final String AMOUNT = "amount";
	public static final String TYPE_OF_PAYMENT = "typeOfPayment";
	public static final String DESCRIPTION = "description";
	public static final String IP_ADDRESS = "ipAddress";
	public static final String ZALTAVAN_MAJOR_VERSION = "zaltavanMajorVersion";
	public static final String ZALTAVAN_MINOR_VERSION = "zaltavanMinorVersion";
	public static final String FISCAL_CODE = "fiscalCode";

	/**
	 * Method used to intercept the command received from the client application of Zaltavan that uses the PosService<br>
	 * according to the specific command specified, creates the correct instance and passes the additional parameters in particular when the command print<br>
	 * to print a ticket or the indication of a new IP address for the configuration of the printer.
	 *
	 * @param printer string that contains the code / alias relative to the name of the printer to which to send the command
	 * @param command the type of command that is to be performed on the printer
	 * @param params list of objects necessary for a series of command executions where provided only valid for some commands on the printer
	 * @return an instance of the specific command to be executed on the printer
	 * @throws PosException exception raised whenever a mistake regarding the identification of a command
	 */
	public static Command createCommand(String printer, String command, JsonObject params) throws PosException {
		// Checked before the switch, since switching on a null String throws NullPointerException.
		checkNullString(command);
		switch (command) {
			case START_PRINTER:
				// Every printer command needs a non-empty printer name; the version, restart and
				// shutdown commands ignore it.
				checkNullString(printer);
				return new CommandStartPrinter(printer, command);
			case STOP_PRINTER:
				checkNullString(printer);
				return new CommandStopPrinter(printer, command);
			case RESET_PRINTER:
				checkNullString(printer);
				return new CommandResetPrinter(printer, command);
			case OPEN_CASH_DRAWER:
				checkNullString(printer);
				return new CommandOpenCashDrawer(printer, command);
			case PRINT_NO_FISCAL_TICKET:
				checkNullString(printer);
				checkNullObject(params);
				// Items must be a non-empty JSON array, otherwise COMMAND_SYNTAX_ERROR is thrown.
				return new CommandPrintNoFiscalTicket(printer, command, jsonArrayToStringArray(params, ITEMS));
			case PRINT_FISCAL_TICKET_ROWS:
				checkNullString(printer);
				checkNullObject(params);
				// Only a missing key is rejected here; the value is then converted by the getAs
				// call below.
				checkNullObject(params.get(SUB_TOTAL));
				// getAsDouble accepts a number or numeric text, so 12.5 and "12.5" both give 12.5.
				return new CommandPrintFiscalTicketRows(printer, command, jsonArrayToStringArray(params, ITEMS), params.get(SUB_TOTAL).getAsDouble());
			case PRINT_FISCAL_TICKET_PAYMENTS:
				checkNullString(printer);
				checkNullObject(params);
				// Payments are read from the "payments" key; the other lists use "items".
				return new CommandPrintFiscalTicketPayments(printer, command, jsonArrayToStringArray(params, PAYMENTS));
			case PRINT_FISCAL_TICKET_REFOUND:
				checkNullString(printer);
				checkNullObject(params);
				checkNullObject(params.get(AMOUNT));
				checkNullObject(params.get(TYPE_OF_PAYMENT));
				// Items, amount and type of payment are all required; the refund amount is passed
				// apart from the item rows.
				return new CommandPrintFiscalTicketRefound(printer, command, jsonArrayToStringArray(params, ITEMS), params.get(AMOUNT).getAsDouble(), params.get(TYPE_OF_PAYMENT).getAsString());
			case PRINT_FISCAL_TICKET_NOT_PAYED:
				checkNullString(printer);
				checkNullObject(params);
				checkNullObject(params.get(DESCRIPTION));
				checkNullObject(params.get(AMOUNT));
				// No item list here, just one description and one amount.
				return new CommandPrintFiscalTicketNotPayed(printer, command, params.get(DESCRIPTION).getAsString(), params.get(AMOUNT).getAsDouble());
			case PRINT_FINANCIAL_REPORT:
				checkNullString(printer);
				return new CommandPrintFinancialReport(printer, command);
			case PRINT_FISCAL_CLOSING:
				checkNullString(printer);
				return new CommandPrintFiscalClosing(printer, command);
			case PRINT_FISCAL_CODE:
				checkNullString(printer);
				checkNullObject(params);
				checkNullObject(params.get(FISCAL_CODE));
				String fiscalCode = params.get(FISCAL_CODE).getAsString();
				return new CommandPrintFiscalCode(printer, command, fiscalCode);
			case CHANGE_IP_ADDRESS:
				checkNullString(printer);
				checkNullObject(params);
				checkNullObject(params.get(IP_ADDRESS));
				// An empty ipAddress passes this check and is replaced inside the command.
				return new CommandChangeIpAddress(printer, command, params.get(IP_ADDRESS).getAsString());
			case GET_IP_ADDRESS:
				checkNullString(printer);
				return new CommandGetIpAddress(printer, command);
			case GET_SERVICE_VERSION:
				// Needs neither a printer nor params.
				return new CommandGetServiceVersion();
			case SET_PAYMENT_LIST:
				checkNullString(printer);
				checkNullObject(params);
				// The payment list arrives under "items", not "payments".
				return new CommandSetPaymentList(printer, command, jsonArrayToStringArray(params, ITEMS));
			case CHANGE_FLAG_RCHWS:
				checkNullString(printer);
				checkNullObject(params);
				// A boolean true arrives here as the string "true".
				String CHECKED = "checked";
				checkNullObject(params.get(CHECKED));
				return new CommandChangeFlagRCHWS(printer, command, params.get(CHECKED).getAsString());
			case CHECK_VERSION:
				// The printer is not checked, as this command only compares versions.
				checkNullObject(params);
				checkNullObject(params.get(ZALTAVAN_MAJOR_VERSION));
				checkNullObject(params.get(ZALTAVAN_MINOR_VERSION));
				return new CommandCheckVersion(params.get(ZALTAVAN_MAJOR_VERSION).getAsString(), params.get(ZALTAVAN_MINOR_VERSION).getAsString());
			case SHUTDOWN:
				return new CommandShutdown();
			case RESTART:
				return new CommandRestart();
			// Unknown names, including ones that differ only in case, are reported as
			// NO_SUCH_COMMAND.
			default:
				throw new PosException(PosMessage.NO_SUCH_COMMAND);
		}
	}

	/**
	 * Rejects only null; empty strings and any JSON value pass.
	 */
	private static void checkNullObject(Object o) throws PosException {
		if (o == null) {
			throw new PosException(PosMessage.COMMAND_SYNTAX_ERROR);
		}
	}

	/**
	 * Rejects both null and "", since either leaves no usable name.
	 */
	private static void checkNullString(String s) throws PosException {
		if (s == null || s.isEmpty()) {
			throw new PosException(PosMessage.COMMAND_SYNTAX_ERROR);
		}
	}

	/**
	 * Converts a required, non-empty JSON array to strings. An absent key, a non-array or an empty
	 * array all give COMMAND_SYNTAX_ERROR. Each element goes through getAsString, so 3 becomes
	 * "3".
	 */
	private static String[] jsonArrayToStringArray(final JsonObject object, final String param) throws PosException {
		final JsonElement items = object.get(param);
		if (items != null && items.isJsonArray()) {
			final JsonArray array = items.getAsJsonArray();
			if (array != null && array.size() != 0) {
				final String[] arr = new String[array.size()];
				final Iterator<JsonElement> it = array.iterator();
				// The iterator drives the loop; i only indexes arr, whose length equals the array
				// size.
				for (int i = 0; it.hasNext();) {
					arr[i++] = it.next().getAsString();
				}
				return arr;
			} else {
				throw new PosException(PosMessage.COMMAND_SYNTAX_ERROR);
			}
		} else {
			throw new PosException(PosMessage.COMMAND_SYNTAX_ERROR);
		}
	}

	/**
	 * Static factory only; never instantiated.
	 */
	private CommandFactory() {
	}

}
