/*
 * Keeps, per organization, the member list assigned to each global role, stored in the
 * "cloudms-notify-defrole" store. Writes go through modify and remove, which first check that the
 * role exists under "CLOUD-GLOBAL-ROLE" in the global dictionary. Records are found by the pair
 * organId plus glbrole, which init indexes. The two query overloads join these records with the
 * rule store or the global dictionary.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.NotifyDefRole;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("NotifyDefRoleBO")
public class NotifyDefRoleBO extends MagicContentBO<NotifyDefRole> implements BeanInitiateInvoke {

    @Inject
    @ApplicationContext(context = "GlobalPairValue")
    private GlobalDictionaryBO dictBO;

    /**
     * Returned by childrenConvertMap, pairing the "members" field with MemberDTO for the base
     * class.
     */
    private static final Map<String, Class<?>> children;

    static {
        children = new HashMap<>();
        children.put("members", MemberDTO.class);
    }

    @Inject
    protected NotifyDefRoleBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "cloudms-notify-defrole");
    }

    /**
     * Returns null when the role is not in the global dictionary. Otherwise it creates or updates
     * the single record for this domain and role, and the new list fully replaces the old members
     * rather than merging with them.
     */
    public NotifyDefRole modify(String domain, String role, List<MemberDTO> members){
        if(dictBO.loadByName("CLOUD-GLOBAL-ROLE", role)!=null) {
            NotifyDefRole entity = loadByName(role, domain);
            if(entity==null){
                entity = new NotifyDefRole();
                entity.setMembers(members);
                entity.setGlbrole(role);
                entity.setOrganId(domain);
                // The id returned by add is stored on the entity, so the caller gets a record that
                // can later be updated or removed by uuid.
                entity.setUuid(super.add(entity));
            }else{
                entity.setMembers(members);
                super.update(entity.getUuid(), entity);
            }
            return entity;
        }
        return null;
    }

    public NotifyDefRole remove(String domain, String role){
        // Null is returned both when the role is unknown and when no record exists for this
        // domain; a found record is returned after its deletion.
        if(loadBaseName(role)!=null) {
            NotifyDefRole entity = loadByName(role, domain);
            if (entity != null) {
                super.remove(entity.getUuid());
            }
            return entity;
        }
        return null;
    }

    public PairValueModel loadBaseName(String glbrole){
        return dictBO.loadByName("CLOUD-GLOBAL-ROLE", glbrole);
    }

    public NotifyDefRole loadByName(String name, String domain){
        // Both organId and glbrole must match, which the "organId,glbrole" index in init covers.
        return super.load((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("organId").equal(domain).field("glbrole").equal(name));
    }

    /**
     * The arguments are matched against fields with different names: domain against
     * foriegn.appname, namespace against foriegn.code, and template against both foriegn.organId
     * and organId.
     */
    public SearchDTO<NotifyDefRole> query(String domain, String namespace, String template){
        return super.lookups((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("foriegn.appname").equal(domain)
                        .field("foriegn.code").equal(namespace)
                        .field("foriegn.organId").equal(template)
                        .field("organId").equal(template),
                new String[][]{{"cloudms-notify-defrule", "glbrole", "terms", "foriegn"}});
    }

    /**
     * Only records whose joined dictionary entry has the reference "CLOUD-GLOBAL-ROLE" are kept,
     * limited to the given organization.
     */
    public SearchDTO<NotifyDefRole> query(String domain){
        return super.lookups((QueryImpl<JSONDB>) new QueryImpl<JSONDB>()
                        .field("foriegn.reference").equal("CLOUD-GLOBAL-ROLE")
                        .field("organId").equal(domain),
                new String[][]{{"cloudms-global-dictionary", "name", "glbrole", "foriegn"}});
    }

    @Override
    protected Class<NotifyDefRole> getClassConvetor() {
        return NotifyDefRole.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }

    @Override
    public void init() {
        ensureIndex("organId");
        ensureIndex("organId,glbrole");
    }
}
