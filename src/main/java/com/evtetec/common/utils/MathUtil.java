/*
 * Integer divisor and multiple helpers, both insensitive to sign.
 */
package com.evtetec.common.utils;

public class MathUtil
{
	/**
	 * Greatest common divisor of a and b; 0 only when both are 0.
	 */
	public static int determineGCD( int a, int b )
	{
		int x = Math.abs( a ), y = Math.abs( b );
		while( y != 0 )
		{
			// Euclid's loop: for 12 and -18 the pairs go (12,18), (18,12), (12,6), (6,0), giving
			// 6.
			int r = x % y;
			x = y;
			y = r;
		}
		return x;
	}

	/**
	 * Least common multiple of a and b; 0 when either is 0.
	 */
	public static int determineLCM( int a, int b )
	{
		if( a == 0 || b == 0 )
		{
			return 0;
		}
		// Dividing before multiplying keeps the product smaller: 4 and 6 give 4/2*6 = 12.
		return Math.abs( a / determineGCD( a, b ) * b );
	}
}
