/*
 * Shows the stored "exp" total with a counting animation, together with the "levelName" text, both
 * read from HabitSharedPre. A button opens ExpNotesActivity. Nothing is fetched here, so the
 * values are whatever the preferences last held.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.AnimNumberText;
import com.dk.qiao1.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;

public class ExpActivity extends Activity {

	FontTextView expName;
	AnimNumberText expTotalText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setTheme(Application.currentTheme);
		setContentView(R.layout.activity_exp);
		Util.setStatusBarColor(this);
		
		expTotalText = (AnimNumberText) findViewById(R.id.exp_total);
		expName = (FontTextView) findViewById(R.id.exp_name);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.view_exp_notes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(ExpActivity.this, "Exp_番茄  查看番茄增减记录");
				Intent intent = new Intent(ExpActivity.this, ExpNotesActivity.class);
				startActivity(intent);
			}
		});
		
		// Read once in onCreate, so values saved while this screen is open only appear when it is
		// created again.
		int exp = HabitSharedPre.instance().getInt("exp");   
		// The format "%1$01.0f" prints the number with no decimal places, so 120 shows as "120".
		expTotalText.showNumberWithAnimation(exp,"%1$01.0f");
		String levelName = HabitSharedPre.instance().getString("levelName");
		expName.setText(levelName);
	}
	@Override
	protected void onResume() {	
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page time covers only the time the
		// screen is in the foreground.
		TCAgent.onPageStart(this, getClass().getSimpleName());
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, getClass().getSimpleName());
	}
}
