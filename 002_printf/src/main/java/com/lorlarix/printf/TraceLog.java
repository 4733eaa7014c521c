/*
 * Wraps a java.util.logging Logger named after the class. When a path is given, it adds a
 * FileHandler that appends SimpleFormatter output to that file. doLog writes at INFO and doWarning
 * at WARNING.
 */
package com.lorlarix.printf;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class TraceLog {
	
	private Logger logger = null;
	private FileHandler fileHandler;
    
    TraceLog(String path){

        // getLogger returns the same logger for the same name, so every TraceLog adds its handler
        // to one shared logger and each message reaches every such file.
        logger = Logger.getLogger(TraceLog.class.getName());
          
        if(path != null){
           
            try{
                // If creation fails, the exception is only printed and logging continues without
                // the file.
                fileHandler = new FileHandler(path, true );
                SimpleFormatter formatter = new SimpleFormatter();
                fileHandler.setFormatter( formatter );
            
            }catch ( SecurityException e ){
                e.printStackTrace();
                
            }catch ( IOException e ){
                e.printStackTrace();
            }

            if(fileHandler != null)
                logger.addHandler(fileHandler);
        }
    }
    
    public void doLog( String message ){
        
        if(logger != null){
            logger.log(Level.INFO, message);
        }else{
            System.out.println(message);
        }
    }
    public void doWarning( String message ){
        
        if(logger != null){
            logger.log(Level.WARNING, message);
        }else{
            System.out.println(message);
        }
    }    
}
