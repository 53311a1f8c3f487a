/*
 * The book name and any starting text come from the extras, and tapping a face in the grid inserts
 * its key string at the cursor. send trims the text, refuses an empty comment with a toast, and
 * posts the user id, book id, type and content. A 200 reply posts the "refresh_bookbloglist"
 * string on the default EventBus, so subscribers to that string can reload, and closes the screen.
 * Any other reply leaves it open with the toast from replyOk.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.comicsisland.adapter.FaceGridAdapter;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;

import de.greenrobot.event.EventBus;

/** Posts a comment on a comic; faces from the grid go into the text. */
public class PostComicDiscussActivity extends BaseActivity {

    /**
     * Extra keys for the caller: EXTRA_BOOK_ID and EXTRA_TYPE are read only when sending, and
     * EXTRA_TEXT fills the box at start.
     */
    public static final String EXTRA_BOOK_NAME = "bookName";
    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_COVER_URL = "coverUrl";
    public static final String EXTRA_TEXT = "text";
    public static final String TYPE_COMIC = "1";

    private EditText textEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_discuss);
        ((TextView) findViewById(R.id.discuss_book_name)).setText(getIntent().getStringExtra(EXTRA_BOOK_NAME));
        textEdit = (EditText) findViewById(R.id.discuss_text);
        textEdit.setText(getIntent().getStringExtra(EXTRA_TEXT));
        // The faces are the strings of the face_keys array, and a tap inserts that string itself.
        final FaceGridAdapter faces = new FaceGridAdapter(getResources().getStringArray(R.array.face_keys));
        GridView faceGrid = (GridView) findViewById(R.id.face_grid);
        faceGrid.setAdapter(faces);
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserts at the cursor, so a face lands where the user is typing rather than at
                // the end.
                textEdit.getText().insert(textEdit.getSelectionStart(), (String) faces.getItem(position));
            }
        });
        findViewById(R.id.discuss_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed so a comment of only spaces counts as empty.
        String content = textEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.empty_comment));
            return;
        }
        postRequest(AppConfig.serverUrl + AppConfig.commentApi, ApiRequests.params("userid", AppConfig.user.uid,
                "bookid", getIntent().getStringExtra(EXTRA_BOOK_ID), "type", getIntent().getStringExtra(EXTRA_TYPE),
                "content", content), true, 1);
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
        if (replyOk(json)) {
            EventBus.getDefault().post("refresh_bookbloglist");
            finish();
        }
    }
}
