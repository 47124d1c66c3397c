/*
 * Draws one animated sprite from a sprite-sheet texture. The column comes from the shared
 * animation frame and the row from a counter stored in preferences. loadTexture must run before
 * draw, because it creates the preferences object that draw reads.
 */
package jp.lanrotra.shiMnn.graphics;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import jp.lanrotra.shiMnn.R;
import jp.lanrotra.shiMnn.graphics.base.GraphicBase;
import jp.lanrotra.shiMnn.opengl.util.GraphicUtil;
import jp.lanrotra.shiMnn.util.Preferences;

public class Singou extends GraphicBase {
	private float mX;
	private float mY;
	private float mWidth;
	private float mHeight;
	private int mTextSingou;
	Preferences pref;

	@Override
	public void init(GL10 gl) {
		mX = -0.5f;
		mY = -0.8f;
		mWidth = 1.5f;
		mHeight = 1.5f;
	}

	@Override
	public void loadTexture(GL10 gl, Context context) {
		mTextSingou = GraphicUtil.loadtTexture(gl, context.getResources(), R.drawable.singou);
		pref = new Preferences(context, "jp.lanrotra.shiMnn.pref_key");
	}

	@Override
	public void draw(GL10 gl) {
		// オプション設定
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		// getAnimationFrame(3) cycles through 0, 0.25 and 0.5, and with a cell of 0.25 by 0.5 this
		// picks one of three columns.
		float u = getAnimationFrame(3);
		float v = changeTexture();
		GraphicUtil.drawTexture(gl, mX, mY, mWidth, mHeight, mTextSingou, u, v, 0.25f, 0.5f, 1, 1, 1, 1);
		//オプション解除
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Returns 0.5 (the second row) once the stored count reaches 10, otherwise 0. When the count
	 * is above 10 and the changed flag is set, the count is reset to 0, but the value read before
	 * the reset still decides this frame. So 11 gives 0.5 now and 0 on later frames.
	 */
	public float changeTexture() {
		int pointStock = pref.getInt("jp.lanrotra.shiMnn.visibility_count");
		if((pointStock > 10) && pref.getBoolean("jp.lanrotra.shiMnn.visibility_changed")) {
			//ポイントをリセット
			pref.setInt("jp.lanrotra.shiMnn.visibility_count", 0);
		}
		return (pointStock >= 10)? 0.5f: 0.0f;
	}
}
