/*
 * Stores triples of usercode, type and code in icloudplatform-user-context. add inserts a triple
 * only when exists finds none, and elements lists the distinct codes for one usercode and type.
 * load fetches the record of a full triple, and init indexes both the triple and the pair these
 * queries filter on.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.UserContextModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("UserContextBO")
public class UserContextBO extends MagicContentBO<UserContextModel> implements BeanInitiateInvoke {
    @Inject
    protected UserContextBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-user-context");
    }

    /*
     * Ignore when desired item was existed
     */
    public void add(String usercode, String type, String code) {
        // A triple already counted as stored is skipped without an error.
        if (!exists(usercode, type, code)) {
            UserContextModel context = new UserContextModel();
            context.setUsercode(usercode);
            context.setType(type);
            context.setCode(code);
            super.add(context);
        }
    }

    public List<String> elements(String usercode, String type) {
        // Returns distinct code values, so a code that appears in more than one record is listed
        // once.
        return super.distinct("code", (QueryImpl) (Query) ((Query) new QueryImpl().field("usercode").equal(usercode)).field("type").equal(type));
    }

    public boolean exists(String usercode, String type, String code) {
        // True when at least one record matches all three fields.
        return super.count((QueryImpl) (Query) ((Query) ((Query) new QueryImpl().field("usercode").equal(usercode))
                .field("type").equal(type)).field("code").equal(code)) > 0;
    }

    public UserContextModel load(String usercode, String type, String code) {
        return super.load((QueryImpl) (Query) ((Query) ((Query) new QueryImpl().field("usercode").equal(usercode))
                .field("type").equal(type)).field("code").equal(code));
    }

    @Override
    public void init() {
        this.ensureIndex("usercode,type,code");
        this.ensureIndex("usercode,type");
    }

    @Override
    protected Class<UserContextModel> getClassConvetor() {
        return UserContextModel.class;
    }
}
