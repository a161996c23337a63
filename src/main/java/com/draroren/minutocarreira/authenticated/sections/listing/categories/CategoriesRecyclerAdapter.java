/*
 * Backs the categories list. Position 0 always gets a search view, and every other position gets a
 * CategoriesItemView bound to the Category at the same index. Tapping a category's name asks the
 * shared CategoryManager to open that category. The adapter keeps the list it was given, and
 * refresh replaces that list's contents in place.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categories;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contextcategories.CategoryManager;
import br.com.draroren.contextcategories.model.Category;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.explore.ExploreSearchListView;

import java.util.List;

public class CategoriesRecyclerAdapter extends RecyclerView.Adapter<CategoriesRecyclerAdapter.CategoryViewHolder> {

    private final Fragment fragment;
    private final List<Category> categoryList;

    public CategoriesRecyclerAdapter(Fragment fragment, List<Category> categoryList) {
        this.fragment = fragment;
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new CategoriesRecyclerAdapter.CategoryViewHolder(new ExploreSearchListView(fragment.getContext()));
        }
        return new CategoriesRecyclerAdapter.CategoryViewHolder(new CategoriesItemView(fragment.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriesRecyclerAdapter.CategoryViewHolder holder, int position) {
        holder.bind(categoryList.get(position));
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public void refresh(List<Category> categories) {
        categoryList.clear();
        categoryList.addAll(categories);
        // notifyDataSetChanged rebinds every row, because no per-item changes are tracked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position uses view type 0, which onCreateViewHolder maps to the search
        // view. All other positions return 2 and get a category row.
        if (position == 0) {
            return 0;
        } else {
            return 2;
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CategoryViewHolder(View inflate) {
            super(inflate);
        }

        public void bind(Category category) {
            // The sentinel search entry has id -1, so this check skips it. The cast to
            // CategoriesItemView therefore runs only for category rows.
            if (category.getId() >= 0) {
                ((CategoriesItemView) itemView).setCategory(category);
                itemView.findViewById(R.id.name).setOnClickListener(view -> ((CategoryManager) ContextInfo.getInstance().getCategoryManager()
                        ).openItem(fragment.getContext(), category, null, null));
            }
        }
    }

}
