package com.lanrera.android.update;

/**
 * 检查升级接口
 */
public interface UpdateVersionListener extends VersionListener {
}
