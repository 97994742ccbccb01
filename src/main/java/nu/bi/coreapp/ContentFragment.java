/*
 * Shows one page of server-described content inside the host activity. The page URL comes from the
 * fragment arguments, and loadContent either builds a bookmark list from local preferences or
 * fetches XML over HTTP and parses it into an Article. setContent stores that Article and hands it
 * to addViews, which inflates one view per child element into the fragment layout. The stored
 * content outlives the view, so onActivityCreated redraws it without refetching, while
 * clearContent nulls it to force a new load. Tab pages are nested ContentFragment instances whose
 * tracking and list refresh are driven by the parent's page-change listener.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import binumobile.binuapp.R;

import nu.bi.binuproxy.BinuTracker;
import nu.bi.binuproxy.NavigationEvent;
import nu.bi.binuproxy.http.ErrorHttpGet;
import nu.bi.binuproxy.config.ProxyMode;
import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.nodes.AnalyticsNode;
import nu.bi.coreapp.nodes.Article;
import nu.bi.coreapp.nodes.BookmarkNode;
import nu.bi.coreapp.nodes.ContentCard;
import nu.bi.coreapp.nodes.ImageNode;
import nu.bi.coreapp.nodes.ItemNode;
import nu.bi.coreapp.nodes.LinkNode;
import nu.bi.coreapp.nodes.ListNode;
import nu.bi.coreapp.nodes.MarkdownNode;
import nu.bi.coreapp.nodes.MenuItemNode;
import nu.bi.coreapp.nodes.ShareNode;
import nu.bi.coreapp.nodes.TabsNode;
import nu.bi.coreapp.nodes.WebviewNode;
import nu.bi.coreapp.style.ListStyle;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.style.TabsStyle;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.XmlParser;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Response;

public final class ContentFragment extends Fragment {
	/**
	 * Looked up in the activity's decor view, not in this fragment's layout; it is shown again on
	 * view creation and on each tab change by resetting its translation.
	 */
	BottomNavigationView bottomNav;
	private AppBarLayout appBar;
	/**
	 * Page address taken from the "clickUrl" argument; the parent's tab listener compares it
	 * case-insensitively with a tab's clickUrl to find the matching child page.
	 */
	String url;
	/**
	 * The loaded Article, declared as Element; it is null until a response arrives or after
	 * clearContent, and onActivityCreated checks it to choose between fetching and redrawing.
	 */
	Element content;
	private String title;
	private boolean overrideTitle = false;
	private boolean showDefault = false;
	SwipeRefreshLayout swipeRefresh;
	/**
	 * Selected tab index, where -1 means none chosen; it is overwritten from the "position"
	 * argument when tabs are built and by onPageSelected.
	 */
	int position = -1;
	/**
	 * Inflated root of this fragment; onDestroyView nulls it, and setContent reads that as "no
	 * views can be built now".
	 */
	private View fragmentView;
	/**
	 * Set when a webview child reports the native proxy mode, so that onDestroyView clears the
	 * process-wide proxy system properties.
	 */
	private boolean usingProxy;

	/**
	 * Stores the URL under "clickUrl" with overrideTitle false; callers that want the page title
	 * in the action bar or a default tab change "overrideTitle", "showDefault" and "position" in
	 * the returned bundle afterwards, as the image click listeners do.
	 */
	public static ContentFragment newInstance(String clickUrl) {
		Bundle args = new Bundle();
		args.putString("clickUrl", clickUrl);
		args.putBoolean("overrideTitle", false);
		ContentFragment fragment = new ContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = this.getArguments();
		// Missing keys fall back to false; without a bundle url stays null, and loadContent then
		// returns at once.
		if (this.getArguments() != null) {
			url = arguments.getString("clickUrl");
			showDefault = this.getArguments().getBoolean("showDefault", false);
			overrideTitle = this.getArguments().getBoolean("overrideTitle", false);
		}
		// Needed so onCreateOptionsMenu is called and the share and bookmark items can be added.
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with attachToRoot false because the fragment manager attaches the returned
		// view.
		View view = inflater.inflate(R.layout.fragment_content, container, false);
		// App bar, refresh layout and bottom navigation belong to the activity layout, so they are
		// found from the window's decor view.
		View rootView = getActivity().getWindow().getDecorView();
		appBar = rootView.findViewById(R.id.appBar);
		swipeRefresh = rootView.findViewById(R.id.swiperefresh_widget);
		bottomNav = rootView.findViewById(R.id.bottom_nav);
		bottomNav.animate().translationY(0);
		fragmentView = view;
		// Restores the toolbar scroll flags, since a webview page sets them to 0 and the next
		// content page must put them back.
		setScrollFlags(21);

		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) {
			if (appBar != null) {
				appBar.setEnabled(true);
				appBar.setActivated(true);
				appBar.setExpanded(true);
			}
		}
		// Reset on every view creation; only a webview child in addViews turns it back on.
		usingProxy = false;
		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppCompatActivity activity = (AppCompatActivity) this.getActivity();
		if (activity != null) {
			if (appBar != null) {
				appBar.setEnabled(true);
				appBar.setExpanded(true);
				appBar.requestLayout();
			}
		}
		swipeRefresh.setEnabled(true);
		// First creation fetches the page. When the view is recreated, for example on return from
		// the back stack, the stored article is redrawn with reload true and no network call.
		if (content == null) {
			loadContent(url, false);
		} else {
			// The cast holds because content is only assigned an Article by setContent, or null by
			// clearContent.
			Article article = (Article) content;
			if(activity != null){
				activity.invalidateOptionsMenu();
				title = article.title;
				if (overrideTitle && title != null && !title.isEmpty()) {
					activity.setTitle(title);
				}
			}
			addViews(getContext(), article, true);
		}
		// On pull to refresh, a page inside a ViewPager asks the parent adapter to rebuild its
		// pages; any other page refetches its own URL. The spinner is stopped at once in both
		// branches, not when the response arrives.
		swipeRefresh.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						View view = ContentFragment.this.getView();
						if (view != null && view.getParent() instanceof ViewPager) {
							((ViewPager) view.getParent()).getAdapter().notifyDataSetChanged();
						} else {
							loadContent(url, true);
						}
						swipeRefresh.setRefreshing(false);
					}
				}
		);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only a loaded document adds items; setContent calls invalidateOptionsMenu so this runs
		// again once the article is there.
		if (content != null && content.kind == Element.ElementType.DOC) {
			Article article = (Article) content;
			ShareNode shareNode = article.getShare();
			Context context = this.getContext();
			MenuHelper.addShareItem(context, menu, shareNode);
			// A bookmark node exists only when the article is not expanded and bookmarkIndex
			// points into its children.
			BookmarkNode bookmarkNode = !article.expanded && article.bookmarkIndex >= 0 ? (BookmarkNode) article.children.get(article.bookmarkIndex) : null;
			MenuAction fav = MenuAction.BOOKMARK;
			int itemId = fav.id;
			if (bookmarkNode == null) {
				// Removing the item drops a bookmark icon left over from a page without a bookmark
				// node.
				menu.removeItem(itemId);
			} else {
				String url = bookmarkNode.key;
				Uri uri = Uri.parse(url).normalizeScheme();
				String query = uri.getQuery();
				// The stored key is the bookmark key plus a binuTag parameter holding days, added
				// unless the query already has one; with days 7, "/page" becomes "/page?binuTag=7"
				// and "/page?p=1" becomes "/page?p=1&binuTag=7".
				if (query == null || !query.contains("binuTag")) {
					url = url + (uri.getQuery() == null ? "?" : "&") + "binuTag=" + bookmarkNode.days;
				}
				SharedPreferences preferences = context.getSharedPreferences(fav.prefsName, Context.MODE_PRIVATE);
				// Whether that exact key is in the bookmark preferences decides the active or
				// inactive icon and what the click handler does.
				boolean bookmarked = preferences.contains(url);
				MenuItem menuItem = menu.findItem(itemId);
				// An item already in the menu is left as it is; only a newly added item gets the
				// icon and click handler computed here.
				if (menuItem == null) {
					menuItem = menu.add(0, itemId, 31, "Bookmark");
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(AppUtil.tintDrawable(context, bookmarked ? fav.activeIcon : fav.inactiveIcon, AppConfig.settings.actionBarIconColor));
					final String finalUrl = url;
					final BookmarkNode finalBookmarkNode = bookmarkNode;
					menuItem.setOnMenuItemClickListener(MenuHelper.handler(bookmarked, preferences, finalUrl, context, fav, finalBookmarkNode));
				}
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}

	/**
	 * The bookmark pseudo-URL is served synchronously from local preferences; any other URL is
	 * fetched asynchronously and the result arrives in onSuccess. A null or empty URL does
	 * nothing, and reload is passed through to addViews.
	 */
	private void loadContent(String url, final boolean reload) {
		if (url == null || url.isEmpty())
			return;
		if (url.equals(MenuAction.BOOKMARK.url)) {
			Context context = this.getContext();
			SharedPreferences preferences = context.getSharedPreferences(MenuAction.BOOKMARK.prefsName, Context.MODE_PRIVATE);
			ArrayList<Element> items = new ArrayList<>();
			Map<String, ?> urls = preferences.getAll();
			// Each preference key is a bookmarked URL whose string set is handed to BookmarkNode,
			// which supplies the title, thumbnail and key. Each entry yields one list item, with
			// the image first when a thumbnail exists.
			for (String key : urls.keySet()) {
				Set<String> values = preferences.getStringSet(key, null);
				BookmarkNode bookmarkNode = new BookmarkNode(key, values);
				ArrayList<Element> children = new ArrayList<>();
				if (bookmarkNode.thumbUrl != null) children.add(new ImageNode(bookmarkNode.thumbUrl));
				MarkdownNode markdownNode = new MarkdownNode(bookmarkNode.title, "bookmark_listmd");
				markdownNode.weight = 66;
				children.add(markdownNode);
				items.add(new ItemNode(children, bookmarkNode.key, "fav_r"));
			}
			// With no bookmarks nothing is set, so content keeps its previous value and no views
			// are built.
			if (!items.isEmpty()) {
				ListNode listNode = new ListNode(getResources().getString(R.string.menu_bookmark_title), items);
				setContent(new Article(listNode), false);
			}
			return;
		}
		// The request URL is the page URL with extra list values appended by AppUtil.
		Uri uri = AppUtil.appendListValues(getContext(), url);
		uri.toString();
		new ErrorHttpGet(uri.toString()) {
			@Override
			public void onSuccess(Response<ResponseBody> body, String response) {
				XmlParser parser = new XmlParser();
				Element element = null;
				try {
					element = (Element) parser.parse(new StringReader(response));
				} catch (IOException e) {
					Log.e("ContentFragment", "onSuccess: " + url, e);
				} catch (XmlPullParserException e) {
					AppUtil.logXmlPullError(e, url);
				}
				Article doc;
				// Anything other than a parsed DOC root becomes an article showing the configured
				// error text, so setContent still runs and the page is not left blank.
				if (element == null || element.kind != Element.ElementType.DOC) {
					doc = new Article(AppConfig.settings.contentErrorText);
				} else {
					doc = new Article(element, url);
				}
				setContent(doc, reload);
			}

		};
	}

	private void setContent(Article article, boolean reload) {
		content = article;
		// Copies this fragment's URL into the article; the bookmark swipe check in addViews reads
		// it back from content.
		article.url = this.url;
		title = article.title;
		String tabId = article.segmentId;
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		// When the fragment is detached or its view is gone (a page that was left before its
		// response came), content is kept but no views are built. It is rebuilt later from the
		// stored content.
		if (activity != null && fragmentView != null) {
			activity.invalidateOptionsMenu();
			if (overrideTitle && title != null && !title.isEmpty()) {
				activity.setTitle(title);
			}
			addViews(getContext(), article, reload);
		}
	}

	/**
	 * Clears the container and reports a navigation when this fragment's menu is visible and
	 * shouldTrack agrees. It then walks the document children in order and inflates one view per
	 * child. Most views are inflated detached and added after the switch; tabs inflate attached.
	 * Reload matters only for cards.
	 */
	private void addViews(Context context, Article doc, boolean reload) {
		ViewGroup fragView = fragmentView.findViewById(R.id.content_fragment);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Removes the views of any earlier draw so that a redraw does not duplicate content.
		fragView.removeAllViewsInLayout();
		// Pages inside a pager are also reported by the parent's onPageSelected, which applies the
		// same visibility and shouldTrack checks.
		if (isMenuVisible() && shouldTrack(doc)) {
			SessionManager.onNavigate(getContext(), url, doc.title);
			// A video ad is shown when the URL carries the query parameter named by the binuvid
			// string resource.
			if (Uri.parse(url).getQueryParameter(getActivity().getResources().getString(R.string.binuvid)) != null) {
				VideoAdHelper.showVideoAd(getActivity());
			}
		}
		// Unless the document marks its primary content as already added, children go into a
		// scrolling linear layout inflated into the container, and fragView switches to that inner
		// layout.
		if(!doc.primaryAdded) {
			View view = View.inflate(context, R.layout.fragment_scroll, fragView);
			fragView = view.findViewById(R.id.content_linear);
		}
		long startTime = System.currentTimeMillis();
		for (final Element container : doc.children) {
			View contentWrapper = null;
			switch (container.kind) {
				case DOC:
					break;
				case TABS:
					final TabsNode tabsNode = (TabsNode) container;
					// Inflated attached, so contentWrapper is nulled below and the TABS check
					// after the switch skips adding it a second time.
					contentWrapper = inflater.inflate(R.layout.content_tab, fragView, true);
					final ViewPager viewPager = contentWrapper.findViewById(R.id.viewpager_content);
					// Uses the child fragment manager so that page fragments are nested here and
					// can be found again in onPageSelected.
					viewPager.setAdapter(new DocPagerAdapter(getChildFragmentManager(), getContext(), tabsNode));
					ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
							// Shows the bottom navigation, expands the app bar and records the
							// index, then looks for the child page whose url equals the tab's
							// clickUrl.
							bottomNav.animate().translationY(0);
							final MenuItemNode menuItemNode = tabsNode.getItem(position);
							ContentFragment.this.position = position;
							View view = getView();
							((AppBarLayout) view.getRootView().findViewById(R.id.appBar)).setExpanded(true);
							String clickUrl = menuItemNode.clickUrl;

							Uri uri = Uri.parse(clickUrl).normalizeScheme();
							// A list_id parameter on the tab URL makes the matching page drop its
							// content and reload through clearContent every time the tab is
							// selected.
							String listId = uri.getQueryParameter("list_id");
							if (getChildFragmentManager().getFragments() == null) {
								return;
							}
							for (Fragment fragment : getChildFragmentManager().getFragments()) {
								final ContentFragment page = (ContentFragment) fragment;
								if (page != null && page.url.equalsIgnoreCase(clickUrl)) {
									if (listId != null && !listId.isEmpty()) {
										page.getView().invalidate();
										page.clearContent();
									}
									// Pages whose response has not arrived yet are skipped here.
									if (page.content == null) {
										continue;
									}
									if (isMenuVisible() && shouldTrack((Article) page.content)) {
										SessionManager.onNavigate(getContext(), menuItemNode.clickUrl, ((Article) page.content).title);
										if (Uri.parse(page.url).getQueryParameter(getActivity().getResources().getString(R.string.binuvid)) != null) {
											VideoAdHelper.showVideoAd(getActivity());
										}
										// Each ANALYSIS child of the page reports a view of that
										// page's url.
										for (Element element : ((Article) page.content).children) {
											switch (element.kind) {
												case ANALYSIS:
													getContext();
													String pageUrl = page.url;
													AnalyticsNode.trackView(getContext(), pageUrl);
													break;
												default:
													break;
											}
										}
									}
								}
							}
						}

						@Override
						public void onPageScrollStateChanged(int state) {
							// Refresh is allowed only while the pager is idle (state 0), so
							// horizontal swipes between tabs do not start a pull to refresh.
							swipeRefresh.setEnabled(state == 0);
						}
					};
					viewPager.addOnPageChangeListener(pageChangeListener);
					int d = tabsNode.getDefaultIndex();
					if (getArguments() != null) {
						position = getArguments().getInt("position", -1);
					}
					// The "position" argument wins when set; otherwise showDefault picks the
					// node's default index; otherwise the first tab opens. For example, with
					// position -1, showDefault true and default 2, tab 2 opens; with showDefault
					// false, Math.max gives tab 0.
					if (position < 0 && showDefault && d >= 0) {
						position = d;
					}
					viewPager.setCurrentItem(Math.max(0, position));
					TabLayout tabLayout = contentWrapper.findViewById(R.id.tab_content);
					tabLayout.setupWithViewPager(viewPager);
					tabLayout.setVisibility(tabsNode.show ? View.VISIBLE : View.GONE);
					// A missing style is replaced by the "default" tabs style and stored on the
					// node, so later redraws reuse it.
					if (tabsNode.style == null) {
						tabsNode.style = (TabsStyle) StyleSheet.createStyle("tabs", "default");
					}
					tabsNode.style.apply(tabLayout);
					contentWrapper = null;
					break;
				case LIST:
					final ListNode listNode = (ListNode) container;
					contentWrapper = inflater.inflate(R.layout.content_list, fragView, false);
					final RecyclerView recyclerView = contentWrapper.findViewById(R.id.recyclerview_fragment);
					final LinearLayoutManager lm = new LinearLayoutManager(getContext());
					final ListStyle listStyle = listNode.getStyle();
					listStyle.apply(lm);
					listStyle.apply(recyclerView);
					// An untitled list takes the page title.
					if(listNode.title == null || listNode.title.isEmpty()){
						listNode.title = title;
					}
					SharedPreferences preferences = null;
					// A list with an id gets a preferences file named by that id, which is passed
					// to the adapter; without an id the adapter receives null.
					if (listNode.id != null) {
						preferences = getContext().getSharedPreferences(listNode.id, Context.MODE_PRIVATE);
					}
					recyclerView.setLayoutManager(lm);
					final ItemListAdapter adapter = new ItemListAdapter(inflater, listNode, preferences);
					recyclerView.setAdapter(adapter);
					// A dividerHeight of -1 keeps the style's divider; any other value removes
					// that divider and adds one of the given height.
					if (listNode.dividerHeight != -1) {
						int dh = listNode.dividerHeight;
						recyclerView.getContext();
						ListStyle.DividerDecoration decoration = new ListStyle.DividerDecoration(dh);
						recyclerView.removeItemDecoration(listStyle.divider);
						recyclerView.addItemDecoration(decoration);
					}
					// Only the bookmark page gets swipe-to-delete; content.url was set from
					// this.url in setContent.
					if (((Article) content).url.equals(MenuAction.BOOKMARK.url)) {
						ItemTouchHelper.SimpleCallback cb = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
							@Override
							public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
								// A swipe in either direction removes the preference keyed by the
								// item's clickUrl, then the item from the adapter list, and
								// notifies the removal so the row animates out. onMove returns
								// false, so dragging does not reorder.
								int swipedPosition = viewHolder.getAdapterPosition();
								ItemListAdapter listAdapter = (ItemListAdapter) recyclerView.getAdapter();
								SharedPreferences prefs = ContentFragment.this.getContext().getSharedPreferences(MenuAction.BOOKMARK.prefsName, Context.MODE_PRIVATE);
								prefs.edit().remove(listAdapter.getItem(swipedPosition).clickUrl).apply();
								listAdapter.allItems.remove(swipedPosition);
								listAdapter.notifyItemRemoved(swipedPosition);
							}

							@Override
							public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
								return false;
							}
						};
						ItemTouchHelper taskTouchHelper = new ItemTouchHelper(cb);
						taskTouchHelper.attachToRecyclerView(recyclerView);
					}
					break;
				case MD:
					final MarkdownNode markdownNode = (MarkdownNode) container;
					contentWrapper = inflater.inflate(R.layout.content_markdown, fragView, false);
					MarkdownView textView = contentWrapper.findViewById(R.id.markdown_text);
					textView.setStyle(markdownNode.getStyle());
					textView.getStyle().apply(textView);
					textView.setText(markdownNode.text);
					break;
				case IMG:
					final ImageNode imageNode = (ImageNode) container;
					// The width is forced to match the parent, but its real value is known only
					// after layout, so image loading is posted and skipped while the width is
					// still 0.
					final ImageView imageView = (ImageView) inflater.inflate(R.layout.item_image, fragView, false);
					contentWrapper = imageView;
					ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					final ViewGroup fragView1 = fragView;
					imageView.post(
							new Runnable(){
								@Override
								public void run() {
									int width = imageView.getWidth();
									if (width > 0) {
										final String clickUrl = imageNode.clickUrl;
										imageView.setClickable(clickUrl != null);
										if (imageView.isClickable()) {
											imageView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
														ContentFragment fragment = ContentFragment.newInstance(clickUrl);
														// The same arguments as the listener set below, which this one replaces.
														fragment.getArguments().putBoolean("showDefault", true);
														fragment.getArguments().putInt("position", -1);
														fragment.getArguments().putBoolean("overrideTitle", true);
														((AppCompatActivity) fragView1.getContext()).getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(null).commit();
													}
												});
											}
										ImageRequest request = new ImageRequest();
										request.tag = "imageView";
										// Loads the image scaled to the measured width, passing 0
										// for the other dimension.
										request.loadItem(imageView, imageNode, width, 0);
									}
								}
								});
					// Set now so the image responds to clicks before the posted task runs; a click
					// opens the target URL as a new fragment replacing main_content, on the back
					// stack.
					final String clickUrl = imageNode.clickUrl;
					imageView.setClickable(clickUrl != null);
					if (imageView.isClickable()) {
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Fragment fragment = ContentFragment.newInstance(clickUrl);
								Bundle args = fragment.getArguments();
								args.putBoolean("showDefault", true);
								args.putInt("position", -1);
								args.putBoolean("overrideTitle", true);
								((AppCompatActivity) v.getContext()).getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(null).commit();
							}
						});
					}
					break;
				case WEBVIEW:
					// Clears the toolbar scroll flags and disables pull to refresh, so the toolbar
					// stays fixed and vertical drags reach the web content.
					setScrollFlags(0);
					WebviewNode webviewNode = (WebviewNode) container;
					swipeRefresh.setEnabled(false);
					contentWrapper = inflater.inflate(R.layout.content_webview, fragView, false);
					CustomWebView web = contentWrapper.findViewById(R.id.webview_content);
					web.setData(webviewNode, this.getActivity());
					// Native proxy mode flags the fragment so that onDestroyView clears the proxy
					// system properties.
					usingProxy = (web.getProxyMode() == ProxyMode.NATIVE);
					break;
				case ADVIEW:
					break;
				case CARDS:
					final ContentCard cardsNode = (ContentCard) container;
					contentWrapper = inflater.inflate(R.layout.content_list, fragView, false);
					RecyclerView cardsView = contentWrapper.findViewById(R.id.recyclerview_fragment);
					// Starts as a one-column vertical staggered grid before the node's style is
					// applied; each view holder inflates a card layout that the same style
					// configures.
					StaggeredGridLayoutManager cardsLayout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
					cardsNode.getStyle().apply(cardsLayout);
					cardsView.setLayoutManager(cardsLayout);
					ItemListAdapter cardsAdapter = new ItemListAdapter(cardsNode) {

						@Override
						public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
							View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_card, parent, false);
							CardView v = view.findViewById(R.id.card_content);
							cardsNode.getStyle().apply(v);
							return new ItemListAdapter.ItemViewHolder(view, cardsNode);
						}
					};
					cardsView.setAdapter(cardsAdapter);
					// A reload invalidates the card list so it redraws.
					if (reload) {
						cardsView.invalidate();
					}
					break;
				case ANALYSIS:
					AnalyticsNode analyticsNode = (AnalyticsNode) container;
					// Sends an event only when this fragment's menu is visible and both category
					// and action are present; the child produces no view.
					if (isMenuVisible() && analyticsNode.category != null && analyticsNode.action != null) {
						NavigationEvent navigationEvent = new NavigationEvent();
						navigationEvent.category = analyticsNode.category;
						navigationEvent.action = analyticsNode.action;
						navigationEvent.name = analyticsNode.eventName;
						BinuTracker.track(BinuTracker.TrackType.EVENT, navigationEvent);
					}
					break;
				case BUTTON:
					LinkNode linkNode = (LinkNode) container;
					contentWrapper = inflater.inflate(R.layout.button_single, fragView, false);
					Button button = contentWrapper.findViewById(R.id.button1);
					button.setText(linkNode.text);
					String url = linkNode.url;
					// NAV links open the URL as a new fragment on the back stack; any other link
					// type clears content, which reloads this page from its url.
					final boolean isNav = linkNode.type == LinkNode.LinkType.NAV;
					final String finalUrl = url;
					button.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (isNav) {
										ContentFragment entryFragment = ContentFragment.newInstance(finalUrl);
										((AppCompatActivity) v.getContext()).getSupportFragmentManager().beginTransaction().replace(R.id.main_content, entryFragment).addToBackStack(null).commit();
									} else {
										clearContent();
									}
								}
							}
					);
					break;
			}
			// TABS are excluded because they are already attached; DOC, ADVIEW and ANALYSIS leave
			// contentWrapper null.
			if (contentWrapper != null && container.kind != Element.ElementType.TABS) {
				fragView.addView(contentWrapper);
			}
		}
	}

	/**
	 * With content null, onActivityCreated takes the loading branch, refetches url and registers
	 * the refresh listener again; it relies on swipeRefresh having been found when the view was
	 * created.
	 */
	public final void clearContent(){
		content = null;
		this.onActivityCreated(null);
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Marks the view as gone, so a response arriving later only stores content in setContent.
		fragmentView = null;
		if (usingProxy) {
			// These properties apply to the whole process, so clearing them stops other HTTP
			// connections from using the proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/**
	 * A document consisting only of tabs is not tracked. Otherwise the first markdown child
	 * decides: none means tracked, null text means not tracked, and text matching a status or
	 * message template means not tracked.
	 */
	private static boolean shouldTrack(Article doc) {
		if (doc == null)
			return false;
		if (doc.children.size() != 1 || doc.children.get(0).kind != Element.ElementType.TABS) {
			Element.ElementType identifier = Element.ElementType.MD;
			Element element = null;
			for (Element child : doc.children) {
				if (child.kind == identifier) {
					element = child;
					break;
				}
			}
			MarkdownNode md = (MarkdownNode) element;
			if (md == null) {
				return true;
			} else {
				String header = md.text;
				if (header != null) {
					// The greedy pattern replaces everything from the first "`[" to the last "]`"
					// with a placeholder, so "Error `[12]` here" becomes "Error `[%s]` here"
					// before template lookup.
					String templated = header.replaceAll("\\`\\[.*\\]\\`", "\\`\\[%s\\]\\`");
					return !AppConfig.settings.statusTemplates.contains(templated) && !AppConfig.settings.messageTemplates.contains(header.replaceAll("\\`\\[.*\\]\\`", "\\`\\[%s\\]\\`"));
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Writes mScrollFlags directly on the toolbar's AppBarLayout params and requests layout so the
	 * change takes effect. It needs an attached activity whose toolbar sits in an AppBarLayout, or
	 * the cast fails.
	 */
	private void setScrollFlags(int flags) {
		View toolbar = getActivity().findViewById(R.id.toolbar);
		Toolbar toolbarNew = (Toolbar) toolbar;
		AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbarNew.getLayoutParams();
		layoutParams.mScrollFlags = flags;
		toolbarNew.requestLayout();
	}
}
