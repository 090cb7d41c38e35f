package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.nosql.web.bo.DataSSMetaDataBO;
import com.inet.xportal.nosql.web.bo.PluginThemeBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.nosql.web.model.PluginThemeModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

/** Open-data catalogue, the SQL pass-through to the data platform, and module plugins. */
public class DataPlatformTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openMetaListsTheDatasetsOfTheOrganisation() {
        PlatformTestSupport.anonymous();
        DataSSMetaData meta = new DataSSMetaData();
        meta.setOrganId(PlatformTestSupport.action(params()).getOrganId());
        meta.setCode("t004-ds");
        meta.setIndustry("energy");
        WebContext.INSTANCE.cache().getBean(DataSSMetaDataBO.class).add(meta);
        DataSSMetaData other = new DataSSMetaData();
        other.setOrganId("t004-other-org");
        other.setCode("t004-other");
        WebContext.INSTANCE.cache().getBean(DataSSMetaDataBO.class).add(other);

        SearchDTO<DataSSMetaData> listed = (SearchDTO<DataSSMetaData>) PlatformTestSupport.service("openmetalist",
                params("category", "industry", "value", "energy"));
        assertEquals(1, listed.getItems().size());
        assertEquals("t004-ds", listed.getItems().get(0).getCode());
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("openmetalist", params("category", "industry", "value", "water"))).getItems().size());
    }

    @Test
    public void sqlPassThroughWithoutDataPlatformAnswersEmpty() {
        PlatformTestSupport.anonymous();
        // the data platform (Dremio) is an outside host; without it the query answers an empty object
        assertTrue(((JSONObject) PlatformTestSupport.service("openssexecute", params("sql", "select 1"))).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pluginsOfAModuleAreListed() {
        PluginThemeModel plugin = new PluginThemeModel();
        plugin.setModule("t004mod");
        plugin.setName("dark");
        WebContext.INSTANCE.cache().getBean(PluginThemeBO.class).add(plugin);
        SearchDTO<PluginThemeModel> listed = (SearchDTO<PluginThemeModel>) PlatformTestSupport.service("pluginthemelist", params("module", "t004mod"));
        assertEquals(1, listed.getItems().size());
        assertEquals("dark", listed.getItems().get(0).getName());
    }
}
