/*
 * Takes each EPSON service through normal use and checks what reached the device by reading the
 * device output file between deviceMark and deviceSince. The fiscal printer tests also compare the
 * daily total before and after a sale. The journal test sells first and then reads that sale back
 * from the journal.
 */
package epson;

import static jpos.FiscalPrinterConst.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jpos.CashDrawer;
import jpos.ElectronicJournal;
import jpos.ElectronicJournalConst;
import jpos.FiscalPrinter;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.LineDisplayConst;

import org.junit.Test;

/**
 * Each service through its JavaPOS control and the device stand-in.
 */
public class EpsonServicesTest extends JposDevices
{

	@Test
	public void fiscalPrinterPrintsAReceiptAndAnXReport() throws Exception {
	    FiscalPrinter printer = open(new FiscalPrinter(), "EpsonFiscalPrinter", true);
	    String[] before = new String[1], after = new String[1];
	    // The daily total builds up across tests, so only its rise is checked: before plus 39000
	    // must equal after.
	    printer.getData(FPTR_GD_DAILY_TOTAL, new int[1], before);
	    // Taking the mark before the sale makes deviceSince return only this test's output.
	    long mark = deviceMark();
	    sale(printer);
	    printer.printXReport();
	    assertEquals(FPTR_PS_MONITOR, printer.getPrinterState());
	    printer.getData(FPTR_GD_DAILY_TOTAL, new int[1], after);
	    assertEquals(Long.parseLong(before[0]) + 39000, Long.parseLong(after[0]));
	    String printed = deviceSince(mark);
	    // 15000 prints as 1.50, Milk's 24000 for 2000 as 2.000 x 1.20, and 39000 as 3.90; paying
	    // 5.00 leaves CHANGE 1.10.
	    for (String text : new String[] {"Bread", "1.50", "2.000 x 1.20", "Milk", "2.40", "CASH", "5.00", "3.90", "CHANGE", "1.10", "X REPORT"})
	        assertTrue(text + " in " + printed, printed.contains(text));
	}

	@Test
	public void aVoidedItemWithoutQuantityIsOneItem() throws Exception {
	    FiscalPrinter printer = open(new FiscalPrinter(), "EpsonFiscalPrinter", true);
	    long mark = deviceMark();
	    printer.beginFiscalReceipt(true);
	    printer.printRecItem("Bread", 15000, 1000, 1, 15000, "");
	    // A void with quantity 0 counts as one item, so the 1.50 line is taken back as -1.50
	    // before the whole receipt is voided.
	    printer.printRecVoidItem("Bread", 15000, 0, FPTR_AT_AMOUNT_DISCOUNT, 0, 1);
	    printer.printRecVoid("VOID");
	    printer.endFiscalReceipt(false);
	    // (?s) lets .* run across the printed lines.
	    assertTrue(deviceSince(mark).matches("(?s).*VOID Bread +-1\\.50 .*RECEIPT VOIDED.*"));
	}

	@Test
	public void cashDrawerOpensAndIsWaitedShut() throws Exception {
	    CashDrawer drawer = open(new CashDrawer(), "EpsonCashDrawer", true);
	    drawer.openDrawer();
	    assertTrue(drawer.getDrawerOpened());
	    // The wait returns with the drawer shut, so getDrawerOpened turns false.
	    drawer.waitForDrawerClose(0, 1000, 10, 0);
	    assertFalse(drawer.getDrawerOpened());
	}

	@Test
	public void lineDisplayShowsTwoRows() throws Exception {
	    LineDisplay display = open(new LineDisplay(), "EpsonLineDisplay", true);
	    long mark = deviceMark();
	    display.clearText();
	    display.displayTextAt(0, 0, "Bread Milk", LineDisplayConst.DISP_DT_NORMAL);
	    display.displayTextAt(1, 0, "TOTAL 3.90", LineDisplayConst.DISP_DT_NORMAL);
	    // The last output line holds the whole display after the final write, each row padded to
	    // its width between bars.
	    String[] shown = deviceSince(mark).trim().split("\n");
	    assertTrue(shown[shown.length - 1].matches(".*\\|Bread Milk +\\|TOTAL 3.90 +\\|"));
	}

	@Test
	public void electronicJournalHandsOverTheReceipt() throws Exception {
	    // A sale first gives the journal something to hand over.
	    sale(open(new FiscalPrinter(), "EpsonFiscalPrinter", true));
	    ElectronicJournal journal = open(new ElectronicJournal(), "EpsonElectronicJournal", true);
	    String[] today = new String[1];
	    journal.retrieveMarkerByDateTime(ElectronicJournalConst.EJ_MT_DOCUMENT, new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()), "", today);
	    File content = File.createTempFile("journal", ".txt");
	    // The temporary file is deleted because queryContent refuses an existing path.
	    content.delete();
	    journal.queryContent(content.getPath(), today[0], today[0]);
	    List<String> lines = Files.readAllLines(content.toPath());
	    content.delete();
	    // Milk's amount of 24000 appears as 2.40 on its journal line.
	    assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.contains("Milk") && line.contains("2.40")));
	}

}
