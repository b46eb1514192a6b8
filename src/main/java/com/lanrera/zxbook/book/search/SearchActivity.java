/*
 * Drives the search screen by swapping one fragment in the container as the box changes. An empty
 * box shows hot words and history, typed text shows suggestions, and a submitted search shows the
 * result pager. search() fills the box under the searching flag so the text watcher doesn't swap
 * in suggestions, then saves the word to history. History is a JSON list in shared preferences,
 * shared through the static addHistory. A static counter hands out search ids that other code can
 * read.
 */
package com.lanrera.zxbook.book.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.book.search.beans.HistoryWordBean;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

/**
 * Search page: hot words and history while the box is empty, suggestions while typing, results
 * once a search is made. Each search is kept in the history ("search_history", newest last).
 */
public class SearchActivity extends SwipeBackActivity {
    /**
     * Stored as the JSON form of HistoryWordBean.
     */
    static final String HISTORY_KEY = "search_history";
    /**
     * When the list grows past this, the oldest words are dropped first.
     */
    static final int HISTORY_MAX = 20;

    /**
     * Static, so the count runs on across every instance of the screen; nextSearchId
     * pre-increments, which makes the first id 1, and getSearchId reads the last one handed out
     * without advancing.
     */
    private static int searchId;

    private EditText searchInput;
    private View clearView;
    /**
     * Set while the box is filled by search(), so the text watcher opens no suggestions.
     */
    private boolean searching;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static int nextSearchId() {
        return ++searchId;
    }

    public static int getSearchId() {
        return searchId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_search;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        searchInput = findViewById(R.id.search_input);
        clearView = findViewById(R.id.iv_clear);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        clearView.setOnClickListener(v -> searchInput.setText(""));
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also covers a hardware Enter key. Returning true consumes the event
                // even when nothing is searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String keyword = searchInput.getText().toString().trim();
                    // An empty box falls back to the hint set through setSearchHint; if both are
                    // empty, no search happens.
                    if (TextUtils.isEmpty(keyword) && searchInput.getHint() != null) {
                        keyword = searchInput.getHint().toString();
                    }
                    if (!TextUtils.isEmpty(keyword)) {
                        search("input", keyword);
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // The clear button follows the text even during search(), before the flag check.
                clearView.setVisibility(keyword.isEmpty() ? View.GONE : View.VISIBLE);
                if (searching) {
                    return;
                }
                if (keyword.isEmpty()) {
                    showHotWords();
                } else {
                    Bundle args = new Bundle();
                    args.putString("key_word", keyword);
                    show(ArchFragment.newInstance(args, SuggestFragment.class));
                }
            }
        });
        // Starts in the empty-box state before any text has changed.
        clearView.setVisibility(View.GONE);
        showHotWords();
    }

    @Override
    public void initData() {

    }

    private void showHotWords() {
        show(ArchFragment.newInstance(new Bundle(), HotWordHistoryFragment.class));
    }

    /**
     * Each call replaces the single fragment in the container. commitAllowingStateLoss lets this
     * run after the state is saved, but the change may then be lost on restore.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    public void setSearchHint(String hint) {
        searchInput.setHint(hint);
    }

    /**
     * Shows the results for keyword and keeps it in the history.
     *
     * @param source where the keyword came from (input, history, hot_word, suggest)
     */
    public void search(String source, String keyword) {
        // setText runs the text watcher synchronously, so the flag must be set around it;
        // otherwise typing the word in would first show suggestions.
        searching = true;
        searchInput.setText(keyword);
        // Puts the cursor after the filled-in word.
        searchInput.setSelection(searchInput.getText().length());
        searching = false;
        addHistory(keyword);
        Bundle args = new Bundle();
        args.putString("key_word", keyword);
        args.putString("source", source);
        show(ArchFragment.newInstance(args, SearchResultPagerFragment.class));
    }

    /**
     * Appends keyword to the saved history, moving it to the end when it is there already and
     * dropping the oldest past HISTORY_MAX.
     */
    static void addHistory(String keyword) {
        HistoryWordBean bean = null;
        // A missing or empty value leaves bean null, which becomes a fresh empty history.
        String json = SharedPrefsUtil.getString(HISTORY_KEY);
        if (!TextUtils.isEmpty(json)) {
            bean = JsonUtil.fromJson(json, HistoryWordBean.class);
        }
        if (bean == null) {
            bean = new HistoryWordBean();
        }
        // remove-then-add moves a repeated word to the end: history [a, b, c] searching b becomes
        // [a, c, b].
        bean.keywords.remove(keyword);
        bean.keywords.add(keyword);
        // Index 0 is the oldest word: a 21st entry drops the first one.
        while (bean.keywords.size() > HISTORY_MAX) {
            bean.keywords.remove(0);
        }
        SharedPrefsUtil.putString2(HISTORY_KEY, JsonUtil.toJson(bean));
    }
}
