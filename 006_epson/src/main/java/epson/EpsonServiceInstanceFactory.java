package epson;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * JavaPOS factory for the EPSON services, named as factoryClass in jpos.xml.
 */
public class EpsonServiceInstanceFactory implements JposServiceInstanceFactory
{

	/**
	 * Creates the service named by the entry's serviceClass and hands it the entry and the serial
	 * settings (productName, productDescription, port, baudrate, parity, bits, stopbits), which
	 * its open() and setDeviceEnabled read.
	 * @exception jpos.JposException JPOS_E_NOSERVICE if the service cannot be created.
	 */
	public JposServiceInstance createInstance(String logicalName, JposEntry entry)
	throws JposException {
	    try {
	        String serviceClass = (String)entry.getPropertyValue("serviceClass");
	        DeviceService service = (DeviceService)Class.forName(serviceClass).getDeclaredConstructor().newInstance();
	        service.setJposEntry(entry);
	        service.setVariablesXml();
	        return service;
	    } catch (Exception e) {
	        throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service for " + logicalName, e);
	    }
	}

}
