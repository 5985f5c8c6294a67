/*
 * Renders the fleet tree for CompanyList, showing each BusInfo row with an icon and a name,
 * indented by a left padding of level × 25 px (level 2 starts at 50). Vehicle rows (type "99")
 * look up their raw record in the list's busInfoMap and turn its status code into text through
 * statusMap, and that text picks both the icon and the text colour. Rows are recycled through
 * ViewHolder tags, and the seven icons are decoded once and shared by all rows. Each drawn row
 * also writes its position into CompanyList.lastShownPosition.
 */
package com.velvalio.androidgps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 车队车辆列表Adapter,实现列表图标显示.
 * 
 */
final class CompanyListAdapter extends ArrayAdapter {
	/**
	 * Owning list. The adapter reads busInfoMap and statusMap from it and writes the last drawn
	 * position back to it.
	 */
	final CompanyList companyList;
	private Bitmap greenCarBitmap;
	private Bitmap redCarBitmap;
	private Bitmap grayCarBitmap;
	private Bitmap yellowCarBitmap;
	private Bitmap blackCarBitmap;
	private Bitmap folderBitmap;
	private Bitmap houseBitmap;
	private LayoutInflater inflater;
	/**
	 * Backing list of BusInfo rows, which getCount and getView read directly.
	 */
	private List items;

	/**
	 * The bitmaps are decoded from resources here, once per adapter, so getView only assigns them.
	 */
	public CompanyListAdapter(final CompanyList companyList,
			final Context context, final List list) {
		super(context, R.layout.companylist, list);
		this.companyList = companyList;
		inflater = LayoutInflater.from(context);
		this.items = list;
		greenCarBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.car_green);
		redCarBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.car_red);
		grayCarBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.car_gray);
		yellowCarBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.car_yellow);
		blackCarBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.car_black);
		folderBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.folder);
		houseBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.house);
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(final int item) {
		return item;
	}

	public final long getItemId(final int item) {
		return item;
	}

	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		try {
			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// for newly inflated rows.
			if (v != null) {
				holder = (ViewHolder) v.getTag();
			} else {
				v = inflater.inflate(R.layout.companylist, null);
				holder = new ViewHolder(this);
				holder.nameView = (TextView) v.findViewById(R.id.text);
				holder.iconView = (ImageView) v.findViewById(R.id.icon);
				v.setTag(holder);
			}
			BusInfo bus = (BusInfo) items.get(position);
			companyList.lastShownPosition = position;
			// Type "99" is a vehicle; its status text is busInfoMap[id][10] mapped through
			// statusMap, and it picks both icon and text color.
			if (bus.getType().equals("99")) {
				String[] statusval = (String[]) companyList.busInfoMap.get(bus
						.getId());
				holder.nameView.setText(bus.getName() + "(" + companyList.statusMap.get(statusval[10])
						+ ")");
				// Status text to icon: "停车" is yellow, "行驶" green, "熄火" red, "定位中" gray, and "离线"
				// or any other text black.
				if (companyList.statusMap.get(statusval[10])
						.equals("停车")) {
					holder.iconView.setImageBitmap(yellowCarBitmap);
				} else if (companyList.statusMap.get(statusval[10])
						.equals("行驶")) {
					holder.iconView.setImageBitmap(greenCarBitmap);
				} else if (companyList.statusMap.get(statusval[10])
						.equals("熄火")) {
					holder.iconView.setImageBitmap(redCarBitmap);
				} else if (companyList.statusMap.get(statusval[10])
						.equals("离线")) {
					holder.iconView.setImageBitmap(blackCarBitmap);
				} else if (companyList.statusMap.get(statusval[10])
						.equals("定位中")) {
					holder.iconView.setImageBitmap(grayCarBitmap);
				} else {
					holder.iconView.setImageBitmap(blackCarBitmap);
				}

				// Text colour follows the same status text: "停车" is rgb(204,102,0), "行驶"
				// rgb(70,206,0), "熄火" red, "定位中" light gray, and "离线" or anything else black.
				holder.nameView
						.setTextColor(companyList.statusMap.get(statusval[10]).equals("停车") ? Color
								.rgb(204, 102, 0)
								: (companyList.statusMap.get(statusval[10]).equals("行驶") ? Color
										.rgb(70, 206, 0)
										: (companyList.statusMap.get(
												statusval[10]).equals("熄火") ? Color.RED
												: (companyList.statusMap.get(
														statusval[10])
														.equals("离线") ? Color.BLACK
														: (companyList.statusMap
																.get(statusval[10])
																.equals("定位中") ? Color.LTGRAY
																: Color.BLACK)))));
			} else if (bus.getType().equals("0")) {
				// Type "0" rows get the house icon and type "1" rows the folder icon, both with
				// black text. Rows of any other type keep whatever text and icon the recycled view
				// held.
				holder.nameView.setText(bus.getName());
				holder.nameView.setTextColor(Color.BLACK);
				holder.iconView.setImageBitmap(houseBitmap);
			} else if (bus.getType().equals("1")) {
				holder.nameView.setText(bus.getName());
				holder.nameView.setTextColor(Color.BLACK);
				holder.iconView.setImageBitmap(folderBitmap);
			}
			// 车辆组根据层级增加缩进
			holder.iconView.setPadding(bus.getLevel() * 25, holder.iconView
					.getPaddingTop(), 0, holder.iconView.getPaddingBottom());
		} catch (Exception e) {
			// Any exception while filling the row, such as a vehicle id with no busInfoMap entry,
			// returns the view as filled up to that point.
			return v;
		}
		return v;
	}
}
