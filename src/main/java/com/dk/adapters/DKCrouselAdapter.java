/*
 * Feeds a RecyclerView carousel of word cards, each showing a German spelling and, optionally, a
 * translation. The cards come from a private copy of the word list, which is repeated almost
 * without end when it has more than one entry. Adapter positions are folded back onto list indices
 * by modulo. The caller marks one position as the centre through setmCurrentCenter, and
 * onBindViewHolder draws that card large and highlighted while it draws every other card small. A
 * tap on a card's text plays the matching audio only for the centre card, then passes the position
 * to the listener set by setOnitemClickListener.
 */
package com.dk.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.constants.AppConstants;
import com.dk.listener.RecyclerItemClickListener;
import com.dk.models.BookModel;
import com.dk.models.ItemModel;
import com.dk.utils.AudioHelper;
import com.dk.utils.BookManager;
import com.dk.utils.DialogHelper;
import com.dk.utils.DownloadHelper;
import com.dk.utils.SortingHelper;
import com.dk.visuellesworterbuch.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DKCrouselAdapter extends RecyclerView.Adapter<DKCrouselAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Replaced by a copy in getCircularList or by the sorted result in switchLanguage, so later
     * changes to the caller's list are not seen here.
     */
    ArrayList<ItemModel> wordlist = new ArrayList<>();
    private BookModel mCurrentBook;
    /**
     * List index, not adapter position, of the word whose card is drawn activated; every repeated
     * copy of that word in the carousel gets the flag.
     */
    private int startitem = 0;
    /**
     * Adapter position of the centre card; the starting -1 matches no position, so until it is set
     * every card is drawn small unless the carousel holds one word.
     */
    private int mCurrentCenter = -1;
    RecyclerItemClickListener.OnItemClickListener itemclick;
    /**
     * Reported as the item count for lists of two or more words, so the carousel can keep
     * scrolling far past the list's real length.
     */
    private static final int INFINITE_COUNT = 100000000;
    private final ArrayList<ItemModel> default_list;
    private boolean isverbactivated ;
    /**
     * When non-zero, overrides the parent's measured height stored in each new ViewHolder.
     */
    private int parentheight = 0;
    /**
     * Position of this book in BookManager's list, used to reload the book when a translation is
     * tapped and to open the progress dialog.
     */
    private int book_index;

    public int getParentheight() {
        return parentheight;
    }

    public void setParentheight(int parentheight) {
        this.parentheight = parentheight;
    }

    /**
     * The word list is copied rather than kept, so switchLanguage can reorder the adapter's list
     * without touching the caller's.
     */
    public DKCrouselAdapter(Context mContext, ArrayList<ItemModel> wordlist, BookModel bookmodel,int book_index, boolean isverbactivated) {
        this.mCurrentBook = bookmodel;
        this.mContext = mContext;
        this.book_index =book_index;
        getCircularList(wordlist);
        default_list = new ArrayList<>(wordlist);
        this.isverbactivated = isverbactivated;
    }

    public void setmCurrentCenter(int mCurrentCenter) {
        this.mCurrentCenter = mCurrentCenter;
    }

    public int getmCurrentCenter() {
        return mCurrentCenter;
    }

    public int getWordListSize() {
        return wordlist.size();
    }

    /**
     * Takes a copy of the new list and redraws every card; the centre and start item keep their
     * old values, so they may now point at different words.
     */
    public void setWordlist(ArrayList<ItemModel> wordlist) {
        getCircularList(wordlist);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DKCrouselAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The layout is chosen per new view holder from a flag set only in the constructor, so it
        // stays the same for the adapter's life.
        if (isverbactivated){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_crousel_item_verb, parent,
                    false);
        } else{
             view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_crousel_item, parent,
                    false);
        }
        return new DKCrouselAdapter.ViewHolder(view,parent.getHeight());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Folds the large adapter position onto the list: with 5 words, position 12 shows word 2.
        // getItemCount returns 0 for an empty list, so no bind happens with a zero divisor.
        final int index = position % wordlist.size();
        holder.orthtext.setText(wordlist.get(index).getOrth());
        holder.transtext.setText(wordlist.get(index).getTrans());
        holder.orthtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, getautosize(wordlist.get(index).getOrth()));
        holder.transtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, getautosize(wordlist.get(index).getTrans()));

        String getType = wordlist.get(index).getType();

        // Compared against the list index, so with 5 words and startitem 2, positions 2, 7, 12 and
        // so on are all activated.
        if (index == startitem) {
            holder.itemView.setActivated(true);
        } else {
            holder.itemView.setActivated(false);
        }

        // A lone word (item count 1) is always drawn as the centre card, whatever mCurrentCenter
        // holds.
        if (mCurrentCenter != position && getItemCount() != 1) {
            // Views are recycled, so each branch sets height, padding, margin and activation again
            // instead of relying on what the view last held.
            int topmargin = mContext.getResources().getDimensionPixelSize(R.dimen.dp2);
            holder.itemView.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.dp60);
            holder.orthtext.setPadding(0, 0, 0, 0);
            holder.transtext.setPadding(0, 0, 0, 0);

            // The verb layout spaces its cards by the translation's top margin; the other layout
            // uses the spelling's.
            if(isverbactivated){
                LinearLayout.LayoutParams layoutParamstt = (LinearLayout.LayoutParams) holder.transtext.getLayoutParams();
                layoutParamstt.topMargin = topmargin;
            }else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.orthtext.getLayoutParams();
                layoutParams.topMargin = topmargin;
            }

            holder.orthtext.setActivated(false);
            holder.transtext.setActivated(false);
        } else {
            holder.itemView.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.dp120);
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.dp5);
            int topmargin = mContext.getResources().getDimensionPixelSize(R.dimen.dp15);

            if (isverbactivated){
                LinearLayout.LayoutParams layoutParamstt = (LinearLayout.LayoutParams) holder.transtext.getLayoutParams();
                layoutParamstt.topMargin = topmargin;
            }else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.orthtext.getLayoutParams();
                layoutParams.topMargin = topmargin;
            }

            holder.orthtext.setPadding(padding, padding, padding, padding);
            holder.transtext.setPadding(padding, padding, padding, padding);
            holder.orthtext.setActivated(true);
            holder.transtext.setActivated(true);
        }

        // In verb mode, a word with no translation shows only its spelling, and the spelling loses
        // its highlight even on the centre card.
        if (isverbactivated && ( wordlist.get(index).getTrans() == null  || wordlist.get(index).getTrans().isEmpty() )){
            holder.transtext.setVisibility(View.GONE);
            holder.orthtext.setActivated(false);

        }else {
            holder.transtext.setVisibility(View.VISIBLE);
        }

        // A one-language book never shows translations, and the spelling's top margin is cleared
        // whichever branch above set it.
        if (mCurrentBook.getLanguages().length < 2) {
            holder.transtext.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.orthtext.getLayoutParams();
            layoutParams.topMargin = 0;
        }

        // The lambdas capture the adapter position, not the list index, so the listener receives
        // the exact position that was tapped.
        holder.itemView.setOnClickListener(view -> {
            if (itemclick != null) {
                itemclick.onItemClick(view, position);
            }
        });

        holder.orthtext.setOnClickListener(v -> {
            // Only the centre card plays audio; a tap on any other card is only reported to the
            // listener.
            if (position == mCurrentCenter || getItemCount() == 1) {
                String filename = wordlist.get(index).getOrth_audio().replace("ß", "b");
                AudioHelper.getInstance().playGermanAudio(mContext, filename);
            }
            if (itemclick != null) {
                itemclick.onItemClick(v, position);
            }
        });
        holder.transtext.setOnClickListener(v -> {
            if (mCurrentBook.getLanguages().length > 1) {
                if (mCurrentCenter == position || getItemCount() == 1) {
                    // Reloads the book from BookManager so the download flags checked below are
                    // current; this also replaces the book that later binds read.
                    mCurrentBook = BookManager.getInstance().getBookList().get(book_index);
                    String filename = AppConstants.APP_DATA_DIRECTORY + File.separator + mCurrentBook.getLanguages()[1] + File.separator + wordlist.get(index).getTrans_audio().replace("ß", "b");
                    String filename_temp = AppConstants.APP_TEMP_DIRECTORY + File.separator + mCurrentBook.getLanguages()[1] + File.separator + wordlist.get(index).getTrans_audio().replace("ß", "b");
                    File file = new File(filename);
                    File file_temp = new File(filename_temp);
                    // The second language's audio is looked up in APP_DATA_DIRECTORY first, then
                    // in APP_TEMP_DIRECTORY. Neither is used while an extraction is running.
                    if (file.exists() && !DownloadHelper.getInstance().isextracting) {
                        AudioHelper.getInstance().playCustom(mContext, filename);
                    } else if (file_temp.exists() && !DownloadHelper.getInstance().isextracting) {
                        AudioHelper.getInstance().playCustom(mContext, filename_temp);
                    } else {
                        // When the second language's pack is not marked downloaded, a progress
                        // dialog for this book is shown and nothing plays.
                        if (!mCurrentBook.getIspackdownloaded()[1]) {
                            DialogHelper.getInstance().showprogressDialog(mContext, book_index);
                        } else {
                            // Fall back to the audio bundled in the assets patch folder
                            String[] mfilepath = filename.split("/");
                            // The last two path segments, the language folder and the file name,
                            // form the asset path under Patch_Audios.
                            int folderindex = mfilepath.length - 2;
                            String file_parentfolder = mfilepath[folderindex];
                            String custom_audiofile_name = mfilepath[folderindex + 1];

                            AssetManager assetManager = mContext.getAssets();
                            try {
                                try (InputStream asset = assetManager.open("Patch_Audios" + "/" + file_parentfolder + "/" + custom_audiofile_name)) {
                                    // The asset is opened only to test that it exists, and
                                    // try-with-resources closes it; AssetManager.open throws
                                    // IOException for a missing file, so nothing plays then, and
                                    // otherwise playback gets the data-directory path.
                                    if (asset != null) {
                                        AudioHelper.getInstance().playCustom(mContext, filename);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (itemclick != null) {
                itemclick.onItemClick(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero or one word gives the real count; two or more give INFINITE_COUNT.
        return wordlist.size() > 1 ? INFINITE_COUNT : wordlist.size();

    }


    private void getCircularList(ArrayList<ItemModel> itemlist) {
        wordlist = new ArrayList<>(itemlist);
    }

    /**
     * Picks a text size in sp: on tablets 22, or 16 for words longer than 20 characters; on phones
     * 16, or 10 for long words. A null word gets the larger size.
     */
    private float getautosize(String word) {
        if (mContext.getResources().getBoolean(R.bool.isTab)) {
            if (word != null && word.length() > 20) {
                return 16;
            } else {
                return 22;
            }
        } else {
            if (word != null && word.length() > 20) {
                return 10;
            } else {
                return 16;
            }
        }

    }

    /**
     * Holds a card's two text views; their sound effects are turned off, so taps make no system
     * click.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView orthtext;
        TextView transtext;
        View itemView;
        int viewgroupheight;

        public ViewHolder(@NonNull View itemView, int viewgroupheight) {
            super(itemView);
            orthtext = itemView.findViewById(R.id.orth_text);
            transtext = itemView.findViewById(R.id.trans_text);

            transtext.setSoundEffectsEnabled(false);
            orthtext.setSoundEffectsEnabled(false);
            this.itemView = itemView;
            // A height given through setParentheight takes precedence over the parent's height at
            // creation time.
            if (parentheight != 0) {
                this.viewgroupheight = parentheight;
            } else {
                this.viewgroupheight = viewgroupheight;
            }
        }
    }


    public int getStartitem() {
        return startitem;
    }

    public void setStartitem(int startitem) {
        this.startitem = startitem;
    }

    /**
     * Index 0 sorts the current list with sortD and index 1 with sortF, both for the current book,
     * and every card is then redrawn; any other index leaves the list untouched.
     */
    public void switchLanguage(int sort_lang_index) {
        switch (sort_lang_index) {
            case 0: {
                wordlist = SortingHelper.getInstance().sortD(wordlist,mCurrentBook);
                notifyDataSetChanged();
                break;
            }
            case 1: {
                wordlist = SortingHelper.getInstance().sortF(wordlist, mCurrentBook);
                notifyDataSetChanged();

            }
        }
    }

    public void setOnitemClickListener(RecyclerItemClickListener.OnItemClickListener itemclicklistener) {
        itemclick = itemclicklistener;
    }
}
