package host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU's GL10: every call does nothing, and glReadPixels fills the buffer with one
 * colour (RGBA bytes).
 */
public final class PlainGL10 implements InvocationHandler
{
	private final byte[] rgba;

	private PlainGL10( byte[] rgba )
	{
		this.rgba = rgba;
	}

	public static GL10 filledWith( int r, int g, int b, int a )
	{
		return (GL10) Proxy.newProxyInstance( GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new PlainGL10( new byte[] { (byte) r, (byte) g, (byte) b, (byte) a } ) );
	}

	@Override
	public Object invoke( Object proxy, Method method, Object[] args )
	{
		if( method.getName().equals( "glReadPixels" ) )
		{
			// Whole rest of the buffer gets this colour, whatever rectangle, format or type; GL
			// reads the framebuffer instead.
			ByteBuffer pixels = ( (ByteBuffer) args[6] ).duplicate();
			while( pixels.remaining() >= 4 )
				pixels.put( rgba );
		}
		Class<?> type = method.getReturnType();
		if( type == String.class )
			return "PlainGL10";
		if( type == boolean.class )
			return false;
		return type.isPrimitive() && type != void.class ? (Object) 0 : null;
	}
}
