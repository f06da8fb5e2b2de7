/*
 * Loads a saved query view for the ras21 mode and returns it with the CUID of its connection.
 * serviceCreate must run first, because it sets provider and every load path calls provider;
 * without it they fail with a NullPointerException. loadQueryView turns a numeric id into a CUID
 * and then delegates. loadQueryViewByCUID checks for exactly one OLAP connection through
 * getConnection, then takes the query view XML from the object's SI_QUERIES properties through
 * getQueryView, and puts both into a new PQueryWrapper.
 */
package com.sap.ras21.dsl.pquery;

import com.businessobjects.dsl.framework.security.SecurityBaseException;
import com.businessobjects.dsl.framework.service.ServiceContext;
import com.businessobjects.dsl.framework.service.ServiceException;
import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.businessobjects.mds.repository.ConnectionKind;
import com.businessobjects.sdk.plugin.desktop.MDAClientPropertyIDs;
import com.businessobjects.sdk.plugin.desktop.pquery.QueryTypeEnum;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.IProperty;
import com.sap.ras21.dsl.provider.Provider;
import com.sap.ras21.dsl.provider.ProviderFactory;
import com.sap.sl.pquery.PQueryWrapper;
import com.sap.sl.pquery.impl.PQueryServiceImpl;

import java.util.Iterator;
import java.util.Map;

/**
 * This is the implementation of the PQueryService interface.
 * 
 */
public class RAS21PQueryService extends PQueryServiceImpl {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = -8357969771684857163L;

	/**
	 * Logger.
	 */
	private static final ILogger LOG = LoggerManager.getLogger(RAS21PQueryService.class);

	/** Object provider */
	private Provider provider;

	@Override
	public void serviceCreate(final ServiceContext context) throws ServiceException, SecurityBaseException {
		// The superclass setup runs before the provider lookup, so the base service state is ready
		// first.
		super.serviceCreate(context);
		provider = ProviderFactory.getProvider(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sl.pquery.PQueryService#loadQueryView(java.lang.String)
	 */
	@Override
	public PQueryWrapper loadQueryView(final String pQueryId) {
		// The id must be a decimal integer string: "123" becomes 123 and is resolved to a CUID,
		// while a non-numeric id throws a NumberFormatException.
		String cuid = provider.getInfoObjectCUID(Integer.parseInt(pQueryId));
		return loadQueryViewByCUID(cuid);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sl.pquery.PQueryService#loadQueryViewByCUID(java.lang.String)
	 */
	@Override
	public PQueryWrapper loadQueryViewByCUID(final String cuid) {
		// The connection is checked before any query properties are read, so an object without
		// exactly one OLAP connection throws before a wrapper is built.
		String connectionCUID = getConnection(cuid);
		// Create Wrapper and load it
		PQueryWrapper pQueryWrapper = new PQueryWrapper();
		pQueryWrapper.setConnectionCUID(connectionCUID);
		// If no entry has the query-view type, the wrapper holds a null query view rather than
		// raising an error.
		pQueryWrapper.setQueryView(getQueryView(provider.getProperties(cuid, MDAClientPropertyIDs.SI_QUERIES)));
		return pQueryWrapper;
	}

	/**
	 * Find the query view (xml fragment) from query properties.
	 * 
	 * @param queries
	 * @return String query view.
	 */
	@SuppressWarnings("unchecked")
	private String getQueryView(final IProperties queries) {
		// Walks the SI_QUERIES entries in the property bag's key order and returns the value of
		// the first entry whose SI_TYPE equals the QueryView type. Each entry's value is cast to a
		// nested IProperties.
		Iterator<Object> keysIt = queries.keySet().iterator();
		while (keysIt.hasNext()) {
			IProperty prop = (IProperty) queries.get(keysIt.next());
			IProperties query = (IProperties) prop.getValue();
			String type = (String) query.getProperty(MDAClientPropertyIDs.SI_TYPE).getValue();
			if (QueryTypeEnum.QueryView.getType().equals(type)) {
				return (String) query.getProperty(MDAClientPropertyIDs.SI_VALUE).getValue();
			}
		}
		return null;
	}

	/**
	 * Retreive document connection.
	 * 
	 * @param pQueryCUID
	 * @return olap connection CUID.
	 */
	private String getConnection(final String pQueryCUID) {
		// Get related connections to PQuery
		Map<String, ConnectionKind> connections = provider.getRelatedConnections(pQueryCUID);
		// Zero connections and two or more connections are both rejected. assertTrue(false, msg)
		// logs the message, and then the exception is thrown.
		if (1 != connections.size()) {
			String msg = "PQuery should have one connection";//$NON-NLS-1$
			LOG.assertTrue(false, msg);
			throw new UnsupportedOperationException(msg);
		}
		Map.Entry<String, ConnectionKind> entry = connections.entrySet().iterator().next();
		// ConnectionKind is an enum, so the reference comparison is an exact kind check: any
		// non-OLAP connection is rejected.
		if (ConnectionKind.OLAP != entry.getValue()) {
			String msg = "PQuery connection can only be OLAP";//$NON-NLS-1$
			LOG.assertTrue(false, msg);
			throw new UnsupportedOperationException(msg);
		}
		// The map key is the connection CUID, which becomes the wrapper's connection.
		return entry.getKey();
	}
}
