package com.sap.ras21.dsl.provider;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.businessobjects.mds.repository.ConnectionKind;
import com.businessobjects.mds.repository.exceptions.RepositoryException;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.IDSLMetaDataFile;
import com.businessobjects.mds.sdk.plugin.desktop.SLMetaDataInfoObject.SLMetaDataInfoObjectException;
import com.businessobjects.sdk.plugin.desktop.MDAClientPropertyIDs;
import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyArrayHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAi.info_wire_ob3;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.internal.IEnterpriseSessionSecurity;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.infostore.internal.IInternalInfoObject;
import com.crystaldecisions.sdk.occa.infostore.internal.IPersistInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.IProperty;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.sap.ras21.dsl.provider.internal.SerializationHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Extracts and saves common information from the InfoObjects related to the specified
 * {@link SemanticLayerType semantic layers}.
 */
public final class UniverseInfo {

	private static final ILogger LOG = LoggerManager.getLogger(UniverseInfo.class);
	private static final long serialVersionUID = 4899541401886928117L;

	private final static Integer DSLUniverse_SI_SL_UNIVERSE_TO_CONNECTIONS =
		IDHelper.nameToID("SI_SL_UNIVERSE_TO_CONNECTIONS");
	private final static Integer DSLUniverse_SI_SL_BSOS = IDHelper.nameToID("SI_SL_BSOS");
	private final static Integer DSLUniverse_SI_SL_DSOS = IDHelper.nameToID("SI_SL_DSOS");
	private final static Integer DSLUniverse_SI_SL_BSPS = IDHelper.nameToID("SI_SL_BSPS");
	private final static Integer DSLUniverse_SI_SL_DSPS = IDHelper.nameToID("SI_SL_DSPS");

	public final static Integer DSLSecurityProfile_SI_SL_PRINCIPAL_CHILDREN = IDHelper.nameToID("SI_SL_PRINCIPALS");
	private final static Integer DSLDataSecurityProfile_SI_SL_DSP_CONNECTION_CHILDREN =
		IDHelper.nameToID("SI_SL_CONNECTIONS");

	// pQuery
	private final static Integer PersistenceQuery_SI_COMMON_CONNECTION = MDAClientPropertyIDs.SI_COMMON_CONNECTION;

	public static final String DATA_CONNECTION_KIND = "CCIS.DataConnection"; // For universes
	public static final String COMMON_CONNECTION_KIND = "CommonConnection";
	public static final String MULTI_CONNECTION_KIND = "DataFederator.DataSource"; // For multi connections
	public static final String CONNECTION_CONFIGURATION_KIND = "DFS.ConnectorConfiguration";
	// (Kind of parent is a Connection)
	public static final String PQUERY_KIND = "pQuery";

	/**
	 * The wire-objects we fetched, packed from the {@link IInfoObject InfoObjects}.
	 * <p>
	 * Used to reinflate the objects later, in order to transport (plain and serializable) objects between sessions or
	 * threads.
	 * </p>
	 */
	private final Map<String, info_wire_ob3> wireObsByCUID;

	private final Map<String, IInfoObject> iosByCUID;

	/**
	 * The Semantic-Layer's CUID to SemanticLayerType map
	 */
	private final SortedMap<String, SemanticLayerType> slIds;

	/**
	 * Identification String
	 */
	private final String identifier;

	/**
	 * Last updated time of DSL IOs, ms since epoch
	 */
	private final long lastUpdated;

	/**
	 * Time the managed Info-Objects passed to us, ms since epoch.
	 */
	private long fetchTime;

	/*
	 * CONNECTION
	 */
	/**
	 * CUIDs of {@link Universe Universes}.
	 */
	private final Set<String> universes;

	/**
	 * CUIDs of {@link Connection Connections}.
	 */
	private final Set<String> connections;

	/**
	 * CUID (of universe, dsp etc.) -> (CUID (of connection) -> {@link ConnectionKind connection-kind}) map.
	 */
	private final Map<String, Map<String, ConnectionKind>> connectionsByParent;

	/**
	 * CUID: {@link Connection} -> CUID {@link ConnectorConfiguration}<br>
	 * (Possibly null).
	 */
	private final Map<String, String> connectorConfigurations;

	/*
	 * SECURITY
	 */
	/**
	 * CUID: {@link Universe} -> List of CUIDs {@link SecurityProfile Security profiles} (bsp or dsp).<br>
	 * SPs per Universe - may be empty if {@link #universes} is empty
	 */
	private final Map<String, List<String>> universeSPs;

