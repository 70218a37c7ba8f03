package com.dortalio.neo.domestic_remit;

/**
 * Settings of a fingerprint capture: whether it enrols a finger or verifies one. The capture code reads
 * it through ProcessInfo.getMorphoInfo() and asks for a matching template when it verifies.
 */
public class CaptureInfo extends MorphoInfo {

	private final CaptureType captureType = CaptureType.Enroll;

	public CaptureType getCaptureType() {
		return captureType;
	}

	@Override
	public String toString() {
		return "CaptureInfo{captureType=" + captureType + "}";
	}
}
