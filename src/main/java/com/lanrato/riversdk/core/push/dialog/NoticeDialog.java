/*
 * Builds a prompt entirely in code, laid out as a vertical column of icon, title, text and a
 * full-width button. Content comes from a DialogInfo. Pressing the button dismisses the dialog and
 * calls onConfirm. Back or a touch outside cancels it, and the cancel listener then calls
 * onCancel. Only one of the two callbacks runs per use, because dismiss alone does not trigger the
 * cancel listener. The view fields of DialogInfo are read once in onCreate, so they must be set
 * before the dialog is first shown.
 */
package com.lanrato.riversdk.core.push.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.core.callback.ConfirmCallback;

/**
 * Prompt with an icon, a title, a text and one button in the theme colour. The button confirms,
 * back or a touch outside cancels. The callback is read from DialogInfo when the user acts, so it
 * may be set after the dialog is built.
 */
public class NoticeDialog extends Dialog {
    private final DialogInfo dialogInfo;

    public NoticeDialog(Context context, DialogInfo dialogInfo) {
        super(context);
        this.dialogInfo = dialogInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set, because Android rejects window features requested
        // after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px, used for the outer
        // padding and the gaps between views.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(dialogInfo.icon);
        root.addView(icon);

        TextView title = new TextView(context);
        title.setText(dialogInfo.title);
        title.setTextSize(18);
        // themeColor tints both the title text and the button background.
        title.setTextColor(dialogInfo.themeColor);
        title.setPadding(0, padding, 0, padding);
        root.addView(title);

        TextView content = new TextView(context);
        content.setText(dialogInfo.content);
        content.setPadding(0, 0, 0, padding);
        root.addView(content);

        Button button = new Button(context);
        button.setText(dialogInfo.buttonText);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(dialogInfo.themeColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a callback that opens
                // another dialog does not stack on top of this one.
                dismiss();
                if (dialogInfo.confirmCallback != null) {
                    dialogInfo.confirmCallback.onConfirm();
                }
            }
        });
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // Touching outside the dialog counts as a cancel, just like back, and so reaches the
        // cancel listener.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The callback may be null; in that case a cancel just closes the dialog.
                if (dialogInfo.confirmCallback != null) {
                    dialogInfo.confirmCallback.onCancel();
                }
            }
        });
    }

    /**
     * Mutable holder of the dialog's content. The text, icon and colour are applied once, when the
     * dialog is created. The callback is looked up each time the user acts.
     */
    public static class DialogInfo {
        public String title;
        public String content;
        public String buttonText;
        public Drawable icon;
        public int themeColor;
        public ConfirmCallback confirmCallback;
    }
}
