/*
 * Shows one two-page spread of a book's word list in a snapping RecyclerView whose adapter
 * highlights a center row. onCreateView reads the page index, book and sort language from the
 * arguments and turns the index into a printed page number. It then loads that page's items from
 * the Singleton word map, or from the database if the map lacks them, and builds the adapter. When
 * the first item's orth is "Die Verben", the list is a verb list: the page label is hidden, the
 * start item is 2, and the list is rebuilt with only the words for one letter. The scroll listener
 * and OnCenterChanged keep the adapter's center in step with scrolling.
 */
package com.dk.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.activites.ScanActivity;
import com.dk.adapters.DKCrouselAdapter;
import com.dk.customview.SnappyRecyclerView;
import com.dk.database.DataBaseHelper;
import com.dk.listener.AlphaWheelListener;
import com.dk.listener.OnCenterChangedListener;
import com.dk.listener.RecyclerItemClickListener;
import com.dk.models.BookModel;
import com.dk.models.ItemModel;
import com.dk.utils.Singleton;
import com.dk.visuellesworterbuch.R;

import java.util.ArrayList;

import static androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING;
import static androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE;

public class ScanResultFragment extends Fragment implements OnCenterChangedListener {
    /**
     * Zero-based spread index from the arguments; currentPageNumber is derived from it.
     */
    private int page_index = 0;
    private DKCrouselAdapter mAdapter;
    private SnappyRecyclerView dkRecyclerView;
    private View dkRecyclerViewParent;
    /**
     * Full item list for the spread; filterlist holds the subset for one letter and is cleared on
     * each refill.
     */
    ArrayList<ItemModel> dishlist;
    ArrayList<ItemModel> filterlist = new ArrayList<>();
    private BookModel mCurrentBook;
    private int mCurrentBookindex;
    /**
     * Set from the first item only for non-verb lists; they stay empty when the list is empty,
     * because the exception is swallowed.
     */
    public String headerTrans = "", headerOrth = "";
    public boolean isverbactivated = false;
    private ImageView onbacktotext;
    /**
     * Maps an uppercase first-letter code to the first position in dishlist where that letter
     * starts, filled by doIndexing.
     */
    SparseArray<Integer> index_list = new SparseArray<Integer>();

    private TextView txt_display_page_no;
    private int currentPageNumber, sort_lang_index;
    private AlphaWheelListener alphaWheelListener = null;

    SnappyRecyclerView.SnappyLinearLayoutManager mLayoutmanager;

    /**
     * Real values come from the arguments in onCreateView; this only sets the default sort
     * language.
     */
    public ScanResultFragment() {
        sort_lang_index = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold "page", "bookmodel" and "sort_lang_index", and the host activity
        // must be a ScanActivity, or the casts fail.
        page_index = getArguments().getInt("page");
        mCurrentBook = (BookModel) getArguments().getSerializable("bookmodel");
        sort_lang_index = getArguments().getInt("sort_lang_index");

        mCurrentBookindex = ((ScanActivity) getActivity()).position;

        // Each index covers two facing pages counted from page 10: index 0 gives 10–11, and index
        // 3 gives 16–17.
        currentPageNumber = page_index * 2 + 10;
        // For this one barcode, the formula would give 326 and 328 for indexes 158 and 159; they
        // are moved to 340 and 342.
        if (mCurrentBook.getBarcode().equals("9783831029662")) {

            if (page_index == 158) {
                currentPageNumber = 340;
            }
            if (page_index == 159) {
                currentPageNumber = 342;
            }
        }
        View view = inflater.inflate(R.layout.crousel_view, container, false);
        dkRecyclerView = view.findViewById(R.id.dk_crousel_recycler);
        dkRecyclerViewParent = view.findViewById(R.id.dk_crousel_recycler_parent);
        dkRecyclerView.setCenterchangelisterner(this);

        mLayoutmanager = (SnappyRecyclerView.SnappyLinearLayoutManager) dkRecyclerView.getLayoutManager();
        onbacktotext = view.findViewById(R.id.img_back_to_selected_text);
        txt_display_page_no = view.findViewById(R.id.txt_display_page_no);

        txt_display_page_no.setText(currentPageNumber + "-" + String.valueOf(currentPageNumber + 1));

        // The cached list is copied into a new ArrayList, so later changes to dishlist leave the
        // map's list untouched.
        if (Singleton.getInstance().wordmaplist.containsKey(currentPageNumber)) {
            dishlist = new ArrayList<ItemModel>(Singleton.getInstance().wordmaplist.get(currentPageNumber));
        } else {
            dishlist = DataBaseHelper.getInstance().getDataforPage(currentPageNumber);
        }

        try {
            // An empty list throws here; the catch leaves isverbactivated false.
            isverbactivated = dishlist.get(0).getOrth().equalsIgnoreCase("Die Verben");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAdapter = new DKCrouselAdapter(getActivity(), dishlist, mCurrentBook, mCurrentBookindex, isverbactivated);
        dkRecyclerView.setAdapter(mAdapter);
        dkRecyclerView.scrollDefault(0);


        mAdapter.setOnitemClickListener(new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dkRecyclerView.scrollToPosition(position + 4);
            }
        });

