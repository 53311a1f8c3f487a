/*
 * Intro page of the detail: bindData writes the name, subject and description into one text view,
 * separated by line breaks.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.bean.BigBookBean;
import com.manga.hotoon.comics.R;

/** The detail's intro page. */
public class IntroFragment extends BaseDetailFragment<BigBookBean> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    /**
     * Runs only once both the view and the data exist. A null description shows as nothing, while
     * a null name or subject prints the word "null".
     */
    @Override
    protected void bindData() {
        ((TextView) getView().findViewById(R.id.intro_text)).setText(data.bigbook_name + "\n" + data.subject_name + "\n\n"
                + (data.description == null ? "" : data.description));
    }
}
