/*
 * A search-result module that also keeps the list of result ids shown in it. On first exposure, it
 * forwards a "search_result_items_expose" event carrying those ids before the normal module
 * exposure runs.
 */
package com.lanrera.zxbook.base.stat;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SearchModuleInfo extends ModuleInfo {
    /**
     * addResultId appends and setResultIds replaces the whole list; duplicates are kept in both
     * cases.
     */
    public List<String> mResultIds = new ArrayList<>();

    public SearchModuleInfo(ModuleInfo moduleInfo) {
        super(moduleInfo);
    }

    public SearchModuleInfo(StatPageInfo statPageInfo, long id, String name, int position, String template) {
        super(statPageInfo, id, name, position, template);
    }

    public SearchModuleInfo(StatPageInfo statPageInfo, long id, String name, int position, String template, String[] resultIds) {
        super(statPageInfo, id, name, position, template);
        mResultIds.addAll(Arrays.asList(resultIds));
    }

    public void addResultId(String resultId) {
        mResultIds.add(resultId);
    }

    public void setResultIds(String[] resultIds) {
        mResultIds.clear();
        mResultIds.addAll(Arrays.asList(resultIds));
    }

    @Override
    public void exposed() {
        // Checked before super.exposed sets the flag. If the order were reversed, the flag would
        // already be true and the search report would never be sent.
        if (!hasExposed) {
            ExposeTracker.reportExposure(this);
        }

        super.exposed();
    }

    private static class ExposeTracker {
        private static void reportExposure(SearchModuleInfo info) {
            // Sends only when the page has a nonzero search id and at least one result id. The
            // whole list goes as one JsonUtil.toJson string under "result_ids".
            if (info.getSearchId() != 0 && info.mResultIds != null && !info.mResultIds.isEmpty()) {
                Logger.i("SearchModuleInfo", "exposed: mSearchId: " + info.getSearchId()
                        + ", mResultIds: " + info.mResultIds);

                HashMap<String, String> extras = new HashMap<>();
                extras.put("search_id", String.valueOf(info.getSearchId()));
                extras.put("search_key_word", info.mStatPageInfo.getKeyword());
                extras.put("result_ids", JsonUtil.toJson(info.mResultIds));
                StatsUtils.EventForwarder.forwardEvent("search_result_items_expose", info.getPageName(), extras);
            }
        }
    }
}
