/* Stand-in for the Symetia video SDK's STEncryType (not served here): a recorder's encryption; the app names the type only and sets none. */
package com.symetia.netdevice.devtype;

public enum STEncryType {
}
