package com.ralnoro.services.information;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.util.ISEntityKey;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the metadata server and its repository of information maps and user identities. It fetches
 * information maps, listed briefly (name and kind of data), by the key "OMSOBJ:InformationMap/repository.map
 * name" from the metadata stand-in. It answers the identity-driven property requests of getAuthorizations for
 * the user it serves from a properties file: the setting stubs.identity (as the other stubs.* settings; by
 * default classpath:/stubs/identity.properties) names it, and the file's top describes its format.
 */
public class MetadataServer implements MetadataServerInterface, OMIRepositoryInterface, RepositoryInterface, ServerInterface {

    private final String repository;

    /**
     * @param repository the ID of the repository the server's maps are in.
     */
    public MetadataServer(String repository) {
        this.repository = repository;
    }

    /** @return the key of the map in this server's repository. */
    public String getInformationMapKey(String mapName) {
        return ISEntityKey.toKey("InformationMap", repository, mapName);
    }

    /** @return the map, in brief, or null when the key names no map of this repository. */
    public Object fetch(String entityKey) throws ServiceException {
        return fetch(entityKey, false);
    }

    /** @return the map, in brief, as an entity, or null when the key names no map of this repository. */
    public MetadataInterface fetch(String entityKey, boolean refresh) throws ServiceException {
        ISEntityKey key;
        try {
            key = new ISEntityKey(entityKey);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!"InformationMap".equals(key.getType()) || !repository.equals(key.getRepository())) {
            return null;
        }
        try {
            InformationMap map = IntelligentQueryMetadataServiceFactory.newService().getInformationMap(key.getObjectId());
            return new MapEntity(getInformationMapKey(map.getName()), map.getName(), map.getStructure());
        } catch (InvalidIDException e) {
            return null;
        } catch (MetadataException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    public String[][] getAuthorizations(String request, String objectKey, String names, String options)
            throws ServiceException {
        Properties p = identity();
        List rows = new ArrayList();
        if ("getIdentityDrivenPropertyNames".equals(request)) {
            String[] all = p.getProperty("names", "").split(",");
            for (int i = 0; i < all.length; i++) {
                String name = all[i].trim();
                if (name.length() > 0) {
                    rows.add(new String[] { name, p.getProperty(name + ".description", ""), "0" });
                }
            }
        } else if ("getIdentityDrivenPropertyValues".equals(request)) {
            String known = "," + p.getProperty("names", "").replaceAll("\\s*,\\s*", ",").trim() + ",";
            String[] wanted = names == null ? new String[0] : names.split(",");
            for (int i = 0; i < wanted.length; i++) {
                String name = wanted[i].trim();
                if (name.length() == 0 || known.indexOf("," + name + ",") < 0) {
                    continue;
                }
                String description = p.getProperty(name + ".description", "");
                if (p.getProperty(name + ".values") != null) {
                    String[] values = p.getProperty(name + ".values").split(",");
                    for (int v = 0; v < values.length; v++) {
                        rows.add(new String[] { name, description, values[v].trim(), "0" });
                    }
                } else if (p.getProperty(name + ".value") != null) {
                    rows.add(new String[] { name, description, p.getProperty(name + ".value"), "0" });
                } else {
                    rows.add(new String[] { name, description, "", "1" });
                }
            }
        } else {
            throw new ServiceException("The metadata server has no request " + request);
        }
        return (String[][]) rows.toArray(new String[rows.size()][]);
    }

    /** Reads the identity file. */
    private static Properties identity() throws ServiceException {
        String location = IntelligentQueryMetadataServiceFactory.setting("stubs.identity");
        Properties p = new Properties();
        try (InputStream in = location.startsWith("classpath:")
                ? MetadataServer.class.getResourceAsStream(location.substring("classpath:".length()))
                : new FileInputStream(location)) {
            if (in == null) {
                throw new ServiceException("No identity file " + location);
            }
            p.load(in);
        } catch (IOException e) {
            throw new ServiceException("The identity file " + location + " cannot be read", e);
        }
        return p;
    }

    /** A map of the repository, in brief, as an entity known by its key. */
    private static class MapEntity extends BriefInformationMap implements MetadataInterface {

        private final String key;

        MapEntity(String key, String name, StructureOfData structure) {
            super(name, structure);
            this.key = key;
        }

        public String getEntityKey() {
            return key;
        }
    }
}
