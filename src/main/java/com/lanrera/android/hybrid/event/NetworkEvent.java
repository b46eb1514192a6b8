/*
 * Exposes the device's network state to the hybrid layer. Each @HandlerMethod method asks the
 * NetworkMonitor for the current activity on every call. The class also pushes NetworkBean
 * snapshots through onEvent when listening starts and whenever the monitor reports a change.
 * onListen sends the current state first and then registers this object as a listener.
 * onRemoveListen and onDestroy unregister it.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.utils.NetworkMonitor;

/**
 * 网络事件监听
 */
public class NetworkEvent extends EventBase implements NetworkMonitor.NetworkListener {


    public NetworkEvent() {
    }


    @Override
    public String getHandlerKey() {
        // Returns a fixed key string rather than one derived from this class.
        return "com.lanrera.zxbook.common.hybrid.event.NetworkEvent";
    }


    /**
     * 判断网络是否可用
     */
    @HandlerMethod
    public boolean isNetworkAvailable() {
        return NetworkMonitor.getInstance(mActivity).isConnected();
    }

    /**
     * 网络类型
     */
    @HandlerMethod
    public int getNetworkType() {
        return NetworkMonitor.getInstance(mActivity).getNetworkType();
    }


    /**
     * 网络类型名字
     */
    @HandlerMethod
    public String getNetworkName() {
        return NetworkMonitor.getInstance(mActivity).getNetworkTypeName();
    }

    /**
     * 网络模式名字
     */
    @HandlerMethod
    public String getNetworkMode() {
        return NetworkMonitor.getInstance(mActivity).getExtraInfo();

    }

    /**
     * 获取简短的网络模式名字
     */
    @HandlerMethod
    public String getShortNetworkMode() {

        return NetworkMonitor.getInstance(mActivity).getProxyType();
    }

    /**
     * 是否是手机网络
     */
    @HandlerMethod
    public boolean isMobileNetwork() {
        return NetworkMonitor.getInstance(mActivity).isAtLeast2G();
    }

    /**
     * 是否是WIFI
     */
    @HandlerMethod
    public boolean isWlanNetwork() {
        return NetworkMonitor.getInstance(mActivity).isWifiConnected();
    }


    @Override
    public void onChange(int type, String typeName, String extraInfo) {
        // Wraps the three values the monitor reports in a NetworkBean, so a change is sent in the
        // same shape as the snapshot from onListen.
        onEvent(new NetworkBean(type, typeName, extraInfo));
    }


    @Override
    public void onDestroy() {
        // Performs the same removal as onRemoveListen, but when the event is destroyed.
        NetworkMonitor.getInstance(mActivity).removeListener(this);
    }

    @Override
    protected void onListen() {
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance(mActivity);
        // Emitting the current state before registering gives a new listener a value at once,
        // without waiting for the next change.
        onEvent(new NetworkBean(networkMonitor.getNetworkType(), networkMonitor.getNetworkTypeName(), networkMonitor.getExtraInfo()));
        networkMonitor.addListener(this);
    }

    @Override
    protected void onRemoveListen() {
        NetworkMonitor.getInstance(mActivity).removeListener(this);
    }

    /**
     * Holds a network-state snapshot passed to onEvent. networkName carries the monitor's type
     * name and networkMode carries its extra info.
     */
    static class NetworkBean {
        private int networkType;
        private String networkName;
        private String networkMode;


        public NetworkBean(int networkType, String networkName, String networkMode) {
            this.networkType = networkType;
            this.networkName = networkName;
            this.networkMode = networkMode;
        }

        public int getNetworkType() {
            return networkType;
        }

        public String getNetworkName() {
            return networkName;
        }

        public String getNetworkMode() {
            return networkMode;
        }

        public void setNetworkType(int networkType) {
            this.networkType = networkType;
        }

        public void setNetworkName(String networkName) {
            this.networkName = networkName;
        }

        public void setNetworkMode(String networkMode) {
            this.networkMode = networkMode;
        }
    }

}
