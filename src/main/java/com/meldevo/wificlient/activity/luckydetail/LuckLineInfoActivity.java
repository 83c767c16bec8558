/*
 * Shows one prize record received as Intent extras from LuckInfoAdapter: title, prize name and
 * type, win date, code, claim status and instructions. onCreate sets activity_luckline and then
 * reads the extras into the annotated views. Claim status and icon depend only on whether
 * finish_time is zero.
 */
package com.meldevo.wificlient.activity.luckydetail;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.common.annotation.FindViewById;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LuckLineInfoActivity extends BaseActivity {
	
	 @FindViewById(R.id.titleView)
	 private  TextView titleView;
	 @FindViewById(R.id.prize_titleView)
	 private  TextView prize_titleView;
	 @FindViewById(R.id.typenameView)
	 private  TextView typenameView;
	 @FindViewById(R.id.add_timeView)
	 private  TextView add_timeView;
	 @FindViewById(R.id.idView)
	 private  TextView idView;
	 @FindViewById(R.id.finish_timeView)
	 private TextView finish_timeView;
	 @FindViewById(R.id.luckStateView)
	 private  ImageView luckStateView;
	 @FindViewById(R.id.remarkView)
	 private  TextView remarkView;
	 
	 private SimpleDateFormat simpleDateFormatYear;
	  /**
	   * The date formatter is built once, in the constructor, with year-month-day in the default
	   * locale.
	   */
	  public LuckLineInfoActivity() {
		       simpleDateFormatYear = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
	    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
         // The layout must be set first, because GetTransmitData writes into views from
         // activity_luckline.
         setContentView(R.layout.activity_luckline);
        
		GetTransmitData();
	}	
	  
		private void  GetTransmitData(){
				
				 Intent intent = getIntent();  
            // Each extra is cast to the type the adapter stored; unboxing is_finish, finish_time
            // or add_time throws if that extra is absent.
            String id =(String)intent.getSerializableExtra("id"); 
            String p_id =(String)intent.getSerializableExtra("p_id");  
            int is_finish =(Integer)intent.getSerializableExtra("is_finish");
            int finish_time =(Integer)intent.getSerializableExtra("finish_time"); 
            long add_time =(Long)intent.getSerializableExtra("add_time"); 
            String u_id =(String)intent.getSerializableExtra("u_id");
            String prize_title =(String)intent.getSerializableExtra("prize_title"); 
            String remark =(String)intent.getSerializableExtra("remark"); 
            String t_id =(String)intent.getSerializableExtra("t_id");  
             String l_id =(String)intent.getSerializableExtra("l_id");  
            String title =(String)intent.getSerializableExtra("title"); 
            String typename =(String)intent.getSerializableExtra("typename");
          
              // The screen title repeats the prize title rather than the record's title extra.
              titleView.setText(prize_title);
              prize_titleView.setText("奖品名称:"+prize_title);
              typenameView.setText("奖品类型:"+typename);
        	  // add_time is a long of seconds, so multiplying by 1000 stays in long arithmetic and
        	  // yields milliseconds for the formatter.
        	  add_timeView.setText("中奖时间:"+getStringDateShort(add_time*1000));
        	  idView.setText("验证码:"+id);
        		 // A finish_time of 0 means won but not claimed, and any other value means
        		 // claimed; this uses its own pair of drawables, distinct from the list icons.
        		 if(finish_time==0){
        			 
        			 finish_timeView.setText("领取状态：已经中奖，未领取");
        			 luckStateView.setBackgroundResource(R.drawable.icon_luck_weilinqu);
        			 
        		 }else{
        			
        			 finish_timeView.setText("领取状态：已经中奖，已领取");
        			 luckStateView.setBackgroundResource(R.drawable.icon_luck_linqu);
        		 }
        	
        	  // The instructions start on a new line below their label.
        	  remarkView.setText("领奖说明：\n"+remark);
			
		}

		/**
		 * Formats epoch milliseconds exactly as the list adapter does, so both screens show the
		 * same date.
		 */
		protected String getStringDateShort(long createDate) {
			return simpleDateFormatYear.format(createDate);
		}
	
}
