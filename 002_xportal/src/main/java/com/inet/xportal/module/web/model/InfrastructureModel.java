package com.inet.xportal.module.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

/**
 * Registered with the portal as "infrastructuremodel" with the json-xstream result. The annotation
 * name is what gets looked up, so renaming the class does not change it.
 */
@XPortalModel(name = "infrastructuremodel", result = "json-xstream")
public class InfrastructureModel {

    private String uuid;
    private String priceRefUUID;
    private int weightService;
    private int weightAvailable;
    private String osType;
    private String serviceType;
    private String serviceSpecify;
    /**
     * Primitive fields start at false or 0, so an unset primary, port, cpuUnit or ramMB cannot be
     * told apart from one set to zero.
     */
    private boolean primary;
    private String status;
    private String zone;
    private int cpuUnit;
    private long ramMB;
    private float cpuMhz;
    private String name;
    private int port;
    private String alias;
    private String vmIdentify;
    /**
     * The database credentials travel with the model as plain strings, and clone copies both, so a
     * copy carries the same username and password.
     */
    private String dbUsername;
    private String dbPassword;
    
    
    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the priceRefUUID
     */
    public String getPriceRefUUID() {
        return priceRefUUID;
    }

    /**
     * @param priceRefUUID the priceRefUUID to set
     */
    public void setPriceRefUUID(String priceRefUUID) {
        this.priceRefUUID = priceRefUUID;
    }

    /**
     * @return the weightService
     */
    public int getWeightService() {
        return weightService;
    }

    /**
     * @param weightService the weightService to set
     */
    public void setWeightService(int weightService) {
        this.weightService = weightService;
    }

    /**
     * @return the weightAvailable
     */
    public int getWeightAvailable() {
        return weightAvailable;
    }

    /**
     * @param weightAvailable the weightAvailable to set
     */
    public void setWeightAvailable(int weightAvailable) {
        this.weightAvailable = weightAvailable;
    }

    /**
     * @return the osType
     */
    public String getOsType() {
        return osType;
    }

    /**
     * @param osType the osType to set
     */
    public void setOsType(String osType) {
        this.osType = osType;
    }

    /**
     * @return the serviceType
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * @param serviceType the serviceType to set
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * @return the serviceSpecify
     */
    public String getServiceSpecify() {
        return serviceSpecify;
    }

    /**
     * @param serviceSpecify the serviceSpecify to set
     */
    public void setServiceSpecify(String serviceSpecify) {
        this.serviceSpecify = serviceSpecify;
    }

    /**
     * @return the primary
     */
    public boolean isPrimary() {
        return primary;
    }

    /**
     * @param primary the primary to set
     */
    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the zone
     */
    public String getZone() {
        return zone;
    }

    /**
     * @param zone the zone to set
     */
    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * @return the cpuUnit
     */
    public int getCpuUnit() {
        return cpuUnit;
    }

    /**
     * @param cpuUnit the cpuUnit to set
     */
    public void setCpuUnit(int cpuUnit) {
        this.cpuUnit = cpuUnit;
    }

    /**
     * @return the cpuMhz
     */
    public float getCpuMhz() {
        return cpuMhz;
    }

    /**
     * @param cpuMhz the cpuMhz to set
     */
    public void setCpuMhz(float cpuMhz) {
        this.cpuMhz = cpuMhz;
    }

    /**
     * @return the ramMB
     */
    public long getRamMB() {
        return ramMB;
    }

    /**
     * @param ramMB the ramMB to set
     */
    public void setRamMB(long ramMB) {
        this.ramMB = ramMB;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port the port to set
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @param alias the alias to set
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * @return the vmIdentify
     */
    public String getVmIdentify() {
        return vmIdentify;
    }

    /**
     * @param vmIdentify the vmIdentify to set
     */
    public void setVmIdentify(String vmIdentify) {
        this.vmIdentify = vmIdentify;
    }

    public String getDbUsername() {
        return dbUsername;
    }

    public void setDbUsername(String dbUsername) {
        this.dbUsername = dbUsername;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    
    /**
     * Builds a fresh instance through the setters instead of calling super.clone(). The class
     * therefore needs no Cloneable and no CloneNotSupportedException can arise. Only the fields
     * set below reach the copy; any other field keeps its Java default (null, 0 or false). Strings
     * are shared between original and copy, which is harmless because they are immutable.
     */
    @Override
    public InfrastructureModel clone(){
        InfrastructureModel m = new InfrastructureModel();
        // The order of these setters does not matter, because each one only assigns its own field.
        m.setCpuMhz(cpuMhz);
        m.setCpuUnit(cpuUnit);
        m.setName(name);
        m.setAlias(alias);
        m.setOsType(osType);
        m.setPriceRefUUID(priceRefUUID);
        m.setPrimary(primary);
        m.setRamMB(ramMB);
        m.setServiceType(serviceType);
        m.setStatus(status);
        m.setUuid(uuid);
        m.setWeightAvailable(weightAvailable);
        m.setWeightService(weightService);
        m.setServiceSpecify(serviceSpecify);
        m.setVmIdentify(vmIdentify);
        m.setZone(zone);
        m.setPort(port);
        m.setDbPassword(dbPassword);
        m.setDbUsername(dbUsername);
        return m;
    }
}
