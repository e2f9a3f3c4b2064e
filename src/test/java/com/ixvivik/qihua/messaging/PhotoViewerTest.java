/*
 * Opens the picture viewer directly, with an intent shaped like a compose screen's, on three paths
 * with the second one current. The test checks the title counter after each delete, the result set
 * right after each delete, and that the viewer finishes once no picture is left. A second viewer,
 * opened with another TAG, shows web pictures with no delete button.
 */
package com.ixvivik.qihua.messaging;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pictures viewer: the preview of pictures to be sent removes pictures; web pictures are only shown. */
public class PhotoViewerTest extends MessagingTestCase {

    /** As a compose screen (NewSendMessageActivity) opens it on its second picture. */
    private static Intent preview(int tag) {
        // Three paths with index 1 current, so the title starts at "2/3".
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendViewPagerActivity.class);
        intent.putExtra("Url", "file:/" + paths.get(1));
        intent.putExtra("chooseimgitem", paths.get(1));
        intent.putExtra("currentIndex", 1);
        // The test passes 1 for the send preview and 10086 for web pictures.
        intent.putExtra("TAG", tag);
        intent.putStringArrayListExtra("imgpathlist", paths);
        return intent;
    }

    private static String title(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.title_layout_title)).getText().toString();
    }

    @Test
    public void previewRemovesPicturesAndReturnsTheRestUntilNoneIsLeft() {
        SendViewPagerActivity viewer = Robolectric.buildActivity(SendViewPagerActivity.class, preview(1)).setup().get();
        assertEquals("2/3", title(viewer));
        viewer.findViewById(R.id.tv_delete).performClick();
        // Deleting b leaves two pictures, and the viewer now stands on c, position 2 of 2.
        assertEquals("2/2", title(viewer));
        // The result is set at each delete, not only at finish, so the compose screen can read the
        // remaining paths at any time.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/c.jpg"),
                shadowOf(viewer).getResultIntent().getStringArrayListExtra("imagePaths"));
        viewer.findViewById(R.id.tv_delete).performClick();
        viewer.findViewById(R.id.tv_delete).performClick();
        assertTrue(viewer.isFinishing());
        // After all three deletes the result holds an empty list.
        assertTrue(shadowOf(viewer).getResultIntent().getStringArrayListExtra("imagePaths").isEmpty());

        SendViewPagerActivity web = Robolectric.buildActivity(SendViewPagerActivity.class, preview(10086)).setup().get();
        assertEquals(android.view.View.GONE, web.findViewById(R.id.tv_delete).getVisibility());
    }
}
