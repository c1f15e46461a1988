package com.ralnoro.dataselectors.filters;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.text.Message;
import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;

import java.rmi.RemoteException;
import java.sql.Date;
import java.text.FieldPosition;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * FilterValueFormatter is used by both the Filter Item and the Filter Value
 * classes since both must adhere to a contract for how they display
 * themselves. Since both classes are String oriented any single formatter
 * class can perform this display logic.
 */
public class FilterValueFormatter extends Format {

	/**
	 * True if unformatted values should be shown in 
	 * a format identifying them as the unformatted
	 * values -- only applicable if both unformatted
	 * and formatted values are present and identical
	 * values.
	 */
	private boolean showUnformattedValues = false;

	/**
	 * String format for when unformatted values are shown
	 */
	private String unformattedValuesShownFormatString;

	/**
	 * MessageFormat text string for the value when only the unformatted
	 * value is available
	 */
	private String valueTextOnlyUnformattedValue;

	/**
	 * MessageFormat text string for the value when only the formatted
	 * value is available
	 */
	private String valueTextOnlyFormattedValue;

	/**
	 * MessageFormat text string for the value when formatted & unformatted
	 * values are the same
	 */
	private String valueTextValuesSame;

	/**
	 * String text for null value
	 */
	private String valueTextForNULL;

	/**
	 * Used for BusinessQueries created for reports in order to retrieve
	 * internal information specific to the query that is needed for 
	 * display logic
	 */
	private BusinessQuery businessQuery;

	/**
	 * The locale used for formatting
	 */
	private Locale locale;

	/**
	 * Message format used when displaying a prompt
	 */
	private String promptFormatString;

	/**
	 * Creates an instance of the FilterValueFormatter with the default Locale in use
	 * @return a single instance of the FilterValueFormatter
	 */
	public static FilterValueFormatter getInstance() {
		Locale locale = Locale.getDefault();
		return getInstance(locale);
	}

	/**
	 * Creates an instance of the FilterValueFormatter using the supplied Locale.  Behaviour of
	 * showing unformatted values if the values are identical still will default to false using
	 * this method.
	 *
	 * @param locale The locale used for displaying values
	 * @return A single instance of the FilterValueFormatter
	 */
	public static FilterValueFormatter getInstance(Locale locale) {
		return getInstance(locale, false);
	}

	/**
	 * Creates an instance of the FilterValueFormatter using the supplied Locale and behaviour
	 * for showing unformatted values versus formatted values if both are present and identical.
	 *
	 * @param locale						The locale used for displaying values
	 * @param showUnformattedValues if set then show a long-form description of the unformatted
	 *	                            value possibility when both formatted and unformatted are
	 *  	                        the same value
	 * @return A single instance of the FilterValueFormatter
	 */
	public static FilterValueFormatter getInstance(Locale locale, boolean showUnformattedValues) {
		
		// A new formatter is built, and the resource strings are looked up again, on every call.
		String textForNULL = RB.getStringResource(DefaultFilterValue.RB_KEY, "ValueText.ForNullValueObject.format.txt", locale);

		String unformattedValuesShown = RB.getStringResource(DefaultFilterValue.RB_KEY, "ValueText.ValuesDiffer.format.txt", locale);

		String valueTextOnlyUnformattedValue = RB.getStringResource(DefaultFilterValue.RB_KEY, "ValueText.OnlyUnformattedValue.format.txt", locale);

		String valueTextOnlyFormattedValue = RB.getStringResource(DefaultFilterValue.RB_KEY, "ValueText.OnlyFormattedValue.format.txt", locale);

		String valueTextValuesSame = RB.getStringResource(DefaultFilterValue.RB_KEY, "ValueText.ValuesSame.format.txt", locale);
		
		// Prompt descriptions receive label, description and value in that order, so {2} shows
		// only the prompt value.
		String promptFormatString = "{2}";

		FilterValueFormatter filterValueFormatterInstance = new FilterValueFormatter(textForNULL, unformattedValuesShown, valueTextOnlyUnformattedValue, valueTextOnlyFormattedValue, valueTextValuesSame, promptFormatString, locale);

		filterValueFormatterInstance.setShowUnformattedValues(showUnformattedValues);

		return filterValueFormatterInstance;
	}

