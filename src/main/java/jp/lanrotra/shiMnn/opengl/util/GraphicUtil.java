/*
 * Draws textured and flat-coloured quads with OpenGL ES 1.0 fixed-function calls, and loads bitmap
 * resources into GL textures. drawTexture fills three shared scratch arrays with corner positions,
 * colours and texture coordinates, then copies them into direct FloatBuffers cached by array
 * length. drawNumber and drawNumbers reduce to drawTexture by picking a cell from a 4x4 glyph
 * atlas. The scratch arrays and pools are shared static state, so a buffer returned earlier is
 * overwritten by the next call that passes an array of the same length.
 */
package jp.lanrotra.shiMnn.opengl.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

import jp.lanrotra.shiMnn.util.TextureManager;

public class GraphicUtil {

	/**
	 * 四角形用バッファ
	 */
	private static float vertices[] = new float[8];
	/**
	 * Four corners times RGBA gives 16 floats.
	 */
	private static float colors[] = new float[16];
	/**
	 * Four corners times one (s, t) pair gives 8 floats.
	 */
	private static float coords[] = new float[8];

	/**
	 * Arrays keyed by requested length, so every caller asking for the same size gets the same
	 * array and sees the others' writes.
	 */
	private static Hashtable<Integer, float[]> verticesPool = new Hashtable<Integer, float[]>();
	private  static Hashtable<Integer, float[]> colorsPool = new Hashtable<Integer, float[]>();
	private  static Hashtable<Integer, float[]> coordsPool = new Hashtable<Integer, float[]>();

	/**
	 * Direct buffers keyed by the length of the array first passed in; each pool is separate, so
	 * vertices and texture coordinates, both 8 floats long, never share one buffer.
	 */
	private static Hashtable<Integer, FloatBuffer> polygonVerticesPool = new Hashtable<Integer, FloatBuffer>();
	private static Hashtable<Integer, FloatBuffer> polygonColorsPool = new Hashtable<Integer, FloatBuffer>();
	private static Hashtable<Integer, FloatBuffer> texCoordsPool = new Hashtable<Integer, FloatBuffer>();

