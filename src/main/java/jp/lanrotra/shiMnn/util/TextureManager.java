/*
 * Remembers every texture that GraphicUtil.loadtTexture makes, by resource id, so that deleteAll
 * can free them all on the GL thread while the context is still current.
 */
package jp.lanrotra.shiMnn.util;

import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {
	private static Hashtable<Integer, Integer> mTextures = new Hashtable<Integer, Integer>();

//テクスチャを登録
	public static void addTexture(int resourceId, int textureName){
		mTextures.put(resourceId, textureName);
	}

//テクスチャを全て破棄
	public static void deleteAll(GL10 gl){
		int[] names = new int[mTextures.size()];
		int i = 0;
		for(int name : mTextures.values()){
			names[i++] = name;
		}
		gl.glDeleteTextures(names.length, names, 0);
		mTextures.clear();
	}
}
