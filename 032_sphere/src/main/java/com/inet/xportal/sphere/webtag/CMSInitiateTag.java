/*
 * Block tag that asks the cms site bean whether any site is published and returns true only when
 * none is, so its body shows for a portal with no published site yet.
 */
package com.inet.xportal.sphere.webtag;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.tag.TagType;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Block tag rendered only while no cms site is published
 */
@XPortalCloudTag(name = "cmsInitiate", type = TagType.BLOCK)
public class CMSInitiateTag extends CloudTag {

   /**
    * {@inheritDoc}
    */
   @Override
   protected boolean render(final List<Object> items,
                            final Writer writer) throws ResourceNotFoundException, ParseErrorException,
           MethodInvocationException, IOException {
      // Unlike the CMSAbstractTag subclasses, this tag needs no page context; it consults only the
      // site bean.
      CMSSiteBO bo = (CMSSiteBO) WebContext.INSTANCE.cache().getBean(CMSSiteBO.class);
      logger.debug("#cmsInitiate() : {}", bo);
      // A missing bean gives false, the same result as when a site is published.
      if (bo != null) {
         boolean published = bo.existedPublished();
         logger.debug("Any site is published: {}", published);
         return !published;
      }
      return false;
   }

}
