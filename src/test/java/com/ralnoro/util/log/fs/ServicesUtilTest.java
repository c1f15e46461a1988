/*
 * Checks ServicesUtil.fetchEntityByKey against the metadata loaded by TestMaps: keys of the form
 * "OMSOBJ:<Type>/<path>" resolve to tables, columns and information maps reached through a
 * UserContext. An unknown name or another path prefix gives null, a null key or null user gives a
 * NullPointerException with a fixed message, and a string not in key form gives an
 * IllegalArgumentException.
 */
package com.ralnoro.util.log.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.ColumnInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.services.user.UserContext;

import org.junit.Test;

public class ServicesUtilTest {

    static {
        try {
            // Loaded once in a static initializer so the Orders metadata exists before any test;
            // the checked exception is wrapped because a static initializer cannot throw it.
            TestMaps.map("Orders");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void findsAnEntityByItsKey() throws Exception {
        UserContext user = new UserContext("tester");
        MetadataInterface m = ServicesUtil.fetchEntityByKey(user, "OMSOBJ:PhysicalTable/FOUNDATION.PUBLIC.ORDERS");
        assertEquals("OMSOBJ:PhysicalTable/FOUNDATION.PUBLIC.ORDERS", m.getEntityKey());
        assertEquals("ORDERS", m.getName());
        // Eleven is the column count of ORDERS in the test metadata.
        assertEquals(11, ((PhysicalTableInterface) m).getColumns().size());
        ColumnInterface city = (ColumnInterface) ServicesUtil.fetchEntityByKey(user, "OMSOBJ:Column/FOUNDATION.PUBLIC.ORDERS.CITY");
        // The column's SAS attributes: type "C" for character and the format "$10.".
        assertEquals("C", city.getColumnAttributes().getSasColumnType());
        assertEquals("$10.", city.getColumnAttributes().getSasFormat());
        // a map, from the repository of maps the user reaches too
        final MetadataServer maps = new MetadataServer("Test");
        // Routes repository id "Test" to the maps server and any other id to the normal lookup, so
        // the map key resolves only for this user.
        UserContext mapsUser = new UserContext("tester") {
            public RepositoryInterface getRepository(String id) {
                return "Test".equals(id) ? maps : super.getRepository(id);
            }
        };
        assertEquals("Orders", ServicesUtil.fetchEntityByKey(mapsUser, maps.getInformationMapKey("Orders")).getName());
    }

    @Test
    public void anUnknownEntityOrRepositoryGivesNull() throws Exception {
        UserContext user = new UserContext("tester");
        assertNull(ServicesUtil.fetchEntityByKey(user, "OMSOBJ:PhysicalTable/FOUNDATION.PUBLIC.NO_TABLE"));
        // A different first path part, ELSEWHERE instead of FOUNDATION, also gives null rather
        // than an exception.
        assertNull(ServicesUtil.fetchEntityByKey(user, "OMSOBJ:PhysicalTable/ELSEWHERE.PUBLIC.ORDERS"));
    }

    @Test
    public void aMissingKeyOrUserIsRefused() throws Exception {
        try {
            ServicesUtil.fetchEntityByKey(new UserContext("tester"), null);
            fail("null key");
        } catch (NullPointerException expected) {
            assertEquals("entityKey cannot be null", expected.getMessage());
        }
        try {
            ServicesUtil.fetchEntityByKey(null, "OMSOBJ:PhysicalTable/FOUNDATION.PUBLIC.ORDERS");
            fail("null user");
        } catch (NullPointerException expected) {
            assertEquals("userContext cannot be null", expected.getMessage());
        }
        try {
            // A bare name without the "OMSOBJ:" type prefix is refused; only the exception type is
            // checked, not its message.
            ServicesUtil.fetchEntityByKey(new UserContext("tester"), "ORDERS");
            fail("not an entity key");
        } catch (IllegalArgumentException expected) {
        }
    }
}
