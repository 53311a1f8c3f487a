/*
 * Base for the detail's pages. Data can arrive before or after the view exists, and bindData runs
 * at whichever comes second, so subclasses may assume both are present. The class also reports
 * page visibility and keeps a first-resume flag for the host to read and set.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/** A page of the detail screen, bound to the data it is given. */
public abstract class BaseDetailFragment<T> extends Fragment {

    protected T data;
    private boolean firstResume = true;

    /** Shows the data in the page's views. */
    protected abstract void bindData();

    public void setData(T data) {
        this.data = data;
        // Before onCreateView there is no view to fill, so onViewCreated does the binding later.
        if (getView() != null) {
            bindData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (data != null) {
            bindData();
        }
    }

    public boolean isPageVisible() {
        // A page counts as visible when it is resumed and the pager has marked it visible to the
        // user.
        return isResumed() && getUserVisibleHint();
    }

    public boolean isFirstResume() {
        return firstResume;
    }

    /**
     * The flag only changes through this setter; nothing in this class clears it.
     */
    public void setFirstResume(boolean firstResume) {
        this.firstResume = firstResume;
    }

    /** Called once, the first time the page is seen with data. */
    public void firstResumeVisible() {
    }
}
