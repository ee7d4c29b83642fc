/*
 * Shows a non-cancelable consent prompt with an HTML message whose links can be tapped, and yes
 * and no buttons. A tap reports true or false to the listener, records the answer and dismisses;
 * dismiss() then drops the activity reference and the listener. On leaving the window, onCancelled
 * goes to the listener only if it is still set and no answer was recorded.
 */
package com.braleno.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.braleno.sdk.R;
import com.braleno.sdk.listeners.GdprDialogListener;

import java.lang.ref.WeakReference;

public class GdprDialog extends Dialog implements View.OnClickListener {

    /**
     * Weak so the dialog does not keep the activity alive; cleared by dismiss().
     */
    public WeakReference<Activity> activityRef;
    public Button yesButton;
    public Button noButton;
    private GdprDialogListener listener;
    private boolean answered = false;

    public GdprDialog(@NonNull Activity activity, final int theme) {
        super(activity, theme);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gdpr_dialog);

        String gdprMessage = getContext().getResources().getString(R.string.gdpr_consent_message);

        TextView mainContent = findViewById(R.id.mainContent);
        // fromHtml turns the resource markup into styled text, and LinkMovementMethod makes its
        // links respond to taps.
        mainContent.setText(Html.fromHtml(gdprMessage));
        mainContent.setMovementMethod(LinkMovementMethod.getInstance());

        this.yesButton = findViewById(R.id.btn_yes);
        this.noButton = findViewById(R.id.btn_no);

        this.yesButton.setOnClickListener(this);
        this.noButton.setOnClickListener(this);

        // Back presses and outside taps do not close it, so the dialog stays until a button is
        // tapped or dismiss() is called.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_yes) {
            if (listener != null)
                listener.onOptionSelected(true);
            // Marks the prompt answered, which keeps onDetachedFromWindow from reporting a cancel.
            answered = true;
            dismiss();
        } else if (id == R.id.btn_no) {
            if (listener != null)
                listener.onOptionSelected(false);
            answered = true;
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        activityRef = null;
        listener = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(listener != null && !answered) {
            listener.onCancelled();
        }
    }

    public void setListener(GdprDialogListener listener) {
        this.listener = listener;
    }
}
