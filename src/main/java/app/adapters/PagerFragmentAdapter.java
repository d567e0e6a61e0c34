/*
 * Serves a fixed list of intro slide fragments to a ViewPager: page n is the nth list entry, and
 * the page count is the list size. The FragmentPagerAdapter base keeps created fragments in the
 * FragmentManager, so getItem is asked only for pages not yet created.
 */
package app.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import incometax.IntroSlideFragment;

import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {

    private List<IntroSlideFragment> fragments;

    public PagerFragmentAdapter(FragmentManager fm, List<IntroSlideFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
