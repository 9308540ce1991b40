// A thin hand-on to the support library's FragmentPagerAdapter: getItem is handed to a(int).
package android.support.v4.app;

public abstract class v extends FragmentPagerAdapter {
    public v(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    public abstract Fragment a(int position);
}
