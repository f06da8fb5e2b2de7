/*
 * Computes per-user security keys for universes, queries and connections by reading repository
 * properties through the provider. Each check produces a SecurityCheckRes pair of flags (user
 * specific, uses DB user), and several results are merged with a logical OR. A user-specific
 * result always wins and yields the user id as the key; otherwise a DB-user result yields a SHA-1
 * hash of the DB credentials; otherwise the base or empty key is returned. The provider is
 * assigned in serviceCreate, which must run before any key method, and failed right checks throw
 * SecurityException out of the key methods.
 */
package com.sap.ras21.dsl.security;

import com.businessobjects.dsl.framework.security.SecurityBaseException;
import com.businessobjects.dsl.framework.service.ServiceContext;
import com.businessobjects.dsl.framework.service.ServiceException;
import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.businessobjects.mds.consumption.CMSSecurityKeyService;
import com.businessobjects.mds.repository.ConnectionKind;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.businessobjects.mds.security.MetadataRight;
import com.businessobjects.sdk.plugin.desktop.commonconnection.IConnectionParameter;
import com.businessobjects.sdk.plugin.desktop.commonconnection.IConnectionParameters;
import com.businessobjects.sdk.plugin.desktop.commonconnection.internal.ConnectionParameters;
import com.crystaldecisions.celib.conversion.EncodeUtils;
import com.crystaldecisions.celib.digest.SHA1;
import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyArrayHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.IProperty;
import com.crystaldecisions.sdk.properties.internal.ISDKElement;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.crystaldecisions.sdk.properties.internal.SDKPropertyBag;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.ProviderFactory;
import com.sap.ras21.dsl.provider.UserInfo;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class implements the security key service for RAS. It extends {@link CMSSecurityKeyService} in order to get the
 * security key of the reporting universe. After getting the result of this security key, it will be added the database login
 * information or 'not user specific' information, depending on whether the universe is marked as user-specific or uses a
 * database user.
 * 
 */
public class RAS21SecurityKeyService extends CMSSecurityKeyService {

	private static final ILogger LOG = LoggerManager.getLogger(RAS21SecurityKeyService.class);

	private static final long serialVersionUID = 7465859191506871078L;

	/**
	 * Property IDs are resolved from their names once, when the class loads, and are then used to
	 * read SL parameters and connection flags from property bags.
	 */
	private static final Integer SI_SL_PARAMETER_SET = IDHelper.nameToID("SI_SL_PARAMETER_SET");
	private static final Integer SI_SL_PARAMETER_VALUE = IDHelper.nameToID("SI_SL_PARAMETER_VALUE");
	private static final Integer SI_SL_PARAMETER_NAME = IDHelper.nameToID("SI_SL_PARAMETER_NAME");
	private static final Integer SI_CONNECTION_USES_SSO = IDHelper.nameToID("SI_CONNECTION_USES_SSO");
	private static final Integer SI_CONNECTION_USES_DBMAPPING = IDHelper.nameToID("SI_CONNECTION_USES_DBMAPPING");

	/**
	 * Returned by the query and connection key methods when neither flag is set, so all users
	 * share that key.
	 */
	private static final String DEFAULT_KEY = "";

	/**
	 * Assigned from the service context in serviceCreate; every check and right test goes through
	 * it.
	 */
	private Provider provider;

	/**
	 * Immutable pair of flags describing how a key must be narrowed: per user, or per DB
	 * credential.
	 */
	private static final class SecurityCheckRes {
		static final SecurityCheckRes DEFAULT = new SecurityCheckRes(false, false);
		final boolean isUserSpecific;
		final boolean usesDbUser;

		/**
		 * ORs the flags of every non-null argument; for example (true,false) combined with
		 * (false,true) gives (true,true), and an empty or all-null argument list gives DEFAULT.
		 */
		static SecurityCheckRes combine(SecurityCheckRes... results) {
			boolean isUserSpecific = false;
			boolean usesDbUser = false;
			for (SecurityCheckRes res : results) {
				if (null != res) {
					isUserSpecific |= res.isUserSpecific;
					usesDbUser |= res.usesDbUser;
				}
			}
			return create(isUserSpecific, usesDbUser);
		}

