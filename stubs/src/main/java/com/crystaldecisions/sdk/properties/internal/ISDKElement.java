/* Stand-in for the platform's ISDKElement: an element that copies its properties into a bag. */
package com.crystaldecisions.sdk.properties.internal;

import com.crystaldecisions.sdk.properties.IProperties;

public interface ISDKElement {
    void copy(IProperties target);
}
