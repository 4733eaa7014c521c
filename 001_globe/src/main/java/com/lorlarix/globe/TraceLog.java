/*
 * Wraps an anonymous java.util.logging Logger that, when enabled and given a path, also appends to
 * a file with plain-text formatting. Each constructor call stores itself as the shared instance
 * that getInstance returns, which is null until one is built. doLog and doWarning log at INFO and
 * WARNING and do nothing when disabled.
 */
package com.lorlarix.globe;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class TraceLog 
{
	Logger logger = null;
	 FileHandler fileHandler;
	 boolean logEnabled = true;
	 static TraceLog instance = null;
	
	TraceLog(String logPath, boolean enabled)
	{
		logger = Logger.getAnonymousLogger();
		logEnabled = enabled;
		if (logEnabled)
		{
			if (logPath != null)
			{
				try {

					// Passing true appends to an existing log file; if creation fails the stack
					// trace is printed and no file handler is added.
					fileHandler = new FileHandler(logPath, true);
					SimpleFormatter formatter = new SimpleFormatter();
					fileHandler.setFormatter(formatter);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Lets add the filehandler and log
				if (fileHandler != null)
				{
					logger.addHandler(fileHandler);
				}
			}
		}
		instance = this;
	}
	
	public static TraceLog getInstance()
	{
		return instance;
	}
	
	public void doLog(String logLine)
	{
		if (logEnabled == false) return;
		if (logger != null)
		{ 
			logger.log(Level.INFO, logLine);
		}
		else System.out.println(logLine);

	}
	
	public void doWarning(String logLine)
	{
		if (logEnabled == false) return;
		if (logger != null)
		{
			logger.log(Level.WARNING, logLine);
		}
		else System.out.println(logLine);
	}
	
}
