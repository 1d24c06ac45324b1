/*
 * Builds the adapter on a bare Activity under Robolectric, then runs a header, one title row and
 * the footer through createViewHolder and bindViewHolder. It checks the bound views and the Intent
 * the activity was asked to start.
 */
package com.evvibex.metaldetector.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.evvibex.metaldetector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest {

	@Test
	public void bindsAHeaderEachTitleWithItsIconAndAFooterThatOpensFacebook() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RecyclerViewAdapter adapter = new RecyclerViewAdapter(new String[]{"a", "b", "c", "d", "e"},
				new int[]{R.drawable.settings, R.drawable.shop, R.drawable.other_apps, R.drawable.share, R.drawable.about_us},
				activity);
		FrameLayout parent = new FrameLayout(activity);
		// Five titles give seven rows: a header at 0, titles at 1 to 5 and a footer at 6.
		assertEquals(7, adapter.getItemCount());

		RecyclerViewAdapter.ViewHolder header = adapter.createViewHolder(parent, adapter.getItemViewType(0));
		adapter.bindViewHolder(header, 0);
		assertEquals(0, header.holderId);

		// Row positions sit one past the array index, so position 2 binds the second title "b" and
		// the second icon.
		RecyclerViewAdapter.ViewHolder item = adapter.createViewHolder(parent, adapter.getItemViewType(2));
		adapter.bindViewHolder(item, 2);
		assertEquals("b", item.textView.getText().toString());
		assertEquals(R.drawable.shop, shadowOf(item.imageView.getDrawable()).getCreatedFromResId());

		RecyclerViewAdapter.ViewHolder footer = adapter.createViewHolder(parent, adapter.getItemViewType(6));
		adapter.bindViewHolder(footer, 6);
		footer.fbBtn.performClick();
		// The footer's click shows up on the shadow of the activity given to the adapter, so that
		// is where the started Intent is read.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.applib_exa_fblink)), intent.getData());
	}
}
