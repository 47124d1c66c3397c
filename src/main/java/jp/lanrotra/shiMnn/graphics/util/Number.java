/*
 * Loads three textures into static handle fields shared across the program. The constructor does
 * nothing, so all state lives in the statics, which hold valid handles only after loadTexture has
 * run on the GL thread with a current context.
 */
package jp.lanrotra.shiMnn.graphics.util;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import jp.lanrotra.shiMnn.R;
import jp.lanrotra.shiMnn.opengl.util.GraphicUtil;

public class Number {
	public static int mText_Number_1;
	public static int mText_Number_2;
	public static int mText_Number_3;
	
//コンストラクタ
	public Number(){
		
	}
	
//テクスチャ設定
	public static void loadTexture(GL10 gl, Context context){
		// テクスチャ読み込み
		mText_Number_1 = GraphicUtil.loadtTexture(gl, context.getResources() , R.drawable.number1);
		mText_Number_2 = GraphicUtil.loadtTexture(gl, context.getResources() , R.drawable.number2);
		mText_Number_3 = GraphicUtil.loadtTexture(gl, context.getResources() , R.drawable.number3);
	}
}
