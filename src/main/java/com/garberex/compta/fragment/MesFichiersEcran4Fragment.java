/*
 * Displays the document selected in the hosting MesFichiersActivity as a vertical stack of page
 * images inside an over-scrolling ScrollView. A document is rendered only when its MIME type is
 * application/pdf. The file is opened from the app's files directory under documents/ by the
 * document's file name, and each page is drawn to a bitmap and appended as an ImageView to the
 * containerpicture layout. Any other type leaves that container empty.
 */
package com.garberex.compta.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.garberex.compta.R;
import com.garberex.compta.activity.MesFichiersActivity;

import java.io.File;
import java.io.IOException;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class MesFichiersEcran4Fragment extends Fragment {

    SharedPreferences preferences;
    Gson gson;
    Activity thisActivity;
    ProgressDialog progress;
    LinearLayout pdfView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        thisActivity = getActivity();

        final View rootView = inflater.inflate(R.layout.fragment_mesfichiers_ecran4, container, false);

        ScrollView scrollView = rootView.findViewById(R.id.scrollview);
        // Adds bounce-style overscroll to the scroll view through the overscroll decorator
        // library.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        // selectedDocument must already be set on the activity when this view is created, since it
        // is read here without a check.
        if (((MesFichiersActivity)thisActivity).selectedDocument.getMime().equals("application/pdf")) {
            File file = new File(thisActivity.getFilesDir() + "/documents/" + ((MesFichiersActivity)thisActivity).selectedDocument.getFileName());
            this.pdfView = rootView.findViewById(R.id.containerpicture);
            // try-with-resources closes the renderer and then the descriptor, even when a page
            // fails. An IOException, such as a missing file, is only logged, and the screen keeps
            // the pages added before the failure.
            try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file,
                        ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor)) {

                int pageCount = pdfRenderer.getPageCount();
                for (int i = 0; i < pageCount; i++) {
                    // PdfRenderer allows one open page at a time, so each page is closed at the
                    // end of its iteration before the next one is opened.
                    PdfRenderer.Page rendererPage = pdfRenderer.openPage(i);
                    int rendererPageWidth = rendererPage.getWidth();
                    int rendererPageHeight = rendererPage.getHeight();
                    // The bitmap uses the page size in points, at one pixel per point. A 595 by
                    // 842 point page at 4 bytes per ARGB_8888 pixel takes about 2 MB per page.
                    Bitmap bitmap = Bitmap.createBitmap(
                            rendererPageWidth,
                            rendererPageHeight,
                            Bitmap.Config.ARGB_8888);
                    rendererPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    ImageView imageView = new ImageView(thisActivity);
                    imageView.setId(View.generateViewId());
                    // The image fills the full width and its height follows the content. With
                    // adjustViewBounds set, each page keeps its aspect ratio.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setAdjustViewBounds(true);
                    pdfView.addView(imageView);

                    rendererPage.close();
                }
            } catch(IOException ioe) {
                ioe.printStackTrace();
            }

        }

        return rootView;
    }

}
