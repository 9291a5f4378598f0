/* Stand-in for the Symetia video SDK's STResponseData (not served here): a call's answer as JSON text. */
package com.symetia.common;

public class STResponseData {
    public String responseStr;

    public STResponseData(String responseStr) {
        this.responseStr = responseStr;
    }
}
