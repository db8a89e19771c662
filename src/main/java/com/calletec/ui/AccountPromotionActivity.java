/*
 * Fetches the user's promotions as soon as the screen opens and shows them as a single-choice
 * list. The FAVORABLE_ACTIVITY request carries the stored user number, the stored password and the
 * lowercased system language. The callback splits the UserPromotionList value on semicolons, one
 * row per piece, or shows a toast when the value is missing or empty.
 */
package com.calletec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

public class AccountPromotionActivity extends Activity {

	ListView lvPromotions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=this.getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_promotion);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.application);
		// Runs before request so that the callback finds the list view already bound.
		findControl();
		request();
	}

	private void findControl(){
		lvPromotions = (ListView)findViewById(R.id.account_promotion_list);
	}
	
	private void request(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.FAVORABLE_ACTIVITY);
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		request.addAttribute(Attribute.AcceptLanguage, SystemUtil.getSystemLanguage().toLowerCase());
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack(){

			public void callBack(SMResponse response) {
				String promotions = response.getResultMap().get(Attribute.UserPromotionList);
				if(TextUtils.isEmpty(promotions)){
					DialogUtil.showToast(AccountPromotionActivity.this, SystemUtil.getString(AccountPromotionActivity.this, R.string.promotion_error));
				}else{
					// For example, "A;B" gives two rows. String.split drops trailing empty
					// strings, so "A;" gives one row and ";;" gives an empty array, which the
					// length check below turns into no adapter at all.
					String[] strArray = promotions.split(";");
					if(strArray.length>0){
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(AccountPromotionActivity.this, android.R.layout.simple_list_item_1,strArray);
						lvPromotions.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						lvPromotions.setAdapter(adapter);
					}
				}
			}}, null);
		wrapper.requestWithDialog(true, false, false);
	}
	
}
