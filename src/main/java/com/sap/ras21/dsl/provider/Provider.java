/*
 * Declares the read operations that DSL code uses to look up repository metadata, mostly keyed by
 * object CUID: semantic layers, connections, principals and their parent hierarchies, universe
 * security options and profiles, info object properties, rights, limits and the raw metadata
 * stream. ProviderFactory returns implementations of it, either held by a session or built from a
 * snapshot, so callers depend only on this interface.
 */
package com.sap.ras21.dsl.provider;

import com.businessobjects.mds.repository.ConnectionKind;
import com.businessobjects.mds.repository.FileInfo;
import com.businessobjects.mds.repository.ImmutableRepositoryConnection;
import com.businessobjects.mds.repository.Principal;
import com.businessobjects.mds.security.MetadataRight;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.properties.IProperties;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Provider {

	Map<String, SemanticLayerType> getSemanticLayers();
	
    UserInfo getUserInfo();

    Map<String, ConnectionKind> getRelatedConnections(String cuid);
	
    List<ImmutableRepositoryConnection> getRelatedRepositoryConnections(String cuid, ConnectionKind kind);
    
    String getConnectionConfiguration(String cuid);

    /**
     * The map has the same shape as UserInfo's group hierarchy, which serializes each key as a
     * principal id followed by the ids of its parents.
     */
    Map<Integer, Set<Integer>> getPrincipalParentHierarchy(Integer principalId);
    
    Set<Integer> getPrincipalFamily(Integer principalId);

    List<Principal> getSecurityProfilePrincipals(String cuid);
    
    String getUniverseDataSecurityOption(String cuid);
    
    String getUniverseBusinessSecurityOption(String cuid);
    
    List<String> getUniverseSecurityProfiles(String cuid);
    
    List<String> getUniverseDataSecurityProfiles(String cuid);
    
    List<String> getUniverseBusinessSecurityProfiles(String cuid);

    /**
     * The ForPrincipals variants take a set of principal ids in addition to the universe CUID that
     * the plain profile lookups above take.
     */
    List<String> getUniverseSecurityProfilesForPrincipals(String cuid, Set<Integer> principalIds);

    List<String> getUniverseDataSecurityProfilesForPrincipals(String cuid, Set<Integer> principalIds);

    List<String> getUniverseBusinessSecurityProfilesForPrincipals(String cuid, Set<Integer> principalIds);
    
    Map<Integer, Set<Integer>> getUniverseProfilePrincipals(String cuid, Set<Integer> principalIds);

    <T extends IInfoObject> T getInfoObject(IEnterpriseSession session, String cuid);

    String getInfoObjectCUID(int id);

    IProperties getProperties(String cuid, Integer kind);
    
    Boolean getBoolean(String cuid, Integer kind);
    
    /**
     * Unlike the boxed overload above, this one returns a primitive and takes a caller-supplied
     * default value.
     */
    boolean getBoolean(String cuid, Integer kind, boolean defaultValue);
    
    String getString(String cuid, Integer kind);
    
    Integer getInteger(String cuid, Integer kind);
    
    FileInfo getFileInfo(String cuid);
    
    Principal getPrincipal(Integer principalId);
        
    List<Principal> getPrincipals(Set<Integer> principalIds);

    boolean checkRight(String cuid, MetadataRight right, Integer principalId);
    
    int checkLimit(Integer objectId, Integer right, Integer limit);
    
    InputStream openMetaDataStream(String cuid);
    
}
