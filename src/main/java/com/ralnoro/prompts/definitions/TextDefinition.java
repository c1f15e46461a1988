package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.util.UserInfoInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The definition of a prompt whose values are text. A label or description asked for in a locale falls back to
 * the one of the locale's language, and then to the one of the default locale.
 */
public class TextDefinition implements PromptDefinitionInterface {

    private String promptName;
    private final Map labels = new HashMap();
    private final Map descriptions = new HashMap();
    private boolean fixed;
    private boolean hidden;
    private int maximumValueCount = 1;
    private Object valueProvider;
    private final Map userInfo = new HashMap();

    public String getPromptName() {
        return promptName;
    }

    public void setPromptName(String promptName) {
        this.promptName = promptName;
    }

    public String getPromptLabel(Locale locale) {
        return localized(labels, locale);
    }

    public void setPromptLabel(String label, Locale locale) {
        labels.put(locale, label);
    }

    public String getPromptDescription(Locale locale) {
        return localized(descriptions, locale);
    }

    public void setPromptDescription(String description, Locale locale) {
        descriptions.put(locale, description);
    }

    private static String localized(Map texts, Locale locale) {
        Locale l = locale == null ? Locale.getDefault() : locale;
        String s = (String) texts.get(l);
        if (s == null) {
            s = (String) texts.get(new Locale(l.getLanguage()));
        }
        return s != null ? s : (String) texts.get(Locale.getDefault());
    }

    public DataTypeInterface getPromptDataType() {
        return StringType.DEFAULT_INSTANCE;
    }

    public int getMaximumValueCount() {
        return maximumValueCount;
    }

    public void setMaximumValueCount(int maximumValueCount) {
        this.maximumValueCount = maximumValueCount;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /** @return true when the prompt is not shown to the user. */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** @return the provider of the prompt's values, or null. */
    public Object getValueProvider() {
        return valueProvider;
    }

    public void setValueProvider(Object valueProvider) {
        this.valueProvider = valueProvider;
    }

    /** Attaches a marker with a value. */
    public void addUserInfo(String key, String value) {
        userInfo.put(key, value);
    }

    public UserInfoInterface getUserInfo() {
        return new UserInfoInterface() {
            public boolean contains(String key) {
                return userInfo.containsKey(key);
            }
        };
    }

    public String toString() {
        return promptName;
    }
}
