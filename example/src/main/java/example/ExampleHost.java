/*
 * The example host: plays the platform's part for the plug-in and starts every job.
 *   <cms.json> <user> <layer>[,<layer>...] <command> [args...]
 * where a layer is SemanticLayerType:id, e.g. CSL_CUID:U1 or PQUERY_ID:40. Each run loads the CMS
 * data, registers the plug-in, logs the user on, opens a session from the session manager
 * registered for cms/ras21, takes a snapshot, serializes it, deploys the serialized form on the
 * session and runs the command through the service the framework makes for its type.
 */
package example;

import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.dsl.framework.session.SessionContribution;
import com.businessobjects.dsl.framework.session.SessionManagerFactory;
import com.businessobjects.mds.consumption.SecurityKeyService;
import com.businessobjects.mds.consumption.VTSProviderService;
import com.businessobjects.mds.datasecurity.GroupMembership;
import com.businessobjects.mds.repository.ConnectionKind;
import com.businessobjects.mds.repository.DSLRepository;
import com.businessobjects.mds.repository.DSPFile;
import com.businessobjects.mds.repository.FileInfo;
import com.businessobjects.mds.repository.ImmutablePrincipal;
import com.businessobjects.mds.repository.ImmutableRepositoryConnection;
import com.businessobjects.mds.repository.RepositoryFile;
import com.businessobjects.mds.repository.RepositoryKind;
import com.businessobjects.mds.repository.RepositoryService;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.ResourceIDImpl;
import com.businessobjects.mds.repository.SecurityProfile;
import com.businessobjects.mds.repository.SecurityProfiles;
import com.businessobjects.mds.repository.UniverseFile;
import com.businessobjects.mds.repository.UniverseSecurityProvider;
import com.businessobjects.mds.repository.cms.CMSSession;
import com.businessobjects.mds.securedconnection.services.DfNativeSecuredConnectionService;
import com.businessobjects.mds.securedconnection.services.OlapSecuredConnectionService;
import com.businessobjects.mds.securedconnection.services.RelationalSecuredConnectionService;
import com.businessobjects.mds.securedconnection.services.SecuredConnection;
import com.businessobjects.mds.security.ConsumptionSecurityService;
import com.businessobjects.mds.security.MetadataRight;
import com.businessobjects.mds.security.PrincipalInfo;
import com.businessobjects.mds.toolkit.security.DataPrincipal;
import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.SessionMgr;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.sap.ras21.dsl.RAS21Contribution;
import com.sap.ras21.dsl.provider.CMSProvider;
import com.sap.ras21.dsl.provider.ProviderFactory;
import com.sap.ras21.dsl.provider.SemanticLayerType;
import com.sap.sl.pquery.PQueryService;
import com.sap.sl.pquery.PQueryWrapper;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Command-line host made only of static members. Its helpers turn repository and security objects
 * into plain text lines.
 */
public final class ExampleHost {

    /** A session opened for a user, with the snapshot of the layers deployed on it. */
    public static final class Opened {
        /**
         * Session from the cms/ras21 session manager, with the snapshot already deployed on it by
         * open.
         */
        public final ManagedSession session;
        /**
         * CMS user id from the enterprise session's user info. The commands that ask on behalf of
         * a user pass it on.
         */
        public final int userId;

        Opened(ManagedSession session, int userId) {
            this.session = session;
            this.userId = userId;
        }
    }

    /**
     * Never instantiated; every entry point is static.
     */
    private ExampleHost() {
    }

    public static void main(String[] args) {
        try {
            run(args, System.out);
        } catch (Exception e) {
            System.err.println(e.getClass().getName() + ": " + e.getMessage());
            System.exit(1);
        }
    }

