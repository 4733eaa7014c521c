/*
 * Creates a JavaPOS service by reflection for the JavaPOS loader. The entry must contain the
 * serviceClass and ipAddress properties; the named class is then loaded and its public constructor
 * that takes a JposEntry is called. Any failure while loading or building the service becomes
 * JPOS_E_NOSERVICE.
 */
package com.lorlarix.printf;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class RCHJposServiceInstanceFactory
  implements JposServiceInstanceFactory {


	public final JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
  {	
    if (! entry.hasPropertyWithName("serviceClass"))
      throw new JposException(JposConst.JPOS_E_NOSERVICE,
        "The JposEntry does not contain the 'serviceClass' property");

    if (! entry.hasPropertyWithName("ipAddress"))
      throw new JposException(JposConst.JPOS_E_NOSERVICE,
        "The JposEntry does not contain the 'ipAddress' property");

    try {
      String serviceClassName = (String) entry.getPropertyValue("serviceClass");
      entry.getPropertyValue("ipAddress");
      entry.getPropertyValue("ipPort");
      entry.getPropertyValue("ConnType");
      entry.getPropertyValue("ComPort");
      Class serviceClass = Class.forName(serviceClassName);
      Class[] types = new Class[] { Class.forName("jpos.config.JposEntry") };
      Object[] args = new Object[] { entry };
      // getConstructor finds only a public constructor whose single parameter is JposEntry. A
      // class that does not implement JposServiceInstance fails the cast with ClassCastException.
      Constructor cons = serviceClass.getConstructor(types);
      return (JposServiceInstance) cons.newInstance(args);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service instance!", ex);
    }
  }
	

}
