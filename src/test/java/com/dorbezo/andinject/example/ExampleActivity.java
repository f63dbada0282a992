package com.dorbezo.andinject.example;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.dorbezo.andinject.SmActivity;

import javax.inject.Inject;

/**
 * The library's example: the view is found by its field name, the preferences are named by theirs.
 */
public class ExampleActivity extends SmActivity {
	@Inject TextView greeting;
	@Inject SharedPreferences visits;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example);
		int count = visits.getInt("count", 0) + 1;
		visits.edit().putInt("count", count).apply();
		greeting.setText("Visit " + count);
	}
}
