package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.physical.Cube;
import com.ralnoro.iquery.metadata.physical.SoftwareServer;

import java.util.ArrayList;
import java.util.List;

/**
 * An OLAP cube a business model reads, the server that serves it, and its measures.
 */
public class DataSourceCube extends DataSource {

    private final Cube cube;
    private final SoftwareServer server;
    private final List measures = new ArrayList();

    public DataSourceCube(Cube cube, SoftwareServer server) {
        super(cube.getTableName());
        this.cube = cube;
        this.server = server;
    }

    public Cube getCube() {
        return cube;
    }

    public String getCubeName() throws MetadataException {
        return cube.getCubeName();
    }

    public SoftwareServer getServer() {
        return server;
    }

    /** @return the cube's measures, physical Measure objects (the list itself, which the builder fills). */
    public List getMeasures() throws MetadataException {
        return measures;
    }

    /** @throws MetadataException when the source cannot be read. */
    public StructureOfData getStructure() throws MetadataException {
        return StructureOfData.OLAP;
    }
}
