/*
 * Stores rate-limit profiles for each firm in the "icloudplatform-denied-profile" collection, with
 * every lookup scoped by firmContext. init creates the indexes and then seeds two profiles, both
 * named "DDOS", for each site that SiteBO returns: one limited to 200 hits and one limited to 100
 * POST hits.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DeniedProfile;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("DeniedProfileBO")
public class DeniedProfileBO extends MagicContentBO<DeniedProfile> implements BeanInitiateInvoke {

    @Inject
    protected DeniedProfileBO(@ContentContext(context = "CloudFirm") MagicContentBF contentBF) {
        super(contentBF, "icloudplatform-denied-profile");
    }

    @Override
    public String add(final DeniedProfile profile) throws WebOSBOException {
        // Uses firmContext and brief with the base add; the two seeded profiles share the name
        // "DDOS" and differ only in brief, which matches the firmContext,brief index.
        return super.add(profile, "firmContext", "brief");
    }

    /**
     * Scoped by firm, so an id from another firm yields no profile.
     */
    public DeniedProfile load(final String firmContext, final String objId) throws WebOSBOException {
        return super.load(
                ((Query) new QueryImpl().field("firmContext").equal(firmContext)).field("_id").equal(BaseDBStore.getId(objId)));
    }

    /**
     * Can return several records, because names are not unique; both seeded profiles are named
     * "DDOS".
     */
    public SearchDTO<DeniedProfile> queryByName(final String firmContext, final String name) throws WebOSBOException {
        return super.query(((Query) new QueryImpl().field("firmContext").equal(firmContext)).field("name").equal(name));
    }

    public SearchDTO<DeniedProfile> query(final String firmContext) throws WebOSBOException {
        return super.query(new QueryImpl().field("firmContext").equal(firmContext));
    }

    @Override
    protected Class<DeniedProfile> getClassConvetor() {
        return DeniedProfile.class;
    }

    @Override
    public void init() {
        this.ensureIndex("firmContext");
        this.ensureIndex("firmContext,name");
        this.ensureIndex("firmContext,brief");

        // SiteBO is fetched from the WebContext bean cache, so it must be available when init
        // runs.
        final SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        final SearchDTO<SiteDataModel> sDTO = siteBO.query();

        if (sDTO != null && sDTO.getTotal() > 0) {
            for (final SiteDataModel site : sDTO.getItems()) {
                //DDOS Denied Profile
                int maxhit = 200;

                // With maxhit 200, the first brief reads "DDOS - limmited 200 requests in 10
                // minutes".
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put("maxhit", maxhit);

                DeniedProfile ddosDeniedProfile = new DeniedProfile();
                ddosDeniedProfile.setName("DDOS");
                ddosDeniedProfile.setBrief(ddosDeniedProfile.getName() + " - limmited " + attributes.get("maxhit") + " requests in 10 minutes");
                ddosDeniedProfile.setAttributes(attributes);
                ddosDeniedProfile.setFirmContext(site.getFirmContext());
                add(ddosDeniedProfile);

                //POST Request Denied Profile, reusing the same profile and attributes
                attributes.put("method", "POST");
                // The same profile object and attributes map are reused, so this put changes the
                // map that was attached to the first profile. The second brief reads "DDOS -
                // limmited 100 requests with POST method in 10 minutes".
                attributes.put("maxhit", 100);

                ddosDeniedProfile.setAttributes(attributes);
                ddosDeniedProfile.setBrief(ddosDeniedProfile.getName() + " - limmited " + attributes.get("maxhit") + " requests with "
                        + attributes.get("method") + " method in 10 minutes");
                ddosDeniedProfile.setFirmContext(site.getFirmContext());
                add(ddosDeniedProfile);
            }
        }
    }
}
