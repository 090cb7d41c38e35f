/*
 * Copies identity fields from an LDAP user or an LDAP account into the shared user DTO and derives
 * the full name from them. Only the user form also carries title and groups.
 */
package com.inet.xportal.ldap.web.data;

import com.inet.lotus.account.ldap.LdapAccount;
import com.inet.lotus.org.permission.ldap.LdapUser;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.ldap.web.bo.BaseLdapService;

/**
 * 
 * The concept of User.
 * 
 *
 */
public class LdapUserDTO extends BaseUserDTO {

    /**
     * 
     * Default constructor.
     * 
     */
    public LdapUserDTO() {
        super();
    }
    
    /**
     * 
     * {@link LdapUser} wrapper to {@link LdapUserDTO}.
     * 
     */
    public LdapUserDTO(LdapUser user) {
        setEmail(user.getEmail());
        setUsername(user.getName());
        
        // lname takes the LDAP first name and fname takes the last name. The full-name step below
        // reads these values back through the getters, so it has to come after all three name
        // setters.
        setLname(user.getFirstName());
        setFname(user.getLastName());
        setMname(user.getMiddleName());
        
        setTitle(user.getTitle());
        setGroup(user.getGroups());
        
        setFullname(BaseLdapService.getFullname(getFname(), getMname(), getLname()));
    }
    
    /**
     * 
     * {@link LdapAccount} wrapper to {@link LdapUserDTO}.
     * 
     */
    public LdapUserDTO(LdapAccount account){
        setEmail(account.getEmail());   
        setLname(account.getFirstName());
        setFname(account.getLastName());
        setMname(account.getMiddleName());
        setUsername(account.getName());
        setFullname(BaseLdapService.getFullname(getFname(), getMname(), getLname()));        
    }

}
