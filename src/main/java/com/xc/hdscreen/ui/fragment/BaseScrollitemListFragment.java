/*
 * Adds drag-to-reorder to a ListView whose adapter implements ScrollItemAdapterInterface.
 * setListView wraps the list in a ScrollItenGroupLayout and installs a long-press handler that
 * puts the adapter into drag mode, takes a bitmap snapshot of the pressed row and hides that row.
 * While dragging, the wrapper takes every touch, draws the snapshot under the finger and, each
 * time the finger has travelled a whole row height, asks the subclass to move the data through
 * offsetData. Lifting the finger removes the snapshot, leaves drag mode and calls sortComplete.
 */
package com.xc.hdscreen.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.ui.activity.BaseScrollItemListActivity;
import com.xc.hdscreen.utils.LogUtil;

public abstract class BaseScrollitemListFragment extends BaseFragment {
    /**
     * Set by an accepted long press and reset by clear(); while it is true, further long presses
     * are left unhandled.
     */
    private boolean scrollStatus = false;
    /**
     * Subclasses move the item at src by offset rows; returning false aborts the drag.
     */
    abstract boolean offsetData(int src, int offset);
    /**
     * Called when the finger lifts at the end of a drag that still holds its snapshot.
     */
    abstract void sortComplete();
    private BaseScrollItemListActivity.ScrollItemAdapterInterface adapterInterface;//操作外部数据的接口

    /**
     * Stays null when the list had no parent or no layout params; long presses then still enter
     * drag mode, but nothing is drawn or moved.
     */
    private ScrollItenGroupLayout parentLayout;
    /**
     * Snapshot of the pressed row, handed to the wrapper through setResource; the wrapper recycles
     * it when the drag ends.
     */
    private Bitmap scrollBitmapItem;
    private ListView listView;

