/*
 * Inflates the memory clean layout, immediately starts the clean on its CleanGroupView, and
 * reports the clean action to analytics; the activity keeps no other state.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velbeno.store.R;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.widget.CleanGroupView;

public class MemoryCleanActivity extends Activity {
	private CleanGroupView cleanGroupView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory_clean);
		
		cleanGroupView = (CleanGroupView)findViewById(R.id.clean_group_view);
		cleanGroupView.startClean();

        AnalyticsEvents.reportCleanAction();
	}
}
