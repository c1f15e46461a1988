package com.ralnoro.iquery.dataservices;

/**
 * Stand-in for the query server's data-services factory.
 */
public final class IQDataServicesFactory {

    private IQDataServicesFactory() {
    }

    public static IQDataServices newService() throws DataServicesException {
        return new IQDataServices();
    }
}
