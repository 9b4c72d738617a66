/*
 * Builds a themed dialog whose body sits in a scroll area under a title: either a view the caller
 * supplies or, when there is none, a white text view with the message. The setters only store the
 * title, message, icon, height and button settings, and onCreate reads them, so they must be
 * called before the dialog is first shown. Positive and negative buttons are made only when their
 * names are non-empty. They join any buttons passed to addButton and share the bar width equally.
 * The public close flag lets the confirm listener keep the dialog open.
 */
package com.dradatro.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradatro.framework.base.GlobalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义View的Dialog
 */
public class CustomDialog extends Dialog {

    /**
     * 对话框标题
     */
    private String title;
    /**
     * 确定按钮文字内容
     */
    private String confirmButtonName;
    /**
     * 取消按钮文字内容
     */
    private String cancelButtonName;

    /**
     * 确定按钮监听器
     */
    private View.OnClickListener confirmListener;

    /**
     * 取消按钮监听器
     */
    private View.OnClickListener cancelListener;

    /**
     * 对话框文字信息
     */
    private String message;
    /**
     * 标题图像
     */
    private int iconId;
    private LinearLayout confirm_layout;
    private Button confirm_positiveButton;
    private Button confirm_negativeButton;
    private LinearLayout confirm_buttonBar;
    private ScrollView confirm_scroll;
    /**
     * Body content. It stays null until a constructor supplies it or onCreate puts the message
     * text view in its place.
     */
    private View view;
    /**
     * Screen width in pixels, read at construction and used for the dialog's minimum width.
     */
    private int width;
    /**
     * Scroll area height in pixels. Zero or less keeps the layout's own height.
     */
    private int height;
    private int displayHeight = 0;
    /**
     * Buttons appear in insertion order: any added through addButton before creation come first,
     * then the positive and negative buttons that onCreate appends.
     */
    private List<Button> buttonList = new ArrayList<Button>();
    /**
     * 点击"确定"按钮后是否可以关闭
     */
    public boolean close = true;

    /**
     * The screen size is read only here, so width and displayHeight keep their construction-time
     * values.
     */
    public CustomDialog(Context context) {
        super(context, GlobalInfo.getResourceId("confirm_dialog", "style"));
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        width = display.getWidth();
        displayHeight = display.getHeight();
    }

    /**
     * With a custom view the body is capped at 70 percent of screen height. For example, a
     * 1280-pixel display gives an 896-pixel scroll area.
     */
    public CustomDialog(Context context, View view) {
        this(context);
        this.view = view;
        // 调用更改高度方法，设置对话框的高度
        setDescHeight((int) (displayHeight * 0.7));
    }

    /**
     * The layout is inflated with no parent, so root layout params from the XML are not applied
     * before it is added to the scroll view.
     */
    public CustomDialog(Context context, int layoutResId) {
        this(context, LayoutInflater.from(context).inflate(layoutResId, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GlobalInfo.getResourceId("sys_dialog", "layout"));
        TextView confirm_title = (TextView) findViewById(GlobalInfo.getResourceId("dialog_title", "id"));
        // A zero id means no icon was set. A set icon is drawn at a fixed 46 by 46 pixels to the
        // left of the title text.
        if (iconId != 0) {
            Drawable icon = getContext().getResources().getDrawable(iconId);
            icon.setBounds(0, 0, 46, 46);
            confirm_title.setCompoundDrawables(icon, null, null, null);
        }
        if (view == null) {
            TextView confirm_message = new TextView(getContext());
            confirm_message.setVisibility(View.VISIBLE);
            confirm_message.setTextColor(Color.WHITE);
            confirm_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            confirm_message.setPadding(10, 10, 10, 10);
            confirm_message.setText(message);
            confirm_message.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = confirm_message;
        }

        confirm_buttonBar = (LinearLayout) findViewById(GlobalInfo.getResourceId("dialog_buttonBar", "id"));
        confirm_layout = (LinearLayout) findViewById(GlobalInfo.getResourceId("dialog_layout", "id"));
        confirm_scroll = (ScrollView) findViewById(GlobalInfo.getResourceId("dialog_scroll", "id"));
        // A null or empty name skips the button entirely, so its listener is never called.
        if (!TextUtils.isEmpty(confirmButtonName)) {
            confirm_positiveButton = new Button(getContext());
            confirm_positiveButton.setText(confirmButtonName);
            confirm_positiveButton.setOnClickListener(new View.OnClickListener() {
                // Because close is reset before the listener runs, the dialog stays open only if
                // the listener sets close to false during this click.
                public void onClick(View v) {
                    // 默认点击后关闭，监听器可将其置为false以阻止关闭
                    close = true;

                    // 点击确定按钮响应事件
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }

                    // 检测是否可以被关闭
                    if (close) {
                        dismiss();
                    }
                }
            });
            // 添加按钮
            buttonList.add(confirm_positiveButton);
        }

        if (!TextUtils.isEmpty(cancelButtonName)) {
            confirm_negativeButton = new Button(getContext());
            confirm_negativeButton.setText(cancelButtonName);
            confirm_negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    // The negative button always dismisses the dialog, after its listener returns.
                    dismiss();
                }
            });
            // 添加按钮
            buttonList.add(confirm_negativeButton);
        }

        // Minimum width is the screen width minus a seventh of it in integer math. For example,
        // 720 minus 102 gives 618 pixels.
        confirm_layout.setMinimumWidth(width - width / 7);
        confirm_title.setText(title);
        confirm_scroll.addView(view);
        // Only a positive height replaces the scroll area's layout height.
        if (height > 0) {
            confirm_scroll.getLayoutParams().height = height;
            // 设置按钮到底
            confirm_scroll.setFillViewport(true);
        }

        // Each button gets wrap_content width and weight 1, so spare bar width is split equally
        // among them.
        if (buttonList.size() > 0) {
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            buttonParams.weight = 1;
            for (Button button : buttonList) {
                confirm_buttonBar.addView(button, buttonParams);
            }
        }

    }

    /**
     * 为对话框添加按钮
     * 
     * @param button
     */
    public void addButton(Button button) {
        // Buttons reach the bar only in onCreate, so a button added after the dialog is created is
        // never shown. No dismiss is wired for it, so it keeps whatever listener the caller set.
        buttonList.add(button);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Takes effect only if called before onCreate.
     */
    public void setDescHeight(int height) {
        this.height = height;
    }

    public void setTitleIcon(int resource) {
        this.iconId = resource;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The name and listener are read only in onCreate, so later calls don't change a dialog that
     * is already built.
     */
    public void setPositiveButton(String buttonName, android.view.View.OnClickListener listener) {
        this.confirmButtonName = buttonName;
        this.confirmListener = listener;
    }

    public void setNegativeButton(String buttonName, android.view.View.OnClickListener listener) {
        this.cancelButtonName = buttonName;
        this.cancelListener = listener;
    }

    /**
     * Null until onCreate has run.
     */
    public ScrollView getScrollView() {
        return confirm_scroll;
    }

    /**
     * Returns the custom view, or, once onCreate has run without one, the generated message view.
     */
    public View getView() {
        return view;
    }
}
