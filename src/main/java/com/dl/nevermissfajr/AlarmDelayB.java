/*
 * Shows the same delay screen as two ListViews backed by ArrayAdapters, but it takes the starting
 * indices from intent extras and hands the choice back in the result intent instead of touching
 * the database. The category list comes from a string array resource, and the minute list has 61
 * entries for 0 to 60 minutes. Item clicks update catIndex or minIndex from the list position and
 * colour the clicked view. The minute adapter also colours each row from minIndex as it is drawn,
 * so the mark follows the chosen minute when rows are reused.
 */
package com.dl.nevermissfajr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dl.nevermissfajr.Parents.NMFSubParent;

/*
 * Lets the user pick an alarm delay category and a number of minutes,
 * returning the choice to the caller as intent extras
 */
public class AlarmDelayB extends NMFSubParent{

	private ListView cat,minutes;
	private TextView currentCategory=null;
	private TextView currentMinute=null;
	
	/**
	 * Defaults to -1 when the caller sends no extra, and is returned unchanged if the user picks
	 * nothing.
	 */
	private int catIndex=-1;
	private int minIndex=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_delay);
		findViewById(R.id.cross).setOnClickListener(this);
		findViewById(R.id.selection).setOnClickListener(this);
		// The extra keys come from string resources; onClick uses the same keys for the result, so
		// the caller reads and writes both under these names.
		catIndex=this.getIntent().getIntExtra(this.getString(R.string.varCat),-1);
		minIndex=this.getIntent().getIntExtra(this.getString(R.string.varMint),-1);
		cat=(ListView) findViewById(R.id.categoryList);
		cat.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				setCategory(v);
				showLog("Pos: "+pos);
				// The position is stored directly, so category numbers follow the order of
				// R.array.categoryList.
				catIndex=pos;
				// Category 0 jumps the minute list back to its first row. minutes is assigned
				// below, but it is set before any click can arrive.
				if(pos==0){
					minutes.setSelectionAfterHeaderView();
				}
			}
			
		});
		cat.setAdapter(new ArrayAdapter<String>(this, R.layout.textview,getResources().getStringArray(R.array.categoryList)));
		
		
		
		minutes=(ListView) findViewById(R.id.minutsList);
		minutes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// minIndex is set first because getView compares each row against it when the list
				// redraws; tapping row 5 ("5 min") stores 5.
				minIndex=pos;
				setMinute(v);
			}
			
		});
		minutes.setAdapter(new ArrayAdapter<String>(this,R.layout.textview, getTimeList()){
			// Rows are reused as the list scrolls, so each is coloured by whether it shows the
			// chosen minute.
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				TextView row=(TextView) super.getView(pos, convertView, parent);
				row.setBackgroundColor(getResources().getColor(pos==minIndex ? android.R.color.black : android.R.color.white));
				row.setTextColor(getResources().getColor(pos==minIndex ? android.R.color.white : android.R.color.black));
				return row;
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Only recolours views; the caller updates minIndex.
	 */
	private void setMinute(View v){
		if(currentMinute!=null){
			currentMinute.setBackgroundColor(getResources().getColor(android.R.color.white));
			currentMinute.setTextColor(getResources().getColor(android.R.color.black));
		}
		currentMinute=(TextView) v;
		currentMinute.setBackgroundColor(getResources().getColor(android.R.color.black));
		currentMinute.setTextColor(getResources().getColor(android.R.color.white));
	}
	

	private void setCategory(View v){
		if(currentCategory!=null){
			currentCategory.setBackgroundColor(getResources().getColor(android.R.color.white));
			currentCategory.setTextColor(getResources().getColor(android.R.color.black));
		}
		currentCategory=(TextView) v;
		currentCategory.setBackgroundColor(getResources().getColor(android.R.color.black));
		currentCategory.setTextColor(getResources().getColor(android.R.color.white));
	}
	
	/**
	 * 61 labels, "0 min" to "60 min", so a list position equals its minutes.
	 */
	private String[] getTimeList(){
		String [] list=new String[61];
		for(int i=0;i<list.length;i++){
			list[i]= i + " min";
		}
		
		
		return list;
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.cross){
			// A cancelled result carries no intent, so the caller gets no indices.
			this.setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if(v.getId()==R.id.selection){
			// Returns both indices under the keys read in onCreate, so the caller can pass them
			// straight back on its next launch.
			Intent intent=new Intent();
			intent.putExtra(this.getString(R.string.varCat),catIndex);
			intent.putExtra(this.getString(R.string.varMint),minIndex);
			this.setResult(RESULT_OK,intent);
			finish();
			return;
		}
		
	}

}
