package app.timeline;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evvazo.pearl.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class TabsPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;
    private final List<Integer> icons;
    /**
     * Holds the application context, not the one passed in. A null context makes every tab use the
     * default title and icon.
     */
    private final Context context;

    /**
     * Default constructor for the adapter
     *
     * @param fm a fragment manager to be used in Fragment operations done in the adapter
     */
    public TabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm, 1);
        this.context = context == null ? null : context.getApplicationContext();
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
        this.icons = new ArrayList<>();
    }

    /** Bit 1 of the mask stands for the default, a null context. */
    public TabsPagerAdapter(FragmentManager fm, Context context, int mask, DefaultConstructorMarker marker) {
        this(fm, (mask & 2) != 0 ? null : context);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * Adds a new fragment to the adapter
     *
     * @param fragment the fragment to be added
     */
    public final void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
        TabInfo extended = fragment instanceof TabInfo ? (TabInfo) fragment : null;
        // Without a title resource the title is "Tab" plus the 1-based count, e.g. "Tab1", "Tab2".
        if (this.context == null || extended == null || extended.getTitleResource() == 0) {
            this.titles.add(Intrinsics.stringPlus("Tab", this.titles.size() + 1));
        }
        else {
            this.titles.add(this.context.getString(extended.getTitleResource()));
        }
        if (this.context == null || extended == null || extended.getIconResource() == 0) {
            this.icons.add(R.drawable.input_drop_heavy_black_104dp);
        }
        else {
            this.icons.add(extended.getIconResource());
        }
    }

    /**
     * Returns an icon for the requested index
     *
     * @param index the index to get the icon
     */
    public final int getIcon(int index) {
        return this.icons.get(index);
    }

    /**
     * find the index of a fragment of a specific class
     * returns -1 if not found
     */
    public final int indexOf(Class<? extends Fragment> fragmentClass) {
        final int size = this.fragments.size();
        int i = 0;
        while (i < size) {
            if (Intrinsics.areEqual(fragmentClass, this.fragments.get(i).getClass())) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    // Replaces the first fragment of the same class
    public final void replaceFragment(Fragment fragment) {
        final int size = this.fragments.size();
        int i = 0;
        while (i < size) {
            if (Intrinsics.areEqual(fragment.getClass().getName(), this.fragments.get(i).getClass().getName())) {
                this.fragments.set(i, fragment);
                return;
            }
            ++i;
        }
    }

    public interface TabInfo {
        int getTitleResource();
        int getIconResource();
    }
}
