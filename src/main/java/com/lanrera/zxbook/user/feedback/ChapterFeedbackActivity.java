/*
 * Shows a popup-style screen where the user reports a problem with a chapter: a checklist of five
 * fixed feedback types, a text box capped at 200 characters, and a confirm button. Typing
 * non-blank text ticks the OTHER option automatically. Confirming collects the ticked types,
 * requires at least 5 characters of text when OTHER is ticked, and submits through FeedbackManager
 * on an IO thread; the screen closes once the request ends, whether it succeeded or failed. A
 * global layout listener watches the visible window height and adds a bottom margin to the content
 * while the soft keyboard is open.
 */
package com.lanrera.zxbook.user.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChapterFeedbackActivity extends ArchActivity {
    private static final String TAG = ChapterFeedbackActivity.class.getSimpleName();

    @BindView(R.id.chapter_feedback_options)
    RecyclerView chapterFeedbackOptions;
    @BindView(R.id.et_feedback_input)
    EditText etInput;
    @BindView(R.id.btn_confirm)
    TextView btnConfirm;
    @BindView(R.id.pop_content)
    View viewPopContent;

    private String bookName;
    private long bookId;
    private long chapterId;

    /**
     * The largest visible frame height seen so far, which serves as the height without a keyboard.
     */
    private int maxWindowHeight;
    /**
     * The visible height at the previous layout pass; it starts at 0.
     */
    private int lastWindowHeight;


    /**
     * These extra keys must match the ones read in readArguments.
     */
    public static void start(Context context, long bookId, String bookName, long chapterId) {
        Intent intent = new Intent(context, ChapterFeedbackActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("chapterId", chapterId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_pop_chapter_feedback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // ADJUST_RESIZE makes the visible window frame shrink when the keyboard opens, and
        // onGlobalLayout depends on that height change.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        readArguments(getIntent());
        initViews(findViewById(R.id.container));
    }

    private void readArguments(Intent intent) {
        bookName = intent.getStringExtra("bookName");
        // A missing id extra falls back to 0.
        bookId = intent.getLongExtra("bookId", 0L);
        chapterId = intent.getLongExtra("chapterId", 0L);
    }

    public View initViews(View popContent) {
        ButterKnife.bind(this, popContent);
        // The inner panel takes its own clicks, so a tap on the panel does not reach popContent's
        // close listener; only a tap outside the panel finishes the activity.
        viewPopContent.setOnClickListener(ChapterFeedbackActivity::onPopContentClick);
        popContent.setOnClickListener(this::onCloseClick);
        final ArchAdapter adapter = createAdapter();
        chapterFeedbackOptions.setAdapter(adapter);
        chapterFeedbackOptions.setLayoutManager(new LinearLayoutManager(popContent.getContext()));
        // LengthFilter stops input at 200 characters, so the ">= 200" check below fires exactly
        // when the cap is reached.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text does not tick OTHER, and clearing the text never unticks
                // it.
                if (editable.toString().trim().length() > 0) {
                    selectOtherOption(adapter);
                    if (editable.toString().length() >= 200) {
                        ToastUtil.showShort("已达最大字数限制");
                    }
                }
            }
        });
        btnConfirm.setOnClickListener(v -> ChapterFeedbackActivity.this.confirmSubmit(adapter, v));
        // Registered on the root view's tree observer, so it runs on every layout pass of the
        // window.
        popContent.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(() -> ChapterFeedbackActivity.this.onGlobalLayout(popContent));
        return popContent;
    }


    private static void onPopContentClick(View v) {
        //NO - OPERATION
    }

    private void onCloseClick(View v) {
        this.finish();
    }

    private void confirmSubmit(ArchAdapter adapter, View v) {
        // Walks every adapter item and collects the codes of ticked ChapterFeedbackItems in
        // display order.
        int itemCount = adapter.getItemCount();
        List<Integer> types = new ArrayList<>();
        boolean isSelectOther = false;
        for (int i = 0; i < itemCount; i++) {
            BaseItem item = adapter.getItem(i);
            if (item instanceof ChapterFeedbackItem) {
                ChapterFeedbackItem chapterFeedbackItem = (ChapterFeedbackItem) item;
                if (chapterFeedbackItem.selected) {
                    types.add(chapterFeedbackItem.type);
                    if (ChapterFeedbackType.OTHER.getType() == chapterFeedbackItem.type) {
                        isSelectOther = true;
                    }
                }
            }
        }

        if (types.isEmpty()) {
            ToastUtil.showShort("请选择要反馈的类型");
            return;
        }

        String feedContent = "";
        if (isSelectOther) {
            feedContent = etInput.getText().toString();
            // The length counts the raw text, spaces included: "abcd" (4 characters) is rejected
            // and any 5 characters pass. Text is sent only when OTHER is ticked; otherwise the
            // content stays an empty string.
            if (TextUtils.isEmpty(feedContent) || feedContent.length() < 5) {
                ToastUtil.showShort(String.format("反馈内容至少%d个字", 5));
                return;
            }
        }

        submitFeedback(types, feedContent);
    }

    private void submitFeedback(final List<Integer> feedbackTypes, String feedContent) {
        // requestFeedback runs on Schedulers.io and its result is delivered on the main thread.
        // doOnTerminate finishes the activity after both success and error. In RxJava 2, a null
        // result from fromCallable arrives at showError as an error.
        addDisposable(Observable.fromCallable(() -> ChapterFeedbackActivity.this.requestFeedback(feedbackTypes, feedContent))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::finish)
                .subscribe(ChapterFeedbackActivity::showResult, ChapterFeedbackActivity::showError));
    }

    private Boolean requestFeedback(List feedbackTypes, String feedContent) throws Exception {
        return FeedbackManager.getInstance().submitChapterFeedback(bookId, bookName, feedbackTypes, chapterId, feedContent);
    }

    private static void showResult(Boolean success) throws Exception {
        if (success) {
            ToastUtil.showShort("反馈成功");
        } else {
            ToastUtil.showShort("反馈失败,请重新反馈");
        }
    }

    private static void showError(Throwable error) throws Exception {
        Logger.e(TAG, error);
        ToastUtil.showShort("反馈失败,请重新反馈");
    }

    private void onGlobalLayout(View popContent) {
        Rect r = new Rect();
        popContent.getWindowVisibleDisplayFrame(r);
        // Worked example: max 1920, then the keyboard opens and the height becomes 1100. Since the
        // last height (1920) is greater than 1100, the bottom margin becomes 820; when the
        // keyboard closes and the height returns to 1920, the margin becomes 0. On the first pass
        // the last height is 0, so the else branch sets the margin to max minus current, which is
        // 0.
        int currentWindowHeight = r.height();
        if (currentWindowHeight > maxWindowHeight) {
            maxWindowHeight = currentWindowHeight;
        }

        Logger.d(TAG, "onGlobalLayout: r = " + r + ", currentWindowHeight = " + currentWindowHeight + ", mMaxWindowHeight = " + maxWindowHeight + ", mLastWindowHeight = " + lastWindowHeight);

        // requestLayout causes another layout pass and calls this listener again; returning when
        // the height is unchanged ends that repeat once the height settles.
        if (lastWindowHeight == currentWindowHeight) {
            //NO - OPERATION
            return;
        }

        if (lastWindowHeight > currentWindowHeight) {
            //keyboard shows
            ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) popContent.getLayoutParams();
            containerLayoutParams.bottomMargin = maxWindowHeight - currentWindowHeight;
            popContent.requestLayout();
        } else {
            //keyboard dismiss
            ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) popContent.getLayoutParams();
            containerLayoutParams.bottomMargin = maxWindowHeight - currentWindowHeight;
            popContent.requestLayout();
        }

        lastWindowHeight = currentWindowHeight;
    }

    private void selectOtherOption(ArchAdapter adapter) {
        List<BaseItem> items = adapter.getItems();
        // Scans from the end, where OTHER sits, and stops at the first OTHER found; the adapter is
        // notified only when the flag actually changes.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item instanceof ChapterFeedbackItem) {
                ChapterFeedbackItem chapterItem = (ChapterFeedbackItem) item;
                if (chapterItem.type == ChapterFeedbackType.OTHER.getType()) {
                    if (!chapterItem.selected) {
                        chapterItem.selected = true;
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    private ArchAdapter createAdapter() {
        // The item class must be registered with its layout and holder before the adapter is
        // built, so that the adapter can create rows for these items.
        ItemRegistry.getInstance().register(ChapterFeedbackItem.class,
                R.layout.zx_item_chapter_feedback,
                ChapterFeedbackViewHolder.class
        );
        ArchAdapter adapter = new ArchAdapter();
        List<BaseItem> src = new ArrayList<>();
        // The order of this list sets the display order, and through confirmSubmit the order of
        // the submitted type codes.
        src.add(new ChapterFeedbackItem(ChapterFeedbackType.CHAPTER_REPEAT.getType(), ChapterFeedbackType.CHAPTER_REPEAT.getDesc()));
        src.add(new ChapterFeedbackItem(ChapterFeedbackType.MISSING_CHAPTERS.getType(), ChapterFeedbackType.MISSING_CHAPTERS.getDesc()));
        src.add(new ChapterFeedbackItem(ChapterFeedbackType.CANNOT_READ.getType(), ChapterFeedbackType.CANNOT_READ.getDesc()));
        src.add(new ChapterFeedbackItem(ChapterFeedbackType.GARBLED.getType(), ChapterFeedbackType.GARBLED.getDesc()));
        src.add(new ChapterFeedbackItem(ChapterFeedbackType.OTHER.getType(), ChapterFeedbackType.OTHER.getDesc()));
        adapter.replaceItems(src);
        return adapter;
    }
}
