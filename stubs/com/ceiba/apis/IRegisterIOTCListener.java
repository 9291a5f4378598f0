/*
 * Stand-in for the Ceiba GPS/alarm platform SDK's listener (not served here): CeibaAPIs hands it
 * each message the platform sends, from its reader thread.
 */
package com.ceiba.apis;

public interface IRegisterIOTCListener {
    /** command 7 GPS frames, 11 online states, 5 alarms; result holds length bytes of UTF-8 JSON. */
    void receviceSessionInfo(int command, byte[] result, int length);
}
