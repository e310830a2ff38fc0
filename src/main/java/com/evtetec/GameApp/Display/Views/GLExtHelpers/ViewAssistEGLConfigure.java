package com.evtetec.GameApp.Display.Views.GLExtHelpers;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EGL (Embedded Graphics Library) provides interface between Khronos rendering APIs such as OpenGL ES and the
 * underlying native platform window system.
 * 
 * It handles graphics context management, surface/buffer binding, and rendering synchronization. --(Wikipedia)
 */
public class ViewAssistEGLConfigure implements GLSurfaceView.EGLConfigChooser
{
	// Request color buffer format
	public static final int REQUEST_FORMAT_RGBA_8888    = 0;
	/**
	 * Any other value falls to the switch default and asks for the 4/4/4/0 minimum sizes.
	 */
	public static final int REQUEST_FORMAT_RGBA_5650    = 1;

	// Depth/Stencil buffer support
	private static final int BITS_STENCIL_BUFFER_NONE   = 0;
	/**
	 * The MIN constants are not used by the constructor; only PREFER or NONE is picked.
	 */
	private static final int BITS_STENCIL_BUFFER_MIN    = 4;
	private static final int BITS_STENCIL_BUFFER_PREFER = 8;
	private static final int BITS_DEPTH_BUFFER_NONE     = 0;
	private static final int BITS_DEPTH_BUFFER_MIN      = 4;
	private static final int BITS_DEPTH_BUFFER_PREFER   = 16;

	// Color buffer component (RGBA)
	private static final int[] BITS_RGBA_8888           = new int[] { 8, 8, 8, 8 };
	private static final int[] BITS_RGBA_5650           = new int[] { 5, 6, 5, 0 };
	private static final int[] BITS_RGBA_MIN            = new int[] { 4, 4, 4, 0 };
	/**
	 * Overwritten in full by the constructor, so the 4/4/4/4 start value never takes effect.
	 */
	private int[]              bitsRGBA                 = new int[] { 4, 4, 4, 4 };

	// Optional Depth/Stencil buffers
	private int                bitsDepthTest            = BITS_DEPTH_BUFFER_MIN;
	/**
	 * Also replaced by the constructor with 8 or 0.
	 */
	private int                bitsStencil              = BITS_STENCIL_BUFFER_MIN;

	// Debug helpers
	private static final boolean ENABLE_GLES2         = false;

	// Constants
	private static final int EGL_OPENGL_ES2_BIT         = 4;
	/**
	 * Nothing shown reads this flag or calls DBG_DumpConfigs.
	 */
	private static final boolean DBG_DUMP_DEVICE_CONFIGS  = false;

	// Minimum attribute spec handed to eglChooseConfig; filled in by the constructor
	private static int[] configAttribsWalaberMinSpec;

	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * EGL Configuration Chooser Helper Class
	 * <p>
	 * Picks an EGL configuration matching the requested color format and optional depth/stencil buffers.
	 *
	 * @param rgbaFormat
	 *            int: REQUEST_FORMAT_RGBA_8888 or REQUEST_FORMAT_RGBA_5650
	 * @param requireDepthBuffer
	 *            boolean: pass true to ensure a depth buffer will be created
	 * @param requireStencilBuffer
	 *            boolean: pass true to ensure a stencil buffer will be created
	 */
	public ViewAssistEGLConfigure(int rgbaFormat, boolean requireDepthBuffer, boolean requireStencilBuffer)
	{
		log.trace( "Customized Configuration Activated" );
		
		// Select the color component sizes for the requested format
		switch (rgbaFormat)
		{
			case REQUEST_FORMAT_RGBA_8888:
			{
				// Elements are copied into the instance array rather than reassigned, so the
				// static format tables are never aliased and changed.
				for (int j = 0; j < 4; ++j)
					bitsRGBA[j] = BITS_RGBA_8888[j];
				break;
			}
			
			case REQUEST_FORMAT_RGBA_5650:
			{
				for (int j = 0; j < 4; ++j)
					bitsRGBA[j] = BITS_RGBA_5650[j];
				break;
			}
			
			default:
			{
				for (int j = 0; j < 4; ++j)
					bitsRGBA[j] = BITS_RGBA_MIN[j];
				break;
			}
		}
		
		// Set our depth buffer configuration as determined by the caller
		if (requireDepthBuffer)
			bitsDepthTest = BITS_DEPTH_BUFFER_PREFER;
		else
			bitsDepthTest = BITS_DEPTH_BUFFER_NONE;
		
		// Set our stencil buffer configuration as determined by the caller
		if (requireStencilBuffer)
			bitsStencil = BITS_STENCIL_BUFFER_PREFER;
		else
			bitsStencil = BITS_STENCIL_BUFFER_NONE;

		// Minimum color spec; exact matching happens later in SelectNearestMatch
		configAttribsWalaberMinSpec = new int[] {
			EGL10.EGL_RED_SIZE, 	4,
			EGL10.EGL_GREEN_SIZE, 	4,
			EGL10.EGL_BLUE_SIZE, 	4,
			EGL10.EGL_NONE
		};
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.opengl.GLSurfaceView.EGLConfigChooser#chooseConfig(javax.microedition.khronos.egl.EGL10,
	 * javax.microedition.khronos.egl.EGLDisplay)
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		EGLConfig bestConfigChoice;
		int[] configCount = new int[1];
		
