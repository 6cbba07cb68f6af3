/*
 * Shows the images of one album, passed in as a serialized Bucket extra, in a grid, and opens
 * PictureViewerActivity when an image is tapped. The viewer receives PictureParams with every
 * image of the bucket as a file URL plus the tapped position, so it can start at that image within
 * the whole album. Without a bucket extra the grid gets no adapter and stays empty.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrerel.adapter.BucketDetailAdapter;
import com.zenrerel.entity.Bucket;
import com.zenrerel.entity.Images;
import com.zenrerel.entity.PictureParams;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.ScreenUtil;

import java.util.ArrayList;

public class BucketDetailActivity extends BaseActivity {

    private Button backBtn;
    private TextView titleTV;
    private View rigthBtn;
    private GridView gridView;
    /**
     * Set only when the bucket extra is present; the click listener reads it.
     */
    private Bucket bucket;

    @Override
    protected void onDestroy() {

        QueenActivity.finishSingleActivity(this);
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bucket_detail_activity);
        QueenActivity.addActivity(this);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.top_title_tv);

        titleTV.setText("相册详情");

        gridView= (GridView) findViewById(R.id.gridView);
        // The listener is attached only inside this check, so no tap can reach a null bucket.
        if (getIntent() != null && getIntent().hasExtra("bucket")){
            bucket = (Bucket) getIntent().getSerializableExtra("bucket");
            // The screen width from ScreenUtil is passed to the adapter along with the images.
            BucketDetailAdapter adapter  = new BucketDetailAdapter(BucketDetailActivity.this,bucket.getImages(), ScreenUtil.getScreenWidth(this));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> urlList = new ArrayList<String>();
                    // The list is rebuilt on each tap in the same order as the grid, so position
                    // indexes the tapped image in urlList.
                    for (int i = 0;i < bucket.getImages().size();i++){
                        urlList.add("file:///" + ((Images) bucket.getImages().get(i)).get_data());
                    }

                    PictureParams pictureParams = new PictureParams();
                    pictureParams.setPosition(position);
                    pictureParams.setType("url");
                    pictureParams.setImageUrlList(urlList);

                    Intent intent = new Intent();
                    intent.setClass(BucketDetailActivity.this, PictureViewerActivity.class);
                    intent.putExtra("PictureParams", pictureParams);
                    startActivity(intent);

                    //动画开始
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

                }
            });
        }



    }

    @Override
    public void onClick(View v) {
        // BaseActivity.onClick has no body, so only the back-button check below acts.
        super.onClick(v);
        if (v.getId()==R.id.backBtn){
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


}
