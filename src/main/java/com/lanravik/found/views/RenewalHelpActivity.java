/*
 * Shows a help page of nine renewal topics in an expandable list, with only one topic open at a
 * time. Titles are fixed strings, and each body is the string-array entry at the same index. A
 * text asset is also read into the text field when the screen is created.
 */
package com.lanravik.found.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lanravik.imhereobdsmartbox.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RenewalHelpActivity extends Activity {

	private ExpandableListView listView;
	private RenewalHelpAdapter adapter;
	private List<String> group,child;
	private String text;
	private ImageView backimg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renewal_help);
		listView=(ExpandableListView)findViewById(R.id.expandableListView);
		listView.setGroupIndicator(null);
		// Expanding one group collapses every other group, so only one answer is visible. The
		// listener reads adapter, which is set before the list can be expanded.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i=0 ; i <adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						listView.collapseGroup(i);
					}
				}
			}	
		});
		initData();
		// initData must run first so group and child exist when the adapter is built.
		adapter=new RenewalHelpAdapter(this,group,child);
		listView.setAdapter(adapter);
		backimg=(ImageView)findViewById(R.id.img_back);
		backimg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();	
			}	
		});
	}
	
	/**
	 * Each addInfo call appends to both lists, so group and child stay the same length and index i
	 * of one matches index i of the other. The string array needs at least nine entries.
	 */
	private void initData(){
		group=new ArrayList<String>();
		child=new ArrayList<String>();
		readFromAssets("baoxian.txt");
		addInfo("1、交强险", getResources().getStringArray(R.array.renewal_help)[0]); 
		addInfo("2、第三者责任险", getResources().getStringArray(R.array.renewal_help)[1]);
		addInfo("3、玻璃单独破碎险", getResources().getStringArray(R.array.renewal_help)[2]);
		addInfo("4、车身划痕损失险", getResources().getStringArray(R.array.renewal_help)[3]);
		addInfo("5、车辆损失险", getResources().getStringArray(R.array.renewal_help)[4]);
		addInfo("6、机动车盗抢险",getResources().getStringArray(R.array.renewal_help)[5]);
		addInfo("7、自燃险", getResources().getStringArray(R.array.renewal_help)[6]);
		addInfo("8、车上人员责任险", getResources().getStringArray(R.array.renewal_help)[7]);
		addInfo("9、车损不计免赔", getResources().getStringArray(R.array.renewal_help)[8]);
	}
	/**
	 * Keeps the two lists aligned by position.
	 */
	private void addInfo(String g, String c) {
		group.add(g);
		child.add(c);

	}
	
	 //读取assets中的数据
    private void readFromAssets(String txt) {
        // Any error opening or reading the asset is printed and swallowed, leaving text null.
        try {
            InputStream is = getAssets().open(txt);
            text = readTextFromSDcard(is);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    
  //读取txt的情况   
 	private  String readTextFromSDcard(InputStream is) throws Exception  {  
 	    // The reader uses the platform default charset because none is given.
 	    InputStreamReader reader = new InputStreamReader(is);   
 	    BufferedReader bufferedReader = new BufferedReader(reader);   
 	    StringBuffer buffer = new StringBuffer("");   
 	    String str;   
 	    // Each line, including the last one, is followed by "\n", so "a" and "b" on two lines give
 	    // "a\nb\n".
 	    while ((str = bufferedReader.readLine()) != null) {   
 	        buffer.append(str);   
 	        buffer.append("\n");   
 	    }   
 	    return buffer.toString();   
 	}  
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, RenewalHelpActivity.class);
		context.startActivity(intent);
	}
		
}
