/*
 * Full-screen popup over a half-transparent black backdrop that lists CouldTypeBean items through
 * a CouldTypeAdapter and passes the index of a tapped item to a ChooseTypeListener. Tapping the
 * root view dismisses it. Choosing an item does not dismiss it; the listener decides that.
 * setChooseTypeListener must be called before any item can be tapped.
 */
package com.xc.hdscreen.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.bean.CouldTypeBean;
import com.xc.hdscreen.ui.adapter.CouldTypeAdapter;

import java.util.List;

public class ChooseDetailCouldTypePop extends PopupWindow {

    private TextView popTitle;
    private ChooseTypeListener chooseTypeListener;
    private CouldTypeAdapter couldTypeAdapter;
    private Context context;
    private ListView detailTypeLv;

    public ChooseDetailCouldTypePop(Context context, final List<CouldTypeBean> list) {
        super(context);
        View mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_detail_could_type, null);
        this.context = context;
        popTitle = mView.findViewById(R.id.pop_title);
        detailTypeLv = mView.findViewById(R.id.detail_type_lv);
        couldTypeAdapter = new CouldTypeAdapter(context, list);
        couldTypeAdapter.setOnItemTypeClickListener(new CouldTypeAdapter.OnItemTypeClickListener() {
            @Override
            public void onItemTypeClick(View view, int item) {
                // The index that CouldTypeAdapter reports is passed on unchanged as the chosen
                // type.
                chooseTypeListener.isCouldTypeChoose(item);
            }
        });
        detailTypeLv.setAdapter(couldTypeAdapter);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard skips dismiss when the popup is no longer showing.
                if (isShowing()){
                    dismiss();
                }
            }
        });
    }

    public void setChooseTypeListener(ChooseTypeListener chooseTypeListener) {
        this.chooseTypeListener = chooseTypeListener;
    }

    public interface ChooseTypeListener {
        void isCouldTypeChoose(int couldType);
    }

}
