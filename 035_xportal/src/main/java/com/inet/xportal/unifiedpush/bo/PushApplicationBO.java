/*
 * Persists push applications in the "unified-application" collection. At startup it ensures each
 * stored site has a client application. add passes name as the field list to the base add.
 * loadByApplicationID needs both the application ID and the master secret to match. Removing an
 * application first deletes its variants through GenericVariantBO.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.unifiedpush.bf.UnifiedPushConfigBF;
import com.inet.xportal.module.web.model.PushApplication;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("UnifiedPushApplicationBO")
public class PushApplicationBO extends MagicContentBO<PushApplication> implements BeanInitiateInvoke {

	@Inject
	private GenericVariantBO variantBO;

	@Inject
	private UnifiedPushConfigBF configBO;

	@Inject
	protected PushApplicationBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
		super(bf, "unified-application");
	}

	@Override
	public String add(PushApplication source) throws WebOSBOException {
		return super.add(source, new String[] { "name" });
	}

	public PushApplication loadByApplicationID(String pushApplicationID, String masterSecret) throws WebOSBOException {
		// Both fields go into one query, so a correct ID paired with the wrong secret matches no
		// record.
		return super.load(new QueryImpl().field("pushApplicationID").equal(pushApplicationID)
				.field("masterSecret").equal(masterSecret));
	}

	@Override
	public void remove(String uuid) throws WebOSBOException {
		// Variants are removed by the application's uuid before the application record goes.
		variantBO.removeByApplication(uuid);
		super.remove(uuid);
	}

	@Override
	protected Class<PushApplication> getClassConvetor() {
		return PushApplication.class;
	}

	@Override
	public void init() {
		// For each site, a ClientApplication is created from its firm context and cloud domain
		// when existedApplication returns null, and the uuid from add is stored on it. The domain
		// and context are then passed to the config bean either way. With no sites, nothing
		// happens.
		SearchDTO<SiteDataModel> s = WebContext.INSTANCE.cache().getBean(SiteBO.class).query();
		if (s != null && s.getTotal() > 0) {
			ClientApplicationBO cBO = WebContext.INSTANCE.cache().getBean(ClientApplicationBO.class);
			for (SiteDataModel site : s.getItems()) {
				if (cBO.existedApplication(site.getFirmContext(), site.getCloudDomain()) == null) {
					ClientApplication applicaton = new ClientApplication();
					applicaton.setContext(site.getFirmContext());
					applicaton.setCloudDomain(site.getCloudDomain());
					applicaton.setUuid(cBO.add(applicaton));
				}
				configBO.setAppContext(new String[] { site.getCloudDomain(), site.getFirmContext() });
			}
		}

	}

}
