/*
 * Pairs two parallel string lists, classes and subjects, into rows that show the class and the
 * subject found at the same index. The row count comes from the class list alone, so the subject
 * list is read by the class index and may be shorter or longer. getView recycles views with a
 * tagged HViewHolder, like the other list adapters here.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;

import java.util.List;

public class MultipleClassAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mSubjectList;
    private List<String> mClassList;
    private LayoutInflater mLayoutInflater;


    /**
     * The argument order is classes first, then subjects, the reverse of the field declarations.
     */
    public MultipleClassAdapter(Context mContext, List<String> mClassList,List<String> mSubjectList) {
        this.mContext = mContext;
        this.mClassList = mClassList;
        this.mSubjectList = mSubjectList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // With 3 classes and 5 subjects only 3 rows appear, and subjects at index 3 and 4 are
        // never shown.
        return mClassList.size();
    }

    @Override
    public Object getItem(int position) {
        return mClassList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class HViewHolder {
        TextView txtClass, txtSubject;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_multiple_class, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        }
        else{

            holder = (HViewHolder) convertView.getTag();
        }

        holder.txtClass = convertView.findViewById(R.id.list_item_multiple_class_class);
        holder.txtSubject = convertView.findViewById(R.id.list_item_multiple_class_subject);

        // When a list is empty, setText is skipped, so the text view keeps whatever it already
        // held. For the class list, the catch applies only if the list shrank after getCount was
        // read.
        if(!mClassList.isEmpty()) {
            try
            {
                holder.txtClass.setText(mClassList.get(position));
            }
            catch (IndexOutOfBoundsException e)
            {
                holder.txtClass.setText("");
            }
        }

        // With 3 classes and 2 subjects, row index 2 asks for subject 2, which throws. The catch
        // then shows an empty subject instead.
        if(!mSubjectList.isEmpty()) {
            try
            {
                holder.txtSubject.setText(mSubjectList.get(position));
            }
            catch (IndexOutOfBoundsException e)
            {
                holder.txtSubject.setText("");
            }
        }


        return convertView;
    }
}
