/*
 * Stores per-firm author aliases in the cms-author-alias collection, mapping a user code to an
 * alias. registered adds a record only when loadByAlias finds none for the firm and user code, and
 * loadAlias reads it back, falling back to the user code itself.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.CMSAuthorAlias;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CMSAuthorAliasBO")
public class CMSAuthorAliasBO extends MagicContentBO<CMSAuthorAlias> implements BeanInitiateInvoke {

    @Inject
    public CMSAuthorAliasBO(@ContentContext(context = "CMSContext") MagicContentBF cmsContentBF) {
        super(cmsContentBF, "cms-author-alias");
    }

    /**
     * The lookup uses firm and user code, not the alias, so an existing record is returned
     * unchanged even when a different alias is passed. A new record takes its uuid from the id
     * that super.add returns.
     */
    public CMSAuthorAlias registered(String firm, String alias, String usercode) {
        CMSAuthorAlias authorAlias = loadByAlias(firm, usercode);

        if (authorAlias == null) {
            authorAlias = new CMSAuthorAlias();
            authorAlias.setAlias(alias);
            authorAlias.setFirm(firm);
            authorAlias.setUsercode(usercode);
            authorAlias.setUuid(super.add(authorAlias));
        }
        return authorAlias;
    }

    public List<String> alias(String firm) {
        return super.distinct("alias", (QueryImpl) (Query) new QueryImpl().field("firm").equal(firm));
    }

    public CMSAuthorAlias loadByAlias(String firm, String usercode) {
        // Both keys must be non-empty. Otherwise no query runs and null is returned, so registered
        // then adds a new record.
        if (StringUtils.hasLength(usercode) && StringUtils.hasLength(firm)) {
            return super.load((QueryImpl) (Query) new QueryImpl().field("firm").equal(firm).field("usercode").equal(usercode));
        }
        return null;
    }

    public String loadAlias(String firm, String usercode) {
        CMSAuthorAlias authorAlias = loadByAlias(firm, usercode);
        // For example, user code u1 with no record gives u1, while a record with alias A gives A.
        return authorAlias != null ? authorAlias.getAlias() : usercode;
    }

    @Override
    public void init() {
        ensureIndex("firm");
        ensureIndex("firm,alias");
        ensureIndex("firm,alias,usercode");
    }

    @Override
    protected Class<CMSAuthorAlias> getClassConvetor() {
        return CMSAuthorAlias.class;
    }

}
