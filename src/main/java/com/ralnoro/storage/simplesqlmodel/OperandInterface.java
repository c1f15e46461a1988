package com.ralnoro.storage.simplesqlmodel;

import com.ralnoro.storage.valueprovider.ValueProviderException;

import java.util.Map;

/**
 * A part of a simple SQL condition: a column, a constant, a prompt's value, or an expression of them.
 */
public interface OperandInterface {

    /**
     * @param context what the text needs: the prompt values (PromptReference.PROMPT_VALUES) and whether names
     *        are quoted (ColumnInfo.NEED_QUOTING).
     * @return the SQL text of the operand.
     * @throws ValueProviderException when the text cannot be made (e.g. a prompt has no value).
     */
    String getSQL(Map context) throws ValueProviderException;
}
