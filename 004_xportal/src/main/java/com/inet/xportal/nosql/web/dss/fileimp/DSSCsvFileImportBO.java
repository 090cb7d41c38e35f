/*
 * Stores each CSV row that the reader base class hands to next as one dataset record. The string
 * cells are copied into a BSON document and every field named in the metadata schema is retyped.
 * The dataset business object then adds its metadata-driven fields, and the document is saved.
 */
package com.inet.xportal.nosql.web.dss.fileimp;

import com.inet.xportal.nosql.web.bo.DataSSDatasetBO;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.web.bigqueue.QueueBusiness;
import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.reader.impl.CSVFileReader;
import com.inet.xportal.xdb.persistence.JSONDB;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.bson.Document;

/**
 * 数据服务文件上传后解析
 *
 *
 */
@Named("DSSCsvFileImportBO")
public class DSSCsvFileImportBO extends CSVFileReader<DataSSMetaData> {
    
    @Inject
    private DataSSDatasetBO datasetBO;

    /**
     * CSV文件实时解析反馈
     */
    @Override
    public void next( List<String> tags, DataSSMetaData metadata, Map<String, String> dataRow) {
        Document document = new Document();
        for (String key : dataRow.keySet()) {
            document.put(key, dataRow.get(key));
        }

        if (!CollectionUtils.isEmpty(metadata.getSchemas())) {
            for (String fieldName : metadata.getSchemas().keySet()) {
                DtType fieldValType = DtTypeBuilder.buildDtType(metadata.getSchemas().get(fieldName));
                // A schema field missing from the row is still added, holding whatever the new
                // type holder returns. A field that is present is removed and put back, so it
                // moves to the end of the document's key order.
                if (document.containsKey(fieldName)) {
                    fieldValType.setValue(document.remove(fieldName));
                }
                document.put(fieldName, fieldValType.getValue());
            }
        }

        datasetBO.documentBuilder(document, metadata);

        // - 持久化
        datasetBO.add(new JSONDB(document));
    }

    /**
     * The cast through the raw Class lets this class be returned as a QueueBusiness type at
     * compile time.
     */
    protected Class<? extends QueueBusiness> bizClass() {
        return (Class<? extends QueueBusiness>) (Class) DSSCsvFileImportBO.class;
    }
}
