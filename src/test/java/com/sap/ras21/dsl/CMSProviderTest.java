/*
 * Tests CMSProvider.getSnapshot over the sample CMS data, always logged on as alice. The snapshot
 * must gather the objects each layer type brings in. A provider that is reused must hand back the
 * same universe info while the data is unchanged, and build a new one once the data changes. The
 * snapshot is refused for a bad or unknown id, and for a universe that has lost its connections.
 * Each snapshot is taken with the same user id, DB credentials and locale, so only the layers, the
 * data file and the time passed differ between calls.
 */
package com.sap.ras21.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.SessionMgr;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.sap.ras21.dsl.provider.CMSProvider;
import com.sap.ras21.dsl.provider.SemanticLayerType;
import com.sap.ras21.dsl.provider.UniverseInfo;
import com.sap.ras21.dsl.provider.internal.SnapshotImpl;

import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

class CMSProviderTest {

    /**
     * Loads the InfoStore again on every call, so a changed variant file is logged on to
     * separately from the sample.
     */
    private static IEnterpriseSession alice(Path cms) throws Exception {
        return SessionMgr.logon(InfoStore.load(cms), "alice");
    }

    /**
     * Takes alternating id and type arguments, for example ("U1", CSL_CUID). An odd count runs off
     * the array, and a misplaced type fails its cast. Ids come out sorted because the map is a
     * TreeMap.
     */
    private static SortedMap<String, SemanticLayerType> layers(Object... idsAndTypes) {
        final SortedMap<String, SemanticLayerType> layers = new TreeMap<>();
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            layers.put((String) idsAndTypes[i], (SemanticLayerType) idsAndTypes[i + 1]);
        }
        return layers;
    }

    /**
     * Casts to SnapshotImpl because getUniverseInfo, which the tests read, is reached through that
     * class.
     */
    private static SnapshotImpl snapshot(CMSProvider provider, IEnterpriseSession session,
            SortedMap<String, SemanticLayerType> layers, long expiryTime) throws SDKException {
        return (SnapshotImpl) provider.getSnapshot(session, layers, 5, "alice_db", "s3cret", Locale.FRANCE, expiryTime);
    }

    /**
     * Answers the key set of getInfoObjectKinds, which is the set of every object CUID the
     * snapshot gathered for the given layers.
     */
    private static Set<String> cuids(Object... idsAndTypes) throws Exception {
        final UniverseInfo universe = snapshot(new CMSProvider(), alice(TestData.SAMPLE), layers(idsAndTypes),
                System.currentTimeMillis()).getUniverseInfo();
        return universe.getInfoObjectKinds().keySet();
    }

    @Test
    void snapshotHoldsTheObjectsOfEachKindOfLayer() throws Exception {
        // CSL_CUID U1 brings its options, profiles and connections. CSL_ID "12" and PQUERY_ID "40"
        // are numeric ids that resolve to U3 and PQ1 with their own objects. Two layers that both
        // reach C2 list it only once, because a set is compared.
        assertEquals(Set.of("U1", "BSO1", "DSO1", "BSP1", "BSP2", "DSP1", "DSP2", "C1", "C4"),
                cuids("U1", SemanticLayerType.CSL_CUID));
        assertEquals(Set.of("U3", "C3", "CC1"), cuids("12", SemanticLayerType.CSL_ID));
        assertEquals(Set.of("C2"), cuids("C2", SemanticLayerType.PCONNECTION_CUID));
        assertEquals(Set.of("PQ1", "C2"), cuids("40", SemanticLayerType.PQUERY_ID));
        assertEquals(Set.of("U2", "C2", "PQ1"), cuids("U2", SemanticLayerType.CSL_CUID, "PQ1", SemanticLayerType.PQUERY_CUID));
    }

    @Test
    void laterSnapshotReusesUnchangedUniverseAndReloadsChangedOne() throws Exception {
        final CMSProvider provider = new CMSProvider();
        final SortedMap<String, SemanticLayerType> u1 = layers("U1", SemanticLayerType.CSL_CUID);
        final long start = System.currentTimeMillis();
        final SnapshotImpl first = snapshot(provider, alice(TestData.SAMPLE), u1, start);
        Thread.sleep(5);

        final SnapshotImpl unchanged = snapshot(provider, alice(TestData.SAMPLE), u1, System.currentTimeMillis());
        // Checks identity rather than equality, so passing needs the cached UniverseInfo object
        // itself.
        assertSame(first.getUniverseInfo(), unchanged.getUniverseInfo());
        Thread.sleep(5);

        // The variant alters the sample data through TestData.object. The provider must then see
        // U1 as changed, build a new universe info and give the snapshot a different identity.
        final Path changed = TestData.variant(root -> TestData.object(root, 30));
        final SnapshotImpl reloaded = snapshot(provider, alice(changed), u1, System.currentTimeMillis());
        assertNotSame(first.getUniverseInfo(), reloaded.getUniverseInfo());
        assertNotEquals(first.identify(), reloaded.identify());
    }

    @Test
    void snapshotIsRefusedForBadIdsAndUniversesWithoutConnections() throws Exception {
        final IEnterpriseSession alice = alice(TestData.SAMPLE);
        final long now = System.currentTimeMillis();
        // An id holding quotes and query text, and an id absent from the data (U9), both fail with
        // InvalidObjectID rather than an empty snapshot.
        assertThrows(SDKException.InvalidObjectID.class,
                () -> snapshot(new CMSProvider(), alice, layers("U1' OR SI_ID='1", SemanticLayerType.CSL_CUID), now));
        assertThrows(SDKException.InvalidObjectID.class,
                () -> snapshot(new CMSProvider(), alice, layers("U9", SemanticLayerType.CSL_CUID), now));

        // Removes SI_SL_UNIVERSE_TO_CONNECTIONS from one object. Layering U2 over that variant
        // must then fail with UnsupportedOperationException.
        final Path noConnection = TestData.variant(root -> TestData.object(root, 11).remove("SI_SL_UNIVERSE_TO_CONNECTIONS"));
        assertThrows(UnsupportedOperationException.class,
                () -> snapshot(new CMSProvider(), alice(noConnection), layers("U2", SemanticLayerType.CSL_CUID), now));
    }
}
