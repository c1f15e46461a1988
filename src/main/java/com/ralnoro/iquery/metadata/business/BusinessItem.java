package com.ralnoro.iquery.metadata.business;

/**
 * An item a business model holds: a data item, a filter, a prompt, a data source, a rule.
 */
public abstract class BusinessItem extends BusinessModelObject implements BusinessModelResource {
}
