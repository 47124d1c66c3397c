/*
 * Draws the clock at the top: the hour and the minute, two digits each, from Number's textures,
 * which GLEngineRender loads, so the clock loads none of its own.
 */
package jp.lanrotra.shiMnn.graphics;

import android.content.Context;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import jp.lanrotra.shiMnn.graphics.base.GraphicBase;
import jp.lanrotra.shiMnn.graphics.util.Number;
import jp.lanrotra.shiMnn.opengl.util.GraphicUtil;

public class Clock extends GraphicBase {
	private float mX;
	private float mY;
	private float mWidth;
	private float mHeight;
	private int mHour;
	private int mMinute;

	@Override
	public void init(GL10 gl) {
		mX = 0.3f;
		mY = 1.25f;
		mWidth = 0.2f;
		mHeight = 0.3f;
	}

	@Override
	public void loadTexture(GL10 gl, Context context) {
	}

//時刻を更新
	public void updateTime() {
		Calendar calendar = Calendar.getInstance();
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
	}

	@Override
	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// 時は左、分は右
		GraphicUtil.drawNumbers(gl, -mX, mY, mWidth, mHeight, Number.mText_Number_1, mHour, 2, 1, 1, 1, 1);
		GraphicUtil.drawNumbers(gl, mX, mY, mWidth, mHeight, Number.mText_Number_2, mMinute, 2, 1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
	}
}
