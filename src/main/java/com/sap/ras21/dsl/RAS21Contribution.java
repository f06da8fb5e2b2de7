/*
 * Tells the session framework which classes to create for the "ras21" connection mode over the
 * "cms" scheme, by handing it a plugin definition as XML text. getContributionDefinition returns
 * two extensions: one that registers the managed session provider, and one that lists eight
 * managed services, each pairing a service interface type with the class that implements it.
 * register passes a new instance to SessionContribution, which is how this definition reaches the
 * framework. The class holds no state, so it does nothing beyond building that string.
 */
package com.sap.ras21.dsl;

import com.businessobjects.dsl.commons.platform.PlatformContribution;
import com.businessobjects.dsl.framework.session.SessionContribution;

/**
 * This class permits to manage contribution of the RAS21 plugin
 * 
 */
@SuppressWarnings("nls")
public final class RAS21Contribution implements PlatformContribution {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.businessobjects.dsl.commons.platform.PlatformContribution#getContributionDefinition()
	 */
	@Override
	public String getContributionDefinition() {
		// The XML is built by joining string pieces, with no line breaks between elements, which
		// XML accepts. The first extension is closed before the managedService extension opens,
		// and all eight managedService elements sit inside that single extension, which closes
		// just before the closing plugin tag. Every entry repeats connectionMode "ras21" and
		// scheme "cms", the same pair the session provider declares, so a new service entry should
		// copy both attributes. The serviceClass and type values are class names held as plain
		// text, so renaming or moving one of those classes is not caught by the compiler. The
		// NON-NLS markers and the class-level nls suppression keep these literals out of
		// translation.
		return "<plugin>"
				+ "  <extension point=\"com.businessobjects.dsl.framework.managedSessionProvider\">" //$NON-NLS-1$
				+ "     <managedSessionProvider" //$NON-NLS-1$
				+ "           class=\"com.sap.ras21.dsl.session.RAS21SessionManager\"" //$NON-NLS-1$
				+ "           connectionMode=\"ras21\"" //$NON-NLS-1$
				+ "           scheme=\"cms\">" //$NON-NLS-1$
				+ "     </managedSessionProvider>" //$NON-NLS-1$
				+ "  </extension>" //$NON-NLS-1$
				
				// RepositoryService
				+ "  <extension point=\"com.businessobjects.dsl.framework.managedService\">" //$NON-NLS-1$
				+ "     <managedService" //$NON-NLS-1$
				+ "           connectionMode=\"ras21\"" //$NON-NLS-1$
				+ "           scheme=\"cms\"" //$NON-NLS-1$
				+ "           name=\"RAS21 Repository Service\"" //$NON-NLS-1$
				+ "           serviceClass=\"com.sap.ras21.dsl.repository.RAS21RepositoryService\"" //$NON-NLS-1$
				+ "           type=\"com.businessobjects.mds.repository.RepositoryService\">" //$NON-NLS-1$
				+ "     </managedService>" //$NON-NLS-1$

				// ConsumptionSecurityService
				+ "     <managedService" //$NON-NLS-1$
				+ "           connectionMode=\"ras21\"" //$NON-NLS-1$
				+ "           scheme=\"cms\"" //$NON-NLS-1$
				+ "           name=\"RAS21 Consumption Security Service\"" //$NON-NLS-1$
				+ "           serviceClass=\"com.sap.ras21.dsl.security.RAS21ConsumptionSecurityService\"" //$NON-NLS-1$
				+ "           type=\"com.businessobjects.mds.security.ConsumptionSecurityService\">" //$NON-NLS-1$
				+ "     </managedService>" //$NON-NLS-1$

				// SecuredConnectionService
				+
				"      <managedService" //$NON-NLS-1$
				+ "            connectionMode=\"ras21\"" //$NON-NLS-1$
				+ "            scheme=\"cms\"" //$NON-NLS-1$
				+ "            name=\"RAS21 OlapSecuredConnectionService\"" //$NON-NLS-1$
				+ "            serviceClass=\"com.sap.ras21.dsl.securedconnection.RAS21OlapConnection\"" //$NON-NLS-1$
				+ "            type=\"com.businessobjects.mds.securedconnection.services.OlapSecuredConnectionService\">" //$NON-NLS-1$
				+ "      </managedService>" //$NON-NLS-1$

				// RelationalConnectionService
				+
				"      <managedService" //$NON-NLS-1$
				+ "            connectionMode=\"ras21\"" //$NON-NLS-1$
				+ "            scheme=\"cms\"" //$NON-NLS-1$
				+ "            name=\"RAS21 RelationalCmsSecuredConnectionService\"" //$NON-NLS-1$
				+ "            serviceClass=\"com.sap.ras21.dsl.securedconnection.RAS21RelationalConnection\"" //$NON-NLS-1$
				+ "            type=\"com.businessobjects.mds.securedconnection.services.RelationalSecuredConnectionService\">" //$NON-NLS-1$
				+ "      </managedService>" //$NON-NLS-1$

				// DfNativeConnectionService
				+
				"      <managedService" //$NON-NLS-1$
				+ "            connectionMode=\"ras21\"" //$NON-NLS-1$
				+ "            name=\"RAS21 DfNativeSecuredConnection\"" //$NON-NLS-1$
				+ "            scheme=\"cms\"" //$NON-NLS-1$
				+ "            serviceClass=\"com.sap.ras21.dsl.securedconnection.RAS21DfNativeSecuredConnection\"" //$NON-NLS-1$
				+ "            type=\"com.businessobjects.mds.securedconnection.services.DfNativeSecuredConnectionService\">" //$NON-NLS-1$
				+ "      </managedService>" //$NON-NLS-1$

				// Security Service
				+ "      <managedService" //$NON-NLS-1$
				+ "            connectionMode=\"ras21\"" //$NON-NLS-1$
				+ "            name=\"RAS21 SecurityKeyService\"" //$NON-NLS-1$
				+ "            scheme=\"cms\"" //$NON-NLS-1$
				+ "            serviceClass=\"com.sap.ras21.dsl.security.RAS21SecurityKeyService\"" //$NON-NLS-1$
				+ "            type=\"com.businessobjects.mds.consumption.SecurityKeyService\">" //$NON-NLS-1$
				+ "      </managedService>" //$NON-NLS-1$

				// VTSProviderService
				+ "      <managedService" //$NON-NLS-1$
				+ "            connectionMode=\"ras21\"" //$NON-NLS-1$
				+ "            name=\"RAS21 VTSProviderService\"" //$NON-NLS-1$
				+ "            scheme=\"cms\"" //$NON-NLS-1$
				+ "            serviceClass=\"com.sap.ras21.dsl.security.RAS21SecurityKeyService\"" //$NON-NLS-1$
				+ "            type=\"com.businessobjects.mds.consumption.VTSProviderService\">" //$NON-NLS-1$
				+ "      </managedService>" //$NON-NLS-1$

				// PQuery Service
				+ "      <managedService" //$NON-NLS-1$
				+ "            connectionMode=\"ras21\"" //$NON-NLS-1$
				+ "            name=\"RAS21 PQueryService\"" //$NON-NLS-1$
				+ "            scheme=\"cms\"" //$NON-NLS-1$
				+ "            serviceClass=\"com.sap.ras21.dsl.pquery.RAS21PQueryService\"" //$NON-NLS-1$
				+ "            type=\"com.sap.sl.pquery.PQueryService\">" //$NON-NLS-1$
				+ "      </managedService>" //$NON-NLS-1$

				+ "  </extension>" //$NON-NLS-1$
				+ "</plugin>"; //$NON-NLS-1$
	}

	/**
	 * Register the contribution on local SessionContribution.
	 */
	public static void register() {
		// The contribution has no fields, so a fresh instance is enough, and each call passes
		// another one to SessionContribution.
		SessionContribution.addContribution(new RAS21Contribution());
	}
}
