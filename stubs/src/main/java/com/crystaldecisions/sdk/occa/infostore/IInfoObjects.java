/* Stand-in for the platform's IInfoObjects: a list of info objects. */
package com.crystaldecisions.sdk.occa.infostore;

import java.util.List;

public interface IInfoObjects extends List<IInfoObject> {
}
