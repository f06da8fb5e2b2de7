/* Stand-in for the platform's persistent-query service base. */
package com.sap.sl.pquery.impl;

import com.businessobjects.dsl.framework.service.AbstractManagedService;
import com.sap.sl.pquery.PQueryService;

public abstract class PQueryServiceImpl extends AbstractManagedService implements PQueryService {
    private static final long serialVersionUID = 1L;
}
