/*
 * Exposes the thesis module's settings as typed getters over the CloudPairValue store, named
 * cloud-thesis-config and backed by cloud-thesis.properties. Each getter reads one key through
 * getProperty with a default, and the numeric and boolean getters parse the text with XParamUtils.
 * CloudMessageScaleProcess reads kafkaHosts from it to configure its Kafka producer.
 */
package com.inet.xportal.thesis.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.shiro.util.CollectionUtils;

@ApplicationContext(context = "CloudThesisConfig")
@Named("CloudThesisConfig")
@Default
@Singleton
public class CloudThesisConfig extends CloudConfigAbstraction {

    @Inject
    protected CloudThesisConfig(@ContentContext(context = "CloudPairValue") AbstractPairValueBO abstractPairValueBO) {
        super(abstractPairValueBO, "cloud-thesis-config", "cloud-thesis.properties");
    }

    public String zookeeperHosts(){
        return getProperty("cloud.zookeeper.hosts", "localhost:2181");
    }

    public String kafkaHosts(){
        return getProperty("cloud.kafka.hosts", "localhost:9092");
    }

    public String geoUser(){
        return getProperty("cloud.geo.user", "userlocation");
    }

    public String geoFirm(){
        return getProperty("cloud.geo.firm", "firmlocation");
    }

    public String geoDistance(){
        return getProperty("cloud.geo.distance", "0.1");
    }

    public String blockEndpoints(){
        return getProperty("cloud.blockchain.endpoints", "");
    }

    public String bigdataUrl(){
        return getProperty("cloud.bigdata.url", "");
    }

    public String bigdataUsername(){
        // Uses hdfsUsername() as its default, so an unset key falls back to cloud.hadoop.username
        // and then to an empty string.
        return getProperty("cloud.bigdata.username", hdfsUsername());
    }

    public String graphHosts(){
        return getProperty("cloud.graph.hosts", "");
    }

    public String graphPort(){
        return getProperty("cloud.graph.port", "");
    }

    public String druidIndex(){
        return getProperty("cloud.indexer.url", "http://localhost:8090");
    }

    public String druidQuery(){
        return getProperty("cloud.broker.url", "http://localhost:8082");
    }

    public String hdfsUrl(){
        return getProperty("cloud.hadoop.url", "");
    }

    public String hdfsUsername(){
        return getProperty("cloud.hadoop.username", "");
    }

    public String hdfsHome(){
        // Guarantees a leading slash: "data" becomes "/data", while "/data" and the default "/"
        // stay as they are.
        final String homePath=getProperty("cloud.hadoop.home", "/");
        return homePath.startsWith("/") ? homePath : "/"+homePath;
    }

    public String webhdfsHome(){
        return getProperty("cloud.hadoop.webhdfs", "");
    }

    public String pathAIModel(){
        return getProperty("cloud.ai.model", "models");
    }

    public String pathAIBuild(){
        return getProperty("cloud.ai.build", "target/scala-2.11");
    }

    /**
     * Returns the first port at or above paramPort that is not listed in cloud.ai.ports. With the
     * default "8080,7070", 8080 gives 8081 and 7069 stays 7069. Entries are compared as exact
     * strings, so an entry written with a space, such as " 7070", never matches.
     */
    public int portAIReserved(int paramPort){
        final List<String> portReserves= CollectionUtils.asList(getProperty("cloud.ai.ports", "8080,7070").split(","));
        int portFree=paramPort;
        while (portReserves.contains(""+portFree))
            portFree++;
        return portFree;
    }

    public int portAIStart(){
        // Unlike the other integer getters, this calls the one-argument XParamUtils.getInteger
        // with no explicit fallback, so that overload decides the result for text that does not
        // parse.
        return XParamUtils.getInteger(getProperty("cloud.ai.port0", "1111"));
    }

    public boolean asynUseOpenSsl(){
        return XParamUtils.getBoolean(getProperty("asynclient.useOpenSsl", "false"), false);
    }

    public int asynThreadsCount(){
        return XParamUtils.getInteger(getProperty("prediction.threadsCount", "0"), 0);
    }

    public int asynMaxConnections(){
        return XParamUtils.getInteger(getProperty("asynclient.maxConnections", "-1"), -1);
    }

    public int asynMaxConnectionsPerHost(){
        return XParamUtils.getInteger(getProperty("asynclient.maxConnectionsPerHost", "-1"), -1);
    }

    public int asynConnectTimeout(){
        // Each timeout getter falls back to its default both when the key is unset and when the
        // text does not parse.
        return XParamUtils.getInteger(getProperty("asynclient.connectTimeout", "5"), 5);
    }

    public int asynReadTimeout(){
        return XParamUtils.getInteger(getProperty("asynclient.readTimeout", "6"), 6);
    }

    public int asynRequestTimeout(){
        return XParamUtils.getInteger(getProperty("asynclient.requestTimeout", "6"), 6);
    }
}
