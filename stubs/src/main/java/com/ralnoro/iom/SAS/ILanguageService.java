package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

/**
 * Stand-in for a workspace server's language service: it runs submitted statements.
 */
public interface ILanguageService {

    /** @throws GenericError when the statement fails. */
    void Submit(String code) throws GenericError;
}