	/**
	 * CUID: {@link Universe} -> List of CUIDs {@link DataSecurityProfile dspCUIDs}.<br>
	 * DSPs per Universe - may be empty if {@link #universes} is empty<br>
	 * (Every List is non empty if present).
	 */
	private final Map<String, List<String>> universeDSPs;

	/**
	 * CUID: {@link Universe} -> List of CUIDs {@link BusinessSecurityProfile BSP}.<br>
	 * BSPs per Universe - may be empty if {@link #universes} is empty<br>
	 * (Every List is non empty if present).
	 */
	private final Map<String, List<String>> universeBSPs;

	/**
	 * CUID: (Universe with connection to DataSecurityOption -> CUID of a {@link DataSecurityOption}).
	 */
	private final Map<String, String> universeDSOs;

	/**
	 * CUID: (Universe with connection to a {@link BusinessSecurityOption} -> CUID of a BusinessSecurityOption).
	 */
	private final Map<String, String> universeBSOs;

	/**
	 * Resource ID: => contents of {@link DSLMetaDataFile}
	 */
	private final Map<String, byte[]> metaDataFiles;

	/**
	 * CUID: {@link IInfoObject} -> {@link IInfoObject}'s kind.
	 */
	private final Map<String, String> ioKinds;

	/**
	 * ID: {@link IInfoObject#getID()} -> CUID.
	 */
	private final Map<Integer, String> ioCuidsById;

	/**
	 * A {@link ConnectionKind} out of an info-objects kind.
	 * 
	 * @param kind
	 *            kind of the info-object
	 * @return a {@link ConnectionKind} or <code>null</code>.
	 */
	private static ConnectionKind toConnectionKind(final String kind) {
		if (DATA_CONNECTION_KIND.equals(kind)) {
			return ConnectionKind.RDBMS;
		} else if (COMMON_CONNECTION_KIND.equals(kind)) {
			return ConnectionKind.OLAP;
		} else if (MULTI_CONNECTION_KIND.equals(kind)) {
			return ConnectionKind.MSU;
		} else {
			return null;
		}
	}

	/**
	 * Takes a cuid to kind mapping and a set of cuids to return a map that maps the given cuids to {@link ConnectionKind
	 * connection kinds};
	 * 
	 * @param cuid2kind
	 *            mapping
	 * @param cuidSubset
	 *            cuids of {@link IInfoObject InfoObjects}
	 * @return cuid to {@link ConnectionKind} map
	 */
	private static Map<String, ConnectionKind> toConnectionSubMap(
		final Map<String, String> cuid2kind,
		final Collection<String> cuidSubset) {
		final int size = cuidSubset.size();
		if (0 == size) {
			return Collections.emptyMap();
		} else if (1 == size) {
			final String cuid = cuidSubset.iterator().next();
			return Collections.singletonMap(cuid, UniverseInfo.toConnectionKind(cuid2kind.get(cuid)));
		} else {
			final Map<String, ConnectionKind> map = new TreeMap<>();
			for (final String cuid : cuidSubset) {
				map.put(cuid, UniverseInfo.toConnectionKind(cuid2kind.get(cuid)));
			}
			return map;
		}
	}

