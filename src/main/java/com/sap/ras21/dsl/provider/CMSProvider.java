/*
 * Builds a snapshot of one user's view of a set of semantic layer objects from the CMS by
 * combining three caches. The universe cache queries the InfoStore for each identifier's info
 * objects, and the principal cache resolves the user's chain of group memberships. The security
 * cache asks the security manager for the user's effective rights and limits on those objects.
 * getSnapshot runs them in that order, because the security cache key and its query both need the
 * loaded universe. Static tables fix which rights and limits are checked for each object kind.
 */
package com.sap.ras21.dsl.provider;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.businessobjects.mds.security.MetadataRight;
import com.businessobjects.mds.security.cms.AbstractCmsSecurityService;
import com.businessobjects.sdk.plugin.desktop.MDAClientPropertyIDs;
import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyArrayHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.infostore.RightDescriptor;
import com.crystaldecisions.sdk.occa.security.ILimitResult;
import com.crystaldecisions.sdk.occa.security.ISecCacheControllerAdmin;
import com.crystaldecisions.sdk.occa.security.ISecRightsAdmin;
import com.crystaldecisions.sdk.occa.security.ISecurityInfoMgr;
import com.crystaldecisions.sdk.occa.security.ISecurityResult;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.sap.ras21.dsl.provider.internal.Cache;
import com.sap.ras21.dsl.provider.internal.SerializationHelpers;
import com.sap.ras21.dsl.provider.internal.SnapshotImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Retrieves universe, principal and security information from the CMS, with caching
public final class CMSProvider {

	static final ILogger LOG = LoggerManager.getLogger(CMSProvider.class);

	/**
	 * Template in which %UNIV_PROPERTY% and %UNIV_VALUE% are replaced by getQuery. It matches the
	 * object itself plus objects reached through the named Children relations, limited to the
	 * listed kinds. The nested relation filters repeat the placeholders inside doubled single
	 * quotes, so the substituted value ends up inside several quoted literals.
	 */
	static final String UNIVERSE_QUERY = //
			new StringBuilder( //
					"SELECT STATIC," //
							+ "SI_SL_UNIVERSE_TO_CONNECTIONS," //
							+ "SI_SL_BSOS," //
							+ "SI_SL_DSOS," //
							+ "SI_SL_BSPS," //
							+ "SI_SL_DSPS," //
							+ "SI_SL_PRINCIPALS," //
							+ "SI_SL_CONNECTIONS" //
							+ " FROM CI_APPOBJECTS" //
							+ " WHERE" //
							+ "( %UNIV_PROPERTY%='%UNIV_VALUE%'" //
					+ " OR Children(\"SI_NAME IN ('" + "DSL.Universe-BusinessSecurityProfile" + "', '" //
							+ "DSL.Universe-DataSecurityProfile" + "', '" //
							+ "DSL.Universe-BusinessSecurityOptions" + "', '" //
							+ "DSL.Universe-DataSecurityOptions" + "', '" //
							+ "DSL.Universe-SecuredConnections" + "')\", \"%UNIV_PROPERTY%='%UNIV_VALUE%'\")" //
					+ " OR Children(\"SI_NAME='" + "DSL.DataSecurityProfile-SecuredConnections" + "'\", \"Children('SI_NAME=''DSL.Universe-DataSecurityProfile''', '%UNIV_PROPERTY%=''%UNIV_VALUE%''')" + "\")" //
					+ " OR Children(\"SI_NAME='" + "Folder Hierarchy" + "'\", \"Children('SI_NAME=''DSL.Universe-SecuredConnections''', '%UNIV_PROPERTY%=''%UNIV_VALUE%''')" + "\")" //
					+ ")" //
					+ " AND SI_KIND IN (" //
					+ "'" + "DSL.MetaDataFile" + "', "
					+ "'" + "CommonConnection" + "', "//
					+ "'" + "CCIS.DataConnection" + "', "//
					+ "'" + "DataFederator.DataSource" + "', "//
					+ "'" + "DFS.ConnectorConfiguration" + "')"//
	).toString();

