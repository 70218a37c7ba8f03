/*
 * Abstract base requiring a toString override, also holding two static flags.
 */
package com.dortalio.neo.domestic_remit;

public abstract class MorphoInfo 
{
	@Override
	public abstract String toString();

	public static Boolean m_b_fvp = false;
	public static Boolean mLatentDetect = m_b_fvp;
}
