/*
 * Shows the purchasable products in a list. onCreateView swaps the empty placeholder for the
 * catalog's product list from AppHelper.getSettings(). The inner adapter reads that list through
 * the fragment's field on every bind and count, so a notification on adapter after a purchase or a
 * price update redraws rows with the current values. Each row is one CheckedTextView holding
 * title, description and price, with a theme-matched check mark on licensed products.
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

import app.billing.AppHelper;
import app.billing.AppPrefs;
import app.license.LicenseManager;

import java.util.ArrayList;
import java.util.List;

import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

/**
 * Purchases tab: the catalog's products with their prices and a check mark on licensed ones.
 * BillingManager.updateAboutList refreshes it through adapter.
 */
public class InAppFragment extends Fragment {
    // Both are set at construction so a refresh before the view exists finds an empty list.
    public List<LicenseManager> purchases = new ArrayList<>();
    public PurchaseAdapter adapter = new PurchaseAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_app, container, false);
        // Reassigned before setAdapter, so the first layout already counts the catalog's products
        // rather than the empty placeholder.
        purchases = AppHelper.getSettings().products;
        RecyclerView recyclerView = view.findViewById(R.id.in_app_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    public class PurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_checked, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; the row's
            // text view is looked up again by id on each bind.
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LicenseManager product = purchases.get(position);
            // The store's price once its details arrived, else the catalog's.
            String price = product.skuDetails != null
                    ? product.skuDetails.b.optString("price")
                    : String.format("%.2f", product.price);

            CheckedTextView checkedText = holder.itemView.findViewById(R.id.checked_text);
            checkedText.setText(product.title + "\n" + product.description + "\n" + price);
            // The else branch clears the drawable because rows are recycled: a row first bound to
            // a licensed product and then reused for an unlicensed one would otherwise keep its
            // check mark.
            if (product.isLicensed())
                checkedText.setCheckMarkDrawable(AppPrefs.isDarkTheme() ? R.drawable.check_dark : R.drawable.check_light);
            else
                checkedText.setCheckMarkDrawable(null);
        }

        @Override
        public int getItemCount() {
            return purchases.size();
        }
    }
}
