/*
 * Applies one add, delete, update or load request to an adapter's rules. A caller first stores the
 * request values through the setters and then calls process. process picks the branch from
 * remoteAction and uses getNewRule and setupRule to create or refill a rule. It returns a map
 * holding the action and, for add, update and load, the affected rule. setupRule copies the stored
 * values onto the rule, derives the user-defined flags and the label from the paired text values,
 * and sets OLAP-only fields when the adapter reports isOLAP. Stored values persist between calls,
 * so a reused handler keeps any value that is not set again.
 */
package com.ralnoro.dataselectors.exceptionhighlighting;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to use by adapters that wish to implement adapter callbacks.
 * All the request parameters that can be passed to the adapters are
 * stored locally to be used by the remote calling methods.
 * <p>
 * It evaluates remoteAction and changes the rules of the adapter
 * accordingly. It returns a map that can be used to tell listeners
 * what type of action has taken place.
 */
public class ExceptionHighlightingRemoteScriptingHandler {

    /**
     * Target of every rule change; its isOLAP result decides both which rule class is created and
     * whether the level fields are written.
     */
    protected ExceptionHighlightingSelectorInterface adapter = null;

    /**
     * Request values arrive as plain strings. Each field ending in Text holds the label for its
     * raw value, and in setupRule an empty text marks that raw value as user-defined.
     */
    protected String remoteAction;
    protected String remoteRuleId;
    protected String remoteMeasure;
    protected String remoteMeasureText;
    protected String remoteCondition;
    protected String remoteConditionText;
    protected String remoteValue;
    protected String remoteValueText;
    protected String remoteMinValue;
    protected String remoteMinValueText;
    protected String remoteMaxValue;
    protected String remoteMaxValueText;

    /**
     * Copied onto rules only when the adapter is OLAP.
     */
    protected String[] remoteSelectedLevels;
    protected String remoteOutlineColor;
    protected String remoteFillColor;
    protected String remoteFontColor;
    protected String remoteFont;
    protected String remoteFontSize;
    /**
     * Flags arrive as strings and are read with new Boolean(String), which gives true only for
     * "true" in any case, so null or any other string means false.
     */
    protected String remoteBold;
    protected String remoteItalic;
    protected String remoteUnderline;
    protected String remoteAddImageText;
    protected String remoteAddImageTextSelectedIndex;
    protected String remoteImageTextPosition;
    protected String remoteImage;
    protected String remoteText;
    protected String remoteTextFontColor;
    protected String remoteTextFont;
    protected String remoteTextFontSize;
    protected String remoteTextBold;
    protected String remoteTextItalic;
    protected String remoteTextUnderline;

    protected String remoteApplyToSelectedIndex;

    public ExceptionHighlightingRemoteScriptingHandler(ExceptionHighlightingSelectorInterface adapter) {
        this.adapter = adapter;
    }

    /**
     * The rule class must match the adapter, because setupRule casts to
     * ExceptionHighlightingOLAPRuleInterface whenever isOLAP is true.
     */
    protected ExceptionHighlightingRuleInterface getNewRule(){

        ExceptionHighlightingRuleInterface rule = null;

        if(adapter.isOLAP()){
            rule = new ExceptionHighlightingOLAPRule();
        }
        else{
            rule = new ExceptionHighlightingRule();
        }

        return rule;

    }


