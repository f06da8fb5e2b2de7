/* Stand-in for the platform's StringHandler: packs a secret for storage and unpacks it again. */
package com.crystaldecisions.celib.stringhandler;

public interface StringHandler {
    String pack(String text);

    String unpack(String packed);
}
