/* Stand-in for the platform's PQueryService: loads a persistent query's view. */
package com.sap.sl.pquery;

public interface PQueryService {
    PQueryWrapper loadQueryView(String pQueryId);

    PQueryWrapper loadQueryViewByCUID(String cuid);
}
