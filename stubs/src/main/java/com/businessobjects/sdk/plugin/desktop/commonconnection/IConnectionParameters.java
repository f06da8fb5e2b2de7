/* Stand-in for the platform's IConnectionParameters: the parameters of a common connection. */
package com.businessobjects.sdk.plugin.desktop.commonconnection;

public interface IConnectionParameters extends Iterable<IConnectionParameter> {
}
