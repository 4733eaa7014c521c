/*
 * Drives the four EPSON devices in turn through their JavaPOS controls: fiscal printer, cash
 * drawer, line display and electronic journal. Each control goes through open, claim and
 * setDeviceEnabled, makes its own calls, and is closed before the next one is opened. The printer
 * part first shows an item refused outside a receipt, then prints a two-item cash sale and an X
 * report. The journal part writes today's documents to a temporary file and echoes them.
 */
package epson.example;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import jpos.CashDrawer;
import jpos.ElectronicJournal;
import jpos.ElectronicJournalConst;
import jpos.FiscalPrinter;
import jpos.FiscalPrinterConst;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.LineDisplayConst;

/**
 * Opens each EPSON service through its JavaPOS control, from the entries of jpos.xml, and uses it.
 * Run with -Djpos.config.regPopulatorClass=jpos.config.simple.xml.SimpleXmlRegPopulator
 * -Djpos.config.populatorFile=006_epson/example/jpos.xml and java.library.path holding
 * libepsonDriverV49.
 */
public class EpsonExample
{
	public static void main(String[] args) throws Exception {
	    FiscalPrinter printer = new FiscalPrinter();
	    printer.open("EpsonFiscalPrinter");
	    // The device must be claimed before it can be enabled; enabling an unclaimed printer is
	    // refused as illegal.
	    printer.claim(1000);
	    printer.setDeviceEnabled(true);
	    try {
	        // With no receipt open the item is refused with the extended code for wrong state, and
	        // the catch lets the run go on.
	        printer.printRecItem("Bread", 15000, 1000, 1, 0, "");
	    } catch (JposException e) {
	        System.out.println("Item before beginFiscalReceipt refused: " + e.getMessage() + ", error code " + e.getErrorCode() + ", extended " + e.getErrorCodeExtended());
	    }
	    // Amounts are in ten-thousandths and quantities in thousandths: 15000 prints as 1.50, and
	    // 24000 for quantity 2000 is 2.000 x 1.20. That makes the subtotal 39000 (3.90), and
	    // paying 50000 (5.00) leaves 1.10 change.
	    printer.beginFiscalReceipt(true);
	    printer.printRecItem("Bread", 15000, 1000, 1, 0, "");
	    printer.printRecItem("Milk", 24000, 2000, 1, 0, "");
	    printer.printRecSubtotal(39000);
	    printer.printRecTotal(39000, 50000, "CASH");
	    // Ending the paid receipt returns the printer to monitor state, and printXReport is
	    // refused until it does.
	    printer.endFiscalReceipt(false);
	    printer.printXReport();
	    String[] number = new String[1], total = new String[1];
	    // getData returns its answer in the first element of the string array.
	    printer.getData(FiscalPrinterConst.FPTR_GD_RECEIPT_NUMBER, new int[1], number);
	    printer.getData(FiscalPrinterConst.FPTR_GD_DAILY_TOTAL, new int[1], total);
	    System.out.println("Receipts: " + number[0] + ", daily total: " + total[0] + ", printer state: " + printer.getPrinterState());
	    printer.close();

	    CashDrawer drawer = new CashDrawer();
	    drawer.open("EpsonCashDrawer");
	    drawer.claim(1000);
	    drawer.setDeviceEnabled(true);
	    drawer.openDrawer();
	    System.out.println("Drawer opened: " + drawer.getDrawerOpened());
	    drawer.waitForDrawerClose(100, 1000, 100, 100);
	    System.out.println("Drawer opened after waitForDrawerClose: " + drawer.getDrawerOpened());
	    drawer.close();

	    LineDisplay display = new LineDisplay();
	    display.open("EpsonLineDisplay");
	    display.claim(1000);
	    display.setDeviceEnabled(true);
	    display.clearText();
	    display.displayTextAt(0, 0, "Bread Milk", LineDisplayConst.DISP_DT_NORMAL);
	    display.displayTextAt(1, 0, "TOTAL 3.90", LineDisplayConst.DISP_DT_NORMAL);
	    System.out.println("Display shows 2 rows of " + display.getColumns());
	    display.close();

	    ElectronicJournal journal = new ElectronicJournal();
	    journal.open("EpsonElectronicJournal");
	    journal.claim(1000);
	    journal.setDeviceEnabled(true);
	    String[] today = new String[1];
	    // The marker for the current date and time with no session number is then used as both
	    // ends of queryContent's range.
	    journal.retrieveMarkerByDateTime(ElectronicJournalConst.EJ_MT_DOCUMENT, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), "", today);
	    File content = File.createTempFile("journal", ".txt");
	    // createTempFile only reserves a unique name; the file is deleted because queryContent
	    // refuses a path that already exists.
	    content.delete();
	    journal.queryContent(content.getPath(), today[0], today[0]);
	    System.out.println("Journal content of " + today[0] + ":");
	    for (String line : Files.readAllLines(content.toPath())) System.out.println("  " + line.trim());
	    content.delete();
	    journal.close();
	}
}
