package br.com.draroren.contextcategories;

import android.content.Context;
import android.view.View;

import br.com.draroren.contextcategories.model.Category;
import br.com.draroren.contextcategories.model.CategoryRealm;
import br.com.draroren.contextcategories.model.converter.CategoryRealmConverter;

import com.draroren.content.base.interfaces.CategoryInterface;

import io.realm.Realm;

import java.util.List;

/**
 * Read and write access to the categories kept in the default Realm; subclasses decide how a
 * category is opened.
 */
public abstract class CategoryManager implements CategoryInterface<Category> {

    /**
     * A Realm instance may only be used on the thread that opened it. Every method except
     * clearDatabase therefore has to run on the thread that constructed this manager.
     */
    private Realm realm;

    public CategoryManager() {
        // Opened once, on the constructing thread, and never closed here.
        realm = Realm.getDefaultInstance();
    }

    /**
     * Replaces the stored categories with the given ones; null leaves them untouched, an empty
     * list clears them.
     */
    @Override
    public void setCategories(final List<Category> categories) {
        if (categories == null) return;
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Deleting first removes categories that are missing from the new list. Both
                    // steps share one transaction, so a failure cancels it and leaves the old set
                    // in place.
                    realm.delete(CategoryRealm.class);
                    realm.copyToRealmOrUpdate(CategoryRealmConverter.toRealmList(categories));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The root categories by their order; null on failure. The list is new, so callers may
     * change it.
     */
    @Override
    public List<Category> getCategories() {
        try {
            // Only rows with root true are returned, ascending by order. The strings "root" and
            // "order" must match the field names of CategoryRealm.
            return CategoryRealmConverter.fromRealmList(realm.where(CategoryRealm.class)
                    .equalTo("root", true)
                    .findAll()
                    .sort("order"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any stored category, root or sub-category, or null when none has the id.
     */
    @Override
    public Category getCategory(int id) {
        try {
            // A missing id makes findFirst return null, which fromRealm turns into null.
            return CategoryRealmConverter.fromRealm(realm.where(CategoryRealm.class).equalTo("id", id).findFirst());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void clearDatabase() {
        // A separate instance is opened and closed here, so this does not depend on the shared one.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(CategoryRealm.class);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Subclasses decide how a category opens. sharedView is the view passed on for a
     * shared-element transition, if any.
     */
    public abstract void openItem(Context context, Category category, View view, View sharedView);
}
