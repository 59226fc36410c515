package com.cyveria.android;

/**
 * Short names that com.cyveria.wom uses for AppUtils' kinds (a = EventType, c = the ActionTypes it
 * dispatches, handed on by name through d) and the networks a campaign can share on (d).
 */
public final class l {
    /** The web link the white-label badge opens; this build has none set. */
    public static String i;

    public enum a {
        Install
    }

    public enum c {
        ClaimRewardOnInstall, RecordSocialActions
    }

    /** A network's name, as the campaign's social actions give it, and its Android package. */
    public enum d {
        Facebook("com.facebook.katana"), Twitter("com.twitter.android"), WhatsApp("com.whatsapp"), Pinterest("com.pinterest"),
        Instagram("com.instagram.android"), Mail("com.android.email"), GMail("com.google.android.gm");

        private final String packageName;

        d(String packageName) {
            this.packageName = packageName;
        }

        public String a() {
            return packageName;
        }

        /** The network of that name, in any case; null if none. */
        public static d a(String name) {
            for (d network : values()) {
                if (network.name().equalsIgnoreCase(name)) return network;
            }
            return null;
        }

        /** The network whose app has that package; null if none. */
        public static d b(String packageName) {
            for (d network : values()) {
                if (network.packageName.equals(packageName)) return network;
            }
            return null;
        }
    }
}
