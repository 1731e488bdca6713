/*
 * Drives the forum post form laid out in the host activity: it binds the form's views, hides and
 * resets the form on abort, and opens the system image picker. The activity must hand the picker's
 * result Intent to pickImgPicFlow. That method loads the bitmap, scales it against half the
 * measured content width and inserts it into the content field as an image span at the cursor.
 */
package com.ralmeto.tosguide.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.utils.LogUtils;

import java.util.ArrayList;

public class ForumManager implements View.OnClickListener {

    /**
     * Request codes the activity gets back in onActivityResult for the gallery and camera picks.
     */
    public static final int REQUEST_PICK_PIC = 2001;
    public static final int REQUEST_PICK_CAMERA = 2002;

    private View forumPostView;
    private View postAbortView;
    private View addImgPic;
    private View addImgCamera;
    private EditText etContent;
    private TextView titleView;
    private Spinner categorySpinner;
    private Activity activity;

    /**
     * Both widths are zero until the layout listener first measures the content field.
     */
    private int postContentViewWidth;
    private float postContentImgWidth;


    public ForumManager(Activity activity) {
        this.activity = activity;
        setView();
        setEvent();
    }

    private void setView() {
        forumPostView = activity.findViewById(R.id.ll_post_ui);
        postAbortView = activity.findViewById(R.id.iv_post_abort);
        addImgPic = activity.findViewById(R.id.iv_add_img_pic);
        addImgCamera = activity.findViewById(R.id.iv_add_img_camera);
        etContent = (EditText) activity.findViewById(R.id.et_content);
        titleView = (TextView) activity.findViewById(R.id.et_title);
        categorySpinner = (Spinner) activity.findViewById(R.id.sp_post_category);
        // Raised above their siblings so the two add-image buttons are drawn on top of any
        // overlapping views.
        addImgPic.bringToFront();
        addImgCamera.bringToFront();

        ViewTreeObserver vto = etContent.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean, so older releases
                // leave both widths unset.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    return;
                }
                postContentViewWidth = etContent.getMeasuredWidth();
                postContentImgWidth = postContentViewWidth * 0.5F;
                // The listener stays registered until a non-zero width is measured, since early
                // layout passes can report zero.
                if (postContentViewWidth != 0) { // 確保成功後只呼叫一次
                    etContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void setEvent() {
        postAbortView.setOnClickListener(this);
        addImgPic.setOnClickListener(this);
        addImgCamera.setOnClickListener(this);
    }

    public void showForumPost() {
        forumPostView.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding the form, this resets it for the next post: hints are restored, the content
     * is cleared and the spinner prompt is reset.
     */
    public void hideForumPost() {
        forumPostView.setVisibility(View.GONE);
        titleView.setHint(R.string.forum_title_hint);
        etContent.setHint(R.string.forum_content_hint);
        etContent.setText("");
        categorySpinner.setPromptId(R.string.forum_spinner_prompt);
        categorySpinner.setSelection(-1);
    }

    public boolean isForumPostShown() {
        return forumPostView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_post_abort) {
            hideForumPost();
        } else if (id == R.id.iv_add_img_pic) {
            pickImgFromPic();
        } else if (id == R.id.iv_add_img_camera) {
            pickImgFromCamera();
        }
    }

    private void pickImgFromPic() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_PIC);
    }

    /**
     * Expects the result Intent of the REQUEST_PICK_PIC request; a missing Intent or a bitmap that
     * cannot be loaded ends in a short "failed" toast, and nothing is inserted.
     */
    public void pickImgPicFlow(Intent data) {
        if (data == null) {
            Toast.makeText(activity, "failed", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = data.getData();
        Bitmap originalBitmap = getOriginalBitmap(uri);
        if (originalBitmap == null) {
            Toast.makeText(activity, "failed", Toast.LENGTH_SHORT).show();
            return;
        }
        SpannableString ss = this.getBitmapSpan(originalBitmap, uri);
        this.insertIntoEditText(ss);
    }

    /**
     * Images at least postContentImgWidth wide are scaled to that width, keeping their aspect
     * ratio. With an 800 px field the limit is 400, so a 1200x900 bitmap gets ratio 1/3 and
     * becomes 400x300; narrower images are left as they are. The span's text is the URI path,
     * which the image covers, so the post's text still carries that path.
     */
    private SpannableString getBitmapSpan(Bitmap originalBitmap, Uri uri) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        if (width >= postContentImgWidth) {
            float ratio = postContentImgWidth / width;
            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
        }
        String uriStr = uri.getPath();
        SpannableString ss = new SpannableString(uriStr);
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image span.
        ss.setSpan(new ImageSpan(activity, originalBitmap), 0, uriStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void insertIntoEditText(SpannableString ss) {
        Editable et = etContent.getText();
        int start = etContent.getSelectionStart();

        et.insert(start, ss);
        etContent.setText(et);
        // The cursor moves past the inserted path so typing continues after the image.
        etContent.setSelection(start + ss.length());
    }

    private Bitmap getOriginalBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        Bitmap originalBitmap = null;
        try {
            // Load failures are logged and turned into null for the caller to check.
            originalBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
        } catch (Exception e) {
            LogUtils.d(this, "Media.getBitmap failed:%1$s", e);
        }
        return originalBitmap;
    }

    private void pickImgFromCamera() {

    }

    /**
     * Makes deletion treat an image span as one unit: any edit that touches part of a span removes
     * the whole span and its text.
     */
    private static class EmoticonHandler implements TextWatcher {

        private final ArrayList<ImageSpan> mEmoticonsToRemove = new ArrayList<>();
        private final EditText mEditor;

        public EmoticonHandler(EditText editor) {
            mEditor = editor;
            editor.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Only edits that replace or delete text (count > 0) can cut into a span, and a span
            // overlaps when it starts before the edit's end and ends after its start. For a span
            // on 10..20, deleting the character at 19 gives start 19 and end 20, so the span is
            // queued.
            if (count > 0) {
                int end = start + count;
                Editable emoticonsText = mEditor.getEditableText();
                ImageSpan[] list = emoticonsText.getSpans(start, end, ImageSpan.class);

                for (ImageSpan span : list) {
                    int spanStart = emoticonsText.getSpanStart(span);
                    int spanEnd = emoticonsText.getSpanEnd(span);
                    if (spanStart < end && spanEnd > start) {
                        mEmoticonsToRemove.add(span);
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // After the edit the queued span may have shrunk, for example to 10..19, so its
            // current bounds are read again and that remaining text is deleted; for an empty span
            // only the span itself is removed.
            Editable txtEditable = mEditor.getEditableText();
            for (ImageSpan span : mEmoticonsToRemove) {
                int spanStart = txtEditable.getSpanStart(span);
                int spanEnd = txtEditable.getSpanEnd(span);
                txtEditable.removeSpan(span);
                if (spanStart != spanEnd) {
                    txtEditable.delete(spanStart, spanEnd);
                }
            }
            mEmoticonsToRemove.clear();
        }
    }
}
