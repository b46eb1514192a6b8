/*
 * Connects FileLoader's file downloads and package install loads to a web page. Handler methods
 * start, cancel and report tasks. A listening page receives the full load-state map once on
 * listen, then on each FileLoader update. All calls share the loader from
 * FileLoader.getInstance(mActivity), so the state a page sees covers every task on that loader,
 * not just its own. onListen adds this object as an UpdateListener, and both onRemoveListen and
 * onDestroy remove it.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.hybrid.utils.FileLoader;

import java.util.Map;

/**
 * 文件下载加载事件
 */
public class FileLoadingEvent extends EventBase implements FileLoader.UpdateListener {

    public FileLoadingEvent() {
    }


    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.FileLoadingEvent";
    }

    /**
     * 取消文件加载
     *
     * @param fileName 文件名
     */
    @HandlerMethod
    public void cancel(@Parameter(value = "fileName") String fileName) {
        // One FileLoader.cancel serves both files and packages. It is keyed by the name passed in.
        FileLoader.getInstance(mActivity).cancel(fileName);
    }

    /**
     * 下载文件资源
     *
     * @param fileName 文件名
     * @param address  地址
     */
    @HandlerMethod
    public boolean download(@Parameter(value = "fileName") String fileName, @Parameter(value = "address") String address) {
        // Returns loadFile's boolean unchanged to the web caller.
        return FileLoader.getInstance(mActivity).loadFile(fileName, address);
    }


    /**
     * 获取当前全部下载任务状态
     */
    @HandlerMethod
    public Map<String, FileLoader.LoadState> getStatus() {
        return FileLoader.getInstance(mActivity).getLoadStates();
    }

    /**
     * 加载安装指定包
     *
     * @param packageName 包名
     * @param versionCode 版本号
     */
    @HandlerMethod
    public boolean loadInstallApp(@Parameter(value = "packageName") String packageName,
                                  @Parameter(value = "versionCode") int versionCode) {
        // Package loading by name and version, the same delegation AppLoadingEvent performs.
        return FileLoader.getInstance(mActivity).loadPackage(packageName, versionCode);

    }

    /**
     * 加载安装指定包
     *
     * @param packageName 包名
     * @param versionCode 版本号
     * @param address     地址
     */
    @HandlerMethod
    public boolean loadInstallAppWithAddress(@Parameter(value = "packageName") String packageName,
                                             @Parameter(value = "versionCode") int versionCode,
                                             @Parameter(value = "address") String address) {
        return FileLoader.getInstance(mActivity).loadFromUrl(packageName, versionCode, address);
    }

    @Override
    public void onDestroy() {
        // Removes the listener on destroy so the shared loader stops calling back into this
        // handler.
        FileLoader.getInstance(mActivity).removeListener(this);
    }

    @Override
    protected void onListen() {
        // Pushes a snapshot first so the page has the current states before any change arrives.
        onEvent(FileLoader.getInstance(mActivity).getLoadStates());

        FileLoader.getInstance(mActivity).addListener(this);
    }

    @Override
    protected void onRemoveListen() {
        FileLoader.getInstance(mActivity).removeListener(this);
    }

    @Override
    public void onUpdate(Map<String, FileLoader.LoadState> downloadGameInfoMap) {
        // Relays each map FileLoader passes in to the listening page.
        onEvent(downloadGameInfoMap);
    }
}
