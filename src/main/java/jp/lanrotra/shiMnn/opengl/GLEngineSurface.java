/*
 * Render thread that owns an EGL display, context and window surface for the given SurfaceHolder.
 * It sets up EGL, builds the renderer and loads textures. Then, until destroyed, it sets the
 * projection, clears the screen, updates, draws, swaps buffers and throttles to about 16 ms per
 * frame, and while paused it polls every 10 ms. Other threads pass in window size, slide offset,
 * battery level and touches through setters whose values are read each frame. onDestroy ends the
 * loop, after which textures are deleted and EGL is torn down.
 */
package jp.lanrotra.shiMnn.opengl;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import jp.lanrotra.shiMnn.util.TextureManager;

public class GLEngineSurface extends Thread {
	private static final int THREAD_CYCLE_VALUE = 60;

    private EGL10 egl;
    private EGLContext eglContext = null;
    private EGLDisplay eglDisplay = null;
    private EGLSurface eglSurface = null;
    private EGLConfig eglConfig = null;
    protected GL10 gl = null;

    private int windowWidth = 0;
    private int windowHeight = 0;
    private int offSetWindowWidth = 0;
    private int offSetWindowHeight = 0;

    private SurfaceHolder holder = null;
	private Context context = null;

    private long mThreadOldSystemTime = 0;
    /**
     * destroy ends the loop in run for good, while pause only skips frames until onResume clears
     * it. Both are set from other threads, so they are volatile.
     */
    private volatile boolean destroy = false, pause = false;

	private Random mRandom;
	private float mSlideX = 0f;
	private int mBatteryEnergy = 50;
	/**
	 * Last touch position in GL coordinates, kept between touches. It spawns particles only on
	 * frames where mOnTouchFlag is set; a frame reads and clears the flag in one step, so a touch
	 * that comes while it draws is kept for the next frame.
	 */
	private float[] mNormalizationPos = new float[]{0f, 0f};
	private final AtomicBoolean mOnTouchFlag = new AtomicBoolean(false);

//コンストラクタ
    public GLEngineSurface(SurfaceHolder holder, Context context) {
		this.holder = holder;
		this.context = context;
    }

//GLの初期設定
	private void initialize() {
        // Each step needs the one before it. On any failure the step logs and returns, so the
        // remaining handles stay null.
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        if (!egl.eglInitialize(eglDisplay, new int[] { -1, -1 })) {
            Log.d("OpenGLSurface", "!eglInitialize");
            return;
        }

        EGLConfig eglConfigs[] = new EGLConfig[1];
        int configsNum[] = new int[1];
        // The list holds only the terminator, so no attributes are requested and the first config
        // EGL returns is used.
        int configSpec[] = new int[] {
				EGL10.EGL_NONE //属性リストの終端
        };

        if (!egl.eglChooseConfig(eglDisplay, configSpec, eglConfigs, 1, configsNum)) {
            Log.d("OpenGLSurface", "!eglChooseConfig");
            return;
        }
        eglConfig = eglConfigs[0];

        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
        if (eglContext == EGL10.EGL_NO_CONTEXT) {
            Log.d("OpenGLSurface", "glContext == EGL10.EGL_NO_CONTEXT");
            return;
        }

        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

        eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
        if (eglSurface == EGL10.EGL_NO_SURFACE) {
            Log.d("OpenGLSurface", "glSurface == EGL10.EGL_NO_SURFACE");
            return;
        }
        gl = (GL10)eglContext.getGL();
        // Binds the context to the calling thread. Every later GL call must come from this thread,
        // which is why all setup, drawing and cleanup happen inside run.
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            Log.d("OpenGLSurface", "!eglMakeCurrent");
            return;
        }
    }

