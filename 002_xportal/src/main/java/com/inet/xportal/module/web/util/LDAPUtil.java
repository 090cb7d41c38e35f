/*
 * Turns directory-style contact input into portal user data. aliasAddressBuilder makes a mail
 * address fit the firm's account domain, and ldapUserBuilder copies a ContactDTO into a new
 * BaseUserModel while normalising its birthday, address and departments.
 */
package com.inet.xportal.module.web.util;

import com.inet.base.util.DateUtils;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.nosql.web.data.ContactDTO;

import java.text.ParseException;
import java.util.TimeZone;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class LDAPUtil {

	/**
	 * Addresses that already carry a domain are kept only when that domain is the firm's account
	 * domain, and are otherwise turned into "". Input without a domain has the account domain
	 * appended. For example, "bob" and "bob@" both become "bob@" plus the suffix.
	 */
	public static String aliasAddressBuilder(final FirmInformation site, String usermail) {
		String mainSuffix = FirmServiceUtil.getAccountDomain(site);
		if (usermail.indexOf("@") > 0 && !usermail.endsWith("@")) {
			if (!usermail.endsWith("@" + mainSuffix)) {
				return "";
			}
			return usermail;
		} else {
			if (usermail.endsWith("@")) {
				usermail = usermail + mainSuffix;
			} else {
				usermail = usermail + "@" + mainSuffix;
			}
		}
		return usermail;
	}

	public static BaseUserModel ldapUserBuilder(ContactDTO contact) throws ParseException {
		BaseUserModel user = new BaseUserModel();
		// The timezone is the JVM default, not a value from the contact.
		user.setTimezone(TimeZone.getDefault().getID());
		user.setUsername(contact.getUsername()); // username
		user.setCountry(contact.getCountry()); // country
		user.setState(contact.getState());
		user.setCity(contact.getCity()); // city
		user.setPostalCode(contact.getPostalcode());
		if (StringUtils.hasLength(contact.getDayofbirth())) {
			// The birthday must be in dd/MM/yyyy form and is stored as the parsed date's
			// millisecond time. An unparseable date propagates ParseException.
			user.setBirthday((DateUtils.getDate(contact.getDayofbirth(), "dd/MM/yyyy")).getTime());
		}
		user.setEmail(contact.getEmail()); // mail
		user.setLname(contact.getLname());
		user.setFname(contact.getFname());
		user.setMname(contact.getMname());
		user.setSex((contact.getSex()));
		user.setPhone(contact.getPhone()); // homePhone
		user.setTitle(contact.getPosition()); // title
		String address = null;
		// The two address parts are joined as address2, then a comma, then address1. If only one
		// part has text, that part is used alone, and if neither does the user's address is left
		// unset.
		if (StringUtils.hasLength(contact.getAddress1())) {
			if (StringUtils.hasLength(contact.getAddress2())) {
				address = contact.getAddress2() + "," + contact.getAddress1();
			} else {
				address = contact.getAddress1();
			}
		} else if (StringUtils.hasLength(contact.getAddress2())) {
			address = contact.getAddress2();
		}
		if (address != null) {
			user.setAddress(address); // postalAddress
		}
		if (StringUtils.hasLength(contact.getDeparterment())) {
			// Departments are split on commas into groups without trimming, so "A, B" gives "A"
			// and " B".
			user.setGroup(CollectionUtils.asList(contact.getDeparterment().split(",")));
		}
		return user;
	}
}
