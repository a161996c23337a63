package com.draroren.minutocarreira.authenticated.sections;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.interfaces.OnFragmentShowListener;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.DrarorenB2cApplication;
import com.draroren.minutocarreira.authenticated.sections.functions.Render;
import com.draroren.minutocarreira.authenticated.sections.functions.Supplier;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.SpaceItemDecoration;
import com.draroren.minutocarreira.utils.TaskExecutor;
import com.draroren.minutocarreira.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * Tabbed list screen: subclasses supply filters, fetching and rendering, and this class handles
 * loading, refresh and error states.
 */
public abstract class AbstractListingFragment<T> extends Fragment {

	public static final String TARGET_SECTION_ID = "sectionId";

	protected ViewPager pages;
	protected SwipeRefreshLayout refresh;
	private List<T> contents;
	private FilteredContentListingPagerAdapter<T> pagesAdapter;
	protected TabLayout tabs;
	/**
	 * Cleared and set to null in onDestroy, so later calls to getHandler() return null.
	 */
	private Handler handler = new Handler();
	protected int sectionId;
	protected RelativeLayout networkError;
	protected ImageView iconConnection;
	protected TextView textConnection;
	protected TextView textTitle;
	protected Button tryAgain;

	/**
	 * Becomes true after the first success or error; before that, refreshUI always loads.
	 */
	private boolean hasCalled = false;

	protected OnFragmentShowListener fragmentListener;

	/**
	 * Esconde as abas, as páginas e o erro de rede quando não há pull to refresh.
	 */
	public void initialize() {
		if (!shouldPullToRefresh()) {
			tabs.setVisibility(View.GONE);
			pages.setVisibility(View.GONE);
			networkError.setVisibility(View.GONE);
		}
	}

	/**
	 * En este método se harían las interacciones definidas con las vistas.
	 */
	protected void init() {
		// Not attached yet, so there are no views to wire.
		if (this.getActivity() == null) {
			return;
		}

		// The listener is set in onAttach; retry every 100 ms until it is there instead of running
		// init early.
		if (this.fragmentListener == null) {
			handler.postDelayed(this::init, 100);
			return;
		}

		tryAgain.setOnClickListener(view -> {
			networkError.setVisibility(View.GONE);
			loadList();
		});

		refreshUI();
	}

	private void refreshUI() {
		refresh.setEnabled(shouldPullToRefresh());
		// The first load always runs; later resumes reload only if the list is not already
		// refreshing and the subclass allows it.
		if (!hasCalled) {
			setupTextStyleInTabs();
			loadList();
		} else if ((hasCalled) && (refresh != null) && !refresh.isRefreshing() && shouldReloadOnResume()) {
			loadList();
		}
	}

	protected boolean shouldReloadOnResume() {
		return true;
	}

	/**
	 * Responsável por disparar o load quando a página estiver visível para o
	 * usuário.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.init();
	}

	/**
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Infla o layout
		final View view = inflater.inflate(getLayout(), container, false);
		// Get main menu extras
		this.injectExtras();
		// Obtém todas as referências aos objetos na tela
		this.injectViews(view);
		// Inicializando informações default
		this.initialize();
		// Configura as abas e tabelas
		this.loadTabs();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		DrarorenB2cApplication.getInstance().getBus().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		DrarorenB2cApplication.getInstance().getBus().unregister(this);
	}

	protected int getLayout() {
		return R.layout.fragment_list_with_tabs;
	}

	/**
	 * Obtém o id da seção do fragmento no bundle
	 *
	 */
	protected void injectExtras() {
		Bundle args = getArguments();

		// sectionId stays 0 when the argument is missing.
		if ((args != null) && (args.containsKey(TARGET_SECTION_ID))) {
			this.sectionId = args.getInt(TARGET_SECTION_ID);
		}
	}

	/**
	 * Mapeia os componentes na tela
	 *
	 * @param view
	 */
	protected void injectViews(final View view) {
		tabs = (TabLayout) view.findViewById(R.id.tabs);
		refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		pages = (ViewPager) view.findViewById(R.id.pages);
		networkError = (RelativeLayout) view.findViewById(R.id.network_error);
		tryAgain = (Button) view.findViewById(R.id.try_again);
		iconConnection = (ImageView) view.findViewById(R.id.icon_connection);
		textConnection = (TextView) view.findViewById(R.id.text_connection);
		textTitle = (TextView) view.findViewById(R.id.text_connection_title);
	}

