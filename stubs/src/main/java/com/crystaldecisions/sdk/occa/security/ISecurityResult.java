/* Stand-in for the platform's ISecurityResult. */
package com.crystaldecisions.sdk.occa.security;

public interface ISecurityResult {
    Object getResult();
}
