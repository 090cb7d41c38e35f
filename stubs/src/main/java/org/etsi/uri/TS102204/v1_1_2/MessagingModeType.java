// Stand-in for the ETSI TS 102 204 v1.1.2 (Mobile Signature Service) JAXB type MessagingModeType
// of the Mobile-ID SDK (vendor jar, not served by any registry). Only the mode callers use.
package org.etsi.uri.TS102204.v1_1_2;

public enum MessagingModeType {
	synch
}