	/**
	 * Criando implementação da classe no fragment como referencia em um listener
	 *
	 * @see Fragment#onAttach(Activity)
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnFragmentShowListener; any other host fails fast here.
		try {
			fragmentListener = (OnFragmentShowListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentShowListener");
		}
	}

	/**
	 * Newer entry point; it repeats the check because either overload may be the one invoked.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		try {
			fragmentListener = (OnFragmentShowListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentShowListener");
		}
	}

	protected void loadTabs() {
		setupRefresher();
		setupEmptyView();
		pagesAdapter = new FilteredContentListingPagerAdapter<>(this.getListingFragmentManager(),
				this.filters(),
				this.getContentsSupplier(),
				this.getContentsRender(),
				this.decoration());
		pages.setAdapter(pagesAdapter);
		// Keeps up to five pages on each side alive, so switching tabs does not rebuild their
		// lists.
		pages.setOffscreenPageLimit(5);
		// Must come after setAdapter so the tabs get their titles from the adapter.
		tabs.setupWithViewPager(pages);
	}

	private void setupErrorView() {
		iconConnection.setImageResource(connectionErrorImageResource());
		textConnection.setText(connectionErrorMessage());
		textTitle.setText(R.string.section_connection_error_title);
	}

	private void setupEmptyView() {
		iconConnection.setImageResource(connectionErrorImageResource());
		textConnection.setText(connectionErrorMessage());
	}

	private void setupRefresher() {
		refresh.setOnRefreshListener(this::loadList);
	}

	private void setupTextStyleInTabs() {
		tabs.setVisibility(View.GONE);
	}

	/**
	 * Método irá realizar o inicio do load dos dados
	 */
	protected void loadList() {
		this.beforeLoad();
		// Lists without pull to refresh keep their current views and show no spinner.
		if (shouldPullToRefresh()) {
			tabs.setVisibility(View.GONE);
			pages.setVisibility(View.GONE);
			networkError.setVisibility(View.GONE);
			// Posted so the spinner starts after layout; calling it directly may not show it.
			getHandler().post(() -> refresh.setRefreshing(true));
		}
		this.renderList();
	}

	/**
	 * Método irá ordenar o fetch de conteúdo usando uma thread background.
	 */
	public void renderList() {
		// The background task only hops back to the UI thread, so fetchContents itself is
		// subscribed on the UI thread.
		TaskExecutor.runInBackground(this::fetchAndTreatContents);
	}

	/**
	 * Método irá buscar o conteúdo e tratá-lo.
	 */
	@SuppressWarnings({ "unchecked" })
	protected void fetchAndTreatContents() {
		if (this.getActivity() == null) {
			return;
		}

		// Checked again because the fragment may have detached while the task was queued.
		this.getActivity().runOnUiThread(
			() -> this.fetchContents().subscribe(this.onSubscribe(), this.onError()));
	}

	/**
	 * Método irá esconder o loader.
	 */
	protected void hideLoading() {
		if (this.getActivity() == null) {
			return;
		}

		this.getActivity().runOnUiThread(() -> {
			if (refresh != null) {
				refresh.setRefreshing(false);
			}
		});
	}

