/* Stand-in for the platform's ResourceID: names a repository resource by its CUID. */
package com.businessobjects.mds.repository;

import java.io.Serializable;

public interface ResourceID extends Serializable {
    String value();
}
