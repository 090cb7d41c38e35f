/*
 * Keeps OLAP attribute definitions per datasource in the "olap-attribute" collection, with
 * dimensions stored as PairValueDTO entries. add replaces everything stored for a datasource with
 * one new record built from the dimension map, measures and expressions. loadByName reads it back
 * by datasource.
 */
package com.inet.xportal.thesis.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.thesis.model.OlapAttribute;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("OlapAttributeBO")
public class OlapAttributeBO extends MagicContentBO<OlapAttribute> implements BeanInitiateInvoke {

    private static final Map<String, Class<?>> children = new HashMap<String, Class<?>>(); 
    
    static {
        children.put("dimension", PairValueDTO.class);
    }
    
    @Inject
    protected OlapAttributeBO(
            @ContentContext(context = "CloudThesis") MagicContentBF contentBF) {
        super(contentBF, "olap-attribute");
    }
    
    public String add(final String datasource, Map<String, String[]> attrDimension,
            final Map<String, String> attrMeasure, final List<String> expressionList) throws WebOSBOException {
        // Removing first makes repeated calls replace, rather than accumulate, records for the
        // datasource.
        super.remove(new QueryImpl()
                .field("datasource").equal(datasource));
        OlapAttribute attribute = new OlapAttribute();
        attribute.setDatasource(datasource);
        // Each dimension key becomes a name. Values[0] is the UUID and values[1] the value, and
        // the value is kept only when a UUID exists. Example: "region" → ["u1", "Region"] sets all
        // three fields, while "x" → ["", "v"] sets only the name.
        for(String key : attrDimension.keySet()) {
            PairValueDTO dimension = new PairValueDTO();
            dimension.setName(key);
            String[] values = attrDimension.get(key);
            if(values != null && values.length > 0 && StringUtils.hasLength(values[0])) {
                dimension.setUuid(values[0]);
                if(values.length > 1 && StringUtils.hasLength(values[1])) {
                    dimension.setValue(values[1]);
                }
            }
            attribute.getDimension().add(dimension);
        }
        attribute.setMeasure(attrMeasure);
        attribute.setExpression(expressionList);
        return super.add(attribute);
    }
    
    public OlapAttribute loadByName(String datasource) {
        return super.load(new QueryImpl().field("datasource").equal(datasource));
    }

    public void init() {
        ensureIndex("datasource");
    }

    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }

    protected Class<OlapAttribute> getClassConvetor() {
        return OlapAttribute.class;
    }
}
