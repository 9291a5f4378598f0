package com.symetia.basemapsdk;

/**
 * Events the app posts on EventBus.
 */
public class MsgEvent {

    /**
     * The user agreed to the user agreement and privacy policy.
     */
    public static class AgreedUserAgreement {
    }

    /**
     * A push registration id (token) was received; posted sticky.
     */
    public static class PushToken {
        private final String token;

        public PushToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * The video surface of a channel was created.
     */
    public static class SurfaceCreated {
        public final int channel;

        public SurfaceCreated(int channel) {
            this.channel = channel;
        }
    }
}
