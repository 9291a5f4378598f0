package com.pridelix.schoolbus.entity;

/**
 * Reply of the balance server: the web client address and the transmit (gt) address.
 */
public class BalanceIfonEntity {
    private ServerBean webclient;
    private ServerBean gt;

    public ServerBean getWebclient() {
        return webclient;
    }

    public ServerBean getGt() {
        return gt;
    }

    public static class ServerBean {
        private String ip;
        private int port;

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }
    }
}
