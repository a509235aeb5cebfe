/*
 * Shows the library's book covers in a RecyclerView. Each cover gets a lock icon when its book is
 * locked, and a delete icon only when the book is unlocked and edit mode is on. Tapping a cover
 * outside edit mode hands its position to BookActionListener.onBarCodeReaderOpen. Tapping delete
 * runs DeleteBookTask if no download is recorded in Prefs: onPreExecute opens the delete dialog,
 * doInBackground resets the book's second-language pack state, saves the list through BookManager
 * and removes the pack's temporary files, and onPostExecute changes the dialog text and calls
 * isBookDeleted. The adapter keeps the caller's list object, so changes made while deleting appear
 * in that list too.
 */
package com.dk.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dk.constants.AppConstants;
import com.dk.listener.BookActionListener;
import com.dk.models.BookModel;
import com.dk.utils.BookManager;
import com.dk.utils.DialogHelper;
import com.dk.utils.DownloadHelper;
import com.dk.utils.Prefs;
import com.dk.visuellesworterbuch.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class LibraryScreenAdapter extends RecyclerView.Adapter<LibraryScreenAdapter.ViewHolder> {

    ArrayList<BookModel> datalist;
    Context context;
    /**
     * Read at bind time, so toggling it shows or hides delete icons only on items that are bound
     * again.
     */
    private boolean isEditModeOn = false;

    BookActionListener bookActionListener = null;
    /**
     * Set by showDeleteDialog and read by onPostExecute to switch the text from Deleting to
     * Deleted.
     */
    private TextView mDeleteText = null;
    /**
     * Kept so the close icon can dismiss the dialog that showDeleteDialog built most recently.
     */
    private Dialog mDeleteDialog;

    public LibraryScreenAdapter(ArrayList<BookModel> booklistmodel, BookActionListener mbookActionListener, Context mcontext) {
        datalist = booklistmodel;
        this.bookActionListener = mbookActionListener;
        this.context = mcontext;
    }

    public boolean isEditModeOn() {
        return isEditModeOn;
    }

    public void setIsEditModeOn(boolean isEditModeOn) {
        this.isEditModeOn = isEditModeOn;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homescreen_item_view, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // The cover is a local file's path (a bundled book) or the store's address (a book from
        // the store); Glide loads a path as a file and an address from the network.
        Glide.with(context).load(datalist.get(position).getCover_iamge_path()).into(holder.bookcover_image);

        // Locked books never show the delete icon, even in edit mode.
        if (datalist.get(position).islocked()) {
            onLockBookUI(holder);
        } else {
            onUnlockBookUI(holder);
        }

        // Both listeners capture the position from bind time and pass it on unchanged.
        holder.bookcover_image.setOnClickListener(v -> {
            if (!isEditModeOn) {
                bookActionListener.onBarCodeReaderOpen(position);
            }
        });

        holder.img_deletebook.setOnClickListener(v -> {
            // -1 means no book download is in progress
            if (Prefs.getInt(context, "current_download_index", -1) == -1) {
                // Edit mode is switched off and this card is shown locked at once, before the
                // background deletion starts.
                isEditModeOn = false;
                onLockBookUI(holder);
                new DeleteBookTask().execute(position);
            } else {
                DialogHelper.getInstance().showPlzwaitDialog(context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    private void onUnlockBookUI(ViewHolder holder) {
        holder.img_lockbook.setVisibility(View.GONE);
        if (isEditModeOn) {
            enableEditMode(holder);
        } else {
            disableEditMode(holder);
        }
    }

    private void onLockBookUI(ViewHolder holder) {
        holder.img_lockbook.setVisibility(View.VISIBLE);
        disableEditMode(holder);
    }

    private void disableEditMode(ViewHolder holder) {
        holder.img_deletebook.setVisibility(View.GONE);
    }

    private void enableEditMode(ViewHolder holder) {
        holder.img_deletebook.setVisibility(View.VISIBLE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bookcover_image;
        ImageView img_lockbook;
        ImageView img_deletebook;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            bookcover_image = itemView.findViewById(R.id.img_bookcover);
            img_lockbook = itemView.findViewById(R.id.img_lockedbook);
            img_deletebook = itemView.findViewById(R.id.img_deletebook);
        }
    }

    /**
     * Runs the deletion off the UI thread; its single parameter is the adapter position, and its
     * result is always null.
     */
    private class DeleteBookTask extends AsyncTask<Integer, Double, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDeleteDialog(context);
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int position = integers[0];
            String currentbookopen = Prefs.getString(context, "last_book_open", "");
            // The book is marked locked and new again in the list that is saved below.
            datalist.get(position).setIslocked(true);
            datalist.get(position).setIsnew(true);
            // Slot 1 of these flag arrays belongs to the second language, matching
            // getLanguages()[1] below; slot 0 is not changed.
            boolean[] isdownloading_ = datalist.get(position).getIsdownloading();
            boolean[] isdownloaded = datalist.get(position).getIspackdownloaded();
            // A running download of that pack is cancelled through its stored download id, and the
            // preference is reset to -1 so that later deletions are allowed.
            if (datalist.get(position).getIsdownloading()[1]) {
                Prefs.saveInt(context, "current_download_index", -1);
                DownloadHelper.getInstance().killdownload(datalist.get(position).getDownload_id()[1]);

            }
            isdownloaded[1] = false;
            isdownloading_[1] = false;
            datalist.get(position).setIsdownloading(isdownloading_);
            datalist.get(position).setIspackdownloaded(isdownloaded);
            // The last open book is forgotten only when it is this one. The cleared state is saved
            // through BookManager before any files are removed.
            if (datalist.get(position).getDictionary().equals(currentbookopen)) {
                Prefs.saveString(context, "last_book_open", "");
            }
            BookManager.getInstance().setBookList(datalist, context);
            try {
                if (datalist.get(position).getLanguages().length > 1) {
                    // Only the second language's folder and its zip in the temporary directory are
                    // removed; a single-language book skips this step.
                    File filefolder = new File(AppConstants.APP_TEMP_DIRECTORY + File.separator + datalist.get(position).getLanguages()[1]);
                    if (filefolder.exists()) {
                        FileUtils.deleteDirectory(filefolder);
                    }
                    File filefolderzip = new File(AppConstants.APP_TEMP_DIRECTORY + File.separator + datalist.get(position).getLanguages()[1] + ".zip");
                    if (filefolderzip.exists()) {
                        filefolderzip.delete();
                    }
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (mDeleteText != null) {
                mDeleteText.setText(R.string.Deleted);
            }
            // Called after the background step returns, whether or not the file removal succeeded.
            bookActionListener.isBookDeleted();

        }
    }

    /**
     * Builds a dialog with no title and a transparent background, centred vertically and sized
     * dp320 by dp470, that shows Deleting and a close icon that dismisses it. Any exception while
     * building it is printed, and the deletion continues regardless.
     */
    public void showDeleteDialog(Context context) {
        try {
            mDeleteDialog = new Dialog(context);
            mDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDeleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mDeleteDialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogview = inflater.inflate(R.layout.delete_dialog, null);
            mDeleteText = dialogview.findViewById(R.id.text_delete);
            mDeleteText.setText(R.string.Deleting);
            ImageView img_close_icon = dialogview.findViewById(R.id.img_close_icon);
            img_close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDialog.dismiss();
                }
            });
            mDeleteDialog.setContentView(dialogview);
            mDeleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Window window = mDeleteDialog.getWindow();
            WindowManager.LayoutParams param = window.getAttributes();
            param.gravity = Gravity.CENTER_VERTICAL;
            param.width = context.getResources().getDimensionPixelSize(R.dimen.dp320);
            param.height = context.getResources().getDimensionPixelSize(R.dimen.dp470);
            window.setAttributes(param);
            mDeleteDialog.show();
            mDeleteDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
