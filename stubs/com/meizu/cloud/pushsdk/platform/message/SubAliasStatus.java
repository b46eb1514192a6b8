// Stand-in for the Meizu push SDK's SubAliasStatus (not served).
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
