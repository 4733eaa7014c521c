/*
 * Keeps one registry of printer drivers keyed by printer name, built once from two XML files read
 * with SAX and then used to run commands. The printer file is read first and maps each
 * fiscal-printer and cash-drawer logical name to the printer names that use it. The JPOS file then
 * walks its entries, creates a driver per printer name through PrinterDriverFactory, tags it with
 * its logical names and passes it the fiscal printer properties. execute routes a Command to the
 * driver named by that command. A static flag raised during the JPOS pass makes the constructor
 * patch the RCH entry and parse the JPOS file a second time.
 */
package com.zaltavan.giobbyposservice;

import com.zaltavan.giobbyposservice.command.Command;
import com.zaltavan.giobbyposservice.driver.IPrinterDriver;
import com.zaltavan.giobbyposservice.driver.PrinterDriverFactory;
import com.zaltavan.giobbyposservice.driver.RCHWSPrinterDriver;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("unused")
public class PrinterHandler {

    /**
     * Raised by the JPOS handler when the RCHPrintfFiscalPrinter entry has no flagRCHWS prop, and
     * cleared by the constructor once the patch and reload are done.
     */
    public static boolean toSetFlagRCH = false;
	private static PrinterHandler PRINTER_HANDLER = null;

	private final Map<String, List<String>> fiscalPrinterLogicalNames = new HashMap<>();
	private final Map<String, List<String>> cashDrawerLogicalNames = new HashMap<>();
	private final Map<String, IPrinterDriver> printers = new HashMap<>();

	/**
	 * Builds the handler on the first call with the default configuration provider, reading both
	 * files at that point; later calls return the same instance without rereading them. If
	 * construction throws, the field stays null and the next call tries again.
	 */
	public static PrinterHandler getInstance() throws IOException, ParserConfigurationException, SAXException, PosException {
		if (PRINTER_HANDLER == null) {
			PRINTER_HANDLER = new PrinterHandler(new DefaultConfigurationProvider());
        }

		return PRINTER_HANDLER;
	}

	/**
	 * Returns the values view of the internal map, so it reflects the drivers held by the single
	 * instance.
	 */
	public static Collection<IPrinterDriver> printers() throws ParserConfigurationException, SAXException, IOException, PosException {
		return getInstance().printers.values();
	}

	/**
	 * Looks the driver up by the command's printer name; a name with no driver raises
	 * NO_SUCH_PRINTER before the command runs.
	 */
	public void execute(Command command) throws PosException {
		IPrinterDriver printerDriver = printerDriver(command.printer());
		if (printerDriver == null) {
			throw new PosException(PosMessage.NO_SUCH_PRINTER);
		}

		command.execute(printerDriver);
	}

	private PrinterHandler(ConfigurationProvider configurationProvider) throws ParserConfigurationException, SAXException, IOException, PosException {
		// Order matters: the JPOS handler looks up the logical-name maps filled from the printer
		// file. A FiscalPrinter or CashDrawer logical name that no printer there names is skipped.
		loadConfiguration(configurationProvider.getPrinterConfigurationFile(), new PrinterConfigurationHandler());
		loadConfiguration(configurationProvider.getJposConfigurationFile(), new JPosConfigurationHandler());

        // The RCH fiscal printer entry lacks the flagRCHWS property: set it and reload the JPOS configuration
        if(toSetFlagRCH) {
            try {
                // A MalformedURLException here is ignored, and the JPOS file is still parsed again
                // below.
                IPrinterDriver printerDriver = new RCHWSPrinterDriver( "RCHPrintf");
                printerDriver.changeFlagRCHWS("false");
            } catch (MalformedURLException ignore) {
            }
            // The second pass reuses the drivers already in printers, since
            // getOrCreatePrinterDriver only creates missing ones, and sets their logical names and
            // properties again.
            loadConfiguration(configurationProvider.getJposConfigurationFile(), new JPosConfigurationHandler());
            // Cleared after the reload, so a flag raised again during the second pass has no
            // further effect here.
            toSetFlagRCH = false;
        }
	}

	private void loadConfiguration(String file, DefaultHandler handler) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setValidating(false); // No validation of the document against a schema
		saxParserFactory.setNamespaceAware(true);

