package com.inet.xportal.module.web.model;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Signature profile for an organization: signer identity, picture, background and key file
 * references, validity window, and which parts are shown.
 */
public class FirmSignature {
	
	/**
	 * Enum values are stored in the fields below by name() as strings.
	 */
	public enum SignatureProtocol{
		SIM, TOKEN, SERVER
	}
	public enum SignatureImage{
		PICTURE, BACKGROUND
	}
	public enum SignatureDisplay{
		SIGNATURE_VALID, IMAGE, LABEL, SIGN_NAME, EMAIL, TAX_CODE, ORG_NAME, DATE_SIGNED, BORDER;
		
		/**
		 * Returns a new mutable list on each call, so callers may change it freely. It holds seven
		 * names in display order and leaves out SIGNATURE_VALID and BORDER.
		 */
		public static List<String> defaultValue(){
			return Lists.newArrayList( IMAGE.name(), LABEL.name(), (SIGN_NAME.name()), EMAIL.name(), TAX_CODE.name(), ORG_NAME.name(), DATE_SIGNED.name() );
		}
	}
	
	private String					uuid;
	private String					organId;
	
	private String					name;
	private String					description;
	private String					signName;
	private String					signIssued;
	private String					email;
	private String					taxCode;
	
	private String					subjectDN;
	
	private String					signPicFSPath;
	private String					signPictureUid;
	private String					signBgPicFSPath;
	private String					signBgPicUid;
	private String					signKeyFSPath;
	private String					signKeyUid;
	/**
	 * Defaults are 200 for text and 90 for the image.
	 */
	private float					textWidth		= 200;
	private float					imageWidth		= 90;
	
	private String					serial;
	private String					signVerify;
	/**
	 * False by default, so a new signature is active.
	 */
	private boolean					inactive;
	/**
	 * Both bounds are 0 until set.
	 */
	private long					validDateFrom; 
	private long					validDateTo;
	
	/**
	 * New signatures default to the TOKEN protocol.
	 */
	private String					protocol		= SignatureProtocol.TOKEN.name();
	/**
	 * Starts empty, not with SignatureDisplay.defaultValue(); callers wanting the default set must
	 * assign it.
	 */
	private List<String>			display			= new ArrayList<String>();
	private String					image			= SignatureImage.PICTURE.name();
	/**
	 * The BORDER name from SignatureDisplay is reused as this field's default.
	 */
	private String					border			= SignatureDisplay.BORDER.name();
	
