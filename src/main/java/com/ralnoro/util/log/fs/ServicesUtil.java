/*
 * Looks up metadata for an entity key: the key is parsed for its repository name, the user context
 * supplies that repository, and the repository fetch yields the metadata, with debug logging
 * throughout.
 */
package com.ralnoro.util.log.fs;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.util.ISEntityKey;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.rmi.RemoteException;

/**
 * Utility functions for working with services.
 */

public final class ServicesUtil {
	private ServicesUtil() {
	}

	/**
	 * Returns the metadata entity with the specified entity key or null if it
	 * isn't found.
	 */

	public static MetadataInterface fetchEntityByKey(
			UserContextInterface userContext, String entityKey)
			throws ServiceException, RemoteException {
		// Both arguments are checked before any logging or parsing, so a null fails fast with
		// NullPointerException.
		if (null == userContext)
			throw new NullPointerException("userContext cannot be null");
		if (null == entityKey)
			throw new NullPointerException("entityKey cannot be null");

		CommonLoggerInterface logger = LoggerRepository2.getLogger(
				ServicesUtil.class.getName(), null);

		logger.debug("Entity key is:", entityKey);
		ISEntityKey ise = new ISEntityKey(entityKey);
		String reposKey = ise.getRepository();
		logger.debug("Repository is:", reposKey);

		// A missing repository is not an error; control falls through and null is returned.
		RepositoryInterface repos = userContext.getRepository(reposKey);
		MetadataInterface m = null;

		if (null != repos) {
			m = repos.fetch(entityKey, false);
			if (null != m) {
				logger.debug("Found metadata:", m.getEntityKey());
			} else {
				logger.debug("Metadata was not found.");
			}
		} else {
			logger.debug("Repository was not found.");
		}

		// Null covers both an unknown repository and an absent entity, so callers cannot tell them
		// apart.
		return m;
	}
}
