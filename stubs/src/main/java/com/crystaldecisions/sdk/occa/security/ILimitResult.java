/* Stand-in for the platform's ILimitResult. */
package com.crystaldecisions.sdk.occa.security;

public interface ILimitResult {
    int getMaxValue();
}