	/**
	 * Matches the object with the given ID or CUID and its parents through the
	 * CommonConnection-pQuery relation, across both CI_INFOOBJECTS and CI_APPOBJECTS, keeping only
	 * CommonConnection and pQuery kinds; the selected property name comes from IDHelper rather
	 * than a literal.
	 */
	static final String PQUERY_QUERY =
				new StringBuilder("SELECT STATIC,")
						.append(IDHelper.idToName(MDAClientPropertyIDs.SI_COMMON_CONNECTION))
						.append(" FROM CI_INFOOBJECTS,CI_APPOBJECTS")
						.append(" WHERE")
						.append(" (")
						.append(" %UNIV_PROPERTY%='%UNIV_VALUE%'")
						.append(" OR PARENTS(\"SI_NAME='CommonConnection-pQuery'\", \"%UNIV_PROPERTY%='%UNIV_VALUE%'\")")
						.append(" )")
						.append(" AND SI_KIND IN (")
						.append("'")
						.append("CommonConnection")
						.append("',")
						.append("'")
						.append("pQuery")
						.append("'")
						.append(" )")
					.toString();

	/**
	 * Matches only the single object with the given ID or CUID, and only if it is a
	 * CommonConnection or CCIS.DataConnection.
	 */
	static final String CONNECTION_QUERY =
	"SELECT STATIC FROM CI_APPOBJECTS WHERE %UNIV_PROPERTY%='%UNIV_VALUE%'" + " AND SI_KIND IN ('"
			+ "CommonConnection" + "','" + "CCIS.DataConnection" + "'" + " )";

	/**
	 * The percent signs have no special meaning in a regex, so these patterns match the
	 * placeholder text literally.
	 */
	static final Pattern UNIV_PROPERTY_PATTERN = Pattern.compile("%UNIV_PROPERTY%");
	static final Pattern UNIV_VALUE_PATTERN = Pattern.compile("%UNIV_VALUE%");
	static final Pattern UNIV_IDS_PATTERN = Pattern.compile("%IDS%");

	/**
	 * Per kind, the metadata rights checked; the array at the same key in CHECKED_CMS_RIGHTS holds
	 * the matching CMS descriptors in the same order, and createUserSecurityInfo pairs them by
	 * index. Kinds absent from these maps get no right checks.
	 */
	private static final Map<String, MetadataRight[]> CHECKED_META_RIGHTS;
	private static final Map<String, RightDescriptor[]> CHECKED_CMS_RIGHTS;
	private static final Map<String, Integer[]> CHECKED_CMS_LIMITS;

	/**
	 * Key of the security cache: a user together with the identity of a loaded universe set. Both
	 * fields must be non-null because hashCode and equals dereference them, and equals casts its
	 * argument without a type check.
	 */
	private static final class UniverseUserInfoKey {
		final String universeID;
		final Integer userId;

		UniverseUserInfoKey(String universeID, Integer userId) {
			this.universeID = universeID;
			this.userId = userId;
		}

		@Override
		public int hashCode() {
			// For example a universe ID hashing to h and user 7 give 31*h+7, with int overflow
			// simply wrapping.
			return 31 * universeID.hashCode() + userId.intValue();
		}

		@Override
		public boolean equals(Object obj) {
			return userId.equals(((UniverseUserInfoKey) obj).userId) && universeID.equals(((UniverseUserInfoKey) obj).universeID);
		}
	}

	static {
		final Map<String, MetadataRight[]> metaRightsByKind = //
		new TreeMap<String, MetadataRight[]>();
		// These arrays are shared by several kinds; the static block only reads them.
		final MetadataRight[] viewRight = { MetadataRight.View };
		final MetadataRight[] viewAndConnectionDataAccessRights = { MetadataRight.View, MetadataRight.ConnectionDataAccess };
		metaRightsByKind.put("DSL.Universe", new MetadataRight[] { MetadataRight.View, MetadataRight.UniverseDataAccess });
		metaRightsByKind.put("pQuery", viewRight);
		metaRightsByKind.put("CommonConnection", viewRight);
		metaRightsByKind.put("DataFederator.DataSource", viewAndConnectionDataAccessRights);
		metaRightsByKind.put("CCIS.DataConnection", viewAndConnectionDataAccessRights);

		final Map<String, RightDescriptor[]> cmsRightsByKind = //
		new TreeMap<String, RightDescriptor[]>();
		// Builds one RightDescriptor per metadata right, keeping the array order, so index i of
		// both tables refers to the same right.
		for (Entry<String, MetadataRight[]> entry : metaRightsByKind.entrySet()) {
			final String kind = entry.getKey();
			final MetadataRight[] mRights = entry.getValue();
			final RightDescriptor[] rights = new RightDescriptor[mRights.length];
			for (int i = 0; i < mRights.length; ++i) {
				final MetadataRight mRight = mRights[i];
				// system rights are not bound to a specific kind
				final RightDescriptor right = //
				new RightDescriptor(//
						AbstractCmsSecurityService.toCms(mRight), //
						(mRight.isSystemRight() ? /* empty string */"" : kind),//
						false, //
						"this", //
						(mRight.isSystemRight() ? null : kind) //
						);
				rights[i] = right;
			}
			// Iterating a TreeMap makes the resulting table keyed by the same kinds as
			// CHECKED_META_RIGHTS.
			cmsRightsByKind.put(kind, rights);
		}
		// make sure mappings are read-only
		CHECKED_META_RIGHTS = Collections.unmodifiableMap(metaRightsByKind);
		CHECKED_CMS_RIGHTS = Collections.unmodifiableMap(cmsRightsByKind);

		// limit checked for universes
		CHECKED_CMS_LIMITS = Collections.singletonMap("DSL.Universe", //
				new Integer[] { 1555 });
	}

