/*
 * Sends templated notifications: the template for a service, language and code is fetched from the
 * configured service context, rendered with the caller's variables, and passed to messageSend for
 * delivery. The messageSend hooks are empty here, so delivery happens only in a subclass that
 * overrides them. Both zaloNotify variants report the outcome through a NotifyResult instead of
 * throwing, holding either the rendered message or an empty message with an error text.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.model.NotifyTemplate;
import com.inet.xportal.web.util.TemplateUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZaloMessageProvider extends  OverrideBase{
  
    protected static final Logger logger = LoggerFactory.getLogger(ZaloMessageProvider.class);
    
    /**
     * Given to the OverrideBase constructor and also used as the first key of every template
     * lookup.
     */
    public final static String ZALO_MESSAGE_NAME = "zalo-provider";
    
    public ZaloMessageProvider(){
        super(ZALO_MESSAGE_NAME);
    }
    /**
     * May return null when no template matches; the callers treat null as a missing template, not
     * as an error.
     */
    protected final NotifyTemplate zaloTemplate(String service , String language, String code ) throws WebOSBOException{
         return ConfigureLoader.INSTANCE.ini().getServiceContext().template(ZALO_MESSAGE_NAME, service, language, code);
    }
    
    /**
     * Rendering happens before sending, so a rendering failure means messageSend is never called;
     * any Throwable from lookup, rendering or sending is logged and returned as a result with an
     * empty message and the error text.
     */
    public final NotifyResult zaloNotify(String service,String language, String code ,String sender,List<String> receivers, Map<String , Object> variables ){
        try{
            NotifyTemplate nt = zaloTemplate(service , language, code);
            if( nt != null ){
                String message = TemplateUtil.velocityVariables(nt.getMessage(), variables);
                logger.debug("Message {} will be sent" ,message);
                messageSend(service, sender, receivers, message,nt);
                return new NotifyResult(message);
            }else{
                logger.warn("Template of language: {} and code : {} is empty." , language, code);
                return new NotifyResult("","Template is not found.");
            }
        }catch( Throwable e){
              logger.warn("Push message fail." , e);
              return new NotifyResult("",e.getMessage());
        }
        
    }
    /**
     * Same flow as the other variant, except recipient_type and recipient_id are passed unchanged
     * to the matching messageSend overload.
     */
    public final NotifyResult zaloNotify(String service,String language, String code ,String sender,String recipient_type,String recipient_id,List<String> receivers, Map<String , Object> variables ){
      try{
          NotifyTemplate nt = zaloTemplate(service , language, code);
            if( nt != null ){
                String message = TemplateUtil.velocityVariables(nt.getMessage(), variables);
                logger.debug("Message {} will be sent" ,message);
                messageSend(service, sender, receivers, message,nt,recipient_type,recipient_id);
                return new NotifyResult(message);
            }else{
                logger.warn("Template of language: {} and code : {} is empty." , language, code);
                return new NotifyResult("","Template is not found.");
            }
            
      }catch( Throwable e){
            logger.warn("Push message fail." , e);
            return new NotifyResult("",e.getMessage());
      }
        
    }
    
    /**
     * Does nothing in this class; an override delivers the rendered message, and anything it
     * throws ends up in the error result of zaloNotify.
     */
    protected  void messageSend(String service,String sender , List<String> receivers , String message , NotifyTemplate template ){
         
    }
    
   protected  void messageSend(String service,String sender , List<String> receivers , String message , NotifyTemplate template,String recipient_type,String recipient_id ){
         
    }
}
