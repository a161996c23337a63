/*
 * Stores featured entries in the default Realm and reads them back as converted model objects.
 * Reads come either as one-off lists or as RxJava observables that emit again whenever the stored
 * results change. The constructor opens one Realm instance that every query and setFeaturedList
 * share, while clearDatabase opens, uses and closes its own. Read errors are printed and become a
 * null return, so callers must handle null. Opening an item is left to subclasses through the two
 * abstract openItem methods.
 */
package br.com.melrario.contextfeatured;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import br.com.melrario.contextfeatured.model.Featured;
import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.FeaturedItemRealm;
import br.com.melrario.contextfeatured.model.FeaturedRealm;
import br.com.melrario.contextfeatured.model.converter.FeaturedRealmConverter;

import com.draroren.content.base.base.BaseFeatured;
import com.draroren.content.base.interfaces.FeaturedInterface;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class FeaturedManager implements FeaturedInterface
{
	/**
	 * Opened once per manager on the constructing thread; Realm instances are confined to the
	 * thread that opened them, so the methods using this field belong on that thread.
	 */
	private Realm realm;

	public FeaturedManager()
	{
		realm = Realm.getDefaultInstance();
	}

	@SuppressWarnings("unchecked")
	@Override
	public BaseFeatured getFeatured(final int id)
	{
		try
		{
			// The first stored entry whose id equals the argument, or null when there is none.
			FeaturedRealm featuredRealm = realm.where(FeaturedRealm.class)
					.equalTo("id", id)
					.findFirst();

			return FeaturedRealmConverter.fromRealm( featuredRealm);
		}
		catch( Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void setFeaturedList(final List featuredList)
	{
		// A null list returns early, so the stored entries stay as they were instead of being
		// wiped.
		if (featuredList == null) return;
		try
		{
			// Deleting both tables and inserting the new list inside one transaction replaces the
			// whole set at once; an exception inside execute cancels the transaction and leaves
			// the old data in place.
			realm.executeTransaction(new Realm.Transaction()
			{
				@Override
				public void execute(Realm realm)
				{
					realm.delete(FeaturedRealm.class);
					realm.delete(FeaturedItemRealm.class);
					realm.copyToRealmOrUpdate(FeaturedRealmConverter.toRealmList(featuredList));
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public List getFeaturedList()
	{
		try
		{
			RealmResults<FeaturedRealm> featuredResults = realm.where(FeaturedRealm.class).findAll();
			return FeaturedRealmConverter.fromRealmList(featuredResults);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Observable<List<Featured>> getFeaturedListObservable()
	{
		// A PublishSubject passes values only to observers subscribed at that moment. The first
		// list is therefore posted to a Handler rather than sent now, which gives the caller time
		// to subscribe to the returned subject.
		final PublishSubject<List<Featured>> subject = PublishSubject.create();
		try
		{
			RealmResults<FeaturedRealm> featuredResults;
			featuredResults = realm.where(FeaturedRealm.class).findAll();
			// Emits the converted list again each time the stored FeaturedRealm results change,
			// for example after setFeaturedList commits.
			featuredResults.addChangeListener(new RealmChangeListener<RealmResults<FeaturedRealm>>()
			{
				@Override
				public void onChange(RealmResults<FeaturedRealm> featuredResults)
				{
					subject.onNext(FeaturedRealmConverter.fromRealmList(featuredResults));
				}
			});
			final RealmResults<FeaturedRealm> finalFeaturedResults = featuredResults;
			// new Handler() binds to the current thread's Looper, so this method needs a thread
			// that has one, such as the main thread.
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					subject.onNext(FeaturedRealmConverter.fromRealmList(finalFeaturedResults));
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			subject.onError(null);
		}
		return subject;
	}


	@Override
	public List getFeaturedListFromSection(int sectionId)
	{
		try
		{
			// Matches entries whose sectionList holds an element whose value equals sectionId.
			RealmResults<FeaturedRealm> featuredResults =
					realm.where(FeaturedRealm.class).equalTo("sectionList.value", sectionId)
							.findAll();
			return FeaturedRealmConverter.fromRealmList(featuredResults);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}


	@Override
	public Observable<List<Featured>> getFeaturedListObservableFromSection(int sectionId)
	{
		final PublishSubject<List<Featured>> subject = PublishSubject.create();
		try
		{

			// Unlike getFeaturedListFromSection, this query also drops entries whose itemList is
			// empty.
			RealmResults<FeaturedRealm> featuredResults = realm.where(FeaturedRealm.class)
					.equalTo("sectionList.value", sectionId)
					.isNotEmpty("itemList")
					.findAll();
			featuredResults.addChangeListener(new RealmChangeListener<RealmResults<FeaturedRealm>>()
			{
				@Override
				public void onChange(RealmResults<FeaturedRealm> featuredResults)
				{
					subject.onNext( FeaturedRealmConverter.fromRealmList(featuredResults));
				}
			});
			final RealmResults<FeaturedRealm> finalFeaturedResults = featuredResults;
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					subject.onNext( FeaturedRealmConverter.fromRealmList(finalFeaturedResults));
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			subject.onError(null);
		}
		return subject;
	}

	@Override
	public void clearDatabase()
	{
		// Uses its own default instance and closes it afterwards, so the shared realm field stays
		// open.
		Realm contentRealm = Realm.getDefaultInstance();
		contentRealm.beginTransaction();
		contentRealm.delete(FeaturedRealm.class);
		contentRealm.delete(FeaturedItemRealm.class);
		contentRealm.commitTransaction();
		contentRealm.close();
	}

	public Realm getRealm()
	{
		return realm;
	}

	public abstract void openItem(Context context, FeaturedItem featuredItem, View viewImage, View viewText);

	public abstract void openItem(Context context, Featured featured, View viewImage, View viewText);

}