    /**
     * remoteAction must be set before this runs, because a null action throws NullPointerException
     * at the first comparison. Matching ignores case. An unrecognised action changes nothing and
     * returns only the action.
     */
    public Map process() {
        Map eventInfo = new HashMap();

        String remoteAction = getRemoteAction();

        // mapping change of the rules to an action that can be returned
        // for the calling listener to determine how to react

        if(remoteAction.equalsIgnoreCase("ADDRULE")){ // make sure we're adding an instance of the right class

            ExceptionHighlightingRuleInterface rule = getNewRule();
            // The id is the current time in milliseconds as a string. With the base adapter's
            // id-keyed map, two adds in the same millisecond share an id, and the second replaces
            // the first.
            rule.setId(""+ System.currentTimeMillis());
            // The rule is filled before it is added, so it is complete when it enters the
            // adapter's rules.
            setupRule(rule);
            adapter.addRule(rule);
            eventInfo.put("remoteRule",rule);

        }else if(remoteAction.equalsIgnoreCase("DELETERULE")){
            // The result for a delete carries only remoteAction.
            adapter.removeRule(getRemoteRuleId());
        }else if(remoteAction.equalsIgnoreCase("UPDATERULE")){
            // The rule is changed in place, so the adapter's map needs no second put.
            ExceptionHighlightingRuleInterface rule = (ExceptionHighlightingRuleInterface) adapter.getRules().get(getRemoteRuleId());
            // An unknown id changes nothing and puts null under "remoteRule".
            if(rule != null){
                setupRule(rule);
            }
            eventInfo.put("remoteRule",rule);

        }
        // LOAD is used to load the properties of a single item.

        else if(remoteAction.equalsIgnoreCase("LOADRULE")){
            // Read-only: returns the stored rule, or null for an unknown id, without changing it.
            ExceptionHighlightingRuleInterface rule = (ExceptionHighlightingRuleInterface) adapter.getRules().get(getRemoteRuleId());
            eventInfo.put("remoteRule",rule);
        }

        // Added on every path, so listeners can always read the action back.
        eventInfo.put("remoteAction",remoteAction);

        return eventInfo;
    }

    /**
     * Needs a non-null remoteCondition. For "between" it reads the min and max fields, otherwise
     * the single value fields, and it clears the fields of the other mode so a rule switched
     * between modes keeps no stale values.
     */
    private void setupRule(ExceptionHighlightingRuleInterface rule){
        rule.setMeasure(getRemoteMeasure());
        rule.setCondition(getRemoteCondition());

        if (getRemoteCondition().equals("between")){
            rule.setValue("");

            rule.setMinValue(getRemoteMinValue());
            String minLabel;

            // Only an exactly empty text counts as user-defined, so a null text takes the else
            // branch. Example: min 10 with empty text, max T with text "Target", measure text
            // Sales and condition text "between" give the label "Sales between 10 - Target".
            if("".equals(getRemoteMinValueText())){
                rule.setMinValueUserDefined(true);
                minLabel = getRemoteMinValue();
            }else{
                rule.setMinValueUserDefined(false);
                minLabel =getRemoteMinValueText();
            }

            rule.setMaxValue(getRemoteMaxValue());
            String maxLabel;
            if("".equals(getRemoteMaxValueText())){
                rule.setMaxValueUserDefined(true);
                maxLabel = getRemoteMaxValue();
            }else{
                rule.setMaxValueUserDefined(false);
                maxLabel = getRemoteMaxValueText();
            }

            // label shown for the rule
            rule.setLabel(getRemoteMeasureText() + " " + getRemoteConditionText() + " " + minLabel+ " - " + maxLabel);

        }else{
            rule.setMinValue("");
            rule.setMaxValue("");
            rule.setValue(getRemoteValue());
            // use the raw value instead
            if("".equals(getRemoteValueText())){
                // As with the bounds, only an empty text marks the value user-defined, which makes
                // getExpression pass it on without the "$" prefix.
                rule.setValueUserDefined(true);
                rule.setLabel(getRemoteMeasureText() + " " + getRemoteConditionText() + " " + getRemoteValue());
            }else{
                rule.setValueUserDefined(false);
                // real text of label
                rule.setLabel(getRemoteMeasureText() + " " + getRemoteConditionText() + " " +getRemoteValueText());
            }

        }

        // The casts rely on the rule having been created by getNewRule while the adapter reported
        // OLAP.
        if(adapter.isOLAP()){
            ((ExceptionHighlightingOLAPRuleInterface)rule).setApplyToSelectedIndex(getRemoteApplyToSelectedIndex());
            ((ExceptionHighlightingOLAPRuleInterface)rule).setSelectedLevels(getRemoteSelectedLevels());
        }

        rule.setOutlineColor(getRemoteOutlineColor());
        rule.setFillColor(getRemoteFillColor());
        rule.setFontColor(getRemoteFontColor());
        rule.setFont(getRemoteFont());
        rule.setFontSize(getRemoteFontSize());
        rule.setBold(new Boolean(getRemoteBold()));
        rule.setItalic(new Boolean(getRemoteItalic()));
        rule.setUnderline(new Boolean(getRemoteUnderline()));


        // Both flags are reset first, so when the add flag is true exactly one of text or image is
        // set, and otherwise neither is. Selected index "0" means text and any other index means
        // image. The index must be non-null whenever the flag is true.
        rule.setAddImage(false);
        rule.setAddText(false);
        if(new Boolean(getRemoteAddImageText())){
            if(getRemoteAddImageTextSelectedIndex().equals("0")){
                rule.setAddText(true);
            }else{
                rule.setAddImage(true);
            }
        }

        // Position, image, text and text styling are copied whatever the add flags say, so values
        // that go unused still reach the rule.
        rule.setImageTextPosition(getRemoteImageTextPosition());
        rule.setImage(getRemoteImage());
        rule.setText(getRemoteText());
        rule.setTextFontColor(getRemoteTextFontColor());
        rule.setTextFont(getRemoteTextFont());
        rule.setTextFontSize(getRemoteTextFontSize());
        rule.setTextBold(new Boolean(getRemoteTextBold()));
        rule.setTextItalic(new Boolean(getRemoteTextItalic()));
        rule.setTextUnderline(new Boolean(getRemoteTextUnderline()));


    }

