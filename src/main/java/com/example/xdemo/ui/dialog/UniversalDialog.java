/*
 * Provides a dialog built from a caller-supplied content view, assembled through the nested
 * Builder. The builder needs its content view first, because setMessage and the button setters
 * look up their views in it by id and wire them at once. create() then makes the dialog with the
 * Dialog style, attaches that view and copies the builder's cancelable flag. The dialog's
 * onKeyDown reads that flag, and setCancelable on the builder keeps the latest created dialog in
 * step.
 */
package com.example.xdemo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.xdemo.R;

public class UniversalDialog extends Dialog {

    /**
     * Set through the builder that creates this dialog.
     */
    private boolean cancelable = true;

    public UniversalDialog(Context context) {
        super(context);
    }

    public UniversalDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When not cancelable, every key-down event is reported as handled without reaching the
        // base class, so the back key cannot close the dialog; other keys are swallowed too.
        if (cancelable) {
            return super.onKeyDown(keyCode, event);
        }else {
            return true;
        }
    }

    public static class Builder{
        private Context mContext;
        private String title;
        private String message;
        private int messageResid;
        private String positiveButtonText;
        private String negativeButtonText;
        private int positiveButtonResid;
        private int negativeButtonResid;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        /**
         * The dialog from the latest create() call; the button click handlers read this field at
         * click time, so they pass that dialog to the listeners.
         */
        private UniversalDialog dialog;
        private boolean cancelable = true;

        private View contentView;
        private Button confirmButton;
        private Button cancelButton;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder(Context context, int layout) {
            this.mContext = context;
            this.contentView = LayoutInflater.from(context).inflate(layout, null);
        }

        public Builder(Context context, View layout) {
            this.mContext = context;
            this.contentView = layout;
        }


        public Builder setContentView(int layout){
            contentView = LayoutInflater.from(mContext).inflate(layout, null);
            return this;
        }

        public Builder setContentView(View layout){
            this.contentView = layout;
            return this;
        }

        public Builder setTitle(String s){
            title = s;
            return this;
        }

        /**
         * Needs a content view already set: the TextView with the given id is looked up in it and
         * filled immediately, so a later content view change does not carry the message over.
         */
        public Builder setMessage(String s, int id){
            message = s;
            messageResid = id;
            TextView textView = contentView.findViewById(id);
            textView.setText(s);
            return this;
        }

        public Builder setPositiveButton(String s, int id, OnClickListener listener){
            positiveButtonText = s;
            positiveButtonResid = id;
            positiveButtonClickListener = listener;
            // If the id is not in the content view, the text and listener are stored but no button
            // is shown or wired.
            this.confirmButton = contentView.findViewById(id);
            if (this.confirmButton!=null) {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(s);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            return this;
        }

        public Builder setNegativeButton(String s, int id, OnClickListener listener){
            negativeButtonText = s;
            negativeButtonResid = id;
            negativeButtonClickListener = listener;
            // Same lookup as the positive button; a missing id leaves nothing wired.
            this.cancelButton = contentView.findViewById(id);
            if (this.cancelButton!=null) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(s);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            return this;
        }

        /**
         * Each call builds a new dialog and replaces the stored one, reusing the same content
         * view.
         */
        public UniversalDialog create(){
            dialog = new UniversalDialog(mContext, R.style.Dialog);
            if (title!=null){
                dialog.setTitle(title);
            }
            dialog.setContentView(contentView);
            dialog.cancelable = cancelable;
            // Touching outside never closes it; back-key behaviour is governed separately by the
            // builder's cancelable flag.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * Not chained like the other setters; applies to the dialogs this builder creates,
         * including one already created.
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) {
                dialog.cancelable = cancelable;
            }
        }

        /**
         * Only hides a button found by setPositiveButton; before that, or if the id was missing,
         * it does nothing.
         */
        public void setPositiveButtonGone(){
            if (confirmButton!=null) {
                confirmButton.setVisibility(View.GONE);
            }
        }

        public void setNegativeButtonGone(){
            if (cancelButton!=null) {
                cancelButton.setVisibility(View.GONE);
            }
        }

        public View getContentView(){
            return contentView;
        }

        /**
         * Dismisses only the most recently created dialog and does nothing before create().
         */
        public void dismiss(){
            if (dialog!=null){
                dialog.dismiss();
            }
        }
    }
}
