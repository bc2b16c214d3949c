/*
 * Builds the final send form. It shows the selected company's name and the chosen recipient's
 * "tier" from the host MesFichiersActivity, a date field set to today, amount and comment fields,
 * and a preview of the selected PDF. Tapping the date opens a DatePickerDialog seeded from a
 * Calendar that the dialog callback also updates, so reopening it starts from the last picked
 * date. The three EditText fields are public, so code outside this class can read what was
 * entered. The PDF preview uses the same page-by-page rendering as the viewer screen.
 */
package com.garberex.compta.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garberex.compta.R;
import com.garberex.compta.activity.MesFichiersActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class MesFichiersEcran6Fragment extends Fragment {

    SharedPreferences preferences;
    Gson gson;
    Activity thisActivity;
    ProgressDialog progress;
    LinearLayout pdfView;
    public EditText sendAmount;
    public EditText sendCommentaire;
    public EditText sendDate;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        thisActivity = getActivity();

        // selectedCompany and infoToSend, with a string "tier" member, must already be set on the
        // host. Both are read right after inflation.
        final View rootView = inflater.inflate(R.layout.fragment_mesfichiers_ecran6, container, false);

        ((TextView)rootView.findViewById(R.id.sendSociete)).setText(((MesFichiersActivity)thisActivity).selectedCompany.getNom());
        ((TextView)rootView.findViewById(R.id.sendInfo)).setText(((MesFichiersActivity)thisActivity).infoToSend.get("tier").getAsString());

        ScrollView scrollView = rootView.findViewById(R.id.scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        sendAmount = rootView.findViewById(R.id.sendAmount);
        sendCommentaire = rootView.findViewById(R.id.sendCommentaire);
        // myCalendar is final so the date listener and the click handler can capture it. It holds
        // the current selection between dialog openings.
        final Calendar myCalendar = Calendar.getInstance();
        sendDate = rootView.findViewById(R.id.sendDate);
        String myFormat = "dd/MM/yy";
        // The pattern gives two-digit day, month and year separated by slashes, so the field
        // always holds eight characters.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
        sendDate.setText(sdf.format(myCalendar.getTime()));

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the
                // formatter prints it one-based.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
                sendDate.setText(sdf.format(myCalendar.getTime()));
            }
        };

        sendDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's current fields, which hold today's date until
                // the user picks one.
                new DatePickerDialog(thisActivity, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Only PDFs get a preview; other MIME types leave containerpicture empty.
        if (((MesFichiersActivity)thisActivity).selectedDocument.getMime().equals("application/pdf")) {
            File file = new File(thisActivity.getFilesDir() + "/documents/" + ((MesFichiersActivity)thisActivity).selectedDocument.getFileName());
            this.pdfView = rootView.findViewById(R.id.containerpicture);
            // Both resources are closed automatically. An IOException is only logged and the form
            // still appears, with whatever pages were added before the failure.
            try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file,
                        ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor)) {

                int pageCount = pdfRenderer.getPageCount();
                for (int i = 0; i < pageCount; i++) {
                    // Only one page can be open at a time, so each page is closed before the next
                    // iteration opens another.
                    PdfRenderer.Page rendererPage = pdfRenderer.openPage(i);
                    int rendererPageWidth = rendererPage.getWidth();
                    int rendererPageHeight = rendererPage.getHeight();
                    // One pixel per PDF point at the page's full size, so a large page yields a
                    // large bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(
                            rendererPageWidth,
                            rendererPageHeight,
                            Bitmap.Config.ARGB_8888);
                    rendererPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    ImageView imageView = new ImageView(thisActivity);
                    imageView.setId(View.generateViewId());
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
