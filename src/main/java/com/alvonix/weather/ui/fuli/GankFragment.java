/*
 * Fetches one page of Gank images and passes their URLs on to GirlService, using the paging and
 * loading state inherited from the base list fragment. The request runs on the IO scheduler and
 * its callbacks run on the main thread. A successful response moves currentPage forward, turns
 * each entry into a Girl holding only its URL, and records the batch size in sendCount. A failure
 * clears the loading flags and shows a snackbar whose retry button calls this method again.
 */
package com.alvonix.weather.ui.fuli;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.alvonix.weather.R;
import com.alvonix.weather.http.ApiFactory;
import com.alvonix.weather.http.response.BaseGankResponse;
import com.alvonix.weather.model.GankGirl;
import com.alvonix.weather.model.Girl;
import com.alvonix.weather.service.GirlService;
import com.alvonix.weather.ui.base.BaseGirlsListFragment;
import com.alvonix.weather.utils.GSONUtils;
import com.obmevel.android.common.log.LOG;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// 干货妹子
public class GankFragment extends BaseGirlsListFragment {
    private static final String TAG = "GirlFragment";

    @Override
    protected void getGirlFromServer() {
        showRefreshing(true);
        // The subscription is kept in the inherited field, and the page number is sent as a
        // string. Results come back on the main thread so the view and Snackbar calls below run on
        // the UI thread.
        subscription = ApiFactory.getGankApi()
                .getGirl(String.valueOf(currentPage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseGankResponse<List<GankGirl>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LOG.e(TAG, "get girls failed: " + e);
                        isLoading = false;
                        showRefreshing(false);
                        // The snackbar stays up until it is dismissed or retried. The retry asks
                        // for the same page again because currentPage only changes in onNext.
                        Snackbar.make(getView(), "获取干货失败!", Snackbar.LENGTH_INDEFINITE)
                                .setAction("重试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getGirlFromServer();
                                    }
                                })
                                .setActionTextColor(getActivity().getResources().getColor(R.color.actionColor))
                                .show();
                    }

                    @Override
                    public void onNext(BaseGankResponse<List<GankGirl>> girlResponse) {
                        LOG.i(TAG, "get girls done: " + GSONUtils.toJsonSafe(girlResponse));
                        // The page moves on only after a successful response, so page 3 that fails
                        // is requested as 3 again on retry.
                        currentPage ++;
                        List<Girl> girls = new ArrayList<>();
                        for (GankGirl gankGirl : girlResponse.data) {
                            girls.add(new Girl(gankGirl.getUrl()));
                        }
                        // sendCount holds how many items went to the service for this batch, and
                        // receivedCount starts again from zero for it.
                        sendCount = girls.size();
                        receivedCount = 0;
                        // The fragment's class name is passed along with the list.
                        GirlService.start(getActivity(), getClass().getName(), girls);
                    }
                });
    }

    /**
     * Visibility changes do nothing for this fragment.
     */
    @Override
    protected void onUserVisibilityChanged(boolean currentVisibility) {
    }
}
