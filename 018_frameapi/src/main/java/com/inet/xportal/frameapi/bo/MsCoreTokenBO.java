/*
 * Keeps firm token records in the "mscore-firm-token" store, keyed by firmID. addFirm looks up the
 * firm with loadByOrgan, then either renames the record it finds or creates a new one. syncFirms
 * deletes every record whose firmID is not in the given list.
 */
package com.inet.xportal.frameapi.bo;

import com.inet.xportal.frameapi.model.MsCoreToken;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("MsCoreTokenBO")
public class MsCoreTokenBO extends MagicContentBO<MsCoreToken> {

    @Inject
    protected MsCoreTokenBO(MagicContentBF bf) {
        super(bf, "mscore-firm-token");
    }

    public MsCoreToken loadByOrgan(String firmID) {
        QueryImpl query = new QueryImpl();
        query.field("firmID").equal(firmID);
        return super.load(query);
    }

    public String addFirm(String firmID, String firmName) throws WebOSBOException {
        MsCoreToken token = loadByOrgan(firmID);
        if (token != null) {
            token.setFirmName(firmName);
            update(token.getUuid(), token);
        } else {
            token = new MsCoreToken();
            token.setFirmID(firmID);
            token.setFirmName(firmName);
            // The identifier returned by the inherited add becomes the uuid, so both branches
            // return the record's uuid.
            token.setUuid(super.add(token, new String[]{"firmID"}));
        }
        return token.getUuid();
    }

    public void syncFirms(List<String> firmIDs) {
        // A null or empty list skips the removal entirely.
        if (!CollectionUtils.isEmpty(firmIDs)) {
            QueryImpl query = new QueryImpl();
            query.field("firmID").notIn(firmIDs);
            super.remove(query);
        }
    }

    @Override
    protected Class<MsCoreToken> getClassConvetor() {
        return MsCoreToken.class;
    }

}
