/* Stand-in for the platform's SDKException, with the two kinds the plug-in raises itself. */
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {
    private static final long serialVersionUID = 1L;

    public SDKException(String message) {
        super(message);
    }

    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }

    /** An object id that is malformed or matches nothing. */
    public static class InvalidObjectID extends SDKException {
        private static final long serialVersionUID = 1L;

        public InvalidObjectID(String id) {
            super("Invalid object id: " + id);
        }
    }

    /** Data that could not be serialized or deserialized. */
    public static class SerializationError extends SDKException {
        private static final long serialVersionUID = 1L;

        public SerializationError(Throwable cause) {
            super("Serialization error: " + cause, cause);
        }
    }
}
