/*
 * Builds and shows the app's pop-up dialogs and its overflow menu from one lazily created shared
 * instance. Most dialogs are built the same way: a title-less Dialog with a transparent window, a
 * layout inflated through the application context, a close icon that dismisses it, and vertically
 * centred window attributes; any exception during the build is printed and no dialog appears. The
 * menu maps action ids to DialogListener callbacks, and the connection alert reopens itself until
 * a connection is found. The progress dialog polls DownloadHelper on a Timer that hops to the UI
 * thread, and startaudiodownload marks the book as downloading and writes it back to BookManager.
 */
package com.dk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dk.activites.BarcodeCaptureActivity;
import com.dk.activites.LibraryScreen;
import com.dk.activites.ScanActivity;
import com.dk.connectiondetector.ConnectionDetector;
import com.dk.customview.ActionItem;
import com.dk.customview.QuickAction;
import com.dk.listener.CheckConnectionListner;
import com.dk.listener.DialogListener;
import com.dk.listener.RetrySyncListener;
import com.dk.models.BookModel;
import com.dk.visuellesworterbuch.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener, but each dialog wires its own anonymous or lambda click
 * listeners, so the class-level onClick below is not what dialog buttons reach.
 */
public class DialogHelper implements View.OnClickListener {
    /**
     * Shared instance created on the first getInstance call; the fields below live on it, so a
     * later call overwrites what an earlier call stored.
     */
    private static DialogHelper ourInstance;
    /**
     * Assigned only by showMenuDialog, so it holds the context of the most recent menu.
     */
    Context context;
    DialogListener listener = null;
    CheckConnectionListner checkConnectionListner = null;

    /**
     * Lazy creation with a plain null check: the first caller builds the instance and every later
     * call returns that same object.
     */
    public static DialogHelper getInstance() {
        if (ourInstance == null) {
            ourInstance = new DialogHelper();
        }
        return ourInstance;
    }

    /**
     * Builds a fixed-size dialog around the dialog_plzwait layout whose only control is a close
     * icon; touching outside does not close it.
     */
    public void showPlzwaitDialog(final Context context) {
        try {
            final Dialog popUpWindow = new Dialog(context);
            // Removing the title must happen before setContentView, because Android rejects window
            // feature requests once content has been set.
            popUpWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the inflated layout's own shape and corners
            // show instead of the default dialog frame.
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Inflating through the application context makes the views use the application theme
            // rather than the calling activity's theme.
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root element's layout_width and
            // layout_height, which is why the window size is set explicitly further down.
            View popupView = inflater.inflate(R.layout.dialog_plzwait, null);

            ImageView close_icon = popupView.findViewById(R.id.img_close_icon);
            close_icon.setOnClickListener((View v) -> {
                popUpWindow.dismiss();
            });

            // The background is set again after setContentView; the window obtained here is the
            // one whose attributes get resized.
            popUpWindow.setContentView(popupView);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = popUpWindow.getWindow();

            //Setting layout params for dialog...
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Vertical centring plus the two dimension resources below fix the dialog at the same
            // size on every screen; the same values are reused by most dialogs in this class.
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.width = context.getResources().getDimensionPixelSize(R.dimen.dp320);
            wlp.height = context.getResources().getDimensionPixelSize(R.dimen.dp470);
            window.setAttributes(wlp);

            // setCanceledOnTouchOutside is applied after show; the back key can still cancel the
            // dialog, since setCancelable is never changed.
            popUpWindow.show();
            popUpWindow.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same construction as showPlzwaitDialog but with the unlock_book_dialog layout; this is the
     * only dialog here that closes when the user touches outside it.
     */
    public void showDialog(final Context context) {
        try {
            final Dialog popUpWindow = new Dialog(context);
            popUpWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.unlock_book_dialog, null);

            ImageView close_icon = popupView
                    .findViewById(R.id.img_close_icon);
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpWindow.dismiss();
                }
            });

            popUpWindow.setContentView(popupView);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = popUpWindow.getWindow();

            //Setting layout params for dialog...
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.width = context.getResources().getDimensionPixelSize(R.dimen.dp320);
            wlp.height = context.getResources().getDimensionPixelSize(R.dimen.dp470);
            window.setAttributes(wlp);

