// Stand-in for ShareSDK's Platform (not served): no platform client is available on this machine.
package cn.sharesdk.framework;

public abstract class Platform {
    public abstract String getName();

    /**
     * Always false in this stub, unlike ShareSDK, where it reports whether the platform's client
     * app is installed.
     */
    public boolean isClientValid() {
        return false;
    }
}
