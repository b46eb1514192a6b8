/*
 * Screen that hosts the book catalog. start packs the book id, chapter id, name, theme, path, word
 * count and source into the intent extras. onCreate copies the extras into fields. initViews wires
 * the title bar's back button to finish() and, on first creation only, adds a CatalogFragment to
 * R.id.root with those same values as its arguments.
 */
package com.lanrera.zxbook.book.catalog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

/**
 * 目录activity
 */
public class CatalogActivity extends SwipeBackActivity {
    private long bookId;
    /**
     * bookName is read from the intent and passed on to the fragment.
     */
    private String bookName;
    private long chapterId;
    private int source;
    private int catalogTheme;
    private String path;
    private int words;

    /**
     * Shorter form for callers without a path: it passes a null path and 0 words.
     */
    public static void start(Context context, long bookId, String bookName, long chapterId, int catalogTheme, int source) {
        start(context, bookId, bookName, chapterId, catalogTheme, null, 0, source);
    }

    public static void start(Context context, long bookId, String bookName, long chapterId, int catalogTheme, String path, int words, int source) {
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("catalogTheme", catalogTheme);
        intent.putExtra("path", path);
        intent.putExtra("words", words);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Defaults when an extra is absent: bookId 0, chapterId -1, source 0, catalogTheme 1,
        // words 0, and null for bookName and path.
        bookId = intent.getLongExtra("bookId", 0);
        bookName = intent.getStringExtra("bookName");
        chapterId = intent.getLongExtra("chapterId", -1);
        source = intent.getIntExtra("source", 0);
        catalogTheme = intent.getIntExtra("catalogTheme", 1);
        path = intent.getStringExtra("path");
        words = intent.getIntExtra("words", 0);
        // The fields are assigned before super.onCreate, so any hook the base class runs during
        // that call already sees them.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_catalog_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CommonTitleView titleView = findViewById(R.id.title_view);
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The keys match the intent extras, so the fragment reads the same names the activity was
        // started with.
        Bundle arguments = new Bundle();
        arguments.putLong("bookId", bookId);
        arguments.putLong("chapterId", chapterId);
        arguments.putString("bookName", bookName);
        arguments.putInt("source", source);
        arguments.putInt("catalogTheme", catalogTheme);
        arguments.putString("path", path);
        arguments.putInt("words", words);
        // State loss is allowed so the add does not throw if it runs after state has been saved. A
        // recreated activity keeps the fragment restored with it.
        if (savedInstanceState == null) {
            CatalogFragment fragment = ArchFragment.newInstance(arguments, CatalogFragment.class);
            getSupportFragmentManager().beginTransaction().add(R.id.root, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void initData() {

    }
}
