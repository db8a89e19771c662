/*
 * Lets the user pick one monthly package and apply for it. The content area stays hidden while a
 * BUSINESS_INTRO request for business code "7" runs. The response's Month_Type_List, a
 * semicolon-separated list of code,text pairs, fills a single-choice list and the note label, and
 * only then is the content shown. Tapping a row records its position and enables Save, which sends
 * a BUSINESS_ACTION request with the code at that position. codeStr and textStr are parallel
 * arrays indexed by list position.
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
import android.widget.TextView;

import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

public class BusinessMonthActivity  extends  Activity{

	Button  btnSave=null;
	ListView listMonth=null;
	TextView tvNotify=null;
	LinearLayout layout_content=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_month);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
		findControl();
		// The content stays hidden until a well-formed package list arrives, so an empty answer
		// leaves nothing to select.
		layout_content.setVisibility(View.INVISIBLE);//不显示
		requestIntroduction();
		
	}
	
	protected void requestIntroduction(){
       SMRequest request=new SMRequest();
       request.setRequestType(RequestType.BUSINESS_INTRO);
       request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
       request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
       request.addAttribute(Attribute.AcceptLanguage, SystemUtil.getSystemLanguage().toLowerCase());
       request.addAttribute(Attribute.UserBusiness, "7");
       NetWorkUtilWrapper.RequestCallBack successCallBack=new NetWorkUtilWrapper.RequestCallBack(){
		@Override
		public void callBack(SMResponse response) {
			String promotions=response.getResultMap().get(Attribute.Month_Type_List);
			String notify=response.getResultMap().get(Attribute.BusinessNote);
			// An empty or missing list shows the month_error toast and leaves the content hidden.
			if(TextUtils.isEmpty(promotions)){
				DialogUtil.showToast(BusinessMonthActivity.this,SystemUtil.getString(BusinessMonthActivity.this, R.string.month_error)
				);
				
			}else{
				// For example, "A,One;B,Two" yields codeStr {A, B} and textStr {One, Two}.
				String[] strArray=promotions.split(";");
				if(strArray.length>0){
					
					codeStr=new String[strArray.length];
					textStr=new String[strArray.length];
					int i=0;
					for(String s:strArray){
						String[] pair=s.split(",");
						// An entry that is not exactly one code and one text ends the callback
						// early, so the adapter is never set and the content stays hidden;
						// "A,One;B" stops at B.
						if(pair.length!=2){
							return;
						}
						codeStr[i]=pair[0];
						textStr[i++]=pair[1];
					}
					// Adapter rows follow textStr order, so a clicked position indexes codeStr
					// directly.
					ArrayAdapter<String> adapter=new ArrayAdapter<String>(BusinessMonthActivity.this, android.R.layout.simple_list_item_single_choice,textStr);
					listMonth.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					listMonth.setAdapter(adapter);
					layout_content.setVisibility(View.VISIBLE);
					tvNotify.setText(notify);
				}
				
			}
		}
    	   
       };
       
       NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request,successCallBack,null);
		wrapper.requestWithDialog(true, false, false);
    }
	
	private void findControl(){
		
		layout_content=(LinearLayout) findViewById(R.id.linear_content);
		btnSave=(Button) findViewById(R.id.btnSave);
		tvNotify=(TextView) findViewById(R.id.business_month_label2);
		listMonth=(ListView) findViewById(R.id.list_business_month);
		listMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex=position;
				btnSave.setEnabled(true);
			}
		});
		
		// Save starts disabled, so it cannot be pressed before a row is chosen; the selectedIndex
		// check in onClick guards the same case.
		btnSave.setEnabled(false);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedIndex>=0){
					String code=codeStr[selectedIndex];
					applyBusiness(code);
				}
			}
		});
	}
	
	String[] codeStr=null;
	String[] textStr=null;
	/**
	 * A value of -1 means no row has been chosen yet; onItemClick replaces it with the tapped
	 * position.
	 */
	int selectedIndex=-1;
	
	/**
	 * Sends action "1" for business "7" with the chosen month type. Both callbacks are null, so
	 * the screen does not react to the result.
	 */
	protected void applyBusiness(String code){
	       SMRequest request=new SMRequest();
	       request.setRequestType(RequestType.BUSINESS_ACTION);
	       request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
	       request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
	       request.addAttribute(Attribute.Month_Type, code);
	       request.addAttribute(Attribute.UserBusiness, "7");
	       request.addAttribute(Attribute.UserBusinessAct, "1");
	       NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request,null,null);
			wrapper.request();
	    }
	
	
	
	
	
	
	
}
