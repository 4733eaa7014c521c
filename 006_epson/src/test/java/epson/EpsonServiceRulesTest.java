/*
 * Checks which calls the EPSON services refuse, in which state or with which argument, and the
 * error code and extended code they carry. Each test opens its control through JposDevices.open,
 * which records it so that closeAll shuts it after the test. refused runs one call and fails the
 * test unless the call throws with the expected codes. One test registers altered copies of
 * jpos.xml entries under new logical names to see how a capStatus or overridePrinter property
 * given as text, or left out, is read.
 */
package epson;

import static jpos.FiscalPrinterConst.*;
import static jpos.JposConst.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Enumeration;

import jpos.CashDrawer;
import jpos.ElectronicJournal;
import jpos.FiscalPrinter;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.LineDisplayConst;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;

import org.junit.Test;

/**
 * The rules the services check (states, arguments, error codes), through JavaPOS and the stand-in.
 */
public class EpsonServiceRulesTest extends JposDevices
{
	/**
	 * Lets a lambda that throws checked exceptions be handed to refused.
	 */
	interface Call { void run() throws Exception; }

	/**
	 * The AssertionError from fail is not a JposException, so it escapes the catch. An extended
	 * code of 0 means the extended code is not checked.
	 */
	static void refused(int code, int extended, Call call) throws Exception {
	    try {
	        call.run();
	        fail("not refused");
	    } catch (JposException e) {
	        assertEquals(code, e.getErrorCode());
	        if (extended != 0) assertEquals(extended, e.getErrorCodeExtended());
	    }
	}

	@Test
	public void fiscalPrinterStatesAndArguments() throws Exception {
	    FiscalPrinter printer = open(new FiscalPrinter(), "EpsonFiscalPrinter", false);
	    // After release, enabling is refused as illegal, because the device must be claimed first.
	    printer.release();
	    refused(JPOS_E_ILLEGAL, 0, () -> printer.setDeviceEnabled(true));
	    printer.claim(1000);
	    // Claimed but not enabled, the printer refuses the call as disabled rather than as being
	    // in the wrong state.
	    refused(JPOS_E_DISABLED, 0, () -> printer.beginFiscalReceipt(true));
	    printer.setDeviceEnabled(true);
	    // In monitor state the receipt calls are refused as being in the wrong state, while
	    // beginFixedOutput is refused as illegal.
	    refused(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE, () -> printer.printRecItem("Bread", 15000, 1000, 1, 0, ""));
	    refused(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE, () -> printer.printRecTotal(15000, 15000, "CASH"));
	    refused(JPOS_E_ILLEGAL, 0, () -> printer.beginFixedOutput(FPTR_S_RECEIPT, 0));

	    printer.beginFiscalReceipt(true);
	    refused(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE, () -> printer.beginFiscalReceipt(true));
	    refused(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE, () -> printer.printXReport());
	    // Inside the receipt, quantity 100 is refused as illegal, while 1000 is accepted on the
	    // next line.
	    refused(JPOS_E_ILLEGAL, 0, () -> printer.printRecItem("Bread", 15000, 1000, 100, 0, ""));
	    printer.printRecItem("Bread", 15000, 1000, 1, 0, "");
	    // The receipt cannot end before it is paid.
	    refused(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE, () -> printer.endFiscalReceipt(false));
	    // Paying 10000 of 15000 leaves 5000 due, so the state is total; the CARD payment of 5000
	    // then settles it and moves the state to ending.
	    printer.printRecTotal(15000, 10000, "CASH");
	    assertEquals(FPTR_PS_FISCAL_RECEIPT_TOTAL, printer.getPrinterState());
	    refused(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE, () -> printer.endFiscalReceipt(false));
	    printer.printRecTotal(15000, 5000, "CARD");
	    assertEquals(FPTR_PS_FISCAL_RECEIPT_ENDING, printer.getPrinterState());
	    refused(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE, () -> printer.printRecItem("Milk", 12000, 1000, 1, 0, ""));
	    printer.endFiscalReceipt(false);

	    // with checkTotal the printer compares the subtotal; a mismatch ends the sale, to be voided
	    printer.setCheckTotal(true);
	    printer.beginFiscalReceipt(true);
	    printer.printRecItem("Bread", 15000, 1000, 1, 0, "");
	    // 14000 against the 15000 sold is a bad item amount, and the printer is already in ending
	    // state; voiding and ending the receipt brings it back to monitor.
	    refused(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT, () -> printer.printRecSubtotal(14000));
	    assertEquals(FPTR_PS_FISCAL_RECEIPT_ENDING, printer.getPrinterState());
	    printer.printRecVoid("wrong amount");
	    printer.endFiscalReceipt(false);
	    assertEquals(FPTR_PS_MONITOR, printer.getPrinterState());
	}

	@Test
	public void cashDrawerStatesAndUnsupportedCalls() throws Exception {
	    CashDrawer drawer = open(new CashDrawer(), "EpsonCashDrawer", false);
	    // Both drawer calls need an enabled device.
	    refused(JPOS_E_DISABLED, 0, () -> drawer.openDrawer());
	    refused(JPOS_E_DISABLED, 0, () -> drawer.waitForDrawerClose(0, 0, 0, 0));
	    drawer.setDeviceEnabled(true);
	    // Even when enabled, these unsupported capabilities are refused as illegal.
	    refused(JPOS_E_ILLEGAL, 0, () -> drawer.setPowerNotify(JPOS_PN_ENABLED));
	    refused(JPOS_E_ILLEGAL, 0, () -> drawer.getCapStatisticsReporting());
	    refused(JPOS_E_ILLEGAL, 0, () -> drawer.updateFirmware("fw.bin"));
	    assertFalse(drawer.getDrawerOpened());
	    // With the drawer shut, waitForDrawerClose returns without error even with zero timings.
	    drawer.waitForDrawerClose(0, 0, 0, 0);
	}

