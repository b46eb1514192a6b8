// Stand-in for the Meizu push SDK's notification builder (not served).
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
