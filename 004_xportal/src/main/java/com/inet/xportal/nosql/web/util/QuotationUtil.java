/*
 * Converts a byte count into a whole number of the largest fitting unit and stores it on the
 * system or user side of the quotation, as the flag chooses.
 */
package com.inet.xportal.nosql.web.util;

import com.inet.xportal.nosql.web.data.QuotationDTO;

public class QuotationUtil {

	public static void unitConvert(QuotationDTO quotation, long quotationBase, boolean systemQuotation) {
		// Thresholds are strict and division truncates: 1048576 bytes gives 1024 Kbytes, 3,500,000
		// gives 3 "MGbytes", and 1024 stays 1024 Bytes.
		if (quotationBase > 1024 * 1024) {
			if (systemQuotation) {
				quotation.setSystemUsed(quotationBase / (1024 * 1024));
				quotation.setSystemUnit("MGbytes");
			} else {
				quotation.setUserUsed(quotationBase / (1024 * 1024));
				quotation.setUserUnit("MGbytes");
			}
		} else if (quotationBase > 1024) {
			if (systemQuotation) {
				quotation.setSystemUsed(quotationBase / 1024);
				quotation.setSystemUnit("Kbytes");
			} else {
				quotation.setUserUsed(quotationBase / 1024);
				quotation.setUserUnit("Kbytes");
			}
		} else {
			if (systemQuotation) {
				quotation.setSystemUsed(quotationBase);
				quotation.setSystemUnit("Bytes");
			} else {
				quotation.setUserUsed(quotationBase);
				quotation.setUserUnit("Bytes");
			}
		}
	}
	
}
