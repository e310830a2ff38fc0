/*
 * A GLSurfaceView that creates and owns the renderer and turns Android touch events into its
 * native touch calls. Pointer positions are divided by the view size and packed into static arrays
 * shared by every instance, then passed with a count. A secondary pointer going down or up is
 * split into a single began or ended call plus a moved call for the remaining pointers. It can
 * also shrink the render surface to a fraction of its laid-out size.
 */
package com.evtetec.common;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OpenGL view that forwards touch input to the native renderer.
 */
public class WMWView extends GLSurfaceView {
	/**
	 * More pointers would overflow the arrays; the assert in onTouchEvent has an effect only when
	 * assertions are enabled.
	 */
	private static final int MAX_TOUCHES = 10;

	private static int _originalWidth;
	private static int _originalHeight;
	/**
	 * Static, so when an event has no history a slot's previous position comes from the last event
	 * written to that slot.
	 */
	private static float[] _xPos = new float[MAX_TOUCHES];
	private static float[] _yPos = new float[MAX_TOUCHES];
	private static float[] _xLastPos = new float[MAX_TOUCHES];
	private static float[] _yLastPos = new float[MAX_TOUCHES];
	private static int[] _ids = new int[MAX_TOUCHES];
    private final Logger log = LoggerFactory.getLogger(getClass());
    private WMWRenderer _renderer;

	/**
	 * Constructor
	 * @param context Application GL Context
	 * @param activityPackageName Parent Activity class package and name
	 */
	public WMWView(Context context, String activityPackageName) {
		super(context);
		// Before layout getWidth and getHeight return 0; onLayout replaces these values.
		_originalWidth = getWidth();
		_originalHeight = getHeight();

        log.trace("Creating WMWRenderer");
		_renderer= new WMWRenderer(context);
		setRenderer(_renderer);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// right and bottom are used as the size, which equals width and height only when left and
		// top are 0.
		_originalWidth = right;
		_originalHeight = bottom;
	}
	
	/**
	 * Writes only slot 0, overwriting what copyTouches stored there, so it must run after that
	 * data has been delivered.
	 */
	private final void copyTouch(MotionEvent event, int idx) {
		if(event.getHistorySize()>= 1){
			// Divides by the view size, e.g. x=540 on a 1080-wide view gives 0.5; history sample 0
			// is the oldest position in the batch.
			_xLastPos[0] = event.getHistoricalX(idx, 0) / this.getWidth();
			_yLastPos[0] = event.getHistoricalY(idx, 0) / this.getHeight();
		} else {
			_xLastPos[0] = _xPos[0];
			_yLastPos[0] = _yPos[0];
		}
		
		_xPos[0] = event.getX(idx) / this.getWidth();
		_yPos[0] = event.getY(idx) / this.getHeight();
		_ids[0] = event.getPointerId(idx);
	}
	
	/**
	 * Packs every pointer except exceptIdx into consecutive slots; e.g. with three pointers and
	 * exceptIdx 1, pointers 0 and 2 fill slots 0 and 1, and -1 keeps all of them.
	 */
	private final void copyTouches(MotionEvent event, int exceptIdx) {
		int idx = 0;
		for(int i = 0; i < event.getPointerCount(); i++) {
			if(i != exceptIdx) {
				
				if(event.getHistorySize()>= 1){
					_xLastPos[idx] = event.getHistoricalX(i,0) / this.getWidth();
					_yLastPos[idx] = event.getHistoricalY(i,0) / this.getHeight();
				} else {
					_xLastPos[idx] = _xPos[idx];
					_yLastPos[idx] = _yPos[idx];
				}
				
				_xPos[idx] = event.getX(i) / this.getWidth();
				_yPos[idx] = event.getY(i) / this.getHeight();
				_ids[idx] = event.getPointerId(i);
				idx++;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int count = event.getPointerCount();
		assert(count <= MAX_TOUCHES);
		
		int action = event.getAction();
		// Pointer index of the pointer going down or up, taken from the action's upper bits.
		int touchIdx = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			copyTouches(event, -1);
			_renderer.rendererTouchEnded(count, _xPos, _yPos, _ids);
			break;
		case MotionEvent.ACTION_DOWN:
			copyTouches(event, -1);			
			_renderer.rendererTouchBegan(count, _xPos, _yPos, _ids);
			break;
		case MotionEvent.ACTION_MOVE:
			copyTouches(event, -1);
			_renderer.rendererTouchMoved(count, _xPos, _yPos, _xLastPos, _yLastPos, _ids);
			break;
		// Remaining pointers are reported as moved first, then the lifted one as ended; with two
		// fingers, both calls carry count 1.
		case MotionEvent.ACTION_POINTER_UP:
			copyTouches(event, touchIdx);
			_renderer.rendererTouchMoved(count - 1, _xPos, _yPos, _xLastPos, _yLastPos, _ids);
			
			copyTouch(event, touchIdx);
			_renderer.rendererTouchEnded(1, _xPos, _yPos, _ids);
			break;
		// Reverse order: the new pointer begins first, then the others are reported as moved.
		case MotionEvent.ACTION_POINTER_DOWN:
			copyTouch(event, touchIdx);
			_renderer.rendererTouchBegan(1, _xPos, _yPos, _ids);
			
			copyTouches(event, touchIdx);
			_renderer.rendererTouchMoved(count - 1, _xPos, _yPos, _xLastPos, _yLastPos, _ids);
			break;
		}

		//throttle touch event delivery
		SystemClock.sleep(20);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/** 
	 * Sets the screen size as a fraction of the original size. This shrinks the size of the 
	 * rendering area.
	 * @param percent Scale factor (1.0 keeps the original size)
	 */
	public void setSizeAsPercentOfOriginal(float percent) {
		// E.g. 1080×1920 at 0.5 gives a 540×960 buffer that is scaled up to the view; both are 0
		// if layout has not run yet.
		int newWidth = (int)(_originalWidth * percent);
		int newHeight = (int)(_originalHeight * percent);
        Log.d("WMWJava", "Setting size width: [" + newWidth + "] height:[" + newHeight + "]"); 
		getHolder().setFixedSize(newWidth, newHeight);
	}

    public WMWRenderer getRenderer(){
        return _renderer;
    }
}