    /** Logs the user on, opens a session and deploys the snapshot of the layers on it. */
    public static Opened open(Path cmsFile, String user, String layers) throws Exception {
        final InfoStore cms = InfoStore.load(cmsFile);
        // Registration comes before getSessionManager so the factory can resolve the cms/ras21
        // manager the plug-in contributes.
        RAS21Contribution.register();
        final IEnterpriseSession enterpriseSession = SessionMgr.logon(cms, user);
        // The session gets the host's default locale and the CMS file's URI. The user's own locale
        // goes to the snapshot below.
        final ManagedSession session = SessionManagerFactory.getSessionManager("cms", "ras21")
                .openSession(enterpriseSession, Locale.getDefault(), cmsFile.toUri());
        final int userId = enterpriseSession.getUserInfo().getUserID();
        // The user's property bag is read only for the dbUser and dbPassword values passed to the
        // snapshot.
        final PropertyBag userData = cms.findUser(user);
        // Layers are passed sorted by id. Missing DB credentials become empty strings, and the
        // current time is the last argument, which the tests call expiryTime.
        final ProviderFactory.Snapshot snapshot = new CMSProvider().getSnapshot(enterpriseSession, parseLayers(layers),
                userId, orEmpty(userData.getString(IDHelper.nameToID("dbUser"))),
                orEmpty(userData.getString(IDHelper.nameToID("dbPassword"))),
                enterpriseSession.getUserInfo().getLocale(), System.currentTimeMillis());
        // The snapshot is rebuilt from its identity and serialized form, and the rebuilt one is
        // deployed. What the session sees has therefore gone through serialization, not the
        // in-memory object.
        ProviderFactory.deploy(session, ProviderFactory.getSnapshot(snapshot.identify(), snapshot.serialize()));
        return new Opened(session, userId);
    }

    /** The platform hands a user without DB credentials empty ones. */
    private static String orEmpty(String credential) {
        // Only null is replaced; an empty value passes through unchanged.
        return null == credential ? "" : credential;
    }

    static SortedMap<String, SemanticLayerType> parseLayers(String layers) {
        // Keyed by id in a TreeMap, so ids come out sorted and a repeated id keeps the type given
        // last. For example, "CSL_CUID:U2,PQUERY_CUID:PQ1" gives {PQ1=PQUERY_CUID, U2=CSL_CUID}.
        final SortedMap<String, SemanticLayerType> parsed = new TreeMap<>();
        for (String layer : layers.split(",")) {
            // Splits at the first colon only, so "CSL_CUID:a:b" has id "a:b". An empty layers
            // string yields one entry with no colon, which throws.
            final int colon = layer.indexOf(':');
            if (colon < 0) {
                throw new IllegalArgumentException("A layer is SemanticLayerType:id, not " + layer);
            }
            // valueOf throws IllegalArgumentException for a type name that is not a
            // SemanticLayerType constant. An empty id after the colon is kept as the key "".
            parsed.put(layer.substring(colon + 1), SemanticLayerType.valueOf(layer.substring(0, colon)));
        }
        return parsed;
    }

