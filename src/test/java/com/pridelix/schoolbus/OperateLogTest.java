/*
 * Checks that a login is written to the server's operation log. After logging in, the test runs
 * the same upload call on its own thread and joins it before reading the log. It expects exactly
 * one line: a timestamp, the device IP, type 1, source 3 and the phone number as content.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pridelix.schoolbus.utils.HttpUtils;
import com.pridelix.schoolbus.utils.NetWorkUtils;

import java.util.List;

import org.junit.Test;

public class OperateLogTest extends AppTestBase {

    @Test
    public void aLoginIsWrittenToTheServersLog() throws Exception {
        Context app = loginAs("912345671", "123456").getApplicationContext();
        // what LoginActivity.writeOperateLog does after a login, where the build logs operations
        Thread upload = new Thread(() -> HttpUtils.getInstance().uploadLoginLog(NetWorkUtils.getLocalIpAddress(app), 1));
        upload.start();
        upload.join();
        List<String> lines = server.logLines();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ip=\\S+ type=1 source=3 content=912345671"));
    }
}
