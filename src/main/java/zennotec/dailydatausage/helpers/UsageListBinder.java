/*
 * Fills the data_usage_recyclerView inside a given view with one row per UsageItem. bind finds the
 * list, gives it a layout manager the first time and swaps in a fresh UsageAdapter. The adapter
 * inflates usage_item rows into UsageHolders and writes each network's figures through the
 * usage_line string.
 */
package zennotec.dailydatausage.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.dailydatausage.R;
import zennotec.dailydatausage.models.UsageItem;

import java.util.List;

/**
 * Shows the usage tasks' rows in the data_usage_recyclerView of the view they are handed.
 */
public class UsageListBinder {

    public static void bind(View view, List<UsageItem> items) {
        RecyclerView recyclerView = view.findViewById(R.id.data_usage_recyclerView);
        // Set only once, so binding the same view again keeps its existing layout manager.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
        // Each call creates a new adapter, which replaces the previous rows wholesale; the adapter
        // holds the list itself rather than a copy.
        recyclerView.setAdapter(new UsageAdapter(items));
    }

    private static String line(Context context, int network, String received, String sent, String total) {
        // usage_line takes the network's label, then received, sent and total, in that order.
        return context.getString(R.string.usage_line, context.getString(network), received, sent, total);
    }

    private static class UsageHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView wifi;
        final TextView simOne;
        final TextView simTwo;

        /**
         * The four text views are looked up once per holder rather than on every bind.
         */
        UsageHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtPeriodName);
            wifi = itemView.findViewById(R.id.txtWifiUsage);
            simOne = itemView.findViewById(R.id.txtSimOneUsage);
            simTwo = itemView.findViewById(R.id.txtSimTwoUsage);
        }
    }

    private static class UsageAdapter extends RecyclerView.Adapter<UsageHolder> {
        private final List<UsageItem> items;

        UsageAdapter(List<UsageItem> items) {
            this.items = items;
        }

        @Override
        public UsageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passes false because RecyclerView attaches the row itself.
            return new UsageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.usage_item, parent, false));
        }

        @Override
        public void onBindViewHolder(UsageHolder holder, int position) {
            UsageItem item = items.get(position);
            Context context = holder.itemView.getContext();
            holder.name.setText(item.getName());
            holder.wifi.setText(line(context, R.string.wifi, item.getWifiReceived(), item.getWifiSent(), item.getWifiTotal()));
            holder.simOne.setText(line(context, R.string.sim_1, item.getSimOneReceived(), item.getSimOneSent(), item.getSimOneTotal()));
            // A single-SIM phone leaves the SIM two figures unset.
            holder.simTwo.setVisibility(item.getSimTwoReceived() == null ? View.GONE : View.VISIBLE);
            holder.simTwo.setText(line(context, R.string.sim_2, item.getSimTwoReceived(), item.getSimTwoSent(), item.getSimTwoTotal()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
