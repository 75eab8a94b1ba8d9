/*
 * Shows a dialog with an Alipay button that starts a payment request. onCreate inflates the
 * layout, wires the button and sizes the window. A click logs an analytics event, sends an
 * ApiAliPay request through HttpRestClient with results going to the caller's listener, then
 * closes the dialog. payType picks the request form, and setPayType can change it before the
 * click.
 */
package com.dk.qiao1.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiAliPay;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.tendcloud.tenddata.TCAgent;

public class PaySelectDialog extends Dialog {
	private Context context;
	private int payType;
	private int habitId;
	private int rechargeFrom;
	private OnApiListener onApiListener;
	private String title;
	
	public PaySelectDialog(Context context, int payType, int habitId, OnApiListener onApiListener) {		
		// Passes rechargeFrom as 0.
		this(context, payType, habitId, 0, onApiListener);
	}
	
	public PaySelectDialog(Context context, int payType, int habitId, int rechargeFrom, OnApiListener onApiListener) {		
		super(context);
		this.context = context;		
		this.payType = payType;
		this.habitId = habitId;
		this.rechargeFrom = rechargeFrom;
		this.onApiListener = onApiListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}	
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.pay_select, null);		
		setContentView(view);
		view.findViewById(R.id.alipay).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only payType 1 leaves out rechargeFrom; any other value, 0 included, takes the
				// else branch.
				if (payType == 1) {
					TCAgent.onEvent(context, "PaySelect_契约金  支付宝支付");
					HttpRestClient.api(new ApiAliPay(context, payType, habitId), onApiListener);
				} else {
					TCAgent.onEvent(context, "PaySelect_会员  支付宝支付");
					HttpRestClient.api(new ApiAliPay(context, payType, habitId, rechargeFrom), onApiListener);
				}
				// Closes right after sending the request, without waiting for the listener.
				dismiss();
			}
		});
		Window dialogWindow = getWindow(); 
		// The cast needs the dialog's context to be an Activity, or it throws ClassCastException.
		WindowManager m = ((Activity) context).getWindowManager();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// For example, a 1080-pixel-wide display gives a dialog width of 864.
		p.width = (int) (m.getDefaultDisplay().getWidth() * 0.8); 
		dialogWindow.setAttributes(p);
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
}
