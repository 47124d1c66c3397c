/*
 * Keeps a fixed pool of particle slots that are reused instead of allocated each frame. add claims
 * the first inactive slot. update moves each active particle and retires it once its frame count
 * reaches its life span. draw packs only the active particles into textured quads that fade in and
 * then out, and renders them in one call. destroyAllItem deactivates every slot at once, and
 * callers run add and update per tick and draw per frame on the GL thread.
 */
package jp.lanrotra.shiMnn.graphics;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.lanrotra.shiMnn.graphics.base.ParticleBase;
import jp.lanrotra.shiMnn.opengl.util.GraphicUtil;

public class Particle {
	
	/**
	 * Slots are created once in the constructor and never replaced; only their fields and
	 * mIsActive flag change afterwards.
	 */
	private ParticleBase[] particles;
	
	public final int mCapacity;

//コンストラクタ
	public Particle(int maxCount, int lifeSpan){
		mCapacity = maxCount;
		particles = new ParticleBase[mCapacity];
		ParticleBase[] ptcl = particles;
		for(int i = 0; i < mCapacity; i++){
			ptcl[i] = new ParticleBase();
			ptcl[i].mLifeSpan = lifeSpan;
		}
	}
	
	/**
	 * Scans for the first inactive slot, so when all mCapacity slots are active the new particle
	 * is dropped. mLifeSpan is not touched here and keeps the constructor value.
	 */
	public void add(float x, float y, float size, float moveX, float moveY){
		ParticleBase[] ptcl = particles;
		for(int i = 0; i < mCapacity; i++){
			if(ptcl[i].mIsActive){
				continue;
			}else{
				ptcl[i].mIsActive = true;
				ptcl[i].mX = x;
				ptcl[i].mY = y;
				ptcl[i].mSize = size;
				ptcl[i].mMoveX = moveX;
				ptcl[i].mMoveY = moveY;
				ptcl[i].mFrameNumber = 0;
				break;
			}
		}
	}
	
//描画
	public void draw(GL10 gl, int texRef){
		int activeCount = 0;
		ParticleBase[] p = particles;
		// Requested sizes assume every slot is active: 12 floats per particle for positions and
		// texture coordinates (six 2D points), 24 for colours (six RGBA). Active particles are
		// packed from index 0, and only the first activeCount*6 vertices are drawn.
		float[] vertices = GraphicUtil.getVertices(mCapacity * 3 * 4);
		float[] colors = GraphicUtil.getColors(mCapacity * 4 * 6);
		float[] texCoords = GraphicUtil.getCoords(mCapacity * 3 * 4);
		int vCount = 0;
		int cCount = 0;
		int tCount = 0;
		for(int i = 0; i < mCapacity; i++){
			if(p[i].mIsActive == false){
				continue;
			}
			float pX = p[i].mX;
			float pY = p[i].mY;
			float pSize = p[i].mSize;
			float left = pX + -0.5f * pSize;
			float right = pX + 0.5f * pSize;
			float top = pY + 0.5f * pSize;
			float bottom = pY + -0.5f * pSize;
			//頂点作成
			vertices[vCount++] = left;
			// Two triangles per quad: (left,top),(right,top),(left,bottom) then
			// (right,top),(left,bottom),(right,bottom). For example pX=0 and size 0.2 give corners
			// at ±0.1.
			vertices[vCount++] = top;
			vertices[vCount++] = right;
			vertices[vCount++] = top;
			vertices[vCount++] = left;
			vertices[vCount++] = bottom;
			vertices[vCount++] = right;
			vertices[vCount++] = top;
			vertices[vCount++] = left;
			vertices[vCount++] = bottom;
			vertices[vCount++] = right;
			vertices[vCount++] = bottom;
			//fadeout処理(生成時から徐々に不透明)
			float fadeOut = (float)p[i].mFrameNumber / p[i].mLifeSpan;
			// fadeOut is age over life span, from 0 to 1. In the first half alpha is fadeOut*6,
			// and after that it falls linearly to 0 at the end of life. With a life span of 60,
			// frame 15 gives 0.25*6=1.5 and frame 45 gives 1-0.25*2=0.5.
			float alpha;
			if(fadeOut <= 0.5f){
				alpha = fadeOut * 6f;
			}else{
				alpha = 1f - (fadeOut - 0.5f) * 2f;
			}
			//カラーデータ作成
			for(int j = 0; j < 6; j++){
				colors[cCount++] = 1f;
				colors[cCount++] = 1f;
				colors[cCount++] = 1f;
				colors[cCount++] = alpha;
			}
			//テクスチャ作成
			texCoords[tCount++] = 0f;
			// Texture corners follow the same order as the vertices, so each quad shows the whole
			// texture: (0,0) top-left through (1,1) bottom-right.
			texCoords[tCount++] = 0f;
			texCoords[tCount++] = 1f;
			texCoords[tCount++] = 0f;
			texCoords[tCount++] = 0f;
			texCoords[tCount++] = 1f;
			texCoords[tCount++] = 1f;
			texCoords[tCount++] = 0f;
			texCoords[tCount++] = 0f;
			texCoords[tCount++] = 1f;
			texCoords[tCount++] = 1f;
			texCoords[tCount++] = 1f;
			//アクティブのパーティクルをカウント
			activeCount++;
		}
		//コンテナ作成
		FloatBuffer vBuf = GraphicUtil.makeVerticesBuffer(vertices);
		FloatBuffer cBuf = GraphicUtil.makeColorsBuffer(colors);
		FloatBuffer tBuf = GraphicUtil.makeTexCoordsBuffer(texCoords);
		//オプション設定
		gl.glEnable(GL10.GL_BLEND);
		// Additive blending weighted by source alpha, so overlapping particles brighten rather
		// than hide each other.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		//描画
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texRef);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vBuf);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, cBuf);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tBuf);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// With no active particles the count is 0 and nothing is drawn.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, activeCount * 6);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		//オプションをデフォに戻す
		gl.glDisable(GL10.GL_BLEND);
	}
	
//パーティクルを更新
	public void update(){
		// Particles that reach their life span inside upDate become inactive and are skipped by
		// draw and add from then on.
		ParticleBase[] p = particles;
		for(int i = 0; i < mCapacity; i++){
			if(p[i].mIsActive){
				p[i].upDate();
			}
		}
	}

	/**
	 * Only the flags are cleared, so the next add reuses slot 0 and overwrites its old position,
	 * size and frame number.
	 */
	public void destroyAllItem(){
		ParticleBase[] p = particles;
		for(int i = 0; i < mCapacity; i++){
			if(p[i].mIsActive){
				p[i].mIsActive = false;
			}
		}
	}
}
