package com.inet.xportal.protocol;

/**
 * Callbacks for the push senders. APNs rejections of a device token call removeInvalidateDevice.
 */
public interface NotificationService {

	/**
	 * Reload configuration when server config change.
	 * 
	 * Required <br/>
	 * 
	 */
	public void configReload();

	/**
	 * Invalid device by a reason
	 * 
	 * Required <br/>
	 * 
	 * @param variantId
	 * @param deviceToken
	 * @param reason
	 */
	public void removeInvalidateDevice(String variantId, String deviceToken, String reason);

}
