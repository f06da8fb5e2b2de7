/* Stand-in for the platform's PlatformContribution: a plug-in that describes itself in XML. */
package com.businessobjects.dsl.commons.platform;

public interface PlatformContribution {
    String getContributionDefinition();
}
