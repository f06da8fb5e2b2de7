/*
 * Stand-in for the platform's info objects: one class per specific kind, so that the plug-in's
 * instanceof chains and casts see the types they expect. Each object reads its answers from its
 * own property bag. A metadata file's text, version and lock holder are the plain data keys
 * "text", "version" and "lockedBy".
 */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.businessobjects.datafederator.nativeconnection.cms.IDfNativeInfoObject;
import com.businessobjects.mds.repository.FileLockInfo;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLBusinessSecurityOptions;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLBusinessSecurityProfile;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLDataSecurityOptions;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLDataSecurityProfile;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLMetaDataFile;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLUniverse;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.SLMetaDataInfoObjectException;
import com.businessobjects.sdk.plugin.desktop.commonconnection.ICommonConnection;
import com.crystaldecisions.celib.digest.SHA1;
import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAi.info_wire_ob3;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.sap.connectivity.cis.plugin.api.IDataConnection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HexFormat;

/**
 * Kinds outside the create switch, such as folders or users, come back as plain InfoObject here,
 * unlike the platform, which gives each kind its own plug-in class, so only the listed kinds pass
 * the plug-in's instanceof checks.
 */
public class InfoObject implements IInfoObject, IInternalInfoObject {
    static final Integer SI_PARENTID = IDHelper.nameToID("SI_PARENTID");
    static final Integer TEXT = IDHelper.nameToID("text");
    static final Integer VERSION = IDHelper.nameToID("version");
    static final Integer LOCKED_BY = IDHelper.nameToID("lockedBy");

    private final InfoStore store;
    private final PropertyBag properties;

    InfoObject(InfoStore store, PropertyBag properties) {
        this.store = store;
        this.properties = properties;
    }

    /** A new info object of the class that stands for the specific kind. */
    static InfoObject create(InfoStore store, String kind, PropertyBag properties) {
        switch (kind) {
            case "DSL.Universe":
                return new Universe(store, properties);
            case "DSL.BusinessSecurityProfile":
                return new BusinessSecurityProfile(store, properties);
            case "DSL.DataSecurityProfile":
                return new DataSecurityProfile(store, properties);
            case "DSL.BusinessSecurityOptions":
                return new BusinessSecurityOptions(store, properties);
            case "DSL.DataSecurityOptions":
                return new DataSecurityOptions(store, properties);
            case "CommonConnection":
                return new CommonConnection(store, properties);
            case "CCIS.DataConnection":
                return new DataConnection(store, properties);
            case "DataFederator.DataSource":
                return new DataSource(store, properties);
            default:
                return new InfoObject(store, properties);
        }
    }

    public IProperties properties() {
        return properties;
    }

    public int getID() {
        return properties.getInt(PropertyIDs.SI_ID);
    }

    public String getCUID() {
        return properties.getString(PropertyIDs.SI_CUID);
    }

    public String getTitle() {
        return properties.getString(PropertyIDs.SI_NAME);
    }

    public String getDescription() {
        return properties.getString(PropertyIDs.SI_DESCRIPTION);
    }

    public Date getUpdateTimeStamp() {
        return properties.getDate(PropertyIDs.SI_UPDATE_TS);
    }

    public String getParentCUID() {
        final PropertyBag parent = null == properties.get(SI_PARENTID) ? null : store.object(properties.getInt(SI_PARENTID));
        return null == parent ? null : parent.getString(PropertyIDs.SI_CUID);
    }

    public info_wire_ob3 pack(boolean withSecurity) {
        return new info_wire_ob3(properties.getString(PropertyIDs.SI_SPECIFIC_KIND), (PropertyBag) properties.copyAll());
    }

    static class MetaDataFile extends InfoObject implements IDSLMetaDataFile {
        MetaDataFile(InfoStore store, PropertyBag properties) {
            super(store, properties);
        }

        /**
         * The file content is the text property encoded as UTF-8, where the platform reads the
         * file from the File Repository Server; with no text, both getFrsContent and getDataDigest
         * throw.
         */
        private byte[] content() throws SLMetaDataInfoObjectException {
            final String text = properties().getString(TEXT);
            if (null == text) {
                throw new SLMetaDataInfoObjectException("No file content for " + getCUID());
            }
            return text.getBytes(StandardCharsets.UTF_8);
        }

        public InputStream getFrsContent() throws SLMetaDataInfoObjectException {
            return new ByteArrayInputStream(content());
        }

        public Date getModificationDate() {
            return getUpdateTimeStamp();
        }

        public FileLockInfo getFileLockInfo() {
            return new FileLockInfo(properties().getString(LOCKED_BY));
        }

        public String getDataDigest() throws SLMetaDataInfoObjectException {
            final SHA1 sha = new SHA1();
            sha.update(content());
            return HexFormat.of().formatHex(sha.digest());
        }

        public int getVersionNumber() {
            return properties().getInt(VERSION);
        }

        public String getLastSubmitter() {
            return properties().getString(IDHelper.nameToID("SI_OWNER"));
        }
    }

    static final class Universe extends MetaDataFile implements IDSLUniverse {
        Universe(InfoStore store, PropertyBag properties) {
            super(store, properties);
        }
    }

    static final class BusinessSecurityProfile extends MetaDataFile implements IDSLBusinessSecurityProfile {
        BusinessSecurityProfile(InfoStore store, PropertyBag properties) {
            super(store, properties);
        }
    }

    static final class DataSecurityProfile extends MetaDataFile implements IDSLDataSecurityProfile {
        DataSecurityProfile(InfoStore store, PropertyBag properties) {
            super(store, properties);
        }
    }

    static final class BusinessSecurityOptions extends MetaDataFile implements IDSLBusinessSecurityOptions {
        BusinessSecurityOptions(InfoStore store, PropertyBag properties) {
            super(store, properties);
        }
    }

    static final class DataSecurityOptions extends MetaDataFile implements IDSLDataSecurityOptions {
        DataSecurityOptions(InfoStore store, PropertyBag properties) {
            super(store, properties);
        }
    }

    static final class CommonConnection extends InfoObject implements ICommonConnection {
        CommonConnection(InfoStore store, PropertyBag properties) {
            super(store, properties);
        }
    }

    static final class DataConnection extends InfoObject implements IDataConnection {
        DataConnection(InfoStore store, PropertyBag properties) {
            super(store, properties);
        }
    }

    static final class DataSource extends InfoObject implements IDfNativeInfoObject {
        DataSource(InfoStore store, PropertyBag properties) {
            super(store, properties);
        }
    }
}