	/**
	 * The InfoStore comes from the session. Universe and user info are resolved first because the
	 * security cache key is built from universeInfo.identify() and the resolved user ID. The same
	 * expiryTime is passed to every cache.
	 */
	public ProviderFactory.Snapshot getSnapshot(//
			IEnterpriseSession session, //
			SortedMap<String, SemanticLayerType> slIDs, Integer userId, //
			String dbUser, String dbPassword, Locale pvl, //
			long expiryTime//
	) throws SDKException {
		final IInfoStore infoStore = (IInfoStore) session.getService("InfoStore");
		// Get universe information
		final UniverseInfo universeInfo = this.universeCache.getCacheObject(infoStore, slIDs, expiryTime);

		// User information
		final UserInfo userInfo = getUserInfo(infoStore, userId, dbUser, dbPassword, pvl, expiryTime);

		// Get the effective rights/limits of the specific user
		final UserSecurityInfo userSecurityInfo = this.universeUserSecurityInfo.getCacheObject(//
				session, //
				new UniverseUserInfoKey(universeInfo.identify(), userInfo.getUserId()), //
				expiryTime, //
				universeInfo // Needed when the CMS is queried
				);
		return new SnapshotImpl(universeInfo, userInfo, userSecurityInfo);
	}

	// not static since it uses principalCache
	private UserInfo getUserInfo( //
			IInfoStore infoStore, //
			Integer userId, //
			String dbUser, String dbPassword, Locale pvl, //
			long expiryTime//
	) throws SDKException {
		// Maps each principal reached, including the user, to the IDs of the groups that directly
		// contain it.
		final Map<Integer, Set<Integer>> ancestors = new TreeMap<Integer, Set<Integer>>();
		// last/reachable level, first entry is user (at level zero)
		final Set<Integer> requiredRelations = new HashSet<Integer>();
		requiredRelations.add(userId);
		// While there are sources to query for
		while (!requiredRelations.isEmpty()) {
			// Get needed relations - if they will come from cache will be quick - otherwise expensive
			final Map<Integer, Set<Integer>> ios = this.principalCache.getCacheObjects(infoStore, requiredRelations, expiryTime);
			for (Entry<Integer, Set<Integer>> entry : ios.entrySet()) {
				ancestors.put(entry.getKey(), entry.getValue());
				requiredRelations.addAll(entry.getValue());
			}
			// do not query again for principals already fetched
			requiredRelations.removeAll(ancestors.keySet());
		}

		return new UserInfo(userId, dbUser, dbPassword, pvl, ancestors);
	}

