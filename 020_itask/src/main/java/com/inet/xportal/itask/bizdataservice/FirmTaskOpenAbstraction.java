/*
 * Lists the current user's open tasks through a paged aggregation over task history, then hands
 * the resulting TaskOpenDTO list to a subclass. The final biz builds three stages. The first is a
 * $match on history fields. The second is a $lookup that joins each history to its
 * firmtask-request documents under request. The third is a $match on joined request fields, built
 * from underscore keys, keyword and type. Each returned history that passes applicationMatched is
 * reloaded with its request, flagged for urgency and given plugin service descriptors.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.CriteriaContainer;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public abstract class FirmTaskOpenAbstraction extends TaskActorMapAbstraction {

    protected final static Logger logger = LoggerFactory.getLogger(FirmTaskOpenAbstraction.class);

    @Inject
    protected TaskHistoryBO taskBO;
    @Inject
    protected TaskRequestBO requestBO;

    @Inject
    protected AdditionalPackageBO packageBO;

    /**
     * Receives the built list, which may be empty, together with the same site, action and
     * parameter map, and turns it into the response.
     */
    protected abstract WebDataService biz(SiteDataModel site, List<TaskOpenDTO> taskOpens, AbstractBaseAction base, Map<String, Object> pmap) throws WebOSBOException;

    /**
     * Filter hook applied to each history after the query; by default every task is kept. Dropped
     * tasks were already counted in the page, so a page can hold fewer items than its size.
     */
    protected boolean applicationMatched(TaskHistory history, AbstractBaseAction base, Map<String, Object> pmap) {
        return true;
    }

    /**
     * Final, so every subclass shares this query and result building and implements only the list
     * overload of biz.
     */
    @Override
    protected final WebDataService biz(SiteDataModel site, SubFirmProfile firm, List<String> actors, AbstractBaseAction base, Map<String, Object> pmap) throws WebOSBOException {
        int pgSize = this.getPageSize(pmap);
        int pgNumber = this.getPageNumber(pmap);
        // Prefix for joined request fields. It must equal the as name of the $lookup stage so that
        // request-side criteria address the joined array.
        String pname = "request";
        // can loc theo tat ca cac field
        QueryImpl<JSONDB> hquery = new QueryImpl();
        // sap xep mac dinh
        hquery.order("-created");
        // phan trang
        if (pgSize >= 0) {
            // Paging sets offset to pgSize*pgNumber whenever pgSize is not negative; for example,
            // size 10 and page 2 skip 20 rows. A limit is set only for a positive size, so size 0
            // returns every row from offset 0, and a negative size neither skips nor limits.
            hquery.offset(pgSize * pgNumber);
        }
        if (pgSize > 0) {
            hquery.limit(pgSize);
        }
        logger.debug("builder query match in history");
        QueryImpl<Document> historyMatch = new QueryImpl();
        // Only histories with completedTime equal to 0 match. The clauses below also require
        // exclusive to be absent, empty or not equal to the principal. They further require roles
        // to be absent, empty or to hold an entry whose username is the principal.
        historyMatch.field("completedTime").equal(0);
        // With no actors, the list is not narrowed by actor.
        if (!CollectionUtils.isEmpty(actors)) {
            // default actor
            historyMatch.field("actors").in(actors);
        }
        // Chu nhap chi co 1 nguoi duy nhat duoc phep thao tac
        historyMatch.and(historyMatch.or(
                historyMatch.criteria("exclusive").doesNotExist(),
                historyMatch.criteria("exclusive").sizeEq(0),
                historyMatch.criteria("exclusive").notEqual(SecurityUtil.getPrincipal())
        ));
        // Chu nhap ki phieu
        historyMatch.and(historyMatch.or(
                historyMatch.criteria("roles").doesNotExist(),
                historyMatch.criteria("roles").sizeEq(0),
                historyMatch.criteria("roles.username").equal(SecurityUtil.getPrincipal())
        ));
        // warnHour defaults to -1, which skips the age filter. With 2, only tasks whose
        // expiredTask is positive and earlier than now minus 7,200,000 ms match. The long constant
        // keeps the product from overflowing int for large hour counts.
        int hourwarn = XParamUtils.getInteger("warnHour", pmap, -1);
        if (hourwarn >= 0) {
            historyMatch.field("expiredTask").greaterThan(0);
            historyMatch.field("expiredTask").lessThan(System.currentTimeMillis() - hourwarn * 3600000L);
        }
        // Match phan tren
        hquery.pipeline("$match", historyMatch.getQueryObject());
        logger.debug("builder left join with request");
        // Join sang bang ticket
        hquery.pipeline("$lookup", Document.parse("{'from': 'firmtask-request', 'localField': 'requestID','foreignField': 'uuid', 'as':'request'}"));
        logger.debug("builder query in request");
        // match dieu kien tu cac key
        QueryImpl<Document> requestMatch = new QueryImpl();
        // Each parameter whose key starts with an underscore becomes a request-side criterion. The
        // leading underscore is dropped and every later underscore becomes a dot, so
        // _request_requestData_serialNo targets request.requestData.serialNo. String values use
        // like, other values use equality, and null values are skipped.
        for (String key : pmap.keySet()) {
            if (key.startsWith("_")) {
                Object obj_seek = pmap.get(key);
                if (obj_seek != null) {
                    String field = key.substring(1).replace("_", ".");
                    if (obj_seek instanceof String) {
                        requestMatch.field(field).like(obj_seek.toString());
                    } else {
                        requestMatch.field(field).equal(obj_seek);
                    }
                }
            }
        }
        logger.debug("search with condition to have task open");
        // Neu co keyword => dua vao cac truong liet ke cac cot de tim kiem
        String keyword = XParamUtils.getString("keyword", pmap);
        if (StringUtils.hasLength(keyword)) {
            // The keyword matches when any one of these columns, or of the string attributes added
            // below, is like it.
            CriteriaContainer container = requestMatch.or(new Criteria[0]);
            container.add(requestMatch.criteria(pname + ".requestData.userProfile.fullname").like(keyword));
            container.add(requestMatch.criteria(pname + ".requestData.userProfile.identity").like(keyword));
            container.add(requestMatch.criteria(pname + ".requestData.userProfile.mobile").like(keyword));
            container.add(requestMatch.criteria(pname + ".requestData.sourceAddress.organId").like(keyword));
            container.add(requestMatch.criteria(pname + ".requestData.sourceAddress.organName").like(keyword));
            container.add(requestMatch.criteria(pname + ".requestData.procedureName").like(keyword));
            container.add(requestMatch.criteria(pname + ".requestData.industryCode").like(keyword));
            container.add(requestMatch.criteria(pname + ".requestData.serialNo").like(keyword));
            QueryImpl<JSONDB> qUIForm = new QueryImpl();
            TaskUIFormBO uibo = WebContext.INSTANCE.cache().getBean(TaskUIFormBO.class);
            // Fetches UI forms with a query that sets no criteria, so that attribute names can be
            // collected from them.
            SearchDTO uiformRS = uibo.query(qUIForm);
            logger.debug("TaskUIForms: {}", uiformRS);
            if (uiformRS != null && uiformRS.getTotal() > 0) {
                // Tim tat ca cac truong thuoc dang string tu requestkey
                List<String> keys = new ArrayList();
                List<TaskUIForm> uiforms = (List<TaskUIForm>) (List) uiformRS.getItems();
                for (TaskUIForm uiform : uiforms) {
                    Map<String, String> mresult = uiform.getAttributes();
                    if (CollectionUtils.isEmpty(mresult)) {
                        continue;
                    }
                    for (String akey : mresult.keySet()) {
                        // Each attribute typed STRING adds one like criterion under
                        // request.requestData. The keys list keeps a name from being added twice
                        // when several forms declare it. These criteria use the HTML-escaped
                        // keyword, while the fixed columns above use it as given.
                        if ("STRING".equals(mresult.get(akey)) && keys.indexOf(akey) < 0) {
                            keys.add(akey);
                            String searchKey = StringEscapeUtils.escapeHtml(keyword);
                            container.add(requestMatch.criteria(pname + ".requestData." + akey).like(searchKey));
                        }
                    }
                }
                logger.debug("requestData builder condition: {}", keys);
            }
        }

        // type=urgent, compared without regard to case, limits requests to the urgent additional
        // package IDs. An empty ID list adds no limit. type=overdue keeps requests whose
        // appointment is before the current time in milliseconds.
        if ("urgent".equalsIgnoreCase(XParamUtils.getString("type", pmap))) {
            List<String> additionalIds = packageBO.urgentAdditional();
            logger.debug("found {} additional package urgent!", additionalIds);
            if (!CollectionUtils.isEmpty(additionalIds)) {
                requestMatch.field(pname + ".additionalID").in(additionalIds);
            }
        } else if ("overdue".equalsIgnoreCase(XParamUtils.getString("type", pmap))) {
            // Loc ho so qua han de xu ly
            Calendar c = Calendar.getInstance();
            requestMatch.field(pname + ".appointment").lessThan(c.getTimeInMillis());
        }

        // This match runs after the lookup, so it filters on the joined request fields.
        hquery.pipeline("$match", requestMatch.getQueryObject());
        for (Document doc : (List<Document>) (List) hquery.getPipelines()) {
            logger.debug("query task open is : {}", doc.toJson());
        }
        SearchDTO rs = taskBO.query(hquery);
        List<TaskOpenDTO> li = new ArrayList();
        // A null result or a zero total leaves the list empty, and the subclass is still called
        // with that list.
        if (rs != null && rs.getTotal() > 0) {
            logger.debug("Open task found : {}", rs.getTotal());
            List<TaskHistory> historys = (List<TaskHistory>) (List) rs.getItems();
            for (TaskHistory task : historys) {
                // Kiem tra app
                if (!applicationMatched(task, base, pmap)) {
                    continue;
                }
                // The request is loaded again by requestID rather than read from the joined array.
                TaskRequest request = requestBO.load(task.getRequestID());
                TaskOpenDTO context = new TaskOpenDTO(request, task);
                // Kiem tra urg
                context.setUrgent(packageBO.isUrgent(request.getAdditionalID()));
                // Nap danh sach cac service o day
                for (PluginServiceType t : PluginServiceType.values()) {
                    context.getServices().put(t.name(), UIFormUtil.getPluginServiceDTO(task.getAppID(), t));
                }
                li.add(context);
            }
        }
        return biz(site, li, base, pmap);
    }

}
