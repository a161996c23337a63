/*
 * A list row that shows one category's name in a text view inflated from a layout. The categories
 * adapter uses it for every row except the first. On Android 6.0 (API 23) and older, it also tints
 * the text view's end compound drawable with the text colour when the row is created.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categories;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import br.com.draroren.contextcategories.model.Category;

import com.draroren.content.base.utils.ImageUtil;
import com.draroren.minutocarreira.R;

public class CategoriesItemView extends RelativeLayout {

    protected AppCompatTextView name;

    /**
     * All three constructors end in init(), so the layout is inflated and name is bound whichever
     * constructor is used.
     */
    public CategoriesItemView(Context context) {
        super(context);
        init();
    }

    public CategoriesItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CategoriesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        injectViews(inflate(getContext(), R.layout.layout_categories_item, this));
        // Index 2 of getCompoundDrawablesRelative() is the end drawable. Any exception from the
        // tint is swallowed, so the row still builds when tinting fails.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                ImageUtil.setColorFilter(name.getCompoundDrawablesRelative()[2], ContextCompat.getColor(getContext(), R.color.colorText));
            } catch (Exception ignored) {
            }
        }
    }

    private void injectViews(View inflate) {
        name = inflate.findViewById(R.id.name);
    }

    public void setCategory(Category category) {
        name.setText(category.getName());
    }
}