    /**
     * Does nothing when the list or its adapter is null, so the adapter must be set before this
     * call; an adapter that does not implement the interface throws IllegalArgumentException.
     */
    public void setListView(ListView listView){
        if(listView != null){
            if (listView.getAdapter() != null) {
                BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
                if(adapter instanceof BaseScrollItemListActivity.ScrollItemAdapterInterface){
                    adapterInterface  = (BaseScrollItemListActivity.ScrollItemAdapterInterface)adapter;
                    this.listView = listView;

                    if(listView.getParent()!=null){
                         ViewGroup viewGroup = (ViewGroup)listView.getParent();

                        ViewGroup.MarginLayoutParams lp =(ViewGroup.MarginLayoutParams) listView.getLayoutParams();

                        if(lp!= null){
                            // The list moves into the wrapper with its own layout params, and the
                            // wrapper is appended as the last child of the former parent with that
                            // parent's default params.
                            viewGroup.removeView(listView);
                            parentLayout = new ScrollItenGroupLayout(listView.getContext());

                            parentLayout.addView(listView, lp);
                            viewGroup.addView(parentLayout);
                        }

                    }


                    /**
                     * 列表长按事件，开始拖动，初始化拖动视图
                     */
                   listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                       @Override
                       public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {


                           if (view != null && adapterView.getAdapter() != null && (adapterView.getAdapter() instanceof BaseScrollItemListActivity.ScrollItemAdapterInterface)) {
                               LogUtil.debugLog("baseScrollitemlistfg##long click position = %d", position);

                               adapterInterface  = (BaseScrollItemListActivity.ScrollItemAdapterInterface)adapterView.getAdapter();
                               //非拖动模式
                               if(!scrollStatus) {
                                   // The adapter may refuse to drag this position; drag state is
                                   // then reset and the press is still consumed.
                                   boolean cont = adapterInterface.setScrollStatus(true, position);
                                   if(!cont){
                                       clear();
                                       return true;
                                   }
                                   scrollStatus = true;
                                   scrollBitmapItem = null;
                               if(parentLayout!=null){
                                   parentLayout.setStatus(scrollStatus);
                                   parentLayout.setResource(scrollBitmapItem);
                               }
                               if (scrollBitmapItem == null) {//第一次进入，初始化
                                       View group_layout = view.findViewById(R.id.group_layout);
                                       // When the row shows both group_layout and line_center,
                                       // only group_layout is captured; otherwise the whole row
                                       // becomes the snapshot.
                                       if(group_layout!=null&&group_layout.getVisibility() == View.VISIBLE){
                                          View lingCenter = view.findViewById(R.id.line_center);
                                          if(lingCenter!=null&&lingCenter.getVisibility()==View.VISIBLE){
                                              scrollBitmapItem = getCacheBitmapFromView(view.findViewById(R.id.group_layout));
                                          }else{
                                              scrollBitmapItem = getCacheBitmapFromView(view);
                                          }
                                       }else{
                                           scrollBitmapItem = getCacheBitmapFromView(view);
                                       }
                                   // The row at its original position is hidden while the snapshot
                                   // stands in for it; the wrapper only starts intercepting
                                   // touches once it receives this non-null snapshot.
                                   adapterInterface.setInvisiblePosition(position);
                                   if(parentLayout!=null){
                                       parentLayout.setStatus(scrollStatus);
                                       parentLayout.setResource(scrollBitmapItem);
                                   }
                               }
                               return true;
                           }
                           }
                           // Also reached during a drag that is already running, so that long
                           // press counts as unhandled.
                           return false;
                       }

                    });
                }else{
                    throw new IllegalArgumentException("This adapter should extends ScrollItemAdapterInterface.");
                }
            }
        }
    }



    /**
     * Sets the adapter's drag status off and its hidden position to -1 and drops this fragment's
     * reference to the snapshot, without touching the wrapper's own status flag or bitmap.
     */
    public void clear(){
        if (adapterInterface != null) {
            adapterInterface.setScrollStatus(false,-1);
            adapterInterface.setInvisiblePosition(-1);
        }
        scrollStatus = false;
        scrollBitmapItem = null;
    }


    /**
     * Cache转bitmap
     * @param view
     * @return
     */
    private static Bitmap getCacheBitmapFromView(View view) {
        // Builds the view's drawing cache and creates a bitmap from it before turning the cache
        // off; returns null when no cache could be built.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Ends a drag from outside by tearing down the overlay, which also runs clear(); sortComplete
     * is not called.
     */
    public  void cancel(){
        if(parentLayout!=null){
            parentLayout.viewComplete();
        }

    }

   /**
    * Non-static inner class, so it reaches the fragment's adapterInterface, offsetData,
    * sortComplete and clear directly.
    */
   class ScrollItenGroupLayout extends  FrameLayout{
       private Bitmap scrollBitmapItem;
       private ImageView scrollImgView;
       private boolean scrollStatus = false;
       /**
        * y is the latest touch y, lastY the previous sample with 0 meaning none yet, and sunY the
        * travel since the last row move.
        */
       private int y = 0;
       private int lastY = 0;
       private int sunY = 0;

       final static   String TAG = "ScrollItenGroupLayout";
       private Context ctx;

       public ScrollItenGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
           super(context, attrs);
           this.ctx = context;
       }

       public ScrollItenGroupLayout(@NonNull Context context) {
           this(context,null);

       }

       @Override
       public boolean dispatchTouchEvent(MotionEvent ev) {

        // Once viewComplete nulls the snapshot this check fails, so later events go to the list
        // again.
        if(scrollStatus&&scrollBitmapItem != null) {

             switch (ev.getAction()) {
               // No break here: a down resets the counters and then runs as a move, so the
               // snapshot appears under the finger at once.
               case MotionEvent.ACTION_DOWN:
                   lastY = 0;
                   sunY = 0;

               case MotionEvent.ACTION_MOVE:
                   y = (int) ev.getY();
                   if (lastY != 0 ) {
                       sunY = sunY + (y - lastY);
                   }
                   lastY = y;

                   final int listBitmapItemHeight = scrollBitmapItem.getHeight();
                   // Example: with rows 120 px tall and sunY at -250, offset is -250 / 120 = -2,
                   // the hidden row moves two places up, and sunY is reset to 0, dropping the
                   // leftover -10 px.
                   if (Math.abs(sunY)  >= listBitmapItemHeight  && adapterInterface != null) {
                       int hiddenPosition = adapterInterface.getInvisiblePosition();
                       if (hiddenPosition != -1) {
                           int offset = sunY  / listBitmapItemHeight;
                           boolean result = offsetData(hiddenPosition, offset);
                           if (result == false) {//拖动失败(无法拖动时)
                               viewComplete();
                               lastY = 0;
                               sunY = 0;
                               break;
                           } else {
                               adapterInterface.setInvisiblePosition(hiddenPosition + offset);//设置新位置的item隐藏
                           }
                       } else {
                           viewComplete();
                           lastY = 0;
                           sunY = 0;
                           // As above: the snapshot is gone, so it is not repositioned.
                           break;
                       }

                       sunY = 0;
                   }

                   viewPosition(scrollBitmapItem.getWidth(), scrollBitmapItem.getHeight(), y, scrollBitmapItem);

                   break;
               // Any other action falls to the end of the switch and is consumed without effect.
               case MotionEvent.ACTION_UP:
                   if (scrollBitmapItem != null) {
                       viewComplete();
                       sortComplete();
                   }
                   lastY = 0;
                   sunY = 0;
                   break;

           }
            return true;
        }
           return super.dispatchTouchEvent(ev);
       }

       /**
        * A new ImageView replaces the old one on every call; topMargin centres it on y, so y = 400
        * with height 120 puts its top at 340.
        */
       public void viewPosition(int width, int height, int y, Bitmap img) {
           Log.d("ScrollItenGroupLayout","viewPosition: y = "+y);
           if(scrollImgView != null){
            removeView(scrollImgView);
           }

           FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
           lp.topMargin =  y - height/2;
           scrollImgView =  new ImageView(ctx);
           scrollImgView.setLayoutParams(lp);
           scrollImgView.setImageBitmap(img);
           addView(scrollImgView);

       }

       /**
        * Recycles the very Bitmap the fragment captured, so it must not be drawn anywhere after
        * this.
        */
       public void viewComplete() {
           if(scrollImgView != null){
               removeView(scrollImgView);
           }
          scrollImgView = null;

           if (scrollBitmapItem != null && !scrollBitmapItem.isRecycled()) {
               scrollBitmapItem.recycle();
           }
           scrollBitmapItem = null;

           //退出拖动模式
           clear();

           if(adapterInterface!=null){
               adapterInterface.setInvisiblePosition(-1);
           }

       }

       public void setResource(Bitmap img){
           scrollBitmapItem = img;
       }
       public void setStatus(boolean status){
           scrollStatus =status;
       }
   }


}