	/**
	 * Constructs a FilterValueFormatter with a locale and MessageFormat strings.
	 * 
	 * @param nullValue The String to use to represent a NULL value object
	 * @param formattedValueAnd_unformattedValueFormat The MessageFormat string to use when both
	 *							                                   a formatted and unformatted value are to
	 *							                                   be represented
	 * @param valueTextOnlyUnformattedValue The MessageFormat string used when only a unformatted value
	 *																		 is available
	 * @param valueTextOnlyFormattedValue The MessageFormat string used when only a formatted value
	 *																		is available.
	 * @param valueTextValuesSame The MessageFormat string used when both values are the same and we want
	 *														to represent that they are a single identical value.
	 * @param promptFormat The PromptFormat string used when the value is a Prompt value.
	 * @param locale The locale used for formatting the display strings.
	 */
	private FilterValueFormatter(String nullValue, String formattedValueAnd_unformattedValueFormat, 
															String valueTextOnlyUnformattedValue,
															String valueTextOnlyFormattedValue,
															String valueTextValuesSame,
															String promptFormat,
															Locale locale) {
		valueTextForNULL = nullValue;
		unformattedValuesShownFormatString = formattedValueAnd_unformattedValueFormat;
		this.valueTextOnlyUnformattedValue = valueTextOnlyUnformattedValue;
		this.valueTextOnlyFormattedValue = valueTextOnlyFormattedValue;
		this.valueTextValuesSame = valueTextValuesSame;
		promptFormatString = promptFormat;
		// Each instance keeps its own locale for formatting prompts and dates.
		this.locale = locale;
	}

	/**
	 * Set whether or not the unformatted value should be displayed
	 * when both formatted and unformatted values are the same. A callout to indicate
	 * that this is the unformatted value should be shown/displayed
	 * 
	 * @param showUnformattedValue True if the unformatted value should be shown
	 *                             as represented by a different, callout formatted approach
	 */
	public void setShowUnformattedValues(boolean showUnformattedValue) {
		showUnformattedValues = showUnformattedValue;
	}

	/**
	 * Set the string that is used to represent a null valued
	 * object for the format parseing.
	 * 
	 * @param nullValueText The human-readable String representing a NULL object
	 */
	public void setNullValueText(String nullValueText) {
		valueTextForNULL = nullValueText;
	}

	/**
	 * Get the string that is used to represent a null valued
	 * object for the format parsing.
	 * 
	 * @return The String representation for a NULL
	 */
	public String getNullValueText() {
		return valueTextForNULL;
	}

	public void setPromptFormatString(String promptFormatString) {
		this.promptFormatString = promptFormatString;
	}

	public String getPromptFormatString() {
		return promptFormatString;
	}

	/**
	 * Set the MessageFormat String to use when the unformatted values should be
	 * shown because they are different or that the setShowUnformattedValue flag has
	 * been set to true
	 * 
	 * @param format The MessageFormat String 
	 */
	public void setUnformattedValueFormatString(String format) {
		unformattedValuesShownFormatString = format;
	}

	/**
	 * Get the MessageFormat String to use when the unformatted values should be
	 * shown because they are different or that the setShowUnformattedValue flag has
	 * been set to true
	 * 
	 * @return The MessageFormat String 
	 */
	public String getUnformattedValueFormatString() {
		return unformattedValuesShownFormatString;
	}

	/**
	 * Convenience test method
	 * @return True if this format class is defaulted to show the unformatted
	 *         objects then set this to true
	 */
	public boolean isUnformattedValuesShown() {
		return showUnformattedValues;
	}

	public void setBusinessQuery(BusinessQuery query) {
		businessQuery = query;
	}

