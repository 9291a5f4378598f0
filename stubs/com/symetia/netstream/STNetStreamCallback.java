/* Stand-in for the Symetia video SDK's STNetStreamCallback (not served here): receives stream messages registered with RMNetSDK. */
package com.symetia.netstream;

import com.symetia.netdevice.devtype.STNetDevMsgType;

public interface STNetStreamCallback {
    void netstreamCallback(STNetDevMsgType nMsgType, byte[] pData, int nFlag, int nLength);
}
