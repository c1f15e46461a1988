package com.ralnoro.prompts;

import com.ralnoro.storage.valueprovider.ValueProviderException;

/**
 * Tells whether a member's unique name is a valid value of an OLAP prompt.
 */
public interface MemberValueValidatorInterface {

    /** @return true when the member exists and belongs to the prompt's hierarchy or level. */
    boolean isValid(String memberName, DynamicPromptValueContextInterface context) throws ValueProviderException;
}
