/*
 * Account menu: a list of labels from a string array, where the position of a tapped row picks the
 * account screen to open. The ITEM_ constants fix that mapping, so their values must match the
 * order of the labels in the array. A position with no matching case opens nothing.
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

public class AccountMainActivity extends Activity{
	/**
	 * Each constant is a zero-based row position; reordering the string array without renumbering
	 * these opens the wrong screen.
	 */
	public static final int ITEM_SETTING=0;
	public static final int ITEM_CHANGE=1;
	public static final int ITEM_FIND=2;
	public static final int ITEM_BALANCE=3;
	public static final int ITEM_PASSWORD=4;
	public static final int ITEM_INTEGRAL=5;
	public static final int ITEM_EXCHANGE=6;
	
	ListView lvAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Window w = getWindow();
        w.requestFeature(Window.FEATURE_LEFT_ICON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_main);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
        
        lvAccount = (ListView)findViewById(R.id.lvAccount);
        String[] texts = getResources().getStringArray(R.array.account_text);
        
        // Each label is placed in android.R.id.text1 of the stock one-line row layout.
        ArrayAdapter<CharSequence>adapter = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_list_item_1, android.R.id.text1,texts);
        
        lvAccount.setAdapter(adapter);
        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// For example, a tap on the fourth row (position 3, ITEM_BALANCE) opens
				// AccountBalanceActivity, and position 6 opens the points exchange screen.
				switch(position)
				{
					case ITEM_SETTING:
						startActivity(new Intent(AccountMainActivity.this,AccountSettingActivity.class));
						break;
					case ITEM_CHANGE:
						startActivity(new Intent(AccountMainActivity.this,AccountExistsActivity.class));
						break;
					case ITEM_FIND:
						startActivity(new Intent(AccountMainActivity.this,AccountFindActivity.class));
						break;
					case ITEM_BALANCE:
						startActivity(new Intent(AccountMainActivity.this,AccountBalanceActivity.class));
						break;
					case ITEM_PASSWORD:
						startActivity(new Intent(AccountMainActivity.this,AccountPasswordActivity.class));
						break;
					case ITEM_INTEGRAL:
						startActivity(new Intent(AccountMainActivity.this,AccountQueryIntegralActivity.class));
						break;
					case ITEM_EXCHANGE:
						startActivity(new Intent(AccountMainActivity.this,AccountExchangeIntegralActivity.class));
						break;
				}
			}
		});
	}

}
