/*
 * Owns the scene's drawables and particle pools and drives them each frame. The constructor builds
 * everything, loadTexture and then init must run before the loop, and after that upDate advances
 * state and draw renders it. A music flag in preferences selects either one sparkle pool or three
 * music pools, and the pools not in use are emptied on every update. Particles spawn only on
 * frames that carry a touch, at the touch position.
 */
package jp.lanrotra.shiMnn.opengl;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import jp.lanrotra.shiMnn.R;
import jp.lanrotra.shiMnn.graphics.Battery;
import jp.lanrotra.shiMnn.graphics.Clock;
import jp.lanrotra.shiMnn.graphics.Monoko;
import jp.lanrotra.shiMnn.graphics.Particle;
import jp.lanrotra.shiMnn.graphics.Singou;
import jp.lanrotra.shiMnn.graphics.util.AnimationManager;
import jp.lanrotra.shiMnn.opengl.util.GraphicUtil;
import jp.lanrotra.shiMnn.util.Preferences;

public class GLEngineRender {

	// 背景
	Monoko mMonoko;
	// パーティクル
	Particle mParticleRight;
	Particle mParticleMusic_1;
	Particle mParticleMusic_2;
	Particle mParticleMusic_3;
	Battery mBattery;
	Clock mClock;
	Singou mSingou;
	jp.lanrotra.shiMnn.graphics.util.Number mNumber;
	Random mRandom;

	float mSlideX = 0f;

	// パーティクルテクスチャ
	private int text_Particle_Kirakira;
	private int text_Particle_Music_1;
	private int text_Particle_Music_2;
	private int text_Particle_Music_3;
	private Preferences pref;

//コンストラクタ
	public GLEngineRender(GL10 gl){
		// Resets the shared tick counter, so a new renderer starts its animation cycle from the
		// beginning.
		AnimationManager.onInit();
		mMonoko = new Monoko();
		// パーティクル
		mParticleRight = new Particle(300, 60);
		mParticleMusic_1 = new Particle(300, 60);
		mParticleMusic_2 = new Particle(300, 60);
		mParticleMusic_3 = new Particle(300, 60);
		mBattery = new Battery();
		mClock = new Clock();
		mSingou = new Singou();
	}

//イニシャライズ
	public void init(GL10 gl, Random random, Context context){
		mMonoko.init(gl);
		mBattery.init(gl);
		mClock.init(gl);
		mSingou.init(gl);
		mRandom = random;
		pref = new Preferences(context, "jp.lanrotra.shiMnn.pref_key");
	}

	//テクスチャのロード
	public void loadTexture(GL10 gl, Context context){
		mMonoko.loadTexture(gl, context);
		mBattery.loadTexture(gl, context);
		mSingou.loadTexture(gl, context);
		jp.lanrotra.shiMnn.graphics.util.Number.loadTexture(gl, context);

		//パーティクルテクスチャのロード
		text_Particle_Kirakira = GraphicUtil.loadtTexture(gl, context.getResources(),
				R.drawable.particle_right);
		text_Particle_Music_1 = GraphicUtil.loadtTexture(gl, context.getResources(),
				R.drawable.particle_music);
		text_Particle_Music_2 = GraphicUtil.loadtTexture(gl, context.getResources(),
				R.drawable.particle_music1);
		text_Particle_Music_3 = GraphicUtil.loadtTexture(gl, context.getResources(),
				R.drawable.particle_music2);
	}

//描画
	public void draw(GL10 gl){
		// The shared counter advances once per draw, so every drawable using getAnimationFrame
		// sees a new frame every 10 draws.
		AnimationManager.onCount();
		mMonoko.draw(gl);
		mBattery.draw(gl);
		mClock.draw(gl);
		mSingou.draw(gl);
		// Read on every frame, so changing the setting switches the particle set on the next frame
		// without rebuilding anything.
		boolean music_flag = pref.getBoolean("jp.lanrotra.shiMnn.music_flag");
		if(!music_flag) {
			//パーティクル描画
			mParticleRight.draw(gl, text_Particle_Kirakira);
		}else{
			//ミュージックパーティクル描画
			mParticleMusic_1.draw(gl, text_Particle_Music_1);
			mParticleMusic_2.draw(gl, text_Particle_Music_2);
			mParticleMusic_3.draw(gl, text_Particle_Music_3);
		}
	}

//更新
	public void upDate(int windowWidth, int windowHeight, float sliedX, float[] pos, boolean flag, int battery_value){
		mMonoko.update(windowWidth, sliedX);
		mBattery.update(battery_value);
		mClock.updateTime();

		boolean music_flag = pref.getBoolean("jp.lanrotra.shiMnn.music_flag");
		//パーティクルの発生
		if(!music_flag) {
			// Emptying the unused pools means switching modes never shows leftover particles from
			// the other mode.
			mParticleMusic_1.destroyAllItem();
			mParticleMusic_2.destroyAllItem();
			mParticleMusic_3.destroyAllItem();
			// add runs before update, so a new particle has already moved one step and is at frame
			// 1 when it is first drawn.
			addParticle(mParticleRight, flag, pos);
			mParticleRight.update();
		}else{
			mParticleRight.destroyAllItem();
			addParticle(mParticleMusic_1, flag, pos);
			mParticleMusic_1.update();
			addParticle(mParticleMusic_2, flag, pos);
			mParticleMusic_2.update();
			addParticle(mParticleMusic_3, flag, pos);
			mParticleMusic_3.update();
		}
	}

	//パーティクルの発生
	public void addParticle(Particle particle, boolean flag, float[] pos){
		// Adds at most one particle to the pool per call, and only when the frame carries a touch.
		if(flag){
			// Random draws happen in order: sign, size, horizontal speed, vertical speed. Size is
			// 0 to 0.3 in steps of 0.1, and each speed is 0 to 0.004 per step, with vertical
			// motion always upward. For example draws 1, 2, 3, 4 give sign -1, size 0.2, moveX
			// -0.003 and moveY 0.004.
			int sign = mRandom.nextInt(2);
			if(sign != 0){
				sign = -1;
			}else{
				sign = 1;
			}
			particle.add(
					pos[0], pos[1], mRandom.nextInt(4)/10f,
					sign * mRandom.nextInt(5)/1000f, mRandom.nextInt(5)/1000f);
		}
	}
}
