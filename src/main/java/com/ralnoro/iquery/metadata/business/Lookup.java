package com.ralnoro.iquery.metadata.business;

/**
 * Says where the values offered for a data item (in filters and prompts) come from.
 */
public abstract class Lookup {
}