	/**
	 * テクスチャオプション
	 */
	private final static BitmapFactory.Options options = new BitmapFactory.Options();
	static {
		// Keeps the decoded bitmap at its stored pixel size instead of scaling it for screen
		// density, and asks for a format with an alpha channel.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * The first call for a size allocates a zero-filled array and stores it; later calls return
	 * that same array, not a fresh one.
	 */
	public static float[] getVertices(int size){
		float[] getBuffer = null;

		if( verticesPool.containsKey(size) ){
			getBuffer = verticesPool.get(size);
		}else{
			getBuffer = new float[size];
			verticesPool.put( size, getBuffer);
		}

		return getBuffer;
	}

	/**
	 * Same pooling as getVertices, with its own table.
	 */
	public static float[] getColors(int size){
		float[] getBuffer = null;

		if( colorsPool.containsKey(size) ){
			getBuffer = colorsPool.get(size);
		}else{
			getBuffer = new float[size];
			colorsPool.put( size, getBuffer);
		}

		return getBuffer;
	}

	/**
	 * Same pooling as getVertices, with its own table.
	 */
	public static float[] getCoords(int size){
		float[] getBuffer = null;

		if( coordsPool.containsKey(size) ){
			getBuffer = coordsPool.get(size);
		}else{
			getBuffer = new float[size];
			coordsPool.put( size, getBuffer);
		}

		return getBuffer;
	}

	/**
	 * A pooled buffer was created from an array of this same length, so its capacity equals the
	 * length and put cannot overflow; clear resets position and limit first, and position(0)
	 * rewinds so GL reads from the first float.
	 */
	public static final FloatBuffer makeVerticesBuffer(float[] vertices){
		FloatBuffer buffer = null;

		if(  polygonVerticesPool.containsKey(vertices.length) ){

			buffer = polygonVerticesPool.get(vertices.length);
			buffer.clear();
			buffer.put(vertices);
			buffer.position(0);
		}else{
			buffer = makeFloatBuffer(vertices);
			polygonVerticesPool.put( vertices.length, buffer);
		}

		return buffer;
	}

	/**
	 * Same refill-or-create path as makeVerticesBuffer, using the colour pool.
	 */
	public static final FloatBuffer makeColorsBuffer(float[] color){

		FloatBuffer buffer = null;

		if(  polygonColorsPool.containsKey(color.length) ){
			buffer = polygonColorsPool.get(color.length);
			buffer.clear();
			buffer.put(color);
			buffer.position(0);
		}else{
			buffer = makeFloatBuffer(color);
			polygonColorsPool.put( color.length, buffer);
		}

		return buffer;
	}

	/**
	 * Same refill-or-create path as makeVerticesBuffer, using the texture-coordinate pool.
	 */
	public static final FloatBuffer makeTexCoordsBuffer(float[] coords){

		FloatBuffer buffer = null;

		if(  texCoordsPool.containsKey(coords.length) ){
			buffer = texCoordsPool.get(coords.length);
			buffer.clear();
			buffer.put(coords);
			buffer.position(0);
		}else{
			buffer = makeFloatBuffer(coords);
			texCoordsPool.put( coords.length, buffer);
		}

		return buffer;
	}

	/**
	 * 数字を描画する
	 * @param gl
	 * @param x 中心座標x [px]
	 * @param y 中心座標y [px]
	 * @param w 横サイズ [px]
	 * @param h 縦サイズ [px]
	 * @param texNum テクスチャID
	 * @param num 数字
	 * @param figNum 桁数
	 * @param r R
	 * @param g G
	 * @param b B
	 * @param a A
	 */
	public static final void drawNumbers(GL10 gl, float x, float y, float w, float h, int texNum, int num, int figNum, float r, float g, float b, float a){
		// figlX is the centre of the rightmost digit and digits step left by w; for x=100, w=20,
		// figNum=3, sumW=60 and figlX=120, so digits sit at 120, 100 and 80.
		float sumW =  w * figNum; //数字全体の大きさ
		float figlX = x + 0.5f*sumW - 0.5f*w;
		float figNX = figlX;
		float figNY = y;
		int   figN  = 0;
		for(int i=0;i<figNum;i++){
			figNX = figlX - i*w;
			// Peels off the lowest digit each pass; num=305 gives 5, 0, 3 from right to left.
			// Digits beyond figNum are not drawn, and short numbers draw 0 glyphs in the leftover
			// places.
			figN  = num % 10;
			num   = num/10;
			drawNumber(gl, figNX, figNY, w, h, texNum, figN, r,g,b,a);
		}
	}

	public static final void drawNumber(GL10 gl, float x, float y, float w, float h, int texNum, int num, float r, float g, float b, float a){
		// The atlas is a 4x4 grid of quarter-size cells, column num%4 and row num/4; num=7 gives
		// column 3, row 1, so tex_x=0.75 and tex_y=0.25.
		float tex_x = (num%4)*(1.f/4.f);
		float tex_y = (num/4)*(1.f/4.f);
		float tex_w = 1.f/4.f;
		float tex_h = 1.f/4.f;

		drawTexture(gl, x,y,w,h,texNum,tex_x,tex_y,tex_w,tex_h,r,g,b,a);
	}

	/**
	 * 四角形を描画する
	 * @param gl
	 * @param x 中心座標x [px]
	 * @param y 中心座標y [px]
	 * @param w 横サイズ [px]
	 * @param h 縦サイズ [px]
	 * @param texNum テクスチャID
	 * @param tex_x　テクスチャ参照位置x
	 * @param tex_y  テクスチャ参照位置y
	 * @param tex_w  テクスチャ参照サイズ幅
	 * @param tex_h  テクスチャ参照サイズ縦
	 * @param r R
	 * @param g G
	 * @param b B
	 * @param a A
	 */
	public static final void drawTexture(GL10 gl, float x, float y, float w, float h, int texNum, float tex_x, float tex_y, float tex_w , float tex_h, float r, float g, float b, float a){

		// 座標
		vertices[0] = -0.5f*w + x; vertices[1] = -0.5f*h + y;
		// The four corners run in triangle-strip order, (-,-), (+,-), (-,+), (+,+) around (x, y),
		// so the two strip triangles cover the quad without crossing.
		vertices[2] =  0.5f*w + x; vertices[3] = -0.5f*h + y;
		vertices[4] = -0.5f*w + x; vertices[5] =  0.5f*h + y;
		vertices[6] =  0.5f*w + x; vertices[7] =  0.5f*h + y;

		// 色
		colors[0]  = r; colors[1]  = g; colors[2]  = b; colors[3]  = a;
		colors[4]  = r; colors[5]  = g; colors[6]  = b; colors[7]  = a;
		colors[8]  = r; colors[9]  = g; colors[10] = b; colors[11] = a;
		colors[12] = r; colors[13] = g; colors[14] = b; colors[15] = a;

		// テクスチャ
		coords[0]   = tex_x;           coords[1]   = tex_y + tex_h;
		// The corners at y-0.5h sample tex_y+tex_h and those at y+0.5h sample tex_y, so the
		// image's vertical direction runs opposite to the vertex y axis.
		coords[2]   = tex_x + tex_w;   coords[3]   = tex_y + tex_h;
		coords[4]   = tex_x;		   coords[5]   = tex_y;
		coords[6]   = tex_x + tex_w;   coords[7]   = tex_y;


		// These come from the pools keyed by lengths 8, 16 and 8, so after the first call no new
		// native memory is allocated.
		FloatBuffer polygonVertices = GraphicUtil.makeVerticesBuffer(vertices);
		FloatBuffer polygonColors = GraphicUtil.makeColorsBuffer(colors);
		FloatBuffer texCoords = GraphicUtil.makeTexCoordsBuffer(coords);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texNum);

		// Two floats per vertex and stride 0, meaning tightly packed.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, polygonVertices);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, polygonColors);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Four vertices as a strip form two triangles.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// Vertex and colour arrays are left enabled for the next draw.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * 四角形を描画する
	 * @param gl
	 * @param x 中心座標x [px]
	 * @param y 中心座標y [px]
	 * @param w 横サイズ [px]
	 * @param h 縦サイズ [px]
	 * @param texNum テクスチャID
	 * @param r R
	 * @param g G
	 * @param b B
	 * @param a A
	 */
	public static final void drawTexture(GL10 gl, float x, float y, float w, float h, int texNum, float r, float g, float b, float a){
		// Samples the whole texture, 0 to 1 on both axes.
		drawTexture(gl,x,y,w,h,texNum,0,0,1,1,r,g,b,a);
	}

	/**
	 * テクスチャを読み込む
	 * テクスチャがすでに読み込まれている場合は読み込まなくてもいい
	 * @param gl
	 * @param res
	 * @param id
	 * @return
	 */
	public static final int loadtTexture(GL10 gl, Resources res, int id){

		int[] textures_id = new int[1];

		// decodeResource gives null when the resource cannot be decoded, which takes the else
		// branch.
		final Bitmap bmp = BitmapFactory.decodeResource(res, id, options);
		// nullのときもある
		if(bmp!=null){
			// Reserves one texture name into textures_id[0].
			gl.glGenTextures(1, textures_id, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures_id[0]);	// テクスチャ生成
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);		// テクスチャ割当
			// LINEAR for both filters needs no mipmap levels, so uploading only level 0 is enough.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// Unbinding keeps later texture calls from changing this texture.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			// The pixels were copied to GL by texImage2D, so the bitmap's memory can be freed
			// right away.
			bmp.recycle();

			// Records resource id to GL name in TextureManager before returning it.
			TextureManager.addTexture(id, textures_id[0]);
			return textures_id[0];

		}else{
			// 0 is never a name produced by glGenTextures, so callers can tell failure apart.
			return 0;
		}
	}

