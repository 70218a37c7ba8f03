/*
 * Two capture modes, Enroll and Verif, declared as plain enum constants.
 */
package com.dortalio.neo.domestic_remit;

public enum CaptureType {
	
	Enroll,Verif
	
}
