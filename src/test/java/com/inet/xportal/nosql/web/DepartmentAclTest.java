/*
 * As firm administrator, creates a department and an ACL role through the services, then finds
 * each again both in the list services and in storage. The comma-separated parameters acls and
 * mapto are checked to come back split into lists in the order given.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.bo.FirmDepartmentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
import com.inet.xportal.nosql.web.model.FirmDepartmentModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Departments of a firm, created with their ACL roles and listed. */
public class DepartmentAclTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void departmentCreatedWithAclsIsListed() {
        AccountAdministrationTest.firmAdmin();
        // acls a1,a2 is expected to be stored as the list a1, a2.
        FirmDepartmentModel created = (FirmDepartmentModel) PlatformTestSupport.service("departmentcreate",
                params("name", "Sales", "acls", "a1,a2"));

        SearchDTO<FirmDepartmentModel> listed = (SearchDTO<FirmDepartmentModel>) PlatformTestSupport.service("departmentlist", params());
        assertTrue(listed.getItems().stream().anyMatch(d -> created.getUuid().equals(d.getUuid()) && "Sales".equals(d.getName())));
        FirmDepartmentModel stored = WebContext.INSTANCE.cache().getBean(FirmDepartmentBO.class).load(created.getUuid());
        assertEquals(Arrays.asList("a1", "a2"), stored.getAcls());
        // The firm context answered at creation matches the stored one, so the department is kept
        // under the administrator's firm.
        assertEquals(created.getFirmContext(), stored.getFirmContext());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aclRoleCreatedIsListed() {
        AccountAdministrationTest.firmAdmin();
        FirmACLModel created = (FirmACLModel) PlatformTestSupport.service("aclrolecreate", params("name", "t004acl", "mapto", "/a,/b"));
        SearchDTO<FirmACLModel> listed = (SearchDTO<FirmACLModel>) PlatformTestSupport.service("aclrolelist", params());
        assertTrue(listed.getItems().stream().anyMatch(acl -> created.getUuid().equals(acl.getUuid())));
        // loadByName takes the firm prefix, a null second argument and the role name; mapto /a,/b
        // comes back as /a, /b.
        assertEquals(Arrays.asList("/a", "/b"), WebContext.INSTANCE.cache().getBean(FirmACLBO.class)
                .loadByName(PlatformTestSupport.action(params()).getFirmPrefix(), null, "t004acl").getMaps());
    }
}
