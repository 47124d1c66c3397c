/*
 * Draws the background picture. It is wider than the screen and slides against the home-screen
 * page offset, so it moves as the user swipes between pages.
 */
package jp.lanrotra.shiMnn.graphics;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import jp.lanrotra.shiMnn.R;
import jp.lanrotra.shiMnn.graphics.base.GraphicBase;
import jp.lanrotra.shiMnn.opengl.util.GraphicUtil;

public class Monoko extends GraphicBase {
	private float mX;
	private float mY;
	private float mWidth;
	private float mHeight;
	private int mTextMonoko;

	@Override
	public void init(GL10 gl) {
		mX = 0.5f;
		mY = 0.0f;
		mWidth = 3.0f;
		mHeight = 3.0f;
	}

	@Override
	public void loadTexture(GL10 gl, Context context) {
		mTextMonoko = GraphicUtil.loadtTexture(gl, context.getResources(), R.drawable.monoko);
	}

//スライド
	public void update(int windowWidth, float slideX) {
		// The offset runs 0 to 1 from the first page to the last, so the centre runs 0.5 to -0.5
		// and the picture, 3.0 wide, always covers the visible -1 to 1.
		mX = 0.5f - slideX;
	}

	@Override
	public void draw(GL10 gl) {
		GraphicUtil.drawTexture(gl, mX, mY, mWidth, mHeight, mTextMonoko, 1, 1, 1, 1);
	}
}
