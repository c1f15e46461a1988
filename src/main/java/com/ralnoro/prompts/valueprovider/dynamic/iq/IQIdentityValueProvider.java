package com.ralnoro.prompts.valueprovider.dynamic.iq;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.OMIRepositoryInterface;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Gives the value of an identity-driven property of the user (such as the user's region) for a system prompt: it
 * asks the metadata server, or the repository, it was initialized with for the property's value.
 */
public class IQIdentityValueProvider {

    private OMIRepositoryInterface repository;
    private MetadataServerInterface server;
    private String name;

    /**
     * @param repository the repository that knows the user's identity.
     * @param name the property's name.
     */
    public void initialize(OMIRepositoryInterface repository, String name) {
        this.repository = repository;
        this.server = null;
        this.name = name;
    }

    /**
     * @param options "SERVER": the MetadataServerInterface that knows the user's identity; "NAME": the property's
     *        name.
     */
    public void initialize(Map options) {
        this.server = (MetadataServerInterface) options.get("SERVER");
        this.repository = null;
        this.name = (String) options.get("NAME");
    }

    public String getName() {
        return name;
    }

    /**
     * @return the property's value for the user: "" when it has none, null when the property is unknown or the
     *         provider is not initialized.
     */
    public String getValue() throws ServiceException, RemoteException {
        String[][] rows = server != null ? server.getAuthorizations("getIdentityDrivenPropertyValues", "", name, "")
                : repository != null ? repository.getAuthorizations("getIdentityDrivenPropertyValues", "", name, "")
                : new String[0][];
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0].equals(name)) {
                return "0".equals(rows[i][3]) ? rows[i][2] : "";
            }
        }
        return null;
    }
}