	/**
	 * Loads all info objects of every requested identifier into one UniverseInfo, and checks
	 * object timestamps to decide whether a cached value is stale.
	 */
	private final Cache<IInfoStore, SortedMap<String, SemanticLayerType>, UniverseInfo> universeCache = new Cache<IInfoStore, SortedMap<String, SemanticLayerType>, UniverseInfo>() {

		private static final String IOS_TIMESTAMP_QUERY = "select SI_UPDATE_TS from CI_APPOBJECTS where SI_ID in (%IDS%)";

		@Override
		protected UniverseInfo doOperation(IInfoStore is, SortedMap<String, SemanticLayerType> slIds, Object[] params) throws SDKException {
			final List<IInfoObject> ios = new ArrayList<IInfoObject>();
			for (Entry<String, SemanticLayerType> entry : slIds.entrySet()) {
				ios.addAll(doOperation(is, entry.getKey(), entry.getValue()));
			}
			return UniverseInfo.create(slIds, ios);
		}

		// An identifier whose query returns nothing is rejected with InvalidObjectID rather than
		// yielding an empty universe.
		private List<IInfoObject> doOperation(final IInfoStore is, final String cuidOrId, final SemanticLayerType kind) throws SDKException {
			if (LOG.isInfoEnabled()) {
				LOG.info("Querying for SL: " + cuidOrId);
			}
			// identifiers are placed inside quoted literals of the query
			if (cuidOrId.indexOf('\'') >= 0 || cuidOrId.indexOf('"') >= 0 || cuidOrId.indexOf('\\') >= 0) {
				throw new SDKException.InvalidObjectID(cuidOrId);
			}
			final List<IInfoObject> ios = is.query(getQuery(kind, cuidOrId));
			if (ios.isEmpty()) {
				throw new SDKException.InvalidObjectID(cuidOrId);
			}
			return ios;
		}

		// The property placeholder becomes SI_CUID or SI_ID according to isCUID. The value is
		// passed through Matcher.quoteReplacement so that any $ or backslash in it stays literal
		// in replaceAll. Example: CSL_CUID with value Ab1 gives SI_CUID='Ab1' in every placeholder
		// position.
		private String getQuery(SemanticLayerType kind, final String cuidOrId) {
			switch (kind) {
				case CSL_ID:
				case CSL_CUID:
					String query = UNIVERSE_QUERY;
					// The query variable declared in this case is reused by the later cases, since
					// a switch shares one scope.
					query = UNIV_PROPERTY_PATTERN.matcher(query).replaceAll(CMSProvider.isCUID(kind)?"SI_CUID":"SI_ID");
					query = UNIV_VALUE_PATTERN.matcher(query).replaceAll(Matcher.quoteReplacement(cuidOrId));
					return query;
				case PCONNECTION_ID:
				case PCONNECTION_CUID:
					query = CONNECTION_QUERY;
					query = UNIV_PROPERTY_PATTERN.matcher(query).replaceAll(CMSProvider.isCUID(kind)?"SI_CUID":"SI_ID");
					query = UNIV_VALUE_PATTERN.matcher(query).replaceAll(Matcher.quoteReplacement(cuidOrId));
					return query;
				case PQUERY_ID:
				case PQUERY_CUID:
					query = PQUERY_QUERY;
					query = UNIV_PROPERTY_PATTERN.matcher(query).replaceAll(CMSProvider.isCUID(kind)?"SI_CUID":"SI_ID");
					query = UNIV_VALUE_PATTERN.matcher(query).replaceAll(Matcher.quoteReplacement(cuidOrId));
					return query;
				default:
					throw new InternalError();
			}
		}

		// Re-reads the update timestamps of the objects held in the cached value. Example: IDs 5
		// and 17 build "5,17,", trimmed to "5,17", giving SI_ID in (5,17).
		@Override
		protected boolean requiresUpdate(IInfoStore is, SortedMap<String, SemanticLayerType> slIds, UniverseInfo oldUniverseInfo) throws SDKException {
			if (LOG.isInfoEnabled()) {
				LOG.info("Querying Timestamp of SLs: " + slIds.keySet());
			}
			// ids of the info objects whose timestamps decide whether the universe must be reloaded
			final Collection<Integer> oldIOs = oldUniverseInfo.getInfoObjectIDs();
			// The per-ID size is only an initial capacity; the builder grows as needed.
			final StringBuilder ids = new StringBuilder(oldIOs.size() * (6));
			for (final Integer io : oldIOs) {
				ids.append(io.intValue()).append(',');
			}
			ids.setLength(ids.length() - 1);

			String query;
			query = IOS_TIMESTAMP_QUERY;
			query = UNIV_IDS_PATTERN.matcher(query).replaceAll(ids.toString());
			final List<IInfoObject> ios = is.query(query);
			// the number of info objects has changed
			if (ios.size() != oldIOs.size()) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Number of info objects from SLers " + slIds.keySet() + " has changed.");
				}
				return true;
			}

			// Any object updated after this time marks the cached universe as stale.
			final long oldUpdateTS = oldUniverseInfo.getLastUpdated();

