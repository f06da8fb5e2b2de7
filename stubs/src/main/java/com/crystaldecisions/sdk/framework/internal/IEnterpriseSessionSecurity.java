/* Stand-in for the platform's IEnterpriseSessionSecurity. */
package com.crystaldecisions.sdk.framework.internal;

public interface IEnterpriseSessionSecurity {
    Object getSecuritySession();
}
