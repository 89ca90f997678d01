/*
 * Binds pack items into the grid cells of PackChooser, reusing inflated rows through a ViewHolder
 * stored in each row's tag. Each cell shows its item's image, loaded by Glide, and its title, and
 * the lock overlay is hidden on every bind, so every pack appears open. getPackID turns a clicked
 * position into the item's ID.
 */
package it.calroro.coloridea.paint_section.drawer_chooser;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.calroro.coloridea.R;

import java.util.ArrayList;

public class PackGridViewAdapter extends ArrayAdapter<Imageitem> {

	private ArrayList<Imageitem> data = new ArrayList<>();
	private int layoutResourceId;
	private Context context;
	private String DrawableResource;

	public PackGridViewAdapter(Context context, int layoutResourceId, ArrayList<Imageitem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		// A new row is inflated and its views looked up once; a recycled row takes the holder back
		// from its tag.
		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.imageTitle = (TextView) row.findViewById(R.id.text);
			holder.image = (ImageView) row.findViewById(R.id.image);
			holder.lockView = (FrameLayout) row.findViewById(R.id.lock);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Imageitem item = data.get(position);
		
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/debussy.ttf");
		holder.imageTitle.setTypeface(myTypeface);
		Glide.with(context).load(item.getImage())
				.into(holder.image);

		// Hidden on every bind, so a recycled row never keeps a visible overlay.
		holder.lockView.setVisibility(View.INVISIBLE);
		holder.imageTitle.setText(item.getTitle());

		return row;
	}
	
	public int getPackID(int position){
		Imageitem item = data.get(position);
		return item.getID();
	}

    @Override
	public long getItemId(int position) {
		// The row position also serves as the item id.
		return position;
	}

	static class ViewHolder {
		TextView imageTitle;
		ImageView image;
		FrameLayout lockView;
	}

}