	/** Registers a copy of the entry from under the name to, with prop set to value, or left out if null. */
	static void entryCopy(String from, String to, String prop, Object value) {
	    JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
	    JposEntry source = registry.getJposEntry(from);
	    JposEntry copy = new SimpleEntry();
	    for (Enumeration<?> names = source.getPropertyNames(); names.hasMoreElements();) {
	        String name = (String)names.nextElement();
	        // Skipping prop here is what lets it be left out, or added back below with a new
	        // value.
	        if (!name.equals(prop)) copy.addProperty(name, source.getPropertyValue(name));
	    }
	    // The copied logical name is replaced so that the copy sits next to the original entry
	    // instead of taking its place.
	    copy.modifyPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME, to);
	    if (value != null) copy.addProperty(prop, value);
	    registry.addJposEntry(copy);
	}

	@Test
	public void capStatusAndOverridePrinterAsTextOrLeftOut() throws Exception {
	    // capStatus given as the string "true" reads as true, and a missing capStatus reads as
	    // false.
	    entryCopy("EpsonCashDrawer", "DrawerCapStatusText", "capStatus", "true");
	    assertTrue(open(new CashDrawer(), "DrawerCapStatusText", false).getCapStatus());
	    entryCopy("EpsonCashDrawer", "DrawerWithoutCapStatus", "capStatus", null);
	    assertFalse(open(new CashDrawer(), "DrawerWithoutCapStatus", false).getCapStatus());
	    // With overridePrinter given as the text "false", the display still enables.
	    entryCopy("EpsonLineDisplay", "DisplayOverridePrinterText", "overridePrinter", "false");
	    assertTrue(open(new LineDisplay(), "DisplayOverridePrinterText", true).getDeviceEnabled());
	}

	@Test
	public void lineDisplayAttributesAndPositions() throws Exception {
	    LineDisplay display = open(new LineDisplay(), "EpsonLineDisplay", false);
	    refused(JPOS_E_DISABLED, 0, () -> display.displayText("Bread", LineDisplayConst.DISP_DT_NORMAL));
	    // On a disabled display the blink attribute is refused as illegal and not as disabled, so
	    // arguments are checked before the enabled state.
	    refused(JPOS_E_ILLEGAL, 0, () -> display.displayText("Bread", LineDisplayConst.DISP_DT_BLINK));
	    display.setDeviceEnabled(true);
	    // The display is 2 rows by 20 columns and positions count from 0, so row 2 and column 20
	    // are out of range.
	    refused(JPOS_E_ILLEGAL, 0, () -> display.displayTextAt(2, 0, "Bread", LineDisplayConst.DISP_DT_NORMAL));
	    refused(JPOS_E_ILLEGAL, 0, () -> display.displayTextAt(0, 20, "Bread", LineDisplayConst.DISP_DT_NORMAL));
	    refused(JPOS_E_ILLEGAL, 0, () -> display.setCursorRow(2));
	    refused(JPOS_E_ILLEGAL, 0, () -> display.createWindow(0, 0, 1, 10, 1, 10));
	    assertEquals(2, display.getRows());
	    assertEquals(20, display.getColumns());
	}

	@Test
	public void electronicJournalMarkersAndFiles() throws Exception {
	    ElectronicJournal journal = open(new ElectronicJournal(), "EpsonElectronicJournal", false);
	    refused(JPOS_E_DISABLED, 0, () -> journal.queryContent("journal.txt", "010124", "010124"));
	    journal.setDeviceEnabled(true);
	    String[] marker = new String[1];
	    // Date-time 20240131120000 with session 0007 gives "0007310124": the session, then day 31,
	    // month 01 and the two-digit year 24.
	    journal.retrieveMarkerByDateTime(0, "20240131120000", "0007", marker);
	    assertEquals("0007310124", marker[0]);
	    // A 13-digit date-time is refused, and so is the two-digit session "07".
	    refused(JPOS_E_ILLEGAL, 0, () -> journal.retrieveMarkerByDateTime(0, "2024013112000", "", marker));
	    refused(JPOS_E_ILLEGAL, 0, () -> journal.retrieveMarkerByDateTime(0, "20240131120000", "07", marker));
	    // Seven-character markers are refused, as is a range that mixes a six-character date
	    // marker with a ten-character session marker.
	    refused(JPOS_E_ILLEGAL, 0, () -> journal.printContent("0101240", "0101240"));
	    refused(JPOS_E_ILLEGAL, 0, () -> journal.printContent("010124", "0007310124"));
	    File existing = File.createTempFile("journal", ".txt");
	    // queryContent will not overwrite a file that already exists.
	    refused(JPOS_E_EXISTS, 0, () -> journal.queryContent(existing.getPath(), "010124", "010124"));
	    existing.delete();
	    refused(JPOS_E_ILLEGAL, 0, () -> journal.setStation(2));
	}

}
