package com.sap.ras21.dsl.security;

import com.businessobjects.dsl.framework.security.SecurityBaseException;
import com.businessobjects.dsl.framework.service.ServiceContext;
import com.businessobjects.dsl.framework.service.ServiceException;
import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.businessobjects.mds.datasecurity.AbstractSecurityService;
import com.businessobjects.mds.datasecurity.GroupMembership;
import com.businessobjects.mds.repository.ConnectionKind;
import com.businessobjects.mds.repository.ImmutablePrincipal;
import com.businessobjects.mds.repository.Principal;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.businessobjects.mds.security.ConsumptionSecurityService;
import com.businessobjects.mds.security.MetadataRight;
import com.businessobjects.mds.security.PrincipalInfo;
import com.businessobjects.mds.security.cms.CmsPrincipalInfo;
import com.businessobjects.mds.toolkit.security.DataPrincipal;
import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.security.IUserInfo;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.ProviderFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This service is consumed by the framework to provide
 * access, to among other things:
 * <ul>
 * <li>the user's database credentials
 * <li>preferred viewing locale of the session
 * <li>principal locale of the session
 * </ul>
 */
public class RAS21ConsumptionSecurityService extends AbstractSecurityService implements
ConsumptionSecurityService {

	private static final long serialVersionUID = 3821799618491106083L;

	/** Logger instance */
	private static final ILogger LOG = LoggerManager.getLogger(RAS21ConsumptionSecurityService.class);

	/** Comparator to use with comparable objects. */
	private static final Comparator<Comparable<?>> ComparableComparator = new Comparator<Comparable<?>>() {
		// Raw cast: both arguments must be mutually comparable instances of one type, or compareTo
		// throws ClassCastException.
		@SuppressWarnings("unchecked")
		@Override
		public int compare(final Comparable<?> i1, final Comparable<?> i2) {
			return ((Comparable) i1).compareTo(i2);
		}
	};

	/** SDP key ID */
	private static final Integer SI_SL_DSP_KEY_WITH_CNX = IDHelper.nameToID("SI_SL_KEYWITHCNX");

	/** Related Provider */
	private Provider provider;

	/** Used by {@link #getPrincipalName()} and {@link #getPrincipalLocale()} */
	private IUserInfo userInfo;

	/**
	 * 
	 * {@inheritDoc}
	 * */
	@Override
	public void serviceCreate(final ServiceContext context) throws SecurityBaseException,
	ServiceException {
		// The parent setup runs first. The owner is built from the enterprise session's user and
		// flagged as a user, so getGroupBranches and getGroupBranchIds must not be called before
		// this method.
		super.serviceCreate(context);
		try {
			IEnterpriseSession enterpriseSession = (IEnterpriseSession) context.getNativeSession().getSessionHandler(
					IEnterpriseSession.class);
			this.userInfo = enterpriseSession.getUserInfo();
			this.owner = new CmsPrincipalInfo(this.userInfo.getUserName(), this.userInfo.getUserID(), true);
			this.provider = ProviderFactory.getProvider(context);
		} catch (SDKException e) {
			// SDK failures while reading the session user abort creation as a ServiceException.
			throw new ServiceException(e);
		}
	}

	/**
	 * This method is called by the data layer to pass the database credentials to the RDBMS layer.
	 * 
	 * @return The password
	 */
	@Override
	public String getDBPassword() {
		return provider.getUserInfo().getDBPassword();
	}

	/**
	 * This method is called by the data layer to pass the database credentials to the RDBMS layer.
	 * 
	 * @return The user name
	 */
	@Override
	public String getDBUser() {
		return provider.getUserInfo().getDBUser();
	}

	/**
	 * This method is consulted by the data layer to returns Preferred viewing locale of the session
	 * 
	 * @return the preferred viewing locale of the session.
	 */
	@Override
	public Locale getPreferredViewingLocale() {
		return provider.getUserInfo().getUserPVL();
	}

	/**
	 * This method is called by the data layer returns Principal locale of the session
	 * 
	 * @return the principal locale of the session
	 */
	@Override
	public Locale getPrincipalLocale() {
		try {
			return this.userInfo.getLocale();
		} catch (SDKException e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("ConsumptionSecurityService.getPrincipalLocale(): can't find Principal Locale : ", e);
			}
			// A lookup failure yields a null locale rather than an exception, so callers must
			// handle null.
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.businessobjects.mds.security.ConsumptionSecurityService#getPrincipalName()
	 */
	@Override
	public String getPrincipalName() {
		try {
			return userInfo.getUserName();
		} catch (SDKException e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("Failed to get user name", e); //$NON-NLS-1$
			}
			// Unlike getPrincipalLocale, a failure here is rethrown rather than hidden.
			throw new RepositoryException(e);
		}
	}

	/**
	 * Check if the given user is allowed to request a data refresh. Can only return true if the
	 * user can execute a query for the given universe. This method does not take into account
	 * locally computed objects status.
	 * 
	 * @param univResId
	 *            the universe ID
	 * @param userIdInt
	 *            the user ID
	 * @return <code>true</code> iff the user is allowed to request refresh of data in cache (if
	 *         any) from the source <code>false</code> otherwise.
	 */
    public boolean isRefreshAllowed(final ResourceID univResId, final int userIdInt) {
        // With &&, the first denied right stops any further checkRight calls. The loop still walks
        // every connection.
        Integer userId = userIdInt;
        final String univCuid = univResId.value();
        boolean allowed = true;
        // query for security rights that are needed for the user on the
        // specified universe.
        allowed = allowed && provider.checkRight(univCuid, MetadataRight.View, userId);
        allowed = allowed && provider.checkRight(univCuid, MetadataRight.UniverseDataAccess, userId);
        // query for security rights that are needed for the user on the
        // connections that
        // are used by the specified resource.
        Map<String, ConnectionKind> connections = provider.getRelatedConnections(univCuid);
        // Loop on the connections and check security rights for each one.
        for (Map.Entry<String, ConnectionKind> entry : connections.entrySet()) {
            String cCuid = entry.getKey();
            ConnectionKind kind = entry.getValue();
            allowed = allowed && provider.checkRight(cCuid, MetadataRight.View, userId);
            switch (kind) {
                case MSU:
                case RDBMS:
                    allowed = allowed && provider.checkRight(cCuid, MetadataRight.ConnectionDataAccess, userId);
                    break;
                // OLAP connections need only the View right checked above.
                case OLAP:
                    continue;
                default:
                    // Any other kind is logged and left with only its View check applied.
                    LOG.assertTrue(false, "Unhandled ConnectionKind: " + kind); //$NON-NLS-1$
            }
        }
        return allowed;
    }

    @Override
    public boolean isAllowed(final MetadataRight right, final ResourceID resourceId) {
        // Checks rights for the provider's current user, not for the owner built in serviceCreate.
        Integer userId = provider.getUserInfo().getUserId();
        return provider.checkRight(resourceId.value(), right, userId);
    }

    @Override
    public int getSID(final ResourceID resourceID) throws RepositoryException {
        return provider.getInteger(resourceID.value(), PropertyIDs.SI_ID);
    }

    public boolean getKeyOption(final ResourceID univId) {
        String dso = provider.getUniverseDataSecurityOption(univId.value());
        // The property is read only when the universe has a data security option.
        return null != dso && provider.getBoolean(dso, SI_SL_DSP_KEY_WITH_CNX, false);
    }

    @Override
    public ManagedSession getSession() {
        return getServiceContext().getSession();
    }

    @Override
    public GroupMembership<PrincipalInfo> getGroupBranches() {
        // Computed once per service instance for the owner and then reused, so later group changes
        // are not seen here.
        if (null == ownerMembership) {
            ownerMembership = getGroupBranches(owner);
        }
        return ownerMembership;
    }

    @Override
    public GroupMembership<Integer> getGroupBranchIds() throws SecurityException {
        // Cached per instance in the same way as getGroupBranches.
        if (null == ownerMembershipIds) {
            ownerMembershipIds = getGroupBranchIds(owner);
        }
        return ownerMembershipIds;
    }

    @Override
    public int getUserLevel(final PrincipalInfo principal, final int univId) {
        return provider.checkLimit(univId, 1555, principal.getPrincipalId());
    }

    @Override
    public PrincipalInfo toPrincipalInfo(final DataPrincipal dataPrincipal) {
        return new CmsPrincipalInfo(dataPrincipal.getPrincipalName(), dataPrincipal.getPrincipalId(),
                dataPrincipal.isUser());
    }

    /**
     * Returns the group membership, as principal IDs, of the given user.
     */
    @Override
    public GroupMembership<Integer> getGroupBranchIds(final int userId) {
        Integer pid = userId;
        Map<Integer, Set<Integer>> userGroups = provider.getPrincipalParentHierarchy(pid);
        return createGroupMembership(pid, userGroups);
    }

    /**
     * Returns the group membership, as principal IDs, of the given principal.
     */
    @Override
    public GroupMembership<Integer> getGroupBranchIds(final PrincipalInfo principal)
    throws SecurityException {
        return getGroupBranchIds(principal.getPrincipalId());
    }

    /**
     * Returns the group membership, as principal infos, of the given principal.
     */
    @Override
    public GroupMembership<PrincipalInfo> getGroupBranches(final PrincipalInfo principal) {
        // Integer IDs from the hierarchy are turned into PrincipalInfo objects so that branches
        // are built from the same structure as getGroupBranchIds.
        Map<Integer, Set<Integer>> userGroups = provider.getPrincipalParentHierarchy(principal
                .getPrincipalId());
        Map<PrincipalInfo, Set<PrincipalInfo>> userPrincipals = new HashMap<PrincipalInfo, Set<PrincipalInfo>>(
                userGroups.size());
        for (Map.Entry<Integer, Set<Integer>> entry : userGroups.entrySet()) {
            Set<Integer> pids = entry.getValue();
            PrincipalInfo parent = createPrincipalInfo(provider.getPrincipal(entry.getKey()));
            Set<PrincipalInfo> children = createPrincipalInfos(provider.getPrincipals(pids));
            userPrincipals.put(parent, children);
        }
        return createGroupMembership(principal, userPrincipals);
    }

    /**
     * Leaf groups are the keys that no entry lists in its set. Each branch starts at one of them
     * and follows the sets down. For example, {A:{B}, B:{C}} gives the single branch [A, B, C]. If
     * the map is empty, or every key is listed by some entry, the result is one empty branch. The
     * membership then holds one clause with no groups.
     */
    private <T extends Comparable<?>> GroupMembership<T> createGroupMembership(final T user,
            final Map<T, Set<T>> userGroups) {
        Set<T> leafGroups = new HashSet<T>(userGroups.keySet());
        for (Set<T> parents : userGroups.values()) {
            leafGroups.removeAll(parents);
        }
        List<List<T>> branches = new ArrayList<List<T>>();
        List<T> baseBranch = Collections.emptyList();
        buildParentBranches(branches, baseBranch, leafGroups, userGroups);
        GroupMembership<T> membership = createGroupMembership(user, ComparableComparator);
        for (List<T> branch : branches) {
            membership.addClause(createClause(branch, ComparableComparator));
        }
        return membership;
    }

    /**
     * Recursion ends when a node has no entry in the map (get returns null) or an empty set, and
     * the path built so far is recorded as a branch. Each path to an end is recorded separately,
     * so shared nodes appear in several branches. For example, {A:{B,C}} yields [A, B] and [A, C].
     */
    private static <T> void buildParentBranches(final List<List<T>> branches, final List<T> baseBranch,
            final Set<T> leafGroups, final Map<T, Set<T>> userGroups) {
        if (null == leafGroups || leafGroups.isEmpty()) {
            branches.add(baseBranch);
        } else {
            for (T parent : leafGroups) {
                // A fresh copy per iteration keeps sibling branches from sharing and overwriting
                // one list.
                List<T> childList = new ArrayList<T>(baseBranch);
                childList.add(parent);
                buildParentBranches(branches, childList, userGroups.get(parent), userGroups);
            }
        }
    }

    private static Set<PrincipalInfo> createPrincipalInfos(final List<Principal> userAndGroups) {
        int size = userAndGroups.size();
        // The empty and singleton sets returned for sizes 0 and 1 are immutable, so callers must
        // not modify the result.
        if (0 == size) {
            return Collections.emptySet();
        } else if (1 == size) {
            return Collections.singleton(createPrincipalInfo(userAndGroups.get(0)));
        } else {
            Set<PrincipalInfo> pis = new HashSet<PrincipalInfo>(size);
            for (Principal io : userAndGroups) {
                pis.add(createPrincipalInfo(io));
            }
            return pis;
        }
    }

    private static PrincipalInfo createPrincipalInfo(final ImmutablePrincipal userOrGroup) {
        // The principal is marked as a user only when its kind is exactly "User". The comparison
        // is case-sensitive.
        return new CmsPrincipalInfo(userOrGroup.getBusinessName(), userOrGroup.getID(),
                "User".equals(userOrGroup.getKind())); //$NON-NLS-1$
    }
}
