package com.inet.xportal.calendar.utils;

import com.inet.xportal.common.profile.BaseAccountDTO;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import org.apache.shiro.util.StringUtils;

/**
 * vCard of an account, for the CardDAV address book.
 */
public class VCardUtil {

	/**
	 * A vCard 3.0 with the account's name, mail, phone, title and organization; the photo is added
	 * only when both its bytes and type are given.
	 */
	public static VCard vcardBuilder(BaseAccountDTO account, byte[] photo, ImageType imageType) {
		VCard vcard = new VCard();
		vcard.setVersion(VCardVersion.V3_0);
		vcard.setUid(ezvcard.property.Uid.random());
		StructuredName name = new StructuredName();
		name.setFamily(account.getLname());
		name.setGiven(account.getFname());
		if (StringUtils.hasLength(account.getMname())) {
			name.getAdditionalNames().add(account.getMname());
		}
		vcard.setStructuredName(name);
		vcard.setFormattedName(StringUtils.hasLength(account.getFullname()) ? account.getFullname() : account.getUsername());
		vcard.setNickname(account.getUsername());
		if (StringUtils.hasLength(account.getEmail())) {
			vcard.addEmail(account.getEmail());
		}
		if (StringUtils.hasLength(account.getPhone())) {
			vcard.addTelephoneNumber(account.getPhone());
		}
		if (StringUtils.hasLength(account.getTitle())) {
			vcard.addTitle(account.getTitle());
		}
		if (StringUtils.hasLength(account.getOrganization())) {
			vcard.setOrganization(account.getOrganization());
		}
		if (photo != null && imageType != null) {
			vcard.addPhoto(new Photo(photo, imageType));
		}
		return vcard;
	}
}
