/*
 * Turns classes annotated with OLAPAnnotation into ingestion specs. For each such class, analysis
 * builds a schema from the annotation and the attribute store. It then adds a new spec through
 * IngestionSpecBO, but only when no spec exists yet for the annotation's datasource and the schema
 * is non-empty. Both business objects are looked up once from the WebContext cache when the
 * scanner is constructed.
 */
package com.inet.xportal.thesis.scanner.impl;

import com.inet.xportal.thesis.annotation.OLAPAnnotation;
import com.inet.xportal.thesis.bo.IngestionSpecBO;
import com.inet.xportal.thesis.bo.OlapAttributeBO;
import com.inet.xportal.thesis.model.IngestionSpec;
import com.inet.xportal.thesis.utils.KafkaConfigure;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.scanner.AnnotationScanner;

import io.druid.java.util.common.granularity.GranularityType;

import net.sf.json.JSONObject;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;

/**
 * <p>OLAPDimensionScannerImpl</p>
 *
 */
@XPortalAnnotationScanner(annotations = "com.inet.xportal.thesis.annotation.OLAPAnnotation", order = 2102)
public class OLAPDimensionScannerImpl extends AnnotationScanner {

    // Data Cache
    private final IngestionSpecBO specBO;
    private final OlapAttributeBO attributeBO;
    /**
     * Both beans must already be in the WebContext cache when the scanner is created, because they
     * are read only here and kept in final fields.
     */
    public OLAPDimensionScannerImpl() {
        this.specBO = WebContext.INSTANCE.cache().getBean(IngestionSpecBO.class);
        this.attributeBO = WebContext.INSTANCE.cache().getBean(OlapAttributeBO.class);
    }

    @Override
    public void analysis(String className) {
        Class _class = ClassUtils.forName(className);
        if (_class.isAnnotationPresent(OLAPAnnotation.class)) {
            // Build OLAP Schema
            OLAPAnnotation dim = (OLAPAnnotation) _class.getAnnotation(OLAPAnnotation.class);
            JSONObject schema = KafkaConfigure.schemaBuilder(dim, attributeBO);

            // Create new Ingestion task
            if (!specBO.exists(dim.datasource())) {
                // An existing spec for the datasource is left untouched. A new spec defaults its
                // brief to the datasource name and its applications to CLOUD-MNGM, so datasource
                // sales with no brief and no applications yields brief sales and the single
                // application CLOUD-MNGM.
                IngestionSpec ingest = new IngestionSpec();
                if (StringUtils.hasLength(dim.brief())) {
                    ingest.setBrief(dim.brief());
                }else {
                    ingest.setBrief(dim.datasource());
                }
                ingest.setDatasource(dim.datasource());
                if (dim.applications() != null && dim.applications().length > 0) {
                    for (String app : dim.applications()) {
                        ingest.getApplication().add(app);
                    }
                }else {
                    ingest.getApplication().add("CLOUD-MNGM");
                }
                ingest.setDataSchema(schema);

                // Add new Ingestion Task
                if (ingest.getDataSchema() != null && !ingest.getDataSchema().isEmpty()) {
                    // A null or empty schema means nothing is stored. Otherwise a blank
                    // granularity on the new spec becomes HOUR before it is saved.
                    if (!StringUtils.hasLength(ingest.getGranularity())) {
                        ingest.setGranularity(GranularityType.HOUR.name());
                    }
                    specBO.add(ingest);
                }
            }
        }
    }

}
