/*
 * Base for pages that show a plain list of text rows under a menu title, with a text when the list
 * is empty. Subclasses supply the title and empty-text ids and handle taps. onCreateView builds
 * the views and calls onShow once; subclasses load their rows there or later and pass them to
 * show(), which swaps in a new adapter. menuTitle is also used by other pages for the same title
 * bar.
 */
package com.xc.hdscreen.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.views.TitleView;

import java.util.List;

/**
 * A menu page that lists rows (the VR and image manager pages): the title with the menu button,
 * the list, and a text when it is empty. The rows are loaded each time the page shows.
 */
abstract class ListPageFragment extends BaseFragment {
    private ListView list;
    private TextView empty;

    /** The title's menu button opens the main screen's menu. */
    static void menuTitle(final BaseFragment page, View v, int id, int title) {
        TitleView titleView = (TitleView) v.findViewById(id);
        titleView.setTitle(title);
        titleView.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) page.getActivity()).openMenu();
            }
        });
    }

    abstract int title();

    abstract int emptyText();

    /**
     * Receives the list position of the tapped row; subclasses index their own data with it.
     */
    abstract void tap(int position);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_page, container, false);
        menuTitle(this, v, R.id.page_title, title());
        empty = (TextView) v.findViewById(R.id.page_empty);
        empty.setText(emptyText());
        list = (ListView) v.findViewById(R.id.page_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tap(position);
            }
        });
        // Called after list and empty are set, because a subclass's onShow may call show()
        // straight away.
        onShow();
        return v;
    }

    void show(List<String> rows) {
        // A new adapter on each call, so rows is shown exactly as passed and is not merged with
        // the previous rows.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // An empty list shows the emptyText set in onCreateView; otherwise that text is hidden.
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
