/*
 * Checks that TemplateSearchActivity runs its full start-up and shows "Template search" as its
 * only visible text.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;

import com.mivalio.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The template search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateSearchActivityTest {

    @Test
    public void opensItsLayout() {
        TemplateSearchActivity screen = Robolectric.buildActivity(TemplateSearchActivity.class).setup().get();
        // The comparison is against a one-element list, so any additional visible text fails the
        // test.
        assertEquals(List.of("Template search"), AppDriver.visibleTexts(screen));
    }
}
