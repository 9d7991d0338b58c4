/*
 * Static helper that logs a message and an exception at SEVERE level to the logger named
 * org.obrinix.
 */
package org.obrinix.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ObrinixLogger {

	private static final Logger LOGGER = Logger.getLogger("org.obrinix");

	public static void error(String message, Exception e) {
		LOGGER.log(Level.SEVERE, message, e);
	}
}
