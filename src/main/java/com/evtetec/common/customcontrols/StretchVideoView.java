/*
 * A VideoView that sizes itself against a screen width and height handed to its int constructors.
 * Each onMeasure lets VideoView measure first, then branches on scaleMode. SCALE_TO_FILL shrinks
 * one side of the spec-derived size until it matches the screen's proportions and sets that as the
 * measured size. ASPECT_FILL runs the same arithmetic plus a ratio reduction, purely for logging.
 * The screen fields are the shared state, and they stay zero when the view is built from XML.
 */
package com.evtetec.common.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import com.evtetec.common.utils.MathUtil;

/**
 * Stretches video to fill the entire screen size passed to the constructor.
 * 
 */
public class StretchVideoView extends VideoView
{
    private static String TAG = "StretchVideoView"; 
    
    private int mScreenWidth;
    private int mScreenHeight;
    private int mVideoRatioX;
    private int mVideoRatioY;
    
    private enum Mode {
        ASPECT_FILL,
        SCALE_TO_FILL
    }
    /**
     * Kept by the first and the two XML constructors, so only the six-argument constructor can
     * pick ASPECT_FILL.
     */
    private Mode scaleMode = Mode.SCALE_TO_FILL; // default
    
    public StretchVideoView(Context context, int screenWidth, int screenHeight)
    {
        super(context);
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
    }
    
    public StretchVideoView(Context context, int screenWidth, int screenHeight, int videoXRatio, int videoYRatio, Mode scaleMode)
    {
        super(context);
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        this.mVideoRatioX = videoXRatio;
        this.mVideoRatioY = videoYRatio;
        this.scaleMode = scaleMode;
    }
    
    /**
     * Screen size stays zero here, so the ratio correction below is skipped and the size comes
     * from getDefaultSize alone.
     */
    public StretchVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StretchVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Runs first so a measured size always exists; SCALE_TO_FILL then overwrites it, while
        // ASPECT_FILL keeps it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        Log.i(TAG, "onMeasure");
        
        if (scaleMode == Mode.ASPECT_FILL) {
            aspectFill(widthMeasureSpec, heightMeasureSpec);
        }
        else if (scaleMode == Mode.SCALE_TO_FILL) {
            scaleToFill(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    // Scales the video to the maximum height/width available in order to fill the screen.  May be distorted.
    private void scaleToFill(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // Determine correct aspect ratio
        int width = getDefaultSize(mScreenWidth, widthMeasureSpec);
        int height = getDefaultSize(mScreenHeight, heightMeasureSpec);
        // Also keeps the divisions below from dividing by zero.
        if (mScreenWidth > 0 && mScreenHeight > 0) 
        {
            // Cross-multiplies to compare height/width with screenHeight/screenWidth without
            // fractions. With a 1280x720 screen and a 1000x800 spec, 1280*800 exceeds 720*1000, so
            // height becomes 720*1000/1280, truncated to 562.
            if ( mScreenWidth * height  > mScreenHeight * width ) {
                Log.i(TAG, "image too tall, correcting");
                height = mScreenHeight * width / mScreenWidth;
            }
            else if ( mScreenWidth * height  < mScreenHeight * width ) {
                Log.i(TAG, "image too wide, correcting");
                // Likewise, a 1280x720 screen and a 1000x500 spec give width 1280*500/720,
                // truncated to 888.
                width = mScreenWidth * height / mScreenHeight;
            }
            else {
                Log.i(TAG, "aspect ratio is correct: " + 
                       width + "/" + height + "=" + 
                       mScreenWidth + "/" + mScreenHeight);
            }
        }
        Log.i(TAG, "setting size: " + width + 'x' + height);

        // onMeasure must end with setMeasuredDimension; this replaces the size super.onMeasure
        // stored.
        setMeasuredDimension(width, height);
    }
    
    // Works out the screen ratio for aspect fill; only logs it, the size set by super.onMeasure is kept.
    private void aspectFill(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Determine correct aspect ratio
        int width = getDefaultSize(mScreenWidth, widthMeasureSpec);
        int height = getDefaultSize(mScreenHeight, heightMeasureSpec);
        if (mScreenWidth > 0 && mScreenHeight > 0) 
        {
            if ( mScreenWidth * height  > mScreenHeight * width ) {
                Log.i(TAG, "image too tall, correcting");
                height = mScreenHeight * width / mScreenWidth;
            }
            else if ( mScreenWidth * height  < mScreenHeight * width ) {
                Log.i(TAG, "image too wide, correcting");
                width = mScreenWidth * height / mScreenHeight;
            }
            else {
                Log.i(TAG, "aspect ratio is correct: " + 
                       width + "/" + height + "=" + 
                       mScreenWidth + "/" + mScreenHeight);
            }
        }
        
        // Fix up the ratio to hard number
        Log.i(TAG, "screen size: " + width + 'x' + height);
        // For a 1280x720 size with gcd 80, the reduced ratio is 16:9.
        int gcd = MathUtil.determineGCD(width, height);
        Log.i(TAG, "gcd: " + gcd);
        int screenRatioX = width/gcd;
        int screenRatioY = height/gcd;
        Log.i(TAG, "screenRatio: " + screenRatioX + ":" + screenRatioY);
        
        // finding out the least common multiple
        int lcm = MathUtil.determineLCM(screenRatioX, screenRatioY);
        Log.i(TAG, "lcm: " + lcm);
        
        
        Log.i(TAG, "setting size: " + width + 'x' + height);
        
    }
}
