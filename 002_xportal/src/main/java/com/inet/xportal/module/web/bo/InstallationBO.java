/*
 * Keeps device installation records in the "unified-installation" collection, each tying a
 * usercode to a variant and a device token, with deviceType "web" marking browser registrations
 * and any other type counted as mobile. register builds an Installation from a RegisterDTO,
 * resolving its variant through GenericVariantBO, and hands it to add. add keeps at most one
 * record per usercode and device type and reuses an existing record instead of writing a
 * duplicate. The other methods query, count, update and remove records by usercode, variantID,
 * deviceToken and deviceType, using the indexes that init creates.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.data.RegisterDTO;
import com.inet.xportal.module.web.data.VariantType;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

import com.inet.xportal.xdb.persistence.JSONDB;
@Named("UnifiedPushInstallationBO")
public class InstallationBO extends MagicContentBO<Installation>
		implements BeanInitiateInvoke {

	@Inject
	public GenericVariantBO variantBO;

	@Inject
	protected InstallationBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
		super(bf, "unified-installation");
	}

	/**
	 * Returns the uuid of the stored record, or null when o's variantID matches no variant. For a
	 * SIMPLE_PUSH variant the type is forced to "web", and the user's existing web record, if any,
	 * is returned without saving anything. Otherwise the user's old record of the same device type
	 * is deleted, and the token lookup that follows can return a record owned by another user or
	 * device type before a new record is inserted.
	 */
	public String add(Installation o) throws WebOSBOException {
		Variant variant = variantBO.loadByVariantID(o.getVariantID());
		if(variant == null) {
			return null;
		}
		if(VariantType.SIMPLE_PUSH.name().equals(variant.getType())) {
			o.setDeviceType("web");
			Installation webIns = loadWebInstallation(o.getUsercode());
			if(webIns != null) {
				return webIns.getUuid();
			}
		}
		// Deleting first means that a user registering again on the same device type with a new
		// token replaces the old record instead of keeping both.
		super.remove(new QueryImpl().field("usercode").equal(o.getUsercode()).field("deviceType").equal(o.getDeviceType()));
		Installation lastIns = loadByDeviceToken(o.getVariantID(), o.getDeviceToken());
		if(lastIns != null) {
			return lastIns.getUuid();
		}
		return super.add(o);
	}

	/**
	 * The device branch needs a non-null register, a deviceType or variantID, and a deviceToken.
	 * deviceType takes precedence when finding the variant. Any other input, including a null
	 * register, falls to the web branch, which uses the simple-push variant and a random token.
	 * When no variant is found, variantID stays empty, nothing is saved and the result has no
	 * uuid.
	 */
	public Installation register(String usercode, RegisterDTO register) {
		Installation ins = new Installation();
		ins.setUsercode(usercode);
		ins.setFullname(MemberManager.INSTANCE.getFullname(usercode));
		if (register != null && (StringUtils.hasLength(register.getDeviceType()) || StringUtils.hasLength(register.getVariantID()))
				&& StringUtils.hasLength(register.getDeviceToken())) {
			Variant variant = StringUtils.hasLength(register.getDeviceType()) ? variantBO.loadByType(register.getDeviceType())
					: variantBO.loadByVariantID(register.getVariantID());
			logger.debug("Register device: {} with variant {}", register.getDeviceToken(), variant);
			if (variant != null) {
				ins.setVariantID(variant.getVariantID());
				ins.setDeviceToken(register.getDeviceToken());
				// Device type and platform both take the variant's type. The SIMPLE_PUSH check
				// below may still change the device type to "web".
				ins.setDeviceType(variant.getType());
				ins.setPlatform(variant.getType());
				logger.debug("Variant type : {}", variant.getType());
				if(VariantType.SIMPLE_PUSH.name().equalsIgnoreCase(variant.getType())) {
					ins.setDeviceType("web");
					Installation webIns = loadWebInstallation(ins.getUsercode());
					// The existing web record is returned as it is and is not saved again.
					if(webIns != null) {
						return webIns;
					}
					// Web installations get a generated token in place of the token the client
					// sent.
					ins.setDeviceToken(UUID.randomUUID().toString());
				}
			}
		} else {
			logger.debug("Web register!");
			Variant variant = variantBO.loadSimplePushVariant();
			if (variant != null) {
				ins.setDeviceToken(UUID.randomUUID().toString());
				ins.setDeviceType("web");
				ins.setVariantID(variant.getVariantID());
				ins.setPlatform(variant.getType());
			}
		}
		// The uuid that add returns can belong to a record that already existed, so the returned
		// object can point to an older stored installation.
		if(StringUtils.hasLength(ins.getVariantID())) {
			String uuid = this.add(ins);
			ins.setUuid(uuid);
		}
		return ins;
	}
	
	public Installation loadWebInstallation(String usercode) throws WebOSBOException {
		return super.load(new QueryImpl().field("usercode").equal(usercode).field("deviceType").equal("web"));
	}

	/**
	 * Here "mobile" means any deviceType other than "web". If several records match, load returns
	 * a single one.
	 */
	public Installation mobileByVariant(String variantID, String usercode) throws WebOSBOException {
		return super.load(new QueryImpl().field("variantID").equal(variantID).field("usercode").equal(usercode).field("deviceType").notEqual("web"));
	}

	/**
	 * top becomes the limit and skip the offset. For example, top 20 and skip 40 return the third
	 * page of 20 records.
	 */
	public SearchDTO<Installation> queryByVariant(String variantID, int top, int skip)
			throws WebOSBOException {
		return super.query((QueryImpl<JSONDB>) new QueryImpl().field("variantID").equal(variantID).limit(top).offset(skip));
	}
	
	/**
	 * Only platform, operating system, OS version and the enabled flag are copied from src, so
	 * usercode, token and variant stay as they are. The call does nothing if either argument is
	 * null.
	 */
	public void update(Installation dst, Installation src) throws WebOSBOException {
		if(dst != null && src != null) {
			dst.setPlatform(src.getPlatform());
			dst.setOperatingSystem(src.getOperatingSystem());
			dst.setOsVersion(src.getOsVersion());
			dst.setEnabled(src.isEnabled());
			super.update(dst.getUuid(), dst);
		}		
	}
	
	/**
	 * The update applies to every installation of the user, so the profile fields stay the same
	 * across all of the user's devices. cellphone must contain non-whitespace text, while fullname
	 * only needs a length. For example, a fullname of " " is written but a cellphone of " " is
	 * skipped. Nothing is written when neither field qualifies.
	 */
	public void updateProfile(String usercode, String fullname, String cellphone) throws WebOSBOException {
		Query query = new QueryImpl().field("usercode").equal(usercode);
		Update update = new UpdateImpl();
		boolean presence = false;
		if(StringUtils.hasText(cellphone)) {
			update.set("cellphone", cellphone);
			presence = true;
		}
		if(StringUtils.hasLength(fullname)) {
			update.set("fullname", fullname);
			presence = true;
		}
		if(presence) {
			super.update((UpdateImpl<JSONDB>) update, (QueryImpl<JSONDB>) query);
		}
	}

	/**
	 * Collects the variantID of each installation owned by the given users, repeats included, and
	 * loads those variants. Returns null when the users have no installations.
	 */
	public SearchDTO<Variant> queryByVariant(Collection<String> usercodes) throws WebOSBOException {
		SearchDTO<Installation> inst = super.query(new QueryImpl().field("usercode").in(usercodes));
		if (inst != null && inst.getTotal() > 0) {
			List<String> variants = new ArrayList<String>();
			for (Installation iST : inst.getItems()) {
				variants.add(iST.getVariantID());
			}
			return variantBO.queryByVariantIDs(variants);
		}
		return null;
	}

	/**
	 * Works the same way but only over the user's web installations. Returns null when there are
	 * none.
	 */
	public SearchDTO<Variant> queryWebVariant(String usercode) throws WebOSBOException {
		SearchDTO<Installation> inst = super.query(new QueryImpl().field("usercode").equal(usercode).field("deviceType").equal("web"));
		if (inst != null && inst.getTotal() > 0) {
			List<String> variants = new ArrayList<String>();
			for (Installation iST : inst.getItems()) {
				variants.add(iST.getVariantID());
			}
			return variantBO.queryByVariantIDs(variants);
		}
		return null;
	}

	/**
	 * Leaves out web records and groups by usercode and fullname with GroupOperator.FIRST,
	 * projected to those two fields.
	 */
	public SearchDTO<Installation> queryMobileFriends(Collection<String> usercodes) throws WebOSBOException {
		return super.query((QueryImpl<JSONDB>) new QueryImpl().field("usercode").in(usercodes).field("deviceType").notEqual("web").projection("usercode", "fullname").group(GroupOperator.FIRST, "usercode", "fullname"));
	}

	public SearchDTO<Installation> queryFriends(Collection<String> usercodes) throws WebOSBOException {
		return super.query(new QueryImpl().field("usercode").in(usercodes));
	}

	public SearchDTO<Installation> queryVariants(Collection<String> usercodes) throws WebOSBOException {
		return super.query(new QueryImpl().field("usercode").in(usercodes));
	}

	/**
	 * Returns the distinct device tokens the user has registered under one variant.
	 */
	public List<String> queryVariants(String variant, String usercode) throws WebOSBOException {
		return super.distinct("deviceToken", new QueryImpl().field("variantID").equal(variant).field("usercode").equal(usercode));
	}

	/**
	 * With includedWeb false, "web" records are filtered out and only mobile installations remain.
	 */
	public SearchDTO<Installation> queryVariants(Collection<String> usercodes, boolean includedWeb) throws WebOSBOException {
		Query query = new QueryImpl().field("usercode").in(usercodes);
		if(!includedWeb) {
			query.field("deviceType").notEqual("web");
		}
		return super.query((QueryImpl<JSONDB>) query);
	}

	public SearchDTO<Installation> queryVariants(String variant, String usercode, boolean includedWeb) throws WebOSBOException {
		Query query = new QueryImpl().field("variantID").equal(variant).field("usercode").equal(usercode);
		if(!includedWeb) {
			query.field("deviceType").notEqual("web");
		}
		return super.query((QueryImpl<JSONDB>) query);
	}

	/**
	 * Resolves the variant from a device type first. Returns null when no variant has that type.
	 */
	public Installation loadByTypeDeviceToken(String deviceType, String deviceToken) throws WebOSBOException {
		Variant variant = variantBO.loadByType(deviceType);
		if(variant != null) {
			return loadByDeviceToken(variant.getVariantID(), deviceToken);
		}
		return null;
	}

	public Installation loadByDeviceToken(String variant, String deviceToken) throws WebOSBOException {
		return super.load(new QueryImpl().field("variantID").equal(variant).field("deviceToken").equal(deviceToken));
	}

	public void removeByDeviceToken(String variant, String deviceToken) throws WebOSBOException {
		super.remove(new QueryImpl().field("variantID").equal(variant).field("deviceToken").equal(deviceToken));
	}

	public SearchDTO<Installation> queryDevicesByUsercode(String usercode) throws WebOSBOException {
		return super.query(new QueryImpl().field("usercode").equal(usercode).field("deviceType").notEqual("web"));
	}

	public SearchDTO<Installation> queryDevicesByUsercode(Collection<String> usercodes) throws WebOSBOException {
		return super.query(new QueryImpl().field("usercode").in(usercodes).field("deviceType").notEqual("web"));
	}

	public boolean WebUserIsRegisted(String usercode) throws WebOSBOException {
		return super.count(new QueryImpl().field("usercode").equal(usercode).field("deviceType").equal("web")) > 0;
	}

	/**
	 * True only when one record matches the user, variant and token together.
	 */
	public boolean UserIsRegisted(String usercode, String variantID, String deviceToken) throws WebOSBOException {
		return super.count(new QueryImpl().field("usercode").equal(usercode).field("variantID").equal(variantID).field("deviceToken").equal(deviceToken)) > 0;
	}

	/**
	 * dst is the token currently stored and src is its replacement. Nothing changes when no record
	 * matches all three fields.
	 */
	public void updateDeviceToken(String usercode, String variantID, String dst, String src) throws WebOSBOException {
		Installation installation = super.load(new QueryImpl().field("usercode").equal(usercode).field("variantID").equal(variantID).field("deviceToken").equal(dst));
		if(installation != null) {
			installation.setDeviceToken(src);
			super.update(installation.getUuid(), installation);
		}
	}

	public boolean IsMobileRegisted(String usercode) throws WebOSBOException {
		return super.count(new QueryImpl().field("usercode").equal(usercode).field("deviceType").notEqual("web")) > 0;
	}

	public boolean WebIsRegisted(String usercode) throws WebOSBOException {
		return super.count(new QueryImpl().field("usercode").equal(usercode).field("deviceType").equal("web")) > 0;
	}

	public boolean IsRegisted(String usercode) throws WebOSBOException {
		return super.count(new QueryImpl().field("usercode").equal(usercode)) > 0;
	}

	/**
	 * Deletes every record under the variant whose token is in the given collection in a single
	 * remove.
	 */
	public void removeInvalidateDeviceToken(String variantID, Collection<String> invalidateDeviceTokens) throws WebOSBOException {
		super.remove(new QueryImpl().field("variantID").equal(variantID).field("deviceToken").in(invalidateDeviceTokens));
	}

	@Override
	protected Class<Installation> getClassConvetor() {
		return Installation.class;
	}

	/**
	 * Each index matches a query shape used above: usercode with deviceType for web and mobile
	 * lookups, variantID with deviceToken for add and the token lookups and removals, and the
	 * three-field index for UserIsRegisted and updateDeviceToken.
	 */
	@Override
	public void init() {
		super.ensureIndex("usercode");
		super.ensureIndex("usercode,deviceType");
		super.ensureIndex("deviceToken,deviceType");
		super.ensureIndex("usercode,variantID,deviceToken");
		super.ensureIndex("variantID,deviceToken");
	}

}
