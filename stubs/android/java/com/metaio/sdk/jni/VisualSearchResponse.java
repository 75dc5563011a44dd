/* Stand-in for the Metaio SDK's VisualSearchResponse: one match of a visual search, with the tracking
 * configuration for it and the metadata stored with the matched image. */
package com.metaio.sdk.jni;

public class VisualSearchResponse {
	private final String trackingConfiguration;
	private final String metadata;

	public VisualSearchResponse(String trackingConfiguration, String metadata) {
		this.trackingConfiguration = trackingConfiguration;
		this.metadata = metadata;
	}

	public String getTrackingConfiguration() {
		return trackingConfiguration;
	}

	public String getMetadata() {
		return metadata;
	}
}
