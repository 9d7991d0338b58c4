/*
 * Static helpers send an exception at SEVERE level, with its message and stack trace, or a plain
 * warning, to one shared logger.
 */
package org.obrinix.im.out.jbi.smx.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtils {

	private static final Logger LOGGER = Logger.getLogger("org.obrinix.im.out.jbi.smx");

	public static void error(Exception e) {
		LOGGER.log(Level.SEVERE, e.getMessage(), e);
	}

	public static void warn(String message) {
		LOGGER.warning(message);
	}
}
