/*
 * Stand-in for the platform's CMS security-key service. Its base key is the universe's key for the
 * user: the ids of the universe's security profiles (SI_SL_BSPS, SI_SL_DSPS) assigned
 * (SI_SL_PRINCIPALS) to the user or to one of its groups, directly or through other groups, in
 * ascending order, so users to whom the same profiles of a universe apply share its key.
 */
package com.businessobjects.mds.consumption;

import com.businessobjects.dsl.framework.service.AbstractManagedService;
import com.businessobjects.dsl.framework.session.SessionException;
import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyArrayHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public abstract class CMSSecurityKeyService extends AbstractManagedService implements SecurityKeyService, VTSProviderService {
    private static final long serialVersionUID = 1L;

    private static final Integer[] PROFILE_RELATIONS = { IDHelper.nameToID("SI_SL_BSPS"), IDHelper.nameToID("SI_SL_DSPS") };
    private static final Integer SI_SL_PRINCIPALS = IDHelper.nameToID("SI_SL_PRINCIPALS");

    public String getUserSecurityKey(ResourceID universeId, int userId) throws RepositoryException, SecurityException {
        final InfoStore cms;
        try {
            cms = (InfoStore) ((IEnterpriseSession) getServiceContext().getNativeSession()
                    .getSessionHandler(IEnterpriseSession.class)).getService("InfoStore");
        } catch (SessionException | SDKException e) {
            throw new RepositoryException(e);
        }
        final PropertyBag universe = cms.findObject(universeId.value());
        if (null == universe) {
            throw new RepositoryException(new SDKException("No universe " + universeId + " in the CMS"));
        }
        final Set<Integer> family = cms.principalFamily(userId);
        final Set<Integer> profiles = new TreeSet<>();
        for (Integer relation : PROFILE_RELATIONS) {
            for (Integer profileId : ids(universe, relation)) {
                final PropertyBag profile = cms.object(profileId);
                if (null != profile && !Collections.disjoint(family, ids(profile, SI_SL_PRINCIPALS))) {
                    profiles.add(profileId);
                }
            }
        }
        final StringBuilder key = new StringBuilder("profiles:");
        for (Integer profileId : profiles) {
            key.append(profileId).append(',');
        }
        return profiles.isEmpty() ? key.toString() : key.substring(0, key.length() - 1);
    }

    /** The ids listed in the object's array property, none when it has no such property. */
    private static PropertyArrayHelper<Integer> ids(PropertyBag object, Integer arrayId) {
        final PropertyBag array = (PropertyBag) object.getProperties(arrayId);
        return new PropertyArrayHelper<Integer>(null == array ? new PropertyBag() : array, PropertyIDs.SI_TOTAL);
    }
}
