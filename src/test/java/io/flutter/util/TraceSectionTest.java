/*
 * Checks TraceSection against ShadowTrace, which records open and finished sections: a scoped
 * section is open only inside its try block, long names are cropped, and async sections keep their
 * cookie from begin to end.
 */
package io.flutter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TraceSectionTest {

    @Test
    public void aScopedSectionIsOpenForItsBlockAndLongNamesAreCut() {
        String longName = "x".repeat(200);
        try (TraceSection section = TraceSection.scoped(longName)) {
            // The 200-character name is cut to its first 124 characters plus "...", 127 in all.
            assertEquals("x".repeat(124) + "...", ShadowTrace.getCurrentSections().peek());
        }
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        assertEquals(List.of("x".repeat(124) + "..."), List.copyOf(ShadowTrace.getPreviousSections()));

        // Exactly 124 characters still gains the suffix, since the crop applies at 124 or more.
        TraceSection.begin("y".repeat(124));
        assertEquals("y".repeat(124) + "...", ShadowTrace.getCurrentSections().peek());
        // Ending here keeps the recorded open-section stack balanced.
        TraceSection.end();
    }

    @Test
    public void anAsyncSectionBeginsAndEndsWithItsCookie() {
        TraceSection.beginAsyncSection("load", 7);
        ShadowTrace.AsyncTraceSection begun = ShadowTrace.getCurrentAsyncSections().iterator().next();
        assertEquals("load", begun.getSectionName());
        assertEquals(7, begun.getCookie());

        TraceSection.endAsyncSection("load", 7);
        assertTrue(ShadowTrace.getCurrentAsyncSections().isEmpty());
        assertEquals(begun, ShadowTrace.getPreviousAsyncSections().iterator().next());
    }
}