        // With zero or one item, the center is size / 2, which is 0. The layout listener then
        // shrinks the list to the height of its rows. Longer lists drop that listener and keep
        // their height.
        if (dishlist.size() < 2) {
            mAdapter.setmCurrentCenter(dishlist.size() / 2);
            mAdapter.notifyDataSetChanged();
            mAdapter.switchLanguage(sort_lang_index);
            dkRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(crouselviewlistener);
        } else {
            dkRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(crouselviewlistener);
        }

        // Verb lists start at item 2 and keep their order; other lists start at item 0 and are
        // switched to the chosen sort language.
        if (isverbactivated) {
            activateWordWheel();
            mAdapter.setStartitem(2);
        } else {
            deactivateWordWheel();
            mAdapter.setStartitem(0);
            mAdapter.switchLanguage(sort_lang_index);
            try {
                headerTrans = dishlist.get(0).getTrans();
                headerOrth = dishlist.get(0).getOrth();
            } catch (Exception e) {
            }
        }

        dkRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isatstart = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == SCROLL_STATE_IDLE) {
                    // The center is taken as the midpoint of the visible range. For example, first
                    // 3 and last 9 give 6, and OnCenterChanged then receives 5. This happens only
                    // when smoothscroll() returns true.
                    int currentPosition = (mLayoutmanager.findLastVisibleItemPosition() + mLayoutmanager.findFirstVisibleItemPosition()) / 2;
                    if (dkRecyclerView.smoothscroll())
                        OnCenterChanged(currentPosition - 1);
                    return;
                } else if (newState == SCROLL_STATE_DRAGGING) {
                    // Dragging clears the highlight with -1, and only if one is set, so repeated
                    // drag states don't redraw again.
                    if (mAdapter.getmCurrentCenter() > -1) {
                        OnCenterChanged(-1);
                    }

                    return;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        doIndexing();

        // A verb list always opens filtered to words starting with 'A'.
        if (isverbactivated)
            scrollVerbtoChar('A');
        return view;
    }

    @Override
    public void OnCenterChanged(int center) {

        mAdapter.setmCurrentCenter(center);
        mAdapter.notifyDataSetChanged();
    }

    public SparseArray<Integer> getIndex_list() {
        return index_list;
    }

    /**
     * Skips the first two and last two items. A letter is recorded only if its code is above the
     * last recorded one, so only rising first occurrences count. Codes 'A' through '[' (the
     * character after 'Z') are accepted. For example, "Apfel", "Bär", "Affe" at 2–4 give A→2 and
     * B→3, and "Affe" is skipped.
     */
    public void doIndexing() {
        int lastchar = -1;
        for (int i = 2; i < dishlist.size() - 2; i++) {
            Log.d("Word", dishlist.get(i).getOrth());
            int c = Character.toUpperCase(dishlist.get(i).getOrth().charAt(0));
            if (lastchar < c && c >= 'A' && c <= '[') {
                index_list.append(c, i);
                Log.d("Values", c + "    " + i);
                lastchar = c;
            }
        }
    }

    private void activateWordWheel() {
        txt_display_page_no.setVisibility(View.INVISIBLE);
        isverbactivated = true;
    }

    private void deactivateWordWheel() {
        txt_display_page_no.setVisibility(View.VISIBLE);
        isverbactivated = false;
    }

    public AlphaWheelListener getAlphaWheelListener() {
        return alphaWheelListener;
    }

    public void setAlphaWheelListener(AlphaWheelListener alphaWheelListener) {
        this.alphaWheelListener = alphaWheelListener;

    }

    /**
     * The null check covers calls made before onCreateView has run.
     */
    public void onBacktoStart() {
        if (dkRecyclerView != null) {
            dkRecyclerView.scrollDefaultonButton(mAdapter.getStartitem());
        }
    }

    /**
     * Sums the heights of the rows attached right now, which sets the list height to wrap its
     * content.
     */
    protected void calculateSwipeRefreshFullHeight() {
        int height = 0;
        for (int i = 0; i < dkRecyclerView.getChildCount(); i++)
            height += dkRecyclerView.getChildAt(i).getHeight();
        ViewGroup.LayoutParams params = dkRecyclerView.getLayoutParams();
        // Setting unchanged params would lay the list out again, and this listener runs again.
        if (params.height != height) {
            params.height = height;
            dkRecyclerView.setLayoutParams(params);
        }
    }

    /**
     * Registered only while the list has fewer than two items.
     */
    private ViewTreeObserver.OnGlobalLayoutListener crouselviewlistener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            calculateSwipeRefreshFullHeight();
        }
    };

    /**
     * Even counts drop by one. The first box is two sixths of the parent height and each further
     * box one sixth. For example, a parent of 600 with count 4 becomes 3, giving 199.92 + 2 ×
     * 99.96 = 399.84, so 399.
     */
    protected void calculateWordwheelheight(int count) {
        if (count % 2 == 0)
            count = count - 1;
        float firstbox_height = (dkRecyclerViewParent.getHeight()) * (0.1666f * 2);
        float rest_boxes_height = (dkRecyclerViewParent.getHeight()) * 0.1666f;
        int boxcount_with_padding = (count - 1);
        ViewGroup.LayoutParams params = dkRecyclerView.getLayoutParams();
        params.height = (int) (firstbox_height + (boxcount_with_padding * rest_boxes_height));
        dkRecyclerView.setLayoutParams(params);

    }

    /**
     * Ignored for verb lists; otherwise the order changes and the list goes back to item 0.
     */
    public void switchLanguage(int index) {
        if (!isverbactivated) {
            mAdapter.switchLanguage(index);
            dkRecyclerView.scrollDefaultonButton(0);
        }
    }

    /**
     * Compares the uppercased first character with alpha, so only an uppercase alpha can match.
     */
    private void setfilterlist(char alpha) {
        filterlist.clear();
        for (ItemModel ii : dishlist) {
            if (Character.toUpperCase(ii.getOrth().charAt(0)) == alpha) {
                filterlist.add(ii);
            }
        }
    }

    /**
     * Builds a new adapter over the letter's words. Fewer than two wrap to their rows, two to four
     * get a computed height and a scroll 100 ms later, and five or more fill the parent.
     */
    public void scrollVerbtoChar(char alpha) {
        setfilterlist(alpha);
        mAdapter = new DKCrouselAdapter(getActivity(), filterlist, mCurrentBook, mCurrentBookindex, isverbactivated);
        if (filterlist.size() < 2) {
            mAdapter.setmCurrentCenter(filterlist.size() / 2);
            dkRecyclerView.setAdapter(mAdapter);
            dkRecyclerView.scrollDefault(0);
            dkRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(crouselviewlistener);
        } else {
            dkRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(crouselviewlistener);
            mAdapter.setParentheight(dkRecyclerViewParent.getHeight());
            ViewGroup.LayoutParams params = dkRecyclerView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dkRecyclerView.setAdapter(mAdapter);
            if (filterlist.size() < 5) {
                calculateWordwheelheight(filterlist.size());
                dkRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dkRecyclerView.scrollDefault(0, filterlist.size());
                    }
                }, 100);

            } else {
                dkRecyclerView.setLayoutParams(params);
                dkRecyclerView.scrollDefault(0);
            }
        }
        // The click listener is set again because the adapter was just replaced.
        mAdapter.setOnitemClickListener(new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dkRecyclerView.scrollToPosition(position + 4);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Looked up through the parent view kept from onCreateView.
        unbindDrawables(dkRecyclerViewParent.findViewById(R.id.dk_crousel_recycler));
    }

    /**
     * Walks the tree, clears background drawable callbacks and empties each ViewGroup. AdapterView
     * is skipped because removeAllViews is unsupported there.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                unbindDrawables(((ViewGroup) view).getChildAt(index));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
