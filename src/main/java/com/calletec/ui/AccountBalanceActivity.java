/*
 * Queries the stored account's balances and shows them in one message. onCreate loads the message
 * template from resources. It then calls request, which sends a balance query with the saved user
 * number and password. The success callback fills the "#t", "#b" and "#g" markers with the total,
 * the user balance and the gift balance, then sets the text.
 */
package com.calletec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.calletec.util.Attribute;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.obvivia.R;

import java.util.HashMap;

public class AccountBalanceActivity extends Activity{
	
	TextView tvMessage = null;
	
	String message = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Window w = getWindow();
        w.requestFeature(Window.FEATURE_LEFT_ICON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_balance);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
        
        tvMessage = (TextView)findViewById(R.id.tv_account_balance);
        
        // The template is kept in the message field so the callback can fill it later, so it has
        // to be loaded before request runs.
        message = getString(R.string.account_setting_content);
        
        request();
	}
	
	private void request(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.QUERY_BALANCE);
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		
		
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this,request,new NetWorkUtilWrapper.RequestCallBack(){
			@Override
			public void callBack(SMResponse response) {
				
				HashMap<Attribute,String> result = response.getResultMap();
				
				String userBalance = result.get(Attribute.UserBalance);
				String giftBalance = result.get(Attribute.GiftBalance);
				
				// Both balances must be numeric strings; a missing or non-numeric value throws
				// here. The sum prints with two decimals, e.g. "10" and "2" give "12.00".
				String total = String.format("%.2f", Double.parseDouble(userBalance )+Double.parseDouble(giftBalance));
				

				// Each marker is replaced literally, not as a regex: the template "#t (#b + #g)"
				// with balances 10 and 2 becomes "12.00 (10 + 2)".
				message = message.replace("#t", total).replace("#b", userBalance).replace("#g", giftBalance);
				tvMessage.setText(message);
			}
			
		},null);
		wrapper.requestWithDialog(true,false,true);
	}

}
