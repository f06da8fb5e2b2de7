/*
 * Checks the plug-in's registration against the framework. The services job lists one session
 * provider for cms/ras21 among nine registration lines. Each service interface resolves on a
 * session to the expected RAS21 class, and the session carries the principal, the locale and the
 * DB credentials deployed with the snapshot. A session opened natively is cached by its key, while
 * one opened from a logon token is not. A session with no deployed snapshot falls back to a
 * provider holding the logged-on user and no layers.
 */
package com.sap.ras21.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.businessobjects.dsl.framework.session.AbstractSessionManager;
import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.dsl.framework.session.SessionManagerFactory;
import com.businessobjects.mds.consumption.SecurityKeyService;
import com.businessobjects.mds.consumption.VTSProviderService;
import com.businessobjects.mds.repository.RepositoryService;
import com.businessobjects.mds.repository.cms.CMSSession;
import com.businessobjects.mds.securedconnection.services.DfNativeSecuredConnectionService;
import com.businessobjects.mds.securedconnection.services.OlapSecuredConnectionService;
import com.businessobjects.mds.securedconnection.services.RelationalSecuredConnectionService;
import com.businessobjects.mds.security.ConsumptionSecurityService;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.SessionMgr;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.sap.ras21.dsl.pquery.RAS21PQueryService;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.ProviderFactory;
import com.sap.ras21.dsl.repository.RAS21RepositoryService;
import com.sap.ras21.dsl.security.RAS21ConsumptionSecurityService;
import com.sap.ras21.dsl.security.RAS21SecurityKeyService;
import com.sap.ras21.dsl.securedconnection.RAS21DfNativeSecuredConnection;
import com.sap.ras21.dsl.securedconnection.RAS21OlapConnection;
import com.sap.ras21.dsl.securedconnection.RAS21RelationalConnection;
import com.sap.ras21.dsl.session.RAS21SessionManager;
import com.sap.sl.pquery.PQueryService;

import example.ExampleHost;

import org.junit.jupiter.api.Test;

import java.util.Locale;
import java.util.Map;

class FrameworkTest {

    @Test
    void providerAndEveryServiceTypeResolveToThePluginClasses() throws Exception {
        // Exactly nine lines are expected, one for each registration the services command prints.
        final String services = TestData.run("alice", "CSL_CUID:U1", "services");
        assertTrue(services.contains("session provider: com.sap.ras21.dsl.session.RAS21SessionManager (cms/ras21)"));
        assertEquals(9, services.lines().count());
        assertInstanceOf(RAS21SessionManager.class, SessionManagerFactory.getSessionManager("cms", "ras21"));

        final ManagedSession session = ExampleHost.open(TestData.SAMPLE, "alice", "CSL_CUID:U1").session;
        // SecurityKeyService and VTSProviderService both resolve to RAS21SecurityKeyService.
        // assertSame on the class means a subclass would fail, and the interface name is used as
        // the failure message.
        final Map<Class<?>, Class<?>> expected = Map.of(
                RepositoryService.class, RAS21RepositoryService.class,
                ConsumptionSecurityService.class, RAS21ConsumptionSecurityService.class,
                OlapSecuredConnectionService.class, RAS21OlapConnection.class,
                RelationalSecuredConnectionService.class, RAS21RelationalConnection.class,
                DfNativeSecuredConnectionService.class, RAS21DfNativeSecuredConnection.class,
                SecurityKeyService.class, RAS21SecurityKeyService.class,
                VTSProviderService.class, RAS21SecurityKeyService.class,
                PQueryService.class, RAS21PQueryService.class);
        for (Map.Entry<Class<?>, Class<?>> entry : expected.entrySet()) {
            final Object service = session.getService(entry.getKey());
            assertSame(entry.getValue(), service.getClass(), entry.getKey().getName());
        }
    }

    @Test
    void sessionCarriesThePrincipalAndTheDeployedUserValues() throws Exception {
        // Alice's locale, fr_FR, reaches both the principal and PVL, and DBUSER and DBPASS are the
        // credentials passed to the snapshot. The trailing empty string stands for the last line
        // separator.
        assertEquals(String.join(System.lineSeparator(), "principal: alice (5), locale fr_FR", "PVL: fr_FR",
                "DBUSER: alice_db", "DBPASS: s3cret", ""), TestData.run("alice", "CSL_CUID:U1", "session"));
        // Bob's locale is compared with the JVM default, because his user keeps the default
        // locale.
        assertTrue(TestData.run("bob", "CSL_CUID:U1", "session").startsWith("principal: bob (6), locale " + Locale.getDefault()),
                "a user keeping the default locale gets the host's");
    }

    @Test
    void tokenOpenedSessionIsEvictedWhileNativeOneStaysCached() throws Exception {
        // Registers directly because ExampleHost is not used here, and the factory call below
        // needs the registration first.
        RAS21Contribution.register();
        final AbstractSessionManager manager = (AbstractSessionManager) SessionManagerFactory.getSessionManager("cms", "ras21");
        final IEnterpriseSession alice = SessionMgr.logon(InfoStore.load(TestData.SAMPLE), "alice");

        final CMSSession nativeSession = (CMSSession) manager.openSession(alice, Locale.ENGLISH, TestData.SAMPLE.toUri());
        // A session opened from an enterprise session must be found again under its own session
        // key.
        assertSame(nativeSession, manager.getCachedSession(nativeSession.getSessionKey()));

        final CMSSession tokenSession = (CMSSession) manager.openSessionWithToken(alice.getLogonToken(), Locale.ENGLISH,
                TestData.SAMPLE.toUri());
        // A session opened with the logon token gets a key, but the manager keeps no cached entry
        // for it.
        assertNull(manager.getCachedSession(tokenSession.getSessionKey()));
    }

    @Test
    void sessionWithoutDeployedSnapshotAnswersWithDefaultEmptyProvider() throws Exception {
        // The session is opened without ProviderFactory.deploy, so getProvider has no snapshot to
        // read.
        RAS21Contribution.register();
        final IEnterpriseSession alice = SessionMgr.logon(InfoStore.load(TestData.SAMPLE), "alice");
        final CMSSession session = (CMSSession) SessionManagerFactory.getSessionManager("cms", "ras21")
                .openSession(alice, Locale.ENGLISH, TestData.SAMPLE.toUri());

        final Provider provider = ProviderFactory.getProvider(session);
        // The default provider still knows the logged-on user, id 5, but has an empty DB user and
        // no semantic layers.
        assertEquals(5, provider.getUserInfo().getUserId());
        assertEquals("", provider.getUserInfo().getDBUser());
        assertTrue(provider.getSemanticLayers().isEmpty());
        // PVL is FRANCE even though the session was opened with Locale.ENGLISH, so it follows the
        // user's locale, not the locale argument.
        assertEquals(Locale.FRANCE, session.getSessionProperties().getSessionProperty("PVL"));
        assertEquals("", session.getSessionProperties().getSessionProperty("DBPASS"));
    }
}
