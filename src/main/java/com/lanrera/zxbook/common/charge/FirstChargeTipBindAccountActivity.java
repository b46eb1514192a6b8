/*
 * A screen that offers account binding during the first-charge prompt. Setup registers the holder
 * for ChargeTipBindItem, then adds a BindAccountItemsFragment in pop mode to the options
 * container. A close icon finishes the activity.
 */
package com.lanrera.zxbook.common.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.common.account.BindAccountItemsFragment;

public class FirstChargeTipBindAccountActivity extends ArchActivity {
    @BindView(R.id.iv_close)
    ImageView ivClose;

    public static void start(Context context) {
        Intent intent = new Intent(context, FirstChargeTipBindAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_first_charge_tip_bind_account;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // The mapping from ChargeTipBindItem to its layout and holder is registered before the
        // options fragment is added. This way the fragment's list can resolve a holder for charge
        // items when it builds its rows.
        ItemRegistry.getInstance().register(ChargeTipBindItem.class, R.layout.zx_item_account_bind, ChargeTipBindItemHolder.class);
        addOptionsFragment();
        initCloseListener();
    }

    private void addOptionsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager already restores the earlier
        // fragment into this container. Returning here prevents a second copy from being stacked
        // on top of it.
        if (fm.findFragmentById(R.id.bind_account_options) != null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The fragment receives its mode through the "type" argument; here it is set to
        // "type_pop".
        bundle.putString("type", "type_pop");
        BindAccountItemsFragment optionContainer = ArchFragment.newInstance(bundle, BindAccountItemsFragment.class);
        // Added only when the container does not already hold a restored fragment.
        fm.beginTransaction().add(R.id.bind_account_options, optionContainer).commit();
    }

    private void initCloseListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
