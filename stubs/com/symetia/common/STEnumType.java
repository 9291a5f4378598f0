/* Stand-in for the Symetia video SDK's STEnumType (not served here): holds the stream kinds a recorder sends. */
package com.symetia.common;

public final class STEnumType {
    private STEnumType() {
    }

    /** MAIN is the full-size stream, SUB the small one. */
    public enum STStreamType {
        MAIN,
        SUB
    }
}
