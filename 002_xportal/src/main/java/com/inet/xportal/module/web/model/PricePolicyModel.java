package com.inet.xportal.module.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

/**
 * Registered with the portal as "pricepolicymodel" with the json-xstream result, independent of
 * the class name.
 */
@XPortalModel(name = "pricepolicymodel", result = "json-xstream")
public class PricePolicyModel{

    private String uuid;
    private String name;
    private String zone;
    private String osType;
    private String serviceType;
    private String serviceID;
    private int cpuUnit;
    private float cpuMhz;
    private int weightService;
    private long ramMB;
    /**
     * The three term prices are stored independently and none is derived from another here.
     * Changing monthPrice leaves yearPrice and quaterPrice as they were.
     */
    private float monthPrice;
    private float yearPrice;
    private float quaterPrice;
    /**
     * The explicit false matches the Java default, so a new policy starts unpublished whichever
     * constructor is used.
     */
    private boolean published = false;

    /**
     * The no-arg constructor is what clone relies on; it leaves every field at its default.
     */
    public PricePolicyModel(){}
    /**
     * Sets only the uuid; every other field, including published, stays at its default.
     */
    public PricePolicyModel(String uuid) {
        this.uuid = uuid;
        
    }

    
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
     * @return the serviceID
     */
    public String getServiceID() {
        return serviceID;
    }

    /**
     * @param serviceID the serviceID to set
     */
    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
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
     * @return the monthPrice
     */
    public float getMonthPrice() {
        return monthPrice;
    }

    /**
     * @param monthPrice the monthPrice to set
     */
    public void setMonthPrice(float monthPrice) {
        this.monthPrice = monthPrice;
    }

    /**
     * @return the yearPrice
     */
    public float getYearPrice() {
        return yearPrice;
    }

    /**
     * @param yearPrice the yearPrice to set
     */
    public void setYearPrice(float yearPrice) {
        this.yearPrice = yearPrice;
    }

    /**
     * @return the quaterPrice
     */
    public float getQuaterPrice() {
        return quaterPrice;
    }

    /**
     * @param quaterPrice the quaterPrice to set
     */
    public void setQuaterPrice(float quaterPrice) {
        this.quaterPrice = quaterPrice;
    }

    /**
     * @return the published
     */
    public boolean isPublished() {
        return published;
    }

    /**
     * @param published the published to set
     */
    public void setPublished(boolean published) {
        this.published = published;
    }

    /**
     * 
     * @return PricePolicyModel cloned from original data
     */
    @Override
    public PricePolicyModel clone() {
        // Copies field by field through the setters rather than super.clone(), so Cloneable is not
        // needed. Only the fields set below reach the copy; others keep their defaults.
        PricePolicyModel m = new PricePolicyModel();
        m.setCpuMhz(cpuMhz);
        m.setCpuUnit(cpuUnit);
        m.setMonthPrice(monthPrice);
        m.setYearPrice(yearPrice);
        m.setName(name);
        m.setOsType(osType);
        m.setQuaterPrice(quaterPrice);
        m.setRamMB(ramMB);
        m.setServiceType(serviceType);
        m.setServiceID(serviceID);
        m.setWeightService(weightService);
        m.setZone(zone);
        m.setUuid(uuid);
        m.setPublished(published);
        return m;
    }
}