	/**
	 * 四角形を描画する
	 * @param gl
	 */
	public static final void drawSquare(GL10 gl){
		// Unit square at the origin.
		drawSquare(gl, 1.0f, 1.0f, 0.0f, 1.0f);
	}

	/**
	 * 四角形を描画する
	 * @param gl
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public static final void drawSquare(GL10 gl, float r, float g, float b, float a){
		drawSquare(gl, 0.0f, 0.0f, r, g, b, a);
	}

	/**
	 * 四角形を描画する
	 * @param gl
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public static final void drawSquare(GL10 gl, float x, float y, float r, float g, float b, float a){
		// Unit square centred at (x, -y): y is subtracted, so a larger y moves it toward negative
		// y. New arrays and buffers are allocated on every call; the pools are not used.
		float vertices[] = new float[]{
			-0.5f+x,  -0.5f-y,
			0.5f+x,  -0.5f-y,
			-0.5f+x,  0.5f-y,
			0.5f+x,  0.5f-y};

			float colors[] = new float[]{
			r,g,b,a,
			r,g,b,a,
			r,g,b,a,
			r,g,b,a};

			FloatBuffer polygonVertices = makeFloatBuffer(vertices);
			FloatBuffer polygonColors = makeFloatBuffer(colors);

			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, polygonVertices);
			 gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			 gl.glColorPointer(4, GL10.GL_FLOAT, 0, polygonColors);
			 gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * FloatBufferに変換する
	 * @param array
	 * @return
	 * 
	 */
	public static final FloatBuffer makeFloatBuffer(float[] array){
		 // Four bytes per float; GL reads client arrays from direct buffers in native byte order.
		 ByteBuffer bb = ByteBuffer.allocateDirect(array.length*4);
		 bb.order(ByteOrder.nativeOrder());
		 FloatBuffer fb = bb.asFloatBuffer();
		 fb.put(array);
		 // Rewinds so GL reads from the first element.
		 fb.position(0);
		 return fb;
	}


}
