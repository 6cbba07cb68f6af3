/*
 * Shows a career picker: three fixed label arrays become tappable chips inside three FlowLayout
 * containers, and tapping a chip returns that label to the caller and closes the screen. onCreate
 * runs initView before initData because initData fills the containers that initView looks up. The
 * back button closes without setting a result, so the caller gets no "career" extra in that case.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrerel.utils.QueenActivity;
import com.zenrerel.widget.FlowLayout;

public class CareerSelectActivity extends BaseActivity {

    private Button backBtn;
    private TextView titleTV;
    
    private TextView item_text;
    /**
     * Scratch fields reused by every loop iteration for the newly inflated chip and its label, so
     * after initData they only point at the last chip of the "other" group.
     */
    private View view;
    
    private FlowLayout hotLL;
    private FlowLayout serviceLL;
    private FlowLayout otherLL;
    private LinearLayout scoreLL;
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.career_select);
        QueenActivity.addActivity(this);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        QueenActivity.finishSingleActivity(this);
        super.onDestroy();
    }

    /**
     * The three groups in display order. The array a label sits in decides its container, and the
     * exact string is the value returned, so editing a label changes what the caller receives.
     */
    String[] hot = {"公务员","教练","学生","自由职业","模特儿","工程师"};
    String[] service = {"服务员","发型师","化妆师","美容师","按摩师","导游","歌手","演员","空姐","宠物师","厨师","面包师"};
    String[] other = {"事业单位","老师","司机","律师","摄影师","记者","行政人员","企业家","业务经理","医生","护士","金融","保险","其它职业"};
    
    /**
     * Clearing first keeps chips from piling up if this runs more than once on the same
     * containers.
     */
    private void initData() {
        hotLL.removeAllViews();
        serviceLL.removeAllViews();
        otherLL.removeAllViews();
        
      for (int i = 0; i < hot.length; i++) {
          // Captured per iteration so each listener reads its own index; for example, index 2 of
          // hot makes that chip return "学生".
          final int ii = i;
          view = LayoutInflater.from(this).inflate(R.layout.channel_item, null);
          item_text = (TextView) view.findViewById(R.id.text_item);
          item_text.setText(hot[i]);
          view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The label goes back under the "career" key with RESULT_OK, read by a caller that
                // started this screen for a result.
                intent.putExtra("career", hot[ii]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
          hotLL.addView(view);
      }
      for (int i = 0; i < service.length; i++) {
          final int ii = i;
          view = LayoutInflater.from(this).inflate(R.layout.channel_item, null);
          item_text = (TextView) view.findViewById(R.id.text_item);
          item_text.setText(service[i]);
          view.setOnClickListener(new View.OnClickListener() {
              
              @Override
              public void onClick(View v) {
                  Intent intent = new Intent();
                  intent.putExtra("career", service[ii]);
                  setResult(RESULT_OK, intent);
                  finish();
              }
          });
          serviceLL.addView(view);
      }
      for (int i = 0; i < other.length; i++) {
          final int ii = i;
          view = LayoutInflater.from(this).inflate(R.layout.channel_item, null);
          item_text = (TextView) view.findViewById(R.id.text_item);
          item_text.setText(other[i]);
          view.setOnClickListener(new View.OnClickListener() {
              
              @Override
              public void onClick(View v) {
                  Intent intent = new Intent();
                  intent.putExtra("career", other[ii]);
                  setResult(RESULT_OK, intent);
                  finish();
              }
          });
          otherLL.addView(view);
      }
    }

    /**
     * 初始化界面
     */
    private void initView() {

        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        
        titleTV = (TextView) findViewById(R.id.top_title_tv);
        titleTV.setText("选择职业");
        
        hotLL = (FlowLayout) findViewById(R.id.hot_content_ll);
        serviceLL = (FlowLayout) findViewById(R.id.service_content_ll);
        otherLL = (FlowLayout) findViewById(R.id.other_content_ll);
    }

    /**
     * Only the back button is handled here; chip taps use their own listeners set in initData.
     */
    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }
    }
}
