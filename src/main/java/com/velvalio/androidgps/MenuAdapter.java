/*
 * List adapter for the command menu: SimpleAdapter builds each row from R.layout.menulist, and
 * each row's ItemImage button gets a short-click listener that only shows a hint and a long-click
 * listener that sends that row position's command to the Bluetooth handler.
 */
package com.velvalio.androidgps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class MenuAdapter extends SimpleAdapter{	
	public MenuAdapter(Bluetooth bluetooth, Context context,
			ArrayList<HashMap<String, Object>> data, String[] from,
			int[] to) {
		super(context, data, R.layout.menulist,
				from, to);
		this.bluetooth = bluetooth;
		mInflater = LayoutInflater.from(context);
		mdata = data;
	}
	
	final Bluetooth bluetooth;
	private List           mdata;              // 列表数据
    private LayoutInflater mInflater;    	   // 创建视图容器并设置布局


    @Override
    public int getCount() {
    	return mdata.size();
    }
    
	@Override
	public Object getItem(int position) {
		// Item and id are both the position itself, not the map stored at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override	
    public View getView(int position, View convertView, ViewGroup parent) {
		
        // A new holder and fresh listeners are made on every call, even when convertView is
        // reused, so a recycled button always carries listeners for its current position.
        View v = super.getView(position, convertView, parent);     
        CommandViewHolder holder = new CommandViewHolder(this);           
        holder.buttonCommand = (ImageButton) v.findViewById(R.id.ItemImage);
        holder.buttonCommand.setOnClickListener(new CommandClickListener(this,position));
        holder.buttonCommand.setOnLongClickListener(new CommandLongClickListener(bluetooth,position));
        return v;
     }
}
