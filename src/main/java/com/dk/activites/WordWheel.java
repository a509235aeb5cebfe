/*
 * Shows a vertical RecyclerView of single-character labels, each drawn by WordWheelAdapter.
 */
package com.dk.activites;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.adapters.WordWheelAdapter;
import com.dk.visuellesworterbuch.R;

import java.util.ArrayList;

public class WordWheel extends BaseActivity {

    RecyclerView recyclerView;
    /**
     * Filled once in onCreate, in the order the labels are added, and then handed to the adapter.
     */
    ArrayList<String> dishlist = new ArrayList<>();

    WordWheelAdapter wordWheelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycleviewdemo);


        recyclerView = findViewById(R.id.recylerview);
        // Vertical orientation with reverseLayout false, so the first label sits at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));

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

        // The adapter gets the list only after it is filled, so the first layout already shows all
        // 25 entries.
        wordWheelAdapter = new WordWheelAdapter(dishlist,getApplicationContext());
        recyclerView.setAdapter(wordWheelAdapter);
    }
}
