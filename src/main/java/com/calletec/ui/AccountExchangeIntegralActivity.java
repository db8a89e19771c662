/*
 * Lets the user trade points for balance. onCreate looks up the controls, then calls request.
 * request queries the exchange rules for the saved account in the lowercased system language. The
 * reply is a ";"-separated list of "points,label" pairs. These are split into two parallel arrays
 * and shown as a single-choice list. Picking a row stores its position and enables the apply
 * button, which sends an exchange request with the points value of that row.
 */
package com.calletec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

import java.util.Arrays;

public class AccountExchangeIntegralActivity extends Activity{
	
	ListView lvExchangeRules;	
	
	Button btnApply = null;

	/**
	 * Points values sent in the exchange request, one per kept rule; null until a rule reply has
	 * been parsed.
	 */
	String[] integrals = null;
	
	/**
	 * Labels shown in the list, in the same order and of the same length as integrals.
	 */
	String[] integralStrs = null;
	
	/**
	 * Position of the picked row; read only after a row click has set it and enabled the apply
	 * button.
	 */
	int selectedIndex = 0;
	
	LinearLayout layout_content = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Window w = getWindow();
        w.requestFeature(Window.FEATURE_LEFT_ICON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_exchange_integral);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
        findControl();
        request();
	}
	
	private void findControl(){
		lvExchangeRules = (ListView)findViewById(R.id.account_exchange_list);
		layout_content = (LinearLayout)findViewById(R.id.layout_content);
		lvExchangeRules.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				btnApply.setEnabled(true);
			}
		});
		
		
		btnApply = (Button)findViewById(R.id.btnSave);
		// The button stays disabled until a row is clicked, so an apply click always follows an
		// assignment of selectedIndex.
		btnApply.setEnabled(false);
		btnApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty array means no rule entry had a comma, so there is nothing to exchange.
				if(integrals.length>0){
					requestExchange();
				}
			}
		});
	}
	
	
	
	
	private void  request(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.QUERY_INTEGRAL);
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		request.addAttribute(Attribute.AcceptLanguage, SystemUtil.getSystemLanguage().toLowerCase());
	
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this,request,new NetWorkUtilWrapper.RequestCallBack() {
			@Override
			public void callBack(SMResponse response) {
				String rules = response.getResultMap().get(Attribute.ExchangeChargesRule);
				
				// A missing or empty rule string shows an error toast and leaves the content
				// layout hidden.
				if(TextUtils.isEmpty(rules)){
					DialogUtil.showToast(AccountExchangeIntegralActivity.this, SystemUtil.getString(AccountExchangeIntegralActivity.this, R.string.exchange_error));
					return;
				}
				
				String[] ruleArray = rules.split(";");
				
				if(ruleArray.length>0){
					// Both arrays are sized to the raw entry count and cut to the kept entries after
					// the loop.
					integrals = new String[ruleArray.length];
					integralStrs = new String[ruleArray.length];
					
					int index = 0;
					
					for(String str : ruleArray){
						
						// Entries without a comma are skipped and do not advance index: "100,1
						// yuan;bad;200,2 yuan" keeps two entries, integrals {"100","200"} and
						// labels {"1 yuan","2 yuan"}.
						if(str.indexOf(",")<0){
							continue;
						}
						
						integrals[index] = str.split(",")[0];
						integralStrs[index++] = str.split(",")[1];
					}
					integrals = Arrays.copyOf(integrals, index);
					integralStrs = Arrays.copyOf(integralStrs, index);

					// Rows show labels only; a row position indexes integrals in parallel.
					ArrayAdapter<String>adapter = new ArrayAdapter<String>(AccountExchangeIntegralActivity.this,android.R.layout.simple_list_item_single_choice,integralStrs);
					
					lvExchangeRules.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					lvExchangeRules.setAdapter(adapter);
					
					// The content area is made visible only once a list has been built.
					layout_content.setVisibility(View.VISIBLE);
					
				}else{
					return;
				}
				
			}
		},null);
		wrapper.requestWithDialog(true,false,true);
	}
	
	
	
	private void requestExchange(){

		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.INTEGRAL_EXCHANGE);
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));	
		request.addAttribute(Attribute.UserIntegral, integrals[selectedIndex]);
		
		
		
		// No callbacks are passed, and plain request is used instead of requestWithDialog, so this
		// screen does not react to the reply itself.
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this,request,null ,null);
		wrapper.request();
	}
	
	
}
