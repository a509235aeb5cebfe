/*
 * Supplies the pages of a swipeable result pager, creating a new ScanResultFragment for each
 * position. Two extra positions at each end repeat the last two and first two real pages. Each
 * fragment receives its page number, the book and the sort language index as arguments, plus the
 * adapter's wheel listener. Created fragments are kept by position until the pager destroys them,
 * so getFragment can reach any page the pager currently holds.
 */
package com.dk.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dk.fragments.ScanResultFragment;
import com.dk.listener.AlphaWheelListener;
import com.dk.models.BookModel;

import java.util.HashMap;

public class ScanResultAdapter extends FragmentStatePagerAdapter {

    int ITEMS = 5;
    private int page;
    private int sort_lang_index = 0;
    private BookModel model;
    private HashMap<Integer, ScanResultFragment> mPageReferenceMap = new HashMap<>();
    private int total_pages = 0;
    private static final int INFINITE_COUNT = 100000000;
    AlphaWheelListener alphaWheelListener = null;

    public ScanResultAdapter(FragmentManager fm, int page,BookModel bookmodel,int sort_lang_index,int total_pages,AlphaWheelListener mAlphaWheelListener) {
        super(fm);
        this.page = page;
        this.model = bookmodel;
        this.total_pages = total_pages;
        this.alphaWheelListener = mAlphaWheelListener;
        this.sort_lang_index = sort_lang_index;
    }

    @Override
    public float getPageWidth(int position) {
        return (super.getPageWidth(position));
    }

    /**
     * Adds two padding positions on each side of the real pages, so 10 pages give 14 positions.
     */
    public int getCount() {
        return total_pages+4;
    }

    public Fragment getItem(int position) {
        ScanResultFragment mfragment = new ScanResultFragment();
        mfragment.setAlphaWheelListener(alphaWheelListener);
        Bundle mbnbundle = new Bundle();

        // The first two and last two positions are extra pages around the real ones
        if(position ==0){
            // With 10 pages: positions 0 and 1 show pages 8 and 9, positions 2 to 11 show pages 0
            // to 9, position 12 shows page 0 and position 13 shows page 1.
            mbnbundle.putInt("page", total_pages - 2);
        }else if(position == 1){
            mbnbundle.putInt("page", total_pages - 1);
        } else if(position == getCount()-1){
            mbnbundle.putInt("page", 1);
        } else if(position == getCount() - 2){
            mbnbundle.putInt("page", 0);
        }else {
            mbnbundle.putInt("page", position-2);
        }
        mbnbundle.putSerializable("bookmodel", model);
        mbnbundle.putInt("sort_lang_index",sort_lang_index);
        mfragment.setArguments(mbnbundle);
        // Replaces any earlier fragment stored for this position; destroyItem removes the entry,
        // so getFragment returns null for positions the pager has dropped.
        mPageReferenceMap.put(position,mfragment);
        return mfragment;
    }

    /**
     * Only fragments created after this call receive the new index; existing ones keep the value
     * from their arguments.
     */
    public void setSort_lang_index(int sort_lang_index) {
        this.sort_lang_index = sort_lang_index;
    }

    public AlphaWheelListener getAlphaWheelListener() {
        return this.alphaWheelListener;
    }

    public void setAlphaWheelListener(AlphaWheelListener alphaWheelListener) {
        this.alphaWheelListener = alphaWheelListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }

    public ScanResultFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

}
