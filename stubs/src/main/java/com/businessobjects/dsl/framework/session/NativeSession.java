/* Stand-in for the platform's native session: hands out the handlers a session was opened with. */
package com.businessobjects.dsl.framework.session;

import java.io.Serializable;
import java.util.Map;

public final class NativeSession implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<Class<?>, Object> handlers;

    public NativeSession(Map<Class<?>, Object> handlers) {
        this.handlers = handlers;
    }

    public Object getSessionHandler(Class<?> type) throws SessionException {
        final Object handler = handlers.get(type);
        if (null == handler) {
            throw new SessionException("No session handler for " + type.getName());
        }
        return handler;
    }
}
