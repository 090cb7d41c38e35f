/*
 * Template for the per-dimension request statistics. statitics calls the subclass's matched,
 * stamps the track id on a non-null result, then saves it. Because of that check, save never
 * receives null.
 */
package com.inet.xportal.analysis.web.strategy;

import com.inet.xportal.web.message.RequestAnalysisMessage;

public abstract class StatiticsAbstraction<T extends StatiticsBase> {
	protected abstract T matched(RequestAnalysisMessage message);

	protected abstract void save(T statitics);

	public final void statitics(String trackId, RequestAnalysisMessage message) {
		T statitics = matched(message);
		if (statitics != null) {
			statitics.setTrackId(trackId);
			save(statitics);
		}
	}
}
