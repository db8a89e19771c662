/*
 * Shows the introduction of one business, whose code and title come from the launching intent,
 * then asks the server whether the user has already applied for it. The status answer sets
 * isApply, and the apply button uses it to choose between two actions: a notice that closes the
 * screen, or starting the application. findControl must run before showIntroduction because the
 * network callbacks write into the views it looks up.
 */
package com.calletec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.SMResponse;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

public class BusinessNormalActivity extends Activity {
	/**
	 * Business code from the "type" extra, passed unchanged to every SystemUtil call here; it is
	 * null when the intent lacks that extra.
	 */
	String type="";
	LinearLayout layout_content=null;
	TextView txt_notify=null;
	Button btnApply=null;
	/**
	 * Stays false until the first status callback in showIntroduction sets it; a press before any
	 * status answer therefore starts an application.
	 */
	boolean isApply=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();
		// Android requires window features to be requested before content is set, so this comes
		// before setContentView; the icon drawable can only be set afterwards.
		window.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_normal);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.application);
		Intent intent = getIntent();
		type =intent.getStringExtra("type");
		String title =intent.getStringExtra("title");
		setTitle(title);
		findControl();
		showIntroduction();
	}
	
	/**
	 * The status query is nested inside the introduction callback, so it starts only after the
	 * introduction answer arrives. Of the two status callbacks, the first marks the user as
	 * applied and the second as not applied; both enable the apply button.
	 */
	private void showIntroduction(){
		SystemUtil.showBusinessIntroduction(this, type, null,
				true,
				new NetWorkUtilWrapper.RequestCallBack() {
					@Override
					public void callBack(SMResponse response) {
						layout_content.setVisibility(View.VISIBLE);
						String notify = response.getResultMap().get(Attribute.BusinessNote);
						txt_notify.setText(notify);
						SystemUtil.isUserApplyBusiness(BusinessNormalActivity.this, type, false, new NetWorkUtilWrapper.RequestCallBack(){
							@Override
							public void callBack(SMResponse response) {
								isApply=true;
								btnApply.setEnabled(true);
							}
						}
						, new NetWorkUtilWrapper.RequestCallBack(){
							@Override
							public void callBack(SMResponse response) {
								isApply=false;
								btnApply.setEnabled(true);
							}
						});
					}
				}, null);
	}

	private void findControl() {
		layout_content = (LinearLayout) findViewById(R.id.layout_apply);
		btnApply = (Button) findViewById(R.id.btnApply);
		txt_notify = (TextView) findViewById(R.id.business__notify);

		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context activity = BusinessNormalActivity.this;
				// For an applied user, a notice dialog opens whose callback closes the dialog and
				// finishes this activity; otherwise the application starts for the same business
				// code.
				if(isApply){
					String title =SystemUtil.getString(activity,R.string.dilaog_tt_notify);
					String message = SystemUtil.getString(activity,R.string.business_haveok);
					DialogUtil.showAlertDialog(activity, title, message,new DialogUtil.DialogCallBack(){
						@Override
						public void callBack(DialogInterface dialog){
							dialog.cancel();
							dialog.dismiss();
							final Activity currentActivity = (Activity) activity;
							if (currentActivity != null) {
								currentActivity.finish();
						    }
						}
					},null);
				}else{
					SystemUtil.applyBusinessAction(BusinessNormalActivity.this, type, null, null, null);
				}
			}
		});	
	}
}
