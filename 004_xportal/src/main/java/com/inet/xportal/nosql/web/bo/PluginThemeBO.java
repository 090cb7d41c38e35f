/*
 * Registers plugin themes in the icloudplatform-plugin-theme collection, each keyed by module and
 * name. add returns the stored uuid when loadByName already finds that pair, so registering a
 * theme twice keeps one record. queryByModule lists the themes of one module, or all of them.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PluginThemeModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("PluginThemeBO")
public class PluginThemeBO extends MagicContentBO<PluginThemeModel> implements BeanInitiateInvoke {

	@Inject
	public PluginThemeBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-plugin-theme");
	}

	@Override
	public String add(PluginThemeModel obj) throws WebOSBOException {
		// The existing record wins: its uuid is returned and none of obj's other fields are
		// written to it.
		PluginThemeModel model = this.loadByName(obj.getModule(), obj.getName());
		if (model != null) {
			return model.getUuid();
		}
		return super.add(obj);
	}

	public PluginThemeModel loadByName(String module, String name) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("module").equal(module);
		query.field("name").equal(name);
		return super.load(query);
	}

	public SearchDTO<PluginThemeModel> queryByModule(String module) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		// A null or empty module adds no filter, so every theme is returned.
		if (StringUtils.hasLength(module)) {
			query.field("module").equal(module);
		}
		return super.query(query);
	}

	@Override
	protected Class<PluginThemeModel> getClassConvetor() {
		return PluginThemeModel.class;
	}

	@Override
	public void init() {
		ensureIndex("module");
		// The compound index serves the two-field lookup in loadByName.
		ensureIndex("module,name");
	}
}
