/*
 * Lists items for `cms/group/list`, paged by the page number and `pageSize` parameters; the page
 * size defaults to the item configuration's page size. When `group` names a category that loads,
 * every category of that category's group is returned, each with its own page of items and tagged
 * GROUP or CATEGORY. In every other case, one unfiltered page of items for the firm and language
 * is returned as a single `CategoryItemDTO`.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSCategoryBO;
import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.data.CategoryItemDTO;
import com.inet.xportal.cms.web.model.CMSCategoryModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalDataService(description="CMS Group List service")
@XPortalPageRequest(uri="cms/group/list", inherit=true, result="json-xstream")
@Named(value="cmsgrouplist")
public class CMSGroupViewDataservice extends CMSContextAbstraction {
	
	@Inject
	private CMSItemBO itemBO;
	@Inject
	private CMSCategoryBO categoryBO;

	@Override
	protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> originParams)
			throws WebOSBOException {
		//page number
				int page = this.getPageNumber(originParams);
				//page size
				int pageSize = XParamUtils.getInteger("pageSize", originParams, this.itemBO.getConfigure().getPage());
				//select group or/and category name
				String group = XParamUtils.getString("group", originParams);
				// Stays null when `group` is empty or does not load, which sends control to the
				// unfiltered query at the end.
				CMSCategoryModel model = null;
				if(StringUtils.hasLength(group)){
					model = this.categoryBO.load(group);
				}
				// A loaded group whose category query is null or has a total of 0 also falls
				// through to the unfiltered result.
				if(model != null){//group
					//category list
					SearchDTO result = this.categoryBO.query(action.getSiteID(), this.getCMSPrefix(firm), model.getGroup(),  this.getLanguage(action, originParams));
					if(result != null && result.getTotal() > 0){
						List<CategoryItemDTO> list = new ArrayList<>();
						for(CMSCategoryModel cateItem : (List<CMSCategoryModel>)result.getItems()){
							// Runs one item query per category, each with offset `page *
							// pageSize`; page 2 with size 10 reads items 20 to 29 of each
							// category. A category whose name equals its group name is tagged
							// GROUP. `getName` must not be null here, or `equals` throws.
							list.add(new CategoryItemDTO(cateItem.getUuid() , cateItem.getName(), cateItem.getName().equals(cateItem.getGroup()) ? "GROUP" : "CATEGORY", this.itemBO.queryByCategory(action.getSiteID(), this.getCMSPrefix(firm), this.getLanguage(action, originParams), CollectionUtils.asList(cateItem.getUuid()), page * pageSize, pageSize)));
						}
						return new ListWebDataservice(list);
					}
				}
				// Passes null uuid and name and a null category list, so items are not limited to
				// any category.
				return new ObjectWebDataservice(new CategoryItemDTO(null,null, this.itemBO.queryByCategory(action.getSiteID(), this.getCMSPrefix(firm), this.getLanguage(action, originParams), null, page * pageSize, pageSize)));
	}

}
