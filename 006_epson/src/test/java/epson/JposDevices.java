package epson;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import jpos.BaseControl;
import jpos.FiscalPrinter;
import jpos.JposException;

import org.junit.After;

/**
 * Opens the JavaPOS controls of example/jpos.xml and closes them after each test. The device
 * stand-in (stubs/epson) writes what it prints or shows to the file named by EPSON_DEVICE_OUT
 * (set in pom.xml).
 */
abstract class JposDevices
{
	private final List<BaseControl> opened = new ArrayList<BaseControl>();

	<T extends BaseControl> T open(T control, String logicalName, boolean enable) throws JposException {
	    control.open(logicalName);
	    opened.add(control);
	    control.claim(1000);
	    if (enable) control.setDeviceEnabled(true);
	    return control;
	}

	@After
	public void closeAll() throws JposException {
	    for (BaseControl control : opened) control.close();
	}

	static long deviceMark() {
	    return new File(System.getenv("EPSON_DEVICE_OUT")).length();
	}

	/** What the device printed or showed since mark. */
	static String deviceSince(long mark) throws Exception {
	    RandomAccessFile file = new RandomAccessFile(System.getenv("EPSON_DEVICE_OUT"), "r");
	    byte[] data = new byte[(int)(file.length() - mark)];
	    file.seek(mark);
	    file.readFully(data);
	    file.close();
	    return new String(data, "Cp437");
	}

	static void sale(FiscalPrinter printer) throws JposException {
	    printer.beginFiscalReceipt(true);
	    printer.printRecItem("Bread", 15000, 1000, 1, 0, "");
	    printer.printRecItem("Milk", 24000, 2000, 1, 0, "");
	    printer.printRecSubtotal(39000);
	    printer.printRecTotal(39000, 50000, "CASH");
	    printer.endFiscalReceipt(false);
	}

}
