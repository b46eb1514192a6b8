/*
 * A full-screen DialogFragment that shows the free-read reward image and its expiry time, read
 * from a FreeReadInfoBean passed in its arguments. Pressing the add button hands the bean to the
 * listener set through setOnClickListener and then closes the dialog; the close button only closes
 * it. show and dismiss are overridden so that opening is skipped once the fragment manager has
 * saved state, and closing goes through dismissAllowingStateLoss.
 */
package com.lanrera.zxbook.reader.welfare;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;

public class FreeReadFloatDialog extends DialogFragment {

    private FreeReadInfoBean info;
    private ImageView welfareImage,closeButton;
    private TextView timeText;
    private TextView addButton;
    /**
     * Not kept in the arguments, so after the fragment is recreated it is null and the add button
     * only dismisses.
     */
    private OnAddClickListener clickListener;

    public void setOnClickListener(OnAddClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it happens in
        // onCreate.
        setStyle(STYLE_NO_TITLE,R.style.Zx_recommendDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.zx_layout_free_read_float_dialog,container,false);

        welfareImage = dialogView.findViewById(R.id.img_welfare);
        closeButton = dialogView.findViewById(R.id.iv_close);
        timeText = dialogView.findViewById(R.id.tv_time);
        addButton = dialogView.findViewById(R.id.tv_add);

        return dialogView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // By this point the dialog exists; a transparent background plus MATCH_PARENT lets the
        // layout draw its own content over a 0.4 dim.
        Window window = getDialog().getWindow();
        if(window != null){
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.dimAmount = 0.4f;
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.Zx_recommend_float_anmi_style);
        }
        // Touches outside do not close it; the buttons or the back key do.
        getDialog().setCanceledOnTouchOutside(false);

        Bundle args = getArguments();
        // Without arguments or a bean there is nothing to show, so the dialog closes itself.
        if(args == null) {
            Logger.e("FreeReadFloatDialog","onViewCreated: args null!");
            dismiss();
            return;
        }
        FreeReadInfoBean infoBean = args.getParcelable("bean");
        if(infoBean == null) {
            Logger.e("FreeReadFloatDialog","onViewCreated: data null!!!");
            dismiss();
            return;
        }
        info = infoBean;
        // A missing windowVo or windowContent throws here; the exception is caught so the buttons
        // below still get wired.
        try{
            ImageUtils.loadImage(welfareImage, info.windowVo.windowContent.img);
            // endTime goes through DateUtils with a year-month-day hour:minute:second pattern.
            String dateString = DateUtils.stampToDate(info.endTime,"yyyy年MM月dd日 HH:mm:ss");
            timeText.setText("有效期至:" + dateString);
        } catch (Exception e) {
            Logger.e("FreeReadFloatDialog", "load view error : " + e);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null){
                        // Passes the bean read from the arguments, then dismisses whether or not a
                        // listener exists.
                        clickListener.onAddClick(info);
                    }
                    dismiss();
                }
            });
        closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
    }

    @Override
    public void show(FragmentManager manager,String tag) {
        // After state is saved the dialog is skipped rather than shown, and the caller is not
        // told.
        if(manager.isStateSaved()){
            Logger.d("FreeReadFloatDialog", "show: isStateSaved = true");
            return;
        }
        try {
            // Like DialogFragment.show but committed with commitAllowingStateLoss; exceptions from
            // the transaction are only logged.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this,tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.w("FreeReadFloatDialog","show error" + e);
        }
    }

    @Override
    public void dismiss() {
        // Every close path, the buttons and the missing-data cases, goes through here and
        // tolerates saved state.
        dismissAllowingStateLoss();
    }

    /**
     * FreeReadDialogHelper implements this to start the claim.
     */
    public interface OnAddClickListener {

        void onAddClick(FreeReadInfoBean bean);

    }
}
