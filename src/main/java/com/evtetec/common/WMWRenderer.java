/*
 * Connects Android's GLSurfaceView render callbacks to a native engine, and adds a screen-capture
 * path and external-storage helpers. onSurfaceCreated runs rendererInit once per process and asks
 * the engine to reload context data on later surface creations. onSurfaceChanged reports the size
 * and stores it for capture. Each frame, unless drawing is stopped, runs the native split update
 * and then the split draw. Another thread requests a capture by setting willCapture and clearing
 * mSavedBitmap under the _context lock. The next frame then reads the framebuffer into
 * mSavedBitmap and writes screenshot.png, while getBitmapScreenCaptured spins until the bitmap or
 * error appears.
 */
package com.evtetec.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.evtetec.GameApp.Activities.Info.AppPackageInfo;
import com.evtetec.GameApp.Activities.Info.StorageLocations;
import com.evtetec.GameApp.Display.Views.NapTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WMWRenderer implements GLSurfaceView.Renderer{

    /**
     * These flags are static, so they outlive renderer instances in the process: only the first
     * surface change calls rendererResized, and only the first surface creation calls
     * rendererInit.
     */
    private static boolean _rendererInicialised = false;
    private static boolean _alreadyStarted = false;

    private int width;
    private int height;
    /**
     * Set by capture requests on other threads and cleared by the render thread under the _context
     * lock; volatile so the GL thread sees a request on its next frame.
     */
    private static volatile boolean willCapture = false;
    /**
     * Stays null while a capture is pending; every new request recycles the previous bitmap before
     * waiting for a fresh one.
     */
    public static volatile Bitmap mSavedBitmap;

    protected boolean _useExternalStorage = true;
    /**
     * Always true, so every frame goes through the split update/draw pair and rendererDrawFrame is
     * never reached.
     */
    private static final boolean ENABLE_UPDATE_SPLIT = true;
    private NapTime napTime = new NapTime();
    private final Logger log = LoggerFactory.getLogger(getClass());
    private Context _context;
    
    public WMWRenderer(Context context) {
    	_context = context;
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
        // Between stopDrawing (pause) and startDrawing (resume) no frame reaches the engine.
        if (!shouldDraw) {
            return;
        }
        if (ENABLE_UPDATE_SPLIT) {
            napTime.Update();

            jniRendererSplitFrameUpdate();
            jniRendererSplitFrameDraw();
        } else {
            rendererDrawFrame();
        }
        // Capture follows the draw, so it reads the frame just rendered; the flag is cleared
        // first, so a request made during the read triggers another capture on the next frame.
        if (willCapture) {
            synchronized(_context){
                willCapture=false;
            }
            ScreenCaptureThread thread = new ScreenCaptureThread(gl);
            // run() is called directly rather than start(), so savePixels executes synchronously
            // on the render thread, where the GL context is current and glReadPixels can read the
            // framebuffer.
            thread.run();
        }
    }

    class ScreenCaptureThread extends Thread{
        private GL10 gl;
        public ScreenCaptureThread(GL10 g) {
            gl = g;
        }

        public void run(){
            savePixels(0, 0, width, height, gl);
        }
    };
    /**
     * Set when a capture cannot produce or keep a bitmap; it ends the wait in
     * getBitmapScreenCaptured, which then returns null.
     */
    private volatile boolean error = false;
    /**
     * Blocks the caller until the render thread publishes a bitmap or sets error; calling it on
     * the render thread, or while drawing is stopped, leaves no frame to perform the capture.
     */
    public Bitmap getBitmapScreenCaptured() {
        synchronized(_context){
            if (mSavedBitmap != null) {
                mSavedBitmap.recycle();
                mSavedBitmap = null;
            }
            willCapture=true;
        }
        error = false;
        // Busy-waits; both fields are volatile, so the loop observes the render thread's writes.
        while (mSavedBitmap==null && !error){
            //wait till screen captured
        }
        return mSavedBitmap;
    }

    /**
     * When false, onDrawFrame returns before any engine call or capture check, so a pending
     * capture waits until startDrawing.
     */
    private boolean shouldDraw=true;
    public void stopDrawing() {shouldDraw = false;}
    public void startDrawing() {shouldDraw = true;}

    /**
     * Makes the same request as getBitmapScreenCaptured but returns at once; the caller must check
     * mSavedBitmap later.
     */
    public void screenCaptured() {
        synchronized(_context){
            if (mSavedBitmap != null) {
                mSavedBitmap.recycle();
                mSavedBitmap = null;
            }
            willCapture=true;
        }
        error = false;
    }

    /**
     * x and y are not used; the read always starts at the framebuffer origin and covers w by h
     * pixels.
     */
    private void savePixels(int x, int y, int w, int h, GL10 gl) {
        // A null GL handle sets error so a waiting caller stops spinning.
        if (gl == null) {
            error = true;
            return;
        }

        synchronized(this)
        {
            if (mSavedBitmap != null) {
                mSavedBitmap.recycle();
                mSavedBitmap = null;
            }
        }
        try{
            int size = w * h;
            // Four bytes per RGBA pixel, e.g. 720×1280 gives 921,600 pixels and 3,686,400 bytes;
            // on a little-endian device each native-order int reads R,G,B,A as 0xAABBGGRR, with
            // red and blue swapped relative to Android's ARGB.
            ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
            bb.order(ByteOrder.nativeOrder());
            gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
            int[] pixels = new int[size];
            bb.asIntBuffer().get(pixels);

            // Negative stride starting at the last row flips the GL image right-side up.
            Bitmap tmpBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            // Example: for w=4, h=3 the offset is 8 (start of the last row) and the stride is -4.
            tmpBitmap.setPixels(pixels, size - w, -w, 0, 0, w, h);
            short sBuffer[] = new short[size];
            ShortBuffer sb = ShortBuffer.wrap(sBuffer);
            tmpBitmap.copyPixelsToBuffer(sb);
            //Making created bitmap (from OpenGL points) compatible with Android bitmap
            for (int i = 0; i < size; ++i) {
                short color = sBuffer[i];
                // Swaps the 5-bit red and blue fields of each RGB565 value and keeps the 6-bit
                // green field (0x7E0), undoing the swap from the int read; e.g. 0x001F becomes
                // 0xF800.
                sBuffer[i] = (short) ((color&0x1F)<<11|(color&0x7E0)|(color&0xF800)>>11);
            }
            // copyPixelsToBuffer advanced the buffer position; without the rewind,
            // copyPixelsFromBuffer would read from the end of the buffer.
            sb.rewind();
            tmpBitmap.copyPixelsFromBuffer(sb);
            // Published before the PNG is written, so a waiting caller can return while the file
            // is still being saved.
            mSavedBitmap = tmpBitmap;
            try{
                String path = Environment.getExternalStorageDirectory().getPath();
                File tmp = new File(path);
                // A missing storage directory sets error even though the bitmap has already been
                // published.
                if(!tmp.exists()){
                    error=true;
                    return;
                }

                File f = new File(path+"/screenshot.png");
                if(f.exists()){f.delete();}
                log.trace("**screenshot SAVED at "+path+"/screenshot.png");
                try (FileOutputStream out = new FileOutputStream(path+"/screenshot.png")) {
                    tmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
            }catch(Exception ex){
                // Failures while writing the file are only logged; the bitmap stays published and
                // error stays false.
                ex.printStackTrace();
            }
        }catch(Exception ex){
            // Covers failures before publishing, e.g. width and height still 0 because
            // onSurfaceChanged has not run, which makes createBitmap throw; the waiting caller
            // then gets null.
            error = true;
            ex.printStackTrace();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Size is stored on both paths because savePixels reads exactly width×height pixels.
        if (!_rendererInicialised) {
            _rendererInicialised = true;
            rendererResized(width, height);
            this.width= width;
            this.height= height;
        } else {
            notifyScreenResized(width, height);
            this.width= width;
            this.height= height;
        }

    }

    /**
     * Only the MEDIA_MOUNTED state counts, so read-only or removed storage reports false.
     */
    public static boolean isStorageAvailable(){
        boolean isAvailable = false;
        //check device to see if there is storage available to use
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            isAvailable = true;
        }
        return isAvailable;
    }

    public static long getFreeSpaceSize() {
        long nBlocks = 0;
        if(isStorageAvailable()){
            //query root path
            File ROOT_DIR = Environment.getExternalStorageDirectory();
            if (ROOT_DIR != null) {
                StatFs stat = new StatFs(ROOT_DIR.getPath());
                // The cast to long comes before the multiply, e.g. 1,000,000 blocks × 4096 bytes =
                // 4,096,000,000, which would overflow int; the result is 0 when storage is not
                // mounted.
                nBlocks = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        }
        return nBlocks;
    }

    /**
     * Returns an empty string when external storage is not mounted.
     */
    public static String getRootPath(){
        String rootPath="";
        if(isStorageAvailable()){
            //query root path
            File ROOT_DIR = Environment.getExternalStorageDirectory();
            rootPath=ROOT_DIR.getPath();
        }
        return rootPath;
    }

    @Deprecated
    public String getAppDataPath(String packageName){
        String desVisiblePath=Environment.getExternalStorageDirectory().getPath();
        desVisiblePath=desVisiblePath + "/Android/data/" + packageName+"/files";
        String desHidePath=_context.getFilesDir().toString() +"/data/";

        //firstly check for files in internal storage
        File internalDir = new File(desHidePath);
        if(internalDir.exists() && internalDir.listFiles().length>0) {
            File[] internalFiles = internalDir.listFiles();
            log.trace("***internalFiles exist: " + desHidePath + " count: " + internalDir.listFiles().length);
            for (int i = 0; i < internalFiles.length; i++) {
                String filePath = internalFiles[i].getAbsolutePath();
                log.trace("***internalfile exists: " + filePath);
            }
            }else {
            //if not files in internal, check for files in external
            try {
                log.trace("***filePath: " + desVisiblePath);
                File desFolder = new File(desVisiblePath);
                File[] listOfFiles = desFolder.listFiles();

                //check to see if folder exists in external storage, if so, check for files in it, others do nothing (no external folder, no external file, no internal)
                if (desFolder.exists()) {
                    log.trace("***Dir exists: " + desVisiblePath);
                    if(listOfFiles.length>0){
                        for (int i = 0; i < listOfFiles.length; i++) {
                            String filePath = listOfFiles[i].getAbsolutePath();
                            String fileName = listOfFiles[i].getName();

                            //only database files are moved to internal storage
                            if (fileName.contains(".db")) {
                                File newFolder = new File(desHidePath);
                                if (!newFolder.exists()) {
                                    // If mkdirs fails, nothing is copied and the external file is
                                    // kept.
                                    boolean success = newFolder.mkdirs();
                                    if (success && copyfile(_context, filePath, desHidePath + fileName)) {
                                        listOfFiles[i].delete();
                                    }
                                } else if (copyfile(_context, filePath, desHidePath + fileName)) {
                                    listOfFiles[i].delete();
                                }
                            }
                        }
                    }else{
                        log.trace("***no file exists");
                    }
                } else {
                    log.trace("***no dir exists");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return desHidePath;
    }

    /**
     * Returns false on any I/O failure, leaving no partial copy; the streams are closed on every path.
     */
    private boolean copyfile(Context context, String srFile, String dtFile){
        boolean isSuccess=false;
        try{
            File f1 = new File(srFile);
            File f2 = new File(dtFile);
            try (InputStream in = new FileInputStream(f1);
                 OutputStream out = new FileOutputStream(f2)) {
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read signals end of stream with -1.
                while ((len = in.read(buf)) > 0){
                    out.write(buf, 0, len);
                }
            }
            isSuccess=true;
            log.trace("***file copied: "+dtFile);
        }
        catch(FileNotFoundException ex){
            ex.printStackTrace();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        if (!isSuccess) new File(dtFile).delete();
        return isSuccess;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        log.trace("Surface Created!!!");
        napTime.Reset();
        // Later surface creations in the process reload GL-side data instead of initialising;
        // _context must be a WMWActivity, and its flag is cleared after the reload so it affects
        // only one reload.
        if (_alreadyStarted) {
            boolean doNotshowLoadingScreen = ((WMWActivity)_context).resumedFromBurstly;
            Log.i("WMM", "doNotshowLoadingScreen: " + doNotshowLoadingScreen);
            rendererReloadContextData(doNotshowLoadingScreen);
            ((WMWActivity)_context).resumedFromBurstly=false;
        } else {
            _alreadyStarted = true;

            // First creation gathers the package file path, private data directory and SKU string
            // for the one-time native init.
            AppPackageInfo appPkgInfo = AppPackageInfo.GetPkgInfo();
            StorageLocations storageLocations = appPkgInfo.GetStorageLocationInfo();
            String packagePath = storageLocations.AppDataPath_PackageFilename();
            String dataPath = storageLocations.AppDataPath_PrivateDir();
            String skuString = appPkgInfo.GetSkuIdAsString();
            rendererInit(packagePath, dataPath, _context, skuString);
        }
    }

    // JNI Methods
    private native void rendererInit(String appPath, String dataPath, Context context, String sku);
    private native void rendererDrawFrame();
    private native void rendererResized(int width, int height);
    private native void rendererReloadContextData(boolean skipLoadingScreen);
    private native void notifyScreenResized(int width, int height);

    /**
     * Called once each per frame, update before draw.
     */
    private native void jniRendererSplitFrameUpdate();
    private native void jniRendererSplitFrameDraw();

    //Update touch handling info
    public native void rendererTouchBegan(int count, float[] inX, float[] inY, int[] id);
    /**
     * Touch methods take parallel arrays whose first count entries are valid: coordinates
     * normalised by view size and pointer ids; moved also receives each pointer's previous
     * position.
     */
    public native void rendererTouchMoved(int count, float[] inX, float[] inY, float[] inLastX, float[] inLastY, int[] id);
    public native void rendererTouchEnded(int count, float[] inX, float[] inY, int[] id);
}
