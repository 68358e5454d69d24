/*
 * Shows a sliding drawer whose content is a grid of chosen file names, with a handle that shows
 * how many are chosen. The constructor stores the lists and builds the view once through OnLayout.
 * refreshData later swaps the lists, rewrites the handle text and has the adapter redraw. The
 * inner adapter reads the outer names field on every call, so the grid always draws from the most
 * recently set list.
 */
package com.mobile.chopstick.portal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.mobile.chopstick.R;

import java.util.List;

/**
 * <br>功能简述:文件分类展示时的侧滑列表显示
 */
public class GridViewSlidingDrawer extends RelativeLayout{
    private GridView returnGridView;
    private SlidingGridViewAdapter slidingGridViewAdapter;
    private int canceLocation;
    private Context context;
    private List<String> names;
    private List<String> filePaths;
    private View gridSlidingLayout;
    private SuperHolder holder;
    
    public GridViewSlidingDrawer(Context context,List<String> names,List<String> filePaths){
        super(context);
        this.context = context;
        this.names = names;
        this.filePaths = filePaths;
        // Must run after context and names are assigned, since OnLayout inflates with context and
        // reads names.size().
        this.OnLayout();
    }
    
    /**
     * <br>功能简述:构造布局
     */
    private void OnLayout(){
        holder = new SuperHolder();
        // Inflated with a null parent, so the root's layout attributes from the XML are not
        // applied; addView below attaches it with default parameters.
        gridSlidingLayout = LayoutInflater.from(context).inflate(R.layout.gridview_slidingdrawer, null);
        holder.mainLayout = (RelativeLayout) gridSlidingLayout.findViewById(R.id.GridViewSlidingDrawer01);
        holder.mySlidingDrawer = (SlidingDrawer) gridSlidingLayout.findViewById(R.id.MySlidingDrawer01);
        holder.myTextView = (TextView) gridSlidingLayout.findViewById(R.id.MyHandle01);
        holder.myGridView = (GridView) gridSlidingLayout.findViewById(R.id.MyContent01);
        slidingGridViewAdapter = new SlidingGridViewAdapter();
        holder.myGridView.setAdapter(slidingGridViewAdapter);
        this.setMyGridView(holder.myGridView);
        // Fills the count of names into the string resource, e.g. three names put 3 into the
        // handle text.
        holder.myTextView.setText(String.format(context.getString(R.string.scan_ebook_choiced_book_num), names.size()));
        this.addView(gridSlidingLayout);
    }
    
    /**
     * <br>功能简述: 用于刷新列表显示
     */
    public void refreshData(List<String> names,List<String> filePaths){
        this.names = names;
        this.filePaths = filePaths;
        holder.myTextView.setText(String.format(context.getString(R.string.scan_ebook_choiced_book_num), names.size()));
        // Makes the grid query getCount and getView again, now against the new lists held in the
        // outer fields.
        slidingGridViewAdapter.notifyDataSetChanged();
    }
    
    /**
     * <br>功能简述:返回取消选择的下标
     */
    public int getCancelLocation(int location){
        return canceLocation;
    }
    
    
    /**
     * <br>功能简述:保存侧滑网格视图
     */
    private void setMyGridView(GridView returnGridView){
        this.returnGridView = returnGridView;
    }
    
    /**
     * <br>功能简述:返回侧滑网格视图
     */
    public GridView getMyGridView(){
        return returnGridView;
    }
    
    
    /**
     * Keeps the drawer's views after the single inflate so refreshData can reach the handle text
     * without looking it up again.
     */
    private class SuperHolder {
        public RelativeLayout mainLayout;

        public SlidingDrawer mySlidingDrawer;

        public TextView myTextView;

        public GridView myGridView;

    }
    
    private class SlidingGridViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The grid size follows names only; an empty list gives an empty grid.
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position index, not the name at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position,View convertView, ViewGroup parent) {
            final LayoutInflater innerInflater = LayoutInflater.from(context);
            SlidingGridViewHolder innerHolder;
            // Recycles cells: a new cell is inflated and its holder stored as the tag, while a
            // reused cell gets its holder back from the tag.
            if(convertView == null){
                convertView = innerInflater.inflate(R.layout.sliding_gridview_item, null);
                innerHolder = new SlidingGridViewHolder();
                innerHolder.innerLayout = (RelativeLayout) convertView.findViewById(R.id.SlidingGridViewItemLayout01);
                innerHolder.innerImage = (ImageView) convertView.findViewById(R.id.SlidingGridViewItemIcon01);
                innerHolder.innerText = (TextView) convertView.findViewById(R.id.SlidingGridViewName01);
                convertView.setTag(innerHolder);
            } else {
                innerHolder = (SlidingGridViewHolder) convertView.getTag();
            }
            /**
             * 用于根据格式设置图标
             */
            if(names.get(position).endsWith(".txt")){
                innerHolder.innerImage.setImageResource(R.drawable.icon_txt);
                innerHolder.innerText.setText(names.get(position).substring(0, names.get(position).length()-4));
            }
            if(names.get(position).endsWith(".docx")){
                innerHolder.innerImage.setImageResource(R.drawable.icon_doc);
                innerHolder.innerText.setText(names.get(position).substring(0, names.get(position).length()-5));
            }
            if(names.get(position).endsWith(".epub")){
                innerHolder.innerImage.setImageResource(R.drawable.icon_epub);
                innerHolder.innerText.setText(names.get(position).substring(0, names.get(position).length()-5));
            }
            return convertView;
        }
    }
    
    
    /**
     * Per-cell view references, kept in the cell's tag so a recycled cell skips the lookups.
     */
    private class SlidingGridViewHolder {
        public RelativeLayout innerLayout;

        public ImageView innerImage;

        public TextView innerText;

    }
    
}
