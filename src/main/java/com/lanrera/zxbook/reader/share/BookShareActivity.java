/*
 * Screen for sharing a book excerpt. start() puts the excerpt and book details into intent extras.
 * initView reads them and fills a visible preview. It also fills a transparent, screen-width copy
 * that carries a QR code for the share URL. initData2 builds a single-row grid of share platforms.
 * A tap on a platform checks connectivity, records a stats event, renders the hidden copy to a
 * bitmap once and hands it to ShareManager. The activity then registers itself as a callback so
 * that a completed share closes it. initView uses shareView, which initData2 looks up, so
 * initData2 has to run first.
 */
package com.lanrera.zxbook.reader.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.ScreenUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.share.ShareCallback;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareItem;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.common.share.ShareViewHolder;
import com.lanrera.zxbook.reader.config.ReadingConfig;

import java.util.HashMap;
import java.util.List;

/**
 * 书摘分享页面
 */
public class BookShareActivity extends ArchActivity implements ShareCallback {

    private RecyclerView recyclerView;
    private ArchAdapter adapter;
    private List<ShareItem> shareItems;
    private BookShareView shareView;
    private String content;
    private String author;
    private String bookName;
    private String bookCover;
    private long bookId;
    private LinearLayout closeView;
    private BookShareView shareBitmapView;
    private Bitmap bitmap;

    /**
     * These extra keys must match the ones read in initView. There, a missing bookId falls back to
     * -1.
     */
    public static void start(Context context, String content, long bookId, String bookName, String bookCover, String author, long uid) {
        Intent intent = new Intent();
        intent.putExtra("content", content);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("bookCover", bookCover);
        intent.putExtra("author", author);
        intent.putExtra("uid", uid);
        intent.setClass(context, BookShareActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_book_share;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recyclerView);
        shareView = findViewById(R.id.book_share_view);
        closeView = findViewById(R.id.ll_close_view);

        ItemRegistry.getInstance().register(ShareItem.class, R.layout.zx_item_share, ShareViewHolder.class);
        shareItems = ShareManager.getInstance().getShareItems();
        // The span count equals the number of platforms, so all share items sit in one row. An
        // empty list gives a span count of 0, and GridLayoutManager rejects that.
        recyclerView.setLayoutManager(new GridLayoutManager(this,shareItems.size()));
        adapter = new ArchAdapter();
        adapter.replaceItems(shareItems);
        recyclerView.setAdapter(adapter);
        adapter.setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object data, int position) {
                if (action.equals(Action.ACTION_ITEM_CLICK)) {
                    // position indexes the same list that was handed to the adapter, so the two
                    // stay aligned.
                    ShareItem shareItem = shareItems.get(position);
                    ShareManager.getInstance().isPlatformAvailable(shareItem.sharePlatform);
                    if (!NetworkUtils.isOnline(BookShareActivity.this)) {
                        ToastUtil.showShort(R.string.zx_network_unavailable);
                        return;
                    }
                    BookShareActivity.this.trackSharePlatform(shareItem.sharePlatform.name());
                    // createShareBitmap caches its result, so repeated taps on different platforms
                    // share the same image.
                    Bitmap bitmap = createShareBitmap();
                    if (bitmap == null) {
                        ToastUtil.showShort(R.string.zx_share_fail);
                    } else {
                        // With ARGB_8888 each pixel takes 4 bytes. For example, 1080×3000 px gives
                        // 12,960,000 bytes.
                        int size = bitmap.getByteCount();
                        Logger.d(className, "Bitmap size: " + size);
                        ShareInfo shareInfo = new ShareInfo(shareItem.sharePlatform).setBitmap(bitmap);
                        ShareManager.getInstance().share(shareInfo);
                        // The callback added here is removed in onDestroy. A completed share
                        // reaches onComplete and closes the page.
                        ShareManager.getInstance().addCallback(BookShareActivity.this);
                    }
                }
            }
        });

        closeView.setOnClickListener(view -> onCloseClick(view));

    }

    private void onCloseClick(View view){
        finish();
    }

    /**
     * Sends a "share_book_content" event in the "reader" category, with the platform's enum name
     * as the only parameter.
     */
    private void trackSharePlatform(String sharePlatform){
        HashMap<String,String> param = new HashMap<>();
        param.put("platform",sharePlatform);
        StatsUtils.dispatchEvent("share_book_content","reader",param);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        author = intent.getStringExtra("author");
        bookName = intent.getStringExtra("bookName");
        bookCover = intent.getStringExtra("bookCover");
        bookId = intent.getLongExtra("bookId", -1);

        // The preview gets a null qrContent, so only the hidden capture copy shows a QR code.
        shareView.bindData(content,bookName,bookCover,author,null);
        //创建截屏的View，目前分享使用的是截屏图片
        ScrollView scrollView = findViewById(R.id.scroll_view);
        int height = ScreenUtils.getScreenHeight(this);
        int width = ScreenUtils.getScreenWidth(this);
        // In reader landscape the two sizes are swapped. A reported height of 1920 and width of
        // 1080 give a capture width of 1920.
        if (ReadingConfig.getInstance().isReaderLandscape()){
            int temp = height;
            height = width;
            width = temp;
        }
        // The capture copy is added to the scroll view so it gets measured and laid out. Alpha 0
        // hides it, and the fixed width makes the captured image that wide whatever size the
        // preview has.
        shareBitmapView = new BookShareView(this);
        scrollView.addView(shareBitmapView);
        ViewGroup.LayoutParams layoutParams = shareBitmapView.getLayoutParams();
        layoutParams.width = width;
        shareBitmapView.setLayoutParams(layoutParams);
        shareBitmapView.setAlpha(0);
        String shareUrl = ShareManager.getInstance().buildShareUrl(bookId,"reader_content");
        shareBitmapView.bindData(content,bookName,bookCover,author,shareUrl);
    }


    /**
     * Renders the capture view once and caches the result in the bitmap field. If the view has not
     * been laid out yet, its width or height is 0 and createBitmap throws. The exception is
     * logged, bitmap stays null, the caller shows a failure toast, and the next tap tries again.
     */
    private Bitmap createShareBitmap(){
        if (bitmap == null){
            try {
                bitmap = Bitmap.createBitmap(shareBitmapView.getWidth(), shareBitmapView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                shareBitmapView.draw(canvas);
            } catch (Exception e) {
                Logger.d(className, "getShareBitmap: " + e);
            }
        }
        return bitmap;
    }

    @Override
    public void onComplete(ShareInfo shareInfo) {
        // Only a completed share closes the page. After a cancel or an error it stays open, so
        // another platform can be picked.
        finish();
    }

    @Override
    public void onCancel(ShareInfo shareInfo) {

    }

    @Override
    public void onError(ShareInfo shareInfo, Throwable t) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback that the click handler registered with ShareManager.
        ShareManager.getInstance().removeCallback(this);
    }
}
