/*
 * Lists link titles passed in the "strData" extra and opens the chosen link with an ACTION_VIEW
 * intent.
 */
package com.calletec.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvivia.R;

public class RelaxActivity extends ListActivity{
	String [] texts;
	String []links = null;
	protected void onCreate(Bundle savedInstanceState) {
		Window w = getWindow(); 
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		
		super.onCreate(savedInstanceState);
		
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
		
		String data    = getIntent().getStringExtra("strData");
		String[] items = data.split(";");
		texts = new String[items.length];
		links = new String[items.length];
		for(int i=0;i<items.length;i++){
			texts[i] = items[i].split(",")[0];
			links[i] = items[i].split(",")[1];
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts);
		setListAdapter(adapter);
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String link = links[position];
		
		if(!link.startsWith("http://") && !link.startsWith("https://"))
			link = "http://"+link;
		Uri uri = Uri.parse(link);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	
}
