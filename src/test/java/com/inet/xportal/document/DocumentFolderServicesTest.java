package com.inet.xportal.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Company document library (docx/firmfolder/*) and personal folders (docx/myfolder/*). */
public class DocumentFolderServicesTest {

    @BeforeClass
    public static void accounts() {
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        ini.load("[account]\ndocuser = pwd[docuser-pw] smartcloud[firm_user,firm_admin]\n");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void myFolderIsCreatedForTheUserListedAndANameIsUniqueUnderItsParent() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        FolderDocument created = (FolderDocument) PlatformTestSupport.service("docxmyfoldercreate", params("name", "Reports"));
        assertEquals("ROOT", created.getParentID());
        assertEquals("docuser", created.getOwner());

        FolderDocument stored = WebContext.INSTANCE.cache().getBean(FolderDocumentBO.class).loadByName("docuser", "ROOT", "Reports");
        assertEquals(created.getUuid(), stored.getUuid());
        SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("docxmyfolderlist", Collections.<String, Object>emptyMap());
        assertEquals(1, list.getItems().size());

        // a child under the new folder, then a second folder of the same name is refused, as is a missing name
        // and an unknown parent
        assertNotNull(PlatformTestSupport.service("docxmyfoldercreate", params("name", "2026", "parentID", created.getUuid())));
        for (Map<String, Object> bad : new Map[] { params("name", "Reports"), params("name", ""),
                params("name", "x", "parentID", "no-such-folder") }) {
            try {
                PlatformTestSupport.service("docxmyfoldercreate", bad);
                fail("stored " + bad);
            } catch (WebOSBOException expected) {
            }
        }
        assertEquals(1, ((SearchDTO<?>) PlatformTestSupport.service("docxmyfolderlist", params("parent", created.getUuid()))).getItems().size());
    }

    @Test
    public void companyFolderIsOwnedByTheCompanyAndNeedsTheFirmAdminRole() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        FolderDocument created = (FolderDocument) PlatformTestSupport.service("docxfirmfoldercreate", params("name", "Policies"));
        assertEquals("COMPANY", created.getOwner());
        assertEquals("COMPANY", created.getParentID());
        assertNotNull(WebContext.INSTANCE.cache().getBean(FolderDocumentBO.class).loadByName("COMPANY", "COMPANY", "Policies"));
        SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("docxfirmfolderlist", params("parent", "ROOT"));
        assertEquals("Policies", ((FolderDocument) list.getItems().get(0)).getName());

        // the platform admin holds no firm_admin role
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("docxfirmfoldercreate", params("name", "Other"));
            fail("created without the firm admin role");
        } catch (UnauthorizedException expected) {
        }
    }

    static Map<String, Object> params(String... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }
}
