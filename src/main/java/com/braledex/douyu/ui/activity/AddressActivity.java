/*
 * Shows the user's delivery addresses as options in a RadioGroup and lets the user add a typed
 * address or delete the checked one. Each of the three server calls posts the user id with a
 * PostHandler whose loading dialog uses this activity as its dismiss listener, so onDismiss
 * cancels the activity's requests. Each option's tag holds the value the server gave for that
 * address, and delete sends it back. Options are added or removed only after the server returns
 * the success code.
 */
package com.braledex.douyu.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.address.AddAddressEntity;
import com.braledex.douyu.entity.address.AddressEntity;
import com.braledex.douyu.entity.address.AddressResult;
import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity {

    private ImageButton mBackBtn;
    private ImageButton mDeleteBtn;
    private TextView mTitleTxt;
    private RadioGroup mAddressGroup;
    private EditText mNewAddressEdt;
    private Button mNewAddressBtn;
    /**
     * Replaced by the server list on a successful load; adding or deleting addresses does not
     * update it.
     */
    private List<AddressResult> mAddressDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        mAddressDatas = new ArrayList<AddressResult>();
        super.initData();
    }

    @Override
    public void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
        mDeleteBtn = (ImageButton) findViewById(R.id.actionBar_function_btn);
        mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
        mAddressGroup = (RadioGroup) findViewById(R.id.address_list_group);
        mNewAddressEdt = (EditText) findViewById(R.id.address_newAddress_edt);
        mNewAddressBtn = (Button) findViewById(R.id.address_newAddress_btn);
        // The group starts hidden while empty and is shown when the first option is added; deletes
        // never hide it again.
        if (mAddressGroup.getChildCount() == 0) mAddressGroup.setVisibility(View.GONE);
        mTitleTxt.setText("收货地址");
        mBackBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setImageResource(R.drawable.delete);
        super.initView();
    }

    @Override
    public void initListener() {
        mBackBtn.setOnClickListener(this);
        mNewAddressBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        super.initListener();
    }

    @Override
    public void initLoad() {
        getUserAddress();
        super.initLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBar_back_btn:
                this.finish();
                break;
            case R.id.actionBar_function_btn:
                delete();
                break;
            case R.id.address_newAddress_btn:
                addAddress();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * 获取地址单选组件
     * @param address 地址
     * @return 地址单选组件
     */
    private RadioButton getOption(String address){
        RadioButton button;
        // A null or empty address gives a toast and null, so callers must check before adding.
        if (address == null || address.isEmpty()) {
            showShortToast("地址不能为空");
            button = null;
        } else {
            // Building any option also clears the new-address field, including during the initial
            // load.
            mNewAddressEdt.getText().clear();
            button = new RadioButton(this);
            button.setTextColor(getResources().getColor(R.color.text_color));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mTextSize));
            button.setText(address);
            // The standard radio circle is hidden and the click_style5 drawable is placed at the
            // right edge instead.
            button.setButtonDrawable(android.R.color.transparent);
            button.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, getResources().getDrawable(R.drawable.click_style5), null);
            // Full width, with the height taken in pixels from square_size_big.
            button.setLayoutParams(new RadioGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (getResources().getDimension(R.dimen.square_size_big))));
        }
        return button;
    }

    /**
     * 获取用户收货地址信息
     */
    private void getUserAddress() {
        RequestParams params = new RequestParams();
        params.put("uid", Constant.User.getId());
        PostHandler handler = new PostHandler(this) {
            @Override
            public void onSuccess(String data) {
                System.out.println("address data:" + data);
                AddressEntity entity = getGson().getData(data, AddressEntity.class);
                if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
                    mAddressDatas = entity.getResult();
                    // Each entry becomes an option tagged with its id; entries with an empty
                    // position are skipped, each with its own toast. Options are appended to
                    // whatever the group already holds.
                    for (int i = 0; i < mAddressDatas.size(); i++) {
                        RadioButton rb = getOption(mAddressDatas.get(i).getPosition());
                        if (rb != null) {
                            rb.setTag(mAddressDatas.get(i).getId());
                            mAddressGroup.addView(rb);
                            mAddressGroup.setVisibility(View.VISIBLE);
                        }
                    }
                }
                super.onSuccess(data);
            }
        };
        handler.getDialog().setOnDismissListener(this);
        getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "User/getAddress", params, handler);
    }

    /**
     * 增加用户地址
     */
    private void addAddress() {
        final String position = mNewAddressEdt.getText().toString();
        // Only the empty string is rejected here; whitespace-only text is sent as it is.
        if (position.isEmpty()) {
            showShortToast("地址不能为空");
        } else {
            RequestParams params = new RequestParams();
            params.put("uid", Constant.User.getId());
            params.put("position", position);
            PostHandler handler = new PostHandler(this) {
                @Override
                public void onSuccess(String data) {
                    System.out.println("add data:" + data);
                    AddAddressEntity entity = getGson().getData(data, AddAddressEntity.class);
                    if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
                        // The option's text is taken from the field when the reply arrives, and
                        // its tag is the reply's result value, which delete later sends as aid.
                        RadioButton rb = getOption(mNewAddressEdt.getText().toString());
                        if (rb != null) {
                            rb.setTag(entity.getResult());
                            mAddressGroup.addView(rb);
                            mAddressGroup.setVisibility(View.VISIBLE);
                            mNewAddressEdt.getText().clear();
                        }
                    } else {
                        // On a failure code the server's message is shown and the typed text stays
                        // in the field.
                        showShortToast(entity.getMsg());
                    }
                    super.onSuccess(data);
                }
            };
            handler.getDialog().setOnDismissListener(this);
            getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "User/setAddress", params, handler);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dialogs are also dismissed when a request finishes, so this runs after every request. It
        // cancels all requests tied to this activity, not only the one behind this dialog, and
        // true allows running ones to be interrupted.
        getHttpClient().cancelRequests(this, true);
        super.onDismiss(dialog);
    }

    private void delete() {
        // With nothing checked, getCheckedRadioButtonId returns -1, no view is found and nothing
        // is sent.
        final View v = mAddressGroup.findViewById(mAddressGroup.getCheckedRadioButtonId());
        if (v != null) {
            // Only a String tag is sent as aid; options with a tag of any other type do nothing
            // when deleted.
            if ((v.getTag() != null) && (v.getTag() instanceof String)) {
                final String aid = (String) v.getTag();
                RequestParams params = new RequestParams();
                params.put("aid", aid);
                params.put("uid", Constant.User.getId());
                PostHandler handler = new PostHandler(this) {
                    @Override
                    public void onSuccess(String data) {
                        System.out.println("delete address data:" + data);
                        BaseEntity entity = getGson().getData(data, BaseEntity.class);
                        if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
                            // v is final so the handler can remove this exact option once the
                            // server confirms; on a failure code it stays, with no message.
                            mAddressGroup.removeView(v);
                        }
                        super.onSuccess(data);
                    }
                };
                handler.getDialog().setOnDismissListener(this);
                getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "User/deleteAddress", params, handler);
            }
        }
    }
}
