/*
 * Drives SearchActivity over the data BookTests.init prepares, checking which fragment sits in the
 * container and which item types its list holds. The cells helper turns a list into its item class
 * names, so BookTests.until can poll with contains or startsWith. The first case walks through hot
 * words, suggestions, results, an empty result and history. The second replays two suggestion
 * requests out of order by capturing the io scheduler's work.
 */
package com.lanrera.zxbook.book.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.book.search.items.SearchHistoryItem;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search: hot words, suggestions while typing, results (the weather build searches online only), history kept and cleared, no result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Test
    public void hotWordsSuggestionsResultsAndHistory() {
        BookTests.init();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        EditText input = activity.findViewById(R.id.search_input);
        FragmentManager fm = activity.getSupportFragmentManager();
        // Hot words load asynchronously, so the case polls until a hot word item is in the
        // container's list.
        BookTests.until(() -> cells(fm.findFragmentById(R.id.container)).contains("HotWordItem"));
        assertEquals("青云志", input.getHint().toString());
        // A gone state layout means neither a loading nor an empty view covers the hot words.
        assertEquals(View.GONE, fm.findFragmentById(R.id.container).getView().findViewById(R.id.state_layout).getVisibility());

        // A non-empty keyword swaps the container to SuggestFragment, which lists an author for
        // "林".
        input.setText("林");
        BookTests.until(() -> fm.findFragmentById(R.id.container) instanceof SuggestFragment
                && cells(fm.findFragmentById(R.id.container)).contains("SearchSuggestAuthor"));

        input.setText("青云志");
        // The search action puts a result pager in the container and records the keyword in the
        // history under HISTORY_KEY.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        BookTests.until(() -> cells(child(fm, ResultFragment.class)).contains("SearchResultBook"));
        assertTrue(SharedPrefsUtil.getString(SearchActivity.HISTORY_KEY).contains("青云志"));

        input.setText("没有这本书");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no books gives results that start with the empty item.
        BookTests.until(() -> cells(child(fm, ResultFragment.class)).startsWith("SearchEmptyItem"));

        input.setText("");
        // Clearing the input brings back the hot word fragment with a history section first. Item
        // 1 is that history item, and its list starts with the latest keyword.
        BookTests.until(() -> cells(fm.findFragmentById(R.id.container)).startsWith("TitleItem SearchHistoryItem TitleItem HotWordItem"));
        HotWordHistoryFragment hot = (HotWordHistoryFragment) fm.findFragmentById(R.id.container);
        SearchHistoryItem history = (SearchHistoryItem) hot.getAdapter().getItem(1);
        assertEquals("没有这本书", history.keywordList.get(0));
        // Removing the history drops its title and item at once, so the list then starts with the
        // hot words' title.
        hot.onClick(com.lanrera.zxbook.base.arch.ArchClickListener.Action.CHARGE_TO_SEARCH_HISTORY_REMOVE, history, 0);
        assertTrue(cells(hot).startsWith("TitleItem HotWordItem"));
    }

    @Test
    public void anOlderSuggestAnsweredLateLeavesTheNewerKeywordsSuggestions() {
        BookTests.init();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        ((EditText) activity.findViewById(R.id.search_input)).setText("林");
        BookTests.until(() -> fm.findFragmentById(R.id.container) instanceof SuggestFragment
                && cells(fm.findFragmentById(R.id.container)).contains("SearchSuggestAuthor"));
        SuggestFragment suggest = (SuggestFragment) fm.findFragmentById(R.id.container);

        // "林" asked again, then "青云" while it is pending; the network answers the newer one first
        List<Runnable> io = new ArrayList<>();
        // Every io task is added to the list instead of run. The handler is reset in finally so
        // later work uses the real io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        try {
            suggest.searchSuggest("林");
            suggest.searchSuggest("青云");
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Runs the captured tasks newest first, idling the main looper after each, so 青云's answer
        // is delivered before 林's late one. The list must then hold only the book suggestion.
        for (int i = io.size() - 1; i >= 0; i--) {
            io.get(i).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 青云's suggestion (the book 青云志), not 林's authors
        assertEquals("SearchSuggestWord", cells(suggest));
    }

    /**
     * Returns null while the container holds no pager or its view is not created, so polling
     * predicates stay false rather than throw. Otherwise it returns the pager's first child
     * fragment of the given type.
     */
    private static Fragment child(FragmentManager fm, Class<?> type) {
        Fragment pager = fm.findFragmentById(R.id.container);
        if (!(pager instanceof SearchResultPagerFragment) || pager.getView() == null) {
            return null;
        }
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns an empty string for anything but a RecyclerViewFragment with a created view.
     * Otherwise it joins the simple class names of the adapter's items with single spaces, for
     * example "TitleItem HotWordItem".
     */
    private static String cells(Fragment fragment) {
        if (!(fragment instanceof RecyclerViewFragment) || fragment.getView() == null) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (Object item : ((RecyclerViewFragment) fragment).getAdapter().getItems()) {
            names.add(item.getClass().getSimpleName());
        }
        return String.join(" ", names);
    }
}
