package com.ralnoro.iquery.metadata.business;

/**
 * A limit a model sets on the queries it runs: the most rows (observations) a query gives; 0 for no limit.
 */
public class Governing extends BusinessItem {

    private int outputObservations;

    public int getOutputObservations() {
        return outputObservations;
    }

    public void setOutputObservations(int outputObservations) {
        this.outputObservations = outputObservations;
    }
}
