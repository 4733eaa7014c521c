/*
 * Drives a fiscal receipt printer over HTTP by turning each point-of-sale operation into one or
 * more printer command strings. Each command is wrapped in a small XML document built with Xembly
 * and POSTed to the printer's service.cgi endpoint. The public driver methods call static helpers
 * in the nested RCHUtility class, and every helper goes through executeService and then
 * checkResponse, which turns nonzero status fields into a PosException. The endpoint URL and the
 * open-receipt flag are static and shared. start must run first, because it builds the URL that
 * every command uses. Each public method catches its own errors and reports them to
 * ClientConnection instead of throwing.
 */
package com.zaltavan.giobbyposservice.driver;

import com.zaltavan.giobbyposservice.ClientConnection;
import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.xembly.Directives;
import org.xembly.ImpossibleModificationException;
import org.xembly.Xembler;

public class RCHWSPrinterDriver extends AbstractWServicePrinterDriver {
	/** WebService URL */
	private static URL urlService;

	/** Fiscal keys */
	private static final String LOCK_KEY = "=C0";
	/**
	 * Each key string is sent as the text of a cmd element by RCHUtility.setKey. REG_KEY is set
	 * again after reset, initialization, reports, closing and payment setup, so the printer ends
	 * those operations back in the REG_KEY position.
	 */
	private static final String REG_KEY = "=C1";
	private static final String X_KEY = "=C2";
	private static final String Z_KEY = "=C3";
	private static final String PRG_KEY = "=C4";
	private static final String SRV_KEY = "=C5";

	/**
	 * Static flag that is true once a sale row has been sent, meaning a receipt is open.
	 * printFiscalTicketPayments requires it to be true, reset cancels the receipt while it is
	 * true, and payments, not-payed closing and reset clear it.
	 */
	private static boolean inRow = false;

	/**
	 * @throws MalformedURLException
	 */
	public RCHWSPrinterDriver(String printerDescription) throws MalformedURLException {
		// Both fields are static, so constructing any driver clears the shared URL and flag. The
		// URL is then rebuilt from this instance's ipAddress on the next start.
		super(printerDescription);
		urlService = null;
		inRow = false;
	}

	@Override
	public void ipAddress(String propertyName, String propertyValue) {
		// Only a property named exactly "ipAddress" is stored; any other name is ignored.
		if (propertyName.contentEquals("ipAddress")) {
			this.ipAddress = propertyValue;
		}
	}

	@Override
	protected String getIpAddressPropertyName() {
		return "ipAddress";
	}

	@Override
	public void start() {
		// initializeFiscalPrinter handles malformed-URL, host and printer-flag errors itself. Only
		// a ConnectException, another IOException or an ImpossibleModificationException reaches
		// the catches below.
		logInfo("0 - opening logical device : ");

		try {
			initializeFiscalPrinter();
			if (!this.active) this.active = true;
			// The started message is sent only when initialization returned without throwing.
			ClientConnection.getInstance().sendMessage(PosMessage.PRINTER_STARTED.printer(this.name));
		} catch (ConnectException ce) {
			manageConnectException(ce, "start");
		} catch (UnknownHostException | UncheckedIOException ex) {
			// manageUnknownHostException always logs and then throws a PosException. This inner
			// catch is therefore where the CANNOT_FIND_PRINTER_HOST message actually reaches the
			// client, and every public method repeats the same pattern.
			try {
				manageUnknownHostException(ex, "start");
			} catch (PosException pe) {
				logException(pe, "start");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}
		} catch (ImpossibleModificationException | IOException e) {
			logError("start", e.getMessage());
		}
	}

	@Override
	public void stop() {
	}

