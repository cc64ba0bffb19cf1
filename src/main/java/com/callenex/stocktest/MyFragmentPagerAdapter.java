/*
 * Supplies a fixed set of three pages to a pager. Each page gets a new fragment of a different
 * class, with its 1-based page number stored under "current_page" in its arguments.
 */
package com.callenex.stocktest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
final int PAGE_COUNT = 3;
public MyFragmentPagerAdapter(FragmentManager fm) {
super(fm);

}
@Override
public int getCount() {
return PAGE_COUNT;
}
@Override
public Fragment getItem(int position) {
Fragment fragment = null;
 Bundle data = new Bundle();
 // Positions outside 0 to 2 return null; getCount keeps the pager inside that range.
 switch (position) {
case 0:
    fragment = new AndroidFragment();
    data.putInt("current_page", position+1);
    fragment.setArguments(data);
    break;
case 1:
    fragment = new AppleFragment();
    data.putInt("current_page", position+1);
    fragment.setArguments(data);
break;
case 2:
    fragment = new ThirdFragment();
    data.putInt("current_page", position+1);
    fragment.setArguments(data);
    break;
}
return fragment;
}
}
