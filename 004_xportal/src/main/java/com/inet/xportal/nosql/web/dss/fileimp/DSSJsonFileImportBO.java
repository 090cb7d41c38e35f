/*
 * Stores each JSON row that the reader base class hands to next as one dataset record. The row
 * text is parsed into a BSON document, schema fields are retyped through type holders, the dataset
 * business object adds its metadata-driven fields, and the document is saved.
 */
package com.inet.xportal.nosql.web.dss.fileimp;

import com.inet.xportal.nosql.web.bo.DataSSDatasetBO;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.web.bigqueue.QueueBusiness;
import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.reader.impl.JSONFileReader;
import com.inet.xportal.xdb.persistence.JSONDB;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.bson.Document;

/**
 * 数据服务文件上传后解析
 *
 *
 */
@Named("DSSJsonFileImportBO")
public class DSSJsonFileImportBO extends JSONFileReader<DataSSMetaData> {
    
    @Inject
    private DataSSDatasetBO datasetBO;
    
    /**
     * JSON文件实时解析反馈
     */
    @Override
    public void next( List<String> tags, DataSSMetaData metadata, String dataRow) {
        // Each row must be one complete JSON object. Text that Document.parse cannot read throws
        // before anything is stored.
        Document document = Document.parse(dataRow);

        if (!CollectionUtils.isEmpty(metadata.getSchemas())) {
            for (String fieldName : metadata.getSchemas().keySet()) {
                DtType fieldValType = DtTypeBuilder.buildDtType(metadata.getSchemas().get(fieldName));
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
     * Raw cast so this class can be returned as a QueueBusiness type.
     */
    protected Class<? extends QueueBusiness> bizClass() {
        return (Class<? extends QueueBusiness>) (Class) DSSJsonFileImportBO.class;
    }

}
