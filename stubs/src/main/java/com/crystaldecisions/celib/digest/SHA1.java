/* Stand-in for the platform's SHA1: a MessageDigest that hands its work to the JDK's SHA-1. */
package com.crystaldecisions.celib.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SHA1 extends MessageDigest {
    private final MessageDigest delegate;

    public SHA1() {
        super("SHA-1");
        try {
            delegate = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void engineUpdate(byte input) {
        delegate.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        delegate.update(input, offset, len);
    }

    @Override
    protected byte[] engineDigest() {
        return delegate.digest();
    }

    @Override
    protected void engineReset() {
        delegate.reset();
    }
}
