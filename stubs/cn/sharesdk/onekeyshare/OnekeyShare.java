// Stand-in for ShareSDK's one-key share (not served): no platform can share here, so show()
// reports an error for the chosen platform to the callback.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private String platform;
    private PlatformActionListener callback;

    /**
     * This setter and the title, text, link and image setters ignore their argument here, whereas
     * ShareSDK's OnekeyShare applies them.
     */
    public void setDisappearShareToast(boolean disappear) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
    }

    public void setText(String text) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setUrl(String url) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setImageData(Bitmap bitmap) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        if (callback != null) {
            final String name = platform;
            Platform target = new Platform() {
                @Override
                public String getName() {
                    return name;
                }
            };
            callback.onError(target, 9, new IllegalStateException("share platform " + name + " is not available"));
        }
    }
}
