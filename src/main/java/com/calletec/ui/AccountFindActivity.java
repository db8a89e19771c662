/*
 * Asks the server to recover a password by one of two ways. The spinner lists the ways from a
 * string array, with the first two swapped when the location code is not "86". Its listener
 * records the chosen position. On confirm, the position is mapped back to way code "1" or "2", and
 * the phone field is validated. A FIND_PWD request is then sent with the way code and the trimmed
 * entry as user name.
 */
package com.calletec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.calletec.util.Attribute;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SystemUtil;
import com.calletec.util.validator.RegularExpressionValidator;
import com.calletec.util.validator.RequiredFeildValidator;
import com.calletec.util.validator.ValidateUtil;
import com.obvivia.R;

public class AccountFindActivity extends Activity{
	
	int selectedIndex = 0;
	
	SMRequest request = null;
	
	String type = "";
	
	EditText txtPhone = null;
	
	final ValidateUtil util = new ValidateUtil();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Window w = getWindow();
        w.requestFeature(Window.FEATURE_LEFT_ICON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_find);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
        
        Spinner spinFindType = (Spinner)findViewById(R.id.spFindPassword);
       
        txtPhone = (EditText)findViewById(R.id.txtPhone);
        
        
        String[] findTypes = getResources().getStringArray(R.array.account_find_type);
        
        // Only the displayed order changes; the click handler reverses it when building the way
        // code.
        if(!SystemUtil.getLocationCode(this).equals("86")){
        	String tmp = findTypes[0];
        	findTypes[0] = findTypes[1];
        	findTypes[1] = tmp;
        }
        
		ArrayAdapter<String>adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,findTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinFindType.setAdapter(adapter);
		spinFindType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
			
		});
		
		Button btnConfirm = (Button)findViewById(R.id.btnSave);
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				request = new SMRequest();
				request.setRequestType(RequestType.FIND_PWD);
				
				// With "86" the code is position + 1 (0 gives "1", 1 gives "2"). Otherwise the
				// swap is undone, so position 0 sends "2" and position 1 sends "1", and each label
				// keeps its own code.
				if(SystemUtil.getLocationCode(AccountFindActivity.this).equals("86")){
					type = (selectedIndex+1)+"";
				}else{
					type = (selectedIndex==0?"2":"1");
				}
				
				request.addAttribute(Attribute.Find_Pwd_way, type);
				
				// The field is always required; the digits-only pattern is added only for location
				// code "86".
				util.AddValidator(new RequiredFeildValidator(txtPhone,SystemUtil.getString(AccountFindActivity.this,R.string.account_setting_validate1)));
				
				if(SystemUtil.getLocationCode(AccountFindActivity.this).equals("86")){
					util.AddValidator(new RegularExpressionValidator(txtPhone,"^\\d+$",SystemUtil.getString(AccountFindActivity.this,R.string.account_setting_validate5)));
				}
				
				// The request is built before validation but is sent only if validation passes.
				if(util.Validate(AccountFindActivity.this))
				{
					request.addAttribute(Attribute.UserName, txtPhone.getText().toString().trim());				
					NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(AccountFindActivity.this,request,null,null);
					wrapper.requestWithDialog(true,true,true);				
				}
			}
		});
		
	}

	

}
