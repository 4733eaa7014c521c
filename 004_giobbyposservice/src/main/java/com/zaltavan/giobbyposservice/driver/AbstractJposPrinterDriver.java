/*
 * Base JavaPOS driver for a fiscal printer plus an optional cash drawer, turning service-level
 * calls into FiscalPrinter and CashDrawer operations and reporting outcomes to the client through
 * ClientConnection messages tagged with the driver name. start stops any open session, loads
 * native libraries, then opens, claims and enables the printer, reads its decimal places into the
 * amount and quantity factors, and opens the drawer; the active flag gates most printing methods.
 * A sale runs in order: printFiscalTicketRows opens a receipt, prints items and the subtotal and
 * records printTicketRowsSuccess and ticketTotal, which printFiscalTicketPayments or
 * printFiscalTicketNotPayed then read before closing the receipt. Failures inside a receipt mostly
 * end in reset(), and subclasses supply the refund steps, the IP property name and optional
 * subtotal adjustment support.
 */
package com.zaltavan.giobbyposservice.driver;

import com.zaltavan.giobbyposservice.ClientConnection;
import com.zaltavan.giobbyposservice.Log;
import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jpos.CashDrawer;
import jpos.FiscalPrinter;
import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * Registered as its own status, output-complete and error listener, so JavaPOS events from the
 * wrapped printer arrive at the three callbacks below and are relayed to the client.
 */
