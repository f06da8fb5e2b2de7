/*
 * Answers semantic-layer queries for one user from the universe, user and security data of a
 * single snapshot. The static create method takes the three parts from a SnapshotImpl, and the
 * queries only read them afterwards. Most reads by CUID first call checkViewRight and return null
 * or an empty collection when View is denied. Methods that take a principal ID call checkUser to
 * confirm that the ID is the snapshot's user. Info objects obtained through getSharedInfoObject
 * are locked while their properties are read.
 */
package com.sap.ras21.dsl.provider.internal;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.businessobjects.mds.repository.ConnectionKind;
import com.businessobjects.mds.repository.FileInfo;
import com.businessobjects.mds.repository.FileInfoImpl;
import com.businessobjects.mds.repository.ImmutableRepositoryConnection;
import com.businessobjects.mds.repository.Principal;
import com.businessobjects.mds.repository.ResourceIDImpl;
import com.businessobjects.mds.repository.cms.CMSConnection;
import com.businessobjects.mds.repository.cms.CMSPrincipal;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.businessobjects.mds.repository.resources.Messages;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLMetaDataFile;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.SLMetaDataInfoObjectException;
import com.businessobjects.mds.security.MetadataRight;
import com.crystaldecisions.celib.properties.PropertyArrayHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.SemanticLayerType;
import com.sap.ras21.dsl.provider.UniverseInfo;
import com.sap.ras21.dsl.provider.UserInfo;
import com.sap.ras21.dsl.provider.UserSecurityInfo;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProviderImpl implements Provider {

    private static final ILogger LOG = LoggerManager.getLogger(ProviderImpl.class);

    /**
     * The three parts are fixed at construction, so each instance answers from exactly one
     * snapshot's data.
     */
    private final UniverseInfo universeInfo;
    private final UserInfo userInfo;
    private final UserSecurityInfo userSecurityInfo;

    public static ProviderImpl create(SnapshotImpl snapshot) {
        return new ProviderImpl(snapshot.getUniverseInfo(), snapshot.getUserInfo(), snapshot.getUserSecurityInfo());
    }

    private ProviderImpl(UniverseInfo universeInfo, UserInfo userInfo, UserSecurityInfo userSecurityInfo) {
        this.universeInfo = universeInfo;
        this.userInfo = userInfo;
        this.userSecurityInfo = userSecurityInfo;
    }

    /**
     * A null ID skips the check. Any other ID must equal the snapshot user's ID, or it is logged
     * as a failed assertion and thrown as ConcurrentModificationException; with snapshot user 12,
     * a pid of 15 throws, while 12 or null returns quietly.
     */
    private void checkUser(Integer checkedUserId) throws ConcurrentModificationException {
        if (null != checkedUserId && (userInfo.getUserId().intValue() != checkedUserId.intValue())) {
            LOG.assertTrue(false, "User ID (" + checkedUserId + ") does not match user ID of snapshot ("
                            + userInfo.getUserId() + ")");
            throw new ConcurrentModificationException("Current thread snapshot has changed");
        }
    }

    // Top level universe info
    public Map<String, SemanticLayerType> getSemanticLayers() {
        return universeInfo.getSemanticLayers();
    }

    // User info
    public UserInfo getUserInfo() {
        return userInfo;
    }

    // Get visible connections
    public Map<String, ConnectionKind> getRelatedConnections(String cuid) {
        // Denied View gives an immutable empty map, which getRelatedRepositoryConnections then
        // treats as nothing to list.
        if (!checkViewRight(cuid)) {
            return Collections.emptyMap();
        }
        return universeInfo.getRelatedConnections(cuid);
    }

    public List<ImmutableRepositoryConnection> getRelatedRepositoryConnections(String cuid,
                    ConnectionKind connectionKind) {
        // Goes through getRelatedConnections so the View check on the universe applies here too.
        // The list is sized for every related connection, though only those of the requested kind
        // are added.
        final Map<String, ConnectionKind> connections = getRelatedConnections(cuid);
        if (connections.isEmpty()) {
            return Collections.emptyList();
        }
        final List<ImmutableRepositoryConnection> repoConnections = new ArrayList<ImmutableRepositoryConnection>(
                        connections.size());
        for (Map.Entry<String, ConnectionKind> entry : connections.entrySet()) {
            // Kinds are compared by reference, so an entry is kept only when its value is the very
            // object passed in.
            if (entry.getValue() == connectionKind) {
                final String cCuid = entry.getKey();
                final IInfoObject io = universeInfo.getSharedInfoObject(cCuid);
                //lock info object while getting properties
                synchronized (io) {
                // All five properties are read inside the lock, so no other code synchronizing on
                // the same object can change it between reads.
                final IProperties props = io.properties();
                    repoConnections.add(new CMSConnection(
                            props.getString(PropertyIDs.SI_NAME),
                            props.getString(PropertyIDs.SI_CUID),
                            props.getInt(PropertyIDs.SI_ID),
                            props.getString(PropertyIDs.SI_DESCRIPTION),
                            props.getString(PropertyIDs.SI_SPECIFIC_KIND)));
                }
            }
        }
        return repoConnections;
    }

    // Visible connection configuration
    public String getConnectionConfiguration(String connectionCUID) {
        if (!checkViewRight(connectionCUID)) {
            return null;
        }
        return universeInfo.getConnectionConfiguration(connectionCUID);
    }

    // User groups
    public Map<Integer, Set<Integer>> getPrincipalParentHierarchy(Integer pid) {
        // The pid is checked against the snapshot user before the hierarchy is read.
        checkUser(pid);
        Map<Integer, Set<Integer>> heirarchy = userInfo.getGroupHeirarchy();
        // Copies the map so that removing pid's own entry leaves the snapshot's hierarchy
        // unchanged.
        heirarchy = new HashMap<Integer, Set<Integer>>(heirarchy);
        heirarchy.remove(pid);
        return heirarchy;
    }

    public Set<Integer> getPrincipalFamily(Integer pid) {
        checkUser(pid);
        // Returns the hierarchy's own key set rather than a copy, so it still includes pid's
        // entry, which getPrincipalParentHierarchy removes.
        return userInfo.getGroupHeirarchy().keySet();
    }

    // Universe specific data
    public String getUniverseDataSecurityOption(String universeCUID) {
        if (!checkViewRight(universeCUID)) {
            return null;
        }
        return universeInfo.getUniverseDataSecurityOption(universeCUID);
    }

    public String getUniverseBusinessSecurityOption(String universeCUID) {
        if (!checkViewRight(universeCUID)) {
            return null;
        }
        return universeInfo.getUniverseBusinessSecurityOption(universeCUID);
    }

    public List<String> getUniverseDataSecurityProfiles(String universeCUID) {
        if (!checkViewRight(universeCUID)) {
            return Collections.emptyList();
        }
        return universeInfo.getUniverseDataSecurityProfiles(universeCUID);
    }

    public List<String> getUniverseBusinessSecurityProfiles(String universeCUID) {
        if (!checkViewRight(universeCUID)) {
            return Collections.emptyList();
        }
        return universeInfo.getUniverseBusinessSecurityProfiles(universeCUID);
    }

    public List<String> getUniverseSecurityProfiles(String universeCUID) {
        if (!checkViewRight(universeCUID)) {
            return Collections.emptyList();
        }
        return universeInfo.getUniverseSecurityProfiles(universeCUID);
    }

    public List<Principal> getSecurityProfilePrincipals(String profileCUID) {
        if (!checkViewRight(profileCUID)) {
            return Collections.emptyList();
        }
        // DSLSecurityProfile_SI_SL_PRINCIPAL_CHILDREN
        final List<Integer> pids = getRelation(profileCUID,
                UniverseInfo.DSLSecurityProfile_SI_SL_PRINCIPAL_CHILDREN);
        return newPIDList(pids);
    }

    public List<String> getUniverseSecurityProfilesForPrincipals(String universeCUID, Set<Integer> pids) {
        // Starts from the View-checked profile list, so a universe that is not viewable yields an
        // empty result.
        List<String> allProfiles = getUniverseSecurityProfiles(universeCUID);
        return filterProfilesByPrincipals(allProfiles, pids);
    }

    public List<String> getUniverseDataSecurityProfilesForPrincipals(String universeCUID, Set<Integer> pids) {
        List<String> allProfiles = getUniverseDataSecurityProfiles(universeCUID);
        return filterProfilesByPrincipals(allProfiles, pids);
    }

    public List<String> getUniverseBusinessSecurityProfilesForPrincipals(String universeCUID, Set<Integer> pids) {
        List<String> allProfiles = getUniverseBusinessSecurityProfiles(universeCUID);
        return filterProfilesByPrincipals(allProfiles, pids);
    }

    // Map between security profiles (SL Ids) and user group IDs (CMS IDs)
    public Map<Integer, Set<Integer>> getUniverseProfilePrincipals(String universeCUID, Set<Integer> pids) {
        List<String> allProfiles = getUniverseSecurityProfiles(universeCUID);
        Map<Integer, Set<Integer>> profilesByPrincipal = null;
        Integer profileSLID;
        for (String securityProfile :allProfiles) {
            final List<Integer> profilePids = getRelation(securityProfile,
                    UniverseInfo.DSLSecurityProfile_SI_SL_PRINCIPAL_CHILDREN);
            // A profile is kept when any of its principal children is in pids. The map is created
            // only on the first match, so a universe with no match returns the immutable empty
            // map.
            if (! Collections.disjoint(profilePids, pids)) {
                if (null == profilesByPrincipal) {
                    profilesByPrincipal = new HashMap<Integer, Set<Integer>>();
                }
                // Read like the principal children, so a profile that is not viewable keeps its own key.
                profileSLID = universeInfo.getProperty(securityProfile, PropertyIDs.SI_ID);
                // The value holds every principal child of the profile, not only those in pids.
                // For example, pids {5} and children [5, 7] store {5, 7} under the profile's
                // SI_ID, and a later profile with the same SI_ID replaces that entry.
                profilesByPrincipal.put(profileSLID, new HashSet<Integer>(profilePids));
            }
        }
        if (null == profilesByPrincipal) {
            profilesByPrincipal = Collections.emptyMap();
        }
        return profilesByPrincipal;
    }
    // Open a meta data stream if we can
    public InputStream openMetaDataStream(String resourceID) {
        if (!checkViewRight(resourceID)) {
            return null;
        }
        return universeInfo.openMetaDataStream(resourceID);
    }

    // Properties of object
    public IProperties getProperties(String cuid, Integer propertyId) {
        if (!checkViewRight(cuid)) {
            return null;
        }
        return universeInfo.getProperty(cuid, propertyId);
    }

    public Boolean getBoolean(String cuid, Integer propertyId) {
        if (!checkViewRight(cuid)) {
            return null;
        }
        // The same generic getProperty call serves each typed getter here, with its result typed
        // by the method's return type.
        return universeInfo.getProperty(cuid, propertyId);
    }

    public boolean getBoolean(String cuid, Integer propertyId, boolean defaultValue) {
        Boolean val = getBoolean(cuid, propertyId);
        // Falls back to defaultValue whenever the Boolean overload returns null, including when
        // View is denied; denied View with a default of true returns true.
        return null == val ? defaultValue : val.booleanValue();
    }

    public String getString(String cuid, Integer propertyId) {
        if (!checkViewRight(cuid)) {
            return null;
        }
        return universeInfo.getProperty(cuid, propertyId);
    }

    public Integer getInteger(String cuid, Integer propertyId) {
        if (!checkViewRight(cuid)) {
            return null;
        }
        return universeInfo.getProperty(cuid, propertyId);
    }

    public FileInfo getFileInfo(String cuid) {
        if (!checkViewRight(cuid)) {
            return null;
        }
        // The shared object is cast to IDSLMetaDataFile, so cuid must name a metadata file object.
        // It stays locked while the digest, version and descriptive fields are read together.
        IDSLMetaDataFile io = (IDSLMetaDataFile) universeInfo.getSharedInfoObject(cuid);
        FileInfoImpl impl;
        synchronized(io) {
            String dataDigest;
            int versionNumber;
            try {
                dataDigest = io.getDataDigest();
                versionNumber = io.getVersionNumber();
            } catch (SLMetaDataInfoObjectException eSLMetaDataInfoObject) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Failed to get MetaDataFile digest/version", eSLMetaDataInfoObject);
                }
                // A failure reading the digest or version is logged, then rethrown as
                // RepositoryException carrying the cause's message.
                throw new RepositoryException(Messages.CMS_QUERY_FAILED_EXCEPTION, new Serializable[] {
                                eSLMetaDataInfoObject.getMessage()
                }, eSLMetaDataInfoObject);
            }
            impl = new FileInfoImpl(
                            io.getTitle(),
                            io.getDescription(),
                            io.getModificationDate(),
                            io.getLastSubmitter(),
                            dataDigest,
                            versionNumber,
                            ResourceIDImpl.create(cuid),
                            null);
        }
        return impl;

    }

    public <T extends IInfoObject> T getInfoObject(IEnterpriseSession session, String cuid) {
        if (!checkViewRight(cuid)) {
            return null;
        }
        return universeInfo.getInfoObject(session, cuid);
    }

    public String getInfoObjectCUID(int id) {
        // Looks up id in the snapshot's CUID table. An unknown id returns null without a rights
        // check, and a known id whose View is denied also returns null.
        String cuid = universeInfo.getInfoObjectCUIDs().get(id);
        if (null != cuid && !checkViewRight(cuid)) {
            return null;
        }
        return cuid;
    }

    // Principals
    public Principal getPrincipal(Integer pid) {
        // Builds a new principal around pid alone; its first two arguments are null.
        return new CMSPrincipal(null, null, pid, "for cons", "UserGroup"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public List<Principal> getPrincipals(Set<Integer> pids) {
        return newPIDList(pids);
    }

    private boolean checkViewRight(String cuid) {
        Map<MetadataRight, Boolean> rights = userSecurityInfo.getRights().get(cuid);
        Boolean value = null == rights ? null : rights.get(MetadataRight.View);
        // View counts as allowed unless it was recorded as false: a missing rights entry for cuid
        // and a missing View entry both allow. For example, {View=false} denies and {Edit=true}
        // allows.
        return null==value || value.booleanValue();
    }

    // Get a rights
    public boolean checkRight(String cuid, MetadataRight right, Integer pid) {
        checkUser(pid);

        Map<MetadataRight, Boolean> ioRights = userSecurityInfo.getRights().get(cuid);
        Boolean value = null == ioRights ? null : ioRights.get(right);

        // check for default right false
        if (null == value && MetadataRight.EditQuery == right) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Right ("+ right + ") not calculated and defaulting to denied for info object ("+cuid+")");
            }
            return false;
        }

        // check for not calculated
        if (null == value) {
            LOG.assertTrue(false, "Right ("+ right + ") not calculated for info object ("+cuid+")");
            return false;
        }
        return value.booleanValue();
    }

    // get a limit
    public int checkLimit(Integer id, Integer limitId, Integer pid) {
        checkUser(pid);

        // Resolves id through getInfoObjectCUID, so the View check applies. An unknown or
        // non-viewable id leaves CUID null, and that null is still used as the lookup key below.
        String CUID = getInfoObjectCUID(id);

        Map<String, Map<Integer, Integer>> allLimits = userSecurityInfo.getLimits();
        Map<Integer, Integer> ioLimits = allLimits.get(CUID);
        Integer value = null == ioLimits ? null : ioLimits.get(limitId);

        // A missing limit is never defaulted; it is logged as a failed assertion and thrown as
        // IllegalArgumentException.
        if (null == value) {
            String msg = "Unchecked limit ("+ limitId + ") on info object ("+id+")";
            LOG.assertTrue(false, msg);
            throw new IllegalArgumentException(msg);
        }
        return value.intValue();
    }

    private List<Integer> getRelation(String cuid, Integer relationId) {
        // Returns the relation's property bag wrapped by PropertyArrayHelper, keyed on SI_TOTAL,
        // as the ID list. A missing relation yields an immutable empty list.
        final PropertyBag value = universeInfo.getProperty(cuid, relationId);
        if (null != value) {
            return new PropertyArrayHelper(value, PropertyIDs.SI_TOTAL);
        }
        return Collections.emptyList();
    }

    /**
     * Sizes 0 and 1 return immutable empty and singleton lists. Larger inputs get an ArrayList in
     * iteration order, with one getPrincipal call per ID.
     */
    private List<Principal> newPIDList(Collection<Integer> pids) {
        final int size = pids.size();
        if (0 == size) {
            return Collections.emptyList();
        } else if (1 == size) {
            return Collections.singletonList(getPrincipal(pids.iterator().next()));
        } else {
            final List<Principal> p = new ArrayList<Principal>(size);
            for (Integer pid: pids) {
                p.add(getPrincipal(pid));
            }
            return p;
        }
    }


    /**
     * Keeps, in allProfiles order, each profile whose principal children share at least one ID
     * with pids; with no match it returns an immutable empty list. For example, pids {3} over A
     * with [3, 4] and B with [9] gives [A].
     */
    private List<String> filterProfilesByPrincipals(List<String> allProfiles, Set<Integer> pids) {
        List<String> princProfiles = null;
        for (String profile :allProfiles) {
            final List<Integer> profilePids = getRelation(profile,
                                        UniverseInfo.DSLSecurityProfile_SI_SL_PRINCIPAL_CHILDREN);
                if (! Collections.disjoint(profilePids, pids)) {
                    if (null == princProfiles) {
                        princProfiles = new ArrayList<String>();
                    }
                    princProfiles.add(profile);
                }
        }
        if (null == princProfiles) {
            princProfiles = Collections.emptyList();
        }
        return princProfiles;
    }


}
