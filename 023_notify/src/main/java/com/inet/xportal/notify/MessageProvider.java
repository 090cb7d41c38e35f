/*
 * Contract for a provider bean that sends an alert and estimates and computes its fee from the
 * provider's price.
 */
package com.inet.xportal.notify;

import com.inet.xportal.notify.model.NotifyProvider;
import com.inet.xportal.protocol.impl.AckMessageImpl;

public interface MessageProvider {

	int send(NotifyProvider config, AckMessageImpl message);

	float estimateFee(NotifyProvider provider, AckMessageImpl message, float limit);

	float actualFee(NotifyProvider provider, AckMessageImpl message, int amount, float limit);
}
