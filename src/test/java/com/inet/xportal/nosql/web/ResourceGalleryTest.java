/*
 * Checks the gallery-tag service and the picture view. Images are saved directly through
 * ResourceImageBO. The tag service is then called anonymously and must give each tag of a shared
 * image once, and a firm administrator must be refused a picture stored for another site.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.model.ResourceImageModel;

import java.util.Arrays;

import org.junit.Test;

/** The image gallery: tags of the images shared for the gallery. */
public class ResourceGalleryTest {

    @Test
    public void galleryListsTheTagsOfSharedImagesOnce() {
        PlatformTestSupport.platform();
        ResourceImageBO images = WebContext.INSTANCE.cache().getBean(ResourceImageBO.class);
        // Tags are comma-separated: a.png gives sea and sun, b.png repeats sun, and c.png is not
        // shared, so the only correct answer is sea then sun, each once.
        for (Object[] image : new Object[][] { { "a.png", "sea,sun", true }, { "b.png", "sun", true }, { "c.png", "hidden", false } }) {
            ResourceImageModel model = new ResourceImageModel();
            model.setModule("t004");
            model.setName((String) image[0]);
            model.setGalleryTag((String) image[1]);
            model.setSharedForGallery((Boolean) image[2]);
            images.add(model);
        }
        // The images are stored under the platform's start context, and the tags are then read
        // with no login, as a visitor would read them.
        PlatformTestSupport.anonymous();
        ListDTO<?> tags = (ListDTO<?>) PlatformTestSupport.service("systemresourcegallery", params());
        // the unshared image's tag is left out
        assertEquals(Arrays.asList("sea", "sun"), tags.getElements());
    }

    @Test
    public void administratorIsNotServedAnImageOfAnotherSite() {
        AccountAdministrationTest.firmAdmin();
        ResourceImageModel model = new ResourceImageModel();
        model.setSite("t004-other-site");
        model.setModule("t004");
        model.setName("other.png");
        String uuid = WebContext.INSTANCE.cache().getBean(ResourceImageBO.class).add(model);
        // The picture exists under a UUID the administrator holds, but its site differs, so the
        // view answers as though there were no such picture.
        assertEquals("PICTURE_NOT_FOUND", PlatformTestSupport.refusal("resimageview", params("picture", uuid)));
    }
}
