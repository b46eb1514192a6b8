package com.lanrera.zxbook.reader.model.text;

import com.lanrera.zxbook.reader.model.AbstractChapter;

/**
 * 在线小说
 */
public abstract class OnlineBookRoot extends AbstractChapter {
}
