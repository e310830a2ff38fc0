/*
 * Checks how ViewAssistEGLConfigure.chooseConfig ranks the configs a device offers. It uses a
 * hand-written EGL10 that returns a fixed list and answers size queries from each config's own
 * array. The chooser must first prefer the first config whose colour sizes match the requested
 * format and that has depth and stencil where asked. Failing that, it falls back to the first with
 * enough depth and stencil, then to the first offered. It throws when nothing is offered.
 */
package com.evtetec.GameApp.Display.Views.GLExtHelpers;

import static org.junit.Assert.assertSame;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;

public class ViewAssistEGLConfigureTest
{
	/** A config with red, green, blue, alpha, depth and stencil sizes. */
	private static final class Config extends EGLConfig
	{
		final int[] sizes;

		Config( int... sizes )
		{
			this.sizes = sizes;
		}
	}

	/**
	 * Index i here names the attribute stored at sizes[i]; eglGetConfigAttrib relies on this
	 * order.
	 */
	private static final int[] ATTRIBUTES = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE };

	/**
	 * A device's EGL offering these configs. A class, not a proxy: a proxy would initialise EGL10,
	 * whose constants need the native EGL library.
	 */
	private static final class Device implements EGL10
	{
		private final Config[] configs;

		Device( Config... configs )
		{
			this.configs = configs;
		}

		public boolean eglChooseConfig( EGLDisplay display, int[] spec, EGLConfig[] found, int size, int[] count )
		{
			// A null array is a count-only query; otherwise all configs are copied whatever size
			// says and the spec is ignored, so every config is offered.
			if( found != null )
				System.arraycopy( configs, 0, found, 0, configs.length );
			count[0] = configs.length;
			return true;
		}

		public boolean eglGetConfigAttrib( EGLDisplay display, EGLConfig config, int attribute, int[] value )
		{
			// Unknown attributes leave value untouched and still report success.
			for( int i = 0; i < ATTRIBUTES.length; i++ )
				if( ATTRIBUTES[i] == attribute )
					value[0] = ( (Config) config ).sizes[i];
			return true;
		}

		public boolean eglCopyBuffers( EGLDisplay d, EGLSurface s, Object p ) { return false; }
		public EGLContext eglCreateContext( EGLDisplay d, EGLConfig c, EGLContext s, int[] a ) { return null; }
		public EGLSurface eglCreatePbufferSurface( EGLDisplay d, EGLConfig c, int[] a ) { return null; }
		public EGLSurface eglCreatePixmapSurface( EGLDisplay d, EGLConfig c, Object p, int[] a ) { return null; }
		public EGLSurface eglCreateWindowSurface( EGLDisplay d, EGLConfig c, Object w, int[] a ) { return null; }
		public boolean eglDestroyContext( EGLDisplay d, EGLContext c ) { return false; }
		public boolean eglDestroySurface( EGLDisplay d, EGLSurface s ) { return false; }
		public boolean eglGetConfigs( EGLDisplay d, EGLConfig[] c, int n, int[] count ) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface( int r ) { return null; }
		public EGLDisplay eglGetDisplay( Object n ) { return null; }
		/**
		 * Reports success so no query looks like an EGL error; the other unused calls return null
		 * or false.
		 */
		public int eglGetError() { return EGL10.EGL_SUCCESS; }
		public boolean eglInitialize( EGLDisplay d, int[] v ) { return false; }
		public boolean eglMakeCurrent( EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c ) { return false; }
		public boolean eglQueryContext( EGLDisplay d, EGLContext c, int a, int[] v ) { return false; }
		public String eglQueryString( EGLDisplay d, int n ) { return null; }
		public boolean eglQuerySurface( EGLDisplay d, EGLSurface s, int a, int[] v ) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers( EGLDisplay d, EGLSurface s ) { return false; }
		public boolean eglTerminate( EGLDisplay d ) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative( int e, Object b ) { return false; }
	}

	/**
	 * An empty display; the fake never inspects it.
	 */
	private static final EGLDisplay DISPLAY = new EGLDisplay() { };

	@Test
	public void picksTheFirstConfigWithExactColourAndEnoughDepthAndStencil()
	{
		// With RGBA_8888, depth and stencil requested: rgb565 fails on colour, noDepth has depth 0
		// and noAlpha has alpha 0. So match, the fourth, is chosen ahead of laterMatch.
		Config rgb565 = new Config( 5, 6, 5, 0, 24, 8 );
		Config noDepth = new Config( 8, 8, 8, 8, 0, 8 );
		Config noAlpha = new Config( 8, 8, 8, 0, 24, 8 );
		Config match = new Config( 8, 8, 8, 8, 24, 8 );
		Config laterMatch = new Config( 8, 8, 8, 8, 16, 8 );
		EGL10 egl = new Device( rgb565, noDepth, noAlpha, match, laterMatch );

		assertSame( match, new ViewAssistEGLConfigure( ViewAssistEGLConfigure.REQUEST_FORMAT_RGBA_8888, true, true ).chooseConfig( egl, DISPLAY ) );
		// RGBA_5650 with neither buffer asked: rgb565 is the first with 5, 6, 5 colour bits.
		assertSame( rgb565, new ViewAssistEGLConfigure( ViewAssistEGLConfigure.REQUEST_FORMAT_RGBA_5650, false, false ).chooseConfig( egl, DISPLAY ) );
		// Depth not asked: noDepth has exact 8888 colour and stencil 8, and it comes before any
		// other exact match.
		assertSame( noDepth, new ViewAssistEGLConfigure( ViewAssistEGLConfigure.REQUEST_FORMAT_RGBA_8888, false, true ).chooseConfig( egl, DISPLAY ) );
		// No exact colour: the first with enough depth and stencil, else the first offered.
		assertSame( rgb565, new ViewAssistEGLConfigure( ViewAssistEGLConfigure.REQUEST_FORMAT_RGBA_8888, true, true ).chooseConfig( new Device( noDepth, rgb565 ), DISPLAY ) );
		// Only rgb444 is offered, with no depth or stencil; it is still returned as the first
		// offered.
		Config rgb444 = new Config( 4, 4, 4, 0, 0, 0 );
		assertSame( rgb444, new ViewAssistEGLConfigure( ViewAssistEGLConfigure.REQUEST_FORMAT_RGBA_8888, true, true ).chooseConfig( new Device( rgb444 ), DISPLAY ) );
	}

	@Test( expected = IllegalArgumentException.class )
	public void throwsWhenNoConfigMeetsTheMinimum()
	{
		// With no configs at all, the chooser throws IllegalArgumentException.
		new ViewAssistEGLConfigure( ViewAssistEGLConfigure.REQUEST_FORMAT_RGBA_8888, false, false ).chooseConfig( new Device(), DISPLAY );
	}
}