    public void setRemoteAction(String value) {
        this.remoteAction = value;
    }

    public String getRemoteAction() {
        return this.remoteAction;
    }

    public String getRemoteMeasure() {
        return remoteMeasure;
    }

    public void setRemoteMeasure(String value) {
        this.remoteMeasure = value;
    }

    public String getRemoteCondition() {
        return remoteCondition;
    }

    public void setRemoteCondition(String value) {
        this.remoteCondition = value;
    }

    public String getRemoteValue() {
        return remoteValue;
    }

    public void setRemoteValue(String value) {
        this.remoteValue = value;
    }

    public String getRemoteRuleId() {
        return remoteRuleId;
    }

    public void setRemoteRuleId(String remoteRuleId) {
        this.remoteRuleId = remoteRuleId;
    }

    public String getRemoteApplyToSelectedIndex() {
        return remoteApplyToSelectedIndex;
    }

    public void setRemoteApplyToSelectedIndex(String remoteApplyToSelectedIndex) {
        this.remoteApplyToSelectedIndex = remoteApplyToSelectedIndex;
    }

    public String getRemoteOutlineColor() {
        return remoteOutlineColor;
    }

    public void setRemoteOutlineColor(String remoteOutlineColor) {
        this.remoteOutlineColor = remoteOutlineColor;
    }

    public String getRemoteFillColor() {
        return remoteFillColor;
    }

    public void setRemoteFillColor(String remoteFillColor) {
        this.remoteFillColor = remoteFillColor;
    }

    public String getRemoteFontColor() {
        return remoteFontColor;
    }

    public void setRemoteFontColor(String remoteFontColor) {
        this.remoteFontColor = remoteFontColor;
    }

    public String getRemoteFont() {
        return remoteFont;
    }

    public void setRemoteFont(String remoteFont) {
        this.remoteFont = remoteFont;
    }

    public String getRemoteFontSize() {
        return remoteFontSize;
    }

    public void setRemoteFontSize(String remoteFontSize) {
        this.remoteFontSize = remoteFontSize;
    }

    public String getRemoteBold() {
        return remoteBold;
    }

    public void setRemoteBold(String remoteBold) {
        this.remoteBold = remoteBold;
    }

    public String getRemoteItalic() {
        return remoteItalic;
    }

    public void setRemoteItalic(String remoteItalic) {
        this.remoteItalic = remoteItalic;
    }

    public String getRemoteUnderline() {
        return remoteUnderline;
    }

    public void setRemoteUnderline(String remoteUnderline) {
        this.remoteUnderline = remoteUnderline;
    }

    public String getRemoteConditionText() {
        return remoteConditionText;
    }

