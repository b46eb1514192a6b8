package com.lanrera.lib.dangdang.config;

/**
 * Where the DangDang library reads its server settings from.
 */
public interface IDangConfig {
    DangUrl getDangUrl();
}
