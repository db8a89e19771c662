/*
 * Shows the main menu of business features and sends each tapped row to a screen. Some rows open
 * BusinessNormalActivity with type and title extras, others open their own activities, and the
 * leisure row first fetches a website address from the server before opening RelaxActivity. The
 * simplified-Chinese check decides which label array is shown and also where ITEM_MONTH and
 * ITEM_INTEL lead. Both arrays therefore need the row order these constants assume.
 */
package com.calletec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calletec.util.Attribute;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

public class BusinessMainActivity  extends Activity {

	
	ListView  lvAccount;
	
	/**
	 * Positions not handled by the switch leave intent null, so tapping them starts nothing.
	 */
	public final static int ITEM_SHOW=0;//领导展示
	public final static int ITEM_RELATIVE=1;
	public final static int ITEM_GROUP=2;//创建/申请 集团号 （经理功能列表）
	public final static int ITEM_TRANSFER=3;//呼叫转移
	public final static int ITEM_MOVE=4;//全国秒拨
	public final static int ITEM_INTEL=5;//智能路由
	public final static int ITEM_MONTH=6;//免费包月
	public final static int ITEM_RELAX=7;//空闲休 闲
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Window w=getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_main);
		
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
		lvAccount=(ListView) findViewById(R.id.lvAccount);
		
		String[] texts=null;
		if(SystemUtil.isUserSimpleChinese()){
			texts=getResources().getStringArray(R.array.business_item);
		}else{
			texts=getResources().getStringArray(R.array.business_item2);
		}
		
		ArrayAdapter<CharSequence> adapter=new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1,android.R.id.text1,texts);
		lvAccount.setAdapter(adapter);
		
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent=null;
				switch(position){
				case ITEM_SHOW:
					 intent=new Intent(BusinessMainActivity.this,BusinessNormalActivity.class);
					 intent.putExtra("type", "1");
					 intent.putExtra("title", getString(R.string.business_show_title));
					 break;
				case ITEM_RELATIVE:
				 intent=new Intent(BusinessMainActivity.this,BusinessRelativeActivity.class);
					break;
				case ITEM_GROUP:
					intent=new Intent(BusinessMainActivity.this,BusinessGroupActivity.class);
					 break;
				case ITEM_MONTH:
					// Outside simplified Chinese, the month row behaves like the leisure row.
					// intent stays null, so nothing else is started here.
					if(SystemUtil.isUserSimpleChinese()){
						intent=new Intent(BusinessMainActivity.this,BusinessMonthActivity.class);
					}else{
						gotoRelax();
					}
					
					break;
				case ITEM_TRANSFER:
					intent=new Intent(BusinessMainActivity.this,BusinessTransferActivity.class);
					break;
				case ITEM_INTEL:
				{
					// Outside simplified Chinese, this row opens the monthly screen instead. The
					// type extras "1", "5" and "6" reach BusinessNormalActivity as strings.
					if(SystemUtil.isUserSimpleChinese()){
						intent=new Intent(BusinessMainActivity.this,BusinessNormalActivity.class);
						 intent.putExtra("type", "6");
						 intent.putExtra("title", getString(R.string.business_intel_title));
					}else{
						intent=new Intent(BusinessMainActivity.this,BusinessMonthActivity.class);
					}
				}
		
					break;
				case ITEM_MOVE:
				{
					 intent=new Intent(BusinessMainActivity.this,BusinessNormalActivity.class);
					 intent.putExtra("type", "5");
					 intent.putExtra("title", getString(R.string.business_move_title));
				}
					
					break;
				case ITEM_RELAX://空闲休闲
					gotoRelax();
					break;
				}
				// gotoRelax starts its activity later, from the network callback, so this null
				// check skips it.
				if(intent!=null){
					startActivity(intent);
				}
			}});
	}
	
	/**
	 * Requests the website list without user credentials. When the response arrives, its
	 * Business_Websites value is passed to RelaxActivity as the strData extra.
	 */
	private void gotoRelax(){
		//得到 网站地址
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.WEBSITE_QUERY);
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request,new NetWorkUtilWrapper.RequestCallBack() {

			@Override
			public void callBack(SMResponse response) {
				String webSite=response.getResultMap().get(Attribute.Business_Websites);
				Intent intent=new Intent(BusinessMainActivity.this,RelaxActivity.class);
				intent.putExtra("strData", webSite);
				startActivity(intent);
			}
		},null);
		wrapper.requestWithDialog(true, false, true);
		
	}
}
