package com.evvibex.metaldetector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.evvibex.metaldetector.AppTestBase;
import com.evvibex.metaldetector.R;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void launchShowsTheLibraryFrameWithContentToolbarAndDrawer() {
		launch();
		View content = activity.findViewById(R.id.applib_activity_content);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertSame(content, activity.findViewById(R.id.drawer_layout).getParent());
		assertEquals("Metal Detector", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		assertEquals(1 + 5, ((ListView) activity.findViewById(R.id.left_drawer)).getCount());
	}
}