    public static void run(String[] args, PrintStream out) throws Exception {
        if (args.length < 4) {
            throw new IllegalArgumentException(
                    "usage: <cms.json> <user> <layer>[,<layer>...] <command> [args...]");
        }
        // The session is opened and the snapshot deployed before the command is looked at, so an
        // unknown command still loads all the data first.
        final Opened opened = open(Path.of(args[0]), args[1], args[2]);
        // Holds the arguments after the command; it is empty when exactly four arguments are
        // given, and argument() then reports "Missing argument 1".
        final String[] commandArgs = Arrays.copyOfRange(args, 4, args.length);
        final ManagedSession session = opened.session;
        switch (args[3]) {
            case "services":
                // Session provider registrations print their class with scheme and connection
                // mode. Every other registration prints name, type and class.
                for (SessionContribution.Registration r : SessionContribution.getRegistrations()) {
                    out.println(SessionContribution.SESSION_PROVIDER.equals(r.element)
                            ? "session provider: " + r.className + " (" + r.scheme + "/" + r.connectionMode + ")"
                            : "service: " + r.name + " | " + r.type + " | " + r.className);
                }
                break;
            case "session":
                // Relies on the cms/ras21 manager returning a CMSSession; any other session type
                // ends in ClassCastException.
                final CMSSession cmsSession = (CMSSession) session;
                out.println("principal: " + cmsSession.getPrincipalName() + " (" + cmsSession.getPrincipalIdentifier()
                        + "), locale " + cmsSession.getPrincipalLocale());
                // PVL, DBUSER and DBPASS are the session properties that carry the deployed locale
                // and DB credentials.
                for (String name : Arrays.asList("PVL", "DBUSER", "DBPASS")) {
                    out.println(name + ": " + cmsSession.getSessionProperties().getSessionProperty(name));
                }
                break;
            case "file":
                // Reads from the PUBLISHING repository. The first command argument is the file's
                // resource id.
                printFile(repository(session).getFile(id(commandArgs)), opened.userId, out);
                break;
            case "security":
                printSecurity(repository(session).getUniverseSecurityProvider(), id(commandArgs), opened.userId, out);
                break;
            case "consumption":
                printConsumption(session.getService(ConsumptionSecurityService.class), id(commandArgs), opened.userId, out);
                break;
            case "key":
                out.println(key(session, commandArgs, opened.userId));
                break;
            case "olap":
                printConnection(session.getService(OlapSecuredConnectionService.class).getSecuredConnection(id(commandArgs)), out);
                break;
            case "relational":
                printConnection(session.getService(RelationalSecuredConnectionService.class).getSecuredConnection(id(commandArgs)),
                        out);
                break;
            case "dfnative":
                final SecuredConnection connection = session.getService(DfNativeSecuredConnectionService.class)
                        .getSecuredConnection(id(commandArgs));
                printConnection(connection, out);
                out.println("catalog: " + (null == connection.getCatalog() ? "none" : connection.getCatalog()));
                break;
            case "pquery":
                final PQueryService pQueries = session.getService(PQueryService.class);
                final String pQuery = argument(commandArgs, 0);
                // An argument made only of digits is taken as a numeric query view id, anything
                // else as a CUID. For example, "40" goes to loadQueryView and "PQ1" to
                // loadQueryViewByCUID. An empty argument fails the pattern and goes by CUID.
                final PQueryWrapper wrapper = pQuery.matches("[0-9]+") ? pQueries.loadQueryView(pQuery)
                        : pQueries.loadQueryViewByCUID(pQuery);
                out.println("connection: " + wrapper.getConnectionCUID());
                out.println("query view: " + wrapper.getQueryView());
                break;
            default:
                throw new IllegalArgumentException("Unknown command: " + args[3]);
        }
    }

    private static String argument(String[] commandArgs, int index) {
        // The index is zero-based, but the message counts from one, so a missing index 0 reports
        // "Missing argument 1".
        if (commandArgs.length <= index) {
            throw new IllegalArgumentException("Missing argument " + (index + 1));
        }
        return commandArgs[index];
    }

    private static ResourceID id(String[] commandArgs) {
        return ResourceIDImpl.create(argument(commandArgs, 0));
    }

    private static DSLRepository repository(ManagedSession session) throws Exception {
        return session.getService(RepositoryService.class).getRepository(RepositoryKind.PUBLISHING);
    }

    private static String key(ManagedSession session, String[] commandArgs, int userId) throws Exception {
        // The resource id, the second argument, is read before the kind. With fewer than two
        // arguments the error is therefore "Missing argument 2", whatever the kind.
        final ResourceID resource = ResourceIDImpl.create(argument(commandArgs, 1));
        switch (argument(commandArgs, 0)) {
            case "universe":
                return session.getService(SecurityKeyService.class).getUserSecurityKey(resource, userId);
            case "query":
                return session.getService(SecurityKeyService.class).getQueryUserSecurityKey(resource, userId);
            case "connection":
                return session.getService(SecurityKeyService.class).getConnectionUserSecurityKey(resource, userId);
            case "vts":
                // The vts kind goes through VTSProviderService, but the same user id and resource
                // id are passed as for the other kinds.
                return session.getService(VTSProviderService.class).getUserSecurityKey(resource, userId);
            default:
                throw new IllegalArgumentException("A key is for universe, query, connection or vts");
        }
    }