	/**
	 * Formats into a Message form the incoming FilterValueInterface object.
	 * Based on the logic inherent in the display value strings, display
	 * will depend upon whether formatted, unformatted or both formatted and 
	 * unformatted values are available. Each of these possibilities are built
	 * into the MessageFormat display strings implemented by this class.
	 * 
	 * @param obj The object to be formatted. Should represent a FilterValueInterface
	 * @param toAppendTo the string buffer to be appended to directly
	 * @param pos Unused, for compliance with the Format base class contract
	 */
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		
		// Objects that are not filter values append nothing, and the buffer is returned unchanged.
		if ( obj instanceof FilterValueInterface){
			FilterValueInterface fv = (FilterValueInterface) obj;
			
			String formattedValue = null;
			Object unformattedValue = null;
			// A null data object prints the null text even when a formatted value exists.
			if (fv.getData() == null) {
				toAppendTo.append(getNullValueText());
			}else{
				formattedValue = fv.getFormattedValue();
				unformattedValue = fv.getUnformattedValue();
	
				int itemType = fv.getDataType();
	
				// The prompt description stands in for both values. They then compare equal, so
				// when unformatted values are shown the values-same text is used.
				if (unformattedValue instanceof Prompt) {
					String promptValue = getPromptDescription((Prompt)unformattedValue, 
																						businessQuery, 
																						getPromptFormatString(),
																						locale);
					formattedValue = promptValue;
					unformattedValue = promptValue;
				}else{
					// The type codes below copy the formatted text into the unformatted value only
					// when formatted text exists. The two then compare equal further down.
					if( formattedValue != null ){
						// For these data types the formatted text is also used as the unformatted value
						if (itemType == ExpressionInterface.TYPE_DATE || 
							 itemType == ExpressionInterface.TYPE_TIME ||
							 itemType == ExpressionInterface.TYPE_DATETIME) {
							
							unformattedValue = formattedValue;
	
						}
					}
				}
				// Strings needed for message formatting
				String[] arguments = new String[] { formattedValue, null };
				// {0} is the formatted text and {1} is the unformatted value's toString(); either
				// may be null.
				if (unformattedValue != null) {
					arguments[1] = unformattedValue.toString();
				}
	
				String messageText = ""; 
				if (showUnformattedValues) {
					if (formattedValue == null && unformattedValue != null) {
						messageText = valueTextOnlyUnformattedValue;
					}
					else
						if (formattedValue != null && unformattedValue == null) {
							messageText = valueTextOnlyFormattedValue;
						}
						else
							if (formattedValue.equals(unformattedValue)) {
								messageText = valueTextValuesSame;
							}
							else {
								messageText = getUnformattedValueFormatString();
							}
				}
				else {
					// Without the flag, the formatted value wins whenever it exists. When both are
					// null the only-formatted text is used with null arguments.
					if (formattedValue == null && unformattedValue != null) {
						messageText = valueTextOnlyUnformattedValue;
					} else {
						messageText = valueTextOnlyFormattedValue;
					}
				}
				String formattedLabel = MessageFormat.format(messageText, arguments);
				
				toAppendTo.append(formattedLabel);
			}
		
		}
	
		
		return toAppendTo;
	}

	/**
	 * Unused abstract method.
	 * 
	 * @param dateString Unused Param
	 * @param inTarget Unused Param
	 */
	@Override
	public Object parseObject(String dateString, ParsePosition inTarget) {
		// This always returns null without advancing the position, so the inherited
		// parseObject(String) throws ParseException.
		return null;
	}

	/**
	 * We need the contract internal to the class to always return the same string 
	 * regardless of the time zone that a user is in. So we save the current value
	 * and set it to the global default GMT zone, use it, and restore the former value
	 */
	private String formatDateTimeValue(int datatype, Object objectToFormat) {
		// A null value formats as an empty string.
		if (objectToFormat == null) {
			return "";
		}
		StringBuffer resultsBuffer = new StringBuffer();

		String sasFormatText = StringExpressionUtil.getDefaultSASFormatText(datatype);
		SASFormat sasFormatter = StringExpressionUtil.getSASFormat(sasFormatText, locale);
		if (sasFormatter instanceof SASDateTimeFormat) {
            SASDateTimeFormat sasDateTimeFormat = (SASDateTimeFormat) sasFormatter;

            // The zone is swapped on the format object and restored in finally, even when
            // formatting throws. Because every call here holds the same class lock, two calls
            // never interleave the switch and the restore.
            synchronized(SASDateTimeFormat.class) {

			TimeZone defaultTimeZone = sasDateTimeFormat.getTimeZone();
			
			try {
				sasDateTimeFormat.setTimeZone(DateAndTimeUtil.GMT_ZONE);
                resultsBuffer = sasDateTimeFormat.format(objectToFormat, resultsBuffer, null);
			} finally {
				sasDateTimeFormat.setTimeZone(defaultTimeZone);
			}
            }
		} else {
			resultsBuffer = sasFormatter.format(objectToFormat, resultsBuffer, null);
		}

		return resultsBuffer.toString();
	}

	/**
	 * This method returns a formatted description of a prompt in a Business Query. It is used by the lower-level 
	 * parts of the query to provide a description of the prompt for display purposes, and is made public so it
	 * can be used by other clients. The FilterValueFormatter already uses this overload. 
	 * 
	 * The description and label of the prompt are taken from its prompt definition and, together with
	 * the prompt value, used as tokens in a MessageFormat string to produce a complete prompt description.
	 * If no format string is passed in, "{2}" is used.
	 */
	public static String getPromptDescription( Prompt promptValue, BusinessQuery businessQuery, String promptFormatString, Locale locale ) {
		String promptDescription = null;
		String promptValues = null;
		String promptLabel = null;
		String promptDisplayString = null;
		
		// A null format string falls back to {2}, which shows only the prompt value.
		promptFormatString = (promptFormatString == null) ? "{2}" : promptFormatString;
		
		//-----------------------------------------------------
		// Find the prompt value in the BusinessQuery
		// and retrieve it in as formatted a string as possible
		//-----------------------------------------------------
		if (businessQuery != null){
		
			PromptValuesInterface promptValuesInterface = businessQuery.getPromptValues();
			
			try {
				if ( promptValuesInterface != null ) {
		
					// The value token stays null when there is no query, no prompt values or no
					// available value, or when the lookup throws PromptValueNotFoundException.
					if (promptValuesInterface.isPromptValueAvailable(promptValue.getPromptDefinition())){
						
						Object inst = promptValuesInterface.getPromptValue(promptValue.getPromptDefinition());
						DataTypeInterface dataTypeInt = promptValue.getPromptDefinition().getPromptDataType();
						promptValues = dataTypeInt.getDisplayString(inst, locale);
						
					}

				}		
			} catch (PromptValueNotFoundException pvnfe) {
				// Dont do anything here since there is no value for 
				// this prompt
			}
		}

		PromptDefinitionInterface promptDefnInt = promptValue.getPromptDefinition();
		
		// Without a prompt definition, the label and description tokens are null.
		if (promptDefnInt != null) {
			
			promptLabel = promptDefnInt.getPromptLabel(locale);
			promptDescription = promptDefnInt.getPromptDescription(locale);
		}
	
			promptDisplayString = Message.format(promptFormatString, promptLabel, promptDescription, promptValues);
		
		return promptDisplayString;
	}

	/**
	 * Get the current promptValues
	 * 
	 * @param promptValue The prompt object for the MessageFormat arguments
	 * @return The prompt value set in the prompt object for MessageFormat arguments
	 */
	protected String getPromptValues(Prompt promptValue) {
		String promptValues = null;
		AttributeDescriptorInterface attrDesc = promptValue.getAttributeDescriptor();
		//-----------------------------------------------------
		// Find the prompt value in the BusinessQuery entity
		// and retrieve it in as formatted a string as possible
		//-----------------------------------------------------
		if (businessQuery != null){
			EntityInterface e = businessQuery.getEntity();

			try {
				Object aValue = e.getAttribute(attrDesc.getName());

				// List values are joined with ", ", so [a, b, c] gives "a, b, c". An empty list
				// gives "", which is not null, so the fallbacks below are skipped.
				if (aValue instanceof List) {
					StringBuffer promptValueStringBuffer = new StringBuffer();
					Iterator valueIterator = ((List)aValue).iterator();
					boolean hasNext = valueIterator.hasNext();
					while (hasNext) {
						Object valueObject = valueIterator.next();
						String item = "";
						// Date here is java.sql.Date; any other date type goes through
						// String.valueOf.
						if (valueObject instanceof Date) {
							item = formatDateTimeValue(promptValue.getExpressionType(), valueObject);
						} else {
							item = String.valueOf(valueObject);
						}
						promptValueStringBuffer.append(item);
						hasNext = valueIterator.hasNext();
						if (hasNext) {
							promptValueStringBuffer.append(", ");
						}
					}
					promptValues = promptValueStringBuffer.toString();
				} else if (aValue != null) {
					if (aValue instanceof Date) {
						promptValues = formatDateTimeValue(promptValue.getExpressionType(), aValue);
					} else {
						promptValues = String.valueOf(aValue);
					}
				}
			} catch (RemoteException re) {
			} catch (NoSuchElementException nsee){
			}
		}
		//-----------------------------------------------------
		// Our last resort is to get the prompt value from the
		// default of the attribute descriptor, or else the
		// prompt label.
		//-----------------------------------------------------
		if (promptValues == null) {
			Object aValue = attrDesc.getDefault();
			if (aValue != null) {
				if (aValue instanceof java.sql.Date) {
					promptValues = formatDateTimeValue(promptValue.getExpressionType(), aValue);
				} else {
					promptValues = String.valueOf(aValue);
				}
			} else {
				promptValues = promptValue.getLabel();
			}
		}
		return promptValues;
	}
}
