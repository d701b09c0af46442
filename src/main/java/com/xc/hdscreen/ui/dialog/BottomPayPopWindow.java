/*
 * Full-screen popup for choosing between two payment options and then confirming. Tapping an
 * option sets pay_choose on its own marker and pay_nchoose on the other, records the choice in
 * isWechat, and notifies the IChoosePayListener. The handler given for the pay-now view can then
 * read the choice through isWeChatPay. Tapping pay_bg closes the popup. setWechatListener must be
 * called before the user can tap an option, because both option handlers call the listener
 * directly.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ru.carcam.R;

/**
 * 支付底部弹出框
 */

public class BottomPayPopWindow extends PopupWindow {
    private static final String TAG = BottomPayPopWindow.class.getSimpleName();
    private View wechatPay;
    private View paypalPay;
    private View payBg;
    private View paypalChoose;
    private View wechatChoose;
    private View payNowText;
    private IChoosePayListener choosePayListener;
    /**
     * Starts false, so isWeChatPay reports false until the second option is tapped.
     */
    private boolean isWechat = false;
    public BottomPayPopWindow(Activity context){
        super(context);
        View mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pay_layout, null);
        paypalPay = mView.findViewById(R.id.paypal_pay);
        wechatPay = mView.findViewById(R.id.wechat_pay);
        payBg = mView.findViewById(R.id.pay_bg);
        paypalChoose = mView.findViewById(R.id.paypal_choose);
        wechatChoose = mView.findViewById(R.id.wechat_choose);
        payNowText = mView.findViewById(R.id.pay_now_text);

        paypalPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both markers are set on every tap, so only the tapped option ever shows as
                // chosen.
                wechatChoose.setBackgroundResource(R.drawable.pay_nchoose);
                paypalChoose.setBackgroundResource(R.drawable.pay_choose);
                isWechat = false;
                choosePayListener.isPaypalChoose();
            }
        });

        wechatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paypalChoose.setBackgroundResource(R.drawable.pay_nchoose);
                wechatChoose.setBackgroundResource(R.drawable.pay_choose);
                isWechat = true;
                choosePayListener.isWeChatChoose();
            }
        });

        payBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the popup without calling either choice callback.
                dismiss();
            }
        });
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup receive key events, so the back key dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.Animation);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
    }

    public boolean isWeChatPay() {
        return isWechat;
    }

    /**
     * The caller's handler usually reads isWeChatPay to learn which option was last tapped.
     */
    public void setPayNowTextOnClickLicener(View.OnClickListener listener){
        if (payNowText != null){
            payNowText.setOnClickListener(listener);
        }
    }

    public void setWechatListener(IChoosePayListener listener){
        this.choosePayListener = listener;
    }

    public interface IChoosePayListener {
        void isWeChatChoose();
        void isPaypalChoose();
    }

}
