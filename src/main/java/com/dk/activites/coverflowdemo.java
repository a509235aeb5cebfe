/*
 * Shows two linked cover flows: a horizontal FeatureCoverFlow of single-character labels and a
 * CoverFlow of names turned on its side. The names are sorted without regard to case. doIndexing
 * then records, for each initial, the first position that holds it. Scrolling the letter flow to a
 * letter moves the name flow to that position. The sort must come before the indexing, because
 * doIndexing adds a key only when it is larger than the last one.
 */
package com.dk.activites;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dk.coverflow.CoverFlow;
import com.dk.coverflow.CoverFlowAdapter;
import com.dk.coverflow.LetterCoverFlowAdapter;
import com.dk.visuellesworterbuch.R;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class coverflowdemo extends AppCompatActivity{

    ArrayList<String> dishlist2 = new ArrayList<>();
    ArrayList<String> dishlist = new ArrayList<>();
    /**
     * Maps an upper-case initial, as its char code, to the first index holding it in the sorted
     * dishlist2.
     */
    SparseArray<Integer> index_list = new SparseArray<Integer>();

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coverflow_view);
final FeatureCoverFlow coverFlow = findViewById(R.id.coverflow);
final CoverFlow coverflow2 = findViewById(R.id.coverflow_verticle);

try {

        dishlist.add("A");
        dishlist.add("B");
        dishlist.add("C");
        dishlist.add("D");
        dishlist.add("E");
        dishlist.add("F");
        dishlist.add("G");
        dishlist.add("H");
        dishlist.add("j");
        dishlist.add("k");
        dishlist.add("l");
        dishlist.add("m");
        dishlist.add("n");
        dishlist.add("0");
        dishlist.add("p");
        dishlist.add("q");
        dishlist.add("r");
        dishlist.add("s");
        dishlist.add("t");
        dishlist.add("u");
        dishlist.add("v");
        dishlist.add("w");
        dishlist.add("x");
        dishlist.add("y");
        dishlist.add("z");

        dishlist2.add("Aman");
        dishlist2.add("Bill");
        dishlist2.add("Chetan");
        dishlist2.add("Den");
        dishlist2.add("Evnkjfhb");
        dishlist2.add("Fvnfjvn");
        dishlist2.add("Gvdvnjbv");
        dishlist2.add("Hvbfvbhfv");
        dishlist2.add("jfipa");
        dishlist2.add("klosi");
        dishlist2.add("kaqki");
        dishlist2.add("Anbxy");
        dishlist2.add("Blosi");
        dishlist2.add("ckosi");
        dishlist2.add("Dlosi");
        dishlist2.add("Eaosi");
        dishlist2.add("Blosi");
        dishlist2.add("KKlosi");

        //arraylist for sorting

        Collections.sort(dishlist2, new Comparator<String>() {
@Override
public int compare(String s1, String s2) {
        // Only the sign of compareToIgnoreCase is kept, giving -1, 0 or 1.
        int response = 0;
        if(s1.compareToIgnoreCase(s2) > 0)
        response =  1;
        else if(s1.compareToIgnoreCase(s2) < 0)
        response =  -1;


        return response;
        }
        });

        doIndexing();
        coverFlow.setAdapter(new LetterCoverFlowAdapter(getApplicationContext(),dishlist));
        coverFlow.setReflectionOpacity(0);

        coverflow2.setAdapter(new NameFlowAdapter(dishlist2));
        // The whole name flow is turned 90 degrees, and NameFlowAdapter turns each text a further
        // 270, so the labels read upright.
        coverflow2.setRotation(90f);

        coverFlow.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {
@Override
public void onScrolledToPosition(int position) {
        int index = -1;
        // index_list keys are upper-case, so the letter is looked up upper-cased: "A" (65) finds
        // position 0 and "j" finds the first name starting with J or j.
        char c = Character.toUpperCase(dishlist.get(position).charAt(0));
        if(index_list.get(c)!=null)
        index = index_list.get(c);

        // A letter with no matching name, such as "l", leaves index at -1, and the name flow stays
        // where it is.
        if (index >= 0)
        coverflow2.setSelection(index,true);
        }

@Override
public void onScrolling() {

        }
        });


        } catch (Exception e) {
        // Any failure while filling or wiring the flows is only printed, and the screen stays as
        // far as it was set up.
        e.printStackTrace();
        }

        }

        // maps each upper-case initial to the first position in dishlist2 starting with it
        public void doIndexing() {

        // temp holds the last stored key. With the list sorted the keys rise, so append always
        // adds at the end. With the names above: A→0, B→2, C→5, D→7, E→9, F→11, G→12, H→13, J→14,
        // K→15.
        int temp = -1;
        for (int i = 0; i < dishlist2.size(); i++) {
        char key = Character.toUpperCase(dishlist2.get(i).charAt(0));
        if (temp < key) {
        index_list.append(key, i);
        Log.d("Values", (int) key + "    " + i);
        temp = key;
        }

        }

        }

/**
 * Supplies one text view per name; getItem returns no drawable, so each cover comes only from the
 * inflated layout.
 */
private class NameFlowAdapter extends CoverFlowAdapter {
    private ArrayList<String> mDatalist = new ArrayList<>();
    public NameFlowAdapter(ArrayList<String> data) {
        mDatalist = data;
    }
    @Override
    public int getCount() {
        return mDatalist.size();
    }
    @Override
    public Drawable getItem(int i) {
        return null;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        // Only a newly inflated view is rotated; a reused view keeps its rotation and just gets
        // new text.
        if (reuseableView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            reuseableView = inflater.inflate(R.layout.custom_textview, viewGroup, false);
            reuseableView.findViewById(R.id.actual_text).setRotation(270f);
            reuseableView.findViewById(R.id.converted_text).setRotation(270f);
        }
        ((TextView)reuseableView.findViewById(R.id.actual_text)).setText(mDatalist.get(i));
        return reuseableView;
    }
}

}