		static SecurityCheckRes create(boolean isUserSpecific, boolean usesDbUser) {
			// Reuses the shared DEFAULT instance when both flags are false, so only results with a
			// set flag allocate a new object.
			return !isUserSpecific && !usesDbUser ? DEFAULT : new SecurityCheckRes(isUserSpecific, usesDbUser);
		}

		private SecurityCheckRes(boolean isUserSpecific, boolean usesDbUser) {
			this.isUserSpecific = isUserSpecific;
			this.usesDbUser = usesDbUser;
		}
	}

	/**
	 * Creates the {@link RAS21SecurityKeyService} and provides the data provider.
	 */
	@Override
	public void serviceCreate(ServiceContext context) throws ServiceException, SecurityBaseException {
		// The superclass is initialised first and the provider is assigned afterwards; until then,
		// provider is null and every key method would fail.
		super.serviceCreate(context);
		provider = ProviderFactory.getProvider(context);
	}

	/**
	 * Calculate Hash for Database User Information
	 * 
	 * @return Hash of DB User+Password
	 */
	private String getUserDBHash() {
		// The digest is fed the DB user bytes and then the password bytes with no separator, using
		// the platform default charset, and the 20-byte SHA-1 result is Base64 encoded.
		UserInfo ui = provider.getUserInfo();
		MessageDigest sha = new SHA1();
		sha.update(ui.getDBUser().getBytes());
		sha.update(ui.getDBPassword().getBytes());
		return EncodeUtils.base64Encode(sha.digest());
	}

	/**
	 * Get the user security key of the universe ID.
	 * 
	 * @param universeId
	 * @param userId
	 * @return security key for fact provider
	 * @throws RepositoryException if the base security key cannot be determined
	 * @throws SecurityException if a right check on a related connection fails
	 */
	@Override
	public String getUserSecurityKey(ResourceID universeId, int userId) throws RepositoryException, SecurityException {
		// The base key is computed first, so a RepositoryException from the superclass ends the
		// call before any SL parameter or connection check runs.
		String normalKey = super.getUserSecurityKey(universeId, userId);

		String univCUID = universeId.value();

		SecurityCheckRes universeRes = checkUniverseSLParameters(univCUID);

		// Each related connection is checked here, and these right checks may throw
		// SecurityException even when the universe itself is permitted.
		SecurityCheckRes connectionRes = checkRelatedConnections(universeId.value(), userId);

		// User specific takes precedence: if either source sets it, the DB-user flag is ignored
		// and the key is just the decimal user id, e.g. "42".
		if (universeRes.isUserSpecific || connectionRes.isUserSpecific) {
			if (LOG.isInfoEnabled()) {
				LOG.info("Universe " + universeId + " is user specific, returning user id " + userId);
			}
			return Integer.toString(userId);
		}

		if (universeRes.usesDbUser || connectionRes.usesDbUser) {
			if (LOG.isInfoEnabled()) {
				LOG.info("Universe " + universeId + " uses DB User, adding DB User Info to key");
			}
			// The key takes the form "<base64 hash>@<base key>", so users with different DB
			// credentials get different keys for the same universe.
			return getUserDBHash() + '@' + normalKey;
		}

		return normalKey;
	}

	/**
	 * Returns the user security key for a query.
	 * 
	 * @param queryId
	 * @param userId
	 * @return security key for DSL fact provider.
	 * @throws SecurityException - thrown if something went wrong while trying to get the key.
	 */
	public String getQueryUserSecurityKey(ResourceID queryId, int userId) throws SecurityException {
		// The View right on the query is checked before its connections; no base key is involved,
		// so the result is the user id, the bare hash or the empty default.
		checkRight(queryId.value(), MetadataRight.View, userId);
		SecurityCheckRes connectionRes = checkRelatedConnections(queryId.value(), userId);

		if (connectionRes.isUserSpecific) {
			if (LOG.isInfoEnabled()) {
				LOG.info("Query " + queryId + " is user specific, returning user id " + userId);
			}
			return Integer.toString(userId);
		}
		if (connectionRes.usesDbUser) {
			if (LOG.isInfoEnabled()) {
				LOG.info("Query " + queryId + " is uses DB User, adding DB User Info to key");
			}
			return getUserDBHash();
		}
		return DEFAULT_KEY;
	}

