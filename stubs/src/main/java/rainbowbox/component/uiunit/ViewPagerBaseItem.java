// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.component.uiunit;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import rainbowbox.uiframe.item.AbstractListItemData;

/**
 * A row of swipeable pages (each page an item's view) with one dot per page, advancing to the next page every
 * autoScrollMs; its height is its width times the ratio set.
 */
public class ViewPagerBaseItem extends AbstractListItemData {
    private final Activity mActivity;
    private final List<AbstractListItemData> mPages;
    private final int mAutoScrollMs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mSelectedRes;
    private int mUnselectedRes;
    private float mRatio = 0.5f;

    public ViewPagerBaseItem(Activity activity, List<AbstractListItemData> pages, int autoScrollMs) {
        mActivity = activity;
        mPages = pages;
        mAutoScrollMs = autoScrollMs;
    }

    public void setSelectionRes(int selectedRes, int unselectedRes) {
        mSelectedRes = selectedRes;
        mUnselectedRes = unselectedRes;
    }

    public void setHeightWidthRation(float ratio) {
        mRatio = ratio;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        FrameLayout frame = new FrameLayout(mActivity);
        final ViewPager pager = new ViewPager(mActivity);
        final LinearLayout dots = new LinearLayout(mActivity);
        for (int i = 0; i < mPages.size(); i++) {
            dots.addView(new ImageView(mActivity));
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                View page = mPages.get(i).getView(i, container);
                if (mPages.get(i) instanceof View.OnClickListener) {
                    page.setOnClickListener((View.OnClickListener) mPages.get(i));
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                showDots(dots, page);
            }
        });
        showDots(dots, 0);
        frame.addView(pager);
        frame.addView(dots, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pager.getWindowToken() != null || pager.getParent() != null) {
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % mPages.size());
                    mHandler.postDelayed(this, mAutoScrollMs);
                }
            }
        }, mAutoScrollMs);
        updateView(frame, position, parent);
        return frame;
    }

    private void showDots(LinearLayout dots, int selected) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(i == selected ? mSelectedRes : mUnselectedRes);
        }
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth()
                : mActivity.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (width * mRatio)));
    }
}
