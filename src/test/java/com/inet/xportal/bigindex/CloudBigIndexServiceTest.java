package com.inet.xportal.bigindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.bigindex.bo.GlobalKeywordIndexBO;
import com.inet.xportal.bigindex.provider.BigIndexConfig;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.fulltext.FulltextIndexService;
import com.inet.xportal.web.fulltext.data.GlobalMeta;
import com.inet.xportal.web.fulltext.query.QRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The full-text region as the program registers it. No Elasticsearch 7.10 server can be had here and the test
 * settings name no bigindex.hosts, so the job runs up to the host: the engine stays off, and the term keys of
 * indexed entries are still registered in icloudplatform-global-keyword.
 */
public class CloudBigIndexServiceTest {

    @Test
    public void indexRegistersTermKeysOnceAndSearchWithoutEngineFindsNothing() throws Exception {
        PlatformTestSupport.platform();
        FulltextIndexService service = OverrideFactory.INSTANCE.service(FulltextIndexService.class, "fulltext-index-search");
        assertEquals(CloudBigIndexService.class, service.getClass());
        assertNull(WebContext.INSTANCE.cache().getBean(BigIndexConfig.class).getEngine());

        GlobalMeta meta = new GlobalMeta();
        meta.setOrganId("org-t001");
        meta.getTerms().put("color", "red");
        meta.getTerms().put("size", "xl");
        service.index("doc-1", meta);
        service.index("doc-2", meta);

        assertEquals(Arrays.asList("color", "size"), sorted(service.indexTerm("org-t001")));
        GlobalKeywordIndexBO keywords = WebContext.INSTANCE.cache().getBean(GlobalKeywordIndexBO.class);
        assertEquals(Arrays.asList("color", "size"), sorted(keywords.keys(FulltextIndexService.GLOBAL_INDEX, "org-t001")));
        // another organisation has no keys of its own
        assertTrue(service.indexTerm("org-other").isEmpty());
        assertEquals(0L, service.search(new QRequest()).getTotal());
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