	/**
	 * This method is used to initialize the printer wrapper without
	 * reinitializing the fiscal printer
	 */
	@Override
	public void reset() {
		try {
			// An open receipt is cancelled before the clear and key commands, so a partly printed
			// sale is not left pending on the printer.
			if (inRow) {
				RCHUtility.cancelTicket();
				inRow = false;
			}
			RCHUtility.clear();
			RCHUtility.setKey(REG_KEY);
			ClientConnection.getInstance().sendMessage(PosMessage.PRINTER_RESET.printer(this.name));
		} catch (ConnectException ce) {
			manageConnectException(ce, "reset");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "reset");
			} catch (PosException pe) {
				logException(pe, "reset");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("reset", e.getMessage());
		} catch (PosException pe) {
			logException(pe, "reset");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
		}
	}

	@Override
	public void openCashDrawer() {
		try {
			RCHUtility.openCashDrawer();
		} catch (ConnectException ce) {
			manageConnectException(ce, "openCashDrawer");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "openCashDrawer");
			} catch (PosException pe) {
				logException(pe, "openCashDrawer");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("openCashDrawer", e.getMessage());
		} catch (PosException pe) {
			logException(pe, "openCashDrawer");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
		}
	}

	@Override
	public void printNoFiscalTicket(String[] lines) {
		try {
			// The same noFiscalTicket command is sent before and after the text lines, so the
			// lines are always enclosed between two identical commands. An error on any line stops
			// the loop, and the second command is then not sent.
			RCHUtility.noFiscalTicket();
			for (String line : lines) {
				RCHUtility.printText(line);
			}
			RCHUtility.noFiscalTicket();

		} catch (ConnectException ce) {
			manageConnectException(ce, "printNoFiscalTicket");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "printNoFiscalTicket");
			} catch (PosException pe) {
				logException(pe, "printNoFiscalTicket");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("printNoFiscalTicket", e.getMessage());
		} catch (PosException pe) {
			logException(pe, "printNoFiscalTicket");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
		}
	}

	@Override
	public void printFiscalTicketRows(String[] ticketRows, double subTotal) {
		try {
			if (this.active && ticketRows != null && ticketRows.length > 0) {
				// All rows are converted into TicketItem objects before any command is sent, so a
				// conversion that yields null is detected in the loop below.
				ArrayList<String[]> dataToPrint = arrayToRows(ticketRows, NUMBER_OF_FIELDS_IN_TICKET_ITEM);
				List<TicketItem> ticketItems = new ArrayList<TicketItem>();
				for (String[] row : dataToPrint) {
					ticketItems.add(createTicketItem(row));
				}

				// ticketTotal and printTicketRowsSuccess are inherited state.
				// printTicketRowsSuccess decides whether printFiscalTicketPayments will print
				// anything for this sale.
				ticketTotal = 0;
				printTicketRowsSuccess = true;

				// Registradora
				RCHUtility.setKey(REG_KEY);

				for (TicketItem item : ticketItems) {
					// A null item stops sending further rows. Rows already sent stay on the
					// printer until the reset below cancels them, which happens because inRow is
					// already true.
					if (item == null) {
						printTicketRowsSuccess = false;
						break;
					}

					ticketTotal += item.price;

					RCHUtility.printRow(item);
					// The flag is raised after the first row is accepted, so a later reset knows
					// there is a receipt to cancel.
					inRow = true;
					// A discount is sent only for a positive rate, immediately after its own row,
					// so it applies to that row.
					if (item.discountRate > 0) {
						RCHUtility.printDiscount(item, "Sc. Prod. ");
					}
				}

				// The printer is not properly printing the rows:
				// reset the printer
				if (!printTicketRowsSuccess) {
					reset();
				}

			}
		} catch (PosException pe) {
			// A printer error flag in the middle of a sale marks the rows as failed, which blocks
			// the payments, and reset cancels the open receipt.
			logException(pe, "printFiscalTicketRows");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			printTicketRowsSuccess = false;
			reset();
		} catch (ConnectException ce) {
			manageConnectException(ce, "printFiscalTicketRows");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "printFiscalTicketRows");
			} catch (PosException pe) {
				logException(pe, "printFiscalTicketRows");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("printFiscalTicketRows", e.getMessage());
		}
	}

	@Override
	public void printFiscalTicketPayments(String[] payments) {
		boolean resetPrinter = false;
		TicketPayment ticketPayment = null;
		try {
			if (this.active && printTicketRowsSuccess && payments != null && payments.length > 0) {
				// Payments are sent only when a receipt is open. Otherwise the client receives
				// ERROR_CODE_24 and nothing is printed.
				if (inRow) {
					ArrayList<String[]> dataToPrint = arrayToRows(payments, NUMBER_OF_FIELDS_IN_TICKET_PAYMENT);
					for (String[] row : dataToPrint) {
						ticketPayment = buildTicketPayment(row);
						RCHUtility.printFiscalTicketPayments(ticketPayment.type, ticketPayment.receivedPaymentDouble);
					}
					// After every payment row has been sent, the receipt is treated as closed.
					inRow = false;
				} else {
					ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_24.printer(this.name));
				}
			}
		} catch (PosException pe) {
			logException(pe, "printFiscalTicketPayments");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
		} catch (ConnectException ce) {
			manageConnectException(ce, "printFiscalTicketPayments");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "printFiscalTicketPayments");
			} catch (PosException pe) {
				logException(pe, "printFiscalTicketPayments");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("printFiscalTicketPayments", e.getMessage());
		} finally {
			if (resetPrinter) {
				logError("printFiscalTicketPayments: not managed error, printer reset");
				reset();
			}
			// Because this sits in finally, the drawer command is sent on every call, including
			// when nothing was paid or a payment threw.
			openCashDrawer();
		}
	}

	@Override
	public void printFiscalTicketRefound(String[] items, double paymentReceived, String subTotal) {
		try {
			if (this.active && items != null && items.length > 0) {
				// Every refund row gets its own beginTicketRefound before its amount is sent.
				// executeTicketRefound swallows PosException, so a flag on one row does not stop
				// the rows after it.
				ArrayList<String[]> dataToPrint = arrayToRows(items, NUMBER_OF_FIELDS_IN_TICKET_REFOUND);
				for (String[] row : dataToPrint) {
					RCHUtility.beginTicketRefound();
					executeTicketRefound(new TicketRefound(row));
				}
				// A single refund payment command follows all the rows, and then the drawer opens.
				RCHUtility.printRefoundPayment();
				openCashDrawer();
			}
		} catch (PosException pe) {
			logException(pe, "printFiscalTicketRefound");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			reset();
		} catch (ConnectException ce) {
			manageConnectException(ce, "printFiscalTicketRefound");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "printFiscalTicketRefound");
			} catch (PosException pe) {
				logException(pe, "printFiscalTicketRefound");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("printFiscalTicketRefound", e.getMessage());
		}
	}

	@Override
	public void printFiscalTicketNotPayed(String description, double subTotal) {
		try {
			// inRow is cleared only if the not-payed closing succeeds; on any error the receipt
			// stays marked as open.
			RCHUtility.printFiscalTicketNotPayed(description, subTotal);
			inRow = false;
		} catch (ConnectException ce) {
			manageConnectException(ce, "printFiscalTicketNotPayed");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "printFiscalTicketNotPayed");
			} catch (PosException pe) {
				logException(pe, "printFiscalTicketNotPayed");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("printFiscalTicketNotPayed", e.getMessage());
		} catch (PosException pe) {
			logException(pe, "printFiscalTicketNotPayed");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
		}
	}

	@Override
	public void printFinancialReport() {
		try {
			// The report helper switches keys itself. If it fails midway, the printer may be left
			// in the X_KEY position.
			RCHUtility.printFinancialReport();
		} catch (ConnectException ce) {
			manageConnectException(ce, "printFinancialReport");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "printFinancialReport");
			} catch (PosException pe) {
				logException(pe, "printFinancialReport");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("printFinancialReport", e.getMessage());
		} catch (PosException pe) {
			logException(pe, "printFinancialReport");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
		}
	}

	@Override
	public void printFiscalClosing() {
		try {
			RCHUtility.printFiscalClosing();
		} catch (ConnectException ce) {
			manageConnectException(ce, "printFiscalClosing");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "printFiscalClosing");
			} catch (PosException pe) {
				logException(pe, "printFiscalClosing");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("printFiscalClosing", e.getMessage());
		} catch (PosException pe) {
			logException(pe, "printFiscalClosing");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
		}
	}

	/**
	 * Build webService URL: http://IPaddress/service.cgi
	 * 
	 * @throws MalformedURLException
	 */
	public void setUrlService() throws MalformedURLException {
		if (urlService == null) {
			// The URL is built only once. A later change to ipAddress is ignored until a
			// constructor clears urlService.
			urlService = new URL("http://" + this.ipAddress + "/service.cgi");
		}
	}

	/**
	 * The URL is set first because the clear and key commands below both post to it.
	 */
	private void initializeFiscalPrinter() throws IOException, ImpossibleModificationException {
		try {
			setUrlService();
			RCHUtility.clear();
			RCHUtility.setKey(REG_KEY);
		} catch (MalformedURLException me) {
			logError("initializeFiscalPrinter", me.getMessage());
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "initializeFiscalPrinter");
			} catch (PosException pe) {
				logException(pe, "initializeFiscalPrinter");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (PosException pe) {
            logException(pe, "initializeFiscalPrinter");
            ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
        }
	}

	/**
	 * This class implements the RCH service printer commands, posted as XML
	 * to the printer webservice
	 * 
	 */
	private static class RCHUtility {
		/**
		 * Set key position.
		 * 
		 * @param key
		 * @throws IOException
		 * @throws ImpossibleModificationException
		 * @throws PosException
		 */
		public static void setKey(String key) throws IOException, ImpossibleModificationException, PosException {
			// Xembly's add descends into the new element and up returns to its parent, so the
			// document is a Service root holding one cmd child whose text is the key.
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set(key).up()).xml();
			executeService(xmlInput);
		}

		private static void clear() throws IOException, ImpossibleModificationException, PosException {
			// The command text is an uppercase K; cancelTicket sends the lowercase form, and the
			// two are distinct commands.
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=K").up()).xml();
			executeService(xmlInput);
		}

		public static void printDailyDepartment() throws IOException, ImpossibleModificationException, PosException {
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=C501/$1").up()).xml();
			executeService(xmlInput);
		}

		public static void printDailyFinancial() throws IOException, ImpossibleModificationException, PosException {
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=C503/$1").up()).xml();
			executeService(xmlInput);
		}

		public static void printDailyTimeSchedule() throws IOException, ImpossibleModificationException, PosException {
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=C516/$1").up()).xml();
			executeService(xmlInput);
		}

		public static void printDailyIVA() throws IOException, ImpossibleModificationException, PosException {
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=C508/$1").up()).xml();
			executeService(xmlInput);
		}

		public static void printDailyOperators() throws IOException, ImpossibleModificationException, PosException {
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=C514/$1").up()).xml();
			executeService(xmlInput);
		}

		/**
		 * Sends four report commands in a fixed order between the X_KEY and REG_KEY positions. If
		 * any of them throws, the remaining reports and the return to REG_KEY are skipped.
		 */
		public static void printFinancialReport() throws IOException, ImpossibleModificationException, PosException {
			setKey(X_KEY);
			printDailyDepartment();
			printDailyFinancial();
			printDailyIVA();
			printDailyOperators();
			setKey(REG_KEY);
		}

		/**
		 * After the closing command, the printer is cleared and returned to REG_KEY, the same
		 * state that initialization leaves it in.
		 */
		private static void printFiscalClosing() throws IOException, ImpossibleModificationException, PosException {
			setKey(Z_KEY);
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=C10").up()).xml();
			executeService(xmlInput);
			clear();
			setKey(REG_KEY);
		}

		private static void printRow(TicketItem ticketItem) throws IOException, ImpossibleModificationException, PosException {
			// Price goes to the printer as an integer count of hundredths, rounded, so 2.30 is sent as 230.
			long _unitPrice = Math.round(ticketItem.unitPriceDouble * 100);
			String xmlInput = new Xembler(
					new Directives().add("Service").add("cmd").set("=R" + ticketItem.vatRate + "/$" + _unitPrice + "/("
							+ ticketItem.description + ")/*" + ticketItem.quantityDouble).up())
									.xml();
			executeService(xmlInput);
		}

		private static void printDiscount(TicketItem ticketItem, String discountDescription)
				throws IOException, ImpossibleModificationException, PosException {
			// The discount command carries only the rate and a label, so the printer applies it to
			// the row sent just before.
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd")
					.set("=%/*" + ticketItem.discountRate + "/(" + discountDescription + ")").up()).xml();
			executeService(xmlInput);
		}

		/**
		 * @param fiscalCode
		 * @throws IOException
		 * @throws ImpossibleModificationException
		 * @throws PosException
		 */
		private static void printFiscalCode(String fiscalCode)
				throws IOException, ImpossibleModificationException, PosException {
			// The fiscal code is placed inside parentheses after a fixed prefix, as a single
			// command.
			String xmlInput = new Xembler(
					new Directives().add("Service").add("cmd").set("=\"/?C/(" + fiscalCode + ")").up()).xml();
			executeService(xmlInput);
		}

		private static void printFiscalTicketPayments(String type, double payed)
				throws IOException, ImpossibleModificationException, PosException {
			// Converts the amount to rounded hundredths and takes the payment type from the text
			// after the first "|". For example, "CARD|3" with 29.90 sends "=T3/$2990". With no
			// "|", indexOf gives -1, index becomes 0 and type "1" is used. A trailing "|" gives an
			// empty type.
			double rounded_payed = Math.round(payed * 100);
			int amount = (int) rounded_payed;
			int index = type.indexOf("|") + 1;
			String _type;
			if (index == 0) {
				_type = "1"; // Cash
			} else {
				_type = type.substring(index);
			}
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=T" + _type + "/$" + amount).up()).xml();
			executeService(xmlInput);
		}

		private static void setPersonalizedPayment(PaymentItem paymentItem)
				throws IOException, ImpossibleModificationException, PosException {
			// The PaymentItem fields are concatenated in a fixed order, each behind its own marker
			// character. setPaymentList sends this command only while the printer is in the
			// PRG_KEY position.
			String _index = paymentItem.index;
			String _rest = paymentItem.rest;
			String _inCashDesk = paymentItem.inCashDesk;
			String _onCredit = paymentItem.onCredit;
			String _openCashDrawer = paymentItem.openCashDrawer;
			String _mandatoryImport = paymentItem.mandatoryImport;
			String _paymentName = paymentItem.paymentName;
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set(">T" + _index + "/?A/$" + _rest + "/&"
					+ _inCashDesk + "/[" + _onCredit + "/]" + _openCashDrawer + "/^"+ _mandatoryImport+"/(" + _paymentName + ")").up()).xml();
			executeService(xmlInput);
		}

		private static void printFiscalTicketNotPayed(String description, double subTotal)
				throws IOException, ImpossibleModificationException, PosException {
			// Works like the payment command, but the default type is "2". The description is used
			// only to find the type after "|" and is not printed.
			double rounded_amount = Math.round(subTotal * 100);
			int _amount = (int) rounded_amount;
			int index = description.indexOf("|") + 1;
			String _paymentType;
			if (index == 0) {
				_paymentType = "2"; // on credit
			} else {
				_paymentType = description.substring(index);
			}
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=T" + _paymentType + "/$" + _amount).up())
					.xml();
			executeService(xmlInput);
		}

		private static void openCashDrawer() throws IOException, ImpossibleModificationException, PosException {
			// The drawer opens with one fixed command and no amount.
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=C86").up()).xml();
			executeService(xmlInput);
		}

		private static void noFiscalTicket() throws IOException, ImpossibleModificationException, PosException {
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=o").up()).xml();
			executeService(xmlInput);
		}

		private static void printText(String text) throws IOException, ImpossibleModificationException, PosException {
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=\"/(" + text + ")").up()).xml();
			executeService(xmlInput);
		}

		private static void beginTicketRefound() throws IOException, ImpossibleModificationException, PosException {
			// After the first cmd, up returns to Service, so the second cmd is added as a sibling.
			// The header text line and the refund command therefore travel in one POST.
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=\"/?A/(SCONTRINO SENZA VALORE FISCALE)").up()
					.add("cmd").set("=r").up()).xml();
			executeService(xmlInput);
		}

		private static void printTicketRefound(double refound, String description, int department)
				throws IOException, ImpossibleModificationException, PosException {
			// The refund amount is rounded to hundredths in the same way as payments. The
			// department value comes from the refund's VAT rate.
			double rounded_amount = Math.round(refound * 100);
			int amount = (int) rounded_amount;
			String xmlInput = new Xembler(
					new Directives().add("Service").add("cmd").set("=R" + department + "/$" + amount + "/(" + description + ")").up())
							.xml();
			executeService(xmlInput);
		}

		private static void printRefoundPayment() throws IOException, ImpossibleModificationException, PosException {
			// The refund payment sends only a type with no amount.
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=T1").up()).xml();
			executeService(xmlInput);
		}

		private static void cancelTicket() throws ImpossibleModificationException, IOException, PosException {
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("=k").up()).xml();
			executeService(xmlInput);
		}

		public static String config() throws IOException, ImpossibleModificationException, PosException {
			// Unlike the other helpers, this one returns the raw response text to the caller.
			String xmlInput = new Xembler(new Directives().add("Service").add("cmd").set("<</?C").up()).xml();
			return executeService(xmlInput);
		}

		/**
		 * Post xmlInput to printer webservice
		 * 
		 * @param xmlInput
		 */
		private static String executeService(String xmlInput) throws IOException, PosException {
			// Create a connection object
			URLConnection connection = urlService.openConnection();

			HttpURLConnection httpConn = (HttpURLConnection) connection;

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[xmlInput.length()];

			buffer = xmlInput.getBytes(StandardCharsets.UTF_8);
			bout.write(buffer);
			byte[] byteArray = bout.toByteArray();

			// Content-Length is the UTF-8 byte count, not the character count, so a description
			// containing "è" counts that character as two bytes.
			httpConn.setRequestProperty("Content-Length", String.valueOf(byteArray.length));
			httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);

			// The body is written and its stream closed before reading. getInputStream throws
			// IOException for an HTTP error status, and that exception reaches the callers'
			// IOException handling.
			OutputStream out = httpConn.getOutputStream();
			out.write(byteArray);
			out.close();

			// Read the return input stream
			String outputString;
			// The reader uses the platform default charset. Lines are joined without separators,
			// so checkResponse searches a single string.
			try (InputStreamReader isr = new InputStreamReader(httpConn.getInputStream());
					BufferedReader br = new BufferedReader(isr)) {
				outputString = br.lines().collect(Collectors.joining());
			} finally {
				// The connection is released even when reading fails, and before the response is
				// checked.
				httpConn.disconnect();
			}
			// A printer status flag becomes a PosException here, after the transport has already
			// succeeded.
			checkResponse(outputString);

			return outputString;
		}

		/**
		 * Checks the service response for printer error flags
		 * 
		 * @param xmlResponse
		 * @throws PosException
		 */
		private static void checkResponse(String xmlResponse) throws PosException {
			// The four tags are checked in this order, and the first nonzero value wins. paperEnd
			// maps to WARNING_CODE_5, coverOpen to WARNING_CODE_1, and errorCode or printerError
			// to PRINTER_GENERIC_ERROR.
			ArrayList<String> toFind = new ArrayList<String>();
			toFind.add("<errorCode>");
			toFind.add("<printerError>");
			toFind.add("<paperEnd>");
			toFind.add("<coverOpen>");

			for (int i = 0; i < toFind.size(); i++) {
				// The value is the text between the opening tag and its closing tag. For
				// "<paperEnd>1</paperEnd>", the text after "<paperEnd>" is searched for
				// "</paperEnd>" and parses to 1.
				int beginIndex = xmlResponse.indexOf(toFind.get(i)) + toFind.get(i).length();
				String partial = xmlResponse.substring(beginIndex);
				int endIndex = partial.indexOf(toFind.get(i).replace("<", "</"));
				int result = Integer.parseInt(partial.substring(0, endIndex));
				if (result != 0) {
					switch (i) {
					case 2:
						throw new PosException(PosMessage.WARNING_CODE_5);
					case 3:
						throw new PosException(PosMessage.WARNING_CODE_1);
					default:
						throw new PosException(PosMessage.PRINTER_GENERIC_ERROR);
					}
				}
			}
		}

	}

	@Override
	public void setPaymentList(String[] paymentList) {
		try {
			if (paymentList != null && paymentList.length > 0) {
				// All payment items are built before the printer leaves REG_KEY. An error while
				// programming them skips the final switch back to REG_KEY.
				ArrayList<String[]> dataToPrint = arrayToRows(paymentList, NUMBER_OF_FIELDS_IN_SET_PAYMENT_LIST);
				List<PaymentItem> paymentItems = new ArrayList<PaymentItem>();
				for (String[] row : dataToPrint) {
					paymentItems.add(createPaymentItem(row));
				}
				RCHUtility.setKey(PRG_KEY);

				for (PaymentItem paymentItm : paymentItems) {
					RCHUtility.setPersonalizedPayment(paymentItm);
				}

				RCHUtility.setKey(REG_KEY);
			}
		} catch (PosException pe) {
			logException(pe, "setPaymentList");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
		} catch (ConnectException ce) {
			manageConnectException(ce, "setPaymentList");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "setPaymentList");
			} catch (PosException pe) {
				logException(pe, "setPaymentList");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("setPaymentList", e.getMessage());
		}
	}

	@Override
	public void printFiscalCode(String code) {
		try {
			// A null or empty code sends nothing.
			if (code != null && !code.isEmpty() && !code.equals("")) {
				RCHUtility.printFiscalCode(code);
			}
		} catch (ConnectException ce) {
			manageConnectException(ce, "printFiscalCode");
		} catch (UnknownHostException | UncheckedIOException ex) {
			try {
				manageUnknownHostException(ex, "printFiscalCode");
			} catch (PosException pe) {
				logException(pe, "printFiscalCode");
				ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
			}

		} catch (ImpossibleModificationException | IOException e) {
			logError("printFiscalCode", e.getMessage());
		} catch (PosException pe) {
			logException(pe, "printFiscalCode");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
		}
	}

	/**
	 * Printer flags are reported here and not rethrown, so the refund loop in
	 * printFiscalTicketRefound continues. Transport errors still propagate to it.
	 */
	protected void executeTicketRefound(TicketRefound ticketRefound) throws IOException, ImpossibleModificationException {
		try {
			RCHUtility.printTicketRefound(ticketRefound.priceDouble, ticketRefound.description, ticketRefound.vatRate);
		} catch (PosException pe) {
			logException(pe, "executeTicketRefound");
			ClientConnection.getInstance().sendMessage(pe.errorMessage().printer(this.name));
		}
	}

	/**
	 * A connection failure is logged and sent to the client as ERROR_CODE_10 with the exception
	 * text, and is not rethrown.
	 */
	private void manageConnectException(ConnectException ce, String method) {
		logError(method, ce.getMessage());
		ClientConnection.getInstance().sendMessage(
				PosMessage.ERROR_CODE_10.printer(this.name).text(ce.getMessage()));
	}

	/**
	 * Always throws after logging, so every caller wraps this call to send the resulting message
	 * to the client.
	 */
	private void manageUnknownHostException(Exception ue, String method) throws PosException {
		logError(method, ue.getMessage());
		throw new PosException(PosMessage.CANNOT_FIND_PRINTER_HOST.printer(this.name));
	}

}
