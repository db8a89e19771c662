/*
 * First step of the SMS template picker. It lists category names from sms_template_name. A tap
 * opens the second step with the category title and the content array at the same position. A
 * RESULT_OK from that step is handed unchanged to this activity's caller before it finishes, so
 * the chosen message reaches the compose screen in one hop.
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

public class AccountSMSTemplate1Activity extends Activity {

	ListView lvTemplateCategory;
	public static int REQUEST_TEMPLATE=0;
	/**
	 * Indexed by list position, so this order must match sms_template_name. For example, a tap on
	 * position 2 opens sms_template_content3, and a name beyond the fifth entry would have no
	 * array here.
	 */
	int[] templates=new int[]{R.array.sms_template_content1,R.array.sms_template_content2,
			R.array.sms_template_content3,R.array.sms_template_content4,R.array.sms_template_content5};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=this.getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template1);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.application);
		lvTemplateCategory=(ListView)findViewById(R.id.lvTemplateCategory);
		final String[] texts=this.getResources().getStringArray(R.array.sms_template_name);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, 
					android.R.layout.simple_list_item_1,android.R.id.text1,texts);
		lvTemplateCategory.setAdapter(adapter);
		lvTemplateCategory.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent in=new Intent(AccountSMSTemplate1Activity.this,AccountSMSTemplate2Activity.class);
				in.putExtra("template_title", texts[position]);
				in.putExtra("template_id", templates[position]);
				startActivityForResult(in,REQUEST_TEMPLATE);
			}});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result leaves this screen open so the user can pick another category.
		if(requestCode== REQUEST_TEMPLATE&&resultCode==RESULT_OK){
			setResult(RESULT_OK,data);
			AccountSMSTemplate1Activity.this.finish();
		}
	}
	
}
