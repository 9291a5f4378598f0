/*
 * Shows a list built from the static StudentCardHistoryContent.ITEMS. newInstance makes the
 * fragment with no arguments. onCreateView inflates the layout and gives the RecyclerView a
 * vertical linear layout and an adapter over that list. Each bound row copies four fields of its
 * item into four TextViews.
 */
package com.pridelix.schoolbus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.entity.StudentCardHistoryContent;

import java.util.List;

/**
 * The card-swipe history: one row per record (student, bus plate, time, position).
 */
public class CardHistoryFragment extends Fragment {

    public static Fragment newInstance() {
        return new CardHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_history, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.card_history_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps a reference to ITEMS, not a copy, and getItemCount reads its size on
        // each call, so items added later show only once the adapter is told of the change.
        recyclerView.setAdapter(new CardHistoryAdapter(StudentCardHistoryContent.ITEMS));
        return view;
    }

    private static class CardHistoryAdapter extends RecyclerView.Adapter<CardHistoryAdapter.ViewHolder> {

        private final List<StudentCardHistoryContent.CardItem> mItems;

        CardHistoryAdapter(List<StudentCardHistoryContent.CardItem> items) {
            mItems = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached, since the
            // RecyclerView attaches rows itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_history_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows hold no state of their own, so a recycled holder is fully overwritten by the
            // four setText calls.
            StudentCardHistoryContent.CardItem item = mItems.get(position);
            holder.student.setText(item.student);
            holder.carName.setText(item.car_name);
            holder.time.setText(item.time);
            holder.position.setText(item.position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Looks up the four TextViews once per inflated row, so binding needs no findViewById.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView student;
            final TextView carName;
            final TextView time;
            final TextView position;

            ViewHolder(View itemView) {
                super(itemView);
                student = itemView.findViewById(R.id.card_history_item_student);
                carName = itemView.findViewById(R.id.card_history_item_car_name);
                time = itemView.findViewById(R.id.card_history_item_time);
                position = itemView.findViewById(R.id.card_history_item_position);
            }
        }
    }
}
