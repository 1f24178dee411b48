/*
 * Supplies an AdapterView with one grid cell per HomeBean, showing the bean's title and using its
 * icon as the cell background. getView inflates grid_item_home only when no recycled view is
 * offered. It tags that view with an HViewHolder, so a recycled cell brings its holder back. The
 * constructor also builds a MedalAnimation and loads the shake animation into package-visible
 * fields.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.HomeBean;
import com.skydoves.medal.MedalAnimation;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

    private Context mContext;
    private List<HomeBean> mHomeBeanList;
    private LayoutInflater mLayoutInflater;
    MedalAnimation medalAnimation;
    Animation animation;

    public HomeAdapter(Context mContext, List<HomeBean> mHomeBeanList) {
        this.mContext = mContext;
        this.mHomeBeanList = mHomeBeanList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        medalAnimation = new MedalAnimation.Builder().setDirection(1).setDegreeX(180)
                .setDegreeZ(180).setSpeed(4200).setTurn(1).setLoop(1).build();

        // Loaded from resources once per adapter rather than once per cell.
        animation= AnimationUtils.loadAnimation(mContext,R.anim.shake);
    }

    @Override
    public int getCount() {
        return mHomeBeanList.size();
    }

    @Override
    public HomeBean getItem(int position) {
        return mHomeBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id shifts whenever entries are inserted or
        // removed before it.
        return position;
    }

    private class HViewHolder {
        TextView txtTitle,txtCount;
        ImageView imageViewIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout parameters on the item's root element are not
            // resolved against the grid.
            convertView = mLayoutInflater.inflate(R.layout.grid_item_home, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        }
        else{
            //  previously visible view
            holder = (HViewHolder) convertView.getTag();
        }

        // These lookups run on every call, for new and recycled cells alike, and refill the
        // holder's fields each time.
        holder.txtTitle = convertView.findViewById(R.id.list_item_grid_text);
        holder.imageViewIcon = convertView.findViewById(R.id.list_item_grid_image);
        holder.txtCount = convertView.findViewById(R.id.list_item_grid_count);

        holder.txtTitle.setText(mHomeBeanList.get(position).getTitle());
        // getIcon must return a drawable resource id. It is applied as the view background, not as
        // the image source.
        holder.imageViewIcon.setBackgroundResource(mHomeBeanList.get(position).getIcon());
    return convertView;
    }
}
