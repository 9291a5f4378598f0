/* Stand-in for the Symetia video SDK's STLinkType (not served here): how the app reaches a recorder. */
package com.symetia.netdevice.devtype;

public enum STLinkType {
    LINK_N9M
}
