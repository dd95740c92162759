/*
 * Horizontal tab bar in which each tab is a RelativeLayout holding an icon with its title below,
 * sharing equal width. addTab appends tabs and numbers them from 0, so a tab's index equals its
 * child position as long as only addTab adds children. A click, or select(index), greys the
 * previously selected tab, tells the listener the old and new index, and then highlights the
 * clicked one. selectedIndex starts at 0, so tab 0 counts as selected even before it is drawn
 * highlighted.
 */
package customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvera.wbapp.R;

import kl.toolkit.activity.MainFrameBottomTabListener;

public class BottomTabs extends LinearLayout implements View.OnClickListener {
    /**
     * Every icon gets this same id. That is enough because each id is resolved only inside its own
     * tab layout, where the title is placed BELOW it.
     */
    private final static int ANCHOR_ID = 123456;

    /**
     * Per-tab holder, stored as the tab layout's tag so onClick can find its views and icon
     * resources.
     */
    private static class MyTab {
        int index;
        ImageView iv;
        TextView tv;
        int resSelected, resUnselected;
    }


    public BottomTabs(Context context) {
        super(context);
        init();
    }

    public BottomTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the colours and layout params once. The same params objects are then reused for every
     * tab that addTab creates.
     */
    private void init() {
        unselectedColor = getResources().getColor(R.color.text_grey);
        selectedColor = getResources().getColor(R.color.red_main);
        paramsImg = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsImg.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.TRUE);
        paramsImg
                .addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        paramsImg.width = getResources().getDimensionPixelSize(
                R.dimen.bottom_tab_img_size);
        paramsImg.height = getResources().getDimensionPixelSize(
                R.dimen.bottom_tab_img_size);
        paramsImg.topMargin = getResources().getDimensionPixelSize(R.dimen.bottom_tab_img_margin_top);
        paramsImg.bottomMargin = getResources().getDimensionPixelSize(R.dimen.bottom_tab_img_margin_bottom);

        paramsText = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.BELOW, ANCHOR_ID);
        paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        paramsTab = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on every tab splits the bar's width equally among them.
        paramsTab.weight = 1;


    }

    MainFrameBottomTabListener listener;
    int selectedIndex;
    LinearLayout.LayoutParams paramsTab;
    RelativeLayout.LayoutParams paramsText, paramsImg;
    /**
     * Counter for the next tab index, incremented once per addTab.
     */
    int i = 0;

    public void setTabClickListener(MainFrameBottomTabListener listener) {
        this.listener = listener;
    }

    /**
     * Precondition: index is less than the number of tabs added, otherwise getChildAt returns null
     * and onClick fails on its tag.
     */
    public void select(int index) {
        onClick(getChildAt(index));
    }

    public int getSelected() {
        return selectedIndex;
    }

    int unselectedColor, selectedColor;

    public void addTab(String title, int resImgSelected, int resImgUnselected) {
        RelativeLayout tabLayout = new RelativeLayout(getContext());
        MyTab tab = new MyTab();
        tab.index = i++;
        tab.iv = new ImageView(getContext());
        tab.resSelected = resImgSelected;
        tab.resUnselected = resImgUnselected;
        tab.iv.setImageResource(resImgUnselected);
        tab.iv.setId(ANCHOR_ID);
        tab.iv.setLayoutParams(paramsImg);
        tabLayout.addView(tab.iv);

        tab.tv = new TextView(getContext());
        tab.tv.setText(title);
        tab.tv.setTextSize(10);
        tabLayout.setOnClickListener(this);

        tab.tv.setLayoutParams(paramsText);
        tab.tv.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        tab.tv.setTextColor(unselectedColor);
        tabLayout.addView(tab.tv);

        tabLayout.setOnClickListener(this);
        tabLayout.setTag(tab);
        tabLayout.setLayoutParams(paramsTab);
        addView(tabLayout);
    }

    /**
     * Clicking the already selected tab skips the reset and still calls the listener with equal
     * indexes. Example: with tab 0 selected, clicking tab 2 resets tab 0, calls
     * onSelectedTabChange(0, 2), then highlights tab 2.
     */
    @Override
    public void onClick(View v) {
        MyTab holder = (MyTab) v.getTag();
        if (selectedIndex != holder.index) {
            View selectedView = getChildAt(selectedIndex);
            MyTab selectedHolder = (MyTab) selectedView.getTag();
            selectedHolder.iv.setImageResource(selectedHolder.resUnselected);
            selectedHolder.tv.setTextColor(unselectedColor);
        }
        // The listener runs before selectedIndex is updated, so it still receives the old index.
        if (listener != null) {
            listener.onSelectedTabChange(selectedIndex, holder.index);
        }
        selectedIndex = holder.index;
        holder.iv.setImageResource(holder.resSelected);
        holder.tv.setTextColor(selectedColor);

    }
}
