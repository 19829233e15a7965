/*
 * Builds a loading dialog from the dialog_loading layout through a builder whose setters chain. By
 * default the builder shows the message 加载中... and blocks both back-key and outside-touch
 * cancellation. Each create call inflates a fresh view and returns a new dialog, so one builder
 * can produce several.
 */
package com.mibelix.reading.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibelix.reading.R;

/**
 * Dialog等待框
 *
 */
public class LoadMyDialog extends Dialog {

    public LoadMyDialog(Context context) {
        super(context);
    }

    /**
     * theme is a style resource; create passes R.style.CustomDialog.
     */
    public LoadMyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Dialog提示的message字符串
         */
        private String message = "加载中...";
        /**
         * When false, create hides the message view instead of setting its text, so message is
         * then ignored.
         */
        private boolean isShowMessage = true;

        /**
         * 是否可以通过back键取消，默认不能取消
         */
        private boolean isCancelable = false;
        /**
         * 是否可以对话框外点击取消，默认不可以
         */
        private boolean isCancelOutside = false;

        /**
         * context is used both to inflate the layout and as the dialog's own context.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置Dialog的提示message字符串
         *
         * @param message the message
         * @return LoadingDialog的Builder
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        /**
         * 设置是否可以通过back取消
         *
         * @param isCancelable the isCancelable
         * @return LoadingDialog的Builder
         */
        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * 设置是否可以对话框外点击取消
         *
         * @param isCancelOutside the isCancelOutside
         * @return LoadingDialog的Builder
         */
        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        /**
         * 创建Dialog
         */
        public LoadMyDialog create() {
            //通过LayoutInflater来加载一个xml的布局文件作为一个View对象
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            //使用自定义Dialog样式
            LoadMyDialog loadMyDialog = new LoadMyDialog(context, R.style.CustomDialog);
            TextView tipTextView = view.findViewById(R.id.tipTextView);
            //判断是否显示Message
            if(isShowMessage){
                //Dialog提示的message字符串信息
                tipTextView.setText(message);
            }else{
                // GONE rather than INVISIBLE, so the hidden text takes no space in the layout.
                tipTextView.setVisibility(View.GONE);
            }
            //将自定义布局设置进LoadingDialog
            loadMyDialog.setContentView(view);
            // Copies the builder's flags onto the dialog; later builder changes do not reach
            // dialogs already created.
            loadMyDialog.setCancelable(isCancelable);
            loadMyDialog.setCanceledOnTouchOutside(isCancelOutside);
            return loadMyDialog;
        }
    }
}