		// "eglChooseConfig returns configurations that match or exceed the specified attribute list"
		//	- So there may be many configurations to choose from here, and we use a selection step
		//    to pick the most appropriate
		//
		log.trace( "Searching for 'best fit' config" );
		// First call with a null array only counts the matches so the array can be sized.
		egl.eglChooseConfig(display, configAttribsWalaberMinSpec, null, 0, configCount);
		if( configCount[0] > 0 )
		{
			// Allocate space for all the possible GL configurations to choose from, and then get those
			// configurations from the library for the device we're running on
			//
			EGLConfig[] configs = new EGLConfig[configCount[0]];
			// Second call fills the array; configCount may come back lower than the size asked
			// for.
			egl.eglChooseConfig(display, configAttribsWalaberMinSpec, configs, configCount[0], configCount);
			
			// Perform final configuration spec filtering step to select from the possible EGL_CONFIG options offered
			// to us by the underlying device for the OpenGL ES requested
			bestConfigChoice = SelectNearestMatch( egl, display, configs );
		}
		else
		{
			log.error( "Failed to locate suitable OGL Context configuration info" );
			// Thrown only when zero configs meet the minimum; a list with no exact match falls
			// back to the nearest config.
			throw new IllegalArgumentException("No configs match configSpec");
		}
		return bestConfigChoice;
	}
	
	
	/**
	 * Select Nearest Match helper function: returns the first config that has the required depth/stencil sizes
	 * and exactly the requested RGBA component sizes; failing that, the first with the required depth/stencil
	 * sizes, or else the first config offered.
	 *
	 * @param egl
	 *            EGL10
	 * @param display
	 *            EGLDisplay
	 * @param configs
	 *            EGLConfig[] array
	 * @return EGLConfig matching the requested format, or the nearest one if none matched.
	 */
	private EGLConfig SelectNearestMatch(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
	{
		EGLConfig nearest = null;
		for (EGLConfig config : configs)
		{
			// Defaulting to the required size means a failed query counts as meeting the
			// requirement.
			int depSize = 	FindConfigAttrib( egl, display, config, EGL10.EGL_DEPTH_SIZE, bitsDepthTest );
			int stenSize = 	FindConfigAttrib( egl, display, config, EGL10.EGL_STENCIL_SIZE, bitsStencil );
			
			// Depth and stencil may exceed the request, but the color check below must match
			// exactly.
			if ((depSize >= bitsDepthTest) && (stenSize >= bitsStencil))
			{
				if (nearest == null)
					nearest = config;
				// Check the config's RGBA sizes against the requested format
				int r = FindConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
				int g = FindConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
				int b = FindConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
				int a = FindConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
				// Exact match on all four sizes, so an 8888 request rejects an 8880 config. The
				// first match in EGL's list order wins.
				if ((r == bitsRGBA[0]) && (g == bitsRGBA[1]) && (b == bitsRGBA[2]) && (a == bitsRGBA[3]))
					return config;
			}
		}
		
		log.warn( "Unable to locate a desireable OGL configuration spec" );
		return (nearest != null) ? nearest : configs[0];
	}
	
	
	/**
	 * Attribute Value Information class Find Config Attribute
	 * 
	 * @param egl
	 *            EGL10
	 * @param display
	 *            EGLDisplay
	 * @param config
	 *            EGLConfig
	 * @param attribute
	 *            int
	 * @param defaultValue
	 *            int
	 * @return int requested attribute value :or: default
	 */
	private int FindConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
	{
		int[] val = new int[1];
		// eglGetConfigAttrib writes into val only on success; on failure the caller's default is
		// returned.
		return egl.eglGetConfigAttrib( display, config, attribute, val ) ? val[0] : defaultValue;
	}
	
	
	private void DBG_DumpConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
	{
		// Guarded so none of the string formatting runs unless trace logging is on.
		if (log.isTraceEnabled())
		{
			int numConfigs = configs.length;
			log.trace( "~~~~ Dumping OGL Device Configurations ~~~~" );
			log.trace( String.format("Found %d configurations", numConfigs) );
			for (int i = 0; i < numConfigs; ++i)
			{
				log.trace( String.format("Configuration %d:", i) );
				EGLConfig currConfig = configs[i];
				DBG_DumpConfigSingle( egl, display, currConfig );
			}
			log.trace( "~~~~ End OGL Device Configurations ~~~~\n" );
		}
	}
	
	
	private void DBG_DumpConfigSingle(EGL10 egl, EGLDisplay display, EGLConfig currConfig)
	{
		int[] DBG_attributeIDs = new int[]{
				EGL10.EGL_BUFFER_SIZE
		,		EGL10.EGL_ALPHA_SIZE
		,		EGL10.EGL_BLUE_SIZE
		,		EGL10.EGL_GREEN_SIZE
		,		EGL10.EGL_RED_SIZE
		,		EGL10.EGL_DEPTH_SIZE
		,		EGL10.EGL_STENCIL_SIZE
		,		EGL10.EGL_CONFIG_CAVEAT
		,		EGL10.EGL_CONFIG_ID
		,		EGL10.EGL_LEVEL
		,		EGL10.EGL_MAX_PBUFFER_HEIGHT
		,		EGL10.EGL_MAX_PBUFFER_PIXELS
		,		EGL10.EGL_MAX_PBUFFER_WIDTH
		,		EGL10.EGL_NATIVE_RENDERABLE
		,		EGL10.EGL_NATIVE_VISUAL_ID
		,		EGL10.EGL_NATIVE_VISUAL_TYPE
		,		0x3030	// EGL_PRESERVED_RESOURCES
		,		EGL10.EGL_SAMPLES
		,		EGL10.EGL_SAMPLE_BUFFERS
		,		EGL10.EGL_SURFACE_TYPE
		,		EGL10.EGL_TRANSPARENT_TYPE
		,		EGL10.EGL_TRANSPARENT_RED_VALUE
		,		EGL10.EGL_TRANSPARENT_GREEN_VALUE
		,		EGL10.EGL_TRANSPARENT_BLUE_VALUE
		,		0x3039	// EGL_BIND_TO_TEXTURE_RGB
		,		0x303A	// EGL_BIND_TO_TEXTURE_RGBA
		,		0x303B	// EGL_MIN_SWAP_INTERVAL
		,		0x303C	// EGL_MAX_SWAP_INTERVAL
		,		EGL10.EGL_LUMINANCE_SIZE
		,		EGL10.EGL_ALPHA_MASK_SIZE
		,		EGL10.EGL_COLOR_BUFFER_TYPE
		,		EGL10.EGL_RENDERABLE_TYPE
		,		0x3042	// EGL_CONFORMANT
		};
		// Must stay the same length and order as DBG_attributeIDs, since both are walked by one
		// index.
		String[] DBG_attributeNames = new String[]{
				"EGL_BUFFER_SIZE"
		,		"EGL_ALPHA_SIZE"
		,		"EGL_BLUE_SIZE"
		,		"EGL_GREEN_SIZE"
		,		"EGL_RED_SIZE"
		,		"EGL_DEPTH_SIZE"
		,		"EGL_STENCIL_SIZE"
		,		"EGL_CONFIG_CAVEAT"
		,		"EGL_CONFIG_ID"
		,		"EGL_LEVEL"
		,		"EGL_MAX_PBUFFER_HEIGHT"
		,		"EGL_MAX_PBUFFER_PIXELS"
		,		"EGL_MAX_PBUFFER_WIDTH"
		,		"EGL_NATIVE_RENDERABLE"
		,		"EGL_NATIVE_VISUAL_ID"
		,		"EGL_NATIVE_VISUAL_TYPE"
		,		"EGL_PRESERVED_RESOURCES"
		,		"EGL_SAMPLES"
		,		"EGL_SAMPLE_BUFFERS"
		,		"EGL_SURFACE_TYPE"
		,		"EGL_TRANSPARENT_TYPE"
		,		"EGL_TRANSPARENT_RED_VALUE"
		,		"EGL_TRANSPARENT_GREEN_VALUE"
		,		"EGL_TRANSPARENT_BLUE_VALUE"
		,		"EGL_BIND_TO_TEXTURE_RGB"
		,		"EGL_BIND_TO_TEXTURE_RGBA"
		,		"EGL_MIN_SWAP_INTERVAL"
		,		"EGL_MAX_SWAP_INTERVAL"
		,		"EGL_LUMINANCE_SIZE"
		,		"EGL_ALPHA_MASK_SIZE"
		,		"EGL_COLOR_BUFFER_TYPE"
		,		"EGL_RENDERABLE_TYPE"
		,		"EGL_CONFORMANT"
		};
		StringBuilder sbMsg = new StringBuilder();
		int[] value = new int[1];
		int idx = 0;
		int numAttribs = DBG_attributeIDs.length;
		for (; idx < numAttribs; ++idx)
		{
			final int attribute = DBG_attributeIDs[idx];
			final String name = DBG_attributeNames[idx];
			// value is reused for each attribute and only read when the query succeeds.
			boolean found = egl.eglGetConfigAttrib( display, currConfig, attribute, value );
			if (found)
				sbMsg.append( String.format("  %s: \t%d\n", name, value[0]) );
			else
			{
				// Drain any pending EGL errors left by the failed query
				while (egl.eglGetError() != EGL10.EGL_SUCCESS) {;}
			}
		}
		log.trace( sbMsg.toString() );
	}
	
}
