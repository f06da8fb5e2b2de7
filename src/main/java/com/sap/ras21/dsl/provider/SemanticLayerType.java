/*
 * Kinds of identifier that Provider.getSemanticLayers maps its strings to.
 */
package com.sap.ras21.dsl.provider;

public enum SemanticLayerType {

    CSL_ID, CSL_CUID, PCONNECTION_ID, PCONNECTION_CUID, PQUERY_ID, PQUERY_CUID;

}
