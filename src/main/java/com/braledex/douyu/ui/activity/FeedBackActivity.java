/*
 * Sends free-text feedback along with the current user's phone to the server's User/feedback
 * address. The back button closes the screen, and the commit button calls commit. commit rejects
 * an empty field and otherwise posts the text. On a success code the text box is cleared and the
 * screen stays open, so the user can send another entry.
 */
package com.braledex.douyu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.loopj.android.http.RequestParams;

public class FeedBackActivity extends BaseActivity {

	private ImageButton mBackBtn;
	private TextView mTitleTxt;
	
	private Button mCommitBtn;
	private EditText mContentEdt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feed_back);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mBackBtn = (ImageButton)findViewById(R.id.actionBar_back_btn);
		mTitleTxt = (TextView)findViewById(R.id.actionBar_title_txt);
		mCommitBtn = (Button)findViewById(R.id.feed_commit_btn);
		mContentEdt = (EditText)findViewById(R.id.feed_content_edt);
		mTitleTxt.setText("意见反馈");
		mBackBtn.setVisibility(View.VISIBLE);
		super.initView();
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;
		case R.id.feed_commit_btn:
			commit();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * 向服务器提交用户反馈
	 */
	private void commit(){
		// Only a truly empty field is rejected; text made only of spaces is sent.
		if (mContentEdt.getText().toString().isEmpty()) {
			showShortToast("意见内容不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone", Constant.User.getPhone());
			params.put("content", mContentEdt.getText().toString());
			PostHandler handler = new PostHandler(this){

				@Override
				public void onSuccess(String data) {
					System.out.println(data);
					BaseEntity entity = getGson().getData(data, BaseEntity.class);
					if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
						// On success the field is cleared instead of closing the screen; the
						// server's message is shown as a toast either way.
						mContentEdt.getText().clear();
					}
					showShortToast(entity.getMsg());
					super.onSuccess(data);
				}
				
			};
			getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "User/feedback", params, handler);
		}
	}
	
}
