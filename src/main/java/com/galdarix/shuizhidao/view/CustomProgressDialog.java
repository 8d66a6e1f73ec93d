/*
 * A translucent waiting dialog that shows a message and dismisses itself once its window loses
 * focus. The constructors store the message and context, onCreate sets up a centered,
 * half-transparent window, and onStart writes the current message into the layout each time the
 * dialog is shown. The set…Task methods wrap Runnables as show, dismiss or timeout listeners.
 */
package com.galdarix.shuizhidao.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;

/**
 * 自定义等待Dialog
 */
public class CustomProgressDialog extends Dialog {
    /**
     * Copied into the text view on every onStart, so a message passed to setShowMsg takes effect
     * the next time the dialog is shown.
     */
    protected String mShowMsg;
    protected Context mContext;
    /**
     * Counts how many times onStart has run for this instance.
     */
    protected int mShowTimes;
    protected CustomProgressDialog.OnTimeOutListener mTimeOutListener;

    public CustomProgressDialog(Context context) {
        // Both shorter constructors use the Translucent_NoTitle style, and this one leaves the
        // message null.
        this(context, R.style.Translucent_NoTitle, null);
    }

    public CustomProgressDialog(Context context, String strMessage) {
        this(context, R.style.Translucent_NoTitle, strMessage);
    }

    public CustomProgressDialog(Context context, int theme, String strMessage) {
        super(context, theme);
        this.mShowMsg = strMessage;
        this.mContext = context;
    }

    public void setOnTimeOutListener(CustomProgressDialog.OnTimeOutListener listener) {
        this.mTimeOutListener = listener;
    }

    public void setShowMsg(String mShowMsg) {
        this.mShowMsg = mShowMsg;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.progress_dialog);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // A dim amount of 0 means nothing behind the dialog is shaded, while an alpha of 0.5 makes
        // the dialog itself half transparent.
        lp.dimAmount = 0.0F;
        lp.alpha = 0.5F;
        this.getWindow().setAttributes(lp);
        // FLAG_DIM_BEHIND takes its strength from the dimAmount set above.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    protected void onStart() {
        super.onStart();
        TextView tvMsg = (TextView)this.findViewById(R.id.id_tv_loadingmsg);
        // The null check keeps onStart from failing if the layout has no message view.
        if(tvMsg != null) {
            tvMsg.setText(this.mShowMsg);
        }

        ++this.mShowTimes;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus to another window dismisses the dialog, so it does not stay hidden under
        // other UI.
        if(!hasFocus) {
            this.dismiss();
        }

    }

    public void setDismissTask(final Runnable r) {
        // A Dialog holds one dismiss listener, so this replaces any listener set earlier; the
        // identity check runs r only for this dialog.
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if(CustomProgressDialog.this == dialog) {
                    r.run();
                }

            }
        });
    }

    public void setShowTask(final Runnable r) {
        // Replaces any earlier show listener and runs r once this dialog is shown.
        this.setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialog) {
                if(CustomProgressDialog.this == dialog) {
                    r.run();
                }

            }
        });
    }

    public void setTimeOutTask(final Runnable r) {
        // Replaces any earlier timeout listener with one that simply runs r.
        this.setOnTimeOutListener(new CustomProgressDialog.OnTimeOutListener() {
            public void onTimeOut() {
                r.run();
            }
        });
    }

    public interface OnTimeOutListener {
        void onTimeOut();
    }
}
