/*
 * Runs a client's rule expression as a script and returns the commands the script produces for a
 * device message. IoTProcessAbstraction calls bizProcess, and the resulting list goes back there
 * to be addressed and published. Before the script's command() is called, the script gets the
 * organisation's applications, every function bean listed in IoTFuncManager, and a temperature
 * converter.
 */
package com.inet.xportal.thesis.iotservice;

import com.inet.xportal.module.web.bo.AppRedirectBO;
import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.module.web.model.IoTThing;
import com.inet.xportal.nosql.web.bo.RpcDiscoveryBO;
import com.inet.xportal.thesis.cache.IoTFuncManager;
import com.inet.xportal.thesis.iotutil.TemperatureUtil;
import com.inet.xportal.thesis.kafka.IoTProcessAbstraction;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.script.ScriptV8;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("IoTProcessMessageBO")
public class IoTProcessMessageBO extends IoTProcessAbstraction {

    @Inject
    private RpcDiscoveryBO rpcBO;
    @Inject
    private AppRedirectBO appBO;

    @Inject
    protected IoTProcessMessageBO(@ApplicationContext(context = "CloudThesisConfig") CloudThesisConfig config) {
        super(config);
    }

    @Override
    protected List<JSONObject> bizProcess(IoTClient client, IoTThing thing, String clientId, String apikey) {

        // A client with no rule yields no commands, so the message is only logged and analysed by
        // the caller.
        if (!StringUtils.hasLength(client.getRuleExpr())) {
            return new ArrayList<>();
        }
        try {
            ScriptV8 script = new ScriptV8(rpcBO, new IoTContext(client, thing), client.getRuleExpr());
            // A null binding means the script exposes no command function, and the method falls
            // through to the empty list below.
            IoTCommand command = script.bizInterface(IoTCommand.class);
            if (command != null) {
                List<String> apps = appBO.applications(client.getOrganId());
                if (!CollectionUtils.isEmpty(apps)) {
                    for (String application : apps) {
                        script.application(application);
                    }
                }
                // Each cached key maps to a Class, and the bean of that class is registered in the
                // script under the key's name.
                if (IoTFuncManager.INSTANCE.ctx().cacheSize() > 0) {
                    for (String key : (Set<String>) (Set) IoTFuncManager.INSTANCE.ctx().getKeys()) {
                        script.register(key, WebContext.INSTANCE.cache().getBean((Class) IoTFuncManager.INSTANCE.ctx().getItem(key)));
                    }
                }
//add localy
                script.register("tempc", new TemperatureUtil());
                // Everything is registered above, so the script can use all of it when command()
                // runs here.
                return command.command();
            }
        } catch (Throwable th) {
            return new ArrayList<>();
        }
        return new ArrayList<>();
    }

}
