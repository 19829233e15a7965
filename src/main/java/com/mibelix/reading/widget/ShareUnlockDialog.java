/*
 * A dialog that shows, from the given data bean, how many share unlocks remain, and passes taps on
 * its share and buy-VIP images to one outside listener. setShareData must be called before the
 * dialog is first shown, because onCreate reads shareData only once. The listener is looked up
 * again at each tap, so it may be set or replaced at any time.
 */
package com.mibelix.reading.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.model.BookIsUnlockModel;

/**
 * Offers to unlock a book by sharing it (R.id.iv_share), with the shares left, or to buy VIP
 * (R.id.iv_buy_vip). A tap goes to the listener.
 */
public class ShareUnlockDialog extends Dialog implements View.OnClickListener {

    private BookIsUnlockModel.DataBean shareData;
    private View.OnClickListener onClickListener;

    public ShareUnlockDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
    }

    public void setShareData(BookIsUnlockModel.DataBean shareData) {
        this.shareData = shareData;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_unlock);
        setCanceledOnTouchOutside(true);
        // Without data, the count view keeps the text from the layout, and nothing fails.
        if (shareData != null) {
            TextView tvShareCount = findViewById(R.id.tv_share_count);
            tvShareCount.setText("分享解锁(剩" + shareData.getCount_left() + "次)");
        }
        findViewById(R.id.iv_buy_vip).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener a tap does nothing, and the dialog never dismisses itself on a tap.
        // Closing it is up to the listener or a touch outside.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }
}
