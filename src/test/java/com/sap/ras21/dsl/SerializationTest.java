/*
 * Checks two round trips. In the first, a UserSecurityInfo written to a DataOutputStream and read
 * back must equal the original. In the second, a CMSProvider snapshot taken for alice is
 * identified, serialized, rebuilt and deployed on a new managed session. The provider read from
 * that session must then answer like the provider built straight from the snapshot. It must match
 * on semantic layers, user info, related connections, profiles, file digests, metadata streams,
 * rights, limits and info objects.
 */
package com.sap.ras21.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.dsl.framework.session.SessionManagerFactory;
import com.businessobjects.mds.repository.ConnectionKind;
import com.businessobjects.mds.security.MetadataRight;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.SessionMgr;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.sap.ras21.dsl.provider.CMSProvider;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.ProviderFactory;
import com.sap.ras21.dsl.provider.SemanticLayerType;
import com.sap.ras21.dsl.provider.UserSecurityInfo;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class SerializationTest {

    @Test
    void userSecurityInfoSurvivesSerializeThenDeserialize() throws IOException {
        // The rights maps hold a false entry as well as true ones, so equality after the round
        // trip shows that false rights survive too. The second map gives U1 the pair 1555 to 3.
        final UserSecurityInfo security = new UserSecurityInfo(
                new TreeMap<>(Map.of("U1", Map.of(MetadataRight.View, true, MetadataRight.UniverseDataAccess, false),
                        "C1", Map.of(MetadataRight.ConnectionDataAccess, true))),
                Map.of("U1", Map.of(1555, 3)));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        security.serialize(new DataOutputStream(out));
        // The stream is read back from the exact bytes written, so any field that serialize skips
        // or reorders breaks the equality.
        assertEquals(security, UserSecurityInfo.deserialize(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
    }

    @Test
    void deployedSerializedSnapshotAnswersAsTheSnapshotItCameFrom() throws Exception {
        // Registration runs first because the "cms"/"ras21" session manager and its services are
        // looked up from registered contributions.
        RAS21Contribution.register();
        final IEnterpriseSession alice = SessionMgr.logon(InfoStore.load(TestData.SAMPLE), "alice");
        // The snapshot selects U1 by CUID and 40 by PQUERY_ID for user 5. It carries the db
        // credentials alice_db/s3cret, the French locale and the current time.
        final ProviderFactory.Snapshot snapshot = new CMSProvider().getSnapshot(alice,
                new TreeMap<>(Map.of("U1", SemanticLayerType.CSL_CUID, "40", SemanticLayerType.PQUERY_ID)), 5,
                "alice_db", "s3cret", Locale.FRANCE, System.currentTimeMillis());
        final Provider original = ProviderFactory.getProvider(snapshot);

        final ManagedSession session = SessionManagerFactory.getSessionManager("cms", "ras21")
                .openSession(alice, Locale.ENGLISH, TestData.SAMPLE.toUri());
        // The snapshot travels only as its identity and serialized bytes. getSnapshot rebuilds it
        // from these, and deploy attaches it to the English-locale session.
        ProviderFactory.deploy(session, ProviderFactory.getSnapshot(snapshot.identify(), snapshot.serialize()));
        final Provider deployed = ProviderFactory.getProvider(session);

        assertEquals(original.getSemanticLayers(), deployed.getSemanticLayers());
        assertEquals(original.getUserInfo(), deployed.getUserInfo());
        // Related connections are checked against fixed maps. The query chosen by id 40 is looked
        // up by its CUID PQ1 and relates to C2 as OLAP.
        assertEquals(Map.of("C1", ConnectionKind.RDBMS), deployed.getRelatedConnections("U1"));
        assertEquals(Map.of("C2", ConnectionKind.OLAP), deployed.getRelatedConnections("PQ1"));
        assertEquals(original.getUniverseSecurityProfiles("U1"), deployed.getUniverseSecurityProfiles("U1"));
        assertEquals(original.getFileInfo("DSP2").getDataDigest(), deployed.getFileInfo("DSP2").getDataDigest());
        // The deployed provider's metadata stream for DSP1 must carry the text "replace connection
        // C1 by C4".
        assertEquals("replace connection C1 by C4",
                new String(deployed.openMetaDataStream("DSP1").readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(original.checkRight("C1", MetadataRight.ConnectionDataAccess, 5),
                deployed.checkRight("C1", MetadataRight.ConnectionDataAccess, 5));
        // checkLimit is compared with a fixed 3 here, not with the original provider's answer.
        assertEquals(3, deployed.checkLimit(10, 1555, 5));
        // The deployed provider still returns info objects through alice's session, so C1's title
        // is readable after deployment.
        assertEquals("Sales DB", ((IInfoObject) deployed.getInfoObject(alice, "C1")).getTitle());
    }
}