//GLの破棄
    private void dispose() {
        // Unbinds before destroying the surface, then destroys the context and terminates the
        // display. Each handle is set to null, so a repeated call does nothing.
        if (eglSurface != null) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
        if (eglContext != null) {
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglContext = null;
        }
        if (eglDisplay != null) {
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }
	@Override
	public void run() {
        Log.d("GLEngineSurface", "ThreadStart");

        initialize();
		// 画面を生成
		GLEngineRender engineRender = new GLEngineRender(gl);
		mRandom = new Random();
		engineRender.loadTexture(gl, context);
		engineRender.init(gl, mRandom, context);

		while( !destroy ) {
			if( !pause ) {
				// 画面更新
				gl.glViewport(offSetWindowWidth, offSetWindowHeight, windowWidth, windowHeight);
				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glLoadIdentity();
				// Visible area runs from -1 to 1 in x and -1.5 to 1.5 in y, the same range
				// normalizationPos maps touches into.
				gl.glOrthof(-1.0f, 1.0f,
						-1.5f, 1.5f,
						0.5f, -0.5f);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				gl.glClearColor(0f, 0f, 0f, 1f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				//----------データの更新----------------------------
				engineRender.upDate(windowWidth, windowHeight, mSlideX, mNormalizationPos, mOnTouchFlag.getAndSet(false), mBatteryEnergy);
				//---------描画処理----------------------------
				engineRender.draw(gl);
				egl.eglSwapBuffers(eglDisplay, eglSurface);
				// スレッドの周期制御
				threadCycleControl();

			} else {
				try {
					// Checks every 10 ms while paused, so resuming takes effect within about that
					// time.
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
		}
		// Textures are deleted while the context is still current, and only then is EGL torn down.
		threadEnd();
		dispose();
	}

//一時停止
	public void onPause() {
		pause = true;
	}

//画面復帰
    public void onResume() {
        pause = false;
    }

//スレッドを終了
    public void onDestroy() {
        synchronized( this ) {
            destroy = true;
        }
    }

//スレッド終了時処理
    public void threadEnd(){
    	TextureManager.deleteAll(gl);
	}

//スレッドの周期制御
    public void threadCycleControl(){
		// Sleeps for whatever is left of 16 ms since the previous call. For example, 10 ms elapsed
		// means a 6 ms sleep. The stored time is taken before sleeping, so the sleep counts toward
		// the next interval. On the first call the old time is 0, so there is no sleep.
		long thisSystemTime = System.currentTimeMillis();
		long Difference = thisSystemTime - mThreadOldSystemTime;
		if(Difference < 16L) {
			try {
				Thread.sleep(16L - Difference);
			} catch (InterruptedException e) {
				Log.e("threadCycleControl", e.getMessage());
				e.printStackTrace();
			}
		}
		mThreadOldSystemTime = thisSystemTime;
	}

//ウィンドウサイズの取得
    public void setWindowViewPort(int w, int h, int offSetW, int offSetH) {
        windowWidth = w;
        windowHeight = h;
        offSetWindowWidth = offSetW;
        offSetWindowHeight = offSetH;
    }

//スライドのオフセットを取得
	public void setOffsetX(float offsetX) {
		mSlideX = offsetX;
	}

	//バッテリーの残量を取得
	public void setBatteryEnergy(int energy){
		mBatteryEnergy = energy;
		Log.i("battery", String.valueOf(energy));
	}

	//タッチ座標
	//パーティクルの座標用とタッチされたかどうかの判定フラグ
	//mOnTouchFlagはRender側で処理が終わったらリセット
	public void onTouch(float x, float y, int action) {
		// The action is ignored, so every touch event, including moves, marks the next frame for
		// spawning.
		mNormalizationPos = normalizationPos(x, y);
		mOnTouchFlag.set(true);
	}
	//タッチ座標をGL座標系に正規化
	public float[] normalizationPos(float x, float y) {
		// In portrait, x maps from 0..width to -1..1 and y from 0..height to 1.5..-1.5, flipping
		// screen-down to GL-up. For example, width 1080 and height 1920 with a touch at (540, 480)
		// gives (0, 1.5-0.5*1.5) = (0, 0.75). In landscape, x spans -2..2 instead.
		float preX = windowWidth / 2.0f;
		float preY = windowHeight / 2.0f;
		float newX;
		float newY;
		float[] nPos;
		if(windowHeight > windowWidth){
			newX = (1.0f - x/preX) * -1;
			newY = 1.5f - y/preY * 1.5f;
			nPos = new float[]{newX, newY};

		}else{
			newX = (1.0f - x/preX) * -2;
			newY = 1.5f - y/preY * 1.5f;
			nPos = new float[]{newX, newY};
		}
		return nPos;
	}
}