    private static void printFile(RepositoryFile file, int userId, PrintStream out) throws Exception {
        // The common lines print for every file. The three instanceof blocks below are
        // independent, so one file could print more than one section.
        out.println("class: " + file.getClass().getSimpleName());
        out.println("type: " + file.getFileType());
        // The whole data stream is read and decoded as UTF-8, and try-with-resources closes it
        // even if reading fails.
        try (InputStream data = file.getDataStream()) {
            out.println("text: " + new String(data.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Printed as an Instant, so it is always shown in UTC.
        out.println("last update: " + file.getLastUpdateTime().toInstant());
        out.println("lock: " + file.getLockInfo());
        if (file instanceof UniverseFile) {
            final UniverseFile universe = (UniverseFile) file;
            out.println("isOlap: " + universe.isOlap() + ", isRelational: " + universe.isRelational()
                    + ", isMultiSource: " + universe.isMultiSource());
            // cuid prints "none" when a universe has no such option.
            out.println("business security option: " + cuid(universe.getBusinessSecurityOption()));
            out.println("data security option: " + cuid(universe.getDataSecurityOption()));
            out.println("business profiles: " + cuids(universe.getBusinessSecurityProfile()));
            out.println("data profiles: " + cuids(universe.getDataSecurityProfile()));
            out.println("business profiles of session user: " + cuids(universe.getBusinessSecurityProfileForSessionUser()));
            out.println("data profiles of session user: " + cuids(universe.getDataSecurityProfileForSessionUser()));
            // The business variant takes the explicit user id while the data variant uses the
            // session user. RepositoryTest shows an id outside the snapshot's principals can
            // throw.
            out.println("business profiles of user (optim): " + cuids(universe.getBusinessSecurityProfileForUserOptim(userId)));
            out.println("data profiles of session user (optim): " + cuids(universe.getDataSecurityProfileForSessionUserOptim()));
            // Every ConnectionKind is iterated, so each kind gets a line even when its list is
            // empty.
            for (ConnectionKind kind : ConnectionKind.values()) {
                out.println("connections " + kind + ": " + names(universe.getConnectionChildren(kind)));
            }
        }
        if (file instanceof SecurityProfile) {
            out.println("assigned principals: " + ids(((SecurityProfile) file).getAssignedPrincipals()));
        }
        if (file instanceof DSPFile) {
            for (ConnectionKind kind : ConnectionKind.values()) {
                out.println("connections " + kind + ": " + names(((DSPFile) file).getConnectionChildren(kind)));
            }
        }
    }

    private static void printSecurity(UniverseSecurityProvider security, ResourceID universe, int userId, PrintStream out) {
        // Both lists are fetched once and reused for the per-profile principal lines at the end.
        final List<FileInfo> business = security.getBusinessProfileInfos(universe);
        final List<FileInfo> data = security.getDataFoundationProfileInfos(universe);
        out.println("business profile infos: " + infos(business));
        out.println("data profile infos: " + infos(data));
        out.println("has security profiles: " + security.hasSecurityProfiles(universe));
        out.println("explicit business profiles: " + infos(security.getExplicitBusinessProfileInfos(universe, userId)));
        out.println("explicit data profiles: " + infos(security.getExplicitDataFoundationProfileInfos(universe, userId)));
        // The copy into a TreeMap sorts the keys so the output order is stable, for example
        // {22=[3], 23=[9]}.
        out.println("user security profiles: " + new TreeMap<>(security.getUserSecurityProfiles(universe, userId)));
        // Business profiles come before data profiles, so U1 prints BSP1, BSP2, DSP1, DSP2 in that
        // order.
        final List<FileInfo> profiles = new ArrayList<>(business);
        profiles.addAll(data);
        for (FileInfo profile : profiles) {
            out.println("assigned principals of " + profile.getResourceID() + ": "
                    + ids(security.getAssignedPrincipals(profile.getResourceID())));
        }
    }

    private static void printConsumption(ConsumptionSecurityService security, ResourceID universe, int userId, PrintStream out) {
        out.println("DB user: " + security.getDBUser());
        out.println("DB password: " + security.getDBPassword());
        out.println("preferred viewing locale: " + security.getPreferredViewingLocale());
        out.println("principal locale: " + security.getPrincipalLocale());
        out.println("principal name: " + security.getPrincipalName());
        out.println("allowed View: " + security.isAllowed(MetadataRight.View, universe));
        out.println("refresh allowed: " + security.isRefreshAllowed(universe, userId));
        // The SID is fetched once and passed again to getUserLevel below.
        final int sid = security.getSID(universe);
        out.println("SID: " + sid);
        out.println("key option: " + security.getKeyOption(universe));
        out.println("group branch ids: " + branches(security.getGroupBranchIds()));
        out.println("group branches: " + branches(security.getGroupBranches()));
        // Built from the session's principal name and the host's user id, so the level asked is
        // always the session user's own. ConsumptionTest shows another principal is refused.
        final PrincipalInfo principal = security.toPrincipalInfo(
                new DataPrincipal(security.getPrincipalName(), userId, true));
        out.println("user level: " + security.getUserLevel(principal, sid));
        out.println("principal info: " + principal);
    }

    private static void printConnection(SecuredConnection connection, PrintStream out) {
        out.println("connection: " + connection);
    }

    private static String branches(GroupMembership<?> membership) {
        // Prints the clause list. A user in no group gets one empty clause, shown as [[]].
        return membership.getClauses().toString();
    }

    private static String cuid(RepositoryFile file) {
        // A missing file prints as "none" rather than failing.
        return null == file ? "none" : file.getNestedInfoObjectCUID();
    }

    /**
     * Keeps list order, and any null entry becomes "none".
     */
    private static List<String> cuids(List<? extends RepositoryFile> files) {
        final List<String> cuids = new ArrayList<>();
        for (RepositoryFile file : files) {
            cuids.add(cuid(file));
        }
        return cuids;
    }

    private static List<String> cuids(SecurityProfiles profiles) {
        final List<String> cuids = new ArrayList<>();
        // Walks the profiles by index from 0 to size - 1. Each one is cast to RepositoryFile, so a
        // profile of another type would throw ClassCastException.
        for (int i = 0; i < profiles.size(); i++) {
            cuids.add(cuid((RepositoryFile) profiles.getSecurityProfile(i)));
        }
        return cuids;
    }

    private static List<String> names(List<ImmutableRepositoryConnection> connections) {
        final List<String> names = new ArrayList<>();
        for (ImmutableRepositoryConnection connection : connections) {
            // Each connection prints as its name with its CUID, for example "Sales DB (C1)".
            names.add(connection.getName() + " (" + connection.getCUID() + ")");
        }
        return names;
    }

    /**
     * Principal ids are kept in the order the list gives them.
     */
    private static List<Integer> ids(List<? extends ImmutablePrincipal> principals) {
        final List<Integer> ids = new ArrayList<>();
        for (ImmutablePrincipal principal : principals) {
            ids.add(principal.getID());
        }
        return ids;
    }

    private static List<String> infos(List<FileInfo> infos) {
        final List<String> texts = new ArrayList<>();
        for (FileInfo info : infos) {
            // For example, Alice DSP (DSP1, "Own replica", version 1, digest ...). The description
            // is quoted so that spaces and commas in it stay readable.
            texts.add(info.getTitle() + " (" + info.getResourceID() + ", \"" + info.getDescription() + "\", version "
                    + info.getVersionNumber() + ", digest " + info.getDataDigest() + ")");
        }
        return texts;
    }
}