	private static byte[] getMetaDataFileContents(final IDSLMetaDataFile infoObject) {
		final InputStream content;
		try {
			content = infoObject.getFrsContent();
		} catch (final SLMetaDataInfoObjectException e) {
			throw new RepositoryException(e);
		}
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(content.available());
			int readCount;
			try {
				final byte[] buf = new byte[1024];
				while (-1 != (readCount = content.read(buf))) {
					baos.write(buf, 0, readCount);
				}
			} finally {
				content.close();
			}
			return baos.toByteArray();
		} catch (final IOException e) {
			throw new RepositoryException(e);
		}
	}

	private static List<String> getRelationCUIDs(
		final Map<Integer, String> id2cuid,
		final IInfoObject io,
		final Integer relationId) {

		final IProperties props = io.properties().getProperties(relationId);
		if (null != props) {
			final List<Integer> ids = new PropertyArrayHelper((PropertyBag) props, PropertyIDs.SI_TOTAL);
			final int idCount = ids.size();
			if (1 == idCount) {
				return Collections.singletonList(id2cuid.get(ids.get(0)));
			} else if (1 < idCount) {
				final List<String> cuids = new ArrayList<>(idCount);
				for (int i = 0; i < idCount; i++) {
					cuids.add(id2cuid.get(ids.get(i)));
				}
				return cuids;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Create a new UI by the given properties.
	 * 
	 * @param slIds
	 *            CUID, String (id) -> {@link SemanticLayerType}
	 * @param ios
	 *            the different non-null {@link IInfoObject}s to process.
	 * @throws SDKException
	 */
	public static UniverseInfo create(
		final SortedMap<String, SemanticLayerType> slIds,
		final List<IInfoObject> ios)
		throws SDKException {

		long lastUpdated = 0;

		final Map<String, byte[]> metaDataFiles = new TreeMap<>();
		final Map<String, IInfoObject> iosByCUID = new TreeMap<>();
		final Map<String, info_wire_ob3> wireObsByCUID = new TreeMap<>();
		final Map<Integer, String> id2cuid = new TreeMap<>();
		final Map<String, String> ioKinds = new TreeMap<>();

		for (final IInfoObject io : ios) {
			final IProperties properties = io.properties();
			final String cuid = (String) properties.getProperty(PropertyIDs.SI_CUID).getValue();
			final Integer id = (Integer) properties.getProperty(PropertyIDs.SI_ID).getValue();
			final String kind = (String) properties.getProperty(PropertyIDs.SI_SPECIFIC_KIND).getValue();
			// metadata file
			if (io instanceof IDSLMetaDataFile) {
				metaDataFiles.put(cuid, UniverseInfo.getMetaDataFileContents((IDSLMetaDataFile) io));
			}
			// update last fetch
			final long ioLastUpdated = properties.getDate(PropertyIDs.SI_UPDATE_TS).getTime();
			if (lastUpdated < ioLastUpdated) {
				lastUpdated = ioLastUpdated;
			}
			// pack for later serialization and other uses
			final info_wire_ob3 wire_ob = ((IInternalInfoObject) io).pack(false);
			wireObsByCUID.put(cuid, wire_ob);

			// save
			iosByCUID.put(cuid, io);
			ioKinds.put(cuid, kind);
			id2cuid.put(id, cuid);
		}
		return UniverseInfo
			.create(slIds, wireObsByCUID, iosByCUID, ioKinds, id2cuid, lastUpdated, metaDataFiles);
	}

	public static UniverseInfo empty() {
		return new UniverseInfo(
			Collections.<String, info_wire_ob3> emptyMap(),
			Collections.<String, IInfoObject> emptyMap(),
			new TreeMap<String, SemanticLayerType>(),
			null,
			0L,
			Collections.<String> emptySet(),
			Collections.<String> emptySet(),
			Collections.<String, Map<String, ConnectionKind>> emptyMap(),
			Collections.<String, String> emptyMap(),

			Collections.<String, List<String>> emptyMap(),
			Collections.<String, List<String>> emptyMap(),
			Collections.<String, List<String>> emptyMap(),

			Collections.<String, String> emptyMap(),
			Collections.<String, String> emptyMap(),

			Collections.<String, byte[]> emptyMap(),

			Collections.<String, String> emptyMap(),
			Collections.<Integer, String> emptyMap());
	}

	private static UniverseInfo create(
		final SortedMap<String, SemanticLayerType> slIds,
		final Map<String, info_wire_ob3> wireObsByCUID,
		final Map<String, IInfoObject> iosByCUID,
		final Map<String, String> ioKinds,
		final Map<Integer, String> id2cuid,
		final long lastUpdated,
		final Map<String, byte[]> metaDataFiles)
		throws SDKException {
		boolean haveCreatedUniverseMaps = false;

		// CONNECTION
		Set<String> universes = null;
		Map<String, List<String>> universeDSPs = null, universeBSPs = null, universeSPs = null;
		Map<String, String> universeDSOs = null, universeBSOs = null;

		/*
		 * Connection stuff:
		 */
		// parent objects (Universe, DSP or pQuery) -> (non-null) connection-cuid -> (eventually null)
		// ConnectionKind
		final Set<String> connections = new TreeSet<>();
		final Map<String, Map<String, ConnectionKind>> connectionsByParent = new TreeMap<>();
		/** Map: CUID {@link Connection} -> CUID {@link ConnectorConfiguration} */
		Map<String, String> connectorConfigurations = null;

		for (final Map.Entry<String, IInfoObject> entry : iosByCUID.entrySet()) {
			final String cuid = entry.getKey();
			final IInfoObject io = entry.getValue();
			final String kind = ioKinds.get(cuid);
			// if it's a universe, save the relations
			if ("DSL.Universe".equals(kind)) {
				if (!haveCreatedUniverseMaps) {
					universes = new TreeSet<>();
					universeBSOs = new TreeMap<>();
					universeDSOs = new TreeMap<>();
					universeBSPs = new TreeMap<>();
					universeDSPs = new TreeMap<>();
					universeSPs = new TreeMap<>();
					haveCreatedUniverseMaps = true;
				}
				universes.add(cuid);
				/*
				 * BSO: BSO -> Universe (backlink)
				 */
				final List<String> bsos = UniverseInfo.getRelationCUIDs(id2cuid, io, DSLUniverse_SI_SL_BSOS);
				if (1 == bsos.size()) {
					universeBSOs.put(cuid, bsos.get(0));
				} else if (1 < bsos.size()) {
					LOG.assertTrue(false, "More then 1 BSO for Universe " + cuid + ": " + bsos);
				}
				/*
				 * DSO: DSO -> Universe (backlink)
				 */
				final List<String> dsos = UniverseInfo.getRelationCUIDs(id2cuid, io, DSLUniverse_SI_SL_DSOS);
				if (1 == dsos.size()) {
					universeDSOs.put(cuid, dsos.get(0));
				} else if (1 < dsos.size()) {
					LOG.assertTrue(false, "More then 1 DSO for Universe " + cuid + ": " + dsos);
				}
				/*
				 * BSPs: BSPs -> Universe (backlink)
				 */
				final List<String> bsps = UniverseInfo.getRelationCUIDs(id2cuid, io, DSLUniverse_SI_SL_BSPS);
				if (!bsps.isEmpty()) {
					universeBSPs.put(cuid, bsps);
				}

				/*
				 * DSPs: DSPs -> Universe (backlink)
				 */
				final List<String> dsps = UniverseInfo.getRelationCUIDs(id2cuid, io, DSLUniverse_SI_SL_DSPS);
				if (!dsps.isEmpty()) {
					universeDSPs.put(cuid, dsps);
				}

				if (!dsps.isEmpty() && !bsps.isEmpty()) {
					final List<String> sps = new ArrayList<>(bsps.size() + dsps.size());
					sps.addAll(dsps);
					sps.addAll(bsps);
					universeSPs.put(cuid, sps);
				} else if (dsps.isEmpty() && !bsps.isEmpty()) {
					universeSPs.put(cuid, bsps);
				} else if (!dsps.isEmpty() && bsps.isEmpty()) {
					universeSPs.put(cuid, dsps);
				}

				// universe -> connections
				final List<String> universeConnections =
					UniverseInfo.getRelationCUIDs(id2cuid, io, DSLUniverse_SI_SL_UNIVERSE_TO_CONNECTIONS);
				if (universeConnections.isEmpty()) {
					final String msg = "Universe " + cuid + " contains no connection relations";
					LOG.assertTrue(false, msg);
					throw new UnsupportedOperationException(msg);
				} else {
					connectionsByParent.put(cuid, UniverseInfo.toConnectionSubMap(ioKinds, universeConnections));
				}
			} else if ("DSL.DataSecurityProfile".equals(kind)) {
				final List<String> dspConnections =
					UniverseInfo.getRelationCUIDs(id2cuid, io, DSLDataSecurityProfile_SI_SL_DSP_CONNECTION_CHILDREN);
				if (!dspConnections.isEmpty()) {
					connectionsByParent.put(cuid, UniverseInfo.toConnectionSubMap(ioKinds, dspConnections));
				}
			} else if (PQUERY_KIND.equals(kind)) {
				final List<String> pQueryConnections =
					UniverseInfo.getRelationCUIDs(id2cuid, io, UniverseInfo.PersistenceQuery_SI_COMMON_CONNECTION);
				if (pQueryConnections.isEmpty()) {
					final String msg = "PQuery " + cuid + " contains no connection relation";
					LOG.assertTrue(false, msg);
					throw new UnsupportedOperationException(msg);
				} else {
					connectionsByParent.put(cuid, UniverseInfo.toConnectionSubMap(ioKinds, pQueryConnections));
				}
				// collect connections
			} else if (null != UniverseInfo.toConnectionKind(kind)) {
				connections.add(cuid);
			} else if (CONNECTION_CONFIGURATION_KIND.equals(kind)) {
				if (null == connectorConfigurations) {
					connectorConfigurations = new TreeMap<>();
				}
				connectorConfigurations.put(io.getParentCUID(), cuid);
			}
		}
		if (connections.isEmpty()) {
			final String msg = "No connection found";
			LOG.assertTrue(false, msg);
			throw new UnsupportedOperationException(msg);
		}
		return new UniverseInfo(
			wireObsByCUID,
			iosByCUID,
			slIds,
			slIds.keySet().toString() + '.' + lastUpdated,
			lastUpdated,

			SerializationHelpers.compactSet(universes),
			SerializationHelpers.compactSet(connections),

			SerializationHelpers.compactMap(connectionsByParent),

			SerializationHelpers.compactMap(connectorConfigurations),

			SerializationHelpers.compactMap(universeSPs),
			SerializationHelpers.compactMap(universeDSPs),
			SerializationHelpers.compactMap(universeBSPs),

			SerializationHelpers.compactMap(universeDSOs),
			SerializationHelpers.compactMap(universeBSOs),

			SerializationHelpers.compactMap(metaDataFiles),

			SerializationHelpers.compactMap(ioKinds),
			SerializationHelpers.compactMap(id2cuid));
	}

	private UniverseInfo(
		/*  */final Map<String, info_wire_ob3> wireObsByCUID,
		/*  */final Map<String, IInfoObject> iosByCUID,
		/*  */final SortedMap<String, SemanticLayerType> slIds,
		/*  */final String identifier,
		/*  */final long lastUpdated,
		/*  */final Set<String> universes,
		/*  */final Set<String> connections,
		/*  */final Map<String, Map<String, ConnectionKind>> connectionsByParent,
		/*  */final Map<String, String> connectorConfigurations,
		/*  */final Map<String, List<String>> universeSPs,
		/*  */final Map<String, List<String>> universeDSPs,
		/*  */final Map<String, List<String>> universeBSPs,
		/*  */final Map<String, String> universeDSOs,
		/*  */final Map<String, String> universeBSOs,
		/*  */final Map<String, byte[]> metaDataFiles,
		/*  */final Map<String, String> ioKinds,
		/*  */final Map<Integer, String> ioCuidsById) {
		this.wireObsByCUID = wireObsByCUID;
		this.iosByCUID = iosByCUID;
		this.slIds = slIds;
		this.identifier = identifier;
		this.lastUpdated = lastUpdated;
		this.fetchTime = System.currentTimeMillis();

		this.universes = universes;
		this.connections = connections;
		this.connectionsByParent = connectionsByParent;
		this.connectorConfigurations = connectorConfigurations;

		this.universeSPs = universeSPs;
		this.universeDSPs = universeDSPs;
		this.universeBSPs = universeBSPs;
		this.universeDSOs = universeDSOs;
		this.universeBSOs = universeBSOs;

		this.metaDataFiles = metaDataFiles;

		this.ioKinds = ioKinds;
		this.ioCuidsById = ioCuidsById;
	}

	/**
	 * Compare the last-updated timestamp and all CUIDs of the contained InfoObjects.
	 *
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof UniverseInfo)) {
			return false;
		} else {
			final UniverseInfo that = (UniverseInfo) obj;
			return this.lastUpdated == that.lastUpdated && this.iosByCUID.keySet().equals(that.iosByCUID.keySet());
		}
	}

	@Override
	public int hashCode() {
		return 31 * this.iosByCUID.keySet().hashCode() + (int) (this.lastUpdated ^ (this.lastUpdated >>> 32));
	}

	// PUBLIC API:

	/**
	 * @return map of CUID -> {@link SemanticLayerType}
	 */
	public Map<String, SemanticLayerType> getSemanticLayers() {
		return this.slIds;
	}

	/**
	 * @return in milliseconds since the epoche.
	 */
	public long getLastUpdated() {
		return this.lastUpdated;
	}

	/**
	 * @return in milliseconds since the epoche.
	 */
	public long getFetchTime() {
		return this.fetchTime;
	}

	/**
	 * @return the semantic layer IDs joined with the last-updated timestamp
	 */
	public String identify() {
		return this.identifier;
	}

	/**
	 * @param newFetchTime
	 *            in milliseconds since the epoche
	 * @see #getFetchTime()
	 */
	public void updateFetchTime(final long newFetchTime) {
		this.fetchTime = newFetchTime;
	}

	public Map<String, ConnectionKind> getRelatedConnections(final String cuid) {
		UniverseInfo.existsOrFail("InfoObject", this.iosByCUID.keySet(), cuid);
		return UniverseInfo.getOrEmptyMap(this.connectionsByParent, cuid);
	}

	public String getConnectionConfiguration(final String connectionCUID) {
		UniverseInfo.existsOrFail("Connection", this.connections, connectionCUID);
		return this.connectorConfigurations.get(connectionCUID);
	}

	/**
	 * The kinds of all {@link IInfoObject InfoObjects} that were handed to this object, by CUID.
	 * 
	 * @return CUID -> kind
	 */
	public Map<String, String> getInfoObjectKinds() {
		return this.ioKinds;
	}

	/**
	 * The CUIDs of all {@link IInfoObject InfoObjects} that were handed to this object, mapped to their IDs:<br>
	 * ID -> CUID
	 * 
	 * @return ID -> CUID
	 */
	public Map<Integer, String> getInfoObjectCUIDs() {
		return this.ioCuidsById;
	}

	/**
	 * Return all {@link IInfoObject InfoObject} IDs that are known.
	 * 
	 * @return ID
	 */
	public Set<Integer> getInfoObjectIDs() {
		return this.ioCuidsById.keySet();
	}

	/**
	 * Return a (CUID) related {@link IInfoObject info object} out of the (given) enterprise session.
	 * 
	 * @param cuid
	 *            CUID of the {@link IInfoObject} to deserialize out of the Session to a new {@link IInfoObject}.
	 * @return return a newly instantiated (non-shared) {@link IInfoObject}, null if there was no serialized
	 *         {@link IInfoObject} for this CUID.
	 */
	public <T extends IInfoObject> T getInfoObject(final IEnterpriseSession session, final String cuid) {
		final info_wire_ob3 wire_ob = this.wireObsByCUID.get(cuid);
		if (null == wire_ob) {
			return null;
		}
		try {
			return (T) this.deserializeInfoObject(session, wire_ob);
		} catch (final SDKException e) {
			throw new RepositoryException(e);
		}
	}

	private IInfoObject deserializeInfoObject(final IEnterpriseSession session, final info_wire_ob3 wire_ob)
		throws SDKException {

		final info_wire_ob3[] wire_obs = { wire_ob };
		final IInfoObjects ios =
			UniverseInfo.deserialize(session, (IInfoStore) session.getService("InfoStore"), wire_obs);

		return (IInfoObject) ios.get(0);
	}

	/**
	 * Returns shared object, read-only
	 * 
	 * @param cuid
	 *            of the {@link IInfoObject} to acquire
	 * @return a shared {@link IInfoObject}
	 */
	public IInfoObject getSharedInfoObject(final String cuid) {
		return UniverseInfo.getOrFail("InfoObject", this.iosByCUID, cuid);
	}

	/**
	 * A up-to-date copy of a property out of an IO, implicitly synchronizes on the {@link IInfoObject}.
	 * 
	 * @param cuid
	 *            of the {@link IInfoObject} to get the property out of.
	 * @param propertyId
	 *            to get value out of (including value).
	 * @return null if no property by the id, the value (different from {@link IInfoObject info objects} value)
	 */
	@SuppressWarnings("unchecked")
	public <T> T getProperty(final String cuid, final Integer propertyId) {
		final IInfoObject io = this.getSharedInfoObject(cuid);
		synchronized (io) {
			final IProperty prop = io.properties().getProperty(propertyId);
			Object val = null == prop ? null : prop.getValue();
			if (val instanceof IProperties) {
				val = ((IProperties) val).copyAll();
			}
			return (T) val;
		}
	}

	public String getUniverseDataSecurityOption(final String universeCUID) {
		UniverseInfo.existsOrFail("Universe", this.universes, universeCUID);
		return this.universeDSOs.get(universeCUID);
	}

	public String getUniverseBusinessSecurityOption(final String universeCUID) {
		UniverseInfo.existsOrFail("Universe", this.universes, universeCUID);
		return this.universeBSOs.get(universeCUID);
	}

	public List<String> getUniverseDataSecurityProfiles(final String universeCUID) {
		UniverseInfo.existsOrFail("Universe", this.universes, universeCUID);
		return UniverseInfo.getOrEmptyList(this.universeDSPs, universeCUID);
	}

	public List<String> getUniverseBusinessSecurityProfiles(final String universeCUID) {
		UniverseInfo.existsOrFail("Universe", this.universes, universeCUID);
		return UniverseInfo.getOrEmptyList(this.universeBSPs, universeCUID);
	}

	public List<String> getUniverseSecurityProfiles(final String universeCUID) {
		UniverseInfo.existsOrFail("Universe", this.universes, universeCUID);
		return UniverseInfo.getOrEmptyList(this.universeSPs, universeCUID);
	}

	/**
	 * Open a stream on the contents of the specified meta-data file.
	 * 
	 * @param resourceID
	 *            ID of the meta-data file
	 * @return stream on the file contents
	 */
	public InputStream openMetaDataStream(final String resourceID) {
		return new ByteArrayInputStream(UniverseInfo.getOrFail("DSLMetaDataFile", this.metaDataFiles, resourceID));
	}

	// Private Helpers:
	// ===========

	private static <K, V> void existsOrFail(final String type, final Set<K> set, final K key) {
		if (!set.contains(key)) {
			final String msg = type + " of id " + key + " does not exist.";
			LOG.assertTrue(false, msg);
			throw new IllegalArgumentException(msg);
		}
	}

	private static <K, V> V getOrFail(final String type, final Map<K, V> map, final K key) {
		final V value = map.get(key);
		if (null == value) {
			final String msg = type + " of id " + key + " does not exist.";
			LOG.assertTrue(false, msg);
			throw new IllegalArgumentException(msg);
		} else {
			return value;
		}
	}

	private static <K, V> List<V> getOrEmptyList(final Map<K, List<V>> map, final K key) {
		return UniverseInfo.getOrDefault(map, key, Collections.<V> emptyList());
	}

	private static <K, K2, V> Map<K2, V> getOrEmptyMap(final Map<K, Map<K2, V>> map, final K key) {
		return UniverseInfo.getOrDefault(map, key, Collections.<K2, V> emptyMap());
	}

	private static <K, V> V getOrDefault(final Map<K, V> map, final K key, final V defaultValue) {
		V value = map.get(key);
		if (null == value) {
			value = defaultValue;
		}
		return value;
	}

	// ===========
	// END Private Helpers

	public static final class SerializationInfo {
		final SortedMap<String, SemanticLayerType> slIds;
		final long lastUpdated;
		final info_wire_ob3[] wire_obs;
		final byte[] serializedWireObs;
		final Map<String, byte[]> metaDataFiles;

		private SerializationInfo(
			final SortedMap<String, SemanticLayerType> slIds,
			final long lastUpdated,
			final info_wire_ob3[] wire_obs,
			final Map<String, byte[]> metaDataFiles) {
			super();
			this.slIds = slIds;
			this.lastUpdated = lastUpdated;
			this.wire_obs = wire_obs;
			this.serializedWireObs = null;
			this.metaDataFiles = metaDataFiles;
		}

		SerializationInfo(
			final SortedMap<String, SemanticLayerType> slIds,
			final long lastUpdated,
			final byte[] serializedWireObjs,
			final Map<String, byte[]> metaDataFiles) {
			this.slIds = slIds;
			this.lastUpdated = lastUpdated;
			this.wire_obs = null;
			this.serializedWireObs = serializedWireObjs;
			this.metaDataFiles = metaDataFiles;
		}

		/**
		 * Compare the last-updated timestamp and the semantic layers.
		 *
		 */
		@Override
		public boolean equals(final Object obj) {
			if (!(obj instanceof SerializationInfo)) {
				return false;
			} else {
				final SerializationInfo that = (SerializationInfo) obj;
				return this.lastUpdated == that.lastUpdated && this.slIds.equals(that.slIds);
			}
		}

		@Override
		public int hashCode() {
			return 31 * this.slIds.hashCode() + (int) (this.lastUpdated ^ (this.lastUpdated >>> 32));
		}

		public void serialize(final DataOutput dataOutput) throws IOException {
			dataOutput.writeInt(this.slIds.size());
			for (final Map.Entry<String, SemanticLayerType> entry : this.slIds.entrySet()) {
				dataOutput.writeUTF(entry.getKey());
				dataOutput.writeInt(entry.getValue().ordinal());
			}
			dataOutput.writeLong(this.lastUpdated);

			// wire-objects
			dataOutput.writeInt(this.serializedWireObs.length);
			dataOutput.write(this.serializedWireObs);

			// metadata files
			dataOutput.writeInt(this.metaDataFiles.size());
			for (final Map.Entry<String, byte[]> entry : this.metaDataFiles.entrySet()) {
				final byte[] fileData = entry.getValue();
				dataOutput.writeUTF(entry.getKey());
				dataOutput.writeInt(fileData.length);
				dataOutput.write(fileData);
			}
		}

		public static SerializationInfo deserialize(final DataInput dataInput)
			throws IOException,
			ClassNotFoundException {
			final int slCount = dataInput.readInt();
			final SortedMap<String, SemanticLayerType> slIds = new TreeMap<>();
			for (int i = 0; i < slCount; i++) {
				final String id = dataInput.readUTF();
				final SemanticLayerType slType = SemanticLayerType.values()[dataInput.readInt()];
				slIds.put(id, slType);
			}
			final long lastUpdated = dataInput.readLong();
			final int wireObjLen = dataInput.readInt();
			final byte[] wireObjs = new byte[wireObjLen];
			dataInput.readFully(wireObjs);
			final info_wire_ob3[] wire_obs = UniverseInfo.deserializeWireObjs(wireObjs);
			// metadata
			final int fileCount = dataInput.readInt();
			final Map<String, byte[]> metaDataFiles = new HashMap<>(fileCount);
			for (int i = 0; i < fileCount; i++) {
				final String cuid = dataInput.readUTF();
				final int byteCount = dataInput.readInt();
				final byte[] fileData = new byte[byteCount];
				dataInput.readFully(fileData);
				metaDataFiles.put(cuid, fileData);
			}

			return new SerializationInfo(slIds, lastUpdated, wire_obs, metaDataFiles);
		}
	}

	/**
	 * Will lazily serialize wire-objects on demand and cache the result.
	 */
	public SerializationInfo serialize() throws IOException {
		return new SerializationInfo(this.slIds, this.lastUpdated, this.getSerializedWireObjs(), this.metaDataFiles);
	}

	public static UniverseInfo deserialize(
		final IEnterpriseSession session,
		final SerializationInfo serialized)
		throws SDKException {
		final IInfoStore infoStore = (IInfoStore) session.getService("InfoStore");
		final Map<String, IInfoObject> iosByCUID = new TreeMap<>();
		final Map<String, info_wire_ob3> wireObsByCUID = new TreeMap<>();
		final Map<Integer, String> id2cuid = new TreeMap<>();
		final Map<String, String> ioKinds = new TreeMap<>();

		final IInfoObjects ios = UniverseInfo.deserialize(session, infoStore, serialized.wire_obs);
		final int size = ios.size();
		for (int i = 0; i < size; i++) {
			final IInfoObject io = (IInfoObject) ios.get(i);
			final info_wire_ob3 wire_ob = serialized.wire_obs[i];
			final IProperties properties = io.properties();
			final String cuid = (String) properties.getProperty(PropertyIDs.SI_CUID).getValue();
			final String kind = (String) properties.getProperty(PropertyIDs.SI_SPECIFIC_KIND).getValue();
			final Integer id = (Integer) properties.getProperty(PropertyIDs.SI_ID).getValue();

			iosByCUID.put(cuid, io);
			wireObsByCUID.put(cuid, wire_ob);
			ioKinds.put(cuid, kind);
			id2cuid.put(id, cuid);
		}

		return UniverseInfo.create(
			serialized.slIds,
			wireObsByCUID,
			iosByCUID,
			ioKinds,
			id2cuid,
			serialized.lastUpdated,
			serialized.metaDataFiles);
	}

	private static IInfoObjects deserialize(
		final IEnterpriseSession session,
		final IInfoStore infoStore,
		final info_wire_ob3[] wire_obs)
		throws SDKException {

		final IInfoObjects ios = infoStore.newInfoObjectCollection();
		((IPersistInfoObjects) ios).startUnpack(
			((IEnterpriseSessionSecurity) session).getSecuritySession(),
			((InfoStore) infoStore).getInternalInfoStore(),
			wire_obs);
		return ios;
	}

	static info_wire_ob3[] deserializeWireObjs(final byte[] wireObjs) throws IOException, ClassNotFoundException {
		final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(wireObjs));
		try {
			final int wire_ob_count = ois.readInt();
			final info_wire_ob3[] wire_obs = new info_wire_ob3[wire_ob_count];
			for (int i = 0; i < wire_ob_count; i++) {
				wire_obs[i] = (info_wire_ob3) ois.readObject();
			}
			return wire_obs;
		} finally {
			ois.close();
		}
	}

	// LAZY

	/**
	 * Cache for the serialized wire-objects.
	 */
	private byte[] serialized;

	/**
	 * Get the binary representation of all the wire-objects in this object. Done lazily and synchronized, the result
	 * is cached.
	 * 
	 * @return binary representation of the <u>wire-objects</u> (!) of all contained IO
	 */
	private synchronized byte[] getSerializedWireObjs() throws IOException {
		if (null == this.serialized) {
			final ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
			final ObjectOutputStream oos = new ObjectOutputStream(bos);
			try {
				oos.writeInt(this.wireObsByCUID.size());
				for (final info_wire_ob3 wire_ob : this.wireObsByCUID.values()) {
					oos.writeObject(wire_ob);
				}
			} finally {
				oos.close();
			}
			this.serialized = bos.toByteArray();
		}
		return this.serialized;
	}

}
