/*
 * Lets the user choose which topics appear on the main screen. onCreateView loads the full topic
 * order and the saved checked ids from AppPrefs. A row click calls toggle, which rebuilds the
 * checked ids, saves them and rebinds only the clicked row. The adapter reads the fragment's
 * topics and checkedIds fields directly, so the list that toggle assigns is the one the next bind
 * sees.
 */
package app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppPrefs;
import app.license.TopicInfo;

import java.util.ArrayList;
import java.util.List;

import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

/**
 * Languages tab: the topics in their saved order, checked when listed on the main screen.
 */
public class LanguageFragment extends Fragment {
    public List<TopicInfo> topics;
    public List<Integer> checkedIds;
    public LanguageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language, container, false);
        topics = AppPrefs.getLanguageOrder();
        checkedIds = AppPrefs.getLanguageList();
        adapter = new LanguageAdapter();
        RecyclerView recyclerView = view.findViewById(R.id.language_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Toggles the topic and saves the checked ids in the order of the list.
     */
    private void toggle(TopicInfo topic, int position) {
        // Result follows the list order, not the click order: with topics ordered by ids 5, 2, 9
        // and checked ids [9, 5], clicking id 2 saves [5, 2, 9].
        boolean checked = checkedIds.contains(topic.id);
        List<Integer> result = new ArrayList<>();
        for (TopicInfo item : topics)
            if (item == topic ? !checked : checkedIds.contains(item.id))
                result.add(item.id);
        checkedIds = result;
        AppPrefs.saveLanguageList(result);
        // Only the clicked row is rebound, since no other row's checked state changes.
        adapter.notifyItemChanged(position);
    }

    public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_checked, parent, false);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TopicInfo topic = topics.get(position);
            boolean checked = checkedIds.contains(topic.id);

            CheckedTextView checkedText = holder.itemView.findViewById(R.id.checked_text);
            checkedText.setText(topic.title);
            checkedText.setChecked(checked);
            if (checked)
                checkedText.setCheckMarkDrawable(AppPrefs.isDarkTheme() ? R.drawable.check_dark : R.drawable.check_light);
            else
                checkedText.setCheckMarkDrawable(null);
            // The position captured at bind time stays valid because this fragment never inserts,
            // moves or removes topics, it only changes rows.
            holder.itemView.setOnClickListener(v -> toggle(topic, position));
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }
    }
}
