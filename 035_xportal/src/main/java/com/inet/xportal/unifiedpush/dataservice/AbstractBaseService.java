package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.concurence.TaskExecutor;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.bo.VertxServerBO;
import com.inet.xportal.unifiedpush.model.VertxServer;
import com.inet.xportal.unifiedpush.utils.VertxRequestTask;
import com.inet.xportal.unifiedpush.utils.VertxUtils;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBaseService extends DataServiceMarker {
    protected static final Logger logger = LoggerFactory.getLogger(AbstractBaseService.class);
    @Inject
    private VertxServerBO vertxBO;

    /**
     * Lay danh sach cac server vertx dang chay
     *
     * @return SearchDTO<VertxServer>
     */
    protected final SearchDTO<VertxServer> vertxServer() {
        return this.vertxBO.running();
    }

    /**
     * Gui lenh reload config den tat ca cac server vertx dang chay
     *
     * @param keyApi   - ma api cua toan bo server
     * @param address  - dia chi cua lenh
     */
    protected final void configReload(String keyApi, String address) {
        SearchDTO<VertxServer> vertxServiceSearch = this.vertxServer();
        if (vertxServiceSearch != null && vertxServiceSearch.getTotal() > 0) {
            VertxRequestTask[] taskList = new VertxRequestTask[vertxServiceSearch.getTotal()];
            int index = 0;
            for (VertxServer service : (List<VertxServer>) vertxServiceSearch.getItems()) {
                taskList[index++] = new VertxRequestTask(VertxUtils.pathBuilder(service, "config"), keyApi, address);
            }
            TaskExecutor executor = new TaskExecutor(vertxServiceSearch.getTotal());
            executor.execute(taskList);
            executor.shutdown();
        }
    }

    /**
     * Thuc hien lenh http post len server vertx
     *
     * @param service  - thiet lap server vertx
     * @param url      - duong dan vertx cu the theo tung lenh
     * @param address  - dia chi cua lenh
     * @param keyApi   - ma api cua toan bo server
     * @param object   - doi tuong json se gui len server
     * @return String
     */
    protected final String httpRequest(VertxServer service, String url, String address, String keyApi, Object object) {
        String uri = String.format("http://%s:%d/%s/%s", service.getName(), service.getPort(), service.getPrefix(), url);
        Map<String, String> requestParam = new HashMap<>();
        requestParam.put("_keyapi", keyApi);
        requestParam.put("_address", address);
        return object == null ? RestEasy3Util.postJson(uri, requestParam) : RestEasy3Util.postJson(uri, requestParam, object);
    }

    /**
     * Thuc hien lenh http post len server vertx
     *
     * @param service  - thiet lap server vertx
     * @param url      - duong dan vertx cu the theo tung lenh
     * @param address  - dia chi cua lenh
     * @param keyApi   - ma api cua toan bo server
     * @return String
     */
    protected final String httpRequest(VertxServer service, String url, String address, String keyApi) {
        return this.httpRequest(service, url, address, keyApi, null);
    }
}
