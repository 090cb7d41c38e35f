/*
 * Loads one CMS item for a request, then hands it to the subclass's `service`. The final `biz`
 * calls `loadItem`, fills in the item's firm prefix when blank, and runs `menuIDBuilder` before
 * delegating. `loadItem` chooses its lookup by CMS mode: 0 author, 1 review, 2 URL pattern, 3
 * public, anything else view. Modes 2 and 3 go through a content cache in `CMSItemUtils`. The
 * remaining helpers (open graph, references, tags, rating, firm stamping) are for subclasses to
 * call while editing or rendering the item.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.data.ReferenceDTO;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.cms.web.util.CMSItemUtils;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class CMSItemAbstraction extends AuthorContextAbstraction {
	@Inject
	protected CMSItemBO itemBO;

	abstract protected WebDataService service(CMSFirm firm, CMSItemModel model, AbstractBaseAction action,
			Map<String, Object> originParams) throws WebOSBOException;

	/**
	 * Default for subclasses that do not override it: every item gets menu ID `---`.
	 */
	protected void menuIDBuilder(CMSFirm firm, CMSItemModel model, AbstractBaseAction action,
			Map<String, Object> originParams) {
		model.setMenuID("---");
	}

	final protected void addHocBuilder(CMSItemModel model, AbstractBaseAction action) {
		action.adhocBuilder("adhocCode", model.getUuid());
	}

	/**
	 * Does nothing when the item has no open graph image. Otherwise the URL targets `cms/view`, or
	 * `cms/view/public` in mode 3. For example, mode 3 and uuid `u1` give `cms/view/public` +
	 * extension + `?uuid=u1`, made absolute with the firm prefix.
	 */
	final protected void openGraphBuilder(CMSFirm firm, CMSItemModel model, AbstractBaseAction action,
			Map<String, Object> originParams) {
		if (StringUtils.hasLength(model.getOpenGraphImg())) {
			String page = "cms/view";
			if (this.cmsMode(action, originParams) == 3) {
				page = "cms/view/public";
			}
			page = page + XUriManager.INSTANCE.getExtension();
			page = page + "?uuid=" + model.getUuid();
			super.openGraphBuilder(model.getSubject(), PageUtil.fullUrl(page, this.getCMSPrefix(firm)),
					model.getOpenGraphImg(), action);
		}
	}

	/**
	 * Overwrites any site and firm already on the model with the current request's values.
	 */
	protected void updateFirm(CMSFirm firm, CMSItemModel model, AbstractBaseAction action,
			Map<String, Object> originParams) {
		model.setSite(action.getSiteID());
		model.setFirm(this.getCMSPrefix(firm));
	}

	protected CMSItemModel loadItem(CMSFirm firm, AbstractBaseAction action, Map<String, Object> originParams)
			throws WebOSBOException {
		// cms mode
		int mode = this.cmsMode(action, originParams);
		logger.debug("cmsMode is {}", mode);
		CMSItemModel item = null;
		// In pattern mode, the cache is tried first and the store second. The cache is filled only
		// when the store finds the item, so misses are looked up again on every request.
		if (mode == 2) {// pattern
			String pattern = this.getPattern(action);
			logger.debug("CMS page pattern: {}", pattern);
			if (StringUtils.hasLength(pattern)) {// pattern mode
				String prefix = this.getCMSPrefix(firm);
				item = CMSItemUtils.getContent(prefix, pattern);
				if (item == null) {
					item = this.itemBO.loadByUrl(action.getSiteID(), prefix, pattern);
					if (item != null) {
						CMSItemUtils.setContent(prefix, pattern, item);
					}
				}
				logger.debug("Found CMS item: {}", item);
				if (item != null) {
					// Writes the found uuid into the request parameters, so later code reads it as
					// if the caller had sent it.
					originParams.put("uuid", item.getUuid());
					return item;
				} // case not found, the page pattern is used as a regular page,
					// finding CMS item as follow(uuid)
			}
		}
		// Item ID
		String uuid = XParamUtils.getString("uuid", originParams);
		// `item` is accepted as a second name for the uuid parameter when `uuid` is empty.
		if (!StringUtils.hasLength(uuid)) {
			uuid = XParamUtils.getString("item", originParams);
		}
		// This is also reached in pattern mode when the pattern matched nothing and no uuid was
		// sent.
		if (!StringUtils.hasLength(uuid)) {
			logger.error("CMS Item ID is required.");
			action.getViolation().add(new ViolationDTO("ITEM_ID", "ITEM_ID", 1, "ITEM_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// Author mode restricts the load to the current principal.
		if (mode == 0) {// Author mode
			item = this.itemBO.loadByAuthor(uuid, action.getSiteID(), this.getCMSPrefix(firm),
					SecurityUtil.getPrincipal());
		} else if (mode == 1) {// review
								// mode
			item = this.itemBO.loadByReview(uuid, action.getSiteID(), this.getCMSPrefix(firm));
		} else if (mode == 3) {// public
								// view
								// mode
			item = CMSItemUtils.getContent(uuid);
			// Public mode checks the uuid cache, then loads with no firm prefix and both the
			// internal and the publish state; the cache is filled only on a hit.
			if (item == null) {
				item = this.itemBO.load(uuid, action.getSiteID(), null,
						Arrays.asList(this.itemBO.getConfigure().internal(), this.itemBO.getConfigure().publish()));
				if (item != null) {
					CMSItemUtils.setContent(uuid, item);
				}
			}
		} else {// view mode
			// In view mode, firm members load the item in any state, while others get it only when
			// it is published.
			if (this.memberOf(firm, action, originParams)) {// Author
				item = this.itemBO.load(uuid, action.getSiteID(), this.getCMSPrefix(firm));
			} else {// public
				item = this.itemBO.load(uuid, action.getSiteID(), this.getCMSPrefix(firm),
						this.itemBO.getConfigure().publish());
			}
		}
		// Any mode that finds nothing ends here with `ITEM_NOT_FOUND`, so a normal return is never
		// null.
		if (item == null) {
			logger.error("CMS Item {} is not found.", uuid);
			action.getViolation().add(new ViolationDTO("ITEM_ID", "ITEM_ID", 1, "ITEM_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		return item;
	}

	/**
	 * Reads a comma-separated id list from `reference` (CMS item uuids) or, only when that is
	 * empty, from `refMenu` (menu ids). An id prefixed `RM:` removes that reference. Other ids are
	 * added when not already contained and when they resolve to an item. For example, `a,RM:b`
	 * adds `a` and removes `b`. Ids that do not resolve are skipped without a violation.
	 */
	protected void referenceBuilder(CMSItemModel model, AbstractBaseAction action, Map<String, Object> originParams) {
		String ref = XParamUtils.getString("reference", originParams, "");
		boolean cmsRef = false;
		boolean menuRef = false;
		if (!StringUtils.hasLength(ref)) {
			ref = XParamUtils.getString("refMenu", originParams, "");
			if (StringUtils.hasLength(ref)) {
				menuRef = true;
			}
		} else {
			cmsRef = true;
		}
		logger.debug("reference '" + ref + "' builder for CMS {} || MENU {}", cmsRef, menuRef);
		if (StringUtils.hasLength(ref) && (cmsRef || menuRef)) {
			for (String cmsID : ref.split(",")) {
				if (StringUtils.hasLength(cmsID)) {
					ReferenceDTO rdto = new ReferenceDTO();
					if (cmsID.startsWith("RM:")) {
						rdto.setUuid(cmsID.substring("RM:".length()));
						model.getReferences().remove(rdto);
						logger.debug("Remove reference {}", rdto.getUuid());
						continue;
					}
					rdto.setUuid(cmsID);
					if (model.getReferences().contains(rdto))
						continue;
					// add new reference
					CMSItemModel refCMS = null;
					// CMS references must be published items in the model's firm, while menu
					// references are resolved through `loadByMenu` in the request language.
					if (cmsRef)
						refCMS = this.itemBO.load(cmsID, action.getSiteID(), model.getFirm(),
								this.itemBO.getConfigure().publish());
					else if (menuRef)
						refCMS = this.itemBO.loadByMenu(action.getSiteID(), model.getFirm(), this.getLanguage(action,
								originParams), cmsID);
					logger.debug("found refCMS {} with ref {}", refCMS, cmsID);
					if (refCMS != null) {
						rdto.setPageUrl(refCMS.getPageUrl());
						rdto.setSubject(refCMS.getSubject());
						rdto.setImage(refCMS.getImage());
						rdto.setPublished(refCMS.getPublished());
						model.getReferences().add(rdto);
					}
				}
			}
		}
	}

	protected void updateRating(CMSItemModel model, AbstractBaseAction action, Map<String, Object> originParams) {
		CMSItemUtils.UpdateRating(model, action, originParams);
	}

	/**
	 * Always replaces the model's tags, with an empty string when the parameter is absent.
	 * Non-empty tags are wrapped in `;`, so `x;y` becomes `;x;y;` and `;x;` stays as is.
	 */
	protected void tagsBuilder(CMSItemModel model, AbstractBaseAction action, Map<String, Object> originParams) {
		model.setTags(XParamUtils.getString("tags", originParams, ""));
		if (StringUtils.hasLength(model.getTags())) {
			if (!model.getTags().startsWith(";")) {
				model.setTags(";" + model.getTags());
			}
			if (!model.getTags().endsWith(";")) {
				model.setTags(model.getTags() + ";");
			}
		}
	}

	@Override
	final protected WebDataService biz(CMSFirm firm, AbstractBaseAction action, Map<String, Object> originParams)
			throws WebOSBOException {
		// load CMS item
		CMSItemModel item = this.loadItem(firm, action, originParams);
		// `loadItem` here throws instead of returning null, but an override may return null, and
		// then `service` receives a null item.
		if (item != null) {
			// Keeps a stored firm prefix and only fills it when blank.
			if (!StringUtils.hasLength(item.getFirm())) {
				item.setFirm(this.getCMSPrefix(firm));
			}
			this.menuIDBuilder(firm, item, action, originParams);
		}
		return this.service(firm, item, action, originParams);
	}
}
