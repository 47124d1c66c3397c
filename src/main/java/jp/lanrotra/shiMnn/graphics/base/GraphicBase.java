/*
 * Common lifecycle for drawable items: init sets geometry, loadTexture loads GL textures, and draw
 * renders each frame.
 */
package jp.lanrotra.shiMnn.graphics.base;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import jp.lanrotra.shiMnn.graphics.util.AnimationManager;

public abstract class GraphicBase {

	public abstract void init(GL10 gl);

//テクスチャのロード
	public abstract void loadTexture(GL10 gl, Context context);

//描画
	public abstract void draw(GL10 gl);


//アニメーションフレームの取得
	public static float getAnimationFrame(int CNT){
		// Turns the shared frame into a U offset, for example frame 7 with CNT 3 gives 7%3=1, so
		// 0.25.
		int frame = AnimationManager.getAnimationFrame();
		return 0.25f * (frame % CNT);
	}
}
