/*
 * Formats each log record as a bracketed level tag followed by the message and a newline.
 */
package com.obbenix.gbjgci;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Logging formatter that prefixes each message with its level. It is
 * applied by GbjGciInterface.setupLogger().
 */
public class GbjGciLogFormatter extends Formatter {

    /**
     * Levels are matched by identity, so a custom Level falls to "[DEBUGX] " even if its value
     * equals a standard one. getMessage() is used as is, so record parameters are not substituted
     * and no time or source is added.
     */
    public String format(LogRecord record) {

        String s;
        Level level = record.getLevel();

        if( level == Level.SEVERE ){
            s = "[ERROR ] ";
        } else if ( level == Level.WARNING ){
            s = "[ WARN ] ";
        } else if ( level == Level.INFO ){
            s = "[ INFO ] ";
        } else if ( level == Level.CONFIG ){
            s = "[CONFIG] ";
        } else if ( level == Level.FINE ){
            s = "[ FINE ] ";
        } else if ( level == Level.FINER ){
            s = "[FINER ] ";
        } else if ( level == Level.FINEST ){
            s = "[FINEST] ";
        } else {
            s = "[DEBUGX] ";
        }

        return( s + record.getMessage() + '\n');
    }
}
