/*
 * Extends item tracking for search results with a click target, a source tag and a result id. A
 * click first sends the base item event; then ClickTracker reports a search-specific event. That
 * event is a subpage click credited to the parent result stored in the page info, or else a direct
 * result click. When a result id is present, ClickTracker also posts it to the feedback endpoint
 * on an IO thread. template() builds a bare instance that holds only source and target, and
 * setSearchTrackInfo copies those into real items.
 */
package com.lanrera.zxbook.base.stat;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiService;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SearchItemInfo extends ItemInfo {
    // The FROM_ values are meant for mTrackFrom, and the TO_ values below are meant for
    // mItemTarget.
    public static final String FROM_BOOK_EXACT = "book_exact";
    public static final String FROM_BOOK_NORMAL = "book_normal";
    public static final String FROM_AUTHOR = "author";

    public static final String FROM_CATEGORY_LIST = "category_list";
    public static final String FROM_ONE_ROW_FOUR_COL = "one_row_four_col";
    public static final String FROM_FREE_LIST = "free_list";
    public static final String FROM_BOOK_LOCAL = "book_local";

    public static final String TO_SHELF = "shelf";
    public static final String TO_READER = "reader";
    public static final String TO_AUTHOR = "author";
    public static final String TO_BOOKLIST = "booklist";
    public static final String TO_DETAIL = "detail";

    String mItemTarget;
    String mTrackFrom;
    // Kept separate from the inherited resultId: the six-argument constructor sets both, but the
    // setters change only this field, and this field is what click reporting reads.
    String mResultId;

    // Used only by template(). It leaves moduleInfo null, so a template must not be clicked or
    // asked for its search id.
    private SearchItemInfo() {
    }

    public SearchItemInfo(ModuleInfo moduleInfo, long id, String name, int position) {
        super(moduleInfo, id, name, position);
    }

    public SearchItemInfo(ModuleInfo moduleInfo, long id, String name, int position, String itemType) {
        super(moduleInfo, id, name, position, itemType);
    }

    public SearchItemInfo(ModuleInfo moduleInfo, long id, String name, int position, String itemType, String resultId) {
        super(moduleInfo, id, name, position, itemType, resultId);
        mResultId = resultId;
    }

    public static SearchItemInfo template(String from, String target) {
        SearchItemInfo template = new SearchItemInfo();
        template.mItemTarget = target;
        template.mTrackFrom = from;
        return template;
    }

    // Reads through moduleInfo into the shared page info, so moduleInfo must be set.
    public int getSearchId() {
        return moduleInfo.mStatPageInfo.getSearchId();
    }

    public void setResultId(String resultId) {
        mResultId = resultId;
    }

    public void setItemTarget(String itemTarget) {
        mItemTarget = itemTarget;
    }

    public void setTrackFrom(String trackFrom) {
        mTrackFrom = trackFrom;
    }

    public void setSearchTrackInfo(String resultId, String itemTarget, String trackFrom) {
        mResultId = resultId;
        mItemTarget = itemTarget;
        mTrackFrom = trackFrom;
    }

    // A null template leaves target and source unchanged, while the result id is still replaced.
    public void setSearchTrackInfo(String resultId, SearchItemInfo template) {
        mResultId = resultId;
        if (template != null) {
            mItemTarget = template.mItemTarget;
            mTrackFrom = template.mTrackFrom;
        }
    }

    @Override
    public void clicked() {
        // Uses the stored mItemTarget in place of the base default "detail".
        clicked("item_click", mItemTarget);
    }

    @Override
    public void clicked(String event, String target) {
        // The generic item event is sent before the search report.
        super.clicked(event, target);

        ClickTracker.reportClick(this, target);
    }

    public static class ClickTracker {
        /**
         * The parent branch wins when the page carries a parent with a nonzero search id. For
         * example, a parent with search id 15 and a clicked item with id 42 send search_id "15"
         * and book_id "42". Otherwise, an item whose own page search id is, say, 9 sends
         * "search_result_item_click_v2". When both ids are 0, no event is forwarded.
         */
        public static void reportClick(SearchItemInfo info, String target) {
            SearchItemInfo parentInfo = info.moduleInfo.mStatPageInfo.getParentInfo();
            if (parentInfo != null && parentInfo.getSearchId() != 0) {
                Log.i("SearchItemInfo", "click: sub: " + parentInfo.getSearchId()
                        + ", keyword: " + parentInfo.moduleInfo.mStatPageInfo.getKeyword()
                        + ", parent_id: " + parentInfo.id
                        + ", id: " + info.id
                        + ", parent_target: " + parentInfo.mItemTarget
                        + ", parent_trackfrom: " + parentInfo.mTrackFrom
                        + ", parent_resultId: " + parentInfo.mResultId
                );

                HashMap<String, String> extras = new HashMap<>();
                extras.put("search_id", String.valueOf(parentInfo.getSearchId()));
                extras.put("search_key_word", parentInfo.moduleInfo.mStatPageInfo.getKeyword());
                extras.put("parent_id", String.valueOf(parentInfo.id));
                extras.put("book_id", String.valueOf(info.id));
                extras.put("parent_target", parentInfo.mItemTarget);
                extras.put("parent_from", parentInfo.mTrackFrom);
                StatsUtils.putIfNotEmpty(extras, "result_id", parentInfo.mResultId);

                StatsUtils.EventForwarder.forwardEvent("search_result_subpage_click",
                        parentInfo.getPageName(), extras);
            } else if (info.getSearchId() != 0) {
                Log.i("SearchItemInfo", "clicked: searchId: " + info.getSearchId()
                        + ", keyword: " + info.moduleInfo.mStatPageInfo.getKeyword()
                        + ", id: " + info.id
                        + ", searchTarget: " + target
                        + ", mTrackFrom: " + info.mTrackFrom
                        + ", mResultId: " + info.mResultId
                );

                HashMap<String, String> extras = new HashMap<>();
                extras.put("search_id", String.valueOf(info.getSearchId()));
                extras.put("search_key_word", info.moduleInfo.mStatPageInfo.getKeyword());
                // The "target" key takes mItemTarget; the target argument appears only in the log
                // line above.
                extras.put("target", info.mItemTarget);
                extras.put("from", info.mTrackFrom);
                extras.put("id", String.valueOf(info.id));
                StatsUtils.putIfNotEmpty(extras, "result_id", info.mResultId);

                StatsUtils.EventForwarder.forwardEvent("search_result_item_click_v2",
                        info.getPageName(), extras);
            }
            // Runs whichever branch ran above, or none, and uses the clicked item's own result id,
            // never the parent's.
            if (!TextUtils.isEmpty(info.mResultId)) {
                // The blocking call inside map runs on the IO scheduler. doOnError logs the
                // failure, and the empty error callback keeps it from reaching RxJava's global
                // handler. No Disposable is kept, so the request cannot be cancelled.
                Observable.just(info.mResultId)
                        .map(ClickTracker::requestTrack)
                        .doOnError(ClickTracker::logError)
                        .subscribeOn(Schedulers.io())
                        .subscribe(result -> { }, throwable -> { });
            }
        }

        /**
         * Creates the TrackApi proxy through the factory on every call.
         */
        private static HttpResultBean requestTrack(String resultId) throws Exception {
            return ApiServiceFactory.getInstance().create(TrackApi.class).trackResultId(resultId);
        }

        private static void logError(Throwable throwable) throws Exception {
            Logger.e("SearchItemInfo", "accept: ", throwable);
        }
    }

    @ApiService
    public interface TrackApi {
        @FormUrlEncoded
        @POST("http://stats.example/system/search/feedback")
        HttpResultBean<JsonElement> trackResultId(@Field("resultId") String resultId);
    }
}
