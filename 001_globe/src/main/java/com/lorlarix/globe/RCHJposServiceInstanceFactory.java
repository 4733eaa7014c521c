/*
 * JavaPOS loader factory that builds the device service by reflection. It requires the entry to
 * have serviceClass and ipAddress properties, loads the class named by serviceClass and invokes
 * its public constructor that takes a single JposEntry, passing the entry. Any failure in loading,
 * looking up or running that constructor is rethrown as JPOS_E_NOSERVICE.
 */
package com.lorlarix.globe;

import java.lang.reflect.Constructor;

import static jpos.JposConst.JPOS_E_NOSERVICE;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class RCHJposServiceInstanceFactory implements JposServiceInstanceFactory  {

	
	 public JposServiceInstance createInstance (String logicalName, JposEntry entry) throws JposException 
	  {
	    if (!entry.hasPropertyWithName("serviceClass")) 
	    {
	      throw new JposException(JPOS_E_NOSERVICE, "The JposEntry does not contain the 'serviceClass' property");
	    }
	    if (!entry.hasPropertyWithName("ipAddress")) 
	    {
	      throw new JposException(JPOS_E_NOSERVICE, "The JposEntry does not contain the 'ipAddress' property");
	    }
        //other properties
	    
		JposServiceInstance serviceInstance = null;
	    try 

	    {
	      String serviceClassName = (String)entry.getPropertyValue("serviceClass");
	      entry.getPropertyValue("ipAddress");
	      entry.getPropertyValue("ipPort");
	      entry.getPropertyValue("ConnType");
	      entry.getPropertyValue("ComPort");
          
	      Class serviceClass = Class.forName(serviceClassName);
	      Class[] params = new Class[1];
	 
	      // The service class must declare a public constructor taking exactly one
	      // jpos.config.JposEntry.
	      params[0] = Class.forName("jpos.config.JposEntry");
	      Object[] args= new Object[1];
	      args[0] = entry;
	      Constructor ctor = serviceClass.getConstructor(params);
          
	      // An exception thrown by the service constructor arrives wrapped in an
	      // InvocationTargetException and is caught below.
	      serviceInstance = (JposServiceInstance)ctor.newInstance(args);
	    }
	    catch (Exception ex) 
	    {
	    	ex.printStackTrace();
	      throw new JposException(JPOS_E_NOSERVICE, "Could not create the service instance!", ex);
	    } 
	    return serviceInstance;
	  }
}