	/**
	 * Dispatches each related connection to the check for its kind and ORs the results; an empty
	 * connection map gives DEFAULT.
	 */
	private SecurityCheckRes checkRelatedConnections(String cuid, Integer userId) {

		SecurityCheckRes combinedResult = SecurityCheckRes.DEFAULT;

		for (Map.Entry<String, ConnectionKind> entry : provider.getRelatedConnections(cuid).entrySet()) {
			String connCUID = entry.getKey();
			ConnectionKind kind = entry.getValue();

			SecurityCheckRes result;
			switch (kind) {
			case MSU:
				result = checkMultiSourceConnection(connCUID, userId);
				break;
			case OLAP:
				// OLAP connections pass true, so a missing authentication type does not force the
				// result to user specific.
				result = checkCommonConnection(connCUID, userId, true);
				break;
			case RDBMS:
				result = checkCCISConnection(connCUID, userId);
				break;
			default:
				LOG.assertTrue(false, "Unhandled ConnectionKind: " + kind);
				// An unhandled kind sets both flags, so callers end up treating it as user
				// specific.
				result = SecurityCheckRes.create(true, true);
			}

			combinedResult = SecurityCheckRes.combine(combinedResult, result);
		}

		return combinedResult;
	}

	/**
	 * Get the security key for a given connection id.
	 * 
	 * @param connectionId
	 * @param userId
	 * @return the user id, the DB user hash or the default key
	 * @throws SecurityException if any security check failed
	 */
	public String getConnectionUserSecurityKey(ResourceID connectionId, int userId) throws SecurityException {
		final String cuid = connectionId.value();
		// The connection kind is read as a string from SI_KIND, and the string selects the check
		// below; unlike the related-connection path, a common connection here passes false, so a
		// missing authentication type makes it user specific.
		final String kind = provider.getString(cuid, PropertyIDs.SI_KIND);

		SecurityCheckRes res;

		final Integer userIdInt = Integer.valueOf(userId);

		if ("CCIS.DataConnection".equals(kind))
			res = checkCCISConnection(cuid, userIdInt);
		else if ("CommonConnection".equals(kind))
			res = checkCommonConnection(cuid, userIdInt, false);
		else if ("DataFederator.DataSource".equals(kind))
			res = checkMultiSourceConnection(cuid, userIdInt);
		else {
			LOG.assertTrue(false, "Unknown Connection type: " + kind);
			// An unknown kind sets both flags, so the method falls into the user-specific branch
			// and returns the user id.
			res = SecurityCheckRes.create(true, true);
		}

		if (res.isUserSpecific) {
			if (LOG.isInfoEnabled()) {
				LOG.info("Connection " + connectionId + " is user specific, returning user id " + userId);
			}
			return Integer.toString(userId);
		}

		if (res.usesDbUser) {
			if (LOG.isInfoEnabled()) {
				LOG.info("Connection " + connectionId + " uses DB User, returning DB User Info key");
			}
			return getUserDBHash();
		}

		return DEFAULT_KEY;
	}

	private void checkRight(String cuid, MetadataRight right, Integer userId) {
		// Any denied right aborts the whole key computation with an unchecked SecurityException
		// naming the user, right and object.
		if (!provider.checkRight(cuid, right, userId)) {
			throw new SecurityException("User " + userId + " does not have the " + right + " right on " + cuid);
		}
	}

	private static boolean isTrueString(String val) {
		// Only "true" or "1", compared case-insensitively, count as set; null, "yes" or "0" all
		// give false.
		return val != null && ("true".equalsIgnoreCase(val) || "1".equalsIgnoreCase(val));
	}

	private static final String SL_USER_SPECIFIC_PARAMETER = "UserSpecific";
	private static final String SL_USES_DB_USER_PARAMETER = "UsesDbUser";

	/**
	 * Restricts getParameterSet to these two names; any other SL parameter is ignored.
	 */
	private static final List<String> SL_PARAMETERS = Arrays.asList(SL_USER_SPECIFIC_PARAMETER, SL_USES_DB_USER_PARAMETER);

