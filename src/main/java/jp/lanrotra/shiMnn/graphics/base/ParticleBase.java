/*
 * Mutable state for one pooled particle. upDate moves it by its per-step velocity and deactivates
 * it after mLifeSpan calls; with the default of 60 that is the 60th call.
 */
package jp.lanrotra.shiMnn.graphics.base;

public class ParticleBase {

	public float mX;
	public float mY;
	public float mSize;
	public float mMoveX;
	public float mMoveY;
	public boolean mIsActive;
	public int mFrameNumber;
	public int mLifeSpan;

	public ParticleBase(){
		mX = 0f;
		mY = 0f;
		mSize = 1f;
		mMoveX = 0f;
		mMoveY = 0f;
		mIsActive = false;
		mFrameNumber = 0;
		mLifeSpan = 60;
	}

	public void upDate(){
		mX += mMoveX;
		mY += mMoveY;
		mFrameNumber++;
		if(mFrameNumber >= mLifeSpan){
			mIsActive = false;
		}
	}
}
