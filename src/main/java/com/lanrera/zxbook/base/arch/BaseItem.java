package com.lanrera.zxbook.base.arch;

import java.io.Serializable;

/**
 * 参数数据统一接口
 */
public interface BaseItem extends Serializable {
}