    public void setRemoteConditionText(String remoteConditionText) {
        this.remoteConditionText = remoteConditionText;
    }

    public String getRemoteMeasureText() {
        return remoteMeasureText;
    }

    public void setRemoteMeasureText(String remoteMeasureText) {
        this.remoteMeasureText = remoteMeasureText;
    }

    public String getRemoteValueText() {
        return remoteValueText;
    }

    public void setRemoteValueText(String remoteValueText) {
        this.remoteValueText = remoteValueText;
    }

    public String getRemoteAddImageText() {
        return remoteAddImageText;
    }

    public void setRemoteAddImageText(String remoteAddImageText) {
        this.remoteAddImageText = remoteAddImageText;
    }

    public String getRemoteAddImageTextSelectedIndex() {
        return remoteAddImageTextSelectedIndex;
    }

    public void setRemoteAddImageTextSelectedIndex(String remoteAddImageTextSelectedIndex) {
        this.remoteAddImageTextSelectedIndex = remoteAddImageTextSelectedIndex;
    }

    public String getRemoteImage() {
        return remoteImage;
    }

    public void setRemoteImage(String remoteImage) {
        this.remoteImage = remoteImage;
    }

    public String getRemoteImageTextPosition() {
        return remoteImageTextPosition;
    }

    public void setRemoteImageTextPosition(String remoteImageTextPosition) {
        this.remoteImageTextPosition = remoteImageTextPosition;
    }

    public String getRemoteText() {
        return remoteText;
    }

    public void setRemoteText(String remoteText) {
        this.remoteText = remoteText;
    }

    public String getRemoteTextBold() {
        return remoteTextBold;
    }

    public void setRemoteTextBold(String remoteTextBold) {
        this.remoteTextBold = remoteTextBold;
    }

    public String getRemoteTextFont() {
        return remoteTextFont;
    }

    public void setRemoteTextFont(String remoteTextFont) {
        this.remoteTextFont = remoteTextFont;
    }

    public String getRemoteTextFontColor() {
        return remoteTextFontColor;
    }

    public void setRemoteTextFontColor(String remoteTextFontColor) {
        this.remoteTextFontColor = remoteTextFontColor;
    }

    public String getRemoteTextFontSize() {
        return remoteTextFontSize;
    }

    public void setRemoteTextFontSize(String remoteTextFontSize) {
        this.remoteTextFontSize = remoteTextFontSize;
    }

    public String getRemoteTextItalic() {
        return remoteTextItalic;
    }

    public void setRemoteTextItalic(String remoteTextItalic) {
        this.remoteTextItalic = remoteTextItalic;
    }

    public String getRemoteTextUnderline() {
        return remoteTextUnderline;
    }

    public void setRemoteTextUnderline(String remoteTextUnderline) {
        this.remoteTextUnderline = remoteTextUnderline;
    }

    /**
     * The array is stored as given, not copied, and setupRule passes the same reference on to the
     * rule.
     */
    public void setRemoteSelectedLevels(String[] selectedLevels){
        this.remoteSelectedLevels = selectedLevels;
    }

    public String[] getRemoteSelectedLevels(){
        return this.remoteSelectedLevels;
    }

    public String getRemoteMaxValue() {
        return remoteMaxValue;
    }

    /**
     * Read only when the condition is "between".
     */
    public void setRemoteMaxValue(String remoteMaxValue) {
        this.remoteMaxValue = remoteMaxValue;
    }

    public String getRemoteMaxValueText() {
        return remoteMaxValueText;
    }

    public void setRemoteMaxValueText(String remoteMaxValueText) {
        this.remoteMaxValueText = remoteMaxValueText;
    }

    public String getRemoteMinValue() {
        return remoteMinValue;
    }

    public void setRemoteMinValue(String remoteMinValue) {
        this.remoteMinValue = remoteMinValue;
    }

    public String getRemoteMinValueText() {
        return remoteMinValueText;
    }

    public void setRemoteMinValueText(String remoteMinValueText) {
        this.remoteMinValueText = remoteMinValueText;
    }

}
