package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorio.food.R;

import java.util.ArrayList;

public class YearAdapter extends BaseAdapter {

	// Variables
	private ArrayList<Integer> items;
	private Context context;
	
	// Call adapter constructor and set the all variables
	public YearAdapter(Context context, ArrayList<Integer> items) {
		this.context	= context;
		// Copies the caller's list, so later changes to that list do not reach this adapter.
		this.items		= new ArrayList<Integer>(items);
	}

	// Return items size
	@Override
	public int getCount() {
		return items.size();
	}

	// Return item id
	@Override
	public long getItemId(int i) {
		// The year value itself is the row ID, so repeated years give repeated IDs.
		return (long) items.get(i);
	}

	// Return item
	@Override
	public Integer getItem(int i) {
		return items.get(i);
	}

	// Configures the items of the list
	@Override
	public View getView(int i, View itemView, ViewGroup viewGroup) {

		// Get the item of the list in specific position
		Integer item = items.get(i);
		
		// Set the view
		if (itemView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			// Inflates only when no recycled view is passed in. Otherwise the old row is just
			// rebound.
			itemView = layoutInflater.inflate(R.layout.adapter_line_year, null, false);
		}
		
		// Set view and data
		TextView tvYear	= itemView.findViewById(R.id.tv_adapter_line_year);
		tvYear.setText(String.valueOf(item));

		return itemView;
	}
}
