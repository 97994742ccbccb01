/*
 * Feeds a RecyclerView with the rows of a list or content card, optionally topped by a spinner
 * header that filters them. Picking a spinner option saves its index in preferences and passes the
 * option's value to the filter. The filter builds a new list from allItems and swaps it in as
 * visibleItems before notifying the view. Item rows use the item's layout resource as their view
 * type, and each ItemViewHolder rebuilds its child views on bind. Tapping a row pauses the shared
 * list-image tag, which each constructor resumes, and opens the row's URL in a ContentFragment.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import binumobile.binuapp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import nu.bi.binuproxy.http.HttpManager;
import nu.bi.coreapp.nodes.ContentCard;
import nu.bi.coreapp.nodes.FilterNode;
import nu.bi.coreapp.nodes.ImageNode;
import nu.bi.coreapp.nodes.ItemNode;
import nu.bi.coreapp.nodes.ListNode;
import nu.bi.coreapp.nodes.MarkdownNode;
import nu.bi.coreapp.nodes.MenuItemNode;
import nu.bi.coreapp.nodes.TabsNode;
import nu.bi.coreapp.nodes.ValueNode;
import nu.bi.coreapp.nodes.WebviewNode;
import nu.bi.coreapp.nodes.Article;
import nu.bi.coreapp.style.ItemStyle;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.xml.Element;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * View type of the filter header row, kept negative so it stays apart from the layout resource
     * ids that getItemViewType returns for item rows.
     */
    private final static int HEADER = -2;
    /**
     * True only when built from a ListNode that has a filter; every item position is then shifted
     * down by one.
     */
    private boolean hasHeader = false;
    private Element source;
    /**
     * The single header holder, created once and handed back for every later header request.
     */
    private RecyclerView.ViewHolder filterHolder;
    private FilterNode filterGroup;
    /**
     * Set only when the header holder is freshly created, so the next bind sets up the spinner. It
     * is cleared on reuse and on each published filter result, so later rebinds leave the spinner
     * and its listener as they are.
     */
    private boolean spinnerBindPending;
    private SharedPreferences prefs;
    private LayoutInflater inflater;
    private ItemFilter cachedFilter;
    /**
     * Full item list of the ListNode source that filtering always reads from; the card constructor
     * leaves it null.
     */
    ArrayList<ItemNode> allItems;
    /**
     * Rows currently shown, replaced by each filter result; positions into it are one less than
     * adapter positions when there is a header.
     */
    private ArrayList<ItemNode> visibleItems;

    @Override
    public Filter getFilter() {
        // One ItemFilter is created lazily and shared, so the header holder and any other caller
        // filter through the same instance.
        if (cachedFilter == null) {
            cachedFilter = new ItemFilter();
        }
        return cachedFilter;
    }

    public ItemListAdapter(ContentCard card) {
        source = card;
        // An empty or missing item list shows no rows; this constructor sets no inflater or
        // header.
        visibleItems = (card.items == null || card.items.isEmpty()) ? new ArrayList<ItemNode>() : card.items;

        // resume the list image requests that a row tap paused, as the list constructor does
        HttpManager.imageLoader.resumeTag(ItemViewHolder.IMAGE_TAG);
    }

    public ItemListAdapter(LayoutInflater inflater, ListNode list, final SharedPreferences prefs)
    {
        source = list;
        // A filter on the list means adapter position 0 is the spinner header.
        filterGroup = list.filter;
        hasHeader = (filterGroup != null);

        // visibleItems starts as the same list object as allItems, not a copy; the first filter
        // result replaces it with a fresh list.
        allItems = list.items;
        this.visibleItems = allItems;

        this.inflater = inflater;
        this.prefs = prefs;

        // remove #selected for all lists but fav items
        if (hasHeader && list.action != ItemNode.ItemAction.FAV) {
            // The Iterator's remove lets the options list shrink while it is walked. This changes
            // the FilterNode's own options, so the spinner built later never offers that choice.
            Iterator<ValueNode> options = filterGroup.options.iterator();
            while (options.hasNext()) {
                if (options.next().value.equalsIgnoreCase("#SELECTED")) {
                    options.remove();
                }
            }
        }

        // resume the list image requests; onClick pauses those with the same tag.
        HttpManager.imageLoader.resumeTag(ItemViewHolder.IMAGE_TAG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        // Header requests always get the one cached holder; only its first creation flags the
        // spinner for setup.
        if (layout == HEADER) {
            if (filterHolder == null) {
                spinnerBindPending = true;
                filterHolder = new FilterSpinnerHolder(
                        inflater.inflate(R.layout.spinner_filter, parent, false),
                        getFilter(), filterGroup);
            } else {
                spinnerBindPending = false;
            }
            return filterHolder;
        }

        // For item rows the view type is itself the layout resource to inflate, and the style step
        // casts the source to ListNode.
        View view = inflater.inflate(layout, parent, false);
        ((ListNode) source).getStyle().apply(view);
        return new ItemViewHolder(view, source);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterSpinnerHolder) {
            // Spinner setup runs only on the bind right after the holder was created.
            if (!spinnerBindPending) return;

            FilterSpinnerHolder filter = (FilterSpinnerHolder) holder;

            Spinner spinner = filter.container.findViewById(R.id.filter_spinner);
            // The spinner lists the FilterNode's ValueNode objects directly, and ArrayAdapter
            // shows each one through its toString.
            ArrayAdapter<ValueNode> adapter = new ArrayAdapter<>(
                    filter.container.getContext(),
                    android.R.layout.simple_spinner_item,
                    filter.filterGroup.options);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(filter);
            // Restores the index chosen in the holder's constructor, without animation.
            spinner.setSelection(filter.selectedPosition, false);

            String prompt = filter.filterGroup.prompt;
            spinner.setPrompt(prompt);
            TextView textView = filter.container.findViewById(R.id.filter_prompt);
            textView.setText(prompt);
        }
        else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            ItemNode item = getItem(position);
            // The holder gets the index within visibleItems; for example, adapter position 3 with
            // a header binds index 2.
            int pos = position - (hasHeader ? 1 : 0);
            itemHolder.bind(item, pos, prefs);
        }
    }

    @Override
    public final int getItemCount() {
        // For example, 5 visible items plus a header give 6 rows; with no items and a header, only
        // the spinner row shows.
        return visibleItems.size() + (hasHeader ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        // Only a ListNode source can have the header; for any other source every position maps to
        // an item's layout.
        if (source instanceof ListNode) {
            if (hasHeader && position == 0) return HEADER;
        }
        return getItem(position).getLayoutRes();
    }

    public final ItemNode getItem(int position) {
        // Subtracts the header offset, so with a header, callers must not pass position 0, which
        // would index -1.
        return visibleItems.get(position - (hasHeader ? 1 : 0));
    }

    private final class ItemFilter extends Filter {
        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            // constraint is the result from filter(String filterString)
            FilterResults results = new FilterResults();

            // Built fresh on each call, so the list passed to publishResults is never the allItems
            // object itself.
            ArrayList<ItemNode> FilteredList = new ArrayList<>();

            // An empty constraint or "#ALL" in any case copies every item.
            if (constraint.length() <= 0 || constraint.toString().equalsIgnoreCase("#ALL")) {
                // setup initial list
                FilteredList.addAll(allItems);
            } else {
                // "#SELECTED" keeps items whose id has a string set stored in prefs, which is what
                // the fav toggle writes, plus every item with no id.
                if (constraint.toString().equalsIgnoreCase("#SELECTED")) {
                    for (ItemNode item : allItems) {
                        if (item.id != null) {
                            if (prefs == null || prefs.getStringSet(item.id, null) == null) continue;
                        }
                        FilteredList.add(item);
                    }
                }
                else {
                    // items without tags or with a matching tag
                    for (ItemNode item : allItems) {
                        // Any other value acts as a tag: "news" keeps items tagged "news" and
                        // untagged items, and drops an item tagged only "sport".
                        Set<String> tags = item.tags;
                        if (tags.isEmpty() || tags.contains(constraint.toString())) {
                            FilteredList.add(item);
                        }
                    }
                }
            }

            // set the Filtered result to return
            results.values = FilteredList;
            results.count = FilteredList.size();

            return results;
        }

        @Override
        protected final void publishResults(CharSequence charSequence, FilterResults results) {

            // Runs on the UI thread; the new list replaces visibleItems wholesale before the view
            // is told to refresh.
            visibleItems = (ArrayList<ItemNode>) results.values;

            // Cleared before notifying, so the header rebind triggered below does not rebuild the
            // spinner and reset its selection.
            spinnerBindPending = false;
            ItemListAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Header row holding the filter spinner; it remembers the chosen index per filter id and runs
     * the shared filter on each pick.
     */
    private static final class FilterSpinnerHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemSelectedListener {
        FilterNode filterGroup;
        ViewGroup container;
        int selectedPosition = 0;
        private String prefsKey;
        private SharedPreferences prefs;
        private Filter filter;

        FilterSpinnerHolder(final View view, final Filter filter, FilterNode group) {
            super(view);
            container = (ViewGroup) view;
            this.filter = filter;
            this.filterGroup = group;
            // For a filter id "genre" the key is "filter.genre", so each filter keeps its own
            // saved index.
            this.prefsKey = "filter." + group.id;
            // Opened here by name from the view's context rather than taken from the adapter's
            // prefs argument.
            this.prefs = view.getContext().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

            // A saved index wins over the node's default, unless it points past the options, as
            // when "#SELECTED" was removed or the options changed.
            this.selectedPosition = prefs.getInt(prefsKey,
                    filterGroup.getSelectedIndex());
            // For example, a saved index of 4 with only 4 options falls back to the node's
            // default.
            if (selectedPosition >= filterGroup.options.size()) selectedPosition = filterGroup.getSelectedIndex();
        }

        @Override
        public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The option's value, such as "#ALL", "#SELECTED" or a tag, becomes the filter
            // constraint.
            String params = ((ValueNode) adapterView.getItemAtPosition(position)).value;
            selectedPosition = position;
            // The index is saved before filtering, so a newly created holder restores this choice.
            prefs.edit().putInt(prefsKey, selectedPosition).apply();
            filter.filter(params);
        }

        @Override
        public final void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * One item row: bind rebuilds its child views from the item's children in a way chosen by
     * layout, and a tap opens the item's click URL in a ContentFragment.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ViewGroup container;
        /**
         * Click URL of the bound item; when null, a tap only pauses image loading, and when empty
         * it also stops there.
         */
        private String path;
        /**
         * Index within visibleItems, used in onClick as the active-tab hint for non-list sources.
         */
        private int position;
        private Element source;
        /**
         * Held in a field so the runnable can repost itself until the container has a width.
         */
        private Runnable bindRunnable;
        /**
         * Shared tag grouping all list image requests, so one pause or resume call acts on every
         * row's images.
         */
        private static final String IMAGE_TAG = "listImg";

        ItemViewHolder(View view, Element source) {
            super(view);
            container = (ViewGroup) view;
            this.source = source;
            // The listener is set once at creation; bind only changes path and position, so a
            // recycled holder opens the item it was last bound to.
            container.setOnClickListener(this);
        }

        final void bind(ItemNode item, int position, SharedPreferences prefs) {
            this.path = item.clickUrl;
            this.position = position;
            final Context context = container.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);

            // Items without a style get the stylesheet's default item style, stored back on the
            // item so later binds reuse it.
            if (item.style == null) {
                item.style = (ItemStyle) StyleSheet.createStyle("item", "default");
            }
            item.style.apply(container);

            int layoutId = item.getLayoutRes();

            // recyclerview_list_item gets no child views built here, and item_fav_r takes the
            // constraint path below. Every other layout gets its children placed after layout.
            if (layoutId != R.layout.recyclerview_list_item && layoutId != R.layout.item_fav_r) {

                // Clears children left by a previously bound item, since the holder may be
                // recycled.
                container.removeAllViewsInLayout();

                // Sums the weights that share the row width: image and markdown children add their
                // own weight, and any other kind adds 1. For example, an image of weight 1 and
                // markdown of weight 2 give 3.
                int weightCpt = 0;
                for (Element element : item.children) {
                    weightCpt += (element instanceof ImageNode) ? ((ImageNode) element).weight
                            : (element instanceof MarkdownNode) ? ((MarkdownNode) element).weight : 1;
                }
                final int totalWeight = weightCpt;

                bindRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // widths depend on the container, wait until it has been laid out
                        if (container.getWidth() == 0) {
                            // The runnable reposts itself through the field every 10 ms until the
                            // width is known.
                            new Handler().postDelayed(bindRunnable, 10);
                            return;
                        }

                        // Last view added, which the next child is placed right of in a
                        // RelativeLayout; skipped kinds leave it unchanged.
                        View prev = null;

                        for (Element element : item.children) {
                            View view;

                            switch (element.kind) {
                                case IMG:
                                {
                                    final ImageNode image = (ImageNode)element;
                                    ImageView imageView = (ImageView) inflater.inflate(R.layout.item_image, container, false);
                                    view = imageView;
                                    // A generated id lets the next sibling refer to this view in
                                    // its RIGHT_OF rule.
                                    view.setId(AppUtil.generateViewId());

                                    // Images are clickable only with a click URL; a tap replaces
                                    // main_content with a ContentFragment for that URL and adds it
                                    // to the back stack.
                                    imageView.setClickable(image.clickUrl != null);
                                    if (view.isClickable()) {
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ContentFragment f = ContentFragment.newInstance(image.clickUrl);
                                                Bundle args = f.getArguments();
                                                args.putBoolean("showDefault", true);
                                                args.putInt("position", -1); // no menu item active
                                                args.putBoolean("overrideTitle", true); // use a fixed title
                                                ((MainActivity)context).getSupportFragmentManager().beginTransaction()
                                                        .replace(R.id.main_content, f).addToBackStack(null).commit();
                                            }
                                        });
                                    }

                                    // Starts as the inflated layout width and may be replaced by
                                    // the weighted share or the screen width; loadItem gets it as
                                    // the target width.
                                    int width = imageView.getLayoutParams().width;
                                    final int height = imageView.getLayoutParams().height;

                                    if (container instanceof RelativeLayout) {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                                        if (prev != null) layoutParams.addRule(RelativeLayout.RIGHT_OF, prev.getId()); // setting layout relations
                                        if (image.weight > 0) {
                                            // auto-weigh the width for thumbnails
                                            int itemWidth = container.getWidth() * image.weight / totalWeight;
                                            imageView.getLayoutParams().width = itemWidth;
                                            width = itemWidth;
                                        }
                                        else {
                                            // Unweighted images keep their layout width and get a
                                            // 6 dp gap on the right.
                                            layoutParams.setMargins(0, 0, AppUtil.toPixels(6), 0);
                                            imageView.measure(
                                                    View.MeasureSpec.makeMeasureSpec(imageView.getWidth(), View.MeasureSpec.EXACTLY),
                                                    View.MeasureSpec.makeMeasureSpec(imageView.getHeight(), View.MeasureSpec.EXACTLY));
                                        }
                                    }
                                    else if ((container instanceof LinearLayout) || (container instanceof CardView)) {
                                        // In a linear or card container the image fills the width,
                                        // and loading targets the screen width less 10.
                                        imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        width = AppConfig.settings.screenWidth - 10;
                                    }

                                    ImageRequest request = new ImageRequest();
                                    request.tag = IMAGE_TAG;
                                    // The request is tagged so that pausing and resuming
                                    // IMAGE_TAG acts on list images as a group.
                                    request.loadItem(imageView, image, width, 0);
                                    container.addView(view);
                                }
                                break;
                                case MD:
                                {
                                    final MarkdownNode markdown = (MarkdownNode)element;

                                    MarkdownView markdownView = (MarkdownView) inflater.inflate(R.layout.item_markdown, container, false);
                                    view = markdownView;
                                    markdownView.setStyle(markdown.getStyle());
                                    markdownView.setText(markdown.text);
                                    markdownView.getStyle().apply(view);

                                    view.setId(AppUtil.generateViewId());

                                    if (container instanceof RelativeLayout) {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) markdownView.getLayoutParams();
                                        if (prev != null) layoutParams.addRule(RelativeLayout.RIGHT_OF, prev.getId()); // setting layout relations
                                        if (markdown.weight > 0) {
                                            // Weighted markdown takes its share minus its own side
                                            // margins: 900 px, weight 2 of 3, margins 12 and 12
                                            // give 600 - 24 = 576.
                                            layoutParams.width = container.getWidth() * markdown.weight / totalWeight - layoutParams.leftMargin - layoutParams.rightMargin;
                                        } else {
                                            // Unweighted markdown keeps its layout width with a 12
                                            // dp left margin.
                                            layoutParams.setMargins(AppUtil.toPixels(12), 0, 0, 0);
                                        }
                                    }
                                    container.addView(view);
                                }
                                break;
                                case WEBVIEW:
                                {
                                    final WebviewNode webview = (WebviewNode)element;

                                    CustomWebView webView = (CustomWebView) inflater.inflate(R.layout.item_webview, container, false);
                                    view = webView;
                                    view.setId(AppUtil.generateViewId());
                                    webView.setData(webview, null);
                                    container.addView(view);
                                }
                                break;
                                default:
                                {
                                    // Other kinds add no view; continue also skips the prev update
                                    // below.
                                    continue;
                                }
                            }
                            prev = view;
                        }
                    }
                };
                // Posted rather than run directly, so the width check happens later on the UI
                // thread; the runnable itself waits out an unmeasured container.
                new Handler().post(bindRunnable);

            }
            else if (layoutId == R.layout.item_fav_r) {

                // re-build view hierarchy as constraint layout
                container.removeViews(2, container.getChildCount()-2);

                final Guideline guideline;
                final CheckBox favToggle;
                final String itemId;

                ConstraintSet constraints = new ConstraintSet();
                // Constraints come from a fresh, unattached inflation of the same layout, so each
                // bind starts from the layout's own constraints, not the state left by the last
                // bind.
                ConstraintLayout include = (ConstraintLayout) LayoutInflater.from(context).inflate(layoutId, null);
                constraints.clone(include);

                favToggle = container.findViewById(R.id.fav_toggle);
                guideline = container.findViewById(R.id.guide_vertical);
                itemId = item.id;
                // The toggle is live only for FAV items with an id and prefs; it shows checked
                // when prefs hold a string set under the item id.
                if (item.action == ItemNode.ItemAction.FAV && itemId != null && prefs != null) {
                    Set<String> strings = prefs.getStringSet(itemId, null);
                    // The listener is detached first, so restoring the checked state on a recycled
                    // row writes nothing to prefs.
                    favToggle.setOnCheckedChangeListener(null);
                    favToggle.setChecked(strings != null);
                    favToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            SharedPreferences.Editor editor = prefs.edit();
                            if (compoundButton.isChecked()) {
                                // A maxSelected of 0 means no limit; otherwise all prefs entries
                                // are counted. For example, a limit of 3 with 3 stored entries
                                // unchecks the box and shows a toast.
                                int maxSelected = source != null ? ((ListNode)source).maxSelected : 0;
                                if (maxSelected != 0 && prefs.getAll().size() >= maxSelected) {
                                    favToggle.setChecked(false);
                                    Toast.makeText(context, "too many items have been selected", Toast.LENGTH_SHORT).show();
                                }else {
                                    // Stores the item's tags under its id; the "#SELECTED" filter
                                    // only tests that the key exists.
                                    editor.putStringSet(item.id, item.tags);
                                }
                            }
                            else {
                                editor.remove(item.id);
                            }
                            editor.apply();
                        }
                    });
                }
                else {
                    // Without a toggle, it is hidden and the guideline is pinned 16 dp from the
                    // end; setting guideBegin and guidePercent to -1 unsets those modes so
                    // guideEnd applies.
                    constraints.getConstraint(R.id.fav_toggle).visibility = View.GONE;
                    // position guideline at 16dp
                    constraints.getConstraint(R.id.guide_vertical).guideEnd = AppUtil.toPixels(16);
                    constraints.getConstraint(R.id.guide_vertical).guideBegin = -1;
                    constraints.getConstraint(R.id.guide_vertical).guidePercent = -1f;
                }

                View prev = null;

                for (Element element : item.children) {
                    // Used for the image view; the markdown and webview cases set fresh ids of
                    // their own.
                    final int viewId = AppUtil.generateViewId();

                    switch (element.kind) {
                        case IMG:
                            final ImageNode imageNode = (ImageNode)element;
                            ImageView imageView = (ImageView) inflater.inflate(R.layout.item_image, container, false);
                            imageView.setId(viewId);
                            imageView.setClickable(imageNode.clickUrl != null);
                            if (imageView.isClickable()) {
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ContentFragment f = ContentFragment.newInstance(imageNode.clickUrl);
                                        Bundle args = f.getArguments();
                                        args.putBoolean("showDefault", true);
                                        args.putInt("position", -1); // no menu item active
                                        args.putBoolean("overrideTitle", true); // use a fixed title
                                        ((MainActivity)context).getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.main_content, f).addToBackStack(null).commit();
                                    }
                                });
                            }
                            ImageRequest request = new ImageRequest();
                            request.tag = IMAGE_TAG;
                            // Loads at the inflated layout width, since here the real width is set
                            // later by the constraint chain.
                            request.loadItem(imageView, imageNode, imageView.getLayoutParams().width, 0);
                            prev = addItemView(imageView, prev, constraints, imageNode.weight);
                            break;
                        case MD:
                            final MarkdownNode markdown = (MarkdownNode)element;
                            MarkdownView markdownView = (MarkdownView) inflater.inflate(R.layout.item_markdown, container, false);
                            markdownView.setId(AppUtil.generateViewId());
                            markdownView.setStyle(markdown.getStyle());
                            markdownView.setText(markdown.text);
                            markdownView.getStyle().apply(markdownView);
                            prev = addItemView(markdownView, prev, constraints, markdown.weight);
                            break;
                        case WEBVIEW:
                            final WebviewNode webview = (WebviewNode)element;
                            CustomWebView webView = (CustomWebView) inflater.inflate(R.layout.item_webview, container, false);
                            webView.setId(AppUtil.generateViewId());
                            webView.setData(webview, null);
                            prev = addItemView(webView, prev, constraints, webview.weight);
                            break;
                    }
                }
                // Ties the last child's end to the guideline, closing the horizontal chain that
                // addItemView starts at the parent's start.
                if (prev != null) {
                    constraints.connect(prev.getId(), ConstraintSet.END, guideline.getId(), ConstraintSet.END);
                }
                // Applies the rebuilt constraints to the recycled row, which must be a
                // ConstraintLayout.
                constraints.applyTo((ConstraintLayout)container);
            }
        }

        /**
         * Appends one child to the constraint chain: its width comes from constraints, it fills
         * the row height centred vertically, and its start sits 8 dp after the previous child or
         * the parent start. Returns the view so the caller passes it as prev next time.
         */
        private View addItemView(View next, View prev, ConstraintSet constraints, int weight) {
            final int itemId = next.getId();

            constraints.getConstraint(itemId).mWidth = ConstraintSet.MATCH_CONSTRAINT;
            constraints.getConstraint(itemId).mHeight = ConstraintSet.WRAP_CONTENT;
            constraints.connect(itemId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraints.connect(itemId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraints.mConstraints.get(itemId).verticalBias = 0.5f;
            if (prev == null) {
                constraints.connect(itemId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, AppUtil.toPixels(8));
                // Only the first child, the chain head, carries the chain style.
                constraints.getConstraint(itemId).horizontalChainStyle = 1;
            } else {
                constraints.connect(itemId, ConstraintSet.START, prev.getId(), ConstraintSet.END, AppUtil.toPixels(8));
                // Linking both directions is what turns neighbouring views into a chain rather
                // than one-way anchors.
                constraints.connect(prev.getId(), ConstraintSet.END, itemId, ConstraintSet.START);
            }
            // A non-negative weight becomes the child's chain weight, dividing space left by
            // MATCH_CONSTRAINT widths.
            if (weight >= 0) {
                constraints.getConstraint(itemId).horizontalWeight = weight;
            }

            container.addView(next);

            return next;
        }

        @Override
        public final void onClick(View view) {
            // Any tap on a row pauses the list image requests before navigating.
            HttpManager.imageLoader.pauseTag(IMAGE_TAG);
            // A null path only pauses images; an empty path returns right after the pause.
            if (path != null) {
                if (path.isEmpty()) return;
                ContentFragment f = ContentFragment.newInstance(path);
                Bundle args = f.getArguments();
                int selected = position; // hint current url as active tab
                // A list source opens the target either inside tabs built from the whole list or
                // as a plain page.
                if (source.kind == Element.ElementType.LIST) {
                    ListNode listNode = (ListNode)source;
                    ListNode.AutoTabMode tabMode = listNode.autoTab;
                    if (tabMode != ListNode.AutoTabMode.OFF) {
                        // The second argument is true when the mode is SHOW or the list's showTab
                        // flag is set.
                        TabsNode autoTab = new TabsNode((ListNode)source, (tabMode == ListNode.AutoTabMode.SHOW || listNode.showTab));
                        // Shadows the field. It ends as the index of the first tab whose click URL
                        // equals path ignoring case, or -1 if none match; a match on the third tab
                        // gives 2.
                        int position = -1;
                        if (autoTab.items != null && !autoTab.items.isEmpty()) {
                            for (MenuItemNode child : autoTab.items) {
                                if (child.clickUrl.equalsIgnoreCase(path)) {
                                    position = autoTab.items.indexOf(child);
                                    break;
                                }
                            }
                        }
                        selected = position;
                        Article article = new Article(autoTab);
                        // The tabs reach the fragment directly through its content field, set
                        // after newInstance.
                        f.content = article;
                    }
                    else{
                        // A plain page shows its default content with no active tab.
                        args.putBoolean("showDefault", true);
                        selected = -1;
                    }
                }
                args.putInt("position", selected); // NOTE: position applies only to tab source
                args.putBoolean("overrideTitle", true);
                    ((AppCompatActivity)container.getContext()).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_content, f).addToBackStack(null).commit();
            }
        }
    }
}
