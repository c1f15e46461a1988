/*
 * Hands out loggers by delegating to Log4JFactory2; the factory holds no state, and the deprecated
 * constructor ignores its session argument.
 */
package com.ralnoro.util.log.fs;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerFactoryInterface;
import com.ralnoro.util.log.log4j.Log4JFactory2;

/**
 * Factory for creating instances of CommonLoggerInterface that perform logging
 * in a service framework.
 */

public final class ServicesLogFactory implements LoggerFactoryInterface {
	public ServicesLogFactory() {
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	@SuppressWarnings("unused")
	public ServicesLogFactory(SessionContextInterface sessionContext) {
	}

	public CommonLoggerInterface makeNewLoggerInstance(
			String fullyQualifiedClassName) {
		// A new Log4JFactory2 is built on every call, so nothing is cached between requests.
		return new Log4JFactory2()
				.makeNewLoggerInstance(fullyQualifiedClassName);
	}
}