	/**
	 * Fetches universe and (if available) its data security profile's parameters, and examines them for UserSpecific or
	 * UsesDbUser parameters.
	 * 
	 */
	private SecurityCheckRes checkUniverseSLParameters(final String univCUID) {
		// Starts from the universe's own SL parameters and then ORs in each data security profile,
		// so a flag set anywhere in the chain stays set.
		boolean usesDBUser = false;
		boolean isUserSpecific = false;

		Map<String, String> paramSet = getParameterSet(univCUID, SL_PARAMETERS);

		if (paramSet != null) {
			// A parameter that is absent from the map yields null here, which isTrueString treats
			// as false.
			usesDBUser = usesDBUser || isTrueString(paramSet.get(SL_USES_DB_USER_PARAMETER));
			isUserSpecific = isUserSpecific || isTrueString(paramSet.get(SL_USER_SPECIFIC_PARAMETER));
		}

		for (String dataSecurityProfileCUID : provider.getUniverseDataSecurityProfiles(univCUID)) {
			paramSet = getParameterSet(dataSecurityProfileCUID, SL_PARAMETERS);

			if (null != paramSet) {
				usesDBUser = usesDBUser || isTrueString(paramSet.get(SL_USES_DB_USER_PARAMETER));
				isUserSpecific = isUserSpecific || isTrueString(paramSet.get(SL_USER_SPECIFIC_PARAMETER));
			}
		}
		return SecurityCheckRes.create(isUserSpecific, usesDBUser);
	}

	/**
	 * Both View and ConnectionDataAccess rights are required; the connection's SSO flag maps to
	 * user specific and its DB-mapping flag to uses DB user, each defaulting to false when the
	 * property is absent.
	 */
	private SecurityCheckRes checkCCISConnection(String dataConnection, Integer userId) {
		checkRight(dataConnection, MetadataRight.View, userId);
		checkRight(dataConnection, MetadataRight.ConnectionDataAccess, userId);
		return SecurityCheckRes.create(provider.getBoolean(dataConnection, SI_CONNECTION_USES_SSO, false),
				provider.getBoolean(dataConnection, SI_CONNECTION_USES_DBMAPPING, false));
	}

	private static final String AUTHENTICATION_TYPE = "AUTHENTYPE"; // $NON-NLS-1$ 

	/**
	 * This code treats an AUTHENTYPE value equal to this constant as SSO.
	 */
	private static final int SSO_TYPE = 2;

