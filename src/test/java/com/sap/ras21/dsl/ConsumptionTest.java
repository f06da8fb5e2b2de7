/*
 * Checks the consumption security service a session gets once ExampleHost has opened it and
 * deployed a snapshot. It covers the whole consumption job output for alice, a refresh refused
 * while View is allowed, the key option of a universe without a data security option, the branches
 * of a user in no group, and a refused user level for another principal.
 */
package com.sap.ras21.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.businessobjects.mds.repository.ResourceIDImpl;
import com.businessobjects.mds.security.ConsumptionSecurityService;
import com.businessobjects.mds.security.MetadataRight;
import com.businessobjects.mds.security.cms.CmsPrincipalInfo;

import example.ExampleHost;

import org.junit.jupiter.api.Test;

import java.util.ConcurrentModificationException;

class ConsumptionTest {

    /**
     * Goes through ExampleHost.open, so every check runs on a session with the user's snapshot
     * already deployed.
     */
    private static ConsumptionSecurityService consumption(String user, String layers) throws Exception {
        return ExampleHost.open(TestData.SAMPLE, user, layers).session.getService(ConsumptionSecurityService.class);
    }

    @Test
    void consumptionJobAnswersFromSnapshotAndSessionUser() throws Exception {
        // The final empty element makes the join end in a line separator, matching the last
        // println. SID 10 and user level 3 are alice's values on U1.
        assertEquals(String.join(System.lineSeparator(), "DB user: alice_db", "DB password: s3cret",
                "preferred viewing locale: fr_FR", "principal locale: fr_FR", "principal name: alice", "allowed View: true",
                "refresh allowed: true", "SID: 10", "key option: true", "group branch ids: [[3, 2, 1], [9, 1]]",
                "group branches: [[group 3, group 2, group 1], [group 9, group 1]]", "user level: 3",
                "principal info: user 5 alice", ""), TestData.run("alice", "CSL_CUID:U1", "consumption", "U1"));
    }

    @Test
    void refreshIsRefusedForWantOfOneConnectionRight() throws Exception {
        // dave may view U1, yet refresh is refused. The test name puts this down to one missing
        // connection right. The user id passed to isRefreshAllowed is 8.
        final ConsumptionSecurityService dave = consumption("dave", "CSL_CUID:U1");
        assertTrue(dave.isAllowed(MetadataRight.View, ResourceIDImpl.create("U1")));
        assertFalse(dave.isRefreshAllowed(ResourceIDImpl.create("U1"), 8));
    }

    @Test
    void universeWithoutDataSecurityOptionHasNoKeyOption() throws Exception {
        // U2 has no data security option, so getKeyOption answers false rather than failing.
        assertFalse(consumption("alice", "CSL_CUID:U2").getKeyOption(ResourceIDImpl.create("U2")));
    }

    @Test
    void userInNoGroupHasOneEmptyBranch() throws Exception {
        // A user in no group still gets one clause, an empty one, printed as [[]] rather than [].
        assertTrue(TestData.run("dave", "CSL_CUID:U1", "consumption", "U1")
                .contains("group branch ids: [[]]" + System.lineSeparator() + "group branches: [[]]"));
    }

    @Test
    void userLevelOfAnotherPrincipalIsRefused() throws Exception {
        // Asking the level of a principal other than the session user (carol, 7) must throw
        // ConcurrentModificationException instead of answering.
        final ConsumptionSecurityService alice = consumption("alice", "CSL_CUID:U1");
        assertThrows(ConcurrentModificationException.class,
                () -> alice.getUserLevel(new CmsPrincipalInfo("carol", 7, true), 10));
    }
}
