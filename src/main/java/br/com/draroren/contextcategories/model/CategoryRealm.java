/*
 * Realm row for one category, filled and read through its setters and getters by
 * CategoryRealmConverter. CategoryManager refers to the fields "root", "id" and "order" by name in
 * its queries, so renaming them breaks those queries without a compile error.
 */
package br.com.draroren.contextcategories.model;

import com.draroren.content.base.database.IntRealm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored form of Category; id is the primary key. Sub-categories are links to their own rows.
 */
public class CategoryRealm extends RealmObject {

    /**
     * copyToRealmOrUpdate in CategoryManager relies on this key, so a row whose id already exists
     * is replaced instead of stored twice.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String description;
    private String image;
    private int order;
    /**
     * Only rows with this set come back from getCategories; sub-categories are reached through
     * their parent's list or by id.
     */
    private boolean root;
    private RealmList<IntRealm> sectionList;
    private RealmList<CategoryRealm> subCategories;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public CategoryRealm() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public RealmList<IntRealm> getSectionList() {
        return sectionList;
    }

    public void setSectionList(RealmList<IntRealm> sectionList) {
        this.sectionList = sectionList;
    }

    public RealmList<CategoryRealm> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(RealmList<CategoryRealm> subCategories) {
        this.subCategories = subCategories;
    }
}
