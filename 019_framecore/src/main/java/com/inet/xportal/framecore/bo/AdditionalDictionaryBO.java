/*
 * Keeps dictionary entries of extra materials in the "expway-additional-dictionary" store, one per
 * organ, procedure and form field. add looks up that triple first and returns the stored uuid when
 * a match exists, so repeated builds do not duplicate entries. formBuilder loads the task UI form
 * bound to a ProdTaskUIMap. When that form takes attachments, it adds a system entry for each
 * attribute whose value is "FILE" or starts with "FILE:". init runs formBuilder over every map
 * returned by ProdTaskUIMapBO.query.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.framecore.model.AdditionalDictionary;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 附加资料服务<br>
 */
@Named("AdditionalDictionaryBO")
public class AdditionalDictionaryBO extends MagicContentBO<AdditionalDictionary> implements BeanInitiateInvoke {


    /**
     * 附加资料服务
     */
    @Inject
    protected AdditionalDictionaryBO(MagicContentBF magicContentBF) {
        // Store name for all records handled by this service.
        super(magicContentBF, "expway-additional-dictionary");
    }

    /**
     * 新增
     */
    public String add(AdditionalDictionary model) throws WebOSBOException {
        // Matches on organ, procedure and field name, the same triple formBuilder fills in.
        AdditionalDictionary dbModel = loadByProcedure(model.getOrganId(), model.getProcedureID(), model.getFieldName());
        if (dbModel != null) {
            // An existing match wins: its uuid is returned and none of the new model's fields are
            // written.
            return dbModel.getUuid();
        }
        return super.add(model);
    }

    /**
     * 根据机构+流程+字段获取 字段数据
     *
     * @param organId     机构ID
     * @param procedureId 流程
     * @param fieldName   字段名称
     * @return 数据
     * @throws WebOSBOException
     */
    public AdditionalDictionary loadByProcedure(String organId, String procedureId, String fieldName)
            throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("fieldName").equal(fieldName);
        query.field("organId").equal(organId);
        query.field("procedureID").equal(procedureId);
        // All three fields must match exactly.
        return super.load(query);
    }

    /**
     * 根据机构ID和流程ID查询
     *
     * @param organId     机构ID
     * @param procedureId 流程ID
     * @return 记录集
     * @throws WebOSBOException
     */
    public SearchDTO<AdditionalDictionary> query(String organId, String procedureId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        // StringUtils.hasLength is false for null and "", so query("o1", "") returns every entry
        // of organ o1 across procedures.
        if (StringUtils.hasLength(procedureId)) {
            query.field("procedureID").equal(procedureId);
        }
        return super.query(query);
    }

    /**
     * @see com.inet.xportal.xdb.business.BaseDBStore#getClassConvetor()
     */
    @Override
    protected Class<AdditionalDictionary> getClassConvetor() {
        // Class the base store uses to build AdditionalDictionary objects from stored records.
        return AdditionalDictionary.class;
    }


    /**
     * 表单构造必备附加材料字典
     *
     * @param uiMap 流程绑定UI表单
     */
    public void formBuilder(ProdTaskUIMap uiMap) {
        // 获取表单
        TaskUIFormBO uiFormBO = WebContext.INSTANCE.cache().getBean(TaskUIFormBO.class);
        // Looks up the form by the map's task UI id.
        TaskUIForm taskForm = uiFormBO.load(uiMap.getTaskUI());
        // 非表单 附件 参数字典
        if (taskForm == null || !taskForm.isAttachment()) {
            // A missing form, or one that takes no attachments, produces no entries.
            return;
        }
        // 附件字典
        for (String key : taskForm.getAttributes().keySet()) {
            // Attribute keys become the dictionary's fieldName.
            String value = taskForm.getAttributes().get(key);
            // FILE类型字段
            if (value.startsWith("FILE:") || "FILE".equals(value)) {
                // 新增附加材料
                AdditionalDictionary model = new AdditionalDictionary();
                model.setProcedureID(uiMap.getProcedureID());
                model.setOrganId(uiMap.getOrganId());
                model.setFieldName(key);
                // Marks entries created from form definitions as system entries.
                model.setSystem(true);
                if (value.startsWith("FILE:")) {
                    // Strips the five-character "FILE:" prefix, so "FILE:Passport copy" gives
                    // brief "Passport copy"; a bare "FILE" leaves brief unset.
                    model.setBrief(value.substring(5));
                }
                // add skips fields already stored for this organ and procedure. WebOSBOException
                // must be unchecked here, as formBuilder declares no throws clause, so a failure
                // stops the remaining attributes.
                add(model);
            }
        }
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        ProdTaskUIMapBO uiMapBO = WebContext.INSTANCE.cache().getBean(ProdTaskUIMapBO.class);
        SearchDTO<ProdTaskUIMap> result = uiMapBO.query();
        if (result != null && result.getTotal() > 0) {
            for (ProdTaskUIMap uiMap : result.getItems()) {
                // A failure in one map propagates out of init and leaves the later maps
                // unprocessed.
                formBuilder(uiMap);
            }
        }
    }


}
