/*
 * Base for dialogs with a title bar. The constructor installs a shared frame layout, and the
 * overridden setContentView inflates a subclass layout into the frame's content area below the
 * title. Subclasses supply send() as their confirm action and get closing on an outside touch
 * through onTouchEvent.
 */
package com.ht.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ht.client.main.R;

/**
 * @Description: 带标题栏的对话框的父类,子布局放在标题下面
 */
public abstract class BaseTitleDialog extends Dialog {
	private TextView tvTitle;
	private FrameLayout flContent;

	public BaseTitleDialog(Context context) {
		super(context, R.style.UtilDialog);
		// This calls Dialog's own setContentView on purpose, because the override below uses
		// flContent, which is still null at this point.
		super.setContentView(R.layout.dialog_base);
		// Only a dialog that asks for it (setCanceledOnTouchOutside(true)) closes on an outside touch.
		setCanceledOnTouchOutside(false);
		tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		flContent = (FrameLayout) findViewById(R.id.fl_dialog_content);
	}

	/**
	 * 添加子布局到标题下面
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Clearing first means a second call replaces the content instead of stacking two layouts.
		flContent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, flContent);
	}

	/**
	 * 为标题设置文字
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * 确定操作,由子类实现
	 */
	public abstract void send();

	/**
	 * 点击外部时Dialog先调用cancel(),然后在这里关闭对话框
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent returns true only after it has cancelled the dialog for an outside
		// touch, which needs setCanceledOnTouchOutside(true).
		if (super.onTouchEvent(event)) {
			dismiss();
			return true;
		}
		return false;
	}
}
