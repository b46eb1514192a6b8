/*
 * Connects PhoneGrantFragment's five view fields to views found by id in a given root view, and
 * clears them again on unbind. The constructor throws if any id is missing or has the wrong type.
 * unbind may run only once: a second call throws because target is already null.
 */
package com.lanrera.zxbook.user.account.phone;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class PhoneGrantFragment_ViewBinding implements Unbinder {
  private PhoneGrantFragment target;

  public PhoneGrantFragment_ViewBinding(PhoneGrantFragment target, View source) {
    this.target = target;

    target.btnPhoneLogin = Utils.findRequiredViewAsType(source, R.id.btn_phone_login, "field 'btnPhoneLogin'", TextView.class);
    target.etInputPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_input_phone_num, "field 'etInputPhoneNum'", EditText.class);
    target.etInputVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_input_verify_code, "field 'etInputVerifyCode'", EditText.class);
    target.btnGetVerityCode = Utils.findRequiredViewAsType(source, R.id.btn_get_verity_code, "field 'btnGetVerityCode'", TextView.class);
    target.tipEnterRightNum = Utils.findRequiredViewAsType(source, R.id.tip_enter_right_num, "field 'tipEnterRightNum'", TextView.class);
  }

  @Override
  public void unbind() {
    PhoneGrantFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeated unbind hits the check above instead of clearing again.
    this.target = null;

    target.btnPhoneLogin = null;
    target.etInputPhoneNum = null;
    target.etInputVerifyCode = null;
    target.btnGetVerityCode = null;
    target.tipEnterRightNum = null;
  }
}