	/**
	 * Starts empty; setServices keeps the caller's list reference.
	 */
	private List<String>			services		= new ArrayList<String>();
	
	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @return the organId
	 */
	public String getOrganId() {
		return organId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the signName
	 */
	public String getSignName() {
		return signName;
	}

	/**
	 * @return the signIssued
	 */
	public String getSignIssued() {
		return signIssued;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the taxCode
	 */
	public String getTaxCode() {
		return taxCode;
	}

	/**
	 * @return the subjectDN
	 */
	public String getSubjectDN() {
		return subjectDN;
	}

	/**
	 * @return the signPicFSPath
	 */
	public String getSignPicFSPath() {
		return signPicFSPath;
	}

	/**
	 * @return the signPictureUid
	 */
	public String getSignPictureUid() {
		return signPictureUid;
	}

	/**
	 * @return the signBgPicFSPath
	 */
	public String getSignBgPicFSPath() {
		return signBgPicFSPath;
	}

	/**
	 * @return the signBgPicUid
	 */
	public String getSignBgPicUid() {
		return signBgPicUid;
	}

	/**
	 * @return the signKeyFSPath
	 */
	public String getSignKeyFSPath() {
		return signKeyFSPath;
	}

	/**
	 * @return the signKeyUid
	 */
	public String getSignKeyUid() {
		return signKeyUid;
	}

	/**
	 * @return the textWidth
	 */
	public float getTextWidth() {
		return textWidth;
	}

	/**
	 * @return the imageWidth
	 */
	public float getImageWidth() {
		return imageWidth;
	}

	/**
	 * @return the serial
	 */
	public String getSerial() {
		return serial;
	}

	/**
	 * @return the signVerify
	 */
	public String getSignVerify() {
		return signVerify;
	}

	/**
	 * @return the inactive
	 */
	public boolean isInactive() {
		return inactive;
	}

	/**
	 * @return the validDateFrom
	 */
	public long getValidDateFrom() {
		return validDateFrom;
	}

	/**
	 * @return the validDateTo
	 */
	public long getValidDateTo() {
		return validDateTo;
	}

	/**
	 * @return the protocol
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * @return the display
	 */
	public List<String> getDisplay() {
		return display;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @return the border
	 */
	public String getBorder() {
		return border;
	}

	/**
	 * @return the services
	 */
	public List<String> getServices() {
		return services;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @param organId the organId to set
	 */
	public void setOrganId(String organId) {
		this.organId = organId;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param signName the signName to set
	 */
	public void setSignName(String signName) {
		this.signName = signName;
	}

	/**
	 * @param signIssued the signIssued to set
	 */
	public void setSignIssued(String signIssued) {
		this.signIssued = signIssued;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param taxCode the taxCode to set
	 */
	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	/**
	 * @param subjectDN the subjectDN to set
	 */
	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	/**
	 * @param signPicFSPath the signPicFSPath to set
	 */
	public void setSignPicFSPath(String signPicFSPath) {
		this.signPicFSPath = signPicFSPath;
	}

	/**
	 * @param signPictureUid the signPictureUid to set
	 */
	public void setSignPictureUid(String signPictureUid) {
		this.signPictureUid = signPictureUid;
	}

	/**
	 * @param signBgPicFSPath the signBgPicFSPath to set
	 */
	public void setSignBgPicFSPath(String signBgPicFSPath) {
		this.signBgPicFSPath = signBgPicFSPath;
	}

	/**
	 * @param signBgPicUid the signBgPicUid to set
	 */
	public void setSignBgPicUid(String signBgPicUid) {
		this.signBgPicUid = signBgPicUid;
	}

	/**
	 * @param signKeyFSPath the signKeyFSPath to set
	 */
	public void setSignKeyFSPath(String signKeyFSPath) {
		this.signKeyFSPath = signKeyFSPath;
	}

	/**
	 * @param signKeyUid the signKeyUid to set
	 */
	public void setSignKeyUid(String signKeyUid) {
		this.signKeyUid = signKeyUid;
	}

	/**
	 * @param textWidth the textWidth to set
	 */
	public void setTextWidth(float textWidth) {
		this.textWidth = textWidth;
	}

	/**
	 * @param imageWidth the imageWidth to set
	 */
	public void setImageWidth(float imageWidth) {
		this.imageWidth = imageWidth;
	}

	/**
	 * @param serial the serial to set
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}

	/**
	 * @param signVerify the signVerify to set
	 */
	public void setSignVerify(String signVerify) {
		this.signVerify = signVerify;
	}

	/**
	 * @param inactive the inactive to set
	 */
	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}

	/**
	 * @param validDateFrom the validDateFrom to set
	 */
	public void setValidDateFrom(long validDateFrom) {
		this.validDateFrom = validDateFrom;
	}

	/**
	 * @param validDateTo the validDateTo to set
	 */
	public void setValidDateTo(long validDateTo) {
		this.validDateTo = validDateTo;
	}

	/**
	 * @param protocol the protocol to set
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * @param display the display to set
	 */
	public void setDisplay(List<String> display) {
		this.display = display;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @param border the border to set
	 */
	public void setBorder(String border) {
		this.border = border;
	}

	/**
	 * @param services the services to set
	 */
	public void setServices(List<String> services) {
		this.services = services;
	}
	
	

}
