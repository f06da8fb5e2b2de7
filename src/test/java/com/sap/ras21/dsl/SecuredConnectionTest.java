/*
 * Checks which secured connection the example host resolves for each job kind, given the universes
 * or queries chosen by a layer spec. The job kinds are olap, relational, dfnative and pquery. Most
 * cases compare the host's printed lines. Two cases call PQueryService directly so they can assert
 * a null view or an exception type. Each case runs on the sample CMS data or on a temporary copy
 * made by TestData.variant. Every object that TestData.object touches gets a later SI_UPDATE_TS,
 * so a snapshot of the edited data differs from one of the sample.
 */
package com.sap.ras21.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.businessobjects.mds.securedconnection.exception.SecuredConnectionException;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sap.sl.pquery.PQueryService;

import example.ExampleHost;

import org.junit.jupiter.api.Test;

import java.nio.file.Path;

class SecuredConnectionTest {

    /**
     * Builds the expected output with the platform separator after every line, including the last,
     * so lines("a", "b") gives "a\nb\n" on Unix.
     */
    private static String lines(String... lines) {
        return String.join(System.lineSeparator(), lines) + System.lineSeparator();
    }

    private static PQueryService pQueries(Path cms, String layers) throws Exception {
        // Opens a session for alice on the given data and layer spec and takes its PQueryService,
        // so results come back as objects rather than printed text.
        return ExampleHost.open(cms, "alice", layers).session.getService(PQueryService.class);
    }

    @Test
    void olapJobGetsTheCommonConnection() throws Exception {
        // The spec "CSL_CUID:U2" selects universe U2, and the olap job on C2 prints that
        // connection's title, CUID and kind on one line.
        assertEquals(lines("connection: Markets Cube (C2, CommonConnection)"),
                TestData.run("alice", "CSL_CUID:U2", "olap", "C2"));
    }

    @Test
    void relationalJobGetsTheDataConnection() throws Exception {
        assertEquals(lines("connection: Sales DB (C1, CCIS.DataConnection)"),
                TestData.run("alice", "CSL_CUID:U1", "relational", "C1"));
    }

    @Test
    void dfNativeJobGetsTheDataSourceAndItsCatalog() throws Exception {
        // A dfnative job prints a second line that names the data source's catalog.
        assertEquals(lines("connection: Federated Source (C3, DataFederator.DataSource)", "catalog: Federation Catalog"),
                TestData.run("alice", "CSL_CUID:U3", "dfnative", "C3"));
    }

    @Test
    void pQueryJobLoadsConnectionAndQueryViewByIdOrCuid() throws Exception {
        // The numeric id 40 and the CUID PQ1 must name the same query, so both lookups print the
        // same connection and query view.
        final String expected = lines("connection: C2", "query view: <queryView rows=\"Market\" measures=\"Revenue\"/>");
        assertEquals(expected, TestData.run("alice", "PQUERY_ID:40", "pquery", "40"));
        assertEquals(expected, TestData.run("alice", "PQUERY_CUID:PQ1", "pquery", "PQ1"));
    }

    @Test
    void connectionOutsideTheSnapshotIsRefused() {
        // Each case pairs a job with a connection that the selected universe does not bring in: U1
        // with C2, U2 with C1, and U1 with C3. Each must throw rather than print.
        assertThrows(SecuredConnectionException.class, () -> TestData.run("alice", "CSL_CUID:U1", "olap", "C2"));
        assertThrows(SecuredConnectionException.class, () -> TestData.run("alice", "CSL_CUID:U2", "relational", "C1"));
        assertThrows(SecuredConnectionException.class, () -> TestData.run("alice", "CSL_CUID:U1", "dfnative", "C3"));
    }

    @Test
    void dataSourceWithoutConfigurationHasNoCatalog() throws Exception {
        // The call to object(root, 32) only stamps object 32 as changed. The removeIf drops object
        // 33, after which the data source prints "catalog: none" instead of its catalog.
        final Path cms = TestData.variant(root -> {
            TestData.object(root, 32);
            ((ArrayNode) root.get("objects")).removeIf(object -> object.path("SI_ID").asInt() == 33);
        });
        assertEquals(lines("connection: Federated Source (C3, DataFederator.DataSource)", "catalog: none"),
                TestData.run(cms, "alice", "CSL_CUID:U3", "dfnative", "C3"));
    }

    @Test
    void pQueryWithoutQueryViewHasNullView() throws Exception {
        // Removing the "Q2" entry from SI_QUERIES of object 40 still lets loadQueryView succeed,
        // but the view it returns is null.
        final Path cms = TestData.variant(root -> ((ObjectNode) TestData.object(root, 40).get("SI_QUERIES")).remove("Q2"));
        assertNull(pQueries(cms, "PQUERY_ID:40").loadQueryView("40").getQueryView());
    }

    @Test
    void pQueryNeedsExactlyOneOlapConnection() throws Exception {
        final Path twoConnections = TestData.variant(root -> {
            // deepCopy keeps the clone separate from object 31, so giving the clone SI_ID 35 and
            // CUID C5 leaves object 31 untouched. Adding 35 to the query's SI_COMMON_CONNECTION
            // then gives query 40 two connections.
            final ObjectNode second = TestData.object(root, 31).deepCopy();
            second.put("SI_ID", 35).put("SI_CUID", "C5");
            ((ArrayNode) root.get("objects")).add(second);
            ((ArrayNode) TestData.object(root, 40).get("SI_COMMON_CONNECTION")).add(35);
        });
        assertThrows(UnsupportedOperationException.class, () -> pQueries(twoConnections, "PQUERY_ID:40").loadQueryView("40"));

        // Setting entry 0 of SI_COMMON_CONNECTION to 30 points query 40 at object 30 instead of
        // 31. The spec also selects U1, and loading the view must still throw.
        final Path relational = TestData.variant(root -> ((ArrayNode) TestData.object(root, 40).get("SI_COMMON_CONNECTION")).set(0, 30));
        assertThrows(UnsupportedOperationException.class,
                () -> pQueries(relational, "CSL_CUID:U1,PQUERY_ID:40").loadQueryView("40"));
    }
}
