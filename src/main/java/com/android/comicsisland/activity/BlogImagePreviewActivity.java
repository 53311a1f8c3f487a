/*
 * Reads the picture list from the "mBundle" bundle extra and the index from "position", loads that
 * entry's smallpictureurl into the preview image and labels it with its place in the list.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.WeiboPicUrlBean;

import java.util.List;

/** Shows the blog picture at "position" of the "picurls" it is handed. */
public class BlogImagePreviewActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        List<WeiboPicUrlBean> pictures = (List<WeiboPicUrlBean>) getIntent().getBundleExtra("mBundle").getSerializable("picurls");
        // position is 0-based and defaults to 0; for the third of five pictures the label reads
        // 3/5.
        int position = getIntent().getIntExtra("position", 0);
        imageLoader.displayImage(pictures.get(position).smallpictureurl, (ImageView) findViewById(R.id.preview_image));
        ((TextView) findViewById(R.id.preview_index)).setText((position + 1) + "/" + pictures.size());
    }
}
