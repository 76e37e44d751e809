package com.zalnevik.gradsgate.library.model;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A payload without its date fields reads as the getters document. */
public class MissingDatesTest {
    @Test
    public void missingDatesGiveNullOrNow() {
        // Absent post dates read as null.
        assertNull(new FeedItem().getPostStartDate());
        assertNull(new FeedItem().getPostEndsDate());
        // Notification and message dates are never null, even when absent from the payload.
        assertNotNull(new Notification().getNotificationDate());
        assertNotNull(new SubMessage().getMessageDate());
    }
}
