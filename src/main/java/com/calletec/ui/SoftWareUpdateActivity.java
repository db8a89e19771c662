/*
 * On creation, sends a SOFT_UPDATE request with the platform name and the app's version string; no
 * content view is set. A non-empty ReplayMessage in the reply brings up an update prompt whose
 * confirm button starts UpdaterPopupLauncher with that value and whose other button closes the
 * dialog and finishes. An empty reply brings up a notice dialog instead.
 */
package com.calletec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.SystemUtil;
import com.calletec.util.UpdaterPopupLauncher;
import com.obvivia.R;

public class SoftWareUpdateActivity extends Activity {
	/**
	 * Holds the most recent dialog so the decline callback can close it before finishing.
	 */
	Dialog d	=	null;
	
	String webSite="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w = getWindow(); 
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		
		super.onCreate(savedInstanceState);
		
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
		
		request();
	}
	
	
	private void request(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.SOFT_UPDATE);
		request.addAttribute(Attribute.Phonemodel, "Android");
		request.addAttribute(Attribute.Softwareversion, getString(R.string.version));
		
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack(){

			public void callBack(SMResponse response) {
				// The button callbacks capture this local final value, not the field of the same
				// name.
				final String webSite = response.getResultMap().get(Attribute.ReplayMessage);
				// TextUtils.isEmpty treats both null and "" as empty, so a missing attribute leads
				// to the notice branch.
				if(!TextUtils.isEmpty(webSite)){
					d	=	DialogUtil.showAlertDialog(SoftWareUpdateActivity.this,SystemUtil.getString(SoftWareUpdateActivity.this, R.string.dilaog_tt_notify), 
							SystemUtil.getString(SoftWareUpdateActivity.this, R.string.dialog_softupdate_notify),
							new DialogUtil.DialogCallBack(){
								public void callBack(DialogInterface dialog){
									new UpdaterPopupLauncher(SoftWareUpdateActivity.this,webSite).run();
								}
							}, 
							new DialogUtil.DialogCallBack(){
								public void callBack(DialogInterface dialog){
									
									if(d !=null){
										d.cancel();
										d.dismiss();
									}
										
									finish();
								}
							}
							);
				}else{
					// Passes no callbacks for either button, so no update is started from this
					// dialog.
					d	=	DialogUtil.showAlertDialog(SoftWareUpdateActivity.this,SystemUtil.getString(SoftWareUpdateActivity.this, R.string.dilaog_tt_notify), 
							SystemUtil.getString(SoftWareUpdateActivity.this, R.string.version_top_notify),
							null, 
							null
							);
				}
			}
			
		},null);
		wrapper.requestWithDialog(true,false,true);
	}
	

}
