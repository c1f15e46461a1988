package com.ralnoro.iquery.metadata.business;

/**
 * No values are offered for the data item; the user types them.
 */
public class LookupNotAllowed extends Lookup {
}