	/**
	 * Método irá tratar o objeto retornado pelo subscribe quando a chamada de
	 * conteúdo foi realizada com sucesso.
	 *
	 * @param contents
	 */
	protected void onSubscribe(final List<T> contents) {
		if (this.getActivity() == null) {
			return;
		}

		// Results that arrive after detaching or while the activity is finishing are dropped.
		if (this.isAdded() && !this.getActivity().isFinishing()) {

			// Null means failure: only a toast is shown and hasCalled stays false, so the next
			// resume retries as a first load.
			if (contents == null) {
				hideLoading();
				Toast.makeText(this.getActivity(), connectionErrorMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			hasCalled = true;
			hideLoading();
			this.contents = contents;
			if (this.shouldShowTabs()) {
				tabs.setVisibility(View.VISIBLE);
			}
			pages.setVisibility(View.VISIBLE);

			// The adapter reads the new list through the supplier, so contents must be assigned
			// first.
			pagesAdapter.loadContents();
		}
	}

	/**
	 * Método implementado para exibir os conteúdos decodificados
	 */
	protected abstract void showContents(List<T> contents, RecyclerView recyclerView, FilteredPage page);

	/**
	 * Método implementado para retornar os filtros de cada aba.
	 *
	 * @return
	 */
	protected abstract List<FilteredPage<T>> filters();

	/**
	 * Método poderá irá definir na implementação se deve-se mostrar ou não a
	 * barra de navegação entre as tabs.
	 *
	 * @return
	 */
	protected abstract boolean shouldShowTabs();

	/**
	 * Método implementado que irá tratar a decodificação do conteúdo retornado para
	 * a lista.
	 *
	 * @return
	 */
	protected abstract Observable<List<T>> fetchContents();

	/**
	 * Método irá retornar o Action que irá tratar o conteúdo fetchado.
	 */
	protected Action1<List<T>> onSubscribe() {
		return this::onSubscribe;
	}

	private void showNetworkError() {
		setupErrorView();
		UiUtils.setCustomButtonShape(tryAgain,
				ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
				AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor()),
				(int) getResources().getDimension(R.dimen.default_corner));
		networkError.setVisibility(View.VISIBLE);
		pages.setVisibility(View.GONE);
	}

	/**
	 * Método irá tratar o erro ao obter o conteúdo.
	 *
	 * @param error
	 */
	protected void onError(final Throwable error) {
		// Unlike onSubscribe, getActivity() is not checked for null before use here.
		if (this.isAdded() && !this.getActivity().isFinishing()) {

			// Any error counts as a completed load, so a later resume reloads only if
			// shouldReloadOnResume allows it.
			hasCalled = true;
			hideLoading();

			if (error == null) {
				Toast.makeText(this.getActivity(), connectionErrorMessage(), Toast.LENGTH_SHORT).show();
			} else if (error instanceof NetworkErrorException) {
				showNetworkError();
			} else if (!this.handleError(error)) {
				// An empty list renders empty pages instead of keeping the previous contents.
				this.contents = new ArrayList<>();
				if (this.shouldShowTabs()) {
					tabs.setVisibility(View.GONE);
				}
				pages.setVisibility(View.VISIBLE);

				pagesAdapter.loadContents();
			}
		}
	}

	/**
	 * Método irá retornar o Action que irá tratar o erro ao obter o conteúdo.
	 */
	protected Action1<Throwable> onError() {
		return this::onError;
	}

	/**
	 * Método irá definir qual o comportamento da lista ao ter um erro.
	 *
	 * @param error
	 * @return
	 */
	public boolean handleError(final Throwable error) {
		return false;
	}

	/**
	 * DO NOT REMOVE! Subscribe of bus in handleSyncCompleted
	 *
	 * @param event
	 */
	@Subscribe
	protected abstract void onSyncCompleted(final SyncEvent event);

	public Handler getHandler() {
		return handler;
	}

	public FragmentManager getListingFragmentManager() {
		return getChildFragmentManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Método irá retornar o Supplier do conteúdo que foi retornado.
	 *
	 * @return
	 */
	private Supplier<T> getContentsSupplier() {
		// Read lazily, so the adapter always sees the latest contents, which are null before the
		// first load.
		return () -> AbstractListingFragment.this.contents;
	}

	/**
	 * Método irá retornar o Render do conteúdo que foi retornado.
	 *
	 * @return
	 */
	private Render<T> getContentsRender() {
		return this::showContents;
	}

	protected void beforeLoad() {
		/* DO NOTHING */
	}

	protected String connectionErrorMessage() {
		return getString(R.string.error_no_internet);
	}

	/**
	 * Define o resource id para a imagem de conexão com problema.
	 *
	 * @return
	 */
	protected int connectionErrorImageResource() {
		return R.drawable.placeholder_sem_conexao;
	}

	protected boolean shouldReloadOnUserVisible() {
		return false;
	}

	protected abstract boolean shouldPullToRefresh();

	/**
	 * Define o decoration utilizado no layout de listagem.
	 *
	 */
	protected RecyclerView.ItemDecoration decoration() {
		TypedValue typedValue = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
		// Top spacing is the theme's action bar height plus an extra margin, so the first item is
		// not hidden under the toolbar.
		int actionBarSize = getResources().getDimensionPixelSize(typedValue.resourceId) + getResources().getDimensionPixelSize(R.dimen.decoration_space_plus);
		int bannerMarginTop = getResources().getDimensionPixelSize(R.dimen.decoration_banner_header_margin_top);
		return new SpaceItemDecoration(actionBarSize, bannerMarginTop);
	}

	protected void handleSyncCompleted(final SyncEvent event) {
		if (this.getActivity() != null) {
			// Waits 1 s after sync, then refreshes only if still added; a failed sync changes
			// nothing.
			this.getHandler().postDelayed(() -> {
				if (!isAdded()) {
					return;
				}

				if (event.isOk()) {
					refreshUI();
				}
			}, 1000);
		}
	}

	public int getSectionId() {
		return sectionId;
	}
}
