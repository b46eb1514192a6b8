/*
 * Outcomes ExitDialog reports after dismissing: two from its receive button, one from exit.
 */
package com.lanrera.zxbook.main.exit;

import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

public interface ExitListener {

    void onWindowReceive(RecommendDialogBean recommendDialogBean);

    void onReceive();

    void onExit();
}
