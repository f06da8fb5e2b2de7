/* Stand-in for the platform's Principal. */
package com.businessobjects.mds.repository;

public interface Principal extends ImmutablePrincipal {
}
