/*
 * Lists the tasks and periodicals of one section, grouped under headers by the kind of content
 * they hold. fetchContents reads Realm, splits the tasks into courses, ebooks, audiobooks and
 * magazines, and emits the non-empty groups. showContents then puts these groups in a
 * ContentListRecyclerAdapter, creating it once and refreshing it afterwards. The flags below make
 * the list reload on resume and when it becomes visible, with no tabs and no pull to refresh. Sync
 * events from the Otto bus are passed on to the base class.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.content;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.ContentPDF;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.contentaudio.ContentAudio;
import com.draroren.contentsync.SyncEvent;
import com.draroren.epublib.ContentEpub;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.sections.AbstractListingFragment;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;
import com.draroren.minutocarreira.custom.TitleUtils;
import com.draroren.minutocarreira.initializer.content.CarreiraContentModel;
import com.draroren.minutocarreira.initializer.content.CarreiraContentRealm;
import com.draroren.minutocarreira.initializer.content.CarreiraContentRealmConverter;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ContentListFragment extends AbstractListingFragment<ContentTaskWithHeader> {

	/**
	 * The section id goes into the arguments under the key sectionId. In the query below, a value
	 * of 0 means no section filter.
	 */
	public static ContentListFragment newInstance(int sectionId) {
		ContentListFragment fragment = new ContentListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("sectionId", sectionId);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after the base view is built, so the status bar takes the color from TitleUtils
		// each time the view is created.
		applyTheme();
		return result;
	}

	private void applyTheme() {
		getActivity().getWindow().setStatusBarColor(TitleUtils.getStatusBarColor(getContext()));
	}

	@Override
	protected void showContents(List<ContentTaskWithHeader> contents, RecyclerView recyclerView, FilteredPage filteredPage) {
		// The first result creates the adapter and layout manager, and later results reuse the
		// adapter through refresh so the list updates in place. The host activity must be a
		// BaseActivity, because the three colors are read from it.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setLayoutManager(new LinearLayoutManager(fragmentListener.getActivity()));
			recyclerView.setHasFixedSize(true);
			recyclerView.setAdapter(
					new ContentListRecyclerAdapter(ContentListFragment.this, contents,
							((BaseActivity) getActivity()).getPrimaryColor(),
							((BaseActivity) getActivity()).getSecondaryColor(),
							((BaseActivity) getActivity()).getTertiaryColor(),
							sectionId));
		}
		else {
			((ContentListRecyclerAdapter)recyclerView.getAdapter()).refresh(contents);
		}
	}

	@Override
	protected List<FilteredPage<ContentTaskWithHeader>> filters() {
		List<FilteredPage<ContentTaskWithHeader>> result = new ArrayList<>();
		// A single page that accepts every item, so all groups are shown together, with the empty
		// image and message below.
		result.add(new FilteredPage("Todos", "", o -> true, emptyImageResource(), emptyMessage()));

		return result;
	}

	@Override
	protected boolean shouldReloadOnResume() {
		return true;
	}

	@Override
	protected boolean shouldPullToRefresh() {
		return false;
	}

	@Override
	protected boolean shouldShowTabs() {
		return false;
	}

	@Override
	protected boolean shouldReloadOnUserVisible() {
		return true;
	}

	@Override
	protected Observable<List<ContentTaskWithHeader>> fetchContents() {
		return getContentsObservableFromSection();
	}

	public CarreiraContentModel getContentManager() {
		// Casts the shared content manager, which must be a CarreiraContentModel for the Realm
		// access below.
		return (CarreiraContentModel) ContextInfo.getInstance().getContentManager();
	}

	private Observable<List<ContentTaskWithHeader>> getContentsObservableFromSection() {
		// A PublishSubject does not replay. The results are therefore posted to the looper below,
		// so they arrive after the caller has subscribed to the returned subject.
		PublishSubject<List<ContentTaskWithHeader>> objectPublishSubject = PublishSubject.create();

		try {
			Realm realm = getContentManager().getRealm();

			List<String> types = new ArrayList<>();

			types.add("TASK");
			types.add("PERIODICAL");

			// Only records whose type is TASK or PERIODICAL are read.
			RealmQuery<CarreiraContentRealm> contentQuery = realm.where(CarreiraContentRealm.class).in("type", types.toArray(new String[types.size()]));
			if (sectionId != 0) {
				// Keeps only the records whose sectionList holds this id.
				contentQuery.equalTo("sectionList.value", sectionId);
			}
			// Sorted by status and then by order, both ascending, and this order is kept inside
			// each group.
			List<ContentTask> contentTasks =
					CarreiraContentRealmConverter.fromRealmList(contentQuery.findAll().sort(new String[]{"status", "order"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING}));

			if (contentTasks != null) {
				List<ContentTaskWithHeader> headers = new ArrayList<>();
				// Each group starts empty and is filled in the loop below.
				ContentTaskWithHeader courses = new ContentTaskWithHeader(getContext().getString(R.string.courses), new ArrayList<>());
				ContentTaskWithHeader epubs = new ContentTaskWithHeader(getContext().getString(R.string.ebooks), new ArrayList<>());
				ContentTaskWithHeader audio = new ContentTaskWithHeader(getContext().getString(R.string.audiobooks), new ArrayList<>());
				ContentTaskWithHeader pdf = new ContentTaskWithHeader(getContext().getString(R.string.magazines), new ArrayList<>());

				for (ContentTask contentTask : contentTasks) {
					List<Content> items = ContentTask.getItems(contentTask);
					// Tasks with several items are grouped by their first item: audio goes to
					// audiobooks and anything else goes to courses. For example, three items
					// starting with an epub make a course. A single item goes to ebooks, magazines
					// or audiobooks by its type, and a single item of any other type is left out.
					if (items.size() > 1) {
						if (items.get(0) instanceof ContentAudio) {
							audio.getContentTaskList().add(contentTask);
						} else {
							courses.getContentTaskList().add(contentTask);
						}
					} else if (!items.isEmpty()) {
						// A task with no items is skipped, so the rest of the load still shows.
						if (items.get(0) instanceof ContentEpub) {
							epubs.getContentTaskList().add(contentTask);
						} else if (items.get(0) instanceof ContentPDF) {
							pdf.getContentTaskList().add(contentTask);
						} else if (items.get(0) instanceof ContentAudio) {
							audio.getContentTaskList().add(contentTask);
						}
					}
				}

				// Groups are added in a fixed order (courses, ebooks, audiobooks, magazines), and
				// an empty group gets no header.
				if (!courses.getContentTaskList().isEmpty()) {
					headers.add(courses);
				}
				if (!epubs.getContentTaskList().isEmpty()) {
					headers.add(epubs);
				}
				if (!audio.getContentTaskList().isEmpty()) {
					headers.add(audio);
				}
				if (!pdf.getContentTaskList().isEmpty()) {
					headers.add(pdf);
				}

				// new Handler() binds to the calling thread's looper, so this method must be
				// called on a thread that has one.
				new Handler().post(() -> objectPublishSubject.onNext(headers));
			}
			else {
				// A null list from the converter is emitted as null rather than as an empty list.
				new Handler().post(() -> objectPublishSubject.onNext(null));
			}
		} catch (Exception e) {
			e.printStackTrace();
			objectPublishSubject.onError(null);
		}

		return objectPublishSubject;
	}

	protected String emptyMessage() {
		return getString(R.string.default_no_content_found_error);
	}

	@Override
	@Subscribe
	public void onSyncCompleted(SyncEvent event) {
		// The @Subscribe annotation lets the Otto bus deliver sync events here, and they are
		// handed to the base class.
		handleSyncCompleted(event);
	}

	protected int emptyImageResource() {
		return com.draroren.minutocarreira.R.drawable.placeholder_estante_vazia;
	}

	@Override
	protected int getLayout() {
		return com.draroren.minutocarreira.R.layout.fragment_contents;
	}
}
