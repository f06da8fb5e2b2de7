/* Stand-in for the platform's DSPFile: the file of a data security profile, with its own connections. */
package com.businessobjects.mds.repository;

import java.util.List;

public interface DSPFile extends SecurityProfile, RepositoryFile {
    List<ImmutableRepositoryConnection> getConnectionChildren(ConnectionKind connectionKind);
}
