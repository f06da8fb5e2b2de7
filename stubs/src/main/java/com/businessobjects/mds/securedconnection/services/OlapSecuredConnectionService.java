/* Stand-in for the platform's OlapSecuredConnectionService. */
package com.businessobjects.mds.securedconnection.services;

import com.businessobjects.mds.repository.ResourceID;
import com.businessobjects.mds.securedconnection.exception.SecuredConnectionException;

public interface OlapSecuredConnectionService {
    SecuredConnection getSecuredConnection(ResourceID resourceID) throws SecuredConnectionException;
}
