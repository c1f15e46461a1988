package com.ralnoro.iquery.metadata.business;

/** A business item that the text of an expression can name (a data item, filter item or prompt). */
public interface BusinessModelResource {
}
