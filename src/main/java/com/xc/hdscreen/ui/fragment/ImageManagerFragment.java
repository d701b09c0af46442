/*
 * Gathers the .jpg and .mp4 files from each subfolder of the user picture folder, sorts them by
 * modification time newest first, and shows each as "folder  name". files holds every row in
 * display order, and pictures holds only the .jpg paths in that same order. A tap maps its row to
 * a position in pictures for the image browser.
 */
package com.xc.hdscreen.ui.fragment;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.manage.LocaleFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The image manager page (menu tag mainac_image_manager_fg): the snapshots (.jpg) and recordings
 * (.mp4) the video panes saved in each device's picture folder, newest first, read again when the
 * page shows; a tap on a snapshot opens the image browser on the snapshots.
 */
public class ImageManagerFragment extends ListPageFragment {
    private final List<File> files = new ArrayList<>();
    private final ArrayList<String> pictures = new ArrayList<>();

    @Override
    int title() {
        return R.string.menu_images;
    }

    @Override
    int emptyText() {
        return R.string.video_no_files;
    }

    @Override
    void tap(int position) {
        // Looks the path up in pictures; e.g. rows [a.mp4, b.jpg, c.jpg] tapped at 2 give index 1,
        // while a .mp4 gives -1 and the tap does nothing.
        int at = pictures.indexOf(files.get(position).getAbsolutePath());
        if (at >= 0) {
            Action.startImageBrowseActivity(getActivity(), pictures, at);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Both lists are cleared first, since onShow runs each time the page shows and would
        // otherwise append the same files again.
        files.clear();
        pictures.clear();
        File[] devices = new File(LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_USER_PIC_MAIN_PATH)).listFiles();
        // listFiles returns null when the folder is missing or is not a directory; the null checks
        // then give an empty list.
        for (int i = 0; devices != null && i < devices.length; i++) {
            File[] saved = devices[i].listFiles();
            for (int j = 0; saved != null && j < saved.length; j++) {
                // Only files one level down are read; files at the top level give null from
                // listFiles and are skipped, and deeper folders are not entered.
                if (saved[j].getName().endsWith(".jpg") || saved[j].getName().endsWith(".mp4")) {
                    files.add(saved[j]);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a gives descending times, so the newest file comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> rows = new ArrayList<>();
        for (File f : files) {
            if (f.getName().endsWith(".jpg")) {
                // Filled after sorting, so pictures keeps the newest-first order that the browser
                // pages through.
                pictures.add(f.getAbsolutePath());
            }
            // The row text is the parent folder's name, two spaces, then the file name.
            rows.add(f.getParentFile().getName() + "  " + f.getName());
        }
        show(rows);
    }
}
