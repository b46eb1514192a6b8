/*
 * Contract between the recharge plan screens and their presenter: the presenter holds the view
 * from construction and calls its methods to show channels and plans, end loading, set a result
 * and close.
 */
package com.lanrera.zxbook.user.recharge;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * The recharge plan screens and their presenter.
 */
public interface RechargePlanContract {

    interface RechargeView {
        Context getContext();

        void showPayChannels(List<RechargeItem> channels);

        void showRechargePlanItems(List<RechargePlanItem> items);

        void hideLoading();

        /**
         * setResult and finish have the same signatures as Activity's own methods, so an activity
         * fulfils them without extra code.
         */
        void setResult(int resultCode, Intent data);

        void finish();

        void finishPage();
    }

    abstract class Presenter {
        protected RechargeView view;

        public Presenter(RechargeView view) {
            this.view = view;
        }

        abstract void loadPayChannels();

        abstract void loadRechargePlans();

        abstract void startRecharge(RechargeItem rechargeItem, RechargePlanItem currentRechargePlan, int entrance);
    }
}
