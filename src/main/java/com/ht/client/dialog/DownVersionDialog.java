/*
 * Downloads a file while showing its progress. show() starts send(), which runs the transfer on
 * the shared thread pool and reports back through a main-thread Handler with PROGRESS, FINISH or
 * FAIL messages. The cancel button and any other cancel path set the volatile isCancel flag, which
 * the worker checks between reads. setDownUrl must be called before show(), because send() derives
 * the target file name from the URL.
 */
package com.ht.client.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ht.client.main.R;
import com.ht.client.util.LogUtil;
import com.ht.client.util.ThreadPoolFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description: 下载新版本,显示下载进度
 */
public class DownVersionDialog extends BaseTitleDialog {
	private static final int PROGRESS = 1;
	private static final int FINISH = 2;
	private static final int FAIL = 3;

	private ProgressBar pbDown;
	private TextView tvProgress;
	private Button btnCancel;
	private String downUrl;
	private File apkFile;
	/**
	 * This is written on the main thread and read by the worker thread, hence volatile.
	 */
	private volatile boolean isCancel = false;

	public DownVersionDialog(Context context) {
		super(context);
		// super here is BaseTitleDialog, so this layout goes into the content area under the
		// title.
		super.setContentView(R.layout.dialog_down_version);
		setTitle("下载新版本");
		pbDown = (ProgressBar) findViewById(R.id.pb_down);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	/**
	 * 显示时开始下载
	 */
	@Override
	public void show() {
		super.show();
		send();
	}

	/**
	 * 在后台下载downUrl的文件,保存到应用的外部文件目录
	 */
	@Override
	public void send() {
		// The file name is the URL's last path segment: ".../app/client.apk" gives "client.apk" in
		// the app's external files directory.
		apkFile = new File(getContext().getExternalFilesDir(null),
				downUrl.substring(downUrl.lastIndexOf('/') + 1));
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(downUrl)
							.openConnection();
					// This is -1 when the server sends no length, and then no progress messages
					// are posted.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[8192];
					int count = 0;
					int len;
					// The flag is tested before each read, so a cancel takes effect after at most
					// one more 8 KB buffer.
					while (!isCancel && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						if (total > 0) {
							// Long arithmetic keeps count * 100 from overflowing int on large
							// files; for example, 4,096,000 of 8,192,000 bytes gives 50.
							handler.obtainMessage(PROGRESS, (int) (count * 100L / total), 0)
									.sendToTarget();
						}
					}
					out.close();
					in.close();
					// A cancelled download leaves a partial file, so it is deleted and no FINISH
					// is sent.
					if (isCancel) {
						apkFile.delete();
					} else {
						handler.sendEmptyMessage(FINISH);
					}
				} catch (IOException e) {
					LogUtil.e("down fail:" + e);
					handler.sendEmptyMessage(FAIL);
				}
			}
		});
	}

	/**
	 * 取消或关闭:停止下载并关闭对话框
	 */
	@Override
	public void cancel() {
		// The flag is set before dismissing so the worker still stops after the dialog is gone.
		isCancel = true;
		dismiss();
	}

	/**
	 * Bound to the main looper, so the view updates run on the UI thread whichever thread posts
	 * the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS:
				pbDown.setProgress(msg.arg1);
				tvProgress.setText(msg.arg1 + "%");
				break;
			case FINISH:
				pbDown.setProgress(100);
				tvProgress.setText("下载完成:" + apkFile.getPath());
				btnCancel.setText("关闭");
				break;
			case FAIL:
				tvProgress.setText("下载失败");
				btnCancel.setText("关闭");
				break;
			}
		}
	};
}
