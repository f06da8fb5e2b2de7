/* Stand-in for the platform's ServiceContext: the session a service was created on. */
package com.businessobjects.dsl.framework.service;

import com.businessobjects.dsl.framework.session.ManagedSession;
import com.businessobjects.dsl.framework.session.NativeSession;

import java.io.Serializable;

public class ServiceContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ManagedSession session;

    public ServiceContext(ManagedSession session) {
        this.session = session;
    }

    public ManagedSession getSession() {
        return session;
    }

    public NativeSession getNativeSession() {
        return session.getNativeSession();
    }
}
