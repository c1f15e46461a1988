package com.ralnoro.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base class of the resource-bundle lookups. A subclass names its bundle relative to its own package; the
 * bundle is loaded for the requested locale, and a key the bundle does not hold comes back unchanged.
 */
public class RBBase {

    /** Fully qualified name of the bundle. */
    private final String bundleName;

    /**
     * @param bundleName the bundle's simple name, found in the subclass's package.
     */
    public RBBase(String bundleName) {
        String pkg = getClass().getPackage().getName();
        this.bundleName = pkg.length() == 0 ? bundleName : pkg + "." + bundleName;
    }

    /**
     * @return the bundle for the default locale.
     */
    protected ResourceBundle _getResources() {
        return ResourceBundle.getBundle(bundleName, Locale.getDefault(), getClass().getClassLoader());
    }

    /**
     * @param key the key to look up.
     * @return the text for the default locale.
     */
    protected String _getStringResource(String key) {
        return _getStringResource(key, null);
    }

    /**
     * @param key the key to look up.
     * @param locale the locale, or null for the default locale.
     * @return the text for the locale, or the key itself when the bundle does not hold it.
     */
    protected String _getStringResource(String key, Locale locale) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale,
                    getClass().getClassLoader());
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
