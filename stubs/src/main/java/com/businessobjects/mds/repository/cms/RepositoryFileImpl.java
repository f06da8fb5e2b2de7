/*
 * Stand-in for the platform's CMS repository-file base: a file read from the first info object
 * of its collection. The parameter set is that object's SI_SL_PARAMETER_SET, an array of bags
 * holding SI_SL_PARAMETER_NAME and SI_SL_PARAMETER_VALUE.
 */
package com.businessobjects.mds.repository.cms;

import com.businessobjects.mds.repository.DSLRepository;
import com.businessobjects.mds.repository.ParameterSet;
import com.businessobjects.mds.repository.RepositoryFile;
import com.businessobjects.mds.repository.RepositoryFileType;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyArrayHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;

import java.util.HashMap;
import java.util.Map;

public abstract class RepositoryFileImpl implements RepositoryFile {
    private static final Integer SI_SL_PARAMETER_SET = IDHelper.nameToID("SI_SL_PARAMETER_SET");
    private static final Integer SI_SL_PARAMETER_NAME = IDHelper.nameToID("SI_SL_PARAMETER_NAME");
    private static final Integer SI_SL_PARAMETER_VALUE = IDHelper.nameToID("SI_SL_PARAMETER_VALUE");

    protected final DSLRepository repository;
    protected final IInfoObjects infoCollection;
    private final RepositoryFileType fileType;

    protected RepositoryFileImpl(DSLRepository repository, IInfoObjects infoObjects, RepositoryFileType fileType) {
        this.repository = repository;
        this.infoCollection = infoObjects;
        this.fileType = fileType;
    }

    public RepositoryFileType getFileType() {
        return fileType;
    }

    public String getNestedInfoObjectCUID() {
        return infoCollection.get(0).getCUID();
    }

    public ParameterSet getParameterSet() throws RepositoryException {
        final Map<String, String> values = new HashMap<>();
        final PropertyBag parameters = (PropertyBag) infoCollection.get(0).properties().getProperties(SI_SL_PARAMETER_SET);
        if (null != parameters) {
            for (PropertyBag parameter : new PropertyArrayHelper<PropertyBag>(parameters, PropertyIDs.SI_TOTAL)) {
                values.put(parameter.getString(SI_SL_PARAMETER_NAME), parameter.getString(SI_SL_PARAMETER_VALUE));
            }
        }
        return new ParameterSet(values);
    }
}
