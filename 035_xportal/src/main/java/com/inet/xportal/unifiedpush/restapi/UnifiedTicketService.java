/*
 * Ticket-based push endpoints under /ticketservice. Devices register or remove a ticket (the DTO's
 * secret) against a variant and token, and pushes address their recipients by ticket. To send,
 * each ticket is resolved to stored citizen profiles and the alias set is rewritten into
 * "variantID;deviceType;deviceToken" variant entries. The alert/content, sender, msgID and appName
 * fields are then filled in, and the result goes to TicketMessageImpl. Add, remove and send fetch
 * their beans from the WebContext cache, while ticket lookup uses the injected TicketProfileBO.
 */
package com.inet.xportal.unifiedpush.restapi;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.api.VariantType;
import com.inet.xportal.unifiedpush.bo.TicketProfileBO;
import com.inet.xportal.unifiedpush.data.RegisterDTO;
import com.inet.xportal.unifiedpush.model.CitizenProfile;
import com.inet.xportal.unifiedpush.sender.impl.TicketMessageImpl;
import com.inet.xportal.unifiedpush.sender.message.UnifiedPushMessage;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;

import java.util.Set;

import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/ticketservice")
public class UnifiedTicketService extends RESTfulServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(UnifiedTicketService.class);
    @Inject
    private TicketProfileBO ticketBO;

    @POST
    @Path("/addticket/{device}")
    @Produces("application/json")
    public String addTicket(@PathParam("device") String device, RegisterDTO dto) {
    	// The device must match an enum name exactly, case-sensitive: "ANDROID" passes, while
    	// "android" returns FAIL.
    	if(!VariantType.ANDROID.name().equals(device) && !VariantType.IOS.name().equals(device) && !VariantType.WINDOWPHONE.name().equals(device)){
    		return "FAIL";
    	}
    	// The DTO's single secret is wrapped in a one-element list and used as the ticket.
    	WebContext.INSTANCE.cache().getBean(TicketProfileBO.class).addTicket(device, dto.getVariantID(), dto.getDeviceToken(), CollectionUtils.asList(new String[]{dto.getSecret()}));
    	return "SUCESS";
    }
    
    @POST
    @Path("/removeticket/")
    @Produces("application/json")
    public String removeTicket(RegisterDTO dto) {
    	WebContext.INSTANCE.cache().getBean(TicketProfileBO.class).removeTicket(dto.getVariantID(), dto.getDeviceToken(), CollectionUtils.asList(new String[]{dto.getSecret()}));
    	return "SUCESS";
    }

    @POST
    @Path("/message/push")
    @Produces("application/json; charset=UTF-8")
    public String send(AckMessageImpl message) {
    	logger.debug("Send message {}", message);
    	// Recipients arrive as tickets in the alias set; an empty set means there is nothing to
    	// resolve.
    	if(CollectionUtils.isEmpty(message.getAlias())){
    		return "FAIL";
    	}
    	logger.debug("Check receivers in this message");
    	deviceTokensBuilder(message);
    	logger.debug("Maybe the message is empty of receiver");
    	// Empty after resolution when no ticket matched any stored profile.
    	if(CollectionUtils.isEmpty(message.getVariants())){
    		return "FAIL";
    	}
        String content = message.getMessage().get("content");
        String alert   = message.getMessage().get("alert");
        // Whichever of content and alert is missing or empty is copied from the other, so both
        // keys are set whenever at least one has text.
        if(!StringUtils.hasLength(content)){
            message.getMessage().put("content", alert);
        } else if(!StringUtils.hasLength(alert)){
            message.getMessage().put("alert", content);
        }
        // Them nguoi gui vao trong message
        message.getMessage().put("sender", message.getSender());
        if(StringUtils.hasLength(message.getUuid())){
            message.getMessage().put("msgID", message.getUuid());
        }
    	logger.debug("Mode of this message {}", message.getApplication());
    	if(StringUtils.hasLength(message.getApplication())){
    		message.getMessage().put("appName", message.getApplication());
    	}
    	logger.debug("Message send process {}", message.getMessage());
        // Built only after every field above is set, because the UnifiedPushMessage is made from
        // this AckMessageImpl.
        UnifiedPushMessage unifiedMessage = new UnifiedPushMessage(message);
    	logger.debug("Sending {}", unifiedMessage.getAckMessage().getMessage());
    	WebContext.INSTANCE.cache().getBean(TicketMessageImpl.class).send(unifiedMessage);
    	logger.debug("completed..");
    	return "SENT";
    }
    
    /**
     * Chuyen danh sach alias (ticket) thanh danh sach "variantID;deviceType;deviceToken"
     * @param message
     */
    private void deviceTokensBuilder(AckMessageImpl message){
    	// Any variants sent by the client are discarded; only entries resolved from tickets are
    	// delivered.
    	message.getVariants().clear();
        for(final String alias : (Set<String>) (Set) message.getAlias()){
        	SearchDTO<CitizenProfile> result = this.ticketBO.queryByTicket(alias);
        	if(result == null || result.getTotal() <= 0){
        		continue;
        	}
        	for(final CitizenProfile profile : result.getItems()){
        		StringBuilder builder = new StringBuilder();
        		// A profile with variant v1, type ANDROID and token abc gives "v1;ANDROID;abc";
        		// the same string reached from another ticket is added only once.
        		builder = builder.append(profile.getVariantID()).append(";");
        		builder = builder.append(profile.getDeviceType()).append(";");
        		builder = builder.append(profile.getDeviceToken());
        		if(!message.getVariants().contains(builder.toString())){
        			message.getVariants().add(builder.toString());
        		}
        	}
        }
        // Aliases are emptied once resolved, which leaves the variants list as the only recipient
        // data.
        message.getAlias().clear();
    }
}
