/*
 * Binds the coloring-page items of one pack into grid cells, reusing inflated rows through a
 * ViewHolder kept in the row's tag. Each cell loads its image with Glide and is shown unlocked
 * when its pack's preference flag is true or it is among the first five positions; otherwise a
 * lock overlay appears whose icon and caption depend on packID. getPackID and getItemId let click
 * handlers map a position back to the item's ID or to the position itself.
 */
package it.calroro.coloridea.paint_section.drawer_chooser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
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

public class GridViewAdapter extends ArrayAdapter<Imageitem> {

	private ArrayList<Imageitem> data = new ArrayList<>();
	private int layoutResourceId;
	private Context context;
	private int packID;
	private String DrawableResource;

	public GridViewAdapter(Context context, int layoutResourceId, ArrayList<Imageitem> data, int packID) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.packID = packID;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A new row is inflated and its views looked up once; a recycled row takes the holder back
		// from its tag.
		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.imageTitle = (TextView) row.findViewById(R.id.text);
			holder.image = (ImageView) row.findViewById(R.id.image);
			holder.lockImage = (ImageView) row.findViewById(R.id.lockImage);
			holder.lockView = (FrameLayout) row.findViewById(R.id.lock);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Imageitem item = data.get(position);
		
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/debussy.ttf");
		holder.imageTitle.setTypeface(myTypeface);
		PackManager packManager = new PackManager();
		Glide.with(context).load(item.getImage())
				.into(holder.image);

		// The flag is keyed by PackManager.getPackName of the item's ID and defaults to false;
		// positions 0 to 4 are always open.
		if(sharedpreferences.getBoolean(packManager.getPackName(item.getID()), false)||(position<=4)){
			// INVISIBLE keeps the overlay's space in the layout.
			holder.lockView.setVisibility(View.INVISIBLE);
			holder.imageTitle.setText(item.getTitle());
		}
		else{
			holder.lockView.setVisibility(View.VISIBLE);

			// Packs 5 to 8 show the lock image and the caption "lock"; any other pack shows the ad
			// image and "view ad".
			if(packID == 5|| packID == 6|| packID == 7|| packID == 8) {
				Glide.with(context).load(R.drawable.lock_paint).into(holder.lockImage);
				holder.imageTitle.setText("lock");
			}
			else {
				Glide.with(context).load(R.drawable.ads_paint).into(holder.lockImage);
				holder.imageTitle.setText("view ad");
			}
		}

		return row;
	}
	
	public int getPackID(int position){
		Imageitem item = data.get(position);
		return item.getID();
	}

    @Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView imageTitle;
		ImageView image;
		ImageView lockImage;
		FrameLayout lockView;
	}

}
