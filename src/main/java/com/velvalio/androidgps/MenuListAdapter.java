/*
 * Binds a list of maps to R.layout.menulist rows through SimpleAdapter. It wires each row's
 * ItemImage button to a MenuItemClickListener that carries the row index, and
 * MenuItemClickListener switches on that index.
 */
package com.velvalio.androidgps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

final class MenuListAdapter
    extends SimpleAdapter
{
    final MainMenu menu;
    private LayoutInflater inflater;
    private List items;
 
    public MenuListAdapter(MainMenu mainmenu, Context context, ArrayList arraylist, String as[], int ai[])
    {
        super(context, arraylist, R.layout.menulist, as, ai);
        menu = mainmenu;
        inflater = LayoutInflater.from(context);
        items = arraylist;
    }
 
    public final int getCount()
    {
        return items.size();
    }
 
    /**
     * Returns the position boxed as an Integer rather than the row's map.
     */
    public final Object getItem(int i)
    {
        return Integer.valueOf(i);
    }
 
    public final long getItemId(int i)
    {
        return i;
    }
 
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1 = super.getView(i, view, viewgroup);
        // A fresh holder and listener are made on every call, recycled views included. The new
        // listener replaces the old one, so a reused row never keeps a stale position.
        MenuViewHolder holder = new MenuViewHolder(this);
        holder.button = (ImageButton)view1.findViewById(R.id.ItemImage);
        holder.button.setOnClickListener(new MenuItemClickListener(this, i));
        return view1;
    }
}
