/*
 * Shows students as checkable rows sorted by name and keeps each entry's checked flag on its
 * DataBean. Ticking a box writes the flag and then notifies the optional
 * OnItemCheckChangeListener; getCheckedId later collects the card ids of all flagged entries. An
 * optional set of card ids forces matching rows to checked when they are bound.
 */
package com.pridelix.schoolbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.entity.StudentEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StudentListAdapter extends BaseAdapter {
    /**
     * The constructor sorts the list returned by getData in place, so the entity passed in sees
     * the new order too.
     */
    private final StudentEntity mData;
    private final Context mContext;
    private OnItemCheckChangeListener onItemCheckChangeListener;
    /**
     * May be null; card ids listed here are forced to checked each time their row is bound.
     */
    private final Set<String> mInitialCheckedIds;

    public void setOnItemCheckChangeListener(OnItemCheckChangeListener onItemCheckChangeListener) {
        this.onItemCheckChangeListener = onItemCheckChangeListener;
    }

    public StudentListAdapter(Context context, StudentEntity data, Set<String> initialCheckedIds){
        mContext = context;
        mData = data;
        mInitialCheckedIds = initialCheckedIds;
        sortByName(mData.getData());
    }

    /**
     * 按名字排序（忽略大小写）
     * @param datas 需要排序的数组
     */
    public static void sortByName(List<StudentEntity.DataBean> datas){

       // Collections.sort is stable, so students whose names differ only in case keep their
       // original relative order.
       Collections.sort(datas, new NameComparator());
    }

    static class NameComparator implements Comparator<StudentEntity.DataBean> {

        @Override
        public int compare(StudentEntity.DataBean first, StudentEntity.DataBean second) {
            // Case is ignored, so "alice" sorts before "Bob"; a case-sensitive compare would put
            // "Bob" first.
            return first.getName().compareToIgnoreCase(second.getName());
        }
    }

    @Override
    public int getCount() {
        return mData.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return mData.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            LayoutInflater inf = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.main_student_listview_item, null);
            holder.checkBox = convertView.findViewById(R.id.student_listview_item_checkbox);
            holder.userIcon = convertView.findViewById(R.id.student_listview_item_icon);
            holder.studentName = convertView.findViewById(R.id.student_listview_item_tv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.studentName.setText(mData.getData().get(position).getName());
        // Set before the setChecked calls below, so those calls made during binding can fire it
        // for this position.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(onItemCheckChangeListener != null) {
                // The flag is written only when a listener is attached; with none, a tick changes
                // the box but not the entry, and getCheckedId does not see it.
                mData.getData().get(position).setChecked(isChecked);
                onItemCheckChangeListener.onCheckChanged(isChecked,  mData.getData().get(position));
            }
        });

        // A recycled row first shows this entry's own flag.
        holder.checkBox.setChecked(mData.getData().get(position).isChecked());
        // For a matching card id, setChecked(true) goes through the listener above, which marks
        // the entry checked and reports it. So getCheckedId includes an initially checked student
        // only after that row has been bound while a listener was set.
        if(mInitialCheckedIds != null){
            for (String cardid : mInitialCheckedIds) {
                if(mData.getData().get(position).getCardid().equals(cardid)){
                    holder.checkBox.setChecked(true);
                }
            }
        }
        return convertView;
    }

    public Set<String> getCheckedId(){
        // Builds a new set on each call from the entries' flags, not from the initial ids.
        Set<String> set = new HashSet<String>();
        for (StudentEntity.DataBean dataBean : mData.getData()) {
            if(dataBean.isChecked()){
                set.add(dataBean.getCardid());
            }
        }
        return set;
    }

    static class ViewHolder {
        ImageView userIcon;
        TextView studentName;
        CheckBox checkBox;
    }

    public interface OnItemCheckChangeListener{
        void onCheckChanged(boolean isCheck, StudentEntity.DataBean dataBean);
    }
}
