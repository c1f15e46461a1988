package com.ralnoro.dataselectors.format;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides a convenience method for retrieving a resource from a set of resource bundles for a field that is 
 * localized into multiple languages.
 * 
 */
public final class RB extends RBBase {

    /**
     * This single shared instance backs every static lookup and is created when the class loads.
     */
    private static RB rb = new RB();

    /**
     * Instantiates instances of the class.
     */
    public RB() {
        // Every lookup goes through RBBase using the bundle named Resources.
        super("Resources");
    }

    /**
     * Retrieves the hashed sub-key in this object's resource bundle by looking it up using
     * the default Locale.
     * 
     * @param classKey The first half of the resource key.
     * @param subKey The second half of the resource key. The localized key to look up.
     * @return The localized string for the Locale.
     */
    public static String getStringResource(String classKey, String subKey) {
        // The two key halves are joined with no separator, so classKey must carry its own trailing
        // delimiter. For example, "MemberPropertiesSelectorOLAPDataSource." plus "nullModel.txt"
        // forms the full key.
        return rb._getStringResource(classKey + subKey);
    }

    /**
     * Retrieves the hashed sub-key in this object's resource bundle by looking it up using
     * the received Locale.
     * 
     * @param classKey The first half of the resource key.
     * @param subKey The second half of the resource key. The localized key to look up.
     * @param locale  Desired <code>Locale</code>.
     * @return The localized value of <i>key</i> for the Locale.
     * @see java.util.Locale
     */
    public static String getStringResource(String classKey, String subKey, Locale locale) {
    	return rb._getStringResource(classKey + subKey, locale);
    }

    /**
     * Retrieves the hashed String key in this object's resource bundle by looking it up using
     * the default Locale.
     * 
     * @param key The localized key to look up.
     * @return The localized value of <i>key</i> for the default Locale.
     */
    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    /**
     * Retrieves the hashed String key in this object's resource bundle by looking it up using
     * the received Locale.
     * 
     * @param key The localized key to look up.
     * @param locale Desired <code>Locale</code>.
     * @return The localized value of <i>key</i> for the received Locale.
     */
    public static String getStringResource(String key, Locale locale) {
        return rb._getStringResource(key, locale);
    }

    /**
     * Retrieves the ResourceBundle used by this class.
     *
     * @return ResourceBundle.
     */
    public static ResourceBundle getResources() {
        return rb._getResources();
    }
}
