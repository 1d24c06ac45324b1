/*
 * Supplies a navigation list to a RecyclerView as one header row, one row per title with its icon,
 * and a footer row whose button opens a link in a browser. getItemViewType picks the row kind from
 * the position, onCreateViewHolder inflates the matching layout, and the holder looks up its views
 * by that kind. onBindViewHolder then fills item rows from the arrays, shifted by one to allow for
 * the header. The context given to the constructor is kept in a static field that footer holders
 * read when clicked.
 */
package com.evvibex.metaldetector.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvibex.metaldetector.R;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
	
	/**
	 * Static so the static nested holder can reach it from the footer click listener; each new
	 * adapter overwrites it for all holders.
	 */
	private static Context context;
	/**
	 * Titles and icons are read at the same index, so the icon array must be at least as long as
	 * the title array.
	 */
	private String navTitles[];
	private int navIcons[];

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_FOOTER = 2;

	public RecyclerViewAdapter(String Titles[], int Icons[], Context context) {
		RecyclerViewAdapter.context = context;
		navTitles = Titles;
		navIcons = Icons;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		int holderId;

		TextView textView;
		ImageView imageView;
		Button fbBtn;

		public ViewHolder(View itemView, int ViewType) {
			super(itemView);

			// holderId records the row kind so onBindViewHolder can tell rows apart without
			// looking at the position.
			if (ViewType == TYPE_ITEM) {

				textView = (TextView) itemView.findViewById(R.id.left_menu_item);
				imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
				holderId = TYPE_ITEM;

			} else if (ViewType == TYPE_FOOTER) {

				fbBtn = (Button) itemView.findViewById(R.id.buttonFbLike);

				fbBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(context.getString(R.string.applib_exa_fblink)));
						context.startActivity(browserIntent);
					}
				});
				holderId = TYPE_FOOTER;
			} else {

				holderId = TYPE_HEADER;
			}

		}

	}

	@Override
	public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		if (viewType == TYPE_ITEM) {
			Log.d("Cardiograph", "TYPE_ITEM");
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.drawer_item_row, parent, false);

			return new ViewHolder(v, viewType);

		} else if (viewType == TYPE_HEADER) {
			Log.d("Cardiograph", "TYPE_HEADER");
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.drawer_header, parent, false);

			return new ViewHolder(v, viewType);

		} else if (viewType == TYPE_FOOTER) {

			View v;

			try {

				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.footer_layout, parent, false);

			} catch (InflateException exc) {

				// fall back to the footer layout without the Google+ button
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.footer_layout_no_gplus, parent, false);
				exc.printStackTrace();
			}

			return new ViewHolder(v, viewType);

		}

		return null;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		// Position 0 is the header, so the array index is position - 1; position 1 shows
		// navTitles[0] and navIcons[0].
		if (holder.holderId == TYPE_ITEM) {

			holder.textView.setText(navTitles[position - 1]);

			holder.imageView.setImageResource(navIcons[position - 1]);

		} else if (holder.holderId == TYPE_FOOTER) {

		}

	}

	@Override
	public int getItemCount() {
		// One extra row each for the header and the footer: five titles give seven rows, positions
		// 0 to 6.
		return navTitles.length + 2;
	}

	@Override
	public int getItemViewType(int position) {

		if (isPositionHeader(position))
			return TYPE_HEADER;

		else if (isPositionFooter(position)) {

			return TYPE_FOOTER;
		}

		return TYPE_ITEM;
	}

	private boolean isPositionHeader(int position) {
		return position == 0;
	}

	private boolean isPositionFooter(int position) {

		// The footer is tied to position 6, which is the last row when there are five titles.
		return position == 6;
	}

}
