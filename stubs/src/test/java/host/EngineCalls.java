package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the game engine's stand-in: every call that reaches the engine, in order, printed as it
 * comes. Array arguments are copied as the call saw them.
 */
public final class EngineCalls
{
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call( String name, Object[] args )
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			StringBuilder text = new StringBuilder( name ).append( '(' );
			for( int i = 0; i < args.length; i++ )
			{
				Object arg = args[i];
				text.append( i > 0 ? ", " : "" );
				if( arg instanceof float[] )
					text.append( Arrays.toString( (float[]) arg ) );
				else if( arg instanceof int[] )
					text.append( Arrays.toString( (int[]) arg ) );
				else
					text.append( arg instanceof android.content.Context ? arg.getClass().getSimpleName() : arg );
			}
			return text.append( ')' ).toString();
		}
	}

	private static final List<Call> calls = new CopyOnWriteArrayList<Call>();

	static void record( String name, Object... args )
	{
		Call call = new Call( name, args );
		calls.add( call );
		System.out.println( "engine <- " + call );
	}

	public static void clear()
	{
		calls.clear();
	}

	/** Every call so far, each as it prints. */
	public static List<String> all()
	{
		List<String> printed = new ArrayList<String>();
		for( Call call : calls )
			printed.add( call.toString() );
		return printed;
	}

	public static List<Call> named( String name )
	{
		List<Call> found = new ArrayList<Call>();
		for( Call call : calls )
			if( call.name.equals( name ) )
				found.add( call );
		return found;
	}
}
