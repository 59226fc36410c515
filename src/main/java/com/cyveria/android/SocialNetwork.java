/*
 * Maps the networks a campaign may name to the Android packages of their apps, with lookups in
 * both directions.
 */
package com.cyveria.android;

/** A network's name, as the campaign's social actions give it, and its Android package. */
public enum SocialNetwork {
    /**
     * values() and both lookups scan in this declaration order. No two constants share a package,
     * so fromPackage has only one possible answer.
     */
    Facebook("com.facebook.katana"), Twitter("com.twitter.android"), WhatsApp("com.whatsapp"), Pinterest("com.pinterest"),
    Instagram("com.instagram.android"), Mail("com.android.email"), GMail("com.google.android.gm");

    private final String packageName;

    SocialNetwork(String packageName) {
        this.packageName = packageName;
    }

    public String packageName() {
        return packageName;
    }

    /** The network of that name, in any case; null if none. */
    public static SocialNetwork fromName(String name) {
        for (SocialNetwork network : values()) {
            // Matching ignores case, so "facebook" and "FACEBOOK" both give Facebook. A null name
            // matches nothing and gives null.
            if (network.name().equalsIgnoreCase(name)) return network;
        }
        return null;
    }

    /** The network whose app has that package; null if none. */
    public static SocialNetwork fromPackage(String packageName) {
        for (SocialNetwork network : values()) {
            // Matching is exact and case-sensitive; a null package matches nothing.
            if (network.packageName.equals(packageName)) return network;
        }
        return null;
    }
}
