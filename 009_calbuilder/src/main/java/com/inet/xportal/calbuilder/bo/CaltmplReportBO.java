/*
 * Manages the calendar module's Word report templates. The static reports map ties report service
 * names to docx files bundled as resources. firmTemplateInit checks whether a site and module
 * already have templates under TEMPLATE_PREFIX and, when none exist, calls initiateTemplate for
 * each map entry, which reads the resource and stores it as a ReportTemplate through the inherited
 * add. Stored files are handled by the injected ObjectDocumentBO, which getFileBO hands to the
 * base class.
 */
package com.inet.xportal.calbuilder.bo;

import com.inet.xportal.calbuilder.BuilderConstant;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.annotation.TemplateAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.report.bo.ReportTemplateAbstraction;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.ResourceUtil;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;

/**
 * 日历报表模板管理
 *
 */
@Named("CaltmplReportBO")
@TemplateAnnotation(resource="push-calbuilder-message.json", scope = 0)
public class CaltmplReportBO extends ReportTemplateAbstraction<ObjectDocument>{

    /** 周日历模板 */
    public static final String WEEKLY_CALENDAR = "weekly-calendar.docx";
    /** 会议邀请模板 */
    public static final String INVITATION_CALENDAR = "invitation-calendar.docx";
    /** 服务集合 */
    public final static Map<String, String> reports= new HashMap<String, String>();
    
    //初始化
    static {
        // Two services share the weekly template; the keys become template types and the values
        // the resource names.
        reports.put("DeptCalendarService", WEEKLY_CALENDAR);
        reports.put("CommunityCalendarService", WEEKLY_CALENDAR);
        reports.put("InvitationCalendarService", INVITATION_CALENDAR);
    };
    
    /**
     * build文档管理类
     */
    @Inject private ObjectDocumentBO docBO;

    /**
     * 实例化入口
     */
    @SuppressWarnings("unchecked")
    @Inject
    protected CaltmplReportBO(MagicContentBF bf) {
        super(bf);
    }
    
    
    /* (non JavaDoc)
     * @see com.inet.xportal.report.bo.ReportTemplateAbstraction#getFileBO()
     */
    @SuppressWarnings("unchecked")
    protected AbstractBaseFileBO<ObjectDocument> getFileBO() {
        // Raw cast so the injected ObjectDocumentBO can serve as the base class's file BO.
        return (AbstractBaseFileBO) docBO;
    }


    /* (non JavaDoc)
     * @see com.inet.xportal.report.bo.ReportTemplateAbstraction#docBuilder(com.inet.xportal.report.model.ReportTemplate)
     */
    protected ObjectDocument docBuilder(ReportTemplate template) {
        return template.docBuilder();
    }

    
    /**
     * 按site与模块初始化对应报表模板
     * @param templates 模板文件列表
     * @param site 公司标识
     * @param module 模块
     * @param report 报表名
     * @throws WebOSBOException
     * @throws URISyntaxException 
     * @return ReportTemplate
     */
    public ReportTemplate initiateTemplate(Map<String, String> templates, String site, String module, final String report) throws WebOSBOException, URISyntaxException{
        ReportTemplate template = new ReportTemplate();
        template.setSite(site);
        template.setApplication(BuilderConstant.TEMPLATE_PREFIX);
        template.setModule(module);
        // type is the map key and name the file it maps to, e.g. DeptCalendarService gives
        // weekly-calendar.docx.
        template.setType(report);
        template.setName(templates.get(report));
        InputStream fileStream = null;
        try {
            // The finally block closes the stream quietly even when add throws, and closeQuietly
            // also accepts a null stream.
            fileStream = ResourceUtil.getResourceAsInputStream(templates.get(report));
            // The MIME type is the standard one for docx files; the id that add returns becomes
            // the template's uuid.
            String fileDocumentId = this.add(template, fileStream, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            template.setUuid(fileDocumentId);
        } finally {
            IOUtils.closeQuietly(fileStream);
        }
        return template;
    }

    /**
     * 尚无模板时初始化全部模板
     * @param templates 模板文件列表
     * @param site  site标识
     * @param module 模块管理
     * @throws WebOSBOException 
     * @throws URISyntaxException 
     */
    public void firmTemplateInit(Map<String, String> templates, String site, String module) throws WebOSBOException, URISyntaxException {
        SearchDTO<ReportTemplate> query = query(site, BuilderConstant.TEMPLATE_PREFIX, module);
        // One existing template for the site and module is enough to skip creating every entry; a
        // null query result counts as none.
        if (query == null || query.getTotal() <= 0){
            for(String report : templates.keySet()){
                this.initiateTemplate(templates, site, module, report);
            }
        }
    }

}
