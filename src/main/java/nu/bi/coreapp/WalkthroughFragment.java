/*
 * Shows one walkthrough page: it fetches an XML document from its click URL, turns it into an
 * Article and adds one view per child element, which may be an image, markdown text or a nested
 * tab pager. The parsed Article is cached in content, so a view rebuilt on the same instance is
 * filled again without a new request. A tabs element builds a ViewPager whose pages come from
 * ContentPagerAdapter, each another WalkthroughFragment. Its Skip and Next buttons end the
 * walkthrough by setting up bottom navigation and storing sc_firstrun as false. Network failures
 * either show an error screen or finish the activity, depending on keepOpenOnError.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;

import binumobile.binuapp.R;

import nu.bi.binuproxy.http.ErrorHttpGet;

import nu.bi.coreapp.nodes.Article;
import nu.bi.coreapp.nodes.ImageNode;
import nu.bi.coreapp.nodes.MarkdownNode;
import nu.bi.coreapp.nodes.ShareNode;
import nu.bi.coreapp.nodes.TabsNode;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.XmlParser;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Response;

public final class WalkthroughFragment extends Fragment {
    private String clickUrl;
    /**
     * Set from the Article's title on every load or reuse, but shown as the activity title only on
     * a fresh load when overrideTitle is true.
     */
    String title;
    boolean overrideTitle = false;
    private boolean showDefault = false;
    /**
     * -1 means no page has been chosen yet; onPageSelected updates it as the user swipes, and the
     * tab setup in addViews reads it.
     */
    int position = -1;
    /**
     * A non-null value makes onActivityCreated skip the network and reuse it; its kind also
     * decides whether the share item is added to the menu.
     */
    Element content;
    private ContentPagerAdapter pagerAdapter;

    private FloatingActionButton fab = null;
    Button skipButton = null;
    Button nextButton = null;
    /**
     * Set by addViews to the outer content area; image loads read its measured height as their
     * target height.
     */
    ViewGroup contentGroup = null;

    private View rootView;
    /**
     * Found in the activity's window rather than in this fragment's view.
     */
    SwipeRefreshLayout swipeRefresh;

    private boolean lastPage;

    /**
     * Packs the arguments that onCreate reads back; position and showDefault are not set here, so
     * they fall back to their defaults.
     */
    public static WalkthroughFragment newInstance(String url, boolean lastPage) {
        Bundle args = new Bundle();
        args.putString("clickUrl", url);
        args.putBoolean("overrideTitle", false);
        args.putBoolean("lastPage", lastPage);

        WalkthroughFragment fragment = new WalkthroughFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only for a fragment made without newInstance; then the fields keep
        // their initial values.
        Bundle args = getArguments();
        if (args != null) {
            clickUrl = args.getString("clickUrl");
            showDefault = args.getBoolean("showDefault", false);
            overrideTitle = args.getBoolean("overrideTitle", false);
            lastPage = args.getBoolean("lastPage", false);
        }
        // Without this, onCreateOptionsMenu is never called and the share item cannot be added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_content, container, false);

        // The refresh widget belongs to the activity's layout, not fragment_content; the listener
        // set in onActivityCreated needs it to be non-null.
        swipeRefresh = (SwipeRefreshLayout) getActivity().getWindow().getDecorView()
                .findViewById(R.id.swiperefresh_widget);

        // Kept so the network callbacks and addViews can reach the view; it becomes null again in
        // onDestroyView.
        rootView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the first view creation fetches; a later view on the same instance reuses the
        // cached Article.
        if (content == null) {
            // With no URL nothing is fetched and the page stays empty, though the refresh listener
            // is still set.
            if (clickUrl != null && !clickUrl.isEmpty()) {
                // The request object is not stored anywhere; its callbacks write the result back
                // into this fragment's fields.
                new ErrorHttpGet(clickUrl) {
                    @Override
                    public void onSuccess(Response<ResponseBody> response, String responseBody) {
                        Context ctx = getContext();
                        XmlParser parser = new XmlParser();
                        Article article;
                        Element elem = null;
                        try {
                            // Either exception leaves elem null, so the page falls through to the
                            // error article below.
                            elem = (Element)parser.parse(new StringReader(responseBody));
                        } catch (IOException e) {
                            Log.e("WelcomeFragment", "onSuccessMarkdown: " + url, e);
                        } catch (XmlPullParserException e) {
                            AppUtil.logXmlPullError(e, url);
                        }

                        // Only a DOC root becomes a real Article; anything else, including a
                        // failed parse, shows the configured contentErrorText.
                        if (elem != null && elem.kind == Element.ElementType.DOC) {
                            article = new Article(elem, url);
                        } else {
                            article = new Article(AppConfig.settings.contentErrorText);
                        }

                        // Cached before the view checks, so a later view creation can show it
                        // without another request.
                        content = article;

                        title = article.title;
                        AppCompatActivity activity = (AppCompatActivity) getActivity();
                        // The activity or this page's view can be gone by the time the response
                        // arrives; then the Article is still cached but no views are added until
                        // the next view creation.
                        if (activity != null && rootView != null) {
                            // Rebuilds the menu so onCreateOptionsMenu sees the new content and
                            // its share data.
                            activity.invalidateOptionsMenu();
                            if (overrideTitle && title != null) {
                                activity.setTitle(title);
                            }
                            // With isNew false, fragment_content2 is inflated into the content
                            // area first, and the elements are added into it.
                            addViews(ctx, article, false);
                        }

                    }

                    @Override
                    public void onFailure(RequestBody request, Throwable t) {
                        // A page already gone from its activity has nothing to show the error on.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Network Error", Toast.LENGTH_SHORT).show();
                        // keepOpenOnError chooses between staying open on an error screen and
                        // closing the whole activity.
                        if (AppConfig.settings.keepOpenOnError) {
                            MenuHelper.showNetworkError(getActivity());
                        } else {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Handled the same way as onFailure.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Network Error", Toast.LENGTH_SHORT).show();
                        if (AppConfig.settings.keepOpenOnError) {
                            MenuHelper.showNetworkError(getActivity());
                        } else {
                            getActivity().finish();
                        }
                    }
                };
            }
        } else {
            // The cast holds because this class only ever sets content to an Article.
            Article article = (Article)content;
            AppCompatActivity activity = (AppCompatActivity)getActivity();
            // Lets onCreateOptionsMenu add the share item for the cached article.
            if (activity != null) {activity.invalidateOptionsMenu();}
            title = article.title;
            // The view is new, so fragment_content2 is inflated into it as on the first response.
            addViews(getContext(), article, false);
        }

        // setOnRefreshListener replaces any earlier listener, so of all pages sharing this widget,
        // the last one to reach this point handles pulls.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                View fragment;
                // Refresh is a no-op once the view is destroyed, and the
                // spinner is still stopped below.
                if ((fragment = getView()) != null) {
                    View parent = fragment.getRootView();
                    // A ViewPager anywhere in the window is preferred; only without one is a
                    // RecyclerView refreshed. Neither path reloads this page's document.
                    ViewPager vp = (ViewPager) parent.findViewById(R.id.viewpager_content);
                    if (vp != null) {
                        vp.getAdapter().notifyDataSetChanged();
                    } else {
                        RecyclerView rv = (RecyclerView) parent.findViewById(R.id.recyclerview_fragment);
                        if (rv != null) {
                            rv.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
                // Runs on every pull, so the spinner stops even when nothing was refreshed.
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only DOC content yields a share item; while content is still null, before the response
        // arrives, nothing is added.
        if (content != null && content.kind == Element.ElementType.DOC) {
            ShareNode share = ((Article) content).getShare();
            MenuHelper.addShareItem(getContext(), menu, share);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adds one view per article child. With primaryAdded false, they go into content_linear: when
     * isNew is false, fragment_content2 is inflated first to supply it; when true, it must already
     * exist. With primaryAdded true, they go straight into content_fragment. Both calls in this
     * class pass isNew false.
     */
    public void addViews(Context context, Article article, boolean isNew) {
        ViewGroup layout = (ViewGroup) rootView.findViewById(R.id.content_fragment);
        View root = layout;
        contentGroup = layout;
        LayoutInflater inflater = LayoutInflater.from(context);

        for (int i=0; i<layout.getChildCount(); i++) {
        }

        if (!article.primaryAdded) {
            if (!isNew) {
                // Given a parent, View.inflate attaches the layout and returns that parent, so the
                // lookup below searches the whole content area.
                root = View.inflate(context, R.layout.fragment_content2, layout);
            }
            layout = (ViewGroup) root.findViewById(R.id.content_linear);
            root = layout;
        }

        // Reached when content_linear is not found, for example with isNew true and no earlier
        // inflation; then nothing is added.
        if (root == null) {
            return;
        }

        long start = System.currentTimeMillis();

        for (final Element elem : article.children) {
            View inf = null;

            switch (elem.kind) {
                case IMG:
                    final ImageNode image = (ImageNode)elem;

                    // Inflated unattached; the shared addView at the end of the loop attaches it.
                    final ImageView imageView = (ImageView) inflater.inflate(R.layout.item_image, layout, false);
                    imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Posted so the width is read after layout, since getWidth is 0 before that.
                    // If the width is still 0 when this runs, the image is never loaded.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = imageView.getWidth();
                            // Height is taken from the outer content area, because the image
                            // itself is match_parent inside it.
                            int height = contentGroup.getMeasuredHeight();
                            if (width > 0) {
                                image.mode = "immediate";
                                ImageRequest request = new ImageRequest();
                                request.tag = "imageView";
                                request.loadItem(imageView, image, width, height);
                            }
                        }
                    });

                    inf = imageView;

                    final String clickUrl = image.clickUrl;
                    // Only images with a click URL respond to taps. A tap replaces main_content
                    // with a ContentFragment for that URL, and Back undoes it.
                    imageView.setClickable(clickUrl != null);

                    if (imageView.isClickable()) {
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ContentFragment fragment = ContentFragment.newInstance(clickUrl);
                                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                                activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(null).commit();
                            }
                        });
                    }
                    break;
                case TABS:
                    final TabsNode tabs = (TabsNode)elem;
                    // Inflated with attach true, so inf is the parent layout with content_welcome
                    // already inside it. This is why TABS is left out of the addView at the end of
                    // the loop.
                    inf = inflater.inflate(R.layout.content_welcome, layout, true);

                    final ViewPager pager = (ViewPager) inf.findViewById(R.id.welcome_viewpager);
                    // Pages are nested fragments, so they must use the child fragment manager of
                    // this fragment.
                    pagerAdapter = new ContentPagerAdapter(getChildFragmentManager(), getContext(), tabs);
                    pager.setAdapter(pagerAdapter);

                    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // State 0 is the idle state, so pull-to-refresh is off while a
                            // horizontal swipe is in progress.
                            swipeRefresh.setEnabled(state == 0);
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            tabs.getItem(position);
                            WalkthroughFragment.this.position = position;
                            AppBarLayout appBarLayout = (AppBarLayout) getView()
                                    .getRootView().findViewById(R.id.appBar);
                            // Expands the app bar on every page change, so each page starts with
                            // the bar showing.
                            appBarLayout.setExpanded(true);
                            if (nextButton != null) {
                                // On the last page Skip is hidden and Next becomes Finish; the
                                // adapter count decides which page is last.
                                if (position == pager.getAdapter().getCount() - 1) {
                                    skipButton.setVisibility(Button.INVISIBLE);
                                    nextButton.setText("FINISH");
                                } else {
                                    skipButton.setVisibility(Button.VISIBLE);
                                    nextButton.setText("NEXT");
                                }
                            }
                        }
                    });
                    int def = tabs.getDefaultIndex();


                    // A position argument, if present, always wins; newInstance sets none, so its
                    // pages start at 0. Only without arguments is the node's default index used,
                    // and only when showDefault is set, no page was chosen before and the index is
                    // above 0. For example, def 2 with position -1 gives page 2.
                    Bundle args = getArguments();
                    if (args != null) {
                        position = args.getInt("position", 0);
                    } else {
                        if (position < 0) {
                            if (showDefault && def > 0) {
                                position = def;
                            }
                        }
                    }
                    // If position is still -1 here, ViewPager clamps it to the first page.
                    pager.setCurrentItem(position);

                    TabLayout tabs_layout = (TabLayout) inf.findViewById(R.id.welcome_tab_content);

                    tabs_layout.setupWithViewPager(pager);

                    // The node can hide the tab strip while the pages still swipe.
                    tabs_layout.setVisibility(tabs.show ? View.VISIBLE : View.GONE);

                    // The buttons are looked up and wired once per view; onDestroyView drops them with the
                    // view, so a rebuilt tab view wires its own.
                    if (skipButton == null) {
                        skipButton = (Button) inf.findViewById(R.id.welcome_skip);
                        skipButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MainActivity) getActivity()).setupBottomNav(null);
                                // Skip ends the walkthrough by setting up bottom navigation and
                                // storing sc_firstrun as false in the private MainActivity
                                // preferences; apply writes them in the background.
                                SharedPreferences prefs = ((MainActivity) getActivity())
                                        .getApplicationContext()
                                        .getSharedPreferences("MainActivity",
                                                0);
                                prefs.edit().putBoolean("sc_firstrun", false).apply();
                            }
                        });
                    }
                    if (nextButton == null) {
                        nextButton = (Button) inf.findViewById(R.id.welcome_next);
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Next moves one page forward, and on the last page acts like
                                // Skip. For example, with 3 pages, pos 2 equals 3 - 1, so the
                                // walkthrough finishes.
                                int pos = pager.getCurrentItem();
                                if (pos == pager.getAdapter().getCount() - 1) {
                                    ((MainActivity) getActivity()).setupBottomNav(null);
                                    SharedPreferences prefs = ((MainActivity) getActivity())
                                            .getApplicationContext()
                                            .getSharedPreferences("MainActivity",
                                                    0);
                                    prefs.edit().putBoolean("sc_firstrun", false).apply();
                                } else {
                                    pager.setCurrentItem(pos + 1);
                                }
                            }
                        });
                    }
                    break;
                case MD:
                    final MarkdownNode markdown = (MarkdownNode)elem;

                    inf = inflater.inflate(R.layout.content_markdown, layout, false);

                    MarkdownView markdownView = (MarkdownView) inf.findViewById(R.id.markdown_text);
                    // The node's style is set and applied to the view before the text is set.
                    markdownView.setStyle(markdown.getStyle());
                    markdownView.getStyle().apply(markdownView);
                    markdownView.setText(markdown.text);
                    break;
                // Any other element kind adds no view.
                default:
                    break;
            }

            if (inf != null && elem.kind != Element.ElementType.TABS) {
                layout.addView(inf);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView null, a late onSuccess still caches the article but skips addViews.
        rootView = null;
        skipButton = nextButton = null;
    }
}
