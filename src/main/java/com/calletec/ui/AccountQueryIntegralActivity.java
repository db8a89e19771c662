/*
 * Requests the user's points with the stored user number and password, then fills the result into
 * a label. The label's layout text is a template: the callback replaces its "#integral"
 * placeholder with the UserIntegral value and only then makes the label visible.
 */
package com.calletec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calletec.util.Attribute;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.obvivia.R;

public class AccountQueryIntegralActivity extends Activity {

	TextView txtUserIntegral;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=this.getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_query_integral);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.application);
		findControl();
		request();
	}
	
	private void findControl(){
		txtUserIntegral = (TextView)findViewById(R.id.account_integral_label);
		// Hidden so the raw template text with its placeholder is never seen before a result
		// arrives.
		txtUserIntegral.setVisibility(View.GONE);
	}
	
	private void request(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.QUERY_INTEGRAL);
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack(){

			public void callBack(SMResponse response) {
				String integral=response.getResultMap().get(Attribute.UserIntegral);
				// For example, a label reading "Points: #integral" and a value of "120" becomes
				// "Points: 120". The replacement works on the label's current text.
				String message= txtUserIntegral.getText().toString().trim().replace("#integral", integral);
				txtUserIntegral.setText(message);
				txtUserIntegral.setVisibility(View.VISIBLE);
			}}, null);
		wrapper.requestWithDialog(true, false, true);
	}
}
