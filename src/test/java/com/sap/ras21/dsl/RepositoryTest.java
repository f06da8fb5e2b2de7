/*
 * Checks the repository service of a session opened through ExampleHost. The file job must print
 * universes, data security profiles and business security options from the snapshot, and the
 * security job must print profile infos and assigned principals. A connection id must be refused
 * as a file. A user without View must see no profiles, and a user in no profile must get none of
 * the universe's profiles while the universe itself still lists them.
 */
package com.sap.ras21.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.businessobjects.mds.repository.RepositoryKind;
import com.businessobjects.mds.repository.RepositoryService;
import com.businessobjects.mds.repository.ResourceIDImpl;
import com.businessobjects.mds.repository.UniverseFile;
import com.businessobjects.mds.repository.UniverseSecurityProvider;

import example.ExampleHost;

import org.junit.jupiter.api.Test;

import java.util.ConcurrentModificationException;
import java.util.List;

class RepositoryTest {

    /**
     * Adds a separator after the last line as well, because each println in the host ends its
     * line.
     */
    private static String lines(String... lines) {
        return String.join(System.lineSeparator(), lines) + System.lineSeparator();
    }

    @Test
    void fileJobReadsUniversesAndProfilesFromTheSnapshot() throws Exception {
        // Full output for universe U1. All three ConnectionKind values print a line, empty or not.
        assertEquals(lines("class: RAS21UniverseFile", "type: UNIVERSE", "text: universe Sales: ORDERS, CUSTOMERS",
                "last update: 2026-01-10T09:00:00Z", "lock: unlocked",
                "isOlap: false, isRelational: true, isMultiSource: false",
                "business security option: BSO1", "data security option: DSO1",
                "business profiles: [BSP1, BSP2]", "data profiles: [DSP1, DSP2]",
                "business profiles of session user: [BSP1, BSP2]", "data profiles of session user: [DSP1, DSP2]",
                "business profiles of user (optim): [BSP1, BSP2]", "data profiles of session user (optim): [DSP1, DSP2]",
                "connections RDBMS: [Sales DB (C1)]", "connections OLAP: []", "connections MSU: []"),
                TestData.run("alice", "CSL_CUID:U1", "file", "U1"));
        // A data security profile gets the assigned principals and its own connections after the
        // common lines, but none of the universe lines.
        assertEquals(lines("class: RAS21DSPFile", "type: DATA_SECURITY_PROFILE", "text: replace connection C1 by C4",
                "last update: 2026-01-07T09:00:00Z", "lock: unlocked", "assigned principals: [5]",
                "connections RDBMS: [Sales Replica (C4)]", "connections OLAP: []", "connections MSU: []"),
                TestData.run("alice", "CSL_CUID:U1", "file", "DSP1"));
        // Only the first two lines are compared for a business security option file.
        assertTrue(TestData.run("alice", "CSL_CUID:U1", "file", "BSO1").startsWith(lines("class: RAS21BSOFile",
                "type: BUSINESS_SECURITY_OPTIONS")));
    }

    @Test
    void securityJobAnswersProfilesAndPrincipals() throws Exception {
        // Every digest is masked to "*" so the expected text does not depend on the digest values.
        final String out = TestData.run("alice", "CSL_CUID:U1", "security", "U1").replaceAll("digest \\w+", "digest *");
        assertTrue(out.startsWith("business profile infos: [Sales Managers BSP (BSP1, \"All sales objects\", version 2, digest *), "),
                out);
        assertTrue(out.contains("Analysts DSP (DSP2, \"EMEA rows only\", version 4, digest *)"));
        // The user security profiles map prints with sorted keys because the host copies it into a
        // TreeMap.
        assertTrue(out.contains(lines("has security profiles: true", "explicit business profiles: []",
                "explicit data profiles: [Alice DSP (DSP1, \"Own replica\", version 1, digest *)]",
                "user security profiles: {22=[3], 23=[9], 24=[5], 25=[9]}", "assigned principals of BSP1: [3]",
                "assigned principals of BSP2: [9]", "assigned principals of DSP1: [5]", "assigned principals of DSP2: [9]")), out);
    }

    @Test
    void fileOfAnotherKindIsUnsupported() {
        // C1 appears as a connection of U1, yet asking the file job for it must throw
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> TestData.run("alice", "CSL_CUID:U1", "file", "C1"));
    }

    @Test
    void userWithoutViewSeesNoProfiles() throws Exception {
        // Per the test name, bob lacks View on U2, so every list, the profile check and the map
        // come back empty.
        assertEquals(lines("business profile infos: []", "data profile infos: []", "has security profiles: false",
                "explicit business profiles: []", "explicit data profiles: []", "user security profiles: {}"),
                TestData.run("bob", "CSL_CUID:U2", "security", "U2"));
    }

    @Test
    void userInNoProfileGetsNoneOfTheUniverseProfiles() throws Exception {
        final ExampleHost.Opened bob = ExampleHost.open(TestData.SAMPLE, "bob", "CSL_CUID:U1");
        final UniverseFile universe = (UniverseFile) bob.session.getService(RepositoryService.class)
                .getRepository(RepositoryKind.PUBLISHING).getFile(ResourceIDImpl.create("U1"));
        // The universe still lists its two business profiles, but none of them falls to bob.
        assertEquals(2, universe.getBusinessSecurityProfile().size());
        assertEquals(List.of(), universe.getBusinessSecurityProfileForSessionUser());
        assertEquals(List.of(), universe.getDataSecurityProfileForSessionUser());
        assertEquals(0, universe.getDataSecurityProfileForSessionUserOptim().size());
        // The snapshot holds bob's principal family alone, so alice's (5) cannot be answered from it.
        assertThrows(ConcurrentModificationException.class, () -> universe.getBusinessSecurityProfileForUserOptim(5));

        final UniverseSecurityProvider security = bob.session.getService(RepositoryService.class)
                .getRepository(RepositoryKind.PUBLISHING).getUniverseSecurityProvider();
        // 6 is bob's user id. U1 has profiles, yet none are mapped to or explicitly assigned to
        // bob.
        assertTrue(security.hasSecurityProfiles(ResourceIDImpl.create("U1")));
        assertTrue(security.getUserSecurityProfiles(ResourceIDImpl.create("U1"), 6).isEmpty());
        assertTrue(security.getExplicitDataFoundationProfileInfos(ResourceIDImpl.create("U1"), 6).isEmpty());
    }
}
