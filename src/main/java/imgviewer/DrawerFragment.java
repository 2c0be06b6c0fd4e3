package imgviewer;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.veltazo.comicscreen.ImgActivity;

import java.util.ArrayList;

import model.ChapterItem;
import model.ListDirItem;

/**
 * The reader's side drawer for an archive: its chapters, or its pages when it has none. While
 * closed the drawer's view is hidden, so it does not take touches meant for the page.
 */
public class DrawerFragment extends Fragment {
    public DrawerLayout drawerLayout;
    public ListView listView;
    public TextView titleView;
    public ArrayAdapter<String> listAdapter;
    public boolean inAppUser;

    public DrawerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        ListDirItem item = arguments == null ? null : (ListDirItem) arguments.getParcelable("ListDirItem");
        inAppUser = arguments != null && arguments.getBoolean("is_inapp_user", false);
        drawerLayout = new DrawerLayout(inflater.getContext());
        // DrawerLayout must be measured exactly
        drawerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drawerLayout.addView(new FrameLayout(inflater.getContext()), new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout panel = new LinearLayout(inflater.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#EE212121"));
        panel.setClickable(true);
        titleView = new TextView(inflater.getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(item == null ? "" : item.name);
        panel.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(inflater.getContext());
        panel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        DrawerLayout.LayoutParams panelParams = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        panelParams.gravity = GravityCompat.START;
        drawerLayout.addView(panel, panelParams);
        listAdapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.WHITE);
                return view;
            }
        };
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(position);
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                if (getView() != null) {
                    getView().setVisibility(View.GONE);
                }
            }
        });
        return drawerLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setVisibility(View.GONE);
        refresh();
    }

    public void refresh() {
        ImgActivity activity = (ImgActivity) getActivity();
        if (activity == null || listAdapter == null) {
            return;
        }
        listAdapter.clear();
        int selected = 0;
        if (!activity.chapters.isEmpty()) {
            for (int i = 1; i < activity.chapters.size(); i++) {
                listAdapter.add(ImgActivity.fileName(String.valueOf(((ChapterItem) activity.chapters.get(i)).path)));
            }
            selected = Math.max(0, activity.chapterIndex - 1);
        } else {
            for (int i = 0; i < activity.basePages.size(); i++) {
                listAdapter.add((i + 1) + ". " + activity.basePages.getItem(i).name);
            }
            if (activity.hasPages()) {
                int current = ((pager.PagerView) activity.pagerView).getCurrentItem();
                if (current >= 0 && current < activity.displayPages.size()) {
                    selected = (Integer) activity.displayPages.getValue(current, 101);
                }
            }
        }
        listAdapter.notifyDataSetChanged();
        if (selected < listAdapter.getCount()) {
            listView.setSelection(selected);
        }
    }

    public void onPick(int position) {
        ImgActivity activity = (ImgActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (!activity.chapters.isEmpty()) {
            ChapterItem chapter = (ChapterItem) activity.chapters.get(position + 1);
            ChapterHandler handler = new ChapterHandler(activity, Looper.getMainLooper(), chapter, 0);
            new Thread(new ChapterLoadTask(activity, activity.sourcePages, chapter.pageStart, activity.pageMode,
                    activity.paddingEnabled, handler)).start();
        } else if (position < activity.basePages.size()) {
            ImgActivity.showPage(activity, activity.basePages.getItem(position).index);
        }
        drawerLayout.closeDrawer(Gravity.START);
    }
}
