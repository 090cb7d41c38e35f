/*
 * Stores field records for each database and folder pair in the "icloudplatform-datassfield"
 * collection. query selects the records for one database and folder, fields flattens them into
 * field/value pairs, and register writes a record for one named field. init declares the compound
 * index that these three-key lookups use.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DataSSRestriction;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("DataSSRestrictionBO")
public class DataSSRestrictionBO extends MagicContentBO<DataSSRestriction> implements BeanInitiateInvoke {

    @Inject
    public DataSSRestrictionBO(@ContentContext(context = "CloudFirm") MagicContentBF contentBF) {
        super(contentBF, "icloudplatform-datassfield");
    }

    public SearchDTO<DataSSRestriction> query(final String dbName, final String folder) {
        // Both conditions must hold, so a record with a matching folder but a different dbname is
        // not returned.
        return this.query((QueryImpl) ((Query) new QueryImpl().field("folder").equal(folder)).field("dbname").equal(dbName));
    }

    /**
     * Returns an empty list, never null, when the query yields nothing; each element is a two-slot
     * array {field, value}, so a caller reads index 0 for the field name and index 1 for its
     * value.
     */
    public List<String[]> fields(final String dbName, final String folder) {
        final List<String[]> fields = new ArrayList<String[]>();
        final SearchDTO<DataSSRestriction> sDTO = this.query(dbName, folder);

        if (sDTO != null && sDTO.getTotal() > 0) {
            for (final DataSSRestriction fieldModel : sDTO.getItems()) {
                fields.add(new String[] { fieldModel.getField(), fieldModel.getValue() });
            }
        }

        return fields;
    }

    public void register(final String dbName, final String folder, final String field) {
        // The query matches on all three keys, and the update then sets field to the same value it
        // matched on; true is passed as the last argument to update.
        final Query query = (Query) ((Query) ((Query) new QueryImpl().field("folder").equal(folder)).field("dbname").equal(dbName)).field("field").equal(field);
        final UpdateImpl update = (UpdateImpl) new UpdateImpl().set("field", field);

        this.update(update, (QueryImpl) query, true);
    }

    @Override
    protected Class<DataSSRestriction> getClassConvetor() {
        return DataSSRestriction.class;
    }

    @Override
    public void init() {
        // The key order follows the three fields that register filters on.
        this.ensureIndex("dbname,folder,field");
    }
}
