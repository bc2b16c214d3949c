/*
 * Builds one tappable row for a company in the company-choice list. It inflates the row layout
 * into itself and shows the label "Société " in a light font followed by the company name in a
 * medium font. A tap on the row passes the row's company back to the hosting
 * SocieteChoiceActivity.
 */
package com.garberex.compta.activity.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garberex.compta.R;
import com.garberex.compta.activity.SocieteChoiceActivity;
import com.garberex.compta.entities.Company;
import com.garberex.compta.utils.CustomTypefaceSpan;

public class SocieteChoiceWidget extends ConstraintLayout {

    private View rootView;
    private Context context;
    SharedPreferences preferences;
    private Company company;

    public SocieteChoiceWidget(Context context, Company company) {
        super(context);
        this.context = context;
        // The company is stored before inflating so the click listener can return it through
        // getCompany. Calling setCompany later changes what a tap reports but not the displayed
        // name.
        this.setCompany(company);
        inflate(context, R.layout.activity_societechoice_line, this);
        TextView societeName = findViewById(R.id.societeName);
        Typeface customFont = ResourcesCompat.getFont(context, R.font.gothamlight);
        SpannableString myName = new SpannableString("Société ");
        // Each span covers its whole string, so after the concatenation at the end the label keeps
        // both fonts side by side.
        myName.setSpan(new CustomTypefaceSpan(customFont), 0, myName.length(), 0);
        Typeface customFont2 = ResourcesCompat.getFont(context, R.font.gothammedium);
        SpannableString sNewName = new SpannableString(company.getNom());
        sNewName.setSpan(new CustomTypefaceSpan(customFont2), 0, sNewName.length(), 0);
        societeName.setText(TextUtils.concat(myName, sNewName));
        ConstraintLayout rootView = findViewById(R.id.rootView);
        // The listener sits on the inflated root layout, so a tap anywhere in the row selects the
        // company.
        rootView.setOnClickListener(onClickView);
    }

    private View.OnClickListener onClickView = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((SocieteChoiceActivity) context).societeChoice(SocieteChoiceWidget.this.getCompany());
        }
    };

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }
}
