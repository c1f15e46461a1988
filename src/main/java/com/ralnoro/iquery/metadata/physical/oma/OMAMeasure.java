package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.physical.Measure;

/**
 * A measure as the OLAP server's metadata describes it (rather than as an information map defines it).
 */
public class OMAMeasure extends Measure {

    public OMAMeasure(String cubeName, String name, String caption, String aggregation) {
        super(cubeName, name, caption, aggregation);
    }
}
