/*
 * Downloads an APK from a set URL on a background thread while a dialog shows percent progress,
 * then opens the package installer on the saved file. show(boolean) resets the progress and starts
 * the download Runnable. The Runnable writes into a folder on external storage and posts LoadState
 * codes to mHandler, which updates the text and bar and calls DownloadListener. dismiss sets
 * cancelUpdate, which the copy loop checks after each chunk. setUrl must be called before show,
 * since run reads url when the thread starts.
 */
package com.braledex.douyu.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.global.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadDialog extends Dialog {

	private static final String APK_NAME = "douyu.apk";
	private static final String FILE_NAME = "douyu";
	private Context context;
	private View v;
	private TextView contentTxt;
	private ProgressBar loadPro;
	private String url;
	/**
	 * Written by the download thread and read by mHandler each time a LOADING message arrives.
	 */
	private int progress;
	private boolean cancelUpdate;
	private DownloadListener downloadListener;
	/**
	 * Set by the download thread to the external storage root plus the douyu folder, and read by
	 * installApk when FINISH arrives.
	 */
	private String mSavePath;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.LoadState.LOADING:
				System.out.println("当前更新进度：" + progress);
				contentTxt.setText(progress + "%");
				loadPro.setProgress(progress);
				break;
			case Constant.LoadState.FINISH:
				/** 下载完成监听器 */
				if (downloadListener != null) {
					downloadListener.onDownloadComplete();
				}
				installApk();
				break;
			case Constant.LoadState.FAIL:
				/** 下载失败监听器 */
				if (downloadListener != null) {
					downloadListener.onDownloadFail();
				}
				break;
			case Constant.LoadState.NOT_SDCARD:
				if (downloadListener != null) {
					downloadListener.onNotFindSDcard();
				}
				break;
			case Constant.LoadState.CANCEL:
				if (downloadListener != null) {
					downloadListener.onDownloadCancel();
				}
				break;
			}
		};
	};

	public DownloadDialog(Context context) {
		this(context, R.style.myDialog);
	}

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		v = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
		setContentView(v,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentTxt = (TextView) findViewById(R.id.dialog_content_txt);
		loadPro = (ProgressBar) findViewById(R.id.load_pro);
		loadPro.setProgress(0);
	}

	public void setMsg(String msg) {
		contentTxt.setText(msg);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(boolean cancelable) {
		setCancelable(cancelable);
		// Resetting the flag lets a dialog that was dismissed earlier run another download.
		cancelUpdate = false;
		progress = 0;
		contentTxt.setText("0%");
		loadPro.setProgress(0);
		new Thread(download).start();
		show();
	}

	@Override
	public void dismiss() {
		// While a download is running, any dismissal stops the copy loop after its current chunk
		// and leads to a CANCEL message. This includes a back-press cancel when the dialog is
		// cancelable.
		cancelUpdate = true;
		super.dismiss();
	}

	private void installApk() {
		File apkfile = new File(mSavePath, APK_NAME);
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(i);
		}
	}

	private Runnable download = new Runnable() {

		@Override
		public void run() {
			try {
				// Without mounted external storage nothing is downloaded and NOT_SDCARD is posted
				// instead.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + FILE_NAME;
					URL url = new URL(DownloadDialog.this.url);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					if (!file.exists()) {
						// mkdir creates a single folder level directly under the storage root.
						file.mkdir();
					}
					String apkFile = mSavePath + "/" + APK_NAME;
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[1024];
					int count = 0;
					int count_read = 0;
					do {
						count_read = is.read(buf);
						if (count_read > 0) count += count_read;
						// Example: after 512000 of 2048000 bytes, the progress is (512000 /
						// 2048000) * 100 = 25.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(Constant.LoadState.LOADING);
						// A read of zero or less marks the end of the stream, so FINISH is posted
						// and the loop exits without writing.
						if (count_read <= 0) {
							mHandler.sendEmptyMessage(Constant.LoadState.FINISH);
							break;
						}
						fos.write(buf, 0, count_read);
					} while (!cancelUpdate);
					if (cancelUpdate) {
						mHandler.sendEmptyMessage(Constant.LoadState.CANCEL);
					}
					fos.close();
					is.close();
				} else {
					mHandler.sendEmptyMessage(Constant.LoadState.NOT_SDCARD);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Constant.LoadState.FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Constant.LoadState.FAIL);
			}
		}
	};

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public interface DownloadListener {
		public void onDownloadComplete();

		public void onDownloadFail();

		public void onDownloadCancel();

		public void onNotFindSDcard();
	}
}
