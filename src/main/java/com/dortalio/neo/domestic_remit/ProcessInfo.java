/*
 * Keeps one process-wide instance, created on the first getInstance() call. It carries the
 * connected fingerprint device, its serial number and the options a capture is started with. The
 * device, the serial number and commandBioStart have only setters here. The capture options have
 * only getters, so they keep the values given below.
 */
package com.dortalio.neo.domestic_remit;

import com.morpho.morphosmart.sdk.Coder;
import com.morpho.morphosmart.sdk.MorphoDevice;
import com.morpho.morphosmart.sdk.StrategyAcquisitionMode;

/**
 * One shared holder of the fingerprint-device session and of the capture options that
 * CustomerRegistrationKYCFragmentOne reads before a capture.
 */
public class ProcessInfo {

	private static ProcessInfo instance;

	private MorphoDevice morphoDevice;
	private String msoSerialNumber = "";
	/**
	 * Starts as a CaptureInfo, whose capture type is fixed to Enroll.
	 */
	private MorphoInfo morphoInfo = new CaptureInfo();
	private boolean commandBioStart;

	private Coder coder = Coder.DEFAULT;
	private StrategyAcquisitionMode strategyAcquisitionMode = StrategyAcquisitionMode.DEFAULT;
	/** Capture timeout in seconds. */
	private int timeout = 30;
	/** Which callback messages the capture reports to its observer: all of them. */
	private int callbackCmd = 0xFF;
	/**
	 * No method in this class sets these four fields, so they stay false and 0.
	 */
	private boolean forceFingerPlacementOnTop;
	private boolean fingerprintQualityThreshold;
	private int fingerprintQualityThresholdvalue;
	private boolean wakeUpWithLedOff;

	/**
	 * The constructor is private so that every caller shares the one object from getInstance().
	 */
	private ProcessInfo() {
	}

	/**
	 * Synchronized so that two threads calling it for the first time at once cannot create two
	 * instances.
	 */
	public static synchronized ProcessInfo getInstance() {
		if (instance == null) {
			instance = new ProcessInfo();
		}
		return instance;
	}

	public void setMorphoDevice(MorphoDevice morphoDevice) {
		this.morphoDevice = morphoDevice;
	}

	public void setMSOSerialNumber(String msoSerialNumber) {
		this.msoSerialNumber = msoSerialNumber;
	}

	public MorphoInfo getMorphoInfo() {
		return morphoInfo;
	}

	public void setCommandBioStart(boolean commandBioStart) {
		this.commandBioStart = commandBioStart;
	}

	public Coder getCoder() {
		return coder;
	}

	public StrategyAcquisitionMode getStrategyAcquisitionMode() {
		return strategyAcquisitionMode;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getCallbackCmd() {
		return callbackCmd;
	}

	public boolean isForceFingerPlacementOnTop() {
		return forceFingerPlacementOnTop;
	}

	public boolean isFingerprintQualityThreshold() {
		return fingerprintQualityThreshold;
	}

	public int getFingerprintQualityThresholdvalue() {
		return fingerprintQualityThresholdvalue;
	}

	public boolean isWakeUpWithLedOff() {
		return wakeUpWithLedOff;
	}
}
