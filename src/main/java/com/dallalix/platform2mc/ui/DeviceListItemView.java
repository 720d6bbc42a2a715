/*
 * Renders one row of a device list from the adapter's ViewHolder stored in the view's tag, with
 * layout changes applied through a deferred Handler message. Each layout pass that changes the
 * bounds queues one message. The handler then picks the normal or search pair of views according
 * to mIsSearchMode. When the holder asks for a source number badge, it sizes the name view to the
 * text's pixel width plus 6dp, capped so the badge image still fits in the parent. Otherwise the
 * name fills the parent's full measured width.
 */
package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.utils.Constant;

public class DeviceListItemView extends RelativeLayout{

	
    /**
     * Kept for dp-to-pixel conversion and resource lookups inside the handler, which runs after
     * construction.
     */
    private Context mContext;

    public DeviceListItemView(Context context) {
        super(context);
        mContext = context;
    }

    public DeviceListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DeviceListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Read only when the relayout message runs, so a change made through setSearchStatus shows up
     * at the next layout pass that changes the bounds.
     */
    private boolean mIsSearchMode = false;
    
    public void setSearchStatus(boolean status){
        mIsSearchMode = status;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Removing any pending message first collapses several layout passes into a single
        // relayout. The short delay lets the work run after the current layout pass has finished.
        if(changed){
            mHandler.removeMessages(MSG_RELAYOUT);
            mHandler.sendEmptyMessageDelayed(MSG_RELAYOUT, 1);
        }
    }

    private final int MSG_RELAYOUT = 0;
    //在listview中无法操作view, 所以延后修改布局
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RELAYOUT:{
                // The adapter's ViewHolder is attached as the tag and may still be null right
                // after layout.
                BaseListAdapter.ViewHolder vh = (BaseListAdapter.ViewHolder) getTag();
                if(vh != null){
                    final ImageView src_num = (ImageView) findViewById(R.id.src_num);
                    final ImageView search_src_num = (ImageView) findViewById(R.id.search_src_num);
                    final TextView search_name = (TextView) findViewById(R.id.search_name);
                    final TextView name = (TextView) findViewById(R.id.name);
                    
                    // The width of the name's parent comes from the measure pass that led to this
                    // message, and it bounds every width set below.
                    final View viewParent = (View) name.getParent();
                    if(mIsSearchMode){
                        search_name.setVisibility(View.VISIBLE);
                        search_src_num.setVisibility(View.VISIBLE);
                        name.setVisibility(View.GONE);
                    }else{
                        name.setVisibility(View.VISIBLE);
                        search_name.setVisibility(View.GONE);
                        search_src_num.setVisibility(View.GONE);
                    }
                    
                    if(vh.needShowSrcNum){
                        final TextPaint tp;
                        final Rect rect;
                        final int lengthPX, allspace, parentWidth;
                        final int src_numWidth;
                        final ViewGroup.LayoutParams lp;
                        if(mIsSearchMode){
                            tp = search_name.getPaint();
                            rect = new Rect();
                            tp.getTextBounds(vh.name, 0, vh.name.length(), rect);
                            // Text width plus a 6dp margin. For example, a 200 px name with dip2px
                            // returning 12 for 6dp gives 212.
                            lengthPX = rect.width() + Constant.dip2px(mContext, 6);
                            
                            lp = search_name.getLayoutParams();
                            
                            search_src_num.setVisibility(View.VISIBLE);
        
                            // 让后面的图片以顶格的方式显示
                            search_src_num.setImageResource(Constant.getResId("src_num_"
                                    + (vh.index + 1), R.drawable.class));
                            
                            src_numWidth = (int) mContext.getResources().getDimension(R.dimen.src_num_width);
                            //留出6dp的间距
                            parentWidth = viewParent.getMeasuredWidth();
                            // Space left for the name after the badge and a 6dp gap. With a parent
                            // of 500, a badge of 40 and a gap of 12, this gives 448.
                            allspace = parentWidth - src_numWidth - Constant.dip2px(mContext, 6);
                            // Clamp to the smaller value. A 212 px name keeps its 212 px width,
                            // while a 600 px name is cut to 448, so the badge stays right after
                            // the text without being pushed out.
                            if(allspace < lengthPX){
                                lp.width = allspace;
                            }else{
                                lp.width = lengthPX;
                            }
                            search_name.setText(vh.name);
                            search_name.setLayoutParams(lp);
                            // Hide the badge that belongs to the other mode so that only one is
                            // shown.
                            src_num.setVisibility(View.GONE);
                        }else{
                            tp = name.getPaint();
                            rect = new Rect();
                            tp.getTextBounds(vh.name, 0, vh.name.length(), rect);
                            lengthPX = rect.width() + Constant.dip2px(mContext, 6);
                            
                            lp = name.getLayoutParams();
                            
                            // Same name-based drawable lookup as in search mode: index plus one.
                            String id_name = "src_num_" + (vh.index + 1);
                            int id = Constant.getResId(id_name, R.drawable.class);

                            src_num.setImageResource(id);
                            src_num.setVisibility(View.VISIBLE);
        
                            // 让后面的图片以顶格的方式显示
                            parentWidth = viewParent.getMeasuredWidth();
                            src_numWidth = (int) mContext.getResources().getDimension(R.dimen.src_num_width);
                            //留出6dp的间距
                            allspace = parentWidth - src_numWidth - Constant.dip2px(mContext, 6);
                            
                            if(allspace < lengthPX){
                                lp.width = allspace;
                            }else{
                                lp.width = lengthPX;
                            }
                            name.setLayoutParams(lp);
                            name.setText(vh.name);
                            // The search-mode badge is hidden here because the normal badge takes
                            // its place.
                            search_src_num.setVisibility(View.GONE);
                        }
                    }else{
                        // No badge is needed, so the visible name view takes the full parent width
                        // and both badges are hidden.
                        if(mIsSearchMode){
                            final ViewGroup.LayoutParams lp = search_name.getLayoutParams();
                            lp.width = viewParent.getMeasuredWidth();
                            search_name.setLayoutParams(lp);
                            src_num.setVisibility(View.GONE);
                            search_src_num.setVisibility(View.GONE);
                            search_name.setText(vh.name);
                        }else{
                            final ViewGroup.LayoutParams lp = name.getLayoutParams();
                            lp.width = viewParent.getMeasuredWidth();
                            name.setLayoutParams(lp);
                            src_num.setVisibility(View.GONE);
                            name.setText(vh.name);
                            search_src_num.setVisibility(View.GONE);
                        }
                    }
                    
                }else{
                    // The tag is not set yet, so the message is posted again in 100 ms. This
                    // repeats until the adapter attaches a holder.
                    mHandler.sendEmptyMessageDelayed(MSG_RELAYOUT, 100);
                }
            }break;
            }
        }
    };
}
