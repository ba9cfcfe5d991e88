/*
 * Loads the user's delivery address, lets the user edit it and saves it back to the server. On
 * creation it fetches the address list, fills the form from the first entry and keeps that entry
 * in receiveData. The region row opens a picker dialog that writes its choice into the region
 * text. Saving validates the fields in order, then calls addAddress or updateAddress depending on
 * whether an address was loaded. A save with a res of 1 finishes the screen.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.mine.GoodsReceiveData;
import com.bellarix.UI.server.bean.mine.ReqGoodsReceive;
import com.bellarix.UI.server.bean.mine.RspGoodsReceive;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.dialog.RegionSelectFragment;
import com.bellarix.UI.util.FragmentUtil;
import com.bellarix.UI.util.ToastUtil;
import com.xlt.bbg.library.R;

//---Incoming Mail Address
public class GoodReceiveAddressActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private EditText receiveNameEdit;
	private EditText phoneEdit;
	private EditText postalCodeEdit;
	private EditText detailAddressEdit;
	private TextView regionText;
	
	/**
	 * Holds the first address returned by the server, or null when none was loaded. When it is
	 * non-null, saveAddress updates that record by its id instead of creating a new one.
	 */
	private GoodsReceiveData receiveData = null;
	
	public static void start(Context context) {
		Intent i = new Intent(context, GoodReceiveAddressActivity.class);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_goods_receive_address);
		super.onCreate(savedInstanceState);
		initViews();
		// Runs after initViews because the fetch callback writes into the fields found there.
		loadData();
	}
	
	private void initViews() {
		findViewById(R.id.layout_place_region).setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);
		
		receiveNameEdit = (EditText) findViewById(R.id.et_goods_receive);
		phoneEdit = (EditText) findViewById(R.id.et_phone_number);
		postalCodeEdit = (EditText) findViewById(R.id.et_postal_code);
		regionText = (TextView) findViewById(R.id.tv_place_region);
		detailAddressEdit = (EditText) findViewById(R.id.et_detail_address);
	}
	
	private void loadData() {
		fetchAddress();
	}
	
	//获取地址信息
	private void fetchAddress() {
		ReqGoodsReceive receiveReq = new ReqGoodsReceive();
		// No progress indicator is shown while the address loads.
		MineApi.getAddress(receiveReq, new ResponseCallback() {
			@Override
			public void onResponse(Object o, ServerError2 err) {
				handleResponse((RspGoodsReceive) o, err);
			}

			public void handleResponse(RspGoodsReceive rsp, ServerError2 err) {
				// Only the first list entry is used, and an empty or missing list leaves the form
				// blank and receiveData null. On error the message is toasted and the form keeps
				// its current contents.
				if (err == null) {
					if (rsp != null) {
						if (rsp.arr != null) {
							if (!rsp.arr.isEmpty()) {
								receiveData = rsp.arr.get(0);
								//设置控件
								receiveNameEdit.setText(receiveData.rceive_name);
								phoneEdit.setText(receiveData.phone);
								postalCodeEdit.setText(receiveData.yzbm);
								regionText.setText(receiveData.area);
								detailAddressEdit.setText(receiveData.address);
							}
						}
					}
				} else {
					ToastUtil.makeText(GoodReceiveAddressActivity.this, err.getMessage()).show();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_ok) {
			saveAddress();
		} else if (id == R.id.layout_place_region) {
			// The picker reports the chosen region as one string. That string replaces the region
			// text and is later sent on save.
			RegionSelectFragment.OnRegionSelectedListener listener = new RegionSelectFragment.OnRegionSelectedListener() {
				@Override
				public void onRegionSelected(String region) {
					regionText.setText(region);
				}
			};
			RegionSelectFragment fragment = RegionSelectFragment.newInstance(listener);
			FragmentUtil.showDialog(GoodReceiveAddressActivity.this, fragment, "RegionSelectFragment");
		}
	}
	
	/**
	 * Checks run in the order name, phone, region, detail address, and each failure stops the save
	 * with its own toast. The postal code is never checked and may be empty.
	 */
	private void saveAddress() {
		String receiveName = receiveNameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(receiveName)) {
			ToastUtil.makeText(this, R.string.goods_receive_people_msg).show();
			return;
		}
		String phone = phoneEdit.getText().toString().trim();
		// After trimming, the phone must be non-empty and digits only. For example, "138-0000"
		// fails because of the dash, while "1380000" passes; the length is not checked.
		if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
			ToastUtil.makeText(this, R.string.phone_number_msg).show();
			return;
		}
		String postalCode = postalCodeEdit.getText().toString().trim();
		String region = regionText.getText().toString().trim();
		if (TextUtils.isEmpty(region)) {
			ToastUtil.makeText(this, R.string.place_region_msg).show();
			return;
		}
		String detailAddress = detailAddressEdit.getText().toString().trim();
		if (TextUtils.isEmpty(detailAddress)) {
			ToastUtil.makeText(this, R.string.detail_address_msg).show();
			return;
		}

		//Save address information
		ReqGoodsReceive receiveReq = new ReqGoodsReceive(receiveName, phone, postalCode, region, detailAddress);

		// Progress is shown only after validation passes, so the early returns above never leave
		// it open.
		showProgress(R.string.alter_posting_hint);

		// With no loaded address the request creates one. Otherwise the loaded record's id is
		// copied into the request so the server updates that record.
		if(receiveData == null) {
			MineApi.addAddress(receiveReq, new ResponseCallback() {
				@Override
				public void onResponse(Object o, ServerError2 err) {
					handleResponse((RspPersonalInfo) o, err);
				}

				public void handleResponse(RspPersonalInfo rsp, ServerError2 err) {
                    // Progress is hidden before the result is checked. A res of 1 closes the
                    // screen and any other res toasts rsp.msg. A null response with no error
                    // leaves the form open without a message.
                    dismissProgress();
                    if (err == null){
                        if (rsp != null){
                            if(rsp.res == 1){
                                finish();
                            }else{
                                ToastUtil.makeText(GoodReceiveAddressActivity.this, rsp.msg).show();
                            }
                        }
                    }else{
                        ToastUtil.makeText(GoodReceiveAddressActivity.this, err.getMessage()).show();
                    }
				}
			});
		}else{
			receiveReq.id = receiveData.id;
			MineApi.updateAddress(receiveReq, new ResponseCallback() {
				@Override
				public void onResponse(Object o, ServerError2 err) {
					handleResponse((RspPersonalInfo) o, err);
				}

				// Handles the result the same way as the add path: a res of 1 finishes the screen,
				// otherwise the server or transport message is toasted.
				public void handleResponse(RspPersonalInfo rsp, ServerError2 err) {
					dismissProgress();
					if (err == null){
						if (rsp != null){
							if(rsp.res == 1){
								finish();
							}else{
								ToastUtil.makeText(GoodReceiveAddressActivity.this, rsp.msg).show();
							}
						}
					}else{
						ToastUtil.makeText(GoodReceiveAddressActivity.this, err.getMessage()).show();
					}
				}
			});
		}

	}
	
	@Override
	protected int getTitleResId() {
		return R.string.goods_receive_address;
	}
	
	@Override
	protected void onBackClick() {
		finish();
	}
	
	@Override
	protected int getRightImageResId() {
		return 0;
	}
}
