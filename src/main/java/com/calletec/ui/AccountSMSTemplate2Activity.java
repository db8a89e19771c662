/*
 * Second step of the SMS template picker. It lists the strings of the array resource whose id
 * arrives in the "template_id" extra. A tap returns the chosen text in a "message" extra with
 * RESULT_OK and finishes. The "template_title" extra sent by the first step is not read here.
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

import com.obvivia.R;

public class AccountSMSTemplate2Activity extends Activity {

	ListView lvTemplateContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=this.getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template2);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.application);

		Intent in = this.getIntent();
		// Requires the extras set by the first step; getExtras() returns null without them, and a
		// missing key yields 0, which getStringArray cannot resolve.
		int id = in.getExtras().getInt("template_id");
		lvTemplateContent=(ListView)findViewById(R.id.lvTemplateContent);
		final String[] texts=this.getResources().getStringArray(id);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, 
				android.R.layout.simple_list_item_1,android.R.id.text1,texts);
		lvTemplateContent.setAdapter(adapter);
		lvTemplateContent.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// texts is final so the listener can index it; the position matches the array
				// order because the adapter is built straight from it.
				String message=texts[position];
				Intent in=new Intent();
				in.putExtra("message",message );
				AccountSMSTemplate2Activity.this.setResult(RESULT_OK, in);
				AccountSMSTemplate2Activity.this.finish();
			}});

	}
}
