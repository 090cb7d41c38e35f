package com.inet.xportal.web.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.admservice.SystemBizLogSetupDataservice;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cluster.jgroup.JGroupsChannel;
import com.inet.xportal.web.data.BizLogMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.apache.shiro.config.Ini;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.junit.Test;

/** Cluster mode: the platform's JGroups channel, joined by the start, and a second node on the same settings (META-INF/udp.xml), in-process. */
public class ClusterBroadcastTest {

    @Test
    public void nodeJoinedAtStartHearsAPeerBeforeSendingAndIsHeardBack() throws Exception {
        // the nodes' JVM settings: cluster traffic stays on the loopback interface
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("jgroups.bind_addr", "127.0.0.1");
        PlatformTestSupport.platform();
        Ini account = new Ini();
        account.load("[account]\nclusteradmin = pwd[cluster-secret] smartcloud[firm_admin]");
        CloudAASService.INSTANCE.buildAccount(null, account.getSection("account"));
        PlatformTestSupport.login("clusteradmin", "cluster-secret");
        // switched on before cluster mode: nothing is broadcast
        PlatformTestSupport.service("systembizlogsetup", Collections.<String, Object>singletonMap("systemmilitimer", "true"));
        // cluster mode, as the [main] cluster setting turns it on
        PlatformTestSupport.settings("[main]", "cluster = true");
        // the start's cluster step (WebContextListener, behind the licence check) joins the channel
        JGroupsChannel.INSTANCE.getChannel();
        final BlockingQueue<ClusterMessage<?>> received = new ArrayBlockingQueue<>(4);
        try (JChannel peer = new JChannel(ResourceUtil.getResourceAsInputStream("udp.xml"))) {
            peer.setReceiver(new ReceiverAdapter() {
                @Override
                public void receive(Message msg) {
                    try {
                        received.add(ClusterFactory.bytes2ClusterMessage(msg.getBuffer()));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            peer.setDiscardOwnMessages(true);
            peer.connect("icloudcluster");
            // the peer sees this node, which it only can once the start has joined it
            for (int i = 0; i < 100 && peer.getView().size() < 2; i++) {
                Thread.sleep(100);
            }
            assertEquals(2, peer.getView().size());

            // a switch made on the peer is applied here, though this node has sent nothing yet
            JSONObject off = new JSONObject();
            off.put("systemmilitimer", false);
            peer.send(null, ClusterFactory.clusterMessage2Bytes(
                    new ClusterMessage<BizLogMessage>(SystemBizLogSetupDataservice.class, new BizLogMessage("t037", off))));
            for (int i = 0; i < 100 && DataServiceManager.INSTANCE.cache().getItem("systemmilitimer").isSystemLog(); i++) {
                Thread.sleep(100);
            }
            assertTrue(!DataServiceManager.INSTANCE.cache().getItem("systemmilitimer").isSystemLog());

            // a switch made here reaches the peer
            PlatformTestSupport.service("systembizlogsetup", Collections.<String, Object>singletonMap("systemmilitimer", "true"));
            ClusterMessage<?> sent = received.poll(20, TimeUnit.SECONDS);
            assertEquals(SystemBizLogSetupDataservice.class, sent.getClazz());
            assertTrue(((BizLogMessage) sent.getData()).getJson().getBoolean("systemmilitimer"));
        } finally {
            // the switch back as other classes find it
            PlatformTestSupport.service("systembizlogsetup", Collections.<String, Object>singletonMap("systemmilitimer", "false"));
            PlatformTestSupport.settings("[main]");
            PlatformTestSupport.anonymous();
        }
    }
}
