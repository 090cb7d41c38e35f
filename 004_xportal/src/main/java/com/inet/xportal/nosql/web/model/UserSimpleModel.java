/*
 * Extends BaseUserModel with a uuid, a password, a photoID and a signatureID, and converts between
 * user shapes. copyFrom pulls eighteen profile values from any BaseUserModel into this instance.
 * toUserDTO builds a fresh BaseUserDTO from nine of this instance's values. Jackson ignores
 * unknown JSON properties when reading it.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.common.profile.BaseUserModel;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UserSimpleModel extends BaseUserModel {

    private String uuid;

    private String password;
    private String photoID;
    private String signatureID;

    public UserSimpleModel() {}

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword( String password ) {
        this.password = password;
    }

    public String getPhotoID() {
        return photoID;
    }

    public void setPhotoID( String photoID ) {
        this.photoID = photoID;
    }

    public String getSignatureID() {
        return signatureID;
    }

    public void setSignatureID( String signatureID ) {
        this.signatureID = signatureID;
    }
    
    /**
     * Passes eighteen values from user to this instance's setters and leaves uuid, password,
     * photoID and signatureID untouched. user must not be null, since the first getter call would
     * throw NullPointerException. getGroup and getFullname are not read here, so those two values
     * are not taken from the source.
     */
    public void copyFrom( BaseUserModel user ) {
        this.setAddress( user.getAddress() );
        this.setBirthday( user.getBirthday() );
        this.setCity( user.getCity() );
        this.setCode( user.getCode() );
        this.setCountry( user.getCountry() );
        this.setEmail( user.getEmail() );
        this.setFname( user.getFname() );
        this.setLanguage( user.getLanguage() );
        this.setLname( user.getLname());
        this.setMname( user.getMname() );
        this.setOrganization( user.getOrganization() );
        this.setPhone( user.getPhone() );
        this.setPostalCode( user.getPostalCode() );
        this.setSex( user.getSex() );
        this.setState( user.getState() );
        this.setTimezone( user.getTimezone() );
        this.setTitle( user.getTitle() );
        this.setUsername( user.getUsername() );
    }

    /**
     * convert UserSimpleModel to BaseUserDTO
     */
    public BaseUserDTO toUserDTO() {
        // Only email, username, the three name parts, title, phone, group and fullname are set on
        // the new DTO. uuid, password, photoID and signatureID are not passed on, and the result
        // is a separate object from this one.
        BaseUserDTO user = new BaseUserDTO();
        user.setEmail( getEmail() );
        user.setUsername( getUsername() );
        user.setLname( getLname() );
        user.setFname( getFname() );
        user.setMname( getMname() );
        user.setTitle( getTitle() );
        user.setPhone( getPhone() );
        user.setGroup( getGroup() );
        user.setFullname( getFullname() );
        return user;
    }

}
