/*
 * Global tick counter shared through static state. onCount is called once per rendered frame, and
 * the counter runs 0 to 299 before wrapping. The frame is ticks/10, computed before each
 * increment, so getAnimationFrame steps through 0 to 29, changing every 10 calls.
 */
package jp.lanrotra.shiMnn.graphics.util;

public class AnimationManager {
	public static final int FRAMEWORK = 10;
	public static final int MAX_FRAMEWORK = 30;

	private static int mFrame;
	private static int mFrameCount;

	public AnimationManager(){
	}

	public static void onInit(){
		mFrameCount = 0;
	}

	public static void onCount(){
		mFrame = mFrameCount / FRAMEWORK;
		if(mFrameCount >= (FRAMEWORK * MAX_FRAMEWORK - 1)){
			mFrameCount = 0;
		}else{
			mFrameCount++;
		}
	}

	public static int getAnimationFrame(){
		return mFrame;
	}
}
