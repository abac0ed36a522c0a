/*
 * Runs the main screen: a FragmentTabHost with two tabs, appointment class and mine, each with an
 * icon-and-label indicator inflated from tab_item_view. onCreate sets the layout, binds the tab
 * host, builds fragments and tabs, then hands the launching intent to the presenter, which reads
 * the login flag and starts a version check. Tab changes go through showFragment, which hides all
 * four fragment fields and then shows or adds the fragment tagged with the tab id, all in one
 * transaction. The presenter calls back hasNewVersion to offer an update dialog, and Back goes to
 * the presenter's exit dialog instead of closing the screen.
 */
package com.welvonor.funclassroom.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseFragment;
import com.welvonor.funclassroom.base.BaseFragmentActivity;
import com.welvonor.funclassroom.ui.main.tabclass.ClassFragment;
import com.welvonor.funclassroom.ui.main.tabhome.HomeFragment;
import com.welvonor.funclassroom.ui.main.tabmine.MineFragment;
import com.welvonor.funclassroom.ui.main.tabpublicclass.PublicClassFragment;
import com.welvonor.funclassroom.view.SimpleDialog;

public class MainActivity extends BaseFragmentActivity<MainViewInterface, MainPresenter> implements  MainViewInterface{
    private HomeFragment homeFragment;
    private PublicClassFragment publicClassFragment;
    private ClassFragment classFragment;
    private MineFragment mineFragment;

    /**
     * These three arrays are parallel: index i gives the fragment class, the icon selector and the
     * label string of tab i. They must keep the same length, since the tab loop takes its count
     * from fragmentArray and indexes the other two with it.
     */
    private Class[] fragmentArray = new Class[]{ClassFragment.class, MineFragment.class};
    private int[] mImageViewArray = new int[]{R.drawable.tab_class_selector, R.drawable.tab_mine_selector};
    private int[] mTextviewArray = new int[]{R.string.tab_appointclass, R.string.tab_mine};

    @Bind(android.R.id.tabhost) FragmentTabHost tabhost;
    /**
     * The "login" extra is read back by MainPresenter.beforeStart with a default of false, so the
     * key must match there.
     */
    public static Intent createIntent(Context context, boolean login) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("login", login);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initFragmentAndTab();
        // The presenter gets the intent that started this activity, reads its login flag and
        // starts the version request.
        mPresenter.beforeStart(getIntent(), this);
    }

    /**
     * 初始化 Fragment
     * 初始化 tab
     */
    private void initFragmentAndTab() {
        final int count = fragmentArray.length;
        // setup must run before any addTab. Its container, fl_real_tab_content, is also where
        // initFragment and showFragment add their fragments.
        tabhost.setup(this, getSupportFragmentManager(), R.id.fl_real_tab_content);
        // Each tab id is its label string, the same tag that initFragment gives its fragments, so
        // the findFragmentByTag lookups in showFragment match tabs to fragments.
        initFragment();
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = tabhost.newTabSpec(getString(mTextviewArray[i]))
                    .setIndicator(getTabItemView(i));
            tabhost.addTab(tabSpec, fragmentArray[i], null);
            // Gives each tab indicator its own background selector.
            tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bg_transparent_to_half_transparent_selector);
        }
        // The listener is attached only after every tab is added. Each change then re-runs
        // showFragment with the new tab's id.
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                showFragment(tabId);
            }
        });
    }

    /**
     * Looks up the fragment tagged with tabId and shows it, or adds the matching field under that
     * tag if the manager has none. Example: tabId equals the tab_mine string and mineFragment is
     * already registered under it, so all four are hidden and only that one is shown.
     */
    private void showFragment(String tabId) {
        BaseFragment tempFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tabId);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Hiding all four first leaves exactly the chosen fragment visible once the transaction
        // commits.
        hideAllFragment(fragmentTransaction);
        if (tempFragment == null) {
            if (TextUtils.equals(tabId, getString(R.string.tab_publicclass))) {
                tempFragment = publicClassFragment;
            } else if (TextUtils.equals(tabId, getString(R.string.tab_appointclass))) {
                tempFragment = classFragment;
            } else if (TextUtils.equals(tabId, getString(R.string.tab_mine))) {
                tempFragment = mineFragment;
            }else if (TextUtils.equals(tabId, getString(R.string.tab_home))) {
                tempFragment = homeFragment;
            }
            // The tag is tabId, so the next switch to this tab finds the fragment through
            // findFragmentByTag and shows it instead of adding it again.
            fragmentTransaction.add(R.id.fl_real_tab_content, tempFragment, tabId);
        } else {
            fragmentTransaction.show(tempFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Queues a hide for each of the four fragment fields on the caller's transaction; the caller
     * commits it.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.hide(publicClassFragment);
        fragmentTransaction.hide(classFragment);
        fragmentTransaction.hide(mineFragment);
        fragmentTransaction.hide(homeFragment);

    }

    /**
     * Creates fresh instances of all four fragments. On a first start it adds home, class and mine
     * to the tab container in one commit, tagged with their label strings; publicClassFragment is
     * created here but not added.
     */
    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        homeFragment = HomeFragment.newInstance();
        publicClassFragment = PublicClassFragment.newInstance();
        classFragment = ClassFragment.newInstance();
        mineFragment = MineFragment.newInstance();
        // A re-created activity gets its fragments back from the fragment manager: keep those
        // instead of adding a second set.
        if (getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_home)) != null) {
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_home));
            classFragment = (ClassFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_appointclass));
            mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_mine));
            return;
        }

        fragmentTransaction.add(R.id.fl_real_tab_content, homeFragment, getString(R.string.tab_home));
        fragmentTransaction.add(R.id.fl_real_tab_content, classFragment, getString(R.string.tab_appointclass));
        fragmentTransaction.add(R.id.fl_real_tab_content, mineFragment, getString(R.string.tab_mine));
        fragmentTransaction.commit();
    }

    /**
     * Inflates one tab indicator without a parent and fills its icon and label from the arrays.
     * index must be a valid position in both arrays.
     */
    private View getTabItemView(int index) {
        View view = getLayoutInflater().inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_tab);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.tv_tab);
        textView.setText(mTextviewArray[index]);
        return view;
    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter();
    }

    /**
     * For a forced update the negative button reads "exit" and quits the app; otherwise it reads
     * "cancel" and its callback does nothing. The positive button opens downUrl through an
     * ACTION_VIEW intent.
     */
    @Override
    public void hasNewVersion(final boolean haveToUpdate, String info, final String downUrl) {
        SimpleDialog simpleDialog = new SimpleDialog(this,
                getString(R.string.title_has_new_version),
                haveToUpdate ? getString(R.string.exit) : getString(R.string.cancel),
                getString(R.string.sure),
                new SimpleDialog.OnButtonClick() {
                    @Override
                    public void onNegBtnClick() {
                        // a forced update leaves no way on with this version
                        if (haveToUpdate) {
                            FunClassRoomApplication.getInstance().appExit();
                        }
                    }

                    @Override
                    public void onPosBtnClick() {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(downUrl));
                        startActivity(intent);
                    }
                });
        simpleDialog.show();
    }

    /**
     * super is not called, so Back never closes the activity by itself. Each press toggles the
     * presenter's exit confirmation.
     */
    @Override
    public void onBackPressed() {
        mPresenter.showIfExitDialog(this);
    }
}
