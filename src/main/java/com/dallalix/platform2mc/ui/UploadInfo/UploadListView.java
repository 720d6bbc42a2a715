/*
 * Portrait activity for choosing upload media: an album image, a camera image or a video from
 * Recorder. The title's back button finishes it, and the choose button slides in the source panel,
 * which onResume hides again. Each source activity starts for a result with its own request code.
 * onActivityResult maps that code to the image or video kind and passes the returned Uri to
 * gotoSendUI, which opens UploadSend.
 */
package com.dallalix.platform2mc.ui.UploadInfo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.ui.RollBackListView;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

import java.io.IOException;

public class UploadListView extends Activity  implements RollBackListView.OnRefreshListener, View.OnClickListener {

    /**
     * These codes identify which source a result came from, so they must stay distinct: capture
     * and album results become images, recorder results become videos.
     */
    private static int REQUEST_CODE_CAPTURE_BY_CAMEIA = 1;
    private static int REQUEST_CODE_IMAGE_FROM_ALBUM = 2;
    private static int REQUEST_CODE_IMAGE_FROM_MY_RECORDER = 3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_uploadlistview);
        // Wires the title bar's back and choose buttons and sets the title text.
        updateTitle();

        View my_choose_button = findViewById(R.id.my_choose_ui);
        my_choose_button.setOnClickListener(this);
        View recorder_button = findViewById(R.id.record_video);
        recorder_button.setOnClickListener(this);
        View capture_button = findViewById(R.id.capture_image);
        capture_button.setOnClickListener(this);
    }

    private void updateTitle() {
        View view = findViewById(R.id.title_bar);
        view.setOnClickListener(this);
        TextView stitle_left_button = (TextView) findViewById(R.id.title_left_button);
        stitle_left_button.setBackgroundResource(R.drawable.style_title_back);
        TextView stitle = (TextView) findViewById(R.id.title);
        stitle.setText(R.string.device_list_title);
        stitle_left_button.setOnClickListener(this);
        ImageView choose_button = (ImageView) findViewById(R.id.choose_button);
        choose_button.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the source panel is closed again after returning from any
        // source activity.
        findViewById(R.id.image_sources).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.title_left_button:
                finish();
                break;
            case R.id.choose_button:
                View ll = findViewById(R.id.image_sources);
                ll.setVisibility(View.VISIBLE);
                // The panel is made visible before the slide-in animation starts.
                ll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_translate));
                break;
            case R.id.my_choose_ui:
                getImageFromAlbum();
                break;
            case R.id.record_video:
                Intent intent = new Intent(this, Recorder.class);
                startActivityForResult(intent, REQUEST_CODE_IMAGE_FROM_MY_RECORDER);
                break;
            case R.id.capture_image:
                getImageFromCamera();
                break;
            default:
                break;
        }
    }

    protected void getImageFromCamera() {
        // No output location is passed, so the only result used is the Uri in the returned
        // intent's data.
        Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_BY_CAMEIA);

    }

    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_IMAGE_FROM_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A branch runs only on a known request code with a non-null
        // intent, and a null Uri inside it is dropped by gotoSendUI.
        if(requestCode == REQUEST_CODE_CAPTURE_BY_CAMEIA && data != null) {
            Uri uri = data.getData();
            LogEx.d(1, "UploadListView", "CAPTURE uri: " + uri);
            gotoSendUI(uri, MultiMediaFile.TYPE_IMAGE);
        }
        else if(requestCode == REQUEST_CODE_IMAGE_FROM_ALBUM && data != null) {
            Uri uri = data.getData();
            LogEx.d(1, "UploadListView", "ALBUM uri: " + uri);
            gotoSendUI(uri, MultiMediaFile.TYPE_IMAGE);
        } else if (requestCode == REQUEST_CODE_IMAGE_FROM_MY_RECORDER && data != null) {
            Uri uri = data.getData();
            LogEx.d(1, "UploadListView", "my recorder uri: " + uri);
            gotoSendUI(uri, MultiMediaFile.TYPE_VIDEO);
        }
    }
    /**
     * The cell is serialized to bytes and passed as the "CELL_DATA" extra. UploadSend must read
     * that key and deserialize it as UploadDataCell. If there is no Uri (a camera app that was
     * given no output location returns none) or serialization throws, UploadSend is not started.
     */
    private void gotoSendUI(Uri uri, int type) {
        byte[] data;
        UploadDataCell cell_data;

        if (null == uri) {
            return;
        }

        Intent intent = new Intent(this, UploadSend.class);
        cell_data = new UploadDataCell();
        // The cell holds exactly one media entry, with an empty description and no tags.
        cell_data.addUri(uri.toString(), type);
        try {
            data = Constant.getBytesFromObject(cell_data);
            intent.putExtra("CELL_DATA", data);
            startActivity(intent);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
