// Stand-in for the Meizu usage stats SDK's package type (not served).
package com.meizu.statsapp.v3;

public enum PkgType {
    APP
}
