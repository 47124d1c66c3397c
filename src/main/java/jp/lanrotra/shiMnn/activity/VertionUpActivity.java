/*
 * The screen that the version-up notification opens. It shows this version's update notes.
 */
package jp.lanrotra.shiMnn.activity;

import android.app.Activity;
import android.os.Bundle;

import jp.lanrotra.shiMnn.R;

public class VertionUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vertion_up);
	}
}
