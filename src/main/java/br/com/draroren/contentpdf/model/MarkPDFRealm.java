/*
 * Stored form of a page mark, with id as the Realm primary key. Public accessors go through the
 * realmGet$/realmSet$ methods, so a RealmObjectProxy subclass can override them to read and write
 * the stored row. On a plain instance they use the fields directly.
 */
package br.com.draroren.contentpdf.model;

import io.realm.MarkPDFRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

@SuppressWarnings({"unused", "WeakerAccess"})
public class MarkPDFRealm extends RealmObject implements MarkPDFRealmRealmProxyInterface {

    // Field-name strings used in queries; each must equal the name of the field it filters on.
    static final String ID = "id";
    static final String CONTENT_ID = "contentId";
    static final String PAGE_NUMBER = "pageNumber";

	@PrimaryKey
	private int id;
	private int contentId;
	private int pageNumber;

    // When the instance is a proxy subclass, lets it set up its object context at construction.
    public MarkPDFRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getContentId() {
        return realmGet$contentId();
    }

    public void setContentId(int contentId) {
        realmSet$contentId(contentId);
    }

    public int getPageNumber() {
        return realmGet$pageNumber();
    }

    public void setPageNumber(int pageNumber) {
        realmSet$pageNumber(pageNumber);
    }

    @Override
    public int realmGet$contentId() {
        return contentId;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$pageNumber() {
        return pageNumber;
    }

    @Override
    public void realmSet$contentId(int contentId) {
        this.contentId = contentId;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$pageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
