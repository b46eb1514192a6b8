// Stand-in for the DangDang SDK's settings source.
package com.lanrera.lib.dangdang.config;

public interface IDangConfig {
    DangUrl getDangUrl();
}
