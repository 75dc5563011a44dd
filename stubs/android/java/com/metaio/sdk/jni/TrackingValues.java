/* Stand-in for the Metaio SDK's TrackingValues: the state of one coordinate system and the extra values a
 * tracker gives (a QR code's "QRCode::<text>"). */
package com.metaio.sdk.jni;

public class TrackingValues {
	private final ETRACKING_STATE state;
	private final String additionalValues;

	public TrackingValues(ETRACKING_STATE state, String additionalValues) {
		this.state = state;
		this.additionalValues = additionalValues;
	}

	public boolean isTrackingState() {
		return state == ETRACKING_STATE.ETS_TRACKING;
	}

	public ETRACKING_STATE getState() {
		return state;
	}

	public String getAdditionalValues() {
		return additionalValues;
	}
}
