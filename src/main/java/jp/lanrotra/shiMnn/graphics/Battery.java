/*
 * Draws the battery gauge: an icon in the upper right with the level, 0 to 100, as three digits
 * under it. update keeps the level that the battery broadcast passed on.
 */
package jp.lanrotra.shiMnn.graphics;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import jp.lanrotra.shiMnn.R;
import jp.lanrotra.shiMnn.graphics.base.GraphicBase;
import jp.lanrotra.shiMnn.graphics.util.Number;
import jp.lanrotra.shiMnn.opengl.util.GraphicUtil;

public class Battery extends GraphicBase {
	private float mX;
	private float mY;
	private float mWidth;
	private float mHeight;
	private int mTextBattery;
	private int mLevel;

	@Override
	public void init(GL10 gl) {
		mX = 0.6f;
		mY = 0.85f;
		mWidth = 0.25f;
		mHeight = 0.25f;
	}

	@Override
	public void loadTexture(GL10 gl, Context context) {
		mTextBattery = GraphicUtil.loadtTexture(gl, context.getResources(), R.drawable.battery);
	}

//残量を更新
	public void update(int level) {
		mLevel = level;
	}

	@Override
	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, mX, mY, mWidth, mHeight, mTextBattery, 1, 1, 1, 1);
		// 残量は3桁でアイコンの下に
		GraphicUtil.drawNumbers(gl, mX, mY - 0.3f, 0.15f, 0.2f, Number.mText_Number_3, mLevel, 3, 1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
	}
}