		// Disable all validation
		saxParserFactory.setFeature("http://xml.org/sax/features/namespaces", false);
		saxParserFactory.setFeature("http://xml.org/sax/features/validation", false);
		saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
		saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Do not resolve external entities
		saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// With the namespaces feature turned off, the handlers match elements by their raw qName.
		XMLReader xmlReader = saxParserFactory.newSAXParser().getXMLReader();
		xmlReader.setContentHandler(handler);
		// The stream is closed when parsing ends or throws.
		try (FileInputStream inputStream = new FileInputStream(file)) {
			xmlReader.parse(new InputSource(inputStream));
		}
	}

	/**
	 * Keeps the current entry's logical name, vendor name and category in fields across
	 * startElement calls. Within a JposEntry the vendor element must therefore come before jpos,
	 * and jpos before its prop elements; otherwise the values left over from the previous entry
	 * are used.
	 */
	private class JPosConfigurationHandler extends DefaultHandler {
		private String logicalName;
		private String type;
		private String category;
		private static final String RCH_PRINT_FISCAL_PRINTER = "RCHPrintfFiscalPrinter";
        /**
         * Never reset between entries: once a flagRCHWS prop is seen under the RCH logical name,
         * it stays true for the rest of the parse.
         */
        private boolean isFlagInJpos = false;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			switch (qName) {
				case "JposEntry":
                    // Checks the entry that is ending before its logicalName is overwritten by the
                    // new entry's name.
                    checkFlagOfRCHEntry();
					logicalName = attributes.getValue("logicalName");
					break;

				case "vendor":
					type = attributes.getValue("name");
					break;

				case "jpos":
					category = attributes.getValue("category");
					if ( category.contentEquals("FiscalPrinter")) {
						// Example: entry FP with vendor X, where printer file lines P1 and P2 both
						// name FP, creates or reuses drivers for P1 and P2 with type X.
						addFiscalPrinter(type, logicalName);
					} else if ( category.contentEquals("CashDrawer")) {
						addCashDrawer(type, logicalName);
					}
					break;

				case "prop":
					if ( category.contentEquals("FiscalPrinter")) {
						// Every prop of a fiscal printer entry is forwarded with its name and
						// value. Only drivers already created by the jpos element of this entry,
						// or of an earlier one, receive it.
						setPrinterIpAddress(logicalName, attributes.getValue("name"), attributes.getValue("value"));
					}
                    if(logicalName.equals(RCH_PRINT_FISCAL_PRINTER) && !isFlagInJpos){
                        isFlagInJpos = checkFlagRCHWS(attributes.getValue("name"));
                    }

					break;
			}
		}

        // Made when the next JposEntry starts, and at the end for an RCH entry that is the last or only one
        @Override
        public void endDocument() throws SAXException {
            checkFlagOfRCHEntry();
        }

        private void checkFlagOfRCHEntry() {
            if(logicalName != null && logicalName.equals(RCH_PRINT_FISCAL_PRINTER) && !isFlagInJpos){
                toSetFlagRCH = true;
            }
        }
	}

	private void addFiscalPrinter(String type, String logicalName) {
		// A logical name that no printer line names yields the empty list, so no driver is
		// created.
		for (String printerName : fiscalPrinterLogicalNames.getOrDefault(logicalName, Collections.emptyList())) {
			IPrinterDriver driver = getOrCreatePrinterDriver(type, printerName);
			if (driver != null) {
				driver.fiscalPrinterLogicalName(logicalName);
			}
		}
	}

	/**
	 * A printer that already got a driver from its fiscal entry reuses that driver here, so the
	 * cash drawer entry's vendor type does not change it.
	 */
	private void addCashDrawer(String type, String logicalName) {
		for (String printerName : cashDrawerLogicalNames.getOrDefault(logicalName, Collections.emptyList())) {
			IPrinterDriver driver = getOrCreatePrinterDriver(type, printerName);
			if (driver != null) {
				driver.cashDrawerLogicalName(logicalName);
			}
		}
	}

	private void setPrinterIpAddress(String logicalName, String property, String value) {
		for (String printerName : fiscalPrinterLogicalNames.getOrDefault(logicalName, Collections.emptyList())) {
			IPrinterDriver driver = printerDriver(printerName);
			if (driver != null) {
				driver.ipAddress(property, value);
			}
		}
	}

    private boolean checkFlagRCHWS(String property) {
	    return property.equals("flagRCHWS");
    }

	/**
	 * Drivers are keyed by printer name. When the factory returns null, nothing is stored and the
	 * callers skip that name.
	 */
	private IPrinterDriver getOrCreatePrinterDriver(String type, String name) {
		IPrinterDriver driver = printerDriver(name);
		if (driver == null) {
			driver = PrinterDriverFactory.createPrinterDriver(type, name);
			if (driver != null) {
				printers.put(name, driver);
			}
		}
		return driver;
	}

	private IPrinterDriver printerDriver(String name) {
		return printers.get(name);
	}

	private class PrinterConfigurationHandler extends DefaultHandler {
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			switch (qName) {
				case "printer":
					storePrinterInfo(attributes.getValue("name"),
									attributes.getValue("fiscalPrinter"),
									attributes.getValue("cashDrawer"));
					break;
			}
		}
	}

	/**
	 * Example: a printer line with name P1, fiscalPrinter FP and cashDrawer CD adds P1 to the
	 * lists under FP and CD; without a cashDrawer attribute, only the FP list grows. A missing
	 * fiscalPrinter attribute is stored under the null key, which HashMap permits, and a repeated
	 * line adds the same name twice.
	 */
	private void storePrinterInfo(String printerName, String fiscalPrinterLogicalName, String cashDrawerLogicalName) {
		List<String> printerNames = fiscalPrinterLogicalNames.get(fiscalPrinterLogicalName);
		if (printerNames == null) {
			printerNames = new ArrayList<>();
			fiscalPrinterLogicalNames.put(fiscalPrinterLogicalName, printerNames);
		}
		printerNames.add(printerName);

		if (cashDrawerLogicalName != null) {
			printerNames = cashDrawerLogicalNames.get(cashDrawerLogicalName);
			if (printerNames == null) {
				printerNames = new ArrayList<>();
				cashDrawerLogicalNames.put(cashDrawerLogicalName, printerNames);
			}
			printerNames.add(printerName);
		}
	}

}
