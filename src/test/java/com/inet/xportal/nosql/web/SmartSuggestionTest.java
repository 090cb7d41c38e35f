/*
 * Creates a smart suggestion as firm administrator and checks three things: a create without
 * content still answers SUCCESS but stores nothing, the keyword list finds exactly one suggestion,
 * and SmartSuggestionBO loads the first one back with its content.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;

import com.inet.xportal.nosql.web.bo.SmartSuggestionBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SmartSuggestion;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import org.junit.After;
import org.junit.Test;

/** Smart suggestions kept by a firm administrator. */
public class SmartSuggestionTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void suggestionCreatedIsListedByKeyword() {
        AccountAdministrationTest.firmAdmin();
        SmartSuggestion created = (SmartSuggestion) PlatformTestSupport.service("systemsuggestioncreate",
                params("keyword", "greet", "content", "Hello there"));
        // without content nothing is stored
        assertEquals("SUCCESS", PlatformTestSupport.service("systemsuggestioncreate", params("keyword", "greet")));

        SearchDTO<SmartSuggestion> listed = (SearchDTO<SmartSuggestion>) PlatformTestSupport.service("systemsuggestionlist",
                params("keyword", "greet"));
        // Exactly one item shows the create without content added no second suggestion under the
        // same keyword.
        assertEquals(1, listed.getItems().size());
        assertEquals("Hello there", WebContext.INSTANCE.cache().getBean(SmartSuggestionBO.class).load(created.getUuid()).getContent());
    }
}