public abstract class AbstractJposPrinterDriver extends AbstractPrinterDriver implements StatusUpdateListener,
        OutputCompleteListener, ErrorListener {
    
    protected static final String CONTANTI = "CONTANTI";
    
    protected static final String ABBUONO = "ABBUONO";
    
    /**
     * Used both as the description of the subtotal discount for an underpaid total and as the
     * payment type when a receipt is closed for a missing amount.
     */
    protected static final String MISSING_AMOUNT_DESCRIPTION = "ABBUONI2";
    
    /**
     * Status codes from StatusUpdateEvent that are forwarded to the client; a status absent from
     * this map is logged but not sent.
     */
    private final static Map<Integer,PosMessage> WARNING_CODES = new HashMap<Integer,PosMessage>();
    /**
     * Log text per status code, with the same keys as WARNING_CODES, so an unmapped status is
     * logged as null.
     */
    private final static Map<Integer,String> WARNING_MESSAGES = new HashMap<Integer,String>();
    
    static {
        WARNING_CODES.put(FiscalPrinterConst.FPTR_SUE_COVER_OK, PosMessage.WARNING_CODE_0);
        WARNING_CODES.put(FiscalPrinterConst.FPTR_SUE_COVER_OPEN, PosMessage.WARNING_CODE_1);
        WARNING_CODES.put(FiscalPrinterConst.FPTR_SUE_JRN_EMPTY, PosMessage.WARNING_CODE_2);
        WARNING_CODES.put(FiscalPrinterConst.FPTR_SUE_JRN_NEAREMPTY, PosMessage.WARNING_CODE_3);
        WARNING_CODES.put(FiscalPrinterConst.FPTR_SUE_JRN_PAPEROK, PosMessage.WARNING_CODE_4);
        WARNING_CODES.put(FiscalPrinterConst.FPTR_SUE_REC_EMPTY, PosMessage.WARNING_CODE_5);
        WARNING_CODES.put(FiscalPrinterConst.FPTR_SUE_REC_NEAREMPTY, PosMessage.WARNING_CODE_6);
        WARNING_CODES.put(FiscalPrinterConst.FPTR_SUE_REC_PAPEROK, PosMessage.WARNING_CODE_7);
        WARNING_CODES.put(2,  PosMessage.WARNING_CODE_8);
        
        WARNING_MESSAGES.put(FiscalPrinterConst.FPTR_SUE_COVER_OK, "Cover is OK");
        WARNING_MESSAGES.put(FiscalPrinterConst.FPTR_SUE_COVER_OPEN, "Cover is Open");
        WARNING_MESSAGES.put(FiscalPrinterConst.FPTR_SUE_JRN_EMPTY, "Jrn is Empty");
        WARNING_MESSAGES.put(FiscalPrinterConst.FPTR_SUE_JRN_NEAREMPTY, "Jrn is NearEmpty");
        WARNING_MESSAGES.put(FiscalPrinterConst.FPTR_SUE_JRN_PAPEROK, "Jrn is OK");
        WARNING_MESSAGES.put(FiscalPrinterConst.FPTR_SUE_REC_EMPTY, "Rec is Empty");
        WARNING_MESSAGES.put(FiscalPrinterConst.FPTR_SUE_REC_NEAREMPTY, "Rec is NearEmpty");
        WARNING_MESSAGES.put(FiscalPrinterConst.FPTR_SUE_REC_PAPEROK, "Rec is OK");
        WARNING_MESSAGES.put(2,  "Printer is idle");
    }
    
    /**
     * Created once per driver and reused across every start and stop cycle; only open, claim and
     * enable are repeated.
     */
    protected final FiscalPrinter fiscalprinter;

    /**
     * Stays null until cashDrawerLogicalName is called; while null, drawer opening, enabling and
     * release are all skipped.
     */
    protected CashDrawer cashDrawer;
    
    /**
     * When true, loadLibraries returns without loading anything.
     */
    protected boolean librariesLoaded = false;
    
    protected AbstractJposPrinterDriver(String name) {
        super(name);
        // Listeners are added here, before any open, so events are received for every later
        // session of this printer.
        fiscalprinter = new FiscalPrinter();
        fiscalprinter.addStatusUpdateListener(this);
        fiscalprinter.addErrorListener(this);
        fiscalprinter.addOutputCompleteListener(this);
        cashDrawer = null;
    }
    
    /**
     * Has no effect in this driver; the property name and address are ignored.
     */
    @Override
    public void ipAddress(String propertyName, String ipAddress) {
    }
    
    /**
     * Forwards error events raised by the fiscal printer to the client.
     * 
     * @param e 
     */
    @Override
    public void errorOccurred(ErrorEvent e)
    {
        // Both the basic and the extended error code go to the log and into the client text, sent
        // as ERROR_CODE_8.
        logError("Error event from printer: ({} - {})", e.getErrorCode(), e.getErrorCodeExtended());
        ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_8.printer(name).text("Error event from printer: ("+e.getErrorCode()+" - "+e.getErrorCodeExtended()+")"));
    }
    
    //stampa assincrona
    @Override
    public void outputCompleteOccurred(OutputCompleteEvent e)
    {
        // The output ID in the event tells which asynchronous output has finished; it is sent to
        // the client under ERROR_CODE_9.
        logInfo("Output complete occurred, completed async output n. {}", e.getOutputID());
        ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_9.printer(name).text("Output complete occurred, completed async output n. "+e.getOutputID()));
    }
    
    @Override
    public void statusUpdateOccurred(StatusUpdateEvent e) {
        logInfo("Status update event: {}", WARNING_MESSAGES.get(e.getStatus()));
        // Only mapped statuses reach the client, with the raw numeric status in the text.
        if (WARNING_CODES.containsKey(e.getStatus())) {
            ClientConnection.getInstance().sendMessage(WARNING_CODES.get(e.getStatus()).printer(name).text("Status update event: "+e.getStatus()));
        }
    }
    
    @Override
    public void cashDrawerLogicalName(String cashDrawerLogicalName) {
        // Storing the name and creating the drawer object here is what turns drawer handling on;
        // the drawer itself is opened only by the next start.
        this.cashDrawerLogicalName = cashDrawerLogicalName;
        cashDrawer = new CashDrawer();
    }
    
    @Override
    public void start() {
        //se è attivo devo prima resetarlo
        stop();
        
        // Because stop runs first, the client always receives PRINTER_STOPPED (or ERROR_CODE_7)
        // before the result of this start.
        logInfo("0 - opening logical device : ");
        try {
            // The chain short-circuits: a failed library load skips all device work and a failed
            // printer step skips the drawer, each failing step having already sent its own error;
            // active becomes true only if every step succeeds.
            if (!active && loadLibraries() && initializeFiscalPrinter() && initializeCashDrawer()) {
                active = true;
            } else if (!active) {
                try {
                    releaseFiscalPrinter();
                } catch (JposException e) {
                    logException(e, "start");
                }
            }
        } catch (PosException ex) {
            // A PosException ends start without PRINTER_STARTED; the exception's own message is
            // forwarded instead.
            Log.error("Error inizializing driver: {}", ex.errorMessage().text());
            ClientConnection.getInstance().sendMessage(ex.errorMessage().printer(name));
            return;
        }
        // Reached both on success and after a failed step that raised no PosException; in the
        // latter case active stays false and the client has already received that step's error.
        ClientConnection.getInstance().sendMessage(PosMessage.PRINTER_STARTED.printer(name));
    }
    
    // The printer is released only when it is open and enabled.
    private void releaseFiscalPrinter() throws JposException {
        if (fiscalprinter.getState() != JposConst.JPOS_S_CLOSED && fiscalprinter.getDeviceEnabled()) {
            logInfo("Release printer");
            // The claim is released before close, reversing the open, claim and enable order used
            // in enableFiscalPrinter.
            fiscalprinter.release();
            fiscalprinter.close();
        }
    }
    
    /**
     * Skipped once librariesLoaded is true; otherwise each name from libraries() is loaded in
     * order, and the first failure of any kind, including an Error such as UnsatisfiedLinkError,
     * sends LIBRARY_NOT_LOADED and returns false, leaving the remaining names unloaded.
     */
    private boolean loadLibraries() throws PosException {
        if (!librariesLoaded) {
            for (String library : libraries()) {
                try {
                    logInfo("Loading system library: {}", library);
                    System.loadLibrary(library);
                } catch (Throwable t) {
                    Log.error("Error inizializing driver: {}", t.getMessage());
                    ClientConnection.getInstance().sendMessage(PosMessage.LIBRARY_NOT_LOADED.printer(name).text(t.getMessage()));
                    return false;
                }
            }
            return true;
        }
        return true;
    }
    
    private boolean initializeFiscalPrinter() {
        // Each step runs only if the one before succeeded; setFiscalPrinterCheckTotal never
        // returns false, so the result rests on enabling and reading the decimal factors.
        return enableFiscalPrinter() && initializeDecimalFactors() && setFiscalPrinterCheckTotal();
    }
    
    /**
     * Open, claim with a 1000 ms timeout, then enable, the order JavaPOS requires; a failure at
     * any step is classified by manageInitializeException and returns false, and the device may be
     * left open or claimed for releaseFiscalPrinter to handle.
     */
    protected boolean enableFiscalPrinter() {
        try {
            logInfo("1FP - Fiscal Printer : {}", fiscalPrinterLogicalName);
            fiscalprinter.open(fiscalPrinterLogicalName);
            logInfo("2FP - Fiscal Printer claiming");
            fiscalprinter.claim(1000);
            logInfo("3FP - Fiscal Printer enabling");
            fiscalprinter.setDeviceEnabled(true);
            return true;
        } catch (JposException e) {
            manageInitializeException(e, "enableFiscalPrinter");
            return false;
        }
    }
    
    /**
     * Turns decimal-place counts into multipliers: 2 amount decimal places give
     * amountDecimalFactor 100, so an amount of 19.99 is later sent as 1999; a count of zero or
     * less leaves the current factor unchanged.
     */
    protected boolean initializeDecimalFactors() {
        try {
            int temp = fiscalprinter.getAmountDecimalPlace();
            Log.info("Amount decimal place: {}", temp);
            if (temp > 0) {
                amountDecimalFactor = Math.pow(10d, temp);
            }
            temp = fiscalprinter.getQuantityDecimalPlaces();
            if (temp > 0) {
                quantityDecimalFactor = Math.pow(10d, temp);
            }
            Log.info("Amount decimal factor: {}", amountDecimalFactor);
            Log.info("Quantity decimal factor: {}", quantityDecimalFactor);
            return true;
        } catch (JposException e) {
            manageInitializeException(e, "initializeDecimalFactors");
            return false;
        }
    }
    
    protected boolean setFiscalPrinterCheckTotal() {
        try {
            // With check total on, the printer compares the totals passed by the application with
            // its own.
            fiscalprinter.setCheckTotal(true);
            return true;
        } catch (JposException e) {
            // a printer without total check support is still usable
            logException(e, "setFiscalPrinterCheckTotal");
            return true;
        }
    }
    
    /**
     * Returns true when no drawer is configured, so a missing drawer never blocks start; otherwise
     * it follows enableFiscalPrinter with the same 1000 ms claim timeout.
     */
    protected boolean initializeCashDrawer() {
        if (cashDrawer != null) {
            try {
                logInfo("1FP - Cash Drawer : ");
                cashDrawer.open(cashDrawerLogicalName);
                logInfo("2FP - Cash Drawer claiming");
                cashDrawer.claim(1000);
                logInfo("3FP - Cash Drawer enabling");
                cashDrawer.setDeviceEnabled(true);
                return true;
            } catch (JposException e) {
                manageInitializeException(e, "initializeCashDrawer");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Logs the exception and picks the client message: device not found with extended code 0 gives
     * ERROR_CODE_10_1, an extended cover-open error gives ERROR_CODE_10_2, anything else
     * ERROR_CODE_10.
     */
    private void manageInitializeException(JposException e, String method) {
        logException(e, method);
        if (e.getErrorCode() == JposConst.JPOS_E_NOEXIST && e.getErrorCodeExtended() == 0) {
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_10_1.printer(name).text(e.getMessage()));
        } else if (e.getErrorCode() == JposConst.JPOS_E_EXTENDED && e.getErrorCodeExtended() == FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN) {
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_10_2.printer(name).text(e.getMessage()));
        } else {
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_10.printer(name).text(e.getMessage()));
        }
    }
    
    @Override
    public void stop() {
        try {
            if (active) {
                // PRINTER_STOPPED is sent even when the driver was not active.
                releaseFiscalPrinter();
                // The printer is released before the drawer; if releasing the printer throws, the
                // drawer is not released and active stays true.
                if (cashDrawer != null) {
                    logInfo("Release cash drawer");
                    cashDrawer.release();
                    cashDrawer.close();
                }
                // Cleared only after every release succeeded; a JposException skips both this and
                // PRINTER_STOPPED, sending ERROR_CODE_7 instead.
                active = false;
            }
            ClientConnection.getInstance().sendMessage(PosMessage.PRINTER_STOPPED.printer(name));
        } catch (JposException e) {
            logException(e, "stop");
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_7.printer(name).text(e.getMessage()));
        }
    }
    
    @Override
    public void reset() {
        try {
            //resetta stampante e la estae nel primo stato logico
            fiscalprinter.resetPrinter();
            // The fiscal receipt and refund paths end their failures with this call, so the client
            // then receives PRINTER_RESET, or ERROR_CODE_21 if the reset itself fails.
            ClientConnection.getInstance().sendMessage(PosMessage.PRINTER_RESET.printer(name));
        } catch (JposException e) {
            logException(e, "reset");
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_21.printer(name).text(e.getMessage()));
        }
    }
    
    @Override
    public void openCashDrawer() {
        // A no-op without a configured drawer; a failure to open is only logged and nothing is
        // sent to the client.
        if (cashDrawer != null) {
            try {
                cashDrawer.openDrawer();
            } catch (JposException e) {
                logException(e, "openCashDrawer");
            }
        }
    }
    
    @Override
    public void printNoFiscalTicket(String[] rows) {
        try {
            // Does nothing, with no message, when the driver is inactive or there are no rows;
            // each row becomes one printed line between the begin and end of the non-fiscal
            // document.
            if (active && rows != null && rows.length > 0) {
                fiscalprinter.beginNonFiscal();
                for (String row : rows) {
                    fiscalprinter.printNormal(1, row);
                }
                fiscalprinter.endNonFiscal();
            }
        } catch (JposException e) {
            logException(e, "printNoFiscalTicket");
            // Unlike the fiscal paths, no reset follows an error here.
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_11.printer(name).text(e.getMessage()));
        }
    }
    
    @Override
    public void printFiscalTicketRows(String[] ticketRows, double subtotal) {
        try {
            // The flat array is split into rows of NUMBER_OF_FIELDS_IN_TICKET_ITEM fields and all
            // rows are turned into items before the receipt opens, so a parse failure throws
            // PosException while printTicketRowsSuccess is still false.
            if (active && ticketRows != null && ticketRows.length > 0) {
                printTicketRowsSuccess = false;
                ArrayList<String[]> rows = arrayToRows(ticketRows, NUMBER_OF_FIELDS_IN_TICKET_ITEM);
                List<TicketItem> ticketItems = new ArrayList<TicketItem>();
                for (String[] row : rows) {
                    ticketItems.add(createTicketItem(row));
                }
                ticketTotal = 0;
                // Set to true just before beginFiscalReceipt, so from here on the flag also marks
                // an open receipt; the PosException handler relies on that to decide whether a
                // reset is needed.
                printTicketRowsSuccess = true;
                fiscalprinter.beginFiscalReceipt(true);
                for (TicketItem ticketItem : ticketItems) {
                    // A null item stops printing at that row, and the receipt is then discarded
                    // through the reset below.
                    if (ticketItem == null) {
                        printTicketRowsSuccess = false;
                        break;
                    }
                    // ticketTotal sums the prices of the rows printed so far; it is later used in
                    // mismatch logs and for the missing-amount closing in
                    // manageFiscalTicketPaymentException.
                    ticketTotal += ticketItem.price;
                    printTicket(ticketItem);
                }
                // A subtotal the printer rejects clears the flag, so printFiscalTicketPayments and
                // printFiscalTicketNotPayed will not run on this receipt.
                if (printTicketRowsSuccess && !printSubtotal(subtotal)) {
                    printTicketRowsSuccess = false;
                }
                if (!printTicketRowsSuccess) {
                    reset();
                }
            }
        } catch (JposException e) {
            logException(e, "printFiscalTicketRows");
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_13.printer(name).text(e.getMessage()));
            printTicketRowsSuccess = false;
            reset();
        } catch (PosException ex) {
            logException(ex, "printFiscalTicketRows");
            ClientConnection.getInstance().sendMessage(ex.errorMessage().printer(name));
            // A PosException raised before the receipt opened finds the flag false and needs no
            // reset; one raised while printing, for example from a discount row, finds it true and
            // resets.
            if (printTicketRowsSuccess) {
                printTicketRowsSuccess = false;
                reset();
            }
        }
    }
    
    /**
     * Subclasses can override this to change how one item is printed; the base version prints the
     * item line and then its discount, if any.
     */
    protected void printTicket(TicketItem ticketRow) throws JposException, PosException {
        printTicketRow(ticketRow);
        printTicketDiscount(ticketRow);
    }
    
    protected void printTicketRow(TicketItem ticketRow) throws JposException {
        // The price argument is 0; quantity, VAT rate, unit price and unit name come from the
        // parsed item.
        fiscalprinter.printRecItem(ticketRow.description, 0, ticketRow.quantity, ticketRow.vatRate, ticketRow.unitPrice, ticketRow.unitName);
    }
    
    protected void printTicketDiscount(TicketItem ticketRow) throws JposException, PosException {
        // A discount rate of 12.5 yields the description Sc. Prod. 12,5% because the Italian
        // number format uses a comma; discountAmount is deducted under the item's VAT rate.
        if (ticketRow.discountAmount > 0) {
            final String description = new StringBuilder("Sc. Prod. ").append(NumberFormat.getNumberInstance(Locale.ITALY).format(ticketRow.discountRate)).append('%').toString();
            fiscalprinter.printRecItemAdjustment(FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT, description, ticketRow.discountAmount, ticketRow.vatRate);
        }
    }
    
    private boolean printSubtotal(double subtotal) {
        // Converts to printer units with rounding: 19.99 times factor 100 is 1998.9999999999998 in
        // double arithmetic, and Math.round gives 1999 where a plain cast would give 1998.
        final long totalAmount = Math.round(subtotal * amountDecimalFactor);
        try {
            fiscalprinter.printRecSubtotal(totalAmount);
        } catch (JposException e) {
            // A bad item amount means the printer's total differs from the one sent and is
            // reported as ERROR_CODE_14; any other failure is ERROR_CODE_23, and in both cases the
            // caller resets.
            if (e.getErrorCode() == JposConst.JPOS_E_EXTENDED && e.getErrorCodeExtended() == FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT) {
                logError("printFiscalTicketRows: totale software diverso da totale scontrino - totale stampante: {} - totale ricevuto: {}", ticketTotal, totalAmount);
                ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_14.printer(name).text(e.getMessage()));
            } else {
                ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_23.printer(name).text(e.getMessage()));
            }
            return false;
        }
        return true;
    }
    
    @Override
    public void printFiscalTicketPayments(String[] payments) {
        // Only the JposException path can request a reset; a PosException is reported without one.
        boolean resetPrinter = false;
        // Holds the last payment row built, which manageFiscalTicketPaymentException uses to
        // compute the missing amount; it stays null if the failure came before the first row was
        // built.
        TicketPayment ticketPayment = null;
        try {
            // Runs only on a receipt whose rows and subtotal printed without error, as recorded by
            // printFiscalTicketRows.
            if (active && printTicketRowsSuccess && payments != null && payments.length > 0) {
                ArrayList<String[]> rows = arrayToRows(payments, NUMBER_OF_FIELDS_IN_TICKET_PAYMENT);
                for (String[] row : rows) {
                    ticketPayment = buildTicketPayment(row);
                    // the payment type may carry extra data after '|', only the part before it is printed
                    String type = ticketPayment.type;
                    // For a type such as CARTA|3 the printed type is CARTA; a type without a bar
                    // is used unchanged.
                    int index = type.indexOf("|");
                    if (index == -1) {
                        type = ticketPayment.type;
                    } else {
                        type = type.substring(0, index);
                    }
                    if (supportsSubtotalAdjustment()) {
                        // With adjustment support, an underpaid total is first reduced by a
                        // discount for the gap and then closed for exactly what was received:
                        // total 1000 and received 800 give a 200 adjustment and printRecTotal(800,
                        // 800).
                        if (ticketPayment.totalAmount > ticketPayment.receivedPayment) {
                            fiscalprinter.printRecSubtotalAdjustment(FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT, MISSING_AMOUNT_DESCRIPTION, ticketPayment.totalAmount - ticketPayment.receivedPayment);
                            fiscalprinter.printRecTotal(ticketPayment.receivedPayment, ticketPayment.receivedPayment, type);
                        } else {
                            fiscalprinter.printRecTotal(ticketPayment.totalAmount, ticketPayment.receivedPayment, type);
                        }
                    } else {
                        // Without adjustment support, the total and the received amount are passed
                        // as given.
                        fiscalprinter.printRecTotal(ticketPayment.totalAmount, ticketPayment.receivedPayment, type);
                    }
                }
                // The receipt is closed only after every payment row has printed; false is the
                // print-header flag of endFiscalReceipt.
                fiscalprinter.endFiscalReceipt(false);
            }
        } catch (JposException e) {
            resetPrinter = manageFiscalTicketPaymentException(e, ticketPayment);
        } catch (PosException e) {
            logException(e, "printFiscalTicketPayments");
            ClientConnection.getInstance().sendMessage(e.errorMessage().printer(name));
        } finally {
            if (resetPrinter) {
                logError("printFiscalTicketPayments: not managed error, printer reset");
                reset();
            }
            // The drawer is opened in every outcome, after any reset, including when the guard
            // above let nothing print.
            openCashDrawer();
        }
    }
    
    /**
     * Subclasses return true to use the discount-and-close path for underpaid totals in
     * printFiscalTicketPayments.
     */
    protected boolean supportsSubtotalAdjustment() {
        return false;
    }
    
    /**
     * Returns whether the caller must reset. A wrong-state error is closed out as an unpaid
     * remainder: ticketTotal minus the received amount of the last row, for example 1500 minus
     * 1000 gives 500, is printed as a payment under MISSING_AMOUNT_DESCRIPTION and the receipt is
     * ended; a reset is requested only if that also fails.
     */
    protected boolean manageFiscalTicketPaymentException(JposException e, TicketPayment ticketPayment) {
        boolean resetPrinter = false;
        if (e.getErrorCode() == JposConst.JPOS_E_EXTENDED && e.getErrorCodeExtended() == FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE) {
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_15.printer(name).text(e.getMessage()));
            final long totalLoss = ticketPayment != null ? (ticketTotal - ticketPayment.receivedPayment) : ticketTotal;
            try {
                fiscalprinter.printRecTotal(totalLoss, totalLoss, MISSING_AMOUNT_DESCRIPTION);
                fiscalprinter.endFiscalReceipt(false);
            } catch (JposException ex) {
                resetPrinter = true;
                ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_16.printer(name).text(ex.getMessage()));
                logError("printFiscalTicketPayments: received payment < total amount, missing: {} - exception: ({},{})", totalLoss, ex.getErrorCode(), ex.getErrorCodeExtended());
            }
        } else {
            // Every other error requests a reset; a bad item amount also logs the printer total
            // against the received values, using 0 when no payment row exists.
            resetPrinter = true;
            if (e.getErrorCode() == JposConst.JPOS_E_EXTENDED && e.getErrorCodeExtended() == FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT) {
                ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_17.printer(name).text(e.getMessage()));
                logError("printFiscalTicketPayments: ticket total different from calculated total, printer total: {} received total:  {} payment total: {}", ticketTotal, ticketPayment != null ? ticketPayment.totalAmount : 0, ticketPayment != null ? ticketPayment.receivedPayment : 0);
            } else {
                ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_24.printer(name).text(e.getMessage()));
                logException(e, "printFiscalTicketPayments");
            }
        }
        return resetPrinter;
    }
    
    @Override
    public void printFiscalTicketRefound(String[] ticketRefoundRows, double total, String paymentType) {
        try {
            // The subclass begins the refund, handles each parsed row of
            // NUMBER_OF_FIELDS_IN_TICKET_REFOUND fields, then ends it; the drawer opens only when
            // all of these succeed.
            if (active && ticketRefoundRows != null && ticketRefoundRows.length > 0) {
                beginTicketRefound(ticketRefoundRows, total, paymentType);
                for (String[] row : arrayToRows(ticketRefoundRows, NUMBER_OF_FIELDS_IN_TICKET_REFOUND)) {
                    executeTicketRefound(new TicketRefound(row));
                }
                endTicketRefound(ticketRefoundRows, total, paymentType);
                openCashDrawer();
            }
        } catch (JposException e) {
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_25.printer(name).text(e.getMessage()));
            logException(e, "printFiscalTicketRefound");
            // Any failure, whether from the printer or from row parsing, resets the printer and
            // discards a partly printed refund.
            reset();
        } catch (PosException e) {
            logException(e, "printFiscalTicketRefound");
            ClientConnection.getInstance().sendMessage(e.errorMessage().printer(name));
            reset();
        }
    }
    
    /**
     * Run once before the rows, with the same raw array, total and payment type that
     * endTicketRefound receives.
     */
    protected abstract void beginTicketRefound(String[] rows, double total, String paymentType) throws JposException;
    
    /**
     * Called once per parsed refund row, in array order.
     */
    protected abstract void executeTicketRefound(TicketRefound refound) throws JposException;
    
    /**
     * Called after all rows; a failure here is also followed by a reset through the handlers
     * above.
     */
    protected abstract void endTicketRefound(String[] rows, double total, String paymentType) throws JposException;
    
    @Override
    public void printFiscalTicketNotPayed(String description, double amount) {
        // the description may carry extra data after '|', only the part before it is printed
        int index = description != null ? description.indexOf("|") : -1;
        // The cut happens before the empty check, so a description that starts with a bar becomes
        // empty and nothing is printed.
        if (index != -1) {
            description = description.substring(0, index);
        }
        
        try {
            if (active && printTicketRowsSuccess && description != null && !description.isEmpty()) {
                // Longer descriptions are cut to DESCRIPTION_MAX characters; the amount is scaled
                // and rounded like the subtotal, so 5.5 with factor 100 sends 550.
                if (description.length() > DESCRIPTION_MAX) {
                    description = description.substring(0, DESCRIPTION_MAX);
                }
                fiscalprinter.printRecNotPaid(description, Math.round(amount * amountDecimalFactor));
                // Closes the receipt left open by printFiscalTicketRows, as an alternative to
                // printFiscalTicketPayments.
                fiscalprinter.endFiscalReceipt(false);
            }
        } catch (JposException e) {
            // Errors here are only reported; no reset and no drawer opening follow.
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_6.printer(name).text(e.getMessage()));
            logException(e, "printFiscalTicketNotPayed");
        }
    }
    
    @Override
    public void printFinancialReport() {
        try {
            // Prints the X report, a reading that leaves the day's totals open; an error is
            // reported without a reset.
            fiscalprinter.printXReport();
        } catch (JposException e) {
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_19.printer(name).text(e.getMessage()));
            logException(e, "printFinancialReport");
        }
    }
    
    @Override
    public void printFiscalClosing() {
        try {
            // Prints the Z report, the daily fiscal closing; as with the X report, an error is
            // only reported.
            fiscalprinter.printZReport();
        } catch (JposException e) {
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_20.printer(name).text(e.getMessage()));
            logException(e, "printFiscalClosing");
        }
    }
    
    @Override
    public void printFiscalCode(String fiscalCode) {
        try {
            // Any failure is sent as NOT_SUPPORTED_FISCAL_CODE, whatever its error code and
            // without the printer name attached.
            fiscalprinter.printRecTaxID(fiscalCode);
        } catch (JposException e) {
            ClientConnection.getInstance().sendMessage(PosMessage.NOT_SUPPORTED_FISCAL_CODE);
            logException(e, "printFiscalCode");
        }
    }
    
    /**
     * Declared abstract again so every concrete JavaPOS driver must supply its IP address property
     * name.
     */
    @Override
    protected abstract String getIpAddressPropertyName();
    
    /**
     * The log line reads name - method JposException: (code - extended), with both codes passed as
     * placeholder arguments.
     */
    protected final void logException(JposException e, String method) {
        Log.error(new StringBuilder(name).append(" - ").append(method).append(" JposException: ({} - {})").toString(), e.getErrorCode(), e.getErrorCodeExtended());
    }
    
    protected final void executeDirectIO(String commandName) throws JposException {
        // Sends the command name as the data buffer, with command 0 and a one-element
        // command-number array; anything the device writes back into them is discarded.
        int commandNumber[] = { 0 };
        StringBuffer data = new StringBuffer(commandName);
        fiscalprinter.directIO(0, commandNumber, data);
    }
}
