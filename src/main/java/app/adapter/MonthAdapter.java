package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorio.food.R;

import java.util.ArrayList;

public class MonthAdapter extends BaseAdapter {

	// Declare the variables
	private String[] months;
	private Context context;
	private ArrayList<Integer> items;


	// Call adapter constructor and set the all variables
	public MonthAdapter(Context context, ArrayList<Integer> items) {
		this.context	= context;
		// Copies the caller's list, so later changes to that list do not reach this adapter.
		this.items		= new ArrayList<Integer>(items);
		// Each item is an index into this array, so it must be zero-based and within the array's
		// length.
		months			= this.context.getResources().getStringArray(R.array.s_all_months);
	}

	// Return items size
	@Override
	public int getCount() {
		return items.size();
	}

	// Return item id
	@Override
	public long getItemId(int i) {
		// The month index doubles as the row ID.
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
			itemView = layoutInflater.inflate(R.layout.adapter_line_month, null, false);
		}

		// Set view and data
		TextView tvMonth	= itemView.findViewById(R.id.tv_adapter_line_month);
		// An item outside the months array's bounds throws ArrayIndexOutOfBoundsException here.
		tvMonth.setText(String.valueOf(months[item]));

		return itemView;
	}
}
