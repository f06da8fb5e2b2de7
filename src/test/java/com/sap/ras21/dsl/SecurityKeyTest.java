/*
 * Checks the security keys that the example host's key command and SecurityKeyService produce for
 * universes, connections and queries. Expected keys are computed here. dbHash rebuilds a
 * database-credential hash, and ALICE_U1_PROFILES is the part after "@" in alice's key for U1.
 * Edited copies of the data show how keys change with C2's SI_CONNECTION_PARAMETERS, with missing
 * user db credentials, and with a user lacking a right.
 */
package com.sap.ras21.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.businessobjects.mds.consumption.SecurityKeyService;
import com.businessobjects.mds.repository.ResourceIDImpl;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import example.ExampleHost;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

class SecurityKeyTest {

    /**
     * The expected suffix after "@" in alice's U1 universe key. It stays the same whether her db
     * credentials are real or empty.
     */
    private static final String ALICE_U1_PROFILES = "profiles:22,23,24,25";

    /**
     * SHA-1 runs over the UTF-8 bytes of user then password with no separator, so ("ab", "c") and
     * ("a", "bc") give the same hash. The 20-byte digest is then Base64-encoded.
     */
    private static String dbHash(String user, String password) throws Exception {
        final MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(user.getBytes(StandardCharsets.UTF_8));
        sha.update(password.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sha.digest());
    }

    private static String key(String... args) throws Exception {
        // strip drops the trailing line separator the host prints, so an empty key compares equal
        // to "".
        return TestData.run(args).strip();
    }

    /** The connection key of C2 after the edit of its parameters. */
    private static String commonConnectionKey(Consumer<ObjectNode> edit) throws Exception {
        // TestData.object stamps object 31 as changed before the edit runs on it. The session
        // selects only C2 by PCONNECTION_CUID, and the key is asked for with the same 5 that the
        // expected user-specific keys show.
        final Path cms = TestData.variant(root -> edit.accept(TestData.object(root, 31)));
        return ExampleHost.open(cms, "alice", "PCONNECTION_CUID:C2").session.getService(SecurityKeyService.class)
                .getConnectionUserSecurityKey(ResourceIDImpl.create("C2"), 5);
    }

    @Test
    void universeKeyIsBaseUserOrDbUserKey() throws Exception {
        // A universe key for U3 is the bare "profiles:" with nothing after the colon, whether it
        // is asked for as universe or as vts.
        assertEquals("profiles:", key("alice", "CSL_CUID:U3", "key", "universe", "U3"));
        assertEquals("profiles:", key("alice", "CSL_CUID:U3", "key", "vts", "U3"));
        assertEquals("5", key("alice", "CSL_CUID:U2", "key", "universe", "U2"));
        // U1's key joins the db hash of alice_db/s3cret and the profile list with "@". Connection
        // C1 alone gives just the hash, while C4 gives "5".
        assertEquals(dbHash("alice_db", "s3cret") + "@" + ALICE_U1_PROFILES, key("alice", "CSL_CUID:U1", "key", "universe", "U1"));
        assertEquals("5", key("alice", "CSL_CUID:U1", "key", "connection", "C4"));
        assertEquals(dbHash("alice_db", "s3cret"), key("alice", "CSL_CUID:U1", "key", "connection", "C1"));
        // The key of query PQ1, selected by its id 40, is empty.
        assertEquals("", key("alice", "PQUERY_ID:40", "key", "query", "PQ1"));
    }

    @Test
    void missingRightOnRelatedConnectionIsRefused() {
        // The same command that gives alice a key for U1 fails for dave with
        // java.lang.SecurityException.
        assertThrows(SecurityException.class, () -> TestData.run("dave", "CSL_CUID:U1", "key", "universe", "U1"));
    }

    @Test
    void commonConnectionWithoutAuthenticationTypeIsSharedForQueriesButUserSpecificAlone() throws Exception {
        // remove(1) drops the second entry of C2's SI_CONNECTION_PARAMETERS. After that, a query
        // over C2 gets the empty shared key, while C2 asked for alone gets "5".
        final Path cms = TestData.variant(root -> ((ArrayNode) TestData.object(root, 31).get("SI_CONNECTION_PARAMETERS")).remove(1));
        final SecurityKeyService keys = ExampleHost.open(cms, "alice", "PQUERY_ID:40").session
                .getService(SecurityKeyService.class);
        assertEquals("", keys.getQueryUserSecurityKey(ResourceIDImpl.create("PQ1"), 5));
        assertEquals("5", keys.getConnectionUserSecurityKey(ResourceIDImpl.create("C2"), 5));
    }

    @Test
    void commonConnectionWithSsoOrUnreadableAuthenticationIsUserSpecific() throws Exception {
        // A second parameter whose SI_VALUE is the number 2, the string "2" or "sso", or a C2 with
        // no parameter array at all, each give the user-specific "5". Only the string "1" gives
        // the empty shared key.
        assertEquals("5", commonConnectionKey(c2 -> ((ObjectNode) c2.get("SI_CONNECTION_PARAMETERS").get(1)).put("SI_VALUE", 2)));
        assertEquals("5", commonConnectionKey(c2 -> ((ObjectNode) c2.get("SI_CONNECTION_PARAMETERS").get(1)).put("SI_VALUE", "2")));
        assertEquals("5", commonConnectionKey(c2 -> ((ObjectNode) c2.get("SI_CONNECTION_PARAMETERS").get(1)).put("SI_VALUE", "sso")));
        assertEquals("5", commonConnectionKey(c2 -> c2.remove("SI_CONNECTION_PARAMETERS")));
        assertEquals("", commonConnectionKey(c2 -> ((ObjectNode) c2.get("SI_CONNECTION_PARAMETERS").get(1)).put("SI_VALUE", "1")));
    }

    @Test
    void userWithoutDbCredentialsIsKeyedByEmptyOnes() throws Exception {
        // ObjectNode.remove with a list removes both named fields from object 5 in one call.
        final Path cms = TestData.variant(root -> TestData.object(root, 5).remove(List.of("dbUser", "dbPassword")));
        // Without credentials, the session output has "DBUSER: " followed directly by a line
        // separator, and the consumption output starts with an empty "DB user: " line.
        assertTrue(TestData.run(cms, "alice", "CSL_CUID:U1", "session").contains("DBUSER: " + System.lineSeparator()));
        assertTrue(TestData.run(cms, "alice", "CSL_CUID:U1", "consumption", "U1").startsWith("DB user: " + System.lineSeparator()));
        // The key still has the hash form, with dbHash("", ""), the SHA-1 of no bytes, in place of
        // alice's real hash.
        assertEquals(dbHash("", "") + "@" + ALICE_U1_PROFILES, TestData.run(cms, "alice", "CSL_CUID:U1", "key", "universe", "U1").strip());
    }
}
