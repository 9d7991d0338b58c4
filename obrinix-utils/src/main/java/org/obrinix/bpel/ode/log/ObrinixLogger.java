/*
 * Sends error messages with their exception to the java.util.logging logger org.obrinix.bpel.ode
 * at SEVERE level.
 */
package org.obrinix.bpel.ode.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ObrinixLogger {

	private static final Logger LOGGER = Logger.getLogger("org.obrinix.bpel.ode");

	public static void error(String message, Exception e) {
		LOGGER.log(Level.SEVERE, message, e);
	}
}
