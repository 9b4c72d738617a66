/*
 * Shows download-style progress. Callers pass the total and current amounts in raw units, which
 * are scaled to K or M, and a handler redraws the bar, the amount text and the percentage. The
 * title, message and hide-negative flag are read in onCreate, so they must be set before the first
 * show. setMax must come before setProgress, because it picks the unit that setProgress divides
 * by. Progress set before onCreate is kept and drawn once the views exist.
 */
package com.dradatro.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradatro.framework.base.GlobalInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ProgressBarDialog extends Dialog {

    private TextView progress_title;
    private TextView progress_message;
    private ProgressBar mProgress;
    private TextView mProgressNumber;
    private TextView mProgressPercent;
    private Button cancelButton;

    // true表示不显示Negative按钮
    private boolean hideNegative;
    /**
     * Max and progress are stored already divided by unit.
     */
    private double dMax;
    private double dProgress;
    public static final int M = (1024 * 1024);
    public static final int K = 1024;
    /**
     * Chosen by setMax. setProgress divides by whatever unit is current at the time.
     */
    private int unit = K;
    private String title;
    private String message;
    private Handler mViewUpdateHandler;
    private View.OnClickListener cancelListener;
    /**
     * Last whole percent drawn. The views are redrawn only when the integer percent differs from
     * it.
     */
    private int lastPercent = 0;
    /**
     * Percent formatter for the default locale: 0.5 prints as 50%.
     */
    private static final NumberFormat nf = NumberFormat.getPercentInstance();

    /**
     * Up to two decimals with no trailing zeros: 3.0 prints as 3 and 1.256 as 1.26.
     */
    private static final DecimalFormat df = new DecimalFormat("###.##");

    public ProgressBarDialog(Context context) {
        super(context, GlobalInfo.getResourceId("confirm_dialog", "style"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GlobalInfo.getResourceId("sys_progress", "layout"));
        // The no-argument Handler binds to the looper of the thread running onCreate, so all
        // drawing happens on that thread.
        mViewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // For example, a max of 1,048,576 and progress of 524,288 give 1024 and 512 in K.
                // The percent is 0.5, the bar value 50 and the text "512/1024K", 50%.
                double percent = dProgress / dMax;
                if (lastPercent != (int) (percent * 100)) {
                    mProgress.setProgress((int) (percent * 100));
                    mProgressNumber.setText(new StringBuilder(String.valueOf(df.format(dProgress))).append("/")
                            .append(df.format(dMax)).append((unit == K) ? "K" : "M").toString());
                    mProgressPercent.setText(nf.format(percent));
                    lastPercent = (int) (percent * 100);
                }
            };
        };

        progress_title = (TextView) findViewById(GlobalInfo.getResourceId("confirm_title", "id"));
        mProgress = (ProgressBar) findViewById(GlobalInfo.getResourceId("progress", "id"));
        mProgressNumber = (TextView) findViewById(GlobalInfo.getResourceId("progress_number", "id"));
        mProgressPercent = (TextView) findViewById(GlobalInfo.getResourceId("progress_percent", "id"));
        progress_message = (TextView) findViewById(GlobalInfo.getResourceId("confirm_message", "id"));
        cancelButton = (Button) findViewById(GlobalInfo.getResourceId("confirm_negativeButton", "id"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                cancel();
            }
        });
        // The bar runs from 0 to 100, matching the integer percent the handler sets.
        mProgress.setMax(100);
        progress_title.setText(title);
        progress_message.setText(message);
        if (hideNegative) {
            cancelButton.setVisibility(View.GONE);
        }
        // Draws the starting state, including any progress set before the dialog was shown.
        onProgressChanged();
    }

    private void onProgressChanged() {
        // Before onCreate there is no handler yet; onCreate then draws the progress set so far.
        if (mViewUpdateHandler != null) {
            // Drawing is posted to the handler's thread rather than done in the caller's.
            mViewUpdateHandler.sendEmptyMessage(0);
        }
    }

    public double getDMax() {
        return dMax;
    }

    /**
     * 最大数据大小
     * 
     * @param max
     */
    public void setMax(double max) {
        // Only values strictly above M switch to megabytes. For example, 3,145,728 gives dMax 3
        // with unit M, while exactly 1,048,576 stays as 1024 K.
        if (max > M) {
            unit = M;
        } else {
            unit = K;
        }
        this.dMax = max / unit;
    }

    public void setProgress(double progress) {
        // For example, with unit M a progress of 2,097,152 is stored as 2.
        this.dProgress = progress / unit;
        onProgressChanged();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Takes effect only if called before the dialog is first shown.
     */
    public void hideNegativeButton() {
        hideNegative = true;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

}
