/*
 * Shows a full-screen filter sheet with three single-choice groups (pay type, update state and
 * word count) and reports the choice through FilterChangeListener. onCreate inflates the layout,
 * binds the groups and wires two taps. A tap on the content root dismisses without reporting
 * anything. The confirm button reads each group's checked id, turns it into a label with
 * labelForRadioId, hands the three labels to the listener, dismisses, and then logs a stat event
 * with the same labels.
 */
package com.lanrera.zxbook.book.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.FeatureFlags;

import java.util.HashMap;
import java.util.Map;

public class SearchFilterDialog extends Dialog {
    private RadioGroup sizeGroup;
    private RadioGroup payGroup;
    private RadioGroup updateGroup;
    /**
     * Supplied by the constructor and called unconditionally in onConfirm, so callers must pass a
     * non-null listener.
     */
    private FilterChangeListener listener;

    public SearchFilterDialog(Context context, FilterChangeListener listener) {
        super(context, R.style.Zx_AppTheme_Dialog_FullScreen_SearchFilter);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zx_dialog_search_filter);
        sizeGroup = findViewById(R.id.rg_size);
        payGroup = findViewById(R.id.rg_pay_type);
        updateGroup = findViewById(R.id.rg_update_type);

        // Must run after the three findViewById calls above, since it walks sizeGroup's children.
        initRadioGroups();

        Window window = getWindow();
        if (window != null) {
            View v = window.findViewById(android.R.id.content);
            if (v != null) {
                // Taps on the content root that no clickable child consumes reach this handler,
                // which dismisses without reporting a choice.
                v.setOnClickListener(this::onOutsideClick);
            }
        }
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirm);

        if (!FeatureFlags.isOnlineEnabled()) {
            // The hidden pay group is still read in onConfirm, so whichever button is checked in
            // it still decides the pay label.
            payGroup.setVisibility(View.GONE);
        }
    }

    private void onOutsideClick(View view) {
        dismiss();
    }

    private void onConfirm(View view) {
        // The listener runs before dismiss, and the stat event is logged last with the same three
        // labels, so the reported values and the logged values always match.
        int payCheck = payGroup.getCheckedRadioButtonId();
        int updateCheck = updateGroup.getCheckedRadioButtonId();
        int sizeCheck = sizeGroup.getCheckedRadioButtonId();

        // getCheckedRadioButtonId returns -1 when nothing is checked; -1 matches no branch in
        // labelForRadioId and reaches the final return.
        String payValue = labelForRadioId(payCheck);
        String updateValue = labelForRadioId(updateCheck);
        String sizeValue = labelForRadioId(sizeCheck);
        listener.onFilterChange(payValue, updateValue, sizeValue);
        dismiss();

        StatsUtils.logAndDispatchEvent("click_search_result_filter_confirm",
                "search_result",
                buildStatParams(payValue, updateValue, sizeValue));
    }

    private Map<String, String> buildStatParams(String pay, String update, String size) {
        Map<String, String> params = new HashMap<>();
        params.put("pay", pay);
        params.put("update", update);
        // The size label is stored under the key words, while pay and update keep their own key
        // names.
        params.put("words", size);
        return params;
    }

    /**
     * Only rb_pay, rb_free_charge, rb_updating and rb_finished produce distinct labels (need_pay,
     * free, updating, finished); each "all" button, each size button and any unknown id return the
     * same value as the final fallback.
     */
    private String labelForRadioId(int id) {
        if (id == R.id.rb_pay_all) {
            return "";
        } else if (id == R.id.rb_pay) {
            return "need_pay";
        } else if (id == R.id.rb_free_charge) {
            return "free";
        } else if (id == R.id.rb_update_all) {
            return "";
        } else if (id == R.id.rb_updating) {
            return "updating";
        } else if (id == R.id.rb_finished) {
            return "finished";
        } else if (id == R.id.rb_size_all) {
            return "";
        } else if (id == R.id.rb_less_than_20w) {
            return "";
        } else if (id == R.id.rb_more_than_20w) {
            return "";
        } else if (id == R.id.rb_more_than_30w) {
            return "";
        } else if (id == R.id.rb_more_than_50w) {
            return "";
        } else if (id == R.id.rb_more_than_100w) {
            return "";
        } else if (id == R.id.rb_more_than_200w) {
            return "";
        }
        return "";
    }

    private void initRadioGroups() {
        // Only the size group gets this manual binding; the pay and update groups are left to
        // RadioGroup's built-in handling.
        bindGroup(sizeGroup);
    }

    private void bindGroup(RadioGroup rg) {
        bindGroupChildren(rg, rg);
    }

    // Walks nested layouts so that every radio button below the group checks itself in that group.
    private void bindGroupChildren(RadioGroup target, ViewGroup rg) {
        int childCount = rg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = rg.getChildAt(i);
            // ViewGroup is tested first, and RadioButton is not a ViewGroup, so the branches never
            // overlap and the recursion descends through any depth of wrappers.
            if (view instanceof ViewGroup) {
                bindGroupChildren(target, (ViewGroup) view);
            } else if (view instanceof RadioButton) {
                // RadioGroup only tracks radio buttons that are its direct children, so each
                // nested button routes its tap to target.check. check looks up the previous id
                // anywhere under the group and unchecks it, which keeps a single selection.
                view.setOnClickListener(v -> checkRadio(target, v));
                if (((RadioButton) view).isChecked()) {
                    // A button checked in the layout is registered with the group here, so
                    // getCheckedRadioButtonId reports it before any tap.
                    target.check(view.getId());
                }
            }
        }
    }

    private static void checkRadio(RadioGroup rg, View v) {
        rg.check(v.getId());
    }

    /**
     * SearchResultPagerFragment implements this and relays the three labels to whatever listener
     * it was given.
     */
    interface FilterChangeListener {
        void onFilterChange(String pay, String update, String size);
    }
}
