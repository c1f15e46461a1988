package com.ralnoro.iquery.dataretrieval;

/**
 * Stand-in for the query server's retrieval policy: how results are read (the policy value) and whether they
 * are kept offline.
 */
public class RetrievalPolicy {

    private int policyValue;
    private OfflineResultSetConfiguration offline = new OfflineResultSetConfiguration(false, 0);

    public void setPolicyValue(int policyValue) {
        this.policyValue = policyValue;
    }

    public OfflineResultSetConfiguration getOfflineResultSetConfiguration() {
        return offline;
    }
}