            popUpWindow.show();
            // true here, unlike the other dialogs, so a tap outside the window dismisses it.
            popUpWindow.setCanceledOnTouchOutside(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rating prompt with three buttons and no close icon. Two of the buttons store session_number
     * as 4 and one leaves it untouched, so whatever reads that preference can tell "remind me
     * later" apart from a final answer.
     */
    public void showRateDialog(final Context context) {
        try {
            final Dialog popUpWindow = new Dialog(context);
            popUpWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.rateapp_dlg, null);

            // Rate: opens the store page through rateapp first, then stores 4 and closes.
            popupView.findViewById(R.id.ratebtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateapp(context);
                    // The preference is written even if rateapp threw, because rateapp only
                    // catches ActivityNotFoundException on its first attempt.
                    Prefs.saveInt(context, "session_number", 4);
                    popUpWindow.dismiss();
                }
            });
            // Remind: only dismisses, leaving session_number as it was so the prompt can be shown
            // again later.
            popupView.findViewById(R.id.rateremind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpWindow.dismiss();
                }
            });
            // Cancel: stores the same value as Rate without opening the store.
            popupView.findViewById(R.id.ratecancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Prefs.saveInt(context, "session_number", 4);
                    popUpWindow.dismiss();
                }
            });
            popUpWindow.setContentView(popupView);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = popUpWindow.getWindow();

            //Setting layout params for dialog...
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.width = context.getResources().getDimensionPixelSize(R.dimen.dp320);
            wlp.height = context.getResources().getDimensionPixelSize(R.dimen.dp470);
            window.setAttributes(wlp);

            popUpWindow.show();
            popUpWindow.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slow-connection notice with a close icon and a retry button; only the retry button calls
     * back into the supplied RetrySyncListener.
     */
    public void showSlowNetDialog(final Context context, final RetrySyncListener listener) {
        try {
            final Dialog popUpWindow = new Dialog(context);
            popUpWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.slownet_arscan_dlg, null);

            ImageView close_icon = popupView
                    .findViewById(R.id.img_close_icon);
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpWindow.dismiss();
                }
            });

            // The listener is captured from the method argument, so each dialog calls the listener
            // it was shown with.
            popupView.findViewById(R.id.retry_arslownet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, so a retry that
                    // immediately shows another dialog does not stack it on top of this one.
                    popUpWindow.dismiss();
                    listener.onretrysync();
                }
            });


            popUpWindow.setContentView(popupView);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = popUpWindow.getWindow();

            //Setting layout params for dialog...
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.width = context.getResources().getDimensionPixelSize(R.dimen.dp320);
            wlp.height = context.getResources().getDimensionPixelSize(R.dimen.dp470);
            window.setAttributes(wlp);

            popUpWindow.show();
            popUpWindow.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain notice built from nowifi_dlg: a close icon only, fixed size, and no dismissal on
     * outside touch.
     */
    public void showDialogNoWifi(Context context) {
        try {
            final Dialog popUpWindow = new Dialog(context);
            popUpWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.nowifi_dlg, null);

            ImageView close_icon = popupView
                    .findViewById(R.id.img_close_icon);
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpWindow.dismiss();
                }
            });


            popUpWindow.setContentView(popupView);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = popUpWindow.getWindow();

            //Setting layout params for dialog...
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.width = context.getResources().getDimensionPixelSize(R.dimen.dp320);
            wlp.height = context.getResources().getDimensionPixelSize(R.dimen.dp470);
            window.setAttributes(wlp);

            popUpWindow.show();
            popUpWindow.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same plain notice pattern with the arscan_nonet_dlg layout; it has no callback, so closing
     * it does not change any state.
     */
    public void showDialogNoNetARScan(Context context) {
        try {
            final Dialog popUpWindow = new Dialog(context);
            popUpWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.arscan_nonet_dlg, null);

            ImageView close_icon = popupView
                    .findViewById(R.id.img_close_icon);
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpWindow.dismiss();
                }
            });


            popUpWindow.setContentView(popupView);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = popUpWindow.getWindow();

            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.width = context.getResources().getDimensionPixelSize(R.dimen.dp320);
            wlp.height = context.getResources().getDimensionPixelSize(R.dimen.dp470);
            window.setAttributes(wlp);

            popUpWindow.show();
            popUpWindow.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Help notice built from arscan_help_dlg, constructed identically to showDialogNoNetARScan
     * apart from the layout.
     */
    public void showDialogARScan(Context context) {
        try {
            final Dialog popUpWindow = new Dialog(context);
            popUpWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.arscan_help_dlg, null);

            ImageView close_icon = popupView
                    .findViewById(R.id.img_close_icon);
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpWindow.dismiss();
                }
            });


            popUpWindow.setContentView(popupView);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = popUpWindow.getWindow();

            //Setting layout params for dialog...
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.width = context.getResources().getDimensionPixelSize(R.dimen.dp320);
            wlp.height = context.getResources().getDimensionPixelSize(R.dimen.dp470);
            window.setAttributes(wlp);

            popUpWindow.show();
            popUpWindow.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Builds a QuickAction pop-up anchored to view, whose items depend on which activity class is
     * passed in. Each selection is forwarded to listener, with pos passed on for the download
     * entry. A class that matches none of the three branches still gets an empty menu shown.
     */
    public void showMenuDialog(View view, final Context context, Class classname, final DialogListener listener, final BookModel model, final int pos) {
        this.context = context;

        // Numeric ids given to ActionItem are the values the click switch below dispatches on;
        // they are not in display order (for example, feedback is 10 but is added before about,
        // which is 4).
        ActionItem menu_library = new ActionItem(1, context.getResources().getString(R.string.library), null);
        ActionItem barcode = new ActionItem(2, context.getResources().getString(R.string.barcode), null);

        ActionItem book320 = new ActionItem(7, context.getResources().getString(R.string.MenuItem320), null);
        ActionItem book322 = new ActionItem(8, context.getResources().getString(R.string.MenuItem322), null);
        ActionItem book324 = new ActionItem(9, context.getResources().getString(R.string.MenuItem324), null);

        ActionItem howtouse = new ActionItem(3, context.getResources().getString(R.string.useapp), null);
        ActionItem feedback = new ActionItem(10, context.getResources().getString(R.string.feedback), null);

        ActionItem about = new ActionItem(4, context.getResources().getString(R.string.about), null);
        ActionItem audiodownlaod = new ActionItem(5, context.getResources().getString(R.string.download), null);
        ActionItem pocessing = new ActionItem(6, context.getResources().getString(R.string.processing), null);

        // Items are added in the order they should appear, so the sequence of addActionItem calls
        // defines the menu layout.
        final QuickAction action = new QuickAction(context, 1);

        // Library screen: barcode, how-to-use, feedback and about, plus processing while slot 1 of
        // the book's downloading flags is set.
        if (classname.equals(LibraryScreen.class)) {
            action.addActionItem(barcode);
            action.addActionItem(howtouse);
            action.addActionItem(feedback);
            action.addActionItem(about);

            try {
                // If model is null here, the NullPointerException is caught by the surrounding
                // try, so the menu still appears, just without the processing item.
                if (model.getIsdownloading() != null && model.getIsdownloading()[1]) {
                    action.addActionItem(pocessing);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (classname.equals(BarcodeCaptureActivity.class)) {
            action.addActionItem(menu_library);
            action.addActionItem(howtouse);
            action.addActionItem(feedback);
            action.addActionItem(about);

            // The barcode screen may pass no book, so the processing check is skipped entirely
            // when model is null.
            if (model != null) {
                try {
                    if (model.getIsdownloading() != null && model.getIsdownloading()[1]) {
                        action.addActionItem(pocessing);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (classname.equals(ScanActivity.class)) {

            // Scan screen: when slot 1 is already downloaded or the book has fewer than two
            // languages (for example a languages array of length 1), there is nothing extra to
            // fetch, so no download or processing item is added.
            if (model.getIspackdownloaded()[1] || model.getLanguages().length < 2) {
                action.addActionItem(menu_library);
                action.addActionItem(barcode);
                action.addActionItem(book320);
                action.addActionItem(book322);
                action.addActionItem(book324);
                action.addActionItem(howtouse);
                action.addActionItem(feedback);
                action.addActionItem(about);
            } else {
                action.addActionItem(menu_library);
                action.addActionItem(barcode);
                action.addActionItem(book320);
                action.addActionItem(book322);
                action.addActionItem(book324);
                action.addActionItem(howtouse);
                action.addActionItem(feedback);
                action.addActionItem(about);

                // Otherwise the last item depends on state: processing while slot 1 is
                // downloading, else download. Both ids reach the same callback below.
                if (model.getIsdownloading() != null && model.getIsdownloading()[1])
                    action.addActionItem(pocessing);
                else
                    action.addActionItem(audiodownlaod);
            }
        }

        // Maps the chosen item's id to a callback; ids without a case do nothing.
        action.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int position, int actionId) {
                switch (actionId) {
                    case 1:
                        listener.onLibraryClicked();
                        break;

                    case 2:
                        listener.onBarcodeScannerClicked();
                        break;

                    case 3:
                        listener.onHowToUseClicked();
                        break;

                    case 4:
                        listener.onAboutDkClicked();
                        break;

                    // 5 (download) and 6 (processing) share one callback, so the listener decides
                    // from the book at pos whether to start a download or show its progress.
                    case 5:
                    case 6:
                        listener.onDownloadAudioClicked(pos);
                        break;

                    // Ids 7 to 9 jump to fixed page pairs, passed as the string keys shown in each
                    // case.
                    case 7:
                        listener.onJumpToPageNumberClicked("320_321");
                        break;
                    case 8:
                        listener.onJumpToPageNumberClicked("322_323");
                        break;
                    case 9:
                        listener.onJumpToPageNumberClicked("324_325");
                        break;

                    case 10:
                        listener.onFeedbackButtonClicked();
                        break;

                }
            }
        });

        action.show(view);
    }

    /**
     * Non-cancelable AlertDialog asking the user to check the connection. Retry checks again and
     * either reports success through the listener or opens a fresh alert; No just closes without
     * any callback.
     */
    public void Alert(final Context context, final CheckConnectionListner checkConnectionListner) {
        // Stored on the shared instance, but the button handlers use the captured parameter, so
        // both refer to the same listener within one call.
        this.checkConnectionListner = checkConnectionListner;
        new AlertDialog.Builder(context).setTitle("Aufmerksam!")
                .setMessage(context.getResources().getString(R.string.chk_internet_connection))
                .setPositiveButton("Wiederholen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On success the listener is notified before the dialog is dismissed.
                        if (new ConnectionDetector(context).isConnectingToInternet()) {
                            checkConnectionListner.oncheckinternetconnection();
                            dialog.dismiss();
                        } else {
                            // Still offline: a new alert is shown with the same arguments.
                            // AlertDialog closes the current one after a button click, so only one
                            // alert stays visible, and this can repeat until a connection is
                            // detected or the user picks No.
                            Alert(context, checkConnectionListner);
                        }
                    }
                }).setNegativeButton("Nein", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    /**
     * Shows download progress for the book at position in BookManager's list. If slot 1 is already
     * downloading, polling starts at once; otherwise the dialog first offers a download button
     * that starts the download and then starts polling. An out-of-range position throws inside the
     * try, so no dialog is shown.
     */
    public void showprogressDialog(final Context context, final int position) {
        try {
            // The model is read once and captured by the callbacks below, so it has to be the same
            // object that startaudiodownload updates later.
            final BookModel model = BookManager.getInstance().getBookList().get(position);
            final Dialog popUpWindow = new Dialog(context);
            popUpWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.progress_dialog, null);

            final ProgressBar progressBar = popupView
                    .findViewById(R.id.progress_lang2);
            final TextView textView_progress = popupView.findViewById(R.id.text_progress);
            final TextView noteText = popupView
                    .findViewById(R.id.text_note);
            final TextView todownlaod = popupView
                    .findViewById(R.id.text_todownload);
            final Button downlaod = popupView
                    .findViewById(R.id.btn_download);

            ImageView close_icon = popupView
                    .findViewById(R.id.prg_dlg_close);
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpWindow.dismiss();
                }
            });

            // One Timer per dialog; it is cancelled when the dialog is dismissed or cancelled, and
            // also when polling sees that the work is finished.
            final Timer progresstimer = new Timer();
            // Runs on the UI thread because it updates views. It first shows download progress,
            // and once that reaches 100 it switches to zip extraction progress.
            Runnable updateprogressrunnable = new Runnable() {
                public void run() {
                    // The download id in slot 1 is read on every tick, so an id written by
                    // startaudiodownload after the dialog opened is picked up.
                    int progress = (int) DownloadHelper.getInstance().getProgress(model.getDownload_id()[1]);
                    progressBar.setProgress(progress);

                    // A finished download may still need unpacking, so 100 moves on to the
                    // extraction check rather than closing the dialog.
                    if (progress == 100) {
                        textView_progress.setText(context.getResources().getString(R.string.processing));
                        int extractprogress = DownloadHelper.getInstance().getZipExtractProgress();


                        // Done when no extraction is running and the extraction progress is -1 or
                        // at least 100. Example: isextracting false and extractprogress -1 stops
                        // the timer and closes the dialog; extractprogress 40 falls through to the
                        // else branch.
                        if (!DownloadHelper.getInstance().isextracting && (extractprogress == -1 || extractprogress >= 100)) {
                            textView_progress.setText(context.getResources().getString(R.string.downlaoding_completed));
                            progresstimer.cancel();
                            popUpWindow.dismiss();

                        } else {
                            // The same bar is reused for extraction, so it can drop from 100 back
                            // to, say, 40. The text then reads "40%" followed by the processing
                            // label and the German name of language slot 1.
                            progressBar.setProgress(extractprogress);
                            textView_progress.setText(String.format("%d%%  %s %s", extractprogress, context.getResources().getString(R.string.processing_book),
                                    SortingHelper.getInstance().getLanginGerman(model.getLanguages()[1])));

                            // Extraction reached 100 while the extracting flag is still set, so
                            // the percentage text is replaced with the audio processing message
                            // until the next tick finishes.
                            if (extractprogress == 100) {
                                textView_progress.setText(context.getResources().getString(R.string.processing_audio));

                            }
                        }
                    } else {

                        // During download the text shows the integer percentage and the German
                        // language name, for example "65%  " followed by the downloading label and
                        // the name.
                        textView_progress.setText(String.format("%d%%  %s %s", progress, context.getResources().getString(R.string.downloading),
                                SortingHelper.getInstance().getLanginGerman(model.getLanguages()[1])));
                    }
                }
            };


            // Timer tasks run on the Timer's background thread, so the update is posted to the UI
            // thread; this requires context to be an Activity.
            TimerTask progresstimertask = new TimerTask() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(updateprogressrunnable);
                }
            };

            // Cancelling on dismiss stops polling once the dialog is gone, whether it was closed
            // by the close icon or by the completion branch above.
            popUpWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    progresstimer.cancel();
                }
            });

            // Cancel is covered separately, for example for the back key; calling Timer.cancel
            // more than once has no further effect.
            popUpWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progresstimer.cancel();
                }
            });

            // Only slot 1 of the downloading flags decides the layout, matching slot 1 of
            // languages and download ids used throughout.
            if (model.getIsdownloading()[1]) {
                todownlaod.setVisibility(View.INVISIBLE);
                downlaod.setVisibility(View.INVISIBLE);
                // First update after 200 ms, then every 5 seconds at a fixed rate.
                progresstimer.scheduleAtFixedRate(progresstimertask, 200, 5 * 1000);
            } else {
                // Not downloading: progress views stay hidden until the user taps download.
                progressBar.setVisibility(View.INVISIBLE);
                textView_progress.setVisibility(View.INVISIBLE);
                noteText.setVisibility(View.INVISIBLE);
                // Hides the prompt, starts the download and then reveals the progress views, so
                // the first timer tick finds the new download id already stored on the model.
                downlaod.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noteText.setVisibility(View.INVISIBLE);
                        downlaod.setVisibility(View.INVISIBLE);
                        todownlaod.setVisibility(View.INVISIBLE);

                        // Mutates the captured model and the shared book list before polling
                        // begins.
                        startaudiodownload(context, model, position);

                        progressBar.setVisibility(View.VISIBLE);
                        textView_progress.setVisibility(View.VISIBLE);
                        noteText.setVisibility(View.VISIBLE);

                        // Scheduling on the same Timer used by the dismiss listeners lets closing
                        // the dialog stop this polling too.
                        progresstimer.scheduleAtFixedRate(progresstimertask, 200, 5 * 1000);
                    }
                });
            }

            popUpWindow.setContentView(popupView);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = popUpWindow.getWindow();

            //Setting layout params for dialog...
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.width = context.getResources().getDimensionPixelSize(R.dimen.dp320);
            wlp.height = context.getResources().getDimensionPixelSize(R.dimen.dp470);
            window.setAttributes(wlp);

            popUpWindow.show();
            popUpWindow.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message dialog with the given text and a close icon; unlike most dialogs here it
     * sets no explicit width or height.
     */
    public void showDeleteDialog(final Context context, String text) {

        try {
            final Dialog popUpWindow = new Dialog(context);
            popUpWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.delete_dialog, null);

            final TextView text_delete = popupView.findViewById(R.id.text_delete);
            text_delete.setText(text);

            ImageView close_icon = popupView
                    .findViewById(R.id.prg_dlg_close);
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpWindow.dismiss();
                }
            });

            popUpWindow.setContentView(popupView);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = popUpWindow.getWindow();

            //Setting layout params for dialog...
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Only gravity is changed, so the window keeps the size the Dialog gives it.
            wlp.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(wlp);

            popUpWindow.show();
            popUpWindow.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks slot 1 of the book as downloading, starts its download through DownloadHelper, records
     * the returned id, reports the event and writes the updated book back into BookManager's list
     * at position.
     */
    private void startaudiodownload(Context context, BookModel mCurrentbook, int position) {
        // The arrays returned by the model are changed in place and then set back, so both the
        // model and any other holder of those arrays see slot 1 updated.
        boolean[] isdownloading = mCurrentbook.getIsdownloading();
        isdownloading[1] = true;
        mCurrentbook.setIsdownloading(isdownloading);

        long[] id = mCurrentbook.getDownload_id();
        // The language in slot 1 and the list position are passed to DownloadHelper, and the id it
        // returns is what the progress polling reads.
        id[1] = DownloadHelper.getInstance().startdownload(mCurrentbook.getLanguages()[1], position);
        mCurrentbook.setDownload_id(id);

        // Analytics records the download under a fixed screen name together with the language.
        AnalyticsHelper.getInstance().sendBookDownloaded("CrouselScreen",mCurrentbook.getLanguages()[1]);

        ArrayList<BookModel> booklist = BookManager.getInstance().getBookList();

        // Replaces the entry at position with the updated model, then hands the list back to
        // BookManager along with the context.
        booklist.set(position, mCurrentbook);

        BookManager.getInstance().setBookList(booklist, context);
    }

    /**
     * Shows the how_to_use_app layout with a close icon and default window size; outside touches
     * do not close it.
     */
    public void showHowtoUse(final Context context) {
        try {
            final Dialog popUpWindow = new Dialog(context);
            popUpWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.how_to_use_app, null);

            final TextView text_delete = popupView.findViewById(R.id.text_delete);

            ImageView close_icon = popupView
                    .findViewById(R.id.prg_dlg_close);
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpWindow.dismiss();
                }
            });

            popUpWindow.setContentView(popupView);
            popUpWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = popUpWindow.getWindow();

            //Setting layout params for dialog...
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Only gravity is adjusted, so the window keeps its default size, as in
            // showDeleteDialog.
            wlp.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(wlp);

            popUpWindow.show();
            popUpWindow.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's store page: first through the market scheme handled by an installed store
     * app, then through the web store address if no activity handles that scheme.
     */
    private void rateapp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The package name comes from the context, so the store page always matches the
            // running app.
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // The same intent is reused with new data, so only the target address changes between
            // the two attempts.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
        }
    }


}
