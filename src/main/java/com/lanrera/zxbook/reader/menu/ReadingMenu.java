/*
 * Shows the reader menu row for read-aloud, automatic paging and switching screen orientation,
 * themed from the current ReadingConfig. When the read-aloud engine is missing, it runs the plugin
 * download flow: a confirm dialog first, then a progress dialog plus a system notification driven
 * by PluginDownloader callbacks, and finally a result toast. downloadDialog, confirmDialog and
 * downloadSizeMb are shared across those steps, and one notification id links every post to its
 * cancel. setMenuView and setReader must be called before any click, because the click handlers
 * use them without checks.
 */
package com.lanrera.zxbook.reader.menu;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.TtsPluginDownload;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.push.notification.NotificationCenter;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.tts.PluginDownloader;
import com.lanrera.zxbook.reader.tts.TtsSpeechPlayer;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.OrientationLinearLayout;
import com.lanrera.zxbook.view.widget.CommonDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 朗读和竖屏布局
 */
public class ReadingMenu extends OrientationLinearLayout implements PluginDownloader.ProgressCallback {
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_tts)
    ImageView mIvTts;
    @BindView(R.id.tv_tts)
    TextView mTvTts;
    @BindView(R.id.iv_auto_page)
    ImageView mIvAutoPage;
    @BindView(R.id.tv_auto_page)
    TextView mTvAutoPage;
    @BindView(R.id.iv_land)
    ImageView mIvLand;
    @BindView(R.id.tv_land)
    TextView mTvLand;

    /**
     * The current progress dialog. Its dismiss listener resets it to null, so late progress
     * callbacks skip the dialog update.
     */
    private Dialog downloadDialog;
    private Dialog confirmDialog;
    private MenuView menuView;
    private ReaderController reader;
    /**
     * One id for every download notification, so each progress post replaces the previous one and
     * a single cancel removes it.
     */
    private final int notificationId = 101;
    /**
     * Plugin size in megabytes, parsed from config. 0 means unknown, which hides the size text in
     * the progress dialog.
     */
    float downloadSizeMb = 0;

    public ReadingMenu(Context context) {
        super(context);
        initView(context);
    }

    public ReadingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setMenuView(MenuView view) {
        menuView = view;
    }

    public void setReader(ReaderController controller) {
        reader = controller;
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.zx_layout_reader_menu_reading, this);
        ButterKnife.bind(this);
        setLayoutTransition(null);
        applyPadding();
    }

    /**
     * Applies theme colors to the labels, icons and background. Also sets the orientation button's
     * label and icon from the current orientation: in landscape it offers portrait, otherwise
     * landscape.
     */
    public void applyPadding() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();

        if (ReadingConfig.getInstance().isReaderLandscape()) {
            mTvLand.setText("竖屏模式");
            mIvLand.setBackground(ResourceUtil.getDrawable(R.drawable.zx_ic_reader_menu_reading_port));
        } else {
            mTvLand.setText("横屏模式");
            mIvLand.setBackground(ResourceUtil.getDrawable(R.drawable.zx_ic_reader_menu_reading_land));
        }

        mTvAutoPage.setTextColor(theme.getBorderAlpha51());
        mTvLand.setTextColor(theme.getBorderAlpha51());
        mTvTts.setTextColor(theme.getBorderAlpha51());

        mTvTitle.setTextColor(theme.getBorderAlpha51());
        ImageUtils.setBackgroundTint(mIvAutoPage, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvTts, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvLand, theme.getToolbarColor());
        setBackgroundColor(theme.getTitleColor());
    }

    /**
     * The read-aloud button checks engine state first. If the core is missing but the data is
     * present, only a toast is shown. If both are missing, the download confirm opens. If the core
     * is ready, the menu hides and speech starts through ReadingConfig.
     */
    @OnClick({R.id.fl_auto_page, R.id.fl_tts, R.id.fl_land})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.fl_tts) {
            StatsUtils.trackReaderEvent("click_tts_play");
            if (!TtsSpeechPlayer.getInstance().isCoreReady()) {
                if (TtsSpeechPlayer.getInstance().isDataReady()) {
                    ToastUtil.showShort("正在下载语音文件中");
                } else {
                    startTtsDownload();
                }
            } else {
                menuView.hide();
                ReadingConfig.getInstance().setSpeechRunning(true);
            }
        } else if (id == R.id.fl_auto_page) {
            trackEvent("click_set_page_auto_read", "", "set_page_auto_read");
            reader.onBackPressed();
            ReadingConfig.getInstance().setAutoRead(true);
        } else if (id == R.id.fl_land) {
            // The new orientation is stored before onOrientationChanged is called, so the
            // controller sees the toggled value; the stat event records the target orientation as
            // "true" or "false".
            boolean toLandscape = !ReadingConfig.getInstance().isReaderLandscape();
            ReadingConfig.getInstance().setReaderLandscape(toLandscape);
            reader.onOrientationChanged();
            menuView.hideMenu(false);
            HashMap<String, String> map = new HashMap<>();
            map.put("to_landscape", String.valueOf(toLandscape));
            StatsUtils.dispatchEvent("set_page_orientation", "reader", map);
        }
    }

    /**
     * Wraps one key/value pair into a map and sends it under the given event id.
     */
    private void trackEvent(String key, String value, String id) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        StatsUtils.trackReaderEventWithProps(id, map);
    }

    private void startTtsDownload() {
        showDownloadConfirm();
    }

    /**
     * Reads the plugin description from config and shows its size on the positive button. A
     * non-numeric size is logged and leaves downloadSizeMb unchanged, which is 0 on first use.
     * Locale.CHINA keeps '.' as the decimal point, so a size of "35.64" is shown as 35.6 M. The
     * cast to Activity requires this view to have an Activity context.
     */
    public void showDownloadConfirm() {
        TtsPluginDownload ttsPluginDownload = Config.TTS_PLUGIN_DOWNLOAD_URL.getObjectValue(TtsPluginDownload.class);
        String size = ttsPluginDownload.size;
        try {
            downloadSizeMb = Float.valueOf(size);
        } catch (NumberFormatException e) {
            Logger.e("getTtsPluginDownload size exception");
        }
        String textFormat = "下载安装(%.1f M)";
        String buttonString = String.format(Locale.CHINA, textFormat, downloadSizeMb);
        confirmDialog = new CommonDialog.CommonDialogBuilder((Activity) getContext())
                .setNegativeButton(R.string.zx_cancel)
                .setMessage(R.string.zx_download_tts_file_hint)
                .setPositiveButton(buttonString)
                .setOnClickListener(this::onConfirmClick)
                .show();
    }

    /**
     * Cancel only closes the dialog. Confirm registers this menu for download callbacks before
     * opening the progress dialog, then closes the confirm dialog.
     */
    private void onConfirmClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            StatsUtils.trackReaderEvent("click_to_tts_cancel_download");
            dismissDialog(confirmDialog);
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            StatsUtils.trackReaderEvent("click_to_tts_download");
            TtsSpeechPlayer.getInstance().addResourceListener(this);
            showDownloadDialog();
            dismissDialog(confirmDialog);
        }
    }

    /**
     * Builds the progress dialog with a cancel button and a hide button. The width is set after
     * show, so the shown window spans the full screen width.
     */
    private void showDownloadDialog() {
        downloadDialog = new Dialog(getContext(), R.style.Zx_CommonDialogTheme);
        downloadDialog.setContentView(R.layout.zx_download_tts_dialog);
        TextView cancelV = downloadDialog.findViewById(R.id.tv_cancel);
        TextView okV = downloadDialog.findViewById(R.id.tv_ok);

        cancelV.setOnClickListener(this::onCancelDownloadClick);
        okV.setOnClickListener(this::onHideDownloadClick);
        downloadDialog.setOnDismissListener(this::onDownloadDialogDismissed);
        downloadDialog.show();
        Window window = downloadDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtil.getScreenWidth(getContext());
        window.setAttributes(params);
    }

    /**
     * Cancel calls cleanupResources, removes the notification and closes the dialog.
     */
    private void onCancelDownloadClick(View view) {
        TtsSpeechPlayer.getInstance().cleanupResources();
        NotificationCenter.getInstance().cancel(notificationId);
        StatsUtils.trackReaderEvent("click_to_tts_cancel_download");
        dismissDialog(downloadDialog);
    }

    /**
     * Hide only closes the dialog; this menu stays registered, so the notification keeps updating.
     */
    private void onHideDownloadClick(View view) {
        StatsUtils.trackReaderEvent("click_to_tts_invisible_download");
        dismissDialog(downloadDialog);
    }

    private void onDownloadDialogDismissed(DialogInterface dialog) {
        downloadDialog = null;
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Progress is a percentage. The notification is updated on the calling thread, while the
     * dialog update is posted to this view's thread.
     */
    @Override
    public void onProgress(int progress) {
        updateNotification(getContext(), progress);
        post(() -> updateDownloadProgress(progress));
    }

    /**
     * Example: with downloadSizeMb at 35.6 and progress at 50 the text reads 17.8 M / 35.6 M; at
     * progress 100 it shows the full size.
     */
    private void updateDownloadProgress(int progress) {
        if (downloadDialog != null) {
            if (downloadSizeMb != 0) {
                TextView tv = downloadDialog.findViewById(R.id.tv_download);
                tv.setText(String.format(Locale.CHINA, "%.1f M / %.1f M", downloadSizeMb * progress / 100, downloadSizeMb));
            }
            ProgressBar pb = downloadDialog.findViewById(R.id.progressbar);
            pb.setProgress(progress);
        }
    }

    /**
     * Progress 100 removes the notification; any other value posts one with a 0–100 bar and no
     * sound or vibration. On Android O and above, a silent low-importance channel is created
     * before each notify, because notifications there need a channel; creating an existing channel
     * again is allowed.
     */
    private void updateNotification(Context context, int progress) {
        if (progress == 100) {
            NotificationCenter.getInstance().cancel(notificationId);
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                Logger.e("MenuView", "notificationManager is null");
                return;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("下载语音插件")
                    .setContentText("正在下载")
                    .setSmallIcon(R.drawable.zx_push_small)
                    .setProgress(100, progress, false)
                    .setVibrate(new long[]{0})
                    .setSound(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "tts_download";
                String channelName = "语音插件下载";
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                channel.setSound(null, null);
                builder.setChannelId(channelId);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Called when the download ends. Unregisters first so no more progress arrives, then shows the
     * result on this view's thread.
     */
    @Override
    public void onStateChanged(boolean success) {
        TtsSpeechPlayer.getInstance().removeResourceListener(this);
        post(() -> {
            showDownloadResult(success);
        });
    }

    /**
     * Passing 100 removes the progress notification; the dialog is then closed and the toast
     * reports success or failure.
     */
    private void showDownloadResult(boolean success) {
        updateNotification(getContext(), 100);
        dismissDialog(downloadDialog);
        if (success) {
            ToastUtil.showShort("语音插件下载成功");
        } else {
            ToastUtil.showShort("语音插件下载失败");
        }
    }

    /**
     * When the menu leaves the window, it calls cleanupResources, removes its listener and the
     * notification, and closes both dialogs, so later download callbacks no longer reach this
     * view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TtsSpeechPlayer.getInstance().cleanupResources();
        TtsSpeechPlayer.getInstance().removeResourceListener(this);
        updateNotification(getContext(), 100);
        dismissDialog(downloadDialog);
        dismissDialog(confirmDialog);
    }

}