			for (final IInfoObject io : ios) {
				if (oldUpdateTS < io.getUpdateTimeStamp().getTime()) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("InfoObject " + io.getID() + " within SLers " + slIds.keySet() + " has changed.");
					}
					return true;
				}
			}

			return false;
		}

		@Override
		protected UniverseInfo updateOldValue(UniverseInfo oldValue) {
			oldValue = super.updateOldValue(oldValue);
			oldValue.updateFetchTime(System.currentTimeMillis());
			return oldValue;
		}
	};

	/**
	 * Maps a principal ID to the IDs of the groups it directly belongs to; getUserInfo uses it to
	 * resolve ancestry level by level.
	 */
	private final Cache<IInfoStore, Integer, Set<Integer>> principalCache = new Cache<IInfoStore, Integer, Set<Integer>>() {

		// Ends with AND so each query appends its own SI_ID condition.
		private static final String QUERY = //
				"select SI_ID,SI_USERGROUPS" // Will query groups of user
						+ " from CI_SYSTEMOBJECTS" //
						+ " where "// 
						+ " SI_KIND in ('User','UserGroup')" // Only source for relationships
						+ " AND ";// append after QUERY+"SI_ID=" and QUERY+SI_ID in ()

		@Override
		protected Set<Integer> doOperation(final IInfoStore is, final Integer pid, final Object[] params) throws SDKException {
			if (LOG.isInfoEnabled()) {
				LOG.info("Querying Principal " + pid);
			}
			final List<IInfoObject> ios = is.query(QUERY + "SI_ID=" + pid.intValue());
			if (1 != ios.size()) {
				return null;
			}
			return getGroups(ios.get(0));
		}

		@Override
		protected Map<Integer, Set<Integer>> doOperation(final IInfoStore is, final Collection<Integer> pids, final Object[] params)
				throws SDKException {
			if (LOG.isInfoEnabled()) {
				LOG.info("Querying Principals " + pids);
			}
			final StringBuilder query = new StringBuilder(QUERY.length() + 20 + (6) * pids.size());
			query.append(QUERY).append("SI_ID in (");
			for (Integer pid : pids) {
				query.append(pid.intValue()).append(',');
			}
			query.setCharAt(query.length() - 1, ')');

			final List<IInfoObject> ios = is.query(query.toString());
			final Map<Integer, Set<Integer>> principals = new HashMap<Integer, Set<Integer>>(pids.size());
			for (IInfoObject io : ios) {
				principals.put(io.getID(), getGroups(io));
			}
			return principals;
		}

		@SuppressWarnings("unchecked")
		private Set<Integer> getGroups(IInfoObject io) {
			final PropertyBag groupsBag = (PropertyBag) io.properties().getProperties(PropertyIDs.SI_USERGROUPS);
			if (null != groupsBag) {
				final List<Integer> groupIds = new PropertyArrayHelper(groupsBag, PropertyIDs.SI_TOTAL);
				return SerializationHelpers.copyToSortedSet(groupIds);
			} else {
				return Collections.emptySet();
			}
		}
	};

	/**
	 * Computes a user's rights and limits for a loaded universe set. params[0] must be the
	 * UniverseInfo, which getSnapshot supplies.
	 */
	private final Cache<IEnterpriseSession, UniverseUserInfoKey, UserSecurityInfo> universeUserSecurityInfo = new Cache<IEnterpriseSession, UniverseUserInfoKey, UserSecurityInfo>() {

		@Override
		protected UserSecurityInfo doOperation(IEnterpriseSession session, UniverseUserInfoKey info, Object[] params) throws SDKException {
			if (LOG.isInfoEnabled()) {
				LOG.info("Checking rights of user " + info.userId + " against SL(s) " + info.universeID);
			}
			final ISecurityInfoMgr securityInfoMgr = session.getSecurityInfoMgr();
			return createUserSecurityInfo(securityInfoMgr, (UniverseInfo) params[0], info.userId);
		}

	};

	/**
	 * Works in two passes. The first registers every right and limit to check for each object in
	 * one batch of the security cache. The second checks each one and records the results per
	 * object CUID. Objects whose kind has no entry in the static tables contribute nothing.
	 */
	UserSecurityInfo createUserSecurityInfo(//
			ISecurityInfoMgr securityInfoMgr, //
			UniverseInfo universeInfo, //
			Integer userId) throws SDKException {
		final Map<String, String> ioKinds = universeInfo.getInfoObjectKinds();
		final Map<Integer, String> ioCUIDs = universeInfo.getInfoObjectCUIDs();

		// Open batch and load specific right/limit required
		final ISecCacheControllerAdmin cacheAdmin = securityInfoMgr.getSecCacheAdmin();
		final ISecRightsAdmin rightsAdmin = securityInfoMgr.getRightsAdmin();

		final int pid = userId.intValue();//
		// The flag lets the finally block roll the batch back if anything before the commit
		// throws, and skip the rollback after a successful commit.
		boolean batchCommitted = false;
		cacheAdmin.batch();
		try {
			for (Entry<Integer, String> entry : ioCUIDs.entrySet()) {
				final Integer id = entry.getKey();
				final String cuid = entry.getValue();

				// The kind is looked up through the object's CUID, since the kinds map is keyed by
				// CUID while the loop walks numeric IDs.
				final String specificKind = ioKinds.get(cuid);

				// 1) Cache rights if appropriate
				final RightDescriptor[] rights = CHECKED_CMS_RIGHTS.get(specificKind);
				if (null != rights) {//
					for (int i = 0; i < rights.length; ++i) {//
						cacheAdmin.cacheRight(//
								rights[i], //
								pid, //
								id//
								);
					}
				}

				// 2) Cache limits if appropriate
				final Integer[] limits = CHECKED_CMS_LIMITS.get(specificKind);
				if (null != limits) {//
					for (Integer limit : limits) {//
						cacheAdmin.cacheLimit(//
								limit, //
								"", //
								pid, //
								id//
								);
					}
				}

			}
			// The commit is completed before any check below, so that all registrations are
			// applied together.
			cacheAdmin.commit();
			batchCommitted = true;
		} finally {
			if (!batchCommitted) {
				cacheAdmin.rollback();
			}
		}

		// now get rights one-by-one
		final Map<String, Map<MetadataRight, Boolean>> userRights = new TreeMap<String, Map<MetadataRight, Boolean>>();
		final Map<String, Map<Integer, Integer>> userLimits = new TreeMap<String, Map<Integer, Integer>>();
		for (Entry<Integer, String> entry : ioCUIDs.entrySet()) {
			final Integer id = entry.getKey();
			final String cuid = entry.getValue();

			final String specificKind = ioKinds.get(cuid);

			// 1) Check rights if appropriate
			final RightDescriptor[] rights = CHECKED_CMS_RIGHTS.get(specificKind);
			if (null != rights) {
				final MetadataRight[] mRights = CHECKED_META_RIGHTS.get(specificKind);
				// The result for rights[i] is stored under mRights[i], which relies on both tables
				// having the same order for this kind.
				final Map<MetadataRight, Boolean> ioResults = SerializationHelpers.createMap(rights.length);
				for (int i = 0; i < rights.length; ++i) {

					final int checkResult = rightsAdmin.checkRight(//
							rights[i], //
							pid, //
							id//
							);
					// only a result of 2 counts as granted
					ioResults.put(mRights[i], (2 == checkResult));
				}
				userRights.put(cuid, SerializationHelpers.compactMap(ioResults));
			}

			// 2) Check limits if appropriate
			final Integer[] limits = CHECKED_CMS_LIMITS.get(specificKind);
			if (null != limits) {
				final Map<Integer, Integer> ioResults = SerializationHelpers.createMap(limits.length);
				for (Integer limit : limits) {//
					final ISecurityResult checkResult = rightsAdmin.checkLimit(//
							limit, //
							"", //
							pid, //
							id//
							);
					// The maximum value allowed for the user is recorded as the limit's result,
					// keyed by the limit ID.
					final int checkedLimit = ((ILimitResult) checkResult.getResult()).getMaxValue();
					ioResults.put(limit, checkedLimit);
				}
				userLimits.put(cuid, SerializationHelpers.compactMap(ioResults));
			}

		}
		// Both maps are keyed by object CUID and sorted. They are compacted before being stored in
		// the result.
		return new UserSecurityInfo(//
				SerializationHelpers.compactMap(userRights),//
				SerializationHelpers.compactMap(userLimits)//
		);
	}

	/**
	 * Returns true for each _CUID type and false for each _ID type. It throws InternalError for
	 * any other value, so every new type must be added here and in getQuery.
	 */
	static boolean isCUID(SemanticLayerType kind) {
		switch (kind) {
		  case CSL_ID:
		  case PCONNECTION_ID:
		  case PQUERY_ID:
			  return false;
		  case CSL_CUID:
		  case PCONNECTION_CUID:
		  case PQUERY_CUID:
			  return true;
		  default:
			  // internal error
			  throw new InternalError();
		}
	}

}