	@SuppressWarnings("unchecked")
	private SecurityCheckRes checkCommonConnection(String commonConnection, Integer userId, boolean allowNoAuthenticationType) {
		checkRight(commonConnection, MetadataRight.View, userId);

		boolean isUserSpecific = false;
		boolean usesDBUser = false;

		PropertyBag connectionParamProperties = (PropertyBag) provider.getProperties(commonConnection,
				PropertyIDs.SI_CONNECTION_PARAMETERS);

		if (null == connectionParamProperties || !connectionParamProperties.containsKey(PropertyIDs.SI_TOTAL)) {
			if (LOG.isErrorEnabled())
				LOG.error("Failed to fetch connection parameters from Object(" + commonConnection + ")");

			// if the connection parameters cannot be determined, default to user specific,
			// which can never cause an incorrect result
			return SecurityCheckRes.create(true, false);
		}

		IConnectionParameters connectionParameters = new ConnectionParameters(connectionParamProperties);

		IConnectionParameter authenticationParam = null;

		final Iterator<?> paramIt = connectionParameters.iterator();
		IConnectionParameter testParam;
		String name;

		// Stops at the first parameter whose name matches AUTHENTYPE ignoring case; an error
		// reading any name before that returns user specific at once.
		while (paramIt.hasNext()) {
			testParam = (IConnectionParameter) paramIt.next();
			try {
				name = testParam.getName();
			} catch (SDKException e) {

				if (LOG.isErrorEnabled()) {
					LOG.error("Failed to get connection parameter name", e);
				}
				return SecurityCheckRes.create(true, false);
			}
			if (AUTHENTICATION_TYPE.equalsIgnoreCase(name)) {
				authenticationParam = testParam;
				break;
			}
		}

		if (authenticationParam == null) {
			String sMessage = "Authentication type is missing in common connection properties";

			if (LOG.isErrorEnabled()) {
				LOG.error(sMessage);
			}

			// A missing authentication type gives DEFAULT for OLAP callers (true) and user
			// specific for direct connection lookups (false).
			return SecurityCheckRes.create(!allowNoAuthenticationType, false);
		}

		// The parameter's properties are copied into a fresh bag so that its SI_VALUE can be read
		// through the generic property interface.
		IProperties propsCopy = new SDKPropertyBag();
		((ISDKElement) authenticationParam).copy(propsCopy);
		IProperty ssoValueProp = propsCopy.getProperty(PropertyIDs.SI_VALUE);

		if (ssoValueProp == null) {
			String sMessage = "SSO property value is missing";

			if (LOG.isErrorEnabled()) {
				LOG.error(sMessage);
			}

			return SecurityCheckRes.create(true, false);
		}

		Object ssoRealValue = ssoValueProp.getValue();

		if (ssoRealValue == null) {
			String sMessage = "SSO property value is null";

			if (LOG.isErrorEnabled()) {
				LOG.error(sMessage);
			}

			return SecurityCheckRes.create(true, false);
		}

		// The value may arrive as an Integer or as a numeric string: 2 or "2" gives user specific,
		// 1 or "1" leaves both flags false, and a non-numeric string such as "abc" is treated as
		// user specific.
		if (ssoRealValue instanceof Integer) {
			Integer authValue = (Integer) ssoRealValue;

			if (authValue.intValue() == SSO_TYPE) {
				if (LOG.isInfoEnabled())
					LOG.info("Common Connection is using SSO, so make connection user specific");

				isUserSpecific = true;
			}
		} else if (ssoRealValue instanceof String) {
			String authValue = (String) ssoRealValue;
			try {
				if (Integer.parseInt(authValue) == SSO_TYPE) {
					if (LOG.isInfoEnabled()) {
						LOG.info("Common Connection is using SSO, so make connection user specific");
					}
					isUserSpecific = true;
				}
			} catch (NumberFormatException nfe) {
				String sMessage = "Authentication parameter is not an integer.  Param value: " + authValue;
				if (LOG.isErrorEnabled()) {
					LOG.error(sMessage);
				}
				isUserSpecific = true;
			}
		} else {
			String sMessage = "Authentication parameter is not an expected type.  Param value: " + ssoRealValue;
			if (LOG.isErrorEnabled()) {
				LOG.error(sMessage);
			}
			isUserSpecific = true;

		}

		// usesDBUser is never set on any path, so a common connection can only ever mark a result
		// as user specific.
		return SecurityCheckRes.create(isUserSpecific, usesDBUser);
	}

	/**
	 * Multi-source connections only require both rights; once those pass they never narrow the
	 * key.
	 */
	private SecurityCheckRes checkMultiSourceConnection(String connection, Integer userId) {
		checkRight(connection, MetadataRight.View, userId);
		checkRight(connection, MetadataRight.ConnectionDataAccess, userId);
		return SecurityCheckRes.DEFAULT;
	}

	/**
	 * Returns the indicated parameter set for the supplied universe or data-security profile by examining it's SL
	 * parameters
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> getParameterSet(final String cuid, final Collection<String> parameters) {
		// The SL parameter set is stored as an indexed property array whose element count is held
		// under SI_TOTAL.
		final PropertyBag paramsBag = (PropertyBag) provider.getProperties(cuid, SI_SL_PARAMETER_SET);

		final PropertyArrayHelper<PropertyBag> paramsArray = null == paramsBag ? null : new PropertyArrayHelper<PropertyBag>(
				paramsBag, PropertyIDs.SI_TOTAL);

		// Null is returned when the object has no parameter set or when the set is empty; callers
		// treat both cases as having no flags set.
		if (null != paramsArray && !paramsArray.isEmpty()) {
			Map<String, String> paramMap = new HashMap<String, String>(parameters.size());

			String name;

			for (Iterator<PropertyBag> it = paramsArray.iterator(); it.hasNext();) {
				final PropertyBag property = it.next();

				name = property.getString(SI_SL_PARAMETER_NAME);

				// Only the requested names are kept; if a name appears more than once, the later
				// value overwrites the earlier one.
				if (parameters.contains(name)) {
					paramMap.put(name, property.getString(SI_SL_PARAMETER_VALUE));
				}
			}

			return paramMap;
		}
		return null;
	}
}
